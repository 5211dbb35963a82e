/*
 * Builds and runs a Swing dialog where the user picks which of two independent variables forms the
 * table rows, edits the row and column labels, and sets the table's output format before the table
 * is written to a file. The constructor sets the titles and the model, then calls initialize to
 * stack the axis, label, format, file name and button panels, and finally packs, centers and shows
 * the dialog. The format widgets write each change into the shared TableDialogModel right away.
 * saveToModel copies the label text, delimiter, width and digit values across, and clears
 * closeDialog when a check fails. The public getters read back from that model.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.IntegerValuePanel;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * Table configration dialog
 */
public class TableDialog extends OrderDialog {

  /*Widgets*/
  private JTextField customDelimitField;
  /**
   * Holds the significant-digit count; saveToModel copies it into the model, where it also drives
   * the fixed width check.
   */
  private IntegerValuePanel sigDigitValuePanel;
  private IntegerValuePanel fixedWidthValuePanel;
  /**
   * Editable row label; starts from the model's row label and is overwritten with the row
   * variable's button text whenever the axis order changes.
   */
  protected JTextArea rowTextArea;
  protected JTextArea columnTextArea;
  protected String rowGUILabel = "Rows";
  protected String columnGUILabel = "Columns";

  /**
   * Row counts handed to configureALabelPanel for the row and column label text areas.
   */
  private final int NO_OF_ROW_FOR_ROW_TEXTAREA = 1;
  private final int NO_OF_ROW_FOR_COLUMN_TEXTAREA= 1;
  protected final static String INIT_COLUMN_TEXT_AREA_TEXT = "Columns are ";

  /* The model*/
  private TableDialogModel tableDialogModel = null;
  /**
   * Kept from the constructor and compared against two literal option names in getColumnText to
   * decide how the column label is worded.
   */
  private String displayOption ;

  /**
   * Constructor
   */
    public TableDialog(JFrame owner, String displayOption, Vector remainDims, TableDialogModel model, HashMap selectedElements){
      super(owner, remainDims, selectedElements, true);
      // The title is the fixed prefix "Customize Table: " followed by whatever getFrameTitle
      // derives from the owner and display option.
      String title = new StringBuffer("Customize Table: ").append(OrderDialogModel.getFrameTitle(owner, displayOption)) .toString();
      this.setTitle(title);
      this.displayOption=displayOption;
      this.primaryAxis = "Rows:";
      this.axisPanelTitle = "Row Selector";
      this.columnGUILabel = "Columns";
      this.rowGUILabel = "Rows";
      // Both model references must point at the same object before initialize runs, because the
      // panels read their label and format defaults from it while being built.
      this.model =  model;
      tableDialogModel= model;
      initialize();
      // Packing first gives the dialog its final size before its centered position is computed.
      this.pack();
      this.setLocation(ScreenUtils.getPointToCenter(this));
      this.setVisible(true);
    }

  /**
   * Override
   * Add response to  model order change
   */
 protected void initialize() {
    // Panels appear top to bottom in the order added: axis selector, labels, table configuration,
    // file name, buttons.
    Container contentPane = getContentPane();
    contentPane.setLayout (new BoxLayout (contentPane, BoxLayout.Y_AXIS));
    // add row and column selection panel
    JPanel axisPanel = createAxisPanel();
    contentPane.add (axisPanel);

    // add labels for rows and columns
    JPanel labelPanel = createLabelsPanel();
    contentPane.add (labelPanel);

    // table configuration panel
    JPanel tableConfigPanel = createTableConfigurationPanel();
    contentPane.add (tableConfigPanel);

    // file name panel
    JPanel fileNamePanel = createFileNamePanel();
    contentPane.add (fileNamePanel);

    JPanel buttonPanel = createButtonPanel();
    contentPane.add(buttonPanel);
  }


