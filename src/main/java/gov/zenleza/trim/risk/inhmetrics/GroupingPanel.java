/*
 * Builds and runs the grouping step of a wizard as a card panel. The first card collects
 * study-area scope, chemical aggregation levels, gender and race; the second card is a
 * MultiDisplayPanel for choosing subsets, reached through the Subsets button. isValidated checks
 * these choices, and when all areas are chosen it drops and rebuilds MySQL selection tables
 * through the shared ConnectionManager. It records this in tablesExist so that initialize can drop
 * the tables later. createHashMap writes each choice into a map under fixed keys, and
 * loadFromHashMap reads the same keys back from the parent's saved map, so the two must stay in
 * step. The model name, "apex" or another such as "hapem", decides which tables are built and
 * which options stay enabled.
 */
package gov.zenleza.trim.risk.inhmetrics;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * <p>Title: TRIM.Risk: GroupingPanel</p>
 */

public class GroupingPanel extends JPanel {

    /**
     * Parent pane that supplies the database panel, frame, control file panel and saved map; init
     * reads the connection manager from it, so it must be set before init runs.
     */
    MainInhMetricsPane myParent;
    /**
     * Connection manager taken from the parent's database panel in init; used to open the MySQL
     * connection and run the show, create and drop statements.
     */
    ConnectionManager aConnMan;
    /**
     * Keeps the four gender radio buttons mutually exclusive, so selecting one deselects the
     * others.
     */
    private ButtonGroup genderGrp = new ButtonGroup();
    private ButtonGroup studyAreaGrp = new ButtonGroup(); //All areas vs. user defined
    private ButtonGroup studyAreaMetGrp = new ButtonGroup(); //Individual vs. Aggregate area metrics
    /**
     * Holds two cards, "Grouping" and then "multiDisplay", added in that order so CardLayout.next
     * moves from the first card to the second.
     */
    private JPanel cardPanel = new JPanel(new CardLayout()); //CardPanel for wizard interface
    private JPanel assessmentPanel = new JPanel();
    private JPanel chemAggPanel = new JPanel();
    private JPanel popPanel;
    private JRadioButton allPersonsBtn = new JRadioButton();
    private JCheckBox organChk = new JCheckBox();
    private JLabel raceLbl = new JLabel();
    private JCheckBox allChemChk = new JCheckBox();
    private JCheckBox woeChk = new JCheckBox();
    private JRadioButton malesBtn = new JRadioButton();
    private JLabel genderGrpLbl = new JLabel();
    private JLabel chemicalLbl = new JLabel();
    private JLabel geoLbl = new JLabel();
    private JRadioButton subAreas = new JRadioButton();
    private JRadioButton femalesBtn = new JRadioButton();
    private JRadioButton aggMetrics = new JRadioButton();
    private JRadioButton indMetrics = new JRadioButton();
    private JRadioButton allAreas = new JRadioButton();
    private JRadioButton mfSeparateBtn = new JRadioButton();
    private JButton subsetsBtn = new JButton();
    private JLabel popLbl = new JLabel();
    private JCheckBox noneChemChk = new JCheckBox();
    private JScrollPane raceScrollPane = new JScrollPane();
    private MultiDisplayPanel multiDisplay; //Assessment specific panel
    private JList raceList = new JList();
    /**
     * Race labels shown in raceList; each position pairs with the same position in the parent's
     * RaceIDList, which createHashMap and loadFromHashMap rely on.
     */
    private Vector dataList = new Vector();
    private JPanel studyAreaPanel;

    /**
     * Model name, compared case-insensitively with "apex" and "hapem"; set by grayOutSelections,
     * loadMultiDisplayComponents and isValidated.
     */
    private String modelName;
    /**
     * Database name read in isValidated and reused by dropCreatedTables to open its connection.
     */
    private String dbName;
    /**
     * Gender code: "M", "F", "each" or "all" after isValidated, and "null" after initialize.
     */
    private String strGender;
    /**
     * Text "true" or "false" set by isValidated, or "null" after initialize; stored in the map
     * only when subsets are not chosen.
     */
    private String strMultiAgg = "null";
    /**
     * Set back to "false" whenever all areas are validated; stored in the map only when subsets
     * are not chosen.
     */
    private String strUrbanRural = "false";
    /**
     * True once isValidated has built the selection tables; initialize drops the tables only while
     * this is true.
     */
    private boolean tablesExist = false;
    /**
     * Race code written by createHashMap: "all", "each", or a race ID as text.
     */
    private String selRace = "null";

