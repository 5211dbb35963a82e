/*
 * Exports a fate scenario's eco-risk results into that scenario's own database, over one JDBC
 * connection that the constructor opens and exportObjects closes when it finishes. exportObjects
 * switches to the scenario database and lets CommonExportHelper build its ID tables. It then
 * writes VARIABLES and RESULTS rows for dissolved surface water, wet soil and sediment and, if
 * enabled, biota intake rates, and finally sets lookup names. Water and soil values pass through
 * aggregation definition files written to the output directory and are applied row by row by
 * TRIMResultsFileAggregator; intake files are copied straight through. Every
 * setUpVariablesTableFor method numbers new VARIDs from the current maximum and returns them in
 * column order, so a TRIMDBRowAcceptor can tag each value.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DataRowProvider;
import gov.zenleza.trim.util.FileAttributes;
import gov.zenleza.trim.util.FileScanner;
import gov.zenleza.trim.util.TRIMDBRowAcceptor;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.TRIMResultsFileAggregator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.Hashtable;

/**
 * Its fields are shared state: scenario, helper, context and statement are filled in by
 * exportObjects, and the other methods read them, so they depend on being called from inside an
 * export.
 */
public class RiskExporter extends Exporter{

	/*
	 * Some database stuff
	 */
	protected Scenario scenario = null;

	/**
	 * Taken from the scenario on each export; the two aggregation definition files are written
	 * here.
	 */
	private File outputDir = null;

	/**
	 * Opened in the constructor with no database selected; the "use" statement in exportObjects
	 * picks the scenario database.
	 */
	protected Connection connection = null;
	/**
	 * Created after the connection, and it is the statement that runs "use <db>"; the MAX(VARID)
	 * queries go through it, so they reach the scenario's VARIABLES table.
	 */
	protected Statement statement = null;
	protected PreparedStatement pStatement = null;
	/**
	 * Reused by every query in the class; each new query replaces the previous result.
	 */
	protected ResultSet resultSet = null;

	/**
	 * Context the scenario returns for 0. It is used when reading compartment category and
	 * isBiotic properties, and setScenarioToExportNeededProperties also sets it.
	 */
	private ValueContext context = null;

	/**
	 * Values written to the LOOKUPNAME column of VARIABLES; DOSE and BODY_BURDEN tag biota rows,
	 * the others tag media rows.
	 */
	public static final String DOSE = "dose";
	public static final String BODY_BURDEN = "body_burden";
	public static final String ROOT_SOIL = "root_soil";
	public static final String SEDIMENT = "sediment";
	public static final String TOT_SURF_WATER = "tot_surf_water";
	public static final String DISS_SURF_WATER = "diss_surf_water";
	public static final String WET_SURFSOIL = "wet_surf_soil";

	/**
	 * Compartment property names registered for export: the first is qualified by chemical name,
	 * the second is unqualified.
	 */
	public static final String FRACTION_MASS_DISSOLVED = "FractionMass_Dissolved";
	public static final String VOLUME_FRACTION_LIQUID = "VolumeFraction_Liquid";

	/**
	 * Field separator used when scanning and reading every results file.
	 */
	public static final String DELIMITER = ";";

	/**
	 * Names of the aggregation definition files in outputDir; each export rewrites them.
	 */
	public static final String WATER_AGG_FILE = "water_agg_file.txt";
	public static final String SOIL_AGG_FILE = "soil_agg_file.txt";

	/**
	 * Read from scenario properties: average files are exported only if exportAvgFiles is set, and
	 * instantaneous files only if exportInstFiles is set. If both are false, no water, soil or
	 * intake results rows are written.
	 */
	protected boolean exportAvgFiles = false;
	protected boolean exportInstFiles = false;
	protected boolean exportIntakeRates = false;
	/**
	 * Cache built on the first extractChemid call: chemical file name to CHEMID, with
	 * chemFileNames holding the same keys in chemical-list order.
	 */
	protected Hashtable chemToID = null;
	protected String[] chemFileNames = null;

	protected CommonExportHelper helper = null;

