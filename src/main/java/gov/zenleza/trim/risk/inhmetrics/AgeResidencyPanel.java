/*
 * Holds the age-bin grid and the percentile, residency and starting-age choices as Swing controls
 * that callers read and set through paired getters and setters. The five upper limits drive the
 * lower limits: pressing Enter in a max field or leaving it recomputes every min field through
 * updateMins, while the database readers fill both rows straight from a bin table. initialize
 * restores the defaults and re-enables the sections, except those disabled before it first ran,
 * which fixedPanels remembers for the panel's lifetime. getAgeResPanel returns this same instance
 * rather than a copy, only changing whether its sections are enabled.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * The age group, percentile, residency period and starting age selections shared by the
 * individual-level and population-level screens.
 * <p>
 * Age groups: five bins; the upper limits of bins 1 to 4 are typed in, the upper limit of bin 5
 * is 69, and each bin starts one year after the previous one ends. Defaults: 0-4, 5-11, 12-17,
 * 18-24, 25-69, the mean percentile, the lifetime residency period and the median starting age.
 * <p>
 * Sections disabled before the first initialize (the population screen only shows copies of the
 * individual choices) stay disabled; the others are enabled again by initialize.
 */
public class AgeResidencyPanel extends JPanel {

    /**
     * Default upper limits of bins 1 to 5; setDefaults writes them into the max fields and
     * updateMins derives the starts 0, 5, 12, 18, 25 from them.
     */
    private static final int[] DEFAULT_MAX = {4, 11, 17, 24, 69};

    /**
     * Lower limits are read-only in the grid; only updateMins, readBins or the min setters write
     * them, and the getters return their raw text, which may be empty.
     */
    private JTextField[] minFields = new JTextField[5];
    private JTextField[] maxFields = new JTextField[5];

    private JRadioButton meanPer = new JRadioButton("Mean");
    private JRadioButton medianPer = new JRadioButton("Median");
    private JRadioButton per90 = new JRadioButton("90th");
    private JRadioButton per95 = new JRadioButton("95th");
    private JRadioButton per99 = new JRadioButton("99th");
    private JRadioButton maxPer = new JRadioButton("Maximum");

    private JCheckBox resMean = new JCheckBox("Mean");
    private JCheckBox resMedian = new JCheckBox("Median");
    private JCheckBox res75 = new JCheckBox("75th");
    private JCheckBox res90 = new JCheckBox("90th");
    private JCheckBox res95 = new JCheckBox("95th");
    private JCheckBox res99 = new JCheckBox("99th");
    private JCheckBox resMax = new JCheckBox("Lifetime");

    private JRadioButton startMin = new JRadioButton("Minimum age of group");
    private JRadioButton startMedian = new JRadioButton("Median age of group");

    /**
     * Three rows of six cells filled row by row: a header row, the min row and the max row, each
     * led by a label, so the add order in the constructor must stay label first, then fields 1 to
     * 5.
     */
    private JPanel ageGridPanel = new JPanel(new GridLayout(3, 6, 4, 2));
    private JPanel perPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel resPerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel startAgePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /**
     * Becomes true at the first initialize; from then on disableSection no longer adds to
     * fixedPanels, so a later disable lasts only until the next initialize.
     */
    private boolean initialized = false;
    private Vector fixedPanels = new Vector();

