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
import gov.zenleza.mims.mobject.ParameterSource;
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
import java.util.Iterator;
import java.util.List;

/**
 * Module for toxic exchange across a biota's gills. Each startProcess call appends one row holding
 * the uptake and release terms at the current simulation time.
 */
public class GillUptakeRelease extends ODEModule {

	/**
	 * Constructor that sets the name of the module.
	 * 
	 * @param name
	 *            Name of the module
	 * @throws CloneNotSupportedException
	 *             if unable to clone the parameters
	 */
	public GillUptakeRelease(String name) throws CloneNotSupportedException {
		// Binds the module to the "biota-water interface" MObject type and to the process
		// "Uptake/Release".
		this(name, "",     GillUptakeRelease.getInitialParameterReferences(),
				"biota-water interface", "Uptake/Release");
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
	public GillUptakeRelease(String name, String description, List parameterReferences, String mObjectType, String processName) throws CloneNotSupportedException {
		super(name, description, parameterReferences, mObjectType, processName);

	}
	
	/**
	 * Returns the initial parameter references for this model. For this
	 * module, they are:
	 * <ul>
	 * <li> dynamic viscosity </li>
	 * <li> water toxic concentration </li>
	 * <li> molecular diffusivity in water </li>
	 * <li> biota toxic concentration</li>
	 * <li> weight coefficient [a] </li>
	 * <li> weight coefficient [b] </li>
	 * <li> weight coefficient [c] </li>
	 * <li> weight coefficient [d] </li>
	 * <li> initial weight </li>
	 * <li> surface area coefficient 1 </li>
	 * <li> surface area coefficient 2 </li>
	 * <li> hydraulic width coefficient 1 </li>
	 * <li> hydraulic width coefficient 2 </li>
	 * <li> density </li>
	 * </ul>
	 * 
	 * @return initial parameter references
	 */
	private static List getInitialParameterReferences() {
		// References span three MObject types: viscosity and water concentration come from
		// "water", diffusivity from "chemical", and the rest from "biota".
		ArrayList result = new ArrayList();

		// Create parameter types
		DoubleType uw = new DoubleType("dynamic viscosity", "g/cm s");
		uw.setDescription("dynamic viscosity of water.");
		DoubleTimeSeriesGenericType Cw = new DoubleTimeSeriesGenericType(
				"water toxic concentration", StringUnits.create("gmol/m^3"));
		Cw.setDescription("Concentration of toxic in water.");
		DoubleType Dow = new DoubleType("molecular diffusivity in water", "cm^2/s");
		Dow.setDescription("Molecular Diffusivity in water");
		
		
		DoubleTimeSeriesGenericType Cb = new DoubleTimeSeriesGenericType(
				"biota toxic concentration", StringUnits.create("gmol/g"));
		Cb.setDescription("Concentration of toxic in biota.");
		DoubleType ab = new DoubleType("weight coefficient[a]", "none");
		ab.setDescription("Biota weight coefficient[a].");
		DoubleType bb = new DoubleType("weight coefficient[b]", "none");
		bb.setDescription("Biota weight coefficient[b].");
		DoubleType cb = new DoubleType("weight coefficient[c]", "none");
		cb.setDescription("Biota weight coefficient[c].");
		DoubleType db = new DoubleType("weight coefficient[d]", "none");
		db.setDescription("Biota weight coefficient[d].");
		DoubleType W0 = new DoubleType("initial weight", "g");
		W0.setDescription("Biota initial weight.");
		DoubleType s1 = new DoubleType("surface area coefficient 1", "cm^2/g");
		s1.setDescription("Biota surface area coefficient 1.");
		DoubleType s2 = new DoubleType("surface area coefficient 2", "none");
		s2.setDescription("Biota surface area coefficient 2.");
		DoubleType rho1 = new DoubleType("hydraulic width coefficient 1",
				"cm/g");
		rho1.setDescription("Biota hydraulic width coefficient 1.");
		DoubleType rho2 = new DoubleType("hydraulic width coefficient 2",
				"none");
		rho2.setDescription("Biota hydraulic width coefficient 2.");
		DoubleType rhob = new DoubleType("density", "g/m^3");
		rhob.setDescription("biota density.");

		result.add(new ModuleParameterReferenceToMObject(uw, null, true,
				"dynamic viscosity", true, false, true,"water", null));
		result.add(new ModuleParameterReferenceToMObject(Cw, null, true,
				"water toxic concentration", true, false, true,"water", null));
		result.add(new ModuleParameterReferenceToMObject(Dow, null, true,
				"molecular diffusivity in water", true, false, true,"chemical", null));
		result.add(new ModuleParameterReferenceToMObject(Cb, null, true,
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
		result.add(new ModuleParameterReferenceToMObject(s1, null, true,
				"surface area coefficient 1", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(s2, null, true,
				"surface area coefficient 2", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(rho1, null, true,
				"hydraulic width coefficient 1", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(rho2, null, true,
				"hydraulic width coefficient 2", true, false, true,"biota", null));
		result.add(new ModuleParameterReferenceToMObject(rhob, null, true,
				"density", true, false, true,"biota", null));

		return result;
	}

	public String getReadableClassName(boolean plural) {
		// The singular and plural forms are the same string.
		return (plural ? "Gill uptake/release" : "Gill uptake/release");
	}
	
	/**
	 * instantiateTerms
	 *
	 * @param odeParms ODE parameters of the model
	 * @param object MObject the terms are created for
	 * @return List
	 */
	public List instantiateTerms(ODEParameters odeParms, MObject object) {
		//Types are the same for both predator & prey, but instances are not.
		ChemicalDispersionModelBiotaODEParamters biotaParms;
		
		List terms = new ArrayList();
		String eqID;
		ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters)odeParms;
		
		// The interface object is not the biota, so the biota is found among its parameter
		// sources. If no source has type "biota", mobj stays at the last source seen. With no
		// sources it stays null, and the getProcess call below throws NullPointerException.
		Iterator i = object.getParameterSources().iterator();
		MObject mobj = null; 
		while(i.hasNext()){ //Find the first parameter source of type 'biota'
			mobj = ((ParameterSource)i.next()).getSource();
			if (mobj.getType().equals("biota")) break; 
		}
		
		
		
		// A biota with no "feeding" process is the prey, otherwise the predator. This choice picks
		// both the parameter set and the equation the uptake term targets.
		if (mobj.getProcess("feeding")== null){ //prey
			biotaParms = parms.getPreyParms();
			eqID = "prey";
		}
		else { //predator
			biotaParms = parms.getPredatorParms();
			eqID = "predator";
		}
		
	     
		// Uptake goes to the biota's own equation. It must stay first, because startProcess casts
		// index 0 to BiotaUptakeViaGillsTerm.
		terms.add(new BiotaUptakeViaGillsTerm(eqID,  biotaParms.getKwb(),
	    		                                     biotaParms.getAbw(),
				                                     biotaParms.getHbw(),
				                                     parms.getCw(),
				                                     biotaParms.getCb(),
				                                     biotaParms.getRho_b()));
		
		// Release uses the same parameters but targets the "water" equation. It must stay at index
		// 1 for the cast in startProcess.
		terms.add(new BiotaReleaseViaGillsTerm("water", biotaParms.getKwb(),
				                                        biotaParms.getAbw(),
				                                        biotaParms.getHbw(),
                				                        parms.getCw(),
                				                        biotaParms.getCb(),
                				                        biotaParms.getRho_b()));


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
		List terms = instantiateTerms(model.getODEParameters(execution), owner);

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
		// This single instant dates the row and, through solveTime, is used to evaluate both
		// terms.
		Date curTime = SimulationUtilities.getSimulationManager()
				.getCurrentTime();
		
		// Elapsed time since the model base time, scaled by the model's time scale factor.
		double solveTime = (curTime.getTime() - model.getBaseTime().getTime())/model.timeScaleFactor();
		// Open the output log file and error file. The true
		// argument says to append to any existing file.
		PrintWriter logWriter = new PrintWriter(new FileWriter(execution
				.getStandardOutputFile().getAbsolutePath(), true));
		PrintWriter errorWriter = new PrintWriter(new FileWriter(execution
				.getStandardErrorFile().getAbsolutePath(), true));

		// The header is written once, on the first run. Its two value columns match the two
		// 30-wide fields printed below.
		if (!execution.getHasExecuted()) {
			logWriter.println("Output log from " + this.getName());
			logWriter.println();
			
			//Log file header row
			logWriter.println("   Date            Time       Uptake Via Gills (gmol/hr)   Release Via Gills (gmol/hr)");
			logWriter.println("----------     ------------  ----------------------------  ----------------------------");
		}
 
		
		SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss zzz");
		// Eight decimals and at least two exponent digits, e.g. 0.000123 prints as 1.23000000E-04.
		DecimalFormat decformat = new DecimalFormat("0.00000000E00");
		
		logWriter.print(sdf_date.format(curTime) +"     "+ sdf_time.format(curTime));
	
		// Evaluate the uptake and release terms and write each as a
		// right-aligned field.
		BiotaUptakeViaGillsTerm term = (BiotaUptakeViaGillsTerm) terms.get(0);
		// The state vector is passed as null, so the term must compute from its parameters and the
		// time alone.
		double paramValue = term.evaluateTerm(null, solveTime);
		String field =  "                            "+decformat.format(paramValue);
		
		// Keeping the last 30 characters of the 28-space padded value right-aligns it in a 30-wide
		// column.
		field = field.substring(field.length() - 30);
		logWriter.print(field);
		
		BiotaReleaseViaGillsTerm term1 = (BiotaReleaseViaGillsTerm) terms.get(1);
		double paramValue1 = term1.evaluateTerm(null, solveTime);
		String field1 =  "                            "+decformat.format(paramValue1);
		
		// This is the same right-alignment as the uptake field, so the release value lines up
		// under its header.
		field1 = field1.substring(field1.length() - 30);
		logWriter.print(field1);
	
		// Write the log and close files
		logWriter.println();
		logWriter.close();
		errorWriter.close();
		// Set only after the row is written. If anything above throws, the next run clears the
		// files and rewrites the header.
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
	private static final long serialVersionUID = 1396897839456342696L;

}
