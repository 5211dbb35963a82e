/*
 * Loads HAPEM exposure text files into relational tables over JDBC: each file's header settings
 * first, then one row per person and source from its data lines. setHapemData opens the file and
 * hands the reader to getHeaderData. That method reads the header up to the CENSUS line, parses
 * labelled key=value entries into fields, checks them against earlier files, and registers age
 * bins, demographic groups, the file, output units and source types. setHapemData then reopens the
 * file, skips to the CENSUS line and passes every later line to processDataLines. processDataLines
 * fills the state, county and hsect tables and inserts persons rows. Instance fields carry header
 * values and previous-line state between calls, so getHeaderData must run before the data lines of
 * each file. hsectOld, stateOld, countyOld and numHsects are static and shared by every instance.
 * Most failures print to standard error and then either skip the file or end the JVM with
 * System.exit(1).
 */
package gov.zenleza.trim.expo.HapemProc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is for writing the HAPEM files data
 * to a database. 
 */

/**
 *   This class writes data from the HAPEM input files to 
 *   a database. 
 */

public class HapemDataProcessor
{

	//record number for persons table
	private int personNumber;

	//state, county, and hstect values for querying DB
	private static String hsectOld, stateOld, countyOld;
	/**
	 * ID of the hsectTable row for the current tract. It is only looked up again when the hsect
	 * string changes, so consecutive lines of one tract reuse it.
	 */
	private int hsectID;
	/**
	 * Demographic group of the previous data line. 0 means no line has been seen yet, which forces
	 * a person-number lookup in a state run.
	 */
	private int demo_grpOld;

	//urban_rural_id: string and id values
	private String urban_rural_string;
	/**
	 * Set to 1 when hapem_info marks a newly inserted county "U", otherwise 2. It is written into
	 * every persons row, so it keeps the value of the last county that updateCountiesTable
	 * inserted.
	 */
	private int urban_rural_id;

	//for processing the control database file
	private int numSourceCategories;

	//for tracking the  number of hstects
	private static double numHsects;

	//for HAPEM2 runs
	//HAPEM 2 header data fields:
	private String state = "", Saroad = "", Pollutant = "", AQUnits;
	/**
	 * Header values filled by getHeaderData. All of them are stored in the files table and
	 * compared by checkHeaderValues. numOutdoor also fixes how many data columns count as outdoor
	 * sources.
	 */
	private int state_id, county_id, AQYear, numOutdoor, rand_act, rand_micro, rand_AQ, num_indoor_prod, num_indoor_mat, num_indoor_combust, num_vehicle, EPA_region_indoor;
	private int replicates, demoGrpCount;

	//other variables for processing the HAPEM 2 data file
	private boolean personNumFound, stateRun;
	/**
	 * exposureDatasizeOld is the token count of the previous data line, 0 before the first.
	 * numIndoorSources is added to by getHeaderData; any value above 0 switches the data lines and
	 * source types to the layout with an indoor total.
	 */
	private int exposureDatasizeOld, numIndoorSources;

	private String myUsername, myPassword;

	//constructor
	public HapemDataProcessor(String username, String password)
	{

		super();
		//initialize class variables
		hsectOld        = "previous";
		stateOld        = "previous";
		countyOld = "previous";
		urban_rural_string = "N"; 
		// Default rural id that pairs with the "N" string until a county lookup says otherwise.
		urban_rural_id = 2;
		boolean personNumFound = false;
		stateRun = false;
		demo_grpOld = 0;
		// 0 lets the first data line pass the column-count check whatever its width.
		exposureDatasizeOld = 0;
		numIndoorSources = 0;
		myUsername = username;
		myPassword = password;
	}

	/**
	 * Builds a scroll-insensitive, read-only statement, so callers can call absolute() and first()
	 * on the result. Every parameter is bound as a string in array order at index p + 1, because
	 * JDBC parameters start at 1. The statement is left open and is reached through the ResultSet.
	 */
	private PreparedStatement prepareWith(Connection conn, String sql, String[] params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		for(int p = 0; p < params.length; p++){
			ps.setString(p + 1, params[p]);
		}
		return ps;
	}

	/**
	 * Runs a parameterised query. The statement stays open until the caller closes
	 * results.getStatement().
	 */
	private ResultSet queryWith(Connection conn, String sql, String[] params) throws SQLException
	{
		return prepareWith(conn, sql, params).executeQuery();
	}

	/**
	 * Runs an insert or update with string parameters and closes the statement. An SQLException is
	 * only printed, so callers carry on as though the write succeeded.
	 */
	private void updateWith(Connection conn, String sql, String[] params)
	{
		try{
			PreparedStatement ps = conn.prepareStatement(sql);
			for(int p = 0; p < params.length; p++){
				ps.setString(p + 1, params[p]);
			}
			ps.executeUpdate();
			ps.close();
		}catch(SQLException e){
			System.err.println("Error when trying to update database: " + e);
		}
	}

