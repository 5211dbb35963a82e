package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReferenceArray;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterInputPanel;
import gov.zenleza.mims.cse.scenario.AbstractGraphObservable;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.DBArrayList;
import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.db.DBTreeMap;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelListener;

/**
 * Implements a basic Domain Object.
 * 
 * <p> A domain object is an entity that has a graphical representation in a
 * graph framework, and possibly, links to files stored outside the framework.
 * A scenario, which is also a domain object, contains a collection of links to
 * domain objects or other scenarios.
 *  
 * <p> A domain object is an aggregation of parameters, executions to evaluate
 * parameters and associated meta data.
 */
public class BasicMObject extends AbstractGraphObservable implements MObject
{
  static final long serialVersionUID = 1L;
  
  private DBInfo dbInfo;
  
  /** The collection of parameter references that are directly associated
   *  with the MObject.
   */
  protected ParameterReferenceArray mObjectParameters;

  protected Scenario scenario = null;

  /**
   * The sources of parameters for this MObject.
   * 
   * The items in this list could point to individual parameters distributed
   * throughout the MObject, or to a module instance. Callers only get a copy
   * of the list.
   */
  protected DBArrayList parameterSources;

  protected String type = "";
  protected DBTreeMap mimsProcesses = new DBTreeMap(String.CASE_INSENSITIVE_ORDER);
  
  /** Used only to maintain process order. */
  protected ArrayList processOrder;
  
  /** This field stores the original name of this object if it was 
   *  obtained from a library. 
  */
  protected String origName = null;

  protected transient MetaParamModel mpModel = null;
  protected transient Process selectedProcess;
  
  protected ImageIcon icon = null;  // maintained as an ImageIcon
  protected transient ParameterEvaluator evaluator = null;
  
  /** 
   * <p>The parameter input panels that define the input controls 
   *    for this object. They act as an ordered collection.</p>
   */
  protected List inputPanels;
  
  /** if true, process names will be hidden when listed as parameter providers. */
  protected boolean hideProcessNames;
  
  
  // column types used by the parameter table model
  private static final int[] modelColumnTypes = { 1, 2, 4, 3, 5};
  
  /**
   * Refused while the object belongs to a scenario; cloneForLibrary is the copy that may be taken
   * from inside one.
   */
  public synchronized Object clone() throws CloneNotSupportedException
  {
    if ( scenario!=null )
    {
      throw new CloneNotSupportedException( "Cloning not supported when in scenario." );
    }
    
    BasicMObject clone = null;
    try
    {
      // Any failure in the deep copy is rethrown as CloneNotSupportedException carrying only the
      // cause's text.
      clone = (BasicMObject)ObjectCloner.deepCopy( this );
    }
    catch ( Exception e )
    {
      throw new CloneNotSupportedException( e.toString() );
    }
    // The copy gets its own DBInfo instead of sharing the source's.
    clone.initDBInfo();
    ((ParameterReferenceArray)clone.getParameterReferences()).setParameterSpecifier( clone );
    return clone;
  }
  
