package gov.zenleza.ode;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.mobject.MObject;

import java.util.Iterator;
import java.util.List;

/**
 * Contributes terms to the scenario's ODE model. It does no work per time step; all solving
 * happens in ODEModel.startProcess.
 */
public abstract class ODEModule extends BaseDIASModule {
    transient ODEModel model;
    private static final long serialVersionUID = 1L;
    static Class odeModelClass;
    
    /**
     * Constructor takes the name to use for the MobjectIdentifier.
     * 
     * @param name -
     *            the name of this module for the MObjectIdentifier.
     */
    public ODEModule(String name) throws CloneNotSupportedException {
        super(name);
    }

    public ODEModule(String name, String description, List parameterReferences,
            String mObjectType, String processName) throws CloneNotSupportedException {
        super(name, description, parameterReferences, mObjectType, processName);
    }
    
    public void cleanUp(Execution execution) throws Exception {
        super.cleanUp(execution);
        model = null;
    }
    
    /**
     * Uses the first ODEModel execution in the scenario, so at least one must exist. Terms are
     * added in list order, so equation indices follow the first appearance of each equation ID.
     */
    public ModelState createModelState(Model m, Execution execution) throws Exception {
        ODEModelState ms = new ODEModelState(m, null, execution);
        MObject owner = (MObject)((HierarchicalParameterSpecifier)execution).getParent();
        List odeModelList = execution.getScenario(true)
            .getExecutionsForModuleClass((odeModelClass != null ? odeModelClass :
                (odeModelClass = classForName("gov.zenleza.ode.ODEModel"))));
        Execution exec = (Execution)odeModelList.get(0);
        model = (ODEModel)(exec.getModule());
        // The first module to run creates the model's ODEParameters; later modules reuse them.
        List terms = instantiateTerms(model.getODEParameters(execution), owner);
        ms.setODETerms(terms);
        Iterator termsI = terms.iterator();
        while (termsI.hasNext()) {
            model.addTerm((ODETerm)termsI.next());
        }
        return ms;
    }
    
    /** Instantiate the ODE terms for this module.
     * 
     * @param parameters - the ODE parameters of the ODE model
     * @param owner - the MObject owning this module's execution
     * @return the list of ODE terms
     */
    public abstract List instantiateTerms(ODEParameters parameters, MObject owner);
    
    public void startProcess(GeneralModelState modelState) throws Exception { }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
