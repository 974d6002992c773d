/*
 * Wraps a shared loading dialog as a non-modal wait indicator that can be switched off for good at
 * construction. The first show with a non-empty message scales the dialog's fonts, applies the
 * always-on-top choice and opens it. Later calls only swap the message until hide runs, which
 * closes the dialog and clears wasDisplay, so the next show sets the dialog up again. hide does
 * nothing unless a show actually opened the dialog.
 */
package pl.com.dorlalor.secapp.security;

import com.talronor.security.eclo.commons.LoadingDialog;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.utils.ChangeFontUtils;

public class WaitFormManager {
    private static final Logger log = LoggerFactory.getLogger(WaitFormManager.class);
    private LoadingDialog loadingDialog = null;
    private Boolean showWaitForm = true;
    /**
     * Tracks whether this manager has opened the dialog; it picks between the full setup and a
     * message update in show, and gates hide.
     */
    private Boolean wasDisplay = false;

    public WaitFormManager(Window parent, Boolean show) {
        this.loadingDialog = LoadingDialog.getInstance(parent);
        // Modeless, so while the dialog is open the other windows still take input.
        this.loadingDialog.getLoadingDialogComponent().setModalityType(Dialog.ModalityType.MODELESS);
        this.showWaitForm = show;
    }

    public void moveFront() {
        // toFront is queued on the event thread, but requestFocus runs at once on the calling
        // thread, so focus can be requested before the dialog is raised.
        SwingUtilities.invokeLater(() -> loadingDialog.getLoadingDialogComponent().toFront());
        loadingDialog.getLoadingDialogComponent().requestFocus();
    }

    public void show(String msg) {
        show(msg, false);
    }

    public void show(String msg, boolean alwaysOnTop) {
        // With show set to false at construction every call returns here, wasDisplay stays false,
        // and hide does nothing as a result.
        if (!this.showWaitForm) return;
        log.trace("WaitFormManager show");
        // Null or empty messages are ignored: they neither open the dialog nor replace its text.
        if (msg != null && !msg.isEmpty()) {
            if (!wasDisplay) {
                loadingDialog.setDefaultFontSize();
                ChangeFontUtils.scaleWindowFontsToSpecificSize(loadingDialog.getLoadingDialogComponent(), false, true);
                // Applied only on the first display; a later show with a different alwaysOnTop
                // value just updates the message and keeps the earlier setting.
                loadingDialog.getLoadingDialogComponent().setAlwaysOnTop(alwaysOnTop);
                loadingDialog.show(msg);
                wasDisplay = true;
            } else {
                loadingDialog.setMessage(msg);
            }
        }
    }

    public void hide() {
        if (wasDisplay) {
            log.trace("WaitFormManager hide");
            loadingDialog.hide();
            wasDisplay = false;
            // Clears always-on-top after hiding, so the shared dialog is not left above other
            // windows.
            if (loadingDialog.getLoadingDialogComponent().isAlwaysOnTop())
                loadingDialog.getLoadingDialogComponent().setAlwaysOnTop(false);
        }
    }
}
