/*
 * Swing panel that gathers the five inputs of an inhalation risk metrics run: an output database
 * name, a description text file, an unprocessed risk database with its analysis year, a toxicity
 * database and a residency period database. The parent-aware constructor asks MySQL for its
 * database directory, fills the three database combos from "show databases", and then resets every
 * entry that the shared map in myParent.myInhMetricsObject does not already hold. Choosing a risk
 * database probes its risk tables, fills the year list, reads the model name and race list from
 * its control table, and pushes age bins into the sibling panels. Done checks the output name and
 * overwrite answer, then the toxicity and residency databases, and enables tabs 1 to 3 only when
 * all pass. Panel state reaches the shared map through CreateHashMap and comes back through
 * LoadFromHashMap, and isValidated folds the step flags into areDatabasesSet.
 */
package gov.zenleza.trim.risk.inhmetrics;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Holds two kinds of state: the widgets of each step, and boolean flags such as isOut, isText,
 * isMicro, isChem and isRes that record whether that step currently has an accepted value. The
 * widgets are what the user sees, while isValidated and CreateHashMap read only the flags and name
 * fields, so a handler that changes a combo must also update the matching flag.
 */
public class FileChooserPanel extends JPanel {
    /**
     * Runs parallel to the race name list built by getRaceList: entry i is the id for name i, with
     * -1 for "All Persons" and -2 for "Each", so both vectors must be cleared and filled together.
     */
    protected Vector RaceIDList = new Vector();

    /**
     * First entry is the "Select Databases" placeholder, followed by each name that "show
     * databases" returned; all three combos are filled from it, so index 0 is the placeholder in
     * each, and overWriteOutputDB checks the output name against this snapshot.
     */
    private Vector existingDbs = new Vector();

    private JPanel titleLblPanel = new JPanel();
    private JLabel titleLbl = new JLabel("Select Databases");

    private JLabel SubtitleLbl = new JLabel("(Complete Steps 1 - 5)");

    private JLabel RiskLbl = new JLabel(
            "Step 1. Specify the Risk Metrics Database (output)");
    private JPanel Step1Panel = new JPanel();
    private JLabel RiskFileLbl = new JLabel("Output Database: ");
    private JTextField OutputFile = new JTextField();

    private JPanel Step2Panel = new JPanel();
    private JFileChooser TextFileChooser = new JFileChooser();
    private JButton PathSelButton = new JButton("Select File");
    private JLabel PathLbl = new JLabel("  File Chosen: ");
    private JTextField OutputPathName = new JTextField();

    private JPanel Step3Panel = new JPanel();

    private JLabel step3Lbl = new JLabel(
            "Step 3. Select TRIM.Risk-HH database to be processed");
    private Component MicroSelButton;
    private JLabel MicroSelLbl = new JLabel("  Database Chosen: ");
    /**
     * Combo for the step 3 risk database; it is created in jbInit and filled in setInitialValues,
     * and only it gets a listener, so picking an entry probes that database at once.
     */
    private JComboBox MicroDBName;

    private JPanel Step3_SelectYearFrame = new JPanel();
    private JLabel SelectYearLbl = new JLabel();
    private JComboBox MetricsYearCmb = new JComboBox();

    private JPanel Step4Panel = new JPanel();
    private JLabel OutputTxtFileLbl = new JLabel();

    private JLabel ToxDBLbl = new JLabel(
            "Step 4. Select the Human Health Toxicity Database");
    private Component ToxSelButton;
    private JLabel ToxSelLbl = new JLabel("   Database Chosen: ");

    private JPanel Step4_SelectDBFrame = new JPanel();
    private JComboBox ToxDBName;


    private JLabel resSelLbl = new JLabel("   Database Chosen: ");

    private JComboBox resPerDB;
    private JLabel resDBLbl = new JLabel(
            "Step 5. Select the Residency Period Database");
    private JPanel Step5Panel = new JPanel();

    private JPanel ButtonPanel = new JPanel();
    private JButton clearButton = new JButton("Clear All");
    private JButton exitButton = new JButton(" Exit");
    private JButton doneButton = new JButton(" Done ");

    /**
     * Directory name reported by the MySQL server in makeConnection; FileDatabaseDir wraps it for
     * the file chooser.
     */
    String DatabaseDir;
    File FileDatabaseDir;

    /**
     * Step flags: isOut means a usable output name, isText a chosen description file, isMicro a
     * risk database with cancer or noncancer rows, isChem a toxicity database whose two tables
     * have rows, isRes a residency database with res_period or ed_data rows.
     */
    boolean isOut;
    String OutDBName;
    boolean isText;
    String strOutputPathName;
    boolean isMicro;
    String strMicroDBName;
    boolean isCancer;
    boolean isNoncancer;
    boolean isChem;
    String strToxDBName;
    boolean isRes;
    String resPerDBName;
    /**
     * Either "apex" or "hapem" once setModelName has read the control table; it selects which
     * age-bin readers the sibling panels use and which grouping choices are grayed out.
     */
    String MicroModel;
    /**
     * isApex comes from the risk database's control table; isApexPop is set only after GetApexPop
     * finds rows in both totpop and agepop of the population database named there.
     */
    boolean isApex;
    boolean isApexPop;
    protected String ApexPopDBName;
    /**
     * Set true only by isValidated when every step flag holds; the probe methods and handlers
     * clear it so a stale validation never survives a changed selection.
     */
    boolean areDatabasesSet;
    /**
     * overWriteOutputOk and alreadyAskedUser remember the overwrite answer so the user is asked
     * only once per output name.
     */
    boolean overWriteOutputOk;
    boolean alreadyAskedUser;
    /**
     * Output name that the stored overwrite answer belongs to; typing a different existing name
     * resets the answer so the user is asked again. It is not written to the shared map.
     */
    private String askedOutDBName;
    /**
     * Result of the last overWriteOutputDB call; false only when the name exists and the user has
     * declined to overwrite it, and isValidated requires it.
     */
    boolean outputDBCheck;

    /**
     * strAnalysisYr is the item selected in the year combo when isValidated runs, which may be the
     * leading "each" entry or a single year.
     */
    boolean isAnalysisYr;
    String strAnalysisYr;

    /**
     * Set from myParent.conMan by getExistingDBs; every query method in this panel uses this
     * field, so it must be set before any selection handler runs.
     */
    ConnectionManager aConnectionManager;

    MainInhMetricsPane myParent;