    public AgeResidencyPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        ageGridPanel.add(new JLabel("Age group"));
        for (int i = 0; i < 5; i++) {
            ageGridPanel.add(new JLabel(String.valueOf(i + 1)));
        }
        ageGridPanel.add(new JLabel("Min (>=)"));
        for (int i = 0; i < 5; i++) {
            minFields[i] = new JTextField(3);
            minFields[i].setEditable(false);
            ageGridPanel.add(minFields[i]);
        }
        ageGridPanel.add(new JLabel("Max (<=)"));
        // Enter in a max field and leaving it both recompute the lower limits, so a typed value
        // takes effect without a separate button.
        ActionListener maxAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateMins();
            }
        };
        FocusAdapter maxFocus = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                updateMins();
            }
        };
        for (int i = 0; i < 5; i++) {
            maxFields[i] = new JTextField(3);
            maxFields[i].addActionListener(maxAction);
            maxFields[i].addFocusListener(maxFocus);
            ageGridPanel.add(maxFields[i]);
        }
        // The fifth upper limit is not typed by the user; it keeps 69 from the defaults or from
        // readBins.
        maxFields[4].setEditable(false);
        addSection("Age Groups (years)", ageGridPanel);

        // Percentile and starting age are exclusive choices held in a ButtonGroup; residency
        // periods are independent check boxes, so several can be selected at once.
        addGroup(perPanel, new JToggleButton[] {meanPer, medianPer, per90, per95, per99, maxPer}, true);
        addSection("Percentile of Exposure", perPanel);
        addGroup(resPerPanel, new JToggleButton[] {resMean, resMedian, res75, res90, res95, res99, resMax}, false);
        addSection("Residency Period", resPerPanel);
        addGroup(startAgePanel, new JToggleButton[] {startMin, startMedian}, true);
        addSection("Starting Age for Age Groups", startAgePanel);

        // Runs after every field and listener exists, since updateMins reads the max fields.
        setDefaults();
    }

    private void addSection(String title, JPanel section) {
        section.setBorder(BorderFactory.createTitledBorder(title));
        add(section);
    }

    /**
     * With oneOf false the buttons are only laid out, not grouped, so each toggles on its own.
     */
    private void addGroup(JPanel section, JToggleButton[] buttons, boolean oneOf) {
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++) {
            if (oneOf) {
                group.add(buttons[i]);
            }
            section.add(buttons[i]);
        }
    }

    /**
     * Each residency box is cleared by hand because they share no group; the radio buttons need
     * one setSelected each, as their groups clear the rest.
     */
    private void setDefaults() {
        for (int i = 0; i < 5; i++) {
            maxFields[i].setText(String.valueOf(DEFAULT_MAX[i]));
        }
        updateMins();
        meanPer.setSelected(true);
        resMean.setSelected(false);
        resMedian.setSelected(false);
        res75.setSelected(false);
        res90.setSelected(false);
        res95.setSelected(false);
        res99.setSelected(false);
        resMax.setSelected(true);
        startMedian.setSelected(true);
    }

    /** Each bin starts one year after the upper limit of the bin before it; bin 1 starts at 0. */
    private void updateMins() {
        minFields[0].setText("0");
        for (int i = 1; i < 5; i++) {
            int max = getMax(i - 1);
            // An unparseable or negative previous max gives -1 from getMax and leaves this min
            // blank; maxima 4, x, 17 give mins 0, 5, blank, 18.
            minFields[i].setText(max < 0 ? "" : String.valueOf(max + 1));
        }
    }

    /** Returns this panel, its sections enabled or not. */
    public JPanel getAgeResPanel(boolean enabled) {
        // Applies to every nested component, including sections in fixedPanels, so passing true
        // here also enables a section that initialize would leave disabled.
        setPanelEnabled(this, enabled);
        return this;
    }

    /** Resets the defaults and enables the sections that were not disabled before the first call. */
    public void initialize() {
        setDefaults();
        JPanel[] sections = {ageGridPanel, perPanel, resPerPanel, startAgePanel};
        for (int i = 0; i < sections.length; i++) {
            // Sections disabled before the first initialize are skipped here, so they stay
            // disabled however often initialize runs.
            if (!fixedPanels.contains(sections[i])) {
                setPanelEnabled(sections[i], true);
            }
        }
        // setEnabled leaves editability alone, so this keeps the fifth max read-only after the
        // sections are enabled.
        maxFields[4].setEditable(false);
        initialized = true;
    }

    private void disableSection(JPanel section) {
        setPanelEnabled(section, false);
        if (!initialized) {
            // Calling this twice for one section adds it twice; the contains check in initialize
            // still matches it.
            fixedPanels.add(section);
        }
    }

    /**
     * Recurses through every child, since Swing components are Containers, so labels and buttons
     * nested inside a section and their own children all take the new state; the container passed
     * in is left unchanged.
     */
    private void setPanelEnabled(Container c, boolean enabled) {
        Component[] components = c.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(enabled);
            if (components[i] instanceof Container) {
                setPanelEnabled((Container) components[i], enabled);
            }
        }
    }

    public void disableAgeGridPanel() { disableSection(ageGridPanel); }

    public void disablePerPanel() { disableSection(perPanel); }

    public void disableResPerPanel() { disableSection(resPerPanel); }

    public void disableStartAgePanel() { disableSection(startAgePanel); }

    /**
     * Reads the HAPEM age bins: the unprocessed risk database (aConnection) names its HAPEM
     * database in the control table under 'micro database'; its AgeBins table gives the bins.
     */
    public boolean ReadAgeBinsHapem(Connection aConnection, ConnectionManager aConnectionManager,
                                    String riskDBName) {
        try {
            // This query runs on the caller's connection; only the bin query runs on a new
            // connection to the named database, which readBins opens and closes.
            ResultSet myRS = aConnectionManager.exeQuery(aConnection,
                "select control_value from control where control_info = 'micro database'");
            // A missing control row or a failed query returns false before any field is changed.
            if (myRS == null || !myRS.next()) {
                System.err.println("No micro database named in the control table of " + riskDBName);
                return false;
            }
            return readBins(aConnectionManager, myRS.getString(1),
                            "select start_age, end_age from AgeBins order by start_age");
        } catch (Exception e) {
            // Any connection or SQL error is logged and reported as false.
            System.err.println("Error reading HAPEM age bins: " + e);
            return false;
        }
    }

    /** Reads the age bins from the Ages table of the APEX population database. */
    public boolean ReadAgeBinsApex(Connection aConnection, ConnectionManager aConnectionManager,
                                   String apexPopDBName) {
        try {
            // Unlike the HAPEM reader, the database name comes from the caller, so a single query
            // is needed.
            return readBins(aConnectionManager, apexPopDBName,
                            "select MinAge, MaxAge from Ages order by AgeBin");
        } catch (Exception e) {
            System.err.println("Error reading APEX age bins: " + e);
            return false;
        }
    }

    /**
     * Fills the grid from rows (start age, end age). A missing end age ends one year before the
     * next bin starts; bins after the fourth are merged into the fifth, which ends at 69.
     */
    private boolean readBins(ConnectionManager aConnectionManager, String dbName, String query)
            throws Exception {
        // A new connection to dbName, released in the finally block whatever the outcome.
        Connection conn = aConnectionManager.setMySQLConnectionDB(dbName);
        try {
            ResultSet rs = aConnectionManager.exeQuery(conn, query);
            if (rs == null) {
                return false;
            }
            Vector starts = new Vector();
            Vector ends = new Vector();
            // All rows are read before any field changes, so a failed query or an empty table
            // returns false with the grid untouched.
            while (rs.next()) {
                starts.add(new Integer(rs.getInt(1)));
                // The end age is read as text so a SQL NULL stays null and can be told from a
                // zero.
                ends.add(rs.getString(2));
            }
            if (starts.isEmpty()) {
                return false;
            }
            // Clearing first leaves the bins beyond the table's row count blank instead of keeping
            // earlier values.
            for (int i = 0; i < 5; i++) {
                minFields[i].setText("");
                maxFields[i].setText("");
            }
            int bins = Math.min(starts.size(), 5);
            for (int i = 0; i < bins; i++) {
                // These starts come from the table, not from updateMins; they stand until a max
                // field fires its listener, which recomputes mins 2 to 5 from the maxima.
                minFields[i].setText(starts.get(i).toString());
                String end = (String) ends.get(i);
                // Rows (0, 4), (5, NULL), (12, 17) give bins 0-4, 5-11 (the next start less one)
                // and 12-69, the last row's end being replaced by 69, with bins 4 and 5 blank.
                if (i == 4 || i == starts.size() - 1) {
                    end = "69";
                } else if (end == null) {
                    end = String.valueOf(((Integer) starts.get(i + 1)).intValue() - 1);
                }
                maxFields[i].setText(end.trim());
            }
            return true;
        } finally {
            aConnectionManager.closeConnection(conn);
        }
    }

    private int getMax(int i) {
        try {
            // Returns -1 for blank or non-numeric text, so callers must read a negative result as
            // no value; getMax1 to getMax5 pass it through unchanged.
            return Integer.parseInt(maxFields[i].getText().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Setting a max does not recompute the min fields; updateMins runs only from the field
     * listeners and setDefaults.
     */
    private void setMax(int i, int value) {
        maxFields[i].setText(String.valueOf(value));
    }

    public int getMax1() { return getMax(0); }
    public int getMax2() { return getMax(1); }
    public int getMax3() { return getMax(2); }
    public int getMax4() { return getMax(3); }
    public int getMax5() { return getMax(4); }

    public void setMax1(int value) { setMax(0, value); }
    public void setMax2(int value) { setMax(1, value); }
    public void setMax3(int value) { setMax(2, value); }
    public void setMax4(int value) { setMax(3, value); }
    public void setMax5(int value) { setMax(4, value); }

    /**
     * These return the stored text, possibly empty, while the max getters return parsed ints.
     */
    public String getMin1() { return minFields[0].getText(); }
    public String getMin2() { return minFields[1].getText(); }
    public String getMin3() { return minFields[2].getText(); }
    public String getMin4() { return minFields[3].getText(); }
    public String getMin5() { return minFields[4].getText(); }

    public void setMin1(String value) { minFields[0].setText(value); }
    public void setMin2(String value) { minFields[1].setText(value); }
    public void setMin3(String value) { minFields[2].setText(value); }
    public void setMin4(String value) { minFields[3].setText(value); }
    public void setMin5(String value) { minFields[4].setText(value); }

    public boolean getMaxPerChk() { return maxPer.isSelected(); }
    public boolean getMeanPerChk() { return meanPer.isSelected(); }
    public boolean getMedianPerChk() { return medianPer.isSelected(); }
    public boolean getPer90Chk() { return per90.isSelected(); }
    public boolean getPer95Chk() { return per95.isSelected(); }
    public boolean getPer99Chk() { return per99.isSelected(); }

    /**
     * Within the percentile group, passing true selects this button and clears the others; passing
     * false to the selected one leaves it selected, since a ButtonGroup does not let its choice be
     * cleared this way.
     */
    public void setMaxPerChk(boolean b) { maxPer.setSelected(b); }
    public void setMeanPerChk(boolean b) { meanPer.setSelected(b); }
    public void setMedianPerChk(boolean b) { medianPer.setSelected(b); }
    public void setPer90Chk(boolean b) { per90.setSelected(b); }
    public void setPer95Chk(boolean b) { per95.setSelected(b); }
    public void setPer99Chk(boolean b) { per99.setSelected(b); }

    public boolean getResChkMean() { return resMean.isSelected(); }
    public boolean getResChkMedian() { return resMedian.isSelected(); }
    public boolean getResChk75() { return res75.isSelected(); }
    public boolean getResChk90() { return res90.isSelected(); }
    public boolean getResChk95() { return res95.isSelected(); }
    public boolean getResChk99() { return res99.isSelected(); }
    public boolean getResChkMax() { return resMax.isSelected(); }

    /**
     * Residency boxes are independent, so each setter changes only its own box; several or none
     * may end up selected.
     */
    public void setResChkMean(boolean b) { resMean.setSelected(b); }
    public void setResChkMedian(boolean b) { resMedian.setSelected(b); }
    public void setResChk75(boolean b) { res75.setSelected(b); }
    public void setResChk90(boolean b) { res90.setSelected(b); }
    public void setResChk95(boolean b) { res95.setSelected(b); }
    public void setResChk99(boolean b) { res99.setSelected(b); }
    public void setResChkMax(boolean b) { resMax.setSelected(b); }

    public boolean getStartAgeMinChk() { return startMin.isSelected(); }
    public boolean getStartAgeMedianChk() { return startMedian.isSelected(); }

    /**
     * The two starting-age buttons share a group, with the same true and false behaviour as the
     * percentile setters.
     */
    public void setStartingAgeMin(boolean b) { startMin.setSelected(b); }
    public void setStartingAgeMedian(boolean b) { startMedian.setSelected(b); }
}
