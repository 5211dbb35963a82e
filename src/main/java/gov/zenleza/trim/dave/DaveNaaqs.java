/*
 * Queries a health-results database through JDBC and hands the joined rows to a TableApp. A
 * Statement opened through DBManager is the shared state. Every query prepares a new
 * PreparedStatement on that statement's connection with the same result-set type and concurrency,
 * and setDatabase swaps the statement for one on another database. The lookup methods return name
 * lists, with "All" first wherever a filter may be left off, and generateResults turns such
 * choices into one query. Errors are printed and swallowed, so callers get empty or partial
 * arrays, or no table, rather than an exception.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.table.TableApp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Main class to query DAVE Human Health databases.
 */
public class DaveNaaqs
{
    /**
     * A filter argument equal to this means no filter. It is also the first entry of lists built
     * with addAll.
     */
    private static final String ALL = "All";

    /**
     * isValidNaaqsDB accepts a database only if DBManager.checkTables finds all of these names
     * among its tables.
     */
    private static final String[] REQUIRED_TABLES = { "Results", "ResultScenarios", "ResultValues",
            "Percentiles", "Metrics", "ConcentrationResponseFunctions", "Endpoints", "Locations" };

    /**
     * Stays null if opening the connection fails, until a later setDatabase succeeds.
     */
    private Statement statement = null;

