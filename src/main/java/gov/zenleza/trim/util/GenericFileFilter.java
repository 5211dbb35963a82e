/*
 * Decides which entries a Swing file chooser lists: every directory, plus files whose names end in
 * a dot and one of the configured extensions, compared in lower case.
 */
package gov.zenleza.trim.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files with one of the given extensions
 * (given without the dot, matched ignoring case).
 */
public class GenericFileFilter extends FileFilter {

    private String description;
    private String[] extensions;

    public GenericFileFilter(String description, String extension) {
        this(description, new String[] { extension });
    }

    public GenericFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    public boolean accept(File f) {
        // Directories always pass so the user can still browse into them.
        if (f.isDirectory())
            return true;
        // Lowering both sides makes "Report.XLS" match "xls"; prefixing the dot stops a name such
        // as "dataxls" from matching.
        String name = f.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++)
            if (name.endsWith("." + extensions[i].toLowerCase()))
                return true;
        return false;
    }

    public String getDescription() {
        return description;
    }
}
