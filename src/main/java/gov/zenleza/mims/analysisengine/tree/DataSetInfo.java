/*
 * Records one data requirement of a plot type: a name for the user, the required interface and an
 * inclusive count range. validateNumber checks a count against it and builds a readable error
 * message. The fields are set only in the constructor.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.Serializable;

/**
 * Describes one kind of data a plot draws: its type and how many data sets of it the plot takes.
 */
public class DataSetInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private String name;
    private Class dataSetType;
    private int min;
    private int max;

    /**
     * @param name a name for the user, e.g. "Y Data Series"
     * @param dataSetType the interface the data sets must implement
     * @param min the least number of data sets
     * @param max the largest number of data sets
     */
    public DataSetInfo(String name, Class dataSetType, int min, int max)
    {
        this.name = name;
        this.dataSetType = dataSetType;
        this.min = min;
        this.max = max;
    }

    public String getName()
    {
        return name;
    }

    public Class getDataSetType()
    {
        return dataSetType;
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    /**
     * @throws Exception if n data sets are too few or too many
     */
    public void validateNumber(int n) throws Exception
    {
        // Both bounds are inclusive; n equal to min or max passes.
        if (n < min || n > max)
        {
            // Example: min 1 with max MAX_VALUE gives "at least 1", min = max = 1 gives "exactly
            // 1", and min 2 with max 4 gives "from 2 to 4". The unbounded test comes first, so min
            // = max = MAX_VALUE also reads "at least".
            String range = (max == Integer.MAX_VALUE) ? "at least " + min
                : (min == max) ? "exactly " + min : "from " + min + " to " + max;
            throw new Exception(name + " takes " + range + " data sets, but " + n
                + " were provided");
        }
    }
}
