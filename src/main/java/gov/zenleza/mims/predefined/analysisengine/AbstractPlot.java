/*
 * Base for plot modules that register one plot-title parameter of type "Analysis Engine" when
 * constructed and leave subclasses to build their plot nodes through
 * updateDatasetsAndCreatePlotNodes. The createAdapter overloads wrap series values as data sets
 * for the analysis tree. getPlotTitle and getSourceName read values from a given execution. Each
 * falls back to the empty string or to the supplied default when the lookup fails. startProcess
 * only sets the standard files of the execution taken from the model state.
 */
package gov.zenleza.mims.predefined.analysisengine;

import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.ArrayList;

public abstract class AbstractPlot extends BaseDIASModule
{
  /**
   * The same name is used to register the parameter in the constructor and to evaluate it in
   * getPlotTitle, so both uses must stay equal.
   */
  static final String plotTitleParameter = "Plot Title";

  static final long serialVersionUID = 1L;

  /**
   *
   * @param name String
   * @exception CloneNotSupportedException
   */
  public AbstractPlot(String name) throws CloneNotSupportedException
  {
    super(name);
    this.setMObjectType("Analysis Engine");

    ArrayList params = new ArrayList();
    // add parameters for the plot
    ModuleParameterReferenceToMObject param = new ModuleParameterReferenceToMObject(
      new StringType(this.plotTitleParameter), null, true, "PLOT_TITLE",
      true, false, false, "Analysis Engine", null);
    params.add(param);
    this.addParameterReferences(params);
  }


  /**
   * The overload is chosen by the static type of the argument, and each adapter class keeps its
   * own id counter and offset.
   */
  public DataSetIfc createAdapter(DoubleSeriesValue dsv, String name){
    return new DoubleSeriesAdapter(dsv, name);
  }
  public DataSetIfc createAdapter(DoubleTimeSeriesValue dtsv, String name){
    return new DoubleTimeSeriesAdapter(dtsv, name);
  }

  /**
   * Creates the plot nodes for the given execution and adds the data sets
   * the plot needs to the given DataSets.
   */
  public abstract AnalysisOptions updateDatasetsAndCreatePlotNodes(Execution execution,
                                                          DataSets datasets);

  /**
   * startProcess
   *
   * @param generalModelState GeneralModelState
   * @throws Exception
   */
  public synchronized void startProcess(GeneralModelState generalModelState) throws Exception
  {
    Execution execution = generalModelState.getExecution();
    this.setStandardFiles(execution);
  }

  /**
   *
   * @param execution Execution
   * @return String
   */
  public String getPlotTitle(Execution execution)
  {
    String name = "";
    try{
      // Any failure here, including a non-String result that fails the cast, is swallowed and
      // leaves the empty string as the title.
      name = (String) ParameterEvaluator.evaluateParameter(this.plotTitleParameter, execution);
    }catch(Exception ex){
    }
    return name;
  }

  public String getSourceName(String defaultName, Execution execution)
  {
    // Finds the named reference among the execution's parameter references; when found, the
    // provider's parameter type name replaces the default.
    ParameterReference pref = ParameterReference.find(defaultName, null,
      execution.getParameterReferences());
    if(pref != null){
      try{
        // A null anywhere in this chain throws, and the catch lets the method fall through to
        // return the default name.
        return pref.getProvidersReference().getParameterType().getName();
      }catch(Exception ex){
      }
    }
    return defaultName;
  }
}