    /**
     * Runs init and prints any exception instead of throwing it.
     */
    public GroupingPanel() {
      try {
          init();
      } catch (Exception ex) {
          ex.printStackTrace();
      }
    }

    public void setParent(MainInhMetricsPane aContainer){
        myParent=aContainer;
    }

    /**
     * Sets the parent first because init reads the connection manager and builds the
     * MultiDisplayPanel from it; exceptions from init are printed, not rethrown.
     */
    public GroupingPanel(MainInhMetricsPane MP) {
      setParent(MP);
      try {
        init();
      } catch(Exception e) {
          e.printStackTrace();
      }
    }

    /**
     * Starts the Subsets button disabled to match allAreas starting selected, then adds the
     * assessment panel as the first card and the subsets panel as the second.
     */
    private void init() throws Exception{
        subsetsBtn.setEnabled(false);
        //Set the connections
        aConnMan = myParent.myDatabasePanel.getAConnectionManager();
        multiDisplay = new MultiDisplayPanel(myParent);
        cardPanel.add(constructAssessmentPanel(),"Grouping");
        cardPanel.add(multiDisplay,"multiDisplay");
        add(cardPanel);
    }

    /**
     * Stacks three bold headings, each followed by the sub-panel it introduces, in this order:
     * study areas, chemical aggregation, population.
     */
    private JPanel constructAssessmentPanel() {
        VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
        assessmentPanel.setLayout(verticalLayout);
        geoLbl.setFont(new Font("Dialog", Font.BOLD, 18));
        geoLbl.setHorizontalTextPosition(SwingConstants.CENTER);
        geoLbl.setHorizontalAlignment(SwingConstants.CENTER);
        geoLbl.setText("Specify Study Area(s), Facility(ies), Source(s) and " +
                              "Chemical(s)");
        chemicalLbl.setFont(new Font("Dialog", Font.BOLD, 18));
        chemicalLbl.setText("Specify levels of chemical aggregation");
        chemicalLbl.setHorizontalAlignment(SwingConstants.CENTER);
        popLbl.setFont(new Font("Dialog", Font.BOLD, 18));
        popLbl.setText("Specify Population");
        popLbl.setHorizontalAlignment(SwingConstants.CENTER);
        assessmentPanel.add(geoLbl);
        assessmentPanel.add(constructStudyAreaPanel());
        assessmentPanel.add(chemicalLbl);
        assessmentPanel.add(constructchemAggPanel());
        assessmentPanel.add(popLbl);
        assessmentPanel.add(constructPopPanel());

        return assessmentPanel;
    }

    /**
     * Lays out the four chemical aggregation check boxes from top to bottom. They are not in a
     * button group, so any mix can be ticked, and isValidated only requires at least one.
     */
    private JPanel constructchemAggPanel(){
      BoxLayout box = new BoxLayout(chemAggPanel,
                                  BoxLayout.Y_AXIS);
      chemAggPanel.setLayout(box);
      allChemChk.setText("Across all chemicals");
      allChemChk.setHorizontalAlignment(SwingConstants.TRAILING);
      woeChk.setText("Weight-of-evidence-specific (cancer risk)");
      woeChk.setHorizontalAlignment(SwingConstants.TRAILING);
      organChk.setText("Target organ/system-specific (chronic hazard)");
      organChk.setHorizontalAlignment(SwingConstants.TRAILING);
      noneChemChk.setText("None (Chemical-specific)");
      noneChemChk.setHorizontalAlignment(SwingConstants.TRAILING);
      chemAggPanel.add(noneChemChk);
      chemAggPanel.add(organChk);
      chemAggPanel.add(woeChk);
      chemAggPanel.add(allChemChk);
      return chemAggPanel;
    }