	/**
	 * Loads the MySQL JDBC driver and connects to the local server with the user and password from
	 * the preferences. A failure becomes a RuntimeException that carries only the original
	 * message.
	 */
	public RiskExporter(String name){
		super(name);
		try {
			Class.forName("com.mysql.jdbc.Driver");
			connection = DriverManager
					.getConnection("jdbc:mysql://localhost/",
							Main.TRIMPreferences.getProperty("MYSQL_USER"),
							Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));

		} catch (ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe.getMessage());
		} catch (SQLException se) {
			throw new RuntimeException(se.getMessage());
		}
	}

	/**
	 * Adapts the directory-string form to the File form; it always reports true, and exceptions
	 * propagate.
	 */
	public boolean exportObjects(String initialDir, Array objects) throws Exception {
		exportObjects(objects, new File(initialDir));
		return true;
	}

	public boolean exportObjects(Array objects, File file) throws Exception {

		// A null or empty array returns at once, so no database work is done.
		if(objects == null || objects.size() == 0)
			return true;

		// Only the first element is examined; any further objects are ignored.
		Object obj = objects.at(0);
		if(!(obj instanceof Scenario)){
			throw new IllegalArgumentException("The Ecological Risk Exporter can only export Scenario objects.");
		}else{
			System.out.println("Exporting Eco-Risk info");
			scenario = (Scenario)obj;
			outputDir = scenario.getOutputDirectory();
			context = scenario.getContextFor(0);
			helper = CommonExportHelper.getInstance();
			exportAvgFiles = scenario.getBooleanProperty("exportAvgResultsToDB", "", null);
			exportInstFiles = scenario.getBooleanProperty("exportAllResultsToDB", "", null);
			exportIntakeRates = scenario.getBooleanProperty("exportBiotaIntakeRates", "", null);

			// After "use <database>", unqualified table names such as VARIABLES and RESULTS
			// resolve inside the scenario's database.
			statement = connection.createStatement();
			statement.execute(new StringBuffer()
					.append("use ")
					.append(CommonExportHelper.getScenarioDatabaseName(scenario))
					.toString());

			// Order matters: the helper's ID maps, compartment arrays and fractional file list
			// must exist before any VARIABLES row is inserted or any ID is looked up.
			helper.buildHashTables(scenario, connection);
			helper.exportItems(scenario);
			// This runs before the water and soil writes, so its "LOOKUPNAME IS NULL" update only
			// reaches VARIABLES rows present at this point. The rows inserted afterwards set their
			// own lookup name.
			updateCompartmentLookupNames();
			writeDissolvedSurfaceWaterToDB();
			writeWetSurfaceSoilToDB();

			if(exportIntakeRates){
				initializeIntakeRateFiles();
			}
			// This runs after every VARIABLES insert of this export, so its updates by COMPID and
			// TYPE can reach the intake 'flow rate' rows too.
			updateBiotaNameInDatabase();
			connection.close();
		}

		return true;
	}

	/**
	 * For each dose results file selected by the average and instantaneous flags, this inserts one
	 * VARIABLES row per data column. It then streams the file's rows unchanged into RESULTS, with
	 * no aggregation step.
	 */
	private void initializeIntakeRateFiles()throws Exception{
		String[] intakeFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.DOSE);
		for(int i=intakeFiles.length - 1; i >= 0; i--){
			if ((exportAvgFiles && CommonExportHelper.isAverageFile(intakeFiles[i]))
					|| (exportInstFiles && !CommonExportHelper.isAverageFile(intakeFiles[i]))) {
				TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
				tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
				tdbra.setTable("Results");
				Object[] aggInfo = new Object[3];
				// RUNID is written into the SQL text; the three placeholders take time, VARID and
				// value. aggInfo packs this statement, the parameter index array and the VARIDs
				// for the data columns.
				aggInfo[0] = connection.prepareStatement(
						new StringBuffer()
								.append(
										"INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES(")
								.append(scenario.getLongProperty("Run_ID",
										"", null)).append(",").append(
										"?, ?, ?)").toString());
				aggInfo[1] = new int[] { 1, 2, 3 };
				// The VARIDs must exist before startAcceptingData, because the acceptor receives
				// them here.
				aggInfo[2] = setUpVariablesTableForIntakeRates(intakeFiles[i]);
				tdbra.startAcceptingData(aggInfo);

				BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(intakeFiles[i], DELIMITER);
				double[] data = reader.getNextRow();
				// getNextRow returns null after the last row; the row header is read after each
				// row so it matches that row.
				while(data != null){
					String[] header = reader.getRowHeader();
					tdbra.acceptDataRow(header, data);
					data = reader.getNextRow();
				}
			}
		}
	}
	/*
	 * Attempt to read the chemical name out of the filename.
	 * Returns the chemid associated with the chemical name.
	 */
	protected int extractChemid(String filename)
			throws SQLException, TRIMException {
		// chemid is also the return value; it is taken from the matching cache entry, and if it is
		// still 0 at the end an exception is thrown.
		int chemid = 0;

		// The cache is filled once per instance, so chemicals added to the scenario later are not
		// seen. Each chemical is looked up by name in CHEMICALS, and a missing name throws.
		if (chemToID == null) {
			PreparedStatement chemSt = connection
					.prepareStatement("SELECT CHEMID FROM CHEMICALS WHERE NAME = ?");
			chemToID = new Hashtable();
			Chemical c = null;

			// get a list of chemToID so I know what I'm looking for in the filenames
			DList chemicals = scenario.getOutdoorEnvironment().getChemicals();
			chemFileNames = new String[chemicals.size()];
			int j = 0;
			for (DListIterator i = chemicals.begin(); !i.atEnd(); i.advance()) {
				c = (Chemical) i.get();
				String chemFileName = c.getFileName();
				chemFileNames[j] = chemFileName;
				String chemName = c.getName();
				chemSt.setString(1, chemName);
				resultSet = chemSt.executeQuery();
				if (resultSet.next()) {
					chemid = resultSet.getInt(1);
					chemToID.put(chemFileName, new Integer(chemid));
					j++;
				} else {
					throw new TRIMException(new StringBuffer().append("The Chemical '")
							.append(chemName).append(
									"' was not found in the database.")
							.toString());
				}
			}
		}

		// The match is by substring, tried from the last chemical back to the first, and the first
		// hit wins. For example, with file names "A" and "AB" in that order, a file named
		// "AB_conc" matches "AB" first.
		for (int i = chemFileNames.length - 1; i >= 0; i--) {
			if (filename.indexOf(chemFileNames[i]) > -1) {
				Integer chemIdObj = (Integer) chemToID.get(chemFileNames[i]);
				if (chemIdObj == null) {
					throw new TRIMException(new StringBuffer().append("The Chemical '")
							.append(chemFileNames[i]).append(
									"' was not found in the database.")
							.toString());
				}
				chemid = chemIdObj.intValue();
				break;
			}
		}

		if (chemid == 0) {
			throw new TRIMException(new StringBuffer().append("The file '").append(
					filename).append(
					"', does not contain a recognized chemical name in the scenario.")
					.toString());
		}
		return chemid;
	}

	/**
	 * @return a String containing a English short description of the type or
	 *         types of file that this Exporter writes.
	 */
	public String getFileTypeDescription() {
		return "Eco Risk files";
	}

	/**
	 * @return a String containing the file extension of the type of file that
	 *         this Exporter writes.
	 * 
	 */
	public String getFileExtension() {
		return "*.txt";
	}

	/*
	 * Registers the compartment properties that are needed for the export:
	 * the dissolved mass fractions and liquid volume fraction of water
	 * compartments, and the wet concentration output factor of surface soil
	 * and sediment compartments.
	 */
	public void setScenarioToExportNeededProperties(Scenario scenario)
			throws PropertyException {
		// This overwrites the shared context with the one for this scenario.
		context = scenario.getContextFor(0);

		DList chems = scenario.getOutdoorEnvironment().getChemicals();
		DList volels = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
		for(DListIterator v = volels.begin();!v.atEnd(); v.advance()){
			VolumeElement ve = (VolumeElement)v.get();
			DList comps = ve.getLeafCompartments();
			for(DListIterator c = comps.begin();!c.atEnd(); c.advance()){
				Compartment comp = (Compartment)c.get();
				Category cat = comp.getCategoryProperty("category", "", context);
				// Water compartments register their dissolved mass fraction for each chemical,
				// plus the liquid volume fraction. A property the compartment lacks comes back
				// null and is skipped.
				if(Scenario.WATER_CATEGORY.includes(cat)){
					PropertiedObject[] obj = new PropertiedObject[]{comp};
					java.util.Vector vec = new java.util.Vector();
					Property p = null;
					for(DListIterator ch = chems.begin();!ch.atEnd(); ch.advance()){
						p = comp.getPropertyNoException(FRACTION_MASS_DISSOLVED, ((Chemical) ch.get()).getName());
						if(p != null){
							vec.add(p);
						}
					}
					p = comp.getPropertyNoException(VOLUME_FRACTION_LIQUID, "");
					if(p != null)
					vec.add(p);
					// The array may be empty when no property was found; it is still passed on.
					Property[] props = new Property[vec.size()];
					vec.copyInto(props);
					scenario.addPropertiesToExport(props, obj, null);
				} else if(Scenario.SURFACE_SOIL_CATEGORY.includes(cat) || Scenario.SEDIMENT_CATEGORY.includes(cat)){
					PropertiedObject[] obj = new PropertiedObject[]{comp};
					java.util.Vector vec = new java.util.Vector();
					Property p = comp.getPropertyNoException("wetConcOutputFactor", "");
					if(p != null)
						vec.add(p);
					Property[] props = new Property[vec.size()];
					vec.copyInto(props);
					scenario.addPropertiesToExport(props, obj, null);
				}
			}
		}
	}

	/**
	 * This adds one 'flow rate' row to VARIABLES for every data column of an intake results file
	 * whose name contains " in ". It returns the new VARIDs indexed by data column.
	 */
	public int[] setUpVariablesTableForIntakeRates(String filename)
	throws IOException, ParseException, SQLException, TRIMException {

		Compartment currComp = null;
		int chemid = extractChemid(filename);
		FileAttributes attr = FileScanner.scanFile(filename,
				DELIMITER, true);

		// The time step comes from the file. Steady-state scenarios override it with duration 0
		// and "ss", whatever the file name says.
		int duration = MySQLExporter.extractTimeStep(filename, attr);
		String avg_inst = "inst";

		if (CommonExportHelper.isAverageFile(filename)) {
			avg_inst = "avg";
		}

		if (scenario.isSteadyState()) {
			avg_inst = "ss";
			duration = 0;
		}

		// New VARIDs continue from the table's maximum. On an empty table MAX returns SQL NULL,
		// getInt reads it as 0, and numbering starts at 1.
		int nextVarID = 0;
		resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
		if (resultSet.next()) {
			nextVarID = resultSet.getInt(1) + 1;
		}

		String[] units = attr.units;

		// LOOKUPNAME, duration and the avg/inst tag are the same for every row, so they are bound
		// once before the loop; only parameters 1 to 5 change per row.
		PreparedStatement pStatement = connection.prepareStatement(
				new StringBuffer()
						.append(
								"INSERT INTO VARIABLES (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, ")
						.append("DURATION, AVG_OR_INST) VALUES(?,?,?,?,?,?,").append(
								"'flow rate',?,?)").toString());

		pStatement.setNull(6, Types.VARCHAR);
		pStatement.setInt(7, duration);
		pStatement.setString(8, avg_inst);

		// The first three columns of a results file are the Date, Time and TimeZone headers and
		// are dropped. For example, columns [Date, Time, TimeZone, "X in V"] give colNames ["X in
		// V"], whose units are units[3].
		String[] tmp = attr.columnNames;
		String[] colNames = new String[tmp.length - 3];
		System.arraycopy(tmp, 3, colNames, 0, tmp.length - 3);
		String[] algNames = new String[colNames.length];
		// A column without " in " gets no VARIABLES row, and its entry here stays 0.
		int[] retval = new int[colNames.length];

		String curCol = null;
		int compid = 0;
		int veid = 0;
		for (int c = 0; c < colNames.length; c++) {
			curCol = colNames[c];

			// The column names should be in the form
			// "<Algorithm Name> in <Compartment>"
			int inIndex = curCol.indexOf(" in ");
			// For a column "X in V", the VE ID is looked up by "V" and the compartment ID by the
			// whole column name "X in V".
			if (inIndex > -1) {
				curCol.substring(0, inIndex);
				String veName = curCol.substring(inIndex + 4);
				veid = (Integer) helper.veToID.get(veName);
				compid = (Integer) helper.compToID.get(curCol);

				pStatement.setInt(1, nextVarID);
				pStatement.setInt(2, chemid);
				pStatement.setInt(3, veid);
				pStatement.setInt(4, compid);
				pStatement.setString(5, units[c + 3]);
				pStatement.addBatch();

				retval[c] = nextVarID;
				nextVarID++;
			}
		}

		// All rows are sent in one batch after the loop.
		pStatement.executeBatch();
		return retval;
	}

	/**
	 * This adds one 'conc' VARIABLES row for every soil and sediment compartment of a
	 * concentration file's chemical. The returned VARIDs follow soil-then-sediment order.
	 */
	public int[] setUpVariablesTableForSoil(String filename)
	throws IOException, ParseException, SQLException, TRIMException {

		Compartment currComp = null;
		int chemid = extractChemid(filename);
		FileAttributes attr = FileScanner.scanFile(filename,
				DELIMITER, true);

		int duration = MySQLExporter.extractTimeStep(filename, attr);
		String avg_inst = "inst";

		int nextVarID = 0;

		// This is the same soil-then-sediment concatenation that writeWetSurfaceSoilToDB uses for
		// its output columns, so retval[i] tags output column i.
		Compartment[] soilAndSedimentComps = new Compartment[helper.soilComps.length + helper.sedComps.length];
		System.arraycopy(helper.soilComps, 0, soilAndSedimentComps, 0, helper.soilComps.length);
		System.arraycopy(helper.sedComps, 0, soilAndSedimentComps, helper.soilComps.length, helper.sedComps.length);
		int[] retval = new int[soilAndSedimentComps.length];

		//		Figure out what we're getting for this file
		if (CommonExportHelper.isAverageFile(filename)) {
			avg_inst = "avg";
		}

		if (scenario.isSteadyState()) {
			avg_inst = "ss";
			duration = 0;
		}

		resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
		if (resultSet.next()) {
			nextVarID = resultSet.getInt(1) + 1;
		}

		Property concProp = null;
		String units = null;
		String unitsSuffix = null;
		String lookupname = null;

		String chemFileName = CommonExportHelper.extractChemicalFileName(scenario, filename);
		Chemical currChem = (Chemical)helper.chemFileNameToChem.get(chemFileName);
		unitsSuffix = CommonExportHelper.getUnitsSuffix(currChem);
		units = new StringBuffer().append(units).append(unitsSuffix).toString();

		PreparedStatement pStatement = connection.prepareStatement(
				new StringBuffer()
						.append(
								"INSERT INTO VARIABLES (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, ")
						.append("DURATION, AVG_OR_INST) VALUES(?,?,?,?,?,?,").append(
								"'conc',?,?)").toString());

		pStatement.setInt(7, duration);
		pStatement.setString(8, avg_inst);

		for (int i=0; i < soilAndSedimentComps.length; i++) {
			int veid = 0;
			int compid = 0;
			currComp = soilAndSedimentComps[i];
			// A compartment's wetConcOutputUnits, when set, supplies the units for its row,
			// followed by the chemical's suffix.
			concProp = currComp.getPropertyNoException("wetConcOutputUnits", "");
			if (concProp != null && concProp.isSet()) {
				units = new StringBuffer().append(concProp.getString(null)).append(unitsSuffix).toString();
			}
			Category cat = null;
			try{
				cat = currComp.getCategoryProperty("category", null);
			}catch(Exception e){
				e.printStackTrace();
			}

			// The lookup name follows the category: wet surface soil or sediment.
			if(Scenario.SURFACE_SOIL_CATEGORY.includes(cat)){
				lookupname = WET_SURFSOIL;
			}
			if(Scenario.SEDIMENT_CATEGORY.includes(cat)){
				lookupname = "sediment";
			}

			// VE IDs are keyed by VE name and compartment IDs by the compartment's string form,
			// the same keys the helper built.
			VolumeElement ve = currComp.getContainingVE();
			veid = (Integer) helper.veToID.get(ve.getName());
			compid = (Integer) helper.compToID.get(currComp.toString());

			pStatement.setInt(1, nextVarID);
			pStatement.setInt(2, chemid);
			pStatement.setInt(3, veid);
			pStatement.setInt(4, compid);
			pStatement.setString(5, units);
			pStatement.setString(6, lookupname);
			pStatement.addBatch();

			retval[i] = nextVarID;
			nextVarID++;
		}
		pStatement.executeBatch();
		return retval;
	}

	public int[] setUpVariablesTableForWater(String filename)
	throws IOException, ParseException, SQLException, TRIMException {

		Compartment currComp = null;
		int chemid = extractChemid(filename);
		FileAttributes attr = FileScanner.scanFile(filename,
				DELIMITER, true);

		int duration = MySQLExporter.extractTimeStep(filename, attr);
		String avg_inst = "inst";

		int nextVarID = 0;
		// There is one VARID per water compartment, in the order of the outputs written to the
		// water aggregation file.
		int[] retval = new int[helper.waterComps.length];

		//		Figure out what we're getting for this file
		if (CommonExportHelper.isAverageFile(filename)) {
			avg_inst = "avg";
		}
		if (scenario.isSteadyState()) {
			avg_inst = "ss";
			duration = 0;
		}

		resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
		if (resultSet.next()) {
			nextVarID = resultSet.getInt(1) + 1;
		}
		// Units come from the first water compartment only and apply to every row.
		Property concProp = helper.waterComps[0].getPropertyNoException("concentrationOutputUnits", "");
		String units = null;
		String unitsSuffix = null;
		if (concProp != null && concProp.isSet()) {
			units = concProp.getString(null);
		}

		String chemFileName = CommonExportHelper.extractChemicalFileName(scenario, filename);
		Chemical currChem = (Chemical)helper.chemFileNameToChem.get(chemFileName);
		unitsSuffix = CommonExportHelper.getUnitsSuffix(currChem);
		units = new StringBuffer().append(units).append(unitsSuffix).toString();

		// LOOKUPNAME is fixed in the SQL text here, so the parameters shift: 5 is units, 6 is
		// duration and 7 is avg_inst, and only 1 to 4 change per row.
		PreparedStatement pStatement = connection.prepareStatement(
				new StringBuffer()
						.append(
								"INSERT INTO VARIABLES (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, ")
						.append("DURATION, AVG_OR_INST) VALUES(?,?,?,?,?,").append(
								"'").append(DISS_SURF_WATER).append("','conc',?,?)").toString());

		pStatement.setString(5, units);
		pStatement.setInt(6, duration);
		pStatement.setString(7, avg_inst);

		if(duration >= 720){
			System.out.println("file >= 720 is " + filename);
		}
		for (int i=0; i < helper.waterComps.length; i++) {
			int veid = 0;
			int compid = 0;
			currComp = helper.waterComps[i];
			VolumeElement ve = currComp.getContainingVE();
			veid = (Integer) helper.veToID.get(ve.getName());
			compid = (Integer) helper.compToID.get(currComp.toString());

			pStatement.setInt(1, nextVarID);
			pStatement.setInt(2, chemid);
			pStatement.setInt(3, veid);
			pStatement.setInt(4, compid);
			pStatement.addBatch();

			retval[i] = nextVarID;
			nextVarID++;
		}
		pStatement.executeBatch();
		return retval;
	}


	/**
	 * For each biotic leaf compartment, its OBJID is found in OBJECTS by name and VE ID. Its
	 * 'conc' rows are tagged as body burden and, if it exports intake rates, its 'flow rate' rows
	 * as dose.
	 */
	public void updateBiotaNameInDatabase() throws PropertyException, SQLException, TRIMException{
		pStatement = connection.prepareStatement("UPDATE VARIABLES SET LOOKUPNAME = ? WHERE COMPID = ? AND TYPE = ?");
		PreparedStatement lookupStatement = connection.prepareStatement("SELECT OBJID FROM OBJECTS WHERE OBJNAME = ? AND PARENTID = ?");
		int compid = 0;
		int veid = 0;
		VolumeElement ve = null;
		Compartment comp = null;
		DList volels = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
		for(DListIterator v = volels.begin();!v.atEnd(); v.advance()){
			ve = (VolumeElement)v.get();
			veid = (Integer) helper.veToID.get(ve.getName());
			String receptorID = null;
			DList comps = ve.getLeafCompartments();
			for(DListIterator c = comps.begin(); !c.atEnd(); c.advance()){
				comp = (Compartment)c.get();
				if(comp.getBooleanProperty("isBiotic", "", context)){
					lookupStatement.setString(1, comp.getName());
					lookupStatement.setInt(2, veid);
					resultSet = lookupStatement.executeQuery();
					if(resultSet.next()){
						compid = resultSet.getInt(1);
					}
					// The statement is rebound and added to the batch once per update, so one
					// compartment can contribute two updates.
					pStatement.setString(1, BODY_BURDEN);
					pStatement.setInt(2, compid);
					pStatement.setString(3, "conc");
					pStatement.addBatch();

					if(comp.shouldExportBiotaIntakeRate()){
						pStatement.setString(1, DOSE);
						pStatement.setInt(2, compid);
						pStatement.setString(3, "flow rate");
						pStatement.addBatch();
					}
				}
			}
		}

		pStatement.executeBatch();
	}
	/**
	 * This sets lookup names on 'conc' rows of sediment and water compartments. Only rows whose
	 * LOOKUPNAME is still null are changed.
	 */
	public void updateCompartmentLookupNames() throws PropertyException,
			SQLException {
		pStatement = connection
				.prepareStatement("UPDATE VARIABLES SET LOOKUPNAME = ? WHERE COMPID = ? AND TYPE = 'conc' AND LOOKUPNAME IS NULL");
		DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
		int veid = 0;
		int compid = 0;
		boolean processThisCompartment = false;
		String lookupName = null;

		for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
			VolumeElement ve = (VolumeElement) i.get();
			DList comps = ve.getLeafCompartments();
			for (DListIterator j = comps.begin(); !j.atEnd(); j.advance()) {
				Compartment c = (Compartment) j.get();

				Category cat = c.getCategoryProperty(
						"category", null);
				// Sediment is tested first, so a category that both groups include is given the
				// sediment name.
				if (Scenario.SEDIMENT_CATEGORY.includes(cat)) {
					processThisCompartment = true;
					lookupName = SEDIMENT;
				} else if (Scenario.WATER_CATEGORY.includes(cat)) {
					processThisCompartment = true;
					lookupName = TOT_SURF_WATER;
				}

				if (processThisCompartment) {
					Object obj = (Integer)helper.veToID.get(ve.getName());
					if(obj == null){
						System.out.println("Cannot find ID for volume element " + ve.getName());
					}
					veid = ((Integer) obj).intValue();

					obj = helper.compToID.get(c.toString());
					if(obj == null){
						System.out.println("Cannot find ID for compartment " + c.toString());
					}
					compid = ((Integer) obj).intValue();

					pStatement.setString(1, lookupName);
					pStatement.setInt(2, compid);
					pStatement.addBatch();
				}
				// The flag is cleared after every compartment, so a compartment of another
				// category is not updated with the previous name.
				processThisCompartment = false;
			}
		}
		pStatement.executeBatch();
	}

	/**
	 * The definition file maps each water compartment to an output that sums a single input column
	 * of the same name, which copies the column. The fractional results files are then aggregated
	 * through it into RESULTS.
	 */
	public void writeDissolvedSurfaceWaterToDB()
			throws Exception {
		BufferedWriter writer;
		writer = new BufferedWriter(
				new FileWriter(new File(outputDir, WATER_AGG_FILE)));

		writer.write("Version;1");
		writer.newLine();
		String[] waterColumnNames = new String[helper.waterComps.length];

		Compartment waterComp = null;
		for (int i=0; i < helper.waterComps.length; i++) {
			waterComp = helper.waterComps[i];
			// For compartment "W1" this writes "output;W1", "operation;sum" and "input;in1;W1".
			writer.write(new StringBuffer().append("output;").append(waterComp).toString());
			writer.newLine();
			writer.write("operation;sum");
			writer.newLine();
			writer.write(new StringBuffer().append("input;in1;").append(waterComp).toString());
			writer.newLine();
			waterColumnNames[i] = waterComp.toString();
		}
		// The file is closed, and so flushed, before the aggregator reads it.
		writer.close();

		String[] headers = { "Date", "Time", "TimeZone" };

		DataRowProvider[] providers = new DataRowProvider[1];
		File aggFile = new File(outputDir, WATER_AGG_FILE);

		// As in the soil loop, each fractional file is loaded once, by its file type.
		for (int i=0; i < helper.fractionalFiles.length; i++) {
			String chemFileName = CommonExportHelper.extractChemicalFileName(scenario, helper.fractionalFiles[i]);
			// isAverageFile sends each file to at most one of the two branches.
			if (exportAvgFiles && CommonExportHelper.isAverageFile(helper.fractionalFiles[i])) {
				providers[0] = new BufferedTRIMResultsFileReader(helper.fractionalFiles[i],
						DELIMITER);
				TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(
						providers, aggFile.getAbsolutePath());

				TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
				tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
				tdbra.setTable("Results");
				Object[] aggInfo = new Object[3];
				aggInfo[0] = connection.prepareStatement(
						new StringBuffer()
								.append(
										"INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES(")
								.append(
										scenario.getLongProperty("Run_ID",
												"", null)).append(",").append(
										"?, ?, ?)").toString());
				aggInfo[1] = new int[] { 1, 2, 3 };
				aggInfo[2] = setUpVariablesTableForWater(helper.fractionalFiles[i]);

				tdbra.startAcceptingData(aggInfo);
				agg.addDataRowAcceptor(tdbra);

				// d is a buffer with one slot per output; aggregateNextRow returns false when the
				// input is used up.
				double[] d = new double[waterColumnNames.length];
				while (agg.aggregateNextRow(d))
					;
			}
			if (exportInstFiles && !CommonExportHelper.isAverageFile(helper.fractionalFiles[i])) {
				providers[0] = new BufferedTRIMResultsFileReader(helper.fractionalFiles[i],
						DELIMITER);
				TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(
						providers, aggFile.getAbsolutePath());

				TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
				tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
				tdbra.setTable("Results");
				Object[] aggInfo = new Object[3];
				aggInfo[0] = connection.prepareStatement(
						new StringBuffer()
								.append(
										"INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES(")
								.append(
										scenario.getLongProperty("Run_ID",
												"", null)).append(",").append(
										"?, ?, ?)").toString());
				aggInfo[1] = new int[] { 1, 2, 3 };
				aggInfo[2] = setUpVariablesTableForWater(helper.fractionalFiles[i]);

				tdbra.startAcceptingData(aggInfo);
				agg.addDataRowAcceptor(tdbra);
				
				double[] d = new double[waterColumnNames.length];
				while (agg.aggregateNextRow(d))
					;
			}
		}
	}

	/**
	 * Each soil or sediment output is the product of the compartment's concentration column and
	 * its wetConcOutputFactor column. It reads the concentration file and the unqualified
	 * properties file side by side, and inserts the results into RESULTS.
	 */
	public void writeWetSurfaceSoilToDB()
			throws Exception {
		BufferedWriter writer;
		writer = new BufferedWriter(
				new FileWriter(new File(outputDir, SOIL_AGG_FILE)));

		writer.write("Version;1");
		writer.newLine();
		Compartment[] soilAndSedimentComps = new Compartment[helper.soilComps.length + helper.sedComps.length];
		System.arraycopy(helper.soilComps, 0, soilAndSedimentComps, 0, helper.soilComps.length);
		System.arraycopy(helper.sedComps, 0, soilAndSedimentComps, helper.soilComps.length, helper.sedComps.length);

		String[] soilColumnNames = new String[soilAndSedimentComps.length];

		Compartment soilComp = null;
		for (int i=0; i < soilAndSedimentComps.length; i++) {
			soilComp = soilAndSedimentComps[i];
			
			writer.write(new StringBuffer().append("output;").append(soilComp).toString());
			writer.newLine();
			writer.write("operation;mult");
			writer.newLine();
			// For compartment "S1" the inputs are "S1" and "wetConcOutputFactor in Compartment
			// S1", and the operation is mult.
			writer.write("input;in1;");
			writer.write(soilComp.toString());
			writer.newLine();
			writer.write("input;in2;");
			writer.write("wetConcOutputFactor");
			writer.write(" in Compartment ");
			writer.write(soilComp.toString());
			writer.newLine();
			soilColumnNames[i] = soilComp.toString();
		}
		writer.close();

		String[] headers = { "Date", "Time", "TimeZone" };

		// Provider 0 is the concentration file and provider 1 is the matching properties file.
		DataRowProvider[] providers = new DataRowProvider[2];
		File aggFile = new File(outputDir, SOIL_AGG_FILE);
		String[] concFiles = scenario.getFateSimulation()
				.getResultsFileNames(Simulation.CONC);
		String[] propsFiles = scenario.getFateSimulation()
				.getResultsFileNames(Simulation.PROP);
		String unqualAvgPropFile = null;
		String unqualInstPropFile = null;

		// This picks the unqualified properties files, one average and one instantaneous. The list
		// is scanned backward, so with several matches the earliest in the list is kept.
		for (int i=propsFiles.length - 1; i >=0; i--) {
			if (propsFiles[i].indexOf("Unqualified") > -1) {
				if (CommonExportHelper.isAverageFile(propsFiles[i])) {
					unqualAvgPropFile = propsFiles[i];
				} else {
					unqualInstPropFile = propsFiles[i];
				}
			}
		}

		for (int i=0; i < concFiles.length; i++) {
			String chemFileName = CommonExportHelper.extractChemicalFileName(scenario, concFiles[i]);
			// Average concentration files are paired with the average properties file, and
			// instantaneous ones with the instantaneous file.
			if (exportAvgFiles && CommonExportHelper.isAverageFile(concFiles[i])) {
				providers[0] = new BufferedTRIMResultsFileReader(concFiles[i],
						DELIMITER);
				providers[1] = new BufferedTRIMResultsFileReader(
						unqualAvgPropFile, DELIMITER);
				TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(
						providers, aggFile.getAbsolutePath());

				TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
				tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
				tdbra.setTable("Results");
				Object[] aggInfo = new Object[3];
				aggInfo[0] = connection.prepareStatement(
						new StringBuffer()
								.append(
										"INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES(")
								.append(
										scenario.getLongProperty("Run_ID",
												"", null)).append(",").append(
										"?, ?, ?)").toString());
				aggInfo[1] = new int[] { 1, 2, 3 };
				aggInfo[2] = setUpVariablesTableForSoil(concFiles[i]);

				tdbra.startAcceptingData(aggInfo);
				agg.addDataRowAcceptor(tdbra);
				
				// The buffer holds one value per soil or sediment output per aggregated row.
				double[] d = new double[soilAndSedimentComps.length];
				while (agg.aggregateNextRow(d))
					;
			}
			if (exportInstFiles && !CommonExportHelper.isAverageFile(concFiles[i])) {
				providers[0] = new BufferedTRIMResultsFileReader(concFiles[i],
						DELIMITER);
				providers[1] = new BufferedTRIMResultsFileReader(
						unqualInstPropFile, DELIMITER);
				TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(
						providers, aggFile.getAbsolutePath());

				TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
				tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
				tdbra.setTable("Results");
				Object[] aggInfo = new Object[3];
				aggInfo[0] = connection.prepareStatement(
						new StringBuffer()
								.append(
										"INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES(")
								.append(
										scenario.getLongProperty("Run_ID",
												"", null)).append(",").append(
										"?, ?, ?)").toString());
				aggInfo[1] = new int[] { 1, 2, 3 };
				aggInfo[2] = setUpVariablesTableForSoil(concFiles[i]);

				tdbra.startAcceptingData(aggInfo);
				agg.addDataRowAcceptor(tdbra);
				
				double[] d = new double[soilAndSedimentComps.length];
				while (agg.aggregateNextRow(d));
			}
		}
	}
}
