/*
 * Swing panel where the user chooses to write HAPEM post-processor output to a new MySQL database
 * or to append to an existing one. The constructor builds the radio buttons, a name field and a
 * combo box filled from a "show databases" query through ConnectionManager. The action and focus
 * handlers copy the user's choices into static fields and clear isValidate and isSaved on the
 * parent's HapemObject. setLoadedLayout does the reverse, restoring the widgets and the statics
 * from a loaded HapemObject. The accessor methods at the end return those statics, so every
 * instance of the panel shares one selection state.
 */
package gov.zenleza.trim.expo.HapemGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ModelOptionPanel extends JPanel implements ActionListener
{
  MainHapemProcPane myParent;
  /**
   * Static selection state. The handlers and setLoadedLayout write it, the same-named accessor
   * methods below read it, and it is shared across all instances.
   */
  private static String     myModelOpDatabaseDir;
  private static File       myModelOpFileDatabaseDir;
  private static boolean    myisAppend;
  private static boolean    myisExistingDB;
  private static boolean    myisNewDB;
  private static String     myNewDatabaseName;
  private static String     mystrExistingDBName;
  private JComboBox jComboBoxExistingDB;
  private JLabel newDBLbl;
  private JTextField newDBTxt;
  private JRadioButton newDBButton;
  private JRadioButton existingDBButton;
  /**
   * Instance fields that only makeConnection fills. existingDBSelButton_actionPerformed uses
   * ModelOpFileDatabaseDir as the chooser's start directory, so makeConnection has to run first
   * for the chooser to open there.
   */
  String ModelOpDatabaseDir;
  File ModelOpFileDatabaseDir;
  private JTextField existingDBName = new JTextField();
  private JFileChooser DatabaseChooser = new JFileChooser();
  boolean canAdvance;
  HapemObject myHapObj;

  /**
   * Builds no widgets and sets no parent; it only calls jbInit, whose body is empty.
   */
  public ModelOptionPanel()
  {
    try {
      jbInit();
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the parent first, because every handler reads myParent.myHapemObject. It then builds the
   * widgets and queries MySQL once to list databases. The connection is opened here and closed
   * only at the end of the constructor.
   */
  public ModelOptionPanel(MainHapemProcPane MP)
  {
    setParent(MP);

      // Construct components . . .
      JLabel  titleLbl = new JLabel("Select HAPEM Post-Processor Option");
      titleLbl.setFont(new Font("SansSerif", Font.BOLD, 18));
      titleLbl.setAlignmentX(Component.CENTER_ALIGNMENT);
      JPanel titleLblPanel = new JPanel();
      titleLblPanel.setLayout(new BoxLayout(titleLblPanel, BoxLayout.X_AXIS));
      titleLblPanel.add( titleLbl );
      /*****************************************/
      /*** Setup the Model Option Selection ****/
      /*****************************************/
    newDBButton = new JRadioButton("Create New Database from:");
       newDBButton.setAlignmentX(Component.CENTER_ALIGNMENT);
       newDBButton.setMaximumSize(new Dimension(275, 35));
       newDBButton.setPreferredSize(new Dimension(275, 35));
       newDBButton.addActionListener(this);
    existingDBButton = new JRadioButton("Append Existing Database (select database)");
       existingDBButton.setAlignmentX(Component.CENTER_ALIGNMENT);
       existingDBButton.setMaximumSize(new Dimension(275, 35));
       existingDBButton.setPreferredSize(new Dimension(275, 35));
       existingDBButton.addActionListener(this);
    ButtonGroup modelgroup = new ButtonGroup();
       modelgroup.add(newDBButton);
       modelgroup.add(existingDBButton);

        newDBLbl = new JLabel("Enter new output database name (press enter)");
        newDBLbl.setAlignmentX(Component.CENTER_ALIGNMENT);
        newDBTxt = new JTextField();
        newDBTxt.setToolTipText ("Enter Name of MySQL Database for Output");
        newDBTxt.setAlignmentX(Component.CENTER_ALIGNMENT);
        newDBTxt.setMaximumSize(new Dimension(150, 25));
        newDBTxt.setPreferredSize(new Dimension(150, 25));
        newDBTxt.addActionListener(this);
        // Losing focus records the name as Enter does, so typing a name and clicking elsewhere
        // still stores it.
        newDBTxt.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            newDBTxt_focusLost(e);
          }
        });

        JPanel existingDBPanel = new JPanel();
        existingDBPanel.setLayout(new BoxLayout(existingDBPanel, BoxLayout.X_AXIS));
        existingDBPanel.add( Box.createRigidArea( new Dimension(5, 0)));

            // Index 0 is always the placeholder "Select Database", followed by the first column of
            // each row that "show databases" returns. If reading fails, the loop stops and the
            // list keeps the rows read so far.
            Vector existingDBs= new Vector();
            existingDBs.add("Select Database");
            String aQuery = new String("show databases");
            ConnectionManager aConnectionManager =  new ConnectionManager(MP);
            java.sql.Connection aConnection = aConnectionManager.setMySQLConnection();
            java.sql.ResultSet myRS = aConnectionManager.exeQuery(aConnection, aQuery);
            try {
              String myTable_Name;
               while( myRS.next()) {
                 myTable_Name = myRS.getString(1);
                 existingDBs.add(myTable_Name);
               }
            }catch (Exception sqle) {System.err.println("Error accessing MySQL existing databses.");}
            String dataBases[] = new String[existingDBs.size()];
            existingDBs.copyInto(dataBases);

        // Choosing any entry, the placeholder included, stores that text as the existing database
        // name.
        jComboBoxExistingDB = new JComboBox(dataBases);
        jComboBoxExistingDB.addActionListener (new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                ExistingDBComboBox_actionPerformed(e);
            }
        } );

      JPanel ModelTypePanel = new JPanel();
      ModelTypePanel.setLayout(new BoxLayout(ModelTypePanel, BoxLayout.Y_AXIS));
      ModelTypePanel.add( newDBButton );
      ModelTypePanel.add( newDBLbl );
      ModelTypePanel.add( newDBTxt );
      ModelTypePanel.add( existingDBButton );
      ModelTypePanel.add( jComboBoxExistingDB);
      ModelTypePanel.add( Box.createRigidArea( new Dimension(0, 10)));
      ModelTypePanel.add( existingDBPanel);

     JPanel MPanel = new JPanel();
    MPanel.setLayout(new BoxLayout(MPanel, BoxLayout.Y_AXIS));
    MPanel.add( Box.createRigidArea( new Dimension(0, 30)));
    MPanel.add( titleLblPanel);
    MPanel.add( Box.createRigidArea( new Dimension(0, 30)));
    MPanel.add( ModelTypePanel);
    MPanel.add( Box.createRigidArea( new Dimension(0, 10)));

    JScrollPane  RecScrollPane = new JScrollPane(MPanel);
    // is_laptop is fixed at false, so the 475x375 scroll size and the 500x400 panel size are the
    // ones applied.
    boolean is_laptop = false;
    int scroll_w = 475;
    int scroll_h = 375;
    int panel_w = 500;
    int panel_h = 400;
    if (is_laptop) {
      scroll_w = 900;
      scroll_h = 575;
      panel_w = 900;
      panel_h = 600;
    }
    RecScrollPane.setPreferredSize(new Dimension(scroll_w,scroll_h));
    this.setPreferredSize(new Dimension(panel_w,panel_h));

    this.add(MPanel);
        // Both radio buttons start enabled, while the name field, its label and the combo stay
        // disabled until a mode is picked.
        setInitialLayout();
        aConnectionManager.closeConnection(aConnection);
    }

  public void setInitialLayout() {
      newDBButton.setEnabled(true);
      existingDBButton.setEnabled(true);
      newDBTxt.setEnabled(false);
      newDBLbl.setEnabled(false);
      jComboBoxExistingDB.setEnabled(false);
  }

  public void setParent(MainHapemProcPane aContainer  )
    {
        myParent = aContainer;
    }

  /**
   * One listener serves the name field (on Enter) and both radio buttons, and each branch tests
   * the event source. Unlike the focus handler, Enter sets myisNewDB to true even when the text is
   * empty.
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getSource().equals(newDBTxt)) {
        myNewDatabaseName="none";
        myNewDatabaseName = newDBTxt.getText();
        myParent.myHapemObject.isValidate=false;
        myParent.myHapemObject.isSaved=false;
        myisNewDB=true;
    }
    if(e.getSource().equals(newDBButton) ) {
        // Switching mode only toggles myisAppend and which inputs are enabled. A name entered for
        // the other mode stays in its static field.
        myisAppend=false;
        newDBTxt.setEnabled(true);
        newDBLbl.setEnabled(true);
        jComboBoxExistingDB.setEnabled(false);
        newDBButton.setSelected(true);
        existingDBButton.setSelected(false);
    }
    if(e.getSource().equals(existingDBButton) ) {
        myisAppend=true;
        jComboBoxExistingDB.setEnabled(true);
        newDBTxt.setEnabled(false);
        newDBLbl.setEnabled(false);
        newDBButton.setSelected(false);
        existingDBButton.setSelected(true);
    }
  }

/**
 * Asks ConnectionManager for the server's database directory. On null it prints an error and
 * leaves ModelOpFileDatabaseDir unchanged.
 */
