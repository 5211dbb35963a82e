package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.tree.DataSetsAdapter;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Title: TableCreator Description: Writes data sets as a table to a comma-separated
 * or space-separated text file
 */
public class TableCreator {
	private PrintWriter printer = null;

	private TableDataFormatter formatter = null;

	private static QuickNumberFormat numberFormatter;

	private char delimiter = ',';
	private String labelString = null;

	// default value of number of spaces that preceed each table entry in space-separated file
	public static int spaces = 20;
        
	private TableDialogModel tableDialogModel;

	/**
	 * true if tableformat = space separated
	 */
	private boolean fixedWidth = false;

	/**
	 * number of spaces for row label
	 */
	private int rowLabelSize;

	private int dimensionSize;

	/**
	 * maximum number of row labels to do checking for maximum row label size
	 */
	private int MAX_NO_ROW_LABEL_CHECKING = 100;

	/**
	 * flag for checking non-aligned labels. true by default
	 */
	private boolean checkLabels = true;

	/**
	 * opens the output file for the table.
	 * @param outputFile absolute path of the outputfile
	 * @param delimiter to separate table elements - ',' or tab by default.
	 * @param numSigDigits number of digits after the decimal places of elements in a table
	 * @param tableDialogModel contains details like labels, subtitle, title etc.,
	 * @param dimensionSize number of independent dimensions
	 * @throws Exception
	 */
	public TableCreator(File outputFile, char delimiter, int numSigDigits,
			TableDialogModel tableDialogModel, int dimensionSize)
			throws Exception {
		this(outputFile, delimiter, numSigDigits, -1, tableDialogModel,
				dimensionSize);
	}
	/**
	 * 
	 * @param outputFile outputfile absolute path
	 * @param delimiter to separate the table elements - ',' or tab by default.
	 * @param numSigDigits number of digits after the decimal places of elements in table
	 * @param fixedWidthSpacing number spaces that precede each element for space-separated file
	 * @param tableDialogModel contains details like subtitle, title etc
	 * @param dimensionSize number of indpendent dimensions
	 * @throws Exception
	 */
	public TableCreator(File outputFile, char delimiter, int numSigDigits,
			int fixedWidthSpacing, TableDialogModel tableDialogModel,
			int dimensionSize) throws Exception {
		// Passing -1 as the spacing selects comma-separated output; any other value selects
		// space-separated output with that column width.
		fixedWidth = (fixedWidthSpacing != -1);
		// use the given spacing for space-separated output
		if (fixedWidth) {
			// spaces is static, so this width also applies to every other user of the static
			// getSpacedString methods.
			this.spaces = fixedWidthSpacing;
		}
		this.tableDialogModel = tableDialogModel;
		try {
			// The file is opened, and created or truncated, as soon as the object is built; the
			// writer is closed at the end of printToFile.
			printer = new PrintWriter(new BufferedWriter(new FileWriter(
					outputFile)));
		} catch (Exception e) {
			throw new Exception("IO Error: " + e.getMessage());
		}

		this.delimiter = delimiter;
		this.dimensionSize = dimensionSize;
		// The formatter is static and is replaced by each new instance, so the last instance built
		// sets the decimal places for getFormattedValue everywhere.
		numberFormatter = QuickNumberFormat.getInstance(true, numSigDigits);
	} // TableCreator constructor

	/**
	 * This method returns a string with spaces. The total length of the retrieved string is equal to the spaces specified
	 * @param theString String to which the spaces are to be added
	 * @return String new string of length equal to the total number of spaces specified
	 */
	public static String getSpacedString(String theString) {

		String blankString = "";
		// Pads with blanks and then cuts to exactly spaces characters. With spaces = 20, "abc"
		// becomes "abc" plus 17 blanks, and a 25-character value loses its last 5 characters.
		for (int i = 0; i < spaces - theString.length(); i++) {
			blankString = blankString.concat(" ");
		}
		return (theString.concat(blankString)).substring(0, spaces);
	}

