/*
 * Presents a DIASModule to DIAS as a Model. create loads a fresh copy of this class through
 * UniqueClassLoader and reflectively calls setModule on it, so each generated class holds its own
 * static module; getName, newModelState and startProcess then delegate to that module. cleanup
 * clears the reference.
 */
package gov.zenleza.mims.dias;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.Reflect;
import gov.zenleza.mims.util.UniqueClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ModelAdapter extends Model {

    
	/**
	 * Static, so every instance of one loaded copy shares the same module.
	 */
	protected static DIASModule dataProcessor;
	
	/**
	 * Returns module identifier
	 * @return module identifier
	 */
	public String getName() {
		return this.dataProcessor.getName();
	}
	/**
	 * Creates a new model state.
	 * @param p owning process
	 * @return a new model state.
	 */
	protected ModelState newModelState(anl.dias.core.Process p) 
	{
	  try
	  {
	    Execution e = (Execution) Reflect.invokeMethod(p, "getExecution");
	    return dataProcessor.createModelState(this, e);
	  }
	  catch (Exception ex)
	  {
        Debug.err.println(
	  		  "Encapsulating Exception in Error.");
			ex.printStackTrace(Debug.err);
			throw new Error(ex.toString());
	  }
	}
	
	/**
	 * Runs the module for the given state and reports any failure to the context builder.
	 * @param state object contains state info about current run
	 */
	public void startProcess(GeneralModelState state)
	{
		try
		{
		  dataProcessor.startProcess(state);
		}
		catch(Exception ex)
		{
		  // mark this process as failed
		  state.getExecution().setRuntimeException(ex);
          ex.printStackTrace(Debug.err);
		  MIMSContextBuilder.reportSimulationProblem(ex);
		}
		catch(Error err)
		{
		  // Errors take the same reporting path but are not recorded on the execution.
		  err.printStackTrace(Debug.err);
		  MIMSContextBuilder.reportSimulationProblem(err);
        }
	}
	
	public static void setModule(DIASModule module) 
    {
	  dataProcessor = module;
	}
	
    static Class diasModuleClass;
	
	public static Class create(DIASModule processor) throws ClassNotFoundException, NoSuchMethodException,
		InstantiationException, IllegalAccessException,
		InvocationTargetException
	{
    Class modelAdapter = UniqueClassLoader.createClass( ModelAdapter.class.getName(), 100000);
    
    // The DIASModule class is resolved with Class.forName; it must match the type declared by the
    // generated copy's setModule, or getMethod throws NoSuchMethodException.
    Class[] classArray = new Class[] { (diasModuleClass == null) ? 
                                      diasModuleClass = classForName("gov.zenleza.mims.dias.DIASModule") :
                                      diasModuleClass };
    Method method = modelAdapter.getMethod("setModule", classArray);
    Object[] objectArray = { processor };
    method.invoke(null, objectArray);
    
    return modelAdapter;
	}

	public static void cleanup()
	{
		dataProcessor = null;
	}
	
	static Class classForName(String className)
	  {
	    Class retClass;

		try
		{
			retClass = Class.forName(className);
	    }
		catch(ClassNotFoundException ex)
		{
			// Turns the checked exception into an unchecked NoClassDefFoundError.
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return retClass;
	
  } 
}
