/*
 * Bridges one MIMS Process into the DIAS simulation. create loads a fresh copy of this class and
 * calls setProcess on it by reflection; initialize must follow, storing the adapter map and
 * builder before the meta data is declared, because the input and output hooks read adapterMap and
 * execution. initializeInputParameters turns each upstream provider into an entry of inputLinks,
 * which connectInputAndOutputParameters, inputReady and isReady all read. startProcess runs the
 * module and records the outcome on the Execution; unpackageProcessOutputData then copies
 * completed outputs onto the entity, and cleanup drops the copy's static references.
 */
package gov.zenleza.mims.dias;

import anl.dias.core.Entity;
import anl.dias.core.Model;
import anl.dias.core.ModelState;
import anl.dias.core.ParameterizedObject;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.module.ExternalModule;
import gov.zenleza.mims.module.HasPreprocessor;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.predefined.temporalIterator.Stepper;
import gov.zenleza.mims.predefined.temporalIterator.TemporalIterator;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.UniqueClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The DIAS process that runs the Execution of one MIMS Process. As with EntityAdapter, each create
 * loads a separate copy of this class, so its static fields belong to one Process only.
 * <p>
 * Each input whose value comes from another Execution's output is connected to the entity of that
 * Execution's MObject, under the output's name; in a scenario with a temporal iterator every
 * process but the iterators' own also reads the iterator's Current Time, so it runs again at each
 * step, after the step has been taken. When such a value is set, the process is
 * launched again once it is ready: its Execution is ready or completed, its required inputs have
 * values and every Execution providing an input has completed.
 */
public class ProcessAdapter extends anl.dias.core.Process {

  /**
   * Set by setProcess; its MObject selects the adapter class of the outputs and decides whether
   * Current Time links are made.
   */
  protected static gov.zenleza.mims.mobject.Process mimsProcess;

  /**
   * Cached from mimsProcess in setProcess; every readiness check and status change goes through
   * it.
   */
  protected static Execution execution;

  /** The uniquely loaded class, under which the meta parameters are registered. */
  protected static Class thisClass;

  /**
   * Maps each MObject to its entity adapter class; a providing MObject missing here gets no input
   * link.
   */
  protected static Map adapterMap;

  /**
   * Supplies the DIAS entity of each linked MObject when connecting, and the Executor for external
   * modules.
   */
  protected static MIMSContextBuilder builder;

  /** {input name, MObject of the providing Execution, name of its output, providing Execution} */
  protected static List inputLinks;

  /**
   * This constructor should not be called directly.  It is called from Reflection during unique
   * class creation.
   */
  public ProcessAdapter(Model model) {
    super(model);
  }

  public static Class create(gov.zenleza.mims.mobject.Process process)
      throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
             InvocationTargetException {
    // Each call yields a distinct Class, so the static fields set below belong to this process
    // alone.
    Class processAdapterClass = UniqueClassLoader.createClass(ProcessAdapter.class.getName(), 100000);
    // setProcess is looked up on the new class rather than called directly, because a direct call
    // would set the fields of the normally loaded class, not of the unique copy.
    processAdapterClass.getMethod("setProcess",
        new Class[] {gov.zenleza.mims.mobject.Process.class, Class.class})
      .invoke(null, new Object[] {process, processAdapterClass});
    return processAdapterClass;
  }

  /** Called through Reflection on the unique copy. */
  public static void setProcess(gov.zenleza.mims.mobject.Process process, Class processClass) {
    mimsProcess = process;
    execution = process.getExecution();
    thisClass = processClass;
  }

  /**
   * Matches the first parameter type of initialize.
   */
  public static Class getMapClass() {
    return Map.class;
  }

  /**
   * Matches the second parameter type of initialize.
   */
  public static Class getMIMSContextBuilderClass() {
    return MIMSContextBuilder.class;
  }

  /**
   * Keeps the map of MObjects to entity adapter classes and the builder, then declares the meta
   * data. Called through reflection once all adapters exist.
   */
  public static void initialize(Map adapters, MIMSContextBuilder contextBuilder) {
    adapterMap = adapters;
    builder = contextBuilder;
    // Both fields are stored first, as the meta data hooks read adapterMap and the run-time
    // methods read builder.
    initializeProcessMetaData(thisClass);
  }

  public static void initializeAspectsAddressed() {
  }

