/*
 * Keeps an in-memory labeled series as two parallel lists. addData always grows both together, so
 * index i of each belongs to the same element. Reads check the index against the values list
 * before using either list.
 */
package gov.zenleza.mims.analysisengine.gui;

import gov.zenleza.mims.analysisengine.tree.AbstractDataSet;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * A labeled data set held in memory. Its elements can be read whether it is open or not.
 */
public class LabeledDoubleSeries extends AbstractDataSet implements LabeledDataSetIfc
{
    static final long serialVersionUID = 1L;

    private String name = "";
    private ArrayList values = new ArrayList();
    private ArrayList labels = new ArrayList();

    public LabeledDoubleSeries()
    {
    }

    /**
     * Appends an element.
     */
    public void addData(double value, String label)
    {
        values.add(new Double(value));
        // A null label is stored as given and comes back from getLabel.
        labels.add(label);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int getNumElements() throws Exception
    {
        return values.size();
    }

    public double getElement(int i) throws Exception
    {
        checkIndex(i);
        return ((Double) values.get(i)).doubleValue();
    }

    public String getLabel(int i) throws Exception
    {
        checkIndex(i);
        return (String) labels.get(i);
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The lists are copied, so adding to the clone leaves the original's elements unchanged;
        // the Double and String entries themselves are shared.
        LabeledDoubleSeries result = (LabeledDoubleSeries) super.clone();
        result.values = (ArrayList) values.clone();
        result.labels = (ArrayList) labels.clone();
        return result;
    }

    private void checkIndex(int i)
    {
        // With three elements, indexes 0 to 2 pass, while 3 or -1 throw NoSuchElementException
        // naming the series.
        if (i < 0 || i >= values.size())
        {
            throw new NoSuchElementException(i + " is an invalid index of " + name);
        }
    }
}
