/*
 * Differential equation term tagged with the equation ID that ODEModel.addTerm uses to group it.
 */
package gov.zenleza.ode;

import anl.ode_model.DifferentialEquationTerm;

public abstract class ODETerm extends DifferentialEquationTerm {
    Object equationID;
    String name;
    
    public ODETerm(Object eqID) {
        this.equationID = eqID;
    }
    
    Object getEquationID() {
        return this.equationID;
    }
    
    public String getName() {
        // Set once to the class name without its package; e.g. a.b.Decay gives Decay.
        if (name == null) {
            name = this.getClass().getName();
            name = name.substring(name.lastIndexOf('.')+1, name.length());
        }
        return name;
    }
    
}
