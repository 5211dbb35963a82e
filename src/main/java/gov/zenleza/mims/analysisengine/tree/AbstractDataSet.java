/*
 * Counts opens and closes for data sets, so that each close pairs with an earlier open. It also
 * gives defaults for units and description, equality by class and name, and a clone that starts
 * closed. Subclasses supply the name and the elements, and they can check getNumUnmatchedOpens
 * before reading. The counter is transient, so a data set read back from a stream starts at zero
 * opens.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.Serializable;

/**
 * Base of data sets that count their opens: every <code>open()</code> must be matched by a
 * <code>close()</code>, and elements may only be read while an open is unmatched.
 */
public abstract class AbstractDataSet implements DataSetIfc, Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private transient int numUnmatchedOpens = 0;

    public void open() throws Exception
    {
        numUnmatchedOpens++;
    }

    public void close() throws Exception
    {
        // A close with no pending open throws and leaves the count at zero, so the count never
        // goes negative.
        if (numUnmatchedOpens <= 0)
        {
            throw new Exception(getName() + " was closed but not open");
        }
        numUnmatchedOpens--;
    }

    /**
     * @return the number of opens not yet matched by a close
     */
    protected int getNumUnmatchedOpens()
    {
        return numUnmatchedOpens;
    }

    public String getUnits()
    {
        return "";
    }

    public String getContentDescription()
    {
        return "";
    }

    /**
     * Data sets are equal to objects of the same class with the same name.
     */
    public boolean equals(Object obj)
    {
        // The exact class is compared rather than using instanceof, so two different subclasses
        // with the same name are unequal; hashCode uses the same name, so equal sets hash alike.
        return obj != null && obj.getClass() == getClass()
            && Util.equals(getName(), ((AbstractDataSet) obj).getName());
    }

    public int hashCode()
    {
        return getName() == null ? 0 : getName().hashCode();
    }

    /**
     * The clone starts closed.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the counter, so it is reset here; without this the clone would carry
        // opens it never made, and its first close would not fail.
        AbstractDataSet result = (AbstractDataSet) super.clone();
        result.numUnmatchedOpens = 0;
        return result;
    }
}
