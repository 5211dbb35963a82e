package gov.zenleza.trim.dave;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * The data using which the plot is drawn is modelled by this
 * class.
 *
 * It holds a list of data dimensions using which the plot will
 * be produced and generates the query using these dimensions.
 *
 */
public class RiskDataProvider implements DataProvider {

    private Vector riskDims = null;
    private String endPoint = null;
    private String valueCol = null;
    protected Vector remainDims = null, order = null;
    protected String displayOption;
    protected int maxNumDims, minNumDims;
    private String queryString = null;

    private ArrayList queryList = null;
    private ArrayList labelList = null;
    private ArrayList valueList = null;
    private DataDimension loopOverDim = null;
    private DependentVariable dependDim = null;
    protected boolean ignore = false; // set if any dim set to Ignore

    private PrettyQueryLabel prettyQueryLabel;

/**
 * Constructs the data provider using a list of dimensions and
 * the type of display for which it will be used.
 *
 * @param riskDims a vector of all the dimensions. The dimensions
 * should be properly initialized
 * @param displayOption the type of plot/table, which decides how many
 * multi-value dimensions may remain
 * @see DataDimension
 */
    public RiskDataProvider(Vector riskDims, String displayOption)
    throws Exception {
        // Each query is built in the constructor, so the dimensions must already carry their
        // selections and options. Otherwise composeQuery throws here.
        this.riskDims = riskDims;
        this.displayOption = displayOption;

        // The bounds depend on the display option. Both the "All" check and the final range check
        // in composeQuery use them.
        this.maxNumDims = DaveConstants.getMaxNumDimensions(displayOption);
        this.minNumDims = DaveConstants.getMinNumDimensions(displayOption);

        // composeQuery adds to this. createQueries clears it before every extra composition.
        remainDims = new Vector();	// variables whose values are remaining

        prettyQueryLabel = new PrettyQueryLabel();
        createQueries();
    }


/**
 * Composes the query using the given dimensions. Throws
 * an exception if the dimensions are not properly initialized.
 *
 * The function is called by createQueries function to create
 * an actual query string.
 */
    private String composeQuery() throws Exception {
        String sqlString = "SELECT ";
        String condString = "WHERE ";
        String groupString = " GROUP BY ";
        ignore = false;
        // create the label using which we can get the values
        // computed by querying the database

        prettyQueryLabel.funcNameLabel = null;
        prettyQueryLabel.funcVarLabel = null;
        prettyQueryLabel.depVarLabel = null;
        prettyQueryLabel.indepVarLabels.clear();


        boolean statFunction = false;
        DataDimension dataDim = null;

        // Order matters. valueCol comes from the dependent variable, and Maximum/Minimum/Mean/Sum
        // Over read it. The dependent variable must therefore come before any statistical
        // dimension in riskDims.
        for (int i = 0; i < riskDims.size(); i++) {
            dataDim = (DataDimension) riskDims.get(i);
            DaveHashMap selValues = dataDim.getSelectValues();
            String selOption = dataDim.getSelectOption();

            // The check below checks if a selection has not
            // been made for any dimension
            if(selValues == null && selOption != "Ignore" &&
            selOption != "All") {
                throw new Exception("Values have not been selected for " +
                    "dimension " + dataDim.getName());
            }

            // If it is a dependent variable then the sql is
            // quite straightforward.
            // Otherwise, analyse the dimension
            if (dataDim instanceof DependentVariable) {
                dependDim = (DependentVariable) dataDim;
                if (selValues == null)
                    throw new Exception("Values have not been selected for "
                    + dataDim.getName());

                Object key = null;
                String value = null;
                String labelString;

                // Each selected key overwrites endPoint and valueCol, so the last key decides the
                // table and column.
                for (Iterator keys = selValues.keySet().iterator();
                keys.hasNext();) {
                    key = keys.next();
                    // location from which the dependent variable has
                    // to be fetched. The location depends on the
                    // selected value
                    value =	selValues.get(key).toString();
                    endPoint = dependDim.getLocation(value, "Table");

                    // append units of dependent variable to
                    // depVarLabel
                    String units = ((DependentVariable) dataDim).getUnits();
                    // The label always takes the first value in the map, whatever key is being
                    // processed.
                    labelString =
                    selValues.values().iterator().next().toString();
                    if(units != null)
                        labelString = labelString + "/(" + units + ")";
                    prettyQueryLabel.depVarLabel = labelString;

                    valueCol = dependDim.getLocation(value, "Column");
                    sqlString += valueCol;

                    // If there are conditions to be satisifed
                    // append a check for the identifier and the
                    // selected value
                    if(dependDim.hasConditions()) {
                        condString += dependDim.getIDColumn() + " = '" +
                                escapeLiteral(key) + "' AND ";
                    }
                }
                continue;
            }

            if (selOption.equals("All")) {
                // check that no more than the allowed number of
                // multi-value dims remain
                if(remainDims.size() >= maxNumDims) {
                    throw new Exception("There should be " +
                        ((minNumDims == maxNumDims)?("" + maxNumDims):
                        ("between " + minNumDims + " and " + maxNumDims)) +
                        " multi-value independent variables remaining for " +
                        "the selected plot/table");
                }
                remainDims.add(dataDim);
                // An "All" dimension selects every available value.
                dataDim.setSelectValues(dataDim.getAvailValues());
                if(!sqlString.equalsIgnoreCase("SELECT "))
                    sqlString += ", ";
                // Column precedence is bridge, then link primary, then primary. The GROUP BY below
                // uses the same order.
                if(((IndependentVariable) dataDim).
                getBridgeColumn() != null) {
                    sqlString += ((IndependentVariable) dataDim).
                    getBridgeColumn();
                }else if(((IndependentVariable) dataDim).
                getLinkPrimaryColumn() != null) {
                    sqlString += ((IndependentVariable) dataDim).
                    getLinkPrimaryColumn();
                }else {
                    sqlString += ((IndependentVariable) dataDim).
                    getPrimaryColumn();
                }
            }else if (selOption.equals("Ignore")) {
                ignore = true;
            } else if (selOption.equals("One")) {
                // if its a multi-value independent variable
                if(((IndependentVariable) dataDim).getReferDim() == null) {
                    // if the independent variable has a bridge column
                    // we would have to make a search for each value
                    if(((IndependentVariable) dataDim).
                    getBridgeColumn() != null) {

                        DaveHashMap identifierHashMap =
                        ((IndependentVariable) dataDim).getValueIdentifiers();
                        // The selected key is cast to Integer to look up the identifiers, so keys
                        // of a bridged dimension must be Integers.
                        Vector identifiers =
                        (Vector) identifierHashMap.get((Integer)
                        (dataDim.getSelectValues().keySet().iterator().next()));

                        condString += "(";
                        // Each identifier adds "col = 'id' OR ". The last 4 characters (" OR ")
                        // are then cut and the group is closed with ") AND ".
                        for(int k = 0; k < identifiers.size(); k++) {
                            condString +=
                            ((IndependentVariable) dataDim).getBridgeColumn() +
                            " = '" + escapeLiteral(identifiers.get(k)) + "' OR ";
                        }
                        condString =
                        condString.substring(0,
                            condString.length() - 4).trim() + ") AND ";
                        String labelString = dataDim.getName() + " = " +
                        dataDim.getSelectValues().values().
                        iterator().next().toString();

                        prettyQueryLabel.indepVarLabels.add(labelString);
                        continue;
                    }

                    // if the independent variable has linkprimary column
                    if(((IndependentVariable) dataDim).
                    getLinkPrimaryColumn() == null) {
                        condString += ((IndependentVariable) dataDim).
                        getPrimaryColumn() + " = '";
                    }else {
                        condString += ((IndependentVariable) dataDim).
                        getLinkPrimaryColumn() + " = '";
                    }

                    // check if the key is to be chosen from
                    // identifier list or the values itself
                    if(((IndependentVariable) dataDim).
                    getNameColumn() != null) {
                        condString +=
                        escapeLiteral(dataDim.getSelectValues().keySet().
                        iterator().next()) + "' AND ";
                    }else {
                        condString +=
                        escapeLiteral(dataDim.getSelectValues().values().
                        iterator().next()) + "' AND ";
                    }
                    String labelString = dataDim.getName() + " = " +
                    dataDim.getSelectValues().values().
                    iterator().next().toString();

                    prettyQueryLabel.indepVarLabels.add(labelString);

                    // if its a single value independent variable
                } else {
                    condString += ((IndependentVariable) dataDim).
                    getPrimaryColumn() + " = '";
                    condString += escapeLiteral(dataDim.getSelectValues().values().
                    iterator().next()) + "' AND ";
                    String labelString = dataDim.getName() + " = " +
                    dataDim.getSelectValues().values().
                    iterator().next().toString();
                    prettyQueryLabel.indepVarLabels.add(labelString);
                }

            } else if (selOption.equals("Maximum")) {
                // Only one of Maximum, Minimum, Mean or Sum Over is allowed per query.
                if (statFunction) {
                    throw new Exception(
                            "The system can only support one statistical function per query");
                }
                statFunction = true;
                // This replaces the first selected column with the aggregate and keeps everything
                // from the first comma on. For example, "SELECT conc, chem" becomes "SELECT
                // MAX(conc), chem".
                int commaPos = sqlString.indexOf(",");
                sqlString = "SELECT MAX(" + valueCol + ")" +
                (commaPos > 0 ? sqlString.substring(commaPos) : "");

                prettyQueryLabel.funcNameLabel = "Maximum";
                prettyQueryLabel.funcVarLabel = dataDim.getName();
            } else if (selOption.equals("Minimum")) {
                if (statFunction) {
                    throw new Exception(
                            "The system can only support one statistical function per query");
                }
                statFunction = true;
                int commaPos = sqlString.indexOf(",");
                sqlString = "SELECT MIN(" + valueCol + ")" +
                (commaPos > 0 ? sqlString.substring(commaPos) : "");

                prettyQueryLabel.funcNameLabel = "Minimum";
                prettyQueryLabel.funcVarLabel = dataDim.getName();
            }else if (dataDim.getSelectOption().equals("Mean")) {
                if (statFunction) {
                    throw new Exception(
                            "The system can only support one statistical function per query");
                }
                statFunction = true;
                int commaPos = sqlString.indexOf(",");
                sqlString = "SELECT AVG(" + valueCol + ")" +
                (commaPos > 0 ? sqlString.substring(commaPos) : "");

                prettyQueryLabel.funcNameLabel = "Average";
                prettyQueryLabel.funcVarLabel = dataDim.getName();
            }else if (selOption.equals("Sum Over")) {
                if (statFunction) {
                    throw new Exception(
                            "The system can only support one statistical function per query");
                }
                statFunction = true;
                int commaPos = sqlString.indexOf(",");
                sqlString = "SELECT SUM(" + valueCol + ")" +
                (commaPos > 0 ? sqlString.substring(commaPos) : "");

                prettyQueryLabel.funcNameLabel = "Total Values";
                prettyQueryLabel.funcVarLabel = dataDim.getName();
            }
        }
        // select Ignore is like choosing the dummy variable
        if(ignore)
            remainDims.add(IndependentVariable.getDummyVariable());

        if(remainDims.size() <= maxNumDims &&
        remainDims.size() >= minNumDims) {
            // This removes " AND " (5 characters, including the space before it). For example,
            // "WHERE a = 'x' AND " becomes "WHERE a = 'x'".
            if(condString.endsWith("AND "))
                condString =
                condString.substring(0, condString.length() - 5);

            // Results is the table used when no dependent variable set endPoint.
            if(endPoint == null)
                endPoint = "Results";

            sqlString += " FROM " + endPoint + " ";
            // "WHERE " is 6 characters, so the clause is only added once a condition follows it.
            if(condString.length() > 6)
                sqlString += condString;
            // The GROUP BY is only added with an aggregate, and it groups by every remaining
            // dimension, dummy included.
            if(statFunction) {
                for(int i = 0; i < remainDims.size(); i++) {
                    if(((IndependentVariable) remainDims.get(i)).
                    getBridgeColumn() != null) {
                        groupString +=
                        ((IndependentVariable) remainDims.get(i)).
                        getBridgeColumn() + ",";
                    }else if(((IndependentVariable) remainDims.get(i)).
                    getLinkPrimaryColumn() != null) {
                        groupString +=
                        ((IndependentVariable) remainDims.get(i)).
                        getLinkPrimaryColumn() + ",";
                    }else {
                        groupString +=
                        ((IndependentVariable) remainDims.get(i)).
                        getPrimaryColumn() + ",";
                    }
                }
                if(groupString.endsWith(","))
                    groupString = groupString.substring(0, groupString.length() - 1);
                sqlString += groupString;
            }
        }
        else
            throw new Exception("There should be "+((minNumDims == maxNumDims)?(""+maxNumDims):("between "+minNumDims+" and "+maxNumDims))+" multi-value independent variables remaining for "+
            "the selected plot/table");
        System.out.println(sqlString);
        return sqlString;

    }

/**
 * This is a general purpose method which can be used by other
 * classes for executing any query on such a database on which
 * the multi-dimensional platform itself has been built. It strips
 * a trailing GROUP BY or WHERE tag from the query and appends an
 * ORDER BY clause built from the remaining dimensions.
 *
 * @param dbName the database on which the query has to be executed
 * @param queryString the sql based query string
 * @result returns a ResultSet which has the result of the query
 */
    public ResultSet executeQuery(String dbName,
    String queryString) throws Exception {

        Statement statement = DBManager.openConnection(dbName).
        createStatement();
        queryString = queryString.trim();

        // sometimes other classes may ask the adapter to just
        // execute the query w/o checking for correctness.
        // therefore, check for GROUP BY tags at the end if any
        if(queryString.endsWith("GROUP BY"))
            queryString = queryString.substring(0, queryString.length() - 8);
        else if(queryString.endsWith("WHERE"))
            queryString = queryString.substring(0, queryString.length() - 5);

        // get the order from the independent variables
        String yOrder = "", xOrder = "";
        String primColumn = null;
        // Dummy dimensions have no column and are skipped. Each remaining dimension is ordered by
        // its link primary column, or else its primary column.
        for(int r = 0; r < remainDims.size(); r++) {
            IndependentVariable dim = (IndependentVariable) remainDims.get(r);
            if(IndependentVariable.isDummy(dim))
                continue;

            primColumn = dim.getLinkPrimaryColumn();
            if(primColumn == null)
                primColumn = dim.getPrimaryColumn();
            if(dim.getOrder().charAt(0) == 'Y') {
                yOrder = yOrder.concat(primColumn + ",");
            }else if(dim.getOrder().charAt(0) == 'X') {
                xOrder = xOrder.concat(primColumn + ",");
            }
        }
        // Y columns sort before X columns, and the trailing comma is dropped. For example, Y "a"
        // and X "b" give " ORDER BY a,b".
        String orderString = " ORDER BY " + yOrder + xOrder;
        orderString = orderString.substring(0,
        orderString.length() - 1);

        // ORDER BY is only appended when at least one Y dimension exists. X-only orderings are not
        // applied.
        if(yOrder.length() > 0)
            queryString = queryString.concat(orderString);

        System.out.println();
        System.out.println("*****" + queryString);
        return statement.executeQuery(queryString);

    }

/**
 * Create the query from the list of dimensions. Takes
 * care of dimensions which need to generate multiple
 * queries.
 */
    private void createQueries()
    throws Exception {

        // find if exists a dimension that needs to be looped over
        for (int i = 0; i < riskDims.size(); i++) {
            if(((DataDimension) riskDims.get(i)).
            getSelectOption().equals("One for each")) {
                loopOverDim = (DataDimension) riskDims.get(i);
            }
        }

        if(loopOverDim != null) {
            queryList = new ArrayList();
            labelList = new ArrayList();
            valueList = new ArrayList();

            DaveHashMap selValues = loopOverDim.getSelectValues();
            DaveHashMap dummy = new DaveHashMap(loopOverDim.getName());
            Iterator keySet = selValues.keySet().iterator();

            // The option is switched temporarily so composeQuery treats the loop dimension as a
            // single-value filter. The dimension then gets a one-entry map for each key.
            loopOverDim.setSelectOption("One", false);
            Object key = null;
            while(keySet.hasNext()) {
                key = keySet.next();
                dummy.put(key, selValues.get(key));
                loopOverDim.setSelectValues(dummy);
                // composeQuery appends to remainDims, so it must start empty for each query.
                remainDims.clear();
                queryList.add(composeQuery());
                // Labels for the menu are wrapped at 65 characters per line.
                labelList.add(getLabelString(65));
                valueList.add(key);
                dummy.clear();
            }
            // This restores the original option and selections so the dimension looks unchanged
            // afterwards.
            loopOverDim.setSelectOption("One for each", false);
            loopOverDim.setSelectValues(selValues);

            // queryString stays null in this branch, so getQueries returns queryList.
            return;

        }

        queryString = composeQuery();

    }

