package pl.com.dorlalor.utils;

import java.util.Locale;

/**
 * Operating system and JVM architecture checks.
 */
public class OsUtils {

    public enum OSType {
        Windows, MacOs, Linux, Other
    }

    public enum JavaArch {
        x64, x86
    }

    private OsUtils() {
    }

    public static OSType getOperatingSystmeType() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            return OSType.Windows;
        }
        if (os.contains("mac") || os.contains("darwin")) {
            return OSType.MacOs;
        }
        if (os.contains("linux")) {
            return OSType.Linux;
        }
        return OSType.Other;
    }

    /**
     * Bitness of the running JVM (not of the OS), which decides which native DLL can be loaded.
     */
    public static JavaArch getJavaArchitecture() {
        String model = System.getProperty("sun.arch.data.model", "");
        if (model.equals("64") || System.getProperty("os.arch", "").contains("64")) {
            return JavaArch.x64;
        }
        return JavaArch.x86;
    }
}
