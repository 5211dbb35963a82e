/*
 * Builds a window that edits a scenario's Apex and Hapem objects, each through a
 * PropertiedObjectEditor on its own tab, and runs them in the background. jbInit wires menu items
 * and buttons to AtomicCommands that go through the inherited processor, and the Edit menu reads
 * its undo and redo labels from that same processor each time it opens. A run hands its command to
 * a SwingWorker and then shows a modal stop dialog. The dialog's button halts both models and
 * interrupts the worker. When the worker finishes it hides the dialog, and the shared error and
 * warning accumulators decide which summary the user sees. The file viewers resolve the selected
 * combo entry through the model object and open the file in notepad, or show other APEX output
 * types as a report table.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.analysis.report.FileAttributes;
import gov.zenleza.trim.analysis.report.FileLoadOperation;
import gov.zenleza.trim.analysis.report.Report;
import gov.zenleza.trim.analysis.report.ReportGUI;
import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.PropertiedObjectEditor;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.ThreadStopper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The frame is also an observer of its scenario, through update, and is the ThreadStopper that
 * runSimulation passes to its worker for hiding the stop dialog.
 */
public class ExpoScenarioGUI extends IFrameAndProcessor implements ThreadStopper {
  //Simulation Interrupt
  JDialog threadDialog = null;
  /**
   * Worker of the latest run, stored by setThread after it starts; stopThread interrupts it only
   * when one has been stored.
   */
  SwingWorker swingWorker = null;

  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel apexPanel = new JPanel();
  JPanel hapemPanel = new JPanel();
  JPanel ingestionPanel = new JPanel();

  BorderLayout apexLayout = new BorderLayout();
  JPanel apexLeftPanel = new JPanel();
  JPanel apexPropsPanel = new JPanel();
  GridLayout apexLeftLayout = new GridLayout();
  JButton apexRunButton = new JButton();
  JLabel apexInputLabel = new JLabel("Apex Input Files");
  JButton apexViewInputButton = new JButton("View Input File");
  JComboBox apexInputFileList = new JComboBox();
  JLabel apexOutputLabel = new JLabel("Apex Output Files");
  JButton apexViewOutputButton = new JButton("View Output File");
  JComboBox apexOutputFileList = new JComboBox();
  JMenuItem apexLoadParametersItem = new JMenuItem("Load Apex Parameter File");

  BorderLayout hapemLayout = new BorderLayout();
  JPanel hapemLeftPanel = new JPanel();
  JPanel hapemPropsPanel = new JPanel();
  BorderLayout hapemLeftLayout = new BorderLayout();
  JButton hapemRunButton = new JButton();
  JLabel hapemInputLabel = new JLabel("HAPEM Input Files");
  JButton hapemViewInputButton = new JButton("View Input File");
  JComboBox hapemInputFileList = new JComboBox();
  JLabel hapemOutputLabel = new JLabel("HAPEM Output Files");
  JButton hapemViewOutputButton = new JButton("View Output File");
  JComboBox hapemOutputFileList = new JComboBox();
  JPanel checkboxPanel = new JPanel();
  JPanel viewFilePanel = new JPanel();
  JLabel hapemPrograms = new JLabel("Programs:");
  JCheckBox runIndexPop = new JCheckBox("INDEXPOP");
  JCheckBox runDurav = new JCheckBox("DURAV");
  JCheckBox runAirqual = new JCheckBox("AIRQUAL");
  JCheckBox runCommute = new JCheckBox("COMMUTE");
  JCheckBox runHapem = new JCheckBox("HAPEM");

  JMenu editMenu = new JMenu();
  JMenuItem undoItem = new JMenuItem();
  JMenuItem redoItem = new JMenuItem();
  JMenuItem descItem = new JMenuItem();
  JMenuBar jMenuBar1 = new JMenuBar();

  JMenu fileMenu = new JMenu();
  JMenuItem dupItem = new JMenuItem();
  JMenuItem closeItem = new JMenuItem();
  JMenuItem saveProjItem = new JMenuItem();
  JMenuItem saveAllItem = new JMenuItem();
  JMenuItem importItem = new JMenuItem();
  JMenuItem exportItem = new JMenuItem();

