/*
 * Pairs a plot kind's display name and class with its option keywords and its DataSetInfo entries.
 * Plot reads the entries to check and choose data-set keys. All fields are set once, in the
 * constructor, and have no setters.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.Serializable;

/**
 * Describes a kind of plot: its name, its class, the option keywords it uses and the kinds of
 * data it draws.
 */
public class PlotInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private String name;
    private Class plotClass;
    private String[] keywords;
    private DataSetInfo[] dataSetInfo;

    public PlotInfo(String name, Class plotClass, String[] keywords, DataSetInfo[] dataSetInfo)
    {
        this.name = name;
        this.plotClass = plotClass;
        this.keywords = keywords;
        this.dataSetInfo = dataSetInfo;
    }

    public String getName()
    {
        return name;
    }

    public Class getPlotClass()
    {
        return plotClass;
    }

    public int getNumDataSetInfo()
    {
        return dataSetInfo.length;
    }

    public DataSetInfo[] getDataSetInfo()
    {
        // Returns the array itself, unlike getAllKeywords, which returns a copy. Plot relies on
        // the order of the entries matching the order of the key entries.
        return dataSetInfo;
    }

    /**
     * @return the option keywords of the plot, in order (the first *_AXIS keyword names the
     * horizontal or category axis)
     */
    public String[] getAllKeywords()
    {
        return keywords.clone();
    }
}
