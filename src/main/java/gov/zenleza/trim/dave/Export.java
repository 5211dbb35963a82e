/*
 * Exports risk-model results from a database into a delimited text file: one header line, then one
 * line per result row. run checks its arguments and picks an export by the database type string.
 * It then calls setUpExport, which opens a statement and the output file into static fields. A
 * type-specific method builds a SQL query and a matching header array, and exportToFile runs the
 * query and writes the file. Metric queries come from two maps filled in the static initializer,
 * while the HAPEM and APEX queries are built per call from the sub type. Because the statement,
 * writer, delimiter and file name are static, setUpExport must precede exportToFile, and one
 * export must finish before another starts.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * This class exports data for a particular risk dimension into a delimited
 * text file.
 *
 */
public class Export {

	public static int colWidth = 25;

	/**
	 * Character written between fields. run overwrites it on every call. exportToFile also uses it
	 * to decide on quoting: only when it is ',' is every header and value wrapped in double
	 * quotes.
	 */
	public static char delimiter = ',';

	/**
	 * Statement opened by setUpExport and shared by getExpoDBName and exportToFile. Running a new
	 * query on a JDBC Statement closes the ResultSet of its previous query, so each result must be
	 * fully read before the next query on this statement starts.
	 */
	private static Statement statement = null;
	/**
	 * Writer for the output file. setUpExport opens it and exportToFile flushes and closes it
	 * after the last row, so each setUpExport call serves exactly one exportToFile call.
	 */
	private static PrintWriter printer = null;
	/**
	 * Outcome of the latest setup or export step inside run, where true means a problem. It is
	 * assigned in every dispatch branch before run returns it, so a value left from an earlier
	 * call is only returned again when run exits before reaching a branch.
	 */
	private static boolean wereProblemsExporting = false;
	/**
	 * Set by run before setUpExport reads it to open the file. exportToFile names it in its
	 * success message.
	 */
	private static String outputFileName = null;

	/** list of the exports available */
	public static String AVAILABLE_EXPORTS = "Human Health Risk (HAPEM5), Human Health Risk (APEX3.3), " +
	                                  "Human Health Risk Metrics (HAPEM5), Human Health Risk Metrics (APEX), " +
	                                  "and Ecological Risk";

	/**
	 * Main method. This class allows the context to be passed in as a system property
	 * and then does the export.
	 */
	public static void main(String args[])
	{
		// Every setting comes from JVM system properties given as -D options, not from args. Any
		// of them may be null here. run rejects a null output file, database name or database
		// type. EXPORT is passed on as the sub type, and DB_TYPE must be one of the five type
		// strings run knows, such as Ecological Risk.
		String subType = System.getProperty("EXPORT");
		String outputFile = System.getProperty("OUTPUT_FILE");
		String dbName = System.getProperty("DB_NAME");
		String dbType = System.getProperty("DB_TYPE");
		String delimStr = System.getProperty("DELIMITER");

		// Only the first char of DELIMITER is used, so exactly one character is required. For
		// example -DDELIMITER=, passes. An absent property, or a value such as ab, prints usage
		// and exits with status 1 before any database work.
		if ( delimStr == null || delimStr.length() != 1) {
			System.err.println("A delimiter should be specified as a single character. Use syntax "
					+ "java -DDB_NAME=%DATABASE_NAME% -DEXPORT=%EXPORT FIELD% -DOUTPUT_FILE=%OUTPUT FILE% -DDELIMITER %SINGLE CHAR DELIMITER% gov.zenleza.trim.dave.Export\n"
					+ "e.g. java -DDB_NAME=myecodb -DEXPORT=cancer_risk -DDELIMITER=, -DOUTPUT_FILE=C:\\trim\\dbexport.csv gov.zenleza.trim.dave.Export"
					+ "EXPORT FIELD OPTIONS are: cancer_risk, noncancer_risk, ahq, rbf etc\n " );
			System.exit(1);
		}

		// parent is null because there is no window in command-line use. run returns true as soon
		// as any step reported a problem.
		boolean wereProblems = run(null, dbName, dbType, delimStr.charAt(0), outputFile, subType);
		// Exit status 1 means some step reported a problem and 0 that the file was written.
		// System.exit ends the JVM in both cases.
		if (wereProblems) {
			System.err.println("Problems encountered during export");
			System.err.println("Usage syntax = java -DDB_NAME=%DATABASE_NAME% -DEXPORT=%EXPORT FIELD% -DOUTPUT_FILE=%OUTPUT FILE% -DDELIMITER %SINGLE CHAR DELIMITER% gov.zenleza.trim.dave.Export\n"
					+ "e.g. java -DDB_NAME=myecodb -DEXPORT=cancer_risk -DDELIMITER=, -DOUTPUT_FILE=C:\\trim\\dbexport.csv gov.zenleza.trim.dave.Export"
					+ "EXPORT FIELD OPTIONS are: cancer_risk, noncancer_risk, ahq, rbf etc\n " );
			System.exit(1);
		} else {
			System.out.println("Export was successful");
			System.exit(0);
		}

    }

