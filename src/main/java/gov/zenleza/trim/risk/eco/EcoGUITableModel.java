package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Backs every table in the ecological risk GUI. The tableID or the constructor used picks one
 * layout and sets one isTableforX flag, and that flag decides which single column is editable.
 */
public class EcoGUITableModel extends AbstractTableModel implements Serializable, TableModelListener {

	//holds data to be displayed in tables associated with chemical selection
	//specific to a chemical
	private Vector recByTaxonViewData;
	private Vector recInfoViewData;

	//not specific to a chemical
	private Vector allRecsViewData;
	private Vector recByMediaViewData;
	private Vector volElemViewData;
	private Vector bmViewData; //BMTblModelRows

	protected String chemName = null;

	private TimeData myTimeData;
	private Vector AllBMTypes;

	private boolean DEBUG = false;

	//used in isCellEditable to determine which kind of table this model backs
	/** tables with one column editable*/
	private boolean isTableforRecsByTaxon = false;
	private boolean isTableforRecInfo = false;
	private boolean isTableforRec = false;
	private boolean isTableforRecsByMedia = false;
	private boolean isTableforVE = false;
	protected boolean isTableforBM = false;
	private boolean isTableforTime = false;

	//holds data to be displayed
	private String[] columnNames; //must be same size as number of columns in each inner array of data
	/**
	 * Holds one row per record and columnNames.length cells per row. getColumnClass reads row 0,
	 * so each column must hold one type.
	 */
	private Object[][] data;

	//DEBUG flag
	private boolean debug = false;

