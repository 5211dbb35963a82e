/*
 * Adds editing of the inherited parameter-reference list: replace by index, bulk add, bulk remove
 * and reorder. Bulk add and remove notify observers. When a MetaParamModel is attached through
 * mpModel, they also fire table row events so its table stays in step with the list.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;

import java.util.Iterator;
import java.util.List;

public class BasicExtensibleMObject extends BasicMObject 
                                    implements ExtensibleParameterSpecifier

{
  static final long serialVersionUID = 1L;


  public BasicExtensibleMObject( String name )
  {
    super( name );
  }
  
  public void setParameterReference( int index, ParameterReference ref )
  {
    // An out-of-range index is ignored, and no observer is notified.
    if ( index >= 0 && index < mObjectParameters.size() )
      mObjectParameters.set( index, ref );
  }  
  
  /**
   * Add parameter references
   * @param refs a List of ParameterReferences
   */
  public synchronized void addParameterReferences( List refs )
  {
    // The refs go on the end, so the model derives their rows from the new size. For example, size
    // 5 after adding 2 gives rows 3 to 4.
    mObjectParameters.addAll( refs );
    notifyObservers( MObject.MOBJECTPARAMETERS_ADDED, refs );
    // mpModel is null until a MetaParamModel is created, and again once its last listener is
    // removed.
    if ( mpModel !=null )
     mpModel.noteMObjectParametersAdded( refs );
  }
  
  /**
   * Remove parameter references
   * @param refs a List of ParameterReferences
   */
  public synchronized void removeParameterReferences( List refs )
  {    
    for ( Iterator it = refs.iterator(); it.hasNext(); )
    {
      ParameterReference ref = (ParameterReference)it.next();
      // indexOf finds only the first equal entry, so each ref removes one occurrence, and refs not
      // in the list are skipped. The index sent to the model is taken after earlier removals have
      // shifted the list.
      int i = mObjectParameters.indexOf( ref );
      if ( i >=0 )
      {
        mObjectParameters.remove( i );
        if ( mpModel != null )
          mpModel.noteMObjectParameterRemoved( i );
      }
    }
    mObjectParameters.trimToSize();
    // Observers receive the remaining list, not the removed refs.
    notifyObservers( MObject.MOBJECTPARAMETERS_REMOVED, mObjectParameters );
  }
  
  public synchronized void reorderParameterReference( int originalIndex, int newIndex )
  {
    if ( originalIndex != newIndex && originalIndex >=0 
         && originalIndex < mObjectParameters.size() 
         && newIndex >= 0 && newIndex < mObjectParameters.size() )
    {
      // With [A,B,C,D], moving 3 to 1 gives [A,D,B,C].
      Object obj = mObjectParameters.get( originalIndex );
      // The item is removed before it is inserted, so newIndex counts positions in the shortened
      // list. No observer or model is notified of the move.
      mObjectParameters.remove( originalIndex );
      mObjectParameters.add( newIndex, obj );
    }    
  }
}
