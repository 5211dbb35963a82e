/*
 * Turns a delimited person summary text file into database-style rows. The constructor positions a
 * reader on the "Person" header. Each getNextStringRow call then splits one data line into a
 * 28-column person row, which it returns, and a 12-column results row, which it keeps for
 * getResults. Column names and SQL-style types come from lazily built arrays whose positions match
 * each other and the row layout. A run ID taken from the file's modification time and the
 * constructor's identifiers are stamped onto every row.
 */
package gov.zenleza.trim.expo.inhalation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Reads a person summary file row by row and provides the person data rows
 * and result rows, together with their column names and column types.
 */

public class ApexPSumDataRowProvider {

	private BufferedReader reader = null;

	/**
	 * Holds the last line read, and becomes null once the end of the data is reached.
	 */
	public String line = null;
	
	private String popdb;

	String[] columnNames = null;
	String[] resultsNames = null;
	String[] racesNames = null;
	String filename = null;
	String delimiter = ",";
	
	String[] fixedNames;
	int[] positions;
	
	String chemical_num = null;
	String studyAreaID = null;
	String facilityID = null;
	String sourceTypeID = null;
	String risk_timestep = null;
	
	private String[] results = null;
	private String[] raceNames = null;
	
	private String[] colTypes = null;
	private String[] resultsColTypes = null;
	private String[] racesColTypes = null;



	/**
	 * Constructor; opens the file and skips ahead to the "Person" header line.
	 * 
	 * @throws Exception
	 */
	public ApexPSumDataRowProvider(String filename, String delimiter
	                    , String chemical_num
                        , String risk_timestep
                        , String popdb
                        , String studyAreaID
                        , String facilityID
                        , String sourceTypeID) throws Exception {
		
		this.filename = filename;
		this.chemical_num = chemical_num;
		this.risk_timestep = risk_timestep;
		this.studyAreaID = studyAreaID;
		this.facilityID = facilityID;
		this.sourceTypeID = sourceTypeID;

		// A null delimiter keeps the default comma.
		if (delimiter != null)
			this.delimiter = delimiter;
		this.popdb = popdb;

		reader = new BufferedReader(new FileReader(filename));
		
		line = reader.readLine();
		// Leaves line holding the header, so the first row read is the line after it. The file
		// must contain a line that starts with "Person" after leading blanks.
		while (!line.trim().startsWith("Person"))
			line = reader.readLine();
	}

	/**
	 * Get the column names in this row
	 * 
	 * @return String[]
	 * @throws Exception
	 */
	public String[] getColumnNames() throws Exception {
		return getFixedNames();
	}
	
	public String getName () {
		return filename;
	}

	/**
	 * Get the next row of the table
	 * 
	 * @return String[]
	 * @throws Exception
	 */
	public String[] getNextStringRow() throws Exception {

		String[] retval = null;
		StringTokenizer st = null;

			// Types are indexed one ahead of the token number because slot 0 of the row holds the
			// run ID.
			String[] columnTypes = getColumnTypes();
			    
			if (line != null)
			{			

				if (reader == null)
				{
					reader = new BufferedReader(new FileReader(filename));
					line = reader.readLine();
				}
				
				// Row sizes come from fixedNames and resultsNames, which only getFixedNames (or
				// getColumnNames) and getResultsFixedNames fill, so those must be called before
				// this method.
				retval = new String[fixedNames.length];
				
				line = reader.readLine();
				// skip comment lines
				while (line != null && line.startsWith("!"))
					line = reader.readLine();
				// At end of file the reader is closed and dropped, and null is returned to signal
				// that no rows remain.
				if (line == null) {
					reader.close();
					reader = null;
					return retval = null;
				}
				
				results = new String[resultsNames.length];
				
				// StringTokenizer merges consecutive delimiters, so an empty field yields no token
				// and shifts every later value one column left.
				st = new StringTokenizer(line, delimiter);					
				int i = 0;
				String token = null;
				
				// the first 26 tokens are person data, the rest are results
				while (st.hasMoreTokens()) {
					token = st.nextToken().trim();
					// Tokens 0-25 fill person slots 1-26, and tokens from 26 on fill results from
					// slot 2. A 31-token line therefore fills _Events through MaxDose (results
					// slots 2-6).
					if (i < 26) {
						// Tokens 10-14 land in the BOOL columns Empl through ACCar. A value
						// starting with "No" becomes "0" and anything else becomes "1", so "Yes"
						// becomes "1".
						if (columnTypes[i+1].equals("BOOL")) {
						if (token.startsWith("No"))
							retval[i+1] = "0";
						else //all other entries will be 1
							retval[i+1] = "1";
						}
						else 
							retval[i+1] = token;
					}
					else
						results[i-24] = token;

					i++;
				}
			}		
		
		// The file's last-modified time in milliseconds, which is the same for every row of the
		// file. substring(4) drops its first four digits, so "1234567890123" becomes "567890123".
		String runId = new StringBuffer(String.valueOf(new File(filename).lastModified())).toString();
		retval[0] = runId.substring(4);
		// PersonID is written as the literal text NULL; the results PersonID stays NULL until
		// getResults(int) sets it.
		retval[27] = "NULL";

		results[0] = runId.substring(4);	
		results[1] = "NULL";
		// Slots 7-11 always come from the constructor arguments and overwrite anything the line
		// put there.
		results[7] = chemical_num;
		results[8] = risk_timestep;
		results[9] = studyAreaID;
		results[10] = facilityID;
		results[11] = sourceTypeID;
		
		return retval;
	}