  /** Returns a clone of this instance suitable for posting to a library. */
  public synchronized LibraryMember cloneForLibrary() throws CloneNotSupportedException
  {
    BasicMObject clone = null;
    try
    {
      clone = (BasicMObject)ObjectCloner.deepCopy( this );
    }
    catch ( Exception e )
    {
      throw new CloneNotSupportedException( e.toString() );
    }
    clone.initDBInfo();
    ((ParameterReferenceArray)clone.getParameterReferences()).setParameterSpecifier( clone );
    clone.scenario = null;
    clone.setLocation( null );          // don't want location to clone 
    clone.parameterSources = new DBArrayList();
    
    // go through all parameter references, and remove any links to outside
    // of this domain object
    for ( Iterator it = clone.getParameterReferences().iterator(); it.hasNext(); )
    {
      ParameterReference ref = (ParameterReference)it.next();
      // A provider counts as internal only when its parent is the clone itself.
      if ( ref.isParameterAReference() 
           && (ref.getParameterProvider().getParent() != clone ) )
      {
        ref.clearProvider();
      }
      // clear any dependents that are outside of this domain object
      for ( Iterator dit = ref.getDependents().iterator(); dit.hasNext(); )
      {
        ParameterSpecifierAndReference dep = (ParameterSpecifierAndReference)dit.next();
        // A dependent is kept only when its specifier's parent is the clone.
        if ( dep.getHierarchicalParameterSpecifier().getParent() != clone )
          ref.removeDependent( dep.getParameterReference() );
      }
    }
    
    // clean up the refs associated with the executions 
    for ( Iterator it = clone.getProcesses().iterator(); it.hasNext(); )
    {
      Execution exec = ((Process)it.next()).getExecution();
      if ( exec!=null )
      {
        // reset the execution status
        exec.setStatus( Execution.PARAMETERS_NOT_SET );
        // clear the references for the execution
        for ( Iterator eit = exec.getParameterReferences().iterator(); eit.hasNext(); )
        {
          ParameterReference ref = (ParameterReference)eit.next();
          if ( ref.isParameterAReference() 
               && (ref.getParameterProvider() != clone ) )
          {
            ref.clearProvider();
          }
          // clear any dependents that are outside of this domain object
          for ( Iterator dit = ref.getDependents().iterator(); dit.hasNext(); )
          {
            ParameterSpecifierAndReference dep = (ParameterSpecifierAndReference)dit.next();
            if ( dep.getHierarchicalParameterSpecifier() != clone )
              ref.removeDependent( dep.getParameterReference() );
          }
        }
      }
    }
    return clone;
  }
  
  
  /** Construct a BasicMObject with the given name and no parameters */
  public BasicMObject( String name )
  {
    super( name );
    this.origName = name;
    initDBInfo();
    mObjectParameters = new ParameterReferenceArray( this );
    parameterSources = new DBArrayList();
    inputPanels = new ArrayList();
  }

  public String getReadableClassName( boolean plural )
  {
    return plural ? "Domain Objects" : "Domain Object";
  }

  public DBInfo getDBInfo()
  {
    return dbInfo;
  }

  protected synchronized void initDBInfo()
  {
    dbInfo = new DBInfo();
  }

  public Class getExtentType()
  {
    return this.getClass();
  }

  public String getLibraryCategory()
  {
    return this.getReadableClassName( false );
  }

  public synchronized void setScenario( Scenario scenario )
  {
    this.scenario = scenario;
    notifyObservers( MObject.SCENARIO_SET );
  }

  public HierarchicalParameterSpecifier getParent()
  {
    return scenario;
  }

  public synchronized void setNameFromLibrary( String name )
  {
    setName( name );
  }

 public boolean allowsParameterProcessAdditionsDeletions()
  {
   return true;
  }

  public boolean hideProcessNames( )
  {
    return hideProcessNames;
  }
  
  /**
   * Sets the flag and returns the value just stored.
   */
  public boolean hideProcessNames( boolean aSet )
  {
    hideProcessNames = aSet;
    return hideProcessNames;
  }
  
  /** Sets the named parameter from its text form. */
  public void setParameterFromString( String name, String val ) throws Exception
  {
    // Throws instead of returning when the name is unknown or the parameter type cannot be parsed
    // from text.
    ParameterReference ref = ParameterReference.find( name, null, this.getParameterReferences(), true );
    if ( ref == null )
    {
      throw new Exception("Domain Object parameter ["+name+"] not found." );
    }
    if ( !( ref.getParameterType() instanceof StringRenderable) )
    {
      throw new Exception("Error; cannot set parameter ["+name+"] from text." );
    }
    ref.setParameterValue( 
        ((StringRenderable)ref.getParameterType()).createParameterFromText( val ), true );
  }
  
  public synchronized void editMember( EditingInfo info )
  {
    // Reuses an editor already open for this object instead of opening a second one.
    BasicMObjectGUI instance = (BasicMObjectGUI)this.findFirstInstance( BasicMObjectGUI.class );
    if ( instance != null )
    {
      instance.setVisible( true );
    }
    else
    {
      new BasicMObjectGUI( this, null, info );
    }
  }
  
  /**
   * Example: "Domain Object [a] in <scenario class name> [s]". Without a Scenario parent the
   * result is just "Domain Object [a]".
   */
  public String getClassAndName()
  {
    StringBuffer buf = new StringBuffer();
    HierarchicalParameterSpecifier parent = this.getParent();
    if ( parent != null && parent instanceof Scenario)
    {
      buf.append( this.getReadableClassName( false ) );
      buf.append( " [" + getName() + "] in " );
      buf.append( ((Scenario)parent).getReadableClassName( false ) );
      buf.append( " [" + parent.getName() + "]" );
    }
    else
    {
      buf.append( this.getReadableClassName( false ) );
      buf.append( " [" + getName() + "]" );
    }
    return buf.toString();
  }