	/**
	 * gets the spaced string for a row label. the length of the returned string is equal to fixedWidth
	 * @param theString String to which the spaces are to be added
	 * @param fixedWidth
	 * @return String new string of length equal to the maximum number of spaces needed
	 */
	public String getRowLabelSpacedString(String theString, int fixedWidth) {
		String blankString = "";
		// Same padding and cutting as getSpacedString, but to the given width. Width 6 turns
		// "Site" into "Site  ".
		for (int i = 0; i < fixedWidth - theString.length(); i++) {
			blankString = blankString.concat(" ");
		}
		return (theString.concat(blankString)).substring(0, fixedWidth);
	}

	/**
	 * This method returns a String with spaces.
	 * The value is formatted and then padded with spaces
	 * @param value double
	 * @return String new string with spaces preceeded and length of returned string is
	 * equal to the total number of spaces
	 */
	public static String getSpacedString(double value) {
		return getSpacedString(getFormattedValue(value));
	}

	/**
	 * @param prevValue the value to format
	 * @return String containing the value with number of decimal places specified by the user
	 */
	public static String getFormattedValue(double prevValue) {
		return numberFormatter.format(prevValue);
	}

	/**
	 * This method will find the maximum of the row label size from all the elements in the table
	 * @param dataSets DataSetsAdapter
	 * @throws Exception if an error is generated while reading data from database
	 */
	private void calculateMaxRowLabelLength(DataSetsAdapter dataSets)
			throws Exception {
		// getting the data sets
		Vector data = dataSets.getDataSets(null, null);
		// The result starts from the dialog's row label length, so the header label always fits
		// its column.
		LabeledDataSetIfc dataSeries = null;
		// row label size is assinged the size of the row label in the dialog
		int length = tableDialogModel.getRowLabel().length();
		int checkSize = data.size();
		// check at most MAX_NO_ROW_LABEL_CHECKING data sets
		if (data.size() > MAX_NO_ROW_LABEL_CHECKING) {
			// Only the first MAX_NO_ROW_LABEL_CHECKING names are measured to bound the cost;
			// longer names further down are cut to this width.
			checkSize = MAX_NO_ROW_LABEL_CHECKING;
		}
		for (int i = 0; i < checkSize; i++) {
			dataSeries = (LabeledDataSetIfc) data.get(i);
			dataSeries.open();
			if(dataSeries.getName() != null) {
				if(dataSeries.getName().length() > length) {
					length = dataSeries.getName().length();
				}  
				dataSeries.close();
			}		
		}
		// printHeader and the row printing read this value, so it must be set before either one
		// runs.
		rowLabelSize = length;
	}

	
	/**
	 * prints the header portion of the table
	 */
	private void printHeader() {
		String singleQuote;
		/*
		 * Surround String values by double quotes in
		 * comma-separated files and by nothing in
		 * space-separated files
		 */
		if (fixedWidth) {
			singleQuote = "";
		} else {
			singleQuote = "\"";
		}
		String titleText = tableDialogModel.getTitleText();
		if (titleText != null && titleText.trim().length() != 0) {
			printer.println(singleQuote + titleText + singleQuote);
		}
		String subtitleText = tableDialogModel.getSubtitleText();
		if (subtitleText != null && subtitleText.trim().length() != 0) {
			printer.println(singleQuote + subtitleText + singleQuote);
		}
		// The blank line separates the title block from the table.
		printer.println();
		// if the number of independent dimensions is greater than 1 and the dimension name is set to Dummy, then exclude the column label
		if (dimensionSize > 1) {
			String columnText = tableDialogModel.getColumnLabel();
			// A column label ending in "Dummy" is left out.
			if (columnText != null && columnText.trim().length() != 0&& !columnText.endsWith("Dummy")) {
				printer.println(singleQuote + columnText + singleQuote);
			}
		}
		if (fixedWidth) {
			// No line break here: the column labels printed next go on the same line as the row
			// label.
			printer.print(getRowLabelSpacedString(tableDialogModel.getRowLabel(),rowLabelSize));// print the row label with spaces
		} else {
			printer.print("\"" + tableDialogModel.getRowLabel() + "\"");// surrounding row label with double quotes by default
		}
	}

