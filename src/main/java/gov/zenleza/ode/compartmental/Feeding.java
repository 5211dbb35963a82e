package gov.zenleza.ode.compartmental;

import anl.dias.simulation.SimulationUtilities;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEModel;
import gov.zenleza.ode.ODEModule;
import gov.zenleza.ode.ODEParameters;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Module for the biota feeding process. Each startProcess call appends one row to the execution's
 * output log, holding the feeding term at the current simulation time.
 */
public class Feeding extends ODEModule {

	/**
	 * Constructor that sets the name of the module.
	 * 
	 * @param name
	 *            Name of the module
	 * @throws CloneNotSupportedException
	 *             if unable to clone the parameters
	 */
	public Feeding(String name) throws CloneNotSupportedException {
		// Binds the module to MObjects of type "biota" and to the process "Feeding", with an empty
		// description.
		this(name, "",     Feeding.getInitialParameterReferences(),
				"biota", "Feeding");
	}


	/**
	 * Constructor that specifies the name, description, and initial parameter
	 * references for the module.
	 * 
	 * @param name
	 *            Name of the module
	 * @param description
	 *            Description of the module
	 * @param parameterReferences
	 *            List of ModuleParameterReferenceToMObjects that specify the
	 *            parameters that this module changes.
	 * @throws CloneNotSupportedException
	 *             if unable to clone the parameters
	 */
	public Feeding(String name, String description, List parameterReferences, String mObjectType, String processName) throws CloneNotSupportedException {
		super(name, description, parameterReferences, mObjectType, processName);

	}
	
