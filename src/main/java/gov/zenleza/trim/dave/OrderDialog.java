package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.TreeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Provides functionalities required in a order dialog. These functionalities are,
 * provides the order of filtered result. It asks user to provide order dimensions.
 * If there are two remaining dimensions the user can choose the primary one
 * with radio buttons, otherwise the single primary dimension is shown.
 * It also provides capability for a user to set different labels: Title,
 * subtitle, footer label, and the file name.
 */

public abstract class OrderDialog extends JDialog {
    /**
     * Subclasses must set model before createLabelsPanel or createFileNamePanel run, because both
     * read from it.
     */
    protected OrderDialogModel model;
    protected Vector remainDims = null;
    protected HashMap selectedElements = null;
    protected String primaryAxis = "Primary data: ";
    protected String axisPanelTitle = "Primary Data Selector";
    protected JRadioButton independentRadioButton0; //object refer to xVar in case of plot
    protected JRadioButton independentRadioButton1; //object refer to yVar in case of plot
    protected boolean allSet = false;
    protected JTextArea titleTextArea;
    protected JTextArea subtitleTextArea;
    protected JTextArea footerTextArea;
    // below GUILabel could be changed in child class
    protected String titleGUILabel = "Title ";
    protected String subtitleGUILabel = "Subtitle";
    protected String footerGUILabel = "Footer";
    protected boolean closeDialog = true;
    protected JTextField fileNameTextField;
    private Dimension PREF_LENGTH_FILE_NAME_TEXTFIELD = new Dimension(350, 30);
    private Dimension PREF_LENGTH_BIN_SIZE_TEXTFIELD = new Dimension(50, 30);
    // used for setting up the label guilabel and its text area
    private final int NO_OF_ROW_FOR_TITLE_TEXTAREA = 3;
    private final int NO_OF_ROW_FOR_SUBTITLE_TEXTAREA = 2;
    private final int NO_OF_ROW_FOR_FOOTER_TEXTAREA = 2;
    private final int TEXT_AREA_WIDTH = 500;
    private final int TEXT_AREA_LABEL_WIDTH = 100;
    // height taken as per a row height
    private final int TEXT_PANEL_HEIGHT = 20;

    /**
     * Constructor.
     */
    public OrderDialog(Frame owner, Vector remainDims, HashMap selectedElements,
                       boolean isPlot) {
        // The dialog is modal: setVisible(true) blocks until it is disposed, and only then can
        // callers read getAllSet().
        super(owner, true);
        this.selectedElements = selectedElements;
        this.remainDims = remainDims;
    }

