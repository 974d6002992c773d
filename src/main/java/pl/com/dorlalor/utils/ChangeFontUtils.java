/*
 * Scales the fonts of Swing component trees by the multiplier of the font size currently chosen
 * through ChangeFontSizeButton. Each JComponent stores its unscaled font and the font last set by
 * this class as client properties, and scaling always starts from the unscaled one. Titled borders
 * keep their base title font the same way. Check boxes and radio buttons get their look-and-feel
 * icon drawn larger through ScaledIcon, but only for classes registered with
 * initializeClassToAbstractButtonMap, so that must run before scaling for icons to change. Two
 * more helpers size the font size buttons' panel and mark the chosen button.
 */
package pl.com.dorlalor.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;

/**
 * Scales fonts of windows to the font size chosen with ChangeFontSizeButton. Each component keeps
 * its unscaled font, so scaling again never compounds.
 */
public class ChangeFontUtils {

    /**
     * Client property keys: BASE_FONT is the unscaled font, SCALED_FONT the font this class last
     * set, and BASE_BORDER_FONT the unscaled title font of a titled border.
     */
    private static final String BASE_FONT = "ChangeFontUtils.baseFont";
    private static final String SCALED_FONT = "ChangeFontUtils.scaledFont";
    private static final String BASE_BORDER_FONT = "ChangeFontUtils.baseBorderFont";
    /**
     * Base cell size of the font size buttons in dialog units, multiplied by the size in use in
     * setCorrectChangeFontSizeButtonsPanelLayoutSpecs.
     */
    private static final int FONT_SIZE_BUTTON_CELL_DLU = 30;
    private static final Color SELECTED_BUTTON_BORDER_COLOR = new Color(215, 15, 49);

    /**
     * Hidden template buttons by class; buttons of these classes get their check icons scaled too.
     */
    private static final Map<Class<? extends AbstractButton>, AbstractButton> classToAbstractButtonMap = new HashMap<>();

    private ChangeFontUtils() {
    }

    private static double currentMultiplier() {
        return ChangeFontSizeButton.getCurrentlyChosenFontSize().getMultiplier();
    }

    public static double calculateNewSizeBasedOnCurrentSizeLevel(double size) {
        return size * currentMultiplier();
    }

    /**
     * How many times a window laid out at the size in use grows at the given size.
     */
    public static double simulateWindowMultiplierForSpecificFontSize(ChangeFontSizeButton.FontSize fontSize) {
        // A ratio of multipliers, so 1.0 means no change: if the size in use has multiplier 1.25
        // and the given size 1.5, this returns 1.2.
        return fontSize.getMultiplier() / currentMultiplier();
    }

    public static void initializeClassToAbstractButtonMap(JCheckBox checkBoxTemplate, JRadioButton radioButtonTemplate) {
        // Both puts run under the map's lock, the one scaleButtonIcon takes while reading, so a
        // reader never sees just one of the two templates.
        synchronized (classToAbstractButtonMap) {
            classToAbstractButtonMap.put(JCheckBox.class, checkBoxTemplate);
            classToAbstractButtonMap.put(JRadioButton.class, radioButtonTemplate);
        }
    }

    /**
     * Scales the fonts of the component to the size in use.
     *
     * @param component window or component to scale
     * @param resizeWindow pack the window afterwards so the larger texts fit
     * @param includeChildren scale the whole component tree, not only the component itself
     */
    public static void scaleWindowFontsToSpecificSize(Component component, boolean resizeWindow, boolean includeChildren) {
        if (component == null) {
            return;
        }
        // The multiplier is read once, so the whole tree is scaled by the same value.
        double multiplier = currentMultiplier();
        scaleComponent(component, multiplier, includeChildren);
        // pack resizes the window to the preferred sizes of the larger texts; without it only the
        // layout is redone within the current bounds.
        if (resizeWindow && component instanceof Window) {
            ((Window) component).pack();
        } else {
            component.revalidate();
        }
    }