	/**
	 * Returns the initial parameter references for this model. For this
	 * module, they are:
	 * <ul>
	 * <li> biota toxic concentration </li>
	 * <li> weight coefficient [a] </li>
	 * <li> weight coefficient [b] </li>
	 * <li> weight coefficient [c] </li>
	 * <li> weight coefficient [d] </li>
	 * <li> initial weight </li>
	 * <li> food assimilation efficiency </li>
	 * </ul>
	 * 
	 * @return initial parameter references
	 */
	private static List getInitialParameterReferences() {
		// Every reference here points at the "biota" MObject type. Only the toxic concentration is
		// a time series; the rest are single values.
		ArrayList result = new ArrayList();

		// Create parameter types
		DoubleTimeSeriesGenericType Cb_prey = new DoubleTimeSeriesGenericType(
				"biota toxic concentration", StringUnits.create("gmol/g")); Cb_prey.setDescription("Prey toxin concetration");
		DoubleType ab = new DoubleType("weight coefficient[a]", "none"); ab.setDescription("Biota weight coefficient[a].");
		DoubleType bb = new DoubleType("weight coefficient[b]", "none"); bb.setDescription("Biota weight coefficient[b].");
		DoubleType cb = new DoubleType("weight coefficient[c]", "none"); cb.setDescription("Biota weight coefficient[c].");
		DoubleType db = new DoubleType("weight coefficient[d]", "none"); db.setDescription("Biota weight coefficient[d].");
		DoubleType W0 = new DoubleType("initial weight", "g"); W0.setDescription("Biota initial weight.");
		DoubleType alpha_f = new DoubleType("food assimilation efficiency", "none"); alpha_f.setDescription("Biota food assimilation efficiency.");

	

		result.add(new ModuleParameterReferenceToMObject(Cb_prey, null, true,
				"biota toxic concentration", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(ab, null, true,
				"weight coefficient [a]", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(bb, null, true,
				"weight coefficient [b]", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(cb, null, true,
				"weight coefficient [c]", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(db, null, true,
				"weight coefficient [d]", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(W0, null, true,
				"initial weight", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(alpha_f, null, true,
				"food assimilation efficiency", true, false, true,"biota", null));
		
		return result;
	}

	public String getReadableClassName(boolean plural) {
		// The singular and plural forms are the same string.
		return (plural ? "feeding" : "feeding");
	}
	
	/**
	 * instantiateTerms
	 *
	 * @param odeParms ODE parameters of the model
	 * @param object MObject the terms are created for
	 * @return List
	 */
	public List instantiateTerms(ODEParameters odeParms, MObject object) {
		List terms = new ArrayList();
		String eqID;
		ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters)odeParms;
		
		// An MObject with no "feeding" process is the prey, and one that has it is the predator.
		// The result only chooses which equation the term is added to.
		if (object.getProcess("feeding")== null){ //prey
			eqID = "prey";
		}
		else { //predator
			eqID = "predator";
		}
	     
		// Both branches build the term from the prey's Cb and the predator's F_p; only the target
		// equation differs.
		terms.add(new BiotaFeedingTerm(eqID, parms.getPreyParms().getCb(),
				                            parms.getPredatorParms().getF_p()));


		return terms;

	}
	
	/**
	 * startProcess
	 */
	public void startProcess(GeneralModelState modelState) throws Exception {

		super.startProcess(modelState);

		// Get the Execution and its Module
		Execution execution = modelState.getExecution();
		Module module = execution.getModule();

		// Get the ODE Model and its Execution
		List odeModelList;
		// The ODEModel Class object is looked up once and kept in a static field for later calls.
		if (oDEModelClass == null) {
			odeModelList = (execution.getScenario(true)
					.getExecutionsForModuleClass((oDEModelClass = classForName("gov.zenleza.ode.ODEModel"))));
		} else {
			odeModelList = (execution.getScenario(true)
					.getExecutionsForModuleClass(oDEModelClass));
		}

		// Uses the first ODEModel execution in the scenario. An empty list throws
		// IndexOutOfBoundsException here.
		Execution exec = (Execution) odeModelList.get(0);
		ODEModel model = (ODEModel) exec.getModule();

		// Get the MObject that owns the Execution for this sub-model. This
		// will become the target of the derivative terms.
		MObject owner = (MObject) ((HierarchicalParameterSpecifier) execution)
				.getParent();

		// Get the terms
		List terms = instantiateTerms(model.getODEParameters(execution), 
				owner);

		// Set the output and error log file
		if (!execution.getHasExecuted()) {
			// Standard files are assigned and cleared only before the first run, so later runs
			// append to the same files.
			if (module instanceof BaseDIASModule) {
				BaseDIASModule dmodule = (BaseDIASModule) module;
				dmodule.setStandardFiles(execution);

			}

			if (!execution.getHasExecuted()) {
				execution.clearStandardOutputErrorFiles();
			}
		}
		// The true flag opens the file for appending, so each run adds one row instead of
		// replacing the log.
		PrintWriter logWriter = new PrintWriter(new FileWriter(execution
				.getStandardOutputFile().getAbsolutePath(), true));
		PrintWriter errorWriter = new PrintWriter(new FileWriter(execution
				.getStandardErrorFile().getAbsolutePath(), true));

		Date curTime = SimulationUtilities.getSimulationManager()
				.getCurrentTime();
		
		// Elapsed time since the model base time, scaled by the model's time scale factor.
		double solveTime = (curTime.getTime() - model.getBaseTime().getTime())/model.timeScaleFactor();

		// The title and column headers are written once, on the first run.
		if (!execution.getHasExecuted()) {
			logWriter.println("Output log from " + this.getName());
			logWriter.println();
			
			//Log file header row
			logWriter.println("   Date            Time        Biota Feeding (gmol/hr) ");
			logWriter.println("----------     ------------  ----------------------------");
		}
 
		
		// Both formats use the default time zone; "zzz" prints its short name after the time.
		SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss zzz");
		// Eight decimals and at least two exponent digits, e.g. 0.000123 prints as 1.23000000E-04.
		DecimalFormat decformat = new DecimalFormat("0.00000000E00");
		
		logWriter.print(sdf_date.format(curTime) +"     "+ sdf_time.format(curTime));
	
		// Evaluate the feeding term and write it as a right-aligned field.
		double paramValue;

		for (int i = 0; i < terms.size(); i++) {

			BiotaFeedingTerm term = (BiotaFeedingTerm) terms.get(i);
			// The state vector is passed as null, so the term must compute from its parameters and
			// the time alone.
			paramValue = term
					.evaluateTerm(null, solveTime);
			// Padding with 28 spaces and keeping the last 30 characters right-aligns the value in
			// a 30-wide column; a 14-character value gets 16 leading spaces.
			String field =  "                            "+decformat.format(paramValue);
			
			field = field.substring(field.length() - 30);
			logWriter.print(field);
		}
	
		// Write the log and close files
		logWriter.println();
		logWriter.close();
		errorWriter.close();
		// Set only after the row is written. If anything above throws, the flag stays false, and
		// the next run clears the files and writes the header again.
		execution.setHasExecuted(true);
	}
	
	
	// Auxiliary method needed to support static Class dereference
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// A missing class becomes NoClassDefFoundError, so callers need not handle a checked
			// exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Static Class variable used to cache the result of previous class
	 * dereferences.
	 */
	static Class oDEModelClass;

	
	/**
	 * Keep this fixed so that serialized modules stay readable.
	 */
	private static final long serialVersionUID = -723805581491597121L;

}
