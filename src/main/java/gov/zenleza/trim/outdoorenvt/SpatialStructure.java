/*
 * Abstract base for nodes of the outdoor-environment tree, where each subclass links a node to its
 * parent through setParent and getParent. addObjectToListCmd puts a child, or a clone of it, into
 * a list, reparents it and returns an undo command. deepCloneList copies a child list and records
 * old-to-new pairs so references can be rewritten afterwards. getOEPath climbs parent links up to
 * the OutdoorEnvironment to build a root-first path, which getSSInfo wraps.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;

import java.io.Serializable;

/** All elements of a spatial structure are found in this subclass.
  */

public abstract class SpatialStructure extends PropertiedObject implements Serializable, Cloneable  
{

  public abstract void appendThisAndComponents(DList list, UnaryPredicate filter);

  SpatialStructure (String name) {
    super (name);
  }

  public Object clone() throws CloneNotSupportedException {
    SpatialStructure newObject = (SpatialStructure) super.clone();
      
    return newObject;
  }
                                                             
  public abstract void disconnect();  

  public abstract CommandResult removeCmd();

  abstract void setParent (PropertiedObject parent);

  protected CommandResult addObjectToListCmd (DList list,
                                              GUIObservable newObject,
                                              Boolean doClone,
                                              Integer index,
                                              String inverseCommandName)
  {
    AtomicCommand inverse = null;
    GUIObservable object = null;

    boolean cloneFailed = false;
    if ( doClone.booleanValue() ) {
      try {
        object = (GUIObservable) newObject.clone();
      }
      catch (Exception exc) {
        cloneFailed = true;
        DebugHelper.printThrowable(exc);
      }
    } else {
      object = newObject;
    }
    
    Integer position = index;
    if ( !cloneFailed ) {
      // Only SpatialStructure and Chemical objects are reparented to this node; any other
      // GUIObservable is inserted with its parent left as it was.
      if ( object instanceof SpatialStructure) {
        ((SpatialStructure)object).setParent(this);
      } else if (object instanceof Chemical) {
        ((Chemical)object).setParent(this);
      }
      // LAST_INDEX, or an index past the end, appends and reports the real position, e.g. index 7
      // into a list of 3 appends at position 3; any other index inserts there and is reported
      // unchanged.
      if ( index.intValue() == SpatialStructure.LAST_INDEX || index.intValue() > list.size()  )   { 
        position = new Integer(list.size());
        list.add(object);        
      }
      else { 
        list.insert(index.intValue(), object);
      } 

      // When cloning fails, nothing is inserted and the result carries a null inverse, the given
      // index and a true flag.
      inverse = new AtomicCommand(this,
        inverseCommandName,
        object);         
    }    

    return new CommandResult(inverse, position, true);
    
  }

  public static DList deepCloneList(DList list,
                                    SpatialStructure newParent,
                                    HashMap oldToNew,
                                    boolean useCloneSS) throws CloneNotSupportedException
  {
    DList newList = new DList();
    for (int i=0; i<list.size(); i++) {
      SpatialStructure newObject, thisObject = (SpatialStructure)list.at(i);
      // cloneSS also records the pair in oldToNew itself, while plain clone does not.
      if (useCloneSS)
        newObject = (SpatialStructure) thisObject.cloneSS(oldToNew);
      else
        newObject = (SpatialStructure) thisObject.clone();
      // A null oldToNew skips recording; a null newParent leaves each copy's parent as copied.
      if (oldToNew != null)
        oldToNew.add(thisObject, newObject);
      if (newParent!=null)
        newObject.setParent(newParent);
      newList.add(newObject);
    }
    return newList;
  }

  /** Returns FALSE if the parents are equal; otherwise returns TRUE only if the objects at
    * each index of the two lists have equal names and each has the correct parent.
    */
  public static boolean checkParentsForList(DList olist, DList nlist, SpatialStructure oparent, SpatialStructure nparent) {

    // Parents are compared by identity, and nlist is read at the same indices as olist, so it must
    // be at least as long.
    if(oparent==nparent) return false;

    for(int i=0; i<olist.size(); i++){
      SpatialStructure oldObject = (SpatialStructure)olist.at(i),
                       newObject = (SpatialStructure)nlist.at(i);

      if(!oldObject.getName().equals(newObject.getName())) return false;

      if(oldObject.getParent() != oparent) return false;
      if(newObject.getParent() != nparent) return false;
    }  
    return true;

  }

  public abstract PropertiedObject getParent();

  /**
   * Each node asks its parent for its path and then appends itself, so an OE holding a VE holding
   * a compartment gives [OE, VE, compartment]; every parent up the chain must be a
   * SpatialStructure.
   */
  public Array getOEPath() {
    if (this instanceof OutdoorEnvironment) {
      return new Array(1, this);
    }
    else {
      Array path = ((SpatialStructure)getParent()).getOEPath();
      path.add(this);
      return path;
    }
  }

  public SpatialStructureInfo getSSInfo() {
    return new SpatialStructureInfo(getOEPath());
  }

  /**
   * super.clone here is PropertiedObject's clone, so clone overrides in SpatialStructure and its
   * subclasses are not run.
   */
  public Object cloneSS(HashMap oldToNew) throws CloneNotSupportedException {
    SpatialStructure newObject = (SpatialStructure) super.clone();
    if (oldToNew != null) {
      oldToNew.add(this, newObject);
    }
    return newObject;
  }

  static final long serialVersionUID = 1L;

  /**
   * Index sentinel that addObjectToListCmd treats as append.
   */
  public static final int LAST_INDEX = -1;
  public static final Integer LAST_INDEX_INTEGER = new Integer(LAST_INDEX);

}
