package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.jbcl.control.GridControl;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.main.MainGUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * This is a collection of all the report operations
 * performed to one set of data/files 
 */
public class Report
{
	/** this is the name of the report */
	protected String name				= null;

	/** this is the description of the report */
	protected String description		= null;

	/** This is a list of all the operations performed */
	protected DList	operations			= new DList();
	
	/** This is a list of listeners to be notified when an
	 * operation has been performed
	 */
	EventListenerList	listeners	= new EventListenerList();
	
	/** This is the GUI for this report */
	protected ReportGUI	reportGUI	= null;
	
	
	/** Returns the name of this report
	 * @return A String representing the name of this report
	 */
	public String getName()
	{
		return name;
	}


	/** Returns the description for this report
	 * @return A String representing the description for this report
	 */
	public String getDescription()
	{
		return description;
	}
	
	
	/** Returns the reportGUI used for this report
	 * @param parent Is the main GUI for the program, this variable is
	 * needed to create the new reportGUI
	 * @return A ReportGUI that corresponds to this report
	 */
	public ReportGUI getReportGUI(MainGUI parent)
	{
		reportGUI	= new ReportGUI(this, parent);
		return reportGUI;
	}


	/** Sets the name of the report
	 * @param newName Is the name to use for the report
	 */
	public void setName(String newName)
	{
		name	= newName;
	}


	/** Sets the description of the report 
	 * @param newDesc Is the new description to use for this report
	 */
	public void setDescription(String newDesc)
	{
		description	= newDesc;
	}


	/** Sets the reportGUI for this report
	 * @param newGUI Is the new ReportGUI used for this report
	 */
	public void setReportGUI(ReportGUI newGUI)
	{
		reportGUI	= newGUI;
	}


	/** Adds a new operation to this report
	 * @param newOp Is the report operation to perform
	 */
	public void addOperation(ReportOperation newOp)
	{
		if ( newOp == null )
		{
			throw new IllegalArgumentException(
							"newOp cannot be null in Report.addOperation()!");
		}
		// A null list is replaced so that later adds still work.
		if ( operations == null )
		{
			operations	= new DList();
		}
		// The first operation must load files, because execute and getHasUnits cast element 0 to
		// FileLoadOperation.
		if ( operations.isEmpty() && !(newOp instanceof FileLoadOperation) )
		{
			throw new IllegalArgumentException(
							"The first operation MUST be an instance of "	
							+"FileLoadOperation in Report.addOperation()!");
		}
		operations.add(newOp);
	}
	

	/** Executes this report by performing all operations in the operations list.
	 * Nothing is done if operations is null or empty.
	 * @param dataSet Is the data set to perform the operations on
	 * @param grid Is the grid control used to view the data
	 * @exception Exception if dataSet is null, or the first report operation
	 * is not an instance of FileLoadOperation
	 */	
	public void execute(DataSet dataSet, GridControl grid)
							throws Exception
	{
		if (operations == null || operations.isEmpty() )
		{
			return;
		}
		
		if ( dataSet == null )
		{
			throw new IllegalArgumentException(
							"dataSet cannot be null in Report.execute()!");
		}

		// The first operation is checked again here before anything is performed.
		ReportOperation	op		= (ReportOperation)operations.front();
		if ( !(op instanceof FileLoadOperation) )
		{
			throw new Exception("The first operation is not an instance of "
							+"FileLoadOperation! " + op );
		}

		Array files	= ((FileLoadOperation)op).getFileNames();
		if (!files.isEmpty())
		{
			String fname	= (String)files.at(0);
			String sep		= System.getProperty("file.separator");
			// lastIndexOf gives -1 when there is no separator, so the whole name is kept. For
			// example, "/data/run1.csv" gives "run1.csv". reportGUI must already be set through
			// getReportGUI or setReportGUI.
			int lastSlash	= fname.lastIndexOf(sep);
			setName(fname.substring(lastSlash + 1, fname.length()));
			reportGUI.setTitle(getName());
		}
				
		// Operations run in list order, the load first, and listeners get each operation's output
		// right after it is performed. An exception stops the remaining operations.
		for (int i = 0; i < operations.size(); i++)		
		{
			op			= (ReportOperation)operations.at(i);
			op.perform(dataSet, grid);
			fireOperationPerformed(op.outputToString());
		}
	}

		
	/** This checks to see if the columns have units by checking
	 * the file attributes of the first file of the first operation,
	 * which is the FileLoadOperation
	 * @return boolean indicating whether or not the first FileAttribute
	 * has units
	 */
	public boolean getHasUnits()
	{
		boolean retval		= false;
		if (!operations.isEmpty())
		{
			// The cast relies on the first-operation rule in addOperation. The load operation
			// needs at least one FileAttributes entry.
			FileLoadOperation op	= (FileLoadOperation)operations.at(0);
			FileAttributes fa		= (FileAttributes)op.getFileAttributes().at(0);
			retval					= fa.getHasUnits();
		}
		return retval;
	}
	
