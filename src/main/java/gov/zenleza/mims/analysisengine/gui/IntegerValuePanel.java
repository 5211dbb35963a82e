/*
 * Pairs a label with a spinner that steps by one between two limits. The spinner starts at the
 * lower limit; getValue and setValue read and write it.
 */
package gov.zenleza.mims.analysisengine.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A labeled field for a whole number within limits.
 */
public class IntegerValuePanel extends JPanel
{
    private JLabel label;
    private JSpinner spinner;

    /**
     * A field for numbers from 0 up.
     * @param labelOnTop true to put the label above the field, false to put it on the left
     */
    public IntegerValuePanel(String label, boolean labelOnTop)
    {
        // The upper limit is Integer.MAX_VALUE, so only the lower limit of 0 matters in practice.
        this(label, labelOnTop, 0, Integer.MAX_VALUE);
    }

    public IntegerValuePanel(String label, boolean labelOnTop, int min, int max)
    {
        super(new BorderLayout(5, 5));
        this.label = new JLabel(label);
        // The initial value is min, so a new panel always shows the lower limit.
        spinner = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(6);
        add(this.label, labelOnTop ? BorderLayout.NORTH : BorderLayout.WEST);
        add(spinner, BorderLayout.CENTER);
    }

    public int getValue()
    {
        return ((Number) spinner.getValue()).intValue();
    }

    /**
     * @param value the value; one outside the limits is moved to the nearest limit
     */
    public void setValue(int value)
    {
        SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
        int min = ((Number) model.getMinimum()).intValue();
        int max = ((Number) model.getMaximum()).intValue();
        // Clamps before setting: with limits 0 to 10, 15 becomes 10 and -3 becomes 0.
        spinner.setValue(new Integer(Math.max(min, Math.min(max, value))));
    }

    public void setEnabled(boolean enabled)
    {
        // Disabling a JPanel does not disable its children, so the label and spinner are switched
        // as well.
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }
}
