/*
 * Simulates a chemical moving among four compartments (air, water, prey and predator) as an ODE
 * system whose solver state holds amounts rather than concentrations. initializeSolver configures
 * the LSODE solver from execution parameters, falling back to defaults.
 * setInitialDependentVariableValues multiplies each initial concentration by its compartment
 * volume or biomass. updateDependentVariables divides the solver's amounts back into
 * concentrations. startProcess appends one log row per call. The parameterLog list it writes from
 * is built only on the call made before the execution is marked as executed, so that call must
 * come first.
 */
package gov.zenleza.ode.compartmental;

import anl.dias.core.Model;
import anl.dias.core.ModelState;
import anl.dias.simulation.SimulationUtilities;
import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;
import anl.ode_model.ODESystem;
import anl.three_compartment_model.derived_parameters.KwbiODEDerivedParameter;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.module.UsesAutoSettable;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEModel;
import gov.zenleza.ode.ODEParameters;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Ties the generic ODEModel machinery to the four chemical compartments and supplies the solver
 * setup, the initial state and the per-step concentration update.
 */
public class ChemicalDispersionModule extends ODEModel implements
		UsesAutoSettable {

	private static final long serialVersionUID = 1L;
	/**
	 * Ordered list of ODEParameter objects whose values become the columns of the log. It is built
	 * once in startProcess and read on every later call, and being transient it is not serialized
	 * with the module.
	 */
	private transient ArrayList parameterLog;

	public ChemicalDispersionModule(String name)
			throws java.lang.CloneNotSupportedException {
		// Uses the default parameter references, an empty description, the "chemical" object type
		// and the process name "Chemical Dispersion".
		this(name, "", getInitialParameterReferences(), "chemical",
				"Chemical Dispersion");
	}

	public ChemicalDispersionModule(String name, String description,
			List parameterReferences, String mObjectType, String processName)
			throws java.lang.CloneNotSupportedException {
		super(name, description, parameterReferences, mObjectType, processName);
	}

	@Override
	protected Object[] equationOrder() {
		// Fixes the compartment names that getDepVarIndex looks up. The debug output in
		// updateDependentVariables reads y[0] to y[3] directly, so it expects exactly these four
		// entries.
		return new Object[] { "air", "water", "prey", "predator" };
	}

	/**
	 * Builds three initial-concentration inputs tied to the "chemical" object and four
	 * concentration time series tied to the "air", "water" and "biota" objects. Prey and predator
	 * both bind to "biota". It also adds four LSODE settings that initializeSolver later finds by
	 * these exact names.
	 */
	private static List getInitialParameterReferences() {
		ArrayList result = new ArrayList();
		DoubleType CaInitial = new DoubleType(
				"initial concentration for air compartment", "gmol/m^3");
		CaInitial.setDescription("initial air toxic concentration");
		DoubleType CwInitial = new DoubleType(
				"initial concentration for water compartment", "gmol/m^3");
		CwInitial.setDescription("initial water toxic concentration");
		DoubleType CbInitial = new DoubleType(
				"initial concentration for biota", "gmol/m^3");
		CbInitial.setDescription("initial biota toxic concentration");

		DoubleTimeSeriesGenericType Ca = new DoubleTimeSeriesGenericType(
				"air toxic concentration", StringUnits.create("gmol/m^3"));
		Ca.setDescription("Air toxic concentration");
		DoubleTimeSeriesGenericType Cw = new DoubleTimeSeriesGenericType(
				"water toxic concentration", StringUnits.create("gmol/m^3"));
		Cw.setDescription("Concentration of toxic in water.");
		DoubleTimeSeriesGenericType Cprey = new DoubleTimeSeriesGenericType(
				"prey biota toxic concentration", StringUnits.create("gmol/g"));
		Cprey.setDescription("Concentration of toxic in prey.");
		DoubleTimeSeriesGenericType Cpredator = new DoubleTimeSeriesGenericType(
				"predator biota toxic concentration",
				StringUnits.create("gmol/g"));
		Cpredator.setDescription("Concentration of toxic in predator.");

		IntegerType lsodeMaxSteps = new IntegerType("LSODE Max Steps");
		lsodeMaxSteps.setDescription("Maximum number of solver steps per time interval");
		DoubleType lsodeRelTol = new DoubleType("LSODE Relative Tolerance",
				"none");
		lsodeRelTol.setDescription("Relative Tolerance");
		DoubleType lsodeAbsTol = new DoubleType("LSODE Absolute Tolerance",
				"none");
		lsodeAbsTol.setDescription("Absolute Tolerance");
		StringType lsodeDebugFile = new StringType("LSODE Debug File");
		lsodeDebugFile.setDescription("Debug File");

		result.add(new ModuleParameterReferenceToMObject(CaInitial, null, true,
				"initial concentration for air compartment", true, false,
				false, "chemical", null));
		result.add(new ModuleParameterReferenceToMObject(CwInitial, null, true,
				"initial concentration for water compartment", true, false,
				false, "chemical", null));
		result.add(new ModuleParameterReferenceToMObject(CbInitial, null, true,
				"initial concentration for biota", true, false, false,
				"chemical", null));

		result.add(new ModuleParameterReferenceToMObject(Ca, null, true,
				"air toxic concentration", false, true, false, "air", null));
		result.add(new ModuleParameterReferenceToMObject(Cw, null, true,
				"water toxic concentration", false, true, false, "water", null));
		ModuleParameterReferenceToMObject ref = new ModuleParameterReferenceToMObject(
				Cprey, null, true, "prey toxic concentration", false, true,
				false, "biota", null);
		// Turns off link-name checking for both references that bind to the shared "biota" object
		// type.
		ref.setLinkNameCheck(false);
		result.add(ref);
		ModuleParameterReferenceToMObject ref1 = new ModuleParameterReferenceToMObject(
				Cpredator, null, true, "predator toxic concentration", false,
				true, false, "biota", null);
		ref1.setLinkNameCheck(false);
		result.add(ref1);
		
		result.add(new ModuleParameterReference(lsodeMaxSteps, null, true,
				"LSODE Max Steps", true, false, false));
		result.add(new ModuleParameterReference(lsodeRelTol, null, true,
				"LSODE Relative Tolerance", true, false, false));
		result.add(new ModuleParameterReference(lsodeAbsTol, null, true,
				"LSODE Absolute Tolerance", true, false, false));
		result.add(new ModuleParameterReference(lsodeDebugFile, null, false,
				"LSODE Debug File", true, false, false));


		return result;
	}

	protected int getMethodFlags() {
		return 12;
	}

	public String getReadableClassName(boolean plural) {
		return plural ? "Chemical Dispersion" : "Chemical Dispersion";
	}

	/**
	 * On the first call it points the execution at its standard files, clears them, builds
	 * parameterLog and writes the column header. Every call then appends one row with the
	 * simulation clock's date and time and each logged parameter evaluated at the elapsed model
	 * time.
	 */
	public void startProcess(GeneralModelState modelState) throws Exception {

		super.startProcess(modelState);

		Execution execution = modelState.getExecution();
		Module module = execution.getModule();
		if (!execution.getHasExecuted()) {
			if (module instanceof BaseDIASModule) {
				((BaseDIASModule) module).setStandardFiles(execution);
			}

			if (!execution.getHasExecuted()) {
				execution.clearStandardOutputErrorFiles();
			}

		}

		// Both files are opened with append set to true, so each call's row lands after the
		// earlier rows instead of replacing them.
		PrintWriter logWriter = new PrintWriter(new FileWriter(execution
				.getStandardOutputFile().getAbsolutePath(), true));
		PrintWriter errorWriter = new PrintWriter(new FileWriter(execution
				.getStandardErrorFile().getAbsolutePath(), true));
		Date curTime = SimulationUtilities.getSimulationManager()
				.getCurrentTime();

		if (!execution.getHasExecuted()) {

			parameterLog = new ArrayList();

			ChemicalDispersionModelODEParamters params = (ChemicalDispersionModelODEParamters) getODEParameters(execution);
			ChemicalDispersionModelBiotaODEParamters preyParms = params
					.getPreyParms();
			ChemicalDispersionModelBiotaODEParamters predParms = params
					.getPredatorParms();

			// The order of these adds sets the column order: indices 0 to 2 are shared air and
			// water terms, 3 to 16 alternate prey and predator, and 17 to 22 are the remaining
			// shared terms.
			parameterLog.add(params.getKaw());
			parameterLog.add(params.getKwa());
			parameterLog.add(params.getHaw());
			parameterLog.add(preyParms.getKwb());
			parameterLog.add(predParms.getKwb());
			parameterLog.add(preyParms.getHbw());
			parameterLog.add(predParms.getHbw());
			parameterLog.add(preyParms.getW());
			parameterLog.add(predParms.getW());
			parameterLog.add(preyParms.getAbw());
			parameterLog.add(predParms.getAbw());
			parameterLog.add(preyParms.getE());
			parameterLog.add(predParms.getE());
			parameterLog.add(preyParms.getF_p());
			parameterLog.add(predParms.getF_p());
			parameterLog.add(preyParms.getCe());
			parameterLog.add(predParms.getCe());

			parameterLog.add(params.getKg());
			parameterLog.add(params.getKw());
			parameterLog.add(params.getUa_star());
			parameterLog.add(params.getVa());
			parameterLog.add(params.getZ0());
			parameterLog.add(params.getL());

			// Suffix for each column name, with the same indices as parameterLog. Shared
			// parameters keep the empty string, so they get no "-prey" or "-pred" tag.
			String parameterSource[] = new String[parameterLog.size()];
			for (int i = 0; i < parameterSource.length; i++) {
				parameterSource[i] = "";
			}
			parameterSource[3] = "prey";
			parameterSource[4] = "pred";
			parameterSource[5] = "prey";
			parameterSource[6] = "pred";
			parameterSource[7] = "prey";
			parameterSource[8] = "pred";
			parameterSource[9] = "prey";
			parameterSource[10] = "pred";
			parameterSource[11] = "prey";
			parameterSource[12] = "pred";
			parameterSource[13] = "prey";
			parameterSource[14] = "pred";
			parameterSource[15] = "prey";
			parameterSource[16] = "pred";

			logWriter
					.println("Output log from " + getName());
			logWriter.println();
			logWriter.print("   Date            Time    ");

			for (int i = 0; i < parameterLog.size(); i++) {

				ODEParameter param = (ODEParameter) parameterLog.get(i);

				String pname = param.getName();
				if (parameterSource[i].length() > 0) {
					pname += ("-" + parameterSource[i]);
				}
				if (!param.getUnits().equals("none")) {
					pname += (" (" + param.getUnits() + ")");
				}
				// Centers each name in a 20-character column. For "Kaw", pad is (20-3)/2+1 = 9, so
				// the header is 9 spaces, the name, then trailing spaces, cut back to 20
				// characters.
				int pad = (20 - pname.length()) / 2 + 1;
				pname = "              ".substring(0, pad) + pname
						+ "          ";
				logWriter.print(pname.substring(0, 20));
				// A KwbiODEDerivedParameter gets four more header columns (hi, li, Vi and Ngzi).
				// They match the calculated values printed after its own value in each row.
				if (param instanceof KwbiODEDerivedParameter) {
					pname = "(" + parameterSource[i] + ")";
					logWriter.print("       hi-" + pname + "    "
							+ "       li-" + pname + "    " + "       Vi-"
							+ pname + "    " + "      Ngzi-" + pname
							+ "   ");
				}
			}

			logWriter.println();
			logWriter.print("----------     ------------");
			// Writes one divider per logged parameter plus eight more, for the extra columns
			// written after KwbiODEDerivedParameter entries.
			for (int i = 0; i < parameterLog.size() + 8; i++) {
				logWriter.print("  ------------------");
			}

			logWriter.println();

		}

		// Turns elapsed milliseconds into model hours. For example, 90 minutes after the base time
		// gives 5,400,000 / 3,600,000 = 1.5.
		double solveTime = (curTime.getTime() - ((ODEModel) this)
				.getBaseTime().getTime())
				/ timeScaleFactor();

		SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss zzz");

		DecimalFormat decformatE = new DecimalFormat("0.00000000E00");
		DecimalFormat decformat0 = new DecimalFormat("#,###,###,##0.000000");
		DecimalFormat decformat1 = new DecimalFormat("###,###,###,##0.0000");
		DecimalFormat decformat2 = new DecimalFormat("#,###,###,###,##0.00");
		DecimalFormat decformat3 = new DecimalFormat("###,###,###,###,##0");

		logWriter.print(sdf_date.format(curTime) + "     "
				+ sdf_time.format(curTime));

		Iterator it = parameterLog.iterator();
		while (it.hasNext()) {

			ODEParameter param = (ODEParameter) it.next();

			double paramValue = param.getValue(solveTime);
			String field = "                    ";
			// Picks a format by magnitude, then right-aligns the result by prefixing 20 spaces and
			// keeping the last 20 characters. Zero and negative values fall below 1e-6 and so
			// print in scientific form. A value of 0.5 prints as "0.500000".
			if (paramValue < 1.0e-6) {
				field += decformatE.format(paramValue);
			} else if (paramValue < 1.0e8) {
				field += decformat0.format(paramValue);
			} else if (paramValue < 1.0e10) {
				field += decformat1.format(paramValue);
			} else if (paramValue < 1.0e12) {
				field += decformat2.format(paramValue);
			} else {
				field += decformat3.format(paramValue);
			}
			field = field.substring(field.length() - 20);
			logWriter.print(field);
			// After its own value, a Kwbi parameter prints each value from getCalculatedValues at
			// the same time, each in its own 20-character field.
			if (param instanceof KwbiODEDerivedParameter) {
				List list = ((KwbiODEDerivedParameter) param)
						.getCalculatedValues(solveTime);
				for (Iterator i = list.iterator(); i.hasNext();) {
					double val = (Double) i.next();
					field = "                   " + decformat0.format(val);
					logWriter.print(field.substring(field.length() - 20));
				}
			}
		}

		logWriter.println();
		logWriter.close();
		errorWriter.close();

		// Later calls see this flag, skip the file setup and header, and only append a value row.
		execution.setHasExecuted(true);

	}

	/**
	 * Reads the LSODE settings by name from the execution's parameter references. Max steps
	 * defaults to 50000 when its reference is absent. Relative and absolute tolerance default to 0
	 * and 10 when absent or unreadable.
	 */
	protected void initializeSolver(Execution execution) throws Exception {

		List parmRefs = ((ParameterSpecifier) execution)
				.getParameterReferences();
		ParameterReference pRef = ParameterReference.find("LSODE Max Steps",
				null, parmRefs);
		int maxSteps = pRef == null ? 50000 : ((IntegerType.Value) pRef
				.getParameterValue()).getValue();

		((ODESystem) getODESystem()).setMaxSteps(maxSteps);

		pRef = ParameterReference.find("LSODE Relative Tolerance", null,
				parmRefs);
		double rtol = 0f;
		if (pRef != null) {
			try {
				rtol = ((DoubleType.Value) pRef.getParameterValue()).getValue();
			} catch (Exception ex) {
				rtol = 0f;
			}
		}
		pRef = ParameterReference.find("LSODE Absolute Tolerance", null,
				parmRefs);
		double atol = 10f;
		if (pRef != null) {
			try {
				atol = ((DoubleType.Value) pRef.getParameterValue()).getValue();
			} catch (Exception ex) {
				atol = 10f;
			}
		}
		((ODESystem) getODESystem()).setTolerance(rtol, atol);


		pRef = ParameterReference.find("LSODE Debug File", null, parmRefs);
		// With no debug-file reference, any debug stream is cleared. A null value returns without
		// changing whatever stream the solver already holds.
		if (pRef == null) {
			((ODESystem) getODESystem()).setDebugStream(null);
		} else {
			PrintStream debugStr = null;
			String filename = null;
			try {
				StringType.Value val = (StringType.Value) pRef
						.getParameterValue();
				if (val == null) {
					return;
				}
				filename = val.getValue();
			} catch (EvaluationException e) {
				DefaultUserInteractor.get().notifyOfException(
						"Unable to open LSODE debug file", e, UserInteractor.WARNING);
				((ODESystem) getODESystem()).setDebugStream(null);
				return;
			}

			try {
				// FileOutputStream is opened without append, so each initialization overwrites the
				// named debug file.
				debugStr = new PrintStream(new FileOutputStream(filename));
			} catch (Exception e) {
				DefaultUserInteractor.get().notifyOfException(
						"Unable to open LSODE debug file", e, UserInteractor.WARNING);
				((ODESystem) getODESystem()).setDebugStream(null);
				return;
			}
			((ODESystem) getODESystem()).setDebugStream(debugStr);
		}
	}

	protected ModelState newModelState(Model model, Object momento,
			Execution execution) {
		return new ChemicalDispersionModelState(model, momento, execution);
	}

	public ODEParameters newParameters(Execution execution) {
		// Passing timeScaleFactor makes the parameters work in hours, the same scale used for
		// solveTime.
		return new ChemicalDispersionModelODEParamters(execution,
				timeScaleFactor());
	}

	/**
	 * Initial concentrations come from the chemical object's references and default to 0 when
	 * absent or unreadable. Both biota use the single biota value. A compartment whose index is -1
	 * is skipped. For example, 2 gmol/m^3 in air with Va = 1000 m^3 gives an initial amount of
	 * 2000 gmol.
	 */
	protected void setInitialDependentVariableValues() {
		int airIdx = getDepVarIndex("air");
		int waterIdx = getDepVarIndex("water");
		int predatorIdx = getDepVarIndex("predator");
		int preyIdx = getDepVarIndex("prey");

		ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) getODEParameters();
		ChemicalDispersionModelBiotaODEParamters preyParms = parms
				.getPreyParms();
		ChemicalDispersionModelBiotaODEParamters predParms = parms
				.getPredatorParms();


		List chemParms = ((ParameterSpecifier) parms.getChem())
				.getParameterReferences();
		ParameterReference pRef = ParameterReference.find(
				"initial concentration for air compartment", null, chemParms);
		double initAirConc = 0.0f;
		if (pRef != null) {
			try {
				initAirConc = ((DoubleType.Value) pRef.getParameterValue())
						.getValue();
			} catch (Exception ex) {
				initAirConc = 0.0f;
			}
		}
		pRef = ParameterReference.find(
				"initial concentration for water compartment", null, chemParms);
		double initWaterConc = 0.0f;
		if (pRef != null) {
			try {
				initWaterConc = ((DoubleType.Value) pRef.getParameterValue())
						.getValue();
			} catch (Exception ex) {
				initWaterConc = 0.0f;
			}
		}
		pRef = ParameterReference.find("initial concentration for biota", null,
				chemParms);
		double initBiotaConc = 0.0f;
		if (pRef != null) {
			try {
				initBiotaConc = ((DoubleType.Value) pRef.getParameterValue())
						.getValue();
			} catch (Exception ex) {
				initBiotaConc = 0.0f;
			}
		}

		// dependent variables hold amounts: concentration times volume or biomass
		if (airIdx != -1) {
			((ODESystem) getODESystem()).setDependentVariable(airIdx,
					initAirConc * parms.getVa().getValue(0.0f));
		}
		if (waterIdx != -1) {
			((ODESystem) getODESystem()).setDependentVariable(waterIdx,
					initWaterConc * parms.getVw().getValue(0.0f));
		}
		if (predatorIdx != -1) {
			((ODESystem) getODESystem()).setDependentVariable(
					predatorIdx,
					initBiotaConc
							* ((ODEDerivedParameter) predParms.getW())
									.getValue(0.0f));
		}
		if (preyIdx != -1) {
			((ODESystem) getODESystem()).setDependentVariable(preyIdx,
					initBiotaConc
							* ((ODEDerivedParameter) preyParms.getW())
									.getValue(0.0f));
		}

	}

	// milliseconds per hour
	public double timeScaleFactor() {
		return 3600d * 1000d;

	}


	/**
	 * Undoes the scaling done at initialization by dividing each solver amount by its volume or
	 * biomass at the current time and storing the result as that compartment's concentration. For
	 * example, an air amount of 2000 with Va = 1000 gives Ca = 2. A zero divisor produces Infinity
	 * or NaN rather than an exception.
	 */
	public void updateDependentVariables(double[] y, double time,
			PrintStream debugStr) {
		int airIdx = getDepVarIndex("air");
		int waterIdx = getDepVarIndex("water");
		int predatorIdx = getDepVarIndex("predator");
		int preyIdx = getDepVarIndex("prey");

		ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) getODEParameters();
		ChemicalDispersionModelBiotaODEParamters preyParms = parms
				.getPreyParms();
		ChemicalDispersionModelBiotaODEParamters predParms = parms
				.getPredatorParms();

		if (null != debugStr) {
			debugStr.println(time + "\tVa\t"
					+ parms.getVa().getValue(time) + "\tVw\t"
					+ parms.getVw().getValue(time) + "\tVpred\t"
					+ ((ODEDerivedParameter) predParms.getW()).getValue(time) + "\tVprey\t"
					+ ((ODEDerivedParameter) preyParms.getW()).getValue(time));
		}

		if (airIdx != -1) {
			parms.getCa().setValue(
					y[airIdx] / parms.getVa().getValue(time));
		}
		if (waterIdx != -1) {
			parms.getCw().setValue(
					y[waterIdx] / parms.getVw().getValue(time));
		}
		if (predatorIdx != -1) {
			predParms.getCb().setValue(
					y[predatorIdx]
							/ ((ODEDerivedParameter) predParms.getW()).getValue(time));
		}
		if (preyIdx != -1) {
			preyParms.getCb().setValue(
					y[preyIdx]
							/ ((ODEDerivedParameter) preyParms.getW()).getValue(time));
		}

		if (null != debugStr) {
			// Prints the first four solver entries by position, not by compartment index, followed
			// by the four concentrations just stored.
			debugStr.println("y:\t" + time + "\t" + y[0] + "\t" + y[1] + "\t"
					+ y[2] + "\t" + y[3]);
			debugStr.println("(Ca,Cw,Cpred,Cprey)\t" + time + "\t"
					+ ((ODEConstantParameter) parms.getCa()).getValue(time)
					+ "\t"
					+ ((ODEConstantParameter) parms.getCw()).getValue(time)
					+ "\t"
					+ ((ODEConstantParameter) predParms.getCb()).getValue(time)
					+ "\t"
					+ ((ODEConstantParameter) preyParms.getCb()).getValue(time));
		}

	}
}
