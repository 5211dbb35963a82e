/*
 * Builds the full parameter set for a ThreeCompartmentSolver and assigns it straight into the
 * solver's fields. It combines fixed biota, chemical and geophysical constants with a time series
 * read from a tab-separated file. The constructor runs the loading steps in a fixed order because
 * the derived parameters built last take solver fields filled by the earlier steps. Reading the
 * time series also fills timeArray, in hours relative to the first row, and dataRows. The caller
 * reads both back through getters to choose the solve times. Read failures are printed to standard
 * error and make the row count 0.
 */
package anl.three_compartment_model;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODETimeSeriesParameter;
import anl.three_compartment_model.derived_parameters.AbwiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.CeiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.EiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.FipODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.HawODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.HbwiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.HwaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KawODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KgODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwbiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.Qa_inODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.ScaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.Ua_starODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.VaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.Wi_ODEDerivedParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Load ODE model parameter data
 */
public class ODEParameterLoader {
    /**
     * Kept only as a reference. Each loader method works on the solver passed to it as an
     * argument.
     */
    ThreeCompartmentSolver solver;
    int dataRows = 0;
    /**
     * Absolute time of the first data row in hours since the epoch. Later rows are stored as
     * offsets from this value.
     */
    double refTime = 0;
    /**
     * Ends with one extra padding entry, so its length is dataRows + 1 after a successful load.
     */
    double[] timeArray = new double[0];

    /**
     * Constructor
     * 
     * @param _solver
     */
    public ODEParameterLoader(ThreeCompartmentSolver _solver) {
        solver = _solver;
        // Biota is loaded first and does not depend on the solver. The non-biota derived
        // parameters go last because they read Hmix, Awa, U10, T, Haw_unit, z0, L, fetch, Scw and
        // nu_a, which the chemical, geo and time-series loaders fill.
        solver.setBiotaParameters(loadBiotaData());
        loadChemData(_solver);
        loadGeoData(_solver);
        dataRows = loadTimeSeriesData(_solver);
        initializeNotBiotaDerivedParameters(_solver);
    }

    /**
     * Convert input time data to double value for test data
     * 
     * @param _year
     * @param _month
     * @param _day
     * @param _hour
     * @return time in hours
     */
    private double convertTime(double _year, double _month, double _day, double _hour) {
        // Two-digit years are first read as 20xx and fall back to 19xx if that date is after the
        // current clock. For example, 95 gives 2095, which is in the future, so it becomes 1995,
        // while 5 stays 2005.
        Calendar current = Calendar.getInstance();
        // Input months are 1-based, GregorianCalendar months are 0-based
        GregorianCalendar process = new GregorianCalendar((int) _year + 2000, (int) _month - 1, (int) _day,
                (int) _hour, 0);
        if (current.before(process)) {
            process = new GregorianCalendar((int) _year + 1900, (int) _month - 1, (int) _day, (int) _hour,
                    0);
        }
        Date processDate = process.getTime();
        // Date.getTime returns milliseconds since the epoch for the date built in the default time
        // zone. Dividing by 1000 and then by 3600 gives hours, so a two-hour gap between rows
        // becomes 2.0.
        double processTime = processDate.getTime();

        // Convert from milliseconds to seconds to hours
        processTime = processTime / 1000;
        processTime = processTime / 3600;
        return processTime;
    }

    /**
     * Get number of input data rows
     * 
     * @return number of rows
     */
    public int getDataRows() {
        return dataRows;
    }

    /**
     * Get the array of time values
     * 
     * @return time values
     */
    public double[] getTimeArray() {
        return timeArray;
    }

