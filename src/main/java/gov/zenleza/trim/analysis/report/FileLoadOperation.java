package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.jbcl.control.GridControl;
import com.borland.jbcl.view.ColumnView;
import com.objectspace.jgl.Array;

import gov.zenleza.trim.analysis.MultiTextFileProvider;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Reads data from files using FileAttributes objects and populates a
 * DataSet for the Report. Its GUI is a <code>FileLoadGUI</code>.
 * <BR> <BR>
 * Each FileLoadOperation can contain any number of file names, each
 * with its associated <code>FileAttributes</code>.
 */
public class FileLoadOperation extends ReportOperation
{
	/**
	 * Parallel to fileAttrs: the name at index i belongs to the attributes at index i, so the two
	 * lists must be added to and read in step.
	 */
	protected Array fileNames = new Array();
	protected Array fileAttrs = new Array();
	
	public FileLoadOperation(
      RootObject rootObject
    )
	{
		super("LOAD", rootObject);
	}
	
	/**
   * Allows for defining a FileLoadOperation in a single line of code.
   * @param	fileName the absolute path and name of the file to add
   * @param	attr a FileAttributes object defining the file
   */
	public FileLoadOperation(
      RootObject rootObject,
		  String fileName,
		  FileAttributes attr
    )
	{
		this (rootObject);
		addFile(fileName, attr);
	}
	
	/**
   * Adds the given file name to the array of file names, and adds
   * the given FileAttributes object to the array of FileAttributes.
   * 
   * @param	fileName the absolute path and name of the file to add
   * @param	attr a FileAttributes object defining the file
   */
	public void addFile(String fileName, FileAttributes attr)
	{
		if (fileName == null || fileName.length() == 0)
			throw new IllegalArgumentException("fileName cannot be empty in Report.addFile()!");
		if (attr == null)
			throw new IllegalArgumentException("attr cannot be empty in Report.addFile()!");
		fileNames.add(fileName);
		fileAttrs.add(attr);
	}
	
	/**
   * Returns the Array containing the FileAttributes objects.
   */
	protected Array getFileAttributes()
	{
		return fileAttrs;
	}
	
	/**
   * Returns the Array containing the file names.
   */
	protected Array getFileNames()
	{
		return fileNames;
	}
	
	/**
   * Returns a <i>non</i> language dependent String descriptor for
   * this class, in plural form if requested.
   */
	public String getReadableClassName(boolean plural)
	{
		return "File Load Operation" + (plural ? "s" : "");
	}
	
	/**
   * Returns whether this FileLoadOperation contains the required attributes.
	 * For this object to show up in a Report's expression tree as valid, a
   * list of file(s) name(s) containing the data and information about each
   * file must be given.
   * 
   * @return	Returns false if <UL>
   				<LI>The array of file names is empty
   				<LI>The array of file attributes is empty
   				<LI>The number of file names doesn't match the number of file attributes</UL>
   			Returns true otherwise.
   */
	public boolean hasRequirements()
	{
		boolean hasReq = true;
		// Both lists empty fails here; one empty and the other not is caught by the size check
		// below.
		if (fileNames.isEmpty() && fileAttrs.isEmpty())
			hasReq = false;
		if (fileNames.size() != fileAttrs.size())
			hasReq = false;
		return hasReq;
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
  	return "FileLoadGUI";
  }
	