	// Major methods
	// (1)  HAPEM setup
	/**
	 * Description:
	 *   Sets the hapem data in a database
	 * 
	 */
	public void setHapemData(Connection bConn, String HapemFile,  boolean firstFile, Vector VectorSaroad, Vector VectorCAS, int demo_Count, String HapemInfoDB, Connection connHapemInfoDB, int fileCount)
	{

		String a_query = "";
		// One manager serves the whole file and is passed to every helper for the queries that
		// take no bound parameters.
		HapemDatabaseManager hapemDB = new HapemDatabaseManager();
		String delimiter1 = "\\", delimiter2 = "[";

		BufferedReader reader = null;

		try {
			System.out.println ("HapemFile = " + HapemFile);
			// A missing file ends the whole program rather than skipping to the next file.
			reader = new BufferedReader(new FileReader(HapemFile));
		}catch(FileNotFoundException e) {
			System.err.println("File Not Found =  " + HapemFile);
			System.exit(1);
		}
		String line = null;
		try {
			// This read consumes the file's first line before getHeaderData gets the reader, so
			// header scanning starts at the second line.
			line = reader.readLine();
		}catch(IOException e) {
			System.err.println("error reading =  " + HapemFile);
			System.exit(1);
		}

		//Process header - HAPEM 2
		int headerQuality = 0;
		// getHeaderData reads the header, validates it, writes the lookup tables and returns 1 on
		// any failure. On success it has already closed the reader.
		headerQuality = getHeaderData(HapemFile, bConn, hapemDB, reader, HapemInfoDB);

		//close buffered reader
		try {
			// Closing here also covers the early returns in getHeaderData that leave the reader
			// open. Closing an already closed BufferedReader has no effect.
			reader.close();
		}catch(IOException e) {
			System.err.println("error closing=  " + HapemFile);
			System.exit(1);
		}

		// A failed header skips all data rows of this file. The checks that can fail run before
		// the files row is written, so such a file is not recorded in the files table.
		if (headerQuality == 1){

			System.err.println("Did not process " + HapemFile);
			return;

		}

		//set runID
		int runID = 1;

		//initialize for HAPEM 2 version...

		//HAPEM 2
		//locate the cas and saroad numbers of the chemical			    					
		boolean casFound = false;

		String CAS = "";
		// CAS and SAROAD are taken from the caller's vectors at position fileCount, so both
		// vectors must be in the same order as the files.
		CAS = VectorCAS.get(fileCount).toString();
		casFound = true;

		//HAPEM
		//query DB to see if SAROAD has been added to chemicals table
		int SAROADfound = 0;					
		// SAROADfound ends up as the first column of the last matching row, or stays 0 when no
		// chemical with that SAROAD exists.
		a_query =   "select * from chemicals where SAROAD = ?";

		try{
			ResultSet results = queryWith(bConn, a_query, new String[]{VectorSaroad.get(fileCount).toString()});
			while(results.next()){
				SAROADfound = results.getInt(1);
			}
		}catch(SQLException sqle){
			System.err.println("Error when trying to query chemicals: " + sqle);
			System.exit(1);
		}

		//add the SAROAD info to DB
		if(SAROADfound == 0){
			// A new chemical gets the vector's CAS and SAROAD together with the Pollutant name
			// parsed from the header.
			a_query = "insert into chemicals set CAS = ?, SAROAD = ?, Pollutant = ?";

			updateWith(bConn, a_query, new String[]{VectorCAS.get(fileCount).toString(), VectorSaroad.get(fileCount).toString(), Pollutant});
			a_query = "";

		}


		if(!casFound){

			System.err.println("Error in control file - processing SAROAD and CAS numbers");

		}

		// extract the chemNumber from the DB:  
		//get the chemical_num (int)

		String queryDB = "select chemical_num from chemicals where SAROAD = ?";
		int chemNum = 0;

		try{
			// The chemical number is looked up by the SAROAD read from the file header.
			ResultSet results = queryWith(bConn, queryDB, new String[]{Saroad});


			ResultSetMetaData metadata = results.getMetaData();



			metadata.getColumnName(1);

			// absolute(1) needs the scrollable statement made by prepareWith. If no row matches,
			// getInt throws and the program exits.
			results.absolute(1); 

			chemNum = results.getInt(1);
		}catch(SQLException sqle){
			System.err.println("Error when trying to retrieve chemical_num value: " + sqle);
			System.exit(1);
		}

		try {
			// Reopening restarts at the top of the file, however far the header scan went.
			reader = new BufferedReader(new FileReader(HapemFile));
		}catch(FileNotFoundException e) {
			System.err.println("File Not Found =  " + HapemFile);
			System.exit(1);
		}
		line = null;
		int psn = -1;

		//skip the header up to the CENSUS line
		while (psn < 0){
			try {
				line = reader.readLine();
				psn = line.indexOf("CENSUS");
			}catch(IOException e) {
				System.err.println("error reading =  " + HapemFile);
				System.exit(1);
			}
		}

		// Each remaining line goes to processDataLines. The loop ends when readLine returns null
		// at end of file.
		while (line != null){


			try {
				line = reader.readLine();
			}catch(IOException e) {
				System.err.println("Error occured while reading " + HapemFile);
				System.exit(1);
			}

			if (line != null){

				//Process data lines
				processDataLines(line, bConn, connHapemInfoDB, hapemDB, chemNum, runID, firstFile, HapemFile);
			}

		}

		return;
	} //end method


