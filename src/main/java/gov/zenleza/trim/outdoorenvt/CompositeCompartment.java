/*
 * Groups child compartments into one composite and passes most work on to them. Cloning, boundary
 * setting, export and link gathering each walk the child list and call the same method on every
 * child, so nested composites recurse. The constructors make the composite the parent of each
 * child. The two command methods edit the list through the command framework and each returns an
 * AtomicCommand naming the other as its undo. Both also send COMPARTMENTS_CHANGED so an observing
 * window can redraw. getObjects feeds the children to a chooser panel, and getLeafCompartments
 * flattens nested composites.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.TRIMException;

public class CompositeCompartment extends Compartment 
        implements CompartmentInterface, ObjectChooser {
    /* a compartment that groups other compartments */

    private DList compartments;
    static final long serialVersionUID = 1;
    private static DList mandatoryProps = null;
    private static DList mandatoryTypes = null;

    /**
     * Update code that both command methods send; CompositeCompartmentGUI.update answers it by
     * rebuilding its in-composite tree.
     */
    public static final int COMPARTMENTS_CHANGED = 1100;

    public CompositeCompartment(String name, DList compartments) {
        super(name);

        this.compartments = compartments;

        /* set parents */
        DListIterator i = this.compartments.begin();
        // Every element must be a Compartment or the cast throws ClassCastException.
        while (!i.atEnd()) {
            Compartment thisCompt = (Compartment) i.get();

            thisCompt.setParent(this);

            i.advance();
        }
    }

    public CompositeCompartment(String name) {
        super(name);

        compartments = new DList();
    }

    public Object clone() throws CloneNotSupportedException  {
        CompositeCompartment newObject = (CompositeCompartment) super.clone();

        // The child list the copy got from super.clone is replaced by one from deepCloneList, with
        // the copy passed as the new owner; cloneSS differs only in passing its map and true.
        newObject.compartments = deepCloneList(compartments, newObject,
                null, false);

        return newObject;
    }

    public Object cloneSS(HashMap oldToNew) 
            throws CloneNotSupportedException {
        CompositeCompartment newObject = (CompositeCompartment) super.clone();

        newObject.compartments = deepCloneList(compartments, newObject,
                oldToNew, true);

        return newObject;
    }

    /**
     * Hands the same old-to-new map to each child in turn and returns true regardless of what the
     * children return.
     */
    protected boolean finishOEClone(HashMap oldToNew) {
        DListIterator c = compartments.begin();

        while (!c.atEnd()) {
            Compartment compt = (Compartment) c.get();
            compt.finishOEClone(oldToNew);

            c.advance();
        }

        return true;
    }


    public String getReadableClassName(boolean plural) {
        return plural ? "Composite Compartments" : "Composite Compartment";
    }

    public synchronized GUIObserver createGUI(RootObject rootObject) {
        CompositeCompartmentGUI newGUI = 
                new CompositeCompartmentGUI(this, rootObject);

        return newGUI;
    }

    /**
     * Objects already in the list are skipped, so duplicates are neither inserted nor placed in
     * the inverse. When indices is given it must match objects in length, and inserts run in
     * order, so each one sees the shifts made by those before it: a at 0 then b at 2 turn [x,y]
     * into [a,x,b,y]. Observers are told even if nothing was added.
     */
    public CommandResult addCompartmentsCmd(Compartment[] objects,
            Integer[] indices) {
        DList added = new DList();
        for (int i=0; i<objects.length; i++) {
            if (compartments.indexOf(objects[i]) < 0) {
                if (indices != null) {
                    compartments.insert(indices[i].intValue(), objects[i]);
                }
                else {
                    compartments.add(objects[i]);
                }

                objects[i].setParent(this);
                added.add(objects[i]);
            }
        }
        Compartment[] addedObjects = new Compartment[added.size()];
        for (int i=0; i<addedObjects.length; i++) {
            addedObjects[i] = (Compartment) added.at(i);
        }
        AtomicCommand inverse = new AtomicCommand(this, "removeCompartmentsCmd",
                addedObjects);
        notifyObservers(COMPARTMENTS_CHANGED);
        return new CommandResult(inverse, null, true);
    }

    /**
     * Removing from last to first records positions that the inverse add, inserting first to last,
     * restores exactly: removing [a,b] from [a,x,b,y] records b=2 and then a=0, and re-adding a at
     * 0 and then b at 2 rebuilds [a,x,b,y]. Removed children are reparented to containingVE.
     */
    public CommandResult removeCompartmentsCmd(Compartment[] objects) {
        Integer[] indices = new Integer[objects.length];

        // remember each position so the inverse command can reinsert there
        for (int i=objects.length-1; i>=0; i--) {
            indices[i] = new Integer(compartments.indexOf(objects[i]));
            compartments.remove(objects[i]);
            objects[i].setParent(containingVE);
        }
        AtomicCommand inverse = new AtomicCommand(this, "addCompartmentsCmd",
                objects, indices);
        notifyObservers(COMPARTMENTS_CHANGED);
        return new CommandResult(inverse, null, true);
    }

    /* ObjectChooser interface methods */
    public GUIObservable[] getObjects(String className) {
        // Only this exact class name returns the children, in list order; any other name gets an
        // empty array.
        if (className.equals("gov.zenleza.trim.outdoorenvt.Compartment")) {
            GUIObservable[] objects = new GUIObservable[compartments.size()];

            /* add generic compartments */
            int j = 0;
            DListIterator i = compartments.begin();
            while (!i.atEnd()) {
                objects[j] = (GUIObservable) i.get();

                i.advance();
                j++;
            }

            return objects;
        }
        else 
            return new GUIObservable[0];
    }

    /**
     * Returns the live list, so edits made through it skip the commands, the parent links and the
     * observer notice.
     */
    public DList getCompartments() {
        return compartments;
    }

    /**
     * Returns a list of all the leaf level compartments in this composite
     * (and its children).
     */
    public DList getLeafCompartments() {
        DList leaves = new DList();

        DListIterator i = compartments.begin();
        while (!i.atEnd()) {
            Object c = i.get();

            // Nested composites are replaced by their own leaves and are not listed themselves:
            // [c1, cc[c2,c3]] gives [c1,c2,c3].
            if (c instanceof CompositeCompartment) {
                CompositeCompartment cc = (CompositeCompartment) c;

                DList l = cc.getLeafCompartments();
                leaves.insert(leaves.end(), l.begin(), l.end());
            }
            else {
                leaves.add(c);
            }
            i.advance();
        }
        return leaves;
    }


    /**
     * Small demo: builds two compartments, wraps them in a composite and prints each child's
     * parent to show that the constructor set it.
     */
    public static void main(String[] args) {
        DList compts = new DList();

        Compartment c1 = new gov.zenleza.trim.outdoorenvt.Compartment("c1");
        Compartment c2 = new gov.zenleza.trim.outdoorenvt.Compartment("c2");

        compts.add(c1);
        compts.add(c2);

        new gov.zenleza.trim.outdoorenvt.CompositeCompartment("composite",
                compts);

        for (int i=0; i<compts.size(); i++) {
            System.out.println("parent = " +
                    ((gov.zenleza.trim.outdoorenvt.Compartment) compts.at(i)).getParent().toString());
        }
    }

    /** Exports this composite and, optionally, its child compartments. */
    public void export(Exporter exporter, boolean exportChildren) 
            throws Exception {
        // first, export properties
        exporter.export(this);

        // then, optionally, export the child compartments
        if (exportChildren) {
            if (compartments == null) 
                return;

            DListIterator i = compartments.begin();

            while (!i.atEnd()) {
                Compartment c = (Compartment) i.get();

                // Passing the flag on lets nested composites export their own children, so each
                // composite comes out before its descendants.
                c.export(exporter, exportChildren);

                i.advance();
            }
        }
    }


    /**
     * Throws instead of returning false when both sides are the same object, when the other is not
     * a composite, or when the child counts differ. Otherwise it compares children pairwise by
     * position and returns false at the first mismatch. Two empty composites give true.
     */
    public boolean isDifferentButEqualTo(Compartment otherCompt) 
            throws TRIMException {
        if (this == otherCompt) {
            throw new TRIMException("Composite Compartments are equal");
        }

        if (!(otherCompt instanceof CompositeCompartment)) {
            throw new TRIMException("Both compartments are not composites");
        }

        CompositeCompartment cc = (CompositeCompartment) otherCompt;

        if (compartments.size() != cc.compartments.size()) {
            throw new TRIMException("Compartments lists are not equal");
        }

        for (int c=0; c<compartments.size(); c++) {
            if (!((Compartment) compartments.at(c)).
                    isDifferentButEqualTo((Compartment) cc.compartments.at(c))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes the same parentVE to every child, so all descendants receive it.
     */
    protected void setAllBoundaries(VolumeElement parentVE) {
        DListIterator c = compartments.begin();

        while (!c.atEnd()) {
            Compartment compt = (Compartment) c.get();

            compt.setAllBoundaries(parentVE);

            c.advance();
        }
    }

    /**
     * Each child appends into the caller's list. A line is printed on every call, nested
     * composites included.
     */
    public void getOutputLinks(DList olinks) {
        System.out.println("get links for composite");
        DListIterator c = compartments.begin();

        while (!c.atEnd()) {
            Compartment compt = (Compartment) c.get();

            compt.getOutputLinks(olinks);

            c.advance();
        }
    }
     
    /**
     * Same walk as getOutputLinks but for input links, appended into the caller's ilinks.
     */
    public void getInputLinks(DList ilinks) {
        System.out.println("get links for composite");
        DListIterator c = compartments.begin();

        while (!c.atEnd()) {
            Compartment compt = (Compartment) c.get();
            
            compt.getInputLinks(ilinks); 

            c.advance();
        }
    }
}
/* end CompositeCompartment.java */
