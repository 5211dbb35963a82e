/*
 * Walks a branch tree once, in the constructor, and keeps a count per plot name. getCountForPlot
 * only reads that map, so plots added to the tree later are not counted. Plots of different
 * classes that report the same name share one count.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.util.HashMap;
import java.util.List;

/**
 * Counts the plots of each kind in a tree.
 */
public class TreeSummary
{
    private HashMap counts = new HashMap();

    public TreeSummary(Branch branch)
    {
        count(branch);
    }

    /**
     * @param plotName the name of a kind of plot, e.g. "Bar Plot"
     * @return the number of plots of that kind in the tree
     */
    public int getCountForPlot(String plotName)
    {
        Integer n = (Integer) counts.get(plotName);
        return n == null ? 0 : n.intValue();
    }

    private void count(Branch branch)
    {
        // A null root gives an empty summary.
        if (branch == null)
        {
            return;
        }
        List children = branch.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if (child instanceof Branch)
            {
                count((Branch) child);
            }
            else if (child instanceof Plot)
            {
                String name = ((Plot) child).getName();
                // The new count is built on getCountForPlot, which returns 0 for a name not seen
                // yet; two Scatter Plots give 1, then 2. Children that are neither a Branch nor a
                // Plot are skipped.
                counts.put(name, new Integer(getCountForPlot(name) + 1));
            }
        }
    }
}
