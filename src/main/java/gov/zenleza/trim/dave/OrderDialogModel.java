/*
 * Keeps the free-text labels (title, subtitle, footer, file name) and a few output settings for an
 * order dialog, and supplies display strings for each output option from four lazily built static
 * lookup tables. Labels may contain ${key} placeholders. checkAllLabels runs checkStringParser on
 * each label, which rejects malformed or unknown placeholders and records each key's value from
 * the caller's selection map in parseDataDimNames. updateAllLabels then rewrites each label
 * through updateATextLabel, which reads only parseDataDimNames, so keys resolve to whatever
 * earlier checks stored. The lookup methods report an unsupported option through a user
 * notification and return null instead of throwing.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;

import java.awt.Component;
import java.util.HashMap;

/**
 * Model holding the text labels and output options of the order dialog.
 * <p/> Implements clonable.
 * <p/>
 */
public class OrderDialogModel implements Cloneable {

    // User input parameters for text labels
    protected String titleText;
    /**
     * Like titleText and footerText, this may be null; its getter returns "" in that case, but
     * checkAllLabels and updateAllLabels read the field directly.
     */
    protected String subtitleText;
    protected String footerText;
    /**
     * Key-to-value map filled by checkStringParser and read by updateATextLabel; it is never
     * cleared here, so values from earlier checks stay until setParseDataDimNames replaces the
     * map.
     */
    protected HashMap parseDataDimNames;
    protected boolean checkParser = false;
    /**
     * Unlike the three text labels, getFileName returns this field as it is, null included.
     */
    protected String fileName;
    /**
     * getHistogramType returns null until a type is set.
     */
    protected String histogramType = null;

    // For whole world Histogram Table we need Histogram Bins
    protected int noOfBins = 10;

    // prefix and suffix strings to do the parsing of *TextLabel
    private final String PARSER_PREFIX = "${";
    /**
     * The parsing code assumes the prefix is exactly two characters and the suffix one:
     * checkStringParser compares charAt(0) and charAt(1), and updateATextLabel skips startIndex +
     * 2 and removes through endIndex + 1.
     */
    private final String PARSER_SUFFIX = "}";

    //key strings for all method output frame properties
    private static HashMap frameTitle;
    /**
     * Each of the four static maps is built on the first call of its getter and is then reused by
     * every instance.
     */
    private static HashMap outputPrefix;
    private static HashMap columnInfoPrefix;
    private static HashMap rowInfoPrefix;
    private String depVarName;

    // Initialize the hashmap with the option names as keys
    // having the frame names as values
    public static String getFrameTitle(Component parent, Object key) {
        // Each key maps to itself, so this lookup only checks that the option is one of the 14
        // known names and echoes it back.
        if (frameTitle == null) {
            frameTitle = new HashMap();
            frameTitle.put("Basic Table [0,1,2 multi vars]",
                    "Basic Table [0,1,2 multi vars]");
            frameTitle.put("Histogram Table [1,2 multi vars]",
                    "Histogram Table [1,2 multi vars]");
            frameTitle.put("Percentile Table [1,2 multi vars]",
                    "Percentile Table [1,2 multi vars]");
            frameTitle.put("Bar Plot [1,2 multi vars]",
                    "Bar Plot [1,2 multi vars]");
            frameTitle.put("Tornado Plot [1 multi var]",
                    "Tornado Plot [1 multi var]");
            frameTitle.put("CDF Plot [1,2 multi vars]",
                    "CDF Plot [1,2 multi vars]");
            frameTitle.put("Box Plot [1,2 multi vars]",
                    "Box Plot [1,2 multi vars]");
            frameTitle.put("Scatter Plot [1,2 multi vars]",
                    "Scatter Plot [1,2 multi vars]");
            frameTitle.put("Rank Order Plot [1,2 multi vars]",
                    "Rank Order Plot [1,2 multi vars]");
            frameTitle.put("Discrete Category Plot [1,2 multi vars]",
                    "Discrete Category Plot [1,2 multi vars]");
            frameTitle.put("Histogram Plot [1 multi var]",
                    "Histogram Plot [1 multi var]");
            frameTitle.put("Multi Histogram Plot [1,2 multi vars]",
                    "Multi Histogram Plot [1,2 multi vars]");
            frameTitle.put("Time Series Plot [1,2 multi vars]",
                    "Time Series Plot [1,2 multi vars]");
            frameTitle.put("Percentile Plot [1,2 multi vars]",
                    "Percentile Plot [1,2 multi vars]");

        }
        // An unknown or null key gives null from the map; the user is notified, but null is still
        // returned, so callers must handle it.
        String value = (String) frameTitle.get(key);
        if (value == null) {
            DefaultUserInteractor.get().notify(parent, "Error",
                                               new StringBuffer(
                "This option '"). //NOI18N
                append(key).append("' is"). //NOI18N
                append(" not supported").toString(), //NOI18N
                                               2);
        }
        return value;
    }