	// (2)  Process data lines
	/**
	 * Description:
	 *   Processes lines of data from HAPEM files
	 * 
	 * param:  String line, Connection bConn, Connection connHapemInfoDB, HapemDatabaseManager hapemDB, int chemNum, int runID, boolean firstFile, String hapemDatFile
	 * returns: void
	 */
	public void processDataLines(String line, Connection bConn, Connection connHapemInfoDB, HapemDatabaseManager hapemDB, int chemNum, int runID, boolean firstFile, String hapemDatFile)
	{

		String a_query = null, temp = null, queryDB = null;
		double AvgExp = 0.0; 
		String hsect = "";

		//HAPEM 2 dataline variables below
		StringTokenizer st = new StringTokenizer(line, " ");
		Vector exposureData = new Vector();
		while(st.hasMoreTokens()){
			exposureData.add(st.nextToken());
		}

		state  = exposureData.get(0).toString().trim();
		String county = exposureData.get(1).toString().trim();
		String tract = exposureData.get(2).toString().trim();

		//hstect format statecountytract
		hsect = state +  county +  tract;

		//write the state_id and a county_id entry to the DB
		//counties and states tables are set if necessary
		if(!countyOld.equalsIgnoreCase(county)){
			updateCountiesTable(hapemDB, bConn, connHapemInfoDB, state, county);
		}

		if(!stateOld.equalsIgnoreCase(state)){
			// updateStateTable keys the states table on the header's state_id, not on the state
			// token passed in.
			updateStateTable(hapemDB, bConn, connHapemInfoDB, state, county);

		}

		//get demo_grp
		int demo_grpInt = 0;
		String demo_grp = exposureData.get(3).toString().trim();

		try{
			// An unparsable group is reported and left at 0. Processing continues, and 0 then goes
			// into the lookups and the persons rows.
			demo_grpInt = Integer.parseInt(demo_grp);
		}catch(Exception e){
			System.err.println("Error in HAPEM file encountered with group number." + e);
		}

		//test for valid group number and set raceID field
		int raceID = 0;
		// raceID stays 0 when the group is not in demo_grp; when several rows match, the last one
		// wins.
		String query = "select RaceID from demo_grp where demo_grp=" +  demo_grpInt;
		try{
			ResultSet rs = hapemDB.exeQueryDB(bConn, query);

			while(rs.next()){
				raceID = rs.getInt("RaceID");
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query demo_grp table: " +  e);
			System.err.println("demo_grp =" + demo_grp);
			System.exit(1);
		}

		//get population factor
		double pop_factorDouble = 0.0;
		try{
			// An unparsable population factor is reported and stays 0.0.
			pop_factorDouble = Double.parseDouble(exposureData.get(4).toString());
		}catch(Exception e){
			System.err.println("Error in HAPEM file encountered with population factor." + e);
		}	    	

		int i = 0;
		// The hsect string is inserted first if absent, so the ID lookup below can find it.
		updateHsectTable(hsect, bConn, hapemDB);

		//query the DB for the hsect value
		//get hsect ID for query 
		ResultSet results = null;

		// The lookup only runs when the tract changes. numHsects is bumped here on each successful
		// lookup and also in updateHsectTable on each insert.
		if(!hsect.equalsIgnoreCase(hsectOld)){

			queryDB = "select hsect from hsectTable where hsectString = ?";

			try{
				results = queryWith(bConn, queryDB, new String[]{hsect});

				if(results.next()){

					//get the value of the hsect ID from the DB
					hsectID = results.getInt(1);
					a_query = "";  	    			
					numHsects++;
				}
				results.getStatement().close();

			}catch(SQLException sqle){
				System.err.println("Error when trying to query hsectTable: " + sqle);
				System.exit(1);
			}

		}


		//sum up outdoor sources for the outdoor total...
		int totalSources = exposureData.size() - numOutdoor - 1 - 5;

		double totalOutdoor = 0.0; 
		// Sums columns 5 through 5 + numOutdoor, which is numOutdoor + 1 columns. For example,
		// numOutdoor 3 sums columns 5, 6, 7 and 8.
		int finalColumn = 5 + numOutdoor + 1; 

		for(int k = 5  ; k < finalColumn ; k++){

			try{

				// A token that fails to parse is reported and left out of the sum.
				totalOutdoor = totalOutdoor + Double.parseDouble(exposureData.get(k).toString());
			}catch(Exception e){

				System.err.println("Error in HAPEM file encountered in calculating sum for outdoors sources." + e);
			}
		}

		//sum up indoor sources for the indoor total

		double totalIndoor = 0.0; 

		//only if there are indoor sources

		if(numIndoorSources > 0){

			// Sums from column 5 + numOutdoor + 1 up to, but not including, the last column. For
			// example, a 14-token line with numOutdoor 3 sums columns 9 through 12.
			for(int j = (5 + numOutdoor + 1) ; j < exposureData.size() - 1 ; j++){

				try{

					totalIndoor = totalIndoor + Double.parseDouble(exposureData.get(j).toString());
				}catch(Exception e){

					System.err.println("Error in HAPEM file encountered: Calculating sum for indoor sources." + e);
				}
			}
		}

		// The width is recorded before the vector is edited below. This unedited width is what the
		// next line is compared against.
		int exposureDataNew = exposureData.size();

		//set the total of indoor and outdoor if there are indoor sources
		if(numIndoorSources > 0){

			// With indoor sources, the last two columns are overwritten with the outdoor and
			// indoor totals. This matches the "Total Outdoor" and "Total Indoor" names that
			// updateSourceTypes puts last.
			exposureData.set(exposureData.size() - 2, Double.toString(totalOutdoor));
			exposureData.set(exposureData.size() - 1, Double.toString(totalIndoor));

			//else set total outdoor if no indoor sources
		}else{

			// Without indoor sources, column 5 + numOutdoor + 1 becomes the outdoor total and the
			// vector is cut just after it. For example, numOutdoor 3 sets column 9 to the total
			// and leaves size 10, so columns 5 to 9 are written as sources 1 to 5.
			exposureData.set(5 + numOutdoor + 1, Double.toString(totalOutdoor));
			exposureData.setSize(5 + numOutdoor + 1 + 1);
		}

		//check number of files for state.  if more than one file, set stateRun and reset personNumFound
		query = "select count(*) from files where state_id = " + state_id;

		int stateCount = 0;
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();
			stateCount = results.getInt(1);
			if(stateCount > 1){

				stateRun = true;
				personNumFound = false;
			}
			query = "";
		}catch(SQLException sqle){
			System.err.println("Error when trying to query persons table for state_id: " + sqle);
			System.exit(1);
		}

		//get persons value for the first row
		if(!personNumFound){

			//multiple file test
			if(stateRun && (demo_grpInt != demo_grpOld || demo_grpOld == 0)){

				personNumber = getPersonNumber(hapemDB, bConn, demo_grpInt, hsectID);

			}

			//single file test - run each demo group separately
			if(!stateRun){

				personNumber = getPersonNumber(hapemDB, bConn, demo_grpInt, hsectID);

			}

		}

		int sourceNum = 0;

		//check if data size is the same as before
		//if not exit with message
		if(exposureDatasizeOld == 0 || exposureDatasizeOld == exposureDataNew){

			for(int x=5; x< exposureData.size(); x++){

				// The source number is the column minus 4, so column 5 is source 1, in the same
				// order updateSourceTypes inserts the source names.
				sourceNum = x - 5 + 1;

				try{

					AvgExp = Double.parseDouble(exposureData.get(x).toString());
				}catch(Exception e){

					System.err.println("Check HAPEM input file:  " + "Error encountered in reading exposure values." + e);
				}

				if(personNumber == 1){
				}

				// One persons row per source column. All values except the source and exposure
				// come from this line, the header fields or the lookups above.
				a_query = "insert into persons set RunID = " + runID + ", person = " + personNumber + ", RaceID = " + raceID + 
					", chemical_num = " + chemNum + ", hsect = " + hsectID + ", state_id = " +  state_id + ", county_id = " + county_id  +
					", urban_rural_id = '" + urban_rural_id + "',  SourceTypeID = " + sourceNum +  ", risk_timestep = " + AQYear +
					", demo_grp = " + demo_grpInt +  ", pop_factor = " + pop_factorDouble  +", AvgExp = " + AvgExp;

				//do not write any entries with an expsure value of 0
				if(AvgExp > 0){

					hapemDB.exeUpdateDB(bConn, a_query);
				}

				a_query = "";

			} //end of for loop for writing exposure values to persons table

		}else{

			System.err.println("Error in HAPEM file (line of data may be incomplete): " + hapemDatFile);
			System.err.println("Corrupted database");
			System.exit(1);
		}

		a_query = "";

		//increment personNumber
		personNumber++;

		//set old variable values
		hsectOld = hsect;
		demo_grpOld = demo_grpInt;
		stateOld = state;
		countyOld = county;

		exposureData.removeAllElements();
		// Saved for the width check on the next line.
		exposureDatasizeOld = exposureDataNew;

		exposureData.removeAllElements();

	}