    /**
     * Initialize non biota derived parameter. This cannot be done in the
     * <code>loadChemData</code> methods because some parameters are themselves
     * chemical and geo data dependent. This does NOT include biota parameters.
     * 
     * @param _solver
     * @return boolean - always false
     */
    public boolean initializeNotBiotaDerivedParameters(ThreeCompartmentSolver _solver) {
        // Nothing ever sets this, so the method always returns false.
        boolean result = false;

        // Hmix and U10 come from the time series and Awa from the geo data, so this must run after
        // loadGeoData and loadTimeSeriesData.
        _solver.Qa_in = new Qa_inODEDerivedParameter(_solver.Hmix, _solver.Awa, _solver.U10);
        // Outflow shares the same object as inflow, so the two stay equal at every time.
        _solver.Qa_out = _solver.Qa_in;
        _solver.Haw = new HawODEDerivedParameter(_solver.Haw_unit, _solver.T);
        _solver.Va = new VaODEDerivedParameter(_solver.Hmix, _solver.Awa);

        _solver.Sca = new ScaODEDerivedParameter(_solver.T);
        _solver.Hwa = new HwaODEDerivedParameter(_solver.Haw_unit, _solver.T);
        _solver.Ua_star = new Ua_starODEDerivedParameter(_solver.U10, _solver.z0, _solver.L);
        // Built after Ua_star and Sca because it takes both as inputs, and kw likewise needs
        // Ua_star.
        _solver.kg = new KgODEDerivedParameter(_solver.Ua_star, _solver.z0, _solver.Sca, _solver.U10,
                _solver.nu_a);
        _solver.kw = new KwODEDerivedParameter(_solver.Ua_star, _solver.fetch, _solver.Scw, _solver.U10);
        // Combines the two transfer coefficients already built just above with the Henry-law
        // parameters, so these two lines must stay after kg, kw, Hwa and Haw.
        _solver.Kaw = new KawODEDerivedParameter(_solver.kg, _solver.kw, _solver.Hwa);
        _solver.Kwa = new KwaODEDerivedParameter(_solver.kg, _solver.kw, _solver.Haw);
        return result;
    }

    /**
     * Add a new value to the array by copying old values to a new array
     * 
     * @param _value
     * @param _array
     * @return the new array
     */
    private double[] insertNewArrayValue(double _value, double[] _array) {
        int i = _array.length;
        // Each append copies the whole array, so loading n rows does work that grows with n
        // squared. An empty array works: length 0 gives the one-element array {value}.
        double[] newVals = new double[i + 1];
        System.arraycopy(_array, 0, newVals, 0, i);
        newVals[i] = _value;
        return newVals;
    }

