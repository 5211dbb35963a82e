/*
 * Swing panel that gathers inputs for the HAPEM5 post-processor: a county/state database and a
 * toxicity database, both picked from the MySQL server's database list, and a set of .dat exposure
 * files whose names carry five-character SAROAD codes. Selection handlers store each choice in the
 * panel's my* fields and clear the validated and saved flags, both here and on the parent's shared
 * myHapemObject. Validate checks the model options read from ModelOptionPanel and the tables of
 * each chosen database. It then maps every SAROAD to a CAS through saroad_xref, asking the user in
 * a modal dialog when none is found, and copies everything to myHapemObject. Save and Exit copies
 * without checking, and it and Exit both pass through a confirm dialog before
 * myHapemObject.closeGUI. setLoadedLayout works the other way, loading earlier values from
 * myHapemObject back into the controls and fields.
 */
package gov.zenleza.trim.expo.HapemGUI;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Acts as its own ActionListener only for the Exit button; the other buttons and combo boxes that
 * get listeners use anonymous ones that forward to a named *_actionPerformed method.
 */
public class IOChooserPanel extends JPanel implements ActionListener
{
        /**
         * Copied from myHapemObject.DatabaseDir in setLoadedLayout and written back unchanged by
         * Save and Validate; no control in this panel edits it.
         */
        String myDatabaseDir;
        /**
         * Data file paths kept after HapemFiles processing, in the same order as myVectorSaroad;
         * replaced as a whole on each approved file selection.
         */
        Vector myDatFiles = new Vector();
        String mystrHapemInfoDBName;
        /**
         * Set true by any pick in the Step 1 combo box or the population file chooser, the 'Select
         * Database' placeholder included; Validate still checks the chosen name against the
         * server's list.
         */
        boolean myisHapemInfoDB;
        boolean myisDatFile;
        /**
         * SAROAD codes parsed from myDatFiles, one per file at the same index; during Validate,
         * myVectorCAS is filled to line up with it entry by entry.
         */
        Vector myVectorSaroad;
        /**
         * Rebuilt empty at the start of each Validate; each entry is a CAS number, 'NA' when none
         * was found or chosen, or 'Invalid' for a SAROAD that is not an integer.
         */
        Vector myVectorCAS;
        boolean myisHumanHDB;
        String mystrToxDBName;
        /**
         * Mirrors myHapemObject.isSaved: any selection change clears it, and Save and Validate set
         * it.
         */
        boolean savedSelections;
        /**
         * True only after Validate runs to its end; any selection change sets it false again, and
         * Save copies its current value to myHapemObject.
         */
        boolean myisValidate;

   private JComboBox jComboBoxHapemInfoDB;
  private JPanel titleLblPanel = new JPanel();
  private BoxLayout2 boxLayout21 = new BoxLayout2();
  private JLabel titleLbl = new JLabel();
  private JLabel SubtitleLbl = new JLabel();
  private Component Spacer_AfterSubtitle = Box.createHorizontalStrut(25);
  private JPanel Step1Panel = new JPanel();
  private JPanel Step2Panel = new JPanel();
  private  JTextArea Step2MessageBox = new JTextArea();
  private  JScrollPane Step2ScrollingBox = new JScrollPane(Step2MessageBox);
  private JLabel HapemInfoDBLbl = new JLabel();
  private JLabel DatFileLbl = new JLabel();
  private JLabel ControlDirectoryLbl = new JLabel();
  private JPanel Step1_SelectDBFrame = new JPanel();
  private JPanel Step2_SelectDBFrame = new JPanel();
  private BoxLayout2 boxLayout24 = new BoxLayout2();
  private JButton DatFileSelButton = new JButton();
    private JButton CasOKButton = new JButton();
  private JButton ControlDirSelButton = new JButton();
  private JLabel ControlDirSelLbl = new JLabel();
  private JTextField ControlDirName = new JTextField();

  private JPanel Step6_SelectCASFrame = new JPanel();
  private BoxLayout2 boxLayout25 = new BoxLayout2();
  private JLabel SelectCASLbl = new JLabel();
  private JComboBox CASCmb = new JComboBox();
  private JPanel Step3Panel = new JPanel();
  private JLabel ToxDBLbl = new JLabel();
  private JPanel Step3_SelectDBFrame = new JPanel();
  private BoxLayout2 boxLayout27 = new BoxLayout2();
  private JLabel ControlFileLbl = new JLabel();
  private JLabel SelControlFileLbl = new JLabel();
  private JTextField ControlFileName = new JTextField();
  private Component Spacer_BeforeStep6 = Box.createHorizontalStrut(25);
  private JPanel Step6Panel = new JPanel();
  private Component component1 = Box.createGlue();
  private Component component2 = Box.createVerticalStrut(8);
  private JPanel ButtonPanel = new JPanel();
  private JButton SaveAllButton = new JButton();
  private JButton ValidateButton = new JButton();
  private JButton ExitButton = new JButton();

  private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayoutCAS = new BorderLayout();
    private JPanel EmptyCenterPanel = new JPanel();
    private JPanel EmptyNorthPanel = new JPanel();
    private JPanel EmptySouthPanel = new JPanel();
    /**
     * One modal dialog reused for every SAROAD without a CAS; CasOKButton disposes it, which also
     * ends the blocking show() call in Validate.
     */
    private JDialog noCASDialog   = new JDialog();
    private File aControlFile;
  BufferedWriter myBufferedWriter;
    /**
     * Number of files Validate leaves out: non-integer SAROADs plus entries still 'NA' after the
     * CAS prompts. Reset to 0 at each Validate.
     */
    private int InvalidCount;
    /**
     * Loop index of the SAROAD being resolved in Validate. It is held as a field so
     * CasOKButton_actionPerformed can write the chosen CAS to the same position while the modal
     * dialog has the loop paused.
     */
    private int iCAS;
  File FileDatabaseDir;
  ConnectionManager aConnection;
  /**
   * Owner of the shared myHapemObject that every handler reads and writes, and of myFrame, which
   * parents the confirm dialogs; it must be set before jbInit or makeConnection run.
   */
  MainHapemProcPane myParent;
  /**
   * One file chooser shared by the data file, population file and control directory handlers, so
   * the selection mode and multi-selection setting each one sets carry over to the next use.
   */
  private JFileChooser DatabaseChooser=new JFileChooser();
  private JPanel CenterPanel=new JPanel();
  private VerticalFlowLayout verticalFlowLayout2=new VerticalFlowLayout();
  private JLabel CenterPanelMsg=new JLabel();
  private JComboBox jComboBoxToxDB;
  private VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  private VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
  private Component component3;
  private Component component4;
  private Component component5;
  private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  private VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  private Component component6;
  private BoxLayout2 boxLayout22 = new BoxLayout2();

   public IOChooserPanel()
   {
    try
    {
        jbInit();
    }catch(Exception ex)
    {
        ex.printStackTrace();
    }
    makeConnection();
   }