    private static void scaleComponent(Component component, double multiplier, boolean includeChildren) {
        // Only JComponents carry client properties, so other components such as a Window keep
        // their own font, though their children are still visited.
        if (component instanceof JComponent) {
            JComponent jc = (JComponent) component;
            Font current = jc.getFont();
            if (current != null) {
                Font base = (Font) jc.getClientProperty(BASE_FONT);
                // a font set from outside since the last scaling becomes the new base
                if (base == null || !current.equals(jc.getClientProperty(SCALED_FONT))) {
                    base = current;
                }
                Font scaled = base.deriveFont((float) (base.getSize2D() * multiplier));
                jc.putClientProperty(BASE_FONT, base);
                jc.putClientProperty(SCALED_FONT, scaled);
                jc.setFont(scaled);
            }
            scaleTitledBorder(jc, multiplier);
            if (component instanceof AbstractButton) {
                scaleButtonIcon((AbstractButton) component, multiplier);
            }
        }
        // Children are visited even when the parent is not a JComponent, which is how the contents
        // of a window are reached.
        if (includeChildren && component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                scaleComponent(child, multiplier, true);
            }
        }
    }

    private static void scaleTitledBorder(JComponent component, double multiplier) {
        Border border = component.getBorder();
        if (!(border instanceof TitledBorder)) {
            return;
        }
        TitledBorder titled = (TitledBorder) border;
        Font base = (Font) component.getClientProperty(BASE_BORDER_FONT);
        // The base title font is taken on the first scaling and reused later. If neither the
        // border nor the look and feel has a title font, the title is left alone.
        if (base == null) {
            base = titled.getTitleFont() != null ? titled.getTitleFont() : UIManager.getFont("TitledBorder.font");
            if (base == null) {
                return;
            }
            component.putClientProperty(BASE_BORDER_FONT, base);
        }
        titled.setTitleFont(base.deriveFont((float) (base.getSize2D() * multiplier)));
    }

    private static void scaleButtonIcon(AbstractButton button, double multiplier) {
        AbstractButton template = null;
        synchronized (classToAbstractButtonMap) {
            for (Map.Entry<Class<? extends AbstractButton>, AbstractButton> entry : classToAbstractButtonMap.entrySet()) {
                if (entry.getKey().isInstance(button)) {
                    template = entry.getValue();
                }
            }
        }
        // Returns early when no template matches, when the button is a template itself, or when
        // the button has its own icon that is not a ScaledIcon, so custom icons are kept.
        if (template == null || template == button
                || (button.getIcon() != null && !(button.getIcon() instanceof ScaledIcon))) {
            return;
        }
        // "CheckBoxUI" -> "CheckBox.icon"
        String uiClassId = template.getUIClassID();
        Icon lafIcon = UIManager.getIcon(uiClassId.substring(0, uiClassId.length() - 2) + ".icon");
        // At multiplier 1.0, or when the look and feel has no such icon, the icon is cleared so
        // the button paints its default icon again.
        if (lafIcon == null || multiplier == 1.0) {
            button.setIcon(null);
        } else {
            button.setIcon(new ScaledIcon(lafIcon, multiplier));
        }
    }

    /**
     * Sizes the cells of the font size buttons' panel (FormLayout) to the size in use.
     */
    public static void setCorrectChangeFontSizeButtonsPanelLayoutSpecs(JPanel panel) {
        if (panel == null || !(panel.getLayout() instanceof FormLayout)) {
            return;
        }
        FormLayout layout = (FormLayout) panel.getLayout();
        // Example: at multiplier 1.5 each cell becomes round(30 * 1.5) = 45, giving "45dlu:grow"
        // for columns and "fill:45dlu:grow" for rows.
        int size = (int) Math.round(FONT_SIZE_BUTTON_CELL_DLU * currentMultiplier());
        // FormLayout numbers its columns and rows from 1, so both loops run from 1 through the
        // count.
        for (int column = 1; column <= layout.getColumnCount(); column++) {
            layout.setColumnSpec(column, ColumnSpec.decode(size + "dlu:grow"));
        }
        for (int row = 1; row <= layout.getRowCount(); row++) {
            layout.setRowSpec(row, RowSpec.decode("fill:" + size + "dlu:grow"));
        }
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Draws a border around the button of the given size only.
     */
    public static void changeCurrentlySelectedButtonBorder(List<ChangeFontSizeButton> buttons,
            ChangeFontSizeButton.FontSize fontSize) {
        if (buttons == null) {
            return;
        }
        for (ChangeFontSizeButton button : buttons) {
            // The chosen button gets a 2 pixel line border. Every other button has its border
            // removed and unpainted, so only one button is marked even after earlier calls.
            if (button.getFontSize() == fontSize) {
                button.setBorder(BorderFactory.createLineBorder(SELECTED_BUTTON_BORDER_COLOR, 2));
                button.setBorderPainted(true);
            } else {
                button.setBorder(null);
                button.setBorderPainted(false);
            }
        }
    }

    /**
     * A look-and-feel icon drawn larger; it still paints the state of the button it is drawn for.
     */
    private static class ScaledIcon implements Icon {
        /**
         * The wrapped look-and-feel icon is painted with the real button as its component, so it
         * still shows that button's checked and pressed state.
         */
        private final Icon icon;
        private final double scale;

        ScaledIcon(Icon icon, double scale) {
            this.icon = icon;
            this.scale = scale;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The drawing goes to a copy of the Graphics, so the translate and scale do not carry
            // over to the caller's later painting. The finally block disposes the copy even if
            // painting fails.
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.translate(x, y);
                g2.scale(scale, scale);
                icon.paintIcon(c, g2, 0, 0);
            } finally {
                g2.dispose();
            }
        }

        @Override
        public int getIconWidth() {
            // The size is rounded to whole pixels: a 13 pixel icon at scale 1.5 reports 20.
            return (int) Math.round(icon.getIconWidth() * scale);
        }

        @Override
        public int getIconHeight() {
            return (int) Math.round(icon.getIconHeight() * scale);
        }
    }
}
