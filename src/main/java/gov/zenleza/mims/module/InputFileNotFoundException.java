/*
 * Checked exception with either a fixed default message or a message supplied by the caller.
 */
package gov.zenleza.mims.module;

public class InputFileNotFoundException extends Exception {

    public InputFileNotFoundException() {
        super("Required input files do not exists Exception");
    }

    public InputFileNotFoundException(String msg) {
        super(msg);
    }
}
