/*
 * A modal dialog that lists the given chemicals beside three unit choices (mass, moles, conc) and
 * a viewer choice, and gathers result files into the shared chosenFiles array. Browse appends any
 * file the user picks. OK resolves each selected chemical to a results file under the scenario's
 * output directory, appends the ones it finds, and hides the dialog. The caller shows the dialog,
 * which blocks because it is modal, then reads getReturnValue, getChosenFiles and
 * useAnalysisEngine. Files from Browse and OK end up together in one result.
 */
package gov.zenleza.trim.analysis;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.GUIObservable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This is a dialog box that allows a user to select a list of
 * chemicals and one of three output units: mass, moles, or concentration.
 */
public class  ChemicalAndUnitsChooser extends JDialog {

	// Initialize last element to be the default
	protected String[] units = {"mass", "moles", "conc"};
	
	/**
	 * Cast from the observable passed to the constructor, and used for the title, the
	 * appendNumberToRun property, results file names and the output directory.
	 */
	protected Scenario scenario;
	/**
	 * Only a doOK that finishes without an exception sets APPROVE_OPTION, so closing the window
	 * any other way leaves CANCEL_OPTION.
	 */
	protected int returnValue = JOptionPane.CANCEL_OPTION;
	/**
	 * Files are appended by both doBrowse and doOK, and nothing in this class clears them, so
	 * repeated Browse or OK presses add to the same list.
	 */
	protected Array chosenFiles = new Array();

	protected JList              lstChem       = new JList();
	protected ButtonGroup        buttonGroup   = new ButtonGroup();
	/**
	 * Labels come from the units array, and conc starts selected, so the group always has a
	 * selection when doOK reads it.
	 */
	protected JRadioButton       rdoMass       = new JRadioButton(units[0], false);
	protected JRadioButton       rdoMoles      = new JRadioButton(units[1], false);
	protected JRadioButton       rdoConc       = new JRadioButton(units[2], true);		
	protected ButtonGroup        viewerGroup   = new ButtonGroup();
	protected JRadioButton       rdoAE         = new JRadioButton("Analysis Engine", false);
	protected JRadioButton       rdoBasic      = new JRadioButton("Basic Viewer", true);	
	protected JButton            btnOK         = new JButton ( "OK" );
	protected JButton            btnCancel     = new JButton ( "Cancel" );
	protected JButton			 btnBrowse     = new JButton ("Browse...");
	
	// by default do not use the Analysis Engine to view results
	private boolean useAE = false;

