/*
 * Module that shows up to ten time series as stacked JFreeChart line charts in one scrollable
 * window. createModelState closes any previous window and stores one PlotInfo per bound series as
 * the execution's momento. startProcess then either plots at once, when the series at list
 * position 1 already has more than one item, or sets plotAtCompletion so cleanUp plots while the
 * scenario is still executing. createPlot revisits every PlotInfo and calls updatePlot only for
 * series whose size changed and reached two points; updatePlot builds the frame on first use, adds
 * a chart the first time a series qualifies and afterwards signals the existing dataset to redraw.
 */
package gov.zenleza.mims.predefined.plot;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.JFreeChartPanel;
import com.jrefinery.chart.StandardXYItemRenderer;
import com.jrefinery.chart.XYPlot;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

public class TimeSeriesPlotter extends BaseDIASModule {

    static final long serialVersionUID = 1L;
    public static final String objectType = "Analysis";
    protected static final String baseTimeSeriesParameterName = "Time Series ";
    protected static final String windowTitleParameterName = "Window Title";
    private static final int minPlotPoints = 2;
    /**
     * The number of Time Series N inputs the constructor creates and createModelState expects; it
     * also sizes the bound-series array.
     */
    private static int maxSeriesCount = 10;
    
    /**
     * An instance field, so it is shared by every execution of this module; nothing in this class
     * sets it back to false once startProcess has set it.
     */
    private boolean plotAtCompletion = false;

    public TimeSeriesPlotter(String name) throws CloneNotSupportedException {
        this(name, "", new ArrayList(), objectType, "Plot Time Series", null);
    }

    public TimeSeriesPlotter(String name,
                             String description,
                             List parameterReferences,
                             String mObjectType,
                             String processName,
                             String catalogDir) throws CloneNotSupportedException {
        
        super(name, description, parameterReferences, mObjectType, processName);

        ArrayList defaultParameters = new ArrayList();

        // The title has a null default; updatePlot evaluates it only when it is set, and otherwise
        // uses the parent name plus " Time Series".
        defaultParameters.add(new ModuleParameterReference(
            new StringType("Window Title"), null, false, null, true, false, false));
        
        DoubleTimeSeriesGenericType series;
        ModuleParameterReferenceToMObject modPR;
        
        // Creates Time Series 1 to Time Series 10 with wildcard units; the third argument is true
        // only for the first, and the names must equal baseTimeSeriesParameterName plus the index
        // for createModelState to find them.
        for (int i = 1; i <= maxSeriesCount; i++) {
            
            String nameString = baseTimeSeriesParameterName + i;
            
            series = new DoubleTimeSeriesGenericType(
                nameString, StringUnits.create("*"));
            
            modPR = new ModuleParameterReferenceToMObject(
                series, null, (i == 1), "", true, false, false,
                      objectType, null);
            
            modPR.setLinkNameCheck(false);
            
            defaultParameters.add(modPR);
        }
        
        addParameterReferences(defaultParameters);
    }
    
    public Execution getExecution() throws CloneNotSupportedException {
        return new PlotExecution(this);
    }

    public ModelState createModelState(Model model,
                                       Execution scenarioExecution) throws Exception {
        
        PlotExecution plotScenarioExecution = 
            (PlotExecution) scenarioExecution;
        
        PlotFrame frame = plotScenarioExecution.getFrame();
        
        // A frame left from an earlier run is disposed so each model state starts with a new
        // window.
        if (frame != null) {
            frame.dispose();
            plotScenarioExecution.setFrame(null);
        }

        int boundSeriesCount = 0;
        ModuleParameterReference[] boundSeriesPRs = 
            new ModuleParameterReference[maxSeriesCount];
        
        for (int i = 1; i <= maxSeriesCount; i++) {
            
            ModuleParameterReference timeSeriesParamRef = 
                (ModuleParameterReference) ParameterReference.find(
                baseTimeSeriesParameterName + i, null, 
                scenarioExecution.getParameterReferences());
            
            // Each of the ten names must be present even when unbound; a missing one aborts with
            // an exception naming its index.
            if (timeSeriesParamRef == null) {
                throw new Exception("Input parameter not found for " + i);
            }
            
            // Only set references are kept, compacted in index order; with Time Series 2 and 5
            // set, boundSeriesCount is 2 and plotInfos[0] refers to Time Series 2.
            if (timeSeriesParamRef.isSet()) {
                boundSeriesPRs[boundSeriesCount++] = timeSeriesParamRef;
            }
        }

        PlotInfo[] plotInfos = new PlotInfo[boundSeriesCount];
        // The array is stored before it is filled; createPlot and the window listener read it back
        // as the momento, and each PlotInfo starts with lastItemCount 0 and no chart.
        plotScenarioExecution.setMomento(plotInfos);
        
        for (int i = 0; i < boundSeriesCount; i++) {

            PlotInfo info = new PlotInfo();
            info.inputPR = boundSeriesPRs[i];

            plotInfos[i] = info;
        }
        
        return new GeneralModelState(model, null, scenarioExecution);
    }