	/**
	 * Adds the combined state, county and tract string to hsectTable if it is not there yet. Each
	 * insert also counts toward numHsects.
	 */
	public void updateHsectTable(String hsect, Connection bConn, HapemDatabaseManager hapemDB)
	{

		String queryDB = "", a_query = "";
		boolean entry = false;

		queryDB = "select hsect from hsectTable where hsectString = ?";

		try{

			ResultSet results = queryWith(bConn, queryDB, new String[]{hsect});
			// Only the existence of a row matters here. The statement is closed straight away.
			entry = results.next();
			results.getStatement().close();

			//if hsect is not found, add it to the hsectTable
			if(!entry){

				a_query = "insert into hsectTable set hsectString = ?";
				updateWith(bConn, a_query, new String[]{hsect});
				a_query = "";    		    	
				numHsects++;		    	
			}


		}catch(SQLException sqle){
			System.err.println("Error when trying to query hsectTable: " + sqle);
			System.exit(1);
		}

		return;

	}

	//Process header info for HAPEM 2
	public int getHeaderData(String HapemDatFile, Connection bConn, HapemDatabaseManager hapemDB, BufferedReader reader, String TractDB){

		int retVal = 0, lineCount = 0;

		// "temp" and -99999 mark values not yet read. The integer markers are always overwritten
		// below, because getIntHeaderValue returns -11 when a label is missing or unparsable, and
		// -11 is what the validity check tests.
		Saroad = "temp";
		Pollutant = "temp";
		AQYear = -99999;			

		numOutdoor = -99999;
		rand_act = -99999;			
		rand_micro = -99999;			
		rand_AQ = -99999;			
		num_indoor_prod = -99999;			
		num_indoor_mat = -99999;			
		num_indoor_combust = -99999;			
		num_vehicle = -99999;			
		EPA_region_indoor = -99999;			
		replicates = -99999;			
		demoGrpCount = -99999;		
		AQUnits = "temp";

		Vector headerLines = new Vector();


		//store the header lines in a vector and break out for CENSUS
		String myLine = "temp";
		//read in first 50 lines check for a problem
		//return code of 1 if readLine ever returns a null
		//check for each required header line
		//call UpdateDemoAgeBins
		//close reader file
		int foundCensus = 0;

		// At most 50 lines are read. A null before that means the header ended early; 1 is
		// returned and the caller closes the reader.
		while(lineCount < 50){

			try{

				myLine = reader.readLine();

				lineCount++;

				if(myLine == null){

					System.err.println("Invalid header found: " + HapemDatFile);
					retVal = 1;
					return retVal;
				}

				headerLines.add(myLine);

				// The loop only stops when CENSUS appears after the first character, so a line
				// starting with CENSUS does not end the scan.
				foundCensus = myLine.indexOf("CENSUS");
				if(foundCensus > 0){

					break;
				}

			}catch(IOException e){

				System.err.println("error reading header of " + HapemDatFile);
				System.exit(1);
			}		
		} 

		//get variables with numeric values

		int psn = -1;
		String headerInfo = "";
		int found = 0;
		boolean integer = true;

		//state_id
		state_id = getIntHeaderValue(headerLines, "State fips");

		//Saroad
		Saroad = getStringHeaderValue(headerLines, "SARO");

		//Pollutant
		Pollutant = getStringHeaderValue(headerLines, "Pollutant");

		//AQUnits
		AQUnits = getStringHeaderValue(headerLines, "Air Quality Data Units");

		//AQYear
		AQYear = getIntHeaderValue(headerLines, "Year of Air Quality Data");

		//numOutdoor
		numOutdoor = getIntHeaderValue(headerLines, "Outdoor Air Source Categories");

		//rand_act
		rand_act = getIntHeaderValue(headerLines, "Random Seed for Activity Pattern");			

		//rand_micro
		rand_micro = getIntHeaderValue(headerLines, "Random Seed for Micro Factors");			

		//rand_AQ
		rand_AQ = getIntHeaderValue(headerLines, "Random Seed for Air Quality Data");			

		//num_indoor_prod
		num_indoor_prod = getIntHeaderValue(headerLines, "Total indoor product sources");			

		//num_indoor_mat
		num_indoor_mat = getIntHeaderValue(headerLines, "Total indoor material sources");					

		//num_indoor_combust
		num_indoor_combust = getIntHeaderValue(headerLines, "Total indoor combustion sources");						

		//num_vehicle
		num_vehicle = getIntHeaderValue(headerLines, "Vehicle emission in resid. garage");								

		//EPA_region_indoor
		EPA_region_indoor = getIntHeaderValue(headerLines, "EPA Region of Indoor Add Files");		

		// Only the material, combustion and vehicle counts go into the indoor total; indoor
		// products are stored but not counted. The result is added to the field's existing value
		// rather than replacing it.
		numIndoorSources = numIndoorSources + num_indoor_mat + num_indoor_combust + num_vehicle;		

		//demoGrpCount
		demoGrpCount = getIntHeaderValue(headerLines, "Total Demographic Groups");			

		//replicates							
		replicates = getIntHeaderValue(headerLines, "Total Replicates for each group");		

		//verify that all requried header data is present
		if(Saroad.equals("temp") || Pollutant.equals("temp") || AQYear == -11 || numOutdoor == -11 || rand_act == -11 || rand_micro == -11 || rand_AQ == -11 || num_indoor_prod == -11 || num_indoor_mat == -11 || num_indoor_combust  == -11 || num_vehicle == -11 || EPA_region_indoor == -11 || replicates == -11 || demoGrpCount == -11 || AQUnits.equals("temp")){
			System.err.println("Invalid Header:  File not processed " + HapemDatFile);
			retVal = 1;
			return retVal;

		} 

		// close buffered reader
		try{

			// The reader is closed here on the success path.
			reader.close();			
		}catch(IOException e){

			System.err.println("Error closing =  " + HapemDatFile);
			System.exit(1);
		}			

		//check for header inconsistency with other files previously run
		retVal = checkHeaderValues(bConn, hapemDB, HapemDatFile);

		if(retVal == 1){

			System.err.println("Hapem File Not Processed.");
			return retVal;	
		}	    			

		//update age bins and demo groups tables for HAPEM 2
		retVal = UpdateDemoAgeBins(bConn, hapemDB, headerLines);

		if(retVal == 1){

			System.err.println("Hapem File Not Processed.");
			return retVal;	
		}	   		

		//update the files table
		updateFilesTable(HapemDatFile, hapemDB, bConn);  

		//update OutputUnits
		updateOutputUnits(HapemDatFile, hapemDB, bConn);

		//add source types for HAPEM 2
		updateSourceTypes(bConn, hapemDB, headerLines);

		return retVal;	    	

	} 