	/**
	 * Create a ChemicalAndUnitsChooser containing a list of the
	 * given chemicals, and default display units, which are
	 * Concentration units.
	 */
	public ChemicalAndUnitsChooser(Frame owner, 
								   GUIObservable observable,
								   RootObject rootObject,
								   Chemical[] chemicals) {
		// The dialog is modal, so setVisible(true) blocks the caller until doOK or doCancel hides
		// it.
		super(owner, true);
		
		lstChem.setListData(chemicals);
		// If the observable is not a Scenario, this cast throws ClassCastException.
		scenario = (Scenario) observable;
		setTitle(new StringBuffer("Analyze Scenario ").append(scenario.getName()).toString());
		
		JPanel pnlChem = new JPanel(new BorderLayout());
		pnlChem.setBorder(BorderFactory.createTitledBorder(
						  BorderFactory.createEtchedBorder(),
						  "Chemicals",
						  TitledBorder.LEFT,
						  TitledBorder.TOP));
		JScrollPane scrChem = new JScrollPane(lstChem,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pnlChem.add(scrChem, BorderLayout.CENTER);
		// A double-click on the list acts like pressing OK.
		lstChem.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() > 1)
					doOK();
			}
		});
		
		JPanel pnlUnits = new JPanel(new GridLayout(3,1));
		pnlUnits.setBorder(BorderFactory.createTitledBorder(
						   BorderFactory.createEtchedBorder(),
						   "Units",
						   TitledBorder.LEFT,
						   TitledBorder.TOP));
		buttonGroup.add(rdoMass);
		buttonGroup.add(rdoMoles);
		buttonGroup.add(rdoConc);
		// The action command carries the unit string that doOK passes to getResultsFileName.
		rdoMass.getModel().setActionCommand(units[0]);
		rdoMoles.getModel().setActionCommand(units[1]);
		rdoConc.getModel().setActionCommand(units[2]);
		rdoMass.setHorizontalAlignment(SwingConstants.CENTER);
		rdoMoles.setHorizontalAlignment(SwingConstants.CENTER);
		rdoConc.setHorizontalAlignment(SwingConstants.CENTER);
		pnlUnits.add(rdoMass);
		pnlUnits.add(rdoMoles);		
		pnlUnits.add(rdoConc);

		viewerGroup.add(rdoAE);
		viewerGroup.add(rdoBasic);
		JPanel viewerPanel = new JPanel(
					new GridLayout(1,2));
		viewerPanel.setBorder(BorderFactory.createTitledBorder(
								BorderFactory.createEtchedBorder(),
								"View With", 
								TitledBorder.LEFT,
								TitledBorder.TOP));
		viewerPanel.add(rdoAE);				
		viewerPanel.add(rdoBasic);
		
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		pnlButtons.add(btnBrowse);

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doOK();
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doCancel();
			}
		});
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doBrowse();
			}
		});
		
		JPanel pnlMiddle = new JPanel(new GridLayout(1,2));
		pnlMiddle.add(pnlChem);
		pnlMiddle.add(pnlUnits);

		JPanel superMiddle = new JPanel(new BorderLayout());
		superMiddle.add(pnlMiddle, BorderLayout.CENTER);
		superMiddle.add(viewerPanel, BorderLayout.SOUTH);	

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(superMiddle, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		
		pack();
	}

	/**
	 * Browse does not close the dialog; the picked file stays in chosenFiles and is returned along
	 * with any files that OK later resolves.
	 */
	public void doBrowse() {
		try {
			// If the user pressed the browse button, then we need to
			// bring up a JFileChooser where the user can choose some
			// other results file.
			JFileChooser fc = new JFileChooser(
				RootObjectGUI.getDataDirectory());
				
			int ans = fc.showOpenDialog(this);
					
			if (ans == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				// The parent folder becomes the starting directory for the next file chooser.
				RootObjectGUI.setDataDirectory(f.getParentFile());
				chosenFiles.add(f);
			}
		}
		catch (Exception ex) {
			DefaultCommandSource.get().notifyOfException(
				"Error", ex, 
				2);
		}
	}
	
	public void doOK() {
		// Holds the selected chemicals in list order; a JList allows several to be selected by
		// default.
		Object[] sel = lstChem.getSelectedValues();
		
		// The viewer choice is recorded before the selection check, so it is updated even when
		// doOK returns early.
		useAE = rdoAE.isSelected();
		
		if (sel == null) {
			DefaultCommandSource.get().notify(
				"Missing chemical",
				"You must choose at least one Chemical from the list.",
				2);
			return;
		}
			
		try {
			String units = buttonGroup.getSelection().getActionCommand();
			
			for (int i = 0; i < sel.length; i++) {

				// find a valid file among the ones listed that the selected chemical
				// could be.
				Property p = 
					scenario.getPropertyNoException("appendNumberToRun", "");
				boolean useNumberAtEndOfRun = true;
				if (p != null)
					useNumberAtEndOfRun = p.getBoolean(null);
					
				// The name is built from the chemical's file name, the unit string such as "conc",
				// the run-number flag and -1.
				String fileName = 
					scenario.getResultsFileName(
						( (Chemical) sel[i]).getFileName(),
						units,
						useNumberAtEndOfRun,
						-1);
				// The full path is the output directory's absolute path, then Main.FILESEP, then
				// the results file name.
				File f = new File(new StringBuffer(
									   scenario.getOutputDirectory().getAbsolutePath()).append(
												   Main.FILESEP).append(fileName).toString());
				// The same lookup is repeated. If the file is still missing or unreadable, a
				// message is shown and that chemical is skipped while the loop goes on.
				if (! f.exists()) {
					// If the file could not be found, build the
					// file name once more before reporting a problem.
					fileName = 
						scenario.getResultsFileName(
							( (Chemical) sel[i]).getFileName(),
							units,
							useNumberAtEndOfRun,
							-1);
					f = new File(new StringBuffer(
									   scenario.getOutputDirectory().getAbsolutePath()).append(
												   Main.FILESEP).append(fileName).toString());
					if (!f.exists()) {
						DefaultCommandSource.get().notify("File Not Found",
							new StringBuffer("The file '").append(
							f.getAbsolutePath()).append("' does not exist.\n").append(
								"Make sure that ").append(
									"you have run a Simulation first.").toString(),
								2);
					}
					else if (!f.canRead()) {
						DefaultCommandSource.get().notify("Cannot Read File",
							new StringBuffer("The file '").append(fileName).append(
								"' cannot be read.\n").append(
									"Please check the file ").append(
										"permissions.").toString(),
									2);							
					}
					else 
						chosenFiles.add(f);
				}
				else 
					chosenFiles.add(f);					
			}

			// The dialog reports approval even if some or all chemicals were skipped, so callers
			// should check how many files getChosenFiles returns.
			setVisible(false);
			returnValue = JFileChooser.APPROVE_OPTION;
		}
		catch (Exception ex) {
			DefaultCommandSource.get().notifyOfException(
				"Error getting file", ex,
				2);
			setVisible(false);
			returnValue = JOptionPane.CANCEL_OPTION;
		}		
	}

	/**
	 * Cancelling keeps any files already chosen with Browse, but getReturnValue tells the caller
	 * to ignore them.
	 */
	public void doCancel() {
		setVisible(false);
		returnValue = JOptionPane.CANCEL_OPTION;
	}

	/**
	 * Return the status of the dialog. Value is JOptionPane.CANCEL_OPTION 
	 * if dialog box was cancelled otherwise value is
	 * JFileChooser.APPROVE_OPTION.
	 */
	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * Return true if the Analysis Engine was chosen
	 * to view the results.
	 */	
	public boolean useAnalysisEngine() {
		return useAE;	
	}
	
	/** 
	 * Returns the files chosen by the user.
	 */
	public File[] getChosenFiles() {
		// Copies chosenFiles into an array of the same size, in insertion order, so it is empty
		// rather than null when nothing was chosen.
		File[] retval = null;		

		if (chosenFiles.size() >= 0) {
			retval = new File[chosenFiles.size()];
			chosenFiles.copyTo(retval);
		}
		
		return retval;
	}	
}
