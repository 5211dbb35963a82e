/*
 * Stores a number as text formatted by the supplied NumberFormat and parses it back on every read.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * Text field holding one number shown in the given format (e.g. "1E-08" for a
 * scientific pattern).
 */
public class DecimalField extends JTextField {

    private NumberFormat format;

    public DecimalField(double value, int columns, NumberFormat f) {
        super(columns);
        format = f;
        setValue(value);
    }

    /** The number in the field; 0 when the text does not parse. */
    public double getValue() {
        try {
            // NumberFormat.parse reads a leading number and ignores the rest, so "2.5x" gives 2.5,
            // while text with no leading number gives 0.
            return format.parse(getText().trim()).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    public void setValue(double value) {
        setText(format.format(value));
    }
}
