/*
 * Loads the outputs of APEX runs into a MySQL output database, one run per ingestData call. main
 * hands the command-line flags to setParams. For a single run, setParams fills the public fields
 * and main then calls checkParams and ingestData. With a control file, setParams calls ingestData
 * once per listed params file and uses clearParams to reset the per-run fields between runs.
 * ingestData reads run settings through ApexParamsDataRowProvider, resolves chemical, study area,
 * facility and source type IDs, then fills tables phase by phase through three MySQLDataAcceptor
 * connections that share the work when one file feeds several tables.
 */
package gov.zenleza.trim.expo.inhalation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ApexProcessor {

	/**
	 * When true, the first ingestData call in this process drops the output database before
	 * loading; set from -overwrite or the control file's Overwrite Database key.
	 */
	public boolean overwriteDB = false;
	/**
	 * Set after the first drop, so later runs from the same control file do not drop again;
	 * clearParams does not reset it.
	 */
	private boolean alreadyDeletedDB = false;
	/**
	 * Holds only the last path segment of the given name, as returned by getDBName; it also
	 * prefixes the table name in the OutputUnits query.
	 */
	public String dbLoc = null;

	public String psumFile = null;
	public String paramsFile = null;
	public String sitesFile = null;
	public String cas = null;
	public String chemical_num = null;
	public String sourceTypeID = null;
	public String facilityID = null;
	public String studyAreaID = null;
	public String popdb = null;

	public String sourceType = null;
	public String facility = null;
	public String studyArea = null;
	/**
	 * In the persons phase, 161184, or 0 for a study area not yet present, makes ingestData insert
	 * person rows; any other value writes results against existing person IDs. -1 means unset;
	 * -append sets one of three codes and ingestData may replace it.
	 */
	public int diffVar = -1;
	public String exportFile = null;
	public String delimiter = ",";
	/**
	 * Mapping taken from the sites provider and applied to columns 2 and 3 of each person row; it
	 * stays null until a sites phase runs.
	 */
	private HashMap sectormap = null;
	/**
	 * Separate acceptors let the sites and persons phases keep three tables open while reading
	 * their file once; acceptor1 also serves every single-table phase.
	 */
	private MySQLDataAcceptor acceptor1 = null;
	private MySQLDataAcceptor acceptor2 = null;
	private MySQLDataAcceptor acceptor3 = null; // Used for TempZones and Races.
	private ApexParamsDataRowProvider paramsProv = null;
	private ParamsEvaluator paramsEval = null;
	private ApexPSumDataRowProvider psumProv = null;
	private ApexSitesDataProvider sitesProv = null;

	public ApexProcessor() {
		super();
	}

	/**
	 * Prints the expected flags to stderr and ends the JVM with status 1, so no caller continues
	 * past it.
	 */
	public static void usage() {
		System.err
				.println("java gov.zenleza.trim.expo.inhalation.ApexProcessor -db %DB_NAME% -popdb %POP_DB% -params %PARAMS_FILE% -cas %CAS% -source %SOURCE_NAME% -facility %FACILITY% -psum %PERSONS_FILE% -sites %SITES_FILE% -exportfile %EXPORT_FILE% -control %CTRL_FILE%"
						+ "\n%DB_NAME% REQUIRED The APEX output database name"
						+ "\n%POP_DB% REQUIRED The APEX population database name"
						+ "\n%PARAMS_FILE% REQUIRED The APEX Params File"
						+ "\n%CAS% REQUIRED The CAS number of the chemical being inputted"
						+ "\n%SOURCE_NAME% REQUIRED The emissions source"
						+ "\n%FACILITY% REQUIRED The facility where the emissions are from"
						+ "\n%PERSONS_FILE% The persons file (if this is specified this would override the Persons file specified in the Params File"
						+ "\n%SITES_FILE% The sites file (if this is specified this would override the Persons file specified in the Params File"
						+ "\n%EXPORT_FILE% The export file (if this is specified the summary table is dumped to the specified file)"
						+ "\n%CTRL_FILE% The control file that can be used instead of the command line option");
		System.exit(1);
	}

	/**
	 * A true return from setParams means the flags describe one run, so validation and ingestion
	 * happen here; false means the control file already performed every ingestion. Any exception
	 * prints its trace and exits with status 1, skipping the timing output.
	 */
	public static void main(String[] args) {
		System.out.println("Processor starting time "
				+ System.currentTimeMillis() + "\n");
		long startTime = System.currentTimeMillis();
		ApexProcessor apexProc = new ApexProcessor();
		try {
			boolean singleRun = apexProc.setParams(args);

			if (singleRun) {
				apexProc.checkParams();
				apexProc.ingestData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		System.out.println("Processor ending time " + System.currentTimeMillis());
		System.out.println("Time taken = "
				+ (System.currentTimeMillis() - startTime) + " milliseconds");
	}

	/**
	 * Reads the arguments passed in. The arguments must follow the format
	 * <FLAG NAME> <VALUE> <FLAGNAME> <VALUE> ... Example: -psum persons.txt
	 * -cas 9909
	 * 
	 * A -control flag hands processing over to the given control file.
	 * 
	 * @param args
	 *            the arguments passed in through the command-line interface
	 * @return false if a control file was processed, true for a single run
	 */
	public boolean setParams(String args[]) throws Exception {
		int i;

		// Report the argument count if it appears to be suspicious.
		if (args.length < 1 || args.length % 2 != 0) {
			System.err.println("The arguments are of length : "
					+ args.length);
			// usage exits, so an empty or odd-length argument list stops here; the scan below
			// reads flags as flag-value pairs.
			usage();
		}
		for (i = 0; i < args.length;) {
			// -control ends the scan at once: later flags are ignored, while fields set by earlier
			// flags stay in place for the control file runs unless the file or clearParams
			// replaces them.
			if (args[i].equals("-control")) {
				setParamsFromCtrlFile(args[i + 1]);
				return false;
			} else if (args[i].equals("-exportfile")) {
				exportFile = args[i + 1];
			} else if (args[i].equals("-overwrite")) {
				// Boolean.valueOf gives true only for the text true in any letter case; any other
				// value turns overwriting off.
				overwriteDB = Boolean.valueOf(args[i + 1]).booleanValue();
			} else if (args[i].equals("-db")) {
				dbLoc = getDBName(args[i + 1]);
			} else if (args[i].equals("-params")) {
				paramsFile = args[i + 1];
			} else if (args[i].equals("-cas")) {
				cas = args[i + 1];
			} else if (args[i].equals("-psum")) {
				psumFile = args[i + 1];
			} else if (args[i].equals("-sites")) {
				sitesFile = args[i + 1];
			} else if (args[i].equals("-popdb")) {
				popdb = getDBName(args[i + 1]);
			} else if (args[i].equals("-source")) {
				sourceType = args[i + 1];
			} else if (args[i].equals("-facility")) {
				facility = args[i + 1];
			} else if (args[i].equals("-append")) {
				// Values other than Chemical, DateRange or Persons leave diffVar unchanged.
				if (args[i + 1].equals("Chemical"))
					diffVar = 161182;
				if (args[i + 1].equals("DateRange"))
					diffVar = 161183;
				if (args[i + 1].equals("Persons"))
					diffVar = 161184;
			} else {
				// An unrecognised token steps the index back one, so with the increment below the
				// scan advances a single position and tests the next token as a flag; for -x y
				// -cas 50 it reads -x, then y, then -cas with 50.
				i--;
			}
			i += 2;
		}
		return true;
	}

	/**
	 * Requires an output database name and a population database that can be connected to;
	 * doesExist returns true or rethrows the connection failure, which then propagates from here.
	 */
	public void checkParams() throws Exception {
		if (dbLoc == null)
			throw new Exception(
					"The database name was not provided."
							+ "\nPlease provide the location using the -db option\n\n");
		if (popdb == null || !doesExist(popdb))
			throw new Exception(
					"The population database was not provided or does not exist."
							+ " Please provide the correct APEX population database using the -popdb option\n\n");
	}

	/**
	 * Needs an existing params file and a CAS number. IDs are resolved first, and validity-check
	 * failures are rethrown. Each table is then filled in its own try block. Failures in
	 * RunParams, Counties, Chemicals, sites and persons exit the JVM. Failures in Summary,
	 * PopulationFiles, StudyAreas, Facilities, SourceTypes, OutputUnits and CompleteCheck are only
	 * printed, and the next phase still runs.
	 */
	public void ingestData() throws Exception {
		if (paramsFile == null || !(new File(paramsFile)).exists())
			throw new Exception("The params file location " + paramsFile
					+ " was not provided or does not "
					+ "exist.\nPlease provide the location using the -params option\n\n");
		if (cas == null)
			throw new Exception(
					"The cas number was not provided."
							+ " Please provide the cas number using the -cas option\n\n");

		int i = 0;
		String runId = null;
		// Indexes: 0 chemicals, 1 study areas, 2 facilities, 3 source types
		boolean[] exists = new boolean[4];

		// Connect the MySQLDataAcceptor to the database
		try {
			// All three acceptors are bound to the same database; failing to connect any of them
			// ends the process.
			acceptor1 = new MySQLDataAcceptor();
			acceptor1.setDB(dbLoc);
			acceptor2 = new MySQLDataAcceptor();
			acceptor2.setDB(dbLoc);
			acceptor3 = new MySQLDataAcceptor();
			acceptor3.setDB(dbLoc);
		} catch (Exception e) {
			System.err
					.println("Error occurred while connecting to database. "
							+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		try {
			// alreadyDeletedDB limits the drop to the first run in this process, and setDB is
			// called again afterwards so acceptor1 is bound to dbLoc after the drop.
			if (overwriteDB && !(alreadyDeletedDB)) {
				acceptor1.deleteDB(dbLoc);
				acceptor1.setDB(dbLoc);
				alreadyDeletedDB = true;
			}
		} catch (Exception e) {
			System.err.println("Error deleting original database " + dbLoc
					+ " :" + e.getMessage());
			System.exit(1);
		}

		// Check that the run is valid
		try {
			acceptor1.setTable("Chemicals");
			acceptor1.startAcceptingData();
			paramsEval = new ParamsEvaluator(acceptor1.getStatement(), dbLoc);

			// An empty Results table forces diffVar to 0, overriding any -append code; the persons
			// phase then inserts person rows only if the study area was not already present.
			if (!ParamsEvaluator.isTablePopulated(acceptor1.getStatement(), dbLoc,
					"Results")) {
				diffVar = 0;
			}

			// The exists slot passed with each getEntryNum call is read again in the lookup-table
			// phases below, where a false slot makes ingestData write a new row for that chemical,
			// study area, facility or source type.
			chemical_num = "" + (acceptor1.getEntryNum("cas", cas,
					"chemical_num", exists, 0));

			// Built only after chemical_num is known, since that number is passed in.
			paramsProv = new ApexParamsDataRowProvider(paramsFile, cas,
					chemical_num);
			paramsProv.close();

			studyArea = paramsProv.getLocation();
			// A facility or source given by flag or control file wins; otherwise the params file
			// supplies it, and if that gives none the ID becomes 0 and the name unspecified.
			if (facility == null)
				facility = paramsProv.getFacility();

			if (sourceType == null)
				sourceType = paramsProv.getSource();

			acceptor1.setTable("StudyAreas");
			studyAreaID = "" + (acceptor1.getEntryNum("StudyAreaName",
					studyArea, "StudyAreaID", exists, 1));

			if (facility == null) {
				facilityID = "0";
				facility = "unspecified";
			} else {
				acceptor1.setTable("Facilities");
				facilityID = "" + (acceptor1.getEntryNum("FacilityName",
						facility, "FacilityID", exists, 2));
			}

			if (sourceType == null) {
				sourceTypeID = "0";
				sourceType = "unspecified";
			} else {
				acceptor1.setTable("SourceTypes");
				sourceTypeID = "" + (acceptor1.getEntryNum("SourceTypeName",
						sourceType, "SourceTypeID", exists, 3));
			}

			runId = paramsProv.getRunID();

			if (psumFile == null)
				psumFile = paramsProv.getPersonsFile();
			if (sitesFile == null)
				sitesFile = paramsProv.getSitesFile();

			int personRecord = paramsEval.checkPersons(paramsProv
					.getColumnNames(), paramsProv.getValuesRow(studyAreaID));
			// A -1 from checkPersons, or a study area not already present, sets the code that
			// makes the persons phase insert every person row.
			if (personRecord == -1 || !exists[1])
				diffVar = 161184;

			acceptor1.finishAcceptingData();
		} catch (Exception e) {
			System.err.println("Error occurred while checking validity of "
					+ "the run :" + e.getMessage());
			throw e;
		}

		try {
			acceptor1.setTable("Summary");
			acceptor1.startAcceptingData();

			// Types are listed in column order and the same array is passed to acceptDataRow, so
			// names, types and values must stay aligned by position; returnValues[0] to [3] fill
			// RandomSeed, _profiles, start_date and end_date.
			String[] summaryTypes = { "INTEGER", "INTEGER", "INTEGER", "DATE",
					"DATE", "INTEGER", "INTEGER", "VARCHAR(50)", "INTEGER",
					"VARCHAR(80)", "INTEGER", "VARCHAR(80)", "INTEGER",
					"VARCHAR(80)", "VARCHAR(255)" };
			acceptor1.createTable(new String[] { "RunID", "RandomSeed",
					"_profiles", "start_date", "end_date", "risk_timestep",
					"chemical_num", "CAS", "StudyAreaID", "StudyAreaName",
					"FacilityID", "FacilityName", "SourceTypeID",
					"SourceTypeName", "Params_File" }, summaryTypes, "RunID",
					false);
			acceptor1.acceptDataRow(new String[] { runId,
					paramsProv.returnValues[0], paramsProv.returnValues[1],
					paramsProv.returnValues[2], paramsProv.returnValues[3],
					paramsProv.getRiskTimeStep(), chemical_num, cas,
					studyAreaID, studyArea, facilityID, facility, sourceTypeID,
					sourceType, paramsFile }, summaryTypes);

			paramsEval.setStatement(acceptor1.getStatement());
			// Any existing export file is deleted first, then the summary table is written to that
			// path.
			if (exportFile != null) {
				(new File(exportFile)).delete();
				paramsEval.exportTable("summary", exportFile);
			}

			acceptor1.finishAcceptingData();
		} catch (Exception e) {
			System.err
					.println("Error occured while setting up the Summary table.");
			e.printStackTrace();
		}

		try {
			acceptor1.setTable("RunParams");
			acceptor1.startAcceptingData();

			// RunParams takes its columns and types from the params file, so its layout follows
			// that file; the value row is built for the resolved study area ID.
			String[] colNames = paramsProv.getColumnNames();
			String[] colTypes = paramsProv.getColumnTypes();

			acceptor1.createTable(colNames, colTypes, "RunID", false);
			String[] values = paramsProv.getValuesRow(studyAreaID);
			acceptor1.acceptDataRow(values, colTypes);
			acceptor1.finishAcceptingData();
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the runparams table :"
							+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		try {
			acceptor1.setTable("PopulationFiles");
			acceptor1.startAcceptingData();
			// One row per population file, pairing popFileNames[i] with popFiles[i] by index, so
			// popFileNames needs at least as many entries as popFiles.
			String[] popFileTypes = { "INTEGER", "VARCHAR(50)", "VARCHAR(255)" };
			acceptor1.createTable(new String[] { "RunID", "PopFileName",
					"PopFileLocation" }, popFileTypes, null, false);
			String[] popFileNames = paramsProv.getPopFileNames();
			String[] popFiles = paramsProv.getPopFiles();

			for (i = 0; i < popFiles.length; i++) {
				acceptor1.acceptDataRow(new String[] { runId, popFileNames[i],
						popFiles[i] }, popFileTypes);
			}
			acceptor1.finishAcceptingData();
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the population files table :"
							+ e.getMessage());
		}

		try {
			acceptor1.setTable("Counties");
			acceptor1.startAcceptingData();

			String[] colTypes = { "INTEGER", "VARCHAR(5)" };
			acceptor1.createTable(new String[] { "StudyAreaID", "CountyFIPS" },
					colTypes, null, false);

			// Each county code from the params file becomes its own row tagged with the study
			// area; an empty list creates the table with no rows.
			int[] counties = paramsProv.getCountyList();
			for (i = 0; i < counties.length; i++) {
				acceptor1.acceptDataRow(new String[] { studyAreaID,
						"" + counties[i] }, colTypes);
			}

			acceptor1.finishAcceptingData();

		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the counties table :"
							+ e.getMessage());
			System.exit(1);
		}

		try {
			if (!exists[0]) {
				acceptor1.setTable("Chemicals");
				acceptor1.startAcceptingData();
				acceptor1.createTable(paramsProv.getChemNames(), paramsProv
						.getChemTypes(), "chemical_num", false);
				acceptor1.acceptDataRow(paramsProv.getChemValues(), paramsProv
						.getChemTypes());
				acceptor1.finishAcceptingData();
			}
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the chemicals table :"
							+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		try {
			if (!exists[1]) {
				acceptor1.setTable("StudyAreas");
				acceptor1.startAcceptingData();
				acceptor1.createTable(paramsProv.getStudyAreasNames(),
						paramsProv.getStudyAreaTypes(), "StudyAreaID", false);
				acceptor1.acceptDataRow(paramsProv
						.getStudyAreasValues(studyAreaID), paramsProv
						.getStudyAreaTypes());
				acceptor1.finishAcceptingData();
			}
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the studyareas table :"
							+ e.getMessage());
			e.printStackTrace();
		}

		try {
			if (!exists[2]) {
				acceptor1.setTable("Facilities");
				acceptor1.startAcceptingData();

				String[] facilityTypes = { "INTEGER", "VARCHAR(80)",
						"VARCHAR(120)", "DOUBLE", "DOUBLE", "INTEGER" };
				acceptor1.createTable(new String[] { "FacilityID",
						"FacilityName", "LocationDescription", "Latitude",
						"Longitude", "StudyAreaID" }, facilityTypes,
						"FacilityID", false);
				// Only ID, name and study area are known here, so LocationDescription is empty and
				// Latitude and Longitude are written as 0.
				acceptor1.acceptDataRow(new String[] { facilityID, facility, "",
						"0", "0", studyAreaID }, facilityTypes);

				acceptor1.finishAcceptingData();
			}
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the facilities table :"
							+ e.getMessage());
			e.printStackTrace();
		}

		try {
			if (!exists[3]) {
				acceptor1.setTable("SourceTypes");
				acceptor1.startAcceptingData();

				String[] sourceTypes = { "INTEGER", "VARCHAR(80)" };
				acceptor1.createTable(new String[] { "SourceTypeID",
						"SourceTypeName" }, sourceTypes, "SourceTypeID", false);
				acceptor1.acceptDataRow(
						new String[] { sourceTypeID, sourceType }, sourceTypes);

				acceptor1.finishAcceptingData();
			}
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the sourcetypes table :"
							+ e.getMessage());
			e.printStackTrace();
		}

		try {
			// Sectors, air districts and temperature zones are loaded only for a study area not
			// already present, reading the space-separated sites file once and feeding all three
			// tables in the same pass.
			if (!exists[1]) {
				sitesProv = new ApexSitesDataProvider(sitesFile, " ",
						studyAreaID);

				acceptor1.setTable("Sectors");
				acceptor2.setTable("AirDistricts");
				acceptor3.setTable("TempZones");

				acceptor1.startAcceptingData();
				acceptor2.startAcceptingData();
				acceptor3.startAcceptingData();

				// Each result minus one goes to setLastIDs before any sites row is read; these
				// calls pass exists slot 1 again, the slot the persons phase tests later.
				int lastSector = acceptor1.getEntryNum("StudyAreaID",
						studyAreaID + "", "sector_num", exists, 1) - 1;
				int lastDistrict = acceptor1.getEntryNum("StudyAreaID",
						studyAreaID + "", "airdistrict_num", exists, 1) - 1;
				int lastZone = acceptor1.getEntryNum("StudyAreaID",
						studyAreaID + "", "tempzone_num", exists, 1) - 1;

				sitesProv.setLastIDs(lastSector, lastDistrict, lastZone);

				acceptor1.createTable(sitesProv.getSectorsColumnNames(),
						sitesProv.getSectorsColumnTypes(), "sector_num", false);
				acceptor2.createTable(sitesProv.getDistrictsColumnNames(),
						sitesProv.getDistrictsColumnTypes(), "airdistrict_num",
						false);
				acceptor3.createTable(sitesProv.getZonesColumnNames(),
						sitesProv.getZonesColumnTypes(), "tempzone_num", false);

				paramsEval.setStatement(acceptor1.getStatement());
				sectormap = sitesProv.getSectorMap();

				// The first row's district and zone values are written unconditionally and
				// remembered as oldDistrictNum and oldTempNum, so the loop compares later rows
				// against them.
				String[] row = sitesProv.getNextStringRow();

				String oldTempNum = "";
				String oldDistrictNum = "";

				if (row != null) {
					oldTempNum = sitesProv.getZonesValues()[0];
					oldDistrictNum = sitesProv.getDistrictsValues()[0];

					try {
						acceptor2.acceptDataRow(sitesProv.getDistrictsValues(),
								sitesProv.getDistrictsColumnTypes());
					} catch (SQLException e) {
						e.printStackTrace();
					}

					try {
						acceptor3.acceptDataRow(sitesProv.getZonesValues(),
								sitesProv.getZonesColumnTypes());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				while (row != null) {
					try {
						// Column 4 of each sector row is replaced by the value getHSectID returns
						// for column 3 from the population database.
						row[4] = paramsEval.getHSectID(row[3], popdb);
						acceptor1.acceptDataRow(row, sitesProv
								.getSectorsColumnTypes());
					} catch (SQLException e) {

					}

					try {
						String newDistrictNum = sitesProv.getDistrictsValues()[0];

						String[] key = { sitesProv.getDistrictsColumnNames()[0] };
						String[] keyvalues = { newDistrictNum };

						// A district is written only when its first column differs, ignoring case,
						// from the last one written and checkKeys returns false for it in
						// AirDistricts; repeats skip the query. For districts A, A, B, A: A is
						// written first, then B, and A again only if checkKeys returns false.
						if (!newDistrictNum.equalsIgnoreCase(oldDistrictNum)
								&& !acceptor2.checkKeys(key, keyvalues,
										"AirDistricts")) {
							acceptor2.acceptDataRow(sitesProv
									.getDistrictsValues(), sitesProv
									.getDistrictsColumnTypes());
							oldDistrictNum = newDistrictNum;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String newTempNum = sitesProv.getZonesValues()[0];

						String[] key = { sitesProv.getZonesColumnNames()[0] };
						String[] keyvalues = { newTempNum };

						// Same rule for temperature zones through acceptor3.
						if (!newTempNum.equalsIgnoreCase(oldTempNum)
								&& !acceptor3.checkKeys(key, keyvalues,
										"TempZones")) {
							acceptor3.acceptDataRow(sitesProv.getZonesValues(),
									sitesProv.getZonesColumnTypes());
							oldTempNum = newTempNum;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

					row = sitesProv.getNextStringRow();
				}

				sitesProv.close();

				acceptor1.finishAcceptingData();
				acceptor2.finishAcceptingData();
				acceptor3.finishAcceptingData();
			}
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the sectors table :"
							+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		try {
			// Person rows come from the space-separated persons file, combined with the run's
			// chemical, risk time step, population database and resolved IDs.
			psumProv = new ApexPSumDataRowProvider(psumFile, " ", chemical_num,
					paramsProv.getRiskTimeStep(), popdb, studyAreaID,
					facilityID, sourceTypeID);

			acceptor1.setTable("Persons");
			acceptor2.setTable("Results");
			acceptor3.setTable("Races");
			acceptor1.startAcceptingData();
			acceptor2.startAcceptingData();
			acceptor3.startAcceptingData();

			paramsEval.setStatement(acceptor1.getStatement());

			acceptor1.createTable(psumProv.getColumnNames(), psumProv
					.getColumnTypes(), "PersonID", true);
			acceptor2.createTable(psumProv.getResultsFixedNames(), psumProv
					.getResultsColumnTypes(), null, false);
			acceptor3.createTable(psumProv.getRacesFixedNames(), psumProv
					.getRacesColumnTypes(), "RaceID", false);

			String[] row = psumProv.getNextStringRow();
			int entryNum = 0;
			while (row != null) {
				// Insert branch: column 10 becomes the race ID from the population database, and
				// columns 2 and 3 go through sectormap when a sites phase has run. entryNum
				// becomes the value acceptDataRow returns for the person.
				if (diffVar == 161184
						|| (diffVar == 0 && !exists[1]))
				{
					row[10] = "" + paramsEval.getRaceID(row[10], popdb);

					if (sectormap != null) {
						row[2] = sectormap.get(row[2]).toString();
						row[3] = sectormap.get(row[3]).toString();
					}
					entryNum = acceptor1.acceptDataRow(row, psumProv
							.getColumnTypes());
				} else {
					// Reuse branch: the run's first person ID is looked up once and -1 becomes 1,
					// and the increment below numbers the rest; a lookup of 40 gives results for
					// persons 40, 41, 42.
					if (entryNum == 0) {
						entryNum = paramsEval
								.getPersonIDforRun(new Integer(runId));
						if (entryNum == -1)
							entryNum = 1;
					}

				}

				// Each person row yields one Results row built for entryNum, in both branches.
				acceptor2.acceptDataRow(psumProv.getResults(entryNum), psumProv
						.getResultsColumnTypes());
				row = psumProv.getNextStringRow();
				// In the insert branch the next insert overwrites this value; only the reuse
				// branch depends on it.
				entryNum++;
			}

			psumProv.close();
			if (sectormap != null)
				sectormap.clear();

			acceptor1.finishAcceptingData();
			acceptor2.finishAcceptingData();
			acceptor3.finishAcceptingData();
		} catch (Exception e) {
			System.err
					.println("Error occurred while loading the persons and results table :"
							+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		// Create Output Units table
		try {
			acceptor1.setTable("OutputUnits");
			acceptor1.startAcceptingData();
			// Dropped and rebuilt each run, so the table holds only the latest run's units.
			acceptor1.deleteTable();

			String[] unitTypes = { "VARCHAR(15)", "VARCHAR(30)" };
			acceptor1.createTable(new String[] { "Output", "Units" },
					unitTypes, null, false);

			Statement statement = acceptor1.getStatement();
			// Exposure units come from the OutputUnits column of the first RunParams row; the two
			// dose rows use the literal text doseunits.
			ResultSet rs = statement.executeQuery("SELECT OutputUnits FROM "
					+ dbLoc + ".RunParams");

			rs.first();
			String expunits = rs.getString("OutputUnits");
			String doseunits = "doseunits";

			acceptor1.acceptDataRow(new String[] { "AvgExp", expunits },
					unitTypes);
			acceptor1.acceptDataRow(new String[] { "MaxExp", expunits },
					unitTypes);
			acceptor1.acceptDataRow(new String[] { "AvgDose", doseunits },
					unitTypes);
			acceptor1.acceptDataRow(new String[] { "MaxDose", doseunits },
					unitTypes);

			acceptor1.finishAcceptingData();
		} catch (Exception e) {
			System.err
					.println("Error occured while setting up the OutputUnits table.");
			e.printStackTrace();
		}

		// Create and populate CompleteCheck table
		try {

			// Final phase, reached only if no earlier phase exited the process; the table is
			// dropped and rebuilt with a single row holding 1.
			acceptor1.setTable("CompleteCheck");
			acceptor1.startAcceptingData();
			paramsEval.setStatement(acceptor1.getStatement());

			acceptor1.deleteTable();
			acceptor1.createTable(new String[] { "isComplete" },
					new String[] { "BOOL" }, null, false);

			int dbComp = 1;
			acceptor1.acceptDataRow(new String[] { dbComp + "" },
					new String[] { "BOOL" });

			acceptor1.finishAcceptingData();

		} catch (Exception e) {
			System.err
					.println("Error occurred while checking validity of the database: "
							+ e.getMessage());
			e.printStackTrace();
		}

		// Disconnect from database
		acceptor1.finishAcceptingData();

		return;
	}

	/**
	 * Resets only per-run fields; dbLoc, popdb, exportFile, overwriteDB and alreadyDeletedDB carry
	 * over between control file runs.
	 */
	public void clearParams() {
		cas = null;
		chemical_num = null;
		diffVar = -1;
		facility = null;
		facilityID = null;
		paramsFile = null;
		psumFile = null;
		sitesFile = null;
		sourceType = null;
		sourceTypeID = null;
		studyArea = null;
		studyAreaID = null;
	}

	/**
	 * Reads key=value lines until end of file or the first empty line, matching keys ignoring case
	 * and skipping unknown ones. A line that splits on = into more than two parts throws, and one
	 * with nothing after = throws NoSuchElementException from the second nextToken.
	 */
	public void setParamsFromCtrlFile(String file) throws Exception {
		String sources = null;
		String facilities = null;
		String cass = null;
		String paramsFiles = null;
		BufferedReader reader = new BufferedReader(new FileReader(file));

		String line = reader.readLine();
		StringTokenizer tokens = null;
		String key = null;
		String value = null;
		while (line != null && line.length() > 0) {
			tokens = new StringTokenizer(line, "=");
			if (tokens.countTokens() > 2)
				throw new Exception("There are more than 2 tokens");
			key = tokens.nextToken().trim();
			value = tokens.nextToken().trim();
			if (key.equalsIgnoreCase("Overwrite Database") && value.length() > 0)
				overwriteDB = Boolean.valueOf(value).booleanValue();
			else if (key.equalsIgnoreCase("ApexOutputDB"))
				dbLoc = getDBName(value);
			else if (key.equalsIgnoreCase("ApexPopDB"))
				popdb = getDBName(value);
			else if (key.equalsIgnoreCase("ExportFile"))
				exportFile = value;
			else if (key.equalsIgnoreCase("Sources")
					|| key.equalsIgnoreCase("Source Types"))
				sources = value;
			else if (key.equalsIgnoreCase("Facilities"))
				facilities = value;
			else if (key.equalsIgnoreCase("CAS"))
				cass = value;
			else if (key.equalsIgnoreCase("Params Files"))
				paramsFiles = value;
			line = reader.readLine();
		}

		// The output and population databases are validated once, before any run starts.
		checkParams();

		StringTokenizer sourceTokens = null;
		StringTokenizer facilityTokens = null;
		if (sources != null)
			sourceTokens = new StringTokenizer(sources, delimiter);
		if (facilities != null)
			facilityTokens = new StringTokenizer(facilities, delimiter);
		// The CAS, Facilities and Source Types lists are split on delimiter and read in step with
		// Params Files, so entry n of each belongs to run n, and each needs at least as many
		// entries as Params Files. CAS=50,71 with Params Files=a.txt,b.txt gives runs (50, a.txt)
		// and (71, b.txt).
		StringTokenizer casTokens = new StringTokenizer(cass, delimiter);
		StringTokenizer paramsTokens = new StringTokenizer(paramsFiles,
				delimiter);
		int numOfRuns = paramsTokens.countTokens();
		while (paramsTokens.hasMoreTokens()) {
			clearParams();
			cas = casTokens.nextToken().trim();
			facility = facilities != null ? facilityTokens.nextToken().trim()
					: null;
			sourceType = sources != null ? sourceTokens.nextToken().trim()
					: null;
			paramsFile = paramsTokens.nextToken().trim();
			try {
				ingestData();
				System.gc();
			} catch (Exception e) {
				// With a single params file the failure propagates to the caller; with several,
				// its message is printed and the next run proceeds.
				if (numOfRuns == 1)
					throw e;
				System.err.println(e.getMessage());
			}
		}
		reader.close();
	}

	/**
	 * Keeps the text after the last platform file separator; with / as separator, /data/apex/out
	 * gives out, and a name without one comes back unchanged.
	 */
	public String getDBName(String fullySpecDBPath) {
		int lastIndexSlash = fullySpecDBPath.lastIndexOf(System
				.getProperty("file.separator"));
		if (lastIndexSlash < 0)
			return fullySpecDBPath;
		return fullySpecDBPath.substring(lastIndexSlash + 1);
	}

	/**
	 * Opens and closes a connection to the named database; a failure is rethrown, so the method
	 * never returns false.
	 */
	public boolean doesExist(String databaseName) throws Exception {
		try {
			MySQLDataAcceptor tester = new MySQLDataAcceptor(databaseName);
			tester.finishAcceptingData();
			return true;
		} catch (Exception e) {
			throw e;
		}
	}
}
