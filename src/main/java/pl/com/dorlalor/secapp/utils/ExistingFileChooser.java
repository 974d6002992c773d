package pl.com.dorlalor.secapp.utils;

import com.talronor.security.eclo.commons.SwingUtils;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import pl.com.dorlalor.utils.ComponentUtils;

/**
 * Open dialog with the translated texts that approves only files that exist.
 */
public class ExistingFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    public ExistingFileChooser() {
        // The texts go into UIManager, so they apply to every chooser created afterwards too.
        SwingUtils.setFileChooserTexts(this);
    }

    /**
     * Starts in the given directory, or in the directory of the given file with that file
     * selected. An empty or null path keeps the default directory.
     */
    public ExistingFileChooser(String path) {
        this();
        if (path != null && !path.isEmpty()) {
            File f = new File(path);
            if (f.isDirectory()) {
                setCurrentDirectory(f);
            } else {
                setSelectedFile(f.getAbsoluteFile());
            }
        }
    }

    @Override
    public void approveSelection() {
        File[] files = isMultiSelectionEnabled() ? getSelectedFiles() : new File[] { getSelectedFile() };
        for (File f : files) {
            if (f == null || !f.exists()) {
                JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(
                        ResourceBundle.getBundle("serverstatusform").getString("VerifyForm.fileSize.nonexistent")));
                return;
            }
        }
        super.approveSelection();
    }
}
