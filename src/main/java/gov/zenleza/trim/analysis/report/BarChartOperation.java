package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.analysis.chart.BarChartFrame;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;

/**
 * Creates a bar chart and displays it on the desktop.
 */
public class BarChartOperation extends ReportOperation {

	/**
	 * First entry is the X-axis column and the rest are the plotted series. It stays null until
	 * setColumns or inputFromString sets it.
	 */
	protected String[] columnNames = null;
	protected ReportGUI parentGUI = null;
	protected DataSet dataSet = null;

	//////////////////////////////////////////////////////

	/**
	 * Constructs a BarChartOperation with just the operation name.
	 */
	public BarChartOperation(RootObject rootObject) {
		// Leaves parentGUI and dataSet null. The dialog reads its columns from getDataSet(), and
		// perform takes the chart title from parentGUI, so both need the three-argument
		// constructor.
		super("BARCHART", rootObject);
	}

	/**
	 * Constructs a BarChartOperation with the properties of the given
	 * root object.
	 */
	public BarChartOperation(RootObject rootObject, ReportGUI parentGUI, DataSet dataSet) {
		super("BARCHART", rootObject);

		this.parentGUI = parentGUI;
		this.dataSet = dataSet;
	}

	/**
	 * Returns the DataSet variable that is being used by this operation.
	 */
	protected DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Sets the column names that will be plotted. The first column in the
	 * array is the column plotted on the X axis. The rest of the columns
	 * are the data series.
	 */
	protected void setColumns(String[] colNames) {
		this.columnNames = colNames;
	}

	// inherits JavaDoc comments from parent
	public String primaryGUIClassName() {
		return "BarChartOperationGUI";
	}

	// inherits JavaDoc comments from parent
	public String getReadableClassName(boolean plural) {
		return (new StringBuffer("Bar Chart Operation")
							.append(plural ? "s" : "").toString() );
	}

	// inherits JavaDoc comments from parent
	public boolean hasRequirements() {
		return true;
	}

	// inherits JavaDoc comments from parent
	public int showReportOperationGUI() {
		BarChartOperationGUI panel = new BarChartOperationGUI(this, rootObject);
		int retval = panel.showDialog(MainGUI.getMainGUI(), "Bar Chart");

		if (retval == JOptionPane.OK_OPTION) {
			// Copies the dialog's current choices into the operation through setColumns.
			BarChartOperation op = (BarChartOperation)panel.getReportOperation(rootObject);
			return JOptionPane.OK_OPTION;
		}

		return JOptionPane.CANCEL_OPTION;
	}

	// inherits JavaDoc comments from parent
	public void perform(DataSet dataSet, GridControl grid)
		throws DataSetException, IOException, ReportException {
		// A single name is accepted; the chart then has row labels but no series.
		if (columnNames == null || columnNames.length == 0) {
			throw new IllegalArgumentException("columnNames cannot be null in " +
			"BarChartOperation.perform()!");
		}

		try {
			String xAxisCol = columnNames[0];

			// Example: {"Year", "CO", "NO2"} gives chartCols {"CO", "NO2"}, types of length 3 and
			// data of numRows x 2.
			String[] chartCols = new String[columnNames.length - 1];
			System.arraycopy(columnNames, 1, chartCols, 0, chartCols.length);

			int[] types = new int[columnNames.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = dataSet.getColumn(columnNames[i]).getDataType();
			}

			int numRows = dataSet.getRowCount();
			// The row's columns follow columnNames, so index 0 is the X column and index j + 1 is
			// series j.
			DataRow row = new DataRow(dataSet, columnNames);

			Object[][] data = new Object[numRows][chartCols.length];
			String[] labels = new String[numRows];
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

			// fill the arrays, but read the rows from the DataSet backwards.
			// Column type codes: 7 = double, 13 = date, 16 = string.
			for (int i = numRows - 1; i >= 0; i--) {
				// Each row is stored at its own index i, so the arrays keep the DataSet's order
				// whichever way the loop runs.
				dataSet.getDataRow(i, row);

				// Any other column type leaves labels[i] null, and the same holds for data[i][j]
				// below.
				switch (types[0]) {
					case Variant.DOUBLE:
						labels[i] = String.valueOf(row.getDouble(0));
						break;
					case Variant.STRING:
						labels[i] = row.getString(0);
						break;
					case Variant.DATE:
						labels[i] = format.format(row.getDate(0));
						break;
				}

				for (int j = 0; j < chartCols.length; j++) {
					switch (types[j + 1]) {
						case Variant.DOUBLE:
							data[i][j] = new Double(row.getDouble(j + 1));
							break;
						case Variant.STRING:
							data[i][j] = row.getString(j + 1);
							break;
						case Variant.DATE:
							data[i][j] = row.getDate(j + 1);
							break;
					}
				}
			}

			// The X column's name doubles as the axis title.
			BarChartFrame f = new BarChartFrame(this, rootObject, parentGUI.getTitle(), columnNames[0],
				chartCols, data, labels);
			MainGUI.addDesktopComponent(f, JDesktopPane.DEFAULT_LAYER);
			f.show();
		}
		catch (DataSetException dse) {
			// A DataSetException is only printed, so no frame appears and the caller sees a normal
			// return.
			dse.printStackTrace();
		}
	}