  /**
   * Override
   * Creates labels panel with the row and column labels
   */
  protected JPanel createLabelsPanel(){
    // add row and cloumn label panels
    JPanel textLabelsPanel = super.createLabelsPanel();

    // create row label
    rowTextArea= new JTextArea (tableDialogModel.getRowLabel());

    // The row text area starts with the model's stored row label; configureALabelPanel wraps it
    // with its caption and row count.
    JPanel rowPanel = configureALabelPanel(rowGUILabel,
            rowTextArea, NO_OF_ROW_FOR_ROW_TEXTAREA);
    textLabelsPanel.add(rowPanel);

     // create column label
    columnTextArea = new JTextArea (tableDialogModel.getColumnLabel());
    JPanel columnPanel = configureALabelPanel(columnGUILabel,
                  columnTextArea, NO_OF_ROW_FOR_COLUMN_TEXTAREA);

    // add column panel
    textLabelsPanel.add(columnPanel);

    return textLabelsPanel;
  }

 /**
   * Override
   * Set ordering of IndependentVariables according to radio button is currently selected.
   * The IndependentVariable of the selected radio button gets Order "Y0" (rows) and
   * the other gets "X0" (columns).
   * updata row and column text areas after the ordering is set
   */
  protected void setOrderAndUpdataTextArea(){
    // get the independent variables
    IndependentVariable independentDim0 = (IndependentVariable)remainDims.get(0);
    // Assumes remainDims holds at least two IndependentVariable entries; fewer elements or other
    // types make these lookups throw.
    IndependentVariable independentDim1 = (IndependentVariable)remainDims.get(1);
     // check if independent Variable Dimension 0 is selected for the rows
    if(independentRadioButton0.isSelected()){
      // Y0 marks the row axis and X0 the column axis, so choosing button 0 puts dimension 0 on
      // rows. The row area then gets that button's text, and the column area gets text built from
      // the other button.
      independentDim0.setOrder("Y0");
      independentDim1.setOrder("X0");
      // update rows
      rowTextArea.setText(getRowText(true));
      // update columns
      String columnText = getColumnText(false);
      columnTextArea.setText(columnText);
    }
    else{
      // Mirror case: dimension 1 goes to rows and dimension 0 to columns.
      independentDim0.setOrder("X0");
      independentDim1.setOrder("Y0");
      // update rows
      rowTextArea.setText(getRowText(false));
      // update columns
      String columnText = getColumnText(true);
      columnTextArea.setText(columnText);
     }
  }


    /**
     * return string for row text area
     */
    private String getRowText(boolean isDim0){
      // True picks button 0's text and false picks button 1's; the caller passes the flag for
      // whichever variable sits on rows.
      if(isDim0)
        return independentRadioButton0.getText();
      else
        return independentRadioButton1.getText();
    }

