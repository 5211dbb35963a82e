/*
 * Builds the frame's tabbed pane. It first creates the connection, database and table helpers,
 * each given this pane, then adds eight panels as numbered tabs in a fixed order, with only the
 * first enabled. Panels reach the shared EcoRiskObject, the helpers and one another through its
 * protected fields, and EcoRiskObject reads the panel and ConnectionManager fields directly.
 */
package gov.zenleza.trim.risk.eco;

import java.io.BufferedWriter;
import java.io.File;

import javax.swing.JTabbedPane;

/*
 * This class is the pane which holds all the tabs	
 */
public class EcoRiskTabPane extends JTabbedPane {

	
protected EcoRiskObject myEcoRiskObject;
  
  protected ConnectionManager myConnMan;

  protected DatabaseManager myDBMan;
  
  private EcoRiskFrame myFrame;

  protected DBSelectorPanel myDBSelectorPanel;

  protected AnalysisTypePanel myAnalysisPanel;
 
  protected RecepAssistPanel myRecepAssistPanel;

  protected RecepPanel myRecepPanel;

  protected OtherRecepPanel myOtherRecepPanel;

  protected VolElementPanel myVolElementPanel;
  
  protected BenchmarkPanel myBenchmarkPanel;

  protected TimeDataPanel myTimePointPanel;
 
  protected RecAssistantPopUp myRecInfoPopUp;

  protected OutputDBFileWriter myOutputDBFileWriter;

  protected GUITablesGenerator myGUITables;

  /**
   * Holds the index of the selected tab, which is 0 right after the first tab is added.
   */
  protected int CurrentTab;

  /**
   * Static, so the debug file and its writer are shared by every instance.
   */
  protected static File debugFile;
  
  protected static BufferedWriter debugBW;

  /**
   * Constructor
   */
  public EcoRiskTabPane(EcoRiskObject anEcoRiskObject, EcoRiskFrame aFrame) {
    myEcoRiskObject = anEcoRiskObject;

    // The helpers are created before any panel, so a panel constructor that reaches them through
    // this pane finds them already set.
    myConnMan = new ConnectionManager(this);

    myDBMan = new DatabaseManager(this);

    myGUITables = new GUITablesGenerator(this);

    myOutputDBFileWriter = new OutputDBFileWriter();

    myFrame = aFrame;

  myDBSelectorPanel = new DBSelectorPanel(this);
  addTab("1. Databases", null, myDBSelectorPanel, "Select Databases");
  setSelectedIndex(0);
  CurrentTab= getSelectedIndex();
  
  myAnalysisPanel = new AnalysisTypePanel(this);
  addTab("2. Analysis Options", null, myAnalysisPanel, "Select the Analysis Options");
  // Each index given to setEnabledAt is the position of the tab just added, so inserting or
  // reordering tabs means shifting these indexes.
  setEnabledAt(1, false);
  
  myRecepAssistPanel = new RecepAssistPanel(this);
  addTab("3. Receptor Assistant", null, myRecepAssistPanel, "Select From List of Receptors");
  setEnabledAt(2, false);
  
  myRecepPanel = new RecepPanel(this);
  addTab("4. Manual Receptor Selection", null, myRecepPanel, "Select From List of Receptors");
  setEnabledAt(3, false);
  
  myOtherRecepPanel = new OtherRecepPanel(this);
  addTab("5. Media Assistant", null, myOtherRecepPanel, "Select From List of Receptors");
  setEnabledAt(4, false);
  
  myVolElementPanel = new VolElementPanel(this);
  addTab("6. Media Locations", null, myVolElementPanel, "Select Primary Abiotic Compartments");
  setEnabledAt(5, false);
  
  myTimePointPanel = new TimeDataPanel(this);
  addTab("7. Exposure Values", null, myTimePointPanel, "Select Time Points");
  setEnabledAt(6, false);
  
  myBenchmarkPanel = new BenchmarkPanel(this);
  addTab("8. Toxicity Values", null, myBenchmarkPanel, "Select Benchmark Information");
  setEnabledAt(7, false);
  // The writer gets its parent only after every panel exists.
  setThisAsParent();
    
  } // end constructor
    
  private void setThisAsParent(){
    myOutputDBFileWriter.setParent(this);
  } // end setThisAsParent
  
  protected EcoRiskFrame getMyFrame(){
    return myFrame;
  } // end getMyFrame
  
} // end EcoRiskTabPane
