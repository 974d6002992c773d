package pl.com.dorlalor.provider.gui.impl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;

import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;

/**
 * Button choosing one of the font sizes of the application. The chosen size is shared by all
 * windows and kept in the user configuration as scaleMultiplier.
 */
public class ChangeFontSizeButton extends JButton {

    private static final long serialVersionUID = 1L;

    public enum FontSize {
        STANDARD(1.0), LARGE(1.25), LARGEST(1.5);

        private final double multiplier;

        FontSize(double multiplier) {
            this.multiplier = multiplier;
        }

        public double getMultiplier() {
            return multiplier;
        }

        /**
         * The size with the given multiplier; STANDARD for any other value.
         */
        public static FontSize fromMultiplier(double multiplier) {
            for (FontSize size : values()) {
                if (Math.abs(size.multiplier - multiplier) < 0.001) {
                    return size;
                }
            }
            return STANDARD;
        }
    }

    private static FontSize currentlyChosenFontSize = null;

    private FontSize fontSize = FontSize.STANDARD;

    public ChangeFontSizeButton() {
        super();
    }

    /**
     * The size in use, read from the user configuration the first time.
     */
    public static synchronized FontSize getCurrentlyChosenFontSize() {
        if (currentlyChosenFontSize == null) {
            currentlyChosenFontSize = FontSize.fromMultiplier(UserConfiguration.getInstance().getScaleMultiplier());
        }
        return currentlyChosenFontSize;
    }

    private static synchronized void setCurrentlyChosenFontSize(FontSize fontSize) {
        currentlyChosenFontSize = fontSize;
    }

    /**
     * Sets the font size this button chooses.
     */
    public void setComponentParameters(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    /**
     * Makes this button's size the chosen one, saves it and rescales the fonts of the whole
     * component tree.
     */
    public void changeFonts(Component root) {
        setCurrentlyChosenFontSize(fontSize);
        UserConfiguration cfg = UserConfiguration.getInstance();
        cfg.setScaleMultiplier(fontSize.getMultiplier());
        cfg.save();
        ChangeFontUtils.scaleWindowFontsToSpecificSize(root, false, true);
        root.revalidate();
        root.repaint();
    }

    /**
     * Resizes the frame in proportion from the size in use to this button's size, within the
     * screen. Called before changeFonts.
     */
    public void resizeJFrame(JFrame frame) {
        if (frame == null) {
            return;
        }
        double ratio = ChangeFontUtils.simulateWindowMultiplierForSpecificFontSize(fontSize);
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = frame.getSize();
        int width = Math.min((int) (size.width * ratio), screen.width);
        int height = Math.min((int) (size.height * ratio), screen.height);
        frame.setSize(width, height);
        int x = Math.max(screen.x, Math.min(frame.getX(), screen.x + screen.width - width));
        int y = Math.max(screen.y, Math.min(frame.getY(), screen.y + screen.height - height));
        frame.setLocation(x, y);
    }

    /**
     * Disables the button when the component at this button's size would not fit the screen.
     */
    public void disableButtonIfScaleTooBigForCurrentResolution(Component component) {
        if (!ComponentUtils.checkIfComponentWillFitScreenResolution(component, fontSize)) {
            setEnabled(false);
        }
    }
}
