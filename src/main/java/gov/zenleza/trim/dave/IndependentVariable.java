package gov.zenleza.trim.dave;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class defines a independent variable dimension
 */

public class IndependentVariable extends DataDimension {
  private String primaryCol = null;
  private String linkPrimCol = null;
  private String[] primaryCols = null;
  private String bridgeCol = null;
  private String nameCol = null;
  private String dbTable = null;

  // dependent variable queried for this independent dimension
  private DependentVariable referDim = null;

  // independent variable referenced by this independent variable's query
  private DataDimension linkDim = null;

  // avaiable values
  private DaveHashMap availMap = null;
  /**
   * Created only by the composite-column constructor; it maps each availMap key to a Vector of the
   * bridge column values that share that description.
   */
  private DaveHashMap valueIdentifiers = null;
  private boolean isTime = false;
  /**
   * Stays -1 until getAvailValues has built the map.
   */
  int numAvailable = -1;
  private String restrictString = null;
  /**
   * Getter for the restrict string
   * @return String (value of the restrict string)
   */
  public String getRestrictString() {
      return restrictString;
  }

  /**
   * Setter for the restrict string
   * @param restrictString (value of the restrict string)
   */
  public void setRestrictString(String restrictString) {
      this.restrictString = restrictString;
  }

  public IndependentVariable(String dbName, String name) {
    super(dbName, name);
  }

  /**
   * Constructor for a dimension appearing in the rows of the table
   * as well somewhere in the dependent table
   * @param dbName dabatase name
   * @param name dimension label in the independent variable column table
   * @param dbTable database table to contains the name of the column
   * to use in the management of the dimension
   * @param nameCol the column name describing the dimension elements
   * @param primaryCol dimension's main column primary key
   */
  public  IndependentVariable(String dbName, String name,
          String dbTable, String nameCol,
              String primaryCol) {
    super(dbName, name);
    this.primaryCol = primaryCol;
    this.nameCol = nameCol;
    this.dbTable = dbTable;
  }

  /**
     * Constructor for a dimension appearing in the rows of the table
     * as well somewhere in the dependent table
     * @param dbName dabatase name
     * @param name dimension label in the independent variable column table
     * @param dbTable database table to contains the name of the column
     * to use in the management of the dimension
     * @param nameCol the column name describing the dimension elements
     * @param primaryCol dimension's main column primary key
     * @param restrictString String used to filter independent variables.
     */
    public  IndependentVariable(String dbName, String name,
            String dbTable, String nameCol,
                String primaryCol, String restrictString) {
      this(dbName,
           name,
           dbTable,
           nameCol,
           primaryCol);

      this.restrictString = restrictString;
    }

  /**
   * Constructor for a dimension appearing in the columns of the table
   * but which derives from a linked dimension
   * @param dbName dabatase name
   * @param name dimension label in dimension table
   * @param dbTable database table to search
   * @param nameCol the column name describing the dimension elements
   * @param primaryCol dimension main column primary key
   * @param linkDim the dimension linked to this dimension
   */
  public  IndependentVariable(String dbName, String name,
          String dbTable, String nameCol,
              String primaryCol, DataDimension linkDim) {
    this(dbName, name);
    this.primaryCol = primaryCol;
    this.nameCol = nameCol;
    this.dbTable = dbTable;
    this.linkDim = linkDim;
  }

  /**
   * Constructor for a dimension which appears in the rows of a table
   * and which does not have other associated label columns
   * @param dbName dabatase name
   * @param name the name of the dimension
   * @param dbTable table containing the dimension
   * @param primaryCol dimension's main column primary key
   */
  public  IndependentVariable(String dbName, String name,
          String dbTable, String primaryCol) {
    this(dbName, name);
    this.primaryCol = primaryCol;
    this.dbTable = dbTable;
  }

  /**
  * Constructor for a dimension which appears in the rows of a table
  * and which is derived by iterating over the values of another dimension
  * @param dbName dabatase name
  * @param name the name of the dimension
  * @param referDim dimension whose values are retrieved as values
  * of this dimension
  * @param primaryCol dimension's main column primary key
  */
  public IndependentVariable(String dbName, String name,
          DependentVariable referDim, String primaryCol) {
    this(dbName, name);
    this.referDim = referDim;
    this.primaryCol = primaryCol;
  }

  /**
   * Constructor for a dimension which does not have a single column
   * but rather is derived (i.e. relationally defines based on values of other columns
   * from other tables)
   * @param dbName dabatase name
   * @param name the name of the dimension
   * @param dbTable database table to search
   * @param primaryCols the columns (the primary key) of the calculated dimension
   * @param bridgeCol the column name which is used to associate the dimension
   * with a specific value elsewhere in the database
   */
  public IndependentVariable(String dbName, String name,
          String dbTable, String[] primaryCols,
              String bridgeCol) {
    this(dbName, name);
    this.primaryCols = primaryCols;
    this.dbTable = dbTable;
    this.bridgeCol = bridgeCol;
    this.valueIdentifiers = new DaveHashMap(name);
  }