    public static String getOutputPrefix(Component parent, Object key) {
        if (outputPrefix == null) {
            outputPrefix = new HashMap();
            // Same 14 option keys as the frame titles. Histogram and percentile options get a word
            // such as "Histogram of", the others an empty string, which is a valid result and
            // raises no notification.
            outputPrefix.put("Basic Table [0,1,2 multi vars]",
                             "");
            outputPrefix.put("Histogram Table [1,2 multi vars]",
                             "Histogram of");
            outputPrefix.put("Percentile Table [1,2 multi vars]",
                             "Percentile of");
            outputPrefix.put("Bar Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Tornado Plot [1 multi var]",
                             "");
            outputPrefix.put("CDF Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Box Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Scatter Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Rank Order Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Discrete Category Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Time Series Plot [1,2 multi vars]",
                             "");
            outputPrefix.put("Histogram Plot [1 multi var]",
                             "Histogram of");
            outputPrefix.put("Multi Histogram Plot [1,2 multi vars]",
                             "Histogram of");
            outputPrefix.put("Percentile Plot [1,2 multi vars]",
                             "Percentile of");
        }
        String value = (String) outputPrefix.get(key);
        if (value == null) {
            DefaultUserInteractor.get().notify(parent, "Error",
                              new StringBuffer(
                "This option '")
                             .append(key).append("' is")
                             .append(" not supported")
                             .toString(), 2);
        }

        return value;
    }

    /**
     * Some values here end with a space ("Histogram of "), while the matching getOutputPrefix
     * values do not, so text built from the two gets different spacing.
     */
    public static String getColumnInfoPrefix(Component parent, Object key) {
        if (columnInfoPrefix == null) {
            columnInfoPrefix = new HashMap();
            columnInfoPrefix.put("Basic Table [0,1,2 multi vars]",
                                 "Columns are ");
            columnInfoPrefix.put("Histogram Table [1,2 multi vars]",
                                 "Histogram of ");
            columnInfoPrefix.put("Percentile Table [1,2 multi vars]",
                                 "Percentile of ");
            columnInfoPrefix.put("Bar Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("CDF Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Tornado Plot [1 multi var]",
                                 "");
            columnInfoPrefix.put("Box Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Scatter Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Rank Order Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Discrete Category Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Histogram Plot [1 multi var]",
                                 "");
            columnInfoPrefix.put("Multi Histogram Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Time Series Plot [1,2 multi vars]",
                                 "");
            columnInfoPrefix.put("Percentile Plot [1,2 multi vars]",
                                 "");

        }
        String value = (String) columnInfoPrefix.get(key);
        if (value == null) {
            DefaultUserInteractor.get().notify(parent, "Error",
                                   new StringBuffer(
                "This option '")
                                  .append(key).append("' is")
                                  .append(" not supported")
                                  .toString(),
                                  2);
        }
        return value;
    }

    public static String getRowInfoPrefix(Component parent, Object key) {
        // Only the histogram and percentile tables have row info; every other option, including
        // plots that have a frame title, triggers the unsupported-option notification and returns
        // null.
        if (rowInfoPrefix == null) {
            rowInfoPrefix = new HashMap();
            rowInfoPrefix.put("Histogram Table [1,2 multi vars]",
                              "Histogram Bins ");
            rowInfoPrefix.put("Percentile Table [1,2 multi vars]",
                              "Percentile");
        }
        String value = (String) rowInfoPrefix.get(key);
        if (value == null) {
            DefaultUserInteractor.get().notify(parent, "Error",
                                  new StringBuffer(
                "This option '")
                                 .append(key).append("' is")
                                 .append(" not supported")
                                 .toString(),
                                 2);
        }
        return value;
    }


    /**
     * Default constructor
     */
    public OrderDialogModel() {
        // The map starts empty, so updateATextLabel replaces every placeholder with "value is not
        // available" until checkStringParser or setParseDataDimNames supplies values.
        parseDataDimNames = new HashMap();
    }

