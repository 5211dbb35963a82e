/*
 * Limits the icon chooser to directories and files ending in .gif, .jpg or .tif, matched
 * case-insensitively, so users can browse folders while only these images are offered.
 */
package gov.zenleza.mims.module;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ImageFileFilter extends FileFilter {

    private final BaseModuleGUI gui;

    ImageFileFilter(BaseModuleGUI gui) {
        this.gui = gui;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        if (name.endsWith(".gif"))
            return true;
        if (name.endsWith(".jpg"))
            return true;
        if (name.endsWith(".tif"))
            return true;
        return false;
    }

    public String getDescription() {
        return "Images(*.gif, *.jpg, *.tif)";
    }

}
