/*
 * Extends the ordering dialog with X and Y axis label areas and a panel for choosing a new,
 * previous or template plot configuration. The constructor reads the plot's keywords to caption
 * the label fields and to record in the model which keywords carry the axis text, then builds the
 * panels top to bottom and shows the dialog. Item listeners on the three radio buttons keep the
 * template field, the Browse button and the show-GUI checkbox in step with the chosen
 * configuration. saveToModel writes the axis labels into the PlotDialogModel, stores the label
 * check result in closeDialog and keeps the template path. Callers then read the configuration
 * choice through the boolean getters.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.OptionInfo;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;
import gov.zenleza.mims.analysisengine.gui.TreeDialog;
import gov.zenleza.mims.analysisengine.tree.PlotInfo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*******************************************************************************
 * This class represents a dialog that gets title, subtitle, x axis label, y axis
 * label and footer, and the plot configuration to use.
 ******************************************************************************/

public class PlotDialog extends OrderDialog{
    // check boxes or button for plot configurations
    private JRadioButton newRadioButton;
    /**
     * Enabled only when previousConfigExist is true, as applied in createPlotConfigurationPanel.
     */
    private JRadioButton previousRadioButton;
    private JRadioButton templateRadioButton;
    private boolean previousConfigExist = false;

    /**
     * Checked and disabled while New is chosen, so a new configuration always shows the analysis
     * engine GUI.
     */
    private JCheckBox showAEGUICheckBox;

    // GUI labels
    protected JTextArea xAxisTextArea;
    protected JTextArea yAxisTextArea;

    // for plot configuration
    private String templateFileName;
    /**
     * Holds the path typed or chosen via Browse; it is copied to templateFileName only in
     * saveToModel.
     */
    private JTextField templateTextField;

    // For GUI
    protected String xAxisGUILabel = "XAxis";
    /**
     * These defaults stay as the captions unless setGUILabels finds _AXIS keywords for the plot.
     */
    protected String yAxisGUILabel = "YAxis";
    /**
     * Row counts passed to configureALabelPanel for the axis text areas.
     */
    private final int NO_OF_ROW_FOR_XAXIS_TEXTAREA = 1;
    private final int NO_OF_ROW_FOR_YAXIS_TEXTAREA = 1;
    /**
     * Compared against exact option strings to decide how the X axis text is filled in.
     */
    private String plotOption;

    /**
     * Preferred size of the template path field: 150 wide, 25 high.
     */
    private final Dimension FILE_TEXT_FILED_PREF_SIZE = new Dimension(150, 25);

    public PlotDialog(JFrame owner, Vector remainDims, String plotOption,
                      PlotDialogModel model, HashMap selectedElements,
                      boolean previousConfigExist) {
        super(owner, remainDims, selectedElements, true);

        //put the plotOption name to title
        String title = new StringBuffer("Customize Plot: ").append(
            OrderDialogModel.getFrameTitle(owner, plotOption)).toString();
        setTitle(title);

        this.plotOption = plotOption;

        //Get Titles and Labels keyword from the framework plotOption alone
        PlotInfo plotInfo = TreeDialog.getPlotInfoFor(
            DaveConstants.getAEPlotName(plotOption));
        // The keywords belong to the analysis engine plot that DaveConstants maps from the display
        // option.
        String[] keywords = plotInfo.getAllKeywords();
        // model and previousConfigExist must be set before setGUILabels and initialize, because
        // setGUILabels casts model to store the axis keywords, createLabelsPanel reads the stored
        // labels, and the configuration panel reads previousConfigExist.
        this.model = model;
        this.previousConfigExist = previousConfigExist;
        setGUILabels(keywords);
        initialize();
        // pack sizes the dialog before centering, so the center point uses the final size.
        pack();
        setLocation(ScreenUtils.getPointToCenter(this));
        show();
    }

