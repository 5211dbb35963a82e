package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.ScenarioGUI;

import java.awt.EventQueue;

/**
 * Any Command or GUI action that might affect the GUI can call
 * VisualStateUpdater.noteUpdateRequired() if an update might be needed. The update
 * is a repaint of all Tables followed by a check of the ready-to-run state of all
 * executions. At most one update request is queued on the event thread at a time.
 *
 */
public class VisualStateUpdater {

	private static boolean requestQueued = false; 

	/**
	 * Calls made while an update is already queued are merged into it. This method and
	 * noteRequestHandled lock the class, so the flag stays consistent.
	 */
	public synchronized static void noteUpdateRequired() {
		if (requestQueued == false) {
			requestQueued = true;
			EventQueue.invokeLater(
					new Runnable() {
						public void run() {
							Table.repaintAll();
							ScenarioGUI.checkReadyToRunForAllExecutions();
							// Cleared only after both steps, so calls made during the update queue
							// nothing new.
							noteRequestHandled();
						}
					} 
					);
			}
	}


	private synchronized static void noteRequestHandled() {
		requestQueued = false;
	}
}