    protected JPanel createAxisPanel() {
        JPanel axisPanel = new JPanel();
        axisPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                createLoweredBevelBorder(), axisPanelTitle));

        // create the label with output axis
        JLabel axisLabel = new JLabel(primaryAxis);
        axisLabel.setFont(new Font("Arial", Font.BOLD, 12));
        axisLabel.setForeground(Color.black);

        axisPanel.add(axisLabel);

        // axisPanel needed to create different GUI depending upon the remain
        // dimesion data's nature
        String independentVar1 = null;
        String independentVar0 = null;

        // the panel is created differently dependign upon the nature of remaining dimensions
        // as remaining dims should be at most 2 and including a dummy dimension
        if (remainDims.size() == 1 || PlotDataFormatter.hasDummyVar(remainDims)) { // all other remaining dimensions are
            // treated as singleselected values
            IndependentVariable independentDim0 = (IndependentVariable)
                                                  remainDims.get(0);
            // A dummy in first place is skipped in favour of the second dimension; a dummy in
            // second place leaves the first one shown.
            if (IndependentVariable.isDummy(independentDim0) &&
                remainDims.size() == 2) {
                independentDim0 = (IndependentVariable) remainDims.get(1);
            }
            independentVar0 = independentDim0.getName();
            JLabel primaryLabel = new JLabel(independentVar0);
            primaryLabel.setFont(new Font("Arial", Font.BOLD, 12));
            primaryLabel.setForeground(Color.black);
            axisPanel.add(primaryLabel);
        } else if (remainDims.size() == 2) {
            IndependentVariable independentDim0 = (IndependentVariable)
                                                  remainDims.get(0);
            IndependentVariable independentDim1 = (IndependentVariable)
                                                  remainDims.get(1);

            // set up the remaining two dimensions as radio button
            try {
                // getOrder() must start with "X" or "Y". Both branches name the buttons in list
                // order, so button 0 always stands for remainDims.get(0). Any other order leaves
                // both names null.
                if (independentDim0.getOrder().startsWith("X")) {
                    independentVar0 = independentDim0.getName();
                    independentVar1 = independentDim1.getName();
                } else if (independentDim0.getOrder().startsWith("Y")) {
                    independentVar0 = independentDim0.getName();
                    independentVar1 = independentDim1.getName();
                } else {
                    DefaultUserInteractor.get().notify(this, "Programmer Note",
                            "setOrder() is not set or" +
                            " set to value other than \"X0\" and \"Y0\"",
                            2);
                }
            }
            catch (java.lang.NullPointerException ne) {
                DefaultUserInteractor.get().notify(this, "Programmer Note",
                            "setOrder() is not set \n" + ne ,
                            2);
            }
            // The first dimension starts selected. The ButtonGroup below makes the two choices
            // exclusive.
            independentRadioButton0 = new JRadioButton(independentVar0, true);
            independentRadioButton1 = new JRadioButton(independentVar1);
            independentRadioButton0.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ie) {
                    // Both buttons call the same hook; the subclass checks which one is selected.
                    setOrderAndUpdataTextArea();
                }
            });
            independentRadioButton1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ie) {
                    setOrderAndUpdataTextArea();
                }
            });

            axisPanel.add(independentRadioButton0);
            axisPanel.add(independentRadioButton1);

            ButtonGroup choiceGroup = new ButtonGroup();
            choiceGroup.add(independentRadioButton0);
            choiceGroup.add(independentRadioButton1);
        } else {
            // Zero or more than two remaining dimensions leave the panel with only the axis label.
            DefaultUserInteractor.get().notify(this, "Programmer Note",
                    "No of independent variable size is either =0 or >2",
                    2);
        }
        return axisPanel;
    }

    /**
     * This function has to defined and must be used in the child class.
     */
    protected abstract void setOrderAndUpdataTextArea();

    protected JPanel createLabelsPanel() {
        JPanel textLabelsPanel = new JPanel();
        textLabelsPanel.setLayout(new BoxLayout(textLabelsPanel,
                BoxLayout.Y_AXIS));
        //panel specific to Text Labels
        textLabelsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                createLoweredBevelBorder(), "Text Labels"));

        // title panel setup
        titleTextArea = new JTextArea(model.getTitleText());
        JPanel titlePanel = configureALabelPanel(titleGUILabel, titleTextArea,
                NO_OF_ROW_FOR_TITLE_TEXTAREA);
        textLabelsPanel.add(titlePanel);

        // subtitle panel setup
        subtitleTextArea = new JTextArea(model.getSubtitleText());
        JPanel subtitlePanel = configureALabelPanel(subtitleGUILabel,
                subtitleTextArea,
                NO_OF_ROW_FOR_SUBTITLE_TEXTAREA);
        textLabelsPanel.add(subtitlePanel);

        // footer panel setup
        footerTextArea = new JTextArea(model.getFooterText());
        JPanel footerPanel = configureALabelPanel(footerGUILabel, footerTextArea,
                NO_OF_ROW_FOR_FOOTER_TEXTAREA);
        textLabelsPanel.add(footerPanel);

        return textLabelsPanel;
    }

    protected JPanel configureALabelPanel(String textLabel, JTextArea textArea,
                                          int noOfRows) {
        // setup a aPanel and set its LayOut
        JPanel aPanel = new JPanel();
        aPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.X_AXIS));

        // setup a aPanel textarea label and add to the aPanel
        JLabel aPanelTextAreaLabel = new JLabel(textLabel);
        // Height grows with the row count: the title gives 100 x 60, subtitle and footer give 100
        // x 40.
        Dimension textAreaLabelPreferredSize = new Dimension(
                TEXT_AREA_LABEL_WIDTH, TEXT_PANEL_HEIGHT * noOfRows);
        aPanelTextAreaLabel.setPreferredSize(textAreaLabelPreferredSize);
        aPanel.add(aPanelTextAreaLabel);

        // set up the aPanel text area and add it to the aPanel
        textArea.setFont(new Font("Arial", Font.BOLD, 12));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane aPanelScrollPane = new JScrollPane(textArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The text area matches the label height, for example 500 x 60 for the title.
        Dimension textAreaPreferredSize = new Dimension(TEXT_AREA_WIDTH,
                TEXT_PANEL_HEIGHT * noOfRows);
        aPanelScrollPane.setPreferredSize(textAreaPreferredSize);
        aPanel.add(aPanelScrollPane);

        return aPanel;

    }

    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();

        // creates ok button and adds to buttonPanel
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // saveToModel resets closeDialog to true first. A subclass that overrides it can
                // clear closeDialog after calling super to keep the dialog open.
                saveToModel();

                // allSet = true indicate that the OK button was pressed
                allSet = true;
                if (closeDialog) {
                    dispose();
                }

            }
        });
        buttonPanel.add(okButton);

        // creates cancel button and adds to the button panel
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // allSet = false indicate that the cancel button was pressed
                allSet = false;
                dispose();

            }
        });
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    protected JPanel createFileNamePanel() {
        JPanel fileNamePanel = new JPanel();
        fileNamePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
                createEmptyBorder(2, 2, 2, 2), BorderFactory.createLoweredBevelBorder()));

        JLabel label = new JLabel("File Name");
        fileNamePanel.add(label);

        fileNameTextField = new JTextField();
        fileNameTextField.setPreferredSize(PREF_LENGTH_FILE_NAME_TEXTFIELD);
        fileNameTextField.setText(model.getFileName());
        fileNamePanel.add(fileNameTextField);

        JButton browseButton = new JButton("Browse");
        fileNamePanel.add(browseButton);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = TreeDialog.getFileFromUser(0);
                // A null file leaves the current text unchanged.
                if (file != null) {
                    fileNameTextField.setText(file.getAbsolutePath());
                }
            }
        });

        return fileNamePanel;
    }

    protected void saveToModel() {
        // Reset on every OK, so a previous request to keep the dialog open does not carry over.
        closeDialog = true;
        model.setTitleText(titleTextArea.getText());
        model.setSubtitleText(subtitleTextArea.getText());
        model.setFooterText(footerTextArea.getText());
        model.setFileName(fileNameTextField.getText());
    }

    public void refreshFileName() {
        // Requires createFileNamePanel to have run, since that is where the text field is created.
        fileNameTextField.setText(model.getFileName());

    }

    public void setSelectedElements(HashMap selectedElements) {
        this.selectedElements = selectedElements;
    }

    /**
     * Returns the status of the button pressed. True if ok is pressed.
     * @return true if OK was pressed, false otherwise
     */
    public boolean getAllSet() {
        return allSet;
    }

    public OrderDialogModel getModel() {
        return model;
    }
}
