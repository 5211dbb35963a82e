/*
 * Builds a Swing form where the user picks the analysis type (step 2a), how receptors are chosen
 * for oral intake or body burden estimates (step 2b), and whether media concentration estimates
 * are analyzed (step 2c). Every radio button and the Done button report to actionPerformed. It
 * routes each click to a handler that either sets the isUserScreen and isProbab flags or enables
 * and disables tabs 2, 3 and 4 of the parent EcoRiskTabPane. The owner must set
 * hasFaTEDBBioticComps and hasMatchedChems before calling setInitialValues, which reads them to
 * decide which steps are usable. Done then drives three sibling panels of the parent, may close
 * the GUI, switches tabs and writes the flags into the parent's EcoRiskObject.
 */
package gov.zenleza.trim.risk.eco;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AnalysisTypePanel extends JPanel
implements ActionListener {
	// Panel 1 GUI elements
	private JLabel mainLabel;
	private JLabel subLabel;
	private JButton helpB;
	private JLabel stp1Label;
	private JRadioButton screenButton;
	private JRadioButton probabButton;
	private JRadioButton defaultButton;
	private JLabel realizLbl;
	private JTextField realizTxt;

	// Panel 2 GUI elements
	private JLabel stp2Label;
	private JRadioButton recAssistRB;
	private JRadioButton allRecRB;
	private JRadioButton noRecRB;

	// Panel 3 GUI elements
	private JLabel stp3Label;
	private JRadioButton addRecAssistRB;
	private JRadioButton noAddRecRB;

	private JButton OKB;

	private EcoRiskTabPane myParent;
	/**
	 * Realization count that updateEcoRisk passes to the EcoRiskObject; it starts at 1, the
	 * default the help text announces.
	 */
	private int nRealizations = 1;

	/**
	 * Read by setInitialValues: when false, step 2b starts disabled.
	 */
	protected boolean hasFaTEDBBioticComps;
	/**
	 * Read by setInitialValues: when false, steps 2b and 2c both start disabled, which makes Done
	 * report that no data match.
	 */
	protected boolean hasMatchedChems;

	/**
	 * Cleared by setInitialValues and when the user confirms changing a loaded session; set by
	 * setLoadedLayout.
	 */
	protected boolean canAdvance;
	/**
	 * Set as a pair by screenButtonActions and probabButtonActions, one true and the other false;
	 * updateEcoRisk copies both into the EcoRiskObject.
	 */
	protected boolean isUserScreen;
	protected boolean isProbab;

	private boolean debug = false;
	private boolean instant;
	private boolean average;

	/**
	 * Stores the parent before building the layout. A GUIException from the build is written to
	 * the debug file instead of propagating, so construction still returns a panel, possibly only
	 * partly built.
	 */
	public AnalysisTypePanel(EcoRiskTabPane aTabbedPane) {
		this.setParent(aTabbedPane);
		try {
			setInitialLayout();
		} catch (GUIException e) {
			e.printStackTraceToFile(EcoRiskTabPane.debugFile);
		}
	}

	/**
	 * Stacks the panel top to bottom: title rows, then for each step a bold label row followed by
	 * one row per choice, ending with the Done row. Each row is a horizontal BoxLayout with a
	 * 20-pixel indent and trailing glue, so the choices line up on the left; vertical glue between
	 * steps shares out any extra height.
	 */
	private void setInitialLayout() throws GUIException {
		// Panel 0 Elements
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		mainLabel = new JLabel("Specify Analysis");
		mainLabel.setFont(new Font("SansSerif",Font.BOLD,18));

		JPanel mainLblPanel = new JPanel();
		mainLblPanel.setLayout(new BoxLayout(mainLblPanel,BoxLayout.X_AXIS));
		mainLblPanel.add(mainLabel);

		subLabel = new JLabel("Complete Steps (2a-2c)");
		subLabel.setFont(new Font("Dialog",Font.BOLD,12));

		JPanel subLblPanel = new JPanel();
		subLblPanel.setLayout(new BoxLayout(subLblPanel,BoxLayout.X_AXIS));
		subLblPanel.add(subLabel);

		// Panel 1 Elements
		stp1Label = new JLabel();
		stp1Label.setFont(new Font("Dialog",Font.BOLD,12));
		stp1Label.setHorizontalAlignment(JLabel.LEFT);
		stp1Label.setText("Step 2a. Specify type of analysis");
		JPanel step1LblPanel = new JPanel();
		step1LblPanel.setLayout(new BoxLayout(step1LblPanel,BoxLayout.X_AXIS));
		step1LblPanel.add(stp1Label);
		step1LblPanel.add(Box.createHorizontalGlue());

		defaultButton = new JRadioButton("Default Analysis");
		// Shown but never enabled, so only the user-specified and probabilistic choices can be
		// clicked in step 2a.
		defaultButton.setEnabled(false);

		JPanel defaultPanel = new JPanel();
		defaultPanel.setLayout(new BoxLayout(defaultPanel,BoxLayout.X_AXIS));
		defaultPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		defaultPanel.add(defaultButton);
		defaultPanel.add(Box.createHorizontalGlue());

		screenButton = new JRadioButton("User-Specified Analysis");
		screenButton.addActionListener(this);

		JPanel screenPanel = new JPanel();
		screenPanel.setLayout(new BoxLayout(screenPanel,BoxLayout.X_AXIS));
		screenPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		screenPanel.add(screenButton);
		screenPanel.add(Box.createHorizontalGlue());

		probabButton = new JRadioButton("Probabilistic Analysis");
		probabButton.addActionListener(this);

		JPanel probPanel = new JPanel();
		probPanel.setLayout(new BoxLayout(probPanel,BoxLayout.X_AXIS));
		probPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		probPanel.add(probabButton);
		probPanel.add(Box.createHorizontalGlue());

		realizLbl = new JLabel("Enter Number of Realizations: ");

		realizTxt = new JTextField();
		// BoxLayout stretches a component up to its maximum size, so capping the height at 40
		// keeps the field about one line tall instead of letting it take spare vertical space.
		realizTxt.setMaximumSize(new Dimension(3000,40));

		JPanel realPanel = new JPanel();
		realPanel.setLayout(new BoxLayout(realPanel,BoxLayout.X_AXIS));
		// The 60-pixel strut indents the realization row further than the 20-pixel indent of the
		// choice rows, placing it under the probabilistic choice.
		realPanel.add(Box.createRigidArea(new Dimension(60, 0)));
		realPanel.add(realizLbl);
		realPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		realPanel.add(realizTxt);
		realPanel.add(Box.createRigidArea(new Dimension(40, 0)));

		// A ButtonGroup lets at most one of its buttons be selected, so the choices within each
		// step exclude each other; the three groups are independent of one another.
		ButtonGroup maingroup = new ButtonGroup();
		maingroup.add(probabButton);
		maingroup.add(screenButton);
		maingroup.add(defaultButton);

		// Panel 2 Elements
		stp2Label = new JLabel();
		stp2Label.setFont(new Font("Dialog",Font.BOLD,12));
		stp2Label.setText("Step 2b. For analyses with oral intake or body burden exposure estimates");
		JPanel step2LblPanel = new JPanel();
		step2LblPanel.setLayout(new BoxLayout(step2LblPanel,BoxLayout.X_AXIS));
		step2LblPanel.add(stp2Label);
		step2LblPanel.add(Box.createHorizontalGlue());

		recAssistRB = new JRadioButton("Use Receptor Assistant");
		recAssistRB.addActionListener(this);

		JPanel recAssistPanel = new JPanel();
		recAssistPanel.setLayout(new BoxLayout(recAssistPanel,BoxLayout.X_AXIS));
		recAssistPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		recAssistPanel.add(recAssistRB);
		recAssistPanel.add(Box.createHorizontalGlue());

		allRecRB = new JRadioButton("Specify receptors manually");
		allRecRB.addActionListener(this);

		JPanel allRecPanel = new JPanel();
		allRecPanel.setLayout(new BoxLayout(allRecPanel,BoxLayout.X_AXIS));
		allRecPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		allRecPanel.add(allRecRB);
		allRecPanel.add(Box.createHorizontalGlue());

		noRecRB = new JRadioButton("Do not analyze");
		noRecRB.addActionListener(this);

		JPanel noRecPanel = new JPanel();
		noRecPanel.setLayout(new BoxLayout(noRecPanel,BoxLayout.X_AXIS));
		noRecPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		noRecPanel.add(noRecRB);
		noRecPanel.add(Box.createHorizontalGlue());


		ButtonGroup step2group = new ButtonGroup();
		step2group.add(recAssistRB);
		step2group.add(allRecRB);
		step2group.add(noRecRB);

		// Step 2c Elements
		stp3Label = new JLabel();
		stp3Label.setFont(new Font("Dialog",Font.BOLD,12));
		stp3Label.setText("Step 2c. For analyses with media concentration exposure estimates");
		JPanel step3LblPanel = new JPanel();
		step3LblPanel.setLayout(new BoxLayout(step3LblPanel,BoxLayout.X_AXIS));
		step3LblPanel.add(stp3Label);
		step3LblPanel.add(Box.createHorizontalGlue());

		addRecAssistRB = new JRadioButton("Use Media Assistant");
		addRecAssistRB.addActionListener(this);

		JPanel addRecAssistPanel = new JPanel();
		addRecAssistPanel.setLayout(new BoxLayout(addRecAssistPanel,BoxLayout.X_AXIS));
		addRecAssistPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		addRecAssistPanel.add(addRecAssistRB);
		addRecAssistPanel.add(Box.createHorizontalGlue());

		noAddRecRB = new JRadioButton("Do not analyze");
		noAddRecRB.addActionListener(this);

		JPanel noAddRecPanel = new JPanel();
		noAddRecPanel.setLayout(new BoxLayout(noAddRecPanel,BoxLayout.X_AXIS));
		noAddRecPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		noAddRecPanel.add(noAddRecRB);
		noAddRecPanel.add(Box.createHorizontalGlue());

		ButtonGroup step3group = new ButtonGroup();
		step3group.add(addRecAssistRB);
		step3group.add(noAddRecRB);

		OKB = new JButton("Done");
		OKB.addActionListener(this);
		OKB.setToolTipText("Click to accept selections and go to next screen");

		JPanel okPanel = new JPanel();
		okPanel.setLayout(new BoxLayout(okPanel, BoxLayout.X_AXIS));
		okPanel.add(OKB);

		// Add all the panels
		add(mainLblPanel);
		add(subLblPanel);

		add(Box.createVerticalGlue());
		add(step1LblPanel);
		add(Box.createRigidArea(new Dimension(0, 5)));
		add(defaultPanel);
		add(screenPanel);
		add(probPanel);
		add(realPanel);

		add(Box.createVerticalGlue());
		add(step2LblPanel);
		add(Box.createRigidArea(new Dimension(0, 5)));
		add(recAssistPanel);
		add(allRecPanel);
		add(noRecPanel);

		add(Box.createVerticalGlue());
		add(step3LblPanel);
		add(Box.createRigidArea(new Dimension(0, 5)));
		add(addRecAssistPanel);
		add(noAddRecPanel);

		add(Box.createVerticalGlue());
		add(okPanel);

		helpB = new JButton("Help");
		helpB.setFont(new Font("SansSerif",Font.PLAIN,10));
		helpB.addActionListener(this);
		helpB.setToolTipText("Click to get help on this screen");

	}

	/**
	 * Resets the form from the two data flags. Example: biotic components present but no matched
	 * chemicals first enables step 2b, then the second check disables steps 2b and 2c, so Done
	 * shows the no-matched-data message.
	 */
	protected void setInitialValues() {
		// set tab pane as disabled
		myParent.setEnabledAt(3, false);

		// setSelected fires no action event, so the selections made in this method change no tabs;
		// screenButtonActions is called directly at the end to apply this choice's effects.
		screenButton.setSelected(true);
		probabButton.setSelected(false);
		realizLbl.setEnabled(false);
		realizTxt.setEnabled(false);
		if (!hasFaTEDBBioticComps) {
			stp2Label.setEnabled(false);
			recAssistRB.setEnabled(false);
			recAssistRB.setSelected(false);
			allRecRB.setEnabled(false);
			noRecRB.setEnabled(false);
		} else {
			stp2Label.setEnabled(true);
			recAssistRB.setEnabled(true);
			recAssistRB.setSelected(true);
			allRecRB.setEnabled(true);
			noRecRB.setEnabled(true);
		}
		// This check runs after the biotic-components check. Without matched chemicals it also
		// disables step 2b; with them, step 2b keeps what the biotic-components check set.
		if (!hasMatchedChems) {
			stp2Label.setEnabled(false);
			recAssistRB.setEnabled(false);
			recAssistRB.setSelected(false);
			allRecRB.setEnabled(false);
			noRecRB.setEnabled(false);

			stp3Label.setEnabled(false);
			addRecAssistRB.setEnabled(false);
			addRecAssistRB.setSelected(false);
			noAddRecRB.setEnabled(false);
		} else {
			stp3Label.setEnabled(true);
			addRecAssistRB.setEnabled(true);
			addRecAssistRB.setSelected(true);
			noAddRecRB.setEnabled(true);
		}


		canAdvance = false;

		// probabilistic analysis is disabled
		probabButton.setEnabled(false);

		// apply the user-specified analysis selection
		screenButtonActions();
	}

	protected void setLoadedLayout() {
		canAdvance = true;
	}

	protected void setParent(EcoRiskTabPane aContainer) {
		myParent = aContainer;
	}

	protected int getnRealizations() {
		return nRealizations;
	}

	/**
	 * Writes the flags and the realization count into the parent's EcoRiskObject under the keys
	 * isScreen, isProbab and nRealizations, then marks its map updated; Done calls this last,
	 * after any tab switch.
	 */
	protected void updateEcoRisk() {
		EcoRiskObject myER = myParent.myEcoRiskObject;
		myER.changeParamValues("isScreen", new Boolean(isUserScreen));
		myER.changeParamValues("isProbab", new Boolean(isProbab));
		myER.changeParamValues("nRealizations", new Integer(nRealizations));

		myER.setMapUpdated(true);
	}

	/**
	 * Each event has one source, so at most one branch runs; the chain of ifs compares that source
	 * with every button this panel listens to.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.helpB))
			this.helpButtonActions();
		if (e.getSource().equals(this.screenButton))
			this.screenButtonActions();
		if (e.getSource().equals(this.probabButton))
			this.probabButtonActions();
		if (e.getSource().equals(recAssistRB))
			recAssistRBActions();
		if (e.getSource() .equals(allRecRB))
			allRecRBActions();
		if (e.getSource().equals(noRecRB))
			noRecRBActions();
		if (e.getSource().equals(addRecAssistRB))
			addRecAssistRBActions();
		if (e.getSource().equals(noAddRecRB))
			noAddRecRBActions();
		if (e.getSource().equals(OKB)) {
			doneButtonActions();
		}
	}

	private void helpButtonActions() {
		@SuppressWarnings("unused")
		String helpAn = "<html>If Probabilistic Analysis is selected, "
			+ "<br> enter the number of realizations. "
			+ "<br> The default value for number of realizations is 1.</html>";
		JOptionPane.showMessageDialog(this,helpAn,
				"Select Analysis Type", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Chooses user-specified analysis: disables the realization entry and sets the flags that
	 * updateEcoRisk copies.
	 */
	private void screenButtonActions() {
		realizLbl.setEnabled(false);
		realizTxt.setEnabled(false);
		isUserScreen=true;
		isProbab=false;
	}

	/**
	 * The realization count matters only for probabilistic analysis, so its label and field are
	 * enabled only here.
	 */
	private void probabButtonActions() {
		realizLbl.setEnabled(true);
		realizTxt.setEnabled(true);
		isUserScreen=false;
		isProbab=true;
	}


	/**
	 * The step 2b choices split tabs 2 and 3: the assistant enables 2 and disables 3, manual entry
	 * does the reverse, and Do not analyze disables both.
	 */
	private void recAssistRBActions() {
		myParent.setEnabledAt(2, true);
		myParent.setEnabledAt(3, false);
	}

	private void allRecRBActions() {
		myParent.setEnabledAt(2, false);
		myParent.setEnabledAt(3, true);
	}

	private void noRecRBActions() {
		myParent.setEnabledAt(2, false);
		myParent.setEnabledAt(3, false);
	}

	/**
	 * Step 2c toggles tab 4 on its own, independent of tabs 2 and 3.
	 */
	private void addRecAssistRBActions() {
		myParent.setEnabledAt(4, true);
	}

	private void noAddRecRBActions() {
		myParent.setEnabledAt(4, false);
	}

	/**
	 * Has the receptor assistant, receptor and other receptor panels run their actions before any
	 * step state is checked.
	 */
	private void doneButtonActions() {
		myParent.myRecepAssistPanel.triggerActionsOnPanel();
		myParent.myRecepPanel.triggerActionsForRecepPanel();
		myParent.myOtherRecepPanel.triggerActionsForOtherRecepPanel();

		// If steps 2b and 2c are both unavailable,
		// alert the user and close the GUI.
		if (!(stp2Label.isEnabled()) && !(stp3Label.isEnabled())) {
			JOptionPane.showMessageDialog(this,
					"TRIM.FaTE and EcoEffects databases do not have data that match",
					"No matched data in selected databases",
					JOptionPane.INFORMATION_MESSAGE);
			myParent.myEcoRiskObject.closeGUI();

		}

		// If "Do not analyze" was chosen in both steps 2b and 2c,
		// alert the user and close the GUI.
		if (noRecRB.isSelected() && noAddRecRB.isSelected()) {
			JOptionPane.showMessageDialog(this,
					"No matching method was selected. Program will terminate.",
					"User chose not to perform analysis",
					JOptionPane.INFORMATION_MESSAGE);
			myParent.myEcoRiskObject.closeGUI();
		}

		// Move to the panel of the method selected in step 2b.
		if (recAssistRB.isSelected()){
			myParent.setSelectedIndex(2);
		}

		if (allRecRB.isSelected()){
			myParent.setSelectedIndex(3);
		}
		
		// If only step 2c was selected go to its panel
		if (noRecRB.isSelected() && addRecAssistRB.isSelected()){
			myParent.setSelectedIndex(4);
		}

		// update the analysis type settings in the eco risk object
		updateEcoRisk();
	}

	/**
	 * Asks the user to confirm changing a loaded session. OK marks the EcoRiskObject unchanged and
	 * clears canAdvance; Cancel or closing the dialog changes nothing and only writes a log line
	 * when debug is on.
	 */
	private void okButtonLoadedObjectActions() {
		int n = JOptionPane.showConfirmDialog(this,
				"You Will Modify Your Session With This Action",
				"Change a Loaded Session",
				JOptionPane.OK_CANCEL_OPTION);

		if (n == JOptionPane.OK_OPTION) {
			if (debug) {
				UtilityBox.writeStringToFile("OK chosen!");
			}

			// mark the eco risk object as unchanged
			myParent.myEcoRiskObject.setChanged(false);

			// disable tab pane
			canAdvance = false;
		}
		else if (n==JOptionPane.CANCEL_OPTION) {
			if (debug) {
				UtilityBox.writeStringToFile("Cancel chosen!");
			}
		} else {
			if (debug) {
				UtilityBox.writeStringToFile("Nothing choosen!");
			}
		}
	}

	/**
	 * Disables and deselects the step 2b choices but, unlike setInitialValues, leaves the step 2b
	 * label enabled, so the availability check in doneButtonActions still counts step 2b as
	 * available.
	 */
	protected void grayOutStep2B() {
		recAssistRB.setEnabled(false);
		recAssistRB.setSelected(false);
		allRecRB.setEnabled(false);
		noRecRB.setEnabled(false);
	}

}
