package gov.zenleza.trim.dave;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * This interface is an adapter between the data source and the viewer.
 * It provides the remaining dimensions and executes queries.
 */
public interface DataProvider {

  /**
   * returns dimension objects that have not been locked
   */
    public Vector getRemainingDimensions() throws Exception;

  /**
   * allows a query to be executed by the Data Provider.
   */
  public ResultSet executeQuery(String whereClause, String groupByClause) throws Exception;

}
