/*
 * Internal-frame window for managing a scenario's sequential runs: the west chooser lists the runs
 * held by the scenario's run controller, and the center panel edits the properties of a run. Menu
 * items and the chooser's New, Delete and Duplicate buttons route to handlers that each act on the
 * chooser's current selection. Export and Run first call readRunsFromGUI so the run file matches
 * the current edits. Run then executes the selected 1-based run indices on a SwingWorker, while a
 * modal dialog shows a progress bar shared with the SimulationOutcome and a Stop button that
 * interrupts that worker.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.pluggable.RunParser;
import gov.zenleza.trim.property.AggregatePropertiedObject;
import gov.zenleza.trim.property.AggregatePropertiedObjectGUI;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.ObjectChooserPanel;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.ThreadStopper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Acts as the listener for the chooser's buttons and as the ThreadStopper handed to the run
 * worker, which hides the dialog through it when the work ends.
 */
public class SequentialRunGUI extends IFrameAndProcessor implements ActionListener, ThreadStopper { 
	protected ObjectChooserPanel runChooser = null;
	protected AggregatePropertiedObjectGUI propObjGUI = null;
	protected JMenu mnuFile = new JMenu("File"); 
    protected JMenuItem itmImport = new JMenuItem("Import Run File");
    protected JMenuItem itmExport = new JMenuItem("Export Run File");
    protected JMenu mnuRun = new JMenu("Run");
    protected JMenuItem itmRun = new JMenuItem("All Selected Runs"); 
    protected JMenuItem itmVerify = new JMenuItem("Verify");
    protected JMenuItem itmSet = new JMenuItem("Set as Current Run");
    protected JMenuItem itmRename = new JMenuItem("Rename");
    protected JMenu mnuHelp = new JMenu("Help");
    protected JMenuItem itmHelp = new JMenuItem("Help");
	
	protected Scenario scenario = null;
	protected ValueContext context = new ValueContext(this);  
	/**
	 * Set by setThread after each worker starts, and read by stopThread; it stays null until the
	 * first run.
	 */
	private SwingWorker swingWorker = null;
	private JDialog threadDialog = null;
	/**
	 * One bar is reused across runs: doRun resets its range and hands it to each new
	 * SimulationOutcome, and showThreadStopperGUI places it in that run's dialog.
	 */
	private JProgressBar progressBar = new JProgressBar();
	protected RunController runController = null;
	
