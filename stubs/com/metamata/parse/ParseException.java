/*
 * Replacement written for this project. It stands in for the exception of the Metamata
 * parser runtime, which no package registry serves; the TRIM file parsers throw it when
 * a file does not follow its format.
 */
package com.metamata.parse;

public class ParseException extends Exception {
    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
