/*
 * Decides which files a file chooser lists by the text after the last dot in each file name.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the
 * added extensions (compared without regard to case).
 */
public class ExampleFileFilter extends FileFilter {

    private Vector extensions = new Vector();

    private String description = "";

    public ExampleFileFilter() {
    }

    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names without a dot and names whose only dot is first, such as ".csv";
        // "Data.CSV" passes when "csv" or "CSV" was added.
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
