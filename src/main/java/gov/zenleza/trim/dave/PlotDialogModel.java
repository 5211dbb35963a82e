package gov.zenleza.trim.dave;

import java.util.HashMap;

/**
 * Adds axis keywords, axis labels and a secondary data label to the order dialog model.
 */
public class PlotDialogModel extends OrderDialogModel {

    private String xAxisKeyword;
    private String yAxisKeyword;
    private String xAxisLabel;
    private String yAxisLabel;
    private String secondaryDataLabel;

    private boolean previousConfig = false;

    protected final static String DEFAULT_FILE_EXTENSION = ".jpg";
    public static final int MAX_LENGTH_TITLE = 65;

    public PlotDialogModel() {
        super();
    }

    /**
     * Get X axis text area text
     *
     * @return String
     */
    public String getXAxisLabel() {
        return xAxisLabel;
    }

    /**
     * Set X axis text area text
     *
     * @param s
     */
    public void setXAxisLabel(String s) {
        xAxisLabel = s;
    }

    /**
     * Get Y axis text area text
     *
     * @return String
     */
    public String getYAxisLabel() {
        return yAxisLabel;
    }

    /**
     * Set Y axis text area text
     *
     * @param s
     */
    public void setYAxisLabel(String s) {
        yAxisLabel = s;
    }

    public String getXAxisKeyword() {
        return xAxisKeyword;
    }

    public void setXAxisKeyword(String xAxisKeyword) {
        this.xAxisKeyword = xAxisKeyword;
    }

    public String getYAxisKeyword() {
        return yAxisKeyword;
    }

    public void setYAxisKeyword(String yAxisKeyword) {
        this.yAxisKeyword = yAxisKeyword;
    }

    public String getSecondaryDataLabel() {
        return secondaryDataLabel;
    }

    public void setSecondaryDataLabel(String secondaryDataLabel) {
        this.secondaryDataLabel = secondaryDataLabel;
    }

    public Object clone() {
        PlotDialogModel clone = (PlotDialogModel) super.clone();
        return clone;
    }

    /**
     * Add plot labels to AE keywords and values to hashMap.
     *
     * @return HashMap  HashMap with plot lable keywords and values
     *   <li>PLOT_TITLE</li>
     *   <li>PLOT_SUBTITLE</li>
     *   <li>PLOT_FOOTER</li>
     *   <li><i>XAxisKeyword</i></li>
     *   <li><i>YAxisKeyword</i></li>
     *   <li>PAGE_TYPE</li>
     */
    public HashMap getHashMap() {
        // A new map on each call, so changing it does not touch the model.
        HashMap hashMap = new HashMap();

        hashMap.put("PLOT_TITLE", titleText);
        hashMap.put("PLOT_SUBTITLE", subtitleText);
        hashMap.put("PLOT_FOOTER", footerText);
        // If both axis keywords are the same, the Y label overwrites the X label. An axis keyword
        // never set becomes a null key, which HashMap accepts.
        hashMap.put(xAxisKeyword, xAxisLabel);
        hashMap.put(yAxisKeyword, yAxisLabel);
        // PAGE_TYPE carries the output file name.
        hashMap.put("PAGE_TYPE", fileName);

        return hashMap;
    }




}
