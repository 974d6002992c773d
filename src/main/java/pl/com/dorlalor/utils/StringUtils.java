package pl.com.dorlalor.utils;

import java.text.Normalizer;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Text helpers for tooltips, OS-dependent bundle texts and national characters.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Appends the description to the component's tooltip (screen readers read the tooltip) and sets
     * it as the accessible description.
     */
    public static void extendTooltipWithAccessibleDescription(JComponent component, String description) {
        if (component == null || description == null || description.isEmpty()) {
            return;
        }
        String tooltip = component.getToolTipText();
        String plainTooltip = tooltip == null ? "" : tooltip.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();

        if (tooltip == null || tooltip.isEmpty()) {
            component.setToolTipText(description);
        } else if (tooltip.regionMatches(true, 0, "<html>", 0, 6)) {
            int end = tooltip.toLowerCase(Locale.ROOT).lastIndexOf("</html>");
            String body = end >= 0 ? tooltip.substring(0, end) : tooltip;
            component.setToolTipText(body + "<br>" + description + "</html>");
        } else {
            component.setToolTipText(tooltip + " " + description);
        }
        component.getAccessibleContext().setAccessibleDescription(
                plainTooltip.isEmpty() ? description : plainTooltip + " " + description);
    }

    /**
     * Text of the key from the "Locale.lang" bundle, in its variant for the current OS if the
     * bundle has one.
     */
    public static String getProperOSVersionResourceBundleString(String key) {
        return getProperOSVersionResourceBundleString(key, ResourceBundle.getBundle("Locale.lang"));
    }

    /**
     * Text of "key.&lt;os&gt;" (os: windows, macos, linux, other) when the bundle has it, otherwise of
     * the key itself.
     */
    public static String getProperOSVersionResourceBundleString(String key, ResourceBundle bundle) {
        String osKey = key + "." + OsUtils.getOperatingSystmeType().name().toLowerCase(Locale.ROOT);
        if (bundle.containsKey(osKey)) {
            return bundle.getString(osKey);
        }
        return bundle.getString(key);
    }

    /**
     * Replaces letters with diacritics by their plain Latin letters ("Zażółć" becomes "Zazolc").
     */
    public static String removeCountrySigns(String text) {
        if (text == null) {
            return null;
        }
        String out = text.replace('ł', 'l').replace('Ł', 'L');
        out = Normalizer.normalize(out, Normalizer.Form.NFD);
        return out.replaceAll("\\p{M}", "");
    }
}
