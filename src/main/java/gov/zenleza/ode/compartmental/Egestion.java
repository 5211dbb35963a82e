/*
 * Declares the biota and chemical parameters that egestion needs, builds one BiotaEgestionTerm for
 * either the prey or the predator equation, and logs that term's value each time the process
 * starts. In startProcess, the module takes the ODE parameters from the first ODEModel execution
 * in the scenario. It evaluates the term at the current simulation time and appends one formatted
 * line to the execution's standard output file. The execution's hasExecuted flag links successive
 * calls: while it is false, the log files are reset and a header is written, and it is set to true
 * at the end of every call.
 */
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
 * This ODEModule changes the concentration of toxics within a particular biota species
 * through egestion.
 * The default implementation assumes that egestion rate will alter the
 * concentration of chemicals in the biota due to the egestion of fecal matter (consisting
 * of undigested food and partially digested but egested chemical).
 * This process is implement by specifying a ODE equation in the
 * derivative chemical concentation of each biota compartement.
 */
public class Egestion extends ODEModule {

	private static final long serialVersionUID = -5033240201213878662L;

/**
 * Binds the module to objects of type "biota" under the process name "Egestion", using the default
 * parameter references.
 */
public Egestion(String name) throws CloneNotSupportedException {
        this(name, "", getInitialParameterReferences(), "biota", "Egestion");
    }

    public Egestion(String name, String description, List parameterReferences,
                                    String mObjectType, String processName)
            throws CloneNotSupportedException {
        super(name, description, parameterReferences, mObjectType, processName);
    }

    /**
     * Builds the ten parameter references. Concentration, weight coefficients, initial weight,
     * lipid fraction and assimilation efficiency are resolved on the "biota" object. The two
     * partition coefficients, Kow and Koc, are resolved on the "chemical" object.
     */
    private static List getInitialParameterReferences() {
        List result = new ArrayList();
        DoubleTimeSeriesGenericType Cb = new DoubleTimeSeriesGenericType("biota toxic concentration", StringUnits
                .create("gmol/g"));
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

        DoubleType Kow = new DoubleType("octonol water partition coefficient", "none");
        Kow.setDescription("Octonol water partition coefficient.");

        DoubleType fL = new DoubleType("lipid mass fraction", "none");
        fL.setDescription("lipid mass fraction for species.");

         DoubleType alpha_f = new DoubleType("food assimilation efficiency", "none");
        alpha_f.setDescription("Biota food assimilation efficiency.");

        DoubleType Koc = new DoubleType("organic carbon partitioning coefficient", "none");
        Koc.setDescription("organic carbon partitioning coefficient.");

      result.add(new ModuleParameterReferenceToMObject(Cb, null, true, "biota toxic concentration", true, false, true,
                "biota", null));
        result.add(new ModuleParameterReferenceToMObject(ab, null, true, "weight coefficient [a]", true, false,
                true, "biota", null));
        result.add(new ModuleParameterReferenceToMObject(bb, null, true, "weight coefficient [b]", true, false,
                true, "biota", null));
        result.add(new ModuleParameterReferenceToMObject(cb, null, true, "weight coefficient [c]", true, false,
                true, "biota", null));
        result.add(new ModuleParameterReferenceToMObject(db, null, true, "weight coefficient [d]", true, false,
                true, "biota", null));

        result.add(new ModuleParameterReferenceToMObject(W0, null, true, "initial weight", true, false,
                true, "biota", null));

        result.add(new ModuleParameterReferenceToMObject(Kow, null, true, "octonol water partition coefficient", true, false,
                true, "chemical", null));

        result.add(new ModuleParameterReferenceToMObject(fL, null, true, "lipid mass fraction", true, false,
                true, "biota", null));

        result.add(new ModuleParameterReferenceToMObject(alpha_f, null, true, "food assimilation efficiency", true, false,
                true, "biota", null));

        result.add(new ModuleParameterReferenceToMObject(Koc, null, true, "organic carbon partitioning coefficient", true, false,
                true, "chemical", null));

        return result;
    }

    public String getReadableClassName(boolean plural) {
    return plural
      ? "egestion"
      : "egestion";
    }

    /**
     * Create terms that the ODE solver will use to add an factor to the rate
     * of change equation
     * @param odeParms contains all the parameters for the simulation
     * @return a List of ODETerms which will generate an arrayList with 1 element
     */
  public List instantiateTerms(ODEParameters odeParms, MObject object) {
    List terms = new ArrayList();

    ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters)
      odeParms;

