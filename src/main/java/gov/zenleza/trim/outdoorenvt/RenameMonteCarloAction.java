/*
 * Renames the single Monte Carlo analysis selected in the analysis panel. It prompts for the new
 * name and runs a renameAnalysisCmd with the argument 1 through the command processor. A selection
 * of zero, or of more than one, is reported through the command source as an error instead.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Action to rename the selected Analysis */
final class RenameMonteCarloAction extends AbstractAction 
{
	RenameMonteCarloAction(OutdoorEnvironmentGUI outdoorEnvironmentGUI, String name)
	{
		super(name);
		
		this.gui = outdoorEnvironmentGUI;
	}

	/**
	 * Renames only when exactly one analysis is selected; otherwise the user is asked to select
	 * one.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Array sel = gui.pnlAnalysis.getCurrentSelection();
		// Exactly one item: only then is the prompt shown, so the command always targets
		// sel.at(0).
		if( sel.size() == 1 ){
			String newName = JOptionPane.showInputDialog(
			                gui,
			                "Enter new name of Analysis",
			                "Rename Analysis",
			                JOptionPane.PLAIN_MESSAGE);
			// Cancel returns null; a blank or whitespace-only name is treated the same way, and
			// nothing is executed.
			if( newName==null || newName.trim().length()==0 ){
				//Rename has been canceled.
			}else{
				// The 1 is the same argument the Monte Carlo add and delete actions pass, where
				// the sensitivity-analysis rename passes 0.
				gui.processor.executeNoException(
				                new AtomicCommand(gui.scenario,"renameAnalysisCmd",
				                                new Integer(1),sel.at(0),newName),
				                "Rename Analyses",
				                gui.cmdSource,
				                gui.rootObject );
			}

		} else if( sel.size() > 1 ){
			// Two or more items are selected; nothing is renamed.
			gui.cmdSource.notify(
			   "Select one Analysis",
			   "Only one analysis may be renamed at a time. Please select only one analysis from the list.",
			   CommandSource.ERROR );
		} else {
			// Reached only when the selection is empty.
			gui.cmdSource.notify(
			   "Select one Analysis",
			   "Please select only the analysis to be renamed from the list.",
			   CommandSource.ERROR );
		}
	}

	final OutdoorEnvironmentGUI gui;
}
