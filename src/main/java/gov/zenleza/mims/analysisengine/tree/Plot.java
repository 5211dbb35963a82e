/*
 * Base class of every plot node, keeping the plot's PlotInfo and the data-set keys chosen for it.
 * setDataSetKeys checks the keys against the DataSetInfo entries, stores its own copy and rebuilds
 * a flat keyList. createDataSetKeys picks keys from offered lists and then passes them to
 * setDataSetKeys, so both paths go through one check. getKeys and getDataKeyList throw until keys
 * are set, and both hand out copies. Equality compares only the class and the keys.
 */
package gov.zenleza.mims.analysisengine.tree;

import gov.zenleza.mims.analysisengine.AnalysisException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * A leaf of an analysis tree: one plot. It names, by key, the data sets it draws; the keys
 * are looked up in the DataSets at the root of the tree. The options that style it come from
 * the AnalysisOptions above it.
 * <p>
 * The keys are an array with one entry per DataSetInfo of the plot's PlotInfo: a String (one
 * data set), a String[] (several), or null (none).
 */
public abstract class Plot implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private PlotInfo info = null;
    private Object[] keys = null;
    /**
     * All keys flattened in entry order. It is cleared and refilled on every successful
     * setDataSetKeys, so it never mixes keys from two calls.
     */
    private ArrayList keyList = new ArrayList();

    /**
     * For plots that check their own keys.
     */
    protected Plot()
    {
    }

    /**
     * @param info the description the keys are checked against
     */
    protected Plot(PlotInfo info)
    {
        this.info = info;
    }

    /**
     * @return the common name of the kind of plot, e.g. "Scatter Plot": the name of its PlotInfo
     */
    public String getName()
    {
        return info.getName();
    }

    /**
     * Implement the Visitor Pattern on this
     */
    public void accept(VisitorIfc visitor)
    {
        // Passes the plot to the single visit(Object) method; the visitor tells node kinds apart
        // itself.
        visitor.visit(this);
    }

    /**
     * Sets the keys of the data sets to draw, one entry per DataSetInfo of the plot.
     * @throws IllegalArgumentException if the number of entries or of keys in an entry does not
     * fit the plot
     */
    public void setDataSetKeys(Object[] keys) throws IllegalArgumentException
    {
        DataSetInfo[] dataSetInfo = info.getDataSetInfo();
        if (keys.length != dataSetInfo.length)
        {
            throw new IllegalArgumentException("A " + getName() + " requires "
                + dataSetInfo.length + " types of data for creation, but " + keys.length
                + " were provided");
        }
        // Entries are checked and copied into a new array first. this.keys is assigned only after
        // every entry passes, so a rejected call leaves the previous keys in place. String[]
        // entries are cloned, so later changes to the caller's arrays do not reach the plot.
        Object[] copy = new Object[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
            // n is the array length for a String[], 1 for a String and 0 for null. validateNumber
            // receives n, and any exception it throws is rethrown as IllegalArgumentException with
            // the same message.
            int n = 0;
            if (keys[i] instanceof String[])
            {
                copy[i] = ((String[]) keys[i]).clone();
                n = ((String[]) keys[i]).length;
            }
            else if (keys[i] instanceof String)
            {
                copy[i] = keys[i];
                n = 1;
            }
            else if (keys[i] != null)
            {
                throw new IllegalArgumentException("Unknown key entry " + keys[i]);
            }
            try
            {
                dataSetInfo[i].validateNumber(n);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        this.keys = copy;
        keyList.clear();
        for (int i = 0; i < copy.length; i++)
        {
            String[] entry = getKeys(i);
            for (int j = 0; entry != null && j < entry.length; j++)
            {
                keyList.add(entry[j]);
            }
        }
    }

    /**
     * Sets the keys from the keys available for each kind of data.  Each key is used once; a kind
     * of data takes up to its maximum number of keys, leaving enough for the minimum of the kinds
     * after it.
     * @param list one Vector of available keys per DataSetInfo
     */
    public void createDataSetKeys(ArrayList list) throws Exception
    {
        DataSetInfo[] dataSetInfo = info.getDataSetInfo();
        // Keys are compared by their toString form. used collects every key already given to an
        // earlier kind, so no key is assigned twice. list must hold one Vector per DataSetInfo, in
        // the same order.
        HashSet used = new HashSet();
        Object[] newKeys = new Object[dataSetInfo.length];
        for (int i = 0; i < dataSetInfo.length; i++)
        {
            Vector available = new Vector();
            Vector offered = (Vector) list.get(i);
            for (int j = 0; j < offered.size(); j++)
            {
                if (!used.contains(offered.get(j).toString()))
                {
                    available.add(offered.get(j).toString());
                }
            }
            // laterMin is the least number of keys the later kinds need. n is the available count
            // minus laterMin, raised to this kind's minimum and capped at its maximum and at the
            // available count. Example for a scatter plot with three keys offered to both kinds:
            // for X, laterMin = 1 and n = min(1, max(0, 3 - 1)) = 1; for Y, two keys remain,
            // laterMin = 0 and n = 2.
            int laterMin = 0;
            for (int k = i + 1; k < dataSetInfo.length; k++)
            {
                laterMin += dataSetInfo[k].getMin();
            }
            int n = Math.min(dataSetInfo[i].getMax(),
                Math.max(dataSetInfo[i].getMin(), available.size() - laterMin));
            n = Math.min(n, available.size());
            String[] taken = (String[]) available.subList(0, n).toArray(new String[n]);
            used.addAll(available.subList(0, n));
            // A kind with a maximum of 1 is stored as a single String, or as null when no key was
            // taken. Other kinds get a String[], which may be empty.
            if (dataSetInfo[i].getMax() == 1)
            {
                newKeys[i] = (n == 1) ? taken[0] : null;
            }
            else
            {
                newKeys[i] = taken;
            }
        }
        setDataSetKeys(newKeys);
    }

    /**
     * @return the keys of the i-th kind of data, always as an array, or null if it has none
     */
    public String[] getKeys(int i)
    {
        // Throws AnalysisException until keys are set. A String entry is wrapped in a new
        // one-element array and an array entry is cloned, so the caller always gets its own array.
        if (keys == null)
        {
            throw new AnalysisException("keys not initialized");
        }
        if (keys[i] instanceof String)
        {
            return new String[] {(String) keys[i]};
        }
        return (keys[i] == null) ? null : ((String[]) keys[i]).clone();
    }

    /**
     * @return all keys of the plot in order (a copy)
     */
    public List getDataKeyList()
    {
        if (keys == null)
        {
            throw new AnalysisException("keys not initialized");
        }
        // A shallow copy; the String keys themselves are shared.
        return (ArrayList) keyList.clone();
    }

    /**
     * @return false for objects of another class
     */
    public boolean equals(Object obj)
    {
        // The class must match exactly, so a ScatterPlot never equals a TimeSeries with the same
        // keys. Util.equals compares nested String[] entries by content, and keyList is not
        // compared because it follows from keys.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        Plot other = (Plot) obj;
        return Util.equals(keys, other.keys);
    }

    public int hashCode()
    {
        // Depends only on the class. This agrees with equals, because equal plots always share a
        // class.
        return getClass().hashCode();
    }

    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies field references. keyList is replaced with a copy because
        // setDataSetKeys clears that list in place, which would otherwise empty the original's
        // list too.
        Plot result = (Plot) super.clone();
        result.keys = (keys == null) ? null : keys.clone();
        result.keyList = (ArrayList) keyList.clone();
        return result;
    }

    public String toString()
    {
        return Util.toString(this);
    }
}