  public synchronized void editFromScenario( Scenario aScenario, EditingInfo info )
  {
    BasicMObjectGUI instance = (BasicMObjectGUI)this.findFirstInstance( BasicMObjectGUI.class );
    if ( instance != null )
    {
      instance.setVisible( true );
    }
    else
    {
      new BasicMObjectGUI( this, aScenario, info );
    }
  }

  /**
   * Each call builds a new ParameterReferenceArray bound to this object.
   */
  public List getParameterReferences()
  {
    return new ParameterReferenceArray( mObjectParameters, this );
  }

  public List getParameterSources()
  {
    // Returns a copy, so callers cannot add or remove sources without going through the notifying
    // methods below.
    return new DBArrayList( parameterSources );
  }

  public synchronized void addParameterSource( ParameterSource aParameterSource )
  {
    parameterSources.add( aParameterSource );
    notifyObservers( MObject.PARAMETER_SOURCE_ADDED, aParameterSource );
  }

  public synchronized void removeParameterSource( ParameterSource aParameterSource )
  {
    parameterSources.remove( aParameterSource );
    notifyObservers( MObject.PARAMETER_SOURCE_REMOVED, aParameterSource );
  }


  /**
   * Adds parameter references without notifying observers; subclasses may
   * override this to also send notifications.
   *
   * @param refs the new Parameter references
   */
  protected synchronized void addParameterReferences( List refs )
  {
    mObjectParameters.addAll( refs );
  }


  public String getType()
  {
    return type;
  }

  /** Set the original name of this object.  
   *  
   *   @param name the original name as a String.<p> This method is intended to
   *  be called by classes that will not call the {@link #BasicMObject(String)}
   *  constructor.
   */
  public void setOriginalName( String name )
  {
    this.origName = name;
  }
  /** 
   * Get the original name of this object. If no value has been set, this method
   *   returns the current name.
  */
  public String getOriginalName()
  {
    return origName != null ? origName : getName();
  }

  public Image getIcon()
  {
    return ( icon != null )? icon.getImage() : null;
  }


  public synchronized void setIcon( Image icon )
  {
    this.icon = icon!=null ? new ImageIcon( icon ) : null;
    notifyObservers( MObject.OBJECT_CHANGED );
  }

  public synchronized void setIcon( ImageIcon icon )
  {
    this.icon = icon;
    notifyObservers( MObject.OBJECT_CHANGED );
  }


  public void setType( String type )
  {
    this.type = type;
    notifyObservers( MObject.TYPE_CHANGED );
  }

  public static class SetIconCmd extends Command
  {
    private ImageIcon newIcon;
    private ImageIcon oldIcon;
    private BasicMObject mObject;

    public SetIconCmd( BasicMObject mObject, ImageIcon icon )
    {
      super( "Change Icon" );
      this.mObject = mObject;
      this.newIcon = icon;
    }
    
    public SetIconCmd( BasicMObject mObject, Image icon )
    {
      super( "Change Icon" );
      this.mObject = mObject;
      this.newIcon = new ImageIcon( icon );
    }

    public void execute() throws Exception
    {
      Image oldIcon = mObject.getIcon();
      // The old icon is captured at execution time, so redo records whatever icon is current then.
      this.oldIcon = oldIcon != null ? new ImageIcon( oldIcon ) : null;
      mObject.setIcon( newIcon );
      noteExecuted();

    }

    public void undo() throws Exception
    {
      mObject.setIcon( oldIcon );
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }
  }

  public static class SetTypeCmd extends Command
  {
    private String newType;
    private String oldType;
    private BasicMObject mObject;

    public SetTypeCmd( BasicMObject mObject, String aString )
    {
      super( "Change Type" );
      this.mObject = mObject;
      this.newType = aString;
    }

    public void execute() throws Exception
    {
      // Captured on each execute, so redo records the type current at that moment.
      oldType = mObject.getType();
      mObject.setType( newType );
      noteExecuted();
    }

    public void undo() throws Exception
    {
      mObject.setType( oldType );
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }
  }

