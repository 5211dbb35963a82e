/*
 * Loads a run file for one scenario, lists its runs, and lets the user verify or run the selected
 * runs, or override properties from them. The constructor builds a file panel, a run list and a
 * button row, and wires each button to a do method. doBrowse parses the chosen file into
 * currentRunFile and fills the list model, and the other actions read currentRunFile and the
 * list's selected indices. Runs and verifications execute in a SwingWorker, with a modal Stop
 * dialog that can interrupt it. Overrides go through the inherited command processor instead.
 */
package gov.zenleza.trim.fate;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.pluggable.RunParser;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.ThreadStopper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The window is its own ThreadStopper, so the worker it starts can hide the Stop dialog through
 * this object, and the dialog's button interrupts that worker.
 */
public class RunControllerGUI extends IFrameAndProcessor 
                                     implements ThreadStopper {

	protected JTextField txtFileName = new JTextField( 20 );
	protected JButton btnBrowse = new JButton( "Browse..." );
	/**
	 * Shared with lstRuns, and doBrowse clears and refills it each time a file is approved.
	 */
	protected DefaultListModel model = new DefaultListModel();
	protected JList lstRuns = new JList( model );
	protected JButton btnRun = new JButton( "Run" );
	protected JButton btnOverride = new JButton( "Override" );
	protected JButton btnVerify = new JButton( "Verify File" );
	protected JButton btnClose = new JButton( "Close" );
	protected JButton btnHelp = new JButton( "Help" );
	protected Scenario scenario = null;
	protected RootObject rootObject = null;
	/**
	 * Stays null until doBrowse parses a file, and is then handed unchanged to each run, verify or
	 * override call.
	 */
	protected RunFile currentRunFile = null;
	/**
	 * Built anew by every showThreadStopperGUI call, and only hidden, never disposed, by
	 * hideThreadStopperGUI.
	 */
	JDialog threadDialog = null;
	/**
	 * The worker most recently started, which is the only one stopThread can interrupt.
	 */
	SwingWorker swingWorker = null;

	/**
	 * showRunButton picks both the title wording and whether the Run or the Override button is
	 * shown.
	 */
	public RunControllerGUI( Scenario scenario, RootObject rootObject, boolean showRunButton ) {
		// A null scenario is reported but construction does not stop here.
		if ( scenario == null ) {
			cmdSource.notify( "Scenario null", "The Scenario cannot be null in RunControllerGUI()", CommandSource.ERROR );
		}
		this.scenario = scenario;
		this.rootObject = rootObject;
		if ( showRunButton ) {
			setTitle( new StringBuffer().append( "Load Runs for " ).append( scenario.getName() ).toString() );
		} else {
			setTitle( new StringBuffer().append( "Load Properties for " ).append( scenario.getName() ).toString() );
		}

		JPanel pnlFileName = new JPanel();
		pnlFileName.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "Run File Name", TitledBorder.LEFT,
		                       TitledBorder.TOP ) );
		pnlFileName.add( txtFileName );
		pnlFileName.add( btnBrowse );
		btnBrowse.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				doBrowse();
			}
		} );

		JPanel pnlRuns = new JPanel( new BorderLayout() );
		pnlRuns.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "Runs", TitledBorder.LEFT, TitledBorder.TOP ) );
		JScrollPane scrRuns = new JScrollPane( lstRuns, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		pnlRuns.add( scrRuns, BorderLayout.CENTER );
		btnRun.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				doRun();
			}
		} );
		btnOverride.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				doOverride();
			}
		} );
		btnVerify.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				doVerify();
			}
		} );
		JPanel pnlButtons = new JPanel();
		pnlButtons.add( btnVerify );
		// Exactly one of Run or Override is placed in the button row.
		if ( showRunButton ) pnlButtons.add( btnRun );
		else pnlButtons.add( btnOverride );
		pnlButtons.add( btnClose );
		pnlButtons.add( btnHelp );
		btnClose.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				doClose();
			}
		} );
		btnHelp.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				doHelp();
			}
		} );
		Container contentPane = getContentPane();
		contentPane.setLayout( new BorderLayout() );
		contentPane.add( pnlFileName, BorderLayout.NORTH );
		contentPane.add( pnlRuns, BorderLayout.CENTER );
		contentPane.add( pnlButtons, BorderLayout.SOUTH );
	}

	public void doBrowse() {
		try {
			JFileChooser fc = new JFileChooser( RootObjectGUI.getDataDirectory() );
			fc.setDialogTitle( "Open Run File" );

			if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
				DefaultListModel model = (DefaultListModel) lstRuns.getModel();
				// The list is emptied as soon as a file is approved and before parsing, so a file
				// that fails to parse leaves the list empty.
				model.clear();
				File file = fc.getSelectedFile();
				if ( file != null ) {
					RootObjectGUI.setDataDirectory( new File( file.getAbsolutePath() ) );
					MessageAccumulator errAcc = new MessageAccumulator( 2 );
					MessageAccumulator warnAcc = new MessageAccumulator( 1 );

					BufferedReader reader = new BufferedReader( new FileReader( file ) );
					RunParser parser = new RunParser( reader );
					currentRunFile = parser.runFile( scenario, errAcc, warnAcc );
					currentRunFile.setNameCmd( file.getAbsolutePath() );

					// Errors block loading: the summaries are shown and the list and file name
					// field stay empty. Warnings are shown only when there are no errors, and
					// loading continues after them.
					if ( errAcc.haveMessages() ) {
						errAcc.showSummaries( "Run File Errors" );
					} else {
						if ( warnAcc.haveMessages() ) warnAcc.showSummaries( "Run File Warnings" );
						String[] runNames = currentRunFile.getRunNames();
						if ( runNames != null ) {
							for ( int i = 0; i < runNames.length; i++ ) model.addElement( runNames[i] );
						}
						// Every run starts selected. For example, three runs give the interval 0
						// to 2.
						lstRuns.setSelectionInterval( 0, model.getSize() - 1 );
						txtFileName.setText( file.getAbsolutePath() );
					}
				}
			}
		} catch ( Exception e ) {
			// Failures to open or parse the file land here. currentRunFile is only replaced if
			// parsing returns.
			cmdSource.notifyOfException( "Error Reading Run File", e, CommandSource.ERROR );
		}
	}

	public void doClose() {
		setVisible( false );
		dispose();
	}

	public void doHelp() {
		cmdSource.notify( "Help", "This window allows you to select a pre-defined file that contains information\n" +
		                  "about one or more Simulation runs. You can then select some or all of these\n" +
		                  "runs to executed sequentially.\n" +
		                  "To use this window, first create a Run Importer file as defined in the TRIM\n" +
		                  "documentaion.\n" +
		                  "Then use the 'Browse' button to select this file. The runs defined in the file\n" +
		                  "will appear in the list below the run file name.\n" +
		                  "Next select one or more runs (all are selected by default) and press the 'Run'\n" +
		                  "button to start them. The progress through the runs will be dispalyed in the \n" +
		                  "progress bar on the right.", CommandSource.PLAIN );
	}

	public void doOverride() {
		// These are 0-based list positions, and they are passed unchanged to
		// overridePropertiesAndLinksCmd.
		int[] runIndices = lstRuns.getSelectedIndices();
		if ( runIndices != null ) {
			RunController rc = new RunController( "", scenario );
			try {
				// The success notice appears only if execute returns without throwing.
				processor.execute( new AtomicCommand( rc, "overridePropertiesAndLinksCmd", currentRunFile, runIndices ), "override properties", rootObject );
				DefaultCommandSource.get().notify( "Properties Overridden", "The properties were overridden successfully.", CommandSource.PLAIN );
			} catch ( Exception e ) {
				cmdSource.notifyOfException( "Error overriding Properties", e, CommandSource.ERROR );
			}
		}
	}

	public void doRun() {
		int[] runIndices = lstRuns.getSelectedIndices();
		// With nothing selected, no worker or dialog is created.
		if ( runIndices != null && runIndices.length != 0 ) {
			SimulationOutcome outcome = new SimulationOutcome( new StringBuffer().append( "Simulation Results for Scenario " ).append( scenario.getName() ).toString() );
			RunController rc = new RunController( "", scenario );
			try {
				RunFile rf = currentRunFile;
				// rns is the same array as runIndices, so the loop changes the selection copy in
				// place. For example, selected rows 0 and 2 become runs 1 and 3.
				int[] rns = runIndices;
				// executeRunFile numbers the runs from 1, the list from 0
				for ( int i = 0; i < rns.length; i++ ) rns[i]++;
				// The enclosing window is captured so the worker's finished callback can hide the
				// Stop dialog.
				ThreadStopper st = RunControllerGUI.this;
				SwingWorker worker = new SwingWorker() {
					public Object construct() {
						try {
							try {
								// Runs on the worker thread, not the event thread.
								rc.executeRunFile( rf, rns, outcome );
							} catch ( Throwable e ) {
								// If the outcome already has an error sink, the failure is added
								// to it for display later. Otherwise it is reported on the event
								// thread through invokeLater. The outer catch swallows anything
								// thrown while handling it.
								if ( outcome.currentErr != null ) outcome.addMessage( 2, "Error", e.getMessage() );
								else {
									final Throwable t = e;
									SwingUtilities.invokeLater( new Runnable() {
										public void run() {
											DefaultCommandSource.get().notifyOfException( "Error while running files.", t, CommandSource.PLAIN );
										}
									} );
								}
							}
						} catch ( Throwable e ) { }
						return null;
					}
					public void finished() {
						st.hideThreadStopperGUI();
						// The outcome window appears only when currentErr is set.
						if ( outcome.currentErr != null ) outcome.showOutcome();
					}
				};
				// Order matters here. The worker is stored by setThread before
				// showThreadStopperGUI, because that call opens a modal dialog and blocks until
				// finished hides it. Stop can only interrupt a stored worker.
				worker.start();
				setThread( worker );
				showThreadStopperGUI( null );
			} catch ( Exception e ) {
				cmdSource.notifyOfException( "Error running Simulation", e, CommandSource.ERROR );
			}
		}
	}

	public void doVerify() {
		int[] runIndices = lstRuns.getSelectedIndices();
		if ( runIndices == null || runIndices.length == 0 ) return;
		SimulationOutcome outcome = new SimulationOutcome( new StringBuffer().append( "Verification Results for Scenario " ).append( scenario.getName() ).toString() );
		RunController rc = new RunController( "", scenario );
		// Unlike doRun, these 0-based positions are passed to verifyRunFile without being shifted.
		int[] rns = runIndices;
		try {
			RunFile rf = currentRunFile;
			ThreadStopper st = RunControllerGUI.this;

			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						try {
							rc.verifyRunFile( rf, rns, outcome );
						} catch ( Throwable e ) {
							// Handled the same way as in doRun: recorded in the outcome if it has
							// an error sink, otherwise shown on the event thread.
							if ( outcome.currentErr != null ) outcome.addMessage( 2, "Error", e.getMessage() );
							else {
								final Throwable t = e;
								SwingUtilities.invokeLater( new Runnable() {
									public void run() {
										DefaultCommandSource.get().notifyOfException( "Error while verifying files.", t, CommandSource.PLAIN );
									}
								} );
							}
						}
					} catch ( Throwable e ) { }
					return null;
				}
				public void finished() {
					st.hideThreadStopperGUI();
					if ( outcome.currentErr != null ) outcome.showOutcome();
				}
			};
			worker.start();
			setThread( worker );
			showThreadStopperGUI( null );
		} catch ( Exception e ) {
			cmdSource.notifyOfException( "Error running Verification", e, CommandSource.ERROR );
		}
	}

	/**
	 * Update codes and objects are ignored by this window.
	 */
	public void update( int code, Object obj ) { }

	public void showThreadStopperGUI( Object obj ) {
		threadDialog = new JDialog( MainGUI.getMainGUI(), "Stop All Runs", true );
		JButton btn = new JButton( "Stop" );
		btn.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				stopThread();
			}
		} );

		threadDialog.getContentPane().add( btn );
		threadDialog.getContentPane().setLayout( new FlowLayout() );

		threadDialog.setSize( 150, 75 );
		threadDialog.setLocationRelativeTo( MainGUI.getMainGUI() );
		threadDialog.setVisible( true );
	}

	public void hideThreadStopperGUI() {
		// The null check covers a call made before any dialog has been built.
		if ( threadDialog != null ) threadDialog.setVisible( false );
	}

	public void setThread( SwingWorker t ) {
		swingWorker = t;
	}

	public void stopThread() {
		// Interrupting asks the running work to stop. Nothing happens if no worker has been
		// stored.
		if ( swingWorker != null ) swingWorker.interrupt();
	}
}
