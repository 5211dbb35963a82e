package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.Command;

/**
 * Describes a position in the spatial tree: the path from the root, parent, child, index within
 * the parent, depth and a reverse command.
 */
public class SpatialStructureInfo
{
  SpatialStructure parent = null;
  SpatialStructure child = null;
  Object[] pathToChild;
  Command reverse = null;
  /**
   * -1 marks index and depth as unset.
   */
  int index = -1;
  int depth = -1;


  /**
   * This constructor leaves pathToChild null and depth at -1.
   */
  SpatialStructureInfo(SpatialStructure parent, SpatialStructure child) {
    this.parent = parent;
    this.child = child;
  }

  public SpatialStructureInfo(Object[] path) {
    initFromObjectArray(path);
  }

  public SpatialStructureInfo(Array path) {
    Object[] objectPath = new Object[path.size()];
    path.copyTo(objectPath);
    initFromObjectArray(objectPath);
  }

  /**
   * The old path is copied and newChild appended, so a path of 2 gives an array of 3 whose last
   * element is the child.
   */
  public SpatialStructureInfo(Array oldPath, Object newChild) {
    int n = oldPath.size();

    Object[] newPath = new Object[n+1];
    for(int i=0; i<n; i++)
      newPath[i] = oldPath.at(i);
    newPath[n] = newChild;

    initFromObjectArray(newPath);
  }

  /** The last object of the path becomes the child and the one before it (if any) the
    * parent; both must be spatial structures (the parent may be null), otherwise an
    * IllegalArgumentException is thrown.
    */
  private void initFromObjectArray(Object[] path) {
    // An empty path leaves both child and parent null. A single element sets only the child.
    depth = path.length;
    if (depth>=1) {
      if ( !(path[depth-1] instanceof SpatialStructure)) {
        throw new IllegalArgumentException("Non spatial structure passed to SpatialStructureInfo constructor");
      }
      child = (SpatialStructure)path[depth-1];
    }

    if (depth>=2) {
      // A null parent entry is accepted.
      if ( path[depth-2] != null && ! (path[depth-2] instanceof SpatialStructure ) ) {
        throw new IllegalArgumentException("Non spatial structure passed to SpatialStructureInfo constructor");
      }
      parent = (SpatialStructure)path[depth-2];
    }

    // The array is kept, not copied, so later changes to it show through getPathToChild.
    pathToChild = path;
  }

  public void setIndex(int index) { this.index = index; }
   
  public void setParent(SpatialStructure parent) { this.parent = parent; }
   
  public void setPathToChild(Object[] path) { this.pathToChild = path; }
  
  public void setReverse(Command reverse) { this.reverse = reverse; }

  public int getIndex() { return index; } 

  public SpatialStructure getParent() { 
    return parent; 
  } 

  public Object[] getPathToChild() { return pathToChild; }
   
  public int getDepth() { return depth; } 

  public SpatialStructure getChild() { return child; } 

  public Command getReverse() { return reverse; }


  /** Returns a SpatialStructureInfo object built from the path without its last element,
    * i.e. with the current parent as the child.
    */
  public SpatialStructureInfo getInfoForParent() {
    // This needs depth of at least 1 and a set path. Depth 3 copies the first 2 entries, and depth
    // 1 gives an empty path with no child.
    Object[] path = new Object[depth-1];
    for (int i=0; i<(depth-1); i++ ) {
      path[i] = pathToChild[i];
    }
    return new SpatialStructureInfo(path);
  }

}
