/*
 * Per-run execution state for the histogram module: it keeps the AIDA plotters opened for a run
 * and a momento flag that Histogram sets in startProcess and reads in cleanUp. When the status
 * moves away from COMPLETED while the scenario is no longer executing, setStatus hides every
 * tracked plotter, clears the list and resets the momento, so the next run starts with no plots
 * and no earlier decision.
 */
package gov.zenleza.mims.predefined.plot;

import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.module.Module;

import hep.aida.IPlotter;

import java.util.ArrayList;
import java.util.Iterator;

class AIDAExecution extends BasicExecution {

    static final long serialVersionUID = 1L;
    /**
     * Created lazily by addPlotter; transient, so the plotters are not serialized with the
     * execution.
     */
    private transient ArrayList plotters;
    private transient Object momento;

    AIDAExecution(Module module)
        throws CloneNotSupportedException {
        super(module);
    }
        
    void addPlotter(IPlotter plotter) {
        if (plotters == null) {
            plotters = new ArrayList();
        }
        plotters.add(plotter);
    }

    void setMomento(Object momento) {
        this.momento = momento;
    }
     
    Object getMomento() {
        return momento;
    }
    
    public synchronized void setStatus(int status) {
        
        int previousStatus = this.status;
        
        super.setStatus(status);
        
        // Hide the plots once a run has left the running state and the scenario is idle
        if (plotters != null && !plotters.isEmpty() &&
            previousStatus == COMPLETED &&
            status != COMPLETED && 
            !(getScenario(false).isExecuting())) {
            
            momento = null;
            for (Iterator it = plotters.iterator(); it.hasNext();) {
                ((IPlotter) it.next()).hide();
            }
            plotters.clear();
        }
    }
}
