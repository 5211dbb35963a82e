package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.Source;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.FileAttributes;
import gov.zenleza.trim.util.FileScanner;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Exports TRIM.FaTE objects, their properties and output values to MySQL tables.
 */
public class MySQLExporter extends Exporter {

	protected Connection connection = null;
	protected Statement statement = null;
	protected PreparedStatement poStatement = null;
	protected PreparedStatement propStatement = null;
	protected PreparedStatement chemPropStatement = null;
	protected ResultSet resultSet = null;
	protected String dbName = null;
	private MessageAccumulator warnAcc = null;
	private Scenario scenario = null;
	private ValueContext context = null;
	Chemical[] chemicals = null;
	protected int nextObjID = 1, nextPropID = 1;
	protected Hashtable compMap = null;
	protected Hashtable chemToChemID = null;

	/**
	 * Negative, so a monthly or annual duration never equals a step measured from consecutive data
	 * times, which is zero or positive when times increase.
	 */
	public static final int HOURS_PER_MONTH = -720;
	public static final int HOURS_PER_YEAR = -8760;

	/**
	 * Order must match the index constants below and the rows of fields and dataTypes.
	 */
	private String[] tableNames = { "RESULTS", "VARIABLES", "OBJECTS",
			"OBJECTPROPS", "CHEMICALS", "CHEMPROPS", };

	private static final int RESULTS = 0;
	private static final int VARIABLES = 1;
	private static final int OBJECTS = 2;
	private static final int OBJECTPROPS = 3;
	private static final int CHEMICALS = 4;
	private static final int CHEMPROPS = 5;

	/**
	 * fields[t] and dataTypes[t] are parallel and must have equal length.
	 */
	private String[][] fields = {
			{ "RunID", "Time", "VarID", "Value", },
			{ "VarID", "chemid", "VEID", "CompID", "Units", "Type", "LookupName",
					"Duration", "Avg_or_Inst", },
			{ "ObjID", "ObjType", "ObjName", "ParentID", "Descr", },
			{ "PropID", "ObjID", "PropName", "DataType", "ChemID", "Value", "Form",
					"DateChanged", "Descr", },
			{ "ChemID", "CAS", "Name", },
			{ "ChemID", "PropName", "DateType", "Value", "Form", "DateChanged",
					"Descr", }, };

	private String[][] dataTypes = {
			{ "BIGINT", "DATETIME", "INTEGER", "DOUBLE", },
			{ "INTEGER PRIMARY KEY AUTO_INCREMENT", "INTEGER", "INTEGER",
					"INTEGER", "VARCHAR(30)", "VARCHAR(20)", "VARCHAR(30)",
					"INTEGER", "VARCHAR(4)", },
			{ "INTEGER PRIMARY KEY AUTO_INCREMENT", "VARCHAR(100)", "VARCHAR(255)",
					"INTEGER", "VARCHAR(255)", },
			{ "INTEGER PRIMARY KEY AUTO_INCREMENT", "INTEGER", "VARCHAR(255)",
					"VARCHAR(20)", "INTEGER", "VARCHAR(100)", "VARCHAR(20)",
					"DATETIME", "VARCHAR(255)", },
			{ "INTEGER PRIMARY KEY AUTO_INCREMENT", "VARCHAR(50)", "VARCHAR(100)", },
			{ "INTEGER", "VARCHAR(255)", "VARCHAR(20)", "VARCHAR(100)",
					"VARCHAR(20)", "DATETIME", "VARCHAR(255)", }, };

	public static final int CONC = 0;
	public static final int MASS = 1;
	public static final int MOLES = 2;

	private SimpleTimeZone timeZone = new SimpleTimeZone(-5, "EST");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM/dd/yy HH:mm:ss z");
	private static Calendar cal = Calendar.getInstance();

	public MySQLExporter() {
		super("MySQLExporter");
		try {
			// If the driver class is missing, construction fails with a RuntimeException.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe.getMessage());
		}
	}

