/*
 * Manages sequential runs of one scenario, where each run overrides chosen properties of chosen
 * objects. Runs are edited as aggregate objects, and convertAggregatesToRunFile turns them into a
 * RunFile of Run entries, writing each property in a text form that matches its kind. To execute
 * or verify, the run file's own overrides and links are applied first. Then, for each selected
 * run, its overrides are swapped in, a Simulation is built, and the run's properties are restored
 * in a finally block; the file's properties are restored last. Observers hear of each finished
 * run, and two command methods apply and undo the overrides as a pair.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.SListIterator;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.pluggable.ObjectWrapper;
import gov.zenleza.trim.pluggable.PropertyWrapper;
import gov.zenleza.trim.property.AggregatePropertiedObject;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.RunObserver;
import gov.zenleza.trim.util.TRIMException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

public class RunController extends PropertiedObject implements ObjectChooser, Cloneable, Serializable	
{

	static final long serialVersionUID = 1L;

	/**
	 * A scenario is required, because conversion, the commands and every simulation below use it.
	 */
	public RunController(String name , Scenario scenario)
	{
		super(name);
		if ( scenario == null )
			throw new IllegalArgumentException(
				"Scenario cannot be null in RunController().");
		this.scenario = scenario;	
	}

	public void addRunFile(RunFile runFile)
	{
		this.runFiles.add(runFile);
	}

	public void addRunObserver(RunObserver ro)
	{
		this.runObservers.add(ro);
	}

	public void addAggregatePropertiedObject(AggregatePropertiedObject newObj)
	{
		// A null argument is ignored, so observers are notified only of a real addition.
		if (newObj != null)
		{
			aggregates.add(newObj);
			// This is the notification sent whenever the aggregate list changes; removal sends it
			// too.
			notifyObservers(AggregatePropertiedObject.OBJECT_LIST_UPDATED);
		}
	}

	public void addObjectsAndPropertiesToAggregate(Property[] properties, PropertiedObject[] objects, int index)
	{
		// The index bound is checked only by the debug assertion.
		DebugHelper.debugAssert(index < getNumAggregates());
		AggregatePropertiedObject agg = (AggregatePropertiedObject)aggregates.at(index);
		agg.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(objects , properties));
	}


	public Object clone() throws CloneNotSupportedException
	{
		// Each aggregate is cloned into a new array, so the clone does not share the original's
		// aggregate list; other fields stay as super.clone leaves them.
		RunController newObject = (RunController)super.clone();
		newObject.aggregates = new Array();
		for (ArrayIterator i = aggregates.begin(); !i.atEnd(); i.advance())
		{
			newObject.aggregates.add(((AggregatePropertiedObject)i.get()).clone());
		}
		return newObject;
	}

	public void convertAggregatesToRunFile()
	{
		// The run file is named after the scenario file with "_SeqRuns.txt" appended, and replaces
		// any run file held earlier.
		runFile = new RunFile(scenario.getFileName()+ "_SeqRuns.txt", scenario);
		for (ArrayIterator i = aggregates.begin(); !i.atEnd(); i.advance())
		{
			AggregatePropertiedObject agg = (AggregatePropertiedObject) i.get();
			Run currentRun = new Run(agg.getName(),scenario);
			Array oldAndNewObjs = agg.getOldAndNewPropertiedObjects();
			for (ArrayIterator j = oldAndNewObjs.begin(); !j.atEnd(); j.advance())
			{
				OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) j.get();
				PropertiedObject objects[] = oan.getObjects();
				OrderedSet properties = oan.getNewProperties();
				// Each object in the pair gets its own wrapper carrying all of the pair's new
				// properties, and the objects are visited from last to first.
				for (int o = objects.length - 1; o >= 0; o--)
				{
					ObjectWrapper objWrap = new ObjectWrapper(objects[o].toString(), ObjectWrapper.translateObjectType(objects[o]));
					for (OrderedSetIterator p = properties.begin(); !p.atEnd(); p.advance())
					{
						Property prop = (Property) p.get();
						PropertyWrapper propWrap = new PropertyWrapper();
						propWrap.name = prop.getName();
						propWrap.chem = prop.getQualifier();
						// The file-backed type is tested before the plain unevenly stepped type,
						// so a property that is both is written as a file reference.
						if (prop instanceof UnevenlySteppedFromFileProperty)
						{
							try
							{
								propWrap.form = "InputFromFile";
								UnevenlySteppedFromFileProperty usffp = (UnevenlySteppedFromFileProperty) prop;
								StringBuffer sb = new StringBuffer();
								// The value takes the form path,column,"delimiter" with every
								// backslash in the path doubled; e.g. path a\b.txt, column Rate
								// and delimiter ; give a\\b.txt,Rate,";".
								sb.append(replaceBackSlashses(usffp.getDataFileName()));
								sb.append(",");
								sb.append(usffp.getColumnName());
								sb.append(",\"");
								sb.append(usffp.getDelimiter());
								sb.append("\"");
								propWrap.value = sb.toString();
							}
							catch (Throwable e)
							{
								// A failure is reported and the loop goes on; the wrapper is still
								// added, with its form set but no value from this branch.
								DefaultCommandSource.get().notifyOfException("Error", e, CommandSource.ERROR);
							}
						}
						else if (prop instanceof UnevenlySteppedProperty)
						{
							try
							{
							propWrap.form = "UnevenlyStepped";
							StringBuffer sb = new StringBuffer();
							Array vals = ((UnevenlySteppedProperty)prop).getData();
							// Each point is written as (date time,zone,value) followed by a comma,
							// so two points give (d1 t1,z1,v1),(d2 t2,z2,v2) once the trailing
							// comma is deleted.
							for (ArrayIterator z = vals.begin(); !z.atEnd(); z.advance())
							{
								DateTimeValue dtv = (DateTimeValue) z.get();
								sb.append("(");
					 			sb.append(dtv.getDateString());
					 			sb.append(" ");
					 			sb.append(dtv.getTimeString());
					 			sb.append(",");
					 			sb.append(dtv.getTimeZoneString());
					 			sb.append(",");
					 			sb.append(dtv.getValueString());
								sb.append(")");
								sb.append(",");
							}
							// With no points the buffer is empty and this delete throws, which the
							// catch below reports.
							sb.deleteCharAt(sb.length()-1);
							propWrap.value = sb.toString();
							}
							catch (Throwable e)
							{
								DefaultCommandSource.get().notifyOfException("Error", e, CommandSource.ERROR);
							}
						}
						else if (prop instanceof FormulaProperty)
						{
							propWrap.form = "Formula";
							propWrap.value = ((FormulaProperty)prop).getFormulaText();
						}
						else
						{
							propWrap.form = "Constant";
							// Constant values are read through the static context shared by all
							// controllers.
							propWrap.value = prop.getString(context);
						}

						objWrap.newProps.add(propWrap);
					}
					currentRun.addObject(objWrap);
				}
			}
			runFile.addRun(currentRun);
		}

	}

	public GUIObserver createGUI(RootObject rootObject)
	{
		return new SequentialRunGUI(scenario, rootObject);
	}


	public void notifyRunObservers(int index, String[] message) throws Exception
	{
		// Observers are called in order; an exception from one stops the later ones from hearing
		// of this run.
		for (SListIterator i = runObservers.begin(); !i.atEnd(); i.advance())
		{
			((RunObserver)i.get()).runComplete(index,message);
		}
	}

	public AggregatePropertiedObject getSequentialRun(int index)
	{
		AggregatePropertiedObject agg = null;
		// An index at or past the end yields null instead of throwing.
		if (index < aggregates.size())
		{
			agg = (AggregatePropertiedObject)aggregates.at(index);
		}

		return agg;
	} 

	public CommandResult overridePropertiesAndLinksCmd(RunFile runFile, int[] runIndices)
	throws TRIMException, PropertyException
	{
		// The undo names restorePropertiesAndLinksCmd with the same arguments, and that method
		// names this one as its undo, so the two form an undo/redo pair.
		AtomicCommand undo = 
			new AtomicCommand(
				this,
				"restorePropertiesAndLinksCmd",
				runFile,
				runIndices);
		if (runFile != null)
		{
			// File-level overrides go in before the per-run ones, and links are connected only
			// after all overrides are in place; indices are passed to getRun unchanged here.
			runFile.overrideAndSwapProperties();
			Run currentRun = null;
			for(int i = 0;i<runIndices.length;i++)
			{
				currentRun = runFile.getRun(runIndices[i]);
				if (currentRun != null) currentRun.overrideAndSwapProperties();
			}
			runFile.connectReciprocalLinks();
			for(int i = 0;i<runIndices.length;i++)
			{
				currentRun = runFile.getRun(runIndices[i]);
				if (currentRun != null) currentRun.connectReciprocalLinks();
			}
			// Observers of the outdoor environment are told that links were added; the result flag
			// is true only on this path.
			scenario.getOutdoorEnvironment().notifyObservers(OutdoorEnvironment.LINKS_ADDED);
			return new CommandResult(undo, null, true);
		}

		return new CommandResult(undo, null, false);
	}

	/**
	 * Because context is static, deserializing any controller replaces the context that all
	 * controllers share.
	 */
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in)
	   	throws IOException, ClassNotFoundException{

		// Read non-transient fields
		in.defaultReadObject();

		// Create a different object to fill in the transient fields
		context = new ValueContext(this);
	}

	public void removeAggregatePropertiedObject(AggregatePropertiedObject agg)
	{
		aggregates.remove(agg);
		notifyObservers(AggregatePropertiedObject.OBJECT_LIST_UPDATED);
	}

	public void removeAggregatePropertiedObject(int index)
	{
		aggregates.remove(index);
		notifyObservers(AggregatePropertiedObject.OBJECT_LIST_UPDATED);
	}

	public void removeRunObserver(RunObserver ro)
	{
		this.runObservers.remove(ro);
	}

	public CommandResult restorePropertiesAndLinksCmd(RunFile runFile, int[] runIndices)
	throws InvalidPropertyValueException,  TRIMException 
	{
		AtomicCommand undo = 
			new AtomicCommand(
				this,
				"overridePropertiesAndLinksCmd",
				runFile,
				runIndices);
		if (runFile != null)
		{
			Run currentRun = null;
			// Runs are restored before the file-level properties, the reverse of the order used
			// when overriding.
			for(int i = 0;i<runIndices.length;i++)
			{
				currentRun = runFile.getRun(runIndices[i]);
				if (currentRun != null)
					currentRun.restoreProperties();
			}

			runFile.restoreProperties();
			return new CommandResult(	undo, null, true);
		}

		return new CommandResult(undo, null, false);
	}

	/**
	 * Selects every run in the file, numbered for the 1-based indexing of the overload below.
	 */
	public void executeRunFile(RunFile runFile, SimulationOutcome outcome) throws Exception
	{
		if (runFile != null)
		{
			// Fills the indices with 1..n in order.
			int[] runIndices = new int[runFile.getNumRuns()];
			for(int i = runIndices.length - 1; i >= 0;i--)
			{
				runIndices[i] = i + 1;
			}
			executeRunFile(runFile, runIndices, outcome);
		}
	}

	public void executeRunFile(RunFile runFile, int[] runIndices, SimulationOutcome outcome) throws Exception
	{
		if (runFile != null)
		{
			runFile.overrideAndSwapProperties(); 	
			runFile.connectReciprocalLinks(); 	
			Simulation sim;
			try
			{
			for(int i = 0;i<runIndices.length;i++)
			{
				// Thread.interrupted clears the interrupt flag as it checks it, and the abort
				// exception still passes through the finally below, so the file's properties are
				// restored.
				if(Thread.interrupted()) 
					throw new InterruptedException("Simulation Aborted By User.");
				// Indices given to this method are 1-based, so index 1 fetches run 0.
				currentRun = runFile.getRun(runIndices[i]-1);
				if (currentRun != null)
				{
					outcome.addSimulation(currentRun.getName());
					currentRun.overrideAndSwapProperties(); 	
					currentRun.connectReciprocalLinks(); 	

					try
					{
						// The run's overrides stay in place only while the Simulation is built;
						// the finally restores them even if construction throws, before any
						// results are read.
						sim= new Simulation(currentRun.getName(), scenario, true, false, true, outcome);
					}
					finally
					{
						currentRun.restoreProperties();
					}

					String[] resultsFileNames = sim.getResultsFileNames(Simulation.ALL);
					// The message holds this run's outcome text first, then each result file name,
					// so two result files give a three-element array.
					String[] message = new String[resultsFileNames.length +1];
					message[0] = outcome.getResultForRun(i);
					System.arraycopy(resultsFileNames, 
						0, 
						message, 
						1, 
						resultsFileNames.length );

					notifyRunObservers(runIndices[i],message);
				}
			}
			}
			finally
			{
			// currentRun is cleared so that it refers to a run only while one is executing.
			currentRun = null;
			runFile.restoreProperties();
			}
		}
	}

	protected DList getMandatoryProperties()
	{
		return null;
	}

	public String getListOfObjectsAndPropertiesBeingVaried() throws TRIMException
	{
		// currentRun is set only inside executeRunFile, so this depends on being called while a
		// run executes.
		return currentRun.getListOfObjectsAndPropertiesBeingVaried();
	}

	public int getIndexOfAggregate(AggregatePropertiedObject agg)
	{
		return aggregates.indexOf(agg);
	}

	public int getNumAggregates()
	{
		return aggregates.size();
	}

	public GUIObservable[] getObjects(String className)
	{
		GUIObservable[] retval = null; 
		// Only "Run" yields objects, one per aggregate in list order; any other class name gives
		// null.
		if (className.equals("Run")) 
		{
			retval = new AggregatePropertiedObject[getNumAggregates()]; 
			for (int i = 0; i < retval.length; ++i) 
				retval[i] = getSequentialRun(i); 
			return retval; 
		}
		else
		{ 
			return retval; 
		}   
	}

	public String getReadableClassName(boolean plural)
	{
		return "Run Controller" + (plural ? "s" : "");
	}

	public String primaryGUIClassName()
	{
		return "gov.zenleza.trim.fate.SequentialRunGUI";   
	}

	/**
	 * Follows the same override, simulate and restore sequence as executeRunFile, but first checks
	 * objects and builds each Simulation with different flags. It also passes indices to getRun
	 * unchanged, keeps the current run in a local and notifies no observers.
	 */
	public void verifyRunFile(RunFile runFile, int[] runIndices, SimulationOutcome outcome) 
		throws TRIMException, PropertyException, InterruptedException
	{
		if (runFile != null)
		{
			runFile.verifyObjects(); 	
			runFile.overrideAndSwapProperties(); 	
			runFile.connectReciprocalLinks(); 	
			Run currentRun = null;
			try
			{
			for(int i = 0;i<runIndices.length;i++)
			{
				currentRun = runFile.getRun(runIndices[i]);
				if (currentRun != null)
				{
					currentRun.verifyObjects();
					outcome.addSimulation(currentRun.getName());
					currentRun.overrideAndSwapProperties(); 	
					currentRun.connectReciprocalLinks(); 	
					try
					{
						new Simulation(currentRun.getName(), scenario, false, true, false, outcome);
					}
					finally
					{
						currentRun.restoreProperties();
					}
				}
			}
			}
			finally
			{
			runFile.restoreProperties();
			}
		}
	}

	/**
	 * Doubles each backslash, so a\b becomes a\\b; the output buffer is twice the input length
	 * because each input character yields at most two.
	 */
	private String replaceBackSlashses(String str)
	{
		char[] charArray = str.toCharArray();
		int strLen = charArray.length;
		char[] retval = new char[strLen * 2];
		int pos = 0;
		int outPos = 0;
		while (pos < strLen) {
			if(charArray[pos] == '\\')
				retval[outPos++] = '\\';
			retval[outPos] = charArray[pos];
			pos++;
			outPos++;
		}
		return new String(retval, 0, outPos);
	}

	protected DList runFiles = new DList();
	protected Scenario scenario = null; 
	protected Array aggregates = new Array();
	/**
	 * Set by convertAggregatesToRunFile; the methods that take a run file use their parameter
	 * instead.
	 */
	protected RunFile runFile = null; 
	protected Run currentRun = null; 
	protected SList runObservers = new SList();
	/**
	 * Static and transient, so every controller shares one context; readObject replaces it after
	 * deserialization.
	 */
	private static transient ValueContext context = new ValueContext(new Date());
  
}
