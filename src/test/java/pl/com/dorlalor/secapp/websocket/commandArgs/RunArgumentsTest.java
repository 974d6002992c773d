/*
 * Checks how RunArguments reads command-line options: values that are given, unknown options that
 * are skipped, defaults for absent options, invalid values that are dropped, and the help link in
 * toString. Every test parses into the one instance from getInstance, and JUnit does not fix the
 * order of the tests. These cases therefore hold only if parseArguments clears what an earlier
 * parse set. The digest option also sets the signing algorithm that PkiUtils reports.
 */
package pl.com.dorlalor.secapp.websocket.commandArgs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.provider.impl.PkiUtils;
import pl.com.dorlalor.provider.impl.UserConfiguration;

class RunArgumentsTest {

    private static RunArguments parse(String... args) throws Exception {
        RunArguments runArguments = RunArguments.getInstance();
        runArguments.parseArguments(args);
        return runArguments;
    }

    @Test
    void readsTheOptionsGiven() throws Exception {
        RunArguments a = parse("-n", "Title", "--appType", "desktop", "-p", "8080", "-a", "/SecApp", "-l", "en",
                "-tsa", "http://127.0.0.1:3180/", "-ldapport", "1389", "-hsv", "-hash", "sha512");

        assertEquals("Title", a.getAppName());
        // The app type comes back upper-cased and the servlet path lower-cased, so "desktop" reads
        // as DESKTOP and "/SecApp" reads as /secapp.
        assertEquals("DESKTOP", a.getAppType());
        assertEquals(8080, a.getHttpPort());
        assertEquals("/secapp", a.getServletPath());
        assertEquals(UserConfiguration.Language.EN, a.getLanguage());
        assertEquals("http://127.0.0.1:3180/", a.getTsaAddress());
        assertEquals(1389, a.getLdapPort());
        assertTrue(a.getHideSignAndVerifTabs());
        assertFalse(a.isTestVersion());
        assertEquals(DigestType.SHA512, a.getDigestTypeEnum());
        assertEquals("SHA512WithRSA", PkiUtils.getSignAlgorithm());
    }

    @Test
    void unknownOptionsAndTheirValuesAreSkippedWithoutLosingLaterOptions() throws Exception {
        // "--foo" is followed by its value "bar" and "-zz" by none, yet the -p, -wsdl and -test
        // options after them are still read.
        RunArguments a = parse("-n", "X", "--foo", "bar", "-p", "80", "-zz", "-wsdl", "http://127.0.0.1:8080/wer?wsdl", "-test");

        assertEquals("X", a.getAppName());
        assertEquals(80, a.getHttpPort());
        assertEquals("http://127.0.0.1:8080/wer?wsdl", a.getWsdlAddress());
        assertTrue(a.isTestVersion());
    }

    @Test
    void absentOptionsGiveTheDefaults() throws Exception {
        RunArguments a = parse();

        assertEquals("SERVER", a.getAppType());
        assertNull(a.getHttpPort());
        assertNull(a.getTsaAddress());
        assertTrue(a.getHelpLink().startsWith("https://"));
        assertEquals(DigestType.SHA256, a.getDigestTypeEnum());
        assertEquals("SHA256WithRSA", PkiUtils.getSignAlgorithm());
    }

    @Test
    void invalidValuesAreIgnored() throws Exception {
        // Each value here is rejected: a port with a letter, an unsupported language, an
        // unaccepted digest, an empty help link and a non-numeric LDAP limit. The hash falls back
        // to SHA256 and the other settings stay null.
        RunArguments a = parse("-p", "80x", "-l", "de", "-hash", "md5", "-h", "", "-ldaplimit", "ten");

        assertNull(a.getHttpPort());
        assertNull(a.getLanguage());
        assertEquals("SHA256", a.getHashType());
        assertNull(a.getHelpLink());
        assertNull(a.getLdapLimit());
    }

    @Test
    void toStringListsTheHelpLinkOnlyWhenGiven() throws Exception {
        assertTrue(parse("-h", "http://127.0.0.1/help").toString().contains(" -h http://127.0.0.1/help"));
        assertFalse(parse().toString().contains(" -h "));
    }
}
