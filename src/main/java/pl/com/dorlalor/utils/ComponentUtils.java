package pl.com.dorlalor.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.provider.impl.UserConfiguration;

public class ComponentUtils {

    //////////////
    // FIELDS
    //////////////////
    private static final Logger log = LoggerFactory.getLogger(ComponentUtils.class);

    private static JOptionPane mockOptionPane = null;
    private static String dialogTextHtmlBody = "<html><body><p style=\"width: {0,number,#}px;\">{1}</p></body></html>";
    private static int screenWidth = -1;



    //////////////
    // METHODS
    //////////////////
    public static void setCurrentSizeAsMinimal(Component component) {
        // A component with this exact name keeps its minimum size. A null name falls through.
        if (component.getName() != null && component.getName().equals("loadingDialogEcloCommons")) {
            return;
        }
        // If called before the component is sized, the minimum becomes 0x0.
        component.setMinimumSize(new Dimension (component.getWidth(), component.getHeight()));
    }

    /**
     * Changes component's background transparency.
     * @param component Component whose background		 transparency must be changed.
     * @param transparency value between 0 (completely transparent) and 100 (completely non-transparent).
     */
    private static void setComponentBackgroundTransparency(Component component, int transparency ) {
        // Out-of-range values are logged and leave the background unchanged. With integer
        // division, 50 maps to alpha 127.
        if (transparency < 0 || transparency > 100) {
            log.error("Transparency must a value between 0 and 100.");
            return;
        }
        Color backgroundColor = component.getBackground();
        // percentage mapped onto the 0-255 alpha range
        component.setBackground(new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), transparency * 255 / 100));
    }

    public static void setComponentBackgroundTransparent(Component component) {
        setComponentBackgroundTransparency(component, 0);
    }

    public static void setComponentBackgroundNonTransparent(Component component) {
        setComponentBackgroundTransparency(component, 100);
    }

    public static Dimension getScreenResolution() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    /**
     * Get percentage reflecting how much system scale was changed (ie. 1.0 for 100!)
     */
    private static Double getSystemScreenScale() {
        double screenScale = UserConfiguration.getInstance().getScreenScale();
        // The value -1 means no scale is configured. It is treated as 100%, so the factor is 1.0,
        // while 120 gives 1.2.
        if (screenScale == -1) {
            // no system scale set - application works only with classical scale 100%
            screenScale = 100;
        }
        return Double.valueOf(screenScale / 100);
    }

    /**
     * String that is about to be displayed in dialog box is wrapped to 70% of the screen width when it is wider than that
     * @param text Text that is about to be displayed in dialog box
     * @return text wrapped to that width, or the text itself if it fits.
     */
    public static String wrapTextToMainWindowWidth(final String text) {

        // The wrap width is computed once, on the first call, and cached. A later change of
        // resolution is not picked up. For example, 1920 px gives 1344.
        if (screenWidth == -1) {
            // Prevent to display too much text maybe getting outside of the screen
            screenWidth = (int)(ComponentUtils.getScreenResolution().width  * 0.7);
        }
        mockOptionPane = new JOptionPane();
        Font font = UIManager.getFont((OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows) ? "OptionPane.messageFont" : "Label.font");
        FontMetrics defaultLabelFontMetrics = mockOptionPane.getFontMetrics(font);
        double screenScale = ComponentUtils.getSystemScreenScale();

        // The width is measured with the unscaled font and then multiplied by the system scale. At
        // 125% a 1200 px string counts as 1500 and is wrapped.
        int textWidth = (int) (defaultLabelFontMetrics.stringWidth(text) * screenScale);

        if (textWidth > screenWidth) {
            // The paragraph width is divided back by the scale, because HTML widths are scaled
            // again on display. For example, 1344 / 1.25 = 1075.2, which the "#" pattern formats
            // as 1075.
            return MessageFormat.format(dialogTextHtmlBody, (screenWidth  / screenScale), text);
        } else {
            return text;
        }
    }

    private static Dimension calculateNewSize(Dimension dimension, double multiplier) {
        // The cast truncates, so 100 x 1.25 x 1.1 ends up as 137.
        return new Dimension((int)(dimension.getWidth() * multiplier), (int)(dimension.getHeight() * multiplier));
    }

    private static Dimension getRealSize(Dimension dimension) {

        double screenScale = ComponentUtils.getSystemScreenScale();
        return calculateNewSize(dimension, screenScale);
    }

    /**
     * Return screen resolution affected by system scale (ie. if system scale is 120%, f.e. 1920x1080 resolution will become 2304x1296)
     */
    private static Dimension getRealScreenResolution() {
        return getRealSize(ComponentUtils.getScreenResolution());
    }

    /**
     * Checks if given component will fit into screen resolution.
     * @param component Component whose size is about to be checked.
     * @param fontSize FontSize that determines what the size multiplier is.
     * @return informs whether component size fits the screen resolution.
     */
    public static boolean checkIfComponentWillFitScreenResolution(Component component, ChangeFontSizeButton.FontSize fontSize) {
        // The preferred size is scaled twice, first by the system scale and then by the font-size
        // multiplier.
        Dimension windowSizeScaledToFontSize = calculateNewSize(getRealSize(component.getPreferredSize()), ChangeFontUtils.simulateWindowMultiplierForSpecificFontSize(fontSize));
        Dimension realScreenResolution = getRealScreenResolution();

        log.debug("FontSize ordinal: " + fontSize.ordinal() + ", Screen resolution: " + realScreenResolution.toString() + ", window resultion: " + windowSizeScaledToFontSize.toString());
        // A window fits only if it is strictly smaller in both dimensions. An equal width or
        // height counts as not fitting.
        return !(windowSizeScaledToFontSize.getWidth() >= realScreenResolution.getWidth() ||  windowSizeScaledToFontSize.getHeight() >= realScreenResolution.getHeight());
    }

    /**
     * Display confirmation dialog box that is always on top over windows
     *
     * @see javax.swing.JOptionPane#showConfirmDialog(Component, Object, String, int)
     */
    public static int showAlwaysOnTopConfirm(Component parent, Object message, String title, int optionType) {
        JOptionPane pane = new JOptionPane(message,
                JOptionPane.QUESTION_MESSAGE,
                optionType);

        return handleOptionPane(parent, pane, title);
    }

    /**
     * Display error dialog box that is always on top over windows
     *
     * @see javax.swing.JOptionPane#showMessageDialog(Component, Object, String, int)
     */
    public static int showAlwaysOnTopError(Component parent, Object message, String title) {
        JOptionPane pane = new JOptionPane(message,
                JOptionPane.ERROR_MESSAGE);

        return handleOptionPane(parent, pane, title);
    }

    private static int handleOptionPane(Component parent, JOptionPane pane, String title) {
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setAlwaysOnTop(true);
        // createDialog returns a modal dialog, so this call blocks until the user closes it. The
        // pane's value is read only after that.
        dialog.setVisible(true);
        dialog.dispose();

        Object value = pane.getValue();
        // The value is null when the dialog is closed without picking an option.
        if (value == null) {
            return JOptionPane.CLOSED_OPTION;
        }
        if (value instanceof Integer) {
            return (Integer)value;
        }
        // Non-Integer values, such as custom option objects, are reported as closed.
        return JOptionPane.CLOSED_OPTION;
    }


}
