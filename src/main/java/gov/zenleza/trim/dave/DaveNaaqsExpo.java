/*
 * Queries an exposure-results database and hands the joined rows to a TableApp. It follows the
 * same pattern as DaveNaaqs, but uses four optional filters and a caller-chosen result table. A
 * Statement opened through DBManager is the shared state. generateResults prepares a
 * PreparedStatement on that statement's connection, while queryForNames runs fixed text on the
 * statement itself. The name lists supply filter choices, with "All" meaning no filter, and
 * getDatabases keeps only databases holding every table in REQUIRED_TABLES. Errors are printed and
 * swallowed, so callers see empty or partial results rather than exceptions.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.table.TableApp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Main class to query DAVE Human Health exposure databases.
 */
public class DaveNaaqsExpo
{
    /**
     * Filter value meaning no filter, and the first entry of lists built with addAll.
     */
    private static final String ALL = "All";

    /**
     * isValidNaaqsDB accepts a database only if DBManager.checkTables finds all of these names
     * among its tables.
     */
    private static final String[] REQUIRED_TABLES = { "PersonsAffected", "TotalEffects", "ExposureResultScenarios",
            "ExposureResults", "Percentiles", "PopulationCategories",
            "ExposureResponseFunctionScenarios", "Endpoints", "Locations" };

    /**
     * Stays null if opening the connection fails, until a later setDatabase succeeds.
     */
    private Statement statement = null;

