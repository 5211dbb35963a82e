package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.LabeledDoubleSeries;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DataSetsAdapter;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Implements a hash map of dave data sets
 */
public class DaveDataSets implements DataSetsAdapter{

    /** the HashMap to hold the data sets */
    protected HashMap dataSetHash = null;
    /** the description of DataSets */
    protected String description = null;
    /** the labels for the data Series in this dataset */
    protected Vector labels = null;
    /** the units of measure for this data set */
    protected String units = null;


    /** constructor */
    public DaveDataSets() {
        dataSetHash = new HashMap();
    }
    /**
     * constructor
     * @param initialSize the initial capacity of hash map
     */

    public DaveDataSets(int initialSize) {
        dataSetHash = new HashMap(initialSize);
    }

    /**
     * Add a new data set to the array set. The key must be unique.
     * @param dataSet the data set to be added
     * @param key key, used to uniquely identify the data set
     */
    public void add (DataSetIfc dataSet, Object key) throws IllegalArgumentException {
        // A key mapped to null counts as free, so it can be added again.
        if ( dataSetHash.get(key)!= null)
            throw new IllegalArgumentException(key+" is a duplicate key.");
        dataSetHash.put(key, dataSet);
    }

    /**
     * Get the data set with the specified key.
     * @param key key, used to uniquely identify the data set
     * @return data set
     */
    public DataSetIfc getDataSet(Object key) {
        if (dataSetHash.containsKey(key))
            return (DataSetIfc) dataSetHash.get(key);
        else
            return null;
    }
    /**
     * Get keys of all the dataSets in this array set
     * @return Set of keys
     */
    public Set getKeys() {
        // This is the map's live key view; removing from it removes data sets.
        return dataSetHash.keySet();
    }

    /**
     * Get the labels associated with the data series in this data set.
     * It sorts all the labels in datasets and merges them for the case of
     * data series belonging to a data set have different labels.
     * @return Vector of String labels
     */

    public Vector getLabels() throws Exception {

        // Once built, labels are returned unchanged by later calls, even if data sets are added
        // afterwards.
        if (labels != null)
            return labels;

        Vector dataSets = getDataSets(null, null);
        ResultSetDataSeries dataSet = null;
        Vector newLabels = new Vector();

        Vector dataLabels = null;
        for (int j = 0; j < dataSets.size(); j++) {

            dataSet = (ResultSetDataSeries) dataSets.get(j);
            // Any data set without labels, or with null labels, makes the whole result null.
            if (!(dataSet instanceof LabeledResultSetDataSeries)) {
                return null;
            }
            dataSet.open();
            dataLabels
                    = ( (LabeledResultSetDataSeries) dataSet).getLabels();
            if (dataLabels == null) {
                return null;
            }
            // Each set's labels are sorted with the same comparator as the merged list before the
            // union.
            Collections.sort(dataLabels, DaveUtils.comparator);
	    newLabels = DaveUtils.sortedUnion(newLabels, dataLabels);
            dataSet.close();
        }
        labels = newLabels;
        return labels;
    }


    /**
     * Get all data sets, ordered by their sorted keys
     * @param type the class type (not used)
     * @param owner owner of the data series (not used)
     * @return Vector of DataSets
     *
     */
    public Vector getDataSets(Class type, Component owner) {

        // type and owner are ignored; the order follows the sorted keys.
        Vector matchingKeys = getDataSetKeys(type, owner);
        Vector matchingDataSets = new Vector();
        for (int i = 0; i < matchingKeys.size(); i++) {
            matchingDataSets.add(i,
                dataSetHash.get(matchingKeys.get(i)));
        }
        return matchingDataSets;
    }

    /**
     * Get the sorted keys of all data sets
     * @param type the class type (not used)
     * @param owner owner of the data series (not used)
     * @return Vector of Keys
     */
    public Vector getDataSetKeys(Class type, Component owner) {
        Vector matchingKeys = new Vector();
        matchingKeys.addAll(dataSetHash.keySet());
        Collections.sort(matchingKeys, DaveUtils.comparator);
        return matchingKeys;

    }

