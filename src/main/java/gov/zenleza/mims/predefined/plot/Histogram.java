/*
 * Module that draws histograms of up to four numeric series with AIDA. The constructor declares a
 * bin-count parameter, a tiling flag that defaults to true, and four series inputs. startProcess
 * plots at once when Series 1 already has more than one value and records that choice as a Boolean
 * momento on the AIDAExecution; otherwise cleanUp plots later while the scenario is still
 * executing. plot gathers the series that hold values, sizes each histogram range from the data,
 * and either tiles them in one plotter or opens one plotter per series.
 */
package gov.zenleza.mims.predefined.plot;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.units.StringUnits;

import hep.aida.IHistogram1D;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.ref.HistogramFactory;

import jas.aida.JASAnalysisFactory;

import java.util.ArrayList;
import java.util.List;

public class Histogram extends BaseDIASModule {

    static final long serialVersionUID = 1L;
    protected static final String SERIES_NAME_BASE = "Series ";
    protected static final String BIN_COUNT = "Number of Bins";
    protected static final String TILE_PLOTS = "Tile Histograms?";
    protected static final int MAX_SERIES_COUNT = 4;
    public static final String objectType = "Analysis";

    public Histogram(String name) throws CloneNotSupportedException {
        this(name, "", new ArrayList(), objectType, "Plot Histogram", null);
    }

    public Histogram(String name,
                     String description,
                     List parameterReferences,
                     String mObjectType,
                     String processName,
                     String catalogDir) throws CloneNotSupportedException {
        
        super(name, description, parameterReferences, mObjectType, processName);

        ArrayList defaultParameters = new ArrayList();
        
        // The bin count is declared without a value; plot supplies 20 as the fallback through
        // getValueOrDefault and also uses 20 for a negative count.
        defaultParameters.add(new ModuleParameterReference(
            new IntegerType(BIN_COUNT), null, false, "", 
            true, false, false));
        
        ModuleParameterReference paramRef1 = new ModuleParameterReference(
            new BooleanType(TILE_PLOTS), null, false, "", true, 
            false, false);
        paramRef1.getParameterType().setDescription(
            "Indicates if the plots should appear in the same screen.");
        BooleanType.Value value1 = new BooleanType.Value(true);
        paramRef1.setParameterValue(value1, false);
        defaultParameters.add(paramRef1);
        
        DoubleSeriesGenericType seriesType;
        ModuleParameterReferenceToMObject dsModPR;

        // Builds inputs named Series 1 to Series 4 with wildcard units; the third constructor
        // argument is true only for the first, and plot and startProcess look them up by these
        // exact names.
        for (int i = 1; i <= MAX_SERIES_COUNT; i++) {
            
            seriesType = new DoubleSeriesGenericType(
                new StringBuffer()
                   .append(SERIES_NAME_BASE)
                   .append(i).toString(),
                   StringUnits.create("*"));
            
            dsModPR = new ModuleParameterReferenceToMObject(
                seriesType, null, (i == 1), "", true, false, false,
                "*", null);
            
            dsModPR.setLinkNameCheck(false);
            
            defaultParameters.add(dsModPR);
        }
        
        addParameterReferences(defaultParameters);
    }
    
    /**
     * Returns an AIDAExecution so startProcess, cleanUp and plot can cast the execution to reach
     * the plotter list and the momento.
     */
    public Execution getExecution() throws CloneNotSupportedException {
        return new AIDAExecution(this);
    }

    public ModelState createModelState(Model model,
                                       Execution scenarioExecution) 
        throws Exception {
        
        return new GeneralModelState(model, null, scenarioExecution);
    }

    public synchronized void startProcess(GeneralModelState modelState)
        throws Exception {

        AIDAExecution scenarioExecution =
            (AIDAExecution) modelState.getExecution();

        // A non-null momento means the plot-now-or-later decision was already made for this
        // execution; AIDAExecution clears it when the status leaves COMPLETED.
        if (scenarioExecution.getMomento() != null) {
            return;
        }
        
        // Plot right away only if the first series already holds data;
        // otherwise plotting is deferred to cleanUp
        ParameterReference parameterReference = 
            ParameterReference.find(
            SERIES_NAME_BASE + "1", null, scenarioExecution.getParameterReferences());
                
        // Expects Series 1 to carry a DoubleSeriesValue; it is opened only long enough to read its
        // size.
        DoubleSeriesValue data = (DoubleSeriesValue) 
            parameterReference.getParameterValue();
        data.open();
        int length = data.size();
        data.close();
        
        // Example: a Series 1 of 5 values plots now and stores TRUE; 0 or 1 values store FALSE so
        // that cleanUp does the plotting.
        if (length > 1) {
            plot(scenarioExecution);
            scenarioExecution.setMomento(Boolean.TRUE);
        }
        else {
            scenarioExecution.setMomento(Boolean.FALSE);
        }
    }

    public void cleanUp(Execution scenarioExecution) 
        throws Exception {
        
        AIDAExecution seExecution = 
            (AIDAExecution) scenarioExecution;
        
        // The identity check against Boolean.TRUE works because only the shared Boolean constants
        // are stored; FALSE and a null momento both lead to a plot here, but only while the
        // scenario reports it is executing.
        if (seExecution.getMomento() != Boolean.TRUE &&
            seExecution.getScenario(true).isExecuting()) {
            plot(seExecution);
        }
    }
    