    /**
     * Load biota data and initial conditions
     * 
     * @return BiotaParameters array
     */
    public BiotaParameters[] loadBiotaData() {
        // Two fish groups with fixed values. Index 0 has M = 0 and a starting weight Woi of 1 g,
        // and index 1 has M = 1 and Woi of 25 g.
        BiotaParameters[] _biota = new BiotaParameters[2];

        _biota[0] = new BiotaParameters();
        _biota[0].setM(new ODEConstantParameter("M", "none", 0));
        _biota[0].a_bi = new ODEConstantParameter("a_bi", "none", 0.021);
        _biota[0].b_bi = new ODEConstantParameter("b_bi", "none", 0.722);
        _biota[0].c_bi = new ODEConstantParameter("c_bi", "none", 0.04);
        _biota[0].d_bi = new ODEConstantParameter("d_bi", "none", 0.25);
        _biota[0].Woi = new ODEConstantParameter("Woi", "g", 1);
        _biota[0].f_Li = new ODEConstantParameter("f_Li", "none", 0.07);
        _biota[0].alpha_fi = new ODEConstantParameter("alpha_fi", "none", 0.84);
        _biota[0].s1i = new ODEConstantParameter("s1i", "cm^2/gm^s2i", 36.51);
        _biota[0].s2i = new ODEConstantParameter("s2i", "none", 0.93);
        _biota[0].rho_1i = new ODEConstantParameter("rho_1i", "cm^2/(g m^2)", 35.4);
        _biota[0].rho_2i = new ODEConstantParameter("rho_2i", "none", -0.041);
        // Assigned directly rather than through setCbi, so Cbi_p of group 0 stays null.
        _biota[0].Cbi = new ODEDependentVariable("Cbi", "gmol toxin / g fish", 0);
        _biota[0].rho_bi = new ODEConstantParameter("rho_bi", "g fish/m^3 fish", 1000000);

        _biota[1] = new BiotaParameters();
        _biota[1].M = new ODEConstantParameter("M", "none", 1);
        _biota[1].a_bi = new ODEConstantParameter("a_bi", "none", 0.043);
        _biota[1].b_bi = new ODEConstantParameter("b_bi", "none", 0.351);
        _biota[1].c_bi = new ODEConstantParameter("c_bi", "none", 0.04);
        _biota[1].d_bi = new ODEConstantParameter("d_bi", "none", 0.25);
        _biota[1].Woi = new ODEConstantParameter("Woi", "g", 25);
        _biota[1].f_Li = new ODEConstantParameter("f_Li", "none", 0.09);
        _biota[1].alpha_fi = new ODEConstantParameter("alpha_fi", "none", 0.745);
        _biota[1].s1i = new ODEConstantParameter("s1i", "cm^2/gm^s2i", 2.4);
        _biota[1].s2i = new ODEConstantParameter("s2i", "none", 1.03);
        _biota[1].rho_1i = new ODEConstantParameter("rho_1i", "cm^2/(g m^2)", 27.5);
        _biota[1].rho_2i = new ODEConstantParameter("rho_2i", "none", -0.064);
        _biota[1].Cbi = new ODEDependentVariable("Cbi", "gmol toxin / kg fish", 0);
        // Group 1's Cbi_p refers to group 0's own Cbi object, so any change to group 0's
        // concentration is seen here.
        _biota[1].Cbi_p = _biota[0].Cbi;
        _biota[1].rho_bi = new ODEConstantParameter("rho_bi", "g fish/m^3 fish", 1000000);

        // Constants shared in value by both groups, but each group gets its own instances. The
        // derived parameters are then built in dependency order.
        for (int i = 0; i < 2; i++) {
            _biota[i].XIbi = new ODEConstantParameter("XIbi", "none", 1);
            _biota[i].k_bi_r = new ODEConstantParameter("k_bi_r", "1/h", 0);
            _biota[i].Dow = new ODEConstantParameter("Dow", "cm^2/s", 8e-06);
            _biota[i].delta_P = new ODEConstantParameter("delta_p", "g/s^2 cm", 25);
            _biota[i].mu_w = new ODEConstantParameter("mu_w", "g/(cm s)", 0.01);
            _biota[i].Kow = new ODEConstantParameter("Kow", "none", 691.8309709);
            _biota[i].Koc = new ODEConstantParameter("Koc", "none", 331.1311215);
            /* DERIVED Parameters */
            _biota[i].Wi = new Wi_ODEDerivedParameter(_biota[i].Woi, _biota[i].a_bi, _biota[i].b_bi);
            _biota[i].Fi_p = new FipODEDerivedParameter(_biota[i].Wi, _biota[i].a_bi, _biota[i].b_bi,
                    _biota[i].c_bi, _biota[i].d_bi, _biota[i].alpha_fi);
            // The cast depends on Fi_p having been assigned a FipODEDerivedParameter on the
            // previous line. Cei's cast of Hbwi depends on the same kind of ordering.
            _biota[i].Ei = new EiODEDerivedParameter((FipODEDerivedParameter) _biota[i].Fi_p,
                    _biota[i].alpha_fi);
            _biota[i].Kwbi = new KwbiODEDerivedParameter(_biota[i].Wi, _biota[i].Dow, _biota[i].mu_w,
                    _biota[i].rho_1i, _biota[i].rho_2i, _biota[i].delta_P);
            _biota[i].Abwi = new AbwiODEDerivedParameter(_biota[i].Wi, _biota[i].s1i, _biota[i].s2i);
            _biota[i].Hbwi = new HbwiODEDerivedParameter(_biota[i].Kow, _biota[i].f_Li);
            // Cei reads the group's Cbi, so it follows the concentration that the solver changes.
            _biota[i].Cei = new CeiODEDerivedParameter((HbwiODEDerivedParameter) _biota[i].Hbwi,
                    _biota[i].Cbi, _biota[i].Koc, _biota[i].f_Li);

        }

        return _biota;
    }

