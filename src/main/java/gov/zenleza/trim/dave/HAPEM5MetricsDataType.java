/*
 * Builds, for one chosen HAPEM5 metric, the ordered list of dimensions that describe how its data
 * can be analysed. The constructor passes the metric's long name to createHAPEM5Metrics, which
 * matches it against the long-name constants and takes the single matching branch. Each branch
 * calls getUnits and DBManager.getDbInfo with the metric's short code against the metrics table.
 * It then appends one DependentVariable, built from the metric's paired option and location
 * arrays, followed by IndependentVariable entries, and getDims hands that list back. Two lazily
 * built static maps translate between the short codes and the long display names.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * This handles the creation of different type of dependent and independent
 * variables for the HAPEM5 Metrics available from the Visualization and
 * Results Management System (VARMS) database. Metrics of the risks calculated
 * using the Hazardous Air Pollutants Exposure Model version5 (HAPEM5) are
 * stored in the VARMS database and this class handles the creation of the
 * metrics data type for the Multidimensional Analysis and Visualization Engine
 * (MAVEN).
 */
public class HAPEM5MetricsDataType {
    /**
     * These long names are compared with equals in createHAPEM5Metrics and are stored as values
     * and keys in the two static maps. Editing one string therefore changes which metricType
     * selects a branch and what the maps return. The match is exact and case-sensitive.
     */
    public static final String ACR = "Annualized Cancer Risk";
    public static final String LCR = "Lifetime Cancer Risk for LT_RP(70 yrs)";
    public static final String RBF = "Risk Bin Freq. Count";
    public static final String PRD = "Pop.-weighted Risk Freq. Distn.";
    public static final String SCI = "Statistical Cancer Incidence";
    public static final String AHQ = "Annualized Hazard Quotient";
    public static final String PAHQ = "Percentile Annual Non-cancer Hazard Quotient";
    public static final String HBF = "Hazard Bin Freq. Count";
    public static final String PHD = "Pop.-weighted Hazard Distn.";
    public static final String HQL = "Hazard Quotient for LT_RP";
    public static final String MAX_HQL = "Greatest 7-year Hazard Quotient for LT_RP";
    public static final String PHDL = "Pop.-weighted Hazard Distn. for LT_RP";
    public static final String PHD7L = "Pop.-weighted Hazard Distn. for Greatest 7-year HQ for LT_RP";
    public static final String HBFL = "Hazard Bin Freq. Count for LT_RP";
    public static final String HBF7L = "Hazard Bin Freq. Count for Greatest 7-year HQ for LT_RP";
    /**
     * Each *_OPTIONS array has as many entries as the *_LOCATIONS array of the same metric, and
     * the two are passed together to DependentVariable in the same order. For PRD, index 1 pairs
     * "Lifetime Risk" with "prd.risk_value", and index 5 pairs "Rank" with "prd.rank".
     */
    public static final String[] ACR_OPTIONS = { "Annual Risk" };
    public static final String[] LCR_OPTIONS = { "Lifetime Risk" };
    public static final String[] RBF_OPTIONS = { "Num. of People" };
    /**
     * PRD, PHD, PHDL and PHD7L offer six value choices each, SCI offers two, and every other
     * metric offers exactly one.
     */
    public static final String[] PRD_OPTIONS = { "Num. of People",
            "Lifetime Risk", "Pct. of Population", "Cum. Percentile",
            "Cum. Percentile(w/o Pop.)", "Rank" };
    public static final String[] SCI_OPTIONS = { "Annual Cancer Incidences",
            "Cancer Incidences" };
    public static final String[] AHQ_OPTIONS = { "Annual HQ/HI" };
    public static final String[] PAHQ_OPTIONS = { "Lifetime HQ/HI" };
    public static final String[] HBF_OPTIONS = { "Num. of People" };
    public static final String[] HBFL_OPTIONS = { "Num. of People" };
    public static final String[] HBF7L_OPTIONS = { "Num. of People" };
    public static final String[] PHD_OPTIONS = { "Num. of People",
            "Lifetime HQ/HI", "Pct. of Population", "Cum. Percentile",
            "Cum. Percentile(w/o Pop.)", "Rank" };
    /**
     * PHDL and PHD7L repeat PHD's labels word for word, so the three distribution metrics present
     * the same six choices to the user.
     */
    public static final String[] PHDL_OPTIONS = { "Num. of People",
            "Lifetime HQ/HI", "Pct. of Population", "Cum. Percentile",
            "Cum. Percentile(w/o Pop.)", "Rank" };
    public static final String[] PHD7L_OPTIONS = { "Num. of People",
            "Lifetime HQ/HI", "Pct. of Population", "Cum. Percentile",
            "Cum. Percentile(w/o Pop.)", "Rank" };
    public static final String[] HQL_OPTIONS = { "Chronic HQ" };
    public static final String[] MAX_HQL_OPTIONS = { "Max. Chronic HQ" };
    /**
     * Every location is written as prefix.column. The metrics below share some of these, so
     * several metrics differ only in the short code used for their unit and description lookups.
     */
    public static final String[] ACR_LOCATIONS = { "acr_risk.risk_value" };
    public static final String[] LCR_LOCATIONS = { "lcr.risk_value" };
    public static final String[] RBF_LOCATIONS = { "rbf.num_people" };
    public static final String[] PRD_LOCATIONS = { "prd.num_people",
            "prd.risk_value", "prd.percentage", "prd.cum_percentile",
            "prd.hsect_cum_percentile", "prd.rank" };
    /**
     * SCI's two options read two different columns under the same sci prefix: sci_ann for the
     * annual figure and sci_nyrs for the other.
     */
    public static final String[] SCI_LOCATIONS = { "sci.sci_ann",
            "sci.sci_nyrs" };
    public static final String[] AHQ_LOCATIONS = { "ahq_risk.risk_value" };
    public static final String[] PAHQ_LOCATIONS = { "pahq.risk_value" };
    public static final String[] HBF_LOCATIONS = { "hbf.num_people" };
    /**
     * HBFL and HBF7L point at the same hbf.num_people column as HBF.
     */
    public static final String[] HBFL_LOCATIONS = { "hbf.num_people" };
    public static final String[] HBF7L_LOCATIONS = { "hbf.num_people" };
    public static final String[] PHD_LOCATIONS = { "phd.num_people",
            "phd.risk_value", "phd.percentage", "phd.cum_percentile",
            "phd.hsect_cum_percentile", "phd.rank" };
    /**
     * PHDL and PHD7L repeat PHD's six phd.* columns in the same order, keeping them aligned with
     * the shared labels above.
     */
    public static final String[] PHDL_LOCATIONS = { "phd.num_people",
            "phd.risk_value", "phd.percentage", "phd.cum_percentile",
            "phd.hsect_cum_percentile", "phd.rank" };
    public static final String[] PHD7L_LOCATIONS = { "phd.num_people",
            "phd.risk_value", "phd.percentage", "phd.cum_percentile",
            "phd.hsect_cum_percentile", "phd.rank" };
    /**
     * HQL and MAX_HQL each read a single risk_value column, under the prefixes hq_l and max7hq_l
     * respectively.
     */
    public static final String[] HQL_LOCATIONS = { "hq_l.risk_value" };
    public static final String[] MAX_HQL_LOCATIONS = { "max7hq_l.risk_value" };