	// inherits JavaDoc comments from parent
	public void inputFromString(String str) throws ReportException {
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("String cannot be empty in " +
			"BarChartOperation.inputFromString()!");
		}

		String keyword = null;
		String value = null;

		try {
			BufferedReader reader = new BufferedReader(new StringReader(str));
			String[] parts = null;
			int numCols = 0;

			if (!reader.ready()) {
				throw new ReportException("Expected 'NumberOfColumns'. Found nothing");
			}

			// Expected text is a "NumberOfColumns : n" line followed by exactly n "ColumnName :
			// name" lines. Anything after those lines is not read.
			String line = reader.readLine();

			// Parse 'xxx : yyy' lines into key (xxx) and value (yyy)
			parts = ReportOperation.parseLine(line, ':');
			if (parts == null) {
				throw new ReportException("Could not find ':' in line '" +
										line + "'.");
			}
			keyword = parts[0];
			value = parts[1];

			if (keyword.equalsIgnoreCase("NumberOfColumns")) {
				try {
					numCols = Integer.parseInt(value);
					// columnNames is replaced before the names are read, so an error on a later
					// line leaves it holding null entries.
					columnNames = new String[numCols];
				}
				catch (NumberFormatException nfe) {
					throw new ReportException("Number expected after 'NumberOfColumns'" +
							" in Bar Chart. Found ' " + value + "'.");
				}
			}
			else {
				throw new ReportException("Keyword 'NumberOfColumns' must be " +
					"the first line in a Bar Chart.");
			}

			for (int i = 0; i < numCols; i++) {

				if (!reader.ready()) {
					throw new ReportException("Expected 'ColumnName'. Found nothing");
				}

				line = reader.readLine();

				// Parse 'xxx : yyy' lines into key (xxx) and value (yyy)
				parts = ReportOperation.parseLine(line, ':');
				if (parts == null) {
					throw new ReportException("Could not find ':' in line '" +
											line + "'.");
				}
				keyword = parts[0];
				value = parts[1];

				if (!keyword.equalsIgnoreCase("ColumnName")) {
					throw new ReportException("Expected to find 'ColumnName' in " +
						"Bar Chart. Found '" + keyword + "' instead.");
				}

				columnNames[i] = value;
			}
		}
		catch (IOException ioe) {
			throw new ReportException(ioe.getMessage());
		}
	}

	// inherits JavaDoc comments from parent
	public String outputToString() {
		StringBuffer sb = new StringBuffer();

		// The BARCHART and END_OPERATION lines frame the block, and inputFromString reads only the
		// lines between them.
		sb.append(new StringBuffer("BARCHART").append(ENDLINE).toString());

		// Requires columnNames to be set. Example: {"Year", "CO"} writes "NumberOfColumns : 2",
		// then "ColumnName : Year" and "ColumnName : CO".
		sb.append(new StringBuffer("NumberOfColumns : ")
						.append(columnNames.length)
						.append(ENDLINE).toString() );
		for (int i = 0; i < columnNames.length; i++) {
			sb.append(new StringBuffer("ColumnName : ").append(columnNames[i])
				.append(ENDLINE).toString() );
		}

		sb.append(new StringBuffer("END_OPERATION").append(ENDLINE).toString());

		return sb.toString();
	}

	// inherits JavaDoc comments from parent
	public void resetOperation(DataSet dataSet1, GridControl grid) throws DataSetException {
	}
}
