/*
 * Opens the GUI of each Monte Carlo analysis selected in the analysis panel, passing the GUI's
 * root object to each showGUI call.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.util.GUIObservable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action to show GUI for the selected Analysis */
final class OpenMonteCarloAction extends AbstractAction 
{
	OpenMonteCarloAction(OutdoorEnvironmentGUI outdoorEnvironmentGUI, String name)
	{
		super(name);
		this.gui = outdoorEnvironmentGUI;
	}

	/**
	 * Opens one GUI per selected item; every item must be a GUIObservable or the cast fails.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Array sel = gui.pnlAnalysis.getCurrentSelection();
		// An empty selection opens nothing. Items open in selection order.
		if (sel.size() != 0){
			for (int i = 0; i < sel.size(); ++ i){
				((GUIObservable)sel.at(i)).showGUI( gui.rootObject );
			}
		}
	}
	
	final OutdoorEnvironmentGUI gui;
}