	private void createDatabase(String outputDir) throws IOException,
			SQLException {
		// A blank or missing name is rejected before any statement runs.
		if (dbName == null || dbName.trim().length() == 0) {
			throw new IOException(
					"No value was specified for the property outputDatabaseName");
		} else {
			// The directory outputDir\dbName is created before the database that lives there.
			Main.createNeededSubdirectories(outputDir + Main.FILESEP + dbName);
			//attempt to drop the database (in case it already exists) before recreating it
			int result = statement.executeUpdate("DROP DATABASE IF EXISTS "
					+ quoteIdentifier(dbName));
			//write a '.sym' file into the MySQL data directory that tells MySQL
			//the database lives in the output directory
			String mysqlDataDir = null; //s.b. something like C:\mysql\data
			Property dataDirProp = scenario.getPropertyNoException("mySQLDataDir", "");
			if (dataDirProp != null && dataDirProp.isSet()) {
				mysqlDataDir = dataDirProp.getString(null);
			}
			// The .sym file holds the single line outputDir/dbName and is written before CREATE
			// DATABASE. Without mySQLDataDir the server keeps the database in its own data directory.
			if (mysqlDataDir != null && mysqlDataDir.trim().length() > 0) {
			String symFileName = mysqlDataDir + Main.FILESEP + dbName + ".sym";
			System.out.println("symFileName=" + symFileName);
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					symFileName));
			writer.write(outputDir);
			writer.write(Main.FILESEP);
			writer.write(dbName);
			writer.newLine();
			writer.close();
			}