   /**
    * setParent comes first because jbInit hands myParent to ConnectionManager and makeConnection
    * reads myParent.myHapemObject. An exception from jbInit is only printed, so makeConnection
    * still runs on a partly built panel.
    */
   public IOChooserPanel(MainHapemProcPane MP)
   {
       setParent(MP);
        try
        {
            jbInit();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        makeConnection();
   }

  /**
   * Lays out the title, the three step sections and the button row in a vertical flow, and fills
   * both database combo boxes from one 'show databases' query, so they list the same names in the
   * same order. The CAS prompt controls are built here but shown only inside noCASDialog.
   */
  void jbInit() throws Exception
  {


     component3 = Box.createVerticalStrut(8);
     component4 = Box.createVerticalStrut(8);
     component5 = Box.createHorizontalStrut(8);
     component6 = Box.createVerticalStrut(8);
      setLayout(verticalFlowLayout1);
      titleLblPanel.setLayout(boxLayout21);
      boxLayout21.setAxis(BoxLayout.Y_AXIS);
      titleLblPanel.setAlignmentX((float) 0.0);
      titleLblPanel.setAlignmentY((float) 0.0);
      titleLblPanel.setPreferredSize(new Dimension(400, 75));
      titleLbl.setFont(new Font("SansSerif", Font.BOLD, 18));
      titleLbl.setAlignmentX((float) 0.5);
      titleLbl.setAlignmentY((float) 0.0);
      titleLbl.setHorizontalAlignment(SwingConstants.CENTER);
      titleLbl.setText("Specify Inputs");
      SubtitleLbl.setFont(new Font("SansSerif", Font.BOLD, 14));
      SubtitleLbl.setAlignmentX((float) 0.5);
      SubtitleLbl.setAlignmentY((float) 0.0);
      SubtitleLbl.setHorizontalAlignment(SwingConstants.CENTER);
      SubtitleLbl.setText("(Complete Steps 1 - 3)");
      Step1Panel.setLayout(verticalFlowLayout3);
      HapemInfoDBLbl.setFont(new Font("SansSerif", Font.BOLD, 13));
      HapemInfoDBLbl.setAlignmentX((float) 0.0);
      HapemInfoDBLbl.setMaximumSize(new Dimension(350, 19));
      HapemInfoDBLbl.setMinimumSize(new Dimension(285, 19));
      HapemInfoDBLbl.setPreferredSize(new Dimension(325, 17));
      HapemInfoDBLbl.setHorizontalAlignment(SwingConstants.CENTER);
      HapemInfoDBLbl.setHorizontalTextPosition(SwingConstants.CENTER);
      HapemInfoDBLbl.setText("Step 1. Select HAPEM5 County/State Database");
Vector existingDBs = new Vector();
      DatFileLbl.setHorizontalAlignment(SwingConstants.CENTER);
      DatFileLbl.setHorizontalTextPosition(SwingConstants.CENTER);
      ToxDBLbl.setHorizontalAlignment(SwingConstants.CENTER);
      ToxDBLbl.setHorizontalTextPosition(SwingConstants.CENTER);

      Step1Panel.setAlignmentY((float) 0.0);
      Step1Panel.setMaximumSize(new Dimension(154, 32811));
      Step1Panel.setMinimumSize(new Dimension(154, 44));
      Step2ScrollingBox.setAlignmentX((float) 0.0);
      Step2ScrollingBox.setAutoscrolls(true);
      Step2MessageBox.setFont(new Font("Dialog", Font.PLAIN, 14));
      Step2MessageBox.setBorder(null);
// Index 0 is a placeholder, so no real database is selected at start; setLoadedLayout falls back
// to index 0 when a saved name is not found.
existingDBs.add("Select Database");

        String aQuery = "show databases";
    // Create a ConnectionManager to interact with the Database and get Connection
    ConnectionManager aConnectionManager = new ConnectionManager(myParent);
    Connection aConnection= aConnectionManager.setMySQLConnection();

    ResultSet myRS = aConnectionManager.exeQuery(aConnection,aQuery);
        try
        {
        // The first column of each row is one database name; if reading fails partway, the combo
        // boxes get the placeholder plus whatever names were read before the failure.
        while (myRS.next())
        {
          existingDBs.add(myRS.getString(1));
        }

        }catch(Exception sqle)
        {
          System.err.println("Error accessing MySQL existing databses.");
        }

        String dataBases[] = new String[existingDBs.size()];
        existingDBs.copyInto(dataBases);
        jComboBoxHapemInfoDB = new JComboBox(dataBases);
        // Picking an entry, including by code through setSelectedIndex in setLoadedLayout, runs
        // HapemInfoDBComboBox_actionPerformed.
        jComboBoxHapemInfoDB.addActionListener (new ActionListener ()
        {
          public void actionPerformed (ActionEvent e)
          {
                 HapemInfoDBComboBox_actionPerformed(e);
          }
       });
      Step2Panel.setLayout(verticalFlowLayout5);
      Step2Panel.setPreferredSize(new Dimension(390, 40));
      Step2MessageBox.setBackground(UIManager.getColor("Button.background"));
      Step2MessageBox.setEditable(false);
      Step2MessageBox.setText("None");
      Step2MessageBox.setAlignmentX((float) 0.0);
      Step2MessageBox.setAlignmentY((float) 0.5);
      Step2ScrollingBox.setPreferredSize(new Dimension(100, 59));
      Step2ScrollingBox.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      DatFileLbl.setFont(new Font("SansSerif", Font.BOLD, 13));
      DatFileLbl.setAlignmentX((float) 0.0);
      DatFileLbl.setMaximumSize(new Dimension(350, 19));
      DatFileLbl.setMinimumSize(new Dimension(285, 19));
      DatFileLbl.setPreferredSize(new Dimension(380, 17));
      DatFileLbl.setText("Step 2. Select HAPEM5 Data Files             ");
      Step2_SelectDBFrame.setLayout(boxLayout22);
      DatFileSelButton.setToolTipText("Select HAPEM5 exposure output data files (*.dat)");
      DatFileSelButton.setText("Select Files");
      DatFileSelButton.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              DatFileSelButton_actionPerformed(e);
          }
      });
      Step3Panel.setLayout(verticalFlowLayout4);
      Step3Panel.setPreferredSize(new Dimension(390, 40));
      ToxDBLbl.setFont(new Font("SansSerif", Font.BOLD, 13));
      ToxDBLbl.setMaximumSize(new Dimension(350, 19));
      ToxDBLbl.setMinimumSize(new Dimension(285, 19));
      ToxDBLbl.setPreferredSize(new Dimension(285, 19));
      ToxDBLbl.setText("Step 3. Select the Human Health Toxicity Database");

      // existingDBs has not changed since the array was sized, so this copy puts the same names,
      // in the same order, into the tox combo box.
      existingDBs.copyInto(dataBases);
      jComboBoxToxDB = new JComboBox(dataBases);
      Step3_SelectDBFrame.add(jComboBoxToxDB);
        jComboBoxToxDB.addActionListener (new ActionListener ()
        {
          public void actionPerformed (ActionEvent e)
          {
                 ToxDBComboBox_actionPerformed(e);
          }
       });
      Step6_SelectCASFrame.setLayout(boxLayout25);
      SelectCASLbl.setAlignmentX((float) 0.25);
      SelectCASLbl.setToolTipText("Select CAS when Directed by System");
      SelectCASLbl.setLabelFor(CASCmb);
      SelectCASLbl.setText("Select CAS: ");
      CASCmb.setMaximumSize(new Dimension(300, 10));
      CASCmb.setMaximumRowCount(5);
      component1.setEnabled(false);
      component1.setVisible(false);
      borderLayout1.setHgap(110);
      ButtonPanel.setLayout(borderLayout1);
      ExitButton.setAlignmentX((float) 1.0);
      ExitButton.setToolTipText("Exit application.");
      ExitButton.setHorizontalAlignment(SwingConstants.RIGHT);
      ExitButton.setHorizontalTextPosition(SwingConstants.LEADING);
      ExitButton.setText("Exit");
      // Exit is routed through this panel's own actionPerformed rather than through an anonymous
      // listener.
      ExitButton.addActionListener(this);
      EmptyCenterPanel.setPreferredSize(new Dimension(300, 10));
      EmptyCenterPanel.setRequestFocusEnabled(false);
      EmptySouthPanel.setPreferredSize(new Dimension(300, 30));
      EmptyNorthPanel.setPreferredSize(new Dimension(10, 40));
      EmptyNorthPanel.setRequestFocusEnabled(false);
      Step1Panel.setAlignmentX((float) 0.0);
      DatabaseChooser.setApproveButtonText("Select");
      CenterPanel.setLayout(verticalFlowLayout2);
      CenterPanelMsg.setText("Do you want to save selections and exit?");
      SaveAllButton.setToolTipText("Save selections and Exit.");
      SaveAllButton.setText("Save and Exit");
      SaveAllButton.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              SaveButton_actionPerformed(e);
          }
      });
      ValidateButton.setToolTipText("Verify and save selections that are adequate to run HAPEM5 post-processor.");
      ValidateButton.setText("Validate");
      ValidateButton.setMaximumSize(new Dimension(100, 27));
      ValidateButton.setMinimumSize(new Dimension(100, 27));
      ValidateButton.setPreferredSize(new Dimension(100, 27));
      ValidateButton.setAlignmentX((float) 1.0);
      ValidateButton.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              ValidateButton_actionPerformed(e);
          }
      });

      titleLblPanel.add(titleLbl, null);
      titleLblPanel.add(SubtitleLbl, null);
      titleLblPanel.add(Spacer_AfterSubtitle, null);
      Step1Panel.add(HapemInfoDBLbl, null);
      Step1_SelectDBFrame.add(Step1Panel);
      Step1_SelectDBFrame.add(jComboBoxHapemInfoDB);
      this.add(component4, null);
      Step2Panel.add(component6, null);
      Step2Panel.add(DatFileLbl, null);
      Step2_SelectDBFrame.add(Box.createHorizontalStrut(30), null);
      Step2_SelectDBFrame.add(DatFileSelButton, null);
      Step2_SelectDBFrame.add(Step2ScrollingBox, null);
      Step2_SelectDBFrame.add(Box.createHorizontalStrut(30), null);
      Step3Panel.add(component3, null);
      Step3Panel.add(ToxDBLbl, null);
      // Step6Panel holds the CAS prompt: label on top, CAS list at left, OK at right, with empty
      // panels padding the center and bottom. It is never added to this panel, only to noCASDialog
      // during Validate.
      Step6Panel.setLayout(borderLayoutCAS);
      Step6Panel.add(SelectCASLbl,BorderLayout.NORTH);
      Step6Panel.add(CASCmb,BorderLayout.WEST);
      CasOKButton.setAlignmentX((float) 1.0);
      CasOKButton.setToolTipText("CAS has been selected");
      CasOKButton.setText("OK");
      CasOKButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
          {
              CasOKButton_actionPerformed(e);
          }
      });
      Step6Panel.add(CasOKButton,BorderLayout.EAST);
      Step6Panel.add(EmptyCenterPanel,BorderLayout.CENTER);
      Step6Panel.add(EmptySouthPanel,BorderLayout.SOUTH);

      // Button row: Validate at left, Save and Exit in the center, Exit at right, with an empty
      // panel above for spacing; the 110 pixel horizontal gap set earlier separates them.
      ButtonPanel.add(SaveAllButton, BorderLayout.CENTER);
      ButtonPanel.add(ExitButton, BorderLayout.EAST);
      ButtonPanel.add(ValidateButton, BorderLayout.WEST);
      ButtonPanel.add(EmptyNorthPanel, BorderLayout.NORTH);
      this.add(titleLblPanel, null);
      this.add(Step1Panel, null);
      this.add(Step1_SelectDBFrame, null);
      this.add(Step2Panel, null);
      this.add(Step2_SelectDBFrame, null);
      this.add(Step3Panel, null);
      this.add(Step3_SelectDBFrame, null);
      this.add(component1, null);
      this.add(component2, null);
      this.add(ButtonPanel, null);
      this.add(component5, null);




  }

 public void setParent(MainHapemProcPane aContainer)
  {
    myParent = aContainer;

  }

  /**
   * Opens a connection, asks ConnectionManager for the server's database directory and stores it
   * on myHapemObject, then closes the connection. When the directory comes back null, a message
   * goes to standard error and FileDatabaseDir keeps its previous value.
   */
  public void makeConnection()
  {
 // Create a ConnectionManager to interact with the Database and get Connection
 ConnectionManager aConnectionManager = new ConnectionManager(myParent);
 Connection aConnection= aConnectionManager.setMySQLConnection();

 myParent.myHapemObject.DatabaseDir = aConnectionManager.GetDatabaseDir(aConnection);

 aConnectionManager.closeConnection(aConnection);

 if (myParent.myHapemObject.DatabaseDir == null)
 {
      System.err.println("Cannot connect to MySQL service for database directory.");
      return;
 }

 FileDatabaseDir = new File(myParent.myHapemObject.DatabaseDir);
  }