  public static void initializeInputParameters() {
    // Rebuilt on every call, so links never accumulate across calls.
    inputLinks = new ArrayList();
    for (Iterator it = ParameterSet.getAllParameterReferences(execution).iterator(); it.hasNext(); ) {
      ParameterReference ref = (ParameterReference) it.next();
      // Only module input references are linked here; one with no upstream Execution adds nothing
      // inside addInputLink.
      if (ref instanceof ModuleParameterReference && ((ModuleParameterReference) ref).isInput())
        addInputLink(ref.getParameterType().getName(), ref);
    }
    Scenario scenario = execution.getScenario(true);
    // An Execution with no scenario, or the process of a temporal iterator itself, gets no Current
    // Time links, so no iterator is linked to an iterator's Current Time.
    List mObjects = (scenario == null || mimsProcess.getMObject() instanceof TemporalIterator) ?
      new ArrayList() : scenario.getMObjects();
    for (Iterator it = mObjects.iterator(); it.hasNext(); ) {
      MObject mObject = (MObject) it.next();
      if (mObject instanceof TemporalIterator)
        addInputLink(mObject.getName() + " " + Stepper.currentTimeParameter,
          ParameterReference.find(Stepper.currentTimeParameter, null,
            ((ParameterSpecifier) mObject).getParameterReferences()));
    }
    for (Iterator it = inputLinks.iterator(); it.hasNext(); ) {
      Object[] link = (Object[]) it.next();
      // Each link becomes a meta input named link[0], fed by the output named link[2] on the
      // providing MObject's adapter class, with inputReady as its readiness method.
      addMetaInputParameter((String) link[0], thisClass, (String) link[2],
        (Class) adapterMap.get(link[1]), "inputReady");
    }
  }

  /** Links the input to the output of the Execution ultimately providing it, if there is one. */
  private static void addInputLink(String name, ParameterReference ref) {
    Object[] provider = (ref == null) ? null : findProvider(ref);
    // An input with no providing Execution, or one provided by this process's own Execution, is
    // not linked.
    if (provider == null || provider[0] == execution)
      return;
    Execution providingExecution = (Execution) provider[0];
    Object mObject = providingExecution.getParent();
    // The link is keyed by the providing Execution's parent; if that parent has no adapter class,
    // the input stays unconnected.
    if (adapterMap.get(mObject) != null)
      inputLinks.add(new Object[] {name, mObject,
        ((ParameterReference) provider[1]).getParameterType().getName(), providingExecution});
  }

  /** {Execution, its output reference} ultimately providing the reference's value, or null. */
  private static Object[] findProvider(ParameterReference ref) {
    Object[] found = null;
    // Walks the chain until a reference is no longer a reference, keeping the last Execution met.
    // For r0 provided by a non-Execution specifier S with reference r1, and r1 provided by
    // Execution E with reference r2, the result is {E, r2}; a chain with no Execution gives null.
    while (ref.isParameterAReference()) {
      HierarchicalParameterSpecifier specifier = ref.getParameterProvider();
      ref = ref.getProvidersReference();
      if (specifier instanceof Execution)
        found = new Object[] {specifier, ref};
    }
    return found;
  }

  public static void initializeOutputParameters() {
    for (Iterator it = getOutputs().iterator(); it.hasNext(); ) {
      String name = ((ParameterReference) it.next()).getParameterType().getName();
      // Every output is declared under its own name on the adapter class of this process's own
      // MObject.
      addMetaOutputParameter(name, thisClass, name, (Class) adapterMap.get(mimsProcess.getMObject()));
    }
  }

  public static void initializeMetaParameters() {
  }

  /**
   * Recomputed on each call from the Execution's current references rather than cached.
   */
  private static List getOutputs() {
    List outputs = new ArrayList();
    for (Iterator it = ParameterSet.getAllParameterReferences(execution).iterator(); it.hasNext(); ) {
      Object ref = it.next();
      if (ref instanceof ModuleParameterReference && ((ModuleParameterReference) ref).isOutput())
        outputs.add(ref);
    }
    return outputs;
  }

  /**
   * Must come after the last simulation call on this copy, since isReady, startProcess and the
   * connection code dereference these fields.
   */
  public static void cleanup() {
    mimsProcess = null;
    execution = null;
    adapterMap = null;
    builder = null;
    inputLinks = null;
    thisClass = null;
  }

  public Execution getExecution() {
    return execution;
  }

  /** The values come from the MObject's entity; the process keeps none of its own. */
  public void initializeParametersToDefaults() {
  }

