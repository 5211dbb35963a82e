/*
 * Holds the table output settings edited by TableDialog: delimiter, significant digits, fixed
 * width flag and spacing, file extension, whether to show the table, and the row and column
 * labels. Each value has a plain getter and setter with no validation, so range checks such as the
 * width check happen in the dialog.
 */
package gov.zenleza.trim.dave;

/**
 * Table dialog model
 */
public class TableDialogModel extends OrderDialogModel{

  /**
   * The ';' default is replaced with ',' as soon as TableDialog builds its format panel; 4 digits
   * and width 20 pass the dialog's width check, which needs 10 for 4 digits.
   */
  private char delimiter = ';';
  private int numSigDigits = 4;
  private boolean fixedWidth = false;
  private int fixedWidthSpacing = 20;
  /**
   * Starts as .txt and changes only when the CSV button's selection changes.
   */
  private String fileExtension = ".txt" ;
  private boolean showTableFile = false;
  protected static final String CSV_FILE_EXTENSION=".csv";
  protected static final String TXT_FILE_EXTENSION=".txt";
  protected static final char SPACE_DELIMITER=' ';
  protected static final char DEFAULT_DELIMITER=',';
  /**
   * Both labels stay null until set.
   */
  private String rowLabel ;
  private String columnLabel;

  public TableDialogModel(){}


  public char getDelimiter(){
    return delimiter;
  }

  public void setDelimiter(char delim){
    delimiter = delim;
  }

  public boolean isFixedWidth(){
        return fixedWidth;
  }

  public void setFixedWidth(boolean fixedWidth){
        this.fixedWidth = fixedWidth;
  }

  public int getFixedWidthSpacing(){
        return fixedWidthSpacing;
  }

  public void setFixedWidthSpacing(int fixedWidthSpacing){
        this.fixedWidthSpacing = fixedWidthSpacing;
  }

  public String getFileExtension(){
        return fileExtension;
  }

  public void setFileExtension(String fileExtension){
        this.fileExtension = fileExtension;
  }

  public String getRowLabel(){
      return rowLabel;
  }

  public void setRowLabel(String rowLabel){
      this.rowLabel=rowLabel;
  }

  public String getColumnLabel(){
      return columnLabel;
  }

  public void setColumnLabel(String columnLabel){
      this.columnLabel=columnLabel;
  }

  public int getNumSigDigits(){
        return numSigDigits;
  }
    
  public void setNumSigDigits(int numSigDigits){
        this.numSigDigits=numSigDigits;
  }

  public boolean isShowTableFile(){
        return showTableFile;
  }

  public void setShowTableFile(boolean showTableFile){
        this.showTableFile = showTableFile;
  }

  /**
	  *Returns a clone object of this object
	*/
  public Object clone(){
        // Relies on the superclass clone to produce a TableDialogModel instance; this class adds
        // no copying of its own.
        TableDialogModel clone = (TableDialogModel) super.clone();
        return clone;
  }

  public static void main(String[] args){
      String label=" Maximum Annual Risk/(CR per year exposure) Values Across Chemicals for Start Years = 1999";
      System.out.println(label.length());
  }
 }