    public DataDimension getLoopOverDimension() {
        return loopOverDim;
    }

    public boolean isLoopOverDimension() {
        if (loopOverDim == null)
            return false;
        else
            return true;
    }

/**
 * Returns the queries which have been generated. Actually,
 * only one query is produced. However, for cases where one of
 * the dimension is set to Loop Over, then an array of labels,
 * an array of values and an array of corresponding queries are
 * generated.
 *
 * @result returns either a String or an ArrayList of Strings based
 * on the selections made on the dimensions.
 */
    public Object getQueries() {
        // This returns a String when there is no loop-over dimension, and otherwise the ArrayList
        // of queries.
        if (queryString != null)
            return queryString;
        else {
            return queryList;
        }

    }

/**
 * Returns the independent variables whose values proved to
 * be multi-value for the given dataprovider.
 */
    public Vector getRemainingDimensions() {
        return remainDims;
    }

/**
 * Returns a unique label corresponding to the query.
 * This label will be used to produce the menu for plots.
 */
    public String getLabelString(int lineLength) {
        String labelString = "";
        // This is a single-element array so checkForLength can update the current line length in
        // place.
        int[] currentLength = new int[] {labelString.length()};

        if (prettyQueryLabel.funcNameLabel != null) {
            labelString = checkForLength(
                    labelString,
                    prettyQueryLabel.funcNameLabel + " ",
                    currentLength,
                    lineLength);

            labelString = checkForLength(
                    labelString,
                    prettyQueryLabel.depVarLabel,
                    currentLength,
                    lineLength);

            labelString = checkForLength(
                    labelString,
                    " Values Across ",
                    currentLength,
                    lineLength);

            labelString = checkForLength(
                    labelString,
                    prettyQueryLabel.funcVarLabel,
                    currentLength,
                    lineLength);

            labelString = checkForLength(
                    labelString,
                    " for ",
                    currentLength,
                    lineLength);

        } else {
            labelString = checkForLength(labelString,
                    prettyQueryLabel.depVarLabel,
                    currentLength,
                    lineLength);

            labelString = checkForLength(
                    labelString,
                    " for ",
                    currentLength,
                    lineLength);
        }

        int size = prettyQueryLabel.indepVarLabels.size();
        // Every label except the last gets ", " appended. The last one is joined with " and ".
        for (int i = 0; i < size - 1; i++) {
            String indepVarLabel =
                    (String) prettyQueryLabel.indepVarLabels.get(i);

            indepVarLabel += ", ";
            indepVarLabel = checkForLoopOver(indepVarLabel);
            labelString =
                    checkForLength(labelString, indepVarLabel, currentLength, lineLength);
        }

        if (size == 1) {
            String onlyOneLabel = (String) prettyQueryLabel.indepVarLabels.get(0);
            onlyOneLabel = checkForLoopOver(onlyOneLabel);
            labelString = checkForLength(
                    labelString,
                    onlyOneLabel,
                    currentLength,
                    lineLength);
        } else if (size > 1) {
            // delete the comma that should be placed before and
            labelString = labelString.substring(0, labelString.length() - 2);

            if (currentLength[0] <= 2) {
                currentLength[0] = 0;
            } else if (currentLength[0] != 0) {
                currentLength[0] -= 2;
            }
            labelString = checkForLength(labelString, " and ", currentLength, lineLength);

            String lastLabel = (String) prettyQueryLabel.indepVarLabels.get(size - 1);
            lastLabel = checkForLoopOver(lastLabel);
            labelString = checkForLength(labelString, lastLabel, currentLength, lineLength);

        }

        return labelString;
    }