    public synchronized void startProcess(GeneralModelState modelState)
        throws Exception {

        if (plotAtCompletion) {
            return;
        }
        
        Execution scenarioExecution = modelState.getExecution();

        // Reads position 1 of the execution's reference list instead of looking up a name, and
        // uses that series' size to decide whether to plot now.
        ParameterReference timeSeriesParamRef = 
            (ParameterReference) 
            scenarioExecution.getParameterReferences().get(1);

        DoubleTimeSeriesValue ds = (DoubleTimeSeriesValue) 
            timeSeriesParamRef.getParameterValue();
        ds.open();
        int newItemCount = ds.size();
        ds.close();
        
        // Example: 3 items plot immediately; 0 or 1 item defers plotting to cleanUp.
        if (newItemCount > 1) {
            
            createPlot(scenarioExecution);
        }
        else {
            plotAtCompletion = true;
        }
            
    }

    public synchronized void cleanUp(Execution scenarioExecution) 
        throws Exception {
        
        // Plots only when deferral was chosen, the scenario is still executing, and
        // createModelState has stored a momento.
        if (plotAtCompletion && scenarioExecution.getScenario(true).isExecuting()) {
            
            PlotExecution plotScenarioExecution = (PlotExecution)
                scenarioExecution;
        
            if (plotScenarioExecution.getMomento() != null) {
                createPlot(scenarioExecution);
            }
        }
    }
    
    private synchronized void createPlot(Execution scenarioExecution) 
        throws Exception {
        
        PlotExecution plotScenarioExecution = (PlotExecution)
            scenarioExecution;
        
        int newItemCount;

        // Expects the momento to be the PlotInfo array from createModelState.
        PlotInfo[] plotInfos = (PlotInfo[]) plotScenarioExecution.getMomento();
        
        for (int i = 0; i < plotInfos.length; i++) {
            
            PlotInfo info = plotInfos[i];
          
            DoubleTimeSeriesValue ds = (DoubleTimeSeriesValue) 
                info.inputPR.getParameterValue();
            
            if (ds == null) {
                throw new Exception("No value for parameter " + 
                    info.inputPR);
            }
          
            ds.open();
            newItemCount = ds.size();
            
            // Unchanged series and series below minPlotPoints are skipped; sizes 0, 1 and 5 across
            // calls draw only at 5, and a later call that still sees 5 does nothing.
            if (info.lastItemCount != newItemCount) {
                
                if (newItemCount >= minPlotPoints) {
                    
                    updatePlot(i, info, ds, plotScenarioExecution,
                        plotInfos.length);
                }
            }
            
            // Each series is closed after its size check; updatePlot opens a newly charted series
            // once more for its dataset.
            ds.close();
        }
    }