    /**
     * Add an array of DataSets to the array set
     * @param datasets array of DataSetIfc's
     * @param keys array of objects which are keys for uniquely identifying each DataSetIfc
     */
    public void addDataSets(DataSetIfc[] datasets, Object[] keys) {

        // keys needs at least as many entries as datasets. A duplicate key stops the loop, with
        // the earlier data sets already added.
        for (int i = 0; i < datasets.length; i++) {
            add(datasets[i], keys[i]);
        }
    }

    /**
     * Sets the description for this dataset
     * @param desc the description
     */
    public void setDataSetsDescription(String desc) {
        description = desc;
    }

    /**
     * Get the description of this data set
     * @return String description
     */

    public String getDataSetsDescription() {
        return description;
    }

    /**
     * Set the units for the data contained in this data set
     * @param units the units of measure
     */
    public void setUnits(String units) {
        this.units = units;

    }

    /**
     * Get the units for the data contained in this data set
     * @return String the units of measure
     */
    public String getUnits() {
        return units;
    }

    /** print the labels and dataseries */
    public void print() throws Exception {

        System.out.println();
        Vector prints = getLabels();
        int i = 0;
        if (prints != null) {
            // A leading blank column lines the labels up above the series rows.
            System.out.print("       ,");
            for (i = 0; i < prints.size(); i++) {

                System.out.print(prints.get(i).toString() + ", ");
            }
        }
        System.out.println();
        prints = getDataSets(null, null);
        for (i = 0; i < prints.size(); i++) {
            ( (ResultSetDataSeries) prints.get(i)).open();
            ( (ResultSetDataSeries) prints.get(i)).print();
            ( (ResultSetDataSeries) prints.get(i)).close();

        }
    }

    /**
     * transposes the dataset
     * @param dataSets dataset object
     * @return Contains the transposed dataset
     *
     */
    public DataSetsAdapter transposeData(DataSetsAdapter dataSets) throws
        Exception {
        // Works on the argument, not on this object's data sets. Labels of the first series become
        // the new series names, and each old series adds one element to every new series. Example:
        // s1 = [1, 2] and s2 = [3, 4], labelled Jan and Feb, give Jan = [1 (s1), 3 (s2)] and Feb =
        // [2 (s1), 4 (s2)].
        Vector data = dataSets.getDataSets(null, null);
	Vector labels = new Vector();
        try {
            // Empty input fails here. Every series needs at least as many elements as the first
            // one has labels.
            LabeledDataSetIfc labeledDataset = (LabeledDataSetIfc) data.get(0);
            labeledDataset.open();
	    int noOfElements = labeledDataset.getNumElements();
	    for(int i=0; i<noOfElements; i++){
		labels.add(labeledDataset.getLabel(i));
	    }

	    labeledDataset.close();

            LabeledDoubleSeries newLabeledDataset;

            LabeledDataSetIfc oldLabeledDataSet = null;

            DaveDataSets newDataSets = new DaveDataSets();
	    for(int i=0; i<labels.size(); i++){
                newLabeledDataset = new LabeledDoubleSeries();

		newLabeledDataset.open();
		newLabeledDataset.setName((String) labels.get(i));

                for (int j = 0; j < data.size(); j++) {
                    oldLabeledDataSet = (LabeledDataSetIfc) data.get(j);
                    oldLabeledDataSet.open();
		    double adata = oldLabeledDataSet.getElement(i);
                    newLabeledDataset.addData(adata,oldLabeledDataSet.getName());
                    oldLabeledDataSet.close();
                }
                newDataSets.add(newLabeledDataset, newLabeledDataset.getName());
		newLabeledDataset.close();
            }
            return newDataSets;
        }
        catch (Exception e) {
            // Only the cause's message is kept. Repeated labels also end up here, as duplicate
            // keys.
            throw new Exception("Error in transposing the datasets: " + e.getMessage());
        }
    }
}