    /**
     * return string for column text area
     */
    private String getColumnText(boolean isDim0){
       // Picks the column variable's button with the same flag rule as getRowText.
       JRadioButton radioButton= null;
       if(isDim0)
         radioButton = independentRadioButton0;
       else
         radioButton = independentRadioButton1;

       String columnText = "";
       // For the two histogram and percentile table options, the label is the option's column
       // prefix, a space and the variable name. Every other option reads as the dependent variable
       // name, " by ", and the variable, e.g. "Risk by Year".
       if(displayOption.equals("Histogram Table [1,2 multi vars]") || displayOption.equals("Percentile Table [1,2 multi vars]"))
              columnText = new StringBuffer(String.valueOf(OrderDialogModel.getColumnInfoPrefix(this.getParent(), displayOption))).append(" ").append(radioButton.getText()).toString() ;
         else
              columnText = new StringBuffer(String.valueOf(model.getDepVarName())).append(" by ").append(radioButton.getText()).toString() ;
          return columnText;
    }


/**
 * Override
 * save information to model
 */
  protected void saveToModel(){
    // Superclass state is saved first; the checks below then refine closeDialog, which decides
    // whether the dialog may close.
    super.saveToModel();

    try {
      // If checkAllLabels throws, the user sees its message and closeDialog keeps whatever value
      // the superclass left.
      closeDialog = tableDialogModel.checkAllLabels(selectedElements);
    } catch (Exception exception) {
      DefaultUserInteractor.get().notify(this.getParent(), "Error", exception.getMessage(), 2);
    }

    // Label text is stored even when the label check failed.
    tableDialogModel.setRowLabel(rowTextArea.getText());
    tableDialogModel.setColumnLabel(columnTextArea.getText());

    try {
      // Null text falls back to a space. Otherwise the first character becomes the delimiter,
      // unless fixed width is on, in which case the space set by the fixed width button stays. An
      // empty field makes charAt(0) throw; that is reported and the earlier delimiter stays in
      // place.
      if (customDelimitField.getText()==null)
        tableDialogModel.setDelimiter(TableDialogModel.SPACE_DELIMITER);
      else if (!tableDialogModel.isFixedWidth())
         tableDialogModel.setDelimiter(customDelimitField.getText().charAt(0));
    }
    catch (StringIndexOutOfBoundsException exception) {
      DefaultUserInteractor.get().notifyOfException(this,
                                   "Error setting delimiter",
                                   exception,
                                   2);
    }
    // Both numbers must reach the model before isEnoughFixedWidth runs, since it reads them from
    // there.
    tableDialogModel.setFixedWidthSpacing(fixedWidthValuePanel.getValue());
    tableDialogModel.setNumSigDigits( sigDigitValuePanel.getValue());
    // Only in fixed width mode: a spacing that is too narrow warns the user and keeps the dialog
    // open by clearing closeDialog.
    if (tableDialogModel.isFixedWidth() && !isEnoughFixedWidth()) {
      DefaultUserInteractor.get().notify(this,
                           "Enter a large fixed width",
                           "Fixed width is not enought print data with significent digits and in the format",
                           2);
      this.closeDialog = false;
    }
 }

