/*
 * Window for time series charts that observes its scenario and disposes itself when that scenario
 * sends a notification of type -5.
 */
package gov.zenleza.mims.predefined.plot;

import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.Frame;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;

/**
 * @see TimeSeriesPlotter
 */
class PlotFrame extends Frame implements GUIObserver {
    
    static final long serialVersionUID = 1L;
    private Scenario scenario;

    PlotFrame(String title, Scenario scenario) {
        super(title);
        this.scenario = scenario;
        
        // This registration ties the frame's lifetime to the scenario notifications handled in
        // update.
        scenario.addObserver(this);
    }

    /**
     * Overrides <code>handleCloseRequest</code> in <code>Frame</code> 
     * to only dispose this frame.
     */
    protected void handleCloseRequest() {
        dispose();
    }
    
    public void update(GUIObservable observable, int type, Object arg) {
        
        if (observable == scenario &&
            type == -5) {
            handleCloseRequest();
        }
    }
}
