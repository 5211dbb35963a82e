/*
 * Builds an X-Y chart from up to four pairs of double series parameters and shows it in its own
 * window, with all set pairs overlaid. The constructor declares a window title, a draw-lines flag
 * and the numbered X/Y parameters. createModelState disposes any window left from an earlier run,
 * startProcess does nothing, and cleanUp reads and opens the series, builds the dataset and shows
 * the frame. The frame is stored on the PlotExecution so the next run can dispose it, and closing
 * the window closes the series values that cleanUp opened.
 */
package gov.zenleza.mims.predefined.plot;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.JFreeChartPanel;
import com.jrefinery.chart.StandardXYItemRenderer;
import com.jrefinery.chart.XYPlot;
import com.jrefinery.data.DefaultXYDataset;

import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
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

/**
 * An analysis module for plotting two doubleseries against each other.
 *
 * There are multiple pairs of x and y doubleseries parameters. If only
 * one series for each is specified it is plotted.  If there are multiple
 * pairs they are all overlaid in the same plot.
 * 
 */
public class XYPlotter extends BaseDIASModule
{
  static final long serialVersionUID = 1l;

  protected static final String baseXVariableParameterName = "X Variable ";
  protected static final String baseYVariableParameterName = "Y Variable ";
  protected static final String windowTitleParameterName = "Window Title";
  protected static final String drawLinesParameterName = "Draw Lines";

  /**
   * Number of X/Y pairs; the constructor and cleanUp both loop 1..maxSeriesCount, so the names "X
   * Variable 1" through "Y Variable 4" must match between them.
   */
  private static int maxSeriesCount = 4;

  public static final String objectType = "Analysis";

  /**
   * Create module with the given name.
   */
  public XYPlotter( String name) throws CloneNotSupportedException
  {
    // Uses an empty description, an empty definition list, the "Analysis" object type and module
    // type "Plot".
    this( name, "", new ArrayList(), objectType,
          "Plot", null);
  }

  /**
   * Construct a new module instance with the name, description,
   * parameter definitions, object type and module type provided.
   */
  public XYPlotter( String name, String description, List
      moduleReferenceParameterSetDefinitions, String mObjectType, String
      moduleTypeName, String javaHome) throws CloneNotSupportedException
  {
    super( name, description, moduleReferenceParameterSetDefinitions,
           mObjectType, moduleTypeName);

    ArrayList parameterReferences = new ArrayList();
    // Parameters are added in the order window title, draw lines, then X1, Y1, X2, Y2 and so on.
    parameterReferences.add(new ModuleParameterReference(
            new StringType(windowTitleParameterName),
            null,false,null,true, false, false));

    parameterReferences.add(new ModuleParameterReference(
            new BooleanType(drawLinesParameterName),
            null, false, null, true, false, false));

    // The third argument is true only for pair 1, so later pairs differ from the first in that
    // flag.
    for (int i = 1; i <= maxSeriesCount; i++)
    {
      // DoubleSeries objects X, Y X, Y, etc.
      ModuleParameterReferenceToMObject xreference =
          new ModuleParameterReferenceToMObject(
              new DoubleSeriesGenericType( baseXVariableParameterName +
                                           i, StringUnits.create( "*")),
              null, i == 1, "", true, false, false, XYPlotter.objectType,
              null);
      xreference.setLinkNameCheck(false);
      parameterReferences.add( xreference);
      ModuleParameterReferenceToMObject yreference =
          new ModuleParameterReferenceToMObject(
              new DoubleSeriesGenericType( baseYVariableParameterName +
                                           i, StringUnits.create( "*")),
              null, i == 1, "", true, false, false, XYPlotter.objectType,
              null);
      yreference.setLinkNameCheck(false);
      parameterReferences.add( yreference);
    }

    // All references are registered in one call after the list is complete.
    addParameterReferences( parameterReferences);
  }

