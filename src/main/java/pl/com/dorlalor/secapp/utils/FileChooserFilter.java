/*
 * A Swing file-chooser filter that passes every directory, so the user can still browse, and any
 * file whose lowercased name ends with a dot plus one of the lowercased extensions; with no
 * extensions only directories pass.
 */
package pl.com.dorlalor.secapp.utils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files with one of the given extensions (without the dot, any case).
 */
public class FileChooserFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public FileChooserFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            // Example: extension "PDF" and file "Report.Pdf" compare as "report.pdf" against
            // ".pdf" and match, while a file named just "pdf" has no dot and fails; Locale.ROOT
            // keeps case folding the same in every locale.
            if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
