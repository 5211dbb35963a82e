package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.PrintableJTable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Prints the report's data through a PrintableJTable.
 */
public class FilePrintOperation extends ReportOperation
{
	public FilePrintOperation(
      RootObject rootObject
    )
	{
		// Takes no settings, so the keyword alone describes it in saved text.
		super("PRINT", rootObject);
	}

	/**
   * Returns a <i>non</i> language dependent String descriptor for
   * this class, in plural form if requested.
   */
	public String getReadableClassName(boolean plural)
	{
		return "File Print Operation" + (plural ? "s" : "");
	}
	
	/**
	 * Always returns true.
   */
	public boolean hasRequirements()
	{
		return true;
	}
	
	/**
   * Returns the class name of the primary GUI to display for this
   * RootObject; this operation has none.
   * 
   * @return null
   */
  public String primaryGUIClassName()
  {
  	return null;
  }
	
	/**
	 * Needs no input; always returns OK_OPTION (approve).
   */
	public int showReportOperationGUI()
	{
		return JOptionPane.OK_OPTION;
	}
	
  public void perform(DataSet dataSet, GridControl grid) throws DataSetException, IOException, ReportException
  {
		// A null dataSet also fails this test and raises IllegalArgumentException.
		if (!(dataSet instanceof DataSetView))
			throw new IllegalArgumentException("dataSet must be a DataSetView in "
							+ "FilePrintOperation.perform()!");
    PrintableJTable table = new PrintableJTable((DataSetView)dataSet, grid);
    PrintPreviewDialog dialog = new PrintPreviewDialog(this, new JFrame(), table);
    dialog.pack();
    
    try
    {
    	PrinterJob job = PrinterJob.getPrinterJob();
			// The table supplies the pages. Printing runs only if the user confirms the system
			// print dialog; dismissing it returns without error.
			job.setPageable (table);
			
			if (job.printDialog())
			{
				job.print();
			}
    }
    catch (PrinterException pe)
    {
    	// Printer errors surface as ReportException with the same message.
    	throw new ReportException(pe.getMessage());
    }
  }
  
	/**
	 * Does nothing.
	 * @param string
	 * @exception ReportException
	 */
	public void inputFromString(String string) throws ReportException
	{
	}

	/**
	 * @see ReportOperation#outputToString()
	 */
	public String outputToString()
	{
		StringBuffer sb = new StringBuffer();
		// Only the keyword and terminator are written, matching inputFromString, which reads
		// nothing.
		sb.append("PRINT" + ENDLINE);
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

	/**
	 * Modal dialog holding the printable table in a scroll pane.
	 */
	static class PrintPreviewDialog extends JDialog
		{ public int returnValue;
		final FilePrintOperation printOperation;
	
			public PrintPreviewDialog(FilePrintOperation operation, Frame parent, PrintableJTable table)
			{
				// true makes the dialog modal.
				super(parent, "Print Preview", true);
				printOperation = operation;
				JScrollPane sPane = new JScrollPane(table);
				getContentPane().setLayout(new BorderLayout());
				getContentPane().add("Center", sPane);
		}	}
}