    public String getTitleText() {
        if (titleText == null) {
            return "";
        }
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getSubtitleText() {
        if (subtitleText == null) {
            return "";
        }
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getFooterText() {
        if (footerText == null) {
            return "";
        }
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    /**
     * Returns a shallow copy of this model, or null if cloning fails.
     */
    public Object clone() {
        // Object.clone copies fields shallowly, so the clone shares the same parseDataDimNames
        // map, and values stored through one model are seen by the other.
        try {
            OrderDialogModel clone
                = (OrderDialogModel) super.clone();
            return clone;
        }
        catch (CloneNotSupportedException exc) {
            return null;
        }
    }

    /**
     * Checks the ${...} syntax of a label and stores the values of the
     * referenced keys in parseDataDimNames.
     * @throws Exception if the syntax is wrong or a key is not available
     */
    protected boolean checkStringParser(String aTextLabel, HashMap selectedElements)
        throws Exception {
        // Scans the label one character at a time as a small state machine: lookForPrefix is true
        // outside a placeholder and false between "${" and "}", startIndex marks the first key
        // character, and prefixCount counts "${" openings since the last close. A null label makes
        // the StringBuffer constructor throw NullPointerException before any scanning.
        String newLabel = null;
        //set the aTextLabel value as a string buffer
        StringBuffer stringBuffer = new StringBuffer(aTextLabel);
        //variables that define the starting index and ending index
        int startIndex = -1;
        int endIndex = -1;
        int previousStartIndex = 0;
        //we assume that the aTextLabel is starting with normal characters
        boolean lookForPrefix = true;
        //no sequence prefix is found yet
        int prefixCount = 0;
        //search aTextLabel for PARSER_PREFIX "${" and PARSER_SUFFIX "}"
        //to substitute the name within ${  } by the selected dimension value
        for (int i = 0; i < stringBuffer.length(); i++) {
            //store the character from the text label
            char character = stringBuffer.charAt(i);
            //check whether the character matches with the first character
            //of the PARSER_PREFIX string, increase the prefix count
            //if both first and second characters of prefix matches
            //mark the start index
            if (character == PARSER_PREFIX.charAt(0)
                && i != stringBuffer.length() - 1
                && stringBuffer.charAt(i + 1) == PARSER_PREFIX.charAt(1)) {
                // The i != length - 1 guard above keeps charAt(i + 1) in range, so a label ending
                // in a lone "$" is treated as plain text.
                prefixCount++;
                //only set the start index when looking for prefix
                if (lookForPrefix) {
                    // The key begins after the two prefix characters; for "a ${x}" the "$" is at
                    // 2, so startIndex becomes 4.
                    startIndex = i + 2;
                    //we don't need to search for prefix when we find
                    //one in our iteration
                    lookForPrefix = false;
                }
            }
            //check whether the character matches with the PARSER_SUFFIX
            //string, extract the substring from the original string
            //and save the last index of suffix
            if (character == PARSER_SUFFIX.charAt(0)
                && !lookForPrefix) {
                // A "}" only counts as a suffix while inside a placeholder; stray closing braces
                // in plain text, as in "Sectors} and", are ignored.
                endIndex = i;
                String keyString = stringBuffer.substring(startIndex, endIndex);
                //get rid of the spaces
                keyString = keyString.trim();
                // Because of the trim, "${   }" is rejected the same way as "${}".
                if (keyString.equals("")) {
                    throw new Exception("There is no string between "
                        + PARSER_PREFIX + " and "
                        + PARSER_SUFFIX
                        + " + \n" + aTextLabel);
                }
                else { //check if the parameter matches one of available keys
                    // The lookup is exact and case-sensitive on the trimmed key, so "${ Replicates
                    // }" matches the key "Replicates" but "${REPLICATES}" does not.
                    if (!selectedElements.containsKey(keyString)) {
                        throw new Exception("The string \""
                            + keyString
                            + "\" is not available in the"
                            + " Dependent Variable or Remaining"
                            + " Independent Variables");
                    }
                    else {
                        // Values are cast to String, so the selection map must hold String values;
                        // each key and its value are added to parseDataDimNames, overwriting any
                        // earlier value for that key.
                        String substituteString = (String)
                            selectedElements.get(keyString);
                        //if we have a match store it in the map
                        parseDataDimNames.put(keyString, substituteString);
                    }
                }
                character = ' ';
                // Resetting here lets a label hold any number of placeholders in sequence, such as
                // "${a} and ${b}".
                lookForPrefix = true;
                previousStartIndex = endIndex + 1;
                // Zeroing the count after each close means only a second "${" inside one
                // still-open placeholder trips the check below.
                prefixCount = 0;
            }

            // Two cases are malformed: a nested opening, as in "${a and ${b}", where the second
            // "${" raises prefixCount to 2; and a placeholder still open at the last character, as
            // in a label ending with "${" or "${a )".
            if ( (prefixCount >= 2) || ( (!lookForPrefix)
                && (i == stringBuffer.length() - 1))) {
                throw new Exception(
                    "The Parsing String is not properly enclosed." +
                    " The correct format is ${Variable}\n" + aTextLabel);
            }
        }
        // Every failure throws, so the method only ever returns true.
        return true;
    }

    /**
     * Checks title, subtitle, footer and file name in that order and stops at the first failure,
     * rethrowing its message with a prefix that names the label. Values stored for labels already
     * checked stay in parseDataDimNames. The raw fields are passed, so a label that is still null
     * fails here.
     */
    protected boolean checkAllLabels(HashMap selectedElements) throws Exception {
        boolean allOK = true;
        try {
            checkStringParser(titleText, selectedElements);
        }
        catch (Exception e) {
            allOK = false;
            throw new Exception("Error Parsing Title Text:\n" + e.getMessage());
        }
        try {
            checkStringParser(subtitleText, selectedElements);
        }
        catch (Exception e) {
            allOK = false;
            throw new Exception("Error Parsing Subtitle Text:\n" +
                                e.getMessage());
        }
        try {
            checkStringParser(footerText, selectedElements);
        }
        catch (Exception e) {
            allOK = false;
            throw new Exception("Error Parsing Footer Text:\n" + e.getMessage());
        }
        try {
            checkStringParser(fileName, selectedElements);
        }
        catch (Exception e) {
            allOK = false;
            throw new Exception("Error Parsing File Name:\n" + e.getMessage());
        }
        return allOK;
    }

    /**
     * Substitutes the title, subtitle, footer and file name. Keys not yet stored by
     * checkStringParser become "value is not available". All four fields must be non-null.
     */
    public void updateAllLabels() {
        // Must run after the labels have been checked, because only parseDataDimNames is
        // consulted; each field is overwritten with its substituted text, so the placeholder form
        // is lost.
        titleText = updateATextLabel(titleText);
        subtitleText = updateATextLabel(subtitleText);
        footerText = updateATextLabel(footerText);
        fileName = updateATextLabel(fileName);
    }

    /**
     * Replaces every ${key} in the label with its value from
     * parseDataDimNames.
     */
    protected String updateATextLabel(String aTextLabel) {
        // Finds the first "${" and the first "}" anywhere in the label, then the loop below moves
        // the "}" past the prefix; in "a} ${b}" the first "}" is at 1 and the prefix at 3, so
        // endIndex moves on to 6.
        int startIndex = aTextLabel.indexOf(PARSER_PREFIX);
        int endIndex = aTextLabel.indexOf(PARSER_SUFFIX);

        // skip suffixes that come before the first prefix
        while (startIndex > endIndex && endIndex != -1) {
            endIndex = aTextLabel.indexOf(PARSER_SUFFIX, endIndex + 1);
        }

        // A label with no "${", or with no "}" after it, comes back unchanged.
        if (startIndex == -1 || endIndex == -1) {
            return aTextLabel;
        }
        else {
            StringBuffer stringBuffer = new StringBuffer(aTextLabel);
            while (startIndex != -1 && endIndex != -1) {
                // The key is the text between prefix and suffix, trimmed, so "${ Chemicals }"
                // looks up "Chemicals".
                String subString = stringBuffer.substring(startIndex + 2,
                    endIndex);
                subString = subString.trim();
                String replaceString =
                    (String)parseDataDimNames.get(subString);
                if (replaceString == null) {
                    replaceString = "value is not available";
                }
                // The replacement covers "$" through "}" inclusive; "x ${k} y" with k mapped to
                // "V" gives "x V y".
                stringBuffer = stringBuffer.replace(startIndex, endIndex + 1,
                    replaceString);
                // The search restarts from the start of the rewritten buffer, so each pass handles
                // the leftmost remaining placeholder and a repeated key is replaced at every
                // occurrence; the suffix is searched from the prefix onward, so earlier braces are
                // skipped.
                startIndex = stringBuffer.toString().indexOf(PARSER_PREFIX);
                endIndex = stringBuffer.toString().indexOf(PARSER_SUFFIX,
                    startIndex);
            }
            return stringBuffer.toString();
        }
    }

    /**
     * The reference is stored as given, so later checks write their values into the caller's map.
     */
    public void setParseDataDimNames(HashMap parseDataDimNames) {
        this.parseDataDimNames = parseDataDimNames;
    }

    public HashMap getParseDataDimNames() {
        return parseDataDimNames;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHistogramType() {
        return histogramType;
    }

    public void setHistogramType(String histogramType) {
        this.histogramType = histogramType;
    }

    public int getNoOfBins() {
        return noOfBins;
    }

    /**
     * The value is stored without a range check, so zero or negative bin counts are accepted here.
     */
    public void setNoOfBins(int noOfBins) {
        this.noOfBins = noOfBins;
    }

    public String getDepVarName() {
        return depVarName;
    }

    public void setDepVarName(String depVarName) {
        this.depVarName = depVarName;
    }

}