public void makeConnection(MainHapemProcPane MP) {
     // Connect to MySQL database
    ConnectionManager aConnectionManager = new ConnectionManager(MP);
    Connection aConnection = null;
        aConnection = aConnectionManager.setMySQLConnection();
    ModelOpDatabaseDir= aConnectionManager.GetDatabaseDir(aConnection);
    if (ModelOpDatabaseDir == null) System.err.println("Cannot connect to MySQL service for database directory.");
    else ModelOpFileDatabaseDir= new File(ModelOpDatabaseDir);
    }

   /**
    * Lets the user pick a directory under the database directory and takes the directory's own
    * name as the existing database name.
    */
   void existingDBSelButton_actionPerformed(ActionEvent e) {
    DatabaseChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
    DatabaseChooser.setCurrentDirectory(ModelOpFileDatabaseDir);
    DatabaseChooser.setDialogTitle("Select Existing HAPEM Output Database");
    int retVal = DatabaseChooser.showOpenDialog( this );
    if( retVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
       // getName keeps only the last path element, so choosing a folder ending in "results" stores
       // "results".
       mystrExistingDBName=new String(DatabaseChooser.getSelectedFile().getName());
       myParent.myHapemObject.isValidate=false;
       myParent.myHapemObject.isSaved=false;
       System.out.println("existingDBName  = " + myParent.myHapemObject.strExistingDBName);
       myisExistingDB=true;
    }
  }

  /**
   * Stores the selected combo text. Any change makes the parent's object need validating and
   * saving again.
   */
  void ExistingDBComboBox_actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        mystrExistingDBName = (String)cb.getSelectedItem();
        myParent.myHapemObject.isValidate=false;
        myParent.myHapemObject.isSaved=false;
        myisExistingDB=true;
  }

  /**
   * The name counts as new only when it is non-empty and not "none" in any case. For example, ""
   * gives false, "None" gives false and "exposure_out" gives true. The validate and saved flags
   * are cleared even when the text is unchanged.
   */
  void newDBTxt_focusLost(FocusEvent e) {
       myNewDatabaseName="none";
       myNewDatabaseName = newDBTxt.getText();
       myParent.myHapemObject.isValidate=false;
       myParent.myHapemObject.isSaved=false;
       if(myNewDatabaseName.length()> 0 && myNewDatabaseName.compareToIgnoreCase("none")!=0)
       {
        myisNewDB=true;
       }else {myisNewDB=false; }
   }

   /**
    * Restores the widgets from the parent's HapemObject. The isAppend flag on that object chooses
    * which branch applies, so exactly one of the two blocks runs.
    */
   public void setLoadedLayout() {

    if(!myParent.myHapemObject.isAppend) {
      newDBButton.setEnabled(true);
      newDBLbl.setEnabled(true);
      newDBTxt.setEnabled(true);
      existingDBButton.setEnabled(true);
      jComboBoxExistingDB.setEnabled(false);
      newDBButton.setSelected(true);
      newDBTxt.setText(myParent.myHapemObject.NewDatabaseName);
   }
   if(myParent.myHapemObject.isAppend) {
      newDBButton.setEnabled(true);
      newDBLbl.setEnabled(false);
      newDBTxt.setEnabled(false);
      existingDBButton.setEnabled(true);
      existingDBButton.setSelected(true);

      // Queries the database list again into a local array only. The combo keeps the entries it
      // got in the constructor, and only its selected index is set from this list.
      Vector existingDBs= new Vector();
      existingDBs.add("Select Database");
      String aQuery = new String("show databases");
      ConnectionManager aConnectionManager =  new ConnectionManager(myParent);
      java.sql.Connection aConnection = null;
      aConnection = aConnectionManager.setMySQLConnection();
      java.sql.ResultSet myRS = aConnectionManager.exeQuery(aConnection, aQuery);
      try {
        String myDB_Name;
         while( myRS.next()) {
           myDB_Name = myRS.getString(1);
           existingDBs.add(myDB_Name);
         }
      }catch (Exception sqle) {System.err.println("Error accessing MySQL existing databses.");}
      aConnectionManager.closeConnection(aConnection);
      String dataBases[] = new String[existingDBs.size()];
      existingDBs.copyInto(dataBases);
      // Index 0, the placeholder, is the default when nothing matches. The compare ignores case,
      // so a saved "Run1" matches "run1" at position 3 and gives index 3, while a null saved name
      // matches nothing and gives 0.
      int index=0;
      System.out.println("myParent.myHapemObject.strExistingDBName =  " + myParent.myHapemObject.strExistingDBName);
      for(int j=0;j<dataBases.length;j++)
      {
        if(dataBases[j].equalsIgnoreCase(myParent.myHapemObject.strExistingDBName)) {
          index=j;
          break;
        }
      }

      jComboBoxExistingDB.setSelectedIndex(index);
      jComboBoxExistingDB.setEnabled(true);
   }
   // Copies every saved field into the statics, so the accessors report the loaded state before
   // the user changes anything.
   myModelOpDatabaseDir= myParent.myHapemObject.ModelOpDatabaseDir;
   myModelOpFileDatabaseDir=myParent.myHapemObject.ModelOpFileDatabaseDir;
   myisAppend=myParent.myHapemObject.isAppend;
   myisExistingDB=myParent.myHapemObject.isExistingDB;
   myisNewDB=myParent.myHapemObject.isNewDB;
   myNewDatabaseName=myParent.myHapemObject.NewDatabaseName;
   mystrExistingDBName=myParent.myHapemObject.strExistingDBName;
  }

  /**
   * Accessors carry the same names as the static fields they return.
   */
  public String myModelOpDatabaseDir(){
   return myModelOpDatabaseDir;
  }
public File myModelOpFileDatabaseDir(){
    return myModelOpFileDatabaseDir;
    }
public boolean myisAppend(){
  return myisAppend;
  }
public boolean myisExistingDB(){
  return myisExistingDB;
  }
  public boolean myisNewDB(){
  return myisNewDB;
  }
  public String myNewDatabaseName(){
  return myNewDatabaseName;
  }
  public String mystrExistingDBName(){
  return mystrExistingDBName;
  }
  
  private void jbInit() throws Exception {
  }
}