	//create the table model for the JTables used to display the
	//EcoReceptorBenchmarks, the tableID selects the kind of table
	public EcoGUITableModel(Vector aVector, int tableID) {

		int rowCount = 1;

		// The model listens to itself, but tableChanged is empty, so this has no effect on the
		// data.
		addTableModelListener(this);

		// 1 = by taxon (5 cols), 2 = all records (6), 3 = by media (3), 4 = volume elements (3), 5
		// = benchmarks (9), 6 = receptor info (6), 7 = receptor info review (5). Any other id
		// leaves columnNames and data null.
		switch (tableID) {

			case 1:
				recByTaxonViewData = aVector;

				columnNames = new String[5];

				//initialize the data[][] matrix
				data = new Object[recByTaxonViewData.size()][5];

				//set the column names
				setColumnNamesforRecsByTaxon();
				//store the records in data
				setDataObjectforRecsByTaxon();

				isTableforRecsByTaxon = true;
				break;

				//shows all the records, regardless of chemical
			case 2:
				allRecsViewData = aVector;

				columnNames = new String[6];

				//initialize the data[][] matrix
				data = new Object[allRecsViewData.size()][6];

				//set the column names
				setColumnNamesforRec();
				//store the records in data
				setDataObjectforRec();

				isTableforRec = true;
				break;

			case 3:
				recByMediaViewData = aVector;

				columnNames = new String[3];

				//initialize the data[][] matrix
				data = new Object[recByMediaViewData.size()][3];

				//set the column names
				setColumnNamesforRecByMedia();
				//set the data object to be displayed in the table
				setDataObjectforRecByMedia();
				isTableforRecsByMedia = true;
				break;

			case 4:
				volElemViewData = aVector;

				columnNames = new String[3];

				//initialize the data matrix
				data = new Object[volElemViewData.size()][3];

				//set the column names names
				setColumnNamesforVE();
				//set data for the table
				setDataObjectforVE();
				isTableforVE = true;
				break;

				//this set of tables is different in that the column names are constant, change only the rows
			case 5:

				bmViewData = aVector;

				columnNames = new String[9];

				//initialize the data[][] matrix
				data = new Object[bmViewData.size()][9];

				//set the column names
				setColumnNamesforBM();
				//store the records in data
				setDataObjectforBM();

				isTableforBM = true;
				break;

			case 6:

				recInfoViewData = aVector;

				columnNames = new String[6];

				//initialize the data[][] matrix
				data = new Object[recInfoViewData.size()][6];

				//set the column names
				setColumnNamesforRecInfo();
				//store the records in data
				setDataObjectforRecInfo();

				isTableforRecInfo = true;
				break;

			case 7:

				recInfoViewData = aVector;

				columnNames = new String[5];

				//initialize the data[][] matrix
				data = new Object[recInfoViewData.size()][5];

				//set the column names
				setColumnNamesforRecInfoReview();
				// Case 7 shares the RecInfo flag, which makes column 5 editable. With only columns
				// 0 to 4 here, no shown cell is editable.
				setDataObjectforRecInfoReview();

				isTableforRecInfo = true;
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the time table. rowsTable must be at least the number of true entries in
	 * myTimeData.isBMSelected, or filling overruns data; surplus rows stay null. This constructor
	 * does not register the model as its own listener.
	 */
	public EcoGUITableModel(TimeData myTimeDataObject, Vector allBMTypes, int rowsTable) {

		myTimeData = myTimeDataObject;
		AllBMTypes = allBMTypes;

		columnNames = new String[5];

		//initialize the data matrix
		data = new Object[rowsTable][5];

		setColumnNamesforTime();
		setDataObjectforTime(rowsTable);
		isTableforTime = true;

		return;

	}

	/**
	 * sets the column header names for Recs By Taxon in Eco
	 */
	private void setColumnNamesforRecsByTaxon() {

		columnNames[0] = "Benchmark Type";
		columnNames[1] = "Compartment";
		columnNames[2] = "Taxa Group";
		columnNames[3] = "Match";
		columnNames[4] = "Select";

	}

	/**
	 * Creates a rows x cols data object corresponding to the data represented
	 * by the RecsByTaxon tab in Eco
	 */
	private void setDataObjectforRecsByTaxon() {

		for (int i = 0; i < recByTaxonViewData.size(); i++) {

			RecMatchTblModelRow aRow = (RecMatchTblModelRow) recByTaxonViewData.elementAt(
					i);
			data[i][0] = aRow.getBMType();
			data[i][1] = aRow.getCompName();
			data[i][2] = aRow.getTaxon();
			data[i][3] = aRow.getMatchedRecName();
			// A Boolean in the last column makes getColumnClass report Boolean, so JTable shows a
			// check box.
			data[i][4] = new Boolean(false);

		}

	}

	/**
	 * sets the column header names for all Recs
	 */
	private void setColumnNamesforRec() {

		columnNames[0] = "Benchmark Type";
		columnNames[1] = "Chemical";
		columnNames[2] = "Compartment";
		columnNames[3] = "Taxa Group";
		columnNames[4] = "Match";
		columnNames[5] = "Select";

	}

	/**
	 * Creates a rows x cols data object corresponding to the data represented
	 * by the ChemspecificReceptors tab in Eco
	 */
	private void setDataObjectforRec() {

		//fill the matrix with placeholder values
		for (int i = 0; i < allRecsViewData.size(); i++) {
			data[i][0] = new String("error");
			data[i][1] = new String("error");
			data[i][2] = new String("error");
			data[i][3] = new String("error");
			data[i][4] = new String("error");
		}

		int row = 0;

		for (int i = 0; i < allRecsViewData.size(); i++) {

			RecMatchTblModelRow aRow = (RecMatchTblModelRow) allRecsViewData.elementAt(
					i);
			data[i][0] = aRow.getBMType();
			data[i][1] = aRow.getChemName();
			data[i][2] = aRow.getCompName();
			data[i][3] = aRow.getTaxon();
			data[i][4] = aRow.getMatchedRecName();
			data[i][5] = new Boolean(false);
		}

	}

	/**
	 * sets the sets the column header names for RecsByMedia
	 */
	private void setColumnNamesforRecByMedia() {

		columnNames[0] = "Media";
		columnNames[1] = "Receptor";
		columnNames[2] = "Select";

	}

	/**
	 * Creates a rows x cols data object corresponding to the data represented
	 * by the Ecoreceptors tab in Eco
	 */
	private void setDataObjectforRecByMedia() {

		//fill the matrix with placeholder values
		for (int i = 0; i < recByMediaViewData.size(); i++) {
			data[i][0] = new String("error");
			data[i][1] = new String("error");
		}

		for (int i = 0; i < recByMediaViewData.size(); i++) {

			RecMatchTblModelRow aRow = (RecMatchTblModelRow) recByMediaViewData.elementAt(
					i);

			data[i][0] = aRow.getCompName();
			data[i][1] = aRow.getMatchedRecName();
			data[i][2] = new Boolean(false);

		}
	}

	/**
	 * sets the sets the column header names for RecByEcoLoc
	 */
	private void setColumnNamesforVE() {

		columnNames[0] = "Media";
		columnNames[1] = "Location Name";
		columnNames[2] = "Select";

	}

	/**
	 * Creates a rows x cols data object corresponding to the data represented
	 * by the Ecoreceptors tab in Eco
	 */
	private void setDataObjectforVE() {
		for (int i = 0; i < volElemViewData.size(); i++) {

			VolumeElement aVE = (VolumeElement) volElemViewData.elementAt(i);
			data[i][0] = aVE.getPAC().getName();
			data[i][1] = aVE.getVEName();
			data[i][2] = new Boolean(false);
		}
	}

	/**
	 * sets column names for Benchmarks tab in Eco risk, this table is different
	 * in that we keep the number of columns constant (9) and change the number
	 * of rows depending upon user selection
	 */
	private void setColumnNamesforBM() {

		columnNames[0] = "Match";
		columnNames[1] = "Chemical";
		columnNames[2] = "Exposure Measure";
		columnNames[3] = "Tox Metric";
		columnNames[4] = "Effect";
		columnNames[5] = "Exp Duration";
		columnNames[6] = "Value";
		columnNames[7] = "Units";
		columnNames[8] = "Select";

	}

	/**
	 * Creates a rows x cols data object corresponding to the data represented
	 * by the Benchmark Receptors tab in Eco
	 */
	private void setDataObjectforBM() {

		//fill the matrix with placeholder values
		for (int i = 0; i < bmViewData.size(); i++) {
			data[i][0] = new String("error");
			data[i][1] = new String("error");
			data[i][2] = new String("error");
			data[i][3] = new String("error");
			data[i][4] = new String("error");
			data[i][5] = new String("error");
			// The placeholder keeps column 6 typed as BenchmarkValue rather than String.
			data[i][6] = new BenchmarkValue(0.0);
			data[i][7] = new String("error");
		}

		for (int i = 0; i < bmViewData.size(); i++) {

			BMTblModelRow aRow = (BMTblModelRow) bmViewData.elementAt(i);

			//use the empty string if object is null
			//because TableSorter may complain otherwise
			if (aRow.getRecName() == null) {
				data[i][0] = "";
			} else {
				data[i][0] = aRow.getRecName();
			}

			// Chemical, benchmark name and units are stored as returned, with no null guard.
			data[i][1] = aRow.getChemName();
			data[i][2] = aRow.getBMName();

			if (aRow.getEndpoint() == null) {
				data[i][3] = "";
			} else {
				data[i][3] = aRow.getEndpoint();
			}

			if (aRow.getEffect() == null) {
				data[i][4] = "";
			} else {
				data[i][4] = aRow.getEffect();
			}

			if (aRow.getExpDur() == null) {
				data[i][5] = "";
			} else {
				data[i][5] = aRow.getExpDur();
			}

			// A null here would make getColumnClass throw a NullPointerException if it lands in
			// row 0.
			data[i][6] = aRow.getBM();
			data[i][7] = aRow.getUnits();
			// Unlike the receptor tables, the check box starts from the row's own selection state.
			data[i][8] = new Boolean(aRow.isSelected());
		}
	}

	private void setColumnNamesforRecInfo() {

		columnNames[0] = "Exposure Measure";
		columnNames[1] = "Chemical";
		columnNames[2] = "Compartment";
		columnNames[3] = "Taxa Group";
		columnNames[4] = "Match";
		columnNames[5] = "Select";

	}

	private void setDataObjectforRecInfo() {

		//fill the matrix with placeholder values
		for (int i = 0; i < recInfoViewData.size(); i++) {
			data[i][0] = new String("error");
			data[i][1] = new String("error");
			data[i][2] = new String("error");
			data[i][3] = new String("error");
			data[i][4] = new String("error");
		}

		int row = 0;

		for (int i = 0; i < recInfoViewData.size(); i++) {

			RecMatchTblModelRow aRow = (RecMatchTblModelRow) recInfoViewData.elementAt(
					i);
			data[i][0] = aRow.getBMType();
			data[i][1] = aRow.getChemName();
			data[i][2] = aRow.getCompName();
			data[i][3] = aRow.getTaxon();
			data[i][4] = aRow.getMatchedRecName();
			data[i][5] = new Boolean(false);

		}

	}

	private void setColumnNamesforRecInfoReview() {

		columnNames[0] = "Exposure Measure";
		columnNames[1] = "Chemical";
		columnNames[2] = "Compartment";
		columnNames[3] = "Taxa Group";
		columnNames[4] = "Match";

	}

	private void setDataObjectforRecInfoReview() {

		//fill the matrix with placeholder values
		for (int i = 0; i < recInfoViewData.size(); i++) {
			data[i][0] = new String("error");
			data[i][1] = new String("error");
			data[i][2] = new String("error");
			data[i][3] = new String("error");
			data[i][4] = new String("error");
		}

		int row = 0;

		for (int i = 0; i < recInfoViewData.size(); i++) {

			RecMatchTblModelRow aRow = (RecMatchTblModelRow) recInfoViewData.elementAt(
					i);
			data[i][0] = aRow.getBMType();
			data[i][1] = aRow.getChemName();
			data[i][2] = aRow.getCompName();
			data[i][3] = aRow.getTaxon();
			data[i][4] = aRow.getMatchedRecName();

		}

	}

	private void setColumnNamesforTime() {
		columnNames[0] = "Benchmark";
		columnNames[1] = "Start Time";
		columnNames[2] = "End Time";
		columnNames[3] = "Time Point";
		columnNames[4] = "Averaging Time";
	}

	/**
	 * Fills the table with one row per benchmark selected for review; the
	 * dates and times are kept as strings.
	 * @param rows Number of rows in the table, each row represents a benchmark value
	 */
	private void setDataObjectforTime(int rows) {

		// r counts only selected benchmarks, so row r holds benchmark type i. With selections
		// {false, true, true}, rows 0 and 1 hold types 1 and 2.
		int r = 0;
		//run through all the benchmark types, checking if the benchmark is selected for
		//review, and if it is add this as a row into the table
		for (int i = 0; i < AllBMTypes.size(); i++) {

			// Every TimeData array indexed by i must be at least AllBMTypes.size() long.
			if (myTimeData.isBMSelected[i] == true) {

				data[r][0] = myTimeData.BMName[i];
				//process the time data for the benchmark type based on the
				//averaging flag
				if (myTimeData.isAvg == true) {
					//use the dateTimeString so we don't have to reconstruct the string to format it
					data[r][1] = myTimeData.BeginDateTimesAvg[i].getDateTimeString();
					data[r][2] = myTimeData.EndDateTimesAvg[i].getDateTimeString();
				} else {
					data[r][1] = myTimeData.BeginDateTimesInst[i].getDateTimeString();
					data[r][2] = myTimeData.EndDateTimesInst[i].getDateTimeString();
				}

				data[r][3] = UtilityBox.getTimeStepType(myTimeData.TimeTypes[i]);
				data[r][4] = intervalsToString(myTimeData.Intervals[i]);

				r++;
			}
		}

	}

	//translates the values for intervals 2,24 and 168 to strings
	private String intervalsToString(long interval) {

		// Values are read as hours: 2 gives "by-hourly", 24 gives "daily", 168 (7 x 24) gives
		// "weekly". Anything else, including 0, gives "Undefined".
		String intervalString = "Undefined";

		if (interval == 2) {
			intervalString = "by-hourly";
		}
		if (interval == 24) {
			intervalString = "daily";
		}
		if (interval == 168) {
			intervalString = "weekly";
		}

		return intervalString;

	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	/*
	   * JTable uses this method to determine the default renderer/
	   * editor for each cell.  If we didn't implement this method,
	   * then the last column would contain text ("true"/"false"),
	   * rather than a check box.
	   */
	public Class getColumnClass(int c) {
		// Takes the type from row 0, or Object when there are no rows. A null cell in row 0
		// throws NullPointerException.
		if (getRowCount() == 0) {
			return Object.class;
		}
		return getValueAt(0, c).getClass();
	}

	/*
	 * Don't need to implement this method unless your table's
	 * editable.
	 */
	public boolean isCellEditable(int row, int col) {
		// Each instance sets only one flag, so at most one of these blocks applies. Each one
		// allows a single column: the Select column for the receptor, location and benchmark
		// tables, and Time Point for the time table.
		boolean isEditable = false;

		if (isTableforRecsByTaxon == true) {

			if (col == 4) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		if (isTableforRecInfo == true) {

			if (col == 5) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		if (isTableforRec == true) {

			if (col == 5) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		if (isTableforRecsByMedia == true) {

			if (col == 2) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		if (isTableforVE == true) {

			if (col == 2) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		if (isTableforBM == true) {

			if (col == 8) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		//only cell in column 3 is editable
		if (isTableforTime == true) {

			if (col == 3) {
				isEditable = true;
			} else {
				isEditable = false;
			}
		}

		return isEditable;
	}

	/*
	 * Don't need to implement this method unless your table's
	 * data can change.
	 */
	public void setValueAt(Object value, int row, int col) {
		// value.getClass() is reached only when DEBUG is true, and then a null value throws.
		if (DEBUG) {
			UtilityBox.writeStringToFile("Setting value at " + row + "," + col +
					" to " + value + " (an instance of " + value.getClass() + ")");
		}

		// The value is stored without a type check. A non-Boolean put in row 0 of a check-box
		// column changes what getColumnClass reports.
		data[row][col] = value;
		fireTableCellUpdated(row, col);

		if (DEBUG) {
			UtilityBox.writeStringToFile("New value of data:");
			printDebugData();
		}
	}

	//called by setValueAt when the table is in debug mode
	private void printDebugData() {
		int numRows = getRowCount();
		int numCols = getColumnCount();

		for (int i = 0; i < numRows; i++) {
			System.out.print("    row " + i + ":");
			for (int j = 0; j < numCols; j++) {
				System.out.print("  " + data[i][j]);
			}
			UtilityBox.writeStringToFile("");
		}
		UtilityBox.writeStringToFile("--------------------------");
	}

	/**
	 * gives other classes access to the benchmark vector without increasing the
	 * scope of that variable
	 */

	public Vector getFirstBMVector() {
		// Returns the same Vector the model was built from, so changes to it show up on the next
		// rebuild.
		return bmViewData;
	}

	/**
	 * The model listens to its own changes but takes no action on them.
	 */

	public void tableChanged(TableModelEvent e) {}

	/**
	 * Used when the table model needs to restuctured to reflect after a cell's
	 * content has been modified.
	 * @param aVector Object that contains the data parameter for the given table.
	 * @param tableID int identifying the type of table, in this case just
	 * benchmarks (5)
	 */
	protected void updateTableModel(Vector aVector, int tableID) {

		// Each call registers the model as its own listener once more. No change event is fired
		// here, so the table view is not told about the new rows or columns.
		int rowCount = 1;

		addTableModelListener(this);

		// Only the benchmark table (5) can be rebuilt; any other id leaves the model unchanged.
		switch (tableID) {

			//for benchmarks, do not create a new (default) table model, but instead
			//restructure the existing model
			case 5:
				// The rebuild below matches setDataObjectforBM, so both places must change
				// together.
				bmViewData = aVector;

				columnNames = new String[9];

				//initialize the data[][] matrix
				data = new Object[bmViewData.size()][9];

				//set the column names
				setColumnNamesforBM();

				//fill the matrix with placeholder values
				for (int i = 0; i < bmViewData.size(); i++) {
					data[i][0] = new String("error");
					data[i][1] = new String("error");
					data[i][2] = new String("error");
					data[i][3] = new String("error");
					data[i][4] = new String("error");
					data[i][5] = new String("error");
					data[i][6] = new BenchmarkValue(0.0);
					data[i][7] = new String("error");
				}

				for (int i = 0; i < bmViewData.size(); i++) {

					BMTblModelRow aRow = (BMTblModelRow) bmViewData.elementAt(i);

					//use the empty string if object is null
					//because TableSorter may complain otherwise
					if (aRow.getRecName() == null) {
						data[i][0] = "";
					} else {
						data[i][0] = aRow.getRecName();
					}

					data[i][1] = aRow.getChemName();
					data[i][2] = aRow.getBMName();

					if (aRow.getEndpoint() == null) {
						data[i][3] = "";
					} else {
						data[i][3] = aRow.getEndpoint();
					}

					if (aRow.getEffect() == null) {
						data[i][4] = "";
					} else {
						data[i][4] = aRow.getEffect();
					}

					if (aRow.getExpDur() == null) {
						data[i][5] = "";
					} else {
						data[i][5] = aRow.getExpDur();
					}

					data[i][6] = aRow.getBM();
					data[i][7] = aRow.getUnits();
					// Keeps each row's selection state across rebuilds.
					data[i][8] = new Boolean(aRow.isSelected());
				}

				isTableforBM = true;
				break;

			default:
				break;
		}

	}

}