    /**
     * Load chemical properties into the solver
     * 
     * @param _solver
     * @return boolean - false if not successful
     */
    public boolean loadChemData(ThreeCompartmentSolver _solver) {
        boolean result = false;

        // The initial concentrations equal the inflow concentrations Ca_in and Cw_in.
        // ThreeCompartmentMain uses the same numbers to set the initial amounts.
        _solver.Ca = new ODEDependentVariable("Ca", "gmol/m^3", 151000);
        _solver.Cw = new ODEDependentVariable("Cw", "gmol/m^3", 5630);
        _solver.Ca_in = new ODEConstantParameter("Ca_in", "gmol/m^3", 151000);
        _solver.XIa = new ODEConstantParameter("XIa", "none", 1);
        _solver.ka_r = new ODEConstantParameter("ka_r", "1/h", 0.00173);
        _solver.Haw_unit = new ODEConstantParameter("Haw_unit", "Pa m^3/mol", 363);
        _solver.Scw = new ODEConstantParameter("Scw", "none", 11900);
        _solver.Cw_in = new ODEConstantParameter("Cw_in", "gmol/m^3", 5630);
        _solver.XIw = new ODEConstantParameter("XIw", "none", 1);
        _solver.kw_r = new ODEConstantParameter("kw_r", "1/h", 0.000265);

        // Always true, because nothing here can fail.
        result = true;
        return result;
    }

    /**
     * Load geo-physical properties into the solver
     * 
     * @param _solver
     * @return boolean - false if not successful
     */
    public boolean loadGeoData(ThreeCompartmentSolver _solver) {
        boolean result = false;

        _solver.Aaw = new ODEConstantParameter("Aaw", "m^2", 5.78e10);
        _solver.Awa = new ODEConstantParameter("Awa", "m^2", 5.78e10);
        _solver.Lambda_g = new ODEConstantParameter("Lambda_g", "none", 1);
        _solver.Sa = new ODEConstantParameter("Sa", "gmol/h", 0);
        _solver.z0 = new ODEConstantParameter("z0", "m", 0.05);
        _solver.fetch = new ODEConstantParameter("fetch", "m", 50);
        _solver.nu_a = new ODEConstantParameter("nu_a", "m^2/h", 0.0526);

        _solver.Vw = new ODEConstantParameter("Vw", "m^3", 4.74e+12);
        _solver.Qw_in = new ODEConstantParameter("Qw_in", "m^3/h", 2.92e+06);
        _solver.Qw_out = new ODEConstantParameter("Qw_out", "m^3/h", 2.92e+06);
        _solver.Sw = new ODEConstantParameter("Sw", "gmol/h", 0);

        // Always true, like loadChemData.
        result = true;
        return result;
    }