  /**
   * Get the execution object for this module.
   */
  public gov.zenleza.mims.cse.scenario.Execution getExecution() throws CloneNotSupportedException
  {
    // Each call returns a new PlotExecution, which later holds the frame shown by cleanUp.
    return new PlotExecution(this);
  }

  /**
   * Get the model state for this module instance.
   */
  public ModelState createModelState(Model model, Execution execution)
      throws Exception
  {
    PlotExecution ex = (PlotExecution) execution;
    PlotFrame frame = ex.getFrame();
    // Disposes the window from a previous run of this execution and clears it, so a rerun does not
    // leave the old plot on screen.
    if (frame != null)
    {
      frame.dispose();
      ex.setFrame(null);
    }

    return new GeneralModelState(model, null, execution);
  }

  /**
   * The chart is built in cleanUp, not here.
   */
  public synchronized void startProcess(GeneralModelState modelState)
   throws Exception
  {
    // do nothing, just leave the plot on the screen
    System.out.println( "xy startprocess");
  }

  /**
   * Do all the work here - create the plot.
   */
  public void cleanUp(Execution execution) throws Exception
  {
    PlotExecution ex = (PlotExecution) execution;

    ArrayList xparms = new ArrayList();
    ArrayList yparms = new ArrayList();

    // Every numbered pair must exist as a parameter reference, or an exception names the missing
    // index; only pairs with both X and Y set are kept.
    for (int i=1; i<=XYPlotter.maxSeriesCount; i++)
    {
      ModuleParameterReference xvar = (ModuleParameterReference)
          ParameterReference.find( baseXVariableParameterName+i, null,
                                   execution.getParameterReferences());
      if ( xvar == null)
      {
        throw new Exception( "X variable parameter not found for "+i);
      }

      ModuleParameterReference yvar = (ModuleParameterReference)
          ParameterReference.find( baseYVariableParameterName+i, null,
                                   execution.getParameterReferences());
      if ( yvar == null)
      {
        throw new Exception( "Y variable parameter not found for "+i);
      }

      // A pair with only one side set is skipped without error; if X1, Y1, X3 and Y3 are set but
      // only X2, seriesCount becomes 2.
      if (xvar.isSet() && yvar.isSet())
      {
        xparms.add( xvar);
        yparms.add( yvar);
      }
    }

    int seriesCount = xparms.size();

    String[] seriesName = new String[seriesCount];
    Double[][][] seriesDataPoints = new Double[seriesCount][][];

    // These placeholders remain as the axis labels only when no pair is set and the loop below
    // never runs.
    String xLabel = "default title";
    String yLabel = xLabel;

    for (int i=0; i< seriesCount; i++)
    {
      ModuleParameterReference xvariable = (ModuleParameterReference)
                                        xparms.get(i);
      ModuleParameterReference yvariable = (ModuleParameterReference)
                                        yparms.get(i);

      // opens DoubleSeriesValue parameter values
      DoubleSeriesValue xvar = (DoubleSeriesValue)
                               xvariable.getParameterValue();
      DoubleSeriesValue yvar = (DoubleSeriesValue)
                               yvariable.getParameterValue();

      // If either value fails to open, the user is notified and no plot is made.
      try
      {
        xvar.open();
        yvar.open();
      }
      catch( Exception e)
      {
        DefaultUserInteractor.get().notifyOfException(
                   "Failure to open DoubleSeriesValues", e,
                   UserInteractor.ERROR);
        return;
      }

      // check to see if the series are the same size
      int seriesSize = xvar.size();
      // X and Y are matched by index, so their lengths must agree; the message uses the 1-based
      // pair number, so pair index 0 reports "pair 1".
      if ( seriesSize != yvar.size())
      {
        throw new Exception( "Incompatible sizes in pair "+(i+1));
      }

      // Axis labels come from the first kept pair only; the X label is name plus units, for
      // example "Flow (m3/s)", while the Y label is just the units.
      if ( i == 0)
      {
        // get the labels
        DoubleSeriesType xtype = xvariable.isParameterLocal() ?
            (DoubleSeriesType) xvariable.getParameterType() :
            (DoubleSeriesType) xvariable.getProvidersReference().
            getParameterType();
        xLabel = xtype.getName() + " (" +  xtype.getUnits() + ")";
        DoubleSeriesType ytype = yvariable.isParameterLocal() ?
            (DoubleSeriesType) yvariable.getParameterType() :
            (DoubleSeriesType) yvariable.getProvidersReference().
            getParameterType();
        yLabel = ytype.getUnits().toString();
      }

      DoubleSeriesType ytype = yvariable.isParameterLocal() ?
          (DoubleSeriesType) yvariable.getParameterType() :
          (DoubleSeriesType) yvariable.getProvidersReference().
          getParameterType();
      // Each series is named after its Y variable's type name, and these names appear in the
      // legend.
      seriesName[i] = ytype.getName();

      // Builds one [x, y] pair per index j, giving a Double[size][2] block for each series.
      Double[][] dataPoints = new Double[seriesSize][];
      for( int j=0; j<seriesSize; j++)
      {
        Double[] xypoint = new Double[2];
        xypoint[0] = new Double( xvar.getValue( j));
        xypoint[1] = new Double( yvar.getValue( j));
        dataPoints[j] = xypoint;
      }
      seriesDataPoints[i] = dataPoints;
    }
    final DefaultXYDataset dataset = new DefaultXYDataset(
        seriesDataPoints);
    dataset.setSeriesNames( seriesName);

    String wtitle = "";
    ParameterReference titleVariable =
                     ParameterReference.find(windowTitleParameterName, null,
                     ex.getParameterReferences());
    if (titleVariable != null && titleVariable.isSet())
    {
      wtitle = ((StringType.Value)titleVariable.
                getParameterValue()).getValue();
    }
    else
    {
      // Without a set title, the window is named after the parent, for example "Run A Plot".
      wtitle = ex.getParent().getName() + " Plot";
    }

    // Points only unless the Draw Lines parameter is set and true.
    boolean drawLines = false;
    ParameterReference linesVariable =
                     ParameterReference.find(drawLinesParameterName, null,
                     ex.getParameterReferences());
    if (linesVariable != null && linesVariable.isSet())
    {
      drawLines = ((BooleanType.Value)linesVariable.
                   getParameterValue()).getValue();
    }


    // The final true argument is the legend flag, so series names are shown.
    final JFreeChart chart = ChartFactory.createXYChart( wtitle,
                        xLabel, yLabel, dataset, true);


    final XYPlot plot = (XYPlot) chart.getPlot();

    // If we don't draw lines we only show the  points.
    plot.setXYItemRenderer( new StandardXYItemRenderer( drawLines ?
        3 :
        1));

    // Wraps the chart so it can be placed in the frame's content pane.
    final JFreeChartPanel chartPanel = new JFreeChartPanel( chart);

    PlotFrame frame = new PlotFrame(wtitle, execution.getScenario(false));
    // The series stay open while the plot is on screen and are closed here when the user closes
    // the window.
    frame.addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent event)
      {
        for (int i=0; i< seriesCount; i++)
        {
          ModuleParameterReference xvariable = (ModuleParameterReference)
                                            xparms.get(i);
          ModuleParameterReference yvariable = (ModuleParameterReference)
                                            yparms.get(i);

          // closes DoubleSeriesValue parameter values
          DoubleSeriesValue xvar = (DoubleSeriesValue)
                                   xvariable.getParameterValue();
          DoubleSeriesValue yvar = (DoubleSeriesValue)
                                   yvariable.getParameterValue();
          xvar.close();
          yvar.close();
        }
      }
  });
  frame.getContentPane().add( chartPanel);
  // Stored so createModelState can dispose this frame before the next run.
  ex.setFrame(frame);
  frame.pack();
  frame.setVisible(true);
  }

  /**
   * Return a human readable name for this MObjectType if true
   * then return plural otherwise return singular.
   */
  public String getReadableClassName( boolean plural)
  {
    return plural ? "X-Y Plotters" : "X-Y Plotter";
  }
}
