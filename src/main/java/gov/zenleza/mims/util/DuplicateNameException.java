package gov.zenleza.mims.util;

/**
 * Used to indicate that a duplicate name has been used for an object.
 */
public class DuplicateNameException extends java.lang.Exception {
    /**
     * Creates a <code>DuplicateNameException</code> with a meaningful description
     * of the cause.
     * @param message description of the cause
     */
    public DuplicateNameException(String message) {
        // This is a checked exception, so callers must catch or declare it.
        super(message);
    }
}