	/**
	 * Checks whether the given context has an export or not.
	 *
	 * @param dbType the context to check
	 * @return true if dbType is exportable; false otherwise
	 */
	public static boolean hasExport(String dbType) {
		// Exact, case-sensitive match against the same five type strings that run dispatches on,
		// so true here means run has a branch for the type. dbType must not be null, since equals
		// is called on it and a null would throw NullPointerException.
		if ( dbType.equals("Ecological Risk") ||
		     dbType.equals("Human Health Risk (HAPEM5)") ||
		     dbType.equals("Human Health Risk (APEX3.3)") ||
			 dbType.equals("Human Health Risk Metrics (HAPEM5)") ||
			 dbType.equals("Human Health Risk Metrics (APEX)") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Exports the given database of the given type into the output file.
	 * @return true if there were problems exporting
	 */
	public static boolean run(Component parent, String dbToExport, String dbType, char delimiter,
			String outputFile, String subType)
	{
		// Checks run in a fixed order. The first missing value produces one notification and an
		// immediate true, before any connection or file is opened. Both null and an empty string
		// count as missing.
		if ( outputFile == null || (outputFile.length() == 0) ) {
			DefaultUserInteractor.get().notify(parent, "Unspecified output file",
					"The output file for the export was not specified.",
					2);
			return true;
		}
		// The file name and delimiter are stored before the database name and type are checked. A
		// call that fails a later check still changes these static fields for the next export.
		outputFileName = outputFile;
		Export.delimiter = delimiter;

		if ( dbToExport == null || (dbToExport.length() == 0 ) ) {
			DefaultUserInteractor.get().notify(parent, "Unspecified database name",
			        "The database name to export was not specified. ", 2);
			return true;
		}

		// Only null is rejected here. An empty or unrecognised type falls through to the final
		// else, which lists the accepted types.
		if( dbType == null ) {
			DefaultUserInteractor.get().notify(parent, "Unspecified database type",
					"Required database type was not specified.", 2);
			return true;
		}

		// Each branch calls setUpExport first and runs its export only when setup returned false,
		// so a failed connection or an output file that cannot be opened skips the query. In this
		// branch the sub type is the results table name. A null sub type is caught first because
		// exportHAPEMRiskResults calls equals on it.
		if( dbType.equals("Human Health Risk (HAPEM5)")) {
			if ( subType == null ) {
				DefaultUserInteractor.get().notify(parent, "Unspecified sub type",
						"The risk export type was not specified.", 2);
				return true;
			}
			wereProblemsExporting = setUpExport(parent, dbToExport);
			// if there were problems setting up, don't try to export
			if( !wereProblemsExporting ) {
				wereProblemsExporting = exportHAPEMRiskResults(parent, subType, dbToExport);
			}
		} else if( dbType.equals("Human Health Risk (APEX3.3)") ) {
			// Same rule as the HAPEM branch, here feeding exportAPEXRiskResults, which also calls
			// equals on the sub type and accepts only the two risk table names.
			if ( subType == null ) {
				DefaultUserInteractor.get().notify(parent, "Unspecified sub type",
						"The risk export type was not specified.", 2);
				return true;
			}
			wereProblemsExporting = setUpExport(parent, dbToExport);
			// if there were problems setting up, don't try to export
			if( !wereProblemsExporting ) {
				wereProblemsExporting = exportAPEXRiskResults(parent, subType, dbToExport);
			}
		} else if ( dbType.equals("Human Health Risk Metrics (HAPEM5)") ) {
			// For this type the sub type is a metric key such as lcr or phd_lt. It is looked up in
			// the two static maps, and exportHealthMetrics reports an unknown key.
			if ( subType == null ) {
				DefaultUserInteractor.get().notify(parent, "Unspecified sub type",
						"The risk metrics export type was not specified.", 2);
				return true;
			}
			wereProblemsExporting = setUpExport(parent, dbToExport);
			// if there were problems setting up, don't try to export
			if( !wereProblemsExporting ) {
				wereProblemsExporting = exportHealthMetrics(parent, subType);
			}
		} else if ( dbType.equals("Ecological Risk")) {
			// The ecological export runs one fixed query, so the sub type is neither checked nor
			// used in this branch.
			wereProblemsExporting = setUpExport(parent, dbToExport);
			// if there were problems setting up, don't try to export
			if( !wereProblemsExporting ) {
				wereProblemsExporting = exportEcologicalRiskResults(parent);
			}
		} else if ( dbType.equals("Human Health Risk Metrics (APEX)") ) {
			// This branch does not check the sub type for null. HashMap accepts a null key, so
			// get(null) returns null, and exportHealthRiskMetrics then reports an unknown metric
			// and returns true.
			wereProblemsExporting = setUpExport(parent, dbToExport);
			// if there were problems setting up, don't try to export
			if( !wereProblemsExporting ) {
				wereProblemsExporting = exportHealthRiskMetrics(parent, subType);
			}
		} else {
			// The message appends AVAILABLE_EXPORTS so the user sees the accepted type strings. A
			// type that matches none of the five branches never opens a connection or file.
			DefaultUserInteractor.get().notify(parent, "Unsupported database type",
				    new StringBuffer("Database export is not currently supported for the Database Type : ")
							  .append(dbType).append("\nCurrently exportable types are: \n  ")
							  .append(AVAILABLE_EXPORTS).toString(), 2);
			return true;
		}

		// true means a problem was already shown to the user. false means exportToFile wrote and
		// closed the file.
		return wereProblemsExporting;
    }

	/**
	 * Maps a metric name to its SQL query. Values are read back with a cast to String. The
	 * initializer stores 24 keys, the same 24 as exportFieldsMap, and a metric is exportable only
	 * when both maps hold its key. The capacity of 30 only sizes the table.
	 */
	private static HashMap queryStringMap = new HashMap(30);
	/**
	 * Maps a metric name to its column headers. exportToFile writes one output column per header
	 * and reads result columns by position, 1 to the array length. Each array's length and order
	 * must therefore match its query's SELECT list: a shorter array drops trailing columns, and a
	 * longer one makes getString fail.
	 */
	private static HashMap exportFieldsMap = new HashMap(30);
	static {

		///// LOW LEVEL TABLES
		//ACR
		queryStringMap.put("acr", "SELECT acr_risk.person_num, acr.hsect, sectors.sectorName," +
						" acr.age, acr.gender, acr.RaceID, races.raceDesc, " +
						"acr_risk.chemical_num, chemicals.CAS, chemicals.ChemName, " +
						"acr_risk.StudyAreaID, dave_studyareas.StudyAreaName, " +
						"acr_risk.FacilityID, dave_facilities.FacilityName, " +
						"acr_risk.SourceTypeID, sourcetypes.SourceTypeName, " +
						"acr_risk.risk_value, " +
						"acr_risk.year_num, metrics.units " +
		        "FROM acr_risk left join dave_facilities on " +
		                    "acr_risk.FacilityID=dave_facilities.FacilityID " +
		                    "left join sourcetypes on " +
		                    "acr_risk.SourceTypeID=sourcetypes.SourceTypeID " +
		                    "left join dave_studyareas on " +
		                    "acr_risk.StudyAreaID=dave_studyareas.StudyAreaID " +
					 		"left join chemicals on " +
							"acr_risk.chemical_num=chemicals.chemical_num " +
							"left join acr on acr_risk.person_num=acr.person_num " +
							"left join sectors on " +
							"acr.hsect=sectors.hsect and " +
							"sectors.RType='C' left join races on " +
							"acr.RaceID=races.RaceID and " +
							"races.RType='C', " +
							"metrics where metrics.metric_desc = 'acr'");
		// The acr query starts from acr_risk and left-joins the person row in acr for sector, age,
		// gender and race. A risk row without a matching person still exports, with those fields
		// written as ALL. Its 19 selected columns line up one-to-one with these 19 headers, ending
		// with Risk Value, Year and Units.
		exportFieldsMap.put("acr", new String[] {"Person ID", "Home Sector", "Sector Name",
												  "Age", "Gender", "Race ID",
												  "Race Description", "Chemical ID",
												  "CAS", "Chemical Name", "Study Area ID",
												  "Study Area Name", "Facility ID",
						                          "Facility Name", "Source Type ID",
						                          "Source Type Name",
												  "Risk Value", "Year", "Units" });

		//LCR TABLE
		queryStringMap.put("lcr",
				        "SELECT lcr.hsect, sectors.sectorName, " +
						"lcr.StudyAreaID, dave_studyareas.StudyAreaName,"+
						" lcr.FacilityID, dave_facilities.FacilityName, " +
						"lcr.SourceTypeID, sourcetypes.SourceTypeName," +
						" lcr.gender, lcr.RaceID, races.raceDesc, " +
						"lcr.chemical_num, chemicals.CAS, " +
						"chemicals.ChemName, " +
						"lcr.risk_value, metrics.units, lcr.year_num " +
						"FROM lcr left join chemicals on " +
						"lcr.chemical_num=chemicals.chemical_num "+
						"left join sectors on lcr.hsect=sectors.hsect and " +
						"sectors.RType='C' left join races on " +
						"lcr.RaceID=races.RaceID and " +
						"races.RType='C' left join dave_studyareas on " +
						"lcr.StudyAreaID=dave_studyareas.StudyAreaID " +
						"left join dave_facilities on " +
		                "lcr.FacilityID=dave_facilities.FacilityID " +
		                "left join sourcetypes on " +
		                "lcr.SourceTypeID=sourcetypes.SourceTypeID" +
						", metrics where " +
						"metrics.metric_desc = 'lcr'");
		// The trailing comma join to metrics, filtered by metric_desc, is a cross join that
		// supplies the Units column. Each result row repeats once per matching metrics row, and
		// nothing but the header is written when no such row exists. For lcr, 17 columns pair with
		// 17 headers, with Units before Year as in the SELECT list.
		exportFieldsMap.put("lcr",	new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name", "Gender",
												  "Race ID", "Race Description",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Risk Value", "Units",
												  "Year" });

		//RBF TABLE
		queryStringMap.put("rbf",
							"SELECT rbf.num_people, rbf.gender, " +
							"rbf.RaceID, races.raceDesc, rbf.StudyAreaID, " +
							"dave_studyareas.StudyAreaName, rbf.FacilityID, dave_facilities.FacilityName, " +
							"rbf.SourceTypeID, sourcetypes.SourceTypeName, " +
							"rbf.chemical_num, chemicals.CAS, " +
							"chemicals.ChemName, rbf.bin_num, " +
							"riskbins.RType, riskbins.max_value, metrics.units " +
							"FROM rbf left join races on " +
							"rbf.RaceID=races.RaceID and " +
							"races.RType='C' left join chemicals on " +
							"rbf.chemical_num=chemicals.chemical_num "+
							"left join riskbins on rbf.bin_num=riskbins.bin_num and " +
							"riskbins.RType='C' left join dave_studyareas on " +
							"rbf.StudyAreaID=dave_studyareas.StudyAreaID " +
							"left join dave_facilities on " +
							"rbf.FacilityID=dave_facilities.FacilityID " +
							"left join sourcetypes on " +
			                "rbf.SourceTypeID=sourcetypes.SourceTypeID" +
							", metrics where metrics.metric_desc = 'rbf'");

		// The RType conditions sit in the ON clauses, not in WHERE, so they only choose which
		// lookup row joins. An rbf row whose race or bin has no 'C' entry is kept, with Race
		// Description or Bin Max Value written as ALL. rbf reports population counts per risk bin
		// and has no Year column; 17 columns, 17 headers.
		exportFieldsMap.put("rbf",new String[] {"Population Count",
				                                  "Gender", "Race ID",
												  "Race Description", "Study Area ID",
		 										  "Study Area Name", "Facility ID",
												  "Facility Name", "Source Type ID",
												  "Source Type Name","Chemical ID", "CAS",
												  "Chemical Name", "Bin ID", "Risk Type",
												  "Bin Max Value", "Units" });

		//PRD TABLE
		queryStringMap.put("prd",
						"SELECT prd.hsect, sectors.sectorName," +
						" prd.StudyAreaID, dave_studyareas.StudyAreaName, " +
						"prd.FacilityID, dave_facilities.FacilityName, " +
						"prd.SourceTypeID, sourcetypes.SourceTypeName, " +
						"prd.gender, prd.RaceID, " +
						"races.raceDesc, prd.chemical_num, " +
						"chemicals.CAS, chemicals.ChemName, " +
						"prd.num_people, prd.percentage, prd.cum_percentile, " +
						"prd.risk_value, " +
						"prd.rank, prd.year_num FROM prd left join " +
						"sectors on prd.hsect=sectors.hsect" +
		                " and sectors.RType='C' left join races on prd.RaceID=races.RaceID" +
		                " and races.RType='C' left join chemicals on " +
		                "prd.chemical_num=chemicals.chemical_num" +
		                " left join dave_studyareas on prd.StudyAreaID=dave_studyareas.StudyAreaID" +
		                " left join dave_facilities on prd.FacilityID=dave_facilities.FacilityID" +
		                " left join sourcetypes on prd.SourceTypeID=sourcetypes.SourceTypeID ");

		// Unlike the queries above, prd has no metrics join and therefore no Units column. All its
		// joins are left joins, so no lookup filters out prd rows. Its 20 columns pair with these
		// 20 headers, ending with Percentage, Cumulative Percentile, Risk Value, Rank and Year.
		exportFieldsMap.put("prd", new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
 												  "Source Type ID", "Source Type Name",
												  "Gender", "Race ID",
												  "Race Description", "Chemical ID", "CAS",
												  "Chemical Name", "Population Count",
												  "Percentage", "Cumulative Percentile",
												  "Risk Value", "Rank", "Year" });

		//SCI TABLE
		queryStringMap.put("sci",
		                "SELECT sci.hsect, sectors.sectorName," +
						" sci.StudyAreaID, dave_studyareas.StudyAreaName, " +
						"sci.FacilityID, dave_facilities.FacilityName, " +
						"sci.SourceTypeID, sourcetypes.SourceTypeName, " +
						"sci.gender, sci.RaceID, " +
						"races.raceDesc, chemicals.chemical_num, " +
						"chemicals.CAS, chemicals.ChemName, " +
						"sci.sci_ann, sci.sci_nyrs, metrics.units FROM sci " +
						"left join sectors on " +
		                "sci.hsect=sectors.hsect and sectors.RType='C' left join " +
		                "races on sci.RaceID=races.RaceID and races.RType='C' " +
		                "left join chemicals " +
		                "on sci.chemical_num = chemicals.chemical_num " +
		                "left join dave_studyareas on sci.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on sci.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on sci.SourceTypeID=sourcetypes.SourceTypeID" +
		                ", metrics WHERE metrics.metric_desc = 'sci'");
		// Chemical ID comes from chemicals.chemical_num, the lookup side of the left join, not
		// from sci. An sci row whose chemical has no match therefore exports that field as ALL,
		// along with CAS and name. sci_ann and sci_nyrs fill the two incidence columns; 17 columns
		// in all.
		exportFieldsMap.put("sci",new String[] {"Home Sector", "Sector Name",
												  	"Study Area ID", "Study Area Name",
												  	"Facility ID", "Facility Name",
												  	"Source Type ID", "Source Type Name",
													"Gender", "Race ID", "Race Description",
													"Chemical ID", "CAS", "Chemical Name",
													"Annual Incidence","100-Year Incidence", "Units"});

		//AHQ TABLE
		queryStringMap.put("ahq",
		                "SELECT ahq_risk.person_num, ahq.age, " +
		                "ahq.gender, ahq.RaceID, races.raceDesc," +
						"ahq.hsect, sectors.sectorName, ahq_risk.StudyAreaID, " +
		                "dave_studyareas.StudyAreaName, ahq_risk.FacilityID, dave_facilities.FacilityName, " +
		                "ahq_risk.SourceTypeID, sourcetypes.SourceTypeName, ahq_risk.chemical_num, " +
		                "chemicals.CAS, chemicals.ChemName, ahq_risk.organ_num, " +
						"dave_organs.organ_name, dave_organs.cas_list, ahq_risk.risk_value, metrics.units, ahq_risk.year_num " +
						"FROM ahq_risk left join chemicals on ahq_risk.chemical_num=chemicals.chemical_num " +
						"left join ahq on ahq_risk.person_num=ahq.person_num " +
		                "left join sectors on ahq.hsect=sectors.hsect and sectors.RType='NC' " +
		                "left join races on ahq.RaceID=races.RaceID and races.RType='NC' " +
		                "left join dave_organs on ahq_risk.organ_num=dave_organs.organ_num " +
		                "left join dave_studyareas on ahq_risk.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on ahq_risk.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on ahq_risk.SourceTypeID=sourcetypes.SourceTypeID"+
		                ", metrics where metrics.metric_desc = 'ahq'");

		// ahq and pahq join sectors and races with RType 'NC', while every other metric query uses
		// 'C'. Age, gender, race and sector come from the ahq table joined on person_num. Organ
		// name and CAS list come from dave_organs. That gives 22 columns and 22 headers.
		exportFieldsMap.put("ahq",new String[] {"Person ID", "Age", "Gender",
												  "Race ID", "Race Description",
												  "Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
		                                          "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Organ ID",
												  "Organ Name", "CAS List",
												  "Risk Value", "Units", "Year" });



		// pahq uses the same lookups as ahq but reads sector, gender and race from its own rows,
		// with no person or age columns.
		queryStringMap.put("pahq",
						"SELECT pahq.hsect, sectors.sectorName," +
						" pahq.gender, pahq.RaceID, races.raceDesc, pahq.StudyAreaID, " +
						"dave_studyareas.StudyAreaName, pahq.FacilityID, dave_facilities.FacilityName, " +
						"pahq.SourceTypeID, sourcetypes.SourceTypeName, pahq.chemical_num, " +
		                "chemicals.CAS, chemicals.ChemName, "+
		                "pahq.organ_num, dave_organs.organ_name, dave_organs.cas_list, " +
						"pahq.risk_value, metrics.units, pahq.year_num FROM pahq " +
						"left join chemicals on pahq.chemical_num=chemicals.chemical_num "+
		                "left join sectors on pahq.hsect=sectors.hsect and sectors.RType='NC' " +
						"left join races on pahq.RaceID=races.RaceID and races.RType='NC' " +
						"left join dave_organs on pahq.organ_num=dave_organs.organ_num " +
						"left join dave_studyareas on pahq.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on pahq.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on pahq.SourceTypeID=sourcetypes.SourceTypeID"+
		                ", metrics where metrics.metric_desc = 'pahq'");
		// 20 headers for the 20 pahq columns. The chemical column is labelled Chemical No. here,
		// while most of the other metrics label it Chemical ID.
		exportFieldsMap.put("pahq",	new String[] {"Home Sector", "Sector Name", "Gender",
												  "Race ID", "Race Description",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name",
												  "Chemical No.", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name",
												  "CAS List",
												  "Risk Value", "Units", "Year" });


		//PHD TABLE
		queryStringMap.put("phd",
		                "SELECT phd.hsect, sectors.sectorName," +
						" phd.StudyAreaID, dave_studyareas.StudyAreaName, phd.FacilityID, dave_facilities.FacilityName, " +
						"phd.SourceTypeID, sourcetypes.SourceTypeName," +
						" phd.gender, phd.RaceID, races.raceDesc, phd.chemical_num, " +
		                "chemicals.CAS, chemicals.ChemName, "+
		                "phd.organ_num, dave_organs.organ_name, dave_organs.cas_list, phd.num_people, phd.percentage, " +
						"phd.cum_percentile, " +
						"phd.risk_value, phd.rank, phd.year_num FROM phd left join sectors "+
		                "on phd.hsect=sectors.hsect and sectors.RType='C' left join races "+
		                "on phd.RaceID=races.RaceID and races.RType='C' left join chemicals "+
		                "on phd.chemical_num=chemicals.chemical_num "+
		                "left join dave_studyareas on phd.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on phd.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on phd.SourceTypeID=sourcetypes.SourceTypeID "+
		                "left join dave_organs on phd.organ_num=dave_organs.organ_num");
		// phd, phd_l and phd_7_l share one query shape and one header list, and differ only in the
		// table read. With no metrics join they carry no Units. Each has 23 columns: the prd
		// layout plus organ ID, name and CAS list after the chemical.
		exportFieldsMap.put("phd", new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name",
												  "Gender", "Race ID",
												  "Race Description",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name", "CAS List", "Population Count",
												  "Percentage", "Cumulative Percentile",
												  "Risk Value", "Rank", "Year" });
		//PHD_L TABLE
		queryStringMap.put("phd_l",
		                "SELECT phd_l.hsect, sectors.sectorName," +
						" phd_l.StudyAreaID, dave_studyareas.StudyAreaName, phd_l.FacilityID, dave_facilities.FacilityName, " +
						"phd_l.SourceTypeID, sourcetypes.SourceTypeName," +
						" phd_l.gender, phd_l.RaceID, races.raceDesc, phd_l.chemical_num, " +
		                "chemicals.CAS, chemicals.ChemName, "+
		                "phd_l.organ_num, dave_organs.organ_name, dave_organs.cas_list, phd_l.num_people, phd_l.percentage, " +
						"phd_l.cum_percentile, " +
						"phd_l.risk_value, phd_l.rank, phd_l.year_num FROM phd_l left join sectors "+
		                "on phd_l.hsect=sectors.hsect and sectors.RType='C' left join races "+
		                "on phd_l.RaceID=races.RaceID and races.RType='C' left join chemicals "+
		                "on phd_l.chemical_num=chemicals.chemical_num "+
		                "left join dave_studyareas on phd_l.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on phd_l.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on phd_l.SourceTypeID=sourcetypes.SourceTypeID "+
		                "left join dave_organs on phd_l.organ_num=dave_organs.organ_num");
		// Same 23-column layout and joins as phd, read from phd_l.
		exportFieldsMap.put("phd_l", new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name",
												  "Gender", "Race ID",
												  "Race Description",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name", "CAS List", "Population Count",
												  "Percentage", "Cumulative Percentile",
												  "Risk Value", "Rank", "Year" });
		//PHD_7_L TABLE
		queryStringMap.put("phd_7_l",
		                "SELECT phd_7_l.hsect, sectors.sectorName," +
						" phd_7_l.StudyAreaID, dave_studyareas.StudyAreaName, phd_7_l.FacilityID, dave_facilities.FacilityName, " +
						"phd_7_l.SourceTypeID, sourcetypes.SourceTypeName," +
						" phd_7_l.gender, phd_7_l.RaceID, races.raceDesc, phd_7_l.chemical_num, " +
		                "chemicals.CAS, chemicals.ChemName, "+
		                "phd_7_l.organ_num, dave_organs.organ_name, dave_organs.cas_list, phd_7_l.num_people, phd_7_l.percentage, " +
						"phd_7_l.cum_percentile, " +
						"phd_7_l.risk_value, phd_7_l.rank, phd_7_l.year_num FROM phd_7_l left join sectors "+
		                "on phd_7_l.hsect=sectors.hsect and sectors.RType='C' left join races "+
		                "on phd_7_l.RaceID=races.RaceID and races.RType='C' left join chemicals "+
		                "on phd_7_l.chemical_num=chemicals.chemical_num "+
		                "left join dave_studyareas on phd_7_l.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on phd_7_l.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on phd_7_l.SourceTypeID=sourcetypes.SourceTypeID "+
		                "left join dave_organs on phd_7_l.organ_num=dave_organs.organ_num");
		// Same 23-column layout and joins as phd, read from phd_7_l.
		exportFieldsMap.put("phd_7_l", new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name",
												  "Gender", "Race ID",
												  "Race Description",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name", "CAS List", "Population Count",
												  "Percentage", "Cumulative Percentile",
												  "Risk Value", "Rank", "Year" });

		///////////// LOW LEVEL - LIFETIME
		//LCR_LT
		queryStringMap.put("lcr_lt",
				        "SELECT lcr_lt.RP_percentile, lcr_lt.agebin_num, agebins.RType, agebins.max_age, agebins.duration, "+
						"lcr_lt.hsect, sectors.sectorName, lcr_lt.StudyAreaID, dave_studyareas.StudyAreaName,"+
						" lcr_lt.FacilityID, dave_facilities.FacilityName," +
		                " lcr_lt.SourceTypeID, sourcetypes.SourceTypeName," +
		                " lcr_lt.gender, lcr_lt.RaceID, races.raceDesc, "+
						"lcr_lt.chemical_num, " +
						"chemicals.CAS, chemicals.ChemName, "+
						"lcr_lt.risk_value, metrics.units, lcr_lt.year_num "+
						"FROM lcr_lt left join "+
						"chemicals on lcr_lt.chemical_num=chemicals.chemical_num "+
						"left join sectors on lcr_lt.hsect=sectors.hsect and "+
						"sectors.RType='C' left join races on lcr_lt.RaceID=races.RaceID and "+
						"races.RType='C' left join dave_studyareas on lcr_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
		                "left join dave_facilities on lcr_lt.FacilityID=dave_facilities.FacilityID "+
		                "left join sourcetypes on lcr_lt.SourceTypeID=sourcetypes.SourceTypeID "+
						"left join agebins on lcr_lt.agebin_num=agebins.agebin_num and agebins.RType='C', "+
						"metrics where metrics.metric_desc = 'lcr_lt'");

		// The lifetime queries put five columns first: RP_percentile, the age bin number, and that
		// bin's RType, max_age and duration from agebins joined with RType 'C'. For lcr_lt that is
		// 5 plus the 17 lcr columns, 22 in all. When no age bin matches, the three agebins fields
		// export as ALL.
		exportFieldsMap.put("lcr_lt", new String[] {"RP Percentile", "Age Bin ID", "Risk Type", "Max Age", "Duration", "Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID","Source Type Name",
												  "Gender", "Race ID", "Race Description",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Risk Value", "Units","Year" });
		//RBF_LT
		queryStringMap.put("rbf_lt",
						"SELECT rbf_lt.RP_percentile, rbf_lt.agebin_num, agebins.RType, "+
						"agebins.max_age, agebins.duration, rbf_lt.num_people, rbf_lt.gender, "+
						"rbf_lt.RaceID, races.raceDesc, rbf_lt.StudyAreaID, "+
						"dave_studyareas.StudyAreaName, rbf_lt.FacilityID, dave_facilities.FacilityName, "+
						"rbf_lt.SourceTypeID, sourcetypes.SourceTypeName, rbf_lt.chemical_num, "+
						"chemicals.CAS, chemicals.ChemName, rbf_lt.bin_num, "+
						"riskbins.RType, riskbins.max_value, metrics.units "+
						"FROM rbf_lt left join races on rbf_lt.RaceID=races.RaceID and "+
						"races.RType='C' left join chemicals on "+
						"rbf_lt.chemical_num=chemicals.chemical_num "+
						"left join riskbins on rbf_lt.bin_num=riskbins.bin_num and "+
						"riskbins.RType='C' left join dave_studyareas on rbf_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
						"left join dave_facilities on rbf_lt.FacilityID=dave_facilities.FacilityID "+
						"left join agebins on rbf_lt.agebin_num=agebins.agebin_num and agebins.RType='C' "+
		                 "left join sourcetypes on rbf_lt.SourceTypeID=sourcetypes.SourceTypeID"+
						", metrics where metrics.metric_desc = 'rbf_lt'");
		// Risk Type appears twice. The first pairs with agebins.RType and the second with
		// riskbins.RType. exportToFile reads by position, so the repeated names in the SELECT list
		// and in the headers do not clash. 22 columns, and like rbf there is no Year.
		exportFieldsMap.put("rbf_lt",new String[] {"RP Percentile", "Age Bin ID", "Risk Type", "Max Age", "Duration", "Population Count",
				                                  "Gender", "Race ID",
												  "Race Description", "Study Area ID",
		 										  "Study Area Name", "Facility ID",
												  "Facility Name", "Source Type ID", "Source Type Name","Chemical ID", "CAS",
												  "Chemical Name", "Bin ID", "Risk Type",
												  "Bin Max Value", "Units"});

		//PRD_LT
		queryStringMap.put("prd_lt",
						"SELECT prd_lt.RP_percentile, prd_lt.agebin_num, agebins.RType, agebins.max_age, agebins.duration, "+
						"prd_lt.hsect, sectors.sectorName," +
						" prd_lt.StudyAreaID, dave_studyareas.StudyAreaName, "+
						"prd_lt.FacilityID, dave_facilities.FacilityName, "+
						"prd_lt.SourceTypeID, sourcetypes.SourceTypeName, "+
						"prd_lt.gender, prd_lt.RaceID, races.raceDesc, "+
						"prd_lt.chemical_num, chemicals.CAS, chemicals.ChemName, "+
						"prd_lt.num_people, prd_lt.percentage, prd_lt.cum_percentile, "+
						"prd_lt.risk_value, prd_lt.rank, prd_lt.year_num FROM "+
						"prd_lt left join sectors on prd_lt.hsect=sectors.hsect and "+
						"sectors.RType='C' left join races on prd_lt.RaceID=races.RaceID and "+
						"races.RType='C' left join chemicals on prd_lt.chemical_num=chemicals.chemical_num "+
						"left join dave_studyareas on prd_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
						"left join dave_facilities on prd_lt.FacilityID=dave_facilities.FacilityID "+
						"left join sourcetypes on prd_lt.SourceTypeID=sourcetypes.SourceTypeID "+
						"left join agebins on prd_lt.agebin_num=agebins.agebin_num and agebins.RType='C'");
		// prd_lt is the prd layout behind the five lifetime columns, 25 in all, still without a
		// metrics join or Units.
		exportFieldsMap.put("prd_lt", new String[] {"RP Percentile", "Age Bin ID", "Risk Type", "Max Age", "Duration",
													"Home Sector", "Sector Name",
												  	"Study Area ID", "Study Area Name",
												  	"Facility ID", "Facility Name",
												  	"Source Type ID", "Source Type Name",
													"Gender", "Race ID", "Race Description",
													"Chemical ID", "CAS", "Chemical Name", "Population Count",
												   "Percentage", "Cumulative Percentile",
												   "Risk Value", "Rank", "Year" });


        // HQ_L
		queryStringMap.put("hq_l",
		                   "SELECT hq_l.hsect, "+
		                   "sectors.sectorName,"+
		                   " hq_l.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hq_l.FacilityID, dave_facilities.FacilityName"+
		                   ", hq_l.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hq_l.gender, hq_l.raceID, "+
		                   "races.raceDesc, hq_l.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hq_l.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hq_l.risk_value, metrics.units, hq_l.year_num"+
		                   " FROM hq_l "+
		                   "left join sectors on hq_l.hsect=sectors.hsect and sectors.RType='C' "+
		                   "left join races on hq_l.RaceID=races.RaceID "+
		                   "and races.RType='C' "+
		                   "left join chemicals on hq_l.chemical_num=chemicals.chemical_num "+
		                   "left join dave_studyareas on hq_l.StudyAreaID=dave_studyareas.StudyAreaID "+
		                   "left join dave_facilities on hq_l.FacilityID=dave_facilities.FacilityID "+
		                   "left join sourcetypes on hq_l.SourceTypeID=sourcetypes.SourceTypeID "+
		                   "left join dave_organs on hq_l.organ_num=dave_organs.organ_num, "+
		              "metrics where metrics.metric_desc = 'hq_l'");

        // Twenty columns in this order: sector, study area, facility, source type, gender and
        // race, chemical, organ, then risk value, units and year. The lookups use RType 'C',
        // unlike pahq.
        exportFieldsMap.put("hq_l", new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID", "Source Type Name",
												  "Gender", "Race ID", "Race Description",
												  "Chemical ID", "CAS", "Chemical Name",
												  "Organ ID", "Organ Name", "CAS List",
												  "Risk Value", "Units", "Year" });


		// HQ_LT
		queryStringMap.put("hq_lt",
		                   "SELECT hq_lt.RP_percentile, hq_lt.agebin_num, agebins.RType"+
		                   ", agebins.max_age, agebins.duration"+
		                   ", hq_lt.hsect, sectors.sectorName"+
		                   ", hq_lt.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hq_lt.FacilityID, dave_facilities.FacilityName"+
		                   ", hq_lt.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hq_lt.gender, hq_lt.raceID, "+
		                   "races.raceDesc, hq_lt.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hq_lt.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hq_lt.risk_value, metrics.units, hq_lt.year_num"+
		                   " FROM hq_lt "+
		                   "left join sectors on hq_lt.hsect=sectors.hsect and sectors.RType='C' "+
		                   "left join races on hq_lt.RaceID=races.RaceID "+
		                   "and races.RType='C' "+
		                   "left join chemicals on hq_lt.chemical_num=chemicals.chemical_num "+
		                   "left join dave_studyareas on hq_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
		                   "left join dave_facilities on hq_lt.FacilityID=dave_facilities.FacilityID "+
		                   "left join sourcetypes on hq_lt.SourceTypeID=sourcetypes.SourceTypeID "+
		                   "left join agebins on hq_lt.agebin_num=agebins.agebin_num and "+
		                   "agebins.RType='C'"+
		                   "left join dave_organs on hq_lt.organ_num=dave_organs.organ_num, "+
		              "metrics where metrics.metric_desc = 'hq_lt'");
		// hq_lt is the hq_l layout behind the five lifetime columns, 25 in all. Unlike lcr_lt it
		// also joins dave_organs for the organ name and CAS list.
		exportFieldsMap.put("hq_lt", new String[] {"RP Percentile", "Age Bin ID", "Risk Type",
												   "Max Age", "Duration",
												  "Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID", "Facility Name",
												  "Source Type ID","Source Type Name",
												  "Gender", "Race ID", "Race Description",
												  "Chemical ID", "CAS", "Chemical Name",
												  "Organ ID", "Organ Name", "CAS List",
												  "Risk Value", "Units", "Year" });

		// max7hq_l
		queryStringMap.put("max7hq_l",
		                   "SELECT max7hq_l.hsect, sectors.sectorName"+
		                   ", max7hq_l.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", max7hq_l.FacilityID, dave_facilities.FacilityName"+
		                   ", max7hq_l.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", max7hq_l.gender, max7hq_l.raceID,"+
		                   " races.raceDesc, max7hq_l.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", max7hq_l.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", max7hq_l.risk_value, metrics.units, max7hq_l.year_num"+
		                   " FROM max7hq_l "+
		                   "left join sectors on max7hq_l.hsect=sectors.hsect and sectors.RType='C' "+
		                   "left join races on max7hq_l.RaceID=races.RaceID "+
		                   "and races.RType='C' "+
		                   "left join chemicals on max7hq_l.chemical_num=chemicals.chemical_num "+
		                   "left join dave_studyareas on max7hq_l.StudyAreaID=dave_studyareas.StudyAreaID "+
		                   "left join dave_facilities on max7hq_l.FacilityID=dave_facilities.FacilityID "+
		                   "left join sourcetypes on max7hq_l.SourceTypeID=sourcetypes.SourceTypeID "+
		                   "left join dave_organs on max7hq_l.organ_num=dave_organs.organ_num, "+
		              "metrics where metrics.metric_desc = 'max7hq_l'");

        // Same 20-column layout and joins as hq_l, read from max7hq_l with its own metrics
        // description.
        exportFieldsMap.put("max7hq_l", new String[] {"Home Sector", "Sector Name",
												  "Study Area ID", "Study Area Name",
												  "Facility ID","Facility Name",
												  "Source Type ID","Source Type Name",
												  "Gender", "Race ID", "Race Description",
												  "Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name", "CAS List",
												  "Risk Value", "Units", "Year" });


		// max7hq_lt
		queryStringMap.put("max7hq_lt",
					"SELECT max7hq_lt.RP_percentile, max7hq_lt.agebin_num, agebins.RType"+
		                   ", agebins.max_age, agebins.duration"+
		                   ", max7hq_lt.hsect, sectors.sectorName"+
		                   ", max7hq_lt.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", max7hq_lt.FacilityID, dave_facilities.FacilityName"+
		                   ", max7hq_lt.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", max7hq_lt.gender, max7hq_lt.raceID,"+
		                   " races.raceDesc, max7hq_lt.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", max7hq_lt.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", max7hq_lt.risk_value, metrics.units, max7hq_lt.year_num"+
		                   " FROM max7hq_lt "+
		                   "left join sectors on max7hq_lt.hsect=sectors.hsect and sectors.RType='C' "+
		                   "left join races on max7hq_lt.RaceID=races.RaceID "+
		                   "and races.RType='C' "+
		                   "left join chemicals on max7hq_lt.chemical_num=chemicals.chemical_num "+
		                   "left join dave_studyareas on max7hq_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
		                   "left join dave_facilities on max7hq_lt.FacilityID=dave_facilities.FacilityID "+
		                   "left join sourcetypes on max7hq_lt.SourceTypeID=sourcetypes.SourceTypeID "+
		                   "left join agebins on max7hq_lt.agebin_num=agebins.agebin_num and "+
		                   "agebins.RType='C'"+
		                   "left join dave_organs on max7hq_lt.organ_num=dave_organs.organ_num, "+
		              "metrics where metrics.metric_desc = 'max7hq_lt'");
		// Same 25-column layout as hq_lt, read from max7hq_lt.
		exportFieldsMap.put("max7hq_lt", new String[] {"RP Percentile", "Age Bin ID", "Risk Type",
												   		"Max Age","Duration",
												  		"Home Sector", "Sector Name",
												  		"Study Area ID", "Study Area Name",
												  		"Facility ID", "Facility Name",
												  		"Source Type ID","Source Type Name",
												  		"Gender", "Race ID",
												  		"Race Description", "Chemical ID",
												  		"CAS", "Chemical Name",
												  		"Organ ID", "Organ Name", "CAS List",
												  		"Risk Value", "Units", "Year" });
		//HBF_LT
		queryStringMap.put("hbf_lt",
		                "SELECT hbf_lt.RP_percentile, hbf_lt.agebin_num, agebins.RType"+
		                   ", agebins.max_age, agebins.duration"+
						", hbf_lt.num_people"+
		                   ", hbf_lt.gender, hbf_lt.RaceID, "+
		                   "races.raceDesc"+
		                   ", hbf_lt.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hbf_lt.FacilityID, dave_facilities.FacilityName"+
		                   ", hbf_lt.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hbf_lt.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hbf_lt.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hbf_lt.bin_num"+
		                   ", riskbins.RType, riskbins.max_value"+
		                   ", metrics.units, hbf_lt.year_num"+
		                   " FROM hbf_lt"+
		                   " left join races on hbf_lt.RaceID=races.RaceID and races.RType='C'"+
		                   " left join chemicals on hbf_lt.chemical_num=chemicals.chemical_num"+
		                   " left join riskbins on hbf_lt.bin_num=riskbins.bin_num and riskbins.RType='C'"+
		                   " left join dave_studyareas on hbf_lt.StudyAreaID=dave_studyareas.StudyAreaID"+
		                   " left join dave_facilities on hbf_lt.FacilityID=dave_facilities.FacilityID"+
		                   " left join dave_organs on hbf_lt.organ_num=dave_organs.organ_num"+
		                   " left join agebins on hbf_lt.agebin_num=agebins.agebin_num and agebins.RType='C'"+
		                   " left join sourcetypes on hbf_lt.SourceTypeID=sourcetypes.SourceTypeID"+
		                   ", metrics where metrics.metric_desc = 'hbf_lt'"    );
		// hbf_lt joins the lifetime prefix, the rbf population-and-bin layout, the organ columns
		// and a final Year: 26 columns. As in rbf, bins join riskbins with RType 'C', so the two
		// Risk Type headers again come from agebins and riskbins in that order.
		exportFieldsMap.put("hbf_lt",new String[] {"RP Percentile", "Age Bin ID", "Risk Type", "Max Age",
		                                           "Duration","Population Count","Gender","Race ID",
		                                           "Race Description", "Study Area ID","Study Area Name",
		                                           "Facility ID","Facility Name",
		                                           "Source Type ID","Source Type Name",
		                                           "Chemical ID", "CAS","Chemical Name",
		                                           "Organ ID", "Organ Name", "CAS List",
		                                           "Bin ID", "Risk Type",
		                                            "Bin Max Value", "Units", "Year"});

        //HBF_7_LT
        queryStringMap.put("hbf_7_lt",
		                   "SELECT hbf_7_lt.RP_percentile, hbf_7_lt.agebin_num, agebins.RType"+
		                   ", agebins.max_age, agebins.duration"+
						   ", hbf_7_lt.num_people"+
		                   ", hbf_7_lt.gender, hbf_7_lt.RaceID, "+
		                   "races.raceDesc"+
		                   ", hbf_7_lt.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hbf_7_lt.FacilityID, dave_facilities.FacilityName"+
		                   ", hbf_7_lt.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hbf_7_lt.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hbf_7_lt.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hbf_7_lt.bin_num"+
		                   ", riskbins.RType, riskbins.max_value"+
		                   ", metrics.units, hbf_7_lt.year_num"+
		                   " FROM hbf_7_lt"+
		                   " left join races on hbf_7_lt.RaceID=races.RaceID and races.RType='C'"+
		                   " left join chemicals on hbf_7_lt.chemical_num=chemicals.chemical_num"+
		                   " left join riskbins on hbf_7_lt.bin_num=riskbins.bin_num and riskbins.RType='C'"+
		                   " left join dave_studyareas on hbf_7_lt.StudyAreaID=dave_studyareas.StudyAreaID"+
		                   " left join dave_facilities on hbf_7_lt.FacilityID=dave_facilities.FacilityID"+
		                   " left join dave_organs on hbf_7_lt.organ_num=dave_organs.organ_num"+
		                   " left join agebins on hbf_7_lt.agebin_num=agebins.agebin_num and agebins.RType='C'"+
		                   " left join sourcetypes on hbf_7_lt.SourceTypeID=sourcetypes.SourceTypeID"+
		                   ", metrics where metrics.metric_desc = 'hbf_7_lt'"    );
		// Same 26-column layout as hbf_lt, read from hbf_7_lt.
		exportFieldsMap.put("hbf_7_lt",new String[] {"RP Percentile", "Age Bin ID", "Risk Type", "Max Age",
		                                           "Duration","Population Count","Gender","Race ID",
		                                           "Race Description", "Study Area ID","Study Area Name",
		                                           "Facility ID","Facility Name",
		                                           "Source Type ID","Source Type Name",
		                                           "Chemical ID", "CAS","Chemical Name",
		                                           "Organ ID", "Organ Name", "CAS List",
		                                           "Bin ID", "Risk Type",
		                                            "Bin Max Value", "Units", "Year"});


		// phd_lt
		queryStringMap.put("phd_lt",
						"SELECT phd_lt.RP_percentile, phd_lt.agebin_num, agebins.RType, agebins.max_age, agebins.duration, "+
						"phd_lt.hsect, sectors.sectorName," +
						" phd_lt.StudyAreaID, dave_studyareas.StudyAreaName, " +
						"phd_lt.FacilityID, dave_facilities.FacilityName, "+
						"phd_lt.SourceTypeID, sourcetypes.SourceTypeName, "+
						"phd_lt.gender, phd_lt.RaceID, "+
						"races.raceDesc, phd_lt.chemical_num, chemicals.CAS, "+
						"chemicals.ChemName, "+
						"phd_lt.organ_num, dave_organs.organ_name, "+
						"dave_organs.cas_list, "+
						"phd_lt.num_people, phd_lt.percentage, "+
						"phd_lt.cum_percentile, "+
						"phd_lt.risk_value, phd_lt.rank, phd_lt.year_num FROM "+
						"phd_lt left join sectors on phd_lt.hsect=sectors.hsect and "+
						"sectors.RType='C' left join races on phd_lt.RaceID=races.RaceID and "+
						"races.RType='C' left join chemicals on phd_lt.chemical_num=chemicals.chemical_num "+
						"left join dave_studyareas on phd_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
						"left join dave_facilities on phd_lt.FacilityID=dave_facilities.FacilityID "+
						"left join sourcetypes on phd_lt.SourceTypeID=sourcetypes.SourceTypeID "+
						"left join agebins on phd_lt.agebin_num=agebins.agebin_num and agebins.RType='C' "+
						"left join dave_organs on "+
						"phd_lt.organ_num=dave_organs.organ_num");
		// phd_lt is the phd layout behind the lifetime prefix, 28 columns, with no metrics join
		// and so no Units.
		exportFieldsMap.put("phd_lt", new String[] {"RP Percentile", "Age Bin ID", "Risk Type",
														"Max Age", "Duration",
														"Home Sector", "Sector Name",
												  	"Study Area ID", "Study Area Name",
												  	"Facility ID", "Facility Name",
												  	"Source Type ID","Source Type Name",
													"Gender", "Race ID", "Race Description",
													"Chemical ID", "CAS", "Chemical Name",
												  	"Organ ID", "Organ Name", "CAS List", "Population Count",
												   "Percentage", "Cumulative Percentile",
												   "Risk Value", "Rank", "Year" });

		//phd_7_lt
		queryStringMap.put("phd_7_lt",
						"SELECT phd_7_lt.RP_percentile, phd_7_lt.agebin_num, agebins.RType, "+
						"agebins.max_age, agebins.duration, "+
						"phd_7_lt.hsect, sectors.sectorName," +
						" phd_7_lt.StudyAreaID, dave_studyareas.StudyAreaName, " +
						"phd_7_lt.FacilityID, dave_facilities.FacilityName, "+
						"phd_7_lt.SourceTypeID, sourcetypes.SourceTypeName, "+
						"phd_7_lt.gender, phd_7_lt.RaceID, "+
						"races.raceDesc, phd_7_lt.chemical_num, chemicals.CAS, "+
						"chemicals.ChemName, "+
						"phd_7_lt.organ_num, dave_organs.organ_name, "+
						"dave_organs.cas_list, "+
						"phd_7_lt.num_people, phd_7_lt.percentage, "+
						"phd_7_lt.cum_percentile, "+
						"phd_7_lt.risk_value, phd_7_lt.rank, phd_7_lt.year_num "+
						"FROM phd_7_lt "+
						"left join sectors on phd_7_lt.hsect=sectors.hsect "+
						"and sectors.RType='C' left join races on phd_7_lt.RaceID=races.RaceID "+
						"and races.RType='C' left join chemicals on "+
						"phd_7_lt.chemical_num=chemicals.chemical_num "+
						"left join dave_studyareas on phd_7_lt.StudyAreaID=dave_studyareas.StudyAreaID "+
						"left join dave_facilities on phd_7_lt.FacilityID=dave_facilities.FacilityID "+
						"left join sourcetypes on phd_7_lt.SourceTypeID=sourcetypes.SourceTypeID "+
						"left join agebins on phd_7_lt.agebin_num=agebins.agebin_num "+
						"and agebins.RType='C' "+
						"left join dave_organs on "+
						"phd_7_lt.organ_num=dave_organs.organ_num");
				// Same 28-column layout as phd_lt, read from phd_7_lt.
				exportFieldsMap.put("phd_7_lt", new String[] {"RP Percentile", "Age Bin ID", "Risk Type",
														"Max Age", "Duration",
														"Home Sector", "Sector Name",
												  	"Study Area ID", "Study Area Name",
												  	"Facility ID", "Facility Name",
												  	"Source Type ID","Source Type Name",
													"Gender", "Race ID", "Race Description",
													"Chemical ID", "CAS", "Chemical Name",
												  	"Organ ID", "Organ Name", "CAS List", "Population Count",
												   "Percentage", "Cumulative Percentile",
												   "Risk Value", "Rank", "Year" });

		////// HIGH ORGAN-LEVEL
		// HBF
		queryStringMap.put("hbf",
		                   "SELECT hbf.num_people"+
		                   ", hbf.gender, hbf.RaceID, "+
		                   "races.raceDesc"+
		                   ", hbf.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hbf.FacilityID, dave_facilities.FacilityName"+
		                   ", hbf.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hbf.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hbf.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hbf.bin_num"+
		                   ", riskbins.RType, riskbins.max_value"+
		                   ", metrics.units, hbf.year_num"+
		                   " FROM hbf"+
		                   " left join races on hbf.RaceID=races.RaceID and races.RType='C'"+
		                   " left join chemicals on hbf.chemical_num=chemicals.chemical_num"+
		                   " left join riskbins on hbf.bin_num=riskbins.bin_num and riskbins.RType='C'"+
		                   " left join dave_studyareas on hbf.StudyAreaID=dave_studyareas.StudyAreaID"+
		                   " left join dave_facilities on hbf.FacilityID=dave_facilities.FacilityID"+
		                   " left join dave_organs on hbf.organ_num=dave_organs.organ_num"+
		                   " left join sourcetypes on hbf.SourceTypeID=sourcetypes.SourceTypeID"+
		                   ", metrics where metrics.metric_desc = 'hbf'");
		// hbf, hbf_l and hbf_7_l follow the hbf_lt layout without the lifetime prefix: 21 columns,
		// from population count through Year.
		exportFieldsMap.put("hbf",new String[] {"Population Count",
				                                  "Gender", "Race ID",
												  "Race Description", "Study Area ID",
		 										  "Study Area Name", "Facility ID",
												  "Facility Name", "Source Type ID",
												  "Source Type Name","Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name",
												  "CAS List",
												  "Bin ID", "Risk Type",
												  "Bin Max Value", "Units", "Year" });

        // HBF_L
		queryStringMap.put("hbf_l",
		                   "SELECT hbf_l.num_people"+
		                   ", hbf_l.gender, hbf_l.RaceID, "+
		                   "races.raceDesc"+
		                   ", hbf_l.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hbf_l.FacilityID, dave_facilities.FacilityName"+
		                   ", hbf_l.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hbf_l.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hbf_l.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hbf_l.bin_num"+
		                   ", riskbins.RType, riskbins.max_value"+
		                   ", metrics.units, hbf_l.year_num"+
		                   " FROM hbf_l"+
		                   " left join races on hbf_l.RaceID=races.RaceID and races.RType='C'"+
		                   " left join chemicals on hbf_l.chemical_num=chemicals.chemical_num"+
		                   " left join riskbins on hbf_l.bin_num=riskbins.bin_num and riskbins.RType='C'"+
		                   " left join dave_studyareas on hbf_l.StudyAreaID=dave_studyareas.StudyAreaID"+
		                   " left join dave_facilities on hbf_l.FacilityID=dave_facilities.FacilityID"+
		                   " left join dave_organs on hbf_l.organ_num=dave_organs.organ_num"+
		                   " left join sourcetypes on hbf_l.SourceTypeID=sourcetypes.SourceTypeID"+
		                   ", metrics where metrics.metric_desc = 'hbf_l'");
		// Same 21-column layout as hbf, read from hbf_l.
		exportFieldsMap.put("hbf_l",new String[] {"Population Count",
				                                  "Gender", "Race ID",
												  "Race Description", "Study Area ID",
		 										  "Study Area Name", "Facility ID",
												  "Facility Name", "Source Type ID",
												  "Source Type Name","Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name",
												  "CAS List",
												  "Bin ID", "Risk Type",
												  "Bin Max Value", "Units", "Year" });

        // HBF_7_L
		queryStringMap.put("hbf_7_l",
		                   "SELECT hbf_7_l.num_people"+
		                   ", hbf_7_l.gender, hbf_7_l.RaceID, "+
		                   "races.raceDesc"+
		                   ", hbf_7_l.StudyAreaID, dave_studyareas.StudyAreaName"+
		                   ", hbf_7_l.FacilityID, dave_facilities.FacilityName"+
		                   ", hbf_7_l.SourceTypeID, sourcetypes.SourceTypeName"+
		                   ", hbf_7_l.chemical_num"+
		                   ", chemicals.CAS, chemicals.ChemName"+
		                   ", hbf_7_l.organ_num, dave_organs.organ_name, dave_organs.cas_list"+
		                   ", hbf_7_l.bin_num"+
		                   ", riskbins.RType, riskbins.max_value"+
		                   ", metrics.units, hbf_7_l.year_num"+
		                   " FROM hbf_7_l"+
		                   " left join races on hbf_7_l.RaceID=races.RaceID and races.RType='C'"+
		                   " left join chemicals on hbf_7_l.chemical_num=chemicals.chemical_num"+
		                   " left join riskbins on hbf_7_l.bin_num=riskbins.bin_num and riskbins.RType='C'"+
		                   " left join dave_studyareas on hbf_7_l.StudyAreaID=dave_studyareas.StudyAreaID"+
		                   " left join dave_facilities on hbf_7_l.FacilityID=dave_facilities.FacilityID"+
		                   " left join dave_organs on hbf_7_l.organ_num=dave_organs.organ_num"+
		                   " left join sourcetypes on hbf_7_l.SourceTypeID=sourcetypes.SourceTypeID"+
		                   ", metrics where metrics.metric_desc = 'hbf_7_l'");
		// Same 21-column layout as hbf, read from hbf_7_l.
		exportFieldsMap.put("hbf_7_l",new String[] {"Population Count",
				                                  "Gender", "Race ID",
												  "Race Description", "Study Area ID",
		 										  "Study Area Name", "Facility ID",
												  "Facility Name", "Source Type ID",
												  "Source Type Name","Chemical ID", "CAS",
												  "Chemical Name", "Organ ID", "Organ Name",
												  "CAS List",
												  "Bin ID", "Risk Type",
												  "Bin Max Value", "Units", "Year" });

	}

	
	/**
	 * Finds the query and headers stored under metricName and hands both to exportToFile, which
	 * needs setUpExport to have run. Both maps must hold the key. An unknown or null name is
	 * reported, returns true and runs no query. For example, lcr finds its 17-column query and 17
	 * headers.
	 */
	public static boolean exportHealthMetrics(Component parent, String metricName ) {
		String query = (String) queryStringMap.get(metricName);
		String[] fieldDescs = (String[]) exportFieldsMap.get(metricName);
		if (query != null && fieldDescs != null) {
			return exportToFile(parent, query, fieldDescs);
		} else {
			DefaultUserInteractor.get().notify(parent, "Unknown metric",
					new StringBuffer("The metric ")
					.append(metricName)
					.append(" is not recognized and cannot be exported")
					.toString(), 2);
			return true;
		}
	}

	/**
	 * Does the same map lookup as exportHealthMetrics. run uses this one for the APEX metrics
	 * type, so both metric types draw on the same 24 keys.
	 */
	public static boolean exportHealthRiskMetrics(Component parent, String metricName) {
		String query = (String) queryStringMap.get(metricName);
		String[] fieldDescs = (String[]) exportFieldsMap.get(metricName);
		if (query != null && fieldDescs != null) {
			return exportToFile(parent, query, fieldDescs);
		} else {
			DefaultUserInteractor.get().notify(parent, "Unknown metric",
					new StringBuffer("The metric ")
					.append(metricName)
					.append(" is not recognized and cannot be exported")
					.toString(), 2);
			return true;
		}
	}

	/**
	 * Functions for exporting results
	 */

	//EXPORT ECO RISK
	public static boolean exportEcologicalRiskResults(Component parent) {
		// The joins are implicit inner joins in WHERE. A results row appears only when its VEID,
		// CompID, Receptor_ID, CAS and BenchmarkID each match a row in the name tables. Rows
		// lacking any match are left out, not written as ALL. 17 columns, ending with HQ under
		// Hazard Quotient.
		String query =
				"SELECT results.RunID, results.VEID, tblER_VENames.VEName, "
				+ "results.CompID, tblER_CompNames.CompName, "
				+ "results.Receptor_ID, tblER_ReceptorNames.Receptor_Name, "
				+ "results.CAS, tblER_ChemicalNames.Name, "
				+ "results.Time, tblER_BMNames.Benchmark, tblER_BMNames.Units, "
				+ "tblER_BMNames.BenchmarkName, tblER_BMNames.Endpoint, tblER_BMNames.Effect, "
				+ "tblER_BMNames.IsUserDefined, results.HQ "
				+ "FROM results, tblER_VENames, tblER_ReceptorNames, tblER_CompNames, "
				+ "tblER_ChemicalNames, tblER_BMNames "
				+ "WHERE results.VEID = tblER_VENames.VEID AND results.CompID = tblER_CompNames.CompID "
				+ "AND results.Receptor_ID = tblER_ReceptorNames.Receptor_ID "
				+ "AND results.CAS=tblER_ChemicalNames.CAS "
				+ "AND results.BenchmarkID=tblER_BMNames.BenchmarkID";
		// The query goes to standard output here, and exportToFile prints it once more before
		// running it.
		System.out.println(query);
		String[] fieldDescs = new String[] {"Run No.", "Vol. Elem. No.", "Vol. Elem. Name",
				"Compartment No.", "Compartment Name",
                "Eco. Receptor No.", "Eco. Receptor Name", "CAS", "Chemical Name",
				"Time", "Benchmark Value",
				"Benchmark Units", "Benchmark Type", "Endpoint", "Effect", "Was User Defined" ,"Hazard Quotient"};
		return exportToFile(parent, query, fieldDescs);
	}

	// EXPORT HAPEM (HHRISK)
	public static boolean exportHAPEMRiskResults(Component parent, String depDim, String dbToExport) {
		// can only export two tables for HHRISK
		if( !depDim.equals("cancer_risk")
				&& !depDim.equals("noncancer_risk")) {
			// Any sub type other than the two risk tables prints a message and ends the JVM with
			// status 1, so run gets no return value in that case. The accepted value is spliced
			// into the SQL as a table name, as in cancer_risk.run_id.
			System.err.println("Can export only cancer_risk or noncancer_risk for HHRISK");
			System.exit(1);
		}
		String query = null;
		String[] fieldDescs = null;

		// The fuller query needs the exposure database name from the control table. If
		// getExpoDBName throws, the catch builds a reduced query without demographic and age
		// columns. Only that lookup can throw inside the try, since the rest only builds strings.
		try {
			String expoDBName = getExpoDBName(dbToExport);
			// With depDim cancer_risk and exposure database expo, this yields SELECT
			// cancer_risk.run_id, cancer_risk.person_num, demo_grp.RaceID, ...,
			// expo.agebins.start_age, and so on. agebins is read from the other database through
			// the same connection. outputunits is joined on the constant condition Output =
			// 'cancer_risk', so the same units row is attached to every result row.
			query = new StringBuffer("SELECT ").append(depDim).append(".run_id, ")
			.append(depDim).append(".person_num, ")
			.append("demo_grp.RaceID, demo_grp.gender, ")
			.append(expoDBName).append(".agebins.start_age, ")
			.append(expoDBName).append(".agebins.end_age, ")
			.append(depDim).append(".year_num, ")
			.append(depDim).append(".hsect, ")
			.append("chemicals.chemical_num,")
			.append(" chemicals.CAS, chemicals.ChemName, sourcetypes.SourceTypeID, ")
			.append("sourcetypes.SourceTypeName, counties.county_id, counties.county_name, ")
			.append(depDim).append(".risk_value, ")
			.append("outputunits.Units")
			.append(" FROM ").append(depDim)
			.append(" left join chemicals on ").append(depDim).append(".chemical_num = chemicals.chemical_num")
			.append(" left join sourcetypes ").append("on ").append(depDim)
			.append(".SourceTypeID = sourcetypes.SourceTypeID")
			.append(" left join ").append("counties on ").append(depDim).append(".county_id = counties.county_id")
			.append(" left join ").append("outputunits on outputunits.Output = '").append(depDim).append("'")
			.append(" left join demo_grp").append(" on demo_grp.demo_grp = ").append(depDim).append(".demo_grp")
			.append(" left join ").append(expoDBName).append(".agebins on demo_grp.agebin = " + expoDBName + ".agebins.agebin")
			.toString();
			// 17 headers for the 17 selected columns, race, gender and the age bounds included.
			fieldDescs = new String[]
					        {"Run No.", "Person No.", "Race",
							"Gender", "Start Age", "End Age", "Year", "Home Sector",
							"Chemical No.", "CAS", "Chemical Name", "SourceTypeID",
							"SourceType", "CountyID", "County", "Risk Value", "Units"};
		} catch (Exception e) {
			// Fallback without the exposure database: demo_grp and agebins are not joined, which
			// leaves 13 columns.
			query = new StringBuffer("SELECT ").append(depDim).append(".run_id, ")
			.append(depDim).append(".person_num, ")
			.append(depDim).append(".year_num, ")
			.append(depDim).append(".hsect, ")
			.append("chemicals.chemical_num,")
			.append(" chemicals.CAS, chemicals.ChemName, sourcetypes.SourceTypeID, ")
			.append("sourcetypes.SourceTypeName, counties.county_id, counties.county_name, ")
			.append(depDim).append(".risk_value, ")
			.append("outputunits.Units")
			.append(" FROM ").append(depDim)
			.append(" left join chemicals on ").append(depDim).append(".chemical_num = chemicals.chemical_num")
			.append(" left join sourcetypes ").append("on ").append(depDim)
			.append(".SourceTypeID = sourcetypes.SourceTypeID")
			.append(" left join ").append("counties on ").append(depDim).append(".county_id = counties.county_id")
			.append(" left join ").append("outputunits on outputunits.Output = '").append(depDim).append("'")
			.toString();
			// 13 headers: the 17 above minus race, gender and the two age bounds.
			fieldDescs = new String[]
					        {"Run No.", "Person No.", "Year", "Home Sector",
							"Chemical No.", "CAS", "Chemical Name", "SourceTypeID",
							"SourceType", "CountyID", "County", "Risk Value", "Units"};
		}
		System.out.println(query);

		// Each path builds its own header array alongside its query, so the header count follows
		// whichever query was chosen.
		return exportToFile(parent, query, fieldDescs);
	}

	// EXPORT APEX (HHRISK) 
	public static boolean exportAPEXRiskResults(Component parent, String depDim, String dbToExport) {
		// Same sub type rule and JVM exit as exportHAPEMRiskResults.
		if( !depDim.equals("cancer_risk")
				&& !depDim.equals("noncancer_risk")) {
			System.err.println("Can export only cancer_risk or noncancer_risk for HHRISK");
			System.exit(1);
		}
		String query = null;
		String[] fieldDescs = null;

		// As in the HAPEM export, whether the exposure database lookup succeeds decides between
		// the full query and the fallback in the catch.
		try {
			String expoDBName = getExpoDBName(dbToExport);
			// Person attributes come from the exposure database's persons table, matched on
			// PersonID = person_num, and race text from its races table via persons.Race.
			// facilities and studyareas here are unprefixed tables, not the dave_ tables used by
			// the metric queries.
			query = new StringBuffer("SELECT ").append(depDim).append(".run_id, ")
			.append(depDim).append(".person_num, ")
			.append(expoDBName).append(".persons.Age, ")
			.append(expoDBName).append(".persons.Gender, ")
			.append(expoDBName).append(".races.RaceDesc, ")
			.append(expoDBName).append(".persons.Empl, ")
			.append(expoDBName).append(".persons.Height, ")
			.append(expoDBName).append(".persons.Weight, ")
			.append(depDim).append(".year_num, ")
			.append(depDim).append(".hsect, ")
			.append("chemicals.chemical_num,")
			.append(" chemicals.CAS, chemicals.ChemName, sourcetypes.SourceTypeID, ")
			.append("sourcetypes.SourceTypeName, facilities.FacilityID, facilities.FacilityName, ")
			.append("studyareas.StudyAreaID, studyareas.StudyAreaName, ")
			.append(depDim).append(".risk_value, ")
			.append("outputunits.Units")
			.append(" FROM ").append(depDim)
			.append(" left join chemicals on ").append(depDim).append(".chemical_num = chemicals.chemical_num")
			.append(" left join sourcetypes ").append("on ").append(depDim)
			.append(".SourceTypeID = sourcetypes.SourceTypeID")
			.append(" left join ").append("facilities on ").append(depDim).append(".FacilityID = facilities.FacilityID")
			.append(" left join ").append("studyareas on ").append(depDim).append(".StudyAreaID = studyareas.StudyAreaID")
			.append(" left join ").append("outputunits on outputunits.Output = '").append(depDim).append("' ")
			.append("left join ").append(expoDBName).append(".persons on ").append(expoDBName)
			.append(".persons.PersonID = ").append(depDim).append(".person_num ")
			.append("left join ").append(expoDBName).append(".races on ").append(expoDBName)
			.append(".persons.Race = ").append(expoDBName).append(".races.RaceID")
			.toString();
			// 21 headers for the 21 columns, with the six person columns between person number and
			// year.
			fieldDescs = new String[]
					{"Run No.", "Person No.", "Age",
					"Gender", "Race", "Employment", "Height", "Weight", "Year", "Home Sector",
					"Chemical No.", "CAS", "Chemical Name", "SourceTypeID", "SourceType",
					"FacilityID", "Facility","StudyAreaID", "StudyArea","Risk Value", "Units"};
		} catch (Exception e) {
			// The fallback keeps facility and study area but drops the six person columns, leaving
			// 15 columns.
			query = new StringBuffer("SELECT ").append(depDim).append(".run_id, ")
			.append(depDim).append(".person_num, ")
			.append(depDim).append(".year_num, ")
			.append(depDim).append(".hsect, ")
			.append("chemicals.chemical_num,")
			.append(" chemicals.CAS, chemicals.ChemName, sourcetypes.SourceTypeID, ")
			.append("sourcetypes.SourceTypeName, facilities.FacilityID, facilities.FacilityName, ")
			.append("studyareas.StudyAreaID, studyareas.StudyAreaName, ")
			.append(depDim).append(".risk_value, ")
			.append("outputunits.Units")
			.append(" FROM ").append(depDim)
			.append(" left join chemicals on ").append(depDim).append(".chemical_num = chemicals.chemical_num")
			.append(" left join sourcetypes ").append("on ").append(depDim)
			.append(".SourceTypeID = sourcetypes.SourceTypeID")
			.append(" left join ").append("facilities on ").append(depDim).append(".FacilityID = facilities.FacilityID")
			.append(" left join ").append("studyareas on ").append(depDim).append(".StudyAreaID = studyareas.StudyAreaID")
			.append(" left join ").append("outputunits on outputunits.Output = '").append(depDim).append("'")
			.toString();
			// 15 headers for the 15 fallback columns.
			fieldDescs = new String[]
					{"Run No.", "Person No.", "Year", "Home Sector",
					"Chemical No.", "CAS", "Chemical Name", "SourceTypeID",
					"SourceType", "FacilityID", "Facility","StudyAreaID", "StudyArea","Risk Value", "Units"};
		}
		System.out.println(query);

		return exportToFile(parent, query, fieldDescs);
	}
	/**
	 * Opens the statement and then the output file, storing both in static fields for the export
	 * methods, and returns true on the first failure. The connection is tried first, so a bad
	 * database name never creates or truncates the output file.
	 */
	public static boolean setUpExport(Component parent, String dbName) {
		try {
			// Any exception from DBManager.openConnection or createStatement is reported as a
			// connection failure naming the database.
			statement = DBManager.openConnection(dbName).createStatement();

		} catch (Exception exc) {
			DefaultUserInteractor.get().notify(parent,
					"Database access error",
					new StringBuffer("Could not connect to database: ")
							.append(dbName).toString(),
					2);
			return true;
		}

		try {
			// outputFileName must already be set by run. FileWriter with a file name replaces any
			// existing file of that name. Writes stay buffered until exportToFile flushes and
			// closes the writer.
			printer = new PrintWriter(new BufferedWriter(new FileWriter(
					outputFileName)));
		} catch (Exception e) {
			DefaultUserInteractor.get()
					.notify(
							parent,
							"Error opening output file",
							new StringBuffer(
									"Could not open file for export: ")
									.append(outputFileName).toString(),
							2);
			return true;
		}

		return false;
	}

	/**
	 * Reads the exposure database name from riskDBName's control table: the control_value of a row
	 * whose control_info is 'micro database'. Uses the shared statement, so setUpExport must have
	 * run. Returns the first matching value, or null when no row matches. An SQL error, such as a
	 * missing table, propagates as SQLException, which both risk exports catch to fall back.
	 */
	public static String getExpoDBName(String riskDBName) throws SQLException {
		ResultSet rs = null;
		// riskDBName qualifies the table name. For example, mydb gives SELECT control_value FROM
		// mydb.control WHERE control_info='micro database'.
		String query = new StringBuffer("SELECT control_value FROM ")
				.append(riskDBName)
				.append(".control WHERE control_info='micro database'")
				.toString();

		rs = statement.executeQuery(query);
		// first moves to the first row and returns false on an empty result, which needs a result
		// set the driver lets scroll. This result set stays open until the statement runs its next
		// query, which closes it.
		if (rs.first()) {
			return rs.getString("control_value");
		} else {
			return null;
		}
	}

	/**
	 * Runs query on the shared statement, then writes a header line from fieldDescs and one line
	 * per row, and closes the file. Under header i it writes column i, for i from 1 to
	 * fieldDescs.length; any extra SELECT columns are ignored. On success it notifies with the row
	 * count and returns false. Any exception is shown through notifyOfException and the method
	 * returns true.
	 */
	public static boolean exportToFile(Component parent, String query,
			String[] fieldDescs) {
		try {
			ResultSet rs = null;
			System.out.println(query);
			rs = statement.executeQuery(query);
			// The count is found by jumping to the last row and reading its number, then rewinding
			// with beforeFirst so the loop starts at row one. An empty result reports 0. Both
			// moves need a result set the driver lets scroll.
			rs.last();
			System.out.println(new StringBuffer("There are ").append(
					rs.getRow()).append(" records to be exported").toString());
			rs.beforeFirst();

			String toPrint = "";

			// A delimiter follows every header but the last, so the line has no trailing
			// delimiter. With ',' each header is quoted, so Year and Units give "Year","Units";
			// with a tab they give Year, tab, Units. An empty array makes the index length-1 equal
			// -1, which throws and is reported through the catch.
			for( int j = 0; j < fieldDescs.length - 1; j++ ) {
				if( delimiter == ',' ) {
					printer.print("\"");
				}
				printer.print(fieldDescs[j]);
				if( delimiter == ',' ) {
					printer.print("\"");
				}
				printer.print(delimiter);
			}
			if( delimiter == ',' ) {
				printer.print("\"");
			}
			printer.print(fieldDescs[fieldDescs.length-1]);
			if( delimiter == ',' ) {
				printer.println("\"");
			} else {
				printer.println();
			}
			// Counts rows as they are written. This count, not the one printed above, goes into
			// the final message.
			int numRows = 0 ;
			while( rs.next() ) {
				numRows++;

				// if the delimiter is a comma, be sure to surround with quotes
				//so excel won't break things up by commas in cells.
				if( delimiter == ',' ) {
					// JDBC columns are 1-based, so i runs from 1 to length-1 and the last column
					// is written after the loop. A SQL NULL, typical of a left join with no match,
					// is written as ALL. Each value is quoted and followed by the delimiter, so a
					// row starts like "1","ALL",.
					for( int i = 1; i < fieldDescs.length; i++ ) {
						String result = rs.getString(i);
						if (result == null) {
							result = "ALL";
						}
						printer.print("\"");
						printer.print(result);
						printer.print("\"");
						printer.print(delimiter);
					}
				} else {
					// The same column walk without quotes for any other delimiter. With a tab and
					// three columns, a row reads 1, tab, ALL, tab, then the last value.
					for( int i = 1; i < fieldDescs.length; i++ ) {
						String result = rs.getString(i);
						if (result == null) {
							result = "ALL";
						}
						printer.print(result);
						printer.print(delimiter);
					}
				}
				// The last column, index fieldDescs.length, ends the line with a newline instead
				// of a delimiter, with the same ALL substitution and quoting rule.
				String result = rs.getString(fieldDescs.length);
				if (result == null) {
					result = "ALL";
				}
				if( delimiter == ',' ) {
					printer.print("\"");
				}
				printer.print(result);
				if( delimiter == ',' ) {
					printer.println("\"");
				} else {
					printer.println();
				}
			}
			// The result set is closed and the writer flushed and closed after the last row. The
			// message then reports numRows, for example 120 entries were exported to file out.csv.
			rs.close();

			printer.flush();
			printer.close();

			DefaultUserInteractor.get().notify(parent,
					"Database was exported",
					new StringBuffer(String.valueOf(numRows))
							.append(" entries were exported to file ")
							.append(outputFileName).toString(),
					3);
		} catch (Exception exc) {
			// Any exception from the query, scrolling, reading a column or writing is shown to the
			// user, and the true result tells run the export failed.
			DefaultUserInteractor.get().notifyOfException(
					parent,
					"Error exporting file",
					exc,
					2);
			return true;
		}

		return false;

	}

}
