/*
 * Defines the application's command-line options and turns a start-up argument array into typed
 * settings. The class is a lazily created singleton. Its constructor registers every option.
 * parseArguments must run before any getter, because each getter reads the CommandLine it stores.
 * When the parser stops early, the recovery methods drop stray tokens one at a time, turn each
 * recognized option back into argument strings, and parse the combined list once more. The getters
 * then trim empty values to null or a default. Numeric getters log bad input and return null.
 * getHashType also sets the signing algorithm in PkiUtils as a side effect.
 */
package pl.com.dorlalor.secapp.websocket.commandArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.provider.impl.PkiUtils;
import pl.com.dorlalor.provider.impl.UserConfiguration;

public class RunArguments {	
    private static final Logger log = LoggerFactory.getLogger(RunArguments.class);
	
	/**
	 * Shared instance created by the first getInstance call and reused afterwards, so every caller
	 * sees the same parsed CommandLine.
	 */
	private static RunArguments instance;
	
	/**
	 * Fallback digest name used by getHashType both when no hash is given and when the given one
	 * is unsupported; it must stay one of the two names getHashType accepts.
	 */
	protected String DEFAULT_HASH = "SHA256";
	
	/**
	 * Constant names are used verbatim as long option names, so renaming a constant changes the
	 * command-line spelling, for example --WsdlAddress or --LdapPort.
	 */
	private enum ArgsLongName {
        language, appName, appType, servletPath, hideSignVerif, hideEncDec, hideSelSignCrt, 
        hideSelEncCrt, hideVerif, helpLink, helpLinkEn, httpPort, httpsPort, WsdlAddress, TsaAddress, LdapHost, LdapPort, LdapBaseDN, LdapLimit, LdapConnectionType, testVersion, hashType
    }
	
	private Options options = new Options();
    private CommandLine cmd;

    /**
     * Each option gets a short name, a long name from ArgsLongName and a flag for whether it takes
     * a value; the flag-only ones (hide tabs, test) are later read with hasOption.
     */
    private RunArguments() {
		this.options.addOption(new Option("l", ArgsLongName.language.toString(), true,
                "language version"));
		this.options.addOption(new Option("n", ArgsLongName.appName.toString(), true,
                "application window title"));
		this.options.addOption(new Option("t", ArgsLongName.appType.toString(), true,
                "application configuration"));
		this.options.addOption(new Option("p", ArgsLongName.httpPort.toString(), true,
                "http port"));
		this.options.addOption(new Option("sp", ArgsLongName.httpsPort.toString(), true,
                "https port"));
		this.options.addOption(new Option("a", ArgsLongName.servletPath.toString(), true,
                "servlet path"));
		this.options.addOption(new Option("h", ArgsLongName.helpLink.toString(), true,
                "help link"));
        this.options.addOption(new Option("he", ArgsLongName.helpLinkEn.toString(), true,
                "help link"));
		this.options.addOption(new Option("hsv", ArgsLongName.hideSignVerif.toString(), false,
                "hide signing and verification tabs"));
		this.options.addOption(new Option("hed", ArgsLongName.hideEncDec.toString(), false,
                "hide encrypt and decrypt tabs"));
		this.options.addOption(new Option("hcs", ArgsLongName.hideSelSignCrt.toString(), false,
                "hide selected signing certificate"));
		this.options.addOption(new Option("hce", ArgsLongName.hideSelEncCrt.toString(), false,
                "hide selected encrypt certificate"));
		this.options.addOption(new Option("hv", ArgsLongName.hideVerif.toString(), false,
                "hide verification tabs"));
		this.options.addOption(new Option("wsdl", ArgsLongName.WsdlAddress.toString(), true,
                "WSDL Address"));
		this.options.addOption(new Option("tsa", ArgsLongName.TsaAddress.toString(), true,
                "TSA Address"));
		this.options.addOption(new Option("ldaphost", ArgsLongName.LdapHost.toString(), true,
                "LDAP host"));
		this.options.addOption(new Option("ldapport", ArgsLongName.LdapPort.toString(), true,
                "LDAP port"));
		this.options.addOption(new Option("ldapbasedn", ArgsLongName.LdapBaseDN.toString(), true,
                "LDAP baseDN"));
		this.options.addOption(new Option("ldaplimit", ArgsLongName.LdapLimit.toString(), true,
                "LDAP limit"));
		this.options.addOption(new Option("ldapconnectiontype", ArgsLongName.LdapConnectionType.toString(), true,
                "LDAP connection type"));
		this.options.addOption(new Option("test", ArgsLongName.testVersion.toString(), false,
                "testVersion"));
		this.options.addOption(new Option("hash", ArgsLongName.hashType.toString(), true,
                "hashType"));
    }

