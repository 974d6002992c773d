/*
 * Lays out a blocking error dialog with the message on top, an optional scrollable details area in
 * the middle and a right-aligned close button at the bottom, then scales the fonts and sizes the
 * window. The constructor only builds it: the caller must call setVisible(true), which blocks
 * until the dialog closes.
 */
package pl.com.dorlalor.secapp.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import pl.com.dorlalor.utils.ChangeFontUtils;

/**
 * Modal error window: the message on top and the details (error text, exception) below in a
 * read-only, scrollable area that can be copied from.
 */
public class ErrorForm extends JDialog {

    /**
     * The owner may be null. Null or empty details leave out the details area.
     */
    public ErrorForm(JFrame owner, String message, String details) {
        // APPLICATION_MODAL blocks input to every other window of the application while the dialog
        // is shown, even when the owner is null.
        super(owner, ModalityType.APPLICATION_MODAL);
        ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
        setTitle(bundle.getString("ErrorForm.title"));
        // Closing from the title bar disposes the dialog, the same as the close button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(new EmptyBorder(20, 20, 10, 20));
        getContentPane().add(messageLabel, BorderLayout.NORTH);

        // With no details the CENTER region stays empty, so pack shrinks the dialog to the message
        // and the button.
        if (details != null && !details.isEmpty()) {
            JTextArea detailsTextArea = new JTextArea(details);
            detailsTextArea.setEditable(false);
            // Word wrapping together with the fixed preferred width keeps long exception text from
            // widening the dialog, so only vertical scrolling is needed.
            detailsTextArea.setLineWrap(true);
            detailsTextArea.setWrapStyleWord(true);
            // Caret position 0 keeps the view on the first line when the details are taller than
            // the 160-pixel area.
            detailsTextArea.setCaretPosition(0);
            JScrollPane scrollPane = new JScrollPane(detailsTextArea);
            scrollPane.setPreferredSize(new Dimension(560, 160));
            JPanel detailsPanel = new JPanel(new BorderLayout());
            detailsPanel.setBorder(new EmptyBorder(0, 20, 0, 20));
            detailsPanel.add(new JLabel(bundle.getString("ErrorForm.detailsLabel")), BorderLayout.NORTH);
            detailsPanel.add(scrollPane, BorderLayout.CENTER);
            getContentPane().add(detailsPanel, BorderLayout.CENTER);
        }

        JButton closeButton = new JButton(bundle.getString("ErrorForm.closeButton"));
        closeButton.addActionListener(e -> dispose());
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonBar.setBorder(new EmptyBorder(10, 10, 10, 10));
        buttonBar.add(closeButton);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
        // Enter triggers the close button.
        getRootPane().setDefaultButton(closeButton);
        // Fonts are scaled before pack, so the computed size fits the scaled text.
        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
        pack();
        setLocationRelativeTo(owner);
    }
}
