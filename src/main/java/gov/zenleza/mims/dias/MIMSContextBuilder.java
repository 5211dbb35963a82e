package gov.zenleza.mims.dias;

import anl.dias.core.Entity;
import anl.dias.simulation.ApplicationData;
import anl.dias.simulation.Context;
import anl.dias.simulation.ContextBuilder;
import anl.dias.simulation.Frame;
import anl.dias.simulation.RegionDefinition;
import anl.dias.simulation.SimEvent;
import anl.dias.simulation.SimulationManagerThread;
import anl.dias.simulation.SimulationUtilities;
import anl.util.system.Log;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.predefined.temporalIterator.TemporalIterator;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.Reflect;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A DIAS ContextBuilder for an MIMS Scenario object.
 */
public class MIMSContextBuilder extends ContextBuilder 
  {
  static final long serialVersionUID = 1L;

    /**
     * The underlying scenario
     */	
	protected Scenario scenario;
	
    /**
     * A map between the MIMS objects and the auto-generated
     * adapter classes.
     */	
    protected Map adapterMap;
    
    /**
     * A map connecting MObjects to instances of Entities created by the adapters.
     */	
    protected HashMap entityInstanceMap = new HashMap();
    
    /**
     * A List of the Class objects created by the EntityAdapter generator. 
     */
    protected ArrayList entities = new ArrayList();
    
    /**
     * A Map of model categories -> models -> processes -> metaentities
     */
    protected HashMap modelsForRegion = new HashMap();
    
    /**
     * Was the simulation started and completed?  Because there is a 
     * race between the caller to execute the underlying scenario and 
     * the completion callback, we need a way for the caller to block 
     * (instead of polling) until the scenario is complete.
     */    
    protected boolean hasStartedAndCompleted = false;

  /**
   * Throwable that encapsulates what went wrong in almost any bad situation.  
   */
  protected Throwable simulationThrowable = null;
  
  /**
   * Has the simulation for this context been run?
   */        
  protected volatile boolean executing = false;

  /**
   * Context built on the scenario that it represents.  
   */
  Context context;
  
  /**
   * Thread responsible for executing the context built on the scenario
   * that it represents 
   */
  protected SimulationManagerThread executionThread = null;
  
  /**
   * holds execution context to be used for this scenario
   */
  protected Executor executor;
    
  static Class frameClass;
  
  public MIMSContextBuilder(Scenario scenario) throws IOException 
    {
	  this.scenario = scenario;
	}
	
  public void initialize()
      throws Exception {
    // A non-null adapterMap marks initialization as done, so initialize can run only once;
    // startExecution asserts the opposite.
    Debug.assertTrue(this.adapterMap == null, "Cannot reinitialize");
    executor = scenario.getExecutionMethod().createExecutor(scenario);
    this.adapterMap = new HashMap();
    ArrayList models = new ArrayList();
    ArrayList processes = new ArrayList();
    Object mObject;

  //loop through each mobject and create adapters from it
  List mObjects = scenario.getMObjects();
    // Every MObject gets an entity adapter even if none of its processes will run.
    for (Object mObject1 : mObjects) {
      mObject = mObject1;
      //generate the entity (data source or model) adapter for the mobject
      Class entity = EntityAdapter.create( (MObject) mObject);
      this.adapterMap.put(mObject, entity);
      entities.add(entity);
      List aspects = ((MObject) mObject).getProcesses();
      for (Object aspect : aspects) {
        gov.zenleza.mims.mobject.Process mimsProcess = (gov.zenleza.mims.mobject.
            Process) aspect;
        //get the execution object from the process
        Execution execution = mimsProcess.getExecution();
        //if an execution object does not exist for this process, then
        //a model will not be run, so don't bother creating it
        if (execution != null) {
          // FAILED is what simulationCompleted reports as failed; resetting it to PARAMETERS_NOT_SET lets
          // checkIfReady evaluate the execution again.
          if(execution.getStatus() == Execution.FAILED)
            execution.setStatus(Execution.PARAMETERS_NOT_SET);
      	  execution.checkIfReady();
          // Only executions left at PARAMETERS_SET after checkIfReady get process and model adapters;
          // the others never run.
          if (execution.getStatus() == Execution.PARAMETERS_SET) {
            execution.setHasExecuted(false);
            Class processAdapter = ProcessAdapter.create(mimsProcess);
            this.adapterMap.put(mimsProcess, processAdapter);
            // The same process adapter is stored under both the Process and its Execution.
            this.adapterMap.put(execution, processAdapter);
            processes.add(processAdapter);
            // The module must be a DIASModule, otherwise the cast throws ClassCastException.
            DIASModule dataProcessor = (DIASModule)execution.getModule();
            Class model = ModelAdapter.create(dataProcessor);
            this.adapterMap.put(dataProcessor, model);
            models.add(model);
            //generate a map of all models for the entire region
            //so we can pass it to each regional instance later on
            this.addProcessToModelCategoryMap(modelsForRegion, "category",
                                              dataProcessor.getName(), entity,
                                              mimsProcess.getName(),
                                              processAdapter, model);
          }
        }
      }
    }
    // This throws before any adapter is initialized, and adapterMap stays set, so initialize
    // cannot be retried on this builder.
    if (processes.isEmpty())
      throw new Exception("Nothing was ready and waiting to execute.");
    //now pass it to all the static initialize methods of the adaptors
    //we're doing this with Reflection since each group of adapters is loaded in
    //a separeate and isoloated class loader from the others so normal method
    //call won't work
    Class[] mapClassArgument = new Class[0], modelArgument = new Class[1];
    //pass a Map
    Object[] noArguments = new Object[0], modelObjectArgument = new Object[1];
    //pass the eModels hashmap
    modelObjectArgument[0] = this.adapterMap;
    for (Object entity : entities) {
      Class clazz = (Class) entity;
      //all of the Class objects passed here are loaded by the uniqueclassloader
      //so artificially pull in the system classloader version of the map class
      modelArgument[0] = (Class) clazz.getMethod("getMapClass", mapClassArgument).
          invoke(null, noArguments);
      // Every entity receives the same adapterMap, which is complete only because the loop above
      // has finished.
      clazz.getMethod("initialize", modelArgument).invoke(null,
          modelObjectArgument);
    }
    //now pass the same Map to the processadapters
    Class[] processArguments = new Class[2];
    Object[] processObjectArguments = new Object[2];
    processObjectArguments[0] = this.adapterMap;
    processObjectArguments[1] = this;
    for (Object process : processes) {
      Class clazz = (Class) process;
      processArguments[0] = (Class) clazz.getMethod("getMapClass",
          mapClassArgument).invoke(null, noArguments);
      // The ProcessAdapter initialize takes a Map and this builder, so both parameter classes are
      // resolved per adapter class.
      processArguments[1] = (Class) clazz.getMethod("getMIMSContextBuilderClass",
          mapClassArgument).invoke(null, noArguments);
      clazz.getMethod("initialize", processArguments).invoke(null,
          processObjectArguments);
   }

  }

	public Executor getExecutor()
	{
		return executor;
	}
	
	// this is ignored because we create entities not only by a model but also by a region
	public ApplicationData createApplicationData(Frame frame, Context context) {
		return null;
	}
	
	/*
	 *   construct entity for each region and models for that region in addition to make simulation coordinator object
	 */	
	public void createInitialEntities(Frame frame, ApplicationData appData, Context context) {
		try {
			Class[] entityConstructorArguments = new Class[1];
			// The Frame class is resolved once and cached in a static field.
			entityConstructorArguments[0] = (frameClass == null) ? frameClass = classForName("anl.dias.simulation.Frame") : frameClass;
			Object[] constructorArgumentObjects = new Object[1];
		
			for (Object entity : entities) {
				Class entityClass = (Class) entity;
				// these classes are generated on the fly by the UniqueClassLoader
				// so we use Reflection to get them to run
				Constructor entityConstructor = entityClass.getConstructor(
					entityConstructorArguments);
				constructorArgumentObjects[0] = frame;
				Entity entityClassInstance = (Entity) entityConstructor.newInstance(
					 constructorArgumentObjects);
      			//make a copy in the coordinator object map
				MObject mimsObject = (MObject) Reflect.invokeMethod(entityClass,
					   "getMIMSMObject");
				// Entities are keyed by their MObject; getDIASEntityInstance and simulationStarted
				// look them up this way.
				this.entityInstanceMap.put(mimsObject, entityClassInstance);
				instantiateParametersForEntity(entityClassInstance);
			}
			
			// The coordinator is created only after every entity exists.
			new SimulationCoordinator(frame);
		}
		catch (Exception e) {
			Debug.err.println(
	  		  "Encapsulating Exception in Error.");
			e.printStackTrace(Debug.err);
			// Any failure is turned into an Error because this method declares no checked
			// exceptions.
			throw new Error(e.toString());
		}		
	}
	

    /**
     * Given a region, return the models that are in the region.  The DIAS
     * entity construction classes call this method.
     * @param reg region that leads to models
     * @return a map of models->list by category
     */
    public Map getModelsForRegion(RegionDefinition reg) 
    {
    	
		// The region is ignored, so every region gets the same map.
		return this.modelsForRegion;
	}
    /**
     * The DIASEntity classes generated call this method to retrieve links to 
     * the user objects for which they contain actions.
     */
	public Entity getDIASEntityInstance(MObject mimsObject)
	{
	    return (Entity) this.entityInstanceMap.get(mimsObject);
	}

    /**
     * Called to notify a context of simulation start.   
     * Must be overridden by any classes that extend ContextBuilder. 
     * Essentially, all intialization is done here.
     */
	public void simulationStarted(SimEvent evt) 
	{
	  // We need to set up a central place to listen for changes to the 
	  // run counts could be done in the particular adapter classes 
	  // themselves?
	  try {
		// loop through the instance hashmap as there we have all the relevant data 
		// to initialize the adapter objects/classes for this set of regions
	    Set keySet = this.entityInstanceMap.keySet();
	    for (Object mObjectKey : keySet) {
	      // first, get the entity this data source belongs to
	  	  MObject mObject = (MObject) mObjectKey;
	  	  
	  	  List processes = mObject.getProcesses();
	  	  for(Object processObject : processes) {
	  	  	gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) processObject;
	  	  	Execution execution = process.getExecution();
		    //if an execution object does not exist for this process
		    // or if the Execution Object was updated while another execution was running 
		    // a model will not be run, so don't bother invoking method
		    if (execution != null && execution.getStatus() == Execution.PARAMETERS_SET) {
	  	      boolean canPerformAspect = true;
	  	      List parameterReferences = ParameterSet.getAllParameterReferences(execution);
	  	      for(Object parameterReference : parameterReferences) {
	  	      	ModuleParameterReference parRef = (ModuleParameterReference) parameterReference;
	  	      	boolean isRequired;
	  	      	try {
	  	      		// isRequired may evaluate a formula; if that fails, the user is told and the
	  	      		// stored flag is used instead.
	  	      		isRequired = parRef.isRequired();
	  	      	} catch(Exception e) {
	  	      		DefaultUserInteractor.get().notifyOfException("Failure Evaluating isRequired formula for " +
	  	      			parRef.getParameterType().getName(),e, UserInteractor.WARNING);
	  	      		isRequired = parRef.getIsRequired();
	  	      	}
      			// A single missing required input is enough to skip the aspect.
      			if(parRef.isInput() && isRequired && parRef.getParameterValue() == null)
      			{
		      		canPerformAspect = false;
		      		break;
      			}
	  	      }
	  	      if(canPerformAspect)
		  	      Reflect.invokeMethod(this.entityInstanceMap.get(mObject),
	  	    		  "performAspect", process.getName());
	  	      // Observers are notified for each ready execution, whether or not its aspect ran.
	  	      scenario.notifyObservers(Scenario.EXECUTION_STATE_CHANGED);
	  	    }
	  	  }
	    }
	  }
	  catch (Exception e) {
	  	// reportSimulationProblem always throws an Error, so any failure here ends this callback
	  	// with an Error.
	  	this.reportSimulationProblem(e);
	  }
	}
	
    /**
     * Called to notify a context of simulation end.   
     * Any remaining cleanup is done here. 
     * Must be overridden by any classes that extend ContextBuilder.
     */
	public synchronized void simulationCompleted(SimEvent evt) 
	{
		// The method is synchronized so that notifyAll below is legal and waiting threads see the
		// updated flags.
		boolean atLeastOneFailed = false;
    	boolean atLeastOneNotExecuted = false;
    	boolean unableToStart = false;
    	
    	List allExecutions = this.scenario.getExecutions();
	    for (int i = 0; i < allExecutions.size(); i++) {
	      Execution execution = (Execution) allExecutions.get(i);
	      if (execution.getStatus() == Execution.FAILED) {
	      	atLeastOneFailed = true;
	      }
	      if (execution.getStatus() == Execution.PARAMETERS_NOT_SET) {
	        atLeastOneNotExecuted = true;
	        System.out.println("execution " + execution.getName()
	          + " waiting for input");
	      }
	      if (execution.getStatus() == Execution.PARAMETERS_SET) {
	      	unableToStart = true;

    	  }
    	  // call the clean up method in the DIASModule 
         try {
            ( (DIASModule) execution.getModule()).cleanUp(execution);
        }
        catch (Exception ex1) {
          DefaultUserInteractor.get().notifyOfException("Problem while completing simulation", ex1,
                                                        UserInteractor.WARNING);
        }
	    }
	    if (atLeastOneFailed)
	    {
	    	String message = "One or more " +
         "Module Instances".toLowerCase() +
         " failed during execution.  To view errors," +
         " right click on a failed process and select menu item \"View Error Log\"" 
         + " or \"View Error Message\".";
         MIMSContextBuilder contextBuilder =  (MIMSContextBuilder)context.getBuilder();
         // A throwable recorded through reportSimulationProblem replaces the generic message when
         // it has one.
         if (contextBuilder != null && contextBuilder.simulationThrowable != null
             && contextBuilder.simulationThrowable.getMessage() != null)
           message = contextBuilder.simulationThrowable.getMessage();
         DefaultUserInteractor.get().notify("Execution Failed",  message,
                                            UserInteractor.ERROR);
	    }

	    // allow for a situation in which an execution failed
	    if (atLeastOneNotExecuted && !atLeastOneFailed) {
	    	int userWantedToAbort = DefaultUserInteractor.get().selectOption(
	      		 "Incomplete Execution",
	      		 "One or more " +
	      		 "Module Instances".toLowerCase() +
	      		 " were not executed because the inputs they expected from other " +
	      		 "Module Instances".toLowerCase() + " were not produced." +
	      		 "  Terminate Execution?",
	      		 UserInteractor.OK_CANCEL, UserInteractor.CANCEL);
	      	// An answer of YES (the OK button) terminates the simulation, but the report on parameters that were not
	      	// ready below still follows.
	      	if(userWantedToAbort == UserInteractor.YES)
		      	terminateSimulation();
		    
		    for (int i = 0; i < allExecutions.size(); i++) {
		      Execution execution = (Execution) allExecutions.get(i);
		      if (execution.getStatus() == Execution.PARAMETERS_SET) {
			      List allParRefs = ParameterSet.getAllParameterReferences(
			      	                  execution);
			      for (Object allParRef : allParRefs) {
					  ParameterReference parRef = (ParameterReference)
				        allParRef;
					  // Each parameter that is not ready gets its own notice.
					  if (!this.ParameterReadyForExecution(parRef, execution)) {
					  	DefaultUserInteractor.get().notify("Incomplete Execution",
					      "Parameter [" +
					      parRef.getParameterType().getName() +
					      "] not ready in " +
					      execution.getName(),
				          UserInteractor.WARNING);
					  }
				  }
		     }
		  }
	    }

	    if (unableToStart && !atLeastOneFailed) {
	    	DefaultUserInteractor.get().notify("Incomplete Execution",
	        "One or more " +
	        "Module Instances".toLowerCase() +
	        " were not executed because they were unable to start."
	        , UserInteractor.WARNING);
	    }

	    if(simulationThrowable != null)
		{
		  Debug.err.println("Problem encountered during simulation:");
		  simulationThrowable.printStackTrace(Debug.err);
		}
        scenario.clearAllEvaluators();
        executor.noteExecutionCompleted();
        // getExecutor returns null after this point.
        executor = null;

	    // Flags are set and waiting threads woken once the executor is released, so a caller that
	    // sees the run ended can start the next one; then observers run.
	    hasStartedAndCompleted = true;
        executing = false;
        notifyAll();
	    
        scenario.notifyObservers(Scenario.EXECUTION_STATE_CHANGED);
         
	    return;
	}
		
    /**
     * Builds the context for the scenario and starts the execution thread.
     */
	public synchronized void startExecution() throws Throwable 
	{
		Debug.assertTrue(this.adapterMap != null, "must call initialize first"); 
	    // Every run uses one fixed region.
	    final RegionDefinition r = new RegionDefinition("Region", "Region");
	    Map modelsForRegion = this.getModelsForRegion(r);
	    List models = new ArrayList();
		// This flattens category to model to list into a single list of models for buildContext.
		for (Object category : modelsForRegion.keySet()) {
	      Map modelsForCategory = (Map) modelsForRegion.get(category);
	      Set modelKeys = modelsForCategory.keySet();
	      for (Object modelKey : modelKeys) {
	        List modelsAlias = (List) modelsForCategory.get(modelKey);
	        models.addAll(modelsAlias);

	      }
	  }
	  context = this.buildContext("Context for " + scenario.getName()  , "", models, r);

	  Date earliestStartTime = null;
	  Date latestEndTime = null;
	  List mObjects = this.scenario.getMObjects();
	  // The time span is the union over all TemporalIterators, e.g. iterators covering Jan–Mar and
	  // Feb–Jun give Jan–Jun.
	  for (int i=0; i<mObjects.size(); i++) {
		  if (mObjects.get(i) instanceof TemporalIterator) {
			  TemporalIterator ti = (TemporalIterator) mObjects.get(i);
			  
			  // A null latestEndTime means no iterator has been seen yet; both dates are set
			  // together.
			  if (latestEndTime == null) {
				  earliestStartTime = ti.getStartDate();
				  latestEndTime = ti.getEndDate();
			  } else {
				  earliestStartTime = (earliestStartTime.getTime() < ti.getStartDate().getTime()) ?
					  earliestStartTime : ti.getStartDate();
				  
				  latestEndTime = (latestEndTime.getTime() > ti.getEndDate().getTime()) ?
					  latestEndTime : ti.getEndDate();
			  }
		  }
	  }
	  // With no TemporalIterator the context gets a fixed window from 1900-01-01 to 2099-01-01.
	  if (latestEndTime == null)
	  {
		  earliestStartTime = (new GregorianCalendar(1900, Calendar.JANUARY, 1)).getTime();
		  latestEndTime = (new GregorianCalendar(2099, Calendar.JANUARY, 1)).getTime();
	  }
	  
	  context.setStartTime(earliestStartTime);
	  context.setEndTime(latestEndTime);
      
      // turn off internal DIAS logging
      SimulationUtilities.setGlobalLogControl(false, false);
      
      executing = true;
      //actually run the scenario
      	executionThread = context.createExecutionThread(Log.getLog());
    	executionThread.start(); 	// Starts the thread    
	  	// This sees only a throwable recorded before start returned; later failures are handled in
	  	// simulationCompleted.
	  	if (simulationThrowable != null) {
        	executing = false;
            throw simulationThrowable;       
	  	}
	} 		
	
	/**
	 * This method waits for the thread to end
	 */
	public void waitUntilSimulationCompleted(long waitTimeInMillis) throws InterruptedException {
		Debug.assertTrue(executionThread != null, "Execution not started");
		// A zero or negative wait means waiting without a limit.
		if (waitTimeInMillis > 0)
			executionThread.join(waitTimeInMillis);
		else
			executionThread.join();
	}
	
	/**
	 * aborts running simulation
	 */	
	public synchronized void terminateSimulation()
	{
		executing = false;

        // Only a live thread is terminated, and only then is the user told.
        if(executionThread != null && executionThread.isAlive()) {
	        executionThread.terminateSimulation(true);
		    DefaultUserInteractor.get().notify("Message", "Execution has been terminated."
		        , UserInteractor.NOTE);
        } 	
	}
	
	 /**
	   * lets the builder know that it is no longer in scope, 
	   * so it can be garbage collected. 
	   */  
	  public void cleanup() 
	  {
	  	Class[] cleanupArguments = new Class[0];
	    Object[] objs = new Object[0];
	    // A process adapter stored under both its Process and its Execution has cleanup called
	    // twice; exceptions are ignored so one failure does not stop the rest.
	    for (Object o : adapterMap.keySet()) {
	      try {
	        Class adapterClazz = (Class) adapterMap.get(o);
	        if (adapterClazz != null) {
	          adapterClazz.getMethod("cleanup", cleanupArguments).invoke(null,
	              objs);
	        }
	      }
	      catch (Exception ex) {
	        // don't do anything
	      }
	    }
	    // The map is cleared rather than set to null, so initialize's assertion still refuses
	    // reuse.
	    this.adapterMap.clear();
	    context = null;
	    executionThread = null;
	  }

	  private void setSimulationException(Throwable t) {
	  	this.simulationThrowable = t;
		}

	  /**
	   * The builder is found through the current simulation context; the throwable is recorded and
	   * an Error is always thrown.
	   */
	  public static void reportSimulationProblem(Throwable t) {
	  	Context context = SimulationUtilities.getContext();
	    MIMSContextBuilder contextBuilder =
	        (MIMSContextBuilder) context.getBuilder();
	    contextBuilder.setSimulationException(t);
	    // A null message is replaced by "Process terminated".
	    throw new Error(t.getMessage() == null ? "Process terminated" : t.getMessage());
	  }

	  Context getContext() {
	  	return this.context;
		}
		
	  /**
	   * @return is this builder still executing the context that it represents
	   */
	  public boolean isExecuting()
	  {
	  	return this.executing; 
	  }

	  /**
	   * Performs the named aspect on the entity adapter created for the given MObject.
	   */
	  public void performAspectOfMObject(MObject mimsObject, String aspectName)
	  {
	  	Entity entity = (Entity) this.entityInstanceMap.get(mimsObject);
	  	if (entity != null) {
	  	  try {
	  	    Reflect.invokeMethod(entity, "performAspect", aspectName);
	  	  }
	  	  catch (Exception e) {
	  	    DefaultUserInteractor.get().notifyOfException("InvokeMethod Exception", e, UserInteractor.ERROR);
	  	  }
	  	}
	  	else {
	  	  DefaultUserInteractor.get().notify("DIAS Entity Adapter Not Found",
	  	      "Entity Adapter for " + mimsObject.getName() + " not found.", UserInteractor.ERROR);
	  	}
	  }
        
      private boolean ParameterReadyForExecution(ParameterReference parRef, Execution execution) {
        ParameterValue p = parRef.getParameterValue();
        String s = parRef.getParameterType().getName();
        boolean isRequired = true;
        // References that are not module references are always treated as required.
        if(parRef instanceof ModuleParameterReference) {
	      try {
	      	isRequired = ((ModuleParameterReference) parRef).isRequired();
	      } catch(Exception e) {
	      	isRequired = ((ModuleParameterReference) parRef).getIsRequired();
	      }
	      	
	    }
	    if (isRequired && p == null)
	    {
		    return false;
		}
		// check if all providers are ready
		HierarchicalParameterSpecifier providingExecution = parRef.
			getUltimateProvider();
		if (providingExecution instanceof Execution) 
		{
			// A parameter counts as ready only when the execution that ultimately provides it has
			// status COMPLETED.
			if (((Execution) providingExecution).getStatus() !=
				  Execution.COMPLETED) {
				return false;
		    }
		}
	    return true;
	  }

	  /**
	   * This wraps the checked ClassNotFoundException so callers need not declare it.
	   */
	  static Class classForName(String className) {
	    Class retClass;
	    try {
	      retClass = Class.forName(className);
	    }
	    catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	    return retClass;
	  }	
}
