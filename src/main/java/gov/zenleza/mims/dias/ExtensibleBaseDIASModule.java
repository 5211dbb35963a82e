/*
 * Lets a module's parameter-reference list be grown, shrunk, replaced in place and reordered after
 * construction, working on the parameterReferences list inherited from BaseDIASModule. Adding and
 * removing are synchronized and notify observers; setting and reordering are not synchronized and
 * send no notice.
 */
package gov.zenleza.mims.dias;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;

import java.util.List;

public abstract class ExtensibleBaseDIASModule extends BaseDIASModule implements ExtensibleParameterSpecifier{
  static final long serialVersionUID = 1L;

  public ExtensibleBaseDIASModule(String identifier) throws CloneNotSupportedException {
    super(identifier);
  }

  public ExtensibleBaseDIASModule(String identifier, String desc, List parameterRefereces, 
                                  String mObjectType, String processName) 
                                     throws CloneNotSupportedException {
    super(identifier, desc, parameterRefereces, mObjectType, processName);                                    
  }

  // begin extensible parameter implementation ==================
  public synchronized void addParameterReferences(List parameterReferences){
    this.parameterReferences.addAll(parameterReferences);
    // Observers receive only the references just added, not the whole list.
    notifyObservers(2011950, parameterReferences);

  }

  
  public synchronized void removeParameterReferences(List refs){
    Object ref;
    int index;
    for ( Object ref1 : refs) {
      ref = ref1;
      // Each entry removes only its first match, and entries not in the list are skipped, e.g.
      // [A,B,A] minus [A] leaves [B,A].
      index = this.parameterReferences.indexOf(ref);
      if (index >=0) {
        this.parameterReferences.remove(index);
      }
    }
    this.parameterReferences.trimToSize();
    // Unlike adding, observers here receive the whole remaining list, not the removed references.
    notifyObservers(2011951, parameterReferences);
  }
  
  public void setParameterReference(int index, ParameterReference ref)
  {
    // An out-of-range index is ignored without error.
    if (index >= 0 && index < parameterReferences.size()) {
      parameterReferences.set(index,ref);
    }
  }
  
  public void reorderParameterReference(int oldIndex, int newIndex)
  {
    if ((oldIndex != newIndex) && (oldIndex >= 0) && (oldIndex < parameterReferences.size()) 
        && (newIndex >=0) && (newIndex < parameterReferences.size())) {
      // This moves the element to newIndex, e.g. [A,B,C,D] with old 3 and new 1 becomes
      // [A,D,B,C].
      Object obj = this.parameterReferences.get(oldIndex);      
      // Removing first shifts later elements left, so newIndex applies to the shortened list:
      // [A,B,C,D] with old 1 and new 3 gives [A,C,D,B].
      this.parameterReferences.remove(oldIndex);
      this.parameterReferences.add(newIndex,obj);
    }    
  }
  //end extensible parameter implementation   
}