			System.out.println("create database: " + outputDir + Main.FILESEP + dbName);
			result = statement.executeUpdate("CREATE DATABASE "
					+ quoteIdentifier(dbName));
			statement.execute("USE " + quoteIdentifier(dbName));
		}
	}

	/**
	 * Wraps the name in backticks and doubles any backtick inside, e.g. a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String identifier) {
		StringBuffer quoted = new StringBuffer("`");
		for (int k = 0; k < identifier.length(); k++) {
			char ch = identifier.charAt(k);
			if (ch == '`') {
				quoted.append('`');
			}
			quoted.append(ch);
		}
		quoted.append('`');
		return quoted.toString();
	}

	private void createTables() throws SQLException {
		String createTable = "CREATE TABLE ";
		StringBuffer sb = new StringBuffer();
		String[] flds = null;
		String[] dts = null;

		for (int t = 0; t < tableNames.length; t++) {
			sb.delete(0, sb.length());

			flds = fields[t];
			dts = dataTypes[t];
			DebugHelper.debugAssert(fields[t].length == dataTypes[t].length);

			sb.append(createTable);
			sb.append(tableNames[t]);
			sb.append(" (");
			for (int f = 0; f < fields[t].length; f++) {
				sb.append(flds[f]);
				sb.append(' ');
				sb.append(dts[f]);
				sb.append(',');
			}
			// Removes the trailing comma, e.g. "CREATE TABLE Chemicals (ChemID INTEGER PRIMARY KEY
			// AUTO_INCREMENT,CAS VARCHAR(50),Name VARCHAR(100))".
			sb.deleteCharAt(sb.length() - 1);
			sb.append(')');

			statement.addBatch(sb.toString());
		}

		// All tables are created in one batch.
		statement.executeBatch();
	}

	public String getFileTypeDescription() {
		return "TRIM.FaTE output database";
	}

	public String getFileExtension() {
		return "";
	}

	/**
	 * Exports the given objects to a MySQL database.
	 *
	 * @param	initialDir	Directory name passed on as the export file
	 * @param	objects		A collection of our objects(<code>Array</code> of
	 *                      <code>GUIObservables</code>)
	 * @return	always <code>true</code>
	 * @throws	Exception	If any error occurs exporting object
	 */
	public boolean exportObjects(String initialDir, Array objects)
			throws Exception {
		exportObjects(objects, new File(initialDir));
		return true;
	}

	/**
	 * Exports the specified objects.
	 *
	 * @param	objects	        <code>Array</code> of <code>GUIObservable</code> to export;
	 *                          the first one must be the <code>Scenario</code>
	 * @param	filename		unused
	 * @throws	Exception		if anything goes wrong
	 */
	public void exportObjects(Array objects, File filename) throws Exception {
		warnAcc = new MessageAccumulator(1);
		if (objects != null && objects.size() > 0) {
			// The first element must be the Scenario, or the cast fails. A null or empty array
			// exports nothing.
			Scenario scen = (Scenario) objects.at(0);
			scenario = scen;
			dbName = CommonExportHelper.getScenarioDatabaseName(scen);
			connection = DriverManager.getConnection("jdbc:mysql://localhost/",
					Main.TRIMPreferences.getProperty("MYSQL_USER"),
					Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));

			if (connection == null) {
				throw new Exception("Cannot create connection to MySQL");
			}

			statement = connection.createStatement();
			String outputDir = scen.getOutputDirectory().getAbsolutePath();
			// The database is dropped and recreated and all tables rebuilt on every export, so
			// earlier contents are always replaced.
			createDatabase(outputDir);
			createTables();

			// Objects are exported before the simulation, because results need chemToChemID and
			// compMap from the object exports.
			ArrayIterator i = objects.begin();
			while ((!i.atEnd())) {
				GUIObservable object = (GUIObservable) i.get();
				object.export(this, true);
				i.advance();
			}
			if (scenario != null) {
				Simulation sim = scenario.getFateSimulation();
				if (sim != null) {
					export(sim);
				}
			}

			//the current database was selected with USE, so table names need no qualification
			statement.execute("CREATE INDEX objindex ON OBJECTS (OBJNAME)");
			// Indexes are built after all rows are inserted.
			statement
					.execute("CREATE INDEX varindex ON VARIABLES (COMPID, VEID)");
			statement.execute("CREATE INDEX resindex ON RESULTS (VARID, TIME)");

			connection.close();
			if (warnAcc.haveMessages()) {
				warnAcc.showSummaries(name + " Warnings");
			}
		}
	}

	/**
	 * Exports a scenario.
	 */

	public void export(Scenario object) throws Exception {
		// The scenario row is written first with a NULL ParentID, so later objects can find it as
		// a parent.
		scenario = object;
		PreparedStatement scenStmt = connection
				.prepareStatement("INSERT INTO OBJECTS VALUES(?, ?, ?, NULL, ?)");
		scenStmt.setInt(1, nextObjID);
		scenStmt.setString(2, object.getReadableClassName(false));
		scenStmt.setString(3, object.getName());
		scenStmt.setString(4, object.getDescription());
		scenStmt.execute();
		nextObjID++;

		Chemical c = null;
		DList chems = object.getOutdoorEnvironment().getChemicals();
		chemToChemID = new Hashtable();
		chemicals = new Chemical[chems.size()];
		PreparedStatement prepStmt = connection
				.prepareStatement("INSERT INTO CHEMICALS (ChemID, CAS, Name) VALUES (NULL, ?, ?)");

		long t1 = System.currentTimeMillis(), t2;
		int j = 0;
		for (DListIterator i = chems.begin(); (!i.atEnd()); i.advance(), j++) {
			c = (Chemical) i.get();
			chemicals[j] = c;
			String CAS = c.getStringProperty("CAS", "", context);
			prepStmt.setString(1, CAS);
			prepStmt.setString(2, c.getName());
			prepStmt.addBatch();
			// The ChemID column is inserted as NULL so MySQL numbers the rows 1, 2, 3… in batch
			// order; j + 1 mirrors that numbering for later lookups by chemical name.
			chemToChemID.put(c.getName(), new Integer(j + 1));
		}
		prepStmt.executeBatch();
		for (int i = 0; i < chemicals.length; i++) {
			exportChemicalProperties(chemicals[i], i);
		}

		t2 = System.currentTimeMillis();
		System.out.println("export chemicals took " + (t2 - t1));
		// compMap is reset here and filled by export(Compartment), so compartments must be
		// exported after their scenario.
		compMap = new Hashtable();
		DList sources = object.getOutdoorEnvironment().getCopyOfSources();
		for (DListIterator i = sources.begin(); (!i.atEnd()); i.advance()) {
			Source s = (Source) i.get();
			exportPropertiedObject(s, s.getParent());
		}

		t1 = System.currentTimeMillis();
		System.out.println("export sources took " + (t1 - t2));
		DList parcels = object.getOutdoorEnvironment().getCopyOfParcels();
		for (DListIterator i = parcels.begin(); (!i.atEnd()); i.advance()) {
			Parcel p = (Parcel) i.get();
			exportPropertiedObject(p, p.getParent());
		}

		t2 = System.currentTimeMillis();
		System.out.println("export parcels took " + (t2 - t1));
		// The scenario row is found again by type and name; the first matching row is used.
		PreparedStatement objQuery = connection
				.prepareStatement("SELECT ObjID FROM OBJECTS WHERE ObjType = ? AND ObjName = ?");
		objQuery.setString(1, object.getReadableClassName(false));
		objQuery.setString(2, object.getName());
		resultSet = objQuery.executeQuery();
		resultSet.next();
		int objID = resultSet.getInt(1);
		Date startTime = object.getDateTimeProperty(
				"simulationBeginDateTime", "", null);
		// Until this line context still holds its earlier value (null on a new exporter). The
		// chemical, source and parcel properties above were formatted with that value; only the
		// scenario's own properties use the start-time context.
		context = object.getContextFor(startTime, this);
		exportProperties(object, objID);

		t1 = System.currentTimeMillis();
		System.out.println("export properties took " + (t1 - t2));
	}

	/**
	 * Exports a simulation's results files.
	 */

	public void export(Simulation object) throws Exception {
		long t1 = System.currentTimeMillis(), t2;
		String[] outputFiles = object
				.getResultsFileNames(3);
		exportResultsFiles(outputFiles);

		outputFiles = object
				.getResultsFileNames(2);
		exportResultsFiles(outputFiles);

		outputFiles = object
				.getResultsFileNames(1);
		exportResultsFiles(outputFiles);
		t2 = System.currentTimeMillis();
		System.out.println("export simulation took " + (t2 - t1));
	}

	/**
	 * Populate VARIABLES with metadata about the columns(i.e. VarID, Type,...),
	 * and populate the RESULTS table with the data.
	 */
	public void exportResultsFiles(String[] files) throws IOException,
			ParseException, PropertyException, SQLException {
		BufferedReader reader = null;
		String line = null;
		String[] columnNames = null, units = null;
		int[] varids = (int[]) null;
		int i, lineNum = 0, j, compid, veid;
		StringTokenizer st = null;
		String date, time, zone, col, typeStr = null, chemName = null, avg_inst = "inst";
		Date dt = null;
		PreparedStatement variablesStatement = null;
		PreparedStatement resultsStatement = null;
		StringBuffer sb = new StringBuffer("(");

		for (i = 0; i < fields[VARIABLES].length - 1; i++) {
			sb.append(fields[VARIABLES][i]);
			sb.append(',');
		}
		sb.append(fields[VARIABLES][fields[VARIABLES].length - 1]);
		sb.append(")");
		// VarID is inserted as NULL for AUTO_INCREMENT. The eight placeholders are chemid, VEID,
		// CompID, Units, Type, LookupName, Duration and Avg_or_Inst, in that order.
		variablesStatement = connection.prepareStatement("INSERT INTO VARIABLES "
				+ sb.toString()
				+ " VALUES (NULL,?,?,?,?,?,?,?,?)");

		resultsStatement = connection
				.prepareStatement("INSERT INTO RESULTS (RunID, Time, VarID, Value) VALUES(?, ?, ? ,?)");

		boolean exportAvg = scenario.getBooleanProperty("exportAvgResultsToDB",
				"", null);
		boolean exportInst = scenario.getBooleanProperty("exportAllResultsToDB",
				"", null);
		boolean isSteadyState = scenario.getFateSimulation().isSteadyState();
		for (i = 0; i < files.length; i++) {
			typeStr = null;
			chemName = null;
			typeStr = extractFileType(files[i]); //conc, mass, or moles?
			// Average files are tagged "avg" even in steady state and are skipped unless
			// exportAvgResultsToDB is set. Steady-state files are exported regardless of either
			// flag.
			if (CommonExportHelper.isAverageFile(files[i])) {
				avg_inst = "avg";
				//if user told us not to export averages
				if (!exportAvg) {
					//then forget about it
					continue;
				}
			} else if (isSteadyState) {
				avg_inst = "ss";
			} else {
				avg_inst = "inst";
				//if user told us not to export instantaneous results
				if (!exportInst) {
					//then forget about it
					continue;
				}
			}

			// The type check runs after the export flags, so a skipped file never needs a
			// recognisable type.
			if (typeStr == null) {
				throw new IOException(
						"Cannot determine type of file '" + files[i] + "'.");
			}

			//find the Chemical whose file name appears in this file's name
			for (j = chemicals.length - 1; j >= 0; j--) {
				if (files[i].indexOf(chemicals[j].getFileName()) > -1) {
					chemName = chemicals[j].getName();
					break;
				}
			}
			if (chemName == null) {
				throw new IOException(
						"Could not determine the Chemical for file '" + files[i]
								+ "'.");
			}
			// The ChemID stored for each chemical is its list position plus one. This matches the
			// AUTO_INCREMENT values MySQL hands out when the freshly created CHEMICALS table is
			// filled in list order.
			int chemid = ((Integer) chemToChemID.get(chemName)).intValue();
			variablesStatement.setInt(1, chemid);

			FileAttributes attr = FileScanner.scanFile(files[i], ";", true);
			int duration = extractTimeStep(files[i], attr);
			// Steady-state results have no time step, so Duration is forced to 0.
			if (isSteadyState) {
				duration = 0;
			}
			columnNames = attr.columnNames;
			units = attr.units;

			varids = new int[columnNames.length];
			// Parameters 5 to 8 stay fixed for the whole file. Parameters 2 to 4 are set again for
			// each column.
			variablesStatement.setString(5, typeStr);
			variablesStatement.setNull(6, Types.VARCHAR);
			variablesStatement.setInt(7, duration);
			variablesStatement.setString(8, avg_inst);
			//for each of the file's data columns, starting from the end, look up the
			//compartment and volume element ids by the column name, i.e.
			//'Object in Compartment' or 'Object 1 across Object 2 in Object 3'
			for (j = columnNames.length - 1; j >= 3; j--) {
				col = columnNames[j];
				int inPos = col.indexOf(" in ");
				String VE = col.substring(inPos + 4);
				//a flux result has a second ' in '
				int secondIn = VE.indexOf(" in ");
				if (secondIn > -1) {
					VE = VE.substring(secondIn + 4);
				}
				String compName = col.substring(0, inPos);
				// Every data column name must already be a key in compMap, put there by
				// export(Compartment) under the compartment's toString(). That is why results are
				// exported only after all objects.
				int[] compAndVE = (int[]) compMap.get(col);
				compid = compAndVE[0];
				veid = compAndVE[1];

				variablesStatement.setInt(2, veid);
				variablesStatement.setInt(3, compid);
				variablesStatement.setString(4, units[j]);
				variablesStatement.executeUpdate();
				// The largest VarID right after the insert is the row just added on this
				// connection, and it becomes the VarID for every value in column j.
				resultSet = statement
						.executeQuery("SELECT MAX(VarID) FROM VARIABLES");
				if (resultSet.next()) {
					varids[j] = resultSet.getInt(1);
				}
			}

			//populate RESULTS for this file
			resultsStatement.setLong(1, scenario.getLongProperty("Run_ID", "",
					null));
			reader = new BufferedReader(new FileReader(files[i]));
			// This stops with line holding line number startDataLine (1-based), e.g. startDataLine
			// 4 reads lines 1 to 4.
			for (lineNum = 1, line = reader.readLine(); reader.ready()
					&& line != null && (lineNum < attr.startDataLine); line = reader
					.readLine(), lineNum++) {
			}
			// The zone of the first data line sets the time zone used to parse every line of this
			// file. The shared static formatter and calendar are reset here for each file.
			st = new StringTokenizer(line, ";");
			date = st.nextToken();
			time = st.nextToken();
			zone = st.nextToken();

			//make dateFormat and java.util.Calendar time zone aware
			TimeZone tz = TimeZone.getTimeZone(zone);
			SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), zone);
			dateFormat.setTimeZone(stz);
			cal.setTimeZone(stz);

			// line is not advanced before this loop, so the first data line read by the skip loop
			// is also exported.
			for (; line != null; line = reader.readLine()) {
				st = new StringTokenizer(line, ";");
				date = st.nextToken();
				time = st.nextToken();
				zone = st.nextToken();
				dt = dateFormat.parse(date + " " + time + " " + zone);
				long time2 = dt.getTime();
				Timestamp sqlDate = new Timestamp(time2);

				resultsStatement.setTimestamp(2, sqlDate, cal);
				String val = null;
				// Value tokens follow the three time fields, so the token at position j pairs with
				// varids[j] from the header loop.
				for (j = 3; st.hasMoreTokens(); j++) {
					resultsStatement.setInt(3, varids[j]);
					val = st.nextToken().trim();
					// Infinity and NaN are both stored as SQL NULL.
					if (val.equalsIgnoreCase("Infinity")) {
						resultsStatement.setNull(4, Types.DOUBLE);
					} else if (val.equalsIgnoreCase("NaN")) {
						resultsStatement.setNull(4, Types.DOUBLE);
					} else {
						resultsStatement.setDouble(4, Double.parseDouble(val));
					}
					resultsStatement.executeUpdate();
				}
			}

			reader.close();
		}
	}

	//gets the resultsType (i.e. mass, conc, or moles) from the file name
	public static String extractFileType(String filename) {
		String typeStr = null;
		// Tests run in the order conc, mass, moles, so the first match decides. null means none of
		// the three appears in the name.
		if (filename.indexOf("conc") > -1) {
			typeStr = "conc";
		} else if (filename.indexOf("mass") > -1) {
			typeStr = "mass";
		} else if (filename.indexOf("moles") > -1) {
			typeStr = "moles";
		}

		return typeStr;
	}

	/**
	 * Extracts the time step (in hours) of a results file:
	 * <code>HOURS_PER_MONTH</code> for monthly files, <code>HOURS_PER_YEAR</code>
	 * for annual files, otherwise the difference between the times of the first
	 * two data lines (0 if there is only one).
	 */
	public static int extractTimeStep(String filename, FileAttributes fa)
			throws IOException, ParseException {
		// "monthly" is tested before "annual"; a name containing both returns HOURS_PER_MONTH.
		if (filename.indexOf("monthly") > -1) {
			return HOURS_PER_MONTH;
		} else if (filename.indexOf("annual") > -1) {
			return HOURS_PER_YEAR;
		}
		//guess the time step from the difference between the first and second date values
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		//skip to the first data line
		String line = null;
		int lineNum;
		for (lineNum = 1, line = reader.readLine(); reader.ready()
				&& (line != null) && (lineNum < fa.startDataLine); line = reader
				.readLine(), lineNum++) {
		}
		StringTokenizer st = new StringTokenizer(line, ";");
		String date = st.nextToken();
		String time = st.nextToken();
		String zone = st.nextToken();
		date = date.trim();
		time = time.trim();
		zone = zone.trim();
		Date dateOne = Scenario.dateTimeFormat.parse(date + " " + time + " "
				+ zone);

		//grab the second data line
		line = reader.readLine();
		// A file with a single data line yields a step of 0.
		if (line == null) {
			reader.close();
			//reached end of file, return impossibly small timeSpan
			return 0;
		}
		st = new StringTokenizer(line, ";");
		date = st.nextToken();
		time = st.nextToken();
		zone = st.nextToken();
		date = date.trim();
		time = time.trim();
		zone = zone.trim();

		Date dateTwo = Scenario.dateTimeFormat.parse(date + " " + time + " "
				+ zone);
		long difference = dateTwo.getTime() - dateOne.getTime();
		// Whole hours between the first two data lines, e.g. 7,200,000 ms gives 2.
		int hours = (int) ((difference / (3600 * 1000)) + 0.5);
		reader.close();
		return hours;
	}

	/**
	 * Exports a vertical-sided volume element object
	 *
	 * @param	object	the vertical-sided volume element being exported
	 * @throws	Exception		for over-riding implementations
	 */
	public void export(VerticalSidedVolumeElement object) throws Exception {
		exportPropertiedObject(object, object.getParcel());
	}

	/**
	 * Exports a compartment object with its volume element as parent,
	 * and maps the compartment's string form in compMap to its ObjID and
	 * the ObjID of its volume element.
	 *
	 * @param	object	        The <code>Compartment</code> to export
	 * @throws	Exception	    If any errors occur during export
	 */
	public void export(Compartment object) throws Exception {
		PropertiedObject parent = object.getParent();
		//parent could be a volumeElement or a compartment;
		//first find the volumeElement regardless.
		if (!(parent instanceof VolumeElement)) {
			// Only one level is walked: the parent of a nested compartment's parent compartment is
			// taken as its volume element.
			parent = ((Compartment) parent).getParent();
		}
		int compID = exportPropertiedObject(object, parent);

		//get the objid of the parent:
		PreparedStatement parentQuery = connection
				.prepareStatement("SELECT ObjID from OBJECTS WHERE ObjType = ? And ObjName = ?");
		parentQuery.setString(1, parent.getReadableClassName(false));
		parentQuery.setString(2, parent.getName());
		resultSet = parentQuery.executeQuery();
		resultSet.next();
		int veid = resultSet.getInt(1);
		// The key must equal the column name used in results files; the value is {CompID, VEID}.
		compMap.put(object.toString(), new int[] { compID, veid });
	}

	/**
	 * Exports a sink object.
	 *
	 * @param	object    	The <code>Sink</code> to export
	 * @throws	Exception	If any errors occur during export
	 */
	public void export(Sink object) throws Exception {
		exportPropertiedObject(object, object.getParent());
	}

	/**
	 * Exports a link object.
	 *
	 * @param	object   	The <code>Link</code> to export
	 * @throws	Exception	If any errors occur during export
	 */
	public void export(Link object) throws Exception {
		exportPropertiedObject(object, object.getParent());
	}

	/**
	 * Exports an Algorithm object
	 *
	 * @param	object    	The <code>Algorithm</code> to export
	 * @throws	Exception	If any errors occur during export
	 */
	public void export(Algorithm object) throws Exception {
		//Algorithms with the same name are expected to be the same object, so we don't want
		//the same algorithm with different props showing up in the database.  Therefore
		//we'll see if we've already exported an algorithm with the same name and type,
		//and if so skip it.
		//warning - this behavior undocumented!!
		PreparedStatement algQuery = connection
				.prepareStatement("SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ?");
		algQuery.setString(1, object.getReadableClassName(false));
		algQuery.setString(2, object.getName());
		resultSet = algQuery.executeQuery();
		//if not in the resultSet
		if (!resultSet.next()) {
			exportPropertiedObject(object, null);
		}
	}

	/**
	 * Adds a row to OBJECTS for the propertied object and exports its properties.
	 *
	 * @param	object	the propertied object being exported
	 * @param	parent	the object's parent, or <code>null</code>
	 * @return  the value of the OBJID for the OBJECTS row created for 
	 * the propertied object passed in
	 * @throws	SQLException	for any errors encountered during export
	 */
	public int exportPropertiedObject(PropertiedObject object,
			PropertiedObject parent) throws SQLException {
		if (poStatement == null) {
			poStatement = connection
					.prepareStatement("INSERT INTO OBJECTS (ObjID, ObjType, ObjName, ParentID, Descr) VALUES(?,?,?,?,?)");
		}

		// The parent is found by type and name, so it must have been inserted earlier. If no row
		// is found, ParentID is NULL.
		int parentID = -1;
		if (parent != null) {
			PreparedStatement parentQuery = connection
					.prepareStatement("SELECT ObjID FROM OBJECTS WHERE ObjType = ? AND ObjName = ?");
			parentQuery.setString(1, parent.getReadableClassName(false));
			parentQuery.setString(2, parent.getName());
			resultSet = parentQuery.executeQuery();
			if (resultSet.next()) {
				parentID = resultSet.getInt(1);
				poStatement.setInt(4, parentID);
			} else {
				poStatement.setNull(4, Types.INTEGER);
			}
		} else {
			poStatement.setNull(4, Types.INTEGER);
		}

		poStatement.setInt(1, nextObjID);
		poStatement.setString(2, object.getReadableClassName(false));
		poStatement.setString(3, object.getName());
		poStatement.setString(5, object.getDescription());
		poStatement.executeUpdate();

		// Properties are stored under the ObjID just used, before the counter advances.
		exportProperties(object, nextObjID);
		int objID = nextObjID;
		nextObjID++;
		return objID;
	}

	protected void exportProperties(PropertiedObject po, int objID)
			throws SQLException {
		statement.clearBatch();
		StringBuffer sb = new StringBuffer();
		String qual = null;
		int p, i, chemid = 0;
		Property[] props = po.getMatchingProperties(0);
		Property currProp = null;

		// Prepared once on first use and reused for every object.
		if (propStatement == null) {
			sb.append("INSERT INTO OBJECTPROPS ");
			sb.append('(');
			String[] flds = fields[OBJECTPROPS];
			for (i = 0; i < flds.length; i++) {
				sb.append(flds[i]);
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(") ");
			sb.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");

			propStatement = connection.prepareStatement(sb.toString());
		}

		// Each property takes the next PropID from a counter that exportChemicalProperties also
		// advances.
		for (p = props.length - 1; p >= 0; p--) {
			currProp = props[p];
			qual = currProp.getQualifier();
			chemid = -1;
			//a qualifier naming a chemical links the property to that chemical
			if (qual != null && qual.length() > 0) {
				Integer I = (Integer) chemToChemID.get(qual);
				if (I != null) {
					chemid = I.intValue();
				}
			}
			propStatement.setInt(1, nextPropID);
			propStatement.setInt(2, objID);
			propStatement.setString(3, currProp.getName());
			propStatement
					.setString(4, currProp.getPropertyType().getReadableDataType());
			if (chemid == -1) {
				propStatement.setNull(5, Types.INTEGER);
			} else {
				propStatement.setInt(5, chemid);
			}
			propStatement.setString(6, currProp.getString(context));
			propStatement.setString(7, currProp.getDataType());
			propStatement.setDate(8, new java.sql.Date(currProp.getChangeDate()
					.getTime()));
			propStatement.setString(9, currProp.getDescription());
			propStatement.addBatch();
			nextPropID++;
		}

		propStatement.executeBatch();
	}

	protected void exportChemicalProperties(Chemical chem, int objID)
			throws PropertyException, SQLException {
		statement.clearBatch();
		StringBuffer sb = new StringBuffer();
		String CAS = null;
		int p, i;
		Property[] props = chem.getMatchingProperties(0);
		Property currProp = null;

		if (chemPropStatement == null) {
			sb.append("INSERT INTO CHEMPROPS ");
			sb.append('(');
			String[] flds = fields[CHEMPROPS];
			for (i = 0; i < flds.length; i++) {
				sb.append(flds[i]);
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(") ");
			sb.append("VALUES(?, ?, ?, ?, ?, ?, ?)");

			chemPropStatement = connection.prepareStatement(sb.toString());
		}

		// The chemical's ChemID is set once and stays in parameter 1 for every property row of
		// this chemical.
		chemPropStatement.setInt(1, ((Integer) chemToChemID.get(chem.getName())).intValue());

		for (p = props.length - 1; p >= 0; p--) {
			currProp = props[p];
			chemPropStatement.setString(2, currProp.getName());
			chemPropStatement.setString(3, currProp.getDataType());
			chemPropStatement.setString(4, currProp.getString(context));
			chemPropStatement.setString(5, currProp.getDataType());
			chemPropStatement.setDate(6, new java.sql.Date(currProp.getChangeDate()
					.getTime()));
			chemPropStatement.setString(7, currProp.getDescription());
			chemPropStatement.addBatch();
			// This advances the counter shared with exportProperties, so OBJECTPROPS PropIDs skip
			// the numbers counted here.
			nextPropID++;
		}

		chemPropStatement.executeBatch();
	}
}