    /**
     * Creates the window lazily for the first qualifying series, then either adds a new chart
     * panel or signals the existing dataset, and finally records the current size in
     * info.lastItemCount so createPlot can detect the next change.
     */
    protected void updatePlot(int dsIndex,
                              PlotInfo info,
                              DoubleTimeSeriesValue ds,
                              PlotExecution scenarioExecution,
                              int plotCount) throws Exception {
        
        boolean frameCreated = false;
        PlotFrame frame = scenarioExecution.getFrame();
        
        String title;
        
        if (frame == null) {
            
            ParameterReference windowTitlePR =
                ParameterReference.find(windowTitleParameterName, null, 
                scenarioExecution.getParameterReferences());
            
            // The window title comes from evaluating the Window Title parameter when it is set;
            // any failure while getting the evaluator or evaluating falls back to the parent's
            // name plus " Time Series", and an evaluator that was obtained is released either way.
            if (windowTitlePR != null && windowTitlePR.isSet()) {
                
                ParameterEvaluator parameterEvaluator = null;
                try {
                    parameterEvaluator = 
                        scenarioExecution.getParameterEvaluator();
                    title = (parameterEvaluator.eval(windowTitleParameterName)).toString();
                }
                catch (Exception e) {
                    title = scenarioExecution.getParent().getName() + " Time Series";
                }
                if (parameterEvaluator != null) {
                    parameterEvaluator.release();
                }
            }
            else {
                title = scenarioExecution.getParent().getName() + " Time Series";
            }
            
            frame = new PlotFrame(title, 
                scenarioExecution.getScenario(false));
            
            // Charts are stacked vertically in this Box inside a scroll pane; the Box is stored as
            // the execution's container so later charts can be appended.
            Box box = new Box(BoxLayout.Y_AXIS);

            frame.setContentPane(new JScrollPane(box, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
            
            scenarioExecution.setFrame(frame);
            scenarioExecution.setContainer(box);
            
            frameCreated = true;
            
            final PlotExecution execution = scenarioExecution;
            
            // When the user closes the window, the series wrapped by the first PlotInfo's dataset
            // is closed.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    PlotInfo[] infos = (PlotInfo[]) execution.getMomento();
                    if (infos[0].dataSet != null) {
                        infos[0].dataSet.serieses[0].close();
                    }
                }
            });
        }
        
        // A lastItemCount below two means this series has no chart yet, because the count is
        // recorded only after a chart is made; the series then gets its own single-series dataset
        // and chart.
        if (info.lastItemCount < minPlotPoints) {
            
            DoubleTimeSeriesValue[] serieses = new DoubleTimeSeriesValue[1];
            serieses[0] = ds;
                
            String[] names = new String[1];
            names[0] = info.inputPR.getProvidersReference().getParameterType().getName();
                
            try {
                // Opened once more for the dataset; if that fails the user is notified and the
                // method returns before lastItemCount changes, so the next size change tries
                // again, and a newly created frame is left unshown.
                serieses[0].open();  
            }
            catch (Exception e) {
               DefaultUserInteractor.get().notifyOfException(
                   "Failure to open DoubleTimeSeriesValue", e, UserInteractor.ERROR);
               return;
            }
                
            TimeSeriesDataSet dataSet = new TimeSeriesDataSet(serieses, names);
            info.dataSet = dataSet;
                
            // The time series chart is titled with the provider's parameter name, labels its Y
            // axis with the series units, and has no legend.
            JFreeChart chart = ChartFactory.createTimeSeriesChart(
                names[0], "Date (local)", 
                ((DoubleTimeSeriesType) info.inputPR.getProvidersReference().getParameterType()).getUnits().toString(),
                dataSet, false);
                
            info.chart = chart;
                
            ((XYPlot) chart.getPlot()).setXYItemRenderer(new StandardXYItemRenderer(3));
                
            // An 8-pixel spacer goes before every chart except the one that created the window.
            if (!frameCreated) {
                
                scenarioExecution.getContainer().add(
                    Box.createVerticalStrut(8));
            }
            
            scenarioExecution.getContainer().add(new JFreeChartPanel(chart));
        }
        else {
            
            // Existing chart: the dataset already wraps this series, so firing a change makes the
            // chart reread the larger size.
            info.dataSet.respondToChange();
        }
            
        // Example: a chart made at 5 items records 5; a later createPlot that sees 8 refreshes it
        // and records 8.
        info.lastItemCount = ds.size();
            
        // Only a newly created frame is packed and shown; charts added later go into the already
        // visible frame without repacking.
        if (frameCreated) {
            frame.pack();
            frame.setVisible(true);
        }
    }
    
    public String getReadableClassName(boolean isPlural) {
        return isPlural ? "Time Series Plotters" : "Time Series Plotter";
    }

    /**
     * Per bound series: its input reference, the size seen at the last plot update, and the chart
     * and dataset made for it.
     */
    class PlotInfo {
        int lastItemCount;
        ModuleParameterReference inputPR;
        JFreeChart chart;
        TimeSeriesDataSet dataSet;

        private PlotInfo() {}
    }
}
