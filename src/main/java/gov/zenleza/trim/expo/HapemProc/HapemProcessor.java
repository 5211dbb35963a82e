package gov.zenleza.trim.expo.HapemProc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**

<BR><BR>
   * This class is the main class of the HAPEM post-processor. It reads
	  the Control File, creates (or checks, when appending) the MySQL
	  output database and its tables, and passes each HAPEM file
	  listed in the Control File on to the data processor.
 <BR><BR>
  
**/
public class HapemProcessor {

 /**
  * main Java application method for this application.
  * Goes through the ControlFile and the MySQL account given by the user
  * and executes the subroutines that perform the database manipulation.
  * @param args args[0] is the path of the Control File
  */
    public static void main(String args[]) {

      String username;
      String password;


      // Credentials come from -D system properties, not from environment variables.
      username = System.getProperty("MYSQL_USER");
      password = System.getProperty("MYSQL_PASSWORD");

      if (((username == null) ||(password == null))){
      		System.err.println("Usage error -DMYSQL_USER= and -DMYSQL_PASSWORD= : "+
				"MySQL Username and/or Password not specified. ");
		System.exit(1);
      }
	
/** initialize classes **/
      ConnectionManager con = new ConnectionManager();
      HapemDatabaseManager hapemDB = new HapemDatabaseManager();

	Connection bConn = null;
	Connection connHapemInfoDB = null;

	HapemDataProcessor hapemData = new HapemDataProcessor(username, password);

      System.err.println("HAPEM5 Post-Processor, Version 1.2");

/** Get Parameter file and read the properties **/

	String ControlFile = null;

	if (args.length != 1) {
		System.err.println("Usage error: Enter:  java -jar jarName.jar Name DIR:\\PATH\\controlFileName");
		System.err.println("args: " + args.length);
		System.exit(1);
	}else{
		ControlFile = args[0];
	}

	HapemFiles files = new HapemFiles(username, password);

	String HapemInfoDB = null;

      files.readControlFile(ControlFile);

	HapemInfoDB = files.getHapemInfoDB();

	Vector VectorCAS = new Vector();
	// These assignments share the vectors filled by HapemFiles; the empty ones created above are
	// discarded.
	VectorCAS = files.VectorCAS;

	Vector VectorSaroad = new Vector();
	VectorSaroad = files.VectorSaroad;

	boolean append = files.isAppend;
	boolean firstFile = false;

	String hapemDBname = files.MySQLDB;	

	Vector HapemFile = new Vector();
	HapemFile = files.VectorFiles;

   	int demo_Count = 0;
	boolean updateTimeStamp = false;

	con = new ConnectionManager();
	hapemDB = new HapemDatabaseManager();

System.out.println("HapemInfoDB = " + HapemInfoDB);

	// The information database connection is opened once and reused for every file.
	connHapemInfoDB = con.setMySQLConnectionDB(HapemInfoDB, username, password);

// Program will perform these set of functions for each file listed in the Control File
      for (int k=0; k<HapemFile.size(); k++)
      {

        // Only the first file of a non-append run rebuilds the output database. Later files, and
        // every file of an append run, check the existing tables instead.
        if ((k==0) && (!append)){
		append = false;
		firstFile = true;

		// Dropping and creating use connections with no default database, so they work while
		// hapemDBname does not exist.
		hapemDB.dropDB(con.setMySQLConnection(username, password), hapemDBname);
		bConn = con.setMySQLConnection(username, password);

		hapemDB.createNewDB(bConn, hapemDBname);

		con.closeConnection(bConn);

		// This reconnects to the new database so that addHapemTables' unqualified table names are
		// created there.
		bConn = con.setMySQLConnectionDB(hapemDBname, username, password);
		hapemDB.addHapemTables(bConn);

        } else{
		if ((k==0) && (append)) {
			// A fresh database gets its timestamp inside addHapemTables, so an extra row is added
			// at the end only for append runs.
			updateTimeStamp = true;
		}
		append = true;
		firstFile=false;
	
		// bConn is kept across files and opened here only when no earlier step set it.
		if(bConn ==null){
			bConn = con.setMySQLConnectionDB(hapemDBname, username, password);
		}

			String query = "Use " + hapemDBname;
			int count = 0;
			try{
				hapemDB.exeUpdateDB(bConn, query);

				query = "show tables";
				ResultSet results = hapemDB.exeQueryDB(bConn, query);

				String table = "temp";
				while (results.next()){
					table = results.getString(1);
			
					if (table.equalsIgnoreCase("agebins"))  count++;
					if (table.equalsIgnoreCase("chemicals"))  count++;
					if (table.equalsIgnoreCase("counties"))  count++;
					if (table.equalsIgnoreCase("demo_grp"))  count++;
					if (table.equalsIgnoreCase("files"))  count++;
					if (table.equalsIgnoreCase("hsecttable"))  count++;
					if (table.equalsIgnoreCase("outputunits"))  count++;
					if (table.equalsIgnoreCase("persons"))  count++;
					if (table.equalsIgnoreCase("races"))  count++;
					if (table.equalsIgnoreCase("sourcetypes"))  count++;
					if (table.equalsIgnoreCase("states"))  count++;
					if (table.equalsIgnoreCase("urban_rural"))  count++;
					if (table.equalsIgnoreCase("dbdate"))  count++;
				}
	
			}catch (SQLException sqle) {
      	              	System.err.println(sqle);
			}

			// Thirteen is the number of tables addHapemTables creates. Extra tables are ignored,
			// but a missing one ends the run.
			if (count != 13){
				System.err.println(hapemDBname + " is not a valid database for appending");
				System.exit(1);
			}
        }

    		// firstFile is true only for index 0 of a non-append run. k passes the file's position
    		// in the Control File.
    		hapemData.setHapemData(bConn, HapemFile.get(k).toString(), firstFile, 
					VectorSaroad, VectorCAS, demo_Count, HapemInfoDB, 
					connHapemInfoDB, k);

		hapemDB.cleanup();
       } // end of HapemFile for loop

	if (updateTimeStamp)
		hapemDB.updateDateTime(bConn);

	con.closeConnection(bConn);
	con.closeConnection(connHapemInfoDB);
    }
}