  /**
   * Walks up the parents to the nearest Scenario, or, if returnFramework is
   * true, to the top-level Scenario.
   */
  public Scenario getScenario(boolean returnFramework )
  {
    HierarchicalParameterSpecifier hps = this.getParent();
    // Keeps climbing while the node is not a Scenario, or, with returnFramework, while it still
    // has a parent. Returns null when no Scenario is found, and, with returnFramework, also when
    // the root is not a Scenario.
    while ( hps != null &&   
       ( !(hps instanceof Scenario) || returnFramework && hps.getParent()!=null ))
    {
      hps = hps.getParent();
    }
    return (Scenario)hps;
  }

  public boolean hasLog()
  {
    return false;
  }

  public File getLogFile()
  {
    return null;
  }

  public synchronized List getProcesses()
  {
    // A copy of the map's values; changing it does not add or remove processes.
    return new ArrayList( mimsProcesses.values() );
  }
  
  public void reorderProcess( int index )
  {
    // Moves the process at index one place earlier by swapping it with its predecessor, so [a,b,c]
    // with index 2 gives [a,c,b]. Index 0, out-of-range indexes and a null order list are ignored.
    if ( (index > 0 ) && processOrder != null && index < processOrder.size() )
    {
      String t = (String)processOrder.get( index );
      processOrder.remove( index );
      processOrder.add( index-1, t );
      notifyObservers( MObject.OBJECT_CHANGED );
    }
  }

  /**
   * Returns -1 when the name is not in the order list.
   */
  public int getOrderIndex( Process process )
  {
    return processOrder.indexOf( process.getName() );
  }
  
  public Collection getRawProcesses()
  {
    // processOrder starts out null. It also goes out of step when addProcess replaces an entry of
    // the same name and records the name twice. A size mismatch rebuilds the list from the map,
    // and any custom order is lost.
    if ( processOrder == null || processOrder.size() != mimsProcesses.size() )
    {
      // we have to reset, since there has been a discrepancy
      processOrder = new ArrayList( mimsProcesses.values().size() );
      for ( Iterator it = mimsProcesses.values().iterator(); it.hasNext(); )
      {
        processOrder.add( ((Process)it.next()).getName() );
      }
    }
    // return an ordered list
    ArrayList list = new ArrayList();
    for ( Iterator it = processOrder.iterator(); it.hasNext(); )
    {
      Process toAdd = (Process)mimsProcesses.get( it.next() );
      // Names with no matching process are skipped.
      if ( toAdd != null )
      {
        list.add( toAdd );
      }
    }
    return list;
  }

  public synchronized void addProcess( Process proc )
  {
    // The map compares names case-insensitively, so a name that differs only in case replaces the
    // existing process.
    mimsProcesses.put( proc.getName(), proc );
    // While processOrder is null it is built later by getRawProcesses, so nothing needs recording
    // here.
    if ( processOrder != null )
    {
      processOrder.add( proc.getName() );
    }
    notifyObservers( MObject.PROCESS_ADDED, proc );
  }


  public synchronized void removeProcess( String name )
  {
    mimsProcesses.remove( name );
    if ( processOrder != null )
      processOrder.remove( name );
    notifyObservers( MObject.PROCESS_REMOVED, name );
  }

  public void selectProcess( Process proc )
  {
    selectedProcess = proc;
    notifyObservers( MObject.PROCESS_SELECTED, proc );
  }

  public Process getSelectedProcess()
  {
    return selectedProcess;
  }

  public  synchronized Process getProcess( String name )
  {
    return (Process)mimsProcesses.get( name );
  }

  public Execution getModuleInstance( String name ) throws Exception
  {
    List processes = this.getProcesses();
    Iterator iter = processes.iterator();
    while ( iter.hasNext() )
    {
      Process proc = (Process)iter.next();
      Execution instance = proc.getExecution();
      // Returns the first match in getProcesses order; the name comparison is case-sensitive.
      if ( instance != null && instance.getName().equals( name ) )
      {
        return instance;
      }
    }
    throw new Exception("Cannot find Module Instance:"+name+"." );
  }
  