  /**
    * Creates the table configuration panel with the format, delimiter,
    * fixed width, significant digits and show table options
    */
    private JPanel createTableConfigurationPanel() {
        JPanel tableConfigPanel = new JPanel();
        tableConfigPanel.setLayout (new BoxLayout( tableConfigPanel, BoxLayout.Y_AXIS));
        tableConfigPanel.setBorder (BorderFactory.createTitledBorder(
            BorderFactory.createLoweredBevelBorder(), "Table Configuration"));
        // create panel for selecting the format
        JPanel formatPanel = new JPanel();
        JLabel formatLabel= new JLabel("Format");
        formatPanel.add(formatLabel);

        // format radio buttons, CSV selected by default
        final JRadioButton csvRadioButton = new JRadioButton("CSV", true);
        // CSV starts selected, so the model delimiter is reset to a comma here, before the
        // delimiter field below is seeded from it; any delimiter the model held before is
        // replaced.
        tableDialogModel.setDelimiter(TableDialogModel.DEFAULT_DELIMITER);
        final JRadioButton customRadioButton = new JRadioButton("Custom delimiter", false);
        final JRadioButton fixedWidthRadioButton = new JRadioButton("Fixed Width", false);

        // The group keeps one format selected at a time; choosing another deselects the previous
        // one, and both changes fire ItemEvents.
        ButtonGroup group = new ButtonGroup();
        group.add(csvRadioButton);
        group.add(customRadioButton);
        group.add(fixedWidthRadioButton);
        formatPanel.add(csvRadioButton);
        formatPanel.add(customRadioButton);
        formatPanel.add(fixedWidthRadioButton);
        tableConfigPanel.add(formatPanel);
        // Fires on both selection and deselection. Selecting CSV forces a comma, disables the
        // custom and width inputs and clears fixed width; leaving CSV only switches the extension
        // to .txt. In both cases a stored file name is rewritten with the new extension, and the
        // name field is refreshed only if the name changed. The fields it touches are assigned
        // further down, and no event fires before then because CSV was created already selected.
        csvRadioButton.addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent ie){
                            String extension ;
                            if (csvRadioButton.isSelected()){
                                tableDialogModel.setDelimiter(',');
                                extension = TableDialogModel.CSV_FILE_EXTENSION;
                                customDelimitField.setEnabled(false);
                                fixedWidthValuePanel.setEnabled(false);
                                tableDialogModel.setFixedWidth(false);
                            }
                            else
                                extension = TableDialogModel.TXT_FILE_EXTENSION;
                            tableDialogModel.setFileExtension(extension);
                            String oldFileName = tableDialogModel.getFileName();
                            if(oldFileName!= null){
                                String newFileName = DaveUtils.setFileExtension(oldFileName, extension);
                                if (!newFileName.equals(oldFileName)){
                                    tableDialogModel.setFileName(newFileName);
                                    refreshFileName();
                                }
                            }
                        }
                    }); //csvRadioButton.additem

        // Enabling the field leaves the model delimiter unchanged; saveToModel reads the character
        // from the field later.
        customRadioButton.addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent ie){
                            if (customRadioButton.isSelected()){
                                customDelimitField.setEnabled(true);
                                fixedWidthValuePanel.setEnabled(false);
                                try {
                                    if (customDelimitField.getText()==null)
                                        customDelimitField.setText(",");
                                }
                                catch (StringIndexOutOfBoundsException exception) {
                                    DefaultUserInteractor.get().notify(TableDialog.this,
                                                                       "Exception",
                                                                       "Please enter a character",
                                                                       2);
                                }
                                tableDialogModel.setFixedWidth(false);
                            }
                        }
                    }); //customRadioButton.additem

        // Has no isSelected check, so it runs on every state change of this button, setting fixed
        // width with a space delimiter and swapping which input is enabled.
        fixedWidthRadioButton.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent ie){
                    tableDialogModel.setFixedWidth(true);
                    tableDialogModel.setDelimiter(TableDialogModel.SPACE_DELIMITER);
                    customDelimitField.setEnabled(false);
                    fixedWidthValuePanel.setEnabled(true);
                }
            });

        // panel to get delimiting character
        JPanel delimitPanel = new JPanel();
        delimitPanel.add(new JLabel("Delimiter between values"));
        // Accepts an insert only at offset 0 and of at most one character. Typing ';' into an
        // empty field works, while typing a second character after it at offset 1, or pasting two
        // characters, raises BadLocationException.
        javax.swing.text.PlainDocument plainDoc=new javax.swing.text.PlainDocument(){
              public void insertString(int offs,String text,javax.swing.text.AttributeSet a) throws BadLocationException {
                if (offs!=0)
                  throw new BadLocationException("Can only enter one character",offs);
                if (text.length() > 1)
                  throw new BadLocationException("Can only enter one character",text.length());

                super.insertString(offs,text,a);}
              };

        // Seeded with the comma set above, as a one-character string.
        customDelimitField = new JTextField(plainDoc, new StringBuffer().append(tableDialogModel.getDelimiter()).toString(), 5);
        customDelimitField.setHorizontalAlignment(JTextField.CENTER);
        delimitPanel.add(customDelimitField);
        tableConfigPanel.add(delimitPanel);

        JPanel fixedWidthPanel = new JPanel();
        // Starts from the model's spacing, 20 unless changed, and stays disabled until Fixed Width
        // is chosen.
        fixedWidthValuePanel = new IntegerValuePanel("Fixed Width Spacing", false, 0, Integer.MAX_VALUE) ;
        fixedWidthValuePanel.setValue(tableDialogModel.getFixedWidthSpacing());
        fixedWidthPanel.add(fixedWidthValuePanel);
        tableConfigPanel.add(fixedWidthPanel);

        JPanel digitPanel = new JPanel();
        sigDigitValuePanel = new IntegerValuePanel("Number of significant digits",
                                           false);
        // Seeded from the model, 4 by default.
        sigDigitValuePanel.setValue(tableDialogModel.getNumSigDigits());
        digitPanel.add(sigDigitValuePanel);
        tableConfigPanel.add(digitPanel);

        JPanel showFilePanel = new JPanel();
        final JCheckBox showFileCheckBox = new JCheckBox("Show the table after creation?",tableDialogModel.isShowTableFile());
        showFileCheckBox.setHorizontalTextPosition(JCheckBox.LEFT);
        showFilePanel.add(showFileCheckBox);
        // Copies the check box state straight into the model on every toggle.
        showFileCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e){
                if (showFileCheckBox.isSelected())
                    tableDialogModel.setShowTableFile(true);
                else
                    tableDialogModel.setShowTableFile(false);
                }
            });   //showFileCheckBox addItem

        tableConfigPanel.add(showFilePanel);
        // The initial CSV selection happened before the listeners were attached, so no event ran;
        // this block sets the enabled state to match the selected button.
        if (csvRadioButton.isSelected()){
            customDelimitField.setEnabled(false);
            fixedWidthValuePanel.setEnabled(false);
        }
        else if (customRadioButton.isSelected()){
            customDelimitField.setEnabled(true);
            fixedWidthValuePanel.setEnabled(false);
        }
        else if (fixedWidthRadioButton.isSelected()){
            customDelimitField.setEnabled(false);
            fixedWidthValuePanel.setEnabled(true);
        }
       return tableConfigPanel;
    }

    /**
     * These getters read the shared model, so they reflect whatever the listeners and saveToModel
     * last wrote.
     */
    public char getDelimiter(){
      return tableDialogModel.getDelimiter();
    }

    public int getNumSigDigits(){
      return tableDialogModel.getNumSigDigits();
    }

    public boolean isFixedWidth(){
      return tableDialogModel.isFixedWidth();
    }

    public int getFixedWidthSpacing(){
      return tableDialogModel.getFixedWidthSpacing();
    }

    public String getFileExtension(){
      return tableDialogModel.getFileExtension();
    }

    public boolean isShowTableFile(){
      return tableDialogModel.isShowTableFile();
    }

    /**
 	  *Return true if the fixed width spacing is at least the number of chars required to print
 	  *1.  the number of digits for the data as specified by numSigDigits variable
 	  *2.  one decimal point
 	  *3.  one prefix char
 	  *4.  up to four chars of exponent suffix
 	 */
 	 private boolean isEnoughFixedWidth(){
 	     // With the default 4 significant digits the requirement is 4 + 1 + 1 + 4 = 10 characters,
 	     // so the default spacing of 20 passes, 10 passes exactly and 9 fails.
 	     int maxNoOfEformatSuffix = 4;
 	     int maxNoOfPrefix = 1 ;//Prefix contains sign and 0
 	     int decimal =1;
 	     int numSigDigits = tableDialogModel.getNumSigDigits();
 	     int totalDigits =  maxNoOfEformatSuffix + maxNoOfPrefix + decimal + numSigDigits;

 	     // fixedWidth is enought print data with significent digits and in the format
 	     if (tableDialogModel.getFixedWidthSpacing() >= totalDigits)
 	         return true;
 	     else
 	         return false;
 	 }

  /*For testing */
  public static void main(String[] args) {
        // Manual run with two variables already ordered as columns and rows, and a histogram
        // option so that getColumnText takes its prefix branch.
        JFrame frame = new JFrame();
        Vector remainDim = new Vector();
        IndependentVariable x0 = new IndependentVariable("","x0");
        IndependentVariable y0 = new IndependentVariable("","y0");
        x0.setOrder("X0");
        y0.setOrder("Y0");
        remainDim.add(x0);
        remainDim.add(y0);
        HashMap h = new HashMap();
        String  displayOption = "Histogram Table [1,2 multi vars]" ;
        TableDialogModel model = new TableDialogModel() ;
        new TableDialog (frame, displayOption, remainDim, model, h);
        frame.addWindowListener(new WindowAdapter(){
            // Closing the owner frame disposes it and exits the JVM.
            public void windowClosing(WindowEvent e){
                frame.dispose();
                System.exit(0);
            }
        });
        frame.pack();
        frame.show();
  }
}
