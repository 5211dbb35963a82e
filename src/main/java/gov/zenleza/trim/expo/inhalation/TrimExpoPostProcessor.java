package gov.zenleza.trim.expo.inhalation;

import java.util.StringTokenizer;
import java.util.Vector;

public class TrimExpoPostProcessor {

	public static String PERSONAL_EXPOSURES = "PersonalExposures";

	public static String PERSON_DAY_EXPOSURES = "PersonDayExposures";

	public static String EXPOSURE_SCENARIOS = "ExposureScenarios";

	public static String POPULATION_CATEGORIES = "PopulationCategories";


	protected String dbname;

	protected String controlfile;

	protected String tablekey;

	protected String scenarioname = "";

	protected String scenarioid = "";

	public static void main(String[] args) {
		// Exactly three arguments are required; usage() exits with status 1 before the constructor
		// runs, so args[0..2] are never read out of range.
		if ((args.length < 3) || (args.length > 3)) {
			usage();
		}
		TrimExpoPostProcessor processor = new TrimExpoPostProcessor(args[0],
				args[1], args[2]);
		try {
			// Any exception from loading is only printed, so the process still ends with status 0
			// after a failed load.
			processor.popTables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void usage() {
		System.err
				.println("Usage:\n"
						+ "java -DDB_HOST=[hostname] -DMYSQL_USER=[username] -DMYSQL_PASSWORD=[password] gov.zenleza.trim.expo.inhalation.TrimExpoPostProcessor [dbname] [filename]] [rules] \n\n"
						+ "  dbname: database name \n"
						+ "filename: control file that lists trim.expo outputs files specified\n"
						+ "with full path and separated with ';'\n"
						+ "   rules: rules used to select data from trim.expo outputs file separated by ';'\n"
						+ "          ex. PERSONDAYS,DM8H,CHILD,MOD;*,*,CHILD,MOD,(EVR 13.00-27.00)\n"
						+ "\nNote: Wildcard '*' should only be used in the first four fields of any rule.\n"
						+ "      There should be at least four fields specified (including wildcard '*'.\n"
						+ "      Attempting to use wildcard in other fields in a selection rule will cause the\n"
						+ "      the program to select no data from the trim.expo outputs files.\n");
		System.exit(1);
	}

	public TrimExpoPostProcessor(final String db, final String output,
			final String key) {
		dbname = db;
		controlfile = output;
		tablekey = key;
	}

	public void popTables() throws Exception {

		MySQLDataAcceptor acceptor = new MySQLDataAcceptor();
		acceptor.setDB(dbname); // creates the database when it does not exist
		acceptor.setUpConnection();
		createTables(acceptor);
		String[] files = getFiles(controlfile);
		for (int i = 0; i < files.length; i++) {
			final TrimExpoOutputsParser parser = new TrimExpoOutputsParser(
					files[i], tablekey);
			final TrimExpoOutputsTable[] teot = parser.parse();
			// Table 0 supplies only the scenario and location, and rows come from tables 1 onward,
			// so at least two tables are needed; usage() ends the process here.
			if (teot.length <= 1) {
				System.err.println("Please make sure your seletion rule(s) will select any tables\n"
						+ "from the trim.expo outputs files.\n");
				usage();
			}
			// This must run before the two exposure loaders, which read the scenario id it stores
			// through getScenarioId().
			addScenarios(teot[0], acceptor);
			addPersonDayExpo(teot, acceptor);
			addPersonalExpo(teot, acceptor);
		}
		acceptor.finishAcceptingData();
	}

	/**
	 * Creates the tables this class loads into when they are missing: the three name tables with
	 * their auto-numbered IDs, and the two exposure tables.
	 */
	protected void createTables(MySQLDataAcceptor da) throws Exception {
		String[] names = { "ExposureScenario", "Location", "PopulationCategory" };
		String[] tables = { "ExposureScenarios", "Locations", "PopulationCategories" };
		for (int i = 0; i < names.length; i++) {
			da.setTable(tables[i]);
			da.createTable(new String[] { names[i] + "ID", names[i] + "Name" },
					new String[] { "INT", "VARCHAR(100)" }, names[i] + "ID", true);
		}
		String[] expoCols = { "ExposureScenarioID", "LocationID", "PopulationCategoryID", "LowLevel",
				"HighLevel", "Count", "Percentage", "TotalPopPercentage" };
		String[] expoTypes = { "INT", "INT", "INT", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE" };
		da.setTable("PersonDayExposures");
		da.createTable(expoCols, expoTypes, null, false);
		da.setTable("PersonalExposures");
		da.createTable(expoCols, expoTypes, null, false);
	}

	protected void addScenarios(TrimExpoOutputsTable table, MySQLDataAcceptor da)
			throws Exception {



		StringTokenizer st = new StringTokenizer(table.getHeader(), "\n");
		String line = st.nextToken().trim();
		String scenario = "";
		String suffix = "";
		int index = 0;
		String sqltbname = "ExposureScenarios";
		String sqlcolname = "ExposureScenarioName";
		String scenidname = "ExposureScenarioID";
		// The Location line must come before the Scenario line, because the scenario text is cut
		// at the position of the first '-' on the Location line; without one, index stays 0 and
		// only the first character is dropped.
		for (int i = 0, n = st.countTokens(); i < n; i++) {
			if (line.startsWith("APEX Version ")) { // Get dbname suffix info
				int temp = line.indexOf("Date = "); // dbname suffix is the
				// 8 characters following "Date = " in the trim.expo outputs
				// header
				suffix = line.substring(temp + 7, temp + 15);
			}
			if (line.startsWith("Location")) {
				index = line.indexOf("-");
			}
			if (line.startsWith("Scenario")) {
				scenario = line.substring(index + 1);
				int comma = scenario.indexOf(',');
				if (comma >= 0) {
					scenario = scenario.replace(',', ' ');
					scenario = scenario.trim();
				}
				break;
			}
			line = st.nextToken().trim();
		}
		// add record if it hasn't been added yet
		boolean found = isFound(sqltbname, sqlcolname, scenario, da);
		// Insert first, then look up, so the id is read back whether the name was new or already
		// present.
		if (!found) {
			da.addRecord(sqltbname, sqlcolname, scenario);
		}
		String val = getColValue(sqltbname, sqlcolname, scenario, scenidname, da); //retrieve
		// scnid
		setScenario(scenario); //record the scenario name
		setScenarioId(val); //record the scenario id
	}



	protected void addPersonDayExpo(TrimExpoOutputsTable[] table, MySQLDataAcceptor da)
			throws Exception {
		int numdataset = table.length;
		String pdetable = "PersonDayExposures"; // person-day exposures table
		String estable = "ExposureScenarios"; // exposure scenario table
		String loctable = "Locations"; // exposure location table
		String loctablecol = "LocationName"; // location name column in location
		// table
		String locid = "LocationID"; // location id column in location table
		String pctable = "PopulationCategories"; // population category table
		String pctablecol = "PopulationCategoryName"; // population category
		// name column in
		// population category
		// table
		String popCatId = "PopulationCategoryID"; // popcategoryid in
		// population category
		// table

		// get location from the first dataset in trim.expo outputs file
		String location = getLocation(table[0]);
		// add record if it hasn't been added yet
		if (!isFound(loctable, loctablecol, location, da)) {
			da.addRecord(loctable, loctablecol, location);
		}
		String locidval = getColValue(loctable, loctablecol, location, locid,
				da); //retrieve locid

		//loop through the remaining datasets in trim.expo outputs file to get
		//population category and table type
		for (int i = 1; i < numdataset; i++) {
			// Table 0 is the header dataset, so population categories are read from table 1
			// onward.
			String popcat = getPopCat(table[i]);
			String tabletype = getTableType(table[i]);
			// add record if it hasn't been added yet
			if (!isFound(pctable, pctablecol, popcat, da)) {
				da.addRecord(pctable, pctablecol, popcat);
			}
			String popcatidval = getColValue(pctable, pctablecol, popcat,
					popCatId, da); //retrieve popcatid

			//For Person-Day Exposures, only a few fields needed to be filled
			if (tabletype.equalsIgnoreCase("PERSONDAYS")) {
				// Only PERSONDAYS tables produce rows; other table types still get their
				// population category inserted.
				String[][] percent = getPersonDayPercent(table[i]);
				for (int j = 0; j < percent.length; j++) {
					String[] temp = percent[j];
					addPersonExpoRec(pdetable, getScenarioId(), locidval,
							popcatidval, temp, da);
				}
			}
		}
	}

	protected void addPersonalExpo(TrimExpoOutputsTable[] table, MySQLDataAcceptor da)
			throws Exception {
		int numdataset = table.length;
		String petable = "PersonalExposures"; // personal exposures table
		String estable = "ExposureScenarios"; // exposure scenario table
		String loctable = "Locations"; // exposure location table
		String loctablecol = "LocationName"; // location name column in location
		// table
		String locid = "LocationID"; // location id column in location table
		String pctable = "PopulationCategories"; // population category table
		String pctablecol = "PopulationCategoryName"; // population category
		// name column in
		// population category
		// table
		String popCatId = "PopulationCategoryID"; // popcategoryid in
		// population category
		// table

		// get location from the first dataset in trim.expo outputs file
		String location = getLocation(table[0]);
		// add record if it hasn't been added yet
		if (!isFound(loctable, loctablecol, location, da)) {
			da.addRecord(loctable, loctablecol, location);
		}
		String locidval = getColValue(loctable, loctablecol, location, locid,
				da); //retrieve locid

		// loop through the remaining datasets in trim.expo outputs file to get
		// population category and table type
		for (int i = 1; i < numdataset; i++) {
			String popcat = getPopCat(table[i]);
			String tabletype = getTableType(table[i]);
			// add record if it hasn't been added yet
			if (!isFound(pctable, pctablecol, popcat, da)) {
				da.addRecord(pctable, pctablecol, popcat);
			}
			String popcatidval = getColValue(pctable, pctablecol, popcat,
					popCatId, da); //retrieve popcatid

			//For Personal Exposures, only a few fields needed to be filled
			if (tabletype.equalsIgnoreCase("PERSONDAYS")) {
				// Same selection as the person-day loader, but rows are read with
				// getPersonalPercent and written to the personal exposures table.
				String[][] percent = getPersonalPercent(table[i]);
				for (int j = 0; j < percent.length; j++) {
					String[] temp = percent[j];
					addPersonExpoRec(petable, getScenarioId(), locidval,
							popcatidval, temp, da);
				}
			}
		}
	}

	//method for adding new record to the PersonalExposure/PersonDayExposure table
	private void addPersonExpoRec(String table, String expscnid,
			String locid, String popcatid, String[] percent, MySQLDataAcceptor da)
			throws Exception {
		String locId = "LocationID";
		String popCatId = "PopulationCategoryID";
		String expScnId = "ExposureScenarioID";
		String lowlevel = "LowLevel";
		String highlevel = "HighLevel";
		String count = "Count";
		String percnt = "Percentage";
		String totalpercnt = "TotalPopPercentage";

		// Each entry is "name,type"; an entry without a comma makes substring(0, -1) throw.
		String[] desc = da.getTableDesc(table); //get column names and types
		int size = desc.length;
		String[] data = new String[size];
		String[] colTypes = new String[size];
		for (int j = 0; j < size; j++) {
			int comma = desc[j].indexOf(',');
			String temp = desc[j].substring(0, comma);
			// percent holds {LowLevel, HighLevel, Count, Percentage, TotalPopPercentage} in that
			// order; columns not named here get the literal string "null".
			if (temp.equalsIgnoreCase(expScnId))
				data[j] = expscnid;
			else if (temp.equalsIgnoreCase(locId))
				data[j] = locid;
			else if (temp.equalsIgnoreCase(popCatId))
				data[j] = popcatid;
			else if (temp.equalsIgnoreCase(lowlevel))
				data[j] = percent[0];
			else if (temp.equalsIgnoreCase(highlevel))
				data[j] = percent[1];
			else if (temp.equalsIgnoreCase(count))
				data[j] = percent[2];
			else if (temp.equalsIgnoreCase(percnt))
				data[j] = percent[3];
			else if (temp.equalsIgnoreCase(totalpercnt))
				data[j] = percent[4];
			else
				data[j] = "null";
			colTypes[j] = desc[j].substring(comma + 1);
		}
		// The table is set and acceptance restarted for every row, so rows for different tables
		// can be interleaved on one acceptor.
		da.setTable(table);
		da.startAcceptingData();
		da.acceptDataRow(data, colTypes);
	}

	//check whether the data has been added into the table
	protected boolean isFound(String tablename, String colname,
			String colvalue, MySQLDataAcceptor da) throws Exception {
		String[] values = da.getRecord(tablename, colname, colvalue); //retrieve
		// record
		boolean found = true;
		//if the values returned from the getRecord method has the value of "colname,",
		//set found to be false, otherwise set true
		for (int j = 0; j < values.length; j++) {
			// getRecord reports a missing row as an entry "colname," with an empty value; an empty
			// result array counts as found.
			if (values[j].equalsIgnoreCase(colname + ",")) {
				found = false;
			}
		}
		return found;
	}

	//get comma or semicolon separated trim.expo outputs file names (with full path) from control file
	protected String[] getFiles(String control) {
		Vector v = new Vector();
		String delimiter = "[,;]";
		TrimExpoOutputsParser parser = new TrimExpoOutputsParser("", "");
		// The parser is built with empty arguments only to reuse its file reader.
		String content = parser.getContents(control);

		StringTokenizer st = new StringTokenizer(content, System
				.getProperty("line.separator"));
		while (st.hasMoreTokens()) {
			// Names may be split by line breaks, by commas or semicolons, or both; empty pieces are skipped and
			// the rest trimmed.
			String[] temp = st.nextToken().split(delimiter);
			for (int i = 0; i < temp.length; i++) {
				if (!temp[i].equalsIgnoreCase("")) {
					v.add(temp[i].trim());
				}
			}
		}
		String[] files = new String[v.size()];
		v.copyInto(files);
		return files;
	}

	//method for getting string type column value
	//given a searching key
	protected String getColValue(String tablename, String colname,
			String colvalue, String key, MySQLDataAcceptor da) throws Exception {
		String value = "";
		String[] values = da.getRecord(tablename, colname, colvalue); //retrieve
		// record
		for (int j = 0; j < values.length; j++) {
			// Matching is by prefix, so the first column whose name begins with key wins; "" is
			// returned if none does.
			if (values[j].startsWith(key)) { // search values[] for key
				int comma = values[j].indexOf(',');
				value = values[j].substring(comma + 1); // retrieve column value
				break;
			}
		}
		return value;
	}

	protected String getLocation(TrimExpoOutputsTable table) {
		String location = "";
		StringTokenizer st = new StringTokenizer(table.getHeader(), "\n");
		int equal = 0;
		int comma = 0;
		String line = st.nextToken().trim();
		for (int i = 0, n = st.countTokens(); i < n; i++) {
			if (line.startsWith("Location")) {
				equal = line.indexOf('=');
				comma = line.indexOf(',');
				// The value starts two characters after '=', skipping "= "; "Location = A, B"
				// gives "A  B".
				location = line.substring(equal + 2);
				if (comma >= 0) {
					location = location.replace(',', ' ');
					location = location.trim();
				}
				break;
			}
			line = st.nextToken().trim();
		}
		return location;
	}

	//get population catergory from total population number dataset
	protected String getPopCat(TrimExpoOutputsTable table) {
		String popcat = "";
		StringTokenizer st = new StringTokenizer(table.getHeader(), "\n");
		String line = "";
		int hyphen = 0;
		int equal = 0;
		// skip header lines shorter than 7 characters
		while (true) {
			// Throws NoSuchElementException if no header line has at least seven characters.
			line = st.nextToken().trim();
			if (line.length() >= 7) {
				break;
			}
		}
		// The line needs at least four comma-separated fields; "PERSONDAYS,DM8H,CHILD,MOD" gives
		// "CHILD-MOD".
		StringTokenizer st2 = new StringTokenizer(line, ",");
		st2.nextToken();
		st2.nextToken();
		// population category is built from the third and fourth fields
		popcat = st2.nextToken() + "-" + st2.nextToken();
		return popcat;
	}

	//get table type from trim.expo outputs file
	protected String getTableType(TrimExpoOutputsTable table) {
		StringTokenizer st = new StringTokenizer(table.getHeader(), "\n");
		String line = "";
		// skip header lines shorter than 7 characters
		while (true) {
			line = st.nextToken().trim();
			if (line.length() >= 7) {
				break;
			}
		}
		// With no comma, indexOf returns -1 and substring throws.
		int comma = line.indexOf(',');
		// get table type
		return line.substring(0, comma);
	}

	// Read the Personal Exposures data from the trim.expo outputs file
	// Example:
	// Level: 0 150 175 200 250 500 1000 2000 5000 10000
	// (ug/m3)
	// For N = 3000: 3000 1229 409 155 57 0 0 0 0 0
	// Total: 3000 2771 2362 1953 1706 1649 1649 1649 1649 1649
	// Total %: 100.00 92.37 78.73 65.10 56.87 54.97 54.97 54.97 54.97 54.97
	//And we will need the Total % right below the table
	protected String[][] getPersonalPercent(TrimExpoOutputsTable table) {
		Vector vlevel = new Vector();
		Vector vmeet = new Vector();
		StringTokenizer st = new StringTokenizer(table.getBody(), "\n");
		String firstline = "";
		while (true) {
			firstline = st.nextToken().trim();
			if (firstline.startsWith("Level:")) {
				break;
			}
		}
		// Counting the Level line as the first, this skips the unit and "For N" lines and keeps
		// the fourth (Total) and fifth (Total %) lines.
		st.nextToken();
		st.nextToken();
		String fourthline = st.nextToken();
		String fifthline = st.nextToken();

		int colon = firstline.indexOf(':');
		String levelline = firstline.substring(colon + 1).trim();
		colon = fourthline.indexOf(':');
		String meetline = fourthline.substring(colon + 1).trim();
		colon = fifthline.indexOf(':');
		String percntline = fifthline.substring(colon + 1).trim();
		// Level and Total tokens are taken in step, so exactly as many totals are read as there
		// are levels; extra totals are ignored.
		int space = 1;
		while (space > 0) {
			space = levelline.indexOf(' ');
			String templ = "";
			if (space > 0) {
				templ = levelline.substring(0, space);
				levelline = levelline.substring(space).trim();
			} else
				templ = levelline;
			vlevel.add(templ);
			space = meetline.indexOf(' ');
			String tempm = "";
			if (space > 0) {
				tempm = meetline.substring(0, space);
				meetline = meetline.substring(space).trim();
			} else
				tempm = meetline;
			vmeet.add(tempm);
		}
		int size = vlevel.size();
		// One row per pair of neighbouring levels, so a single level yields an empty array.
		String[][] retval = new String[size - 1][5];
		// Totals are cumulative counts at or above each level, so the first total is the whole
		// population.
		double population = Double.parseDouble((String) vmeet.get(0));
		space = percntline.indexOf(' ');
		// Only the first Total % value is used, and the line must contain a space.
		double totalpercnt = Double.parseDouble(percntline.substring(0, space));
		// From the example, row 0 is levels 0 and 150, count 3000 - 2771 = 229 (stored as
		// "229.0"), percentage 229 * 100 / 3000 = 7.63, and total-population percentage 229 *
		// 100.00 / 3000 = 7.63.
		for (int i = 0; i < size - 1; i++) {
			double lowlevelpop = Double.parseDouble((String) vmeet.get(i));
			double highlevelpop = Double.parseDouble((String) vmeet.get(i + 1));
			double count = lowlevelpop - highlevelpop;
			retval[i][0] = (String) vlevel.get(i);
			retval[i][1] = (String) vlevel.get(i + 1);
			retval[i][2] = "" + count;
			retval[i][3] = ""
					+ (((lowlevelpop - highlevelpop) * 100) / population);
			retval[i][4] = ""
					+ (((lowlevelpop - highlevelpop) * totalpercnt) / population);
		}
		return retval;
	}

	// Read the Person-Day Exposures data from the trim.expo outputs file:
	// the level line, the counts on the third line and the total percentage
	// on the fifth line
	protected String[][] getPersonDayPercent(TrimExpoOutputsTable table) {
		Vector vlevel = new Vector();
		Vector vmeet = new Vector();
		StringTokenizer st = new StringTokenizer(table.getBody(), "\n");
		String firstline = "";
		while (true) {
			firstline = st.nextToken().trim();
			if (firstline.startsWith("Level:")) {
				break;
			}
		}
		// Here the counts come from the third line after Level and the percentage from the fifth;
		// the second and fourth are skipped.
		st.nextToken();
		String thirdline = st.nextToken();
		st.nextToken();
		String fifthline = st.nextToken();

		int colon = firstline.indexOf(':');
		String levelline = firstline.substring(colon + 1).trim();
		colon = thirdline.indexOf(':');
		String countline = thirdline.substring(colon + 1).trim();
		colon = fifthline.indexOf(':');
		String percntline = fifthline.substring(colon + 1).trim();
		int space = 1;
		while (space > 0) {
			space = levelline.indexOf(' ');
			String templ = "";
			if (space > 0) {
				templ = levelline.substring(0, space);
				levelline = levelline.substring(space).trim();
			} else
				templ = levelline;
			vlevel.add(templ);
			space = countline.indexOf(' ');
			String tempm = "";
			if (space > 0) {
				tempm = countline.substring(0, space);
				countline = countline.substring(space).trim();
			} else
				tempm = countline;
			vmeet.add(tempm);
		}
		int size = vlevel.size();
		String[][] retval = new String[size - 1][5];
		// Same pairwise arithmetic as getPersonalPercent; a zero first count divides by zero and
		// gives NaN or Infinity text.
		double population = Double.parseDouble((String) vmeet.get(0));
		space = percntline.indexOf(' ');
		double totalpercnt = Double.parseDouble(percntline.substring(0, space));
		for (int i = 0; i < size - 1; i++) {
			double lowlevelpop = Double.parseDouble((String) vmeet.get(i));
			double highlevelpop = Double.parseDouble((String) vmeet.get(i + 1));
			double count = lowlevelpop - highlevelpop;
			retval[i][0] = (String) vlevel.get(i);
			retval[i][1] = (String) vlevel.get(i + 1);
			retval[i][2] = "" + count;
			retval[i][3] = ""
					+ (((lowlevelpop - highlevelpop) * 100) / population);
			retval[i][4] = ""
					+ (((lowlevelpop - highlevelpop) * totalpercnt) / population);
		}
		return retval;
	}

	// Read the Multiplicative Exposures data from the trim.expo outputs file
	// Example:
	// for N = 7568 (lower limit for N = 6810, upper limit for N = 8326)
	//Level--- Persons Percent
	//-------- ------- -------
	//0-150 7298.77 96.45
	//150- 4116.24 56.00
	//175- 2405.85 61.35
	//200- 872.62 82.37
	//250- 245.68 96.49
	//500- 8.63 96.49
	//1000 .30 96.42
	protected String[][] getMultPercent(TrimExpoOutputsTable table) {
		Vector vlevel = new Vector();
		Vector vpop = new Vector();
		StringTokenizer header = new StringTokenizer(table.getHeader(), "\n");
		String skip = "";
		// skip header lines shorter than 7 characters
		while (true) {
			skip = header.nextToken().trim();
			if (skip.length() >= 7) {
				break;
			}
		}
		// The population line is the header line right after the first line of at least seven
		// characters.
		String popline = header.nextToken();
		// "for N = 7568 (lower limit ..." splits on '=' into " 7568 (lower limit for N ", and the
		// token before the first space gives 7568.
		int popindex = popline.indexOf("for N =");
		popline = popline.substring(popindex);
		String[] popseg = popline.split("=");
		String popText = popseg[1].trim();
		int ws = popText.indexOf(' ');
		double population = Integer.parseInt(popText.substring(0, ws));

		StringTokenizer st = new StringTokenizer(table.getBody(), "\n");
		String line = "";
		String firstline = "";
		while (true) {
			firstline = st.nextToken().trim();
			if (firstline.startsWith("Level---")) {
				break;
			}
		}
		// The stop test uses the line read on the previous pass, so reading ends just after a line
		// starting with "---" is read, or at the end of the body.
		while (st.hasMoreTokens() && !line.startsWith("---")) {
			line = st.nextToken().trim();
			int space = line.indexOf(' ');
			if (space > 0) {
				vlevel.add(line.substring(0, space));
				line = line.substring(space).trim();
				space = line.indexOf(' ');
				vpop.add(line.substring(0, space));
			}
		}
		int size = vlevel.size();
		// Four columns only; this table has no total-population percentage.
		String[][] retval = new String[size - 1][4];
		for (int i = 0; i < size - 1; i++) {
			int lowlevelpop = Integer.parseInt((String) vpop.get(i));
			int highlevelpop = Integer.parseInt((String) vpop.get(i + 1));
			int count = lowlevelpop - highlevelpop;
			retval[i][0] = (String) vlevel.get(i);
			retval[i][1] = (String) vlevel.get(i + 1);
			retval[i][2] = "" + count;
			retval[i][3] = ""
					+ (((lowlevelpop - highlevelpop) * 100) / population);
		}
		return retval;
	}

	protected void setScenario(String scen) {
		scenarioname = scen;
	}

	protected void setScenarioId(String id) {
		scenarioid = id;
	}

	protected String getScenario() {
		return scenarioname;
	}

	protected String getScenarioId() {
		return scenarioid;
	}

	public void setDBName(String db) {
		dbname = db;
	}
}
