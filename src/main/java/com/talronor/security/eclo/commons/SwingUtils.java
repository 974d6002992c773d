package com.talronor.security.eclo.commons;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import com.talronor.security.eclo.commons.translation.Translations;

/**
 * Swing helpers shared by the applications.
 */
public class SwingUtils {

    /**
     * UIManager keys of the file chooser texts. The translation keys have the same names.
     */
    private static final String[] FILE_CHOOSER_KEYS = {
            "FileChooser.openDialogTitleText", "FileChooser.saveDialogTitleText",
            "FileChooser.openButtonText", "FileChooser.openButtonToolTipText",
            "FileChooser.saveButtonText", "FileChooser.saveButtonToolTipText",
            "FileChooser.cancelButtonText", "FileChooser.cancelButtonToolTipText",
            "FileChooser.lookInLabelText", "FileChooser.saveInLabelText",
            "FileChooser.fileNameLabelText", "FileChooser.folderNameLabelText",
            "FileChooser.filesOfTypeLabelText", "FileChooser.acceptAllFileFilterText",
            "FileChooser.upFolderToolTipText", "FileChooser.homeFolderToolTipText",
            "FileChooser.newFolderToolTipText", "FileChooser.listViewButtonToolTipText",
            "FileChooser.detailsViewButtonToolTipText", "FileChooser.fileNameHeaderText",
            "FileChooser.fileSizeHeaderText", "FileChooser.fileDateHeaderText"};

    private SwingUtils() {
    }

    /**
     * Puts the translated chooser texts into UIManager and rebuilds the chooser's UI so that it
     * shows them. Keys without a translation keep the look and feel's text.
     */
    public static void setFileChooserTexts(JFileChooser fileChooser) {
        for (String key : FILE_CHOOSER_KEYS) {
            String text = Translations.getString(key);
            if (!key.equals(text))
                UIManager.put(key, text);
        }
        fileChooser.updateUI();
    }
}
