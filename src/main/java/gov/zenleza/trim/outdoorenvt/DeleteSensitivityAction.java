/*
 * Deletes every analysis selected in the analysis panel. It builds one deleteAnalysisCmd per
 * selected item, each with the argument 0, and runs them as a single composite command through the
 * GUI's command processor, with the GUI's command source and root object.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CompositeCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action to delete the selected sensitivity analyses */
final class DeleteSensitivityAction extends AbstractAction 
{
	DeleteSensitivityAction(OutdoorEnvironmentGUI outdoorEnvironmentGUI, String name)
	{
		super(name);
		this.gui = outdoorEnvironmentGUI;
		 compCmds = new Array();
	}

	public void actionPerformed(ActionEvent e)
	{
		// An empty selection creates no command.
		Array sel = gui.pnlAnalysis.getCurrentSelection();
		if (sel.size() != 0 ){
			// The field is reused on every invocation, so it is emptied first to drop commands
			// from the previous delete.
			compCmds.clear();
			for (int i = 0; i < sel.size(); i++){
				// Each selected object gets its own atomic command. The 0 is the argument
				// NewSensitivityAction passes to addAnalysisCmd, and DeleteMonteCarloAction passes
				// 1 here instead.
				compCmds.add(new AtomicCommand(gui.scenario,
									"deleteAnalysisCmd",
									new Integer( 0 ),
									sel.at(i)));
			}
			// All deletions go through as one composite command.
			gui.processor.executeNoException(
								new CompositeCommand(compCmds),
			                    "Delete Analyses",
								gui.cmdSource,
								gui.rootObject );
		}
	}

	final OutdoorEnvironmentGUI gui;
	/**
	 * Holds the commands of the latest delete; it is cleared and refilled on each run.
	 */
	Array compCmds;
}
