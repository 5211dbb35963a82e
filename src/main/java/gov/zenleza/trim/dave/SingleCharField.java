package gov.zenleza.trim.dave;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class SingleCharField
        extends JTextField {

    public SingleCharField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }

    public SingleCharField(String text, int columns) {
        super(text, columns);
    }

    // Replaces the default model of JTextField with one
    // that holds only one char
    protected Document createDefaultModel() {
        return new SingleCharDocument();
    }

    // Inner class used to allow only one char
    static class SingleCharDocument
            extends PlainDocument {
        // Overridden method ensures that only one character is allowed
        // Inputs: offs = place on document to start
        //         text to be added to Document
        //         attributes = some attributes
        public void insertString(int offs, String text, AttributeSet attributes)
                throws BadLocationException {
            // Only insertions at offset 0 that keep the document at one character are accepted.
            // Typing after an existing character therefore throws instead of appending.
            if (offs != 0 || getLength() + text.length() > 1)
                throw new BadLocationException("Can only enter one character",
                        offs);

            // Longer text, such as a paste, is rejected as a whole. An empty string passes.
            if (text.length() > 1)
                throw new BadLocationException("Can only enter one character",
                        text.length());

            // this always inserted
            super.insertString(offs, text, attributes);
        } // end of insertString method
    } // end of SingleCharDocument Class
}
