package com.talronor.security.eclo.commons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.talronor.security.eclo.commons.translation.Translations;

/**
 * Wait window with a spinner and one line of text. One instance is shared per parent window
 * (null included). Showing, hiding and text changes run on the event dispatch thread.
 */
public class LoadingDialog {
    private static final float DEFAULT_FONT_SIZE = 14f;
    private static final Map<Window, LoadingDialog> instances = new WeakHashMap<>();
    private static LoadingDialog noParentInstance;

    private final JDialog dialog;
    private final JLabel messageLabel;

    private LoadingDialog(Window parent) {
        dialog = new JDialog(parent, Translations.getString("LoadingDialog.title"));
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);
        messageLabel = new JLabel();
        URL spinner = LoadingDialog.class.getResource("/spinner.gif");
        if (spinner != null)
            messageLabel.setIcon(new ImageIcon(spinner));
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        messageLabel.setIconTextGap(12);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.white);
        panel.setBorder(BorderFactory.createEmptyBorder(16, 20, 16, 20));
        panel.add(messageLabel, BorderLayout.CENTER);
        dialog.getContentPane().add(panel);
        setDefaultFontSize();
    }

    public static synchronized LoadingDialog getInstance(Window parent) {
        if (parent == null) {
            if (noParentInstance == null)
                noParentInstance = new LoadingDialog(null);
            return noParentInstance;
        }
        return instances.computeIfAbsent(parent, LoadingDialog::new);
    }

    public JDialog getLoadingDialogComponent() {
        return dialog;
    }

    /**
     * Puts the text back to its base size, so that a later scaling starts from it. Runs at once on
     * the calling thread, because the caller scales the fonts right after it.
     */
    public void setDefaultFontSize() {
        messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN, DEFAULT_FONT_SIZE));
    }

    public void show(String message) {
        onEdt(() -> {
            messageLabel.setText(message);
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
        });
    }

    public void setMessage(String message) {
        onEdt(() -> {
            messageLabel.setText(message);
            dialog.pack();
        });
    }

    public void hide() {
        onEdt(() -> dialog.setVisible(false));
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
