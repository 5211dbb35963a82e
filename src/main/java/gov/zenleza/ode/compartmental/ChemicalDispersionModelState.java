/*
 * Records a chemical's concentration in air, water, predator and prey compartments at each solver
 * step and writes it back to the scenario's time-series parameters. The constructor sorts the
 * scenario objects into the four compartments. getInitialValues then seeds each history list with
 * the start date and the chemical's initial concentrations. Each later call to
 * updateDependentVariableParameters appends one date, plus one value for each present compartment.
 * It then either appends the newest value to an in-memory series, or rewrites each file-backed
 * series in full as a tab-separated table sorted by date. For each compartment that is written,
 * its concentration list must line up with dates index by index.
 */
package gov.zenleza.ode.compartmental;

import anl.dias.core.Model;
import anl.ode_model.ODEConstantParameter;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileValue;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesInMemoryValue;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.predefined.temporalIterator.TemporalController;
import gov.zenleza.ode.ODEMasterModelState;
import gov.zenleza.ode.ODEParameters;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ChemicalDispersionModelState extends ODEMasterModelState {
	/**
	 * Holds one entry per time point: the start date first, then each solveToTime. Index i matches
	 * index i of every written concentration list.
	 */
	private List dates = new ArrayList();
	private List airConcentration = new ArrayList();
	private List waterConcentration = new ArrayList();
	private List predatorConcentration = new ArrayList();
	private List preyConcentration = new ArrayList();
	/**
	 * The constructor finds these compartments by type. Any of them stays null if the scenario
	 * lacks it, and then its history only ever holds the initial value and is never written.
	 */
	MObject air;
	MObject water;
	MObject predator;
	MObject prey;

	public ChemicalDispersionModelState(Model model, Object momento,
	    Execution execution) {
		super(model, momento, execution);
		Iterator mobjs = execution.getScenario(true).getMObjects().iterator();
		while (mobjs.hasNext()) {
			MObject mobj = (MObject) mobjs.next();
			// intern() makes the == comparisons against the string literals below compare
			// contents.
			String type = mobj.getType().intern();
			if (type == "air") {
				air = mobj;
			} else if (type == "water") {
				water = mobj;
			} else if (type == "biota") {
      			// A biota object with a "feeding" process becomes the predator and any other biota
      			// becomes the prey. If there are several of a kind, the last one in iteration
      			// order wins.
      			if (mobj.getProcess("feeding") != null) {
      				predator = mobj;
      			} else {
      				prey = mobj;
      			}
      		}
    	}
	}

	private void determineParameterType(ParameterReference parm,
	    List values, Map parmFiles, Date solveToTime) {
		Object parameterValue = parm.getParameterValue();
		ParameterType parmType = parm.getParameterType();
		// When a time-series-typed parameter has no value of its own, the configured value of its
		// type is used instead. For a reference, that type is taken from the end of the provider
		// chain.
		if (parameterValue == null && parmType instanceof DoubleTimeSeriesGenericType) {
			if (parm.isParameterAReference()) {
				ParameterReference source = parm.getProvidersReference();
				while (source.isParameterAReference()) {
					source = source.getProvidersReference();
        		}
     			parmType = source.getParameterType();
			}
			parameterValue = ((DoubleTimeSeriesGenericType)parmType).getConfiguredValue();
		}
		// An in-memory series receives only the newest value, stamped with solveToTime, so values
		// must not be empty.
		if (parameterValue instanceof DoubleTimeSeriesInMemoryValue) {
			((DoubleTimeSeriesInMemoryValue)parameterValue).append(solveToTime, (Double)values.get(values.size()-1));
		} else if (parameterValue instanceof DoubleTimeSeriesFromDelimitedTextFileValue) {
			String fileName = ((DoubleTimeSeriesFromDelimitedTextFileValue)parameterValue).getEvaluatedFilename();
			// Several parameters may share one file. Each gets a [value, history] pair under that
			// file name so the caller can write them as columns of one table.
			if (! parmFiles.containsKey(fileName)) {
				parmFiles.put(fileName, new ArrayList());
			}
			List data = new ArrayList();
			data.add(parameterValue);
			// The history list itself is stored, so it already includes the value just appended by
			// the caller.
			data.add(values);
			((List)parmFiles.get(fileName)).add(data);
		}
	}

	/* (non-Javadoc)
	 * @see gov.zenleza.ode.ODEMasterModelState#getInitialValues(gov.zenleza.mims.cse.scenario.Execution)
	 * get initial values for air, water and biota compartments by getting the right parameter refs.
	 */
	public void getInitialValues(Execution execution) {
		Iterator mobjs = execution.getScenario(true).getMObjects().iterator();
		MObject chem = null;
		while (mobjs.hasNext()) {
			MObject mobj = (MObject) mobjs.next();
			String type = mobj.getType().intern();
			// Only the first "chemical" object is used. Its parameter references hold the initial
			// concentrations.
			if (type == "chemical") {
				chem = mobj;
				break;
			}
    	}
    	TemporalController tc = getTemporalController(execution.getScenario(true));
    	// The start date becomes dates[0], matching the index-0 entries added below.
    	dates.add(tc.getStartDate());
		List parameterReferences = ((ParameterSpecifier)chem).getParameterReferences();
		// Any failure, such as a missing parameter or a value that is not a DoubleType.Value,
		// falls back to 0.0. This way each list still gets its index-0 entry.
		try {
			ParameterReference p = ParameterReference.find("initial concentration for air compartment", null, parameterReferences);
  			airConcentration.add(new Double(((DoubleType.Value)p.getParameterValue()).getValue()));
		} catch (Exception ex) {
			airConcentration.add(new Double(0.0));
		}
		try {
			ParameterReference p = ParameterReference.find("initial concentration for water compartment", null, parameterReferences);
  			waterConcentration.add(new Double(((DoubleType.Value)p.getParameterValue()).getValue()));
		} catch (Exception ex) {
			waterConcentration.add(new Double(0.0));
		}
		try {
			ParameterReference p = ParameterReference.find("initial concentration for biota", null, parameterReferences);
  			predatorConcentration.add(new Double(((DoubleType.Value)p.getParameterValue()).getValue()));
  			// Predator and prey both start from the same biota value.
  			preyConcentration.add(new Double(((DoubleType.Value)p.getParameterValue()).getValue()));
		} catch (Exception ex) {
			predatorConcentration.add(new Double(0.0));
			preyConcentration.add(new Double(0.0));
		}
	}

	/**
	 * Holds the Class object, loaded by name on first use and reused afterwards.
	 */
	static Class temporalControllerClass;
	private TemporalController getTemporalController(Scenario scenario) {
		Iterator i = scenario.getMObjects().iterator();
		while (i.hasNext()) {
			Object obj = i.next();
			// Returns the first scenario object whose class is TemporalController or a subclass of
			// it, or null when none matches.
			if ((temporalControllerClass == null ? (temporalControllerClass = classForName("gov.zenleza.mims.predefined.temporalIterator.TemporalController")) : temporalControllerClass).isAssignableFrom(obj.getClass())) {
				return (TemporalController)obj;
			}
    	}
		return null;
	}

	/** identify the air, water, and biota concentrations and place the concentrations from the parms passed in
	 * into these concentration variables.
	 */
	public void updateDependentVariableParameters(List parameterReferences,
	    ODEParameters parameters, double time, Date solveToTime) {
		ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters)parameters;
		ChemicalDispersionModelBiotaODEParamters preyParms = parms.getPreyParms();
		ChemicalDispersionModelBiotaODEParamters predParms = parms.getPredatorParms();
		// Each concentration is read at the given time from the solver parameters. Predator and
		// prey values come from their own biota parameter sets.
		double airConc = ((ODEConstantParameter)parms.getCa()).getValue(time);
		double waterConc = ((ODEConstantParameter)parms.getCw()).getValue(time);
		double predatorConc = ((ODEConstantParameter)predParms.getCb()).getValue(time);
		double preyConc = ((ODEConstantParameter)preyParms.getCb()).getValue(time);
		// Is built fresh on each call, so files are regrouped and rewritten every step.
		Map parmFiles = new HashMap();
		// The date is appended before any compartment check, so it is recorded even when a
		// compartment is absent.
		dates.add(solveToTime);
		if (air != null) {
  			airConcentration.add(new Double(airConc));
  			ParameterReference pAirConc = ParameterReference.find("air toxic concentration", null,((ParameterSpecifier)air).getParameterReferences());
  			determineParameterType(pAirConc, airConcentration, parmFiles, solveToTime);
		}
		if (water != null) {
  			waterConcentration.add(new Double(waterConc));
  			ParameterReference pWaterConc = ParameterReference.find("water toxic concentration", null,((ParameterSpecifier)water).getParameterReferences());
  			determineParameterType(pWaterConc, waterConcentration, parmFiles, solveToTime);
		}
		if (predator != null) {
  			predatorConcentration.add(new Double(predatorConc));
  			ParameterReference pPredConc = ParameterReference.find("biota toxic concentration", null,((ParameterSpecifier)predator).getParameterReferences());
  			determineParameterType(pPredConc, predatorConcentration, parmFiles, solveToTime);
		}
		if (prey != null) {
  			preyConcentration.add(new Double(preyConc));
  			// Predator and prey both look up "biota toxic concentration", each on its own object.
  			ParameterReference pPreyConc = ParameterReference.find("biota toxic concentration", null,((ParameterSpecifier)prey).getParameterReferences());
  			determineParameterType(pPreyConc, preyConcentration, parmFiles, solveToTime);
		}
// parmFiles maps each filename to a list of 2 element lists. The first
// element in the 2 element list is a DoubleTimeSeriesFromDelimitedTextFileValue and
// the second element in the 2 element list is a list of values that is implicitly
// correlated with the dates list and that need to be added to a file.
// For each file build a table keyed by date where each entry is the list of
// concentration values for that date, one per column, and write it out
		Iterator i = parmFiles.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			String fileName = (String)e.getKey(); // key is the filename
			List parametersForThisFile = (List)e.getValue();
			// TreeMap keeps rows in ascending date order, whatever order the dates were added in.
			Map table = new TreeMap();
			Iterator di = dates.iterator();
			String dateLabel = null;
			String dateFormat = null;
// construct the table initialized with empty lists so that we can walk each list concurrently by date
			while (di.hasNext()) {
				table.put(di.next(), new ArrayList());
			}
			Iterator li = parametersForThisFile.iterator();
			List columnHeadings = new ArrayList();
			while (li.hasNext()) {
				List data = (List)li.next();
				DoubleTimeSeriesFromDelimitedTextFileValue parm = (DoubleTimeSeriesFromDelimitedTextFileValue)data.get(0);
				// The date label and format come from the first parameter grouped under this file.
				// The settings of later parameters in the same file are ignored.
				if (dateLabel == null) {
					dateLabel = parm.getDateLabel();
					dateFormat = parm.getDateFormat();
				}
				parm.getDateFormat();
				List values = (List)data.get(1);
				columnHeadings.add(parm.getValueLabel());
				di = dates.iterator();
				Iterator vi = values.iterator();
				// Walks values and dates in step. For example, with dates [t0, t1] and an air
				// history [0.0, 2.5], row t0 gains 0.0 and row t1 gains 2.5. Columns appear in the
				// order the parameters were grouped.
				while (vi.hasNext()) {
					Date d = (Date)di.next();
					Double v = (Double)vi.next();
					((List)table.get(d)).add(v);
				}
			}
			try {
				// Each call overwrites the file with the whole history up to this step.
				PrintStream out = new PrintStream(new FileOutputStream(fileName));
				out.print(dateLabel);
				Iterator chi = columnHeadings.iterator();
				while (chi.hasNext()) {
					out.print("\t");
					out.print((String)chi.next());
				}
				out.println();
				Iterator ti = table.entrySet().iterator();
				// Each row is the date in the parameter's format, followed by a tab and a value
				// for each column.
				DateFormat df = new SimpleDateFormat(dateFormat);
				while (ti.hasNext()) {
					Map.Entry te = (Map.Entry)ti.next();
					Date d = (Date)te.getKey();
					List data = (List)te.getValue();
					out.print(df.format(d));
					li = data.iterator();
					while (li.hasNext()) {
						out.print("\t");
						out.print(((Double)li.next()).toString());
					}
					out.println();
				}
				out.close();
			} catch (Exception ex)  {
				System.out.println("Cannot open file:".concat(String.valueOf(String.valueOf(fileName))));
				ex.printStackTrace(System.out);
			}
		}
  	}

	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
	 * caller needs no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
