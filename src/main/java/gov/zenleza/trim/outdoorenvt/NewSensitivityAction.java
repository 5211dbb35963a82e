/*
 * Asks for a name and, unless the prompt is cancelled or left blank, creates a sensitivity
 * analysis for the GUI's scenario. It adds the analysis through an addAnalysisCmd run by the
 * command processor, then makes it the scenario's current sensitivity analysis.
 */
package gov.zenleza.trim.outdoorenvt;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.fate.SensitivityAnalysis;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Action to create a new sensitivity analysis */
final class NewSensitivityAction extends AbstractAction 
{
	NewSensitivityAction(OutdoorEnvironmentGUI outdoorEnvironmentGUI, String name)
	{
		super(name);
		this.gui = outdoorEnvironmentGUI;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Cancel (null) or a blank name stops here, before any analysis is created.
		String newName = JOptionPane.showInputDialog(gui,
								  "Enter name of new Analysis",
								  "New Analysis",
								  JOptionPane.PLAIN_MESSAGE);
		if (newName==null || newName.trim().length()==0){
			//New Analysis has been canceled.
			return;
		}
		// The analysis is built against the scenario before the add command exists, so the command
		// receives a complete object. The name is passed as typed, without trimming.
		SensitivityAnalysis sens = new SensitivityAnalysis( newName, gui.scenario );
		// The 0 is the same argument the sensitivity-analysis delete and rename actions pass.
		gui.processor.executeNoException(
			    new AtomicCommand(gui.scenario,
			            "addAnalysisCmd",new Integer(0),sens),
			            "New Analysis",
						gui.cmdSource,
						gui.rootObject );
		// The new analysis becomes current only after the add command has been run through the
		// processor.
		gui.scenario.setCurrentSensitivityAnalysis( sens );
	}

	/**
	 * The owning GUI, which supplies the scenario, processor, command source and root object.
	 */
	final OutdoorEnvironmentGUI gui;
}