  /**
   * Needs the builder to have entities already; a link whose entity is null is skipped rather than
   * failing.
   */
  public void connectInputAndOutputParameters() {
    for (Iterator it = inputLinks.iterator(); it.hasNext(); ) {
      Object[] link = (Object[]) it.next();
      Entity source = builder.getDIASEntityInstance((MObject) link[1]);
      if (source != null)
        connectInputParameter((String) link[0], source);
    }
    for (Iterator it = getOutputs().iterator(); it.hasNext(); )
      connectOutputParameter(((ParameterReference) it.next()).getParameterType().getName(), getEntity());
  }

  /** The readiness method of every input: whether the Execution can run now. */
  public boolean inputReady(String parameterName, Object value, ParameterizedObject entity) {
    // The parameter name, value and entity are ignored; any arriving input re-evaluates the whole
    // Execution.
    return isReady();
  }

  protected boolean isReady() {
    int status = execution.getStatus();
    // Any other status, such as EXECUTING or FAILED, blocks a launch, while COMPLETED lets a
    // finished process run again when a new value arrives.
    if (status != Execution.PARAMETERS_SET && status != Execution.COMPLETED)
      return false;
    for (Iterator it = ParameterSet.getAllParameterReferences(execution).iterator(); it.hasNext(); ) {
      Object ref = it.next();
      if (!(ref instanceof ModuleParameterReference) || !((ModuleParameterReference) ref).isInput())
        continue;
      ModuleParameterReference input = (ModuleParameterReference) ref;
      boolean isRequired;
      // If isRequired throws, the stored flag from getIsRequired decides instead.
      try {
        isRequired = input.isRequired();
      } catch (Exception e) {
        isRequired = input.getIsRequired();
      }
      // Optional inputs may stay null.
      if (isRequired && input.getParameterValue() == null)
        return false;
    }
    // Every providing Execution must be COMPLETED; a process fed by two upstream Executions waits
    // until both have finished.
    for (Iterator it = inputLinks.iterator(); it.hasNext(); )
      if (((Execution) ((Object[]) it.next())[3]).getStatus() != Execution.COMPLETED)
        return false;
    return true;
  }

  protected boolean isAutoLaunchable() {
    // Always true: the process is always eligible for launch, and the gating is left to isReady.
    return true;
  }

  /** MIMSContextBuilder.simulationStarted performs the ready aspects itself. */
  protected boolean initializeAtSimulationStart() {
    return false;
  }

  /**
   * Runs the module: an ExternalModule through the scenario's Executor, any other module through
   * its ModelAdapter after its preprocessing. The status goes to EXECUTING, then to COMPLETED, or to FAILED on failure.
   */
  protected void startProcess(ModelState modelState) {
    // Checked again at launch; a call that is not ready returns without reaching processDone.
    if (!isReady())
      return;
    GeneralModelState state = (GeneralModelState) modelState;
    Module module = execution.getModule();
    try {
      if (module instanceof ExternalModule) {
        // This branch sets no status here unless it throws; the in-process branch below sets
        // EXECUTING and COMPLETED itself.
        builder.getExecutor().startProcess(state);
      }
      else {
        execution.setStatus(Execution.EXECUTING);
        if (module instanceof HasPreprocessor)
          ((HasPreprocessor) module).performPreprocessing(state);
        // The model's startProcess(GeneralModelState) is found by reflection on its runtime class,
        // so the model needs only that public method.
        getModel().getClass().getMethod("startProcess", new Class[] {GeneralModelState.class})
          .invoke(getModel(), new Object[] {state});
        // Marked executed and COMPLETED only after the call returns normally.
        execution.setHasExecuted(true);
        execution.setStatus(Execution.COMPLETED);
      }
    }
    catch (Throwable t) {
      // Reflection wraps the module's exception, so the target is unwrapped first; an Error is
      // logged and marks FAILED but is not stored as the runtime exception.
      if (t instanceof InvocationTargetException)
        t = ((InvocationTargetException) t).getTargetException();
      if (t instanceof Exception)
        execution.setRuntimeException((Exception) t);
      t.printStackTrace(Debug.err);
      execution.setStatus(Execution.FAILED);
    }
    // Runs after success and failure alike.
    processDone(modelState);
  }

  /** Sets the values of the outputs of a completed run on this process's entity. */
  protected void unpackageProcessOutputData(Object data) {
    // A failed or unfinished run sets no output values.
    if (execution.getStatus() != Execution.COMPLETED)
      return;
    for (Iterator it = getOutputs().iterator(); it.hasNext(); ) {
      ParameterReference output = (ParameterReference) it.next();
      // Each value is written under the same name the output was declared and connected under,
      // with the reference's annotation.
      getEntity().setValue(output.getParameterType().getName(), output.getAnnotation(),
        output.getParameterValue());
    }
  }
}
