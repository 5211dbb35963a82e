/*
 * Makes the one analysis selected in the GUI's analysis panel the scenario's current Monte Carlo
 * analysis. Otherwise it shows an error through the GUI's command source.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.fate.MonteCarloAnalysis;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action to make the selected Analysis the current one */
final class CurrentMonteCarloAction extends AbstractAction 
{
	CurrentMonteCarloAction(OutdoorEnvironmentGUI outdoorEnvironmentGUI, String name)
	{
		super(name);
		this.gui = outdoorEnvironmentGUI;
	}

	/**
	 * Only a single selection can become current; zero or several selections just notify the user.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The selection is read each time the action fires, so it reflects the panel as it is at
		// that moment.
		Array sel = gui.pnlAnalysis.getCurrentSelection();
		if( sel.size() == 1 ){
			// The selection must hold MonteCarloAnalysis objects here, or the cast throws
			// ClassCastException.
			gui.scenario.setCurrentMonteCarloAnalysis(
					(MonteCarloAnalysis)sel.at(0) );

		} else if( sel.size() > 1 ){
			gui.cmdSource.notify(
			   "Select one Analysis",
			   "Only one analysis may be current at a time. Please select only one analysis from the list.",
			   CommandSource.ERROR );
		} else {
			gui.cmdSource.notify(
			   "Select one Analysis",
			   "Please select the analysis from the list.",
			   CommandSource.ERROR );
		}
		
	}

	/**
	 * Set once by the constructor, it gives the action the analysis panel, the scenario and the
	 * command source of one window.
	 */
	final OutdoorEnvironmentGUI gui;
}
