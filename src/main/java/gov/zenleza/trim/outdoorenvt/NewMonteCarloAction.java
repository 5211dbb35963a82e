/*
 * Asks for a name and, unless the prompt is cancelled or left blank, creates a Monte Carlo
 * analysis for the GUI's scenario. It adds the analysis through an addAnalysisCmd run by the
 * command processor, then makes it the scenario's current Monte Carlo analysis.
 */
package gov.zenleza.trim.outdoorenvt;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.fate.MonteCarloAnalysis;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Action to create a new Monte Carlo analysis */
final class NewMonteCarloAction extends AbstractAction 
{
	NewMonteCarloAction(OutdoorEnvironmentGUI outdoorEnvironmentGUI, String name)
	{
		super(name);
		this.gui = outdoorEnvironmentGUI;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The dialog is modal and parented to the GUI, so nothing below runs until the user
		// answers.
		String newName = JOptionPane.showInputDialog( gui,
								  "Enter name of new Analysis",
								  "New Analysis",
								  JOptionPane.PLAIN_MESSAGE );
		// Cancel (null) or a blank name stops here, before any analysis is created.
		if( newName == null || newName.trim().length()==0 ){
			//New Analysis has been canceled.
			return;
		}
		// The analysis is built against the scenario before the add command exists, so the command
		// receives a complete object. The name is passed as typed, without trimming.
		MonteCarloAnalysis monte = new MonteCarloAnalysis( newName, gui.scenario );
		// The 1 is the same argument the Monte Carlo delete and rename actions pass.
		gui.processor.executeNoException(
			    new AtomicCommand(gui.scenario,
			            "addAnalysisCmd",new Integer(1),monte),
			            "New Analysis",
						gui.cmdSource,
						gui.rootObject );

		// The new analysis becomes current only after the add command has been run through the
		// processor.
		gui.scenario.setCurrentMonteCarloAnalysis( monte );
	}

	/**
	 * The owning GUI, which supplies the scenario, processor, command source and root object.
	 */
	final OutdoorEnvironmentGUI gui;
}