    public DaveNaaqs()
    {
        try
        {
            // An empty name is passed before any database is chosen; setDatabase later opens the
            // chosen one.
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

    public void generateResults(String resultScenario, String location, String endpoint)
    {
        //Generate incidence query
        String p5 = "SELECT Value, ResultID FROM ResultValues, Percentiles " + 
                    "WHERE ResultValues.PercentileID=Percentiles.PercentileID " +
                    "AND Percentiles.Percentile='0.5'";
        String p975 = "SELECT Value, ResultID FROM ResultValues, Percentiles " + 
                      "WHERE ResultValues.PercentileID=Percentiles.PercentileID " +
                      "AND Percentiles.Percentile='0.975'";
        String p025 = "SELECT Value, ResultID FROM ResultValues, Percentiles " + 
                      "WHERE ResultValues.PercentileID=Percentiles.PercentileID " +
                      "AND Percentiles.Percentile='0.025'";
        // Joins the three percentile subqueries on ResultID, so each result becomes one row with
        // p500, p025 and p975 columns. A result lacking any of the three percentiles drops out of
        // the join.
        String incidence = new StringBuffer(
            "SELECT p5.Value as p500, p025.Value as p025, p975.Value as p975, " +
            "p5.ResultID FROM (").
            append(p5).
            append(") as p5, (").
            append(p975).
            append(") as p975, (").
            append(p025).
            append(") as p025 WHERE p5.ResultID=p025.ResultID ").
            append("AND p5.ResultID=p975.ResultID").
            toString();
        
        //Generate conditions
        String locationCondition = " AND Locations.LocationName=?";
        String endpointCondition = " AND Endpoints.EndpointName=?";
        // A filter set to "All" adds its column to the select list instead of a condition; any
        // other value adds a placeholder condition. Example: location "All" and endpoint E give
        // selectClause "LocationName," and condition " AND Endpoints.EndpointName=?".
        String selectClause = "";
        String condition = "";
        // location and endpoint must be non-null: equals runs outside the try, so a null throws
        // straight to the caller.
        if(location.equals(ALL))
            selectClause = "LocationName,";
        else
            condition = locationCondition;
        
        // With both filters "All", selectClause becomes "LocationName, EndpointName,". The
        // trailing comma joins onto the fixed column list that follows.
        if(endpoint.equals(ALL))
            if(selectClause == null)
                selectClause = "EndpointName,";
            else
                selectClause = new StringBuffer(selectClause).append(" EndpointName,").toString();
        else
            condition = new StringBuffer(condition).append(endpointCondition).toString();
        
        // The scenario placeholder sits in the fixed WHERE text ahead of condition, which is why
        // it is bound first below.
        String query = new StringBuffer("SELECT ").
                           append(selectClause).
                           append(" StudyAuthor, StudyYear, StartAge, EndAge, ").
                           append("StudyReference, StudyAbstract, ").
                           append("MetricName, Mean, p500, p025, p975, ResultPopulation, ResultIncidence ").
                           append("FROM ").
                           append("Endpoints, ConcentrationResponseFunctions, Results, ").
                           append("ResultScenarios, Metrics, Locations, (").append(incidence).append(") as incidence ").
                           append("WHERE ").
                           append("Endpoints.EndpointID=ConcentrationResponseFunctions.EndpointID ").
                           append("AND ConcentrationResponseFunctions.CRFunctionID=Results.CRFunctionID ").
                           append("AND Metrics.MetricID=ConcentrationResponseFunctions.MetricID ").
                           append("AND Results.ResultScenarioID=ResultScenarios.ResultScenarioID ").
                           append("AND ResultScenarios.ResultScenarioName=? ").
                           append("AND incidence.ResultID=Results.ResultID AND ").
                           append("ConcentrationResponseFunctions.LocationID=Locations.LocationID").append(condition).
                           toString();
        System.out.println(query);
        try
        {
            // The shared statement supplies only its connection and result-set settings.
            PreparedStatement ps = statement.getConnection().prepareStatement(query,
                    statement.getResultSetType(), statement.getResultSetConcurrency());
            // parameters in the order their placeholders appear in the query
            int index = 1;
            // Example: scenario S, location "All", endpoint E binds S at index 1 and E at index 2.
            // With both filters "All", only index 1 is bound.
            ps.setString(index++, resultScenario);
            if(!location.equals(ALL))
                ps.setString(index++, location);
            if(!endpoint.equals(ALL))
                ps.setString(index++, endpoint);
            // The open result set is handed to TableApp together with the window title.
            ResultSet rs = ps.executeQuery();
            
            //Load to table
            TableApp table = new TableApp(rs, "DAVE-NAAQS");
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
    	// Builds the query object and passes it to DaveNaaqsGUI.
    	DaveNaaqsGUI.showNaaqsGUI(new DaveNaaqs());
    }

    /**
     * @return names of all result scenarios
     */
    public String[] getResultScenarios()
    {
        // No "All" entry here, because generateResults always binds a scenario.
        String query = "SELECT ResultScenarioName FROM ResultScenarios";
        return queryForNames(query, false);
    }

    /**
     * @param resultScenario - result scenario name
     * @return "All" followed by the location names of the scenario
     */
    public String[] getLocations(String resultScenario)
    {
        String query = 
            new StringBuffer("SELECT DISTINCT LocationName FROM Locations, Results, ResultScenarios ").
                append("WHERE Locations.LocationID=Results.LocationID AND ").
                append("Results.ResultScenarioID=ResultScenarios.ResultScenarioID ").
                append("AND ResultScenarios.ResultScenarioName=?").
                toString();
        // Only locations that have results in the named scenario are listed, each once.
        return queryForNames(query, new String[] { resultScenario }, true);
    }

    /**
     * @param resultScenario - result scenario name
     * @return "All" followed by the endpoint names of the scenario
     */
    public String[] getEndpoints(String resultScenario)
    {
        String query = 
            new StringBuffer("SELECT DISTINCT EndpointName FROM Endpoints, ConcentrationResponseFunctions, ").
                append("Results, ResultScenarios ").
                append("WHERE Endpoints.EndpointID=ConcentrationResponseFunctions.EndpointID AND ").
                append("ConcentrationResponseFunctions.CRFunctionID=Results.CRFunctionID AND ").
                append("Results.ResultScenarioID=ResultScenarios.ResultScenarioID ").
                append("AND ResultScenarios.ResultScenarioName=?").
                toString();
        // Only endpoints reached through a concentration-response function with results in the
        // scenario are listed.
        return queryForNames(query, new String[] { resultScenario }, true);
    }
    
    /**
     * Public form for queries without placeholders.
     */
    public String[] queryForNames(String query, boolean addAll)
    {
        return queryForNames(query, new String[0], addAll);
    }

    /**
     * Runs the query with the given values bound to its placeholders and
     * returns the first column of every row.
     */
    private String[] queryForNames(String query, String[] parameters, boolean addAll)
    {
        System.out.println(query);
        String[] names = new String[0];
        try
        {
            PreparedStatement ps = statement.getConnection().prepareStatement(query,
                    statement.getResultSetType(), statement.getResultSetConcurrency());
            for(int p=0; p<parameters.length; p++)
                ps.setString(p+1, parameters[p]);
            ResultSet rs = ps.executeQuery();
            // Counts rows by moving to the last row and reading its number, which needs a
            // scrollable result set. With no rows getRow gives 0, so the array is empty or holds
            // only "All". Example: three rows with addAll give length 4, with "All" at index 0.
            rs.last();
            if(addAll)
            {
                names = new String[rs.getRow()+1];
                names[0] = ALL;
            }
            else
                names = new String[rs.getRow()];
            
            // Rewinds so the loop's first next() lands on row 1.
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
        // After an SQLException the array built so far is returned, possibly with null slots after
        // the last row read.
        return names;
    }
  
    /**
     * Get list of valid NAAQS databases for the given host
     * @param hostName
     * @return names of the databases that have all required tables
     */
    public String[] getDatabases(String hostName)
    {
        //get list of databases
        DBManager.HOST_NAME= hostName;
        // DBManager.HOST_NAME is a static field set before listing, and it stays set after this
        // method returns.
        Vector properDBs = new Vector();
        try
        {
            // If listing fails, nothing is kept. A failing check inside isValidNaaqsDB returns
            // false, so the loop continues.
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
