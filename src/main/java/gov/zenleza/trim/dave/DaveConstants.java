/*
 * Holds the fixed labels, table lists, option lists and table.column locations that tie the names
 * users see to database tables and display choices, plus static lookups over them. Each lookup
 * method keeps a private static HashMap that is null until its first call. That first call fills
 * the map and answers, and later calls only read it, so the maps never change after that. The
 * plain string constants are the keys, so most lookups find an entry only for exactly the same
 * text; getDatabaseType and getNumDimensions ignore case. getMaxNumDimensions, getMinNumDimensions
 * and isNumDimsAcceptable all read the ascending arrays that getNumDimensions builds.
 */
package gov.zenleza.trim.dave;

import java.util.HashMap;

/**
 * This class stores constants and some utility methods used by other classes.
 */
public class DaveConstants {

    //General Constants
    public static final String DAVE_VERSION = "November 30, 2005";
    public static final String DAVE_USER_GUIDE = "DAVE User Guide";
    /**
     * Text written in place of a missing value. It is the same text Double.toString gives for
     * Double.NaN, and Double.parseDouble reads it back as NaN, so a numeric column holding it
     * still parses.
     */
    public static final String MISSING_DATA_STRING = "NaN";
    /**
     * Message for a query that matches no rows; it holds no format placeholders, so nothing needs
     * to be filled in before it is shown.
     */
    public static final String EMPTY_QUERY_STRING =
        "There is no data in this database that matches your specifications";
    /**
     * Path of the HTML user guide page, kept apart from the DAVE_USER_GUIDE title text above it.
     */
    public static final String DAVE_USER_GUIDE_FILENAME =
        "/docs/dave/Dave_user_guide.html";
    /**
     * HTML label fragment meant to be joined as prefix, then a count, then REMAINING_VARS_SUFFIX.
     * For a count of 2 the result ends with "= 2</b></html>", which closes the bold and html tags
     * opened here; using the prefix alone leaves both tags open.
     */
    public static final String REMAINING_VARS_PREFIX =
        "<html><b><font size =+1>*</font> Number of remaining multi-value " +
        "independent variables = ";
    public static final String REMAINING_VARS_SUFFIX = "</b></html>";
    public static final int MAX_TO_CHOOSE_FROM = 1000;

    //Date format
    public static final String DATE_FORMAT="yyyy-MM-dd HH:mm:ss";
    /**
     * Date-time column name, kept next to DATE_FORMAT, a SimpleDateFormat pattern in which MM is
     * the month, mm the minute and HH the 0-23 hour. Swapping the case of a letter in that pattern
     * changes which field is read or written.
     */
    public static final String DB_COL_DATE_TIME="DateTime";

    //Database options
    public static final String HH_RISK_HAPEM = "Human Health Risk (HAPEM5)";
    /**
     * Database type labels: each one is both shown text and a key in AVAIL_DBS_TYPES and
     * getTables, so editing the text changes the key every caller must pass.
     */
    public static final String HH_RISK_APEX = "Human Health Risk (APEX3.3)";
    public static final String HH_INH_EXPO_APEX32 =
        "Human Inhalation Exposure (APEX3.2)";
    public static final String HH_INH_EXPO_APEX33 =
        "Human Inhalation Exposure (APEX3.3)";
    public static final String HH_INH_EXPO_HAPEM4 =
        "Human Inhalation Exposure (HAPEM4)";
    public static final String HH_INH_EXPO_HAPEM5 =
        "Human Inhalation Exposure (HAPEM5)";
    /**
     * Generic metrics type: getTables gives it only metrics and chemicals, while the HAPEM5 and
     * APEX variants below add sourcetypes plus either counties, or facilities and studyareas.
     */
    public static final String HH_RISK_METRICS =
        "Human Health Risk Metrics";
    public static final String HH_RISK_METRICS_HAPEM5 =
        "Human Health Risk Metrics (HAPEM5)";
    public static final String HH_RISK_METRICS_APEX =
        "Human Health Risk Metrics (APEX)";
    /**
     * Its text is the same as ECO_RESULTS further down, so a lookup keyed by either constant
     * reaches the same map entry. getTables keys on ECO_RISK, while getOptions and getAbbrev key
     * on ECO_RESULTS; for example getAbbrev(ECO_RISK) also returns "EcoRisk".
     */
    public static final String ECO_RISK = "Ecological Risk";
    /**
     * Listed in AVAIL_DBS_TYPES, but getTables has no entry for it, so getTables(ALL_TRIM) returns
     * null rather than a table list.
     */
    public static final String ALL_TRIM = "All TRIM Databases";

    //USAGE string
    public static final String USAGE_STRING =
	"java -DDB_NAME=%DATABASE_NAME% " +
	"-DEXPORT=%EXPORT FIELD% " +
	"-DOUTPUT_FILE=%OUTPUT FILE% " +
	"-DDELIMITER %SINGLE CHAR DELIMITER% gov.zenleza.trim.dave.Export";

    /**
     * Example command line shown next to USAGE_STRING. Each of the four export fields it names
     * (cancer_risk, noncancer_risk, ahq, rbf) is a key of getLongMetricFor.
     */
    public static final String EXPORT_USAGE_EXAMPLE =
	"e.g. java -DDB_NAME=myecodb " +
	"-DEXPORT=cancer_risk " +
	"-DDELIMITER=, " +
	"-DOUTPUT_FILE=C:\\trim\\dbexport.csv " +
	"gov.zenleza.trim.dave.Export" +
	"EXPORT FIELD OPTIONS are: " +
	"cancer_risk, noncancer_risk, ahq, rbf etc\n ";

    /**
     * Order matters: getDatabaseType scans this array from the front and returns the first
     * case-insensitive match, and ALL_TRIM sits first. The array holds eleven labels, and ten of
     * them, all but ALL_TRIM, are keys in getTables.
     */
    public static final String[] AVAIL_DBS_TYPES =
        new String[] {ALL_TRIM,HH_RISK_HAPEM,HH_RISK_APEX,HH_INH_EXPO_APEX33,
                      HH_INH_EXPO_APEX32,HH_INH_EXPO_HAPEM5, HH_INH_EXPO_HAPEM4,
                      ECO_RISK, HH_RISK_METRICS_HAPEM5, HH_RISK_METRICS_APEX,
                      HH_RISK_METRICS};

