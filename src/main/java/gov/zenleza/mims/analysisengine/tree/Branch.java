/*
 * Builds a tree in which each branch keeps an ordered list of children and a link to its parent;
 * plots can be children, but only branches get the parent link. add moves a branch between
 * parents, clone makes a detached deep copy, and readObject restores the parent links after
 * deserialization. Visitors receive the branch and reach its children through getChildren.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An inner node of an analysis tree. Its children are other branches or plots.
 * A branch knows its parent, so a node can find the options and data sets above it.
 */
public class Branch implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private ArrayList children = new ArrayList();

    // Not saved: a saved tree is read back without the data sets it was drawn from; readObject
    // links the children again.
    private transient Branch parent = null;

    /**
     * Adds a child (a Branch or a Plot). A branch added here leaves its former parent.
     */
    public void add(Object child)
    {
        // Only branches are detached from a former parent; a plot added twice, or to two branches,
        // is listed each time.
        if (child instanceof Branch)
        {
            Branch branch = (Branch) child;
            if (branch.parent != null)
            {
                // Removing first keeps a branch in a single child list; re-adding a branch to its
                // own parent moves it to the end instead of listing it twice.
                branch.parent.children.remove(branch);
            }
            branch.parent = this;
        }
        children.add(child);
    }

    /**
     * @return the children in the order they were added (a copy)
     */
    public List getChildren()
    {
        // A shallow copy: callers can reorder or drop entries without changing the tree, but the
        // children are the same objects.
        return (List) children.clone();
    }

    /**
     * @return the branch this was added to, or null for a root
     */
    public Branch getParent()
    {
        return parent;
    }

    /**
     * Implement the Visitor Pattern on this.  The visitor walks the children itself.
     */
    public void accept(VisitorIfc visitor)
    {
        visitor.visit(this);
    }

    /**
     * A deep copy: the children are copied too and belong to the copy.
     */
    public Object clone() throws CloneNotSupportedException
    {
        Branch result = (Branch) super.clone();
        // super.clone would share the parent link and the original's list, so the copy becomes a
        // new root with its own list until it is added somewhere.
        result.parent = null;
        result.children = new ArrayList();
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if (child instanceof Branch)
            {
                child = ((Branch) child).clone();
            }
            else if (child instanceof Plot)
            {
                // Children that are neither branches nor plots are shared, not copied.
                child = ((Plot) child).clone();
            }
            // add sets the parent of each copied branch to the copy.
            result.add(child);
        }
        return result;
    }

    public String toString()
    {
        return Util.toString(this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The children are restored first, then each child branch is pointed back here; the parent
        // field is transient, so it would otherwise stay null.
        in.defaultReadObject();
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) instanceof Branch)
            {
                ((Branch) children.get(i)).parent = this;
            }
        }
    }
}