    /**
     * Filled only by the constructor. When a branch matches, element 0 is the DependentVariable
     * and every later element is an IndependentVariable. When the metric type matches no constant,
     * the list stays empty.
     */
    private Vector dims = new Vector();

    /**
     * Constructs a new object of this class.
     *
     * @param parent
     *            parent from where this constructor is called.
     * @param subType
     *            type of metrics data to be created.
     * @param dbName
     *            name of the database from where the metadata is retrieved.
     * @throws Exception
     *             if some error occurs.
     */
    public HAPEM5MetricsDataType(Component parent, String subType, String dbName)
            throws Exception {
        // Exceptions from the database lookups propagate out of the constructor, so no object is
        // produced in that case. An unrecognised metric type does not throw; it only shows a
        // warning and leaves dims empty.
        createHAPEM5Metrics(parent, subType, dbName);
    }

    /**
     * Returns the dependent and independent variables.
     *
     * @return the dependent and independent variables.
     */
    public Vector getDims() {
        // Returns the field itself rather than a copy, so callers that add or remove elements
        // change this object's list.
        return dims;
    }

    /**
     * Creates the metrics data type for the specified metric.
     *
     * @param parent
     *            parent from where this function is called.
     * @param metricType
     *            type of the metric to be created.
     * @param dbName
     *            name of the database from where the metadata is retrieved.
     * @throws Exception
     *             if some error occurs.
     */
    private void createHAPEM5Metrics(Component parent, String metricType,
            String dbName) throws Exception {
        // dv is built first in each branch because some IndependentVariable entries take it in
        // place of a lookup table: Persons, Gender and Start Years are built from dv plus a column
        // name. The other axes instead name a table and two columns, for example dave_chemicals
        // with ChemName and chemical_num.
        DependentVariable dv;

        // A null metricType throws NullPointerException here, before any branch runs. The
        // constants are all distinct, so at most one branch is taken, and the chain is tested top
        // to bottom.
        if (metricType.equals(ACR)) {
            // The arguments are evaluated left to right, so getUnits queries the metrics table for
            // code "acr" before getDbInfo runs with the same code. getUnits receives a one-element
            // array and so returns a one-element array.
            dv = new DependentVariable(dbName, "Risk Metrics", ACR_OPTIONS,
                    ACR_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "acr" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "acr"));

            // Adding dv before any axis is what puts the dependent variable at index 0 of dims.
            dims.add(dv);
            // ACR and AHQ are the only metrics given a Persons axis, built from dv's person_num
            // column. Neither of them gets Gender, Race or Counties axes.
            dims.add(new IndependentVariable(dbName, "Persons", dv, "person_num"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
        } else if (metricType.equals(LCR)) {
            // LCR adds Home Sectors before Gender, unlike RBF, PRD and SCI. The order of these add
            // calls is the order of dims, so reordering them changes the list callers receive.
            dv = new DependentVariable(dbName, "Risk Metrics", LCR_OPTIONS,
                    LCR_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "lcr" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "lcr"));

            dims.add(dv);
            // Home Sectors comes from the sectors table with sectorName and hsect, the same triple
            // used by every branch that has this axis.
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
        } else if (metricType.equals(RBF)) {
            // RBF is the only risk metric with a Risk Bins axis, taken from the riskbins table
            // with max_value and bin_num. The hazard bin-frequency metrics below reuse that same
            // table.
            dv = new DependentVariable(dbName, "Risk Metrics", RBF_OPTIONS,
                    RBF_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "rbf" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "rbf"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            // In RBF, Risk Bins is added after Start Years, whereas the HBF, HBFL and HBF7L
            // branches add it before Start Years.
            dims.add(new IndependentVariable(dbName, "Risk Bins", "riskbins",
                    "max_value", "bin_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
        } else if (metricType.equals(PRD)) {
            // PRD and SCI build the same seven axes as each other: Gender, Race, Chemicals, Start
            // Years, Home Sectors, Source Types and Counties, in that order.
            dv = new DependentVariable(dbName, "Risk Metrics", PRD_OPTIONS,
                    PRD_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "prd" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "prd"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
        } else if (metricType.equals(SCI)) {
            // SCI passes one short code to getUnits although it has two options, so the returned
            // units array has length one while SCI_OPTIONS has two entries.
            dv = new DependentVariable(dbName, "Risk Metrics", SCI_OPTIONS,
                    SCI_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "sci" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "sci"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
        } else if (metricType.equals(AHQ)) {
            // AHQ and every hazard branch after it end with an Organs axis from dave_organs with
            // organ_name and organ_num. None of the risk branches above add that axis.
            dv = new DependentVariable(dbName, "Risk Metrics", AHQ_OPTIONS,
                    AHQ_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "ahq" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "ahq"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Persons", dv, "person_num"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(PAHQ)) {
            // This branch looks up units under code "lhq" but its description under "pahq", so the
            // two values come from different rows of the metrics table. The static maps pair PAHQ
            // with "pahq".
            dv = new DependentVariable(dbName, "Risk Metrics", PAHQ_OPTIONS,
                    PAHQ_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "lhq" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "pahq"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(HBF)) {
            // HBF, HBFL and HBF7L add the same eight axes in the same order, with Risk Bins before
            // Start Years. They differ only in the short code passed to the two lookups.
            dv = new DependentVariable(dbName, "Risk Metrics", HBF_OPTIONS,
                    HBF_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "hbf" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "hbf"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Risk Bins", "riskbins",
                    "max_value", "bin_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(HBFL)) {
            // Uses code "hbf_l" for both lookups, and its location array is the same as HBF's.
            dv = new DependentVariable(dbName, "Risk Metrics", HBFL_OPTIONS,
                    HBFL_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "hbf_l" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "hbf_l"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Risk Bins", "riskbins",
                    "max_value", "bin_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(HBF7L)) {
            // Uses code "hbf_7_l" for both lookups, and its location array is the same as HBF's.
            dv = new DependentVariable(dbName, "Risk Metrics", HBF7L_OPTIONS,
                    HBF7L_LOCATIONS, getUnits(dbName, "metrics",
                            "metric_desc", "units", new String[] { "hbf_7_l" }),
                    DBManager.getDbInfo(dbName, "metrics",
                            "description", "metric_desc", "hbf_7_l"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Risk Bins", "riskbins",
                    "max_value", "bin_num"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(PHD)) {
            // PHD, PHDL, PHD7L, HQL and MAX_HQL all add Gender, Race, Chemicals, Home Sectors,
            // Start Years, Source Types, Counties and Organs in that order. Between them they
            // differ only in the option, location and short-code arguments.
            dv = new DependentVariable(dbName, "Risk Metrics", PHD_OPTIONS,
                    PHD_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "phd" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "phd"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(PHDL)) {
            // Uses code "phd_l", which is also PHDL's key in the static maps.
            dv = new DependentVariable(dbName, "Risk Metrics", PHDL_OPTIONS,
                    PHDL_LOCATIONS, getUnits(dbName, "metrics",
                            "metric_desc", "units",
                            new String[] { "phd_l" }), DBManager.getDbInfo(
                                    dbName, "metrics", "description",
                                    "metric_desc", "phd_l"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(PHD7L)) {
            // Uses code "phd_7_l" for both lookups, with the same six phd.* locations as PHD.
            dv = new DependentVariable(dbName, "Risk Metrics", PHD7L_OPTIONS,
                    PHD7L_LOCATIONS, getUnits(dbName, "metrics",
                            "metric_desc", "units", new String[] { "phd_7_l" }),
                    DBManager.getDbInfo(dbName, "metrics",
                            "description", "metric_desc", "phd_7_l"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(HQL)) {
            // HQL's short code "hq_l" also appears as the prefix of its single location,
            // "hq_l.risk_value".
            dv = new DependentVariable(dbName, "Risk Metrics", HQL_OPTIONS,
                    HQL_LOCATIONS, getUnits(dbName, "metrics", "metric_desc",
                            "units", new String[] { "hq_l" }), DBManager
                            .getDbInfo(dbName, "metrics", "description",
                                    "metric_desc", "hq_l"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else if (metricType.equals(MAX_HQL)) {
            // MAX_HQL's short code "max7hq_l" likewise matches its location prefix,
            // "max7hq_l.risk_value".
            dv = new DependentVariable(dbName, "Risk Metrics",
                    MAX_HQL_OPTIONS, MAX_HQL_LOCATIONS, getUnits(dbName,
                            "metrics", "metric_desc", "units",
                            new String[] { "max7hq_l" }), DBManager.getDbInfo(
                                    dbName, "metrics", "description",
                                    "metric_desc", "max7hq_l"));

            dims.add(dv);
            dims.add(new IndependentVariable(dbName, "Gender", dv, "gender"));
            dims.add(new IndependentVariable(dbName, "Race", "races",
                    "ShortDesc", "RaceID"));
            dims.add(new IndependentVariable(dbName, "Chemicals",
                    "dave_chemicals", "ChemName", "chemical_num"));
            dims.add(new IndependentVariable(dbName, "Home Sectors", "sectors",
                    "sectorName", "hsect"));
            dims.add(new IndependentVariable(dbName, "Start Years", dv,
                    "year_num"));
            dims.add(new IndependentVariable(dbName, "Source Types",
                    "sourcetypes", "SourceTypeName", "SourceTypeID"));
            dims.add(new IndependentVariable(dbName, "Counties",
                    "dave_counties", "county_name", "county_id"));
            dims.add(new IndependentVariable(dbName, "Organs", "dave_organs",
                    "organ_name", "organ_num"));
        } else {
            // 2 is the warning message type
            DefaultUserInteractor.get().notify(parent, "Error",
                    "Please select the metrics type", 2);
        }
    }

    /**
     * Returns the units of the given metric options, looked up in the given
     * table.
     * 
     * @param dbName
     *            name of the database from where the metadata is retrieved.
     * @param table
     *            name of the table from where the unit is retrieved.
     * @param optionCol
     *            the column name that holds the metric options.
     * @param unitCol
     *            the column name from where the units are retrieved.
     * @param options
     *            metric options whose units are to be retrieved.
     * @return units of the given options; null where no unit was found.
     * @throws Exception
     *             if some error occurs.
     */
    public String[] getUnits(String dbName, String table, String optionCol,
            String unitCol, String[] options) throws Exception {
        // The array starts as all nulls, so any option with no matching row keeps null in its
        // slot. An empty options array yields an empty result, and the statement is prepared but
        // never executed.
        String[] units = new String[options.length];
        ResultSet rs = null;
        // Opens the connection before the SQL text is built, so a failure to connect throws before
        // any query is attempted.
        Connection conn = DBManager.openConnection(dbName);
        // Table and column names cannot be bound as parameters, so they are written into the SQL
        // text, and only the option value is bound through the placeholder. With the arguments
        // used above, the text becomes SELECT units FROM metrics WHERE metric_desc = ?.
        StringBuffer sb = new StringBuffer("SELECT ");
        sb.append(unitCol);
        sb.append(" FROM ");
        sb.append(table);
        sb.append(" WHERE ");
        sb.append(optionCol);
        sb.append(" = ?");
        // One prepared statement is reused for every option, and only parameter 1 changes between
        // executions.
        PreparedStatement statement = conn.prepareStatement(sb.toString());
        for (int i = 0; i < options.length; i++) {
            statement.setString(1, options[i]);
            // Each execution returns a fresh ResultSet, and rs is overwritten on every pass of the
            // loop.
            rs = statement.executeQuery();
            // Only the first matching row is read, so if several rows share the same option value,
            // the later rows are ignored. The value is fetched by unitCol, which is the one column
            // the query selects.
            if (rs.next()) {
                units[i] = rs.getString(unitCol);
            }
        }
        // The result has the same length and order as options. For { "acr" } it holds either that
        // row's units value or null.
        return units;
    }

    /**
     * Cache for getLongMetricFor. It stays null until the first call builds it.
     */
    private static HashMap shortToLongMetricMap = null;

    /**
     * Returns the long name (more user-friendly) for a given short name
     * (better for queries) for this metric.
     * @param shortName short name for the metric for which long name is sought
     * @return long name for the given short name
     */
    public static String getLongMetricFor(String shortName) {
        // After the first call, the existing map answers directly. A short name that is not one of
        // the fifteen keys returns null, because HashMap.get yields null for a missing key.
        if (shortToLongMetricMap != null)
            return (String) shortToLongMetricMap.get(shortName);
        // The initial capacity of 10 is below the fifteen entries added; HashMap resizes itself as
        // the puts proceed.
        shortToLongMetricMap = new HashMap(10);
        // The keys are the short codes used by createHAPEM5Metrics, except that PAHQ is keyed by
        // "pahq" only. For example, getLongMetricFor("hq_l") returns HQL, the string "Hazard
        // Quotient for LT_RP".
        shortToLongMetricMap.put("acr", ACR);
        shortToLongMetricMap.put("lcr", LCR);
        shortToLongMetricMap.put("rbf", RBF);
        shortToLongMetricMap.put("prd", PRD);
        shortToLongMetricMap.put("sci", SCI);
        shortToLongMetricMap.put("ahq", AHQ);
        shortToLongMetricMap.put("pahq", PAHQ);
        shortToLongMetricMap.put("hbf", HBF);
        shortToLongMetricMap.put("phd", PHD);
        shortToLongMetricMap.put("hq_l", HQL);
        shortToLongMetricMap.put("max7hq_l", MAX_HQL);
        shortToLongMetricMap.put("hbf_l", HBFL);
        shortToLongMetricMap.put("hbf_7_l", HBF7L);
        shortToLongMetricMap.put("phd_l", PHDL);
        shortToLongMetricMap.put("phd_7_l", PHD7L);

        // Reached only on the first call, which builds the map and answers from it in the same
        // step.
        return (String) shortToLongMetricMap.get(shortName);
    }

    /**
     * Cache for getShortMetricFor. It holds the inverse of shortToLongMetricMap and is likewise
     * built on the first call.
     */
    private static HashMap longToShortMetricMap = null;

    /**
     * Returns the short name (better for queries) for a given long name (more
     * user-friendly) for this metric.
     * 
     * @param longName
     *            long name for the metric for which the short name is sought
     * @return short name for the given long name
     */
    public static String getShortMetricFor(String longName) {
        // Keys are matched by string content through equals and hashCode, not by identity. For
        // example, getShortMetricFor(PHD7L) returns "phd_7_l", and any string that is not one of
        // the fifteen long names returns null.
        if (longToShortMetricMap != null)
            return (String) longToShortMetricMap.get(longName);
        longToShortMetricMap = new HashMap(10);
        // These fifteen pairs mirror those in getLongMetricFor. Adding a metric means adding a
        // constant, an entry in both maps and a branch in createHAPEM5Metrics, or the conversions
        // and the dims construction will disagree.
        longToShortMetricMap.put(ACR, "acr");
        longToShortMetricMap.put(LCR, "lcr");
        longToShortMetricMap.put(RBF, "rbf");
        longToShortMetricMap.put(PRD, "prd");
        longToShortMetricMap.put(SCI, "sci");
        longToShortMetricMap.put(AHQ, "ahq");
        longToShortMetricMap.put(PAHQ, "pahq");
        longToShortMetricMap.put(HBF, "hbf");
        longToShortMetricMap.put(PHD, "phd");
        longToShortMetricMap.put(HQL, "hq_l");
        longToShortMetricMap.put(MAX_HQL, "max7hq_l");
        longToShortMetricMap.put(HBFL, "hbf_l");
        longToShortMetricMap.put(HBF7L, "hbf_7_l");
        longToShortMetricMap.put(PHDL, "phd_l");
        longToShortMetricMap.put(PHD7L, "phd_7_l");

        // Reached only on the first call, after the map has been filled.
        return (String) longToShortMetricMap.get(longName);
    }
}