    //tables for established databases
    public static final String[] HH_RISK_HAPEM_TABLES =
        new String[] {"cancer_risk","noncancer_risk","chemicals","outputunits",
                      "counties","sourcetypes"};
    /**
     * Same six tables as the HAPEM risk list, except that facilities takes the place of counties.
     */
    public static final String[] HH_RISK_APEX_TABLES =
        new String[] {"cancer_risk","noncancer_risk","chemicals","outputunits",
                      "facilities","sourcetypes"};
    public static final String[] HH_INH_EXPO_APEX32_TABLES =
        new String[] {"persons","results","chemicals","runparams",
                      "outputunits","races","airdistricts","tempzones","sectors"};
    /**
     * APEX3.3 keeps the nine APEX3.2 tables in the same order and appends sourcetypes, facilities
     * and studyareas.
     */
    public static final String[] HH_INH_EXPO_APEX33_TABLES =
        new String[] {"persons","results","chemicals","runparams",
                      "outputunits","races","airdistricts","tempzones","sectors",
                      "sourcetypes","facilities","studyareas"};
    public static final String[] HH_INH_EXPO_HAPEM4_TABLES =
        new String[] {"persons","outputunits","chemicals","hsectTable"};
    /**
     * HAPEM5 keeps the four HAPEM4 tables and appends counties and sourcetypes.
     */
    public static final String[] HH_INH_EXPO_HAPEM5_TABLES =
        new String[] {"persons","outputunits","chemicals","hsectTable","counties",
                      "sourcetypes"};
    public static final String[] HH_RISK_METRICS_TABLES =
        new String[] {"metrics","chemicals"};
    public static final String[] HH_RISK_METRICS_HAPEM5_TABLES =
        new String[] {"metrics","chemicals","sourcetypes","counties"};
    public static final String[] HH_RISK_METRICS_APEX_TABLES =
        new String[] {"metrics","chemicals","sourcetypes","facilities",
                      "studyareas"};

    /**
     * Apart from results, each eco table name carries the tblER_ prefix; ECO_RESULTS_LOCATIONS and
     * BENCHMARK_TYPE_LOCATION both read the HQ column of that results table.
     */
    public static final String[] ECO_RISK_TABLES =
        new String[] {"tblER_BMNames","tblER_ChemicalNames","tblER_ReceptorNames",
        "tblER_VENames","results"};

    //Dimension index names
    public static final String CHEMICALS = "Chemicals";
    /**
     * Dimension names. Each of the 35 names declared from CHEMICALS down to AGE_BINS is a key in
     * both getOptions and getAbbrev, so a new dimension needs an entry in both maps, and its text
     * must match exactly what callers pass.
     */
    public static final String COHORTS = "Cohorts";
    public static final String AGE = "Age";
    public static final String GENDER = "Gender";
    public static final String RACE = "Race";
    public static final String PATHWAYS = "Pathways";
    public static final String VOLUME_ELEMENTS = "Volume Elements";
    public static final String DEMOGRAPHIC_PARCELS = "Demographic Parcels";
    public static final String START_YEARS = "Start Years";
    public static final String DATE_RANGES = "Date Ranges";
    public static final String HEALTH_ENDPOINTS = "Health Endpoints";

    /**
     * Each of these five names has an option list in getOptions and an abbreviation in getAbbrev;
     * TIMES is also the only name isDatabaseColTypeTime accepts.
     */
    public static final String ZONES = "Zones";
    public static final String PERSONS = "Persons";
    public static final String TIMES = "Times";
    public static final String EXPOSURE_DOSE = "Exposure or Dose";
    public static final String EXPOSURE = "Exposure";

    /**
     * All six eco names here have both an option list and an abbreviation; ECO_RESULTS is the one
     * whose list allows only SELECT_ONE.
     */
    public static final String RECEPTORS = "Eco. Receptors";
    public static final String COMPARTMENTS = "Eco. Compartments";
    public static final String ECO_ENDPOINTS = "Ecological Endpoints";
    public static final String ECO_BENCHMARKS = "Eco. Benchmarks";
    public static final String ECO_RESULTS = "Ecological Risk";
    public static final String ECO_EFFECTS = "Ecological Effects";

    /**
     * These four dimensions all take the full eight-choice option list, from SELECT_ONE through
     * IGNORE.
     */
    public static final String DEMOGRAPHIC_GROUPS = "Demographic Groups";
    public static final String REPLICATES = "Replicates";
    public static final String HOME_SECTORS = "Home Sectors";
    public static final String COUNTIES = "Counties";

    /**
     * Every name from SOURCE_TYPES to AGE_BINS has an entry in getOptions and getAbbrev;
     * RISK_METRICS and BENCHMARK_TYPE allow only SELECT_ONE, and RISK_BINS allows only SELECT_ONE
     * and SHOW_ALL.
     */
    public static final String SOURCE_TYPES = "Source Types";
    public static final String RISK_METRICS = "Risk Metrics";
    public static final String RISK_BINS = "Risk Bins";
    public static final String BENCHMARK_TYPE = "Benchmark Type";
    public static final String FACILITIES = "Facilities";
    public static final String STUDY_AREAS = "Study Areas";
    public static final String ORGANS = "Organs";
    public static final String RP_PERCENTILE = "RP Percentile";
    public static final String AGE_BINS = "Age Bins";

    //dimension value options
    public static final String SELECT_ONE = "One";
    /**
     * These eight constants, from SELECT_ONE to IGNORE, are the only strings any *_OPTIONS array
     * below holds, so changing one of them changes its text in every list at once.
     */
    public static final String SHOW_ALL = "All";
    public static final String LOOP_OVER = "One for each";
    public static final String MEAN = "Mean";
    public static final String MAX = "Maximum";
    public static final String MIN = "Minimum";
    public static final String SUM = "Sum Over";
    public static final String IGNORE = "Ignore";