	public String[] getResults() {
		return results;
	}

	public String[] getResults(int entryNum) {
		String[] results = getResults();
		// Writes into the same array that getResults returns, not a copy, so the number stays
		// until the next row is read; getResults(5) sets PersonID to "5".
		results[1] = new StringBuffer(String.valueOf(entryNum)).toString();
		return results;
	}
	
	/**
	 * Built once and cached, with types aligned to getFixedNames: 0-8 INTEGER, Gender VARCHAR(10),
	 * Race TINYINT, 11-15 BOOL, 16-26 DOUBLE and PersonID INTEGER.
	 */
	public String[] getColumnTypes() {
		if (colTypes != null) return colTypes;
		colTypes = new String[28];
		int i;
		for (i = 0; i < 9; i++) colTypes[i] = "INTEGER";
		colTypes[i] = "VARCHAR(10)";  i++;
		colTypes[i] = "TINYINT";      i++;
		for (; i < 16; i++) colTypes[i] = "BOOL";
		for (; i < 27; i++) colTypes[i] = "DOUBLE";
		colTypes[i] = "INTEGER";
		return colTypes;
	}

	/**
	 * Aligned with getResultsFixedNames: RunID, PersonID and _Events are INTEGER, the four
	 * exposure and dose values are DOUBLE, and the five identifiers are INTEGER.
	 */
	public String[] getResultsColumnTypes() {
		if (resultsColTypes != null) return resultsColTypes;
		resultsColTypes = new String[12];
		int i;
		for (i = 0; i < 3; i++) resultsColTypes[i] = "INTEGER";
		for (; i < 7; i++) resultsColTypes[i] = "DOUBLE";
		for (; i < 12; i++) resultsColTypes[i] = "INTEGER";
		return resultsColTypes;
	}

	public String[] getRacesColumnTypes() {
		if (racesColTypes != null) return racesColTypes;
		racesColTypes = new String[3];
		racesColTypes[0] = "TINYINT";
		racesColTypes[1] = "CHAR(5)";
		racesColTypes[2] = "VARCHAR(100)";
		return racesColTypes;
	}	

	public String[] getFixedNames() {
		// Returns the cached array after the first call; its length sets the person row size.
		if (fixedNames != null) return fixedNames;
		
		fixedNames = new String[28];
		
		fixedNames[0] = "RunID";
		fixedNames[1] = "recnum";
		fixedNames[2] = "HSect";
		fixedNames[3] = "WSect";
		fixedNames[4] = "HDis";
		fixedNames[5] = "WDis";
		fixedNames[6] = "Zone";
		fixedNames[7] = "DGRP";
		fixedNames[8] = "Age";
		fixedNames[9] = "Gender";
		fixedNames[10] = "Race";
		fixedNames[11] = "Empl";
		fixedNames[12] = "Stove";
		fixedNames[13] = "Pilot";
		fixedNames[14] = "ACHom";
		fixedNames[15] = "ACCar";
		fixedNames[16] = "Height";
		fixedNames[17] = "Weight";
		fixedNames[18] = "Hemoglob";
		fixedNames[19] = "Diffus";
		fixedNames[20] = "RMR";
		fixedNames[21] = "BloodVol";
		fixedNames[22] = "Endgn1";
		fixedNames[23] = "Endgn2";
		fixedNames[24] = "VEinter";
		fixedNames[25] = "VEslope";
		fixedNames[26] = "VEresid";

		fixedNames[27] = "PersonID";

		return fixedNames;
	}

	public String[] getResultsFixedNames() {
		if (resultsNames != null) return resultsNames;
		resultsNames = new String[12];
		resultsNames[0] = "RunID";
		resultsNames[1] = "PersonID";
		resultsNames[2] = "_Events";
		resultsNames[3] = "AvgExp";
		resultsNames[4] = "AvgDose";
		resultsNames[5] = "MaxExp";
		resultsNames[6] = "MaxDose";
		resultsNames[7] = "chemical_num";
		resultsNames[8] = "risk_timestep";
		resultsNames[9] = "StudyAreaID";
		resultsNames[10] = "FacilityID";
		resultsNames[11] = "SourceTypeID";		
		return resultsNames;
	}
	
	public String[] getRacesFixedNames() {
		if (racesNames != null) return racesNames;
		racesNames = new String[3];
		racesNames[0] = "RaceID";
		racesNames[1] = "ShortDesc";
		racesNames[2] = "RaceDesc";
		return racesNames;
	}
	
	/**
	 * Commas, periods and '#' become spaces, backslashes become '/', and then every space becomes
	 * '_'; "St. Louis, MO" becomes "St__Louis__MO".
	 */
	public String clean(String dirtyStr) {
		String cleanStr = dirtyStr.replace(',', ' ');
		cleanStr = cleanStr.replace('.', ' ');
		cleanStr = cleanStr.replace('#', ' ');
		cleanStr = cleanStr.replace('\\', '/');
		return cleanStr.replace(' ', '_');
	}
	
	public void close() throws Exception {
		// The reader is already null once the data has run out, because getNextStringRow closed it
		// then.
		if (reader != null) reader.close();
	}
}