    /**
     * Builds the layout and fills the database lists without setting a parent; initialize runs
     * only when the database list loaded.
     */
    public FileChooserPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (setInitialValues()) {
            initialize();
        }
    }

    /**
     * The parent is set first because makeConnection, getExistingDBs and initialize all read
     * myParent. A layout exception is printed and construction continues. When makeConnection
     * fails it has already closed the GUI, so the combos stay empty. The result of
     * setInitialValues is not checked here, since it closes the GUI itself on failure.
     */
    public FileChooserPanel(MainInhMetricsPane MP) {
        setParent(MP);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (makeConnection()) {
            setInitialValues();
            initialize();
        }

    }

    /**
     * Adds each name from existingDbs to all three combos in the same order, so the same index
     * means the same database in each. Returns false after closing the GUI when the database list
     * cannot be read.
     */
    private boolean setInitialValues() {
        if (getExistingDBs()){    // populate existing databases from MySQL

            for(int i=0; i<existingDbs.size(); i++)
        {
            MicroDBName.addItem(existingDbs.get(i));
            ToxDBName.addItem(existingDbs.get(i));
            resPerDB.addItem(existingDbs.get(i));
        }
        // Selection and listener are set after the fill, so adding items and choosing the
        // placeholder do not start a database probe.
        MicroDBName.setSelectedIndex(0);
        resPerDB.setSelectedIndex(0);
        ToxDBName.setSelectedIndex(0);
		   MicroDBName.addActionListener(
		      new ActionListener() {
		         public void actionPerformed(ActionEvent e) {
		            MicroDBName_actionPerformed(e);
		         }
		      }
    );

        return true;
        }else {
            myParent.myInhMetricsObject.closeGUI();
        return false;
    }



    }

    /**
     * Lays the panel out top to bottom: title, steps 1 to 5 separated by vertical struts, then the
     * Clear All, Done and Exit buttons. The toxicity and residency combos get no listener here, so
     * their selections are checked only when Done calls ToxDBName_actionPerformed and
     * resPerDB_actionPerformed.
     */
    void jbInit() throws Exception {
        this.setLayout(new BoxLayout2(this, BoxLayout.Y_AXIS));

        // Step 1
        JPanel titlePanel = new JPanel();
        titleLblPanel.setLayout(new BoxLayout(titleLblPanel, BoxLayout.Y_AXIS));
        titleLbl.setFont(new Font("SansSerif", Font.BOLD, 18));

        JPanel subTitlePanel = new JPanel();
        SubtitleLbl.setFont(new Font("SansSerif", Font.BOLD, 12));

        RiskLbl.setFont(new Font("SansSerif", Font.BOLD, 12));

        Step1Panel.setLayout(new BoxLayout(Step1Panel, BoxLayout.X_AXIS));
        RiskFileLbl.setLabelFor(OutputFile);
        OutputFile.setNextFocusableComponent(PathSelButton);
        OutputFile.setToolTipText(
                "Enter name of database for output of Inhalation risk metrics module");

        titlePanel.add(titleLbl);
        subTitlePanel.add(SubtitleLbl);

        titleLblPanel.add(titlePanel);
        titleLblPanel.add(subTitlePanel);
        titleLblPanel.add(Box.createVerticalStrut(10));
        titleLblPanel.add(RiskLbl);

        Step1Panel.add(RiskFileLbl);
        Step1Panel.add(OutputFile);
        Step1Panel.add(Box.createHorizontalStrut(100));

        // end Step 1

        // Start of Step2
        Step2Panel.setLayout(new BoxLayout(Step2Panel, BoxLayout.Y_AXIS));
        // jbInit runs before makeConnection in both constructors, so FileDatabaseDir is still null
        // at this point and JFileChooser starts in its default directory.
        TextFileChooser.setCurrentDirectory(FileDatabaseDir);
        TextFileChooser.setApproveButtonText("Select");
        TextFileChooser.setApproveButtonToolTipText("Specify a text file for the Simulation Description");

        OutputTxtFileLbl.setFont(new Font("SansSerif", Font.BOLD, 12));
        OutputTxtFileLbl.setText("Step 2. Specify the Risk Metrics Simulation Description File");
        PathSelButton.setNextFocusableComponent(MicroSelButton);
        PathSelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PathSelButton_actionPerformed(e);
            }
        }
        );

        // Only the file chooser changes this field; the text "None" is what
        // doneButton_actionPerformed reads as no file chosen.
        OutputPathName.setEditable(false);
        OutputPathName.setText("None");

        JPanel textButton = new JPanel();
        textButton.setLayout(new BoxLayout(textButton, BoxLayout.X_AXIS));
        textButton.add(PathSelButton);
        textButton.add(PathLbl);
        textButton.add(OutputPathName);
        textButton.add(Box.createHorizontalStrut(50));

        Step2Panel.add(OutputTxtFileLbl);
        Step2Panel.add(textButton);
        Step2Panel.add(Box.createHorizontalStrut(100));

        // end of step 2

        // Step 3
        Step3Panel.setLayout(new BoxLayout(Step3Panel, BoxLayout.Y_AXIS));
        step3Lbl.setFont(new Font("SansSerif", Font.BOLD, 12));
        JPanel Step3_SelectDBFrame = new JPanel();
        JPanel lblPanel = new JPanel();
        lblPanel.add(step3Lbl);
        Step3_SelectDBFrame.setLayout(new BoxLayout(Step3_SelectDBFrame, BoxLayout.X_AXIS));
        MicroSelLbl.setLabelFor(MicroDBName);
        // The risk, toxicity and residency combos are created inside jbInit rather than at their
        // declarations, so they exist only after jbInit has run.
        MicroDBName = new JComboBox();
        Step3_SelectDBFrame.add(Box.createHorizontalStrut(70));

        Step3_SelectDBFrame.add(MicroSelLbl);
        Step3_SelectDBFrame.add(MicroDBName);

        Step3_SelectDBFrame.add(Box.createHorizontalStrut(70));
        Step3Panel.add(lblPanel);
        Step3Panel.add(Step3_SelectDBFrame);

        Step3_SelectYearFrame.setLayout(new BoxLayout(Step3_SelectYearFrame, BoxLayout.X_AXIS));
        SelectYearLbl.setLabelFor(MetricsYearCmb);
        SelectYearLbl.setText("Select Year: ");
        MetricsYearCmb.setNextFocusableComponent(ToxSelButton);
        MetricsYearCmb.setMaximumRowCount(5);
        Step3_SelectYearFrame.add(SelectYearLbl);
        Step3_SelectYearFrame.add(MetricsYearCmb);
        Step3_SelectYearFrame.add(Box.createHorizontalStrut(400));
        // end of step3

        // step 4
        Step4Panel.setLayout(new BoxLayout(Step4Panel, BoxLayout.Y_AXIS));
        ToxDBLbl.setFont(new Font("SansSerif", Font.BOLD, 12));
        ToxDBName = new JComboBox();

        JPanel toxLblPanel = new JPanel();
        toxLblPanel.add(ToxDBLbl);
        ToxSelLbl.setLabelFor(ToxDBName);
        Step4_SelectDBFrame.setLayout(new BoxLayout(Step4_SelectDBFrame, BoxLayout.X_AXIS));

        Step4_SelectDBFrame.add(Box.createHorizontalStrut(70));
        Step4_SelectDBFrame.add(ToxSelLbl);
        Step4_SelectDBFrame.add(ToxDBName);

        Step4_SelectDBFrame.add(Box.createHorizontalStrut(70));
        Step4Panel.add(toxLblPanel);
        Step4Panel.add(Step4_SelectDBFrame);

        // step 5: residency period database
        Step5Panel.setLayout(new BoxLayout(Step5Panel, BoxLayout.Y_AXIS));
        resDBLbl.setFont(new Font("SansSerif", Font.BOLD, 12));

        JPanel Step5_SelectDBFrame = new JPanel();
        Step5_SelectDBFrame.setLayout(new BoxLayout(Step5_SelectDBFrame, BoxLayout.X_AXIS));
        resSelLbl.setLabelFor(resPerDB);
        resPerDB = new JComboBox();
        JPanel resLblPanel = new JPanel();
        resLblPanel.add(resDBLbl);

        Step5_SelectDBFrame.add(Box.createHorizontalStrut(70));
        Step5_SelectDBFrame.add(resSelLbl);
        Step5_SelectDBFrame.add(resPerDB);

        Step5_SelectDBFrame.add(Box.createHorizontalStrut(70));
        Step5Panel.add(resLblPanel);
        Step5Panel.add(Step5_SelectDBFrame);


        doneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doneButton_actionPerformed(e);
            }
        }
        );

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ClearAllButton_actionPerformed(e);
            }
        }
        );

        clearButton.setToolTipText("Clears the Entries");

        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExitButton_actionPerformed(e);
            }
        }
        );

        ButtonPanel.setLayout(new BoxLayout(ButtonPanel, BoxLayout.X_AXIS));
        ButtonPanel.add(clearButton);
        ButtonPanel.add(Box.createHorizontalStrut(170));
        ButtonPanel.add(doneButton);
        ButtonPanel.add(Box.createHorizontalStrut(170));
        ButtonPanel.add(exitButton);

        // The year frame is added as its own row under Step3Panel rather than inside it, so it
        // sits between steps 3 and 4.
        this.add(titleLblPanel);
        this.add(Step1Panel);
        this.add(Box.createVerticalStrut(30));
        this.add(Step2Panel);
        this.add(Box.createVerticalStrut(30));
        this.add(Step3Panel);
        this.add(Box.createVerticalStrut(8));
        this.add(Step3_SelectYearFrame);
        this.add(Box.createVerticalStrut(30));
        this.add(Step4Panel);
        this.add(Box.createVerticalStrut(30));
        this.add(Step5Panel);
        this.add(Box.createVerticalStrut(30));
        this.add(ButtonPanel);
        this.add(Box.createVerticalStrut(30));

    }

    /**
     * Sets parent of this panel/class.
     *
     * @param aContainer MainInhMetricsPane
     */
    public void setParent(MainInhMetricsPane aContainer) {
        myParent = aContainer;
    }

    /**
     * Opens a server-level connection only to ask for the database directory, then closes it. Any
     * exception shows an error dialog, closes the GUI and returns false, and both constructors
     * then skip loading the lists.
     */
    public boolean makeConnection() {
        // This local variable hides the field of the same name; the field itself is set later by
        // getExistingDBs.
        ConnectionManager aConnectionManager = myParent.conMan;
        try {
            Connection aConnection = aConnectionManager.setMySQLConnection();
            DatabaseDir = aConnectionManager.GetDatabaseDir(aConnection);
            aConnectionManager.closeConnection(aConnection);
        } catch (Exception e) {
            String err = "";
            err = "" + e + " ";
            JOptionPane.showMessageDialog(myParent.myFrame,
                    "<html>Error connecting to MySQL database<br>Please check if the MySQL database exists and the service enabled</html>",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
            myParent.myInhMetricsObject.closeGUI();

            return false;
        }
        if (DatabaseDir == null) {
            System.err.println(
                    "Cannot connect to MySQL service for database directory.");
        }

        FileDatabaseDir = new File(DatabaseDir);
        return true;
    }

    /**
     * Returns each distinct year_num as a string in ascending order, read first from
     * noncancer_risk and, when that query yields no result set, from cancer_risk. The vector is
     * empty when both yield nothing; a query exception shows a dialog and then takes that same
     * empty path.
     */
    public Vector getYearList(Connection aConnection) {
        Vector aYearList = new Vector();
        ResultSet myRS = null;
        String aQuery = "select distinct year_num from noncancer_risk order by year_num";

        try {

            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
            // fall back to the cancer table if the noncancer table gives no result
            if (myRS == null) {
                aQuery = "select distinct year_num from cancer_risk order by year_num";
                myRS = aConnectionManager.exeQuery(aConnection, aQuery);
            }

        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);


            JOptionPane.showMessageDialog(myParent.myFrame,
                    " Error Executing Query\n" +
                            aQuery,
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
        }
        if (myRS == null) {
            System.err.println("No years found");
            return aYearList;
        }
        try {
            // An exception part way through the rows keeps the years already read and returns
            // them.
            while (myRS.next()) {
                aYearList.addElement(myRS.getString(1));
            }
        } catch (SQLException sqle) {
            System.err.println("No years found");
        }
        return aYearList;

    }

    /**
     * Reads the "micro model" row from the control table of the open risk database. A
     * case-insensitive "apex" sets isApex and MicroModel "apex" and then requires GetApexPop to
     * pass; any other value gives "hapem". On a missing result set or a failed population check it
     * returns early and puts the risk combo back on the placeholder, which the combo listener
     * passes over.
     */
    protected void setModelName(Connection aConnection) {
        ResultSet myRS = null;
        String aQuery;
        String theModel = null;

        isApex = false;
        aQuery = "select control_value from control where control_info='micro model'";
        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
            if (myRS == null) {
                System.err.println(
                        "Error reading model name from control file.");
                MicroDBName.setSelectedIndex(0);
                return;
            }

            if (myRS.next()) {
                theModel = myRS.getString(1);
            }
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);
            MicroDBName.setSelectedIndex(0);


            JOptionPane.showMessageDialog(myParent.myFrame,
                    " Error reading the selected risk database \n Please try again",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
        }

        // Only the first row is read, so with several "micro model" rows the first one returned
        // decides the model.
        if (theModel.equalsIgnoreCase("apex")) {
            isApex = true;
            MicroModel = "apex";
            boolean retbool = GetApexPop(aConnection);
            if (!retbool) {
                System.err.println(
                        "Error reading Apex population file from control file\n");
                MicroDBName.setSelectedIndex(0);
                return;
            }
        } else {
            isApex = false;
            MicroModel = "hapem";
        }

    }


    /**
     * Looks up the "micro database" name in the control table, opens that database and reads its
     * races table. The names start with "All Persons" (-1), then each RaceDesc with its RaceID
     * parsed to an Integer, then "Each" (-2) when at least one race was added. Example: rows (1,
     * White) and (2, Black) give names [All Persons, White, Black, Each] and ids [-1, 1, 2, -2].
     * When the races query cannot be made, only "All Persons" is returned.
     */
    public Vector getRaceList(Connection aConnection) {
        Vector aRaceList = new Vector();
        ResultSet myRS = null;
        ResultSet myRS1 = null;
        String inputDB = null;
        String aQuery = "select control_value from control where control_info = 'micro database'";

        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
            if (myRS == null) {
                System.err.println(
                        "Error reading control file");
                // A missing control result disables tabs 1 and 2 and returns an empty list.
                myParent.setEnabledAt(1, false);
                myParent.setEnabledAt(2, false);
                return aRaceList;
            }
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);
            JOptionPane.showMessageDialog(myParent.myFrame,
                    " Error reading micro database name from unprocessed risk database",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
        }


        try {
            if (myRS.next()) {
                inputDB = myRS.getString(1);

            }

            if (inputDB == null) {
                return aRaceList;
            }

            Connection microConnection = null;
            try {
                microConnection = aConnectionManager.setMySQLConnectionDB(inputDB);

                aQuery = "select RaceID, RaceDesc from races";
                // Both vectors are cleared together so the names and ids keep the same indexes.
                aRaceList.clear();
                RaceIDList.clear();
                myRS1 = aConnectionManager.exeQuery(microConnection, aQuery);
            } catch (Exception e) {
                // races table could not be read, fall back to all persons
                System.err.println("No Races Found in races table");
                aRaceList.addElement("All Persons");
                RaceIDList.addElement(new Integer( -1));
                return aRaceList;
            }
            if (myRS1 == null) {
                aRaceList.addElement("All Persons");
                RaceIDList.addElement(new Integer( -1));
                return aRaceList;
            }
            aRaceList.addElement("All Persons");
            RaceIDList.addElement(new Integer( -1));

            while (myRS1.next()) {
                aRaceList.addElement(myRS1.getString(2));
                // A RaceID that is not numeric throws here; the outer catch shows a dialog and
                // keeps the entries already added.
                RaceIDList.addElement(new Integer(myRS1.getString(1)));
            }
            microConnection.close();
        } catch (Exception sqlE) {
            System.err.println("Exception " + sqlE);
            JOptionPane.showMessageDialog(myParent.myFrame,
                    " Error Connecting to Database ",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
        }

        // The "Each" choice is added only when at least one real race follows "All Persons".
        if (aRaceList.size() > 1) {
            aRaceList.addElement("Each");
            RaceIDList.addElement(new Integer( -2));
        }
        return aRaceList;

    }

    /**
     * Fills the year combo with "each" first, then the years in query order, and selects index 0,
     * so the default choice is "each". Example: years 2005 and 2010 give [each, 2005, 2010].
     */
    public void populateYearCBox(Connection aConnection) {
        Vector YearList = getYearList(aConnection);
        MetricsYearCmb.removeAllItems();
        MetricsYearCmb.addItem(new String("each"));

        for (int i = 0; i < YearList.size(); i++) {
            MetricsYearCmb.addItem(YearList.elementAt(i));
        }

        if (MetricsYearCmb.getItemCount() > 0) {
            MetricsYearCmb.setSelectedIndex(0);
        }

    }

    /**
     * Resets one group of fields for each key that the shared map lacks: output name, description
     * file, risk database with its year and model data, toxicity database, and residency database.
     * Groups whose key is present are left for LoadFromHashMap to fill. It always clears
     * isSerialized and isValidated on the shared object, so any reset forces the user to validate
     * again.
     */
    protected void initialize() {
        if (!myParent.myInhMetricsObject.myHashMap.containsKey(new String(
                "OutDBName"))) {
            OutputFile.setText("");
            OutDBName = null;
            isOut = false;
        }

        if (!myParent.myInhMetricsObject.myHashMap.containsKey(new String(
                "strOutputPathName"))) {
            OutputPathName.setText("None");
            isText = false;
            strOutputPathName = null;
        }
        if (!myParent.myInhMetricsObject.myHashMap.containsKey(new String(
                "strMicroDBName"))) {
            // Index 0 is the placeholder, which the combo listener passes over without opening a
            // connection.
            MicroDBName.setSelectedIndex(0);
            MetricsYearCmb.removeAllItems();

            strAnalysisYr = null;
            isMicro = false;
            strMicroDBName = null;
            MicroModel = null;
            isApex = false;
            isApexPop = false;
            ApexPopDBName = null;
            areDatabasesSet = false;
        }
        if (!myParent.myInhMetricsObject.myHashMap.containsKey(new String(
                "strToxDBName"))) {
            ToxDBName.setSelectedIndex(0);
            strToxDBName = null;
            isChem = false;
            areDatabasesSet = false;
        }

        if (!myParent.myInhMetricsObject.myHashMap.containsKey(new String("resPerDBName"))) {
             resPerDB.setSelectedIndex(0);
            isRes = false;
            resPerDBName = null;
            areDatabasesSet = false;
        }

        myParent.myInhMetricsObject.isSerialized = false;
        myParent.myInhMetricsObject.isValidated = false;
    }

    /**
     * Reads the "apex pop database" name from the control table, opens that database and requires
     * at least one row in totpop and then in agepop. It returns true, and sets isApexPop, only
     * when both counts are at least 1. Reassigning the connection parameter changes only the local
     * reference, so the caller's risk database connection stays as it was.
     */
    protected boolean GetApexPop(Connection aConnection) {
        ResultSet myRS = null;
        int num_records = 0;
        boolean failed = false;
        boolean retbool = false;
        isApexPop = false;
        areDatabasesSet = false;
        String aQuery = "select control_value from control where control_info = 'apex pop database'";
        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
            if (myRS == null) {
                System.err.println(
                        "Error reading Apex population database name from control file.");
                return retbool;
            }

            if (myRS.next()) {
                // ApexPopDBName is set before the table checks, so a non-null name does not by
                // itself mean isApexPop is true.
                ApexPopDBName = myRS.getString(1);
            }
        } catch (SQLException sqle) {
            JOptionPane.showMessageDialog(myParent.myFrame,
                    "Error reading Apex population database name from control file",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
            System.err.println(
                    "Error reading Apex population database name from control file");
            return retbool;
        }

        // Open the population database and check if the totpop table
        // and the agepop tables are non-empty.
        String aDB = ApexPopDBName.toString();
        try {
            aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
            aQuery = "select count(*) from totpop";
        } catch (Exception e) {
            JOptionPane.showMessageDialog(myParent.myFrame,
                    "Error connecting to Apex Population Database \n" +
                            aDB,
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
            System.err.println(
                    "Error connecting to Apex Population Database \n");
            return retbool;
        }

        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);


            JOptionPane.showMessageDialog(myParent.myFrame,
                    " Error getting population information from the Apex Population Database",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
            return retbool;
        }
        if (myRS == null) {
            System.err.println(
                    "Error reading number of records from totpop table.");
            failed = true;
            return retbool;
        }
        try {
            if (myRS.next()) {
                num_records = myRS.getInt(1);
            }
        } catch (SQLException sqle) {
            System.err.println(
                    "Error accessing number of records from totpop table.");
            failed = true;
            return retbool;
        }
        // num_records starts at 0 and keeps that value when the count query returns no row, so a
        // missing row counts as an empty table.
        if (num_records < 1) {
            System.err.println(
                    "totpop table is empty in selected population database.");
            failed = true;
            return retbool;
        }


        aQuery = "select count(*) from agepop";

        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);


            JOptionPane.showMessageDialog(myParent.myFrame,
                    " Error getting population information from the Apex Population Database",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
            return retbool;
        }
        if (myRS == null) {
            System.err.println(
                    "Error reading number of records from agepop table.");
            failed = true;
            return retbool;
        }

        try {
            if (myRS.next()) {
                num_records = myRS.getInt(1);
            }
        } catch (SQLException sqle) {
            System.err.println(
                    "Error accessing number of records from agepop table.");
            failed = true;
            return retbool;
        }
        if (num_records < 1) {
            System.err.println(
                    "agepop table is empty in selected population database.");
            failed = true;
            return retbool;
        }

        if (!failed) {
            isApexPop = true;
        }
        retbool = true;

        return retbool;

    }

    /**
     * Returns true only when cancer_risk has at least one row. Query or read failures also empty
     * the year combo; an empty table returns false without touching the years.
     */
    private boolean getIsCancer(Connection aConnection) {
        ResultSet myRS = null;
        int num_records = 0;
        isCancer = false;
        areDatabasesSet = false;
        String aQuery = "select count(*) from cancer_risk";
        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        } catch (SQLException sqlE) {
            MetricsYearCmb.removeAllItems();
            System.err.println("Exception " + sqlE);

            return isCancer;
        }
        if (myRS == null) {
            System.err.println(
                    "Error reading number of records from cancer_risk table.");
            MetricsYearCmb.removeAllItems();
            return isCancer;
        }
        try {
            if (myRS.next()) {
                num_records = myRS.getInt(1);
            }
        } catch (SQLException sqle) {
            System.err.println(
                    "Error accessing number of records from cancer_risk table.");
            MetricsYearCmb.removeAllItems();
            return isCancer;
        }
        if (num_records < 1) {
            return isCancer;
        }
        isCancer = true;
        return isCancer;
    }

    /**
     * Same test as getIsCancer, applied to noncancer_risk; the selection handlers accept a risk
     * database when either test passes.
     */
    private boolean getIsNoncancer(Connection aConnection) {
        ResultSet myRS = null;
        int num_records = 0;
        isNoncancer = false;
        areDatabasesSet = false;
        String aQuery = "select count(*) from noncancer_risk";
        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);
            MetricsYearCmb.removeAllItems();

            return isNoncancer;
        }
        if (myRS == null) {
            System.err.println(
                    "Error reading number of records from noncancer_risk table.");
            MetricsYearCmb.removeAllItems();
            return isNoncancer;
        }
        try {
            if (myRS.next()) {
                num_records = myRS.getInt(1);
            }
        } catch (SQLException sqle) {
            System.err.println(
                    "Error accessing number of records from noncancer_risk table.");
            MetricsYearCmb.removeAllItems();
            return isNoncancer;
        }
        if (num_records < 1) {
            return isNoncancer;
        }
        isNoncancer = true;
        return isNoncancer;
    }

    /**
     * Copies the selected year into strAnalysisYr and appends a line to the control file panel's
     * validation box for a missing year, output name, Apex population database or risk database.
     * The result needs every flag in the final test. Example: isOut, outputDBCheck, isText,
     * isMicro, isNoncancer, isChem and isRes all true, isCancer false, isApex false and a year
     * present gives true. A false outputDBCheck, isText, isChem or isRes makes the result false
     * without adding a message here.
     */
    public boolean isValidated() {
        areDatabasesSet = false;

        if (MetricsYearCmb.getItemCount() > 0) {
            strAnalysisYr = (String) MetricsYearCmb.getSelectedItem();

            isAnalysisYr = true;
        } else {
            myParent.myControlFilePanel.ValidationMessageBox.append(
                    "Analysis year not selected.\n");
            isAnalysisYr = false;
        }

        if (!isOut) {
            myParent.myControlFilePanel.ValidationMessageBox.append(
                    "Output database not specified.\n");
        }

        if (isApex && !isApexPop) {
            myParent.myControlFilePanel.ValidationMessageBox.append(
                    "Population database not found for input risk database.\n");
        }

        if (!isMicro) {
            myParent.myControlFilePanel.ValidationMessageBox.append(
                    "Unprocessed risk database not selected.\n");
        }

        if (isOut && outputDBCheck && isText && isMicro &&
                (isCancer || isNoncancer) && isChem &&
                (!isApex || (isApex && isApexPop)) && isAnalysisYr && isRes) {
            areDatabasesSet = true;
        }

        return areDatabasesSet;

    }

    /**
     * Applies the same rule as OutputFile_actionPerformed, but shows no dialog: an empty name or
     * "none" in any case clears isOut.
     */
    void OutputFile_focusLost(FocusEvent e) {
        OutDBName = OutputFile.getText();
        if (OutDBName.length() <= 0 || OutDBName.equalsIgnoreCase("none")) {
            isOut = false;
        } else {
            isOut = true;
        }

    }

    /**
     * Writes 22 named entries plus "MetricsYearsVector", a copy of every item in the year combo in
     * display order. inputDBreset is always written as false, so a map produced only by this
     * method does not trigger the reload path in LoadFromHashMap. Its 23 entries are above the
     * size threshold of 10 that LoadFromHashMap uses.
     */
    public void CreateHashMap(HashMap myHashMap) {
        Vector years = new Vector(MetricsYearCmb.getItemCount());

        myHashMap.put(new String("isOut"), new Boolean(isOut));
        myHashMap.put(new String("OutDBName"), OutDBName);
        myHashMap.put(new String("isText"), new Boolean(isText));
        myHashMap.put(new String("strOutputPathName"), strOutputPathName);
        myHashMap.put(new String("isMicro"), new Boolean(isMicro));
        myHashMap.put(new String("strMicroDBName"), strMicroDBName);
        myHashMap.put(new String("inputDBreset"), new Boolean(false));
        myHashMap.put(new String("isCancer"), new Boolean(isCancer));
        myHashMap.put(new String("isNoncancer"), new Boolean(isNoncancer));
        myHashMap.put(new String("isChem"), new Boolean(isChem));
        myHashMap.put(new String("strToxDBName"), strToxDBName);
        myHashMap.put(new String("resPerDBName"), resPerDBName);
        myHashMap.put(new String("isRes"), new Boolean(isRes));
        myHashMap.put(new String("MicroModel"), MicroModel);
        myHashMap.put(new String("isApex"), new Boolean(isApex));
        myHashMap.put(new String("isApexPop"), new Boolean(isApexPop));
        myHashMap.put(new String("ApexPopDBName"), ApexPopDBName);
        myHashMap.put(new String("areDatabasesSet"), new Boolean(areDatabasesSet));
        myHashMap.put(new String("isAnalysisYr"), new Boolean(isAnalysisYr));
        myHashMap.put(new String("strAnalysisYr"), strAnalysisYr);
        myHashMap.put(new String("overWriteOutputOk"), new Boolean(overWriteOutputOk));
        myHashMap.put(new String("alreadyAskedUser"), new Boolean(alreadyAskedUser));

        if (MetricsYearCmb.getItemCount() > 0) {
            for (int i = 0; i < MetricsYearCmb.getItemCount(); i++) {
                years.add(i, MetricsYearCmb.getItemAt(i));
            }
        }

        myHashMap.put(new String("MetricsYearsVector"), years);
    }

    public String getOutputPath() {
     return strOutputPathName;
    }



    /**
     * Acts only when the map's inputDBreset entry is true; otherwise it changes nothing. It then
     * sets up the named risk database the way a fresh selection does, closes the connection, and
     * restores the remaining entries. A map with fewer than 10 entries is restored by testing each
     * name for null; a larger map is restored from its stored flags.
     */
    public void LoadFromHashMap() {
        boolean inputDBreset;
        Vector savedYears = new Vector();


        if (myParent.myInhMetricsObject.myHashMap.containsKey(new String(
                "inputDBreset"))) {
            inputDBreset = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(
                    new String("inputDBreset"))).booleanValue();
        } else {
            inputDBreset = false;
        }


        if (inputDBreset) {
            boolean hold_isApex = isApex;
            String aDB = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                    "strMicroDBName"));

            strMicroDBName = aDB;
            Connection aConnection = null;
            try {
                aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
                isCancer = getIsCancer(aConnection);
                isNoncancer = getIsNoncancer(aConnection);
                // A database without rows in either risk table gets the same reset as a rejected
                // combo selection: the sibling panels are reinitialized, tabs 1 to 3 are disabled,
                // the shared map is cleared and the combos return to the placeholder.
                if (!isCancer && !isNoncancer) {
                    aConnectionManager.closeConnection(aConnection); //close connection if database doesn't contain results.
                    isMicro = false;
                    myParent.myIndividualPanel.initialize();
                    myParent.setEnabledAt(1, false);
                    myParent.myGroupingPanel.initialize();
                    myParent.setEnabledAt(2, false);
                    // After this clear the map has no entries, so the size test below takes the
                    // fewer-than-10 branch; every get returns null there, which clears the output
                    // name, description file, toxicity and residency choices.
                    myParent.myInhMetricsObject.myHashMap.clear();
                    myParent.myPopulationPanel.initialize();
                    myParent.setEnabledAt(3, false);
                    MetricsYearCmb.removeAllItems();
                    resPerDB.setSelectedIndex(0);
                    ToxDBName.setSelectedIndex(0);
                    areDatabasesSet = false;
                    MicroDBName.setSelectedIndex(0);

                    JOptionPane.showMessageDialog(myParent.myFrame,
                            "Selected unprocessed risk results database does not contain risk results.\nPick a different database.",
                            "Selection failed",
                            JOptionPane.ERROR_MESSAGE);

                } else {
                    isMicro = true;
                    populateYearCBox(aConnection);
                    MicroDBName.setSelectedItem(strMicroDBName);
                    // setModelName must run before the calls that follow, because it sets isApex,
                    // MicroModel and, for Apex, ApexPopDBName, which choose the grouping options
                    // and the age-bin source.
                    setModelName(aConnection); //initializes isApex & MicroModel
                    myParent.myGroupingPanel.grayOutSelections(MicroModel);
                    myParent.myGroupingPanel.setRaceList(getRaceList(aConnection));
                    if (!isApex){
                        boolean retbool = myParent.myIndividualPanel.readAgeBinsHapem(aConnection,aConnectionManager,strMicroDBName);
                        retbool = myParent.myPopulationPanel.readAgeBinsHapem(aConnection,aConnectionManager,strMicroDBName);
                    }else{
                        boolean retbool = myParent.myIndividualPanel.readAgeBinsApex(aConnection,aConnectionManager,ApexPopDBName);
                        retbool = myParent.myPopulationPanel.readAgeBinsApex(aConnection,aConnectionManager,ApexPopDBName);
                    }
                }
            } catch (SQLException sqlE) {
                System.err.println("Exception " + sqlE);

                JOptionPane.showMessageDialog(myParent.myFrame,
                        " Error Connecting to Database ",
                        "Error Dialog", JOptionPane.ERROR_MESSAGE);

            } catch (ClassNotFoundException cnfE) {
                System.err.println(
                        "Exception " + cnfE);
                JOptionPane.showMessageDialog(myParent.myFrame,
                        " Class Not Found Exception ",
                        "Error Dialog", JOptionPane.ERROR_MESSAGE);
            } catch (IllegalAccessException iaE) {
                System.err.println(
                        "Exception " + iaE);
                JOptionPane.showMessageDialog(myParent.myFrame,
                        " Illegal Access Exception ",
                        "Error Dialog", JOptionPane.ERROR_MESSAGE);
            } catch (InstantiationException iE) {
                System.err.println(
                        "Exception " + iE);
                JOptionPane.showMessageDialog(myParent.myFrame,
                        " Could not create an instance ",
                        "Error Dialog", JOptionPane.ERROR_MESSAGE);
            }
            try {
                aConnectionManager.closeConnection(aConnection);
            } catch (SQLException sqlE) {
                System.err.println("Exception " + sqlE);

                JOptionPane.showMessageDialog(myParent.myFrame,
                        " Error Closing Database ",
                        "Error Dialog", JOptionPane.ERROR_MESSAGE);
            }

            // The entry count separates a partial map, restored by name presence, from a full map,
            // restored from its stored boolean flags.
            if (myParent.myInhMetricsObject.myHashMap.size() < 10) {
                if (myParent.myInhMetricsObject.myHashMap.get(new String("OutDBName")) !=
                        null) {
                    OutDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                            "OutDBName"));
                    OutputFile.setText(OutDBName);
                    // isOut is set true when a name is restored, but is left as it was when the
                    // name is missing.
                    isOut = true;
                } else {
                    OutDBName = null;
                    OutputFile.setText("");
                }

                if (myParent.myInhMetricsObject.myHashMap.get(new String(
                        "strOutputPathName")) != null) {
                    strOutputPathName = (String) myParent.myInhMetricsObject.myHashMap.get(new
                            String("strOutputPathName"));
                    OutputPathName.setText(strOutputPathName);
                    isText = true;
                } else {
                    strOutputPathName = null;
                    OutputPathName.setText("None");
                }
                if (myParent.myInhMetricsObject.myHashMap.get(new String("strToxDBName")) != null) {
                    strToxDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                            "strToxDBName"));
                    ToxDBName.setSelectedItem(strToxDBName);
                    isChem = true;
                } else {
                    strToxDBName = null;
                    ToxDBName.setSelectedIndex(0);
                    isChem = false;
                }

                if (myParent.myInhMetricsObject.myHashMap.get(new String("resPerDBName")) !=
                        null) {
                    resPerDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                            "resPerDBName"));
                    resPerDB.setSelectedItem(resPerDBName);
                    isRes = true;
                } else {
                    resPerDBName = null;
                    resPerDB.setSelectedIndex(0);
                    isRes = false;
                }
                areDatabasesSet = false;
                repaint();
                return;
            } else if (myParent.myInhMetricsObject.myHashMap.size() >= 10) {
                int selectedYear = -1;

                if (!inputDBreset) {

                    isOut = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new
                            String("isOut"))).booleanValue();
                    if (isOut) {
                        OutDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                                "OutDBName"));
                        OutputFile.setText(OutDBName);
                    } else {
                        OutDBName = null;
                        OutputFile.setText("");
                    }

                }
                isText = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("isText"))).
                        booleanValue();

                if (isText) {
                    strOutputPathName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                            "strOutputPathName"));
                    OutputPathName.setText(strOutputPathName);

                } else {
                    strOutputPathName = null;
                    OutputPathName.setText("None");
                }

                if (!inputDBreset) {
                    isMicro = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("isMicro"))).
                            booleanValue();
                    if (isMicro) {
                        strMicroDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                                "strMicroDBName"));
                        MicroDBName.setSelectedItem(strMicroDBName);

                    } else {
                        strMicroDBName = null;
                        MicroDBName.setSelectedIndex(0);

                    }

                    isCancer = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new
                            String("isCancer"))).booleanValue();
                    isNoncancer = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new
                            String("isNoncancer"))).booleanValue();
                }
                isChem = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("isChem"))).
                        booleanValue();

                if (isChem) {
                    strToxDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                            "strToxDBName"));
                    ToxDBName.setSelectedItem(strToxDBName);
                } else {
                    strToxDBName = null;
                    ToxDBName.setSelectedIndex(0);
                }

                isRes = ((Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("isRes"))).
                        booleanValue();
                if (isRes) {
                    resPerDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new
                            String("resPerDBName"));
                    resPerDB.setSelectedItem(resPerDBName);

                } else {
                    resPerDBName = null;
                    resPerDB.setSelectedIndex(0);
                }

                if (!inputDBreset) {
                    if (myParent.myInhMetricsObject.myHashMap.get(new String("MicroModel")) !=
                            null) {
                        MicroModel = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                                "MicroModel"));
                    } else {
                        MicroModel = null;
                    }
                    isApex = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("isApex")));
                    isApexPop = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(
                            new String("isApexPop"))).booleanValue();

                    if (isApexPop) {
                        ApexPopDBName = (String) myParent.myInhMetricsObject.myHashMap.get(new String(
                                "ApexPopDBName"));
                    } else {
                        ApexPopDBName = null;
                    }

                    areDatabasesSet = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(
                            new String("areDatabasesSet"))).booleanValue();
                    isAnalysisYr = ( (Boolean) myParent.myInhMetricsObject.myHashMap.get(
                            new String("isAnalysisYr"))).booleanValue();
                    strAnalysisYr = (String) myParent.myInhMetricsObject.myHashMap.get(
                            new String("strAnalysisYr"));

                    savedYears = ( (Vector) myParent.myInhMetricsObject.myHashMap.get(
                            new String("MetricsYearsVector")));
                    MetricsYearCmb.removeAllItems();
                    int numItems = savedYears.size();
                    if (numItems > 0) {
                        for (int i = 0; i < numItems; i++) {
                            MetricsYearCmb.addItem(savedYears.get(i));
                        }
                    }

                    if (strAnalysisYr != null) {
                        MetricsYearCmb.setSelectedItem(strAnalysisYr);
                    }

                }
                // These two casts need the entries to be present; a map holding 10 or more entries
                // but lacking either key throws here.
                overWriteOutputOk = ((Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("overWriteOutputOk"))).booleanValue();
                alreadyAskedUser = ((Boolean) myParent.myInhMetricsObject.myHashMap.get(new String("alreadyAskedUser"))).booleanValue();


                repaint();
            }

        }
    }

    /**
     * Done calls this first; an empty name or "none" in any case clears isOut and shows an error
     * dialog, and Done then stops before any other check.
     */
    void OutputFile_actionPerformed() {
        OutDBName = OutputFile.getText();
        if (!(OutDBName.length() <= 0) && !OutDBName.equalsIgnoreCase("none")) {
            isOut = true;
        } else {
            isOut = false;
            JOptionPane.showMessageDialog(myParent.myFrame,
                    "Output Database Name not Entered",
                    "Error Dialog", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Returns true only when res_period exists and has at least one row; any exception while
     * reading the count also gives false.
     */
    private boolean getResPerTable(Connection aConnection) {
        ResultSet myRS = null;
        int num_records = 0;
        String aQuery = "select count(*) from res_period";
        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);

            return false;
        }

        if (myRS == null) {
            System.err.println(
                    "Error reading number of records from res_period table.");
            return false;
        }
        try {
            if (myRS.next()) {
                num_records = myRS.getInt(1);
            }
            if (num_records < 1) {
                return false;
            }

        } catch (Exception e) {
            System.err.println(
                    "Error reading number of records from res_period table.");

            return false;

        }
        return true;
    }

    /**
     * Returns true only when ed_data has at least one row; resPerDB_actionPerformed accepts a
     * database when this or the res_period test passes.
     */
    private boolean getEdData(Connection aConnection) {
        ResultSet myRS = null;
        int num_records = 0;
        String aQuery = "select count(*) from ed_data";
        try {
            myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        } catch (SQLException sqlE) {
            System.err.println("Exception " + sqlE);
            return false;
        }

        if (myRS == null) {
            System.err.println(
                    "Error reading number of records from ed_data table.");
            return false;
        }
        try {
            if (myRS.next()) {
                num_records = myRS.getInt(1);
            }

        } catch (SQLException sqle) {
            System.err.println(
                    "Error accessing number of records from ed_data table.");

            return false;
        }
        if (num_records < 1) {
            return false;
        }
        return true;
    }


    /**
     * Lets the user pick one file, listing text files through a filter for the "txt" extension. On
     * approval the path has each backslash turned into a forward slash, so C:\runs\desc.txt
     * becomes C:/runs/desc.txt. Cancelling keeps the earlier value. isText is not set here; Done
     * derives it from the text field.
     */
    void PathSelButton_actionPerformed(ActionEvent e) {
        char oldChar = '\\';
        char newChar = '/';
        TextFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        TextFileChooser.setDialogTitle(
                "Specify Risk Metrics Simulation Description File");
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("txt");
        filter.setDescription("Text files");
        TextFileChooser.setFileFilter(filter);

        int retVal = TextFileChooser.showOpenDialog(this);

        if (retVal == JFileChooser.APPROVE_OPTION) {
            strOutputPathName = TextFileChooser.getSelectedFile().getPath();
            strOutputPathName = strOutputPathName.replace(oldChar, newChar);

            OutputPathName.setText(strOutputPathName);
        }
    }


    /**
     * Shows a modal yes/no dialog built from a JOptionPane inside a JDialog. The property listener
     * hides the dialog once the pane's value changes, which lets setVisible(true) return. Closing
     * the window leaves a value that is not an Integer, which counts as CLOSED_OPTION and clears
     * nothing.
     */
    void ClearAllButton_actionPerformed(ActionEvent e) {
        JOptionPane ConfirmClearDialog = new JOptionPane(
                "Do you want to clear all entries?",
                JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
        final JDialog myDialog = new JDialog(myParent.myFrame,
                "Confirm Clear Entries", true);
        myDialog.setContentPane(ConfirmClearDialog);
        myDialog.setLocationRelativeTo(this);
        ConfirmClearDialog.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();
                if (myDialog.isVisible() &&
                        (e.getSource() == ConfirmClearDialog) &&
                        (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                         prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    myDialog.setVisible(false);
                }
            }
        }
        );
        myDialog.pack();
        myDialog.setVisible(true);
        Object selectedValue = ConfirmClearDialog.getValue();
        int retvalue = (selectedValue instanceof Integer)
            ? ((Integer) selectedValue).intValue() : JOptionPane.CLOSED_OPTION;

        if (retvalue == JOptionPane.YES_OPTION) {

            // The map is cleared before initialize because initialize resets only the groups whose
            // keys are missing; with an empty map it resets every one.
            myParent.myInhMetricsObject.myHashMap.clear();
            initialize();
            myParent.myIndividualPanel.initialize();
            myParent.setEnabledAt(1, false);
            myParent.myGroupingPanel.initialize();
            myParent.setEnabledAt(2, false);
            myParent.myPopulationPanel.initialize();
            myParent.setEnabledAt(3, false);
            myParent.myControlFilePanel.initialize();
        }

    }

    /**
     * Builds the same kind of modal confirm dialog as Clear All, adding a warning line when the
     * shared object is not validated. A yes answer closes the GUI in both branches; the
     * unvalidated branch only adds a line to standard error first.
     */
    void ExitButton_actionPerformed(ActionEvent e) {
        String dialogMessage = new String();
        if (myParent.myInhMetricsObject.isValidated == false) {
            dialogMessage = "Selections have not been validated or saved.\n";
        }

        dialogMessage = dialogMessage + "Do you want to exit this program?";

        JOptionPane ConfirmExitDialog = new JOptionPane(dialogMessage,
                JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
        final JDialog myDialog = new JDialog(myParent.myFrame, "Confirm Exit",
                true);
        myDialog.setModal(true);
        myDialog.setContentPane(ConfirmExitDialog);
        myDialog.setLocationRelativeTo(this);
        ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();
                if (myDialog.isVisible() &&
                        (e.getSource() == ConfirmExitDialog) &&
                        (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                         prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    myDialog.setVisible(false);
                }
            }
        }
        );
        myDialog.pack();
        myDialog.setVisible(true);
        Object selectedValue = ConfirmExitDialog.getValue();
        int retvalue = (selectedValue instanceof Integer)
            ? ((Integer) selectedValue).intValue() : JOptionPane.CLOSED_OPTION;

        if (retvalue == JOptionPane.YES_OPTION) {
            if (myParent.myInhMetricsObject.isValidated == false) {
                System.err.println(
                        "User exiting without having validated control file.\n");
                myParent.myInhMetricsObject.closeGUI();
            } else {
                myParent.myInhMetricsObject.closeGUI();
            }
        }

    }

    /**
     * Also sets the aConnectionManager field that every later query uses. The placeholder is added
     * before the names, which makes it index 0 in each combo. A null result set makes myRS.next()
     * throw, and that lands in the same catch, which reports the error and returns false.
     */
    private boolean getExistingDBs() {
      String aQuery = "show databases";
      aConnectionManager = myParent.conMan;
      existingDbs.add("Select Databases");
      try {
        Connection aConnection = aConnectionManager.setMySQLConnection();
        ResultSet myRS = aConnectionManager.exeQuery(aConnection, aQuery);
        while (myRS.next()) {
          existingDbs.add(myRS.getString(1));
        }
      } catch (Exception sqle) {
        System.err.println("Error accessing MySQL existing databases.");
        JOptionPane.showMessageDialog(myParent, "Error accessing MySQL existing databases.");
        return false;
      }
        return true;
    }


    /**
     * Ignores the placeholder. Otherwise it opens the chosen database and accepts it when
     * cancer_risk or noncancer_risk has rows. A rejected database restores the earlier name,
     * resets the sibling panels, clears the shared map and returns the combo to the placeholder.
     * An accepted one loads the year list, model name, grouping options, races and age bins.
     * Choosing a different database from the one held before first resets the sibling panels, the
     * control file panel and the shared map, so no settings from the old database carry over.
     */
    public void MicroDBName_actionPerformed(ActionEvent e) {

		// The earlier name is kept so a rejected or failing selection can put strMicroDBName back.
		String holdMicroDBName = strMicroDBName;
		boolean hold_isApex = isApex;
		strMicroDBName = MicroDBName.getSelectedItem().toString();
        String aDB = strMicroDBName;
        if(aDB != "Select Databases")
        {
      try {
        Connection aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
        isCancer = getIsCancer(aConnection);
        isNoncancer = getIsNoncancer(aConnection);
        if (!isCancer && !isNoncancer) {
          strMicroDBName = holdMicroDBName;
          isMicro = false;
          myParent.myIndividualPanel.initialize();
          myParent.setEnabledAt(1, false);
          myParent.myGroupingPanel.initialize();
          myParent.setEnabledAt(2, false);
          myParent.myInhMetricsObject.myHashMap.clear();
          myParent.myPopulationPanel.initialize();
          myParent.setEnabledAt(3, false);
          MetricsYearCmb.removeAllItems();
          areDatabasesSet = false;
          MicroDBName.setSelectedIndex(0);

          JOptionPane.showMessageDialog(myParent.myFrame,
                                        "Selected unprocessed risk results database does not\n contain risk results. Pick a different database.",
                                        "Selection failed", JOptionPane.ERROR_MESSAGE);

          aConnection.close();
        } else {

          // first time user has selected database
          if(holdMicroDBName == null || holdMicroDBName.equalsIgnoreCase("Select Databases"))
          {

            isMicro = true;
            populateYearCBox(aConnection);
            setModelName(aConnection); //initializes isApex & MicroModel
            myParent.myGroupingPanel.grayOutSelections(MicroModel);
            myParent.myGroupingPanel.setRaceList(getRaceList(aConnection));
            if (!isApex){
              boolean retbool = myParent.myIndividualPanel.readAgeBinsHapem(aConnection, aConnectionManager, strMicroDBName);
              retbool = myParent.myPopulationPanel.readAgeBinsHapem(aConnection, aConnectionManager, strMicroDBName);
            }else{
              boolean retbool = myParent.myIndividualPanel.readAgeBinsApex(aConnection, aConnectionManager, ApexPopDBName);
              retbool = myParent.myPopulationPanel.readAgeBinsApex(aConnection, aConnectionManager, ApexPopDBName);

            }
          }
          else if(holdMicroDBName.equalsIgnoreCase(strMicroDBName))
          {

            isMicro = true;
            populateYearCBox(aConnection);
            setModelName(aConnection); //initializes isApex & MicroModel
            myParent.myGroupingPanel.grayOutSelections(MicroModel);
            myParent.myGroupingPanel.setRaceList(getRaceList(aConnection));
            if (!isApex){
              boolean retbool = myParent.myIndividualPanel.readAgeBinsHapem(aConnection, aConnectionManager, strMicroDBName);
              retbool = myParent.myPopulationPanel.readAgeBinsHapem(aConnection, aConnectionManager, strMicroDBName);
            }else{
              boolean retbool = myParent.myIndividualPanel.readAgeBinsApex(aConnection, aConnectionManager, ApexPopDBName);
              retbool = myParent.myPopulationPanel.readAgeBinsApex(aConnection, aConnectionManager, ApexPopDBName);

            }

          }
          else
          {
            // a different database was selected: reset the dependent panels
            myParent.myGroupingPanel.initialize();
            myParent.setEnabledAt(1, false);
            myParent.myIndividualPanel.initialize();
            myParent.setEnabledAt(2, false);
            myParent.myPopulationPanel.initialize();
            myParent.setEnabledAt(3, false);
            myParent.myControlFilePanel.initialize();
            MetricsYearCmb.removeAllItems();
            myParent.myInhMetricsObject.myHashMap.clear();

            isMicro = true;
            populateYearCBox(aConnection);
            setModelName(aConnection); //initializes isApex & MicroModel
            myParent.myGroupingPanel.grayOutSelections(MicroModel);
            myParent.myGroupingPanel.setRaceList(getRaceList(aConnection));
            if (!isApex){
              boolean retbool = myParent.myIndividualPanel.readAgeBinsHapem(aConnection, aConnectionManager, strMicroDBName);
              retbool = myParent.myPopulationPanel.readAgeBinsHapem(aConnection, aConnectionManager, strMicroDBName);
            }else{
              boolean retbool = myParent.myIndividualPanel.readAgeBinsApex(aConnection, aConnectionManager, ApexPopDBName);
              retbool = myParent.myPopulationPanel.readAgeBinsApex(aConnection, aConnectionManager, ApexPopDBName);

            }
          }
        }

		aConnection.close();
	} catch (Exception sqlE) {
    strMicroDBName = holdMicroDBName;
    isMicro = false;
    myParent.myIndividualPanel.initialize();
    myParent.setEnabledAt(1, false);
    myParent.myGroupingPanel.initialize();
    myParent.setEnabledAt(2, false);
    myParent.myInhMetricsObject.myHashMap.clear();
    myParent.myPopulationPanel.initialize();
    myParent.setEnabledAt(3, false);
    MetricsYearCmb.removeAllItems();
    areDatabasesSet = false;
    MicroDBName.setSelectedIndex(0);

    JOptionPane.showMessageDialog(myParent.myFrame,
                                  "Encountered an error when trying to select unprocessed risk database.\n Please try again",
				  "Selection failed", JOptionPane.ERROR_MESSAGE);
  }

  }
  }

    /**
     * Ignores the placeholder and returns the current isRes. Otherwise the chosen database is
     * rejected only when both res_period and ed_data are empty or unreadable. Example: res_period
     * with 0 rows and ed_data with 120 rows sets isRes true. A rejection resets the sibling
     * panels, clears the shared map and returns the combo to the placeholder. An exception shows a
     * dialog and leaves isRes as it was.
     */
    protected boolean resPerDB_actionPerformed()
    {
        boolean resPerTable = false;
        boolean edDataTable = false;
        String holdresPerDBName = strMicroDBName;

        resPerDBName = resPerDB.getSelectedItem().toString();

        String aDB = resPerDBName;
        if(aDB != "Select Databases")
        {

            try {

                Connection aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
                resPerTable = getResPerTable(aConnection);
                edDataTable = getEdData(aConnection);

                if(!resPerTable && !edDataTable)
                {
                    isRes = false;
                    myParent.myIndividualPanel.initialize();
                    myParent.setEnabledAt(1, false);
                    myParent.myGroupingPanel.initialize();
                    myParent.setEnabledAt(2, false);
                    myParent.myInhMetricsObject.myHashMap.clear();
                    myParent.myPopulationPanel.initialize();
                    myParent.setEnabledAt(3, false);

                    areDatabasesSet = false;
                    resPerDB.setSelectedIndex(0);
                    resPerDBName = holdresPerDBName;

                JOptionPane.showMessageDialog(myParent.myFrame,
                                "Selected residency period database does not contain\n necessary tables. Pick a different database.",
                                "Selection failed", JOptionPane.ERROR_MESSAGE);

                }// neither table has records
                else {

                    isRes = true;

                }
                aConnection.close();
            } catch (Exception sqlE) {
                System.err.println("Exception " + sqlE);

                JOptionPane.showMessageDialog(myParent.myFrame,
                "Selected residency period database does not contain\n necessary tables. Pick a different database.",
                "Error Dialog", JOptionPane.ERROR_MESSAGE);
            }

            
        }
        return isRes;
    }
    
    /**
     * Clears isChem and areDatabasesSet first, so any failure path returns false. The chosen
     * database must have at least one row in hhbenchmark and then in hheffects; hheffects is
     * checked only when hhbenchmark passed. Failure restores the earlier name, puts the combo on
     * the placeholder, resets the sibling panels and clears the shared map. The placeholder
     * returns false with no check made.
     */
    protected boolean ToxDBName_actionPerformed()
    {

        isChem = false;
        areDatabasesSet = false;
        String holdToxDBName = strToxDBName;
        strToxDBName = ToxDBName.getSelectedItem().toString();
        String aQuery = null;

        String aDB = strToxDBName;
        Connection aConnection = null;

        int num_records = 0;
        boolean failed = false;
        ResultSet myRS = null;
        if (aDB != "Select Databases") {

            try {
                aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
                aQuery = "select count(*) from hhbenchmark";
                myRS = aConnectionManager.exeQuery(aConnection, aQuery);

                if (myRS == null) {
                    System.err.println(
                            "Error reading number of records from the Human Health Tox Database.");
                    failed = true;
                } else if (myRS.next()) {
                    num_records = myRS.getInt(1);
                }
            } catch (SQLException sqle) {
                System.err.println(
                        "Error accessing number of records from hhbenchmark table.");
                failed = true;
            } catch (ClassNotFoundException cnfE) {
                failed = true;
                System.err.println(
                        "Exception " + cnfE);
            } catch (IllegalAccessException iaE) {
                failed = true;
                System.err.println(
                        "Exception " + iaE);
            } catch (InstantiationException iE) {
                failed = true;
                System.err.println(
                        "Exception " + iE);
            }
            // num_records is still 0 after a failed connection or query, so this dialog also
            // appears in those cases, followed by the general failure dialog below.
            if (num_records < 1) {

                JOptionPane.showMessageDialog(myParent.myFrame,
                                              "<html>Human Health Benchmark table in the <br>selected Toxicity database is empty or not found</html>",
                                              "Error Dialog", JOptionPane.ERROR_MESSAGE);
                System.err.println(
                        "hhbenchmark table is empty in selected toxicity database.");
                failed = true;
            }

            if (!failed) {
                aQuery = "select count(*) from hheffects";
                try {
                    myRS = aConnectionManager.exeQuery(aConnection, aQuery);
                } catch (SQLException sqlE) {
                    System.err.println("Exception " + sqlE);
                }
                if (myRS == null) {
                    System.err.println(
                            "Error reading number of records from hhbeffects table.");
                    failed = true;
                } else {
                    try {
                        if (myRS.next()) {
                            num_records = myRS.getInt(1);
                        }
                    } catch (SQLException sqle) {
                        System.err.println(
                                "Error accessing number of records from hhbeffects table.");
                        failed = true;
                    }
                    if (num_records < 1) {
                        JOptionPane.showMessageDialog(myParent.myFrame,
                                                      "<html>Human Health Effects table in the <br>selected Toxicity database is empty</html>",
                                                      "Error Dialog",
                                                      JOptionPane.ERROR_MESSAGE);
                        System.err.println(
                                "hheffects table is empty in selected toxicity database.");
                        failed = true;
                    }
                }
            }
            if (failed) {
            	    strToxDBName = holdToxDBName;
                
            		ToxDBName.setSelectedIndex(0);
                myParent.myIndividualPanel.initialize();
                myParent.setEnabledAt(1, false);
                myParent.myGroupingPanel.initialize();
                myParent.setEnabledAt(2, false);
                myParent.myInhMetricsObject.myHashMap.clear();
                myParent.myPopulationPanel.initialize();
                myParent.setEnabledAt(3, false);

                JOptionPane.showMessageDialog(myParent.myFrame,
                                              "Selected human health toxicity database does not contain necessary tables.\nPick a different database.",
                                              "Selection failed",
                                              JOptionPane.ERROR_MESSAGE);

            } else {
                isChem = true;
            }
            try {
                aConnectionManager.closeConnection(aConnection);
            } catch (SQLException sqlE) {
                System.err.println("Exception " + sqlE);
            }

        }
        return isChem;

    }

    /**
     * Checks run in this order: output name, description file, overwrite answer, then toxicity and
     * residency databases. Tabs 1 to 3 are enabled only when the risk database, toxicity and
     * residency checks all pass. The risk database is not probed again here; its earlier isMicro
     * is reused. isValidated is not called, so areDatabasesSet is left as it was.
     */
    protected void doneButton_actionPerformed(ActionEvent e) {
        boolean verifyResPer = false;
        String outputFileText = null;

        this.OutputFile_actionPerformed();
        if (isOut) {
            // The file name is read back from the text field, whose "None" text means no file was
            // chosen.
            strOutputPathName = OutputPathName.getText();

            if (!strOutputPathName.equals("") &&
                    !strOutputPathName.equalsIgnoreCase("None")) {
                isText = true;
            } else {
                isText = false;
                JOptionPane.showMessageDialog(myParent.myFrame,
                                              "Simulation Description File name not selected.",
                                              "Error Dialog", JOptionPane.ERROR_MESSAGE);
            }
            outputFileText = OutputFile.getText();

            if (isText && !(outputFileText.equals("") || outputFileText.equals("None"))) {
                // check if database already exists
                if(overWriteOutputDB()){
                     boolean verifyMicro = isMicro;
                     boolean verifyTox = this.ToxDBName_actionPerformed();
                     verifyResPer = this.resPerDB_actionPerformed();
                  if(verifyMicro && verifyTox && verifyResPer){
                    myParent.setEnabledAt(1, true);
                    myParent.setEnabledAt(2, true);
                    myParent.setEnabledAt(3, true);
                  }
                }
            }
        }
    }

    /**
     * Compares the entered name, ignoring case, with the database list taken when the panel was
     * built; a name not in that list returns true. Trace with an existing name: the first Done
     * asks; yes sets overWriteOutputOk and returns true, and each later Done with that name shows
     * the overwrite message again without asking. A no answer returns false, and later Done
     * presses with that name keep returning false without asking until a different existing name
     * is entered.
     */
    private boolean overWriteOutputDB()
    {
      int option = -1;
      outputDBCheck = true;
      String tmp = null;
      OutDBName = OutputFile.getText();

      for(int i=0; i<existingDbs.size(); i++)
      {
        tmp = (String) existingDbs.get(i);
        if(OutDBName.equalsIgnoreCase(tmp))
        {
          // The user is asked once per name; later presses of Done with the same name reuse the
          // stored answer.
          if(!OutDBName.equalsIgnoreCase(askedOutDBName)){
            alreadyAskedUser = false;
            overWriteOutputOk = false;
          }
          if(!alreadyAskedUser){
          option = JOptionPane.showConfirmDialog(myParent.myFrame,"Output Database already exists!!\n Do you want to overwrite", "Select an Option",JOptionPane.YES_NO_OPTION);
          alreadyAskedUser = true;
          askedOutDBName = OutDBName;
          }
          
          // option stays -1 when the question was not asked this time, so the stored
          // overWriteOutputOk alone decides the result.
          if(option != JOptionPane.YES_OPTION && !overWriteOutputOk){ // user response
	     
            if(option == JOptionPane.NO_OPTION || !overWriteOutputOk)
              {overWriteOutputOk = false;}

           if(overWriteOutputOk && alreadyAskedUser)
              {outputDBCheck = true; }
           else if(!overWriteOutputOk && alreadyAskedUser)
              {outputDBCheck = false;}
          }else{
           overWriteOutputOk = true;
           JOptionPane.showMessageDialog(myParent.myFrame,"Output Database overwrote the existing database \n", "Message Dialog", JOptionPane.INFORMATION_MESSAGE );
          }

          break;
        }
      }
      return outputDBCheck;
    }

    
    /**
     * Returns the currently selected unprocessed risk database.
     * @return strMicroDBName String
     */
    public String getStrMicroDBName() {
    	    return strMicroDBName;
    }


  /**
   * @return MicroModel String
   */
  public String getMicroModel() {
    return MicroModel;
  }

  /**
   * Replaces the model name that setModelName derives; the new value reaches the shared map on the
   * next CreateHashMap call.
   */
  public void setMicroModel(String modelName)
  {
	 MicroModel = modelName;
  }
  
  /**
   * @return aConnectionManager ConnectionManager
   */
  public ConnectionManager getAConnectionManager() {
    // Null until getExistingDBs has run during construction.
    return aConnectionManager;
  }

  /**
   * @return ApexPopDBName String
   */
  public String getApexPopDBName() {
    // Set by GetApexPop as soon as the control table names a population database, so it can be
    // non-null even when isApexPop is false.
    return ApexPopDBName;
  }

}
