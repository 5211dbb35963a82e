package gov.zenleza.mims.analysisengine.tree;

import java.awt.Component;
import java.util.Vector;

/**
 * A keyed collection of data sets that plots draw their data from.
 */
public interface DataSetsAdapter
{
    /** Adds a data set under a unique key. */
    void add(DataSetIfc dataSet, Object key);

    /** Returns the data set stored under key, or null. */
    DataSetIfc getDataSet(Object key);

    /**
     * Returns the data sets of the given type (all of them for null).
     * @param owner a component for messages to the user; may be null
     */
    Vector getDataSets(Class type, Component owner);

    /** Returns the keys of the data sets of the given type (all of them for null). */
    Vector getDataSetKeys(Class type, Component owner);
}