	/** This indicates whether or not this report is ready to perform 
	 * operations on the data.
	 * @return Boolean value indicating whether(true) or not(false) this
	 * report is ready for further processing.
	 */
	public boolean isReady()
	{
		// An empty report is ready. The first operation that lacks its requirements makes it not
		// ready.
		DListIterator iter	= operations.begin();
		while ( !iter.equals(operations.end()) )
		{
			ReportOperation op	= (ReportOperation)iter.get();
			if ( !op.hasRequirements() )
			{
				return false;
			}
			iter.advance();
		}
		return true;
	}


	/** Reads a Report from a file and populates this report's operations list.
	 * @param file Is the file to read the Report from
	 * @param ds Is the data set the ReportOperation will eventually perform 
	 * their operations on (Required for FilterOperation and SortOperation)
	 * @param reportGUI This is the report GUI that all operations for this 
	 * report will fall under; it is passed on to the BarChartOperation
	 * @exception IllegalArgumentException If file is null, or does not exist
	 * @exception IOException If there was an error reading from the file
	 * @exception ReportException If there was an error reading from the file 
	 * into the operations of the report.
	 */
	public void readReport(File file, DataSet ds, ReportGUI reportGUI)
						throws IOException, ReportException
	{
		if ( file == null || !file.exists() )
		{
			throw new IllegalArgumentException(
							"file cannot be empty in Report.readReport()!");
		}
		
		BufferedReader reader	= null;
		try
		{
			reader	= new BufferedReader(new FileReader(file));
			// Each pass reads one keyword line, then lets the new operation consume its lines up
			// to END_OPERATION.
			while (reader.ready())
			{
				String line	= reader.readLine().trim();
				ReportOperation op	= ReportOperation.getReportOperation(line,
										ds, reportGUI);
				op.inputFromReader(reader);
				// addOperation enforces its rules here, so a file whose first keyword is not LOAD
				// throws IllegalArgumentException.
				addOperation(op);
			}
		}
		finally
		{
			// The reader is closed even when parsing throws.
			if (reader != null)
			{
				reader.close();
			}
		}
	}


	/** Shows all of the dialogs for each of the operations that require
	 * modification until the user presses ok for each of them, or cancels
	 * out of one of them.
	 * @return true if all dialogs were completed successfully by the user
	 * or false if one of them was cancelled at anypoint
	 */
	public boolean showRequirementsDialogs(JFrame parent)
	{
		DListIterator	iter	= operations.begin();
		while ( !iter.equals(operations.end()) )
		{
			ReportOperation op	= (ReportOperation)iter.get();
			// Only operations still lacking requirements get a dialog. The first dialog that is
			// not OKed, whether cancelled or closed, stops the loop.
			if ( !op.hasRequirements() )
			{
				if (op.showReportOperationGUI() != JOptionPane.OK_OPTION)
				{
					return false;
				}
			}
			iter.advance();
		}
		return true;	
	}

	/** This converts this report into a string */
	public String toString()
	{
		return (name == null ? "Report" : name);
	}


	/** Adds a listener for the report. Whenever an operation has been
	 * performed, an event will be fired to notify these listeners. The
	 * string passed along with this event will be the output from that operation
	 * @param l Is a listener that should be notified any time an operation 
	 * has been performed
	 */
	public void addChangeListener(ChangeListener l)
    {
        listeners.add(ChangeListener.class, l);
    }
                                          
                                          
	/** Removes a listener from the operation so it will no longer be notified 
	 * when an operation has been performed
	 * @param l Is the listener who should no longer be notified of operations
	 * performed
	 */
	public void removeChangeListener(ChangeListener l)
    {
        listeners.remove(ChangeListener.class, l);
    }
										  
	/** This notifies all listeners that an operation has just been performed.
	 * @param message Is the output string of the operation that has been performed
	 */ 
	public void fireOperationPerformed(String message)
   	{
		// The listener list holds pairs of class and listener, so stepping by 2 from the end calls
		// listeners in reverse order of registration.
		Object[] list	= listeners.getListenerList();
        ChangeEvent ce	= new ChangeEvent(message);

		// Greatest to smallest
		for (int i = list.length-2; i >= 0; i -= 2)
		{
			((ChangeListener)list[i+1]).stateChanged(ce);
		}
	}

	
	public void resetReport(DataSet dataSet, GridControl grid)
							throws ReportException, DataSetException
	{
		int size	= operations.size();
		
		// Operations are undone from last to index 1, so later changes are reset first and the
		// load operation at index 0 stays. At least one operation must be present for the call
		// below.
		for (int i = operations.size()-1; i >= 1; i--)
		{
			((ReportOperation)operations.at(i)).resetOperation(dataSet, grid);
			operations.remove(i);
		}
		fireOperationPerformed(((ReportOperation)operations.at(0)).outputToString());
	}
}
