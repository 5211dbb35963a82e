/*
 * Copies the HistogramModel's current settings into editable fields and lays them out as label and
 * editor pairs. When the user accepts, acceptValues parses and checks the fields, then writes them
 * back to the same model object. Every failing check throws before the model is touched, so a
 * rejected entry leaves the model exactly as it was, shows a message and keeps the dialog open.
 * The transpose check box is placed only for tables.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.IntegerValuePanel;
import gov.zenleza.mims.analysisengine.gui.OptionDialog;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modal dialog where the user sets the bins of a histogram table or plot. It is shown by the
 * constructor; getResult() then tells whether the user accepted the options.
 */
public class HistogramGUI extends OptionDialog {

    private HistogramModel model;
    private JTextField minField = new JTextField(12);
    private JTextField maxField = new JTextField(12);
    private IntegerValuePanel numBinsPanel = new IntegerValuePanel("Number of bins", false, 1, 1000);
    /** The entries are in the order of Histogram.FREQUENCY, PROBABILITY and PERCENTAGE. */
    private JComboBox typeBox = new JComboBox(new String[] {DaveConstants.HISTOGRAM_FREQ,
        DaveConstants.HISTOGRAM_PROB, DaveConstants.HISTOGRAM_PER});
    private JTextField formatField = new JTextField(12);
    private JCheckBox transposeBox = new JCheckBox("Transpose bin labels (bins as rows)");

    /**
     * @param isPlot true for a plot: then there is no transpose option
     * @param numRemainDims the number of multi-value variables of the data
     */
    public HistogramGUI(JFrame owner, HistogramModel model, boolean isPlot, int numRemainDims) {
        super(owner, "Histogram Options", true);
        this.model = model;
        minField.setText(String.valueOf(model.getMinimum()));
        maxField.setText(String.valueOf(model.getMaximum()));
        numBinsPanel.setValue(model.getNumBins());
        // The stored type byte is used directly as the combo box index, which relies on the entry
        // order of typeBox.
        typeBox.setSelectedIndex(model.getHistogramType());
        formatField.setText(model.getFormatPattern());
        transposeBox.setSelected(model.isTransposeBinLabel());

        // Zero rows means as many rows as needed, with two cells in each: a label and its editor.
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Minimum of the first bin"));
        panel.add(minField);
        panel.add(new JLabel("Maximum of the last bin"));
        panel.add(maxField);
        panel.add(numBinsPanel);
        // An empty cell fills the right column after the bin panel so the following pairs stay
        // aligned.
        panel.add(new JLabel());
        panel.add(new JLabel("Histogram type"));
        panel.add(typeBox);
        panel.add(new JLabel("Format of the bin labels"));
        panel.add(formatField);
        // For plots the box is not shown, yet acceptValues still writes its state, which is the
        // model's own value set above.
        if (!isPlot) {
            panel.add(transposeBox);
        }
        setContent(panel);
        // Because the dialog is modal, this call returns only once it is closed, so the
        // constructor finishes after the user is done.
        setVisible(true);
    }

    protected boolean acceptValues() {
        try {
            // A parse error throws NumberFormatException, a subclass of IllegalArgumentException,
            // so it shares the catch below; trim lets surrounding spaces pass.
            double min = Double.parseDouble(minField.getText().trim());
            double max = Double.parseDouble(maxField.getText().trim());
            // Equal bounds are allowed; for example, min 5 with max 2 is rejected.
            if (min > max) {
                throw new IllegalArgumentException("The minimum must not be above the maximum");
            }
            // Called before setBins: an invalid pattern throws inside setFormatPattern before any
            // field changes.
            model.setFormatPattern(formatField.getText().trim());
            model.setBins(min, max, numBinsPanel.getValue());
        } catch (IllegalArgumentException e) {
            // The exception's own message, such as the parse error text, is shown to the user.
            DefaultUserInteractor.get().notify(this, "Invalid histogram option", e.getMessage(), 2);
            return false;
        }
        // The type and the transpose choice are stored only after every check above has passed.
        model.setHistogramType((byte) typeBox.getSelectedIndex());
        model.setTransposeBinLabel(transposeBox.isSelected());
        return true;
    }
}
