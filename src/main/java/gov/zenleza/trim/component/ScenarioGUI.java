/*
 * Builds the internal frame that edits one scenario: a menu bar whose items dispatch to the
 * scenario, to an embedded outdoor environment GUI that fills the content pane, to the command
 * processor and to the main GUI. The constructor registers the frame as an observer of both the
 * scenario and its outdoor environment, so update can retitle the frame, dispose it, relabel the
 * Add menu items or start a run when either one reports a change. Runs and verifications all go
 * through createFaTESimulation, which executes a simulation command on a SwingWorker while the
 * ThreadStopper methods show a modal Stop dialog that can interrupt that worker. The static
 * scanFileForData finds the row of column names in a delimited results file so a report can load
 * it.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.SListIterator;

import gov.zenleza.mims.analysisengine.table.TableApp;
import gov.zenleza.trim.analysis.ChemicalAndUnitsChooser;
import gov.zenleza.trim.analysis.report.FileAttributes;
import gov.zenleza.trim.analysis.report.FileLoadOperation;
import gov.zenleza.trim.analysis.report.Report;
import gov.zenleza.trim.analysis.report.ReportGUI;
import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.fate.MonteCarloAnalysis;
import gov.zenleza.trim.fate.RunControllerGUI;
import gov.zenleza.trim.fate.SensitivityAnalysis;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironmentGUI;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.pluggable.Importer;
import gov.zenleza.trim.pluggable.VolumeElementImporter2;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.ThreadStopper;
import gov.zenleza.trim.util.mapprojection.MapProjectionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * GUI operations for the Scenario class
 */
public class ScenarioGUI extends IFrameAndProcessor implements ThreadStopper {
    /**
     * edit menu
     */
    JMenu editMenu = new JMenu();

    /**
     * Undo menu option
     */
    JMenuItem undoItem = new JMenuItem();

    /**
     * redo menu option
     */
    JMenuItem redoItem = new JMenuItem();

    /**
     * description menu option
     */
    JMenuItem descItem = new JMenuItem();

    /**
     * map projection menu option
     */
    JMenuItem projItem = new JMenuItem("Map Projection");

    /**
     * menu bar
     */
    JMenuBar jMenuBar1 = new JMenuBar();

    /**
     * file menu
     */
    JMenu fileMenu = new JMenu();

    /**
     * duplicate menu option
     */
    JMenuItem dupItem = new JMenuItem();

    /**
     * close scenario menu option
     */
    JMenuItem closeItem = new JMenuItem();

    /**
     * save project menu option
     */
    JMenuItem saveProjItem = new JMenuItem();

    /**
     * save all menu option
     */
    JMenuItem saveAllItem = new JMenuItem();

    /**
     * import menu option
     */
    JMenuItem importItem = new JMenuItem();

    /**
     * export menu option
     */
    JMenuItem exportItem = new JMenuItem();

    /**
     * add compartments from library menu option
     */
    JMenuItem addCompsItem = new JMenuItem("Read Compartments From File...");

    /**
     * write compartments menu option
     */
    JMenuItem writeCompsItem = new JMenuItem("Write Compartments...");

    /**
     * load properties menu option
     */
    JMenuItem setItem = new JMenuItem();

    /**
     * load runs menu option
     */
    JMenuItem runItem = new JMenuItem();

    /**
     * add menu
     */
    JMenu addMenu = new JMenu();

    /**
     * add selected objects menu option
     */
    JMenuItem addObjItem = new JMenuItem();

    /**
     * add selected properties to sensitivity analysis menu option
     */
    JMenuItem addSensItem = new JMenuItem();

    /**
     * add selected properties to sequential run menu option
     */
    JMenuItem addSeqItem = new JMenuItem();

    /**
     * add selected properties to monte carlo analysis menu option
     */
    JMenuItem addMonteCarloItem = new JMenuItem();

    /**
     * add selected properties to output menu option
     */
    JMenuItem addOutputItem = new JMenuItem("Selected properties to output list");

    /**
     * new sensitivity analysis menu option
     */
    JMenuItem newSensItem = new JMenuItem();

    /**
     * new monte carlo analysis menu option
     */
    JMenuItem newMonteCarloItem = new JMenuItem();

    /**
     * run menu
     */
    JMenu runMenu = new JMenu();

    /**
     * verify scenario menu option
     */
    JMenuItem verifyScenItem = new JMenuItem();

    /**
     * run scenario menu option
     */
    JMenuItem runScenItem = new JMenuItem();

    /**
     * initialize from previous run menu option
     */
    JMenuItem previousRunItem = new JMenuItem("Initialize from previous run");

    /**
     * sensitivity analysis menu option
     */
    JMenuItem runSensItem = new JMenuItem();

    /**
     * sequential run menu option
     */
    JMenuItem runSeqItem = new JMenuItem();

    /**
     * monte carlo analysis menu option
     */
    JMenuItem runMonteCarloItem = new JMenuItem();

    /**
     * view menu
     */
    JMenu viewMenu = new JMenu();

    /**
     * view project GUI menu option
     */
    JMenuItem viewProjItem = new JMenuItem();

    /**
     * view run results menu option
     */
    JMenuItem viewRunResultsItem = new JMenuItem();

    /**
     * view graphical results menu option
     */
    JMenuItem viewGrahpicalResultsItem = new JMenuItem("Graphical Results");

    /**
     * view property values menu option
     */
    JMenuItem viewPropertyValuesItem = new JMenuItem();

    /**
     * view compartment links (food chain) menu option
     */
    JMenuItem viewCompartmentLinksItem = new JMenuItem("Food Chain");

    /**
     * view compartment transfer factor menu option
     */
    JMenuItem viewCompartmentTransferFactorItem = new JMenuItem("Compartment Transfer Factors");

    /**
     * help menu
     */
    JMenu helpMenu = new JMenu();

    /**
     * user's guide menu option
     */
    JMenuItem userGuideItem = new JMenuItem();

    /**
     * reference to the outdoor environment
     */
    OutdoorEnvironment outdoorEnvt;

    /**
     * GUI for the outdoor environent
     */
    OutdoorEnvironmentGUI outdoorEnvironmentGUI = null;

    /**
     * Layout of the content pane; jbInit puts the outdoor environment GUI in its CENTER region,
     * and that region is the only thing the frame adds to it.
     */
    BorderLayout mainLayout = new BorderLayout();

    /**
     * Scenario this frame edits, set once in the constructor; most menu actions read or change it,
     * and the frame is registered as its observer.
     */
    Scenario scenario;

    /**
     * Label prefixes for the three Add menu items; jbInit and update append the name of the
     * scenario's current sequential run, sensitivity analysis or Monte Carlo analysis so the menu
     * shows where selected properties will go.
     */
    String seqItemText = "Selected properties to Sequential Run ";

