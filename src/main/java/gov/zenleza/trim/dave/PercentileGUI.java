/*
 * Turns the model's percentile array into comma-separated text for editing. On accept, it parses
 * the text back into numbers, checks each one, and stores them together with the transpose choice.
 * The model is changed only when the whole list is valid; otherwise a message appears and
 * acceptValues returns false, keeping the dialog open.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.OptionDialog;

import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modal dialog where the user lists the percentiles of a percentile table or plot. It is
 * shown by the constructor; getResult() then tells whether the user accepted the options.
 */
public class PercentileGUI extends OptionDialog {

    private PercentileModel model;
    private JTextField percentilesField = new JTextField(25);
    private JCheckBox transposeBox = new JCheckBox("Transpose percentile labels (percentiles as rows)");

    /**
     * @param isPlot true for a plot: then there is no transpose option
     * @param numRemainDims the number of multi-value variables of the data
     */
    public PercentileGUI(JFrame owner, PercentileModel model, boolean isPlot, int numRemainDims) {
        super(owner, "Percentile Options", true);
        this.model = model;
        StringBuffer text = new StringBuffer();
        double[] percentiles = model.getPercentiles();
        for (int i = 0; i < percentiles.length; i++) {
            // For example, {5, 50.0, 95.5} becomes "5, 50, 95.5": the pattern shows at most three
            // decimals and drops trailing zeros.
            text.append(i > 0 ? ", " : "").append(new DecimalFormat("0.###").format(percentiles[i]));
        }
        percentilesField.setText(text.toString());
        transposeBox.setSelected(model.isTransposeBinLabel());

        // A single column, so the label, the field and the check box are stacked.
        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Percentiles (0 to 100, separated by commas)"));
        panel.add(percentilesField);
        // For plots the box is absent, but its state, taken from the model above, is still written
        // back.
        if (!isPlot) {
            panel.add(transposeBox);
        }
        setContent(panel);
        setVisible(true);
    }

    protected boolean acceptValues() {
        // Both the comma and the space separate tokens, so "5,50 95" and "5, 50, 95" parse alike,
        // and repeated separators give no empty tokens.
        StringTokenizer tokens = new StringTokenizer(percentilesField.getText(), ", ");
        // countTokens sizes the array before any token is consumed.
        double[] percentiles = new double[tokens.countTokens()];
        try {
            for (int i = 0; i < percentiles.length; i++) {
                percentiles[i] = Double.parseDouble(tokens.nextToken());
                if (percentiles[i] < 0 || percentiles[i] > 100) {
                    // Out-of-range values reuse NumberFormatException so one catch handles every
                    // error; 0 and 100 themselves are accepted.
                    throw new NumberFormatException(percentiles[i] + " is not between 0 and 100");
                }
            }
            // Checked after the loop, because blank text gives zero tokens and the loop does not
            // run at all.
            if (percentiles.length == 0) {
                throw new NumberFormatException("No percentile was given");
            }
        } catch (NumberFormatException e) {
            DefaultUserInteractor.get().notify(this, "Invalid percentiles", e.getMessage(), 2);
            return false;
        }
        // Reached only when every value has passed the checks.
        model.setPercentiles(percentiles);
        model.setTransposeBinLabel(transposeBox.isSelected());
        return true;
    }
}
