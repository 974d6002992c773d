package pl.com.dorlalor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds key aliases (key container names) from a distinguished name.
 */
public class AliasUtils {

    private AliasUtils() {
    }

    /**
     * The CN value (or the whole DN when it has none) with a time stamp, e.g.
     * "CN=Jan Kowalski,O=Firma" gives "Jan Kowalski_20240131120000123". The stamp keeps a new key from
     * replacing an older one generated for the same person. National characters are kept.
     */
    public static String generateAliasFromDn(String dn) {
        String name = null;
        if (dn != null) {
            for (String rdn : dn.split("(?<!\\\\)[,;+]")) {
                String part = rdn.trim();
                if (part.toUpperCase(Locale.ROOT).startsWith("CN=")) {
                    name = part.substring(3).trim();
                    break;
                }
            }
            if (name == null) {
                name = dn.trim();
            }
            name = name.replace("\\", "").replace("\"", "");
        }
        if (name == null || name.isEmpty()) {
            name = "key";
        }
        return name + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }
}