  /**
   * 
   * @return true if any executions need re-running
   */
  public boolean resetStatus()
  {
    boolean reset = false;
    List processes = this.getProcesses();
    for ( Iterator proIt = processes.iterator(); proIt.hasNext(); )
    {
      Execution instance = ((Process)proIt.next()).getExecution();
      if ( instance != null )
      {
        // Not short-circuited: every execution's resetStatus runs, even after one has returned
        // true.
        if ( instance.resetStatus() )
          reset = true;
      }
    }     
    return reset;
  }

  /**
   * Called by Execution: Note that the state of Execution status has changed 
   * for a process
   */
  public void noteExecutionChanged( Process process )
  {
    notifyObservers( MObject.EXECUTION_CHANGED, process );
  }

  /**
   * Combines the statuses of all executions; returns -1 if there are none.
   * Status 4 takes precedence, then 0, 1, 2 and 3.
   */
  public int getExecutionStatus()
  {
    boolean seenStatus0, seenStatus1, seenStatus2, seenStatus3, seenStatus4, noModules;
    seenStatus0 = seenStatus1 = seenStatus2 = seenStatus3 = seenStatus4 = noModules = false;
    // Stays true only if no process has an execution; processes without an execution are ignored.
    noModules = true;
    
    for ( Iterator it=this.getProcesses().iterator();it.hasNext(); )
    {
      Execution execution = ( (Process) it.next() ).getExecution();
      if ( execution != null )
      {
        noModules = false;
        // Status values outside 0 to 4 are ignored; if every execution has such a value, the
        // result is 0.
        switch ( execution.getStatus() )
        {
          case Execution.PARAMETERS_NOT_SET:
            seenStatus0 =true;
            break;
          case Execution.PARAMETERS_SET:
            seenStatus1 =true;
            break;
          case Execution.EXECUTING:
            seenStatus2 =true;
            break;
          case Execution.COMPLETED:
            seenStatus3 =true;
            break;
          case Execution.FAILED:
            seenStatus4 =true;
            break;
        }
      }
    }
    
    if ( noModules ) return -1;
    
    int rtn = Execution.PARAMETERS_NOT_SET; 
    // Precedence is 4, 0, 1, 2, 3. For example, statuses {3,1} give 1 and {3,0,4} give 4.
    if ( seenStatus4 )
    {
      rtn = Execution.FAILED;
    }
    else if ( seenStatus0  )
    {
      rtn = Execution.PARAMETERS_NOT_SET;
    }      
    else if ( seenStatus1 )
    {
      rtn = Execution.PARAMETERS_SET;
    }      
    else if ( seenStatus2 )
    {
      rtn = Execution.EXECUTING;
    }      
    else if ( seenStatus3 )
    {
      rtn = Execution.COMPLETED;
    }      
    return rtn;
  }

  public MetaParamModel createMetaParamModel( boolean aEditable, CommandProcessor cmdReceiver )
  {
    return new MetaParamModel( this, aEditable, cmdReceiver );
  }

  public ParameterEvaluator getParameterEvaluator() throws Exception
  {
    return this.getParameterEvaluator( 5 );
  }


  public ParameterEvaluator getParameterEvaluator( int typeEnumeration ) throws Exception
  {
    // The reference array is bound to this object again before an evaluator is built from it.
    mObjectParameters.setParameterSpecifier( this );
    // A locked evaluator is reused; otherwise a new one is built on every call.
    if ( evaluator == null || !evaluator.isLocked() )
    {
      evaluator = ParameterEvaluator.getParameterEvaluator( this, typeEnumeration );
    }
    return evaluator;
  }

  
  public void setParameterEvaluator( ParameterEvaluator evaluator )
  {
    this.evaluator = evaluator;
  }
  
  public void clearParameterEvaluator()
  {
    // The old evaluator is released before it is dropped.
    if ( evaluator != null )
    {
      evaluator.release();
    }
    evaluator = null;
  }

