package gov.zenleza.trim.dave;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Title: TableDataFormatter</p>
 * <p>Description: Formats a single dimension output for table display</p>
 */

public class TableDataFormatter {

    /**
     * A 2D array used to store data pulled from a result set
     */
    private double[][] tableData;

    /**
     * A list of independent dimensions that will become labels on the X axis
     */
    private Vector xLabels = new Vector();

    /**
     * A list of independent dimensions that will become labels on the Y axis
     */
    private Vector yLabels = new Vector();

    /**
     * The incoming result set pulled from the db
     */
    private ResultSet rs = null;

    /**
     * A list of dimensions (IndependentVariable or DimensionVariable objects)
     */
    private Vector remainDims = null;

    /**
     * Constructor used for formatting a result set
     * @param dbName The name of the data base currently in scope
     * @param remainDims A list of dimensions (IndependentVariable or DimensionVariable objects)
     * @param rs The result set being formatted
     * @throws Exception Thrown if there is an error reading the result set
     */
    public TableDataFormatter(String dbName, Vector remainDims, ResultSet rs) throws
        Exception {
        this.remainDims = remainDims;
        this.rs = rs;
        organizeData(dbName);

    }

    /**
     * Gets a 2D array holding formatted data
     * @return double[][]
     */
    public double[][] getTableData(){
        return this.tableData;
    }

    /**
     * Gets the list of labels that will be used for the X axis
     * @return Vector
     */
    public Vector getXLabels(){
        return xLabels;
    }

    /**
     * Gets the list of labels that will be used for the Y axis
     * @return Vector
     */
    public Vector getYLabels(){
        return yLabels;
    }

    /**
     * Fills the table data from the result set
     * @param dbName String
     * @throws Exception
     */
    protected void organizeData(String dbName) throws Exception{
        int xSize = 1;
        int ySize = 1;
        int xPosition = -1;
        int yPosition = -1;

        for (int i = 0; i < remainDims.size(); i++) {
            // An order such as "X2" means axis X, position 2. Vector.add(index, element) throws if
            // the position is larger than the number of dimensions already on that axis, so
            // positions must arrive in order starting at 0.
            if (((DataDimension)remainDims.get(i)).getOrder().startsWith("X")) {
                xLabels.add(Integer.parseInt( ( (DataDimension) remainDims.get(i)).
                                             getOrder().substring(1)),
                            remainDims.get(i));
                // Axis size is the product of the selected value counts. X dimensions with 3 and 4
                // selected values give 12 columns.
                xSize *= ( (DataDimension) remainDims.get(i)).getSelectValues().
                    size();
            }
            else if (( (DataDimension) remainDims.get(i)).getOrder().startsWith(
                "Y")) {
                yLabels.add(Integer.parseInt( ( (DataDimension) remainDims.get(i)).
                                             getOrder().substring(1)),
                            remainDims.get(i));
                ySize *= ( (DataDimension) remainDims.get(i)).getSelectValues().
                    size();
            }

        }

        // Without any X or Y dimension, the matching size stays 1, which gives a single column or
        // row.
        tableData = new double[ySize][xSize];

        xPosition = -1;
        yPosition = -1;

        String primaryCol = null;
        IndependentVariable dim = null;
        // Rewinding requires a scrollable result set and lets the data be organized again from the
        // start.
        rs.beforeFirst();
        while (rs.next()) {
            if (!xLabels.isEmpty()) {
                // Only the first dimension on each axis is used to place a row; the others only
                // affect the array size.
                dim = (IndependentVariable) xLabels.get(0);
                primaryCol = dim.getLinkPrimaryColumn();
                if (primaryCol == null) {
                    primaryCol = dim.getPrimaryColumn();
                }
                if(dim.getReferDim()!=null || dim.getBridgeColumn()!=null){
                    if(dim.getBridgeColumn() !=null){
                        // getValueIdentifiers maps each value index to a Vector of Integer bridge
                        // ids. The column is the index whose list contains this row's bridge id.
                        for(int valueIndex=0; valueIndex< dim.getValueIdentifiers().size(); valueIndex++){
                            for(int identifierIndex=0;
                                identifierIndex< ((Vector)dim.getValueIdentifiers().get(new Integer(valueIndex))).size();
                                identifierIndex++){
                      if(rs.getInt(dim.getBridgeColumn())== ((Integer)((Vector)dim.getValueIdentifiers().get(new
                          Integer(valueIndex))).get(identifierIndex)).intValue())
                        {
                          xPosition = valueIndex;
                          // Setting the loop counters to their bounds ends both loops once a match
                          // is found.
                          identifierIndex = ((Vector)dim.getValueIdentifiers().get(new Integer(valueIndex))).size();
                        }
                            }
                            if(xPosition !=-1){
                                valueIndex=dim.getValueIdentifiers().size();
                            }
                        }
                    }
                    else{
                    Iterator keys = dim.getSelectValues().keySet().iterator();
                    Object key = null;
                    while (keys.hasNext()) {
                        key = keys.next();
                        if(dim.getBridgeColumn() ==null){
                            // Select value keys are 1-based Integers, so one is subtracted to get
                            // a 0-based array column.
                            if (rs.getString(dim.getPrimaryColumn()).equals(dim.getSelectValues().get(key)) )
                                xPosition = ( (Integer) key).intValue() - 1;
                        }
                    }
                }
                }
                else
                xPosition = rs.getInt(primaryCol) - 1;
            }
            else
                xPosition = 0;

            if (!yLabels.isEmpty()) {
                dim = (IndependentVariable) yLabels.get(0);
                primaryCol = dim.getLinkPrimaryColumn();
                if (primaryCol == null) {
                    primaryCol = dim.getPrimaryColumn();
                }
                if(dim.getReferDim()!=null || dim.getBridgeColumn()!=null){
                    Iterator keys = dim.getSelectValues().keySet().iterator();
                    Object key = null;
                    String bridgeValue = null;   // this row's dimension value, looked up once
                    while (keys.hasNext()) {
                        key = keys.next();
                        if(dim.getBridgeColumn() ==null){
                if (rs.getString(dim.getPrimaryColumn()).equals(dim.getSelectValues().get(key)) )
                   yPosition = ((Integer)key).intValue()-1;
                        }
                        else{
                            if (bridgeValue == null) {
                                // look up the value of the dimension through the bridge column
                                String query ="SELECT "+ dim.getPrimaryColumns() +" FROM "+ dim.getTable()+" WHERE "+
                                    dim.getBridgeColumn()+" = "+ rs.getInt(dim.getBridgeColumn());
                                // One query is made for each result row, on its first selected value,
                                // looking up the dimension value through the bridge id. getValue never
                                // returns null, so null marks a value not looked up yet.
                                Statement dateStmt = DBManager.openConnection(dbName).createStatement();
                                try {
                                    ResultSet dateRS = dateStmt.executeQuery(query);
                                    dateRS.next();
                                    bridgeValue = dim.getValue(dateRS);
                                } finally {
                                    dateStmt.close();
                                }
                            }
                            if(bridgeValue.equals(dim.getSelectValues().get(key)))
                                yPosition = ((Integer)key).intValue()-1;
                            }
            }
                }
                else
                yPosition = rs.getInt(primaryCol)-1;
            }
            else
                yPosition = 0;

            // The measure is read from the first result column. A later row with the same position
            // overwrites an earlier one.
            tableData[yPosition][xPosition] = rs.getDouble(1);

            // The positions are reset so that one row's placement is never reused for the next
            // row. A row that matches no selected value leaves -1 here.
            xPosition = -1;
            yPosition = -1;
        }

    }

}
