/*
 * Coordinates ODE modules into one solver run. Modules add terms through addTerm, which groups
 * them by equation ID into equations registered with a lazily built MIMSODESystem and records each
 * ID's index. On each startProcess the target time comes from the scenario's TemporalController.
 * On the first step, where that time equals the start date, the solver is initialized, equations
 * are reordered and initial values are set. Every step updates parameters, solves to the scaled
 * elapsed time and hands the results back. All solver state is transient and is discarded in
 * cleanUp.
 */
package gov.zenleza.ode;

import anl.dias.core.Model;
import anl.dias.core.ModelState;
import anl.ode_model.ODESystem;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.predefined.temporalIterator.TemporalController;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ODEModel extends BaseDIASModule {
    private transient MIMSODESystem odeSystem;
    private transient Map equations;
    private transient ODEParameters parameters;
    /**
     * Maps each equation ID to its index in the solver's dependent-variable array;
     * reorderEquations replaces it wholesale.
     */
    private transient Map depVarMap;
    /**
     * Date of the last completed solve; while it is null, parameter updates start from baseTime.
     */
    private transient Date lastTime;
    private transient Date baseTime;
    private transient Date solveToTime;
    
    private static final long serialVersionUID = 1L;
    static Class temporalControllerClass;
    
    /**
     * Constructor takes the name to use for the MobjectIdentifier.
     * 
     * @param name -
     *            the name of this module for the MObjectIdentifier.
     */
    public ODEModel(String name) throws CloneNotSupportedException {
        super(name);
    }

    public ODEModel(String name, String description, List parameterReferences,
            String mObjectType, String processName) throws CloneNotSupportedException {
        super(name, description, parameterReferences, mObjectType, processName);
    }
    
    void addTerm(ODETerm term) {
        // Only the first term for an ID creates and registers a new equation; later terms with the
        // same ID are appended to the list already stored in equations.
        Object id = term.getEquationID();
        if (!getEquations().containsKey(id)) {
            List equation = new ArrayList();
            getEquations().put(id, equation);
            int idx = getODESystem().addEquation(equation, id);
            getDepVarMap().put(id, new Integer(idx));
        }
        ((List)getEquations().get(id)).add(term);
    }

    public void cleanUp(Execution execution) throws Exception {
        super.cleanUp(execution);
        if (getODEParameters() != null) getODEParameters().closeOpenSeriesParameters();
        getODESystem().cleanUp();
        // Nulling every transient field lets the next execution rebuild the solver, maps and
        // parameters from scratch.
        odeSystem = null;
        equations = null;
        parameters = null;
        depVarMap = null;
        lastTime = null;
        baseTime = null;
        solveToTime = null;
    }
    
    public ModelState createModelState(Model m, Execution execution) throws Exception {
        // Resetting lastTime makes the next run's first parameter update start at baseTime.
        lastTime = null;
        TemporalController tc = getTemporalController(execution.getScenario(true));
        baseTime = tc.getStartDate();
        return newModelState(m, null, execution);
    }
    
    protected abstract Object[] equationOrder();
    
    /** Get the base time for the ODE Model.
     * @return the base time
     */
    public Date getBaseTime() {
        return baseTime;
    }
    
    protected int getDepVarIndex(Object eqID) {
        // Returns -1 for an ID that has no registered equation.
        return getDepVarMap().containsKey(eqID) ? 
                ((Integer)getDepVarMap().get(eqID)).intValue() : -1;
    }
    
    private Map getDepVarMap() {
        if (depVarMap == null) depVarMap =  new HashMap();
        return depVarMap;
    }
    
    protected Map getEquations() {
        if (equations == null) equations = new HashMap();  
        return equations;
    }
    
    protected Date getLastTime() {
        return lastTime;
    }
    
    protected abstract int getMethodFlags();
    
    public ODEParameters getODEParameters() {
        return parameters;
    }
    
    public ODEParameters getODEParameters(Execution execution) {
        if (parameters == null) parameters = newParameters(execution); 
        return parameters;
    }
    
    public MIMSODESystem getODESystem() {
        if (odeSystem == null) odeSystem = new MIMSODESystem(getMethodFlags(), this);
        return odeSystem;
    }
    
    protected Date getSolveToTime() {
        return solveToTime;
    }
    
    private TemporalController getTemporalController(Scenario scenario) {
        // Returns the first scenario MObject whose class is a TemporalController, or null if there
        // is none; the Class object is looked up once and cached in the static field.
        Iterator i = scenario.getMObjects().iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if ((temporalControllerClass != null ? temporalControllerClass :
                (temporalControllerClass = classForName("gov.zenleza.mims.predefined.temporalIterator.TemporalController")))
                    .isAssignableFrom(obj.getClass()))
                return (TemporalController)obj;
        }
        return null;
    }
    
    protected abstract void initializeSolver(Execution execution) throws Exception;
    
    protected abstract ModelState newModelState(Model model, Object user, Execution execution);
    
    public abstract ODEParameters newParameters(Execution execution);
    
    protected void reorderEquations() {
        Map newDVM = new HashMap();
        Object[] preferedOrdering = equationOrder();
        // Example: preferred order [B, A] with current indexes A→0, B→1 gives order [1, 0] and the
        // new map B→0, A→1. Every ID in equationOrder must already be in depVarMap, or unboxing
        // its entry fails.
        int[] order = new int[depVarMap.size()];
        for (int i = 0; i < preferedOrdering.length; i++) {
            Object key = preferedOrdering[i];
            int curI = ((Integer)depVarMap.get(key)).intValue();
            order[i] = curI;
            newDVM.put(key, new Integer(i));
        }
        odeSystem.reorderEquations(order);
        depVarMap = newDVM;
    }
    
    protected abstract void setInitialDependentVariableValues();
    
    private void solveTo(Date time, ODEMasterModelState modelState) throws Exception {
        // parameters must already exist, created through getODEParameters(Execution). The update
        // window runs from the previous solve time, or from baseTime on the first step, to
        // solveToTime.
        parameters.update(modelState, baseTime, lastTime == null ? baseTime : lastTime, solveToTime);
        // Setup runs only on the step whose target equals the start date; initial values are set
        // after reordering, so any index read through getDepVarIndex already reflects the new
        // order.
        if (baseTime.equals(solveToTime)) {
            initializeSolver(modelState.getExecution());
            reorderEquations();
            setInitialDependentVariableValues();
        }
        // Elapsed milliseconds divided by timeScaleFactor; e.g. one day after baseTime with a
        // factor of 3,600,000 gives 24.0.
        double solveTo = (time.getTime() - baseTime.getTime()) / timeScaleFactor();
        getODESystem().solve(solveTo);
        lastTime = time;
        updateDependentVariables(getODESystem().getDependentVariables(), solveTo, odeSystem.getDebugStr());
    }
    
    public abstract double timeScaleFactor();
    
    public abstract void updateDependentVariables(double[] y, double time, PrintStream debugStr);
    
    public void startProcess(GeneralModelState modelState) throws Exception {
        ODEMasterModelState currentModelState = (ODEMasterModelState) modelState;
        // The target is the temporal controller's current time, shared with solveTo through the
        // solveToTime field.
        solveToTime = getTemporalController(modelState.getExecution().getScenario(true)).getCurrentTime();
        solveTo(solveToTime, currentModelState);
        ((ODEMasterModelState)modelState).updateDependentVariableParameters(
                ((ParameterSpecifier)modelState.getExecution()).getParameterReferences(), 
                getODEParameters(), 
                (solveToTime.getTime() - baseTime.getTime()) / timeScaleFactor(), 
                solveToTime);
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