	/**
	 * If there are more FileAttributes than file names, asks the user for a
	 * file for each FileAttributes. Otherwise opens a FileLoadGUI and copies
	 * the files and attributes selected there into this operation.
   * @return JOptionPane.OK_OPTION if approved, JOptionPane.CANCEL_OPTION if cancelled
   */
	public int showReportOperationGUI()
	{
		JFileChooser fc;
		fc = new JFileChooser(Main.getTRIMPath());
    fc.setMultiSelectionEnabled(false);
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setDialogTitle("Open Report");
    
    // inputFromString fills only fileAttrs, so a LOAD read from text arrives here with no names
    // and gets one chooser per attribute, in order. File i is paired with attribute i.
    if (fileAttrs.size() > fileNames.size())
    {
      // Ask for a file name for each FileAttributes
      for (int i = fileNames.size(); i < fileAttrs.size(); i ++)
      {
      	fc.setDialogTitle("Open File " + (i + 1));
        // Cancelling returns CANCEL_OPTION at once; names already chosen in this loop stay added.
        if (fc.showDialog(MainGUI.getMainGUI(), "Open")
          != JFileChooser.APPROVE_OPTION)
        return JOptionPane.CANCEL_OPTION;

        fileNames.add(fc.getSelectedFile().getAbsolutePath());
      }
      return JOptionPane.OK_OPTION;
    }
    else
    {
	    // The panel starts with no operation; its getReportOperation builds one from the user's
	    // selection, whose two lists are copied into this operation below.
	    FileLoadGUI panel = new FileLoadGUI(null, rootObject);
	    // False when the panel's setup was cancelled before the dialog opened; counted as a
	    // cancel.
	    if (!panel.shouldProceedWithOperation())
	      return JOptionPane.CANCEL_OPTION;
	    
    	int retval = panel.showDialog (MainGUI.getMainGUI(), "Select Files");

	    if (retval != JOptionPane.OK_OPTION)
      	return JOptionPane.CANCEL_OPTION;

	    FileLoadOperation flo = (FileLoadOperation)panel.getReportOperation(rootObject);
	    fileNames.copy(flo.fileNames);
      fileAttrs.copy(flo.fileAttrs);
    	return JOptionPane.OK_OPTION;
    }
	}
  
  /**
   * Assigns a MultiTextFileProvider employing the file names and
   * FileAttributes of this FileLoadOperation to the StorageDataSet's
   * provider. Then does a StorageDataSet.open(), and copies the
   * units from the first FileAttributes to the columns' defaults.
   * 
   * @throws DataSetException
   * @throws IOException
   * @throws ReportException
   */
  public void perform(DataSet dataSet, GridControl grid) throws DataSetException, IOException, ReportException
  {
  	if (dataSet == null)
			throw new IllegalArgumentException("dataSet cannot be null in FileLoadOperation.perform()!");
		if (!(dataSet instanceof DataSetView))
			throw new IllegalArgumentException("dataSet must be an instance of DataSetView in FileLoadOperation.perform()!");
    if (fileNames == null || fileNames.isEmpty())
      throw new IllegalArgumentException("fileNames cannot be empty in FileLoadOperation.perform()!");
    if (fileAttrs == null || fileAttrs.isEmpty())
      throw new IllegalArgumentException("fileAttrs cannot be empty in FileLoadOperation.perform()!");
  	
  	StorageDataSet	  storage  = dataSet.getStorageDataSet();
  	// Plain arrays for the provider, copied in list order so fNames[i] still pairs with attrs[i].
  	String[]					fNames = new String[fileNames.size()];
  	fileNames.copyTo(fNames);
  	FileAttributes[]	attrs = new FileAttributes[fileAttrs.size()];
  	fileAttrs.copyTo(attrs);
  	MultiTextFileProvider  provider = new MultiTextFileProvider(fNames, attrs);
  	// An open StorageDataSet is closed first so the new provider is used by the following open().
  	if (storage.isOpen())
  		storage.close();
			
		// Tell the StorageDataSet to use the provider and call open,
		// fetching all rows into the DataSet
  	storage.setProvider(provider);
    storage.open();
    
    /**@todo Research this
     * Make the GridControl's ColumnView ordinals equal to the DataSet
     * column ordinals.
     */
    ColumnView[] views = grid.getColumnViews();
    // Each column view gets the ordinal of its position, 0 to n-1, matching the data set's column
    // order.
    for (int i = 0; i < views.length; i ++)
    	views[i].setOrdinal(i);
    grid.setColumnViews(views);
    
    // The first FileAttributes holds the units for each column;
    // set them as the columns' default values.
    FileAttributes fa = (FileAttributes)fileAttrs.at(0);
    String[] units = fa.getUnits();
    // No units means the columns keep their existing defaults.
    if (units == null)
    	return;
    Column[] columns = dataSet.getColumns();
    // units[i] goes to column i, so units needs at least as many entries as the data set has
    // columns.
    for (int i = 0; i < columns.length; i ++)
    	columns[i].setDefault(units[i]);
  }
  