    /**
     * Add xAxis and yAxis label to the labels panel
     *
     * @return JPanel added labels to <code>super.createLabelsPanel</code>
     */
    protected JPanel createLabelsPanel() {
        // Appends the X and then the Y axis areas to the parent's labels panel, each prefilled
        // from the label stored in the model.
        JPanel textLabelsPanel = super.createLabelsPanel();
        xAxisTextArea = new JTextArea( ( (PlotDialogModel) model).
                                      getXAxisLabel());
        JPanel xAxisPanel = configureALabelPanel(xAxisGUILabel, xAxisTextArea,
                                                 NO_OF_ROW_FOR_XAXIS_TEXTAREA);
        textLabelsPanel.add(xAxisPanel);

        yAxisTextArea = new JTextArea( ( (PlotDialogModel) model).
                                      getYAxisLabel());
        JPanel yAxisPanel = configureALabelPanel(yAxisGUILabel, yAxisTextArea,
                                                 NO_OF_ROW_FOR_YAXIS_TEXTAREA);
        textLabelsPanel.add(yAxisPanel);
        return textLabelsPanel;
    }

    /**
     * This adds axis panel, labels panel, plot configration panel,
     * file name panel and button panel to the JDialog.
     */
    protected void initialize() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        JPanel axisPanel = createAxisPanel();
        contentPane.add(axisPanel);

        JPanel labelPanel = createLabelsPanel();
        contentPane.add(labelPanel);

        JPanel configPanel = createPlotConfigurationPanel();
        contentPane.add(configPanel);

        JPanel fileNamePanel = createFileNamePanel();
        contentPane.add(fileNamePanel);

