/*
 * Holds the user's inhalation risk metrics selections in one string-keyed map and turns them into
 * a plain-text control file. Scenario parameters come in through specifyParameterValues, which
 * renames them to the map's internal keys and records the MySQL credentials. showGUI checks that
 * those credentials can reach a MySQL server on localhost, then shows the selection dialog, which
 * is given this object. closeGUI sends the file and database paths back to observers under their
 * external names and closes the dialog. writeControlFile works only after the validated flag has
 * been set through setIsValidated, and any counted path change clears that flag again.
 */
package gov.zenleza.trim.risk.inhmetrics;

import gov.zenleza.mims.module.StateObject;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * State object for the inhalation metrics step; the dialog is given this instance, so it and the
 * methods here share the same map and validation flag.
 */
public class InhMetricsObject extends StateObject {

    public static final String READABLE_CLASS_NAME = "Inhalation Metrics Object";
    public static final String READABLE_CLASS_NAME_PLURAL = "Inhalation Metrics Objects";
    static final long serialVersionUID = 1L;
    /**
     * Set by closeGUI to whether the map holds any entry at all; closeGUI copies paths back to
     * observers only when it is true.
     */
    boolean isSerialized;
    /**
     * False after construction and after any counted change in specifyParameterValues; only
     * setIsValidated can make it true, and writeControlFile refuses to run while it is false.
     */
    boolean isValidated;
    /**
     * Transient, so the dialog is never serialized with the selections; showGUI creates it on
     * first use and reuses it afterwards.
     */
    transient InhMetricsFrame mainFrame;
    /**
     * Raw map keyed by internal names such as strToxDBName or RMax1; most values are Strings, but
     * inputDBreset and isValidated hold Booleans, and writeControlFile calls toString on every key
     * it reads, so each of those keys must be present.
     */
    public HashMap myHashMap = new HashMap();
    /**
     * Filled only from the MYSQL_USER and MYSQL_PASSWORD parameters; showGUI needs both to be
     * non-null before it will open the dialog.
     */
    protected String username;
    protected String password;
    /**
     * Written by checkMysqlConnection on failure and used by showGUI as the text of the exception
     * it throws.
     */
    protected String errorMessage;

    /**
     * Starts not serialized and not validated, so a new object cannot write a control file until
     * the dialog flow has set the flag.
     */
    public InhMetricsObject()
    {
        super();
        isSerialized = false;
        isValidated = false;
    }


    /**
     * Writes one "label=value" line per setting, in a fixed order, and returns true only after
     * every line has been written and the writer closed; a missing map key makes toString throw,
     * which ends the method with a false return.
     */
    public boolean writeControlFile(File controlFile)
    throws Exception
    {
        boolean retvalue = false;
        if (!isValidated)
        {
            // Thrown before the try blocks, so unlike the later failures it reaches the caller as
            // an exception rather than as a false return.
            throw new Exception("Selections for TRIM.Risk-HH Inhalation Risk Metrics have not been validated. Open GUI and validate selections.");
        }
        try {

            try {

                String ControlInfo = null;
                // FileWriter without the append flag replaces any existing content of the control
                // file.
                BufferedWriter myBufferedWriter = new BufferedWriter(new FileWriter(controlFile));

                // The first line is always "inhalation=true", whatever the map holds.
                ControlInfo = "inhalation";
                writeStrings(myBufferedWriter, ControlInfo, "true");

                ControlInfo = "micro model";
                // Each value is taken from the map at write time, so a MicroModel entry of M gives
                // the line "micro model=M".
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "MicroModel")).toString());

                ControlInfo = "micro database";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMicroDBName")).toString());

                ControlInfo = "chemical properties database";

                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strToxDBName")).toString());

