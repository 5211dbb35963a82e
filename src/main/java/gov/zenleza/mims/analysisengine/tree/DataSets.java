/*
 * Serves as a tree root that maps keys to data sets and also keeps the keys in the order they were
 * added. Lookups go by key, and listings follow that order. getDataSets builds on the type filter
 * of getDataSetKeys, and findRoot lets any node climb the parent links to reach this store.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The root of an analysis tree: it holds the data sets, under unique keys, that the plots below
 * it draw.
 */
public class DataSets extends Branch implements DataSetsAdapter
{
    static final long serialVersionUID = 1L;

    private HashMap dataSets = new HashMap();
    private ArrayList keys = new ArrayList();

    /**
     * @throws IllegalArgumentException if the key is already used
     */
    public void add(DataSetIfc dataSet, Object key)
    {
        // The check keeps the key list free of duplicates, so each data set is listed once. A null
        // key is accepted once, since HashMap allows it. This two-argument add stores data; the
        // one-argument add inherited from Branch adds a child.
        if (dataSets.containsKey(key))
        {
            throw new IllegalArgumentException(key + " is a duplicate key.");
        }
        dataSets.put(key, dataSet);
        keys.add(key);
    }

    public DataSetIfc getDataSet(Object key)
    {
        return (DataSetIfc) dataSets.get(key);
    }

    public Vector getDataSets(Class type, Component owner)
    {
        Vector result = new Vector();
        // Reusing the key filter puts both listings in the same order.
        Vector matching = getDataSetKeys(type, owner);
        for (int i = 0; i < matching.size(); i++)
        {
            result.add(dataSets.get(matching.get(i)));
        }
        return result;
    }

    /**
     * @return the keys of the data sets that are instances of type, in the order they were added
     */
    public Vector getDataSetKeys(Class type, Component owner)
    {
        Vector result = new Vector();
        for (int i = 0; i < keys.size(); i++)
        {
            // A null type matches every entry. isInstance is false for a null data set, so a data
            // set stored as null is listed only when type is null.
            if (type == null || type.isInstance(dataSets.get(keys.get(i))))
            {
                result.add(keys.get(i));
            }
        }
        return result;
    }

    /**
     * @return the DataSets at the root of the tree that holds branch, or null
     */
    public static DataSets findRoot(Branch branch)
    {
        // Returns branch itself if it is a DataSets, and null when the chain ends without one, for
        // example on a detached clone.
        while (branch != null && !(branch instanceof DataSets))
        {
            branch = branch.getParent();
        }
        return (DataSets) branch;
    }
}
