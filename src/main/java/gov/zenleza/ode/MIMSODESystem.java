/*
 * Adapts the solver base class to an ODEModel. The equation system starts empty and is filled
 * later through addEquation as modules register terms. Solver settings come from scenario
 * parameters. Each time the solver sets dependent-variable values, they are forwarded to the
 * owning model with the debug stream. initializeSolver must run before solving so the step limit,
 * tolerances and optional debug file are in place.
 */
package gov.zenleza.ode;

import anl.ode_model.ODESystem;

import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class MIMSODESystem extends ODESystem {
    /**
     * Owning model, which receives every dependent-variable update from
     * setDependentVariableValues.
     */
    ODEModel model;
    
    public MIMSODESystem(int methodFlags, ODEModel model) {
        super(methodFlags);
        this.model = model;
    }

    protected void buildEquations() {
        // Starts with no equations; ODEModel.addTerm later adds one equation per distinct equation
        // ID.
        setODESystem(new ArrayList()); /* empty  equation system*/
    }

    protected int getML() {
        return 0;
    }
    protected int getMU() {
        return 0;
    }
    
    protected void initializeSolver(Scenario scenario) throws Exception {
        List parmRefs = scenario.getParameterReferences();
        ParameterReference pRef = 
            ParameterReference.find("LSODE Max Steps", null, parmRefs);
        // The default of 50000 steps applies when the scenario has no "LSODE Max Steps" parameter;
        // a value of another type fails the cast and the exception propagates.
        int maxSteps  = 50000;
        if (pRef != null) maxSteps = 
            ((IntegerType.Value)pRef.getParameterValue()).getValue();
        setMaxSteps(maxSteps);
        pRef = ParameterReference.find("LSODE Relative Tolerance", null, parmRefs);
        // Each tolerance falls back to 0.0 both when its parameter is absent and when its value
        // cannot be read as a double.
        double rtol = 0.0;
        if (pRef != null) {
            try {
                rtol = ((DoubleType.Value)pRef.getParameterValue()).getValue();
            } catch (Exception ex) {
                rtol = 0.0;
            }
        }
        pRef = ParameterReference.find("LSODE Absolute Tolerance", null, parmRefs);
        double atol = 0.0;
        if (pRef != null) {
            try {
                atol = ((DoubleType.Value)pRef.getParameterValue()).getValue();
            } catch (Exception ex) {
                atol = 0.0;
            }
        }
        setTolerance(rtol, atol);
        pRef = ParameterReference.find("LSODE Debug File", null, parmRefs);
        // A null stream is passed on when no debug file parameter exists or the file cannot be
        // opened, so there is no debug output in those cases.
        PrintStream debugStream = null;
        if (pRef != null) {
            String filename = null;
            try {
                filename = ((StringType.Value)pRef.getParameterValue()).getValue();
            } catch (EvaluationException e) {
                DefaultUserInteractor.get().notifyOfException("Evaluation exception", e, 
                        UserInteractor.WARNING);
            }
            try {
                debugStream = new PrintStream(new FileOutputStream(filename));
            } catch (IOException e) {
                DefaultUserInteractor.get().notifyOfException("Unable to open debug file", e, 
                        UserInteractor.WARNING);
            }
        }
        setDebugStream(debugStream);
    }
    
    protected void setDependentVariableValues(double[] y, double time) {
        model.updateDependentVariables(y, time, getDebugStr());
    }
}