                ControlInfo = "risk metrics database";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "OutDBName")).toString());

                ControlInfo = "ED database";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "resPerDBName")).toString());

                ControlInfo = "sim desc file";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strOutputPathName")).toString());

                ControlInfo = "analysis year";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strAnalysisYr")).toString());

                ControlInfo = "urban_rural_sum";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strUrbanRural")).toString());

                ControlInfo = "gender";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strGender")).toString());

                ControlInfo = "race";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "selRace")).toString());

                // The four chemical aggregation lines carry the noneChem, organ, woe and allChem
                // entries as stored, with no check that any of them is set.
                ControlInfo = "chemical aggregation_none";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "noneChem")).toString());

                ControlInfo = "chemical aggregation_organ";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "organ")).toString());

                ControlInfo = "chemical aggregation_woe";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "woe")).toString());

                ControlInfo = "chemical aggregation_all";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "allChem")).toString());

                ControlInfo = "multi aggregate only";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMultiAgg")).toString());

                // Five age limits follow in order, from strMaxAge1 to strMaxAge5.
                ControlInfo = "max age 1";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMaxAge1")).toString());

                ControlInfo = "max age 2";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMaxAge2")).toString());

                ControlInfo = "max age 3";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMaxAge3")).toString());

                ControlInfo = "max age 4";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMaxAge4")).toString());

                ControlInfo = "max age 5";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strMaxAge5")).toString());

                ControlInfo = "individual percentile";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strAgePer")).toString());

                ControlInfo = "individual res_percentile_mean";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChkMean")).toString());

                ControlInfo = "individual res_percentile_median";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChkMedian")).toString());

                ControlInfo = "individual res_percentile_75";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk75")).toString());

                ControlInfo = "individual res_percentile_90";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk90")).toString());

                ControlInfo = "individual res_percentile_95";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk95")).toString());

                ControlInfo = "individual res_percentile_99";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk99")).toString());

                ControlInfo = "individual res_percentile_lifetime";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChkMax")).toString());

                ControlInfo = "individual starting age for agegroups";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strStartingAge")).toString());

                ControlInfo = "population percentile";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strAgePerPop")).toString());

                ControlInfo = "population res_percentile_mean";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChkMean")).toString());

                ControlInfo = "population res_percentile_median";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChkMedian")).toString());

                ControlInfo = "population res_percentile_75";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk75")).toString());

                ControlInfo = "population res_percentile_90";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk90")).toString());

                ControlInfo = "population res_percentile_95";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk95")).toString());

                ControlInfo = "population res_percentile_99";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChk99")).toString());

                ControlInfo = "population res_percentile_lifetime";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strResChkMax")).toString());

                ControlInfo = "population starting age for agegroups";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "strStartingAge")).toString());

                // The rbf value is followed by seven cancer bin lines, read in order from RMax1 to
                // RMax7.
                ControlInfo = "rbf";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RBF")).toString());

                ControlInfo = "cancer bin 1";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax1")).toString());

                ControlInfo = "cancer bin 2";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax2")).toString());

                ControlInfo = "cancer bin 3";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax3")).toString());

                ControlInfo = "cancer bin 4";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax4")).toString());

                ControlInfo = "cancer bin 5";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax5")).toString());

                ControlInfo = "cancer bin 6";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax6")).toString());

                ControlInfo = "cancer bin 7";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "RMax7")).toString());

                // The hbf value is followed by seven noncancer bin lines, read in order from
                // HQMax1 to HQMax7.
                ControlInfo = "hbf";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HBF")).toString());

                ControlInfo = "noncancer bin 1";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax1")).toString());

                ControlInfo = "noncancer bin 2";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax2")).toString());

                ControlInfo = "noncancer bin 3";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax3")).toString());

                ControlInfo = "noncancer bin 4";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax4")).toString());

                ControlInfo = "noncancer bin 5";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax5")).toString());

                ControlInfo = "noncancer bin 6";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax6")).toString());

                ControlInfo = "noncancer bin 7";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "HQMax7")).toString());

                ControlInfo = "phd";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "PHD")).toString());

                ControlInfo = "prd";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "PRD")).toString());

                ControlInfo = "sci";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "SCI")).toString());

                ControlInfo = "stat_incidence_nyrs";
                writeStrings(myBufferedWriter, ControlInfo, myHashMap.get(new String(
                "nyrs")).toString());

                // closeBuffer flushes again and closes; retvalue becomes true only after the last
                // line has been handed to the writer.
                myBufferedWriter.flush();
                closeBuffer(myBufferedWriter);
                retvalue = true;
            }
            catch (FileNotFoundException fnfe) {
                // Each inner handler prints the exception to stderr and rethrows it, so the outer
                // handler is the one that decides the result.
                System.err.println(fnfe);
                throw fnfe;
            }
            catch (IOException ioe) {
                System.err.println(ioe);
                throw ioe;
            }
            catch (NullPointerException npe) {
                System.err.println(npe);
                throw npe;
            }
            catch (Exception ex) {
                throw ex;
            }
        }
        catch (Throwable e) {
            // any failure leaves retvalue false
        }
        return retvalue;
    }

    /**
     * Copies up to five scenario paths into the map under internal names (HH_TOX_DB to
     * strToxDBName, RES_PER_DB to resPerDBName, INH_RISK_DB to strMicroDBName, INH_RISK_METRICS_DB
     * to OutDBName, INH_RISK_METRICS_TXT to strOutputPathName) and returns how many were added or
     * changed. For example, with strToxDBName stored as tox.mdb, an input of TOX.MDB counts
     * nothing, while tox2.mdb replaces it and returns 1.
     */
    public int specifyParameterValues(HashMap valueMap)
    throws Exception {

        int numChanges = 0;

        // A key that is absent, or mapped to null, leaves the matching internal entry untouched.
        if (valueMap.get(new String("HH_TOX_DB")) != null) {
            // The value is cast to String, so any other type throws ClassCastException out of this
            // method.
            String aString = (String) valueMap.get(new String("HH_TOX_DB"));

            if (myHashMap.containsKey(new String("strToxDBName"))) {
                String myString = (String) myHashMap.get(new String(
                    "strToxDBName"));
                // The comparison ignores case, so a difference in case alone keeps the stored
                // value with its old casing and is not counted.
                if (!aString.equalsIgnoreCase(myString)) {
                    myHashMap.put(new String("strToxDBName"), aString);
                    ++numChanges;
                }
            }

            else {
                myHashMap.put(new String("strToxDBName"), aString);
                ++numChanges;
            }
        }

        if (valueMap.get(new String("RES_PER_DB")) != null) {
            String aString = (String) valueMap.get(new String("RES_PER_DB"));

            if (myHashMap.containsKey(new String("resPerDBName"))) {
                String myString = (String) myHashMap.get(new String(
                    "resPerDBName"));
                if (!aString.equalsIgnoreCase(myString)) {
                    myHashMap.put(new String("resPerDBName"), aString);
                    ++numChanges;
                }
            }

            else {
                myHashMap.put(new String("resPerDBName"), aString);
                ++numChanges;
            }
        }

        if (valueMap.get(new String("INH_RISK_DB")) != null) {
            String aString = (String) valueMap.get(new String("INH_RISK_DB"));

            if (myHashMap.containsKey(new String("strMicroDBName"))) {
                String myString = (String) myHashMap.get(new String(
                    "strMicroDBName"));
                if (!aString.equalsIgnoreCase(myString)) {
                    myHashMap.put(new String("strMicroDBName"), aString);
                    // Besides the new name, a Boolean true is stored under inputDBreset whenever
                    // the micro database name changes.
                    myHashMap.put(new String("inputDBreset"), new Boolean(true));
                    ++numChanges;
                }
            }

            else {
                myHashMap.put(new String("strMicroDBName"), aString);
                myHashMap.put(new String("inputDBreset"), new Boolean(true));
                // In this first-time branch a Boolean false is also put under the map key
                // isValidated, which is separate from the isValidated field.
                myHashMap.put(new String("isValidated"), new Boolean(false));
                ++numChanges;
            }
        }

        if (valueMap.get(new String("INH_RISK_METRICS_DB")) != null) {
            String aString = (String) valueMap.get(new String("INH_RISK_METRICS_DB"));

            if (myHashMap.containsKey(new String("OutDBName"))) {
                String myString = (String) myHashMap.get(new String(
                    "OutDBName"));
                if (!aString.equalsIgnoreCase(myString)) {
                    myHashMap.put(new String("OutDBName"), aString);
                    ++numChanges;
                }
            }

            else {
                myHashMap.put(new String("OutDBName"), aString);
                ++numChanges;
            }
        }


        if (valueMap.get(new String("INH_RISK_METRICS_TXT")) != null) {
            String aString = (String) valueMap.get(new String("INH_RISK_METRICS_TXT"));
            // The output path is compared as File objects, so the test follows File.equals:
            // pathnames are compared as written, without resolving them, and case matters or not
            // according to the platform.
            File aFile = new File(aString);

            if (myHashMap.containsKey(new String("strOutputPathName"))) {
                String myString = (String) myHashMap.get(new String(
                    "strOutputPathName"));
                File myFile = new File(myString);

                if (!aFile.equals(myFile)) {
                    myHashMap.put(new String("strOutputPathName"), aString);
                    ++numChanges;
                }
            }

            else {
                myHashMap.put(new String("strOutputPathName"), aString);
                ++numChanges;
            }

        }

        // user/pwd used for MySQL connectivity
        if (valueMap.get(new String("MYSQL_USER")) != null) {
            // Credentials go to both the fields used by checkMysqlConnection and the map, but they
            // never increase the count, so a new login alone does not clear validation.
            String aString = (String) valueMap.get(new String("MYSQL_USER"));
            this.username = aString;
            myHashMap.put(new String("MYSQL_USER"), aString);
        }

        if (valueMap.get(new String("MYSQL_PASSWORD")) != null) {
            String aString = (String) valueMap.get(new String("MYSQL_PASSWORD"));
            this.password = aString;
            myHashMap.put(new String("MYSQL_PASSWORD"), aString);
        }

        // Any counted change resets validation, which blocks writeControlFile until the selections
        // are validated again.
        if (numChanges > 0) {
            isValidated = false;
        }
        return numChanges;
    }


    /**
     * Requires both credentials to be non-null, though empty strings pass this check. It tests the
     * MySQL login before building the dialog and throws with errorMessage if the login fails. It
     * then centres the dialog and shows it as modal.
     */
    public void showGUI()
    throws Exception {
        boolean canConn = false;

        if (this.username != null && this.password != null) {
            canConn = checkMysqlConnection();

            if (canConn == false) {
                throw new Exception(errorMessage);
            }

            // The dialog is built once and reused on later calls, keeping whatever state it held.
            if (mainFrame == null) {
                mainFrame = new InhMetricsFrame(this);
                mainFrame.setStateObject(this);
            }

            // Centring example: on a 1920x1080 screen an 800x600 dialog is placed at (560, 240); a
            // dialog 2000 pixels wide is first clamped to 1920, which gives x = 0.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = mainFrame.getSize();

            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
            }
            mainFrame.setLocation( (screenSize.width - frameSize.width) / 2,
                                  (screenSize.height - frameSize.height) / 2);

            mainFrame.setModal(true);
            mainFrame.pack();
            mainFrame.setVisible(true);
        }
        else {
            System.err.println("MySQL Username and/or Password not specified.");
            throw new Exception("MySQL Username and/or Password not specified. Please enter a valid MySQL username and password in the Scenario parameters");
        }
    }


    /**
     * Sends observers the five path parameters under their external names (strToxDBName as
     * HH_TOX_DB and so on) and then disposes the dialog; credentials and the other settings are
     * not sent.
     */
    public void closeGUI() {
        HashMap tmpHashMap = new HashMap();

        // isSerialized is true whenever the map holds any entry, even one that is not among the
        // five paths copied below.
        if (!myHashMap.isEmpty()) {
            isSerialized = true;
        }
        else {
            isSerialized = false;
        }

        if (isSerialized) {
            // Only keys present in the map are copied, so observers get a subset when some paths
            // were never set.
            if (myHashMap.containsKey(new String("strToxDBName"))) {
                String tmpString = (String) myHashMap.get(new String(
                    "strToxDBName"));
                tmpHashMap.put(new String("HH_TOX_DB"), tmpString);
            }

            if (myHashMap.containsKey(new String("strMicroDBName"))) {
                String tmpString = (String) myHashMap.get(new String(
                    "strMicroDBName"));
                tmpHashMap.put(new String("INH_RISK_DB"), tmpString);
            }

            if (myHashMap.containsKey(new String("OutDBName"))) {
                String tmpString = (String) myHashMap.get(new String(
                    "OutDBName"));
                tmpHashMap.put(new String("INH_RISK_METRICS_DB"), tmpString);
            }

            if (myHashMap.containsKey(new String("strOutputPathName"))) {
                String tmpString = (String) myHashMap.get(new String(
                    "strOutputPathName"));
                tmpHashMap.put(new String("INH_RISK_METRICS_TXT"), tmpString);
            }

            if (myHashMap.containsKey(new String("resPerDBName"))) {
                String tmpString = (String) myHashMap.get(new String(
                    "resPerDBName"));
                tmpHashMap.put(new String("RES_PER_DB"), tmpString);
            }
        }

        // Observers are notified on every close, with an empty map when nothing was copied.
        notifyObservers(PARAMETERS_CHANGED, tmpHashMap);

        if (mainFrame != null) {
            mainFrame.dispose();
        }

    }

    /**
     * Builds a line from the label, "=", the value and the platform line separator; for example
     * "analysis year" and 2002 give "analysis year=2002". An I/O error is printed to stderr and is
     * not passed on to the caller.
     */
    public void writeStrings(BufferedWriter myBufferedWriter,
                                    String ControlString,
                                    String ValueString)
       {
           try {
               myBufferedWriter.write(ControlString + "=" + ValueString +
                                      System.getProperty("line.separator"));
           }
           catch (IOException ioe) {
               System.err.println(ioe);
           }
       }

    /**
     * Flushes and then closes the writer; an I/O error from either step is printed and not
     * rethrown.
     */
    public void closeBuffer(BufferedWriter myBufferedWriter)
    {
        try {
            myBufferedWriter.flush();
            myBufferedWriter.close();
        }
        catch (IOException ioe) {
            System.err.println(ioe);
        }

    }


   /**
    * Looks up by internal key, such as strToxDBName rather than HH_TOX_DB, and returns null when
    * the key is absent.
    */
   public Object getParamValue(String aKey) {
    if (myHashMap.containsKey(aKey)) {
        return myHashMap.get(aKey);
    }
    else {
        return null;
    }
}

    /**
     * Loads the MySQL JDBC driver by class name, opens a connection to the server on localhost
     * with no database selected, and closes it straight away. It returns true only when a
     * connection was obtained; on a missing driver or an SQL failure it sets errorMessage and
     * returns false.
     */
    private boolean checkMysqlConnection()
    {
        try {

            // A missing driver class is reported by its own message, separate from connection
            // failures.
            Class.forName("com.mysql.jdbc.Driver");

            Connection connection = null;
            String sqlserver = "jdbc:mysql://localhost/";
            String sqlusername = this.username;
            String sqlpassword = this.password;
            connection = DriverManager.getConnection(sqlserver, sqlusername, sqlpassword);

            if (connection != null) {
                try {
                    connection.close();
                }
                catch (Exception e) {
                    System.err.println("Error closing MySQL conncetion: " +
                                       e);
                }

                return true;
            }

        } // end try
        catch (ClassNotFoundException cnfe) {
            this.errorMessage = "The MySQL JDBC driver was not found on the path. " +
                                "Please add the MySQL JDBC driver (e.g. connectorJ.jar) " +
                                "in the runtrim.bat file CLASSPATH variable.";
        }
        catch (SQLException sqle) {
            // The message prefix tells an unreachable server apart from other SQL errors, such as
            // a rejected login; those other errors are reported with the exception text itself.
            if (sqle.getMessage().startsWith("Unable to connect")) {
                this.errorMessage = "TRIM is not able to connect to the MySQL database. " +
                               "Reasons could be either that MySQL has not been " +
                               "installed or the MySQL service is not running. " +
                               "Please rework the MySQL instructions from the TRIM " +
                               "website.";
            }
            else {
                this.errorMessage = "MySQL Connection Error - " + sqle;
            }
        }

        return false;
    }


    /**
     * The only way the validated flag can become true in this class, so writeControlFile depends
     * on a caller invoking it after the selections are checked.
     */
    protected void setIsValidated(boolean b) {
        this.isValidated = b;
    }

} // end class