	public SequentialRunGUI(Scenario scenario, RootObject rootObject) {
	   // The scenario must be non-null; its run controller is both passed to the superclass and
	   // kept in runController for the handlers.
	   super(scenario.getRunController(),rootObject);	
	   this.scenario=scenario;
	   this.runController = scenario.getRunController();
	   setTitle(new StringBuffer().append("Sequential runs for Scenario ").append(scenario.getName()).toString());
	   progressBar.setStringPainted(true);
	   
	   // The center panel starts on the scenario's sequential run at index 0 and observes the
	   // scenario so it can follow later changes.
	   propObjGUI = new AggregatePropertiedObjectGUI(this.processor,scenario.getSequentialRun(0),rootObject);
	   scenario.addObserver(propObjGUI);
	   
	   observables.add(scenario);
	   // The three button labels are the action commands compared in actionPerformed, so renaming
	   // one here means changing the matching test there.
	   runChooser = new ObjectChooserPanel("Runs",runController,rootObject,processor,
											"Run",propObjGUI,true,false,						
											"New",this,
											"Delete",this,
											"Duplicate",this);
		runChooser.setUseCompositeObject(false); 
		
		itmImport.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					importRunFile();
			}
	   });
	   
	   itmExport.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					exportRunFile();
			}
	   });
	   
	   itmRun.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					doRun();
			}
	   });
	   
	   itmVerify.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					doVerify();
			}
	   });
	   
	   itmSet.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					setCurrent();
			}
	   });
	   
	   itmRename.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					doRename();
			}
	   });
	   
	   itmHelp.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
					doHelp();
			}
	   });
	   
		JMenuBar menuBar = new JMenuBar();
	    mnuFile.add(itmImport);
	    mnuFile.add(itmExport);
	    mnuRun.add(itmRun);
	    mnuRun.add(itmSet);
	    mnuRun.add(itmRename);
	    mnuHelp.add(itmHelp);
		menuBar.add(mnuFile);
		menuBar.add(mnuRun);
		menuBar.add(mnuHelp);
		
	    // **************** Layout ****************
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout()); 
		
		contentPane.add(menuBar, "North");
		contentPane.add(propObjGUI, "Center");
		contentPane.add(runChooser, "West"); 
		
		// ********** GUI Properties ***************
		setPreferredSize(new Dimension(750,400));
	}
	
	/**
	 * Utility function to convert the runs in the GUI to a run file and return it
	 */
	public RunFile readRunsFromGUI() { 
		// Rebuilds the controller's runFile from the current aggregates before returning it, so
		// the result reflects unsaved edits in the panel.
		runController.convertAggregatesToRunFile();  
		return runController.runFile;
	}
	
	/**
	 * Utility function to rename the selected object
	 */
	private void doRename() {
		// A null selection gets an error; an empty array matches no branch and only repaints.
		GUIObservable[] sel = runChooser.getSelectedItems();
		if (sel == null) {
			cmdSource.notify("No Run Selected", 
					"No run was selected to rename.", CommandSource.ERROR);
		} else if (sel.length == 1) { 
			String newName = JOptionPane.showInternalInputDialog(this, 
					"Enter the new name of the Run.", "Rename Run", 
							JOptionPane.PLAIN_MESSAGE); 
			// Cancel returns null and blank names are ignored, so neither renames the run.
			if (newName != null && newName.trim().length() > 0) { 
				// The rename goes through the processor as an AtomicCommand calling setNameCmd,
				// not a direct setter call.
				processor.executeNoException(
						new AtomicCommand( sel[0], "setNameCmd", newName ), "rename Run", 
							cmdSource, rootObject); 
			}
		} else if (sel.length > 1) {
			cmdSource.notify("Multi-select not allowed", 
					"Only one Run can be selected when renaming.", CommandSource.ERROR);
		} 
		runChooser.repaint(); 
	}
	
	/**
	 * Method to display a help message  
	 */
	private void doHelp() {
		DefaultCommandSource.get().notify(
				   "Instructions",
		   			"This window allows you to set up Properties to be varied in a\n" +
		   			"sequence of simulation runs. This process consists of three steps:\n" +
		   			" 1. Select the Properties that you would like to vary in the Scenario\n" +
		   			"    window. To do this, highlight an object and some Properties and \n" +
		   			"    select Add->Selected properties to Sequential Run X.\n" +
		   			" 2. In this window, change the Property values that you would like to\n" +
		   			"    vary during the run.\n" +
		   			" 3. Select the runs that you would like to perform and select\n" +
		   			"    Run->All Selected Runs from the menu and a simulation will start\n" +
		   			"    that will vary the Properties that you selected and then restore\n" +
		   			"    the previous values at the end of the Simulation.\n" +
		   			"You can also add more runs to this window using the New button.",
					CommandSource.PLAIN);
	}
		
	/**
	 * Private method to import a TRIMRun file from disk
	 */
	private void importRunFile() {
		try {  
			// Starts in the shared data directory, and on approval stores the chosen file's
			// absolute path as the new one.
			JFileChooser fc = new JFileChooser(RootObjectGUI.getDataDirectory());   
			fc.setDialogTitle("Open Run File");
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				if (file != null) {   
					RootObjectGUI.setDataDirectory(new File(file.getAbsolutePath()));
					// Error level 2 and warning level 1 match the type codes that
					// SimulationOutcome.addMessage routes to its error and warning accumulators.
					MessageAccumulator errAcc = new MessageAccumulator(2);
					MessageAccumulator warnAcc = new MessageAccumulator(1);
					BufferedReader reader = new BufferedReader(new FileReader(file));
					RunParser parser = new RunParser(reader);
					RunFile runFile = parser.runFile(scenario,errAcc,warnAcc);
					// The parsed run file is named after the absolute path it was read from.
					runFile.setNameCmd(file.getAbsolutePath());
					// Any parse error leaves the scenario's runs unchanged; warnings are shown,
					// but the import still proceeds.
					if (errAcc.haveMessages()) { 
						errAcc.showSummaries("Run File Errors");	
					} else {
						if (warnAcc.haveMessages()) { 
							warnAcc.showSummaries("Run File Warnings"); 
						}
						
						Array arrayOfAggs = runFile.getArrayOfAggregates(); 
						// The scenario's sequential runs are replaced as a whole by the parsed
						// aggregates, not merged with them.
						this.scenario.setSequentialRuns(arrayOfAggs); 
					}
				}
			}
		} catch (Exception e) {
			// Both I/O failures and parse failures end here and are reported in one error notice.
			cmdSource.notifyOfException("Error Reading Run File",e, CommandSource.ERROR);
		}
	}
	
	/**
	 * Duplicates each selected aggregate property object
	 */
	public void duplicateRuns() {
		GUIObservable[] sel = runChooser.getSelectedItems();
		if (sel != null && sel.length > 0) {
			try { 
		for (int i = 0; i < sel.length; i++) { 
			// The name prompt appears once per selected run; cancel or a blank name skips only
			// that run.
			String newName = JOptionPane.showInternalInputDialog(
					this, "Enter the new name of the Run.", "Duplicate Run", 
					JOptionPane.PLAIN_MESSAGE); 
			
			if (newName != null && newName.trim().length() > 0) {
			// Each copy is cloned, renamed through the processor, added to the controller and made
			// current, so after the loop the last copy made is the current run. An exception stops
			// the remaining copies.
			AggregatePropertiedObject newObj = (AggregatePropertiedObject)
						((AggregatePropertiedObject)
			sel[i]).clone(); 
			processor.executeNoException( 
					new AtomicCommand( newObj, "setNameCmd", newName ), "rename Run", 
					cmdSource, rootObject);   
			runController.addAggregatePropertiedObject(newObj); 
			scenario.setCurrentSequentialRun(newObj);
			}
		} 
			} catch (Exception e) {
				DefaultCommandSource.get().notifyOfException("Error while duplicating",e, CommandSource.ERROR);
			}
		}  
	}
		
	
	/**
	 * Private method to export a TRIMRun file to disk
	 */
	private void exportRunFile() {
		try { 
			// The runs are snapshotted before the save dialog opens, so edits made while it is
			// open are not exported.
			RunFile runFile = this.readRunsFromGUI();	
			if (runFile != null) {
				JFileChooser jfc = new JFileChooser(RootObjectGUI.getDataDirectory());
				if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					File f = jfc.getSelectedFile();  
					if (f != null) {
						// Declining the overwrite prompt writes nothing; a new file is written
						// without asking.
						if (f.exists()) {
							int result = JOptionPane.showInternalConfirmDialog(
									this, "File exists. Overwrite?", 
									"Overwrite File", JOptionPane.YES_NO_OPTION, 
									JOptionPane.QUESTION_MESSAGE); 
							if (result == JOptionPane.YES_OPTION) {
								runFile.export(f.getAbsolutePath());
							}
						} else {
							runFile.export(f.getAbsolutePath()); 
						}
					}
				}
			}  
		} catch (Exception e) {
			DefaultCommandSource.get().notifyOfException(
					"Error writing Run file",e, CommandSource.ERROR); 
		}
	}
	
	/**
	 * Public method to retrieve the list of runs 
	 * selected between 1 and the number of runs in scenario
	 */
	public int[] getSelectedRuns() {
		GUIObservable[] sel = runChooser.getSelectedItems();
		int[] runIndices = null;  
		if (sel != null && sel.length > 0) { 
		runIndices = new int[sel.length];        
		for (int i = 0; i < sel.length; i++) { 
			// Controller indices are 0-based and run numbers are 1-based: an aggregate at index 0
			// becomes run 1. The result keeps the chooser's selection order and is null when
			// nothing is selected.
			runIndices[i] = runController.getIndexOfAggregate(
					((AggregatePropertiedObject)sel[i]))+1;
		}   
		return runIndices;  
		}
		return runIndices;
	} 
	
	/**
	 * Private method to do a run
	 */
	private void doRun() { 
		final int[] runIndices = getSelectedRuns();
		if (runIndices == null) {
			cmdSource.notify("No Runs Selected", 
					"No runs were selected to perform.", CommandSource.ERROR);
		} else{ 
			//parse the runs from the GUI fresh each time just in case
			RunFile runFile = readRunsFromGUI();
			if (runFile != null) {
			    final SimulationOutcome outcome = 
			    	new SimulationOutcome(new StringBuffer().append("Simulation Results for Scenario ").append(scenario.getName()).toString());  
				//progress bar information 
				progressBar.setMinimum(0);
				// The range equals the number of selected runs. With 3 selected,
				// SimulationOutcome.addSimulation sets the bar to 1 and the text to "2 of 3" on
				// its second call.
				progressBar.setMaximum(runIndices.length); 
				progressBar.setString("0");
				outcome.setProgressBar(progressBar);  
				outcome.setTotalExpectedRuns(runIndices.length); 
				// Final copies let the anonymous worker capture these values.
				final RunController rc = runController;
				try { 
					final RunFile rf = runFile;
					final int[] rns = runIndices;
					if (rns == null) {
						throw new TRIMException("There were no Runs selected.\nPlease select at elast one Run in the list to execute.");
					}
					final ThreadStopper st = this; 
					SwingWorker worker = new SwingWorker() {
						// Runs off the event thread. If executeRunFile throws after a simulation
						// has been added, currentErr is non-null and the error is filed under that
						// run. Otherwise no run exists yet to hold it, so it is shown in a dialog
						// queued onto the Swing thread.
						public Object construct() {
							try {
								try {  
									rc.executeRunFile(rf,rns,outcome);
								} catch (final Throwable e) {  
									if( outcome.currentErr != null) {
										//add a summary to the simulation result object and continue
										outcome.addMessage(2, "Error",e.getMessage());
									} else {
										//use a runnable to ensure that this is done in the Swing Thread 
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												DefaultCommandSource.get().notifyOfException("Error while running files.", e, CommandSource.PLAIN);
											} 
										});
									}
								}
							} catch (Throwable ignored) {
								// failures while reporting an error are ignored
							}
							return null;
						} 
						
						// Runs on the event-dispatching thread.
						public void finished() { 
							st.hideThreadStopperGUI(); 
							if (outcome.currentErr != null) {   
								outcome.showOutcome();  
							}
						}
					}; 
					// The worker starts first and is then registered so Stop can interrupt it. The
					// modal dialog shown last holds this call until finished hides it.
					worker.start();
					setThread(worker);
					showThreadStopperGUI(null);	 
				} catch (Exception e) {
					cmdSource.notifyOfException("Error running Simulation",e, CommandSource.ERROR);
				}
			}
		}
	}
	
	/**
	 * Placeholder for verifying runs; currently does nothing
	 */
	private void doVerify() { 
	}
	 
	 
	/**
	 * Utility method to set the current run
	 */
	public void setCurrent() {
		GUIObservable[] sel = runChooser.getSelectedItems();
		// Only exactly one selected run becomes current; an empty array does nothing.
		if (sel == null) {
			cmdSource.notify("No Run Selected", 
					"No run was selected to use as the current Run.", CommandSource.ERROR);
		} else if (sel.length > 1) {
			cmdSource.notify("Multi-select not allowed", 
					"Only one Run can be selected when setting the current Run.", CommandSource.ERROR);
		} else if (sel.length == 1) {
			scenario.setCurrentSequentialRun(((AggregatePropertiedObject)sel[0]));
		}
	}
	
	/**
	 * The SequentialRunGUI does not listen to common changes,
	 */
	public void update(int type, Object value) { 		
	}	
	

	// **************** Actions *****************
	/**
	 * Event handler for the Buttons. 
	 * @param e the Event command.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand(); 
		if (action.equals("New")) { 
			String name = JOptionPane.showInternalInputDialog(
					this, "Enter a name for the Run.", 
					"New Run", JOptionPane.PLAIN_MESSAGE); 
			// Cancel or a blank name adds no run.
			if (name != null && name.trim().length() > 0) {
				scenario.addSequentialRun(name);  
			}
		} else if (action.equals("Delete")) {
			GUIObservable[] sel = runChooser.getSelectedItems();
			if (sel != null) {
				// Removes every selected run from last to first, without asking for confirmation.
				for (int i = sel.length-1; i >= 0; i--) {
					scenario.removeSequentialRun((AggregatePropertiedObject)sel[i]);
				}
			}
		} else if (action.equals("Duplicate")) {
			duplicateRuns();
		} 
	}  
	 
	/**
	 * Show the GUI while the thread is executing
	 * stop the thread, if the stop button is pressed
	 */
	public void showThreadStopperGUI(Object obj) {
		// A new modal dialog owned by the main window is built for each run; it takes over the
		// shared progress bar.
		threadDialog = new JDialog(MainGUI.getMainGUI(), "Stop All Runs", true); 
		JButton btn = new JButton("Stop");
		btn.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				stopThread();
			}
		});
				
		threadDialog.getContentPane().setLayout(new BorderLayout());
		threadDialog.getContentPane().add(progressBar,BorderLayout.CENTER);
		threadDialog.getContentPane().add(btn,BorderLayout.SOUTH); 
		threadDialog.setSize(150,75);
		threadDialog.setLocationRelativeTo(MainGUI.getMainGUI());
		threadDialog.setVisible(true); 
	}
	
	/**
	 * Hide the Thread Stopper when not executing
	 */
	public void hideThreadStopperGUI() {
		// Null before the first run, so hiding is skipped.
		if (threadDialog != null) {
			threadDialog.setVisible(false);
		}
	}
	
	/**
	 * Set the thread object
	 */
	public void setThread(SwingWorker t) {
		swingWorker = t;
	}
	
	/**
	 * Interrupts the running thread
	 */
	public void stopThread() { 
		if (swingWorker != null) {   
			swingWorker.interrupt();  
		} 
	}
 }