	/**
	 * Method used to print Result Set dataSets
	 * @param dataSets (table holder) containing the data results
	 * @throws Exception when unable to read data
	 */
	public void printToFile(DaveDataSets dataSets) throws Exception {
		if (fixedWidth) {
			// In fixed-width mode, rowLabelSize has to be known before printHeader pads the row
			// label.
			calculateMaxRowLabelLength(dataSets);
		}
		printHeader();
		int i = 0;
		ResultSetDataSeries dataSeries = null;
		Vector labels = dataSets.getLabels();
		// print labels for two or more indpendent dimensions
		if (labels != null && dimensionSize >1) {
			// Each label is printed with its own leading delimiter, so the header line starts with
			// the row label and has no trailing delimiter.
			for (i = 0; i < labels.size(); i++) {
				printer.print(getPrintableString(labels.get(i).toString()));
			}
		} else if (dimensionSize == 1) {
			//surround with double quotes or space for space-separated files
			String colLabel = tableDialogModel.getColumnLabel();
			if (fixedWidth) {
				printer.print(delimiter + getSpacedString(colLabel));
			} else {
				printer.print(delimiter + "\"" + colLabel + "\"");
			}
		}
		printer.println();

		Vector data = dataSets.getDataSets(null, null);
		long startTime = System.currentTimeMillis();
		// get the values of the independent dimensions and check if they match with the label values
		// if they don't then eliminate the data points
		for (i = 0; i < data.size(); i++) {
			dataSeries = (ResultSetDataSeries) data.get(i);
			dataSeries.open();
			printer.print(getRowLabelPrintableString(dataSeries.getName()));
			int numElements = dataSeries.getNumElements();
			// check if the independent dimension values do not match the label values
			if (dataSeries instanceof LabeledResultSetDataSeries && checkLabels) {
				// In this branch labels must be non-null; it sets the number of columns in every
				// row.
				String[] elementsToPrint = new String[labels.size()];
				// Columns with no matching element keep "NaN", so every row has the same number of
				// cells.
				Arrays.fill(elementsToPrint, "NaN");
				String dataLabel = null;
				int labelIndex = -1;
				for (int j = 0; j < numElements; j++) {
					dataLabel = ((LabeledResultSetDataSeries) dataSeries).getLabel(j);
                    		            // if the independent dimension values match the label values , retrieve the data values
					labelIndex = Collections.binarySearch(labels, dataLabel);
					// The value is kept as text and parsed again below so that it goes through the
					// shared number formatter.
					if (labelIndex >= 0) {
						elementsToPrint[labelIndex] = dataSeries.getElement(j) + "";
					}
				}
				// if the independent dimension values do not match the label values , then set the data values as unknown
				for (int j = 0; j < labels.size(); j++) {
					try {
						// this is for all elements that are NaNs
						if (elementsToPrint[j].equals("NaN")) {
							printer.print(getPrintableString("NaN"));
						} else {
							//make each value a string and print separated by space or double quotes
							printer.print(getPrintableString(getFormattedValue(Double.parseDouble(elementsToPrint[j])) + ""));
						}
					} catch (Exception exc) {
						// if there are no elements to print , print the default value as NaN
						printer.print("NaN");
					}
				}
			} else {
				// print the elements for all the elements
				for (int j = 0; j < numElements; j++) {
					printer.print(getPrintableString(getFormattedValue(dataSeries.getElement(j))+""));
				}
			}
			printer.println();
			// The writer is closed after the footer, so each instance writes only one table.
			dataSeries.close();
		}
		// print the footer text which is the disclaimer from the user
		printer.println(tableDialogModel.getFooterText());
		printer.flush();
		printer.close();
		DaveUtils.printElapsedTime("Time for printDataSets= ", startTime,System.currentTimeMillis());
	}