	public static RunArguments getInstance() {
        if (instance == null) {
            instance = new RunArguments();
        }
        return instance;
    }

	/**
	 * Parsing runs with stopAtNonOption, so the first unknown token and everything after it land
	 * in getArgs() rather than raising an error; the follow-up pass recovers options that came
	 * after such a token.
	 */
	public void parseArguments(String args[]) throws ParseException {
        CommandLineParser parser = new DefaultParser();
        cmd = parse(parser, args);
        if (isAnyArgumentUnrecognized(cmd)) {
            cmd = omitEveryUnrecognizedOptionWhileParsing(parser, cmd);
        }
    }

    /**
     * Leftover tokens from a parse with stopAtNonOption; an empty array means every token was
     * consumed as a known option or value.
     */
    public boolean isAnyArgumentUnrecognized(CommandLine cmd) {
        return cmd.getArgs() != null && cmd.getArgs().length != 0;
    }

    // Drops the first leftover argument and reparses the rest until nothing is left over,
    // collecting every recognized option on the way.
    public CommandLine omitEveryUnrecognizedOptionWhileParsing(CommandLineParser parser, CommandLine cmd)
	        throws ParseException {
        // Seeds the list with the options recognized before the first stray token, already
        // rewritten as argument strings.
        List<String> clearedArgs = parseBackToArgs(cmd);

        // Each pass drops the first leftover token and parses the rest. Example: "-n Title foo -p
        // 8080" first yields n=Title with leftover [foo, -p, 8080]. Dropping foo and parsing [-p,
        // 8080] yields httpPort=8080 with no leftover, so the list becomes [--appName, Title,
        // --httpPort, 8080].
        while (isAnyArgumentUnrecognized(cmd)) {
            cmd = parseAndOmitUnrecognizedOptions(parser, cmd.getArgs());
            clearedArgs.addAll(parseBackToArgs(cmd));
        }

        // A final parse of the collected tokens gives one CommandLine holding all recognized
        // options; any stray tokens are no longer part of the input.
        return parse(parser, clearedArgs.toArray(new String[0]));
    }

    /**
     * Rebuilds argument strings from the parsed options, in the order the parser returns them, so
     * they can be parsed again.
     */
    public List<String> parseBackToArgs(CommandLine cmd) {
        return Arrays.stream(cmd.getOptions())
                .flatMap( option -> {
                    // Prefers the long form with "--"; the short form with "-" is used only when
                    // an option has no long name, which does not occur for the options registered
                    // here.
                    String key = option.hasLongOpt() ? "--" + option.getLongOpt() : "-" + option.getOpt();
                    String values[] = null;
                    if (option.hasArg()) {
                        values = option.getValues();
                        // A value-taking option without values stops the rebuild with a
                        // RuntimeException whose message names the key.
                        if (values == null) {
                            throw new RuntimeException("Argument uruchomieniowy " + key + " nie ma wartości.");
                        } else {
                            // Multiple values are joined with spaces into one token; every
                            // registered value-taking option holds one value, so this yields key
                            // then value.
                            return Stream.of(key, String.join(" ", values));
                        }
                    } else {
                        return Stream.of(key);
                    }
                })
                .map(Object::toString)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public CommandLine parseAndOmitUnrecognizedOptions(CommandLineParser parser, String args[]) throws ParseException {
        // Drops only the first leftover token; the loop in omitEveryUnrecognizedOptionWhileParsing
        // repeats this until nothing is left over.
        args = ArrayUtils.subarray(args, 1, args.length);
        return parse(parser, args);
    }

    public CommandLine parse(CommandLineParser parser, String args[]) throws ParseException {
        // The third argument true makes the parser stop at the first non-option instead of
        // throwing, which the recovery loop depends on.
        return parser.parse(options, args, true);
    }

    /**
     * Prints the usage text for all registered options through HelpFormatter; nothing is returned
     * despite the name.
     */
    public void getStringHelp(String appName) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(appName, options);
    }