    String sensItemText = "Selected properties to Sensitivity Analysis ";

    String monteItemText = "Selected properties to Monte Carlo Analysis ";

    /**
     * Modal Stop dialog; each showThreadStopperGUI call builds a new one and replaces this
     * reference, and hideThreadStopperGUI hides whichever one is stored here.
     */
    JDialog threadDialog = null;

    /**
     * Worker running the current simulation, stored by setThread so the Stop button can reach it
     * through stopThread; it stays null until the first run starts.
     */
    SwingWorker swingWorker = null;

    /**
     * Passed to outdoorEnvironmentGUI.getSelectedProperties by the Add handlers and then read with
     * size and copyTo, so the objects handed to the scenario are whatever that call leaves in it;
     * nothing else in this class adds to it.
     */
    Array selectedPropertiedObjects = new Array();

    Property lastClone = null;

    /**
     * Class on which the simulation command is invoked; createFaTESimulation fills it with
     * Simulation.class the first time it finds it null and reuses it afterward.
     */
    static Class simulationClass;

    /**
     * The steps run in a fixed order: the scenario field, the observer registrations and the
     * outdoor environment GUI must all exist before jbInit, because jbInit reads the scenario's
     * current analyses, attaches listeners that call into outdoorEnvironmentGUI, and adds that GUI
     * to the content pane.
     */
    public ScenarioGUI(Scenario s, RootObject rootObject)
    {
        super(s,rootObject);
        this.scenario = s;
        this.scenario.addObserver(this);
        outdoorEnvt = this.scenario.getOutdoorEnvironment();
        outdoorEnvt.addObserver(this);
        // The outdoor environment GUI receives this frame's inherited processor, so edits made
        // through it and through this frame's menus go to the same processor object whose undo and
        // redo the Edit menu offers.
        outdoorEnvironmentGUI = new OutdoorEnvironmentGUI(this.scenario,rootObject,processor);
        // An exception from jbInit is only printed, and in that case setJMenuBar is skipped,
        // leaving the frame without its menu bar.
        try {
            jbInit(rootObject);
            this.setJMenuBar(jMenuBar1);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the observer code; codes not listed fall through the switch and are ignored.
     * For a sequential run change the new name comes from the update context, while for
     * sensitivity and Monte Carlo changes the name is read from the scenario's current analysis
     * and the context is not used.
     */
    public void update(int updateCode,Object updateContext)
    {
        switch(updateCode) {
            // name changed
            case GUIObservable.NAME_CHANGED :
                this.setTitle("FaTE Scenario: " + scenario.getName());
                this.repaint();
                break;

            // close
            case GUIObservable.OBJECT_DELETED :
                // Deleting the observed scenario or outdoor environment disposes of this frame, so
                // no window stays open on a removed object.
                this.dispose();
                break;

            // current sequential run changed
            case Scenario.SEQUENTIAL_RUN_CHANGE :
                // The prefix already ends in a space and another space is inserted here, so the
                // label gets two spaces before the run name.
                addSeqItem.setText(seqItemText + " " + ((GUIObservable)updateContext).getName());
                break;

            // current sensitivity analysis changed
            case Scenario.SENSITIVITY_CHANGE :
                GUIObservable currentSensAn = scenario.getCurrentSensitivityAnalysis();
                addSensItem.setText(sensItemText + " " + currentSensAn.getName());
                break;

            // current monte carlo analysis changed
            case Scenario.MONTECARLO_CHANGE :
                GUIObservable currentMonteCarlo = scenario.getCurrentMonteCarloAnalysis();
                addMonteCarloItem.setText(monteItemText + " " + currentMonteCarlo.getName());
                break;

            // run simulation
            case Scenario.RUN_REQUESTED :
                // A run requested through the scenario always shows results (showGUI TRUE), and
                // the update context must be a Boolean, which becomes the verification flag; any
                // other type fails this cast.
                createFaTESimulation(Boolean.TRUE,"run simuation",(Boolean)updateContext);
         }
    }

    /**
     * Builds every menu item and attaches its listener first, then assembles the menu bar and
     * content pane at the end, where the order of the add calls fixes the left-to-right menu order
     * and the top-to-bottom order of items in each menu.
     */
    private void jbInit(RootObject rootObject) throws Exception {
        this.setPreferredSize(new Dimension(700,400));
        this.setTitle("FaTE Scenario: " + scenario.getName());
        editMenu.setText("Edit");
        editMenu.setMnemonic('E');
        // Rebuilding the undo and redo labels each time the Edit menu opens makes them show the
        // processor's state at that moment instead of the state when the frame was built.
        editMenu.addMenuListener(new MenuListener(){
            public void menuDeselected(MenuEvent e){}
            public void menuCanceled(MenuEvent e){}
            public void menuSelected(MenuEvent e){
                ScenarioGUI.this.editMenuSelected();
            }
            });
        undoItem.setText("Undo");
        undoItem.setMnemonic('U');
        // Ctrl+Z triggers Undo; the final true argument of getKeyStroke makes the stroke fire on
        // key release rather than key press, and the Redo, Save, Verify, Run and Add accelerators
        // below do the same.
        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, true));
        undoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                undoAction();
            }
        });

        redoItem.setText("Redo");
        redoItem.setMnemonic('R');
        redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK, true));
        redoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                redoAction();
            }
        });

        descItem.setText("Scenario Description");
        descItem.setMnemonic('D');
        descItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editDescription();
            }
        });
        projItem.setMnemonic('P');
        projItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editMapProjection();
            }
        });
        editMenu.add(undoItem);
        editMenu.add(redoItem);
        editMenu.add(descItem);
        editMenu.add(projItem);
        dupItem.setText("Duplicate Scenario...");
        dupItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                duplicateScenario();
            }
        });
        closeItem.setText("Close Scenario...");
        closeItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closing goes through the model objects, closing the scenario's primary GUI and
                // then the outdoor environment's, rather than disposing this frame directly.
                scenario.closePrimaryGUI();
                scenario.getOutdoorEnvironment().closePrimaryGUI();
            }
        });
        importItem.setText("Import Volume Elements...");
        importItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // first ask for projection, then show chooser
                //  when done with chooser
                if(outdoorEnvt.getMapProjection() == null){
                    MapProjectionActionListener mpAL
                        = new MapProjectionActionListener(outdoorEnvt);
                    MapProjectionDialog mpd
                        = new MapProjectionDialog("OK", mpAL,
                                    outdoorEnvt.getMapProjection());
                    // The listener needs the dialog, but the dialog is built with the listener, so
                    // the dialog reference is passed to the listener after both exist.
                    mpAL.setMapProjectionDialog(mpd);
                    mpd.setVisible(true);
                    if(mpd.getReturnValue() == 0)
                        importSomething();
                    mpd.dispose();
                }else {
                     importSomething();
                }
            }
        });
        exportItem.setText("Export...");
        exportItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportSomething();
            }
        });
        addCompsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outdoorEnvironmentGUI.addCompartmentsFromLibrary();
            }
        });
        writeCompsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outdoorEnvironmentGUI.writeCompartments();
            }
        });

        setItem.setText("Load Properties From File...");
        setItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Load Properties and Load Runs open the same run controller GUI; false here hides
                // its run button and the Load Runs item passes true to show it.
                showRunAndOverrideGUI(false);
            }
        });
        runItem.setText("Load Runs From File...");
        runItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showRunAndOverrideGUI(true);
            }
        });
        saveProjItem.setText("Save Project");
        saveProjItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, true));
        saveProjItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveProject();
            }
        });
        saveAllItem.setText("Save All");
        saveAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MainGUI.saveAll();
            }
        });
        viewProjItem.setText("Project: " + rootObject.getName());
        viewProjItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showProjectGUI();
            }
        });
        userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
        userGuideItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                MainGUI.getMainGUI().showUserGuide("#ScenarioControlsWindow",
                                                   ScenarioGUI.this);
        }});

        fileMenu.setText("File");
        addMenu.setText("Add");
        addMenu.setMnemonic('A');
        runMenu.setText("Run");
        runMenu.setMnemonic('R');
        viewMenu.setText("View");
        helpMenu.setText("Help");
        verifyScenItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK, true));
        verifyScenItem.setText("Verify Scenario");
        verifyScenItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Verify Scenario passes showGUI FALSE with verification TRUE, which makes
                // createFaTESimulation name the outcome "Verification Results" instead of
                // "Simulation Results".
                createFaTESimulation(Boolean.FALSE, "verify setup",
                                     Boolean.TRUE);
            }
        });
        runScenItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK, true));
        runScenItem.setText("Run Scenario");
        runScenItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The question defaults to YES. Yes runs with verification, No runs without it,
                // Cancel leaves before anything starts, and any other answer keeps the initial
                // TRUE and so verifies.
                int response = cmdSource.selectOption(
                       "Perform verification?",
                       "Would you like to perform a verification before running the simulation?\n\n" +
                       "Verification is recommended if:\n" +
                       "- you have not run the simulation before\n" +
                       "- you changed any formula or Algorithm used by the simulation since the last run\n" +
                       "- you added or removed objects or properties of objects since the last run",
                       CommandSource.YES_NO_CANCEL,
                       CommandSource.YES);
                Boolean performVerify = Boolean.TRUE;
                switch(response){
                    // yes
                    case CommandSource.YES : performVerify = Boolean.TRUE;
                             break;
                    // no
                    case CommandSource.NO : performVerify = Boolean.FALSE;
                             break;
                    // cancel
                    case CommandSource.CANCEL : return;
                }
                createFaTESimulation(Boolean.TRUE, "run simulation",  performVerify);
            }});
        previousRunItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                initializeFromPreviousRun();
            }});
        runSeqItem.setText("Sequential Runs");
        runSeqItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startMultipleRuns();
            }
        });
        runSensItem.setText("Sensitivity Analysis");
        runSensItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startSensitivityAnalysis();
            }
        });
        runMonteCarloItem.setText("Monte Carlo Analysis");
        runMonteCarloItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startMonteCarloAnalysis();
            }
        });
        viewRunResultsItem.setText("Run Results");
        // The parameter is copied into a final local because the anonymous listener below can only
        // capture final locals.
        final RootObject ro = rootObject;
        viewRunResultsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                analyzeFATESimulation(ro);
            }});
        viewGrahpicalResultsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                showGraphicalResults();
            }});
        viewPropertyValuesItem.setText("Property Values for selected objects");
        viewPropertyValuesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outdoorEnvironmentGUI.evalAction();
            }
        });
        viewCompartmentLinksItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outdoorEnvironmentGUI.viewFoodChainAction();
            }
        });
        viewCompartmentTransferFactorItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outdoorEnvironmentGUI.viewCompatmentsTransferFactorAction();
            }
        });
        addSensItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, true));
        // The label is built from the name of the scenario's current sensitivity analysis, so
        // construction relies on the scenario already having one; update replaces the text when
        // the current analysis changes.
        addSensItem.setText(
            sensItemText + scenario.getCurrentSensitivityAnalysis().getName());
        // Gets the selected properties, drops each one that cannot be varied and records why,
        // shows the reasons as warnings, then adds the remaining properties for every selected
        // object to the current sensitivity analysis and reports the counts on the status label.
        addSensItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    Property[] props = outdoorEnvironmentGUI.getSelectedProperties(
                        selectedPropertiedObjects);
                    // Chemical names are collected as strings from toString so they can be
                    // compared with property qualifiers, which are strings.
                    Array chemsInScenario = new Array();
                    DList chems = scenario.getOutdoorEnvironment().getChemicals();
                    for(int i=0;i<chems.size();i++){
                        chemsInScenario.add(chems.at(i).toString());
                    }
                    Property[] propsToAdd = new Property[props.length];
                    int ctr = 0;
                    MessageAccumulator ma = new MessageAccumulator(CommandSource.WARNING);
                    for(int i=0;i<props.length;i++){
                        // The checks run in order and only the first one that fails produces a
                        // message. A property whose qualifier is empty passes the chemical check,
                        // while a non-empty qualifier must equal the name of a chemical in the
                        // scenario; getQualifier must not return null, because its length is read.
                        String qual = props[i].getQualifier();
                        if(!(props[i]instanceof NumericProperty))
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is not a numeric property and cannot be varied in a Sensitivity Analysis.");
                        else if(qual.length()>0 && !chemsInScenario.contains(qual))
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is for a chemical not included in the scenario.");
                        else if(props[i]instanceof FormulaProperty)
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is a formula property and cannot be varied in a Sensitivity Analysis.");
                        else if(!props[i].isSet())
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is not set and cannot be varied in a Sensitivity Analysis.");
                        else
                            propsToAdd[ctr++] = props[i];
                    }
                    // Shrinks the array to the accepted properties. For example, with 5 selected
                    // properties of which 2 are rejected, ctr ends at 3 and props becomes a new
                    // 3-element array holding the accepted ones in their original order.
                    if(ctr < props.length){
                        props = new Property[ctr];
                        System.arraycopy(propsToAdd,0,props,0,ctr);
                    }
                    // Rejections only produce warnings; the add still runs with whatever passed,
                    // even when nothing passed and props is empty.
                    if(ma.haveMessages())
                        ma.showSummaries("Some properties were not added to the Sensitivity Analysis");
                    PropertiedObject[] objects =
                        new PropertiedObject[selectedPropertiedObjects.size()];
                    selectedPropertiedObjects.copyTo(objects);
                    // All kept properties go in with all selected objects in one call, and the
                    // status text reports both counts, for example "3 properties added to
                    // sensitivity analysis for 2 objects".
                    scenario.addPropertiesToSensitivityAnalysis(props, objects);
                    MainGUI.setStatusLabelText(
                        props.length + " properties added to sensitivity analysis " +
                        "for " + objects.length + " objects");
                } catch (TRIMException exc) {
                    cmdSource.notifyOfException(
                        "Error Adding Properties", exc, CommandSource.ERROR);
                }
            }
        });
        // Adds, object by object, every property that matches SHOW_CONSTANT_NUMERICS_ONLY on each
        // selected object, with one call per object carrying a one-element object array, and keeps
        // a running total for the closing note.
        addObjItem.setText("Each Numeric Property for Selected Objects to Sensitivity Analysis");
        addObjItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    Array objs = outdoorEnvironmentGUI.getSelectedObjects();
                    int count = 0;
                    for(int i=0;i<objs.size();i++){
                        PropertiedObject[] objectArr = new PropertiedObject[1];
                        objectArr[0] = (PropertiedObject)objs.at(i);
                        Property[] props = objectArr[0].getMatchingProperties(Property.SHOW_CONSTANT_NUMERICS_ONLY);
                        count += props.length;
                        scenario.addPropertiesToSensitivityAnalysis(props, objectArr);
                    }
                    // The total and the object count go into the note, with an s added only for
                    // more than one object; for example two objects with 4 and 6 matching
                    // properties give "10 properties in 2 objects added to sensitivity analysis"
                    // followed by the analysis name.
                    cmdSource.notify("Properties added to Senstivity Analysis",
                         count + " properties in " + objs.size() + " object" +
                         ((objs.size()>1) ? "s" : "") + " added to sensitivity analysis " +
                          scenario.getCurrentSensitivityAnalysis().getName() + ".",
                          CommandSource.NOTE);
                } catch (Throwable exc) {
                    cmdSource.notifyOfException("Error Adding Properties",
                                                exc,
                                                CommandSource.ERROR);

                }
            }
        });

        // The initial label needs the scenario to have a current sequential run, since its name is
        // read here.
        addSeqItem.setText(
            seqItemText + " " + scenario.getCurrentSequentialRun().getName());
        // Unlike the sensitivity and Monte Carlo handlers, this handler applies no filter: every
        // selected property goes to the current sequential run with every selected object.
        addSeqItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    Property[] props = outdoorEnvironmentGUI.getSelectedProperties(
                        selectedPropertiedObjects);
                    PropertiedObject[] objects =
                        new PropertiedObject[selectedPropertiedObjects.size()];
                    selectedPropertiedObjects.copyTo(objects);
                    scenario.addPropertiesToCurrentSequentialRun(props, objects);
                } catch (TRIMException exc) {
                    cmdSource.notifyOfException(
                        "Error Adding Properties", exc, CommandSource.ERROR);
                }
            }
        });
        addMonteCarloItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK, true));
        // The initial label reads the name of the current Monte Carlo analysis, so the scenario
        // must already have one.
        addMonteCarloItem.setText(
            monteItemText + scenario.getCurrentMonteCarloAnalysis().getName());
        // Runs the same four checks, in the same order, as the sensitivity handler, followed by
        // the same compaction and summary, and adds the remaining properties to the current Monte
        // Carlo analysis; only the wording of the messages differs.
        addMonteCarloItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    Property[] props = outdoorEnvironmentGUI.getSelectedProperties(
                        selectedPropertiedObjects);
                    Property[] propsToAdd = new Property[props.length];
                    int ctr = 0;
                    MessageAccumulator ma = new MessageAccumulator(CommandSource.WARNING);
                    Array chemsInScenario = new Array();
                    DList chems = scenario.getOutdoorEnvironment().getChemicals();
                    for(int i=0;i<chems.size();i++){
                        chemsInScenario.add(chems.at(i).toString());
                    }
                    for(int i=0;i<props.length;i++){
                        String qual = props[i].getQualifier();
                        if(!(props[i]instanceof NumericProperty))
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is not a numeric property and cannot be varied in a Monte Carlo Analysis.");
                        else if(qual.length()>0 && !chemsInScenario.contains(qual))
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is for a chemical not included in the scenario.");
                        else if(props[i]instanceof FormulaProperty)
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " is a formula property and cannot be varied in a Monte Carlo Analysis.");
                        else if(!props[i].isSet())
                            ma.add("Property not Allowed",
                                   "The Property '" + props[i].getQualifiedName() + "'" +
                                   " has not been set and cannot be varied in a Monte Carlo Analysis.");
                        else
                            propsToAdd[ctr++] = props[i];
                    }
                    if(ctr < props.length){
                        props = new Property[ctr];
                        System.arraycopy(propsToAdd,0,props,0,ctr);
                    }
                    if(ma.haveMessages())
                        ma.showSummaries("Some properties were not added to the Monte Carlo Analysis");
                    PropertiedObject[] objects =
                        new PropertiedObject[selectedPropertiedObjects.size()];
                    selectedPropertiedObjects.copyTo(objects);
                    scenario.addPropertiesToMonteCarloAnalysis(props, objects);
                    MainGUI.setStatusLabelText(
                        props.length + " properties added to Monte Carlo analysis " +
                        "for " + objects.length + " objects");
                } catch (TRIMException exc) {
                    cmdSource.notifyOfException(
                        "Error Adding Properties", exc, CommandSource.ERROR);
                }
            }
        });
        // The output-list item starts disabled, so its listener can fire only after something
        // enables the item.
        addOutputItem.setEnabled(false);
        addOutputItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                try {
                    outdoorEnvironmentGUI.addOutputProperties();
                } catch (Exception e){
                    cmdSource.notifyOfException(
                            "Error getting Properties", e, CommandSource.ERROR);
                }
            }
        });

        newSensItem.setText("New Sensitivity Analysis");
        // From here on, only the items added below appear in the menus; an item that only received
        // a listener above stays out of every menu.
        this.getContentPane().setLayout(mainLayout);
        jMenuBar1.add(fileMenu);
        jMenuBar1.add(editMenu);
        jMenuBar1.add(addMenu);
        jMenuBar1.add(runMenu);
        jMenuBar1.add(viewMenu);
        jMenuBar1.add(helpMenu);
        fileMenu.add(closeItem);
        fileMenu.addSeparator();
        fileMenu.add(importItem);
        fileMenu.add(exportItem);
        fileMenu.add(addCompsItem);
        fileMenu.add(writeCompsItem);
        fileMenu.addSeparator();
        fileMenu.add(setItem);
        fileMenu.add(runItem);
        fileMenu.addSeparator();
        fileMenu.add(saveProjItem);
        addMenu.add(addSeqItem);
        addMenu.add(addSensItem);
        addMenu.add(addMonteCarloItem);
        addMenu.add(addOutputItem);
        runMenu.add(verifyScenItem);
        runMenu.add(runScenItem);
        runMenu.add(previousRunItem);
        runMenu.addSeparator();
        runMenu.add(runSeqItem);
        runMenu.add(runSensItem);
        runMenu.add(runMonteCarloItem);
        viewMenu.add(viewProjItem);
        viewMenu.add(viewPropertyValuesItem);
        viewMenu.addSeparator();
        viewMenu.add(viewRunResultsItem);
        viewMenu.add(viewGrahpicalResultsItem);
        viewMenu.add(viewCompartmentLinksItem);
        helpMenu.add(userGuideItem);

        // The outdoor environment GUI fills the centre of the frame, and pack sizes the frame from
        // the 700 by 400 preferred size set at the start of jbInit.
        this.getContentPane().add(outdoorEnvironmentGUI, BorderLayout.CENTER);
        outdoorEnvironmentGUI.setVisible(true);
        pack();
    }

    /**
     * Diagnostic routine to print selected properties and objects.
     */
    void printSelectedProperties(
        Array selectedPropertiedObjects, Property[] props)
    {
        // Switches the "addProps" debug mode on only for this call: for each object it prints the
        // object's string, and for each property it prints the property's string and its class
        // name at the detailed level, then switches the mode off again.
        DebugHelper.turnModeOn("addProps");
        for(int i=0;i<selectedPropertiedObjects.size();i++)
            DebugHelper.printDebugMsg(DebugHelper.DBG_DETAILED,
                selectedPropertiedObjects.at(i).toString(),"addProps");
        for(int i=0;i<props.length;i++){
            DebugHelper.printDebugMsg(DebugHelper.DBG_DETAILED,props[i].toString(),"addProps");
            DebugHelper.printDebugMsg(DebugHelper.DBG_DETAILED,props[i].getClass().getName(),"addProps");
        }
        DebugHelper.turnModeOff("addProps");
    }

    public void showGraphicalResults(){
        // Graphical results are produced entirely by the outdoor environment GUI; this frame only
        // forwards the request.
        outdoorEnvironmentGUI.showGraphicalResults();
    }

    /**
     * Action performed when the Project menu item is clicked
     */
    void showProjectGUI(){
         ((Project)this.rootObject).showGUI(this.rootObject);
    }


    /**
     * Action performed when Save Project is clicked
     */
    void saveProject(){
        // Saving runs as a command on RootObjectGUI's class, naming saveRootObjectCmd with the
        // root object and Boolean false as arguments, under the name "save project" and with the
        // default command source, through the same processor as the other menu actions.
        processor.executeNoException(new AtomicCommand(RootObjectGUI.getMyClass(),
                                               "saveRootObjectCmd",
                                                this.rootObject,
                                                new Boolean(false)),
                                   "save project",
                                   DefaultCommandSource.get(),
                                   null);
    }

    /**
     * Action performed when run FaTE simulation (or verify) is called
     * @param showGUI Boolean If true runs the simulation, otherwise only verifies
     * @param commandName String name of the update command
     * @param doVerification Boolean If true performs a verification
     */
    private void createFaTESimulation(final Boolean showGUI, final String commandName,
                                      final Boolean doVerification){

        // the following code is implemented as a SwingWorker in order
        // to allow for the ThreadStopper GUI to be created and hidden

        String outcomeName = "Simulation Results for Scenario " + scenario.getName();
        // The two flags are unboxed for the test: only a verification that does not show results
        // is labelled "Verification Results". For example, Verify Scenario passes FALSE and TRUE
        // and gets that label, while Run Scenario passes TRUE and always gets "Simulation
        // Results".
        if(doVerification && !showGUI)
           outcomeName = "Verification Results for Scenario " + scenario.getName();
        // The outcome is made and given the scenario's name before the run starts, so the worker's
        // finished method always has an outcome to show, whatever the command did.
        final SimulationOutcome outcome = new SimulationOutcome(outcomeName);
        outcome.addSimulation(scenario.getName());

        // The argument positions must match what createSimulationCmd expects: slot 0 stays null,
        // then come the scenario, showGUI, the verification flag, a FALSE flag and the outcome,
        // and all 6 slots are passed.
        Object[] os = new Object[6];
        os[1] = scenario; os[2] = showGUI;
        os[3] = doVerification; os[4] = new Boolean(false);
        os[5] = outcome;
        final Object[] args = os;
        // The simulation type is set to a normal run before the command is built, so the run
        // started here is marked as a plain run.
        scenario.setSimulationType(Scenario.IN_NORMAL_RUN);
        // The conditional fills the static simulationClass the first time it is null and reuses it
        // afterward; either way the command is aimed at Simulation.class.
        final AtomicCommand cmd = new AtomicCommand(
                                      (simulationClass == null) ?
                                          (simulationClass =
                                           Simulation.class) :
                                          simulationClass,
                                      "createSimulationCmd", args.length, args);
        // Final copies let the anonymous SwingWorker below capture the command name, source, root
        // object, outcome and thread stopper.
        final String cn = commandName;
        final CommandSource cs = this;
        final RootObject ro = rootObject;
        final SimulationOutcome oc = outcome;
        final ThreadStopper st = this;
        // construct runs the command through the processor, off the calling thread. A failure is
        // printed and also shown to the user through invokeLater, so the dialog is built on the
        // Swing event thread; construct then returns null. finished hides the Stop dialog and
        // shows the outcome whether the command succeeded or not.
        final SwingWorker worker = new SwingWorker() {
            public Object construct(){
                try {
                    try {
                        return processor.execute(cmd,cn,ro);
                    } catch(Throwable e){
                        final Throwable ex = e;
                        javax.swing.SwingUtilities.invokeLater(
                            new Runnable(){
                            public void run(){
                                DefaultCommandSource.get().notifyOfException("Error during Simulation",
                                                          ex,
                                                          CommandSource.ERROR);
                            }});
                        e.printStackTrace();
                        return null;
                    }
                } catch (Throwable e){}
                return null;
            }
            public void finished(){
                st.hideThreadStopperGUI();
                oc.showOutcome();
            }
        };

        // The order matters: the worker is started and registered with setThread before
        // showThreadStopperGUI, because that call opens a modal dialog and does not return until
        // the dialog is hidden, and the Stop button needs swingWorker set.
        worker.start();
        this.setThread(worker);
        showThreadStopperGUI(null);
    }

    /**
     * Action performed when duplicate scenario is called
     */
    void duplicateScenario(){
        Scenario newScenario = null;
        // Asks for a name twice. A blank or cancelled first answer brings a second prompt, and a
        // blank or cancelled second answer abandons the duplication.
        String newScenName = cmdSource.getString(
           "Name Duplicated Scenario",
           "Enter a name for the copy of " + scenario.getName(),
           null);
        if(newScenName == null || newScenName.length() == 0){
            newScenName = cmdSource.getString(
               "Name Duplicated Scenario",
               "NO SCENARIO NAME WAS GIVEN: Enter a name for the copy of " + scenario.getName() +
               " or leave blank to cancel Duplicate:",
               null);
            if(newScenName == null || newScenName.length() == 0)
                    return;
        }
        try {
            // A failed clone is logged and reported, and the method returns before anything is
            // added to the project.
            newScenario = (Scenario)scenario.clone();
        } catch(Exception exc){
            DebugHelper.printThrowable(exc);
            cmdSource.notify("Error cloning scenario",
                             "An error occurred while cloning scneario "
                             + scenario.getName(),
                             CommandSource.ERROR);
            return;
        }
        // The clone is renamed, then added to the project through the processor as a one-element
        // array passed to addScenariosCmd; the closing note is shown after every duplication that
        // reaches this point.
        newScenario.setNameCmd(newScenName);
        Object[] newScenarios = new Object[1];
        newScenarios[0] = newScenario;
        processor.executeNoException(
            new AtomicCommand((Project)rootObject,"addScenariosCmd",newScenarios),
            "duplicate scenario",this,rootObject);
        cmdSource.notify("No duplicate for Expo",
                         "Note: Duplication for the Expo part of scenarios is not yet supported",
                         CommandSource.NOTE);
    }

    /**
     * Action performed when map projection is called
     */
    public void editMapProjection(){
        // Same projection dialog setup as in the import action, with the dialog reference given to
        // the listener after both exist; the return value is not checked here, and the dialog is
        // disposed once setVisible returns.
        MapProjectionActionListener mpAL
            = new MapProjectionActionListener(outdoorEnvt);
        MapProjectionDialog mpd
            = new MapProjectionDialog("OK", mpAL,
                        outdoorEnvt.getMapProjection());
        mpAL.setMapProjectionDialog(mpd);
        mpd.setVisible(true);
        mpd.dispose();
   }

    /**
     * Action performed when edit menu is clicked
     */
    void editMenuSelected(){
        // Fills both items from the processor's undo and redo info, so each shows the title the
        // processor supplies and is enabled only when that info reports an action as available.
        UndoRedoInfo info = processor.getUndoInfo();
        undoItem.setText(info.getTitle());
        undoItem.setEnabled(info.getIsAvailable());
        info = processor.getRedoInfo();
        redoItem.setText(info.getTitle());
        redoItem.setEnabled(info.getIsAvailable());
    }

    /**
     * Action performed when undo menu item is clicked
     */
    void undoAction() {
        // Passes this frame as the command source for the undo, and redoAction below does the same
        // for the redo.
        processor.undo(this);
    }

    /**
     * Action performed when redo menu item is clicked
     */
    void redoAction() {
        processor.redo(this);
    }

    /**
     * Action performed when description is called
     */
    void editDescription(){
        // Opens the scenario's description GUI for the root object this frame was built with.
        scenario.showDescGUI(rootObject);
    }

    /**
     * Action performed when properties are edited
     */
    private void editProperties() {
        scenario.showPOGUI(rootObject);
    }

    /**
     * Browses for and imports volume elements into the scenario.
     * Returns false if an error occurred.
     */
    boolean importVolumeElements() {
        // A null command means nothing needs executing and the method still returns true; false
        // comes only from an exception, which is shown to the user as an error notice.
        VolumeElementImporter2 veImporter = new VolumeElementImporter2();
        try {
            Command importCommand = veImporter.browseAndImport(scenario);
            if (importCommand != null) {
                processor.executeNoException(importCommand, "Add Volume Elements",
                                             cmdSource, rootObject);
            }
            return true;
        }
        catch (Exception exc) {
            cmdSource.notify("Error Importing Volume Elements",
                             exc.toString(),
                             CommandSource.ERROR);
            return false;
        }
    }

    /**
     * Sets up and executes the importer
     */
    private void importSomething(){
        try {
            // With no importer chosen the method does nothing. With an importer but a null
            // command, also nothing. Otherwise the command is executed under the importer's name,
            // and the completion note follows that call.
            Importer importer = RootObjectGUI.getImporter(true,false);
            Command importCommand = null;
            if (importer != null) {
                importCommand = importer.browseAndImport(scenario);
                if (importCommand != null) {
                    long startTime = System.currentTimeMillis();
                    processor.executeNoException(importCommand,
                                                 importer.toString(),
                                                 cmdSource,rootObject);
                    long diffTime = System.currentTimeMillis() - startTime;
                    cmdSource.notify("Import Completed",
                                     "Import process is complete",
                                     CommandSource.PLAIN);
                }
            }
        }
        catch (Exception exc) {
            cmdSource.notify("Error Importing to Scenario",
                             exc.toString(),
                             CommandSource.ERROR);
        }
    }

    /**
     * Action performed when initialize from previous run is clicked
     */
    public void initializeFromPreviousRun(){
        // Works in two passes. First it asks for one results file per chemical and checks each
        // file name; then it reads the last data line of each file into that chemical's initial
        // values and starts a verified run. A cancelled chooser returns before any initial values
        // are set.
        DList chems = outdoorEnvt.getChemicals();
        File[] files = new File[chems.size()];
        try {
            File dataDir = RootObjectGUI.getDataDirectory();
            JFileChooser chooser = new JFileChooser(dataDir);
            int j = 0;
          /*Let users select files*/
            for(DListIterator i=chems.begin();!i.atEnd();i.advance(),j++){
                Chemical c = (Chemical)i.get();
                chooser.setMultiSelectionEnabled(false);
                chooser.setDialogTitle("Select file for Chemical " + c.getName());
                if(chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                    return;
                File f = chooser.getSelectedFile();
              /*Sanity check the file*/
                if(f != null){
                    String fname = f.getAbsolutePath();
                    String chemFname = c.getFileName();
                    // Each check looks for a substring anywhere in the absolute path, directories
                    // included; the path must contain the chemical's file name, the scenario's
                    // file name and the word "moles", and a failed check throws a TRIMException,
                    // which the catch below reports.
                    if(fname.indexOf(chemFname)<0)
                        throw new TRIMException("The file " + fname +
                            "\ndoes not appear to be a results file for " + c.getName() +
                            " because it does not have the\nChemical name in it.");
                    String scenName = scenario.getFileName();
                    if(fname.indexOf(scenName)<0)
                        throw new TRIMException("The file " + fname +
                            "\ndoes not appear to be a results file for " +
                            "this scenario because it does not have the\nscenatio name in it.");
                    if(fname.indexOf("moles")<0)
                        throw new TRIMException("The file " + fname +
                            "\ndoes not appear to be a results file for " +
                            "this scenario because it does not have the word\n'moles' in it.");
                    files[j] = f;
                }
            }/*End of letting users select the files*/

            /*Use the last data line of each file as the initial values*/
            j=0;
            // The second pass walks the chemicals in the same order as the first, so files[j]
            // lines up with the same chemical in both passes.
            for(DListIterator i=chems.begin();!i.atEnd();i.advance(),j++){
                Chemical c = (Chemical)i.get();
                HashMap map = new HashMap();
                BufferedTRIMResultsFileReader reader =
                    new BufferedTRIMResultsFileReader(files[j].getAbsolutePath(),";");
                String[] columns = reader.getVariableNamesFromFile();
                double[] values = reader.getLastDataLine();
                // The file is expected to hold exactly three more column names than data values,
                // and the first three columns are skipped. For example, columns [a, b, c, X, Y]
                // with values [v0, v1] map X to v0 and Y to v1.
                DebugHelper.debugAssert(columns.length == (values.length + 3));
                for(int k=3,size=columns.length;k<size;k++)
                    map.put(columns[k],new Double(values[k-3]));
                scenario.addIntialValues(c.getName(),map);
            }
            // The run is started with results shown and with verification. Because the modal Stop
            // dialog blocks inside that call until it is hidden, the initial values set above stay
            // in place while the run executes.
            createFaTESimulation(new Boolean(true), "initialize", new Boolean(true));

        } catch(Exception exc){
            DefaultCommandSource.get().notifyOfException(
                    "Error initializing Simulation", exc, CommandSource.ERROR);
        } finally {
            // Clearing in finally removes the initial values after the run, after an error, and
            // after a cancelled chooser, so later runs do not inherit them.
            scenario.clearInitalValues();
        }
    }

    /**
     * Action performed when export is clicked.
     */
    private void exportSomething(){
        try {
            // An exporter, if one is chosen, receives only this scenario, wrapped in a one-element
            // Array, and writes into the scenario's output directory.
            Exporter exporter = RootObjectGUI.getExporter(true,false);
            if (exporter != null) {
                exporter.exportObjects(
                    scenario.getOutputDirectory().getAbsolutePath(), new Array(1,scenario));
            }
        }
        catch (Exception exc) {
            cmdSource.notifyOfException("Error Exporting Scenario",
                                        exc,CommandSource.ERROR);
        }
    }

    /**
     * Action performed when fate run is analyzed
     */
    protected void analyzeFATESimulation(RootObject rootObject){
        // The chemicals are copied into an array in list order so the chooser dialog can offer
        // them.
        DList l = scenario.getOutdoorEnvironment().getChemicals();
        Chemical[] chems = new Chemical[l.size()];
        int j = 0;
        for(DListIterator i=l.begin();!i.atEnd();i.advance(),j++)
            chems[j] = (Chemical)i.get();
        ChemicalAndUnitsChooser dialog = new
            ChemicalAndUnitsChooser(MainGUI.getMainGUI(),scenario, rootObject,chems);
        dialog.setVisible(true);

        try {
        // Nothing is loaded unless the chooser returns OK with a non-null file list; the finally
        // block disposes the dialog on every path, including these early returns.
        if (dialog.getReturnValue() == JOptionPane.OK_OPTION) {
            File[] files = dialog.getChosenFiles();
            if (files == null)
                return;
            // Without the analysis engine, each file becomes its own report. scanFileForData finds
            // the column names and start row with ";" as the delimiter, and the report is added to
            // the desktop and run. With the engine, every file path goes to one TableApp instead.
            if (!dialog.useAnalysisEngine()) {
                for (int i = 0; i < files.length; i++) {
                    FileAttributes attr = new FileAttributes();
                    scanFileForData(files[i], ";", attr);

                    FileLoadOperation flo = new FileLoadOperation(rootObject,
                            files[i].getAbsolutePath(), attr
                    );

                    Report report = new Report();
                    report.addOperation(flo);
                    ReportGUI newGUI = new ReportGUI(report, MainGUI.getMainGUI());
                    report.setReportGUI(newGUI);
                    MainGUI.addDesktopComponent(newGUI, JLayeredPane.DEFAULT_LAYER);
                    newGUI.setVisible(true);
                    newGUI.runReport();
                }
            }
            else {
                String[] fileNames = new String[files.length];
                for (int i = 0; i < files.length; i++)
                    fileNames[i] = files[i].getAbsolutePath();
                TableApp table = new TableApp(fileNames, "TRIM.FaTE Results File",
                                              ";", 2);
            }
        }
        }catch(Exception e){
            DefaultCommandSource.get().notifyOfException(
                "Error", e, CommandSource.ERROR);
        } finally {
            dialog.dispose();
        }
    }

    /**
     * Action performed when Load Properties or Load Runs is clicked
     */
    private void showRunAndOverrideGUI(boolean showRunButton){
        // Adds a run controller frame for this scenario to the main desktop; showRunButton decides
        // which of the two File menu actions the frame serves.
        RunControllerGUI runGUI = new RunControllerGUI(
            scenario, rootObject, showRunButton);
        MainGUI.getMainGUI();
        MainGUI.addDesktopComponent(runGUI,JLayeredPane.DEFAULT_LAYER);
    }

    /**
     * Action performed when sequential run is clicked.
     */
    private void startMultipleRuns(){
        // Sequential runs are handled entirely by the scenario's run controller, whose GUI is
        // opened here for the root object.
        scenario.getRunController().showGUI(rootObject);

      }

    /**
     * Action performed when monte carlo analysis is clicked.
     */
    private void startMonteCarloAnalysis(){
        try {
            // A null or empty selection means the user picked nothing and the method returns;
            // otherwise only the first chosen analysis is opened, and any Throwable is reported as
            // an error.
            Array array = Chooser.choose("Select Monte Carlo Analysis",
                    "Please select the Monte Carlo Analysis to open.",
                      scenario.getMonteCarloAnalyses(),false);
            if(array == null || array.size() == 0) return;
            MonteCarloAnalysis mca = (MonteCarloAnalysis)array.at(0);
            mca.showGUI(rootObject);
         } catch (Throwable t){
            DefaultCommandSource.get().notifyOfException(
                "Error with Monte Carlo Analysis",t,CommandSource.ERROR);
         }
    }

    /**
     * Action performed when sensitivity analysis is clicked
     */
    private void startSensitivityAnalysis(){
        try {
            // Same pattern as the Monte Carlo chooser: only the first selected sensitivity
            // analysis is opened, and an empty or null choice returns.
            Array array = Chooser.choose("Select Sensitivity Analysis",
                    "Please select the Sensitivity Analysis to open.",
                      scenario.getSensitivityAnalyses(),false);
            if(array == null || array.size() == 0) return;
            SensitivityAnalysis sa = (SensitivityAnalysis)array.at(0);
            sa.showGUI(rootObject);
         } catch (Throwable t){
            DefaultCommandSource.get().notifyOfException(
                "Error with Sensitivity Analysis",t,CommandSource.ERROR);
         }
    }

    /**
     * Scans a delimited file for the row holding the column names and
     * fills in the columns, delimiter and start row of the file attributes.
     */
    public static void scanFileForData(File file, String delim, FileAttributes attr) throws IOException{
        // Reads the file once, recording each line's token count, and stops at the first line
        // whose count equals the previous line's count, provided that count exceeds 1. For
        // example, counts 1, 1, 5, 5 stop at the fourth line with numTokensPerLine 5, because the
        // repeated 1 fails the greater-than-1 test.
        int numTokens = 0;
        int lastTokens = 0;
        int row = -1;
        int col = 0;
        int numLinesSame = 0;
        int numTokensPerLine = -1;
        String delimiter = ";";
        StringTokenizer st = null;
        String line = null;
        SList numTokenList = new SList();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        // A null delim keeps the default ";". StringTokenizer treats consecutive delimiters as one
        // and skips empty fields, so ";;" counts as a single break.
        if(delim != null)
            delimiter = delim;
        for (line = reader.readLine(); line != null; line = reader.readLine()) {
            st = new StringTokenizer(line, delimiter);
            numTokens = st.countTokens();
            numTokenList.add(new Integer(numTokens));
            if(numTokens == lastTokens && numTokens>1){
                numLinesSame++;
                // numLinesSame is at least 1 right after the increment, so the loop ends at the
                // first qualifying pair of lines.
                if(numLinesSame >=1){
                    numTokensPerLine = numTokens;
                    break;
                }
            } else {
                numLinesSame = 0;
                lastTokens = numTokens;
            }
        }
        reader.close();
        // When no two consecutive lines share a token count above 1, the file is rejected with an
        // IllegalArgumentException that states the rule.
        if(numTokensPerLine == -1)
            throw new IllegalArgumentException("The file '" + file.getAbsolutePath() +
                                               "'\ndoes not have recognizable data that " +
                                               "is delimited with '" + delimiter + "'.\nThere " +
                                               "must be at least two lines in a row that have the same number of " +
                                               "delimiters.");
        SListIterator s = null;
        s = numTokenList.begin();
        // The column-name row is the first recorded line, counting from 0, whose token count
        // equals numTokensPerLine. For the counts 1, 1, 5, 5 that is row 2; for counts 5, 2, 5, 5
        // it is row 0, because the earlier line already has 5 tokens.
        while(!s.atEnd()){
            int i = (Integer)s.get();
            row++;
            if(i == numTokensPerLine) break;
            s.advance();
        }
        int columnNameRow = row;

        /*Put column names into an array*/
        // this should be changed at some point to allow for names
        // in the columns that have the delimiter character in it
        reader = new BufferedReader(new FileReader(file));
        // Reopens the file and reads rows 0 through columnNameRow, so line ends up holding the
        // column-name row; ready guards against reading past the end.
        for (row = 0; row<=columnNameRow && reader.ready();row++) {
            line = reader.readLine();
        }
        st = new StringTokenizer(line, delimiter);
        int tokenCount = st.countTokens();
        String[] columnNames = new String[tokenCount];
        int[] types = new int[tokenCount];
        String[] masks = new String[tokenCount];
        col = 0;
        // Each name is trimmed, and the file attributes supply a data type and a format for any
        // name they treat as a special column.
        while(st.hasMoreTokens()){
            columnNames[col] = st.nextToken().trim();
            types[col] = attr.getDataTypeForSpecialColumn(columnNames[col]);
            masks[col] = attr.getFormatForSpecialColumn(columnNames[col]);
            col++;
        }
        col--;
        // A last token made only of whitespace trims to an empty name and is dropped, together
        // with its type and format. For example, "Time;A;B; " gives four tokens, the last becomes
        // empty, and three columns remain.
        if(columnNames[col] == null || columnNames[col].length()==0){
            String[] tmp = new String[columnNames.length-1];
            System.arraycopy(columnNames,0,tmp,0,tmp.length);
            columnNames = tmp;
            int[] tmpInt = new int[columnNames.length];
            System.arraycopy(types,0,tmpInt,0,tmpInt.length);
            types = tmpInt;
            tmp = new String[columnNames.length];
            System.arraycopy(masks,0,tmp,0,tmp.length);
            masks = tmp;
        }
        // The start row stored is the 0-based column-name row, and the file is always marked as
        // having units.
        attr.setColumns(columnNames,types,masks);
        attr.setDelimiter(delimiter);
        attr.setStartRow(columnNameRow);
        attr.setHasUnits(true);
        reader.close();

    }

    /*ThreadStopper methods*/
    public void showThreadStopperGUI(Object obj){
        // Builds a new modal dialog, owned by the main GUI, that holds a single Stop button wired
        // to stopThread. The obj argument is not used. Because the dialog is modal,
        // setVisible(true) does not return to the caller until the dialog is hidden.
        threadDialog = new JDialog(MainGUI.getMainGUI(), "Stop Simulation", true);
        JButton btn = new JButton("Stop");
        btn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                stopThread();
            }
        });
        threadDialog.getContentPane().add(btn);
        threadDialog.getContentPane().setLayout(new FlowLayout());
        threadDialog.setSize(150,75);
        threadDialog.setLocationRelativeTo(MainGUI.getMainGUI());
        threadDialog.setVisible(true);
    }

    public void hideThreadStopperGUI() {
        // The null check covers a call before any dialog has been built; the dialog is only hidden
        // here, not disposed.
        if(threadDialog != null)
            threadDialog.setVisible(false);
    }

    public void setThread(SwingWorker t){
        swingWorker = t;
    }

    public void stopThread(){
        // The null check covers a Stop before any run has been registered; the interrupt request
        // is passed to the stored worker.
        if(swingWorker != null)
            swingWorker.interrupt();

    }

    /**
     * Subclass used by ScenarioGUI.
     */
    static class ScenarioButton extends JButton {
        Insets insets;

        final ScenarioGUI scenarioGUI;

        /**
         * Sets margins of 0 above and below and 2 pixels to the left and right, since Insets takes
         * top, left, bottom, right, and keeps a reference to the owning scenario frame.
         */
        ScenarioButton(ScenarioGUI gui) {
            super();
            scenarioGUI = gui;
            insets = new Insets(0, 2, 0, 2);
            this.setMargin(insets);
        }

    }
}