  /**
   * Determine if this dimension appears to be time based
   * on the underlying SQL type returned in the data for the dimensions
   * primary column
   * @param resultSet results from querying this dimension
   */
  protected void determineIfDimensionIsTime(ResultSet resultSet) throws SQLException {
    // A dimension without a single primary column is never treated as time.
    if(this.primaryCol == null) {
      this.isTime = false;
      return;
    }
    ResultSetMetaData metaData = resultSet.getMetaData();
    int columnIndex = resultSet.findColumn(this.primaryCol);
    if(columnIndex > -1) {
       int columnType = metaData.getColumnType(columnIndex);
       // Only the SQL TIME, DATE and TIMESTAMP types mark the dimension as time based.
       switch(columnType) {
         case Types.TIME:
         case Types.DATE:
         case Types.TIMESTAMP:
           isTime = true;
           break;
         default:
           isTime = false;
       }
    }
  }

  /**
   * This method retrieves the available values of this dimension,
   * mapping each dimension value identifier to its description
   * @return DaveHashMap
   */
  public DaveHashMap getAvailValues() throws Exception {
    // The map is built once and then cached; later calls do not query again.
    if(this.availMap != null) {
      return availMap;
    }
    // With no name column and no composite columns, values come from the table named by the
    // referred dependent variable's selection.
    if(nameCol == null && primaryCols == null) {
      this.getAvailValuesFromSameTable();
    }
    if(availMap == null && referDim == null) {
      this.getAvailValuesFromOtherTable();
    }
    // Records the count returned by getNumberOfAvailableValues.
    numAvailable = availMap.size();
    return availMap;
  }

  public int getNumberOfAvailableValues() {
    return numAvailable;
  }

  /**
   * This method retrieves the available values when the values are stored in
   * a different table from the primary dimension column in the data table.
   * Function populates the class primary variable
   * @throws Exception
   */
  private void getAvailValuesFromOtherTable() throws Exception {
    availMap = new DaveHashMap(this.getName());
    Connection connection = DBManager.openConnection(dbName);
    Statement statement = connection.createStatement();
    try {
    String queryString;
    ResultSet rs;
    if(primaryCol != null) {
      // Each primary key value maps to its description from the name column.
      queryString = "SELECT " + nameCol + ", " + primaryCol + " from " + dbTable;
      if(restrictString != null) {
          // Single quotes are doubled so the restrict value stays inside the SQL string literal.
          queryString = queryString + " WHERE RType='"+ restrictString.replace("'", "''") +"'";
      }
      System.out.println(queryString);      
      rs = statement.executeQuery(queryString);
      while(rs.next()) {
        availMap.put(rs.getString(primaryCol), rs.getString(nameCol));
      }
      rs.close();
    }
    else if(primaryCols != null) {

       int i = 0;
       boolean exists = false;
       // Joins the columns with ", "; primaryCols must hold at least one entry.
       String columns = primaryCols[i];
       i++;
       while( i < primaryCols.length) {
         columns += ", " + primaryCols[i];
         i++;
       }
       queryString = "SELECT " + columns + ", " + bridgeCol + " from " + dbTable;
       System.out.println(queryString);
       rs = statement.executeQuery(queryString);
       int j = 1;
       String name ="";
       Vector identifiers =null;
       while(rs.next() ) {
         for(i = 0; i < primaryCols.length; i++) {
           name = name + " : " + rs.getString(primaryCols[i]);
         }
         // Drops the leading " : ", e.g. values 1 and 2 give " : 1 : 2", which becomes "1 : 2".
         name = name.substring(3);
         // If a row's combined description already exists, its bridge value is added to that key's
         // identifiers instead of creating a new entry.
         Iterator k = availMap.keySet().iterator();
             Object key = null;
             while(k.hasNext() && exists == false){
               key = k.next();
               if (name.equals(availMap.get(key))) {
                 exists = true;
                 ( (Vector) this.valueIdentifiers.get(key)).add(rs.getString(
                     bridgeCol));
               }
             }
         if(!exists) {
           // Keys are row numbers, and j also advances on duplicate rows, so they can skip:
           // descriptions X, X, Y get keys 1 and 3.
           this.availMap.put(new Integer(j), name);
           identifiers = new Vector();
           identifiers.add(rs.getString(bridgeCol));
           this.valueIdentifiers.put(new Integer(j), identifiers);
         }
         j++;
         name = "";
         exists = false;
       }
       rs.close();
    }
    } finally {
      statement.close();
    }
  }