// For selection for saving selections and exiting
  public void SaveButton_actionPerformed(ActionEvent e)
  {

  // Model options are read from a newly built ModelOptionPanel and copied to myHapemObject
  // together with this panel's selections, with none of the checks Validate makes.
  ModelOptionPanel modelOptions = new ModelOptionPanel();
  myParent.myHapemObject.ModelOpDatabaseDir = modelOptions.myModelOpDatabaseDir();
  myParent.myHapemObject.ModelOpFileDatabaseDir = modelOptions.myModelOpFileDatabaseDir();
  myParent.myHapemObject.isAppend = modelOptions.myisAppend();
  myParent.myHapemObject.isExistingDB = modelOptions.myisExistingDB();
  myParent.myHapemObject.isNewDB = modelOptions.myisNewDB();
  myParent.myHapemObject.NewDatabaseName = modelOptions.myNewDatabaseName();
  myParent.myHapemObject.strExistingDBName = modelOptions.mystrExistingDBName();

   myParent.myHapemObject.DatabaseDir = myDatabaseDir;
   myParent.myHapemObject.DatFiles = myDatFiles;
   myParent.myHapemObject.strHapemInfoDBName = mystrHapemInfoDBName;
   myParent.myHapemObject.strHapemInfoDBName = mystrHapemInfoDBName;
   myParent.myHapemObject.isHapemInfoDB = myisHapemInfoDB;
   myParent.myHapemObject.isDatFile = myisDatFile;
   myParent.myHapemObject.VectorSaroad = myVectorSaroad;
   myParent.myHapemObject.VectorCAS = myVectorCAS;
   myParent.myHapemObject.isHumanHDB = myisHumanHDB;
   myParent.myHapemObject.strToxDBName = mystrToxDBName;
   // isValidate is copied as it stands, so it is true only if Validate completed and no selection
   // has changed since.
   myParent.myHapemObject.isValidate = myisValidate;




 JOptionPane.showMessageDialog( this,"Selections Have Been Saved", "Save and Exit", JOptionPane.INFORMATION_MESSAGE);
 savedSelections = true;
 myParent.myHapemObject.isSaved = savedSelections;
 // exitGUI still asks for confirmation; answering No leaves the panel open with the selections
 // already marked saved.
 exitGUI();

  }