    /**
     * True only when the link was given explicitly and is non-empty, unlike getHelpLink, which
     * falls back to a built-in default.
     */
    public boolean isHelpLinkProvided() {
        String str = cmd.getOptionValue(ArgsLongName.helpLink.toString());
        return str != null && str.length() > 0;
    }

    public boolean isHelpLinkEnProvided() {
        String str = cmd.getOptionValue(ArgsLongName.helpLinkEn.toString());
        return str != null && str.length() > 0;
    }

    public String getHelpLink() {
            // The built-in default applies only when the option is absent; an explicitly empty
            // value yields null.
            String str = cmd.getOptionValue(ArgsLongName.helpLink.toString(),
                    "https://puesc.gov.pl/documents/d/guest/instrukcja_certsign");
            if (str == null || str.length() == 0)
                return null;
            return str;
    }

    public String getHelpLinkEn() {
            String str = cmd.getOptionValue(ArgsLongName.helpLinkEn.toString(),
                    "https://puesc.gov.pl/documents/d/guest/instruction_certsign_en");
            if (str == null || str.length() == 0)
                return null;
            return str;
    }

    /**
     * Flag options carry no value, so presence alone decides each of these Boolean getters.
     */
    public Boolean getHideSignAndVerifTabs() {
        return cmd.hasOption(ArgsLongName.hideSignVerif.toString());
    }
	
    public Boolean isTestVersion() {
        return cmd.hasOption(ArgsLongName.testVersion.toString());
    }

	public Boolean getHideEncAndDecTabs() {
		return cmd.hasOption(ArgsLongName.hideEncDec.toString());
	}

	public Boolean getHideSelEncCrtTabs() {
		return cmd.hasOption(ArgsLongName.hideSelEncCrt.toString());
	}

	public Boolean getHideSelSignCrtTabs() {
		return cmd.hasOption(ArgsLongName.hideSelSignCrt.toString());
	}

	public Boolean getHideVerifTab() {
		return cmd.hasOption(ArgsLongName.hideVerif.toString());
	}


	public Boolean isSetAppName() {
		return cmd.hasOption(ArgsLongName.appName.toString());
	}

	/**
	 * An empty title is returned as null, so callers cannot tell it apart from an absent option.
	 */
	public String getAppName() {
		String name = cmd.getOptionValue(ArgsLongName.appName.toString());
        if (name == null || name.length() == 0)
			return null;
        return name;
	}

	/**
	 * Matching against the enum names ignores case, so "en" and "EN" both map to EN. Any other
	 * value, like an absent one, gives null.
	 */
	public UserConfiguration.Language getLanguage() {
        String lang = cmd.getOptionValue(ArgsLongName.language.toString());
        if (lang == null || lang.length() == 0)
			return null;
		if (lang.compareToIgnoreCase(UserConfiguration.Language.EN.toString()) == 0) {
			return UserConfiguration.Language.EN;
        }
        if (lang.compareToIgnoreCase(UserConfiguration.Language.PL.toString()) == 0) {
			return UserConfiguration.Language.PL;
        }
		return null;
	}