    /**
     * Load all the time variant data about the lake from control file
     * 
     * @param _solver
     * @return int - number of rows, 0 if failed
     */
    public int loadTimeSeriesData(ThreeCompartmentSolver _solver) {
        int count = 0;
        double[] U10Array = new double[0];
        double[] TArray = new double[0];
        double[] HmixArray = new double[0];
        double[] LArray = new double[0];
        double[] RhatArray = new double[0];

        /* Load the time series parameters */
        String rootDir = System.getProperty("rootdir");
        // The file is looked up in the directory named by the rootdir system property.
        String fname = rootDir + File.separator + "pilot1TimeSeries.txt";
        BufferedReader fp;
        String line;
        try {
            fp = new BufferedReader(new FileReader(fname));
            line = null;
        } catch (IOException e) {
            System.err
                    .println("ODEParameterLoader IOException in loading time series parameters: " + fname); //$NON-NLS-1$
            System.err.println(e.getMessage());
            return 0;
        }
        try {
            double year = 0;
            double month = 0;
            double day = 0;
            double hour = 0;
            // Skip the header line
            line = fp.readLine();
            while ((line = fp.readLine()) != null) {
                // Only tabs and line-break characters separate fields, so a value containing
                // spaces stays as one token.
                StringTokenizer tokenizer = new StringTokenizer(line, "\t\n\r\f");
                double readValue;
                // Each row needs 11 fields: a discarded label, year, month, day, hour, U10, T, one
                // skipped value, Hmix, L and Rhat. A missing field or a non-numeric field raises
                // an unchecked exception that the IOException handler below does not catch.
                tokenizer.nextToken(); // Discard the first column
                year = Double.parseDouble(tokenizer.nextToken());
                month = Double.parseDouble(tokenizer.nextToken());
                day = Double.parseDouble(tokenizer.nextToken());
                hour = Double.parseDouble(tokenizer.nextToken());
                // Hours must be in the range 1 to 24, so hour 0 is rejected.
                if (year == 0 || month <= 0 || month > 12 || day <= 0 || day > 31 || hour <= 0
                        || hour >= 25) {
                    // Thrown as an IOException so that the catch below reports the offending line
                    // and returns 0.
                    throw new java.io.IOException(
                            "Time reading is not correct: -year=" + year + " -month=" + month + " -day=" + day
                                    + " -hour=" + hour); //$NON-NLS-1$
                }
                readValue = this.convertTime(year, month, day, hour);
                // The first row becomes time 0 and later rows are hours since it. For example,
                // rows at 01:00 and 03:00 on the same day give timeArray values of 0 and 2.
                if (count == 0) {
                    // Initialize the reference time first time through
                    refTime = readValue;
                    readValue = 0;
                } else {
                    // For all other iterations just subtract the time
                    // difference from reference time.
                    readValue = readValue - refTime;
                }
                this.timeArray = this.insertNewArrayValue(readValue, timeArray);
                readValue = Double.parseDouble(tokenizer.nextToken());
                U10Array = this.insertNewArrayValue(readValue, U10Array);
                readValue = Double.parseDouble(tokenizer.nextToken());
                TArray = this.insertNewArrayValue(readValue, TArray);
                // This reads the column between T and Hmix. The next statement overwrites it, so
                // that column is never stored.
                readValue = Double.parseDouble(tokenizer.nextToken());
                // Discard the previous value
                readValue = Double.parseDouble(tokenizer.nextToken());
                // Now do the Hmix data
                HmixArray = this.insertNewArrayValue(readValue, HmixArray);
                readValue = Double.parseDouble(tokenizer.nextToken());
                LArray = this.insertNewArrayValue(readValue, LArray);
                readValue = Double.parseDouble(tokenizer.nextToken());
                RhatArray = this.insertNewArrayValue(readValue, RhatArray);
                count++;
            }
        } catch (IOException e) {
            System.err.println("ODEParameterLoader error reading " + fname); //$NON-NLS-1$
            System.err.println("Attempting to read record: " + line); //$NON-NLS-1$
            System.err.println(e.getMessage());
            return 0;
        }
        /*
         * Pad the end of each array with an arbitrarily high time value and
         * the last values. This handles picking up a parameter near the end
         * of the series where T+deltaT is beyond the final value in the time
         * series array.
         */
        timeArray = this.insertNewArrayValue(1e16, timeArray);
        U10Array = this.insertNewArrayValue(U10Array[U10Array.length - 1], U10Array);
        TArray = this.insertNewArrayValue(TArray[TArray.length - 1], TArray);
        HmixArray = this.insertNewArrayValue(HmixArray[HmixArray.length - 1], HmixArray);
        LArray = this.insertNewArrayValue(LArray[LArray.length - 1], LArray);
        RhatArray = this.insertNewArrayValue(RhatArray[RhatArray.length - 1], RhatArray);

        // Create the time series parameters and add them to solver
        _solver.U10 = new ODETimeSeriesParameter("U10", "m/hr", "Linear", timeArray, U10Array);
        _solver.T = new ODETimeSeriesParameter("T", "degrees C", "Linear", timeArray, TArray);
        _solver.Hmix = new ODETimeSeriesParameter("Hmix", "m", "Linear", timeArray, HmixArray);
        _solver.L = new ODETimeSeriesParameter("L", "m", "Linear", timeArray, LArray);
        _solver.Rhat = new ODETimeSeriesParameter("Rhat", "m/h", "LastValue", timeArray, RhatArray);
        // Counts only the real rows, not the padding row, so callers that loop to this count never
        // use the sentinel time.
        return count;
    }
}