    /**
     * Doubles single quotes so that a value can sit inside a quoted SQL literal. For example, it's
     * becomes it''s. value must not be null.
     */
    private static String escapeLiteral(Object value) {
        return value.toString().replace("'", "''");
    }

    /**
     * A label that starts with the loop-over dimension name becomes the placeholder "${name}, ",
     * so one label fits every looped query.
     */
    private String checkForLoopOver(String text) {
        String ret = text;
        if (!isLoopOverDimension()) {
            return ret;
        }

        String name = loopOverDim.getName();
        if (text.trim().startsWith(name.trim())) {
            return "${" + name + "}, ";
        }

        return ret;

    }

    /**
     * currLineLength[0] is the length of the current line. If the text would overflow, it starts a
     * new line. On an exact fit, a newline follows it and the count resets. For example, with
     * lineLength 65 and 60 already used, 10 more characters wrap and the count becomes 10.
     */
    private String checkForLength(String label, String newLabel,
            int[] currLineLength, int lineLength) {
        String ret;
        int newLength = newLabel.length();

        if (currLineLength[0] + newLength > lineLength) {
            ret = label + '\n' + newLabel;
            currLineLength[0] = newLength;

        } else if (currLineLength[0] + newLength == lineLength) {
            ret = label + newLabel + '\n';
            currLineLength[0] = 0;
        } else {
            ret = label + newLabel;
            currLineLength[0] += newLength;
        }

        return ret;
    }




/**
 * Returns an arraylist of all labels which should be displayed
 * to the user when asking him to choose one from a number of
 * plots to display.
 *
 * This method is useful for those dataproviders where loop over
 * functionality has been used. Otherwise ignore this method and
 * call getLabelString method
 */
    public ArrayList getLabels() {
        return labelList;
    }
/**
 * Similar to getLabels method. The array list contains the keys
 * of the looped-over dimension, which will be used as values for
 * the legends corresponding to each query.
 */
    public ArrayList getValues() {
        return valueList;
    }

/**
     * Returns the Dependent Variable Dimension that is used
     * to create the query for this data provider
     */
    public DependentVariable getDependentVariable() {
        return dependDim;
    }

    /**
     * Returns the column for which the queries should look through
     * the results.
     */
    public String getValueColumn() {
        return valueCol;
    }

    /**
     * Returns the units for the output. Always empty for this
     * data provider.
     */
    public String getUnits() {
      return "";
    }

    /**
     * Returns true if one of the dimensions is chosen to be
     * Ignore.
     */
    public boolean hasIgnore() {
      return ignore;
    }


    private class PrettyQueryLabel {
        PrettyQueryLabel() {}
        private String depVarLabel = null;
        private Vector indepVarLabels = new Vector();
        private String funcNameLabel = null;
        private String funcVarLabel = null;
    }

}
