package gov.zenleza.mims.dias;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.module.BaseModuleGUI;
import gov.zenleza.mims.util.EditingInfo;

import javax.swing.JFrame;

/**
 *  Base class of a {@link DIASModule} GUI panel provided a
 *  frame to hold contained components for a module.
 *
 *
 *
 */

public class BaseDIASModuleGUI extends BaseModuleGUI {

	/**
	 * Constructor for the module that is associated with the GUI.
	 *
	 * @param module the model item this panel is associated with
	 * @param scenario the scenario which this module affects
	 * @param ei required and optional definitions of the module for a particular scenario
	 */
	public BaseDIASModuleGUI(BaseDIASModule module, Scenario scenario, EditingInfo ei) {
		// This constructor leaves the frame field untouched.
		super( module, scenario, ei );
	}

	/**
	 * Constructor for an execution that is associated with the GUI.
	 *
	 * @param frame the frame to which this GUI is embedded
	 * @param execution the execution to implement
	 * @param ei required and optional definitions of the module for a particular scenario
	 */

	public BaseDIASModuleGUI(JFrame frame, Execution execution, EditingInfo ei) {
	    super( execution, ei );
		// The frame is assigned only after the superclass constructor returns, so code run inside
		// that constructor sees it unset.
		this.frame = frame;
	}

}
