/*
 * A checked exception for a file attribute problem that can carry a Swing component; getComponent
 * returns null when the one-argument constructor was used.
 */
package gov.zenleza.trim.analysis.report;

import javax.swing.JComponent;

public class FileAttributeException extends Exception {

    protected JComponent component = null;

    public FileAttributeException(String message) {
        super(message);
    }

    public FileAttributeException(String message, JComponent comp) {
        super(message);
        component = comp;
    }

    public JComponent getComponent() {
        return component;
    }
}
