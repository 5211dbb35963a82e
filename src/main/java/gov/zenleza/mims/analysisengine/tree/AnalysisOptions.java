/*
 * Stores option values by keyword in a tree node and looks them up by following parent links
 * upward, so the nearest node that sets a key wins. The static findOption can start from any
 * Branch; ordinary branches on the way are passed over.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.util.HashMap;

/**
 * A branch that holds options (see <code>AnalysisOptionConstantsIfc</code> for the keys).
 * The options apply to all plots below it, unless a nearer AnalysisOptions sets them again.
 */
public class AnalysisOptions extends Branch implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    private HashMap options = new HashMap();

    public void addOption(String key, Object value)
    {
        // A null value still counts as set, so findOption stops at this node and returns null
        // instead of searching higher.
        options.put(key, value);
    }

    /**
     * @return the option stored here under key, or null
     */
    public Object getOption(String key)
    {
        return options.get(key);
    }

    /**
     * @return the option under key from this node or the nearest AnalysisOptions above it
     */
    public Object findOption(String key)
    {
        return findOption(this, key);
    }

    /**
     * @return the option under key from the nearest AnalysisOptions at or above branch that sets
     * it, or null
     */
    public static Object findOption(Branch branch, String key)
    {
        // Example: the root sets PLOT_TITLE to "A" and a child sets it to "B"; a search from below
        // the child returns "B", and a search from the root returns "A".
        for (Branch b = branch; b != null; b = b.getParent())
        {
            if (b instanceof AnalysisOptions && ((AnalysisOptions) b).options.containsKey(key))
            {
                return ((AnalysisOptions) b).options.get(key);
            }
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException
    {
        AnalysisOptions result = (AnalysisOptions) super.clone();
        // The copy gets its own map, so adding options to it leaves the original unchanged; the
        // option values themselves are shared.
        result.options = (HashMap) options.clone();
        return result;
    }
}
