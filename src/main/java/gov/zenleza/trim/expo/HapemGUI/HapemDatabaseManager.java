/*
 * Creates, drops and empties MySQL databases and tables over a JDBC connection supplied by the
 * caller, and builds the full Hapem schema in one pass. Each statement is assembled as a string.
 * Database and table names go through quoteIdentifier, while addTable inserts column names, types
 * and the key clause as given. addHapemTables describes each table as parallel vectors of column
 * names and types plus a trailing key/index clause, passes them to addTable, and then seeds
 * Urban_Rural with two rows. Every method catches SQLException, prints it and carries on, so one
 * failed statement does not stop the later ones.
 */
package gov.zenleza.trim.expo.HapemGUI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class HapemDatabaseManager {

    /**
     * Instance vectors; addTable and addHapemTables work on parameters and locals of the same
     * names instead of these.
     */
    Vector fieldNames = new Vector();
    Vector fieldTypes = new Vector();
    public HapemDatabaseManager(){
        
    }
    
    public void createNewDB(Connection aConn, String dbName){
           	 
    	try {       

            // With "if not exists", calling this again once the database exists creates nothing
            // new.
            String a_query = "create database if not exists " + quoteIdentifier(dbName);
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            
        }
        catch (java.sql.SQLException sqle)  {
            System.err.println("When trying to create a new DB: "+sqle);
        }    	
    }      
    
    public void dropDB(Connection aConn, String dbName){
          	 
    	try {       

            // "if exists" lets this run when the database is absent; an existing database is
            // removed along with all its tables.
            String a_query = "drop database if exists " + quoteIdentifier(dbName);
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            
        }
        catch (java.sql.SQLException sqle)  {
            System.err.println("When trying to drop an existing DB: "+sqle);
        }    	
    }    
    
/**********************************************************/
/*addTable(Connection aConn, String tblName, Vector fieldNames, 
 *           Vector fieldTypes, String PrimaryKey)
 *This method builds the table creation string and
 *executes it.
 */    
    public void addTable(Connection aConn, String tblName,Vector fieldNames, Vector fieldTypes, String PrimaryKey){
    	// Example: tblName "states", fields (state_id, state_name), types (tinyint not null
    	// auto_increment, varchar(75) not null) and PrimaryKey ", primary key(state_id) " build
    	// create table if not exists `states` (state_id tinyint not null auto_increment,
    	// state_name varchar(75) not null, primary key(state_id) ).
    	String aMySQLCommand = "create table if not exists " + quoteIdentifier(tblName);
      
        aMySQLCommand = aMySQLCommand + " (";
        // fieldTypes must hold at least as many entries as fieldNames, in the same order;
        // otherwise elementAt throws ArrayIndexOutOfBoundsException, which is not caught here.
        for(int i = 0 ; i < fieldNames.size(); i++){
           aMySQLCommand += fieldNames.elementAt(i).toString();
           aMySQLCommand += " " + fieldTypes.elementAt(i).toString();
           //If not last field then append a comma and continue           
           if (fieldNames.size()>1 && i !=fieldNames.size()-1){
                aMySQLCommand += ", ";
            }            
        }
        // PrimaryKey must carry its own leading comma, as each call in addHapemTables does; an
        // empty string leaves the table without a key clause.
        aMySQLCommand += PrimaryKey + ")";
    	try {      
            PreparedStatement a_pstmt = aConn.prepareStatement (aMySQLCommand);
            a_pstmt.executeUpdate();
            
        }
        catch (java.sql.SQLException sqle)  {
            System.err.println("When trying to create a table: "+sqle);
        }    	
    	
    }

  	 public void dropTable(Connection aConn, String tblName){
 		 
    	try {       

            // "if exists" avoids an error when the table is absent.
            String a_query = "drop table if exists " + quoteIdentifier(tblName);
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            
        }
        catch (java.sql.SQLException sqle)  {
            System.err.println("When trying to drop an existing table: "+sqle);
        }          
         
     }
    
    /**********************************************************/
    /*void deleteTableData(Connection aConn, String tblName)
     * This method will delete the contents of a table.
     */     
    public void deleteTableData(Connection aConn, String tblName){
    	
        try {       

            // TRUNCATE removes all rows but keeps the table definition, and resets its
            // auto_increment counter.
            String a_query = "truncate table " + quoteIdentifier(tblName);
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            
        }
        catch (java.sql.SQLException sqle)  {
            System.err.println("When trying to delete data from an existing table: "+sqle);
        }   	
    	
    }

/**********************************************************/
/*void exeUpdateDB(Connection aConn, String aQuery)
 * Execute an update against the database
 */ 
    public void exeUpdateDB(Connection aConn, String aQuery){
    	
        PreparedStatement aPrepStat;
    	
    	try {
    		// aQuery runs as given with no bound parameters; the statement is closed after a
    		// successful update.
    		aPrepStat = aConn.prepareStatement(aQuery);    	
            aPrepStat.executeUpdate();   
            
            aPrepStat.close();
            
    	}  catch (SQLException sqle){
    		System.err.println("When trying to delete data from an existing table: "+sqle);
    	}

    }
    
    public ResultSet exeQueryDB(Connection aConn, String aQuery){
    	
        PreparedStatement aPrepStat;
        ResultSet myResultSet;    	
    	try {
    		// The statement is left open, because closing it would also close the ResultSet being
    		// returned.
    		aPrepStat = aConn.prepareStatement(aQuery);    	
    		myResultSet = aPrepStat.executeQuery();
            
            return myResultSet;
            
    	}  catch (SQLException sqle){
    		System.err.println("When trying to create a result set: "+sqle);
    	
    		return null;
    	}

    }    
    
    /**
     * No foreign keys are declared, so the creation order is free. Because every table uses "if
     * not exists", running this again leaves existing tables and their data untouched.
     */
    public void addHapemTables(Connection bConn){
        
        //Create chemicals table
        String PrimaryKey = "";
        Vector fieldNames = new Vector();
        Vector fieldTypes = new Vector();
        fieldNames.add("chemical_num"); fieldNames.add("CAS");fieldNames.add("SAROAD"); fieldNames.add("Pollutant");
        fieldTypes.add("int not null auto_increment"); fieldTypes.add("varchar(20)");fieldTypes.add("varchar(10) not null"); fieldTypes.add("varchar(100)");
        String chemicals = "chemicals";
        // MySQL requires the auto_increment column chemical_num to be a key, which this clause
        // makes it.
        PrimaryKey = ", primary key(chemical_num) ";
        
        addTable(bConn, chemicals,fieldNames, fieldTypes, PrimaryKey);
        
        //Create demo_groups table
        Vector demoField = new Vector();
        Vector demoTypes = new Vector();
        demoField.add("demo_grp"); demoField.add("gender");demoField.add("RaceID"); demoField.add("agebin");
        demoTypes.add("tinyint not null auto_increment"); demoTypes.add("char(1) not null");demoTypes.add("tinyint not null"); demoTypes.add("tinyint not null");
        String demo_grp = "demo_grp"; 
        
        // demo_grp is both the table name and its auto_increment key column.
        PrimaryKey = ", primary key(demo_grp) ";
        addTable(bConn, demo_grp,demoField, demoTypes, PrimaryKey);
  
        
        //Create persons table
        Vector personsFields = new Vector();
        Vector personsTypes  = new Vector();
        personsFields.add("RunID");personsFields.add("person"); personsFields.add("RaceID"); personsFields.add("chemical_num"); 
        personsFields.add("hsect");personsFields.add("state_id"); personsFields.add("county_id"); personsFields.add("urban_rural_id");
        personsFields.add("SourceTypeID");personsFields.add("risk_timestep");personsFields.add("demo_grp");
        personsFields.add("pop_factor"); personsFields.add("AvgExp");personsFields.add("recnum");

        
        personsTypes.add("int not null");personsTypes.add("int not null"); personsTypes.add("tinyint not null"); personsTypes.add("smallint not null"); 
        personsTypes.add("int not null");personsTypes.add("tinyint not null"); personsTypes.add("mediumint not null"); personsTypes.add("tinyint not null");
        personsTypes.add("tinyint not null");personsTypes.add("smallint not null"); personsTypes.add("tinyint not null");
        // recnum, the last column, is the auto_increment surrogate key, and the other columns get
        // secondary indexes instead.
        personsTypes.add("float not null"); personsTypes.add("double not null");personsTypes.add("int not null auto_increment");
    
        String persons = "persons";
        // After the key, the clause adds personFind over six columns and personNumber over (hsect,
        // demo_grp); the trailing text ends up just before the closing parenthesis.
        PrimaryKey = ", primary key(recnum), index personFind(hsect, state_id, county_id, urban_rural_id, SourceTypeID,demo_grp), "
            + "index personNumber(hsect, demo_grp) "            
            ;
        addTable(bConn, persons,personsFields, personsTypes, PrimaryKey);
    	
        //Create table of human sectors
        Vector hsectField = new Vector();
        Vector hsectTypes = new Vector();
        
        hsectField.add("hsect"); hsectField.add("hsectString");
        hsectTypes.add("int not null auto_increment"); hsectTypes.add("varchar(15) not null");
        
        String hsectTable = "hsectTable";
        // hsectFind indexes hsectString for lookups by the string value.
        PrimaryKey = ", primary key(hsect),index hsectFind(hsectString)";
        
        addTable(bConn, hsectTable,hsectField, hsectTypes, PrimaryKey);
                
        
//      Create SourceTypes table
        Vector SourceField = new Vector();
        Vector SourceTypes = new Vector();
        SourceField.add("SourceTypeID"); SourceField.add("SourceType_name");
        SourceTypes.add("tinyint not null auto_increment"); SourceTypes.add("varchar(100) not null");
        String SourceTable = "SourceTypes";
        PrimaryKey = ", primary key(SourceTypeID) ";
        
        addTable(bConn, SourceTable,SourceField, SourceTypes, PrimaryKey);  
        
        
        //Create counties table
        Vector countyFields = new Vector();
        Vector countyTypes = new Vector();
        countyFields.add("county_id"); countyFields.add("state_county_string");countyFields.add("county_name");countyFields.add("state_id"); countyFields.add("urban_rural_id");
        countyTypes.add("mediumint not null auto_increment"); countyTypes.add("varchar(10) not null");countyTypes.add("varchar(75) not null");
        countyTypes.add("tinyint not null"); countyTypes.add("tinyint not null");
        
        String counties = "counties";
        // countyFind indexes state_id for lookups of the counties in a state.
        PrimaryKey = ", primary key(county_id), index countyFind(state_id) ";
        
        addTable(bConn, counties,countyFields, countyTypes, PrimaryKey);
        
        //Create States table
        Vector StateField = new Vector();
        Vector StateTypes = new Vector();

        StateField.add("state_id"); StateField.add("state_name");
        StateTypes.add("tinyint not null auto_increment"); StateTypes.add("varchar(75) not null");
        String StateTable  = "states";
        PrimaryKey = ", primary key(state_id) ";
        addTable(bConn, StateTable, StateField, StateTypes, PrimaryKey);
        
        //Create files table
        Vector fileField = new Vector();
        Vector fileTypes = new Vector();
        
        // There are 15 field names here, matched one-to-one with the 15 types below, so any edit
        // must keep both vectors in step.
        fileField.add("fileName");fileField.add("num_replicates"); fileField.add("totalGroups");fileField.add("state_id"); 
        fileField.add("SAROAD");fileField.add("AQYear"); fileField.add("numOutdoor");  fileField.add("rand_act"); 
        fileField.add("rand_micro"); fileField.add("rand_AQ");fileField.add("num_indoor_prod");
        fileField.add("num_indoor_mat");fileField.add("num_indoor_combust"); fileField.add("num_vehicle"); fileField.add("EPA_region_indoor");

            
        fileTypes.add("char(30) not null");fileTypes.add("int not null");fileTypes.add("int not null");
        fileTypes.add("tinyint not null");
        fileTypes.add("varchar(10) not null");fileTypes.add("smallint not null"); fileTypes.add("smallint not null"); 
        fileTypes.add("int not null"); fileTypes.add("int not null"); fileTypes.add("int not null"); fileTypes.add("smallint not null");
        fileTypes.add("smallint not null"); fileTypes.add("smallint not null"); fileTypes.add("smallint not null"); fileTypes.add("smallint not null");
        
        
        String files = "files";
        // fileName is the key, so each file name can be stored only once.
        PrimaryKey = ", primary key(fileName) ";
        addTable(bConn, files, fileField, fileTypes, PrimaryKey);
        
        //Create/update lookup table for output types and units
        Vector UnitFields = new Vector();
        Vector UnitTypes = new Vector();
        UnitFields.add("Output");UnitFields.add("Units");
        UnitTypes.add("varchar(15) not null"); UnitTypes.add("varchar(30) not null");
        String Units = "OutputUnits";
        // Output is the key of this lookup table, so each output type has one units row.
        PrimaryKey = ", primary key(Output) ";
        addTable(bConn, Units, UnitFields, UnitTypes, PrimaryKey);
        
        //Create Race long names and ids
        Vector RaceFields = new Vector();
        Vector RaceTypes = new Vector();
        RaceFields.add("RaceID");RaceFields.add("RaceDesc");RaceFields.add("ShortDesc");
        // RaceDesc has no "not null", so it may be left empty.
        RaceTypes.add("tinyint not null auto_increment");RaceTypes.add("varchar(20) ");RaceTypes.add("char(6) not null");
        String Races = "Races";
        PrimaryKey = ", primary key(RaceID) ";
        addTable(bConn, Races, RaceFields, RaceTypes, PrimaryKey);
        
        //Create Age Bins 
        Vector AgeFields = new Vector();
        Vector AgeTypes  = new Vector();
        AgeFields.add("agebin"); AgeFields.add("start_age"); AgeFields.add("end_age");
        // start_age and end_age may be null, because only agebin is declared not null.
        AgeTypes.add("tinyint not null auto_increment");AgeTypes.add("tinyint");AgeTypes.add("tinyint");
        String Ages = "AgeBins";
        PrimaryKey = ", primary key(agebin) ";
        addTable(bConn, Ages, AgeFields, AgeTypes, PrimaryKey);
        
        //Create Urban Rural name and ids
        Vector Fields = new Vector();
        Vector Types  = new Vector();
        Fields.add("urban_rural_id"); Fields.add("Name"); 
        // urban_rural_id has no auto_increment, so the inserts below give ids 1 and 2 explicitly.
        Types.add("tinyint not null"); Types.add("varchar(15) not null");
        String Urban_Rural = "Urban_Rural";
        PrimaryKey = ", primary key(urban_rural_id) ";
        addTable(bConn, Urban_Rural, Fields, Types, PrimaryKey);
        
        // On a repeated run these keys already exist, so each insert fails on the primary key and
        // exeUpdateDB only prints the error.
        String a_query = "insert into Urban_Rural set urban_rural_id = 1, Name = 'Urban'";
        exeUpdateDB(bConn, a_query);
        a_query = "insert into Urban_Rural set urban_rural_id = 2 , Name = 'Rural'";
        exeUpdateDB(bConn, a_query);
        a_query = "";
        
    }    
    
    /**
     * Splits on dots so that a db.table name is quoted part by part; each part is trimmed and
     * inner backticks are doubled. For example, " hapem.my`tbl " gives `hapem`.`my``tbl`. The -1
     * limit keeps empty parts, so "a." gives `a`.``.
     */
    private static String quoteIdentifier(String name) {
        String[] parts = name.trim().split("\\.", -1);
        StringBuilder quoted = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                quoted.append('.');
            }
            quoted.append('`').append(parts[i].trim().replace("`", "``")).append('`');
        }
        return quoted.toString();
    }

    /**
     * This only requests garbage collection and finalization, which the JVM may defer or ignore;
     * it closes no connection.
     */
    public void cleanup()
    {
        //Perform some memory cleanup
        System.gc();
        System.runFinalization();
    }    
}