    /**
     * Builds the population grid. The gender label and four radio buttons run down column 0, and
     * the race label and scrolling race list sit in column 2, pushed right by a 170-pixel left
     * inset. "Males and Females, separately" starts selected, which is also the default that
     * initialize restores.
     */
    private JPanel constructPopPanel(){

      popPanel = new JPanel(new GridBagLayout());
      genderGrpLbl.setFont(new Font("Dialog", Font.BOLD, 12));
      genderGrpLbl.setText("Gender group");
      allPersonsBtn.setText("All Persons");
      raceLbl.setFont(new Font("Dialog", Font.BOLD, 12));
      raceLbl.setText("Race group");
      malesBtn.setToolTipText("Males");
      malesBtn.setText("Males");

      mfSeparateBtn.setText("Males and Females, separately");
      mfSeparateBtn.setSelected(true);
      femalesBtn.setText("Females");
      genderGrp.add(allPersonsBtn);
      genderGrp.add(malesBtn);
      genderGrp.add(femalesBtn);
      genderGrp.add(mfSeparateBtn);
      raceScrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
      raceScrollPane.setHorizontalScrollBarPolicy(
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
          );
      // Single-interval mode allows a run of adjacent rows, but createHashMap reads only
      // getSelectedValue and getSelectedIndex, which both give the first selected row.
      raceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      raceScrollPane.setSize(89, 80);
      raceList.setVisibleRowCount(5);

      raceScrollPane.setViewportView(raceList);
      // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each gender item ends its row and
      // the next one starts below it.
      popPanel.add(genderGrpLbl,
                   new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0
                                          , GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 0), 0, 0));
      popPanel.add(malesBtn,
                   new GridBagConstraints(0, 1, 0, 1, 1.0, 0.0
                                          , GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 0), 0, 0));
      popPanel.add(femalesBtn,
                   new GridBagConstraints(0, 2, 0, 1, 1.0, 0.0
                                          , GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 0), 0, 0));
      popPanel.add(mfSeparateBtn,
                   new GridBagConstraints(0, 3, 0, 1, 1.0, 0.0
                                          , GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 0), 0, 0));
      popPanel.add(allPersonsBtn,
                   new GridBagConstraints(0, 4, 0, 1, 1.0, 0.0
                                          , GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 0), 0, 0));
      popPanel.add(raceLbl,
                   new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 170, 0, 0), 0, 0));
      // A gridheight of 0 equals REMAINDER, so the list takes the remaining rows from row 1 down;
      // weightx 4.0 gives this column most of any extra width.
      popPanel.add(raceScrollPane,
                   new GridBagConstraints(2, 1, 0, 0, 4.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 170, 0, 0), 0, 0));
      return popPanel;
    }

    /**
     * Builds the scope choices: the all-areas radio with two indented metric options below it,
     * then the subset radio with an indented Subsets button. allAreas and subAreas share one group
     * and indMetrics and aggMetrics another, so each pair is exclusive. The listeners wired here
     * switch which controls are enabled.
     */
    private JPanel constructStudyAreaPanel() {

      //Create box layout for studyAreaPanel
      studyAreaPanel = new JPanel();
      BoxLayout box = new BoxLayout(studyAreaPanel,
                                    BoxLayout.Y_AXIS);
      studyAreaPanel.setLayout(box);
      allAreas.setFont(new Font("Dialog", Font.BOLD, 12));
      allAreas.setSelected(true);
      allAreas.setText(
        "Select all study areas, facilities (where applicable)," +
        " sources and chemicals in " + "chosen TRIM.Risk Database.");
      JPanel allAreasPanel = new JPanel();
      //Create box layout for each panel
      allAreasPanel.setLayout(new BoxLayout(allAreasPanel, BoxLayout.X_AXIS));
      allAreasPanel.add(allAreas);
      allAreasPanel.add(Box.createHorizontalGlue());
      studyAreaGrp.add(allAreas);
      studyAreaGrp.add(subAreas);
      indMetrics.setText("Derive metrics for each individually" + " and in aggregates.");
      indMetrics.setSelected(true);
      JPanel indMetricsPanel = new JPanel();
      indMetricsPanel.setLayout(new BoxLayout(indMetricsPanel, BoxLayout.X_AXIS));
      // The 20-pixel strut indents the option under its parent choice, and the trailing glue keeps
      // the row left-aligned.
      indMetricsPanel.add(Box.createHorizontalStrut(20));
      indMetricsPanel.add(indMetrics);
      indMetricsPanel.add(Box.createHorizontalGlue());
      JPanel aggMetricsPanel = new JPanel();
      aggMetricsPanel.setLayout(new BoxLayout(aggMetricsPanel, BoxLayout.X_AXIS));
      aggMetricsPanel.add(Box.createHorizontalStrut(20));
      aggMetricsPanel.add(aggMetrics);
      aggMetricsPanel.add(Box.createHorizontalGlue());
      aggMetrics.setText("Derive metrics for the aggregates only.");
      studyAreaMetGrp.add(indMetrics);
      studyAreaMetGrp.add(aggMetrics);
      subAreas.setFont(new Font("Dialog", Font.BOLD, 12));
      subAreas.setText(
          "<html>Select a subset of study areas, facilities " +
          "(where applicable)," +
          " sources and chemicals<br>" +
          "      in chosen TRIM.Risk Database.</html>");
      JPanel subAreasPanel = new JPanel();
      subAreasPanel.setLayout(new BoxLayout(subAreasPanel, BoxLayout.X_AXIS));
      subAreasPanel.add(subAreas);
      subAreasPanel.add(Box.createHorizontalGlue());
      subAreas.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
              subAreas_actionPerformed(e);
          }
      });
      allAreas.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          allAreas_actionPerformed(e);
        }
      });
      subsetsBtn.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
              subsetsBtn_actionPerformed(e);
          }
      });
      subsetsBtn.setText("Subsets");
      JPanel subsetsBtnPanel = new JPanel();
      subsetsBtnPanel.setLayout(new BoxLayout(subsetsBtnPanel, BoxLayout.X_AXIS));
      subsetsBtnPanel.add(Box.createHorizontalStrut(20));
      subsetsBtnPanel.add(subsetsBtn);
      subsetsBtnPanel.add(Box.createHorizontalGlue());
      //Add panels
      studyAreaPanel.add(allAreasPanel);
      studyAreaPanel.add(indMetricsPanel);
      studyAreaPanel.add(aggMetricsPanel);
      studyAreaPanel.add(subAreasPanel);
      studyAreaPanel.add(subsetsBtnPanel);
      return studyAreaPanel;
    }

    /**
     * Enables the Subsets button and disables both metric options, because the subsets card takes
     * over those choices once a subset is chosen.
     */
    protected void subAreas_actionPerformed(ActionEvent e) {
        if (subAreas.isSelected()) {
            subsetsBtn.setEnabled(true);
            indMetrics.setEnabled(false);
            aggMetrics.setEnabled(false);
        }
    }

    /**
     * Re-enables and re-selects indMetrics and disables Subsets. aggMetrics is re-enabled only for
     * apex, so a hapem database does not get back the option that grayOutSelections turned off.
     * modelName must already be set, for example by grayOutSelections.
     */
    protected void allAreas_actionPerformed(ActionEvent e) {
        if(allAreas.isSelected()) {
            indMetrics.setEnabled(true);
            indMetrics.setSelected(true);
            if(modelName.equalsIgnoreCase("apex"))
                aggMetrics.setEnabled(true);
            subsetsBtn.setEnabled(false);
        }
    }

    /**
     * Records the model and disables the aggregates-only option for hapem; for any other model
     * that option keeps its current enabled state.
     */
    public void grayOutSelections(String model) {
        // Gray out options that are not available based on the database used
        modelName = model;
        if(modelName.equalsIgnoreCase("hapem"))
            aggMetrics.setEnabled(false);
    }

    /**
     * Refreshes the subsets card for the current model before showing it; next moves from the
     * Grouping card to the multiDisplay card because of the order in which init added them.
     */
    void subsetsBtn_actionPerformed(ActionEvent e) {
        // handles access to the next panel in the CardLayout
        loadMultiDisplayComponents();
        CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
        cardLayout.next(cardPanel);
    }

    /**
     * Clears dataList, which is the same vector object handed to setRaceList, so the caller's
     * vector is emptied as well.
     */
    public void removeAllItems(){
        dataList.clear();
    }

    /**
     * Keeps a reference to the caller's vector rather than a copy, shows it in the list and
     * selects the first row; on an empty vector JList ignores the selection. The order must match
     * RaceIDList, since createHashMap pairs the two by index.
     */
    public void setRaceList(Vector dataList) {
        this.dataList = dataList;
        raceList.setListData(dataList);
        raceList.setSelectedIndex(0);
    }

    /**
     * Asks the database panel for the current model and passes it on, so the subsets card builds
     * the controls that suit that model.
     */
    public void loadMultiDisplayComponents() {
        modelName = myParent.myDatabasePanel.getMicroModel();
        multiDisplay.loadComponents(modelName);
    }

    public JPanel getCardPanel() { return cardPanel; }

    /**
     * Resets the first card to its defaults: all areas with individual metrics, no chemical level,
     * and males and females separately. The subsets card is reset first, while subAreas still
     * shows whether it was used, and the selection tables are dropped only if isValidated created
     * them.
     */
    public void initialize() {
        // Initialize all the components and member variables before refreshing the
        // panel.

        // Reset the subsets panel if it was used
        if(subAreas.isSelected())
            multiDisplay.initialize();

        // Must come after the subAreas check above, because selecting allAreas deselects subAreas
        // through their shared button group.
        allAreas.setSelected(true);
        indMetrics.setSelected(true);
        subsetsBtn.setEnabled(false);
        subAreas.setSelected(false);
        noneChemChk.setSelected(false);
        organChk.setSelected(false);
        woeChk.setSelected(false);
        allChemChk.setSelected(false);
        malesBtn.setSelected(false);
        femalesBtn.setSelected(false);
        mfSeparateBtn.setSelected(true);
        allPersonsBtn.setSelected(false);
        strGender = "null";
        strMultiAgg = "null";
        selRace = "null";
        // dropCreatedTables uses the dbName and modelName left by the most recent isValidated
        // call.
        if (tablesExist) {
            dropCreatedTables();
            tablesExist = false;
        }
        raceList.removeAll();
    }

    public void setTablesExist(boolean value) {
        // Marks whether the selection tables exist. Only if the tables exist
        // do we need to delete them.
        tablesExist = value;
    }

    /**
     * Scans SHOW TABLES for the model's marker table, sel_studyareas for apex and sel_states
     * otherwise, and when it finds the marker it drops that model's full set of selection tables
     * in one statement. If the query returns null it logs and returns. Connection and driver
     * exceptions are logged and shown in an error dialog rather than thrown to the caller.
     */
    public void dropCreatedTables() {
        // This function drops the sel_states, sel_studyareas, sel_facilities,
        // sel_sourcetypes, and sel_chemicals as applicable for apex or hapem model
        String tblNames;
        try {
            if (modelName.equalsIgnoreCase("apex"))
                tblNames = "sel_studyareas";
            else
                tblNames = "sel_states";
            Connection aConn = aConnMan.setMySQLConnectionDB(dbName);
            String shoQuery = "show tables";
            String tmp = null;
            ResultSet myRS = aConnMan.exeQuery(aConn,shoQuery);
            if(myRS == null){
                System.err.println("Error connecting to database for checking if database exists");
                return;
            }
            while (myRS.next()) { //drops the created tables only if they exist
                tmp = myRS.getString(1);
                // Example: for apex, a row named "sel_studyareas" drops all four apex tables,
                // while a database that holds only sel_chemicals drops nothing.
                if (tmp.equalsIgnoreCase(tblNames)) {
                    String dropQuery;
                    if (modelName.equalsIgnoreCase("apex"))
                        dropQuery = "drop table sel_studyareas, sel_facilities, sel_sourcetypes, sel_chemicals";
                    else
                        dropQuery = "drop table sel_states, sel_sourcetypes, sel_chemicals";
                    aConnMan.execute(aConn,dropQuery);
                }
            }

        } catch(SQLException sqlE){
            System.err.println("Exception "+sqlE);
            JOptionPane.showMessageDialog(myParent.myFrame, " Error Connecting to Database ","Error Dialog", JOptionPane.ERROR_MESSAGE);
        }catch(ClassNotFoundException cnfE){
            System.err.println("Exception "+cnfE);
            JOptionPane.showMessageDialog(myParent.myFrame, " Class Not Found Exception ","Error Dialog", JOptionPane.ERROR_MESSAGE);
        }catch(IllegalAccessException iaE){
            System.err.println("Exception "+iaE);
            JOptionPane.showMessageDialog(myParent.myFrame, " Illegal Access Exception ","Error Dialog", JOptionPane.ERROR_MESSAGE);
        }catch(InstantiationException iE){
            System.err.println("Exception "+iE);
            JOptionPane.showMessageDialog(myParent.myFrame, " Could not create an instance ","Error Dialog", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns false when no chemical level is ticked, when a database or driver exception occurs
     * while the tables are built, or when the subsets card fails its own check. The gender and
     * aggregate strings are still set on every call, even after a failure.
     */
    public boolean isValidated(){
      /*
       * Checks for a valid (non null) selection for chemical aggregation level,
       * creates the selection tables when all areas are chosen,
       * otherwise validates the MultiDisplay panel,
       * and initializes the gender and study area aggregation strings
       */
          boolean isGroupingsValidated = true;
          boolean isMultiDisplayValidated = true;
          // Refreshes dbName and modelName from the database panel so the drop and create calls
          // below use the current database.
          dbName = myParent.myDatabasePanel.getStrMicroDBName();
          modelName = myParent.myDatabasePanel.getMicroModel();
          try{
            // The connection is opened before any check, so a failed connection marks the grouping
            // invalid even when every option is chosen.
            Connection aConn = aConnMan.setMySQLConnectionDB(dbName);
            //Screen for selection of a chemical aggregation level
            if(!noneChemChk.isSelected() && !organChk.isSelected()
                    && !woeChk.isSelected() && !allChemChk.isSelected()) {
                isGroupingsValidated = false;
                myParent.myControlFilePanel.ValidationMessageBox.append("Chemical Aggregation Level not chosen on Assessment Specific Selection Screen \n");
            }
            if(allAreas.isSelected()){
                strUrbanRural = "false";
                if(modelName.equalsIgnoreCase("apex")){
                    // Drops the old tables first so that the CREATE TABLE statements do not meet
                    // tables left from an earlier validation; tablesExist then tells initialize to
                    // clean up.
                    dropCreatedTables();
                    createStudyAreaDB(aConn);
                    createFacilityDB(aConn);
                    createSourcesDB(aConn);
                    createChemDB(aConn);
                    tablesExist = true;
                }
                else{
                    // For models other than apex, states take the place of study areas and
                    // facilities, so only three tables are built.
                    dropCreatedTables();
                    createStatesDB(aConn);
                    createSourcesDB(aConn);
                    createChemDB(aConn);
                    tablesExist = true;
                }
            } else {
                  // Do more extensive validation if the user has subsets selected
                  isMultiDisplayValidated = multiDisplay.isValidated();
            }
          } catch(SQLException sqlE){
              System.err.println("Exception "+sqlE);
              isGroupingsValidated = false;
              JOptionPane.showMessageDialog(myParent.myFrame, " Error Connecting to Database ","Error Dialog", JOptionPane.ERROR_MESSAGE);
          }catch(ClassNotFoundException cnfE){
              System.err.println("Exception "+cnfE);
              isGroupingsValidated = false;
              JOptionPane.showMessageDialog(myParent.myFrame, " Class Not Found Exception ","Error Dialog", JOptionPane.ERROR_MESSAGE);
          }catch(IllegalAccessException iaE){
              System.err.println("Exception "+iaE);
              isGroupingsValidated = false;
              JOptionPane.showMessageDialog(myParent.myFrame, " Illegal Access Exception ","Error Dialog", JOptionPane.ERROR_MESSAGE);
          }catch(InstantiationException iE){
              System.err.println("Exception "+iE);
              isGroupingsValidated = false;
              JOptionPane.showMessageDialog(myParent.myFrame, " Could not create an instance ","Error Dialog", JOptionPane.ERROR_MESSAGE);
          }

          // Maps the gender radios to a code: Males gives "M", Females "F", separately gives
          // "each", and otherwise, with All Persons, "all".
          if (malesBtn.isSelected()) {
            strGender = "M";
          } else if (femalesBtn.isSelected()) {
            strGender = "F";
          } else if (mfSeparateBtn.isSelected()) {
            strGender = "each";
          } else
            strGender = "all";

          // Turns the aggregates-only radio into the text "true" or "false" for the map.
          if (aggMetrics.isSelected())
            strMultiAgg = "true";
          else strMultiAgg = "false";

          if(isGroupingsValidated && isMultiDisplayValidated)
              return true;
          else return false;
      }

      /**
       * Builds sel_sourcetypes from the distinct source type IDs in the risk tables the database
       * panel reports. It uses noncancer_risk alone, cancer_risk alone, or the union of both when
       * both flags or neither flag is set. The unique key on SourceTypeID holds each ID once.
       */
      public void createSourcesDB(Connection aConn)throws SQLException{
          String aQuery2;
          if(myParent.myDatabasePanel.isNoncancer && !myParent.myDatabasePanel.isCancer){
              aQuery2="create table sel_sourcetypes (unique(SourceTypeID)) select distinct SourceTypeID from " +
                "noncancer_risk";
          } else if(!myParent.myDatabasePanel.isNoncancer && myParent.myDatabasePanel.isCancer){
              aQuery2="create table sel_sourcetypes (unique(SourceTypeID)) select distinct SourceTypeID from " +
                      "cancer_risk";
          }
          else{
              aQuery2="create table sel_sourcetypes  (unique(SourceTypeID))  SELECT distinct sourcetypeid " +
                    "FROM noncancer_risk union select distinct sourcetypeid from cancer_risk;";
          }
        aConnMan.execute(aConn,aQuery2);
      }

      /**
       * Copies every chemical_num from chemicals into sel_chemicals under a unique key, so all
       * chemicals count as selected.
       */
      public void createChemDB(Connection aConn)throws SQLException{
        String aQuery1="create table sel_chemicals (unique(chemical_num)) select chemicals.chemical_num from chemicals";
        aConnMan.execute(aConn,aQuery1);
      }

      /**
       * Marks every study area as selected by copying all studyareaID values into sel_studyareas.
       */
      public void createStudyAreaDB(Connection aConn)throws SQLException{
        String aQuery1="create table sel_studyareas (unique(studyareaID)) select studyareas.studyareaID from " +
                "studyareas";
        aConnMan.execute(aConn,aQuery1);
      }

      /**
       * Marks every facility as selected by copying all facilityID values into sel_facilities.
       */
      public void createFacilityDB(Connection aConn)throws SQLException{
        String aQuery1="create table sel_facilities (unique(facilityID)) select facilities.facilityID from facilities";
        aConnMan.execute(aConn,aQuery1);
      }

      /**
       * Marks every state as selected by copying all state_id values into sel_states.
       */
      public void createStatesDB(Connection aConn)throws SQLException{
        String aQuery1="create table sel_states (unique(state_id)) select state_id from states";
        aConnMan.execute(aConn,aQuery1);
    }

    /**
     * Writes the first card's state into the given map: each radio and check box as a Boolean, the
     * gender code, the race labels with their IDs, and the chosen race code. When subsets are
     * chosen, the subsets card writes its own entries into the same map; otherwise strUrbanRural
     * and strMultiAgg are stored. The keys must match those that loadFromHashMap reads.
     */
    public void createHashMap(HashMap myHashMap){
        Vector races = new Vector(dataList.size());
        Vector raceIDs = new Vector(dataList.size());

        myHashMap.put(new String("allAreas"),new Boolean(allAreas.isSelected()));
        myHashMap.put(new String("aggIndMetrics"),new Boolean(indMetrics.isSelected()));
        myHashMap.put(new String("subsets"),new Boolean(subAreas.isSelected()));
        myHashMap.put(new String("aggMetrics"),new Boolean(aggMetrics.isSelected()));
        myHashMap.put(new String("noneChem"),new Boolean(noneChemChk.isSelected()));
        myHashMap.put(new String("woe"),new Boolean(woeChk.isSelected()));
        myHashMap.put(new String("organ"),new Boolean(organChk.isSelected()));
        myHashMap.put(new String("allChem"),new Boolean(allChemChk.isSelected()));
        myHashMap.put(new String("males"),new Boolean(malesBtn.isSelected()));
        myHashMap.put(new String("females"),new Boolean(femalesBtn.isSelected()));
        myHashMap.put(new String("malesfemales"),new Boolean(mfSeparateBtn.isSelected()));
        myHashMap.put(new String("allPersons"),new Boolean(allPersonsBtn.isSelected()));
        myHashMap.put(new String("strGender"),strGender);

        // Save data for races list boxes in the Grouping screen -------------------

        // Save Races
        for(int i = 0; i < dataList.size(); i++) {
            // RaceIDList is read at the same index, so it must hold at least as many entries as
            // dataList.
            races.add(i,dataList.get(i));
            raceIDs.add(i,myParent.myDatabasePanel.RaceIDList.get(i));
        }
        myHashMap.put(new String("racesVector"),races);
        myHashMap.put(new String("raceIDsVector"),raceIDs);

        // Save Race Seletions - Make sure there is at least one item in the racesList
        if ((dataList.size() > 0) && !raceList.isSelectionEmpty()) {
            // Labels are matched case-insensitively. Example: with rows ["All Persons", "All
            // Races", "X"] and IDs [a, b, c], picking "X" stores c as text, and "All Races" stores
            // the ID at position 1. When the list is empty or has no selection, the map gets
            // "null" and the field keeps its last value.
            if (raceList.getSelectedValue().toString().equalsIgnoreCase("All Persons")) {
                selRace = "all";
            }
            else if (raceList.getSelectedValue().toString().equalsIgnoreCase("All Races")) {
                selRace = raceIDs.get(1).toString();
            }
            else if (raceList.getSelectedValue().toString().equalsIgnoreCase("Each")) {
                selRace = "each";
            }
            else
                selRace = raceIDs.get(raceList.getSelectedIndex()).toString();
            myHashMap.put(new String("selRace"),selRace);
        }
        else
            myHashMap.put(new String("selRace"),"null");

        // When subsets are chosen, the subsets card fills in its own entries and this panel adds
        // neither strUrbanRural nor strMultiAgg.
        if (subAreas.isSelected()) {
            // Create Hashmap for subsets screen
            multiDisplay.createHashMap(myHashMap);
        }
        else {
            myHashMap.put(new String("strUrbanRural"), strUrbanRural);
            myHashMap.put(new String("strMultiAgg"), strMultiAgg);
        }
    }

  /**
   * Copies the first heading's bounds, relative to its container, into a new Rectangle, so
   * changing the result does not move the label.
   */
  public java.awt.Rectangle getTopRect() {
      Rectangle topRect = new Rectangle(geoLbl.getX(), geoLbl.getY(), geoLbl.getWidth(), geoLbl.getHeight());
      return topRect;
  }

  /**
   * Restores the first card from the parent's saved map. It rebuilds dataList and RaceIDList from
   * the saved vectors, reselects the saved race, then sets each radio and check box from its
   * Boolean entry. The racesVector, raceIDsVector and every Boolean key must be present; a missing
   * one throws NullPointerException.
   */
  public void loadFromHashMap(){
      Vector savedRaces = new Vector();
      Vector raceIDs = new Vector();

      savedRaces = (Vector) myParent.myInhMetricsObject.myHashMap.get(new String("racesVector"));
      raceIDs = (Vector) myParent.myInhMetricsObject.myHashMap.get(new String("raceIDsVector"));
      int numItems = savedRaces.size();
      raceList.removeAll();
      dataList.clear();
      // RaceIDList is cleared and refilled here so that its indexes line up with dataList again,
      // as createHashMap expects.
      myParent.myDatabasePanel.RaceIDList.clear();
      if (numItems > 0) {
          for(int i = 0; i < numItems; i++) {
              dataList.add(savedRaces.get(i));
              myParent.myDatabasePanel.RaceIDList.addElement(raceIDs.get(i));
          }
      }
      // Hands the refilled dataList to the list, replacing the rows it showed before.
      raceList.setListData(dataList);
      if(myParent.myInhMetricsObject.myHashMap.get(new String("selRace")) != null) {
          // selRace holds "all", "each", "null" or a race ID; the list rows follow RaceIDList
          String selRace = (String) myParent.myInhMetricsObject.myHashMap.get(new String("selRace"));
          int raceID = selRace.equals("all") ? -1 : selRace.equals("each") ? -2 : selRace.equals("null") ? -3 : Integer.parseInt(selRace);
          // Example: a saved "each" becomes -2, and the row selected is the one whose RaceIDList
          // entry equals Integer -2.
          raceList.setSelectedIndex(myParent.myDatabasePanel.RaceIDList.indexOf(new Integer(raceID)));
      }
      else {
          String selRace = null;
      }
      // --------------------------------------------------------------------------------

      malesBtn.setSelected(((Boolean)myParent.myInhMetricsObject.myHashMap.get(new
              String("males"))).booleanValue());
      femalesBtn.setSelected(((Boolean)myParent.myInhMetricsObject.myHashMap.
              get(new String("females"))).booleanValue());
      mfSeparateBtn.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("malesfemales"))).booleanValue());
      allPersonsBtn.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("allPersons"))).booleanValue());
      noneChemChk.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("noneChem"))).booleanValue());
      woeChk.setSelected(((Boolean)myParent.myInhMetricsObject.myHashMap.
              get(new String("woe"))).booleanValue());
      organChk.setSelected(((Boolean)myParent.myInhMetricsObject.myHashMap.
              get(new String("organ"))).booleanValue());
      allChemChk.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("allChem"))).booleanValue());
      // allAreas and subAreas share a group, so only one stays selected, and the Subsets button is
      // enabled only when subAreas is.
      allAreas.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("allAreas"))).booleanValue());
      subAreas.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("subsets"))).booleanValue());
      if (subAreas.isSelected())
          subsetsBtn.setEnabled(true);
      // indMetrics and aggMetrics share a group in the same way, so the later true entry decides
      // the choice.
      indMetrics.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("aggIndMetrics"))).booleanValue());
      aggMetrics.setSelected(((Boolean)myParent.myInhMetricsObject.
              myHashMap.get(new String("aggMetrics"))).booleanValue());

  }

}
