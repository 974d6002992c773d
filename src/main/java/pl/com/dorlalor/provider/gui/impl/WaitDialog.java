package pl.com.dorlalor.provider.gui.impl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import pl.com.dorlalor.utils.ChangeFontUtils;

/**
 * A message with a running progress bar shown during long operations. Showing never blocks the
 * caller, which goes on with the work; hideDialog closes it and does nothing when none is shown.
 */
public class WaitDialog {

    private static JDialog dialog = null;

    private WaitDialog() {
    }

    /**
     * @param parent owner window, may be null
     * @param msg message to show
     * @param alwaysOnTop keep the dialog above other windows
     * @param modal block input to the other windows of the application while shown
     */
    public static void showDialog(Window parent, String msg, boolean alwaysOnTop, boolean modal) {
        runOnEdt(() -> {
            closeDialog();
            JDialog dlg = new JDialog(parent);
            dlg.setUndecorated(true);
            dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dlg.setModalityType(modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
            dlg.setAlwaysOnTop(alwaysOnTop);

            JPanel panel = new JPanel(new BorderLayout(10, 10));
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(15, 20, 15, 20)));
            panel.add(new JLabel(msg), BorderLayout.CENTER);
            JProgressBar progressBar = new JProgressBar();
            progressBar.setIndeterminate(true);
            panel.add(progressBar, BorderLayout.SOUTH);
            dlg.setContentPane(panel);
            ChangeFontUtils.scaleWindowFontsToSpecificSize(dlg, true, true);
            dlg.pack();
            dlg.setLocationRelativeTo(parent);
            dialog = dlg;
            // a modal dialog blocks in setVisible, so it is shown from a later event
            SwingUtilities.invokeLater(() -> {
                if (dialog == dlg) {
                    dlg.setVisible(true);
                }
            });
        });
    }

    public static void hideDialog() {
        runOnEdt(WaitDialog::closeDialog);
    }

    private static void closeDialog() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    private static void runOnEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