	/**
	 * Never returns null. An absent or empty value gives "SERVER", and any other value is
	 * upper-cased, so "server" and "Server" compare equal.
	 */
	public String getAppType() {
		String type = cmd.getOptionValue(ArgsLongName.appType.toString());
        if (type == null || type.length() == 0)
			return "SERVER";
		return type.toUpperCase();
	}
	
	/**
	 * The path is lower-cased, so "/Sign" becomes "/sign".
	 */
	public String getServletPath() {
		String path = cmd.getOptionValue(ArgsLongName.servletPath.toString());
        if (path == null || path.length() == 0)
			return null;
		return path.toLowerCase();
	}
	
	/**
	 * A value that is not a number, such as "-p abc", is logged and returned as null, the same as
	 * an absent port; the same pattern is used for the other integer options.
	 */
	public Integer getHttpPort() {
		try {
			return getIntegerParam(ArgsLongName.httpPort.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
            log.error("Bad param HttpPort: ", e);
		}
		return null;
	}

	public Integer getHttpsPort() {
		try {
			return getIntegerParam(ArgsLongName.httpsPort.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
            log.error("Bad param HttpsPort: ", e);
		}
		return null;
	}
	
	/**
	 * Returns null for absent or empty values; otherwise Integer.parseInt throws
	 * NumberFormatException, which every caller catches.
	 */
	private Integer getIntegerParam(String arg) throws NumberFormatException {
        String tmp = cmd.getOptionValue(arg);
        if (tmp == null || tmp.length() == 0) {
			return null;
        }
        return Integer.parseInt(tmp);
	}

	public String getWsdlAddress() {
		String wsdl = cmd.getOptionValue(ArgsLongName.WsdlAddress.toString());
        if (wsdl == null || wsdl.length() == 0) {
			return null;
        }
        return wsdl;
	}

	public String getTsaAddress() {
		String tsa = cmd.getOptionValue(ArgsLongName.TsaAddress.toString());
        if (tsa == null || tsa.length() == 0) {
			return null;
        }
        return tsa;
	}
	
	public String getLdapHost() {
		String host = cmd.getOptionValue(ArgsLongName.LdapHost.toString());
        if (host == null || host.length() == 0) {
			return null;
        }
        return host;
	}

	public Integer getLdapPort() {
		try {
			return getIntegerParam(ArgsLongName.LdapPort.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
            log.error("Bad param LdapPort: ", e);
		}
		return null;
	}
	
	public String getLdapBaseDn() {
        String ldapBaseDn = cmd.getOptionValue(ArgsLongName.LdapBaseDN.toString());
        if (ldapBaseDn == null || ldapBaseDn.length() == 0) {
			return null;
        }
        return ldapBaseDn;
	}
	
	public Integer getLdapLimit() {
		try {
			return getIntegerParam(ArgsLongName.LdapLimit.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
            log.error("Bad param LdapLimit: ", e);
		}
		return null;
	}
	
	public Integer getLdapConnectionType() {
		try {
			return getIntegerParam(ArgsLongName.LdapConnectionType.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
            log.error("Bad param LdapConnectionType: ", e);
		}
		return null;
	}

	/**
	 * Normalizes the hash name and, on every call, sets PkiUtils' signing algorithm to match it,
	 * so even toString changes that shared setting.
	 */
	public String getHashType() {
        String hash = cmd.getOptionValue(ArgsLongName.hashType.toString());
        if (hash == null || hash.length() == 0) {
			log.info("Hash algorithm has not been chosen. Default one will be used (SHA256).");
			hash = DEFAULT_HASH;
		}
		
		// The comparison is case-insensitive, so "sha512" passes, while something like "MD5" is
		// logged and replaced with DEFAULT_HASH.
		if (!hash.toUpperCase().equals("SHA256") && !hash.toUpperCase().equals("SHA512")) {
            log.error("Unsupported hash algorithm has been chosen: " + hash + ". Default one will be used (SHA256).");
			hash = DEFAULT_HASH;
		}
		// Example: "sha512" reaches this point unchanged, selects SHA512WithRSA and is returned as
		// "SHA512".
		if (hash.toUpperCase().equals("SHA256")) {
			PkiUtils.setSignAlgorithm("SHA256WithRSA");
        } else if (hash.toUpperCase().equals("SHA512")) {
			PkiUtils.setSignAlgorithm("SHA512WithRSA");
		}
		return hash.toUpperCase();
	}

	/**
	 * Maps the normalized name onto DigestType and, through getHashType, also updates the PkiUtils
	 * signing algorithm.
	 */
	public DigestType getDigestTypeEnum() throws Exception {
        String hash = getHashType();
		switch (hash) {
			case "SHA256":
				return DigestType.SHA256;
			case "SHA512":
				return DigestType.SHA512;
		}

		// Reached only if DEFAULT_HASH has been set to a name other than the two that getHashType
		// accepts.
		throw new Exception("Unsupported hash algorithm has been chosen: " + hash + ". Application supports SHA256 and SHA512.");
	}

	/**
	 * Rebuilds a readable argument line from the getters, with each value-taking getter called
	 * twice, so errors from bad numbers are logged twice.
	 */
	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
		sb.append("Running arguments: ");

        if (getAppName() != null) {
			sb.append(" -n ");
			sb.append(getAppName());
		}
        // getAppType never returns null, so "-t" is always appended, with "SERVER" when no type
        // was given.
        if (getAppType() != null) {
			sb.append(" -t ");
			sb.append(getAppType());
		}
        if (getLanguage() != null) {
			sb.append(" -l ");
			sb.append(getLanguage());
		}
        // Help links appear only when given explicitly, so the built-in defaults are not echoed.
        if (isHelpLinkProvided()) {
			sb.append(" -h ");
			sb.append(getHelpLink());
		}
        if (isHelpLinkEnProvided()) {
			sb.append(" -he ");
			sb.append(getHelpLinkEn());
		}

        if (getHideSignAndVerifTabs()) {
			sb.append(" -hsv ");
		}
        if (isTestVersion()) {
			sb.append(" -test ");
		}
        if (getHideVerifTab()) {
			sb.append(" -hv ");
		}
        if (getHideEncAndDecTabs()) {
			sb.append(" -hed ");
		}
        if (getHideSelSignCrtTabs()) {
			sb.append(" -hcs ");
		}
        if (getHideSelEncCrtTabs()) {
			sb.append(" -hce ");
		}

        if (getServletPath() != null) {
			sb.append(" -a ");
			sb.append(getServletPath());
		}

        if (getHttpPort() != null) {
			sb.append(" -p ");
			sb.append(getHttpPort());
		}

        if (getHttpsPort() != null) {
			sb.append(" -sp ");
			sb.append(getHttpsPort());
		}

        if (getWsdlAddress() != null) {
			sb.append(" -wsdl ");
			sb.append(getWsdlAddress());
		}

		if (getTsaAddress() != null) {
			sb.append(" -tsa ");
			sb.append(getTsaAddress());
		}

		if (getLdapHost() != null) {
			sb.append(" -ldaphost ");
			sb.append(getLdapHost());
		}

		if (getLdapPort() != null) {
			sb.append(" -ldapport ");
			sb.append(getLdapPort());
		}

		if (getLdapBaseDn() != null) {
			sb.append(" -ldapbasedn ");
			sb.append(getLdapBaseDn());
		}

		if (getLdapLimit() != null) {
			sb.append(" -ldaplimit ");
			sb.append(getLdapLimit());
		}

		if (getLdapConnectionType() != null) {
			sb.append(" -ldapconnectiontype ");
			sb.append(getLdapConnectionType());
		}

		// getHashType never returns null, so "-hash" is always printed; these two calls also set
		// the PkiUtils signing algorithm again.
		if (getHashType() != null) {
			sb.append(" -hash ");
			sb.append(getHashType());
		}

		return sb.toString();
	}
}