  public void clearAllEvaluators()
  {
    this.clearParameterEvaluator();
    
    // clear all the execution parameter evaluators
    for ( Iterator pit = this.getProcesses().iterator(); pit.hasNext(); )
    {
      Execution exec = ( (Process)pit.next() ).getExecution();
      if ( exec != null )
      {
        exec.clearAllEvaluators();
      }
    }
    
    // clear the evaluators of nested parameter sets
    for ( Iterator it = this.getParameterReferences().iterator(); it.hasNext(); )
    {
      ParameterReference param = (ParameterReference)it.next();
      ParameterType type =  param.getParameterType();
      ParameterValue val = param.getParameterValue();
      // Parameter sets hold nested specifiers, so clearing recurses into them; unset values are
      // skipped.
      if ( type instanceof ParameterSetType && val != null  )
      {
        ((ParameterSetType.Value)val).getValue().clearAllEvaluators();
      }
    }
  }
  
  
  public static class MetaParamModel extends PRDataModel
  {
    private final BasicMObject owner;
  
  
    /** constructor has default access since it is created through createMetaParamModel */
    MetaParamModel(BasicMObject mObject, boolean aEditable, CommandProcessor aDispatcher)
    {
      super( modelColumnTypes, aEditable,  aDispatcher );
      this.owner = mObject;
      this.setBaseParameterSpecifier( mObject );
      // The model registers itself with the owner. Creating another model replaces this one as the
      // receiver of add and remove notifications.
      mObject.mpModel = this;
    }
  
    
    public ParameterReference getParameterReference( int row )
    {
      return (ParameterReference)owner.mObjectParameters.get( row );
    }
  
    public void replaceParameterReference( int row, ParameterReference param )
    {
      owner.mObjectParameters.set( row, param );
    }
   
    // methods from TableModel
    
    public int getRowCount()
    {
      return owner.mObjectParameters.size();
    }
    
  
    public void noteMObjectParametersAdded( List refs )
    {
      // Assumes refs were already appended at the end. For example, a size of 10 after adding 3
      // gives rows 7 to 9.
      int ref2 = owner.mObjectParameters.size()-1;
      int ref1 = ref2 - refs.size()+1;
      this.fireTableRowsInserted( ref1, ref2 );
    }
  
    public void noteMObjectParameterRemoved( int index )
    {
      this.fireTableRowsDeleted( index, index );
    }
    
    public void removeTableModelListener(TableModelListener l) 
    {
      super.removeTableModelListener( l );
      // Once the last listener is removed, the owner stops notifying this model, even if listeners
      // are added to it later.
      if ( this.listenerList.getListenerCount() == 0)
      {
        // forget all about listeners if noone depends on the changes anymore
        owner.mpModel = null;
      }
    }  
  }
  
  
  public static class ReorderProcessCmd extends Command
  {
    private int index;
    private BasicMObject mObject;

    public ReorderProcessCmd( BasicMObject mObject, int indexToMove)
    {
      super( "Change Process Order" );
      this.mObject = mObject;
      this.index  = indexToMove;
    }
    
    public ReorderProcessCmd( BasicMObject mObject, Process process )
    {
      super( "Change Process Order" );
      this.mObject = mObject;
      // The index is fixed when the command is built. A process not in the order gives -1, which
      // reorderProcess ignores.
      this.index  = mObject.getOrderIndex( process );
    }

    public void execute() throws Exception
    {
      mObject.reorderProcess( index );
      noteExecuted();

    }

    public void undo() throws Exception
    {
      // swapping the same pair again restores the previous order
      mObject.reorderProcess( index );
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }
  }


  public List getInputPanels()
  {
    // Returns the live list, not a copy; changes to it alter this object's panels.
    if ( inputPanels == null )
    {
      inputPanels = new ArrayList();
    }
    return inputPanels;
  }
  
  /** returns the ParameterInputPanel matching the name String, null if 
   *  no panel matches.
   */
  public ParameterInputPanel getInputPanel( String aName )
  {
    for ( Iterator it = inputPanels.iterator(); it.hasNext(); )
    {
      ParameterInputPanel panel = (ParameterInputPanel)it.next();
      // The first panel with an equal name wins.
      if ( panel.name.equals( aName ) )
      {
        return panel; 
      }
    }
    return null;
  }

  /**
   * Gets the component panels for this MObject, one for each parameter
   * input panel, for editing the appropriate sections of the MObject.
  */
  public Component[] getComponentPanels( CommandProcessor cmdDispatcher, boolean aEditable )
  {
    if ( inputPanels == null )
    {
      inputPanels = new ArrayList();
    }
    // One component per panel, in list order; an empty list gives an empty array.
    Component[] comps = new Component[inputPanels.size()];
    for ( int i = 0; i < inputPanels.size(); i++ )
    {
      comps[i] = ((ParameterInputPanel)inputPanels.get( i )).createComponent( 
                                                   cmdDispatcher, this);
    }
    return comps;
  }
}
