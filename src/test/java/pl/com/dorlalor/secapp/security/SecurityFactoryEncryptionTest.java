/*
 * Exercises SecurityFactory encryption and decryption end to end. An LdapServer started on a free
 * port supplies the recipients, and the settings pick recipients.jks with alias jkowalski as the
 * decryption key. Every encrypt call logs in with ldapInit first; each decrypt writes the base64
 * result to a file and calls decryptFile. The @BeforeAll round trip answers the single password
 * dialog, so the later cases script no dialogs. Results are strings of the form "code|text", where
 * code 0 means success.
 */
package pl.com.dorlalor.secapp.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.xml.security.utils.EncryptionConstants;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import ldap.LdapServer;
import pl.com.dorlalor.eclo.sopel.types.SopelEncType;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;
import pl.com.dorlalor.provider.impl.Dialogs;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.provider.impl.TestPki;

/**
 * Encryption for recipients found in the stand-in LDAP directory (stubs/ldap) and decryption with
 * Jan Kowalski's key from its recipients.jks, through SecurityFactory as the Encrypt and Decrypt
 * tabs call it.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class SecurityFactoryEncryptionTest {

    /**
     * The Polish letters are multi-byte in UTF-8, so the round trip must be byte-exact across
     * non-ASCII content.
     */
    private static final byte[] CONTENT = "Umowa: Zażółć gęślą jaźń".getBytes(StandardCharsets.UTF_8);
    /**
     * Source of the exact error texts that SecurityFactory reports after the "|".
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("serverstatusform");

    private static LdapServer ldap;
    private static Path dir;
    private static SecurityFactory factory;

    @BeforeAll
    static void startDirectoryAndChooseDecryptionKey() throws Exception {
        // Port 0 lets the server choose; every later call reads the actual port from getPort.
        ldap = new LdapServer(0, false).start();
        // Working directory for encrypted files, under user.home, which is created if absent.
        dir = Files.createTempDirectory(Files.createDirectories(Path.of(System.getProperty("user.home"))), "enc");
        new TestPki();
        TestPki.configure("selectedType", "JKS", "jksFilePath", new File(LdapServer.DIR, "recipients.jks").getAbsolutePath(),
                "certEncAlias", "jkowalski");
        KeyManager.getInstance().reload();
        // The factory is shared by all tests, so the password entered once stays available to
        // them.
        factory = new SecurityFactory(null);

        // The first decryption asks for the key's password; the key manager keeps it for the others.
        CompletableFuture<Void> user = Dialogs.play(() -> Dialogs.password(LdapServer.STORE_PASSWORD, true));
        // A surname search, AES128 and no sopel form the simplest successful round trip.
        assertArrayEquals(CONTENT, decrypt(encrypt(null, "Kowalski", null, null, null, null, null, "AES128", false)));
        Dialogs.finish(user);
    }

    @AfterAll
    static void stopDirectory() {
        ldap.stop();
    }

    /**
     * Columns give the algorithm, the sopel flag, the index of the search field and its value; for
     * example, "AES192, true, 0, 1001" searches the first field for 1001.
     */
    @ParameterizedTest
    @CsvSource({
            "AES128, false, 2, Jan Kowalski",
            "AES128, true, 3, jkowalski",
            "AES192, false, 5, jkowalski@example.com",
            "AES192, true, 0, 1001",
            "AES256, false, 4, Jan",
            "AES256, true, 1, kowalski",
    })
    void encryptsForTheRecipientTheFieldFindsAndTheRecipientDecrypts(SopelEncType type, boolean sopel, int field, String value)
            throws Exception {
        // The six search fields in the order encrypt takes them (id, surname, full name, login,
        // given name, mail); all but one stay null.
        String[] fields = new String[6];
        fields[field] = value;

        String result = encrypt(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], null, type.name(), sopel);

        assertArrayEquals(CONTENT, decrypt(result));
        // The text after "|" is base64 of the encrypted XML document.
        String xml = new String(Base64.decodeBase64(text(result)), StandardCharsets.UTF_8);
        // The URI of the chosen AES variant must appear exactly once in the document.
        assertEquals(1, StringUtils.countMatches(xml, DSSUtils.getAlgorithmURI(type)), xml);
        // The EncryptionConstants.TYPE_ELEMENT URI must appear exactly when sopel is set.
        assertEquals(sopel, xml.contains(EncryptionConstants.TYPE_ELEMENT));
    }

    @Test
    void fileForOtherRecipientsHasNoKeyForTheUser() throws Exception {
        String result = encrypt(null, "Nowak", null, null, null, null, null, "AES256", true);

        // The trailing space counts opening tags with attributes but not closing tags: two
        // recipients give two keys, none of them the configured one.
        assertEquals(2, StringUtils.countMatches(new String(Base64.decodeBase64(text(result)), StandardCharsets.UTF_8),
                "EncryptedKey "));
        File file = Files.write(dir.resolve("nowak.enc"), Base64.decodeBase64(text(result))).toFile();
        // decryptFile must report ERR_NO_KEY with the NO_KEY text when no key in the file belongs
        // to the configured key.
        assertEquals(SecurityFactory.ERR_NO_KEY + "|" + SecurityFactory.NO_KEY, factory.decryptFile(file.getPath()));
    }

    @Test
    void recipientsNotFoundOrOverTheLimitAndWrongPasswordAreReported() throws Exception {
        String notFound = encrypt(null, "Nieznany", null, null, null, null, null, "AES128", false);
        // A surname with no directory entry gives ERR_LDAP with the noRecipient text.
        assertEquals(SecurityFactory.ERR_LDAP + "|" + BUNDLE.getString("SecurityFactory.encrypt.noRecipient"), notFound);

        // A limit of 1 against the two recipients found for this surname gives tooManyRecipients,
        // with {0} replaced by 1.
        String overLimit = encrypt(null, "Nowak", null, null, null, null, 1, "AES128", false);
        assertEquals(SecurityFactory.ERR_LDAP + "|" + BUNDLE.getString("SecurityFactory.encrypt.tooManyRecipients").replace("{0}", "1"),
                overLimit);

        // A wrong bind password gives loginRefused followed by the server URL.
        String refused = factory.ldapInit("127.0.0.1", ldap.getPort(), LdapServer.ADMIN_DN, "wrong", LdapServer.BASE_DN, 0);
        assertEquals(SecurityFactory.ERR_LDAP + "|" + BUNDLE.getString("SecurityFactory.ldap.loginRefused") + " ldap://127.0.0.1:"
                + ldap.getPort(), refused);
    }

    /** Connects as the Encrypt tab does, then encrypts CONTENT; the result must be a success. */
    private static String encrypt(String id, String surname, String fullName, String login, String givenName, String mail,
                                  Integer limit, String type, boolean sopel) {
        String init = factory.ldapInit("127.0.0.1", ldap.getPort(), LdapServer.ADMIN_DN, LdapServer.ADMIN_PASSWORD,
                LdapServer.BASE_DN, 0);
        // Login success is "0|" followed by the server URL.
        assertEquals("0|ldap://127.0.0.1:" + ldap.getPort(), init);
        return factory.encryptFile(id, surname, fullName, login, givenName, mail, limit, type, "umowa.txt",
                Base64.encodeBase64String(CONTENT), sopel);
    }

    /** Decrypts the encrypted file of a successful result from a file, as the Decrypt tab does. */
    private static byte[] decrypt(String encryptResult) throws Exception {
        // The code before the first "|" must be 0; on failure the whole result is shown.
        assertEquals("0", encryptResult.substring(0, encryptResult.indexOf('|')), encryptResult);
        // The file is created in dir with a .txt.enc suffix, like a file the Decrypt tab opens.
        File file = Files.write(Files.createTempFile(dir, "umowa", ".txt.enc"), Base64.decodeBase64(text(encryptResult))).toFile();
        String result = factory.decryptFile(file.getPath());
        assertEquals("0", result.substring(0, result.indexOf('|')), result);
        return Base64.decodeBase64(text(result));
    }

    private static String text(String result) {
        // Everything after the first "|"; with no "|", indexOf gives -1 and the whole string is
        // returned.
        return result.substring(result.indexOf('|') + 1);
    }
}
