/*
 * Per-run execution state for TimeSeriesPlotter: the frame holding its charts, the Box container
 * inside it to which chart panels are appended, and a momento holding the PlotInfo array built in
 * createModelState. setStatus disposes the frame and drops the momento when the status moves away
 * from COMPLETED while the scenario is not executing, so a later run builds a new window.
 */
package gov.zenleza.mims.predefined.plot;

import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.module.Module;

import java.awt.Container;

class PlotExecution extends BasicExecution {

    static final long serialVersionUID = 1L;
    private transient PlotFrame frame;
    private transient Object momento;
    private transient Container container;
    
    PlotExecution(Module module)
        throws CloneNotSupportedException {
        super(module);
    }
        
    void setFrame(PlotFrame frame) {
        this.frame = frame;
    }
    
    PlotFrame getFrame() {
        return frame;
    }

    void setMomento(Object momento) {
        this.momento = momento;
    }
     
    Object getMomento() {
        return momento;
    }
    
    void setContainer(Container container) {
        this.container = container;
    }
    
    Container getContainer() {
        return container;
    }

    public synchronized void setStatus(int status) {
        
        int previousStatus = this.status;
        
        super.setStatus(status);
        
        // Close the plot window once a run has left the running state and the scenario is idle
        if (frame != null && 
            previousStatus == COMPLETED &&
            status != COMPLETED && 
            !(getScenario(false).isExecuting())) {
            
            frame.dispose();
            frame = null;
            momento = null;
        }
    }
}
