/*
 * Builds the dimensions for one APEX risk-metrics type: a single dependent variable holding the
 * chosen metric's values, followed by the independent variables that can slice it. The constructor
 * first rebuilds the dave_organs, dave_facilities and dave_studyareas reference tables in the
 * named database. It then picks a branch by the metric's long name and appends the variables to
 * dims, which getDims exposes. Each metric has a long display name, an option list and a list of
 * alias.column locations. Its short key looks up units and a description in the metrics table, and
 * two static maps translate between short keys and long names.
 */
package gov.zenleza.trim.dave;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class APEXMetricsDataType {
	/**
	 * Long display names. createAPEXMetrics compares the requested subType against these with
	 * equals, so only the exact text, including spacing, dots and the "< LT_RP" suffixes, selects
	 * a branch.
	 */
	public static final String ACR = "Annualized Cancer Risk";
	public static final String LCR = "Lifetime Cancer Risk for LT_RP(70 yrs)";
	public static final String LCR_LT = "Lifetime Cancer Risk for < LT_RP";
	public static final String RBF = "Risk Bin Freq. Count";
	public static final String RBF_LT = "Risk Bin Freq. Count for < LT_RP";
	public static final String PRD = "Pop.-weighted Risk Freq. Distn.";
	public static final String PRD_LT = "Pop.-weighted Risk Distn. for < LT_RP";
	public static final String SCI = "Statistical Cancer Incidence";
	public static final String AHQ = "Annualized Hazard Quotient";
	public static final String PAHQ = "Percentile Annual Non-cancer Hazard Quotient";
	public static final String HBF = "Hazard Bin Freq. Count";
	public static final String HBF_L = "Hazard Bin Freq. Count for LT_RP";
	public static final String HBF_7_L = "Hazard Bin Freq. Count for Greatest 7-year HQ for LT_RP";
	public static final String HBF_LT = "Hazard Bin Freq. Count for < LT_RP";
	public static final String HBF_7_LT = "Hazard Bin Freq. Count for Greatest 7-year HQ for < LT_RP";
	/**
	 * createAPEXMetrics has no branch matching PHD, PHD_L or PHD_7_L, so those names reach its
	 * final else; they still take part in the two name maps below.
	 */
	public static final String PHD = "Pop.-weighted Hazard Distn.";
	public static final String PHD_L = "Pop.-weighted Hazard Distn. for LT_RP";
	public static final String PHD_7_L = "Pop.-weighted Hazard Distn. for Greatest 7-year HQ for LT_RP";
	public static final String PHD_LT = "Pop.-weighted Hazard Distn. for < LT_RP";
	public static final String PHD_7_LT = "Pop.-weighted Hazard Distn. for Greatest 7-year HQ for < LT_RP";
	public static final String HQ_L = "Hazard Quotient for LT_RP";
	public static final String HQ_LT = "Hazard Quotient for < LT_RP";
	public static final String MAX7HQ_L = "Greatest 7-year Hazard Quotient for LT_RP";
	public static final String MAX7HQ_LT = "Greatest 7-year HQ for < LT_RP";


	/**
	 * Option labels per metric. Several fields hold the very same array object: LCR_LT_OPTIONS is
	 * LCR_OPTIONS, RBF_LT_OPTIONS is RBF_OPTIONS, and all five HBF variants share HBF_OPTIONS.
	 * Writing into an element of one therefore changes all of them.
	 */
	public static final String[] ACR_OPTIONS = DaveConstants.ACR_OPTIONS;
	public static final String[] LCR_OPTIONS = DaveConstants.LCR_OPTIONS;
	public static final String[] LCR_LT_OPTIONS = DaveConstants.LCR_OPTIONS;
	public static final String[] RBF_OPTIONS = DaveConstants.RBF_OPTIONS;
	public static final String[] RBF_LT_OPTIONS = DaveConstants.RBF_OPTIONS;
	/**
	 * PRD_OPTIONS pairs by index with PRD_LOCATIONS. For example, entry 1 "Lifetime Risk" reads
	 * prd.risk_value and entry 4 "Rank" reads prd.rank, so reordering one array means reordering
	 * the other.
	 */
	public static final String[] PRD_OPTIONS = {"Num. of People", "Lifetime Risk", "Pct. of Population", "Cum. Percentile", "Rank"};
	public static final String[] PRD_LT_OPTIONS = {"Num. of People", "Lifetime Risk", "Pct. of Population", "Cum. Percentile", "Rank"};
	public static final String[] SCI_OPTIONS = DaveConstants.SCI_OPTIONS;
	public static final String[] AHQ_OPTIONS = DaveConstants.AHQ_OPTIONS;
	public static final String[] PAHQ_OPTIONS = DaveConstants.PAHQ_OPTIONS;	
	public static final String[] HBF_OPTIONS = DaveConstants.HBF_OPTIONS;	
	public static final String[] HBF_L_OPTIONS = DaveConstants.HBF_OPTIONS;		
	public static final String[] HBF_7_L_OPTIONS = DaveConstants.HBF_OPTIONS;	
	public static final String[] HBF_LT_OPTIONS = DaveConstants.HBF_OPTIONS;	
	public static final String[] HBF_7_LT_OPTIONS = DaveConstants.HBF_OPTIONS;	
	/**
	 * The hazard distribution keeps the same five-slot layout as PRD; its "Lifetime HQ/HI" label
	 * sits over the risk_value column of phd_lt.
	 */
	public static final String[] PHD_LT_OPTIONS = {"Num. of People", "Lifetime HQ/HI", "Pct. of Population", "Cum. Percentile", "Rank"};
	public static final String[] PHD_7_LT_OPTIONS = {"Num. of People", "Lifetime HQ/HI", "Pct. of Population", "Cum. Percentile", "Rank"};
	public static final String[] HQ_L_OPTIONS = {"Chronic HQ"};
	public static final String[] HQ_LT_OPTIONS = {"Chronic HQ"};
	public static final String[] MAX7HQ_L_OPTIONS = {"Max. Chronic HQ"};
	public static final String[] MAX7HQ_LT_OPTIONS = {"Max. Chronic HQ"};
	
	/**
	 * Locations are written as alias.column. The alias equals the metric's short key, the same key
	 * passed to getUnits and getDbInfo in createAPEXMetrics, except for acr_risk and ahq_risk,
	 * whose keys are "acr" and "ahq".
	 */
	public static final String[] ACR_LOCATIONS = {"acr_risk.risk_value"};
	public static final String[] LCR_LOCATIONS = {"lcr.risk_value"};
	public static final String[] LCR_LT_LOCATIONS = {"lcr_lt.risk_value"};
	public static final String[] RBF_LOCATIONS = {"rbf.num_people"};
	public static final String[] RBF_LT_LOCATIONS = {"rbf_lt.num_people"};
	public static final String[] PRD_LOCATIONS = {"prd.num_people", "prd.risk_value", "prd.percentage","prd.cum_percentile", "prd.rank"};
	public static final String[] PRD_LT_LOCATIONS = {"prd_lt.num_people", "prd_lt.risk_value", "prd_lt.percentage","prd_lt.cum_percentile", "prd_lt.rank"};
	/**
	 * SCI reads two columns, sci_ann and sci_nyrs, but its branch still asks getUnits for a single
	 * unit keyed by "sci".
	 */
	public static final String[] SCI_LOCATIONS = {"sci.sci_ann", "sci.sci_nyrs"};
	public static final String[] AHQ_LOCATIONS = {"ahq_risk.risk_value"};
	public static final String[] PAHQ_LOCATIONS = {"pahq.risk_value"};	
	public static final String[] HBF_LOCATIONS = {"hbf.num_people"};
	public static final String[] HBF_L_LOCATIONS = {"hbf_l.num_people"};
	public static final String[] HBF_7_L_LOCATIONS = {"hbf_7_l.num_people"};	
	public static final String[] HBF_LT_LOCATIONS = {"hbf_lt.num_people"};
	public static final String[] HBF_7_LT_LOCATIONS = {"hbf_7_lt.num_people"};
	public static final String[] PHD_LT_LOCATIONS = {"phd_lt.num_people", "phd_lt.risk_value", "phd_lt.percentage","phd_lt.cum_percentile", "phd_lt.rank"};
	public static final String[] PHD_7_LT_LOCATIONS = {"phd_7_lt.num_people", "phd_7_lt.risk_value", "phd_7_lt.percentage","phd_7_lt.cum_percentile", "phd_7_lt.rank", "phd_7_lt.hsect_cum_percentile"};
	public static final String[] HQ_L_LOCATIONS = {"hq_l.risk_value"};
	public static final String[] HQ_LT_LOCATIONS = {"hq_lt.risk_value"};
	public static final String[] MAX7HQ_L_LOCATIONS = {"max7hq_l.risk_value"};
	public static final String[] MAX7HQ_LT_LOCATIONS = {"max7hq_lt.risk_value"};

	
	/**
	 * Holds the dimensions in the order they were added. Once the constructor succeeds, index 0 is
	 * the branch's DependentVariable and the IndependentVariable entries follow. Their order
	 * differs per metric, so callers should not assume fixed positions past the first.
	 */
	private Vector dims;

	/**
	 * Order matters here: the reference tables are rebuilt before any variable is built, because
	 * the Organs, Facilities and Study Areas dimensions name dave_organs, dave_facilities and
	 * dave_studyareas. If either step throws, the exception propagates and no object is returned.
	 */
	public APEXMetricsDataType(String subType, String dbName) throws Exception {
		dims = new Vector();
		copySomeRiskMetricsDatabase(dbName);
		createAPEXMetrics(subType, dbName);

	}

	/**
	 * @return Returns the dims.
	 */
	public Vector getDims() {
		// Returns the field itself rather than a copy, so anything a caller adds or removes shows
		// up in this object.
		return dims;
	}
	
	/**
	 * Picks one branch by exact match of subType against the long-name constants. Each branch
	 * builds a DependentVariable labelled "Risk Metrics" from the metric's options, locations, a
	 * one-element unit array and a description, and adds it first. It then adds the independent
	 * variables for that metric. A null subType throws NullPointerException at the first equals,
	 * and any name with no branch reaches the final else.
	 */
	private void createAPEXMetrics(String subType, String dbName) throws Exception {
			if (subType.equals(ACR)) {
				// getUnits is given a one-element array, so the variable gets exactly one unit:
				// the units column of the metrics row whose metric_desc is "acr", or null if no
				// row matches. getDbInfo is handed the description column with the same
				// metric_desc key.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", ACR_OPTIONS, ACR_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"acr"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "acr"));
				dims.add(results);
				// Only ACR and AHQ add a Persons dimension, which goes through the dependent
				// variable on person_num. ACR has no sector, gender or race dimensions.
				dims.add(new IndependentVariable(dbName, "Persons", results,
						"person_num"));
				addCommonIndependentVar(dbName, results);
			
			} else if (subType.equals(LCR)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", LCR_OPTIONS, LCR_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"lcr"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "lcr"));
				dims.add(results);
				// Home Sectors and Race name the sectors and races tables with their label and id
				// columns. The branches from LCR through SCI pass "C" as the last argument, and
				// PAHQ and every branch after it pass "NC".
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "C"));
				// Gender, like Persons, RP Percentile and Start Years, uses the constructor form
				// that takes the dependent variable plus a column name instead of a table.
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);
				
			} else if (subType.equals(LCR_LT)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", LCR_LT_OPTIONS, LCR_LT_LOCATIONS, 
						getUnits(dbName, "metrics", "metric_desc", "units",
								new String[]{"lcr_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "lcr_lt"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "C"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);				
				// Every _LT branch appends RP Percentile, taken through the dependent variable,
				// and Age Bins from agebins after the common dimensions. No branch without the
				// suffix has either.
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "C"));

			} else if (subType.equals(RBF)) {
				// The bin-count branches (RBF, RBF_LT and all five HBF variants) add Risk Bins
				// from riskbins and have no Home Sectors dimension.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", RBF_OPTIONS, RBF_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"rbf"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "rbf"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "C"));
		
			} else if (subType.equals(RBF_LT)) {
				// RBF_OPTIONS here is the same array object as RBF_LT_OPTIONS, so the labels match
				// those of RBF while the location column differs.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", RBF_OPTIONS, RBF_LT_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"rbf_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "rbf_lt"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "C"));
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "C"));

			} else if (subType.equals(PRD)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", PRD_OPTIONS, PRD_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"prd"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "prd"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "C"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);
			
			} else if (subType.equals(PRD_LT)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", PRD_LT_OPTIONS, PRD_LT_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"prd_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "prd_lt"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "C"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
	
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "C"));

			} else if (subType.equals(SCI)) {
				// Yields one unit for two location columns, since the units lookup key is the
				// single string "sci".
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", SCI_OPTIONS, SCI_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"sci"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "sci"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "C"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "C"));	
				addCommonIndependentVar(dbName, results);

			} else if (subType.equals(AHQ)) {
				// Unlike ACR, AHQ adds the common dimensions before Persons. Persons therefore
				// lands at index 6 (after the result at 0 and the five common entries at 1 to 5),
				// and Organs lands at 7; in ACR, Persons is at index 1.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", AHQ_OPTIONS, AHQ_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"ahq"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "ahq"));
				dims.add(results);
				addCommonIndependentVar(dbName, results);
				dims.add(new IndependentVariable(dbName, "Persons", results,
						"person_num"));
				// Organs names dave_organs, which copySomeRiskMetricsDatabase has just rebuilt,
				// and takes no "C"/"NC" argument. Every hazard branch from AHQ to the end adds it.
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(PAHQ)) {
				// PAHQ has the same layout as HQ_L: result, Home Sectors, Gender, Race, the common
				// five, then Organs.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", PAHQ_OPTIONS, PAHQ_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"pahq"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "pahq"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(HBF_LT)) {
				// Combines the bin, _LT and hazard extras, giving twelve dimensions: the result,
				// Gender, Race, five common entries, Risk Bins, RP Percentile, Age Bins and
				// Organs.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HBF_LT_OPTIONS, HBF_LT_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hbf_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hbf_lt"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "NC"));
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "NC"));	
			
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));							
				
			} else if (subType.equals(HBF_7_LT)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HBF_7_LT_OPTIONS, HBF_7_LT_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hbf_7_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hbf_7_lt"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "NC"));
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "NC"));			
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(PHD_LT)) {
				// The distribution branches have no Risk Bins; they keep Home Sectors and add the
				// _LT extras and Organs, in the same order as HQ_LT.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", PHD_LT_OPTIONS, PHD_LT_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"phd_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "phd_lt"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
	
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "NC"));	
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(PHD_7_LT)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", PHD_7_LT_OPTIONS, PHD_7_LT_LOCATIONS, 
						getUnits(dbName, "metrics", "metric_desc", "units",
								new String[]{"phd_7_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "phd_7_lt"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "NC"));	
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));				
			
			} else if (subType.equals(HQ_L)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HQ_L_OPTIONS, HQ_L_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hq_l"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hq_l"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(HQ_LT)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HQ_LT_OPTIONS, HQ_LT_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hq_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hq_lt"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);								
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "NC"));	
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(MAX7HQ_L)) {
				// MAX7HQ_L builds exactly the dimensions of HQ_L, and MAX7HQ_LT those of HQ_LT;
				// only the option label, location column and metrics key differ.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", MAX7HQ_L_OPTIONS, MAX7HQ_L_LOCATIONS, 
						getUnits(dbName, "metrics", "metric_desc", "units",
								new String[]{"max7hq_l"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "max7hq_l"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(MAX7HQ_LT)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", MAX7HQ_LT_OPTIONS, MAX7HQ_LT_LOCATIONS, 
						getUnits(dbName, "metrics", "metric_desc", "units",
								new String[]{"max7hq_lt"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "max7hq_lt"));
				dims.add(results);
				dims.add(new IndependentVariable(dbName, "Home Sectors",
						"sectors", "sectorName",
						"hsect", "NC"));
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));	
				addCommonIndependentVar(dbName, results);				
				dims.add(new IndependentVariable(dbName, "RP Percentile",
						results, "RP_percentile"));
				dims.add(new IndependentVariable(dbName, "Age Bins",
						"agebins", "max_age", "agebin_num", "NC"));	
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			
			} else if (subType.equals(HBF)) {
				// HBF, HBF_L and HBF_7_L share one layout (result, Gender, Race, the common five,
				// Risk Bins, Organs) and differ only in location column and metrics key.
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HBF_OPTIONS, HBF_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hbf"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hbf"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));
				addCommonIndependentVar(dbName, results);	
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "NC"));	
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));							
			
			} else if (subType.equals(HBF_L)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HBF_L_OPTIONS, HBF_L_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hbf_l"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hbf_l"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));
				addCommonIndependentVar(dbName, results);	
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "NC"));
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));			
			
			} else if (subType.equals(HBF_7_L)) {
				DependentVariable results = new DependentVariable(dbName,
						"Risk Metrics", HBF_7_L_OPTIONS, HBF_7_L_LOCATIONS, getUnits(
								dbName, "metrics", "metric_desc", "units",
								new String[]{"hbf_7_l"}),
						DBManager.getDbInfo(dbName, "metrics", "description",
								"metric_desc", "hbf_7_l"));
				dims.add(results);
				dims
						.add(new IndependentVariable(dbName, "Gender", results,
								"gender"));
				dims.add(new IndependentVariable(dbName, "Race", "races",
						"ShortDesc", "RaceID", "NC"));
				addCommonIndependentVar(dbName, results);	
				dims.add(new IndependentVariable(dbName, "Risk Bins",
						"riskbins", "max_value", "bin_num", "NC"));	
				dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
						"organ_name", "organ_num"));
			} else {
				// The message names the database, not the subType that failed to match.
				throw new Exception("Please select a metrics type for "
						+ dbName);
			}

	}

	/**
	 * Appends the five dimensions every branch shares, always in this order: Chemicals, Start
	 * Years, Study Areas, Source Types, Facilities. Start Years goes through the dependent
	 * variable on year_num. Study Areas and Facilities name the dave_ copies, so they rely on the
	 * constructor having run copySomeRiskMetricsDatabase first.
	 */
	private void addCommonIndependentVar(String dbName, DependentVariable results) {

		dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
				"ChemName", "chemical_num"));
		dims.add(new IndependentVariable(dbName, "Start Years", results,
				"year_num"));
		dims.add(new IndependentVariable(dbName, "Study Areas",
				"dave_studyareas", "StudyAreaName", "StudyAreaID"));
		dims.add(new IndependentVariable(dbName, "Source Types", "sourcetypes",
				"SourceTypeName", "SourceTypeID"));
		dims.add(new IndependentVariable(dbName, "Facilities",
				"dave_facilities", "FacilityName", "FacilityID"));
		
	}

	/**
	 * Returns one unit per entry of options, in the same order. For each option it binds the value
	 * into a single prepared query and keeps unitCol from the first matching row. An option with
	 * no match leaves null in its slot, and an empty options array runs no query and returns an
	 * empty array. Example: options {"lcr"} with table metrics, optionCol metric_desc and unitCol
	 * units returns a one-element array holding that row's units.
	 */
	public String[] getUnits(String dbName, String table, String optionCol,
			String unitCol, String[] options) throws Exception {

		String[] units = new String[options.length];

		ResultSet rs = null;
		Connection con = null;
		PreparedStatement statement = null;

		try {
		con = DBManager.openConnection(dbName);
		// The option value is bound as a parameter; table and column names cannot be.
		statement = con.prepareStatement("SELECT " + unitCol + " FROM " + table
				+ " WHERE " + optionCol + " = ?");

		// The one prepared statement is reused; each setString replaces the previous binding
		// before the next executeQuery.
		for (int i = 0; i < options.length; i++) {
			statement.setString(1, options[i]);
			rs = statement.executeQuery();
			// Only the first row counts, so duplicate metrics rows for the same key after it are
			// ignored.
			if (rs.next()) {
				units[i] = rs.getString(unitCol);
			}
		}
		return units;
		} finally {
			// Runs whether the method returns or throws, releasing the result set and statement.
			if (rs != null) rs.close();
			if (statement != null) statement.close();
		}
	}
	
	// Must be kept in step with longToShortMetricMap below when adding new metrics.
	private static HashMap shortToLongMetricMap = null;
	/**
	 * Builds the map on the first call and answers from it afterwards. On that first call the
	 * method falls through to fill the map, then performs the lookup at the end. Keys are the
	 * short metric codes, such as "hbf_7_l", which maps to HBF_7_L. A key not listed, such as
	 * "xyz", returns null. The later repeated puts store the same value under the same key, so the
	 * map holds 24 entries.
	 */
	public static String getLongMetricFor(String shortName) {
		if(shortToLongMetricMap != null) {
			return (String)shortToLongMetricMap.get(shortName);
		}
		else {
			shortToLongMetricMap = new HashMap(30);
		}
		shortToLongMetricMap.put("acr", APEXMetricsDataType.ACR);
		shortToLongMetricMap.put("lcr", APEXMetricsDataType.LCR);
		shortToLongMetricMap.put("lcr_lt", APEXMetricsDataType.LCR_LT);
		shortToLongMetricMap.put("rbf", APEXMetricsDataType.RBF);
		shortToLongMetricMap.put("rbf_lt", APEXMetricsDataType.RBF_LT);
		shortToLongMetricMap.put("prd", APEXMetricsDataType.PRD);
		shortToLongMetricMap.put("prd_lt", APEXMetricsDataType.PRD_LT);
		shortToLongMetricMap.put("sci", APEXMetricsDataType.SCI);
		shortToLongMetricMap.put("ahq", APEXMetricsDataType.AHQ);
		shortToLongMetricMap.put("pahq", APEXMetricsDataType.PAHQ);
		shortToLongMetricMap.put("hbf", APEXMetricsDataType.HBF);
		shortToLongMetricMap.put("hbf_l", APEXMetricsDataType.HBF_L);
		shortToLongMetricMap.put("hbf_7_l", APEXMetricsDataType.HBF_7_L);
		shortToLongMetricMap.put("hbf_lt", APEXMetricsDataType.HBF_LT);
		shortToLongMetricMap.put("hbf_7_lt", APEXMetricsDataType.HBF_7_LT);
		shortToLongMetricMap.put("phd", APEXMetricsDataType.PHD);
		shortToLongMetricMap.put("phd_l", APEXMetricsDataType.PHD_L);
		shortToLongMetricMap.put("phd_7_l", APEXMetricsDataType.PHD_7_L);
		shortToLongMetricMap.put("phd_lt", APEXMetricsDataType.PHD_LT);
		shortToLongMetricMap.put("phd_7_lt", APEXMetricsDataType.PHD_7_LT);
		shortToLongMetricMap.put("hq_l", APEXMetricsDataType.HQ_L);
		shortToLongMetricMap.put("hq_lt", APEXMetricsDataType.HQ_LT);
		shortToLongMetricMap.put("max7hq_l", APEXMetricsDataType.MAX7HQ_L);
		shortToLongMetricMap.put("max7hq_lt", APEXMetricsDataType.MAX7HQ_LT);
		shortToLongMetricMap.put("hbf", APEXMetricsDataType.HBF);
		shortToLongMetricMap.put("hbf_l", APEXMetricsDataType.HBF_L);
		shortToLongMetricMap.put("hbf_7_l", APEXMetricsDataType.HBF_7_L);
		shortToLongMetricMap.put("phd", APEXMetricsDataType.PHD);
		shortToLongMetricMap.put("phd_l", APEXMetricsDataType.PHD_L);
		shortToLongMetricMap.put("phd_7_l", APEXMetricsDataType.PHD_7_L);
		return (String)shortToLongMetricMap.get(shortName);
	}

	private static HashMap longToShortMetricMap = null;
	/**
	 * Holds the same 24 pairs as the short-to-long map, reversed. So
	 * getShortMetricFor(getLongMetricFor(k)) gives back k for each listed key, and
	 * getShortMetricFor(LCR_LT) returns "lcr_lt". The argument must equal a long-name constant
	 * exactly, or the result is null. The initial capacity of 10 only sizes the table; HashMap
	 * grows as entries are added.
	 */
	public static String getShortMetricFor(String longName) {
		if(longToShortMetricMap != null) {
			return (String)longToShortMetricMap.get(longName);
		}
		else {
			longToShortMetricMap = new HashMap(10);
		}
		longToShortMetricMap.put(APEXMetricsDataType.ACR, "acr");
		longToShortMetricMap.put(APEXMetricsDataType.LCR, "lcr");
		longToShortMetricMap.put(APEXMetricsDataType.LCR_LT, "lcr_lt");
		longToShortMetricMap.put(APEXMetricsDataType.RBF, "rbf");
		longToShortMetricMap.put(APEXMetricsDataType.RBF_LT, "rbf_lt");
		longToShortMetricMap.put(APEXMetricsDataType.PRD, "prd");
		longToShortMetricMap.put(APEXMetricsDataType.PRD_LT, "prd_lt");
		longToShortMetricMap.put(APEXMetricsDataType.SCI, "sci");
		longToShortMetricMap.put(APEXMetricsDataType.AHQ, "ahq");
		longToShortMetricMap.put(APEXMetricsDataType.PAHQ, "pahq");
		longToShortMetricMap.put(APEXMetricsDataType.HBF_LT, "hbf_lt");
		longToShortMetricMap.put(APEXMetricsDataType.HBF_7_LT, "hbf_7_lt");
		longToShortMetricMap.put(APEXMetricsDataType.PHD_LT, "phd_lt");
		longToShortMetricMap.put(APEXMetricsDataType.PHD_7_LT, "phd_7_lt");
		longToShortMetricMap.put(APEXMetricsDataType.HQ_L, "hq_l");
		longToShortMetricMap.put(APEXMetricsDataType.HQ_LT, "hq_lt");
		longToShortMetricMap.put(APEXMetricsDataType.MAX7HQ_L, "max7hq_l");
		longToShortMetricMap.put(APEXMetricsDataType.MAX7HQ_LT, "max7hq_lt");
		longToShortMetricMap.put(APEXMetricsDataType.HBF, "hbf");
		longToShortMetricMap.put(APEXMetricsDataType.HBF_L, "hbf_l");
		longToShortMetricMap.put(APEXMetricsDataType.HBF_7_L, "hbf_7_l");
		longToShortMetricMap.put(APEXMetricsDataType.PHD, "phd");
		longToShortMetricMap.put(APEXMetricsDataType.PHD_L, "phd_l");
		longToShortMetricMap.put(APEXMetricsDataType.PHD_7_L, "phd_7_l");
		return (String)longToShortMetricMap.get(longName);
	}

	private void copySomeRiskMetricsDatabase(String selDbName) throws Exception {

		// Rebuild the dave_* reference tables from the organs, facilities and
		// studyareas tables (or empty ones if those are missing), then make
		// sure each holds an "all" row with id 0.
		String[] refDAVETables = { "dave_organs", "dave_facilities",
				"dave_studyareas" };
		// The arrays below are parallel: index i describes one table in refDAVETables,
		// refRTITables, refColumns, query0Row, queryColumns and queryColumnTypes. Adding a table
		// means extending every one of them at the same position.
		String[] refRTITables = { "organs", "facilities", "studyareas" };

		String[] refColumns = { "organ_num", "FacilityID", "StudyAreaID" };

		String[] organsColumns = { "organ_num", "organ_name", "cas_list" };
		String[] organsColumnsTypes = { "tinyint", "varchar(80)", "text" };
		
		// These are positional values for the id-0 row. Their count and order must match the
		// table's columns because the INSERT below lists no column names: 3 values for organs, 6
		// for facilities and 3 for study areas. A table copied from its source must line up with
		// them as well.
		String organs0Row = "0, \"All organs\", \"All\"";

		String[] facilityColumns = { "FacilityID", "FacilityName",
				"LocationDescription", "Latitude", "Longitude", "StudyAreaID" };
		String[] facilityColumnsTypes = { "smallint(5) unsigned",
				"varchar(80)", "varchar(120)", "float", "float",
				"smallint(5) unsigned" };
		String facility0Row = "0, \"All Facilities\",\"\" ,0 , 0, 0";

		String[] studyAreasColumns = { "StudyAreaID", "StudyAreaName",
				"LocationDescription" };
		String[] studyAreaColumnTypes = { "smallint(5) unsigned",
				"varchar(80)", "varchar(120)" };
		String studyArea0Row = "0, \"All Study Areas\", \"\" ";

		String[] query0Row = { organs0Row, facility0Row, studyArea0Row };

		String query = "";

		String[][] queryColumns = { organsColumns, facilityColumns,
				studyAreasColumns };
		String[][] queryColumnTypes = { organsColumnsTypes,
				facilityColumnsTypes, studyAreaColumnTypes };

		try {
			// On every construction each dave_ table is first passed to deleteTable. It is then
			// filled by copyTable from its source table when that exists, or by createTable with
			// the names and types at the same index.
			for (int i = 0; i < refDAVETables.length; i++) {

				DBManager.deleteTable(selDbName, refDAVETables[i]);

				if (DBManager.isTableExist(selDbName, refRTITables[i])) {

					DBManager.copyTable(selDbName, refRTITables[i],
							refDAVETables[i]);

				} else {
					
					DBManager.createTable(selDbName, refDAVETables[i],
							queryColumns[i], queryColumnTypes[i], null, false);

				}
			}

			// This second pass starts only after all three tables are in place. For each table it
			// looks for a row whose id column (refColumns[i]) equals 0 and inserts the matching
			// query0Row entry only when none exists, so a copied table that already has an id-0
			// row keeps its own.
			for (int i = 0; i < refDAVETables.length; i++) {

				query = "SELECT * FROM " + refDAVETables[i] + " WHERE "
						+ refColumns[i] + "=0";

				Connection con = null;
				Statement statement = null;
				ResultSet rs = null;

				try {
				con = DBManager.openConnection(selDbName);
				statement = con.createStatement();
				rs = statement.executeQuery(query);

				rs.beforeFirst();

				// When next() returns false, no row matched id 0, so the "all" row is added
				// through the same statement.
				if (!rs.next()) {

					String insertQuery = "INSERT INTO " + refDAVETables[i]
							+ " VALUES (" + query0Row[i] + ")";

					System.out.println("insertQuery=" + insertQuery);
					statement.execute(insertQuery);
				}
				} finally {
					if (rs != null) rs.close();
					if (statement != null) statement.close();
				}

			}

		} catch (Exception e) {
			// Any failure in either pass, whether from DBManager or JDBC, is reported with this
			// fixed message, which the constructor passes on to its caller.
			throw new Exception("Error in copying tables related to "
					+ "metrics databases.");
		}
	}
	

}