  /**
	 * @see ReportOperation#inputFromString(String)
	 * @param input
	 * @exception ReportException
	 */
	public void inputFromString(String input) throws ReportException
	{
		if (input == null || input.length() == 0)
			throw new IllegalArgumentException("String cannot be empty in FileLoadOperation.inputFromString()!");
		
		String 				keyword=null, value=null;
		
		try
		{
			BufferedReader  reader = new BufferedReader(new StringReader(input));
			String[]				keyword_value = null;
			int							numFiles = 0;
			String					line = null;
			if (!reader.ready())
				throw new ReportException("Expected 'NumberOfFiles'. Found nothing");
			
			// First line must be "NumberOfFiles : n"; any other keyword is rejected.
			line = reader.readLine();
			keyword_value = ReportOperation.parseLine(line, ':');
			if (keyword_value == null)
				throw new ReportException("Could not find ':' in line '" + line + "'.");
			keyword = keyword_value[0];
			value = keyword_value[1];
			if (keyword.equalsIgnoreCase("NumberOfFiles"))
			{
				try
				{
					numFiles = Integer.parseInt(value);
					// Both lists are replaced, dropping earlier files. Names stay empty because
					// the text carries none; showReportOperationGUI asks for them later.
					fileNames = new Array();
					fileAttrs = new Array();
				}
				catch (NumberFormatException nfe)
				{
					throw new ReportException("Number expected after 'NumberOfFiles' in LOAD. Found ' "
					  + value + "'.");
				}
			}
			else
				throw new ReportException("Keyword 'NumberOfFiles' must be the first line in a LOAD.");
			
			// One section per file, counted from 1; a count of zero or less reads no sections.
			for (int i = 1; i <= numFiles; i ++)
			{
				FileAttributes	fa = new FileAttributes();
				if (!reader.ready())
					throw new ReportException("Expected 'File'. Found nothing");
				line = reader.readLine();
				keyword_value = ReportOperation.parseLine(line, ':');
				if (keyword_value == null)
					throw new ReportException("Could not find ':' in line '" + line + "'.");
				keyword = keyword_value[0];
				value = keyword_value[1];
				// The value after "File" is not used; outputToString writes the 1-based index
				// there.
				if (!keyword.equalsIgnoreCase("File"))
					throw new ReportException("Keyword 'File' must begin each file section in a LOAD.");
				
				StringBuffer sb = new StringBuffer();
				while (reader.ready())
				{
					line = reader.readLine();
					if (line == null)
						break;
					// A line starting with END_ATTRIBUTES ends this file's section and is left out
					// of the text handed to FileAttributes.
					if (line.startsWith("END_ATTRIBUTES"))
						break;
					sb.append(line + ENDLINE);
				}
				fa.inputFromString(sb.toString());
				fileAttrs.add(fa);
			}
			
		}
		catch (IOException ioe)
		{
			// IO errors surface as ReportException with the same message.
			throw new ReportException(ioe.getMessage());
		}
	}

	/**
	 * @see ReportOperation#outputToString()
	 */
	public String outputToString()
	{
		StringBuffer sb = new StringBuffer();
		int i;
		FileAttributes  attr;
		sb.append("LOAD" + ENDLINE);
		// The count comes from fileAttrs. File
		// names themselves are not written, only their attributes.
		sb.append("NumberOfFiles : " + fileAttrs.size() + ENDLINE);
		for (i = 0; i < fileAttrs.size(); i ++)
		{
			sb.append("File : " + (i + 1) + ENDLINE);
			attr = (FileAttributes)fileAttrs.at(i);
			sb.append(attr.outputToString());
		}
		// END_OPERATION closes every operation's text block.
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