	// (3)  Check header values
	/**
	 * Description:
	 *   Compares the header values with those of the files previously processed.
	 *   Returns 1 if they are inconsistent, 0 otherwise.
	 * 
	 */
	public int checkHeaderValues(Connection bConn, HapemDatabaseManager hapemDB, String HapemFile)
	{

		int retVal = 0, rows = 0;
		String query = "select count(*) from files";
		ResultSet results = null;

		try{
			// An empty files table means this is the first file, so there is nothing to compare
			// with.
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();
			rows = results.getInt(1);

			//nothing to compare against
			if(rows == 0){
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		//check for a file already processed for the same year
		query = "select distinct filename, AQYear from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);

			while(results.next()){

				// Files are identified by the five characters before the last dot plus everything
				// after it. For example, "dir/ABCDE.dat" gives "ABCDE.dat". A name with fewer than
				// five characters before its dot makes substring throw.
				if(HapemFile.substring(HapemFile.lastIndexOf(".") - 5).equals(results.getString("filename")) && AQYear == results.getInt("AQYear")){

					retVal = 1;
					System.err.println("File Previously Processed: SAROAD / State / year duplicate on files table.");
					System.err.println("File not being processed: " + HapemFile.substring(HapemFile.lastIndexOf(".") - 5) + " Year = " + AQYear);
					return retVal;
				}
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (num_replicates) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			// Only the first value returned is compared, so all files must share one replicate
			// count.
			results.first();

			if(replicates != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Total replicates for each group.");
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (totalGroups) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(demoGrpCount != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Total Demographic Groups.");
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (numOutdoor) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(numOutdoor != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Outdoor Air Source Categories.");
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		//random seeds must match the files previously run for this state
		query = "select distinct (rand_act) from files where state_id = " + state_id;
		try{
			results = hapemDB.exeQueryDB(bConn, query);

			while(results.next()){

				if(rand_act != results.getInt(1)){

					retVal = 1;
					System.err.println("Header Inconsistency: Random Seed for Activity Pattern must be consistent for a given state.");
					System.err.println("Header Seed = " + rand_act + " Previously reported seed for state ID " + state_id + " = " + results.getInt(1));
					return retVal;
				}
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (rand_micro) from files where state_id = " + state_id;
		try{
			results = hapemDB.exeQueryDB(bConn, query);

			while(results.next()){

				if(rand_micro != results.getInt(1)){

					retVal = 1;
					System.err.println("Header Inconsistency: Random Seed for Micro Factors.");
					System.err.println("Header Seed = " + rand_micro + " Previously reported seed for state ID " + state_id + " = " + results.getInt(1));
					return retVal;
				}
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (rand_AQ) from files where state_id = " + state_id;
		try{
			results = hapemDB.exeQueryDB(bConn, query);

			while(results.next()){

				if(rand_AQ != results.getInt(1)){

					retVal = 1;
					System.err.println("Header Inconsistency: Random Seed for Air Quality Data.");
					System.err.println("Header Seed = " + rand_AQ + " Previously reported seed for state ID " + state_id + " = " + results.getInt(1));
					return retVal;
				}
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (num_indoor_prod) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(num_indoor_prod != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Total indoor product sources.");
				System.err.println("num_indoor_prod = " + num_indoor_prod + " previously num_indoor_prod = " + results.getInt(1));
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (num_indoor_mat) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(num_indoor_mat != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Total indoor material sources.");
				System.err.println("num_indoor_mat = " + num_indoor_mat + " Previously reported num_indoor_mat = " + results.getInt(1));
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (num_indoor_combust) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(num_indoor_combust != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Total indoor combustion sources.");
				System.err.println("num_indoor_combust = " + num_indoor_combust + " Previously reported num_indoor_combust = " + results.getInt(1));
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct distinct (num_vehicle)  from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(num_vehicle != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: Vehicle emission in resid. garage.");
				System.err.println("num_vehicle = " + num_vehicle + " Previously reported num_vehicle = " + results.getInt(1));
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		query = "select distinct (EPA_region_indoor) from files";
		try{
			results = hapemDB.exeQueryDB(bConn, query);
			results.first();

			if(EPA_region_indoor != results.getInt(1)){

				retVal = 1;
				System.err.println("Header Inconsistency: EPA Region of Indoor Add Files.");
				System.err.println("EPA_region_indoor = " + EPA_region_indoor + " Previously reported EPA_region_indoor = " + results.getInt(1));
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		// Rejects a file whose state, SAROAD and air-quality year are already present together.
		query = "select * from files where state_id = " + state_id + " and SAROAD = ? and AQYear = " + AQYear;
		try{
			results = queryWith(bConn, query, new String[]{Saroad});

			if(results.first()){

				retVal = 1;
				System.err.println("State / SAROAD / AQ Year priosuly run");
				return retVal;
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query files table: " + e);
			System.exit(1);
		}

		// Every stored unit must equal this header's units, ignoring case.
		query = "select Units from OutputUnits";
		results = null;
		try{
			results = hapemDB.exeQueryDB(bConn, query);

			while(results.next()){

				if(!AQUnits.equalsIgnoreCase(results.getString(1))){

					retVal = 1;
					System.err.println("Header Inconsistency: Air Quality Units.");
					System.err.println("AQUnits = " + AQUnits + " Previously reported AQUnits = " + results.getString(1));
					return retVal;
				}
			}
		}catch(SQLException e){
			System.err.println("Error when trying to query OutputUnits table: " + e);
			System.exit(1);
		}

		return retVal;

	}

	//HAPEM 2
	//get the values for a required header parameter
	//expects an integer value
	//if any problems, return a value of -11
	public int getIntHeaderValue(Vector headerLines, String headerInfo){

		String line = " temp";
		int value = -11, psn = -1;

		for(int x = 0; x < headerLines.size(); x++){

			line = headerLines.get(x).toString();
			psn = line.indexOf(headerInfo);

			if(psn > -1){

				try{

					value = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
					break;
				}catch(Exception e){

					System.err.println("Error in encoutered in processing header." + e);
				}

			}    			    			
		}

		if(psn < 0){

			System.err.println("Invalid header:  Missing " + headerInfo);

		}	

		return value;

	}		

	//get the values for a required header parameter
	//expects an string value
	//if any problems, return a value of temp
	public String getStringHeaderValue(Vector headerLines, String headerInfo){

		// Returns the trimmed text after the first "=" on the first line containing headerInfo. A
		// line without "=" yields the whole trimmed line, because indexOf gives -1 and the
		// substring starts at 0. "temp" is returned when no line matches.
		String line = " temp";
		String value = "temp";
		int psn = -1;

		for(int x = 0; x < headerLines.size(); x++){

			line = headerLines.get(x).toString();
			psn = line.indexOf(headerInfo);

			if(psn > -1){

				value = line.substring(line.indexOf("=") + 1).trim();				
				break;
			}    			    			
		}

		if(psn < 0){

			System.err.println("Invalid header:  Missing " + headerInfo);

		}	

		return value;
	}		    	 

	//update AgeBins and demo_grp 
	//for HAPEM2
	public int UpdateDemoAgeBins(Connection bConn, HapemDatabaseManager hapemDB, Vector headerLines){

		int retVal = 0, psn = -1;

		Vector gender = new Vector(); 
		Vector startAge = new Vector(); 
		Vector endAge = new Vector(); 
		Vector demo_grps = new Vector(); 

		String line = "temp";

		//first look for matching start ages somewhere in the DB
		//if not found return header inconsistent
		//otherwise update age bins and demo tables

		//locate age and gender lines and extract group ages
		//if there is an issue with this, then return 1

		//first check the count of demo groups
		int countGroups = 0;

		// Counts lines holding "M_" or "F_"; a line holding both counts twice. The total must
		// equal the header's demographic group count.
		for(int m = 0; m < headerLines.size(); m++){

			line = headerLines.get(m).toString().trim();

			if(line.indexOf("M_")>= 0){

				countGroups++;

			}

			if(line.indexOf("F_")>= 0){

				countGroups++;

			}

		}

		if(countGroups != demoGrpCount){

			retVal = 1;

			System.err.println("Header Error: processing gender and starting ages");
			System.err.println("Value for Total Demographic Groups does not match gender/statring age lines");

			return retVal;
		}

		for(int i = 0; i < headerLines.size(); i++){

			line = headerLines.get(i).toString().trim();

			//look for male 
			if(line.indexOf("M_")>= 0){

				psn = line.indexOf("M_");

			}

			//look for female 
			if(line.indexOf("F_")>= 0){

				// When a line holds both markers, the female position is the one used.
				psn = line.indexOf("F_");

			}

			//save each gender, starting age, ending age in vectors
			if(psn >= 0){

				// The gender is the marker letter. The start age is the two characters after the
				// line's first underscore, and the end age is everything after the first dash. For
				// example, "M_05-17" gives M, "05" and "17". A line without a dash gets "not
				// found".
				gender.add(line.substring(psn,psn + 1));
				startAge.add(line.substring(line.indexOf("_") + 1, line.indexOf("_") + 3));

				int dash = -1;

				//see if there is an ending age
				dash =  line.indexOf("-");

				if(dash >= 0){

					endAge.add(line.substring(line.indexOf("-") + 1));

				}else{

					endAge.add("not found");
				}

			}

			psn = -1;

		}

		ResultSet results = null;
		boolean tableVals = false;

		try{

			// New start ages are only accepted into an empty AgeBins table. Once any rows exist,
			// every header start age must already be there.
			String query = "select distinct start_age from AgeBins";
			results = hapemDB.exeQueryDB(bConn, query);

			//check for existing values
			if(results.next()){

				tableVals = true;        	   	    			

			}


		}catch(SQLException e){

			System.err.println("Error when querying AgeBins table" + e);
		}

		if(tableVals){	    	   	

			//match start start ages to values in DB
			for(int m = 0; m < startAge.size(); m++){

				String query = "select distinct start_age from AgeBins where start_age=" + startAge.get(m);			

				try{

					results = hapemDB.exeQueryDB(bConn, query);

					//check for existing values
					if(!results.next()){

						// Each unknown start age is reported, and the loop goes on checking the
						// rest before 1 is returned.
						retVal = 1;
						System.err.println("Header Error: processing starting ages");
						System.err.println("Starting ages or number of age bins are inconsistent");
					}

				}catch(SQLException e){

					System.err.println("Error when querying AgeBins table" + e);
				}				

			}

		}	    		

		if(retVal == 1){

			return retVal;

		}

		//if it gets this far, the info in the header should be valid

		int raceID = 0;
		int ageGroup = 0;

		//update the demo and age tables
		for(int i = 0; i < gender.size(); i++){

			//first query age table to see if age bin needs to be added
			ageGroup = updateAgeBinsTable(bConn, hapemDB, startAge.get(i).toString(), endAge.get(i).toString());

			String a_query = null;	    			    				    			
			boolean groupFound = false;

			// A group is identified by its gender, race and age bin, and is only inserted when
			// that combination is missing.
			a_query =   "Select * from demo_grp where gender = '" + gender.get(i).toString() + "' and RaceID = " + raceID + " and agebin = " + ageGroup;

			try{

				results = hapemDB.exeQueryDB(bConn, a_query);

				if(results.next()){

					groupFound = true;        		   	    			
				}


			}catch(SQLException sqle){

				System.err.println("Error when querying demo_grp table" + sqle);

			}

			if(!groupFound){

				a_query = "insert into demo_grp set gender = '" + gender.get(i).toString() + "', RaceID = " + raceID + ", agebin = " + ageGroup;
				hapemDB.exeUpdateDB(bConn, a_query);
			}


			a_query = "";

		}		

		return retVal;

	} //end updateDemoAgeBins for HAPEM2

	// (4)  Update FILES TABLE
	/**
	 * Description:
	 *   Writes to the files table
	 * 
	 */
	public int updateFilesTable(String HapemFile, HapemDatabaseManager hapemDB, Connection bConn)
	{

		int retVal = 0; 
		String a_query = null;

		String query = "select * from files";

		try{
			// Reads every existing files row before the insert below.
			ResultSet rs = hapemDB.exeQueryDB(bConn, query);
			int track = 0;
			int totalGroups = 0;
			int numReplicates = 0;

			while(rs.next()){

				track = 1;
				totalGroups = rs.getInt("totalGroups");
				numReplicates = rs.getInt("num_replicates");
				query = "";

			}


		}catch(Exception e){

			System.err.println("Error when trying to query files: " + e);
		}

		// The numeric header values are concatenated into the SQL. Only the file key and SAROAD
		// are bound as parameters.
		a_query = "insert into files set fileName = ?, num_replicates = " + replicates +  ", totalGroups = " + demoGrpCount + ", state_id = " + state_id + ", SAROAD = ?" +
		", AQYear = " + AQYear + ", numOutdoor = " + numOutdoor + ", rand_act = " + rand_act + ", rand_micro = " + rand_micro + ", rand_AQ = " + rand_AQ +		
		", num_indoor_prod = " + num_indoor_prod + ", num_indoor_mat = " + num_indoor_mat + ", num_indoor_combust = " + num_indoor_combust + 
		", num_vehicle = " + num_vehicle + ", EPA_region_indoor = " + EPA_region_indoor;

		// Uses the same five-characters-before-the-dot key that checkHeaderValues compares
		// against.
		updateWith(bConn, a_query, new String[]{HapemFile.substring(HapemFile.lastIndexOf(".") - 5), Saroad});
		a_query = "";
		return retVal;	    	

	} 

	// (6)  Update state table
	/**
	 * Description:
	 *   Writes to the states table
	 * 
	 */
	public void updateStateTable(HapemDatabaseManager hapemDB, Connection bConn, Connection connTractDB, String state, String county)
	{

		String state_county_string = state.concat(String.valueOf(county));
		String a_query = null; 

		//first check to see if state is already in DB
		String query = "select * from states where state_id =" + state_id;
		int track = 0;
		try{
			ResultSet rs = hapemDB.exeQueryDB(bConn, query);

			while(rs.next()){

				track = 1;
				query = "";
			}

		}catch(Exception e){

			System.err.println("Error when trying to query state table: " + e);
		}

		// The state name comes from hapem_info through the combined state and county code, and the
		// last matching row wins. The insert still happens with "Not Found" when there is no
		// match.
		if(track == 0){

			//state_county_string
			query = "select distinct State from hapem_info where State_County = ?";


			String StateName = "Not Found";

			try{
				ResultSet rs = queryWith(connTractDB, query, new String[]{state_county_string});

				while(rs.next()){

					track = 1;        		   	    			
					StateName = rs.getString(1);        		   	    			


				}

			}catch(SQLException e){

				System.err.println("Error when trying to HAPEM Tract DB table: " + e);
			}

			//insert the state into the states table
			//get state name from HAPEM_INFO database

			a_query = "insert into states set state_id = " + state_id + ", state_name = ?"; 
			updateWith(bConn, a_query, new String[]{StateName});

		}

		a_query = "";

		return;

	} 


	// (7)  Update  counties table
	/**
	 * Description:
	 *   Writes to the counties table
	 * 
	 */

	//look for county based on state_county_string
	//if not found, write the new county info to the county table

	public void updateCountiesTable(HapemDatabaseManager hapemDB, Connection bConn, Connection connTractDB, String state, String county)
	{

		county_id = 0;

		String state_county_string = state.concat(String.valueOf(county));

		try {

			// county_id is the numeric form of the state and county codes; for example, "37" and
			// "063" give 37063. A non-numeric code leaves it at 0.
			county_id = Integer.parseInt(state_county_string);
		}catch(NumberFormatException e){

			System.err.println("Error encountered in trying to query counties table" + e);

		}
		String a_query = null;
		String query = "select * from counties where state_county_string = ?";
		int track = 0;

		try{

			//First check to see if county is already in DB
			ResultSet rs = queryWith(bConn, query, new String[]{state_county_string});

			while(rs.next()){

				track = 1;
				query = "";
			}

		}catch(SQLException e){

			System.err.println("Error when trying to query counties table: " + e);
		}

		if(track == 0){

			query = "select distinct County, Urban_Rural from hapem_info where State_County = ?";


			String CountyName = "Not Found"; 

			try{
				ResultSet rs = queryWith(connTractDB, query, new String[]{state_county_string});

				// When no hapem_info row matches, urban_rural_string keeps the previous county's
				// value and the name stays "Not Found".
				while(rs.next()){

					track = 1;        		   	    			
					CountyName = rs.getString(1);       		   	
					urban_rural_string = rs.getString(2); 		   	    					        		   	    			

				}

				//set urban/rural id
				if(urban_rural_string.equalsIgnoreCase("U")){
					//urban
					urban_rural_id = 1;

				}else{
					//rural
					urban_rural_id = 2;

				}

			}catch(Exception e){

				System.err.println("Error when trying to query counties table: " + e);
			}


			a_query = "insert into counties set county_id = " + county_id + " , state_county_string = ?, county_name = ?" +	", state_id = " + state_id + ", urban_rural_id = " +  urban_rural_id; 			

			updateWith(bConn, a_query, new String[]{state_county_string, CountyName});

		}

		a_query = ""; 

		return;

	} 

	// (8)  Get person number (int)
	/**
	 * Description:
	 *   Gets the person numbers for HAPEM 2
	 * 
	 */

	public int getPersonNumber(HapemDatabaseManager hapemDB, Connection bConn, int demo_grp, int hsect)
	{

		// Marks the number as fetched so processDataLines skips the lookup until personNumFound is
		// cleared again.
		personNumFound = true;
		String query = null;
		int personNum = 0;

		// In a state run, a tract and group already loaded by an earlier file reuse that file's
		// lowest person number, so the same people keep their numbers. Otherwise numbering
		// continues after the current maximum.
		if(stateRun){

			//get the minimum person number for the hsect and demo_grp and use it
			query = "select MIN(person) from persons where hsect = " + hsect + " and demo_grp = " + demo_grp;

			try{

				ResultSet results = hapemDB.exeQueryDB(bConn, query);

				// MIN over no rows returns one row holding NULL, hence the null check.
				if(results.next() && results.getObject(1) != null){

					personNum = results.getInt(1);
					return personNum;

				}else{
					//try to get last person number
					query = "";
					query = "select MAX(person) from persons";
					results = hapemDB.exeQueryDB(bConn, query);

					if(results.next()){

						// MAX over an empty table is NULL, which getInt reads as 0, so numbering
						// then starts at 1.
						personNum = results.getInt(1) + 1;
						return personNum; 

					}

					query = "";

				}

			}catch(SQLException sqle){

				System.err.println("Error when trying to query persons table: " + sqle);
				System.exit(1);        		    			
			}

		} 

		//test for empty persons table
		query = "select * from persons where person = 1";

		try{
			ResultSet results = hapemDB.exeQueryDB(bConn, query);

			//start at 1 if person 1 has not been set
			if(!results.next()){
				personNum = 1;

				return personNum; 
			}

			query = "";        		    

		}catch(SQLException sqle){
			System.err.println("Error when trying to query persons table: " + sqle);
			System.exit(1);
		}

		//if not a state run, get the highest person number from the persons table and increment
		if(!stateRun){

			query = "select MAX(person) from persons";

			try{
				ResultSet results = hapemDB.exeQueryDB(bConn, query);

				if(results.next()){

					// Example: if the highest stored person is 250, the next file's first line
					// gets 251.
					personNum = results.getInt(1) + 1;

					return personNum; 

				}else{
					query = "";
				}

			}catch(SQLException sqle){
				System.err.println("Error when trying to query persons table: " + sqle);
				System.exit(1);        		    			
			}

		} 

		return personNum; 

	}

	// (9)  Update OUTPUT UNITS
	/**
	 * Description:
	 *   Writes to the outputUnits table
	 * 
	 */
	public void updateOutputUnits(String HapemFile, HapemDatabaseManager hapemDB, Connection bConn){

		String a_query = null;

		//only add the units if none are stored yet

		int track = 0;
		String query = "select Units from OutputUnits";

		try{
			ResultSet rs = hapemDB.exeQueryDB(bConn, query);

			String units = null;

			// Keeps the last stored unit. A mismatch with this header's units ends the program.
			while(rs.next()){

				track = 1;

				units = rs.getString("Units"); 		    				    			
				query = "";

			}

			//if there are units entries, verify that the last one is the same as AQUnits
			if(track == 1 && !units.equalsIgnoreCase(AQUnits)){

				System.err.println("Error:  Air Quality units are not consistent between files.");
				System.exit(1);

			}

		}catch(Exception e){

			System.err.println("Error when trying to query OutputUnits: " + e);
		}

		// Only one OutputUnits row is ever written, labelling AvgExp with the first file's units.
		if(track == 0){

			a_query = null;
			String Field = "AvgExp";	
			a_query = "insert into OutputUnits set Output = ?, Units = ?";
			updateWith(bConn, a_query, new String[]{Field, AQUnits});
			a_query = "";
		}


	}

	//used for HAPEM 2 to update and retrieve the age bin ID during file processing
	public int updateAgeBinsTable(Connection bConn, HapemDatabaseManager hapemDB, String startAge, String endAge){

		// Returns the AgeBins ID for startAge and inserts a new bin when none exists yet. It
		// returns 1 when startAge is not numeric.
		int retVal = 0, binID = 0, ageVal = 0;
		String query = null;

		//convert startAge to an integer
		//return code of 1 for error converting
		try {
			ageVal = Integer.parseInt(startAge);

		}catch(NumberFormatException e){

			System.err.println("Error in HAPEM file encountered with starting age." + e);
			retVal = 1;
			return retVal;
		}

		//check age table to see if values are there
		//if not add the start age and end age to the age table  

		//find agebin ID
		query = "select agebin from AgeBins where start_age=" + ageVal;
		try{
			ResultSet results = hapemDB.exeQueryDB(bConn, query);
			// When several rows share a start age, the last one returned wins. binID stays 0 when
			// there is none.
			while(results.next()){

				binID = results.getInt("agebin");        		    			
			}

		}catch(Exception e){

			System.err.println("Error when trying to query AgeBins table: " + e);
			System.err.println("start_age =  " + startAge);
			System.exit(1);
		}

		if(binID == 0){ 

			try{

				//if not found, insert into table
				if(endAge.equalsIgnoreCase("not found")){

					query = "insert into AgeBins set start_age=" + Integer.parseInt(startAge);

				}else{

					query = "insert into AgeBins set start_age=" + Integer.parseInt(startAge) + ", end_age = ?";

				}


			}catch(NumberFormatException e){

				System.err.println("Error in HAPEM file: Processing starting age." + e);

			}

			// The end age is only bound when the header gave one; otherwise the insert has no
			// parameters.
			updateWith(bConn, query, endAge.equalsIgnoreCase("not found") ? new String[0] : new String[]{endAge});
			query = "";

			//get the agebin number
			query = "select agebin from AgeBins where start_age =" + Integer.parseInt(startAge);		        		
			// The new bin's ID is read back by start age. If it is still 0, the program exits.
			try{
				ResultSet results = hapemDB.exeQueryDB(bConn, query);
				while(results.next()){

					binID = results.getInt("agebin");        		    			
				}

				if(binID == 0){

					System.err.println("Error when trying to retrieve agebin ID for start_age =  " + startAge + ", end_age= " + endAge);
					System.exit(1);        		    			

				}

			}catch(SQLException sqle){

				System.err.println("Error when trying to query AgeBins table: " + sqle);
				System.err.println("start_age =  " + startAge);
				System.err.println("end_age =  " + endAge);
				System.exit(1);        		    			
			}


		}

		return binID; 
	}    	

	//add the source types in header from HAPEM 2 file
	//only if the SourceTypes table is still empty
	public int updateSourceTypes(Connection bConn, HapemDatabaseManager hapemDB, Vector headerLines){

		String query = null;	
		int count = 0;

		query = "select count(*) from SourceTypes";

		try{

			ResultSet results = hapemDB.exeQueryDB(bConn, query);
			results.first();
			count = results.getInt(1);

			int psn = -1, i = 0;

			//find the line with CENSUS 
			for(i = 0;  i < headerLines.size(); i++){		    			    				

				psn = headerLines.get(i).toString().indexOf("CENSUS");

				if(psn >= 0){

					break;

				}

			}	

			String temp = " ";
			int found = 0;

			//add sources
			if(count == 0){		    			

				Vector source = new Vector(); 
				temp = headerLines.get(i).toString();

				StringTokenizer st = new StringTokenizer(temp, " ");
				int counter = 0;

				//collect the source names following POPUL
				while(st.hasMoreTokens()){

					temp = st.nextToken().trim();

					// Tokens after POPUL are the source names. With indoor sources, all of them
					// are kept; without, only the first numOutdoor + 1 are kept, matching the
					// columns processDataLines writes.
					if(found == 1 && numIndoorSources > 0){

						source.add(temp);

					}else if(found == 1 && numIndoorSources <= 0){

						if(counter <= numOutdoor){

							source.add(temp);

						}		    					

						counter++;		    				    				
					}

					if(temp.equalsIgnoreCase("POPUL")){

						found = 1;

					} 

				}

				//go through each outdoor source and add to DB		    				
				//outdoor first then indoor

				int size = source.size();

				//replace the last two entries with "Total Outdoor" and "Total Indoor"
				//if indoor sources
				if(numIndoorSources > 0){

					// Example with indoor sources: the last two collected names are renamed "Total
					// Outdoor" and "Total Indoor", in line with the two total columns
					// processDataLines writes.
					source.setElementAt("Total Outdoor", size - 2);
					source.setElementAt("Total Indoor", size - 1);

					//else no indoor sources
				}else{

					// Example without indoor sources: numOutdoor 2 and names "A B C D" after POPUL
					// keep A, B and C, then add "Total Outdoor", giving four names for source
					// numbers 1 to 4.
					source.add("Total Outdoor");

				}

				// Names are inserted in column order, outdoor first, so their order matches the
				// sourceNum values in persons.
				for(int k=0; k<source.size(); k++){

					query = "insert into SourceTypes set SourceType_name = ?" ;
					updateWith(bConn, query, new String[]{source.get(k).toString()});
					query = "";
				}		    			

			} //end of if for adding sources etc

		}catch(Exception e){

			System.err.println("Error when trying to query/update SourceTypes table: " + e);
			System.exit(1);
		}  

		return 0; 
	}

}
