/*
 * Builds a blocking message box whose owner is found from any component, with the message in the
 * centre and a right-aligned OK button that disposes it. The caller shows it with
 * setVisible(true), which returns once OK or the close box is used.
 */
package pl.com.dorlalor.secapp.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import pl.com.dorlalor.utils.ChangeFontUtils;

/**
 * Modal message box with one OK button. The message may be HTML.
 */
public class MessageDialog extends JDialog {

    /**
     * The owner is the window holding parent. Parent may be null or any component.
     */
    public MessageDialog(Component parent, String message, String title) {
        // ownerOf is a static call because no instance exists before super. A null result gives an
        // unowned modal dialog.
        super(ownerOf(parent), title, ModalityType.APPLICATION_MODAL);
        ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // JLabel renders the message as HTML when it starts with <html>.
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(new EmptyBorder(20, 20, 10, 20));

        JButton okButton = new JButton(bundle.getString("MessageDialog.okButton"));
        okButton.addActionListener(e -> dispose());
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonBar.setBorder(new EmptyBorder(0, 10, 10, 10));
        buttonBar.add(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        // Scaling runs before pack, so the size fits the scaled fonts.
        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
        pack();
        // Centres on the resolved owner window, or on the screen when there is none.
        setLocationRelativeTo(getOwner());
    }

    static Window ownerOf(Component parent) {
        // A null parent passes through the cast as null. A Window is its own owner; for example,
        // passing a JDialog makes that dialog the owner.
        if (parent == null || parent instanceof Window)
            return (Window) parent;
        // Any other component uses its enclosing window, which is null when the component is not
        // yet inside a window.
        return SwingUtilities.getWindowAncestor(parent);
    }
}
