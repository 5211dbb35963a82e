/*
 * Keeps an ordered list of grids that share one map projection, kept sorted by Grid.compareTo with
 * duplicates rejected, and reports changes to observers using update codes. addGrid and renameGrid
 * place a grid by scanning for its sorted position, and setGridList re-sorts a supplied list only
 * when it finds a pair out of order. DeleteGridCmd works out the lists before and after deletion
 * in advance, so execute, undo and redo only swap one list for the other. The family also serves
 * as a library member: it can be deep-cloned with fresh DB info, exported to a text file, and
 * edited in a single shared GridFamilyGUI window.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.ObjectCloner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.TableCellEditor;

public class GridFamily extends AbstractDBGUIObservable implements LibraryMember, Serializable {
    protected String name;
    protected int baseGrid = 0;

    /**
     * The codes run consecutively from the base, so ACTIVE_GRID_CHANGED is 67877 and GRID_ADDED is
     * 67881.
     */
    static final int UPDATE_CODE_BASE = 67876;
    public static final int ACTIVE_GRID_CHANGED = UPDATE_CODE_BASE+1;
    public static final int GRID_SELECTION_CHANGED = UPDATE_CODE_BASE+2;
    public static final int GRIDLIST_CHANGED = UPDATE_CODE_BASE+3;
    public static final int MAPPROJ_CHANGED = UPDATE_CODE_BASE+4;
    public static final int NEW_REGION_REQUESTED = UPDATE_CODE_BASE+5;
    public static final int GRID_ADDED = UPDATE_CODE_BASE+6;

    public static final String READABLE_CLASS_NAME = "Grid Family";
    public static final String READABLE_CLASS_NAME_PLURAL = "Grid Families";

    protected ArrayList grids= new ArrayList();
    protected DBInfo dbInfo;
    //What projection is used for all grids in this family?
    protected MapProjection mapProjection;

    static final long serialVersionUID = 1;
    /**
     * Called on clones so that a copy gets its own DBInfo instead of sharing the source's.
     */
    protected synchronized void initDBInfo() {
	dbInfo = new DBInfo();
    }

    public GridFamily(String name) {
	super(name);
	this.name = name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    /**
     * Undoable grid deletion. Both stored lists hold the same Grid objects as the family.
     */
    public static class DeleteGridCmd extends Command {
	private ArrayList oldGridList;
	private ArrayList newGridList;
	private int[] indices;
	private GridFamily family;

	public DeleteGridCmd(GridFamily family, int[] indices) {
	    super("Delete Grid");
	    this.family = family;
	    this.indices = indices;
	    // Sorts the caller's array in place, so [3,1] becomes [1,3]. The static deleteGrids needs
	    // ascending order for its index shifting.
	    Arrays.sort(this.indices);
	    this.oldGridList = copy(family.getGridList());
	    // Both lists are fixed at construction, so execute applies the deletion to the list as it
	    // was at that moment.
	    this.newGridList = GridFamily.deleteGrids(copy(oldGridList),this.indices); 
	}
	/**
	 * Called to execute the command.
	 */
	public void execute() throws Exception {
	    // setGridList may re-sort and re-add the grids, and it notifies observers.
	    family.setGridList(newGridList);
	    noteExecuted();
	}
	/**
	 * Called to undo the effects of a prior run.
	 */
	public void undo() throws Exception {
	    family.setGridList(oldGridList);
	    noteUndone();
	}
	public boolean canUndo() {
	    return true;
	}
	/**
	 * Called to redo a command after an undo().
	 */
	public void redo() throws Exception {
	    execute();
	}

	/**
	 * Only the list is copied. The grids inside it are the same objects.
	 */
	public ArrayList copy(ArrayList g) {
	    ArrayList g2 = new ArrayList(g.size());
	    for (int i=0; i<g.size(); i++) {
		g2.add(g.get(i));
	    }
	    return g2;
	}
    }

    /**
     * Adopts the given list object itself. If it is out of order, setInOrder re-adds each grid,
     * which sends GRID_ADDED for each one before GRIDLIST_CHANGED is sent.
     */
    public void setGridList(ArrayList grids) throws Exception {
	this.grids = grids;
	setInOrder();
	notifyObservers(GRIDLIST_CHANGED,this.grids);
	
    }
    /**
     * Stops at the first adjacent pair where compareTo is positive, then empties the list and
     * reinserts every grid through addGrid. A duplicate throws partway through, leaving only the
     * grids reinserted so far.
     */
    public void setInOrder() throws Exception {
	boolean inOrder = true;
	int i=0;	
	while (inOrder == true && i < (grids.size()-1)) {
	    if ((((Grid)grids.get(i)).compareTo((Grid)grids.get(i+1))) > 0) {
		inOrder = false;
	    }
	    i++;
	}
	if (inOrder == false) {
	   ArrayList g2 = new ArrayList();
           for (i=0; i<grids.size(); i++) {
               g2.add(grids.get(i)); 
	   }
	   grids.clear();
	   for (i=0; i<g2.size(); i++) {
		addGrid((Grid)g2.get(i));
	   }
	}
	return;
    }
    public ArrayList getGridList() {
	return this.grids;
    }

    public void setMapProjection(MapProjection mpin) throws Exception {
	this.mapProjection = mpin;
	for (int i = 0; i < grids.size(); i++) {
		((Grid)grids.get(i)).setMapProjection(mpin);
	}
	notifyObservers(MAPPROJ_CHANGED,this.mapProjection);
    }

    public MapProjection getMapProjection() {
	return this.mapProjection;
    }

    /**
     * return int is the index in the grid list
     */
    public int addGrid(Grid gr) throws Exception {
	if (gr.getMapProjection() == null) {
	    gr.setMapProjection(mapProjection);
	}
	//ideally, this would be a binary search
	int i = 0;
	int cmp = -1;
	while (i < grids.size()) {
	    cmp = gr.compareTo((Grid)grids.get(i));
	    if (cmp > 0) {
		i++;
	    } else if (cmp == 0) {
		throw new Exception("There already exists a grid with the same name");
	    } else {
		//i is the index of the first thing greater (by our sort)
		break;
	    }
	}
	grids.add(i,gr);
	notifyObservers(GRID_ADDED,gr);
	return i;
    }
	
    /**
     * this return the new index
     */
    public int renameGrid(Grid gr, String newname) throws Exception {
	// The old index is kept so the grid can be put back there if the new name clashes.
	int sel = grids.indexOf(gr);
	grids.remove(gr);
	int cmp = -1;
        int i = 0;
        while (i < grids.size()) {
            // Ordering here uses String.compareTo on names rather than Grid.compareTo, so "B"
            // sorts before "a".
            cmp = newname.compareTo(((Grid)grids.get(i)).getName());
            if (cmp > 0) {
                i++;
            } else if (cmp == 0) {
                // put the grid back at its old position
		grids.add(sel,gr);
                throw new Exception("There already exists a grid with the same name");
            } else {
                //i is the index of the first thing greater (by our sort)
                break;
            }
	}
	// The name is changed only after the scan finds no clash.
	gr.setName(newname);
	grids.add(i,gr);
	// Sends Grid.NAME_CHANGED with no argument, not one of the codes above.
	notifyObservers(Grid.NAME_CHANGED);
	return i;
    }


    /**
     * Detaches the grid's observers before removing it.
     */
    public void deleteGrid(Grid aGrid) {
	aGrid.removeAllObservers();
	grids.remove(aGrid);
	notifyObservers(GRIDLIST_CHANGED,grids);
    }

    /**
     * Walks the indices from the end. Entries of -1 are skipped and leave null in the returned
     * array.
     */
    public Grid[] deleteGrids(int[] selIndices) {
	Grid[] gr = new Grid[selIndices.length];
	for (int i = selIndices.length - 1; i >= 0; i--) {
	    if (selIndices[i] != -1) {
		gr[i] = (Grid)grids.remove(selIndices[i]);
	    }
	}
	notifyObservers(GRIDLIST_CHANGED,grids);
	return gr;
    }
    /**
     * Works on a list the caller owns and also changes sel. After each removal, later indices drop
     * by one: with sel [1,3] on [a,b,c,d], b is removed, sel becomes [1,2], and then d is removed.
     */
    public static ArrayList deleteGrids(ArrayList grds, int[] sel) {
	for (int i = 0; i < sel.length; i++) {
	    if (sel[i] != -1) {
		grds.remove(sel[i]);
		// so we adjust the next ones down
		int i2 = i+1;
		while (i2 < sel.length) {
		    sel[i2]--;
		    i2++;
		}
	    }
	}
	return grds;
    }

    /**
     * Writes a header line, the projection export, and each grid's export, separated by "' '"
     * lines. A map projection must be set, or getMapProjection().export fails.
     */
    public void export(int format, File f) throws Exception {
	PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
	out.println("! Grid family:"+getName()); 
	out.println("' '"); 
	out.print(getMapProjection().export(format));
	out.println("' '"); 
	for (int i = 0; i < grids.size(); i++) {
	   out.print(((Grid)grids.get(i)).export(format));
	}
	out.println("' '"); 
	out.flush();
	out.close();
  }

    /**
     * Shows an existing GridFamilyGUI if there is one, otherwise creates one. The GUI class is
     * loaded on first use and cached in gridFamilyGUIClass.
     */
    public synchronized void editFromTable(TableCellEditor tce, boolean userMustHit) {

	GridFamilyGUI existingFrame = (GridFamilyGUI)findFirstInstance(gridFamilyGUIClass == null ?
                                    (gridFamilyGUIClass = loadClass("gov.zenleza.mims.cse.parameter.grid.GridFamilyGUI")) : gridFamilyGUIClass);

        if (existingFrame != null) {
	  existingFrame.setVisible(true);
        } else {
	  //ObjectEditor for GridFamilyGUI
	  GridFamilyGUI newFrame = new GridFamilyGUI(this,tce);
        }

    }
    public synchronized void editMember(EditingInfo ei) {
             GridFamilyGUI existingFrame = (GridFamilyGUI)findFirstInstance(gridFamilyGUIClass == null ?
                                    (gridFamilyGUIClass = loadClass("gov.zenleza.mims.cse.parameter.grid.GridFamilyGUI")) : gridFamilyGUIClass);

        if (existingFrame != null) {
          existingFrame.setVisible(true);
        } else {
          //ObjectEditor for GridFamilyGUI
	  GridFamilyGUI newFrame = new GridFamilyGUI(this);
        }


    }


    /**
     * Any failure of the deep copy is rethrown as CloneNotSupportedException. The copy then gets a
     * fresh DBInfo.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
	GridFamily clone = null;
	try {
	    clone = (GridFamily)ObjectCloner.deepCopy(this);
	} catch (Exception ex) {
	    throw new CloneNotSupportedException(ex.toString());
	}
	clone.initDBInfo();
	return clone;
    }

    public LibraryMember cloneForLibrary() throws CloneNotSupportedException {
	return (LibraryMember)this.clone();
    }

    public void setNameFromLibrary(String newName) {
	setName(newName);
    }

    public String getLibraryCategory() {
	return getReadableClassName(false);
    }

    public Class getExtentType() {
	return this.getClass();
    }

    public String getReadableClassName(boolean plural) {
	if (plural) {
	    return READABLE_CLASS_NAME_PLURAL;
	} else {
	    return READABLE_CLASS_NAME;
	}
    }
    public DBInfo getDBInfo() {
	return this.dbInfo;
    }

    /**
     * Wraps the rectangle as a BoundingBox whose corners have a third coordinate of 1. Exceptions
     * from observers are ignored.
     */
    public void newRegionRequested(double minX, double minY, 
        double maxX, double maxY) {
	try {

	  notifyObservers(NEW_REGION_REQUESTED, new BoundingBox(
		new Point (minX, minY, 1),
		new Point (maxX, maxY, 1))
		);
	} catch (Exception ex) {
	}
    }


    /**
     * Demonstrates re-sorting: grids added as d, b, a, c are printed before and after setGridList.
     */
    public static void main(String args[]) {
	GridFamily fam = new GridFamily("newfam");
	ArrayList grds = new ArrayList();
	RegularGrid a = new RegularGrid("a");
	RegularGrid b = new RegularGrid("b");
	RegularGrid c = new RegularGrid("c");	
	grds.add(new RegularGrid("d"));
        grds.add(b);
        grds.add(a);
        grds.add(c);

	for (int i =0; i < grds.size(); i++){
		System.out.println(((Grid)grds.get(i)).getName());
	}
	try {
	  fam.setGridList(grds);
	  fam.setInOrder();
	} catch (Exception ex) {
	}
	ArrayList l = fam.getGridList();
	for (int i =0; i < l.size(); i++){
		System.out.println(((Grid)l.get(i)).getName());	
	}

    }

    
    /**
     * Turns a missing class into a NoClassDefFoundError, so callers need no checked exception
     * handling.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class gridFamilyGUIClass;

}