    //dimension Option lists
    public static final String[] CHEMICALS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MAX, MIN, SUM, IGNORE};
    /**
     * Every option array starts with SELECT_ONE, and getOptions hands back these arrays
     * themselves, in this order. CHEMICALS_OPTIONS above has seven of the eight choices, all but
     * MEAN; COHORTS gets only SELECT_ONE, SHOW_ALL and SUM.
     */
    public static final String[] COHORTS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL,  SUM};
    /**
     * Two-choice lists such as this one give no aggregate choices: only SELECT_ONE or SHOW_ALL.
     */
    public static final String[] AGE_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL};
    public static final String[] GENDER_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL};
    /**
     * RACE has seven choices: every one except IGNORE.
     */
    public static final String[] RACE_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM};
    public static final String[] PATHWAYS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL};
    public static final String[] VOLUME_ELEMENTS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] DEMOGRAPHIC_PARCELS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL};
    public static final String[] START_YEARS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] DATE_RANGES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] ZONES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL};
    public static final String[] PERSONS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] TIMES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    /**
     * Single-entry lists make SELECT_ONE the only choice. HEALTH_ENDPOINTS, ECO_RESULTS,
     * EXPOSURE_DOSE, EXPOSURE, RISK_METRICS and BENCHMARK_TYPE all have lists like this.
     */
    public static final String[] HEALTH_ENDPOINTS_OPTIONS =  new String[]
                                 {SELECT_ONE};
    public static final String[] ECO_RESULTS_OPTIONS =  new String[]
					{SELECT_ONE};
    public static final String[] EXPOSURE_DOSE_OPTIONS =  new String[]
                                 {SELECT_ONE};
    public static final String[] EXPOSURE_OPTIONS =  new String[]
                                 {SELECT_ONE};
    public static final String[] RECEPTORS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    /**
     * COMPARTMENTS, like RACE, has every choice except IGNORE.
     */
    public static final String[] COMPARTMENTS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM};
    public static final String[] ECO_ENDPOINTS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] ECO_EFFECTS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] ECO_BENCHMARKS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};

    public static final String[] DEMOGRAPHIC_GROUPS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] REPLICATES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] HOME_SECTORS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] COUNTIES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] SOURCE_TYPES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] RISK_METRICS_OPTIONS =  new String[]
                                 {SELECT_ONE};
    public static final String[] FACILITIES_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] STUDY_AREA_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] ORGANS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    /**
     * RISK_BINS has no aggregate choices: only SELECT_ONE and SHOW_ALL.
     */
    public static final String[] RISK_BINS_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL};

    public static final String[] BENCHMARK_TYPE_OPTIONS =  new String[]
                                 {SELECT_ONE};
    public static final String[] RP_PERCENTILE_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};
    public static final String[] AGE_BIN_OPTIONS =  new String[]
                                 {SELECT_ONE, SHOW_ALL, LOOP_OVER,
                                  MEAN, MAX, MIN, SUM, IGNORE};

    //dimension values
    public static final String[] HEALTH_ENDPOINTS_VALUES =  new String[]
                                 {"Cancer Risk",
                                  "Non-cancer Hazard Quotient"};
    /**
     * Each *_VALUES array pairs by index with the *_LOCATIONS array of the same prefix below. For
     * example, HEALTH_ENDPOINTS_VALUES[1], "Non-cancer Hazard Quotient", pairs with
     * HEALTH_ENDPOINTS_LOCATIONS[1], noncancer_risk.risk_value. The paired arrays must keep equal
     * lengths and the same order.
     */
    public static final String[] ECO_RESULTS_VALUES =  new String[]
				{"Hazard Quotient"};
    public static final String[] EXPOSURE_DOSE_VALUES =  new String[]
                                   {"Average Exposure", "Average Dose",
                                    "Maximum Exposure", "Maximum Dose"};
    public static final String[] EXPOSURE_VALUES =  new String[]
                                   {"Average Exposure"};

    /**
     * Locations are table.column text. The table part of both entries here names a table found in
     * both HH_RISK_HAPEM_TABLES and HH_RISK_APEX_TABLES.
     */
    public static final String[] HEALTH_ENDPOINTS_LOCATIONS =  new String[]
                                   {"cancer_risk.risk_value",
                                    "noncancer_risk.risk_value"};
    public static final String[] ECO_RESULTS_LOCATIONS =  new String[]
				{"results.HQ"};
    /**
     * Four columns of the results table, in the same order as EXPOSURE_DOSE_VALUES: average
     * exposure, average dose, maximum exposure, maximum dose.
     */
    public static final String[] EXPOSURE_DOSE_LOCATIONS =  new String[]
                                   {"results.AvgExp", "results.AvgDose",
                                    "results.MaxExp", "results.MaxDose"};
    /**
     * Reads the persons table, which every HAPEM and APEX exposure table list includes.
     */
    public static final String[] EXPOSURE_LOCATIONS =  new String[]
                                   {"persons.AvgExp"};

                                   /**
                                    * The same column as ECO_RESULTS_LOCATIONS[0], so benchmark
                                    * results and eco hazard quotients come from one place.
                                    */
                                   public static final String BENCHMARK_TYPE_LOCATION =
                                     "results.HQ";

                                   //output options
                                   public static final String ACR =
                                     "Annualized Cancer Risk";
                                   /**
                                    * Each output metric label is a value in getLongMetricFor and a
                                    * key in getShortMetricFor. Over these labels plus CANCER_RISK
                                    * and NONCANCER_HAZARD the two maps are exact inverses, so
                                    * getShortMetricFor(LCR) gives "lcr" and
                                    * getLongMetricFor("lcr") gives LCR back.
                                    */
                                   public static final String LCR =
                                     "Lifetime Cancer Risk for LT_RP(70 yrs)";
                                   public static final String RBF =
                                     "Risk Bin Freq. Count";
                                   public static final String PRD =
                                     "Pop.-weighted Risk Freq. Distn.";
                                   public static final String SCI =
                                     "Statistical Cancer Incidence";
                                   public static final String AHQ =
                                     "Annualized Hazard Quotient";
                                   public static final String PAHQ =
                                     "Percentile Annual Non-cancer Hazard Quotient";
                                   public static final String HBF =
                                     "Hazard Bin Freq. Count";
                                   public static final String PHD =
                                     "Pop.-weighted Hazard Distn.";

                                   /**
                                    * Short keys for the labels ending "< LT_RP" end in _lt, and
                                    * those ending only "for LT_RP" end in _l; for example HQ_L
                                    * maps to "hq_l" and HQ_LT maps to "hq_lt".
                                    */
                                   public static final String LCR_LT =
                                     "Lifetime Cancer Risk for < LT_RP";
                                   public static final String RBF_LT =
                                     "Risk Bin Freq. Count for < LT_RP";
                                   public static final String PRD_LT =
                                     "Pop.-weighted Risk Distn. for < LT_RP";
                                   public static final String HQ_L =
                                     "Hazard Quotient for LT_RP";
                                   public static final String MAX7HQ_L =
                                     "Greatest 7-year Hazard Quotient for LT_RP";
                                   public static final String HBF_L =
                                     "Hazard Bin Freq. Count for LT_RP";
                                   public static final String HBF_7_L =
                                     "Hazard Bin Freq. Count for Greatest 7-year HQ for LT_RP";
                                   public static final String PHD_L =
                                     "Pop.-weighted Hazard Distn. for LT_RP";
                                   public static final String PHD_7_L =
                                     "Pop.-weighted Hazard Distn. for Greatest 7-year HQ for LT_RP";

                                   public static final String HQ_LT =
                                     "Hazard Quotient for < LT_RP";
                                   public static final String MAX7HQ_LT =
                                     "Greatest 7-year HQ for < LT_RP";
                                   public static final String HBF_LT =
                                     "Hazard Bin Freq. Count for < LT_RP";
                                   public static final String HBF_7_LT =
                                     "Hazard Bin Freq. Count for Greatest 7-year HQ for < LT_RP";
                                   public static final String PHD_LT =
                                     "Pop.-weighted Hazard Distn. for < LT_RP";
                                   public static final String PHD_7_LT =
                                     "Pop.-weighted Hazard Distn. for Greatest 7-year HQ for < LT_RP";

                                   /**
                                    * Each output *_OPTIONS array pairs by index with the
                                    * *_LOCATIONS array of the same prefix below. For example,
                                    * PRD_OPTIONS[2], "Pct. of Population", goes with
                                    * PRD_LOCATIONS[2], prd.percentage, so lengths and order must
                                    * stay aligned.
                                    */
                                   public static final String[] ACR_OPTIONS = new String[]
                                     {"Annual Risk"};
                                   public static final String[] LCR_OPTIONS = new String[]
                                     {"Lifetime Risk"};
                                   public static final String[] RBF_OPTIONS = new String[]
                                     {"Num. of People"};
                                   public static final String[] PRD_OPTIONS = new String[]
                                     {"Num. of People", "Lifetime Risk", "Pct. of Population",
                                     "Cum. Percentile", "Rank"};
                                   /**
                                    * Two columns: "Annual Cancer Incidences" pairs with
                                    * sci.sci_ann and "Cancer Incidences" pairs with sci.sci_nyrs.
                                    */
                                   public static final String[] SCI_OPTIONS = new String[]
                                     {"Annual Cancer Incidences", "Cancer Incidences"};
                                   public static final String[] AHQ_OPTIONS = new String[]
                                     {"Annual HQ/HI"};
                                   public static final String[] PAHQ_OPTIONS = new String[]
                                     {"Lifetime HQ/HI"};
                                   public static final String[] HBF_OPTIONS = new String[]
                                     {"Num. of People"};
                                   public static final String[] PHD_OPTIONS = new String[]
                                     {"Num. of People", "Lifetime HQ/HI", "Pct. of Population",
                                     "Cum. Percentile", "Rank"};

                                   /**
                                    * ACR and AHQ read from the acr_risk and ahq_risk tables. Every
                                    * other metric here reads from a table named by its short key
                                    * in getShortMetricFor, such as rbf.num_people for the short
                                    * key rbf.
                                    */
                                   public static final String[] ACR_LOCATIONS = new String[]
                                     {"acr_risk.risk_value"};
                                   public static final String[] LCR_LOCATIONS = new String[]
                                     {"lcr.risk_value"};
                                   public static final String[] RBF_LOCATIONS = new String[]
                                     {"rbf.num_people"};
                                   /**
                                    * PRD and PHD use the same five column names in the same order,
                                    * differing only in the table prefix.
                                    */
                                   public static final String[] PRD_LOCATIONS = new String[]
                                     {"prd.num_people", "prd.risk_value", "prd.percentage",
                                     "prd.cum_percentile", "prd.rank"};
                                   public static final String[] SCI_LOCATIONS = new String[]
                                     {"sci.sci_ann", "sci.sci_nyrs"};
                                   public static final String[] AHQ_LOCATIONS = new String[]
                                     {"ahq_risk.risk_value"};
                                   public static final String[] PAHQ_LOCATIONS = new String[]
                                     {"pahq.risk_value"};
                                   public static final String[] HBF_LOCATIONS = new String[]
                                     {"hbf.num_people"};
                                   public static final String[] PHD_LOCATIONS = new String[]
                                     {"phd.num_people", "phd.risk_value", "phd.percentage",
                                     "phd.cum_percentile", "phd.rank"};

                                   //HH risk export options
                                   public static final String CANCER_RISK = "Cancer risk";
                                   /**
                                    * These two labels map through getShortMetricFor to
                                    * "cancer_risk" and "noncancer_risk", which are also the first
                                    * two names in HH_RISK_HAPEM_TABLES and HH_RISK_APEX_TABLES.
                                    */
                                   public static final String NONCANCER_HAZARD =
                                     "Non-cancer hazard quotient";
                                   /**
                                    * Both risk database types offer the same two export choices,
                                    * in the same order.
                                    */
                                   public static final String[] HH_RISK_HAPEM_EXPORT_OPTIONS =
                                     new String[] {CANCER_RISK, NONCANCER_HAZARD};
                                   public static final String[] HH_RISK_APEX_EXPORT_OPTIONS =
                                     new String[] {CANCER_RISK, NONCANCER_HAZARD};

                                   //Display Options
                                   public static final String BAR_PLOT =
                                     "Bar Plot [1,2 multi vars]";
                                   /**
                                    * The bracketed counts in each display label match the set
                                    * getNumDimensions returns for it. For example, TORNADO_PLOT
                                    * says [1 multi var] and gets {1}. Lookups use the full label,
                                    * so text compared elsewhere must change along with it.
                                    */
                                   public static final String TORNADO_PLOT =
                                     "Tornado Plot [1 multi var]";
                                   public static final String CDF_PLOT =
                                     "CDF Plot [1,2 multi vars]";
                                   public static final String BOX_PLOT =
                                     "Box Plot [1,2 multi vars]";
                                   public static final String SCATTER_PLOT =
                                     "Scatter Plot [1,2 multi vars]";
                                   public static final String RANK_ORDER_PLOT =
                                     "Rank Order Plot [1,2 multi vars]";
                                   public static final String DISCRETE_CATEGORY_PLOT =
                                     "Discrete Category Plot [1,2 multi vars]";
                                   public static final String TIME_SERIES_PLOT =
                                     "Time Series Plot [1,2 multi vars]";
                                   public static final String MULTI_HISTOGRAM_PLOT =
                                     "Multi Histogram Plot [1,2 multi vars]";
                                   public static final String PERCENTILE_PLOT =
                                     "Percentile Plot [1,2 multi vars]";
                                   public static final String HISTOGRAM_PLOT =
                                     "Histogram Plot [1 multi var]";

                                   /**
                                    * All eleven plot labels, in the same order as AVAILABLE_PLOTS,
                                    * with TIME_SERIES_PLOT inserted after MULTI_HISTOGRAM_PLOT.
                                    */
                                   public static final String[] AVAILABLE_PLOTS_WITH_TIMESERIES =
                                     new String[] {BAR_PLOT, BOX_PLOT, SCATTER_PLOT, RANK_ORDER_PLOT,
                                     DISCRETE_CATEGORY_PLOT, HISTOGRAM_PLOT, MULTI_HISTOGRAM_PLOT, TIME_SERIES_PLOT,
                                     TORNADO_PLOT, CDF_PLOT, PERCENTILE_PLOT};

                                   /**
                                    * Ten plot labels: every plot except TIME_SERIES_PLOT.
                                    */
                                   public static final String[] AVAILABLE_PLOTS =
                                     new String[] {BAR_PLOT, BOX_PLOT, SCATTER_PLOT, RANK_ORDER_PLOT,
                                     DISCRETE_CATEGORY_PLOT, HISTOGRAM_PLOT, MULTI_HISTOGRAM_PLOT,
                                     TORNADO_PLOT,
                                     CDF_PLOT, PERCENTILE_PLOT};
                                   /**
                                    * BASIC_TABLE is the only display option for which
                                    * getNumDimensions allows zero multi-value variables.
                                    */
                                   public static final String BASIC_TABLE =
                                     "Basic Table [0,1,2 multi vars]";
                                   public static final String HISTOGRAM_TABLE =
                                     "Histogram Table [1,2 multi vars]";
                                   public static final String PERCENTILE_TABLE =
                                     "Percentile Table [1,2 multi vars]";
                                   /**
                                    * getFilePrefix covers all three table labels, but
                                    * getAEPlotName has no entry for them and returns null.
                                    */
                                   public static final String[] AVAILABLE_TABLES =
                                     new String[] {BASIC_TABLE,
                                     HISTOGRAM_TABLE, PERCENTILE_TABLE};

                                   //Histogram options
                                   public static final String HISTOGRAM_FREQ = "Frequency";
                                   public static final String HISTOGRAM_PROB = "Probability";
                                   public static final String HISTOGRAM_PER = "Percentage";

                                   /**
                                    * Cache for getOptions: null until the first call, after which
                                    * it holds the 35 dimension-name keys.
                                    */
                                   private static HashMap optionsMap = null;

                                   /**
                                    * Retrieves the list of options for the specified dimension.
                                    * @param dimName String Name from DaveConstants for the dimension.
                                    * @return String[] The list of options for that dimension.
                                    */
                                   public static String[] getOptions(String dimName)
                                   {
                                     // Later calls only read the map. A name with no entry returns
                                     // null, because HashMap.get returns null for an absent key;
                                     // HashMap also accepts null as a key, so a null name gives
                                     // null too.
                                     if(optionsMap != null)
                                       return (String[]) optionsMap.get(dimName);

                                     // The capacity argument only sets the starting table size; 35
                                     // entries follow. The map stores the constant arrays
                                     // themselves, so a caller that writes into a returned array
                                     // changes the options every later caller sees. For example,
                                     // getOptions(COHORTS) returns {"One", "All", "Sum Over"}.
                                     optionsMap = new HashMap(40);
                                     optionsMap.put(CHEMICALS, CHEMICALS_OPTIONS);
                                     optionsMap.put(COHORTS, COHORTS_OPTIONS);
                                     optionsMap.put(AGE, AGE_OPTIONS);
                                     optionsMap.put(GENDER, GENDER_OPTIONS);
                                     optionsMap.put(RACE, RACE_OPTIONS);
                                     optionsMap.put(PATHWAYS, PATHWAYS_OPTIONS);
                                     optionsMap.put(VOLUME_ELEMENTS, VOLUME_ELEMENTS_OPTIONS);
                                     optionsMap.put(DEMOGRAPHIC_PARCELS, DEMOGRAPHIC_PARCELS_OPTIONS);
                                     optionsMap.put(START_YEARS, START_YEARS_OPTIONS);
                                     optionsMap.put(HEALTH_ENDPOINTS, HEALTH_ENDPOINTS_OPTIONS);
                                     optionsMap.put(ECO_ENDPOINTS, ECO_ENDPOINTS_OPTIONS);
                                     optionsMap.put(ECO_EFFECTS, ECO_EFFECTS_OPTIONS);
                                     optionsMap.put(ECO_RESULTS, ECO_RESULTS_OPTIONS);
				     optionsMap.put(ECO_BENCHMARKS, ECO_BENCHMARKS_OPTIONS);
                                     optionsMap.put(PERSONS, PERSONS_OPTIONS);
                                     optionsMap.put(ZONES, ZONES_OPTIONS);
                                     optionsMap.put(EXPOSURE_DOSE, EXPOSURE_DOSE_OPTIONS);
                                     optionsMap.put(DATE_RANGES, DATE_RANGES_OPTIONS);
                                     optionsMap.put(EXPOSURE, EXPOSURE_OPTIONS);
                                     optionsMap.put(RECEPTORS,RECEPTORS_OPTIONS);
                                     optionsMap.put(COMPARTMENTS, COMPARTMENTS_OPTIONS);
                                     optionsMap.put(TIMES, TIMES_OPTIONS);
                                     optionsMap.put(HOME_SECTORS, HOME_SECTORS_OPTIONS);
                                     optionsMap.put(COUNTIES, COUNTIES_OPTIONS);
                                     optionsMap.put(SOURCE_TYPES, SOURCE_TYPES_OPTIONS);
                                     optionsMap.put(REPLICATES, REPLICATES_OPTIONS);
                                     optionsMap.put(DEMOGRAPHIC_GROUPS, DEMOGRAPHIC_GROUPS_OPTIONS);

                                     optionsMap.put(RISK_METRICS, RISK_METRICS_OPTIONS);
                                     optionsMap.put(RISK_BINS, RISK_BINS_OPTIONS);
                                     optionsMap.put(BENCHMARK_TYPE, BENCHMARK_TYPE_OPTIONS);
                                     optionsMap.put(FACILITIES, FACILITIES_OPTIONS);
                                     optionsMap.put(STUDY_AREAS, STUDY_AREA_OPTIONS);
                                     optionsMap.put(ORGANS, ORGANS_OPTIONS);
                                     optionsMap.put(RP_PERCENTILE, RP_PERCENTILE_OPTIONS);
                                     optionsMap.put(AGE_BINS, AGE_BIN_OPTIONS);
                                     // The first call answers the same way later calls do, once
                                     // the map is filled.
                                     return (String[]) optionsMap.get(dimName);
                                   }

                                   /**
                                    * Retrieves an int[] of valid dimension number(s) for the
                                    * display option. This is designed to be used as an aid in deciding
                                    * what types of graphs/tables are valid for the current set
                                    * of independent variables.
                                    * @param displayOption String Name from DaveConstants designating
                                    * the display option being evaluated.
                                    * @return int[] Array of acceptable dimension numbers for
                                    * the display option. If it isn't supported an Exception is
                                    * thrown.
                                    */
                                   public static int[] getNumDimensions(String displayOption)
                                   throws Exception
                                   {
                                     // Each branch builds a new array, so callers may keep or
                                     // change the result without affecting later calls. Every
                                     // array is ascending, which getMaxNumDimensions and
                                     // getMinNumDimensions rely on.
                                     int[] ret = null;

                                     // Comparisons ignore case, so "basic table [0,1,2 multi
                                     // vars]" also matches. Any label outside the fourteen listed
                                     // here falls through to the final else and throws a plain
                                     // Exception whose message starts with that label. A null
                                     // displayOption throws a NullPointerException on this first
                                     // call.
                                     if(displayOption.equalsIgnoreCase(BASIC_TABLE))
                                       ret = new int[] {0,1,2};
                                     else if(displayOption.equalsIgnoreCase(BAR_PLOT)
                                         || displayOption.equalsIgnoreCase(BOX_PLOT)
                                         || displayOption.equalsIgnoreCase(DISCRETE_CATEGORY_PLOT)
                                         || displayOption.equalsIgnoreCase(SCATTER_PLOT)
                                         || displayOption.equalsIgnoreCase(RANK_ORDER_PLOT)
                                         || displayOption.equalsIgnoreCase(TIME_SERIES_PLOT)
                                         || displayOption.equalsIgnoreCase(CDF_PLOT)
                                         || displayOption.equalsIgnoreCase(PERCENTILE_PLOT)
                                         || displayOption.equalsIgnoreCase(MULTI_HISTOGRAM_PLOT)
                                         || displayOption.equalsIgnoreCase(HISTOGRAM_TABLE)
                                         || displayOption.equalsIgnoreCase(PERCENTILE_TABLE))
                                       ret = new int[] {1,2};
                                     else if(displayOption.equalsIgnoreCase(TORNADO_PLOT)
                                         || displayOption.equalsIgnoreCase(HISTOGRAM_PLOT))
                                       ret = new int[] {1};
                                     else
                                       throw new Exception(displayOption +
                                           " is not supported by the system");

                                     return ret;
                                   }

                                   /**
                                    * Retrieves the highest number of dimensions currently allowed
                                    * for this display option. Thus if the return is 0,1,2
                                    * this method returns 2.
                                    * @param displayOption String DAVE name of the display option we're
                                    * looking at
                                    * @return int Max number of dimensions currently allowed
                                    */
                                   public static int getMaxNumDimensions(
                                       String displayOption) throws Exception
                                 {
                                   // Takes the last element as the maximum, which is correct
                                   // because getNumDimensions returns ascending arrays; BAR_PLOT
                                   // gives {1,2}, so the result is 2. An unknown label's Exception
                                   // passes straight through.
                                   int[] listOfNumDims = getNumDimensions(displayOption);
                                   return listOfNumDims[listOfNumDims.length - 1];
                                 }

                                 /**
                                  * Retrieves the lowest number of dimensions currently allowed
                                  * for this display option. Thus if the return is 0,1,2
                                  * this method returns 0.
                                  * @param displayOption String DAVE name of the display option we're
                                  * looking at
                                  * @return int Min number of dimensions currently allowed
                                  */
                                 public static int getMinNumDimensions(
                                     String displayOption) throws Exception
                               {
                                 // The first element is the minimum, because the arrays are
                                 // ascending and never empty; HISTOGRAM_TABLE gives {1,2}, so the
                                 // result is 1.
                                 int[] listOfNumDims = getNumDimensions(displayOption);
                                 return listOfNumDims[0];
                               }

                               /**
                                * Determines if the given number of dimensions is valid for the display option.
                                * @param displayOption String DAVE name of the display option we're looking at
                                * @param currentDims int Number of dimensions
                                * @return boolean True iff the number of dimensions is valid for the
                                * display option.
                                */
                               public static boolean isNumDimsAcceptable( String displayOption,
                                 int currentDims) throws Exception
                             {
                               // Scans at most three entries. For example, TORNADO_PLOT with 2
                               // finds no match in {1} and returns false. An unknown label throws
                               // the Exception from getNumDimensions rather than returning false.
                               boolean ret = false;
                               int[] listOfNumDims = getNumDimensions(displayOption);
                               for(int i = 0; i < listOfNumDims.length; i++)
                                 if(listOfNumDims[i] == currentDims)
                                 {
                                   ret = true;
                                   break;
                                 }

                               return ret;
                             }

                             /**
                              * Cache for getAEPlotName: null until the first call fills it.
                              */
                             private static HashMap aePlotMap = null;

                             /**
                              * Retrieves the AEPlot name associated with a DAVE name.
                              * @param daveName String The name DAVE gives the plot
                              * @return String The name AEPlot gives the plot
                              */
                             public static String getAEPlotName(String daveName)
                             {
                               // Exact, case-sensitive lookup; table labels and unknown names
                               // return null.
                               if(aePlotMap != null)
                                 return (String) aePlotMap.get(daveName);

                               // Eleven entries, one per plot label in
                               // AVAILABLE_PLOTS_WITH_TIMESERIES; no table label has one.
                               aePlotMap = new HashMap(11);
                               aePlotMap.put(BAR_PLOT, "Bar Plot");
                               aePlotMap.put(BOX_PLOT, "Box Plot");
                               aePlotMap.put(SCATTER_PLOT, "Scatter Plot");
                               aePlotMap.put(RANK_ORDER_PLOT, "Rank Order Plot");
                               aePlotMap.put(DISCRETE_CATEGORY_PLOT, "Discrete Category Plot");
                               aePlotMap.put(TIME_SERIES_PLOT, "Time Series Plot");
                               aePlotMap.put(TORNADO_PLOT, "Tornado Plot");
                               aePlotMap.put(CDF_PLOT, "CDF Plot");
                               aePlotMap.put(HISTOGRAM_PLOT, "Histogram Plot");
                               //these are drawn with other AEPlot plot types
                               aePlotMap.put(MULTI_HISTOGRAM_PLOT, "Bar Plot");
                               // Because two labels now share each of these AEPlot names, the
                               // mapping cannot be reversed uniquely; "Bar Plot" comes from both
                               // BAR_PLOT and MULTI_HISTOGRAM_PLOT.
                               aePlotMap.put(PERCENTILE_PLOT, "Discrete Category Plot");
                               return (String) aePlotMap.get(daveName);
                             }

                             /**
                              * Cache for getTables: null until the first call fills it.
                              */
                             private static HashMap dbTypeToTablesMap = null;

                             /**
                              * Retrieves the tables for a database type.
                              * @param databaseType String The database type
                              * @return String[] An array of table names
                              */
                             public static String[] getTables(String databaseType)
                             {
                               // Returns the shared constant array, so a caller's writes into it
                               // change the table list for every other caller. Unknown types,
                               // ALL_TRIM among them, give null.
                               if(dbTypeToTablesMap != null)
                                 return (String[]) dbTypeToTablesMap.get(databaseType);

                               // Ten entries: every database type in AVAIL_DBS_TYPES except
                               // ALL_TRIM.
                               dbTypeToTablesMap = new HashMap(10);
                               dbTypeToTablesMap.put(HH_RISK_HAPEM, HH_RISK_HAPEM_TABLES);
                               dbTypeToTablesMap.put(HH_RISK_APEX, HH_RISK_APEX_TABLES);
                               dbTypeToTablesMap.put(HH_INH_EXPO_APEX32, HH_INH_EXPO_APEX32_TABLES);
                               dbTypeToTablesMap.put(HH_INH_EXPO_APEX33, HH_INH_EXPO_APEX33_TABLES);
                               dbTypeToTablesMap.put(HH_INH_EXPO_HAPEM5, HH_INH_EXPO_HAPEM5_TABLES);
                               dbTypeToTablesMap.put(HH_INH_EXPO_HAPEM4, HH_INH_EXPO_HAPEM4_TABLES);
                               dbTypeToTablesMap.put(HH_RISK_METRICS, HH_RISK_METRICS_TABLES);
                               dbTypeToTablesMap.put(HH_RISK_METRICS_HAPEM5, HH_RISK_METRICS_HAPEM5_TABLES);
                               dbTypeToTablesMap.put(HH_RISK_METRICS_APEX, HH_RISK_METRICS_APEX_TABLES);
                               dbTypeToTablesMap.put(ECO_RISK, ECO_RISK_TABLES);

                               return (String[]) dbTypeToTablesMap.get(databaseType);
                             }

                             /**
                              * Finds the known database type matching the given name, ignoring case.
                              * @param dbType String The database type name
                              * @return String: null if the name cannot be identified else
                              * the database type
                              */
                             public static String getDatabaseType(String dbType) {

                                 // Turns user text into the exact constant text; for example
                                 // "ecological risk" returns "Ecological Risk". No match returns
                                 // null, while a null argument throws, because compareToIgnoreCase
                                 // uses its argument's characters.
                                 String tempDbType = null;

                                 for( int i=0; i<AVAIL_DBS_TYPES.length; i++ ) {
                                     tempDbType = AVAIL_DBS_TYPES[i];
                                     if( tempDbType.compareToIgnoreCase( dbType )== 0 ) {
                                         return tempDbType;
                                     }
                                 }

                                 return null;
                             }

                             /**
                              * Cache for getFilePrefix: null until the first call fills it.
                              */
                             private static HashMap prefixMap = null;

                             /**
                              * Retrieves the filename prefix for the given display type.
                              * @param displayType String DAVE Name for the display type
                              * @return String The appropriate filename prefix
                              */
                             public static String getFilePrefix(String displayType)
                             {
                               String filePrefix = null;
                               // Unlike most lookups here, a missing name falls back to the
                               // display label itself: getFilePrefix("My Plot") returns "My Plot"
                               // unchanged, spaces included.
                               if(prefixMap != null)
                               {
                                 filePrefix = (String) prefixMap.get(displayType);
                                 if(filePrefix == null)
                                   filePrefix = displayType;
                                 return filePrefix;
                               }

                               // Fourteen entries, one per plot and table label, so every label
                               // that getNumDimensions accepts gets a prefix with no spaces or
                               // brackets.
                               prefixMap = new HashMap();
                               prefixMap.put(BAR_PLOT, "BarPlot");
                               prefixMap.put(BOX_PLOT, "BoxPlot");
                               prefixMap.put(SCATTER_PLOT, "ScatterPlot");
                               prefixMap.put(RANK_ORDER_PLOT, "RankOrderPlot");
                               prefixMap.put(DISCRETE_CATEGORY_PLOT, "DiscCatPlot");
                               prefixMap.put(HISTOGRAM_PLOT, "HistogramPlot");
                               prefixMap.put(MULTI_HISTOGRAM_PLOT, "MultiHistogramPlot");
                               prefixMap.put(TIME_SERIES_PLOT, "TimeSeriesPlot");
                               prefixMap.put(TORNADO_PLOT, "TornadoPlot");
                               prefixMap.put(CDF_PLOT, "CDFPlot");
                               prefixMap.put(PERCENTILE_PLOT, "PercentilePlot");
                               prefixMap.put(BASIC_TABLE, "BasicTable");
                               prefixMap.put(HISTOGRAM_TABLE, "HistogramTable");
                               prefixMap.put(PERCENTILE_TABLE, "PercentileTable");

                               // Repeats the lookup-with-fallback of the cached branch above, so
                               // the first call and later calls give the same answer.
                               filePrefix = (String) prefixMap.get(displayType);
                               if(filePrefix == null)
                                 filePrefix = displayType;
                               return filePrefix;
                             }

                             /**
                              * Cache for getAbbrev: null until the first call fills it.
                              */
                             private static HashMap abbreviations = null;

                             /**
                              * Retrieves an abbreviation for the index.
                              * @param indexName String DAVE name for the index
                              * @return String Abbreviation DAVE assigns to it
                              */
                             public static String getAbbrev(String indexName)
                             {
                               String abbrev;

                               // A missing index name falls back to the name itself, so an unknown
                               // "Wind Speed" comes back unchanged instead of as null.
                               if(abbreviations != null)
                               {
                                 abbrev = (String) abbreviations.get(indexName);
                                 if(abbrev == null)
                                   abbrev = indexName;
                                 return abbrev;
                               }

                               // 35 entries, one per dimension name. Several abbreviations equal
                               // the name itself (CHEMICALS gives "Chemicals"), so for those
                               // entries the fallback would give the same text.
                               abbreviations = new HashMap(40);
                               abbreviations.put(CHEMICALS, "Chemicals");
                               abbreviations.put(COHORTS, "Cohorts");
                               abbreviations.put(COUNTIES, "Counties");
                               abbreviations.put(AGE, "Age");
                               abbreviations.put(GENDER, "Gender");
                               abbreviations.put(RACE, "Race");
                               abbreviations.put(PATHWAYS, "Pathways");
                               abbreviations.put(VOLUME_ELEMENTS, "VEs");
                               abbreviations.put(DEMOGRAPHIC_PARCELS, "DemoParcels");
                               abbreviations.put(START_YEARS, "Years");
                               abbreviations.put(DATE_RANGES, "Dates");
                               // Maps to a single space, so the fallback to the index name does
                               // not apply and the result is one blank character rather than
                               // "Health Endpoints".
                               abbreviations.put(HEALTH_ENDPOINTS, " ");
                               abbreviations.put(ZONES, "Zones");
                               abbreviations.put(PERSONS, "Persons");
                               abbreviations.put(TIMES, "Times");
                               abbreviations.put(EXPOSURE_DOSE, "ExposureDose");
                               abbreviations.put(EXPOSURE, "Exposure");
                               abbreviations.put(RECEPTORS,"Receptors");
                               abbreviations.put(COMPARTMENTS, "Compartments");
                               abbreviations.put(ECO_ENDPOINTS, "EcoEndpoints");
                               abbreviations.put(ECO_BENCHMARKS, "EcoBenchmarks");
                               abbreviations.put(ECO_RESULTS, "EcoRisk");
			       abbreviations.put(ECO_EFFECTS, "EcoEffects");
                               abbreviations.put(DEMOGRAPHIC_GROUPS, "DemoGroups");
                               abbreviations.put(REPLICATES, "Replicates");
                               abbreviations.put(HOME_SECTORS, "HomeSectors");
                               abbreviations.put(SOURCE_TYPES, "SourceTypes");
                               abbreviations.put(RISK_METRICS, "RiskMetrics");
                               abbreviations.put(RISK_BINS, "RiskBins");
                               abbreviations.put(BENCHMARK_TYPE, "Benchmark");
                               abbreviations.put(FACILITIES, "Facilities");
                               abbreviations.put(STUDY_AREAS, "StudyAreas");
                               abbreviations.put(ORGANS, "Organs");
                               abbreviations.put(RP_PERCENTILE, "RPPercentile");
                               abbreviations.put(AGE_BINS, "AgeBins");

                               abbrev = (String)abbreviations.get(indexName);
                               if(abbrev == null)
                                 abbrev = indexName;

                               return abbrev;
                             }

                             /**
                              * Cache for getLongMetricFor: null until the first call fills it.
                              */
                             private static HashMap shortToLongMetricMap = null;

                             /**
                              * Retrieves the appropriate metric name for this column.
                              * @param shortName String Column name
                              * @return String Metric name
                              */
                             public static String getLongMetricFor(String shortName)
                             {
                               // Keys are exact lower-case column-style names, with no fallback:
                               // "LCR" finds no entry and returns null.
                               if(shortToLongMetricMap != null)
                                 return (String) shortToLongMetricMap.get(shortName);

                               // 27 entries follow; the capacity hint of 10 only sets the starting
                               // size, and the HashMap grows as entries are added.
                               shortToLongMetricMap = new HashMap(10);
                               shortToLongMetricMap.put("acr", ACR);
                               shortToLongMetricMap.put("lcr", LCR);
                               shortToLongMetricMap.put("rbf", RBF);
                               shortToLongMetricMap.put("prd", PRD);
                               shortToLongMetricMap.put("sci", SCI);
                               shortToLongMetricMap.put("ahq", AHQ);
                               shortToLongMetricMap.put("pahq", PAHQ);
                               shortToLongMetricMap.put("hbf", HBF);
                               shortToLongMetricMap.put("phd", PHD);
                               shortToLongMetricMap.put("cancer_risk", CANCER_RISK);
                               shortToLongMetricMap.put("noncancer_risk", NONCANCER_HAZARD);

                               // Every pair in this group has its reverse in getShortMetricFor,
                               // which keeps the two maps inverse.
                               shortToLongMetricMap.put("lcr_lt", LCR_LT);
                               shortToLongMetricMap.put("rbf_lt", RBF_LT);
                               shortToLongMetricMap.put("prd_lt", PRD_LT);
                               shortToLongMetricMap.put("hq_l", HQ_L);
                               shortToLongMetricMap.put("max7hq_l", MAX7HQ_L);
                               shortToLongMetricMap.put("hbf_l", HBF_L);
                               shortToLongMetricMap.put("hbf_7_l", HBF_7_L);
                               shortToLongMetricMap.put("phd_l", PHD_L);
                               shortToLongMetricMap.put("phd_7_l", PHD_7_L);
                               shortToLongMetricMap.put("hq_lt", HQ_LT);
                               shortToLongMetricMap.put("max7hq_lt", MAX7HQ_LT);
                               shortToLongMetricMap.put("hbf_lt", HBF_LT);
                               shortToLongMetricMap.put("hbf_7_lt", HBF_7_LT);
                               shortToLongMetricMap.put("phd_lt", PHD_LT);
                               shortToLongMetricMap.put("phd_7_lt", PHD_7_LT);

                               return (String) shortToLongMetricMap.get(shortName);
                             }

                             /**
                              * Cache for getShortMetricFor: null until the first call fills it.
                              */
                             private static HashMap longToShortMetricMap = null;

                             /**
                              * Retrieves the appropriate column name for this metric.
                              * @param longName String DAVE name for the metric
                              * @return String Column name for it
                              */
                             public static String getShortMetricFor(String longName)
                             {
                               // Keys are the long labels, compared exactly, so a label that
                               // differs in case or spacing returns null.
                               if(longToShortMetricMap != null)
                                 return (String) longToShortMetricMap.get(longName);

                               // Must hold the same 27 pairs as getLongMetricFor, reversed. Adding
                               // a metric to one map but not the other breaks the rule that
                               // getShortMetricFor(getLongMetricFor(s)) equals s.
                               longToShortMetricMap = new HashMap(10);
                               longToShortMetricMap.put(ACR, "acr");
                               longToShortMetricMap.put(LCR, "lcr");
                               longToShortMetricMap.put(RBF, "rbf");
                               longToShortMetricMap.put(PRD, "prd");
                               longToShortMetricMap.put(SCI, "sci");
                               longToShortMetricMap.put(AHQ, "ahq");
                               longToShortMetricMap.put(PAHQ, "pahq");
                               longToShortMetricMap.put(HBF, "hbf");
                               longToShortMetricMap.put(PHD, "phd");
                               longToShortMetricMap.put(CANCER_RISK, "cancer_risk");
                               longToShortMetricMap.put(NONCANCER_HAZARD, "noncancer_risk");

                               longToShortMetricMap.put(LCR_LT, "lcr_lt");
                               longToShortMetricMap.put(RBF_LT, "rbf_lt");
                               longToShortMetricMap.put(PRD_LT, "prd_lt");
                               longToShortMetricMap.put(HQ_L, "hq_l");
                               longToShortMetricMap.put(MAX7HQ_L, "max7hq_l");
                               longToShortMetricMap.put(HBF_L, "hbf_l");
                               longToShortMetricMap.put(HBF_7_L, "hbf_7_l");
                               longToShortMetricMap.put(PHD_L, "phd_l");
                               longToShortMetricMap.put(PHD_7_L, "phd_7_l");
                               longToShortMetricMap.put(HQ_LT, "hq_lt");
                               longToShortMetricMap.put(MAX7HQ_LT, "max7hq_lt");
                               longToShortMetricMap.put(HBF_LT, "hbf_lt");
                               longToShortMetricMap.put(HBF_7_LT, "hbf_7_lt");
                               longToShortMetricMap.put(PHD_LT, "phd_lt");
                               longToShortMetricMap.put(PHD_7_LT, "phd_7_lt");

                               return (String) longToShortMetricMap.get(longName);
                             }

                             /**
                              * Determine if the database column type is a time field
                              * @param name String DAVE name for the dimension
                              * @return boolean True iff the name is the time dimension
                              */
                             public static boolean isDatabaseColTypeTime(String name)
                             {
                               // Exact, case-sensitive comparison with "Times", unlike
                               // getNumDimensions, which ignores case: "times" returns false, and
                               // a null name throws a NullPointerException.
                               return name.equals(DaveConstants.TIMES);
                             }
                           }
