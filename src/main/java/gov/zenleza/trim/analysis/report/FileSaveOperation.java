package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.analysis.TextFileResolver;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Writes the report's data to a delimited text file. Saved text keeps only the delimiter; the file
 * name is chosen when the operation is shown.
 */
public class FileSaveOperation extends ReportOperation
{
	protected String				fileName = null;
	protected FileAttributes		fileAttr = null;
	
	public FileSaveOperation(
      RootObject rootObject
    )
	{
		super("SAVE", rootObject);
	}
	
	public FileSaveOperation(
      RootObject rootObject,
	  	String fileName, 
	  	FileAttributes fileAttr
    )
	{
		super("SAVE", rootObject);
		this.fileName = fileName;
		this.fileAttr = fileAttr;
	}
	
	/**
   * Returns a <i>non</i> language dependent String descriptor for
   * this class, in plural form if requested.
   */
	public String getReadableClassName(boolean plural)
	{
		return "File Save Operation" + (plural ? "s" : "");
	}
	
	/**
   * A FileSaveOperation must contain a file name and a FileAttributes 
   * object in order to have any meaning.
   * @return	Returns true if the file name and FileAttributes object are non-null.
   */
	public boolean hasRequirements()
	{
		if (fileName == null || fileAttr == null)
			return false;
		return true;
	}
	
	/**
   * Returns the class name of the primary GUI to display for this
   * RootObject.
   * 
   * @return the name of the primary GUI class associated with
   * this RootObject.
   */
  public String primaryGUIClassName()
  {
  	return "FileSaveGUI";
  }
	
	/**
	 * If only the file name is missing, asks for it with a save dialog;
	 * otherwise opens a FileSaveGUI.
   * @return JOptionPane.OK_OPTION if approved, JOptionPane.CANCEL_OPTION if cancelled
   */
	public int showReportOperationGUI()
	{
		// Short path when only the name is missing, as after inputFromString, which sets just the
		// delimiter.
		if (fileName == null && fileAttr != null && fileAttr.getDelimiter() != null)
    {
    	JFileChooser fc;
      fc = new JFileChooser(Main.getUserPath());
      fc.setDialogTitle("Save Data");
      if (fc.showSaveDialog(MainGUI.getMainGUI()) != JFileChooser.APPROVE_OPTION)
      	return JOptionPane.CANCEL_OPTION;
      File file = fc.getSelectedFile();
      if (file != null)
      {
        // A new file needs no confirmation; an existing one is overwritten only on Yes, and No or
        // Cancel counts as a cancel.
        int confirm = JOptionPane.YES_OPTION;
        if (file.exists())
          confirm = JOptionPane.showConfirmDialog(MainGUI.getMainGUI(),
                                                  "File exists. Overwrite?",
                                                  "File Exists",
                                                  JOptionPane.YES_NO_CANCEL_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE);
      
        if (confirm != JOptionPane.YES_OPTION)
          return JOptionPane.CANCEL_OPTION;

      	fileName = file.getAbsolutePath();
      }
    }
    else
    {
      // Let the user edit both the file name and the delimiter
      FileSaveGUI panel = new FileSaveGUI(this, rootObject);
      if (!panel.shouldProceedWithOperation())
        return JOptionPane.CANCEL_OPTION;
        
    	int retval = panel.showDialog (MainGUI.getMainGUI(), "Save File");

	    if (retval != JOptionPane.OK_OPTION)
      	return JOptionPane.CANCEL_OPTION;
        
      // The panel was built with this operation, so this call writes the entered name and
      // delimiter into this object.
      FileSaveOperation saveOp = (FileSaveOperation)panel.getReportOperation(rootObject);
    }
      
		return JOptionPane.OK_OPTION;
	}

	public void perform(DataSet dataSet, GridControl grid) throws DataSetException, IOException, ReportException
	{
		// fileName and fileAttr must both be set; hasRequirements checks the same pair.
		TextFileResolver	resolver = new TextFileResolver(fileName, fileAttr, grid);
		// Save the data through the TextFileResolver
		StorageDataSet storage = dataSet.getStorageDataSet();
		storage.setResolver(resolver);
		storage.saveChanges(dataSet);
	}

	/**
	 * @see ReportOperation#inputFromString(String)
	 * @param string
	 * @exception ReportException
	 */
	public void inputFromString(String string) throws ReportException
	{
		if (string == null || string.length() == 0)
			throw new IllegalArgumentException("String cannot be empty in FileSaveOperation.inputFromString()!");
		
		StringTokenizer tok;
		// The keyword is the trimmed text before the first ':'; the value is the rest of that line,
		// less the single space written after the ':', so tab, space and ':' are kept.
		int colon = string.indexOf(':');
		tok = new StringTokenizer(colon < 0 ? string : string.substring(0, colon), ENDLINE);
		// Input without a value throws NoSuchElementException.
		String keyword = tok.nextToken().trim();
		String value = parseUntrimmedValue(string, ':');
		if (value == null || value.length() == 0)
			throw new java.util.NoSuchElementException();
		if (keyword.equalsIgnoreCase("Delimiter"))
			fileAttr = new FileAttributes(null, null, 0, 0, value);
		else
			throw new ReportException("Keyword 'Delimiter' expected. Found '"
							+ keyword + "'instead.");
	}

	/**
	 * @see ReportOperation#outputToString()
	 */
	public String outputToString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SAVE" + ENDLINE);
		// fileAttr must be non-null here; the file name is not written.
		sb.append("Delimiter : " + fileAttr.getDelimiter() + ENDLINE);
		sb.append("END_OPERATION" + ENDLINE);
		return sb.toString();
	}

	/**
	 * @see ReportOperation#resetOperation(DataSet, GridControl)
	 * @param dataSet
	 * @param grid
	 * @exception DataSetException
	 */
	public void resetOperation(DataSet dataSet, GridControl grid) throws DataSetException
	{
		// Nothing to do.
	}
}