// This is to validate existence of files prior to saving selections
   public void ValidateButton_actionPerformed(ActionEvent e)
  {
   // check that a valid mysql database
    Vector sqlDB = new Vector();
    // Names of all databases on the server, fetched once and used below for the existence checks
    // of the append, county/state and toxicity databases.
    sqlDB = mySQLdatabases();
    boolean dbFound = false;
    InvalidCount=0;
    // Starting from an empty vector lets the SAROAD loop below add entries at indexes 0, 1, 2 and
    // so on, in step with myVectorSaroad.
    myVectorCAS = new Vector();



// validate all the inputs of the application process

  // check model options validity
  ModelOptionPanel modelOps = new ModelOptionPanel();
  // Append mode: an existing database must be named, must be on the server (matched ignoring
  // case), and must contain the twelve expected tables.
  if (modelOps.myisAppend())  // is existing database
  {
    if (!modelOps.myisExistingDB())
    {
       JOptionPane.showMessageDialog( this,"Missing Data: Enter Name of Existing Database", "Missing Processing Options Data", JOptionPane.INFORMATION_MESSAGE);
       return;
    }
    else  dbFound = false;
          // The loop keeps going after a match; dbFound ends true if any server name equals the
          // entered one, ignoring case.
          for (int i=0;i<sqlDB.size();i++)
          {
            if (modelOps.mystrExistingDBName().equalsIgnoreCase(sqlDB.get(i).toString()))  dbFound = true;
          }

      // count rises by one for each expected table name seen in 'show tables'. A database lists
      // each table name once, so reaching 12 means all twelve are present; a database with 11 of
      // them, or one missing from sqlDB, stops validation below.
      int count = 0;
      if (dbFound)
      {
          ConnectionManager connection = new ConnectionManager(myParent);
          Connection bConn = connection.setMySQLConnection();
          // The connection from setMySQLConnection is replaced by one opened on the named
          // database.
          bConn = connection.setMySQLConnectionDB(modelOps.mystrExistingDBName());
          HapemDatabaseManager hapemDB = new HapemDatabaseManager();
          String query ="Use ";
          query = query + modelOps.mystrExistingDBName();
          try
          {
                hapemDB.exeQueryDB(bConn,query);
                query = "show tables";
                ResultSet results = hapemDB.exeQueryDB(bConn,query);
                String table = "temp";

                while(results.next())
                {
                    table = results.getString(1);
                    if(table.equalsIgnoreCase("agebins")) count++;
                    if(table.equalsIgnoreCase("chemicals")) count++;
                    if(table.equalsIgnoreCase("counties")) count++;
                    if(table.equalsIgnoreCase("demo_grp")) count++;
                    if(table.equalsIgnoreCase("files")) count++;
                    if(table.equalsIgnoreCase("hsecttable")) count++;
                    if(table.equalsIgnoreCase("outputunits")) count++;
                    if(table.equalsIgnoreCase("persons")) count++;
                    if(table.equalsIgnoreCase("races")) count++;
                    if(table.equalsIgnoreCase("sourcetypes")) count++;
                    if(table.equalsIgnoreCase("states")) count++;
                    if(table.equalsIgnoreCase("urban_rural")) count++;
                }
           }
            catch(SQLException sqle)
            {
          System.err.println(sqle);
            }
      }// if database is there

      if ((count != 12) || !dbFound)
      {
         System.err.println(modelOps.mystrExistingDBName()+" is not a valid database for appending");
         JOptionPane.showMessageDialog( this,modelOps.mystrExistingDBName()+" is not a valid database for appending", "Processing Options: Reselect Append Database", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
  }  // checking if appended database
// check if database is not created yet
              if (!modelOps.myisAppend())
              {
                // New database mode: a name is required. If the server already has a database of
                // that name, the user must confirm overwriting it or validation stops.
                if (!modelOps.myisNewDB())
                {
                  JOptionPane.showMessageDialog( this,"Missing Data: Enter Name of New Database", "Missing Processing Options Data", JOptionPane.INFORMATION_MESSAGE);
                  return;
                }
                else
                {
                 // does a database exist that is already there?
                  ConnectionManager connection = new ConnectionManager(myParent);
                  Connection bConn = connection.setMySQLConnection();
                  HapemDatabaseManager hapemDB = new HapemDatabaseManager();
                  String query ="Show Databases";
                  int count = 0;

                  try
                  {
                       hapemDB.exeQueryDB(bConn,query);
                       ResultSet results = hapemDB.exeQueryDB(bConn,query);
                       String databaseName = "temp";
                       while(results.next())
                       {
                           databaseName = results.getString(1);
                           // Counts matches of the new name among the server's databases, ignoring
                           // case; any match, for example 'HAPEMOUT' against an existing
                           // 'hapemout', triggers the overwrite prompt.
                           if(databaseName.equalsIgnoreCase(modelOps.myNewDatabaseName())) count++;
                       }
                   }
                    catch(SQLException sqle)
                    {
                        System.err.println(sqle);
                    }

                    if (count>0)
                    {
                      System.err.println(modelOps.myNewDatabaseName()+" already exists.");
          /************************************************************************
          * Display "Confirm Overwrite" dialog box to prompt user to overwrite    *
          * the existing DB or not                                                *
          * ***********************************************************************/
          String userMessage = null;
          userMessage = modelOps.myNewDatabaseName()+ " database already exists." + " Do you want to overwrite?";
          // A JOptionPane placed in a modal JDialog owned by the main frame; the listener below
          // hides the dialog once the user answers, and that lets setVisible(true) return.
          final JOptionPane ConfirmOverwriteDialog = new JOptionPane(userMessage, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
          final JDialog myDialog = new JDialog(myParent.myFrame, "Confirm Overwrite" ,true);
          myDialog.setContentPane(ConfirmOverwriteDialog);
          myDialog.setLocationRelativeTo(this);
          ConfirmOverwriteDialog.addPropertyChangeListener(new PropertyChangeListener()
          {
            public void propertyChange(PropertyChangeEvent e)
            {
              String prop = e.getPropertyName();
              if (myDialog.isVisible() && (e.getSource() == ConfirmOverwriteDialog) && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
              {
                     myDialog.setVisible(false);
              }
            }
          });

          myDialog.pack();
          myDialog.setVisible(true);
          // The dialog is modal, so setVisible(true) returns only after the listener hides it.
          // No, or closing the window, stops validation; Yes carries on with the existing database
          // name.
          Object overwriteValue = ConfirmOverwriteDialog.getValue();
          int retvalue = (overwriteValue instanceof Integer) ? ((Integer) overwriteValue).intValue() : JOptionPane.NO_OPTION;
          if (retvalue == JOptionPane.NO_OPTION) { return; }
         }
      }
    }
//  check HAPEM5 County/State Database
if (!myisHapemInfoDB)
{
  // Step 1 is required; its flag is set by any combo box pick or population file choice.
  JOptionPane.showMessageDialog( this,"Missing Data: Specify Hapem County/State DB", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
  return;
}
else
{
  // check database exists
  dbFound = false;
  // The chosen name must appear in sqlDB, ignoring case, before its tables are checked.
  for (int i=0;i<sqlDB.size();i++)
  {

    if (mystrHapemInfoDBName.equalsIgnoreCase(sqlDB.get(i).toString()))  dbFound = true;
  }

     // A valid county/state database holds the three tables censusyear, hapem_info and dbdate, so
     // count must reach exactly 3.
     int count = 0;

     if (dbFound)
     {

       ConnectionManager connection = new ConnectionManager(myParent);
       Connection bConn = connection.setMySQLConnection();
       bConn = connection.setMySQLConnectionDB(mystrHapemInfoDBName);

      HapemDatabaseManager hapemDB = new HapemDatabaseManager();
      String query ="Use ";
      query = query + mystrHapemInfoDBName;

      try
      {
           hapemDB.exeQueryDB(bConn,query);
           query = "show tables";
           ResultSet results = hapemDB.exeQueryDB(bConn,query);
           String table = "temp";

           while(results.next())
           {
            table = results.getString(1);
            if(table.equalsIgnoreCase("censusyear")) count++;
            if(table.equalsIgnoreCase("hapem_info")) count++;
            if(table.equalsIgnoreCase("dbdate")) count++;
         }
      }
      catch(SQLException sqle)
      {
          System.err.println(sqle);
      }
    }
    // A missing database and a table count other than 3 both show the same reselect message and
    // stop validation.
    if ((count != 3) || !dbFound)
    {
      System.err.println(mystrHapemInfoDBName+" is not a valid HAPEM5 County/State Database");
      JOptionPane.showMessageDialog( this,mystrHapemInfoDBName+" is not a valid HAPEM5 County/State Database", "Inputs: Reselect Database for HAPEM5 County/State ", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

// check data files
  if (!myisDatFile)
  {
    // Step 2 is required; myisDatFile is cleared when HapemFiles keeps no usable files.
    JOptionPane.showMessageDialog( this,"Missing Data: Specify Data Files", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
    return;
  }

    // check humanhdb
  if (!myisHumanHDB)
  {
    JOptionPane.showMessageDialog( this,"Missing Data: Specify Human Health Toxicity Database", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
    return;
  }
  else
  {
           String aDB = "None";
          aDB = mystrToxDBName;
          // A null or 'None' tox name stops here, before the lookup below calls equalsIgnoreCase
          // on it.
          if ((aDB == null) || aDB.equals("None"))
          {
            JOptionPane.showMessageDialog( this,"Missing Data: Specify Human Health Toxicity Database", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
            return;
          }

         // check database exists
         dbFound = false;
         for (int i=0;i<sqlDB.size();i++)
         {
             if (mystrToxDBName.equalsIgnoreCase(sqlDB.get(i).toString()))  dbFound = true;
         }
         int count1 = 0;
         ResultSet myRS = null;
         ConnectionManager aConnectionManager = new ConnectionManager(myParent);
         if (dbFound)
         {
           // The tox database qualifies only if 'show tables' lists saroad_xref, so count1 must be
           // exactly 1.
           Connection aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
         String query = "Use ";
         query = query + aDB;
         try
         {
     // check SAROAD table
            query = "show tables";
            myRS = aConnectionManager.exeQuery(aConnection,query);
            String table = "temp";
            while(myRS.next())
            {
              table = myRS.getString(1);
              if(table.equalsIgnoreCase("saroad_xref")) count1++;
            }
          }catch(SQLException sqle)
          {
        	  System.err.println(sqle);
          }
      }
      if ((count1 != 1) || !dbFound)
      {
         System.err.println(mystrToxDBName+" is not a valid human health toxicity database");
         JOptionPane.showMessageDialog( this,mystrToxDBName+" is not a valid human health toxicity database", "Inputs: Reselect Database for Human Health Toxicity", JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      // check validity of the SAROADs and look up their CAS
      new Vector();
      myRS = null;
      aConnectionManager = new ConnectionManager(myParent);
         // A fresh connection to the tox database serves every saroad_xref lookup in the loop and
         // is closed once all selections are saved.
         Connection aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
      String InvalidSaroad = null;
      String cas = null;
      int j = 0;
      String SAROADold = null;
      // Resolves each SAROAD to a CAS in file order. Non-integer codes are marked 'Invalid';
      // integer codes are looked up in saroad_xref, and when no usable CAS comes back the user is
      // asked to pick one, unless the same SAROAD came just before.
      for (iCAS=0;iCAS<myVectorSaroad.size();iCAS++)
      {
        String SAROAD = myVectorSaroad.get(iCAS).toString();
        // Check validity of selected SAROAD
        String SAROADcheck = "Valid";
        int saroadInt = 0;
        // Parsing also normalises the code: '04350' parses to 4350, and the query below uses that
        // number, not the original text.
        try
        { saroadInt = Integer.parseInt(SAROAD);
        }catch(Exception E)
        {
          System.err.println("Invalid SAROAD found (SAROAD = "+SAROAD+" )  File not being processed.");
          SAROADcheck = "Invalid";
        }
        if (SAROADcheck.equalsIgnoreCase("Invalid"))
        {
          // 'Invalid' is counted here and not again in the NA sweep below, since only entries
          // equal to 'NA' are counted there.
          myVectorCAS.add(iCAS,"Invalid");
          InvalidSaroad = myVectorSaroad.get(iCAS).toString();
          JOptionPane.showMessageDialog( this,"File with invalid SAROAD = "+myVectorSaroad.get(iCAS).toString()+". File will not be processed.", "INVALID SAROAD:", JOptionPane.INFORMATION_MESSAGE);
          // The file stays in myDatFiles; this count is handed to myHapemObject as InvalidCount
          // once validation finishes.
          InvalidCount++;
        }
        else
        {
             String aQuery = "select * from saroad_xref where saroad = "+String.valueOf(saroadInt);
             myRS = aConnectionManager.exeQuery(aConnection, aQuery);
             try
             {
               String CAS = "NA";
               String Pollutant = "Name Unknown";
               // Only the first matching row is used; column 3 is the CAS, and column 2 is the
               // pollutant name shown in the prompt title.
               if(myRS.next())
               {
                  int psn = -1;
                  // A CAS is taken only if it contains '-' after its first character: '71-43-2'
                  // gives psn 2 and is kept, while a null, empty or dashless value leaves CAS as
                  // 'NA'. A value starting with '-' gives psn 0 and is also rejected.
                  psn = (myRS.getString(3) == null) ? -1 : myRS.getString(3).indexOf("-");
                  if(psn>0)
                  {
                      CAS= myRS.getString(3);
                  }
                  Pollutant = myRS.getString(2);
               }
               // Adding at iCAS keeps this entry at the same index as its SAROAD; the CAS prompt
               // may later overwrite it through set.
               myVectorCAS.add(iCAS,CAS);
               if(CAS.equals("NA"))
               {
                 if ((SAROADold != null)&&(SAROADold.equals(myVectorSaroad.get(iCAS).toString())))
                 {
                    // Only a repeat of the SAROAD just before reuses the CAS picked for it.
                    // SAROADold is set for every SAROAD looked up, so a SAROAD that reappears
                    // after a different one prompts again. For example, 43502, 43502, 45201, 43502
                    // with no CAS found for either prompts three times, not two.
                    myVectorCAS.set(iCAS,myVectorCAS.get(iCAS-1));
                 }
                 else
                 {
                   // initiate pop-up window for CAS selection
                   noCASDialog.setSize(480,100);
                   // The Step 6 controls are added to the dialog's content pane for each prompt,
                   // and the CAS list is refilled from the tox database each time before the
                   // dialog opens.
                   noCASDialog.setLocationRelativeTo(this);
                   noCASDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                   noCASDialog.getPreferredSize();
                   this.getSize();
                   this.getLocation();
                   noCASDialog.setModal(true);
                   noCASDialog.setTitle("No CAS Found for SAROAD = "+myVectorSaroad.get(iCAS).toString()+ " ( "+Pollutant + " ) ");
                   noCASDialog.getContentPane().add(Step6_SelectCASFrame,null);
                   noCASDialog.getContentPane().add(Step6Panel,null);
                   CASCmb.setEnabled(true);
                   populateCASCBox();
                   // show() blocks because the dialog is modal, and it returns when CasOKButton
                   // disposes the dialog or the user closes it. Closing the window leaves this
                   // entry as 'NA', so the sweep below reports the file as not processed.
                   noCASDialog.show();
                }
               }
               SAROADold = SAROAD;

             }// end try
              catch (SQLException sqle)
              {
                  System.err.println("Error when retrieving CAS from Tox Database "+sqle);
                  JOptionPane.showMessageDialog( this,"Database Error: Error when retrieving CAS from Tox Database", "Database Error", JOptionPane.INFORMATION_MESSAGE);
               }
          }

      }
      String userNote = "";
      // An entry still 'NA' means its SAROAD has no CAS, so the file is listed for the user and
      // added to InvalidCount; for example, two NA entries add 2.
      for (int i=0;i<myVectorCAS.size();i++)
      {
          // check for any CAS that are not determined
          if (myVectorCAS.get(i).toString().equalsIgnoreCase("NA"))
          {
            userNote = userNote+ ("File(s) for SAROAD = "+myVectorSaroad.get(i).toString()+" not being processed"+"\n");
            InvalidCount++;
          }
      }
      // Each note line is far longer than five characters, so the message appears whenever at
      // least one entry was NA.
      if (userNote.length()>5)
      {
        JOptionPane.showMessageDialog( this,userNote, "Validate:  CAS Not Specified", JOptionPane.INFORMATION_MESSAGE);
      }

// Save Selections to Master
    myParent.myHapemObject.VectorCAS = myVectorCAS;
    // Reached once every check above has passed. From here Validate saves the same fields as Save
    // and Exit, plus VectorCAS and InvalidCount, and marks the selections both saved and
    // validated; unlike Save, it does not call exitGUI.
    myParent.myHapemObject.InvalidCount = InvalidCount;
/****************************************
 * Save Model option settings as well    *
*****************************************/
  ModelOptionPanel modelOptions = new ModelOptionPanel();
  myParent.myHapemObject.ModelOpDatabaseDir = modelOptions.myModelOpDatabaseDir();
  myParent.myHapemObject.ModelOpFileDatabaseDir = modelOptions.myModelOpFileDatabaseDir();
  myParent.myHapemObject.isAppend = modelOptions.myisAppend();
  myParent.myHapemObject.isExistingDB = modelOptions.myisExistingDB();
  myParent.myHapemObject.isNewDB = modelOptions.myisNewDB();
  myParent.myHapemObject.NewDatabaseName = modelOptions.myNewDatabaseName();
  myParent.myHapemObject.strExistingDBName = modelOptions.mystrExistingDBName();



   myParent.myHapemObject.DatabaseDir = myDatabaseDir;
   myParent.myHapemObject.DatFiles = myDatFiles;
   myParent.myHapemObject.strHapemInfoDBName = mystrHapemInfoDBName;
   myParent.myHapemObject.strHapemInfoDBName = mystrHapemInfoDBName;
   myParent.myHapemObject.isHapemInfoDB = myisHapemInfoDB;
   myParent.myHapemObject.isDatFile = myisDatFile;

   myParent.myHapemObject.isHumanHDB = myisHumanHDB;
   myParent.myHapemObject.strToxDBName = mystrToxDBName;
   myParent.myHapemObject.VectorSaroad = myVectorSaroad;
   aConnectionManager.closeConnection(aConnection);
   JOptionPane.showMessageDialog( this,"Selections are Valid and have been Saved." , "Validate", JOptionPane.INFORMATION_MESSAGE);
   myisValidate = true;
   savedSelections = true;
   myParent.myHapemObject.isValidate = true;
   myParent.myHapemObject.isSaved = true;
    }

}

  }


/**
 * Clears the control file and directory fields, resets the data file text and empties and disables
 * the CAS list; the my* selections and myHapemObject are left as they are.
 */
public void initialize()
{
  ControlFileName.setText("");
  ControlDirName.setText("");
  Step2MessageBox.setText("None Selected");
CASCmb.removeAllItems();
CASCmb.setEnabled(false);
}

void ExitButton_actionPerformed(ActionEvent e)
  {
  exitGUI();


  }


/**
 * Records the picked name and marks Step 1 done, and clears the validated and saved flags both
 * here and on myHapemObject so an earlier Validate no longer counts.
 */
void HapemInfoDBComboBox_actionPerformed(ActionEvent e)
  {
JComboBox cb = (JComboBox) e.getSource();
mystrHapemInfoDBName = (String) cb.getSelectedItem();
myisValidate = false;
savedSelections = false;
myParent.myHapemObject.isValidate = myisValidate;
myParent.myHapemObject.isSaved = savedSelections;

System.out.println("mystrHapemInfoDBName = "+mystrHapemInfoDBName);
    myisHapemInfoDB = true;

  }

/**
 * Uses the shared chooser in single-file mode, stores the chosen file's full path as
 * mystrHapemInfoDBName, marks Step 1 done and clears the validated and saved flags. A cancelled
 * dialog changes nothing.
 */
void PopFileSelButton_actionPerformed(ActionEvent e)
  {
DatabaseChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
DatabaseChooser.setDialogTitle("Select Population File ");
DatabaseChooser.setApproveButtonToolTipText("Select a file");
int retVal = DatabaseChooser.showOpenDialog(this);
if (retVal == JFileChooser.APPROVE_OPTION)
{
mystrHapemInfoDBName = DatabaseChooser.getSelectedFile().getPath();
    savedSelections = false;
    myisValidate = false;
    myParent.myHapemObject.isValidate = myisValidate;
    myParent.myHapemObject.isSaved = savedSelections;

  if(mystrHapemInfoDBName == null)
  {
    JOptionPane.showMessageDialog( this,"Missing Data: Specify Hapem5 County/State DB", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
    return;
  }
myisHapemInfoDB = true;
mystrHapemInfoDBName = mystrHapemInfoDBName;
}
  }

/**
 * Lets the user pick several files at once, lists them in the Step 2 box and hands the paths to
 * HapemFiles. Only the files HapemFiles returns in hapemDat become myDatFiles, and their names
 * supply the SAROAD codes. A cancelled dialog keeps the previous selection but still turns
 * multi-selection off at the end.
 */
void DatFileSelButton_actionPerformed(ActionEvent e)
  {
  DatabaseChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
  DatabaseChooser.setMultiSelectionEnabled(true);
  DatabaseChooser.setDialogTitle("Select Data Files (*.dat)");
  DatabaseChooser.setApproveButtonToolTipText("Select HAPEM5 exposure output data files.");
 int retVal = DatabaseChooser.showOpenDialog(this);
  if (retVal == JFileChooser.APPROVE_OPTION)
  {
    File DatFiles[] = DatabaseChooser.getSelectedFiles();
   myisValidate = false;
   savedSelections = false;
   myParent.myHapemObject.isValidate = myisValidate;
   myParent.myHapemObject.isSaved = savedSelections;


  Vector fileNames = new Vector();
  if (DatFiles.length>0)
  {
    Step2MessageBox.removeAll();
  for(int x = 0;x<DatFiles.length;x++)
  {
     // Entries are joined as 'path;' with a newline after each except the last, so for three files
     // a, b and c the box reads 'a;', 'b;' and 'c;' on three lines. With one file, the x == 0
     // branch still adds a trailing newline.
     if (x == 0)
     {
       Step2MessageBox.setText(DatFiles[x].toString()+ ";" + "\n");
     }
     else
     {
       if (x == DatFiles.length-1)
        Step2MessageBox.append(DatFiles[x].toString()+ ";"); // no line break after last element
      else
        Step2MessageBox.append(DatFiles[x].toString()+ ";"+ "\n");
      }
        // fileNames holds the raw selection in chooser order; HapemFiles decides which of these
        // paths are kept.
        fileNames.add(x,DatFiles[x].toString());
  }
   }
    if (DatFiles == null)
    {
    //Display "Missing Data" dialog box to prompt user to select the files again
      JOptionPane.showMessageDialog( this,"Missing Data: Specify Data Files", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // Step 2 counts as done as soon as a selection is approved; it is cleared below only when
    // HapemFiles keeps no files.
    myisDatFile = true;
    HapemFiles hapemFiles = new HapemFiles();
    hapemFiles.setHapemFiles(fileNames);
    myDatFiles = new Vector();
    myDatFiles = hapemFiles.hapemDat;
    // When HapemFiles keeps none of the files, Step 2 is marked incomplete and the box shows
    // 'None' again; the SAROAD loop below then runs zero times, leaving myVectorSaroad empty.
    if(myDatFiles.size()<=0)
    {
      //Display "Reselect Data Files" dialog box to prompt user to Select the files again
      JOptionPane.showMessageDialog( this,"Reselect Data Files", "Error: Invalid Data Files", JOptionPane.INFORMATION_MESSAGE);
      myisDatFile = false;
      Step2MessageBox.setText("None");
    }
/*****************************************************************
      Parse out SAROADs from Dat files in order to validate their existence later
 *****************************************************************************/
  myVectorSaroad = new Vector();
 // Example: for C:\out\43502.dat the last '.' is at index 12, so substring(7, 12) gives "43502".
 // Index k here matches the order of myDatFiles.
 for (int k=0;k<myDatFiles.size();k++)
 {
        String delimiter1 = "/";
        String delimiter2 = ".";
        myDatFiles.get(k).toString();
        // the SAROAD is the five characters before the last '.'
        String SAROAD = myDatFiles.get(k).toString().substring(myDatFiles.get(k).toString().lastIndexOf(delimiter2)-5,myDatFiles.get(k).toString().lastIndexOf(delimiter2));
        // Precondition: each kept path must contain a '.' with at least five characters before the
        // last one, or substring throws StringIndexOutOfBoundsException.
        myVectorSaroad.add(k,SAROAD);
 }
  }  // end of if retval is allowed
  // Reset so the population file and control directory dialogs, which share this chooser, open in
  // single-selection mode.
  DatabaseChooser.setMultiSelectionEnabled(false);
}
 /**
  * Stores the picked tox database name and clears the validated and saved flags. Any non-empty
  * item, the 'Select Database' placeholder included, marks Step 3 done; Validate later rejects
  * names not found on the server.
  */
 void ToxDBComboBox_actionPerformed(ActionEvent e)
  {
   JComboBox cb = (JComboBox) e.getSource();
   mystrToxDBName = (String) cb.getSelectedItem();
    savedSelections = false;
     myisValidate = false;
     myParent.myHapemObject.isValidate = myisValidate;
     myParent.myHapemObject.isSaved = savedSelections;

   if ((mystrToxDBName.length()>0) && (mystrToxDBName.compareToIgnoreCase("") != 0))
   {
   myisHumanHDB = true;
   }
  }

/**
 * Switches the shared chooser to directories only and opens it; DatFileSelButton sets the mode
 * back to files only before its own use.
 */
void ControlDirSelButton_actionPerformed(ActionEvent e)
  {
    DatabaseChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    DatabaseChooser.setDialogTitle("Select Directory Location for Control File ");
    DatabaseChooser.showOpenDialog(this);
  }

/**
 * Reads all rows of hhbenchmark in ChemName order and formats each as the CAS, a colon, spaces and
 * the chemical name, for the CAS prompt's combo box. A null tox name only triggers a message, and
 * the query still runs. On a null result set or an SQL error, the list built so far is returned.
 */
public Vector getCASList()
{
  String aDB = "None";

   aDB = mystrToxDBName;
  if (aDB == null)
  {
     //  Tox database not specified so send error message
    JOptionPane.showMessageDialog( this,"Missing Data: Specify Human Health Toxicity Database", "Missing Input Data", JOptionPane.INFORMATION_MESSAGE);
  }

  Vector aCASList = new Vector();

  // Connect to Tox Database and get list of available CASs and Pollutants
    // This limits CASs to the Human Health Toxicity Benchmark table only
    String aQuery;

    // Create a ConnectionManager to interact with the Database and get Connection
 ConnectionManager aConnectionManager = new ConnectionManager(myParent);
 Connection aConnection = aConnectionManager.setMySQLConnectionDB(aDB);
 aQuery = "select * from hhbenchmark order by ChemName";

  ResultSet myRS = aConnectionManager.exeQuery(aConnection, aQuery);
  if (myRS == null)
  {
       System.err.println("No CASs found");
       JOptionPane.showMessageDialog( this,"Database Error: Error when retrieving CAS Numbers from Tox Database", "Database Error", JOptionPane.INFORMATION_MESSAGE);
       return aCASList;
  }
  try
  {
       while (myRS.next())
       {
          // Padding depends on the untrimmed CAS length: 10 or 9 characters get three spaces after
          // the colon, 8 get four, 7 get five and any other length three. For example, '50-00-0'
          // (7 characters) becomes '50-00-0:' followed by five spaces and the name.
          if (myRS.getString(1).length()==10)
          {
           aCASList.addElement( myRS.getString(1).trim() + ":   " + myRS.getString(2).trim());
          }
          else
          {
            if (myRS.getString(1).length()==9)
            {
              aCASList.addElement(myRS.getString(1).trim() + ":   " + myRS.getString(2).trim());
            }
            else
            {
              if (myRS.getString(1).length()==8)
              {
                aCASList.addElement(myRS.getString(1).trim() + ":    " + myRS.getString(2).trim());
              }
              else
              {
                if (myRS.getString(1).length()==7)
                {
                  aCASList.addElement(myRS.getString(1).trim() + ":     " + myRS.getString(2).trim());
                }
                else
                {
                  aCASList.addElement(myRS.getString(1).trim() + ":   " + myRS.getString(2).trim());
                }
              }
            }
          }
        }
  }catch (SQLException sqle)
  {
    System.err.println("No CASs found");
    JOptionPane.showMessageDialog( this,"Database Error: Error when retrieving CAS Numbers from Tox Database", "Database Error", JOptionPane.INFORMATION_MESSAGE);
    return aCASList;
  }
 aConnectionManager.closeConnection(aConnection);
  return aCASList;
}

/**
 * Replaces the CAS prompt's choices with a fresh list from the tox database; Validate calls this
 * each time before it opens noCASDialog.
 */
public void populateCASCBox()
{
    Vector CASList = getCASList();
    CASCmb.removeAllItems();
    for (int i=0;i<CASList.size();i++)
    {
        CASCmb.addItem(CASList.elementAt(i));
    }
}

 /**
  * Takes the text before the first ':' of the chosen item, so '50-00-0:     ...' yields '50-00-0',
  * and stores it at iCAS in myVectorCAS in place of 'NA'. Disposing the dialog lets Validate's
  * blocked show() return and the SAROAD loop continue.
  */
 void CasOKButton_actionPerformed(ActionEvent e)
  {
    String CASChem = CASCmb.getSelectedItem().toString();
    String CAS = CASChem.substring(0,CASChem.indexOf(":"));
    myVectorCAS.set(iCAS,CAS);
    noCASDialog.dispose();
  }



/**
 * Restores the controls and the my* fields from myHapemObject. Database names are matched ignoring
 * case against a fresh 'show databases' list, and a name that is not found selects index 0, the
 * placeholder.
 */
public void setLoadedLayout()
{

    // Set Values from Master Object
      String aQuery = "show databases";
    // Create a ConnectionManager to interact with the Database and get Connection
    ConnectionManager aConnectionManager = new ConnectionManager(myParent);
    Connection aConnection= aConnectionManager.setMySQLConnection();
    Vector existingDBs = new Vector();
    existingDBs.add("Select Database");
    ResultSet myRS = aConnectionManager.exeQuery(aConnection,aQuery);
        try
        {
        while (myRS.next())
        {
          existingDBs.add(myRS.getString(1));
        }

        }catch(Exception sqle)
        {
          System.err.println("Error accessing MySQL existing databses.");
        }
        String dataBases[] = new String[existingDBs.size()];
        existingDBs.copyInto(dataBases);
        // The index comes from this new list but is applied to combo boxes filled in jbInit, so it
        // points to the same name only while the server's database list is unchanged.
        int index = 0;
        if (myParent.myHapemObject.strHapemInfoDBName != null)
        {
          index = 0;
          for (int j=0;j<dataBases.length;j++)
          {
            if (dataBases[j].equalsIgnoreCase(myParent.myHapemObject.strHapemInfoDBName))
            {
              index = j;
              break;
            }
          }
          // setSelectedIndex fires the combo box's action listener, so
          // HapemInfoDBComboBox_actionPerformed runs and sets isValidate and isSaved on
          // myHapemObject to false before they are copied back below.
          jComboBoxHapemInfoDB.setSelectedIndex(index);
        }

        // load multiselect data files values into data file message box
        if (myParent.myHapemObject.DatFiles.size()>0)
        {
        // Same format as the data file picker: 'path;' per line, with no newline after the last.
        // DatFiles must not be null, since size() is called on it.
        for(int x = 0;x<myParent.myHapemObject.DatFiles.size();x++)
        {
          if (x == 0)
          {
            Step2MessageBox.setText(myParent.myHapemObject.DatFiles.get(x).toString()+ ";" + "\n");
          }
          else
          {
            if (x == myParent.myHapemObject.DatFiles.size()-1)
             Step2MessageBox.append(myParent.myHapemObject.DatFiles.get(x).toString()+ ";"); // no line break after last
           else
             Step2MessageBox.append(myParent.myHapemObject.DatFiles.get(x).toString()+ ";"+ "\n");
           }
        }
        }
        else
        { Step2MessageBox.setText("None");
        }
        index = 0;
        if (myParent.myHapemObject.strToxDBName!= null)
        {
          for (int j=0;j<dataBases.length;j++)
          {
            if (dataBases[j].equalsIgnoreCase(myParent.myHapemObject.strToxDBName))
            {
              index = j;
              break;
            }
          }

          // As with Step 1, this fires ToxDBComboBox_actionPerformed, which updates mystrToxDBName
          // and the shared flags.
          jComboBoxToxDB.setSelectedIndex(index);
          jComboBoxToxDB.setEnabled(true);
        }
  // Fields are copied last, after the combo box handlers have run, so these values from
  // myHapemObject are what the panel keeps.
  myDatabaseDir = myParent.myHapemObject.DatabaseDir;
  myDatFiles = myParent.myHapemObject.DatFiles;
  mystrHapemInfoDBName = myParent.myHapemObject.strHapemInfoDBName;
  myisHapemInfoDB = myParent.myHapemObject.isHapemInfoDB;
  myisDatFile = myParent.myHapemObject.isDatFile;
  myVectorSaroad = myParent.myHapemObject.VectorSaroad;
  myisHumanHDB = myParent.myHapemObject.isHumanHDB;
  mystrToxDBName = myParent.myHapemObject.strToxDBName;
  myisValidate = myParent.myHapemObject.isValidate;
  savedSelections = myParent.myHapemObject.isSaved;
}

 /**
  * Dispatches only Exit, the one control that registers this panel as its listener.
  */
 public void actionPerformed(ActionEvent e)
 {
  if (e.getSource().equals(ExitButton))
  {
    ExitButton_actionPerformed(e);

  }
    }

 /**
  * Picks one of three messages from myHapemObject's saved and validated flags: saved but not
  * validated, saved and validated, or anything else, which includes validated but not saved. Yes
  * calls myHapemObject.closeGUI whether or not the selections were saved, and the unsaved case
  * also writes a note to standard error. No, or closing the dialog, returns with the panel still
  * open.
  */
 public void exitGUI()
 {

 /******************************************************************************
 *
 * Display "Confirm Exit" dialog box to prompt user        *
 * to quit or to cancel the exit        *
 * ***************************************************************************/
  String message = null;
  if (myParent.myHapemObject.isSaved && !myParent.myHapemObject.isValidate)
     {
    message = "Do you want to exit this program? User selections have been saved but not validated.";
    }
  else  if (myParent.myHapemObject.isSaved  && myParent.myHapemObject.isValidate)
  {
    message = "Do you want to exit this program? User selections have been saved and validated.";
  }
  else
   {
     message = "Do you want to exit this program? User selections have not been saved nor validated.";
  }

final JOptionPane ConfirmExitDialog = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
final JDialog myDialog = new JDialog(myParent.myFrame, "Confirm Exit" ,true);
myDialog.setContentPane(ConfirmExitDialog);
myDialog.setLocationRelativeTo(this);



// Hides the modal dialog once the option pane's value is set, which ends the blocking
// setVisible(true) call below; the isVisible and source checks ignore property changes fired at
// other times or by other components.
ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener()
{
  public void propertyChange(PropertyChangeEvent e)
  {
    String prop = e.getPropertyName();
    if (myDialog.isVisible() && (e.getSource() == ConfirmExitDialog) && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
    {
           myDialog.setVisible(false);
    }
  }
});


myDialog.pack();
myDialog.setVisible(true);

// Same modal pattern as the overwrite prompt: Yes closes through the parent, and anything else
// leaves the panel open.
Object exitValue = ConfirmExitDialog.getValue();
int retvalue = (exitValue instanceof Integer) ? ((Integer) exitValue).intValue() : JOptionPane.NO_OPTION;

if (retvalue == JOptionPane.YES_OPTION)
{
    if (savedSelections == false)
  {
    System.err.println("User exiting without having saved selections.\n");
    myParent.myHapemObject.closeGUI();
  }
  else
  {
    myParent.myHapemObject.closeGUI();
  }
 }
 }



    /**
     * Returns the names from 'show databases' in server order, or, if the query or the reading
     * fails, the names read so far, possibly none. Validate uses it for every existence check.
     */
    public Vector mySQLdatabases()
    {
        Vector myList = new Vector();
        String aQuery = "show databases";
    // Create a ConnectionManager to interact with the Database and get Connection
    ConnectionManager aConnectionManager = new ConnectionManager(myParent);
    Connection aConnection= aConnectionManager.setMySQLConnection();

    ResultSet myRS = aConnectionManager.exeQuery(aConnection,aQuery);
        try
        {
        while (myRS.next())
        {
          myList.add(myRS.getString(1));
        }

        }catch(Exception sqle)
        {
          System.err.println("Error accessing MySQL existing databses.");
        }
        aConnection = null;
 return myList;
    }

} //end of class
