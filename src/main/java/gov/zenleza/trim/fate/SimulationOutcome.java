package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.IOException;
import java.io.Serializable;

import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Class that stores all the warnings and errors for a simulation executed
 * through TRiM.FaTE
 */
public class SimulationOutcome
extends GUIObservable implements Serializable { 

	static final long serialVersionUID = 1L;  
	
	/**
	 * messages and names are parallel lists. Entry i of each belongs to the i-th simulation added,
	 * and the index arguments below count from 0 in that order.
	 */
	protected Array  messages = new Array(); //of Pairs (MA,MA)
	protected Array  names = new Array(); //of simulation names
	/**
	 * Both are null until the first addSimulation call. After that they point at the newest
	 * simulation's accumulators.
	 */
	public MessageAccumulator currentErr = null;
	public MessageAccumulator currentWarn = null;	
	private JProgressBar progressBar = null;
	private int totalExpectedRuns = 0;
	
	//allow this class to route Simulation errors to various GUI components
	//value of SIMULATION_ADDED indicates that the simulation name was added
	//value of SIMULATION_CHANGED indicates that a summary has been added
	//to one of the simulationSummaries
	static public final int SIMULATION_ADDED = 10;
	static public final int SIMULATION_CHANGED = 11;
	//values for type passed to writeRunMessagesToFile 
	static public final int ERRORS = 90;
	static public final int WARNINGS = 91;
	static public final int FAILED = 100;  
	static public final int SUCCESS = 102;
	static public final String FAILED_STR = "Failed";
	static public final String WARNING_STR = "Warnings";
	static public final String SUCCESS_STR = "Successful";
	
	/**
	 * Constructor
	 */	
	public SimulationOutcome(String name) { 
		super(name);
	}
	
	/**
	 * method to notify that the messageAccumulator has changed (because a new item
	 * was added and this needs to be sent to the GUIs
	 */
	public void addMessage(int type,String title,String msg) { 
		// Type 2 means error and type 1 means warning. Other types only notify. Types 1 or 2
		// before any addSimulation call hit a null accumulator.
		if (type == 2) {
			currentErr.add(title, msg);
		} else if (type == 1) {
			currentWarn.add(title, msg);
		}
		notifyObservers(SIMULATION_CHANGED);
	}
	
	/**
	 * method to notify that a new summary has been added
	 */
	public void addSimulation(String simName) {
		// New accumulators replace the current ones, so later messages go to this simulation, not
		// the previous one.
		currentErr = new MessageAccumulator(2);
		currentWarn = new MessageAccumulator(1);
		messages.add(new Pair(currentErr,currentWarn));
		names.add(simName);
		if (progressBar != null) {
			final JProgressBar pb = progressBar;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The value counts runs started before this one, while the text includes this
					// one. Starting the second of 3 gives value 1 and text "2 of 3".
					int size = names.size();
					pb.setValue(size-1);
					pb.setString(
							new StringBuffer().append(String.valueOf(size))
					 .append(" of " ).append(totalExpectedRuns).toString()); 
				}
			});
		}
		notifyObservers(SIMULATION_ADDED);
	}
	
	/**
	 * Utility method to get out if the run has errors or warnings
	 */
	public String getResultForRun(int index) { 
		Pair p = (Pair)messages.at(index);
		// Errors take precedence, so a run with both errors and warnings reports Failed.
		if (((MessageAccumulator)p.first).haveMessages()) {
			return FAILED_STR;
		} else { 
	  		if (((MessageAccumulator)p.second).haveMessages()) {
			  return WARNING_STR;
	  		}
	  		return SUCCESS_STR;
		} 
	}
	
	/**
	 * Utility method to get out if the run has just errors
	 */
	public boolean doesRunHaveErrors(int index) {
		Pair p = (Pair)messages.at(index);
		if (((MessageAccumulator)p.first).haveMessages()) {
			return true;
		} else {  
	  		return false;
		}
	}
	
	/**
	 * Utility method to get out if the run has any warnings
	 */
	public boolean doesRunHaveWarnings(int index) {
		Pair p = (Pair)messages.at(index);
		if (((MessageAccumulator)p.second).haveMessages()) {
			return true;
		} else {  
	  		return false;
		}
	}
	
	/**
	 * Utility method to get the error messages in a string array
	 * given the index, if they exist; null otherwise.
	 */
	public String[] getErrorsForRun(int index) {
		String[] retval = null;
		Pair p = (Pair)messages.at(index);
		MessageAccumulator ma = (MessageAccumulator)p.first;
  		if (ma.haveMessages()) {
  			int count = ma.getMessageCt();
		  	retval = new String[count];
		  	// The array order matches the accumulator's message order.
		  	for(int i=count-1; i>=0; i--) {
            retval[i]=ma.getMessage(i);
          }
          return retval;
  		}
  		return retval;
	}
	
	/**
	 * Utility method to get the warning messages in a string array
	 * given the index, if they exist; null otherwise.
	 */
	public String[] getWarningsForRun(int index) {
		String[] retval = null;
		Pair p = (Pair)messages.at(index);
		MessageAccumulator ma = (MessageAccumulator)p.second;
  		if (ma.haveMessages()) {
  			int count = ma.getMessageCt();
	  		retval = new String[count];  
	  		for(int i=count-1; i>=0; i--) {
	  			retval[i]=ma.getMessage(i);  
	  		}
	  		return retval;
  		}
  		return retval;
	}
 
	/**
	* Parent implementation.
	*/
	public String getReadableClassName( boolean plural ) {
		return new StringBuffer().append("Simulation Outcome").append((plural ? "s" : "")).toString();
	}
   
	/**
	* Parent implementation
	*/
	public String primaryGUIClassName() {
		return "SimulationOutcomeGUI";
	}
	
	/**
	 * Utility method to store the progress bar object
	 */
	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	
	/**
	 * Utility method to store the provided number of runs
	 */
	public void setTotalExpectedRuns(int numRuns) {
		totalExpectedRuns = numRuns;
	}
	
	/**
	 * Utility method to display the simulation outcome
	 * in the TRIM desktop
	 */
	public void showOutcome() {
		SimulationOutcomeGUI outcomeGUI = new SimulationOutcomeGUI(this);
		MainGUI.addDesktopComponent(outcomeGUI, JLayeredPane.DEFAULT_LAYER);
	}
	
	/**
	 * Method to write out detailed messages for the specified run to
	 * disk in the given file. 
	 */
	public void writeRunMessagesToFile(int index, String filename,int type) throws IOException { 
		Pair p = (Pair)messages.at(index);
		MessageAccumulator ma = null;
		// Any type other than ERRORS or WARNINGS writes nothing.
		if (type == ERRORS) {
			ma = (MessageAccumulator)p.first; 
		} else if (type == WARNINGS) {
			ma = (MessageAccumulator)p.second; 
		}
		if (ma != null) {
			ma.saveSummaries(filename); 
		}
	}

	/**
	 * Print the results of the run to System.out, errors to System.err
	 */
	public boolean printResultsForRun(int index) {
		System.out.println(this.getResultForRun(index));
		String[] errors = getErrorsForRun(index);
		String[] warnings = getWarningsForRun(index); 
		// Warnings are printed only when there are no errors. Returns true when the run had
		// errors.
		if (errors != null && errors.length > 0) {
			for (int i = 0, size = errors.length; i < size; i++) { 
				System.err.println(errors[i]);
			}
		} else if (warnings != null && warnings.length > 0) {
			for (int i = 0, size = warnings.length; i < size; i++) { 
				System.out.println(warnings[i]);
			}
		}  
		return doesRunHaveErrors(index);
	} 
}