    ChemicalDispersionModelBiotaODEParamters biotaParms;
    String eqID;
    // An object without a "feeding" process is treated as prey, and one with it as predator. The
    // choice selects both the parameter set and the equation ID that the term is attached to.
    if (object.getProcess("feeding") == null) {
      biotaParms = parms.getPreyParms();
      eqID = "prey";
    }
    else {
      biotaParms = parms.getPredatorParms();
      eqID = "predator";
    }

    // Only one term is added, so startProcess can read it back with get(0).
    terms.add(new BiotaEgestionTerm(eqID, biotaParms.getE(), biotaParms.getCe()));

    return terms;
  }
	
	public void startProcess (GeneralModelState modelState) throws Exception {
      super.startProcess(modelState);
      Execution execution = modelState.getExecution();
      Module module = execution.getModule();  
    // Uses the first ODEModel execution found in the scenario; if there is none, get(0) throws
    // IndexOutOfBoundsException.
    List odeModelList = execution.getScenario(true).getExecutionsForModuleClass(ODEModel.class);
    Execution exec = (Execution) odeModelList.get(0);
    ODEModel model = (ODEModel) exec.getModule();
    // The execution's parent in the scenario hierarchy is the MObject that owns this process;
    // instantiateTerms needs it to choose prey or predator.
    MObject owner = (MObject)((HierarchicalParameterSpecifier)execution).getParent();
    List terms = instantiateTerms(model.getODEParameters(execution), owner);

      // Before the first run, the standard file paths are set for DIAS modules and the files are
      // cleared, so the log starts empty.
      if (! execution.getHasExecuted()) {
        //if execution has not been run yet set the path to standard output and error files in the state
        if (module instanceof BaseDIASModule) { 
          ((BaseDIASModule)module).setStandardFiles(execution);
        }

        
        if (! execution.getHasExecuted()) {
          // if module has executed before, then the files are left as is 
          execution.clearStandardOutputErrorFiles();
        }
      }
      // Both writers open in append mode, so each call adds to what earlier calls wrote.
      PrintWriter logWriter = new PrintWriter(new FileWriter(execution.getStandardOutputFile().getAbsolutePath(),true));
      PrintWriter errorWriter = new PrintWriter(new FileWriter(execution.getStandardErrorFile().getAbsolutePath(),true));
      // Simulation time is the number of milliseconds since the model's base time divided by
      // timeScaleFactor. For example, 7,200,000 ms elapsed with a factor of 3,600,000 gives a
      // solveTime of 2.0.
      Date curTime = SimulationUtilities.getSimulationManager().getCurrentTime();
      //get the time
      double solveTime = (curTime.getTime() - model.getBaseTime().getTime())/model.timeScaleFactor();
      // The column header is written only on the first call, because hasExecuted is set at the end
      // of the method.
      if(!execution.getHasExecuted()) {
        logWriter.println("Output log from " + getName());
        logWriter.println();
         logWriter.println("   Date            Time        Biota Egestion (gmol/hr)");
        logWriter.println("----------     ------------  ----------------------------");
      }

      SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd/yyyy");
      SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss zzz");
      // The pattern gives one integer digit, eight fraction digits and a two-digit exponent, so
      // 0.00123 formats as "1.23000000E-03".
      DecimalFormat decformat = new DecimalFormat("0.00000000E00");
      logWriter.print(sdf_date.format(curTime) + "     " + sdf_time.format(curTime));

      // The term is evaluated directly at solveTime with a null state array, rather than through
      // the solver.
      BiotaEgestionTerm term = (BiotaEgestionTerm) terms.get(0);
      double paramValue = term.evaluateTerm(null, solveTime);
      // Padding with spaces and then keeping the last 30 characters right-aligns the value in a
      // 30-character column under the header. A 14-character value such as "1.23000000E-03" gets
      // 16 leading spaces.
      String field = "                            "+decformat.format(paramValue);
      field = field.substring(field.length()-30);
      logWriter.print(field);
      logWriter.println();

      // flush the output/error files contents
      logWriter.close();
      errorWriter.close();
      // Marking the execution as executed makes later calls skip the file reset and header, so
      // each later time step appends one line.
      execution.setHasExecuted(true);
     
    }
}
