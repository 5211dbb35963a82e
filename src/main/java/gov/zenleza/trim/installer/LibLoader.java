/*
 * Builds a class loader over a TRIM install's classes directory and every file in its lib
 * directory, then loads and initializes one named class through it.
 */
package gov.zenleza.trim.installer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a class of a TRIM install: from the jar files in its lib directory (and its classes
 * directory), or from the installer's own class path.
 */
public class LibLoader {
    private String trimHome;
    private String className;

    public LibLoader(String trimHome, String className) {
        this.trimHome = trimHome;
        this.className = className;
    }

    /**
     * @return the class, or null (after printing why) if it cannot be loaded
     */
    public Class loadClass() {
        try {
            File[] jars = new File(trimHome, "lib").listFiles();
            // Slot 0 is the classes directory and each lib entry gets one more slot; listFiles
            // gives null when lib is missing or not a directory, leaving only slot 0.
            URL[] urls = new URL[(jars == null ? 0 : jars.length) + 1];
            urls[0] = new File(trimHome, "classes").toURI().toURL();
            for (int i = 1; i < urls.length; i++)
                urls[i] = jars[i - 1].toURI().toURL();
            // The installer's own loader is the parent, so a class it can already see comes from
            // there first.
            return Class.forName(className, true, new URLClassLoader(urls, LibLoader.class.getClassLoader()));
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
}
