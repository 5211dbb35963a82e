package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.analysis.formula.ASTFormula;
import gov.zenleza.trim.analysis.formula.FormulaVisitor;
import gov.zenleza.trim.analysis.formula.ParseException;
import gov.zenleza.trim.analysis.formula.Parser;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;

/**
 * Filters the rows of the given DataSet.
 * This class uses parser and AST classes from the TRIM Formula Interpreter.
 */
public class FilterOperation extends ReportOperation implements RowFilterListener
{
	protected DataSet		 dataSet = null;
	protected String		 filterString = null;
	ASTFormula					 formula = null;	// Used for the FilterListener
	/**
	 * One parser is shared by all FilterOperation instances and reinitialised for each parse.
	 */
	static Parser 			 parser = null;

	public FilterOperation(
      DataSet dataSet,
      RootObject rootObject
    )
	{
		super("FILTER", rootObject);
		this.dataSet = dataSet;
	}

	/**
   * Get a parser for the formula string.
	 * @param formula the formula.
   * @return parser.
   */
	public Parser getParser(
    Reader formula
  )
		throws DataSetException
	{
		// Built on first use, then reused through ReInit. The dataSet passed is the one given to
		// the constructor, not the one given to perform.
		if (parser == null)
			parser = new Parser(formula, dataSet);
		else
			parser.ReInit(formula, dataSet);
		return parser;
}
	
	/**
   * Returns a <i>non</i> language dependent String descriptor for
   * this class, in plural form if requested.
   */
	public String getReadableClassName(boolean plural)
	{
		return "Filter Operation" + (plural ? "s" : "");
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
   * RootObject.
   * 
   * @return the name of the primary GUI class associated with
   * this RootObject.
   */
  public String primaryGUIClassName()
  {
  	return "FilterOperationGUI";
  }
	
	/**
	 * Opens a FilterOperationGUI.
   * @return JOptionPane.OK_OPTION if approved, JOptionPane.CANCEL_OPTION if cancelled
   */
	public int showReportOperationGUI()
	{
		FilterOperationGUI panel = new FilterOperationGUI(this, rootObject);

    int retval = panel.showDialog (MainGUI.getMainGUI(), "Filter Rows");

    if (retval == JOptionPane.OK_OPTION)
		{
			FilterOperation filter = (FilterOperation)panel.getReportOperation(rootObject);
		}
    else
      return JOptionPane.CANCEL_OPTION;
    return retval;
	}
	
  public void perform(DataSet dataSet, GridControl grid) throws DataSetException, IOException, ReportException
  {
  	if (!(dataSet instanceof DataSetView))
			throw new IllegalArgumentException("dataSet must be a DataSetView in "
							+ "FilterOperation.perform()!");
		try
    {
			DataSetView dsv = (DataSetView)dataSet;
			// filterString must be set first; a null string makes StringReader throw
			// NullPointerException.
			parser = getParser(new StringReader(filterString));
			formula = parser.Formula();
			// Removing first keeps this operation from being registered twice on repeated runs.
			dsv.removeRowFilterListener(this);
			// A different filter listener already on the view causes TooManyListenersException,
			// reported as ReportException.
			dsv.addRowFilterListener(this);
			// Refiltering runs filterRow on every row with the newly parsed formula.
			dsv.refilter();
    }
		catch(ParseException pe)
    {
			throw new ReportException("Invalid Expression: " + pe.getMessage());
		} 
		catch (TooManyListenersException tmle)
    {
			throw new ReportException(tmle.getMessage());
		}
  }
  
	/**
	 * @see ReportOperation#inputFromString(String)
	 * @param input
	 * @exception ReportException
	 */
	public void inputFromString(String input) throws ReportException
	{
		if (input == null || input.length() == 0)
			throw new IllegalArgumentException("String cannot be empty in FilterOperation.inputFromString()!");
		
		String 				keyword=null, value=null;
		
		try
		{
			BufferedReader  reader = new BufferedReader(new StringReader(input));
			String[]				keyword_value = null;
			int							numFiles = 0;
			String					line = null;
			if (!reader.ready())
				throw new ReportException("Expected to find 'FilterString' in FilterOperation. Found nothing instead.");
			
			line = reader.readLine();
			keyword_value = ReportOperation.parseLine(line, ':');
			if (keyword_value == null)
				throw new ReportException("Could not find ':' in line '" + line + "'.");
			keyword = keyword_value[0];
			value = keyword_value[1];
			if (keyword.equalsIgnoreCase("FilterString"))
				filterString = value;
			else
				throw new ReportException("Expected to find 'FilterString' in FilterOperation. Found '"
				  + keyword + "' instead.");
		}
		catch (IOException ioe)
		{
			throw new ReportException(ioe.getMessage());
		}
	}

	/**
	 * @see ReportOperation#outputToString()
	 */
	public String outputToString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("FILTER" + ENDLINE);
		sb.append("FilterString : " + filterString + ENDLINE);
		sb.append("END_OPERATION" + ENDLINE);
		return sb.toString();
	}

	/**
	 * Clears the formula and refilters the DataSet so that all rows
	 * are visible once again.
	 * @see ReportOperation#resetOperation(DataSet, GridControl)
	 * @param dataSet
	 * @param grid
	 * @exception DataSetException
	 */
	public void resetOperation(DataSet dataSet, GridControl grid) throws DataSetException
	{
		// With no formula, filterRow keeps every row. The listener stays registered.
		formula = null;
		dataSet.refilter();
	}
	
	/**
	 * Returns the filter expression.
   */
	public String getFilterString()
	{
		return filterString;
	}
	
	/**
	 * Sets the filter expression.
   * @param newString
   */
	public void setFilterString(String newString)
	{
		filterString = newString;
	}
	
	/**
	 * Evaluates the parsed filter formula for each row.
	 * Ignores the row if the formula result is zero.
   * @see com.borland.dx.dataset.RowFilterListener#filterRow(com.borland.dx.dataset.ReadRow, com.borland.dx.dataset.RowFilterResponse)
   * @param row
   * @param response
   */
	public void filterRow(ReadRow row, RowFilterResponse response)
	{
		if (formula == null)
		{
			response.add();
			return;
		}
		
		FormulaVisitor visitor = new FormulaVisitor();
		// The formula yields a Double per row. Zero drops the row; any other value, NaN included,
		// keeps it.
		Double result =	(Double)formula.jjtAccept(visitor, row);
		double d = result.doubleValue();
		if (d == 0)
			response.ignore();
		else
			response.add();
  }
}
