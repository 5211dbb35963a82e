package gov.zenleza.trim.expo.HapemProc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This is the HAPEM Database processer.
 * 
 */
public class HapemDatabaseManager {
    /**
     * Neither field is read in the code shown: addTable's parameters and addHapemTables' locals
     * use the same names and hide them.
     */
    Vector fieldNames = new Vector();
    Vector fieldTypes = new Vector();
    public HapemDatabaseManager() {}


    /**
     *createNewDB create a new database. if the database already exist,
     *nothing will happen.
     *@param aConn a database connection
     *@param dbName the name of the database. 
     */

    public void createNewDB(Connection aConn, String dbName){
    try{
     // The name is joined into the SQL as written. "if not exists" makes a repeated call harmless.
     // Errors are only printed, so the caller carries on without knowing.
     String a_query = "create database if not exists "+dbName;
     PreparedStatement a_pstmt = aConn.prepareStatement(a_query);
     a_pstmt.executeUpdate();
     } catch (SQLException sqle) {
           System.err.println("When trying to create a new DB: " + sqle);
     }
   }

    /**
     *dropDB delete a database. If it doesn't exist, nothing will happen
     *@param aConn a database connection
     *@param dbName the name of the database. 
     */
    public void dropDB(Connection aConn, String dbName){
    try{
     // "if exists" makes dropping an absent database a no-op rather than an error.
     String a_query = "drop database if exists " + dbName;
     PreparedStatement a_pstmt = aConn.prepareStatement(a_query);
     a_pstmt.executeUpdate();
     } catch (SQLException sqle) {
           System.err.println("When trying to drop an existing DB: " + sqle);
     }
   }

   /**
    * addTable add a table to a database
    *@param aConn a database connection
    *@param tblName the name of the table. 
    *@param fieldNames meta data the names of the datafields
    *@param fieldTypes meta data the types of the datafields
    *@param PrimaryKey meta data the key fields for the table
    */


    public void addTable(Connection aConn, 
			    String tblName, 
			    Vector fieldNames, 
			    Vector fieldTypes, 
			    String PrimaryKey){

        int i;

        // Builds "create table if not exists t (f1 t1, f2 t2" + PrimaryKey + ")". For example,
        // fields [a,b], types [int,char(1)] and key ", primary key(a) " give "create table if not
        // exists t (a int, b char(1), primary key(a) )". fieldTypes must hold at least as many
        // entries as fieldNames, matched by index.
        String aMySQLCommand = "create table if not exists " +tblName;
        aMySQLCommand += " ("; 
        for(i=0; i<fieldNames.size(); ++i){
             aMySQLCommand += fieldNames.elementAt(i).toString();
             aMySQLCommand += " " + fieldTypes.elementAt(i).toString();
             // This puts a separator after every field but the last. A single field gets none, so
             // PrimaryKey must bring its own leading ", ".
             if (fieldNames.size() >1 && i != fieldNames.size()-1)  aMySQLCommand += ", ";
        }
        // An empty PrimaryKey leaves the table with no key or index.
        aMySQLCommand += PrimaryKey + ")";
        try{
            PreparedStatement a_pstmt = aConn.prepareStatement(aMySQLCommand);
            a_pstmt.executeUpdate();
      } catch (SQLException sqle) {
               System.err.println("When trying to create a table: "+sqle);
      }
    }

    /**
     *dropTable drops an existing table in the database
     *@param aConn a database connection
     *@param tblName the name of the table. 
     */
    public void dropTable(Connection aConn, String tblName){
    try{
           String a_query = "drop table if exists " + tblName;
           PreparedStatement a_pstmt = aConn.prepareStatement(a_query);
           a_pstmt.executeUpdate();
      } catch (SQLException sqle) {
                System.err.println("When trying to drop an existing table: " + sqle);
      }    
   }

   /**
    * deleteTableData deletes all the data within an existing table
    *@param aConn a database connection
    *@param tblName the name of the table. 
    */
    public void deleteTableData(Connection aConn, String tblName){
    try{
        // In MySQL, truncate also resets auto_increment counters, so new rows number from 1 again.
        String a_query = "truncate table " + tblName;
        PreparedStatement a_pstmt = aConn.prepareStatement(a_query);
        a_pstmt.executeUpdate();
      } catch (SQLException sqle) {
               System.err.println("When trying to delete data from an existing table: " + sqle);
      }
    }

