package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.property.RootObject;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Operation named "BARCHARTPRINT" that stores the report GUI. Here perform, inputFromString and
 * resetOperation do nothing, and outputToString returns null.
 */
public class BarChartPrintOperation extends ReportOperation {
	protected ReportGUI reportGUI;

	//////////////////////////////////////////////////////

	/**
	 * Constructs a BarChartPrintOperation with just the operation name.
	 */
	public BarChartPrintOperation() {
		super("BARCHARTPRINT", rootObject);
	}
	
	public BarChartPrintOperation(ReportGUI parentGUI, RootObject rootObject) {
		super("BARCHARTPRINT", rootObject);
		this.reportGUI = parentGUI;
	}
	
	// inherits JavaDoc comments from parent
	public String getReadableClassName(boolean plural) {
		return (new StringBuffer("Bar Chart Print Operation")
							.append(plural ? "s" : "").toString() );
	}

	// inherits JavaDoc comments from parent
	public boolean hasRequirements() {
		return true;
	}

	// inherits JavaDoc comments from parent
	public String primaryGUIClassName() {
		// No dialog class exists for this operation, and showReportOperationGUI reports OK_OPTION
		// without showing anything.
		return null;
	}

	// inherits JavaDoc comments from parent
	public int showReportOperationGUI() {
		return JOptionPane.OK_OPTION;
	}

	// inherits JavaDoc comments from parent
	public void perform(DataSet dataSet, GridControl grid) 
		throws DataSetException, IOException, ReportException {
	}

	// inherits JavaDoc comments from parent
	public void inputFromString(String string) throws ReportException {
	}

	// inherits JavaDoc comments from parent
	public String outputToString() {
		return null;
	}

	// inherits JavaDoc comments from parent
	public void resetOperation(DataSet dataSet, GridControl grid) throws DataSetException {
	}
}