  /**
   * This method retrieves the available values when the values are stored in
   * the table referenced by the selected value of the referred dependent variable.
   * Then populate the class primary variable
   * @throws Exception if no values of the referred dependent variable are selected
   */
  public void getAvailValuesFromSameTable() throws Exception {    
    availMap = new DaveHashMap(this.getName());
    Connection connection = DBManager.openConnection(dbName);
    Statement statement = connection.createStatement();
    try {
    String queryString;
    ResultSet rs;
    if(this.referDim != null && this.referDim.getSelectValues() != null) {
      // Only the first selected value of the referred variable decides which table is read.
      String value = this.referDim.getSelectValues().values().iterator().next().toString();
              this.dbTable = this.referDim.getLocation(value, "Table");
      queryString = "SELECT DISTINCT " + primaryCol + " FROM " + dbTable;
      if(restrictString != null) {
          queryString = queryString + " WHERE RType='"+ restrictString.replace("'", "''") +"'";
      }      
      queryString = queryString + " ORDER BY " + primaryCol;
      System.out.println(queryString);
      rs = statement.executeQuery(queryString);
      // Checked before the rows are read, using the result set's metadata.
      this.determineIfDimensionIsTime(rs);
      int i = 1;
      while(rs.next()) {
        // Keys run 1..n in ORDER BY order of the distinct values.
        availMap.put(new Integer(i), rs.getString(1));
        i++;
      }
      rs.close();
    }
    else if(this.referDim == null) {
        throw new Exception("No DependentVariable is referred to by " + this.getName());
    }
    else {
        throw new Exception("Please select values for the DependentVariable "+ this.referDim.getName());
    }
    } finally {
      statement.close();
    }
  }

  public String getBridgeColumn() {
    return bridgeCol;
  }

  public String getLinkPrimaryColumn() {
    return linkPrimCol;
  }

  public String getNameColumn() {
    return nameCol;
  }

  public DependentVariable getReferDim() {
    return referDim;
  }

  /**
   * Composite dimensions have no single primary column, so the bridge column stands in for it.
   */
  public String getPrimaryColumn() {
    if(primaryCol == null) {
      return this.bridgeCol;
    }
    return primaryCol;
  }

  public String getTable() {
    return dbTable;
  }

  public boolean getIsTime() {
    return this.isTime;
  }

  public void setIsTime(boolean newValue) {
    this.isTime = newValue;
  }

  public String getPrimaryColumns() {
    String columns = "";
    int j = 0;
    columns = primaryCols[j];
    j++;
    while(j < primaryCols.length) {
      columns += ", " + primaryCols[j];
      j++;
    }
    return columns;
  }

  /**
   * Joins the composite column values with " to ", e.g. "1990 to 2000", dropping the leading
   * separator.
   */
  public String getValue(ResultSet rs) throws Exception{
    String name ="";
    for(int j = 0; j < primaryCols.length; j++) {
      name = name + " to " + rs.getString(primaryCols[j]);
    }
    name = name.substring(4);
    return name;
  }

  public String getQuery(String value) throws Exception{
    String[] tokens = value.split(" to ", -1);
    // The number of tokens must equal the number of primary columns, otherwise the value is
    // rejected.
    if(tokens.length != this.primaryCols.length) {
      throw new Exception("This value is incorrect since it does not match the number of primary columns");
    }
    String query = "";
    for(int i = 0; i < this.primaryCols.length; i++) {
      query += primaryCols[i] + " = '" + tokens[i].replace("'", "''") + "' AND ";
    }
    // Drops the trailing " AND ", e.g. giving "A = '1' AND B = '2'".
    query = query.substring(0, query.length() - 5).trim();
    System.out.println(" query in independent values " + query );
    return query;
  }
  public DaveHashMap getValueIdentifiers() {
    return this.valueIdentifiers;
  }

  /**
   * Returns the key whose identifier list contains id, or null when no list does.
   */
  public Integer getIndexFromValueIdentifiers(String id) {
    Iterator keySet = this.valueIdentifiers.keySet().iterator();
    Vector identifiers = null;
    Integer key = null;
    while(keySet.hasNext()) {
      key = (Integer) keySet.next();
      identifiers = ( (Vector) this.valueIdentifiers.get(key));
      if(identifiers.contains(id)) {
        return key;
      }
    }
    return null;
  }

  public static IndependentVariable getDummyVariable(){
    return new IndependentVariable("DummyDB", "Dummy");
  }

  public static boolean isDummy(Object maybeDummy){
    // A variable counts as the dummy purely by its name "Dummy".
    if(maybeDummy instanceof IndependentVariable && ((IndependentVariable)maybeDummy).getName().equals("Dummy")){
      return true;
    }
    return false;
  }

}