    public String getReadableClassName(boolean isPlural) {
        return isPlural ? "Histogram Plotters" : "Histogram Plotter";
    }
    
    /**
     * Compacts the found series into the first count slots of three parallel arrays, so index i in
     * values, names and units refers to the same series, with its display name and units taken
     * from the provider's parameter type.
     */
    private void plot(AIDAExecution execution) throws Exception {
        
        List prs = execution.getParameterReferences();
        int count = 0;
        
        DoubleSeriesValue[] values = new DoubleSeriesValue[MAX_SERIES_COUNT];
        String[] names = new String[MAX_SERIES_COUNT];
        String[] units = new String[MAX_SERIES_COUNT];
        for (int i = 1; i <= MAX_SERIES_COUNT; i++) {
            
            ParameterReference parameterReference = 
                ParameterReference.find(
                SERIES_NAME_BASE + i, null, prs);

            ParameterValue parameterValue = parameterReference.getParameterValue();
            
            // Series without a value are skipped rather than leaving gaps; for example, values on
            // Series 1 and 3 give count 2 with Series 3 in slot 1.
            if (parameterValue != null) {

                values[count] = (DoubleSeriesValue) parameterValue;
                names[count] = 
                    ((DoubleSeriesType) parameterReference.getProvidersReference().getParameterType()).getName();
                units[count] = ((DoubleSeriesType) parameterReference.getProvidersReference().getParameterType()).getUnits().toString();
                count++;
            }
        }
        
        if (count == 0) { return; }
        
        IPlotterFactory plotterFactory = 
            JASAnalysisFactory.create().createPlotterFactory();
        HistogramFactory histogramFactory = new HistogramFactory();
        
        boolean tilePlots = BooleanType.getValueOrDefault(
            TILE_PLOTS, null, prs, true);
        
        // A single series is never tiled, so it gets its own plotter below.
        if (count < 2) { tilePlots = false; }
        
        IPlotter plotter = null;
        if (tilePlots) {
            
            plotter = plotterFactory.create("Histograms");
            execution.addPlotter(plotter);
            // The region grid is 2 by (count + 1) / 2; for 3 series that is 2 by 2, which leaves
            // one region unused.
            plotter.createRegions(2, (count + 1) / 2); 
        }
        
        int defaultNumBins = 20;
        int numBins = IntegerType.getValueOrDefault(
              BIN_COUNT, null, prs, defaultNumBins);
        // A negative bin count falls back to 20; zero is passed through unchanged.
        if (numBins < 0) { numBins = defaultNumBins; }
      
        for (int i = 0; i < count; i++) { 
            
            DoubleSeriesValue series = values[i];
            series.open();
            int length = series.size();
            
            // An empty series draws nothing; in tiled mode its region stays blank, and the series
            // is still closed below.
            if (length > 0) {
                double value = series.getValue(0);
                double min = value;
                double max = value;
                
                double dataPts[] = new double[length];
                dataPts[0] = value;
                
                // A single pass copies the values into dataPts while tracking min and max.
                for (int x = 1; x < length; x++) {
                    value = series.getValue(x);
                    dataPts[x] = value;
                    if (value < min) { min = value; }
                    if (value > max) { max = value; }
                }
                
                // Widen the range slightly so the extreme values fall inside the bins
                double boundsMin;
                double boundsMax;
                // Example: all values 5 give adjust 0.5 and bounds 4.5 to 5.5; all zeros give -0.1
                // to 0.1; min 0 and max 100 give -1 to 101.
                if (min == max) {
                    
                    if (min == 0) {
                        boundsMin = -0.1;
                        boundsMax = 0.1;
                    }
                    else {
                        double adjust = 0.1 * Math.abs(min);
                        boundsMin = min - adjust;
                        boundsMax = max + adjust;
                   }
                }
                else {
                    double adjust = (max - min);
                    boundsMin = min - (adjust * 0.01);
                    boundsMax = max + (adjust * 0.01);
                }
                
                if (tilePlots) {
                    // For i = 0 the region current after createRegions is used; later series move
                    // to region i, and the loop resets to region 0 after each series.
                    if (i > 0) { plotter.setCurrentRegion(i); }
                }
                else {
                    // Untiled mode opens one plotter per series, titled with the series name, and
                    // registers it so AIDAExecution can hide it later.
                    plotter = plotterFactory.create(names[i]);
                    execution.addPlotter(plotter);
                }
                    
                // The title joins name and units; a series named Flow with units kg becomes "Flow
                // (kg)".
                IHistogram1D histogram = histogramFactory.create1D(
                    (names[i] + " (" + units[i] + ")"),
                    numBins, boundsMin, boundsMax);
            
                // binNum indexes data points, not bins; each value is added to the histogram once.
                for (int binNum = 0; binNum < dataPts.length; binNum++) {
                
                    histogram.fill(dataPts[binNum]); 
                }
        
                plotter.plot(histogram);
                plotter.show();
            }
            
            // Closed even when the series was empty, balancing the open above.
            series.close();
            
            if (tilePlots) {
                plotter.setCurrentRegion(0);
            }
        }
    }       
}
