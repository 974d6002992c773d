package pl.com.dorlalor.secapp.utils;

import com.talronor.security.eclo.commons.SwingUtils;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * Save dialog with the translated texts. While checkExistsFile is on (the default), choosing a
 * file that exists asks before overwriting it.
 */
public class OverwriteFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    private boolean checkExistsFile = true;

    /**
     * Preselects the given file, or starts in the given directory. An empty or null path keeps the
     * default directory.
     */
    public OverwriteFileChooser(String path) {
        SwingUtils.setFileChooserTexts(this);
        if (path != null && !path.isEmpty()) {
            File f = new File(path).getAbsoluteFile();
            if (f.isDirectory()) {
                setCurrentDirectory(f);
            } else {
                setSelectedFile(f);
            }
        }
    }

    /**
     * Null counts as false.
     */
    public void setCheckExistsFile(Boolean check) {
        this.checkExistsFile = Boolean.TRUE.equals(check);
    }

    @Override
    public void approveSelection() {
        File f = getSelectedFile();
        // A chosen directory is the target itself, there is nothing to overwrite.
        if (checkExistsFile && f != null && f.isFile()
                && !CommonUtils.checkOverwriteFile(this, f.getAbsolutePath(), ResourceBundle.getBundle("serverstatusform"))) {
            return;
        }
        super.approveSelection();
    }
}