        JPanel buttonPanel = createButtonPanel();
        contentPane.add(buttonPanel);
    }

    private JPanel createPlotConfigurationPanel() {
        JPanel plotConfigPanel = new JPanel();
        plotConfigPanel.setLayout(new BoxLayout(plotConfigPanel,
                                                BoxLayout.Y_AXIS));
        plotConfigPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLoweredBevelBorder(), "Plot Configuration"));

      //radio button for New, Previous and Template
        JPanel radioButtonPanel = new JPanel();
        JLabel configLabel = new JLabel("Use Configuration:");
        // The three buttons share a ButtonGroup, so exactly one configuration is selected at a
        // time, starting with New.
        newRadioButton = new JRadioButton("New", true);
        previousRadioButton = new JRadioButton("Previous", false);
        previousRadioButton.setEnabled(previousConfigExist);
        templateRadioButton = new JRadioButton("Template", false);
        ButtonGroup group = new ButtonGroup();
        group.add(newRadioButton);
        group.add(previousRadioButton);
        group.add(templateRadioButton);
        newRadioButton.setToolTipText(
            "Select if you want to use new  the settings for the plot");
        previousRadioButton.setToolTipText(
            "Select if you want to reuse the settings from the previous plot");
        templateRadioButton.setToolTipText(
            "Select if you want to use a template from a file");
        radioButtonPanel.add(configLabel);
        radioButtonPanel.add(newRadioButton);
        radioButtonPanel.add(previousRadioButton);
        radioButtonPanel.add(templateRadioButton);
        plotConfigPanel.add(radioButtonPanel);
        // Add checkbox panel to the plotConfigPanel
        JPanel checkBoxPanel = new JPanel();

        // Check Box for show AE GUI
        showAEGUICheckBox = new JCheckBox("Show analysis engine GUI",
                                          newRadioButton.isSelected());
        // The initial state follows from New being selected: checked and disabled, the same as the
        // New listener enforces later.
        showAEGUICheckBox.setHorizontalTextPosition(JCheckBox.LEFT);
        showAEGUICheckBox.setEnabled(!newRadioButton.isSelected());
        checkBoxPanel.add(showAEGUICheckBox);
        plotConfigPanel.add(checkBoxPanel);

        // Add iteam to template panel
        JPanel configTemplatePanel = new JPanel();
        JLabel label = new JLabel("Optional analysis engine configuration");
        configTemplatePanel.add(label);
        templateTextField = new JTextField();
        templateTextField.setPreferredSize(FILE_TEXT_FILED_PREF_SIZE);
        // The template path and Browse start disabled and are enabled only while Template is
        // selected.
        templateTextField.setEnabled(false);
        configTemplatePanel.add(templateTextField);
        // Declared final so the anonymous listeners below can reach it.
        final JButton browseButton = new JButton("Browse");
        browseButton.setEnabled(false);
        configTemplatePanel.add(browseButton);
        plotConfigPanel.add(configTemplatePanel);
        // action performed for Browse button
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A null file leaves the field text unchanged.
                File file = TreeDialog.getFileFromUser(0);
                if (file != null)
                    templateTextField.setText(file.getAbsolutePath());
            }
        });
 //action listener for radio Buttons
        // If New is selected then disable the template controls and force the AE GUI
        newRadioButton.addItemListener(new ItemListener() {

            // Item events fire on deselection too, so each listener acts only when its own button
            // has become selected.
            public void itemStateChanged(ItemEvent ie) {
                if (newRadioButton.isSelected()) {
                    browseButton.setEnabled(false);
                    templateTextField.setEnabled(false);
                    // Forces the checkbox back on, so unchecking it earlier under Previous or
                    // Template is discarded.
                    showAEGUICheckBox.setSelected(true);
                    showAEGUICheckBox.setEnabled(false);
                }
            }
        });

        // If Previous is selected then disable the template controls
        previousRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                if (previousRadioButton.isSelected()) {
                    browseButton.setEnabled(false);
                    templateTextField.setEnabled(false);
                    // Re-enables the checkbox but keeps its current checked state.
                    showAEGUICheckBox.setEnabled(true);
                }
            }
        });

        // If Template is selected then enable the template controls
        templateRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                if (templateRadioButton.isSelected()) {
                    browseButton.setEnabled(true);
                    templateTextField.setEnabled(true);
                    showAEGUICheckBox.setEnabled(true);
                }
            }
        });
        return plotConfigPanel;
    }

    /**
     * Determine from what keyword in AE keywords file this GUI accesses
     * axis title
     *
     * @param keywords String[] list of keyworld to generate guiLables. Has
     *   to be list of keyword name whose value has to be displayed or collected
     *   from GUI.
     */
    private void setGUILabels(String[] keywords) {
        // Flips to false after the first keyword ending in _AXIS.
        boolean first = true;
        for (int i = 0; i < keywords.length; i++) {

            // Captions are the registered display names of these keywords; if a keyword is absent,
            // the parent's caption stays.
            if (keywords[i].equals("PLOT_TITLE"))
                titleGUILabel = OptionInfo.lookUp("PLOT_TITLE").getName();
            else if (keywords[i].equals("PLOT_SUBTITLE"))
                subtitleGUILabel = OptionInfo.lookUp("PLOT_SUBTITLE").getName();
            else if (keywords[i].equals("PLOT_FOOTER"))
                footerGUILabel = OptionInfo.lookUp("PLOT_FOOTER").getName();

            // The first _AXIS keyword sets the X caption and keyword. Because first is already
            // false when the next check runs, the same keyword also sets Y. Each later _AXIS
            // keyword overwrites Y only. Example: PLOT_TITLE, X_AXIS, Y_AXIS gives X = X_AXIS and
            // Y = Y_AXIS, while a single _AXIS keyword ends up as both X and Y.
            if (keywords[i].endsWith("_AXIS") && first) {
                xAxisGUILabel = OptionInfo.lookUp(keywords[i]).getName();
                ( (PlotDialogModel) model).setXAxisKeyword(keywords[i]);
                first = false;
            }

            if (keywords[i].endsWith("_AXIS") && ! first) {
                yAxisGUILabel = OptionInfo.lookUp(keywords[i]).getName();
                ( (PlotDialogModel) model).setYAxisKeyword(keywords[i]);
            }
        }
    }

    /**
     * Re ordering the second varibles depending on the radio selection.
     * 0 = Y0.
     * 1 = X0.
     */
    protected void setOrderAndUpdataTextArea() {
        // Needs at least two remaining dimensions, and only the first two are reordered.
        IndependentVariable independentDim0 = (IndependentVariable) remainDims.
            get(0);
        IndependentVariable independentDim1 = (IndependentVariable) remainDims.
            get(1);

        // Button 0 puts dimension 0 on Y and dimension 1 on X; the name of the X dimension becomes
        // the secondary data label.
        if (independentRadioButton0.isSelected()) {
            independentDim0.setOrder("Y0");
            independentDim1.setOrder("X0");
            // For the Scatter, Percentile and CDF multi-variable plots the X axis text is left as
            // entered.
            if (!plotOption.equals("Scatter Plot [1,2 multi vars]") &&
                !plotOption.equals("Percentile Plot [1,2 multi vars]") &&
                !plotOption.equals("CDF Plot [1,2 multi vars]"))
                xAxisTextArea.setText(getXAxisText(true));
            ((PlotDialogModel)model).setSecondaryDataLabel(independentDim1.getName());
        } else {
            independentDim0.setOrder("X0");
            independentDim1.setOrder("Y0");
            if (!plotOption.equals("Scatter Plot [1,2 multi vars]") &&
                !plotOption.equals("Percentile Plot [1,2 multi vars]") &&
                !plotOption.equals("CDF Plot [1,2 multi vars]"))
                xAxisTextArea.setText(getXAxisText(false));
            ((PlotDialogModel)model).setSecondaryDataLabel(independentDim0.getName());
       }
    }

    /**
     * Return text for X Axis
     *
     * @param button0 whether the first independent radio button is selected
     * @return the X axis text
     */
    private String getXAxisText(boolean button0) {
        //get which independent radio button was selected.
        JRadioButton radioButton;
        // Discrete Category and Time Series multi-variable plots take the caption of the other
        // button, all other plots that of the selected one. Example: with button 0 selected, a Bar
        // Plot gets button 0's text and a Time Series Plot gets button 1's.
        if (button0) {
            if (plotOption.equals("Discrete Category Plot [1,2 multi vars]") ||
                plotOption.equals("Time Series Plot [1,2 multi vars]"))
                radioButton = independentRadioButton1;
            else
                radioButton = independentRadioButton0;
        } else {
            if (plotOption.equals("Discrete Category Plot [1,2 multi vars]") ||
                plotOption.equals("Time Series Plot [1,2 multi vars]"))
                radioButton = independentRadioButton0;
            else
                radioButton = independentRadioButton1;
       }

        // For rank order plot X is percent rank. No XAxis to be shown
        if (plotOption.equals("Rank Order Plot [1,2 multi vars]"))
            return "";

        return radioButton.getText();
    }

    /**
     * Get the template file name if user specified
     *
     * @return String represent template file with absolute path.
     */
    public String getTemplateFileName() {
        // Null until saveToModel runs; after that it is the field text, which is empty when no
        // template was entered.
        return templateFileName;
    }

    public static void main(String[] args) {
        // Opens the dialog for a bar plot with one X and one Y dimension and no previous
        // configuration.
        JFrame frame = new JFrame();
        Vector remainDim = new Vector();
        IndependentVariable x0 = new IndependentVariable("", "x0");
        IndependentVariable y0 = new IndependentVariable("", "y0");
        x0.setOrder("X0");
        y0.setOrder("Y0");
        remainDim.add(x0);
        remainDim.add(y0);
        String displayOption = "Bar Plot [1,2 multi vars]";
        new TextLabels(displayOption);
        PlotDialogModel model = new PlotDialogModel();
        HashMap selectedElements = new HashMap();

        PlotDialog plotDialog = new PlotDialog(frame, remainDim, displayOption,
                                               model, selectedElements, false);
        frame.addWindowListener(new WindowAdapter() {
            // Closing the frame ends the JVM.
            public void windowClosing(WindowEvent e) {
                frame.dispose();
                System.exit(0);
            }
        });
        frame.pack();
        frame.show();
    }

    protected void saveToModel() {
        // The parent's fields are saved first, then the model's label check result goes into
        // closeDialog.
        super.saveToModel();
        try {
            closeDialog = ( (PlotDialogModel) model).checkAllLabels(
                selectedElements);
        } catch (Exception e) {
            // On a failed check the message is shown and closeDialog keeps its prior value; the
            // axis labels and template path below are saved either way.
            DefaultUserInteractor.get().notify(this.getParent(), "Error", e.getMessage(), 2);
        }

        ( (PlotDialogModel) model).setXAxisLabel(xAxisTextArea.getText());
        ((PlotDialogModel)model).setYAxisLabel(yAxisTextArea.getText());
        templateFileName = templateTextField.getText();
    }

    /**
     * Returns the caption found by setGUILabels, or "XAxis" when none was found.
     */
    public String getXAxisGUILabel() {
        return this.xAxisGUILabel;
    }


    public String getYAxisGUILabel() {
        return this.yAxisGUILabel;
    }

    /**
     * These getters read the live button and checkbox state rather than anything stored by
     * saveToModel.
     */
    public boolean isPreviousConfig() {
        return previousRadioButton.isSelected();
    }

    public boolean isTemplateConfig() {
        return templateRadioButton.isSelected();
    }

    public boolean isShowAEGUI() {
        return showAEGUICheckBox.isSelected();
    }



}
