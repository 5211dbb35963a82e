/*
 * Registers, once when the class loads, a description for each known option keyword in a static
 * map; lookUp returns it, or null. TreeDialog uses the option class to pick an editor: a text
 * field for Text, a label field for Axis and its subclasses, and an extra log-scale box for
 * AxisNumeric. Keywords that lookUp does not know are ignored both by the dialog and when texts
 * are applied.
 */
package gov.zenleza.mims.analysisengine.gui;

import gov.zenleza.mims.analysisengine.tree.AnalysisOptionConstantsIfc;
import gov.zenleza.mims.analysisengine.tree.Axis;
import gov.zenleza.mims.analysisengine.tree.AxisNumeric;
import gov.zenleza.mims.analysisengine.tree.GridType;
import gov.zenleza.mims.analysisengine.tree.Legend;
import gov.zenleza.mims.analysisengine.tree.LineType;
import gov.zenleza.mims.analysisengine.tree.OutlineType;
import gov.zenleza.mims.analysisengine.tree.PageType;
import gov.zenleza.mims.analysisengine.tree.Text;

import java.util.HashMap;

/**
 * Describes an option keyword: the name the user sees and the class of its value.
 */
public class OptionInfo implements AnalysisOptionConstantsIfc
{
    /**
     * Filled only by the static block below and read-only afterwards.
     */
    private static HashMap infos = new HashMap();

    static
    {
        // A keyword listed here whose class matches none of TreeDialog's editors, such as
        // GRID_TYPE or WORLD_COORDINATES, still gets no row in the dialog.
        add(PLOT_TITLE, "Plot Title", Text.class);
        add(PLOT_SUBTITLE, "Plot Subtitle", Text.class);
        add(PLOT_FOOTER, "Plot Footer", Text.class);
        add(XAXIS, "X Axis", Axis.class);
        // XAXIS and X_NUMERIC_AXIS show the same name; only the class tells the numeric axis
        // apart.
        add(X_NUMERIC_AXIS, "X Axis", AxisNumeric.class);
        add(X_TIME_AXIS, "Time Axis", Axis.class);
        add(Y_NUMERIC_AXIS, "Y Axis", AxisNumeric.class);
        add(CATEGORY_AXIS, "Category Axis", Axis.class);
        add(NUMERIC_AXIS, "Numeric Axis", AxisNumeric.class);
        add(LEGEND, "Legend", Legend.class);
        add(LINE_TYPE, "Line Type", LineType.class);
        add(GRID_TYPE, "Grid", GridType.class);
        add(WORLD_COORDINATES, "World Coordinates", double[].class);
        add(PAGE_TYPE, "Page Type", PageType.class);
        add(OUTLINE_TYPE, "Outline", OutlineType.class);
    }

    private String keyword;
    private String name;
    private Class optionClass;

    private OptionInfo(String keyword, String name, Class optionClass)
    {
        this.keyword = keyword;
        this.name = name;
        this.optionClass = optionClass;
    }

    private static void add(String keyword, String name, Class optionClass)
    {
        // Adding a keyword again replaces its earlier description.
        infos.put(keyword, new OptionInfo(keyword, name, optionClass));
    }

    /**
     * @return the description of the keyword, or null for an unknown keyword
     */
    public static OptionInfo lookUp(String keyword)
    {
        // TreeDialog calls this with keywords from plot descriptions and from caller maps, and
        // skips any keyword that returns null.
        return (OptionInfo) infos.get(keyword);
    }

    public String getKeyword()
    {
        return keyword;
    }

    /**
     * @return the name the user sees, e.g. "Plot Title"
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the class of the option's value
     */
    public Class getOptionClass()
    {
        return optionClass;
    }
}
