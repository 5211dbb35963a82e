/*
 * Sorts a grid's DataSetView on an ordered list of (column name, descending flag) keys and can
 * then cut the view down to roughly the first N rows. perform installs a SortDescriptor. When a
 * row limit is set, it also reads the primary key's value at row N, turns it into a cutoff formula
 * and registers this object as the row filter, so filterRow evaluates that formula for each row.
 * Settings round-trip through outputToString and inputFromString, and resetOperation undoes both
 * the sort and the filter. The parser is static and therefore shared by every instance.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.jbcl.control.GridControl;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.analysis.formula.ASTFormula;
import gov.zenleza.trim.analysis.formula.FormulaVisitor;
import gov.zenleza.trim.analysis.formula.ParseException;
import gov.zenleza.trim.analysis.formula.Parser;
import gov.zenleza.trim.analysis.formula.TokenMgrError;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;

/**
 * <p>Sorts the Records using the Columns given.  There is an option of using a 
 * case sensitive sort or not, and an option to show only the first rows.</p>
 */
public class SortOperation extends ReportOperation
	implements RowFilterListener
{
	/**
	 * Ordered sort keys, each a Pair of column name (String) and descending flag (Boolean); index
	 * 0 is the primary key, and perform builds the row cutoff from it alone.
	 */
	protected Array columnArray = new Array();
	protected boolean caseSensitive = false;
	protected DataSet dataSet = null;
	/**
	 * Row limit: -1 means no limit, 0 hides every row, and a positive N keeps the rows up to the
	 * primary-key value found at row N.
	 */
	protected int numRowsToShow = -1;
	/**
	 * Cutoff expression built by perform; while it is null, filterRow keeps every row unless the
	 * limit is zero.
	 */
	ASTFormula formula = null;
	/**
	 * Shared by all instances; getParser reuses it through ReInit, and a parse failure or
	 * resetOperation sets it back to null so the next call constructs a new one.
	 */
	static Parser parser = null;
	
	public SortOperation(DataSet dataSet, RootObject rootObject)
	{
		super("SORT", rootObject);
		this.dataSet = dataSet;
	}
	
	/**
	 * Rejects null or empty arrays and arrays of differing length; otherwise each name is paired
	 * with the flag at the same index, keeping the given order.
	 */
	public SortOperation(RootObject rootObject, String[] columnNames, 
						boolean[] desc, boolean caseSens, DataSet dataSet)
	{
		this(dataSet, rootObject);
		if (columnNames == null || columnNames.length == 0) {
			throw new IllegalArgumentException("columnNames cannot be empty " +
				"in SortOperation()!");
		} else if (desc == null || desc.length == 0) {
			throw new IllegalArgumentException("desc cannot be empty in " +
				"SortOperation()!");
		} else if (columnNames.length != desc.length) {
			throw new IllegalArgumentException("columnNames and desc must be " +
				"the same length in SortOperation()!");
		} else {
			int numColumns = columnNames.length;
			for (int i = 0; i < numColumns; i++) {
				columnArray.add(new Pair(columnNames[i], new Boolean(desc[i])));
			}
			caseSensitive = caseSens;
		}
	}
	
	public Parser getParser(Reader reader) throws DataSetException
	{
		if (parser == null) {
			parser = new Parser(reader, dataSet);
		} else {
			parser.ReInit(reader, dataSet);
		}
		return parser;
	}
	
	public String getReadableClassName(boolean plural) {
		return new StringBuffer("Sort Operation").append((plural? "s" : ""))
				.toString();
	}
	
	public String[] getSortColumnNames()
	{
		String[] sc = new String[columnArray.size()];
		Pair pair;
		for (int i = 0; i < sc.length; i++) {
			pair = (Pair)columnArray.at(i);
			sc[i] = (String)pair.first;
		}
		return sc;
	}
	
	public boolean[] getDescending()
	{
		boolean[] desc = new boolean[columnArray.size()];
		Pair pair;
		for (int i = 0; i < desc.length; i++) {
			pair = (Pair)columnArray.at(i);
			desc[i] = ((Boolean)pair.second).booleanValue();
		}
		return desc;
	}
	
	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}
	
	public int getNumRowsToShow()
	{
		return numRowsToShow;
	}
	
	/**
	 * Zero counts as a limit too, so any value of 0 or more makes perform filter rows.
	 */
	public boolean shouldChopRows()
	{
		if (numRowsToShow > -1)
			return true;
		else
			return false;
	}
	
	public String primaryGUIClassName()
	{
		return "SortOperationGUI";
	}
	
	/**
	 * A null argument only empties the sort keys; otherwise the keys are replaced in the given
	 * order.
	 */
	public void setSortColumns(String[] cols, boolean[] desc)
	{
		if (cols == null || desc == null) {
			columnArray.clear();
		} else if (cols.length != desc.length) {
			throw new IllegalArgumentException("cols and desc must have the " +
				"same length in SortOperation.setSortColumns()!");
		} else {
			columnArray.clear();
			
			for (int i = 0; i < cols.length; i++) {
				columnArray.add(new Pair(cols[i], new Boolean(desc[i])));
			}
		}
	}
	
	public void setCaseSensitive(boolean newCase)
	{
		caseSensitive = newCase;
	}

	public void setNumRowsToShow(int newRows)
	{
		numRowsToShow = newRows;
	}
	
	/**
	 * Called by the data set for each row during refilter; the zero check comes first so a limit
	 * of 0 hides rows even when no formula is set.
	 */
	public void filterRow(ReadRow row, RowFilterResponse response)
	{
		if (numRowsToShow == 0) {
			response.ignore();
		} else if (formula == null) {
			response.add();
		} else {
			// rows for which the cutoff formula evaluates to zero are dropped
			FormulaVisitor visitor = new FormulaVisitor();
			Double result = (Double) formula.jjtAccept(visitor, row);
			double d = result.doubleValue();
			if (d == 0.0)
				response.ignore();
			else
				response.add();
		}
	}

	public boolean hasRequirements()
	{
		return !columnArray.isEmpty();
	}
	
	/**
	 * Opens the sort dialog; on OK the keys and case flag are copied from the operation the panel
	 * returns, while the row limit is left unchanged.
	 */
	public int showReportOperationGUI() 
	{
		SortOperationGUI panel = new SortOperationGUI(this, rootObject);
		int retval = panel.showDialog(MainGUI.getMainGUI(), "Sort Rows");
		
		if (retval == JOptionPane.OK_OPTION) {
			SortOperation sort = (SortOperation)panel.getReportOperation(
					rootObject);
			columnArray.copy(sort.columnArray);
			caseSensitive = sort.isCaseSensitive();
			return JOptionPane.OK_OPTION;
		} else {
			return JOptionPane.CANCEL_OPTION;
		}
	}
	
	/**
	 * Requires a non-null DataSetView and at least one sort column, otherwise throws
	 * IllegalArgumentException. A row limit whose cutoff does not parse throws ReportException.
	 */
	public void perform(DataSet dataSet, GridControl grid)
		throws DataSetException, IOException, ReportException
	{
		if (dataSet == null) {
			throw new IllegalArgumentException("dataSet cannot be null in " +
				"SortOperation.perform()!");
		} else if (!(dataSet instanceof DataSetView)) {
			throw new IllegalArgumentException("dataSet must be an instance " +
				"of DataSetView in SortOperation.perform()!");
		} else if (columnArray == null || columnArray.isEmpty()) {
			throw new IllegalArgumentException("There must be columns to " +
				"sort on in SortOperation.perform()!");
		} else {
			// The scroll position is saved before setSort and restored after it, so the grid does
			// not jump when the view is reordered.
			Point p = grid.getScrollPosition();
			Pair pair = null;
			String[] names = new String[columnArray.size()];
			boolean[] desc = new boolean[columnArray.size()];
			StringBuffer indexName = new StringBuffer(); // for uniqueness
			// Keys are walked from last to first, so the index name lists them in reverse. The
			// case flag and a random number are appended so each call gets a fresh name. For
			// example, keys Age descending and Name ascending start the name with
			// "NamefalseAgetrue".
			for (int i = names.length - 1; i >= 0; i--) {
				pair = (Pair)columnArray.at(i);
				names[i] = (String)pair.first;
				desc[i] = ((Boolean)pair.second).booleanValue();
				indexName.append(names[i]);
				indexName.append(desc[i]);
			}
			indexName.append(caseSensitive);
			indexName.append(Math.random());
			SortDescriptor sortDesc = new SortDescriptor(indexName.toString(),
				names, desc, caseSensitive, false, null);
			dataSet.setSort(sortDesc);
			grid.setScrollPosition(p);
			
			if (shouldChopRows()) {
				if (numRowsToShow == 0 || numRowsToShow > dataSet.getRowCount()) {
					// A limit of zero hides every row; a limit past the last row keeps them all.
					formula = null;
					refilterWithThis(dataSet);
				} else {
					// The cutoff uses only the primary key. Its value at the Nth row of the sorted
					// view becomes the bound; getDataRow is zero-based, hence N - 1. The operator
					// is >= for a descending key and <= for an ascending one, so rows tied with
					// that value are kept too and more than N rows may show. Example: ascending on
					// Age with N = 3 and a third-row Age of 40.0 gives 'Age'<=40.0.
					int dataType = dataSet.getColumn(names[0]).getDataType();
					DataRow dataRow = new DataRow(dataSet);
					dataSet.getDataRow(numRowsToShow - 1, dataRow);
					StringBuffer sb = new StringBuffer();
					sb.append(new StringBuffer("'").append(names[0]).append("'").
						append(desc[0]? ">=" : "<=").toString());
					// Doubles are appended as they are, strings in double quotes, and dates as
					// MM/dd/yyyy.
					switch (dataType) {
					case Variant.DOUBLE: // double
						sb.append(dataRow.getDouble(names[0]));
						break;
					case Variant.STRING: // string
						sb.append(new StringBuffer("\"").append(
							dataRow.getString(names[0])).append("\"").toString());
						break;
					case Variant.DATE: // date
						SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
						sb.append(format.format(dataRow.getDate(names[0])));
						break;
					}
				
					// Either kind of parse error clears the shared parser and the formula before
					// being rethrown as ReportException, so the next getParser builds a fresh
					// parser and filterRow sees no formula.
					parser = getParser(new StringReader(sb.toString()));
					try {
						formula = parser.Formula();
						refilterWithThis(dataSet);
					} catch (ParseException pe) {
						parser = null;
						formula = null;
						throw new ReportException("Invalid Expression: " + pe.getMessage());
					} catch (TokenMgrError tme) {
						parser = null;
						formula = null;
						throw new ReportException("Invalid Expression: " + tme.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Registers this operation as the row filter of the data set and refilters it. A
	 * TooManyListenersException is printed and otherwise ignored.
	 */
	private void refilterWithThis(DataSet dataSet) throws DataSetException
	{
		// Removing first means a repeated perform re-registers this same object instead of adding
		// it a second time; refilter then runs filterRow over every row.
		try {
			dataSet.removeRowFilterListener(this);
			dataSet.addRowFilterListener(this);
			dataSet.refilter();
		} catch (TooManyListenersException tmle) {
			tmle.printStackTrace();
		}
	}
	
	/**
	 * Reads the lines that outputToString writes between its SORT and END_OPERATION lines: a
	 * NumberOfColumns line, then a ColumnName and a Descending line per column, then optional
	 * CaseSensitive and NumRowsToShow lines in any order. Parsed keys are appended to any existing
	 * ones rather than replacing them.
	 */
	public void inputFromString(String str)
		throws ReportException
	{
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("String cannot be empty in " +
				"SortOperation.inputFromString()!");
		}
		
		BufferedReader reader = new BufferedReader(new StringReader(str));
		String keyword = null;
		String value = null;
		String[] keyword_value = null;
		
		try {
			if (reader.ready()) {
				String line = reader.readLine();
				keyword_value = ReportOperation.parseLine(line, ':');
				
				if (keyword_value == null) {
					throw new ReportException(new StringBuffer("Could not " +
						"find ':' in line '").append(line).append("'.").
						toString());
				}
					
				keyword = keyword_value[0];
				value = keyword_value[1];

				// Each declared column must be followed by a ColumnName line and then a Descending
				// line; any other keyword in those places stops loading with a ReportException.
				if (keyword.equalsIgnoreCase("NumberOfColumns")) {
					int numCols = Integer.parseInt(value);
					String column;
					for (int j = 0; j < numCols; j++) {
						if (!reader.ready()) {
							throw new ReportException("Expected 'ColumnName'. " +
								"Found nothing");
						}
						
						line = reader.readLine();
						keyword_value = ReportOperation.parseLine(line, ':');
						
						if (keyword_value == null) {
							throw new ReportException(new StringBuffer("Could" +
								" not find ':' in line '").append(line).
								append("'.").toString());
						}
						
						keyword = keyword_value[0];
						value = keyword_value[1];
						
						if (keyword.equalsIgnoreCase("ColumnName")) {
							column = value;
							
							if (!reader.ready()) {
								throw new ReportException("Expected " +
									"'ColumnName'. Found nothing");
							}
							
							line = reader.readLine();
							keyword_value = ReportOperation.parseLine(line, ':');
							
							if (keyword_value == null) {
								throw new ReportException(new StringBuffer(
									"Could not find ':' in line '").append(
									line).append("'.").toString());
							}
							
							keyword = keyword_value[0];
							value = keyword_value[1];
							
							if (keyword.equalsIgnoreCase("Descending")) {
								// new Boolean(String) is true only for "true" in any letter case,
								// so any other text makes that column ascending.
								columnArray.add(new Pair(column,
									new Boolean(value)));
							} else {
								throw new ReportException(new StringBuffer(
									"Expected to find keyword 'Descending' " +
									"after column ").append(column).append(
									". Found ").append(keyword).append(".").toString());
							}
						} else {
							throw new ReportException(new StringBuffer(
								"Expected to find ").append(numCols).append(
								" column names in ").append("SORT").
								append(". Found ").append(j).append(".").toString());
						}
					}
				}
				
				// Besides end of input, the loop also stops as soon as the reader reports it is
				// not ready.
				while ((line = reader.readLine()) != null) {
					keyword_value = ReportOperation.parseLine(line, ':');
					
					if (keyword_value == null) {
						throw new ReportException(new StringBuffer("Could " +
							"not find ':' in line '").append(line).append("'.").
							toString());
					}
					
					keyword = keyword_value[0];
					value = keyword_value[1];
					
					if (keyword.equalsIgnoreCase("CaseSensitive")) {
						this.caseSensitive = Boolean.valueOf(value).booleanValue();
					} else if (keyword.equalsIgnoreCase("NumRowsToShow")) {
						this.numRowsToShow = Integer.parseInt(value);
					} else {
						throw new ReportException(new StringBuffer(
							"Unrecognized keyword '").append(keyword).append(
							"' in ").append("LOAD").append(".").
							toString());
					}
					if (!reader.ready())
						break;
				}
			} else {
				throw new ReportException("Expected 'NumberOfColumns'. Found " +
					"nothing");
			}
		} catch (NumberFormatException nfe) {
			throw new ReportException(new StringBuffer("Number expected " +
				"after keyword '").append(keyword).append(" in ").append(
				"LOAD").append(". Found ").append(value).append(".").
				toString());
		} catch (IOException ioe) {
			throw new ReportException(ioe.getMessage());
		}
	}
	
	/**
	 * Writes one "keyword : value" line per setting, each ended with ENDLINE; NumRowsToShow is
	 * written only when a limit is set.
	 */
	public String outputToString()
	{
		StringBuffer sb = new StringBuffer();
		
		int numCols = columnArray.size();
		Pair pair;
		
		sb.append(new StringBuffer("SORT").append(ENDLINE).
			toString());
		sb.append(new StringBuffer("NumberOfColumns : ").append(numCols).
			append(ENDLINE).toString());
		
		for (int j = 0; j < numCols; j++) {
			pair = (Pair)columnArray.at(j);
			sb.append(new StringBuffer("ColumnName : ").append((String)pair.first).
				append(ENDLINE).toString());
			sb.append(new StringBuffer("Descending : ").append((Boolean)pair.second).
				append(ENDLINE).toString());
		}
		
		sb.append(new StringBuffer("CaseSensitive : ").append(caseSensitive).
			append(ENDLINE).toString());
			
		if (numRowsToShow != -1) {
			sb.append(new StringBuffer("NumRowsToShow : ").append(numRowsToShow).
				append(ENDLINE).toString());
		}
		
		sb.append(new StringBuffer("END_OPERATION").append(ENDLINE).toString());
		return sb.toString();
	}

	/**
	 * Undoes perform: detaches the row filter, clears the shared parser and the cutoff, and
	 * removes the sort from the data set.
	 */
	public void resetOperation(DataSet dataSet, GridControl grid) throws DataSetException
	{
		dataSet.removeRowFilterListener(this);
		parser = null;
		formula = null;
		dataSet.setSort(null);
	}
}