  JMenu viewMenu = new JMenu();
  JMenuItem viewProjItem = new JMenuItem();

  JMenu helpMenu = new JMenu();
  JMenuItem userGuideItem = new JMenuItem();

  PropertiedObjectEditor apexPOE = null;
  PropertiedObjectEditor hapemPOE = null;

  BorderLayout mainLayout = new BorderLayout();

  ExpoScenario scenario;

  Array selectedPropertiedObjects = new Array();

  /**
   * Shared by every run: both run commands receive these accumulators, and finished() reads them
   * to choose between an error summary, a warning summary or a plain completion note.
   */
  MessageAccumulator simErrors = new MessageAccumulator(CommandSource.ERROR);
  MessageAccumulator simWarnings = new MessageAccumulator(CommandSource.WARNING);

  //hapem stuff
  private Array programsToRun = new Array();

  //apex stuff
  private Array unsetObjects = new Array();
  /**
   * Passed with the other arrays to both run commands; nothing in this class fills or reads them
   * itself.
   */
  private Array unsetProperties = new Array();

  /**
   * Construct the frame
   */
  public ExpoScenarioGUI(ExpoScenario scen, RootObject rootObject) {
     // The superclass call supplies the processor used by the editors below, so it must come
     // before them.
     super(scen, rootObject);

     scenario = scen;
     // Registering here is what lets a rename retitle this frame and a deletion dispose it,
     // through update.
     scenario.addObserver(this);
     // Each editor works on one model object of the scenario and shares this frame's processor,
     // the same one the Edit menu undoes and redoes from.
     apexPOE = new PropertiedObjectEditor(processor, scen.getApex(), rootObject);
     hapemPOE = new PropertiedObjectEditor(processor, scen.getHapem(), rootObject);
     try {
        // An exception while building the layout is only printed, so construction still completes
        // with whatever parts were built before the failure.
        jbInit(rootObject);
        setJMenuBar(jMenuBar1);
     }
     catch (Exception e) {
        e.printStackTrace();
     }
  }
  /**
   * NAME_CHANGED refreshes the title with the scenario's current name. OBJECT_DELETED closes the frame. All
   * other codes are ignored.
   */
  public void update(int updateCode, Object arg) {
     switch (updateCode) {
       case GUIObservable.NAME_CHANGED: {
         setTitle("Expo Scenario: " + scenario.getName());
         repaint();
         break;
       }
       case GUIObservable.OBJECT_DELETED: {
         dispose();
         break;
       }
     }
  }
  //Component initialization
  private void jbInit(RootObject rootObject) throws Exception {
     // The pack() call at the end of this method sizes the frame from this preferred size.
     this.setPreferredSize(new Dimension(700, 400));

     /*
      *   Build the menus
      */
     this.setTitle("EXPO Scenario: " + scenario.getName());

     editMenu.setText("Edit");
     editMenu.setMnemonic('E');
     // Undo and redo labels are refreshed each time the menu opens, via editMenuSelected, instead
     // of after every command.
     editMenu.addMenuListener(new MenuListener() {
        public void menuDeselected(MenuEvent e) {}
        public void menuCanceled(MenuEvent e) {}
        public void menuSelected(MenuEvent e) {editMenuSelected();}});
     undoItem.setText("Undo");
     undoItem.setMnemonic('U');
     // The third argument true binds Ctrl+Z to the key release rather than the key press; Ctrl+Y
     // for redo below is bound the same way.
     undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, true));
     undoItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){undoAction();}});
     redoItem.setText("Redo");
     redoItem.setMnemonic('R');
     redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, true));
     redoItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){redoAction();}});
     descItem.setText("Scenario Description");
     descItem.setMnemonic('D');
     descItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){editDescription();}});

     editMenu.add(undoItem);
     editMenu.add(redoItem);
     editMenu.add(descItem);

     dupItem.setText("Duplicate Scenario...");
     dupItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){duplicateScenario();}});
     closeItem.setText("Close Scenario...");
     closeItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){scenario.closePrimaryGUI();}});

     importItem.setText("Import...");
     importItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){importSomething();}});
     exportItem.setText("Export...");
     exportItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){exportSomething();}});

     saveProjItem.setText("Save Project");
     saveProjItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){saveProject();}});
     saveAllItem.setText("Save All");
     saveAllItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){MainGUI.saveAll();}});
     viewProjItem.setText("Project: " + rootObject.getName());
     viewProjItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){showProjectGUI();}});

     userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
     userGuideItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt){MainGUI.getMainGUI().showUserGuide("#ScenarioControlsWindow", ExpoScenarioGUI.this);}});

     fileMenu.setText("File");
     viewMenu.setText("View");
     helpMenu.setText("Help");

     jMenuBar1.add(fileMenu);
     jMenuBar1.add(editMenu);
     jMenuBar1.add(viewMenu);
     jMenuBar1.add(helpMenu);

     fileMenu.add(apexLoadParametersItem);
     fileMenu.addSeparator();
     fileMenu.add(dupItem);
     fileMenu.add(closeItem);
     fileMenu.addSeparator();
     fileMenu.add(saveProjItem);
     fileMenu.add(saveAllItem);
     viewMenu.add(viewProjItem);
     helpMenu.add(userGuideItem);

     // A final copy lets the anonymous listener below pass the root object to the processor.
     final RootObject ro = rootObject;

     apexRunButton.setText("Run Apex");
     apexViewInputButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){viewApexInputFile();}});
     apexLoadParametersItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
           try {
              // Opens a chooser at the shared data directory with ApexParams.txt suggested; a null
              // result means the user cancelled, and nothing is loaded.
              File paramFile = cmdSource.specifyFile("Load File",
                 "Text file", RootObjectGUI.getDataDirectory().getAbsolutePath(), "ApexParams.txt", "txt");
              //User cancled load
              if (paramFile != null) {
                 RootObjectGUI.setDataDirectory(paramFile);
                 // The load runs as a command naming loadParameterFileCmd on the scenario's Apex
                 // object, executed by the processor under the title Load APEX Parameters; any
                 // exception becomes an error notice.
                 AtomicCommand command = new AtomicCommand(scenario.getApex(), "loadParameterFileCmd", paramFile);
                 processor.execute(command, "Load APEX Parameters", ro);
              }
           } catch (Exception exc) {
              cmdSource.notifyOfException("Error loading parameter file", exc, CommandSource.ERROR);
           }
        }
     });
     apexViewOutputButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){viewApexOutputFile();}});
     apexRunButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){
           // Builds a command that calls runApexCmd on the scenario with both unset arrays and
           // both accumulators, then hands it to runSimulation, which executes it off the event
           // thread.
           AtomicCommand cmd = new AtomicCommand(scenario, "runApexCmd",
              unsetObjects, unsetProperties, simErrors, simWarnings);
           runSimulation(cmd, "APEX");
        }});
     // One column of 11 rows matches the 11 components added below, four of which are blank labels
     // used as spacers.
     apexLeftLayout.setColumns(1);
     apexLeftLayout.setRows(11);
     apexLeftLayout.setVgap(3);
     apexLeftPanel.setLayout(apexLeftLayout);
     apexLeftPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

     apexLeftPanel.add(new JLabel(""));
     apexLeftPanel.add(apexRunButton);
     apexLeftPanel.add(new JLabel(""));
     apexLeftPanel.add(apexInputLabel);
     apexLeftPanel.add(apexInputFileList);
     apexLeftPanel.add(apexViewInputButton);
     apexLeftPanel.add(new JLabel(""));
     apexLeftPanel.add(apexOutputLabel);
     apexLeftPanel.add(apexOutputFileList);
     apexLeftPanel.add(apexViewOutputButton);
     apexLeftPanel.add(new JLabel(""));

     apexPOE.setVisible(true);

     apexPanel.setLayout(new BorderLayout());
     apexPanel.add(apexLeftPanel, BorderLayout.WEST);
     apexPanel.add(apexPropsPanel, BorderLayout.CENTER);
     apexPropsPanel.setLayout(new BorderLayout());
     apexPropsPanel.add(apexPOE);

     hapemRunButton.setText("Run Selected Programs");
     hapemRunButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){
           // Rebuilds programsToRun from the checkboxes on every click, so an empty result means
           // nothing is checked; in that case only a warning is shown and no command is created.
           getSelectedHapemPrograms(programsToRun);
           if (programsToRun.size() == 0) {
              cmdSource.notify("No programs selected",
                               "There were no HAPEM programs selected to run",
                               CommandSource.WARNING);
           } else {
              // The same programsToRun instance goes to every HAPEM command, and the next click
              // refills it in place.
              AtomicCommand cmd = new AtomicCommand(scenario, "runHapemCmd",
                                           unsetObjects, unsetProperties,
                                           programsToRun, simErrors, simWarnings);
              runSimulation(cmd, "HAPEM");
           }
        }});
     hapemViewInputButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){viewHapemInputFile();}});
     hapemViewOutputButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){viewHapemOutputFile();}});
     hapemRunButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt){
        }});

     // Four rows of two cells hold the header with a blank partner, then the five program
     // checkboxes, leaving the last cell empty.
     checkboxPanel.setLayout(new GridLayout(4,2, 0, 0));
     checkboxPanel.add(hapemPrograms);
     checkboxPanel.add(new JLabel(""));
     checkboxPanel.add(runDurav);
     checkboxPanel.add(runIndexPop);
     checkboxPanel.add(runCommute);
     checkboxPanel.add(runAirqual);
     checkboxPanel.add(runHapem);

     // Nine rows, one for each component added below.
     viewFilePanel.setLayout(new GridLayout(9,1, 0, 2));
     hapemLeftPanel.setLayout(hapemLeftLayout);
     hapemLeftPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

     viewFilePanel.add(hapemRunButton);
     viewFilePanel.add(new JLabel(""));
     viewFilePanel.add(hapemInputLabel);
     viewFilePanel.add(hapemInputFileList);
     viewFilePanel.add(hapemViewInputButton);
     viewFilePanel.add(new JLabel(""));
     viewFilePanel.add(hapemOutputLabel);
     viewFilePanel.add(hapemOutputFileList);
     viewFilePanel.add(hapemViewOutputButton);

     hapemLeftPanel.add(checkboxPanel, BorderLayout.NORTH);
     hapemLeftPanel.add(viewFilePanel, BorderLayout.CENTER);

     hapemPanel.setLayout(new BorderLayout());
     hapemPanel.add(hapemLeftPanel, BorderLayout.WEST);
     hapemPanel.add(hapemPropsPanel, BorderLayout.CENTER);
     hapemPropsPanel.setLayout(new BorderLayout());
     hapemPropsPanel.add(hapemPOE, BorderLayout.CENTER);

     jTabbedPane1.add("Short Term Inhalation (APEX)", apexPanel);
     jTabbedPane1.add("Long Term Inhalation (HAPEM)",hapemPanel);
     jTabbedPane1.add("Ingestion", ingestionPanel);
     ingestionPanel.add(new JLabel("Not implemented at this time"));

     apexPOE.setDividerLocation(300);
     apexPOE.setPreferredSize(new Dimension(200,200));
     apexPOE.repaint();

     hapemPOE.setDividerLocation(300);
     hapemPOE.setPreferredSize(new Dimension(200,200));
     hapemPOE.repaint();

     //Fill the Combo boxes
     ArrayIterator apexInputIter = Apex.getInputFileTypes().begin();
     Object thisType;
     // JGL iteration: begin() gives an iterator that is read with get() and moved with advance()
     // until atEnd() is true.
     while (!apexInputIter.atEnd()) {
       thisType = apexInputIter.get();
       // The executable entry is left out of the APEX input list, so it cannot be chosen for
       // viewing; every other input type is listed.
       if (!thisType.toString().equals("ApexExecutableFile")) {
         apexInputFileList.addItem(thisType);
       }
       apexInputIter.advance();
     }
     // The output lists, and both HAPEM lists below, take every type exactly as the model class
     // returns it.
     ArrayIterator apexOutputIter = Apex.getOutputFileTypes().begin();
     while (!apexOutputIter.atEnd()) {
       apexOutputFileList.addItem(apexOutputIter.get());
       apexOutputIter.advance();
     }

     ArrayIterator hapemInputIter = Hapem.getInputFileTypes().begin();
     while (!hapemInputIter.atEnd()) {
       hapemInputFileList.addItem(hapemInputIter.get());
       hapemInputIter.advance();
     }
     ArrayIterator hapemOutputIter = Hapem.getOutputFileTypes().begin();
     while (!hapemOutputIter.atEnd()) {
       hapemOutputFileList.addItem(hapemOutputIter.get());
       hapemOutputIter.advance();
     }

     //add to frame
     getContentPane().setLayout(mainLayout);
     getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
     // pack() comes last so the frame is sized after every tab and list has been filled.
     this.pack();
  }

  /**
   *  Project
   */
  void showProjectGUI() {((Project) rootObject).showGUI(rootObject);}
  /**
   * Runs saveRootObjectCmd on the class returned by RootObjectGUI.getMyClass(), with the root
   * object and false as arguments, under the default command source and a null root.
   */
  void saveProject() {
    processor.executeNoException(
       new AtomicCommand(RootObjectGUI.getMyClass(), "saveRootObjectCmd",
                          rootObject, new Boolean(false)),
       "save project", DefaultCommandSource.get(), null);
  }
  /**
   * Scenario
   */
  void duplicateScenario() {
    Scenario newScenario = null;

    // At most two prompts: an empty or cancelled first answer brings a second prompt saying no
    // name was given, and an empty or cancelled second answer abandons the duplicate.
    String newScenName = cmdSource.getString("Name Duplicated Scenario",
                    "Enter a name for the copy of " + scenario.getName(), null);
    if (newScenName == null || newScenName.length() == 0) {
      newScenName = cmdSource.getString("Name Duplicated Scenario",
               "NO SCENARIO NAME WAS GIVEN: Enter a name for the copy of " +
               scenario.getName() + " or leave blank to cancel Duplicate:", null);
      if (newScenName == null || newScenName.length() == 0) return;
    }

    try {
      // A failed clone is printed, shown as an error and ends the method before anything is added
      // to the project.
      newScenario = (Scenario)scenario.clone();
    }
    catch (Exception exc) {
      DebugHelper.printThrowable(exc);
      cmdSource.notify("Error cloning scenario",
                    "An error occurred while cloning scneario " +
                    scenario.getName(), CommandSource.ERROR);
      return;
    }
    // The clone is renamed directly, not through the processor, before it is added, so the project
    // receives it under the new name.
    newScenario.setNameCmd(newScenName);
    // addScenariosCmd takes an array, so the single copy is wrapped in a one-element Object array;
    // this frame serves as the command source for the add.
    Object[] newScenarios = new Object[1];
    newScenarios[0] = newScenario;
    processor.executeNoException(
                  new AtomicCommand((Project)rootObject, "addScenariosCmd",
                                     newScenarios),
                  "duplicate scenario", this, rootObject);
  }

  /**
   * The Edit menu
   */
  void editMenuSelected() {
     // Copies title and availability from the processor, so an item with nothing pending is shown
     // disabled with whatever title the processor supplies.
     UndoRedoInfo info = processor.getUndoInfo();
     undoItem.setText(info.getTitle());
     undoItem.setEnabled(info.getIsAvailable());
     info = processor.getRedoInfo();
     redoItem.setText(info.getTitle());
     redoItem.setEnabled(info.getIsAvailable());
  }
  void undoAction() {
     processor.undo(this);
  }
  void redoAction() {
     processor.redo(this);
  }
  void editDescription() {scenario.showDescGUI(rootObject);}

  /*
   *  Import / Export Methods
   */
  private void importSomething() {//This is where importing something would go
  }
  private void exportSomething() {//This is where exporting something would go
  }

  /*
   *  Thread interrupter methods
   */
   public void showThreadStopperGUI(Object obj) {
      // The dialog is modal and owned by the main window, so setVisible below blocks the caller
      // until hideThreadStopperGUI hides it.
      threadDialog = new JDialog(MainGUI.getMainGUI(), "Stop Simulation", true);
      // The button caption comes from the argument's text, so the label "APEX" gives a button
      // reading "Stop APEX".
      JButton btn = new JButton("Stop " + obj.toString());

      btn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {stopThread();}
      });
      threadDialog.getContentPane().add(btn);
      threadDialog.getContentPane().setLayout(new FlowLayout());
      threadDialog.setSize(150, 75);

      threadDialog.setLocationRelativeTo(MainGUI.getMainGUI());
      threadDialog.setVisible(true); //Blocking call
   }
   public void hideThreadStopperGUI() {
      // Covers the case where no stop dialog has been built yet.
      if (threadDialog != null) threadDialog.setVisible(false);
   }
   public void setThread(SwingWorker t) {
      swingWorker = t;
   }
   public void stopThread() {
      // Calls stopRun on both model classes whichever one is running, then interrupts the stored
      // worker if there is one.
      Apex.stopRun();
      Hapem.stopRun();
      if (swingWorker != null) swingWorker.interrupt();
   }

   /**
    * Starts the command on a worker, records the worker for stopThread, and then blocks in the
    * modal stop dialog until finished() hides it.
    */
   private void runSimulation(AtomicCommand myCmd, final String myLabel) {
      // The parameters and fields are copied into finals so the anonymous SwingWorker can use
      // them.
      final String label = myLabel;
      final AtomicCommand cmd = myCmd;
      final String cmdName = "Run " + label;
      final CommandSource source = cmdSource;
      final RootObject root = this.rootObject;
      final ThreadStopper stopper = this;
      SwingWorker worker = new SwingWorker() {
        public Object construct() {
           Object obj = null;
           try {
              try {
                 // The title is "Run " plus the label, so an APEX run executes as "Run APEX".
                 obj = processor.executeNoException(cmd, cmdName, source, root);
              } catch (final Throwable e) {
                 // The exception notice is posted with invokeLater so it is raised on the event
                 // thread, while the stack trace prints at once on this thread.
                 SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                       DefaultCommandSource.get().notifyOfException("Error during Expo Simulation", e, CommandSource.ERROR);
                    }
                 });
                 e.printStackTrace();
              }
           } catch (Throwable e) {}
           return obj;
        }
        //Runs on the event-dispatching thread.
        public void finished() {
           // Hiding the modal dialog releases the setVisible call still blocked in
           // showThreadStopperGUI.
           stopper.hideThreadStopperGUI();
           // Errors take priority: when both kinds exist only the error summary appears, and the
           // completion note appears only when neither accumulator has messages.
           if (simErrors.haveMessages()) {
              simErrors.showSummaries(label + " errors");
           } else if (simWarnings.haveMessages()) {
              simWarnings.showSummaries(label + " warnings");
           } else {
              cmdSource.notify(label + " finished", label + " run completed",
                               CommandSource.NOTE);
           }
        }
     };
     // The dialog has to be shown last, because the modal call does not return until finished()
     // hides it; anything placed after it would wait for the run to end.
     worker.start();
     this.setThread(worker);
     this.showThreadStopperGUI(myLabel);
   }

  /**
   * Launches notepad on the file's absolute path as a separate process, or reports a missing file.
   * A null file also lands in the catch, because exists() then throws, and there it gets the
   * cannot-determine message.
   */
  private void viewFileWithTextEditor(File file) {
    try {
      if (!file.exists())  {
         cmdSource.notify("Error loading file",
                          "The file " + file.getAbsolutePath() +
                          " does not exist",
                          CommandSource.ERROR);
      } else {
         Runtime.getRuntime().exec("notepad " + file.getAbsolutePath());
      }
    } catch (Exception exc) {
      if (file == null) {
         cmdSource.notify("Cannot determine file",
                              "The name of the requested APEX file cannot be determined", CommandSource.ERROR);
      } else {
         cmdSource.notify("Error loading file", "The file " + file.getAbsolutePath() + " does not exist", CommandSource.ERROR);
      }
    }
  }

  private void viewApexOutputFile() {
     File outFile = null;
     // The two log and parameter types open as text; every other APEX output type goes to the
     // report overload below.
     String selectedFile = apexOutputFileList.getSelectedItem().toString();
     if (selectedFile.equals("OutputLogFile") ||
         selectedFile.equals("OutputParameterFile")) {
       try {
         // Lookup exceptions are ignored here and show up only as a null outFile and the message
         // below.
         outFile = scenario.getApex().getOutputFile(selectedFile);
       } catch (Exception e) {
       }
       if (outFile == null) {
          cmdSource.notify("Cannot determine requested file",
                               "The name of the requested APEX file cannot be determined", CommandSource.ERROR);
       } else {
         viewFileWithTextEditor(outFile);
       }
     } else {
       viewApexOutputFile(selectedFile);
     }
  }
  /**
   * A null file, a missing file and a failed launch each get their own message. In the catch, the
   * null check tells whether the lookup or the launch failed.
   */
  private void viewApexInputFile() {
     String selectedFile = apexInputFileList.getSelectedItem().toString();
     File file = null;
     try {
       file = scenario.getApex().getInputFile(selectedFile);
       if (file == null) {
          cmdSource.notify("Cannot determine " + selectedFile,
                           "The name of the APEX " + selectedFile + " cannot be determined", CommandSource.ERROR);
       }
       else if (!file.exists())  {
          cmdSource.notify("Error loading " + selectedFile,
                           "The file " + file.getAbsolutePath() +
                           " does not exist",
                           CommandSource.ERROR);
       } else {
          //open in notepad
         Runtime.getRuntime().exec("notepad " + file.getAbsolutePath());
       }
     } catch (Exception exc) {
       if (file == null) {
          cmdSource.notify("Cannot determine " + selectedFile,
                               "The name of the APEX " + selectedFile + " cannot be determined", CommandSource.ERROR);
       } else {
          cmdSource.notify("Error loading " + selectedFile, "The file " + file.getAbsolutePath() + " does not exist", CommandSource.ERROR);
       }
     }
  }
  /**
   * Follows the same steps as viewApexInputFile, using the scenario's Hapem object and HAPEM
   * wording.
   */
  private void viewHapemInputFile() {
    String selectedFile = hapemInputFileList.getSelectedItem().toString();
    File file = null;
    try {
      file = scenario.getHapem().getInputFile(selectedFile);
      if (file == null) {
         cmdSource.notify("Cannot determine " + selectedFile,
                          "The name of the HAPEM " + selectedFile + " cannot be determined", CommandSource.ERROR);
      }
      else if (!file.exists())  {
         cmdSource.notify("Error loading " + selectedFile,
                          "The file " + file.getAbsolutePath() +
                          " does not exist",
                          CommandSource.ERROR);
      } else {
         //open in notepad
        Runtime.getRuntime().exec("notepad " + file.getAbsolutePath());
      }
    } catch (Exception exc) {
      if (file == null) {
         cmdSource.notify("Cannot determine " + selectedFile,
                              "The name of the HAPEM " + selectedFile + " cannot be determined", CommandSource.ERROR);
      } else {
         cmdSource.notify("Error loading " + selectedFile, "The file " + file.getAbsolutePath() + " does not exist", CommandSource.ERROR);
      }
    }
  }

  /**
   * Shows the output as a table in a new report window rather than as text, after checking that
   * the file name resolves and the file exists.
   */
  private void viewApexOutputFile(String fileType) {
    File outputFile = null;
    try {
      outputFile = scenario.getApex().getOutputFile(fileType);
      if (outputFile == null) {
        cmdSource.notify("Cannot determine output file name",
                         "The name of the " + fileType + " file of APEX cannot be determined",
                         CommandSource.ERROR);
      } else if (!outputFile.exists()) {
        cmdSource.notify("Error loading output file",
                         "The file " + outputFile.getAbsolutePath() + " does not exist",
                         CommandSource.ERROR);
      } else {
        // import report file as table
        File f = new File(outputFile.getAbsolutePath());
        FileAttributes attr = new FileAttributes();
        // Declares eleven named columns, each with the same arguments 7 and "0", before the file
        // is scanned and loaded.
        attr.addSpecialColumn("Person", 7, "0");
        attr.addSpecialColumn("Micro#", 7, "0");
        attr.addSpecialColumn("Home", 7, "0");
        attr.addSpecialColumn("Work", 7, "0");
        attr.addSpecialColumn("Age", 7, "0");
        attr.addSpecialColumn("DG", 7, "0");
        attr.addSpecialColumn("Day#", 7, "0");
        attr.addSpecialColumn("Day", 7, "0");
        attr.addSpecialColumn("Month", 7, "0");
        attr.addSpecialColumn("Year", 7, "0");
        attr.addSpecialColumn("Minutes", 7, "0");
        ScenarioGUI.scanFileForData(f, " ", attr);
        // The load operation reads from the file's absolute path with the prepared attributes and
        // becomes the report's only operation.
        FileLoadOperation flo = new FileLoadOperation(rootObject, f.getAbsolutePath(), attr);
        
        Report report = new Report();
        report.addOperation(flo);
        ReportGUI newGUI = new ReportGUI(report, MainGUI.getMainGUI());
        // Report and window refer to each other, so the link is set only after the window is
        // constructed.
        report.setReportGUI(newGUI);

        MainGUI.addDesktopComponent(newGUI, JLayeredPane.DEFAULT_LAYER);
        newGUI.setVisible(true);
        // The report runs only after its window is on the desktop and visible.
        newGUI.runReport();//Display the report
      }
    } catch (Exception exc) {
      // Any failure while building or running the report lands here; when the path was known, it
      // is reported as a missing file.
      if (outputFile == null) {
        cmdSource.notify("Cannot determine output file name",
                         "The name of the " + fileType + " file of APEX cannot be determined", CommandSource.ERROR);
      } else {
        cmdSource.notify("Error loading output file",
                         "The file " + outputFile.getAbsolutePath() + " does not exist", CommandSource.ERROR);
      }
    }
  }
  /**
   * Unlike APEX, every HAPEM output type opens in the text editor once its file name resolves.
   */
  private void viewHapemOutputFile() {
    File outFile = null;
    String selectedFile = hapemOutputFileList.getSelectedItem().toString();
    try {
      outFile = scenario.getHapem().getOutputFile(selectedFile);
    } catch (Exception e) {
    }
    if (outFile == null) {
       cmdSource.notify("Cannot determine requested file",
                            "The name of the requested HAPEM file cannot be determined",
                            CommandSource.ERROR);
    } else {
      viewFileWithTextEditor(outFile);
    }
  }

  /**
   * Clears the given Array and refills it in fixed order: DURAV, INDEXPOP, COMMUTE, AIRQUAL,
   * HAPEM. For example, checking HAPEM then DURAV yields [DURAV, HAPEM] whatever the click order.
   */
  private void getSelectedHapemPrograms(Array result) {
    result.clear();
    if (runDurav.isSelected()) result.add("DURAV");
    if (runIndexPop.isSelected()) result.add("INDEXPOP");
    if (runCommute.isSelected()) result.add("COMMUTE");
    if (runAirqual.isSelected()) result.add("AIRQUAL");
    if (runHapem.isSelected()) result.add("HAPEM");
  }

  /**
   * A button with no top or bottom margin and 2 on each side, which keeps a reference to the frame
   * it was created for.
   */
  static class ScenarioButton extends JButton {
     Insets insets;
     final ExpoScenarioGUI gui;
     ScenarioButton(ExpoScenarioGUI gui) {
        this.gui = gui;
        insets = new Insets(0, 2, 0, 2);
        this.setMargin(insets);
     }
  }
}