    /**
     * exeUpdateDB executes an update statement (insert, delete, use, ...)
     *@param aConn a database connection
     *@param aQuery an update statement 
     */
    public void exeUpdateDB(Connection aConn, String aQuery){
	try{
		Statement aStat = aConn.createStatement();
		aStat.executeUpdate(aQuery);
		aStat.close();
		aStat = null;
	}
        catch (SQLException sqle) {
            System.err.println("When trying to insert/delete data from an existing table: " + sqle);
        }
   }

    /**
     * exeQueryDB executes a query statement
     * @param aConn a database connection
     * @param aQuery an query statement 
     * @return the result set the query returns, or null on error
     */
    public ResultSet exeQueryDB(Connection aConn, String aQuery){
		Statement aStat;
		ResultSet aRs;

	try{
	      // The statement stays open because closing it would also close the returned ResultSet.
	      // Callers must handle a null return.
	      aStat = aConn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		aRs = aStat.executeQuery(aQuery);
		return aRs;
	}catch (SQLException sqle) {
		System.err.println("When trying to create a result set: " + sqle);
		System.err.println("Query = " + aQuery);
		return null;
	}
    }

	/**
	 * addHapemTables creates the database tables
     *@param bConn a database connection
		*/
     public void addHapemTables(Connection bConn) {
       // HapemProcessor accepts a database for appending only if it finds exactly these thirteen
       // table names. Adding or renaming a table here means changing that check as well.
       String PrimaryKey = "";
       Vector fieldNames = new Vector();
       Vector fieldTypes = new Vector();

/** Chemicals table **/
		fieldNames.add("chemical_num");
		fieldNames.add("CAS");
		fieldNames.add("SAROAD");
		fieldNames.add("Pollutant");

		// Type entries line up with the field names above by position. Reordering one list without
		// the other puts types on the wrong columns.
		fieldTypes.add("int not null auto_increment");
		fieldTypes.add("varchar(20)");
		fieldTypes.add("varchar(10) not null");     
		fieldTypes.add("varchar(100)");     
		String chemicals = "chemicals";
		// The leading ", " is needed because addTable appends this straight after the last field
		// type.
		PrimaryKey = ", primary key(chemical_num) ";
		addTable (bConn, chemicals, fieldNames, fieldTypes, PrimaryKey);

/** demo_grp table **/
		Vector demoField = new Vector();
		Vector demoTypes = new Vector();

  		demoField.add("demo_grp");
  		demoField.add("gender"); 
  		demoField.add("RaceID");
 		demoField.add("agebin");  

  		// demo_grp ids come from auto_increment within the tinyint range, as do RaceID and agebin
  		// below.
  		demoTypes.add("tinyint not null auto_increment");
  		demoTypes.add("char(1) not null");
  		demoTypes.add("tinyint not null");
		demoTypes.add("tinyint not null");

		String demo_grp = "demo_grp";
		PrimaryKey = ", primary key(demo_grp) ";
		addTable (bConn, demo_grp, demoField, demoTypes, PrimaryKey);

/** persons table **/
		Vector personsFields = new Vector();
		Vector personsTypes = new Vector();

  		personsFields.add("RunID");  
  		personsFields.add("person");
  		personsFields.add("RaceID");
  		personsFields.add("chemical_num");
  		personsFields.add("hsect");
  		personsFields.add("state_id");
  		personsFields.add("county_id");
  		personsFields.add("urban_rural_id");
  		personsFields.add("SourceTypeID");
  		personsFields.add("risk_timestep");
  		personsFields.add("demo_grp");
  		personsFields.add("pop_factor");
  		personsFields.add("AvgExp");  
  		personsFields.add("recnum");  

  		personsTypes.add("int not null"); //RunID
  		personsTypes.add("int not null"); //Person
  		personsTypes.add("tinyint not null"); //RaceID
  		personsTypes.add("smallint not null"); //ChemicalNum
  		personsTypes.add("int not null"); //H Sect
  		personsTypes.add("tinyint not null"); //State_ID
  		personsTypes.add("mediumint not null"); //County_ID
  		personsTypes.add("tinyint not null"); //Urban Rural ID
  		personsTypes.add("tinyint not null"); //SourceTypeId
  		personsTypes.add("smallint not null"); //Int RiskTimeStep
  		personsTypes.add("tinyint not null"); //demo_grp
  		personsTypes.add("float not null");	//PopFactor
  		personsTypes.add("double not null");  //AvgExp
		// recnum is the only key, so several rows may share the same person and RunID. The two
		// indexes cover lookups by location, source and demographic group, and by hsect plus
		// group.
		personsTypes.add("int not null auto_increment");

		String persons = "persons";
		PrimaryKey = ", primary key(recnum), index "+
				"personFind(hsect, state_id, county_id, urban_rural_id, SourceTypeID,demo_grp), "+
				"index personNumber(hsect, demo_grp) ";
		addTable (bConn, persons, personsFields, personsTypes, PrimaryKey);

/** hsectTable table **/
		Vector hsectField = new Vector();
		Vector hsectTypes = new Vector();

  		hsectField.add("hsect");
		hsectField.add("hsectString");

  		hsectTypes.add("int not null auto_increment");
		hsectTypes.add("varchar(15) not null");

		String hsectTable = "hsectTable";
		PrimaryKey = ", primary key(hsect),index hsectFind(hsectString)";
		addTable (bConn, hsectTable, hsectField, hsectTypes, PrimaryKey);

/** sourceType table **/
		Vector SourceField = new Vector();
		Vector SourceTypes = new Vector();

  		SourceField.add("SourceTypeID");
  		SourceField.add("SourceType_name"); 

  		SourceTypes.add("tinyint not null auto_increment");
		SourceTypes.add("varchar(100) not null");

		String SourceTable = "SourceTypes";
		PrimaryKey = ", primary key(SourceTypeID) ";
		addTable (bConn, SourceTable, SourceField, SourceTypes, PrimaryKey);

/** county table **/
		Vector countyFields = new Vector();
		Vector countyTypes = new Vector();

  		countyFields.add("county_id");
  		countyFields.add("state_county_string");
  		countyFields.add("county_name");
  		countyFields.add("state_id");
  		countyFields.add("urban_rural_id");

  		countyTypes.add("mediumint unsigned not null"); // County ID
  		countyTypes.add("varchar(10) not null"); // State/County String
  		countyTypes.add("varchar(75) not null"); // County Name
  		countyTypes.add("tinyint not null"); // State ID
  		countyTypes.add("tinyint not null"); // Urban Rural ID

		String counties = "counties";
		PrimaryKey = ", primary key(county_id), index "+
				"countyFind(state_id) ";
		addTable (bConn, counties, countyFields, countyTypes, PrimaryKey);

/** state table **/
		Vector StateField = new Vector();
		Vector StateTypes = new Vector();

  		StateField.add("state_id");
  		StateField.add("state_name");

  		// state_id has no auto_increment, so whoever inserts states must supply the ids.
  		// Urban_Rural works the same way.
  		StateTypes.add("tinyint not null");
		StateTypes.add("varchar(75) not null");

		String StateTable = "states";
		PrimaryKey = ", primary key(state_id) ";
		addTable (bConn, StateTable, StateField, StateTypes, PrimaryKey);

/** File Table **/
		Vector fileField = new Vector();
		Vector fileTypes = new Vector();

  		fileField.add("fileName");
  		fileField.add("num_replicates");
  		fileField.add("totalGroups");
  		fileField.add("state_id");
  		fileField.add("SAROAD");
  		fileField.add("AQYear");
  		fileField.add("numOutdoor");
  		fileField.add("rand_act");  
  		fileField.add("rand_micro");
  		fileField.add("rand_AQ");
  		fileField.add("num_indoor_prod");
  		fileField.add("num_indoor_mat");
  		fileField.add("num_indoor_combust");
  		fileField.add("num_vehicle");
  		fileField.add("EPA_region_indoor");

  		fileTypes.add("char(30) not null");
  		fileTypes.add("int not null");// Num Rep
  		fileTypes.add("int not null"); // Total groups
  		fileTypes.add("tinyint not null"); // State ID
  		fileTypes.add("varchar(10) not null"); // SAROAD
  		fileTypes.add("smallint not null"); // AQ Year
  		fileTypes.add("smallint not null");// Num outdoor
 		fileTypes.add("int not null");// Rand Act
  		fileTypes.add("int not null");  // Rand Micro
		fileTypes.add("int not null");// Rand AQ
  		fileTypes.add("smallint not null");// Indoor Prod
  		fileTypes.add("smallint not null");  // Indoor Mat
  		fileTypes.add("smallint not null");  // Indoor combust
  		fileTypes.add("smallint not null");  // Vehicle
  		fileTypes.add("smallint not null"); // Indoor Region

		String files = "files";
		PrimaryKey = ", primary key(fileName) ";
		addTable (bConn, files, fileField, fileTypes, PrimaryKey);

/** Unit Table **/
		Vector UnitFields = new Vector();
		Vector UnitTypes = new Vector();

		UnitFields.add("Output");
		UnitFields.add("Units");

		UnitTypes.add("varchar(15) not null");
		UnitTypes.add("varchar(30) not null");

		String Units = "OutputUnits";
		PrimaryKey = ", primary key(Output) ";
		addTable (bConn, Units, UnitFields, UnitTypes, PrimaryKey);

/** Races */
		Vector RaceFields = new Vector();
		Vector RaceTypes = new Vector();

		RaceFields.add("RaceID");
		RaceFields.add("RaceDesc");
		RaceFields.add("ShortDesc");

		RaceTypes.add("tinyint not null auto_increment");
		RaceTypes.add("varchar(20) ");
		RaceTypes.add("char(6) not null");

	      String Races = "Races";
		PrimaryKey = ", primary key(RaceID) ";
		addTable (bConn, Races, RaceFields, RaceTypes, PrimaryKey);


/** Agebins **/
		Vector AgeFields = new Vector();
		Vector AgeTypes = new Vector();

		AgeFields.add("agebin");
		AgeFields.add("start_age");
		AgeFields.add("end_age");

		AgeTypes.add("tinyint not null auto_increment");
		AgeTypes.add("tinyint");
		AgeTypes.add("tinyint");

	      String Ages = "AgeBins";
		PrimaryKey = ", primary key(agebin) ";
		addTable (bConn, Ages, AgeFields, AgeTypes, PrimaryKey);

/** Urban/Rural ID and Name**/
		Vector Fields = new Vector();
		Vector Types = new Vector();

		Fields.add("urban_rural_id");
		Fields.add("Name");

		Types.add("tinyint not null");
		Types.add("varchar(15) not null");

	      String Urban_Rural = "Urban_Rural";
		PrimaryKey = ", primary key(urban_rural_id) ";
		addTable (bConn, Urban_Rural, Fields, Types, PrimaryKey);

/* Populate Urban/Rural */
		String a_query = "insert into Urban_Rural set urban_rural_id = 1, Name = 'Urban'";
		exeUpdateDB(bConn, a_query);

		a_query = "insert into Urban_Rural set urban_rural_id = 2 , Name = 'Rural'";
		exeUpdateDB(bConn, a_query);

/* db date table */
		a_query = "";
		// The Urban_Rural column lists are reused for dbdate. Without clearing them, its two
		// columns would be added again.
		Fields.removeAllElements();
		Types.removeAllElements();
		Fields.add("recnum");
		Fields.add("db_date");
		// tinyint unsigned limits recnum to 255, so the table can hold at most 255 run timestamps.
		Types.add("tinyint unsigned not null auto_increment");
		Types.add("datetime not null");
		PrimaryKey = ", primary key(recnum) ";
		addTable (bConn, "dbdate", Fields, Types, PrimaryKey);

/* populate date of HAPEM execution */
		a_query = "insert into dbdate set db_date = NOW()";
		exeUpdateDB(bConn, a_query);

		a_query = "";
     }

   /**
    * updateDateTime updates the dbdate table to reflect new HAPEM run
    *@param bConn a database connection
    */


    public void updateDateTime(Connection bConn) {

			// Each append run adds a row rather than replacing one, so dbdate keeps every run
			// time.
			String a_query = "insert into dbdate set db_date = NOW()";

			exeUpdateDB(bConn, a_query);

			a_query = "";
	    }

    /**
     * cleanup cleans up non-used memory and objects
     */

    public void cleanup() {
	// These calls only request collection and finalization; the JVM decides when or whether they
	// run.
	System.gc();
	System.runFinalization();
    }
}