	/**
	 * Method used to print DataSets table
	 * @param dataSets (table holder) (DataSetsAdapter)
	 * containing the data results
	 * @throws Exception when unable to read data
	 */
	public void printToFile(DataSetsAdapter dataSets, boolean isTranspose)
			throws Exception {

		if (fixedWidth) {
			calculateMaxRowLabelLength(dataSets);
		}
		printHeader();
		LabeledDataSetIfc dataSeries = null;
		Vector keys = dataSets.getDataSets(null, null);
		LabeledDataSetIfc oneDataSeries =null;
		if(keys != null) {
			// The labels of the first data set define the columns for every row.
			oneDataSeries = (LabeledDataSetIfc) keys.get(0);	
		}	
		Vector labels = new Vector();
		int numOfElements = 0;
		// A null data set list leaves oneDataSeries null, and the NullPointerException from open
		// is reported as "Error in opening the data set".
		try {
			oneDataSeries.open();
			numOfElements = oneDataSeries.getNumElements();
		} catch (Exception e) {
			throw new Exception("Error in opening the data set");
		}
		for (int i = 0; i < numOfElements; i++) {
			// the labels of the first data set are the labels for which the data values have to be retrieved.
			labels.add(oneDataSeries.getLabel(i));
		}
		int index = 0;
		// This will print the labels that have to be printed for more than one independent dimension.
		if (labels != null && dimensionSize > 1) {
			for (index = 0; index < labels.size(); index++) {
				if (fixedWidth) {
					printer.print(delimiter
						+ getSpacedString(labels.get(index).toString()));
				} else {
					printer.print(delimiter + "\""+ labels.get(index).toString() + "\"");
				}
			}
		}else if(dimensionSize == 1){
			String colLabel = tableDialogModel.getColumnLabel();
			//surround with double quotes or space for space-separated files
			if (fixedWidth) {
				printer.print(delimiter + getSpacedString(colLabel));
			} else {
				printer.print(delimiter + "\"" + colLabel + "\"");
			}
		}
		printer.println();

		Vector data = dataSets.getDataSets(null, null);
		Vector dataKeys = dataSets.getDataSetKeys(null, null);
		/*
		 * every key or dataName represents each parameter which may represent legend.
		 */
		for (index = 0; index < data.size(); index++) {
			dataSeries = (LabeledDataSetIfc) data.get(index);
			// Row names come from the key list at the same index, so keys and data sets must be in
			// the same order.
			String name = (String)dataKeys.get(index);
			dataSeries.open();			
			if (fixedWidth) {
				printer.print(getRowLabelSpacedString(name,rowLabelSize));
			} else {
				printer.print("\"" + name + "\"");
			}
			int numElements = dataSeries.getNumElements();
			boolean printed = false;
			for (int k = 0; k < labels.size(); k++) {
				printed = false;
				// The first element whose label equals the column label is printed, and any later
				// duplicate is ignored.
				for (int j = 0; j < numElements; j++) {
					if (dataSeries.getLabel(j).equals(labels.get(k).toString())) {
						if (fixedWidth) {
							printer.print(delimiter	+ getSpacedString(dataSeries.getElement(j)));
						} else {
							printer.print(delimiter + "\""
									+ TableCreator
											.getFormattedValue(dataSeries
													.getElement(j)) + "\"");
						}
						printed = true;
						break;
					}
				}
				if(!printed){
					if (fixedWidth) {
						printer.print(delimiter + getSpacedString("NaN"));
					} else {
						// Missing values are not quoted in comma-separated output, unlike matched
						// values.
						printer.print(delimiter + "NaN");
					}
				}
			}
			printer.println();
			dataSeries.close();
		}
		printer.println(tableDialogModel.getFooterText());/*get the disclaimer from the tableDialogModel*/
		printer.flush();
		printer.close();
	}
	
	/**
	 * This method will return a string to be printed. The string will be surrounded by double quotes if
	 * the table format is comma-separated
	 * @param valueToPrint is the string which has to be printed
	 * @return string with valueToPrint surrounded by spaces or double quotes & preceded by the delimiter specified
	 */
	private String getPrintableString(String valueToPrint){
		if(fixedWidth){
			return delimiter + getSpacedString(valueToPrint);
		}else{
			// The delimiter comes before the value, so cells need no trailing separator.
			return delimiter + "\"" + valueToPrint + "\"";
		}
	}
	
	/**
	 * This method will return the row label to be printed. The row label has to be padded with 
	 * space characters if the table format is space-separated and surrounded by double quotes otherwise.
	 * @param valueToPrint is the row label.
	 * @return the row label surrounded with space characters or double quotes
	 */
	private String getRowLabelPrintableString(String valueToPrint){
		if(fixedWidth){
			return getRowLabelSpacedString(valueToPrint, rowLabelSize);
		}else{
			return "\"" + valueToPrint + "\"";
		}
	}
} // class TableCreator