    public DaveNaaqsExpo()
    {
        try
        {
            statement = DBManager.openConnection("").createStatement();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void generateResults(String result, String responsefunction, String popcat, String resultscenario, String location, String endpoint)
    {   
        //Generate incidence query
        String p5 = "SELECT Count, ExposureResultID FROM " + result + ", Percentiles " + 
                    "WHERE " + result + ".PercentileID=Percentiles.PercentileID " +
                    "AND Percentiles.Percentile='0.5'";
        // result is a table name spliced into the SQL text, because placeholders bind only values.
        // Both subqueries and the FROM list read from that same table.
        String p975 = "SELECT Count, ExposureResultID FROM " + result + ", Percentiles " + 
                      "WHERE " + result + ".PercentileID=Percentiles.PercentileID " +
                      "AND Percentiles.Percentile='0.975'";

        // Pairs the median and 97.5th percentile counts for each ExposureResultID. Rows lacking
        // either percentile drop out of the join.
        String incidence = new StringBuffer(
            "SELECT p5.Count as p500, p975.Count as p975, " +
            "p5.ExposureResultID FROM (").
                append(p5).
                append(") as p5, (").
                append(p975).
                append(") as p975 WHERE p5.ExposureResultID=p975.ExposureResultID").
                toString();
        
        //Generate conditions
        String locationCondition = " AND Locations.LocationName=?";
        String endpointCondition = " AND Endpoints.EndpointName=?";
        String popcatCondition = " AND PopulationCategories.PopulationCategoryName=?";
        String rfCondition = " AND ExposureResponseFunctionScenarios.ExposureResponseFunctionScenarioName=?";
        // Each filter set to "All" adds its column to the select list; any other value appends a
        // placeholder condition. Conditions accumulate in the order location, endpoint, population
        // category, response function.
        String selectClause = "";
        String condition = "";
        // The four filter arguments must be non-null, because equals runs before the try.
        if(location.equals(ALL))
            selectClause = "LocationName,";
        else
            condition = locationCondition;
        
        if(endpoint.equals(ALL))
            if(selectClause == null)
                selectClause = "EndpointName,";
            else
                selectClause = new StringBuffer(selectClause).append(" EndpointName,").toString();
        else
            condition = new StringBuffer(condition).append(endpointCondition).toString();
        
        if(popcat.equals(ALL))
            if(selectClause == null)
                selectClause = "PopulationCategoryName,";
            else
                selectClause = new StringBuffer(selectClause).append(" PopulationCategoryName,").toString();
        else
            condition = new StringBuffer(condition).append(popcatCondition).toString();
        
        // Example: all four filters "All" give "LocationName, EndpointName,
        // PopulationCategoryName, ExposureResponseFunctionScenarioName," and an empty condition.
        if(responsefunction.equals(ALL))
            if(selectClause == null)
                selectClause = "ExposureResponseFunctionScenarioName,";
            else
                selectClause = new StringBuffer(selectClause).append(" ExposureResponseFunctionScenarioName,").toString();
        else
            condition = new StringBuffer(condition).append(rfCondition).toString();
        
        // DISTINCT collapses rows that are identical across the selected names and the two
        // percentile values.
        String query = new StringBuffer("SELECT DISTINCT ").
                           append(selectClause).
                           append(" p500, p975 ").
                           append("FROM ").
                           append("Endpoints, ExposureResponseFunctionScenarios, ").
                           append(result).append(", ").append("PopulationCategories, ").
                           append("ExposureResultScenarios, Locations, ExposureResponseFunctions, ExposureResults, (").append(incidence).append(") as incidence ").
                           append("WHERE ").
                           append("Endpoints.EndpointID=ExposureResponseFunctions.EndpointID ").
                           append("AND ExposureResponseFunctions.ExposureResponseFunctionScenarioID=").append("ExposureResponseFunctionScenarios.ExposureResponseFunctionScenarioID ").
                           append("AND ExposureResults.ExposureResponseFunctionID=").append("ExposureResponseFunctions.ExposureResponseFunctionID ").
                           append("AND ExposureResults.ExposureResultScenarioID=ExposureResultScenarios.ExposureResultScenarioID ").
                           append("AND ExposureResultScenarios.ExposureResultScenarioName=? ").
                           append("AND ExposureResults.LocationID=Locations.LocationID ").
                           append("AND ExposureResults.PopulationCategoryID=PopulationCategories.PopulationCategoryID ").
                           append("AND incidence.ExposureResultID=ExposureResults.ExposureResultID").
                           append(condition).
                           toString();
        try
        {
            PreparedStatement ps = statement.getConnection().prepareStatement(query,
                    statement.getResultSetType(), statement.getResultSetConcurrency());
            // parameters in the order their placeholders appear in the query
            int index = 1;
            // Binding follows placeholder order: scenario first, because its placeholder is in the
            // fixed WHERE text, then each filter that is not "All", in the order the conditions
            // were appended.
            ps.setString(index++, resultscenario);
            if(!location.equals(ALL))
                ps.setString(index++, location);
            if(!endpoint.equals(ALL))
                ps.setString(index++, endpoint);
            if(!popcat.equals(ALL))
                ps.setString(index++, popcat);
            if(!responsefunction.equals(ALL))
                ps.setString(index++, responsefunction);
            // The open result set is handed to TableApp with the exposure window title.
            ResultSet rs = ps.executeQuery();
            
            //Load to table
            TableApp table = new TableApp(rs, "DAVE-NAAQS-Exposure");
        }
        catch (SQLException e)
        {

            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args)
    {
        // Builds the query object and passes it to DaveNaaqsExpoGUI.
        DaveNaaqsExpoGUI.showNaaqsGUI(new DaveNaaqsExpo());
    }

    /**
     * @return names of all exposure result scenarios
     */
    public String[] getResultScenarios()
    {
        String query = "SELECT DISTINCT ExposureResultScenarioName FROM ExposureResultScenarios";
        return queryForNames(query, false);
    }

    /**
     * @return "All" followed by all location names
     */
    public String[] getLocations()
    {
        // Lists every location in the table, not only those with results in a given scenario.
        String query = "SELECT DISTINCT LocationName FROM Locations";
        return queryForNames(query, true);
    }

    /**
     * @return "All" followed by all endpoint names
     */
    public String[] getEndpoints()
    {
        String query = "SELECT DISTINCT EndpointName FROM Endpoints";
        return queryForNames(query, true);
    }
    
    /**
     * @return "All" followed by all population category names
     */
    public String[] getPopCat()
    {
        String query = "SELECT DISTINCT PopulationCategoryName FROM PopulationCategories";
        return queryForNames(query, true);
    }
    
    /**
     * @return "All" followed by all exposure response function scenario names
     */
    public String[] getRespFuncScen()
    {
        String query = "SELECT DISTINCT ExposureResponseFunctionScenarioName FROM ExposureResponseFunctionScenarios";
        return queryForNames(query, true);
    }
    
    
    
    public String[] queryForNames(String query, boolean addAll)
    {
        String[] names = new String[0];
        try
        {
            // Runs the text directly on the shared statement, so it takes no parameters. Per JDBC,
            // executing closes any result set still open on that statement.
            ResultSet rs = statement.executeQuery(query);
            // Counts rows by jumping to the last row, which needs a scrollable result set. An
            // empty result gives getRow 0, so the array is empty or holds only "All".
            rs.last();
            if(addAll)
            {
                names = new String[rs.getRow()+1];
                names[0] = ALL;
            }
            else
                names = new String[rs.getRow()];
            
            // Rewinds so the loop's first next() reads row 1.
            rs.beforeFirst();
            for(int i=addAll?1:0; i<names.length; i++)
            {
                rs.next();
                names[i] = rs.getString(1);
            }
            return names;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // After an SQLException the array built so far is returned, possibly with null slots.
        return names;
    }
  
    /**
     * Get list of valid NAAQS exposure databases for the given host
     * @param hostName
     * @return names of the databases that have all required tables
     */
    public String[] getDatabases(String hostName)
    {
        //get list of databases
        DBManager.HOST_NAME= hostName;
        // DBManager.HOST_NAME is a static field set before listing, and it stays set afterwards.
        Vector properDBs = new Vector();
        try
        {
            // A failure while listing names leaves properDBs empty. A failing table check counts
            // as invalid and the loop continues.
            String[] dbNames = DBManager.getDatabaseNames();
            for(int i=0; i<dbNames.length; i++)
                if(isValidNaaqsDB(dbNames[i]))
                    properDBs.add(dbNames[i]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String[] returnDBs = new String[properDBs.size()];
        return (String[]) properDBs.toArray(returnDBs);
    }

    /**
     * Check the dbName to see if it includes all the required Dave tables.
     * 
     * @param dbName
     * @return true if all required tables are present
     */
    public boolean isValidNaaqsDB(String dbName)
    {
        try
        {
            // Any exception here makes the answer false.
            String[] tableNames = DBManager.getTableNames(dbName);
            return DBManager.checkTables(REQUIRED_TABLES, tableNames);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void setDatabase(String dbName)
    {
        try
        {
            // If opening fails, the exception skips the assignment, so the previous statement
            // stays in use.
            statement = DBManager.openConnection(dbName).createStatement();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
