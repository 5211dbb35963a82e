/*
 * Builds a read-only Swing table model summarising risk counts from the micro database named on
 * the pane's database panel. The constructor chooses a HAPEM layout (state, source, chemical) or
 * an APEX layout (study area, facility, source, chemical) and fills the model once. Each build
 * works through a scratch table temp_table: any old copy is dropped, the cancer and/or noncancer
 * risk tables are copied into it with counts in separate acr and ahq columns, and a join with the
 * name lookup tables sums them per group. The rows are copied into data and the scratch table is
 * dropped. Errors are reported in a dialog over the pane's dialog and leave data partly or wholly
 * unfilled.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

//Description:  Table model listing risk counts per grouping read from the micro database


public   class   MultiDisplayTable   extends AbstractTableModel {

	/**
	 * Taken from the parent pane while the model is built.
	 */
	ConnectionManager aConnMan;

    private String[] columnNames;

    /**
     * Filled once during construction; nothing in this class changes it later.
     */
    private Object[][] data ;

    private MainInhMetricsPane mP;

	private String modelName;

	private String dbName;

	/**
	 * The model name is matched case-insensitively; any name other than hapem or apex leaves
	 * columnNames and data null.
	 */
	public MultiDisplayTable(String microModel,MainInhMetricsPane myParent){
		modelName = microModel;
		mP=myParent;
		dbName=mP.myDatabasePanel.getStrMicroDBName();
        if(microModel.equalsIgnoreCase("hapem"))
        	createHapemModel();
	    else if(microModel.equalsIgnoreCase("apex"))
        	createApexModel();
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        // A model whose build never allocated data reports zero rows.
        return data == null ? 0 : data.length;
    }

     /**
      * Does nothing; the model is filled entirely in the constructor.
      */
     public void initialize() {}

    private void createHapemModel() {

    	columnNames  = new String[5];

        columnNames[0]="State";
        columnNames[1]="Source";
        columnNames[2]="Chemical";
        columnNames[3]="#ACRs";
        columnNames[4]="#AHQs";

        aConnMan = mP.conMan;

        int row =0;

        int columns=0;

        ResultSet myRS=null;

        String DBName = "temp_table";

        try{

        	// Opens a connection to the micro database named by the database panel; the same
        	// connection is used for every statement in this build.
        	Connection aConn = aConnMan.setMySQLConnectionDB(dbName);

        	String shoQuery="show tables";

        	String tmp=null;

        	myRS =aConnMan.exeQuery(aConn,shoQuery);

        	if (myRS==null)
        		System.err.println("Error connecting to database for checking if database exists");

        	// Scans the table names and drops a leftover temp_table, which would otherwise make
        	// the CREATE ... SELECT below fail because the table already exists.
        	while(myRS.next()){

        		tmp = myRS.getString(1);

        		if(tmp.equalsIgnoreCase(DBName)){

        			String dropQuery = "drop table temp_table";

        			aConnMan.execute(aConn, dropQuery);
        		}

        	}

        	// if both cancer and non-cancer dbs are loaded

        	if(mP.myDatabasePanel.isCancer && mP.myDatabasePanel.isNoncancer){

        		//All the created tables have the following five fields
        		// state,sourcetype,chemical no, acr_cnt,ahq_cnt

        		String creaQuery = "CREATE table temp_table Select distinct state_id,sourcetypeid,chemical_num,count(person_num) as acr,0 as ahq from cancer_risk group by state_id,sourcetypeid,chemical_num";

				// Counts are rows per group: count(person_num) counts non-null person numbers, not
				// distinct people.
				aConnMan.execute(aConn,creaQuery);

				String selQuery = "Select distinct state_id,sourcetypeid,chemical_num,count(person_num)from noncancer_risk group by state_id,sourcetypeid,chemical_num";

				myRS = aConnMan.exeQuery( aConn , selQuery );

        	if(myRS==null)
        		System.err.println("Error reading data from "+dbName);

   			while( myRS.next() ){

        			// Noncancer rows are appended with acr 0 and the count in ahq, matching the
        			// layout created from cancer_risk (state, source, chemical, acr, ahq).
        			String insQuery = "Insert into temp_table values("+myRS.getInt(1)+","+myRS.getInt(2)+","+myRS.getInt(3)+","+"0"+","+myRS.getInt(4)+")";

        			aConnMan.execute(aConn,insQuery);

        		}

        	}

        	else if (mP.myDatabasePanel.isNoncancer && !mP.myDatabasePanel.isCancer){

        		// With only noncancer data the acr column is filled with 0.
        		String creaQuery = "CREATE table temp_table Select distinct state_id,sourcetypeid,chemical_num,0 as acr,count(person_num) as ahq from noncancer_risk group by state_id,sourcetypeid,chemical_num";

				aConnMan.execute(aConn,creaQuery);

        	}

        	else if (mP.myDatabasePanel.isCancer && !mP.myDatabasePanel.isNoncancer){

        		String creaQuery = "CREATE table temp_table select distinct state_id,sourcetypeid,chemical_num,count(person_num) as acr,0 as ahq from cancer_risk group by state_id,sourcetypeid,chemical_num";

				aConnMan.execute(aConn,creaQuery);

        	}

			// Groups present in both risk tables end up as two temp_table rows that sum() merges.
			// For example, cancer (1,2,3,10,0) and noncancer (1,2,3,0,4) become one row with 10
			// ACRs and 4 AHQs. Groups whose ids have no match in a lookup table are dropped by the
			// inner join.
			String selQuery = "SELECT distinct state_name, sourcetypename, chemname,sum(acr),sum(ahq) from states,sourcetypes,chemicals,temp_table where temp_table.state_id = states.state_id and temp_table.sourcetypeid = sourcetypes.sourcetypeid and temp_table.chemical_num = chemicals.chemical_num group by temp_table.state_id,temp_table.sourcetypeid,temp_table.chemical_num";

			myRS = aConnMan.exeQuery( aConn , selQuery );

        	if(myRS==null)
        		System.err.println("Error reading data from "+dbName);

			// Moving to the last row and reading its number gives the row count for sizing data;
			// this relies on exeQuery returning a scrollable result set. beforeFirst then rewinds
			// it for the copy loop.
			myRS.last();

			int size=myRS.getRow();

	        data =  new Object[size][columnNames.length];

			myRS.beforeFirst();

        	while( myRS.next() ){

				columns=0;

				// The array index is evaluated before columns++ takes effect on the right side, so
				// data[row][0] gets getString(1), data[row][4] gets getString(5): 0-based cells
				// from 1-based JDBC columns.
				while( columns < 5 )
					data[ row ][ columns++ ] = myRS.getString(columns);
        		row++;

        	}

        	// The scratch table is removed after the copy; if an exception skips this, the next
        	// build drops it during the table scan.
        	String dropQuery = "drop table temp_table";

    		aConnMan.execute(aConn, dropQuery);

        }

    	catch(SQLException sqlE){
        	System.err.println( "Exception " + sqlE );

        	JOptionPane.showMessageDialog( mP.myFrame , " Error Connecting to Database " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );

      	}

         catch(ClassNotFoundException cnfE){
             	System.err.println( "Exception " + cnfE );

           	JOptionPane.showMessageDialog( mP.myFrame , " Class Not Found Exception " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );

            }

           catch(IllegalAccessException iaE){
             	System.err.println( "Exception " + iaE );
            	JOptionPane.showMessageDialog( mP.myFrame , " Illegal Access Exception " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );
           }
           catch(InstantiationException iE){
             	System.err.println( "Exception " + iE );

            	JOptionPane.showMessageDialog( mP.myFrame , " Could not create an instance " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );
            }
            catch(Exception e){
            	System.err.println("Username/Password error");
            }


    }

    /**
     * Same steps as createHapemModel, grouped by study area and facility instead of state, which
     * gives six columns.
     */
    private void createApexModel() {

    	columnNames  = new String[6];

        columnNames[0]="Study Areas";
        columnNames[1]="Facilities";
        columnNames[2]="Source";
        columnNames[3]="Chemical";
        columnNames[4]="#ACRs";
        columnNames[5]="#AHQs";

        aConnMan = mP.conMan;

        int row =0;

        int columns=0;

        ResultSet myRS=null;

        String DBName = "temp_table";

        try{

        	Connection aConn = aConnMan.setMySQLConnectionDB(dbName);

        	String shoQuery="show tables";

        	String tmp=null;

        	myRS =aConnMan.exeQuery(aConn,shoQuery);

        	if (myRS==null)
        		System.err.println("Error connecting to database for checking if database exists");

        	while(myRS.next()){

        		tmp = myRS.getString(1);

        		if(tmp.equalsIgnoreCase(DBName)){

        			String dropQuery = "drop table temp_table";

        			aConnMan.execute(aConn, dropQuery);
        		}

        	}

        	// if both cancer and non-cancer dbs are loaded

        	if(mP.myDatabasePanel.isCancer && mP.myDatabasePanel.isNoncancer){

        		//All the created tables have the following six fields
        		// studyarea,facility,sourcetype,chemical no, acr_cnt,ahq_cnt

        		String creaQuery = "CREATE table temp_table Select distinct studyareaID,facilityID,sourcetypeid,chemical_num,count(person_num) as acr,0 as ahq from cancer_risk group by studyareaID,facilityID,sourcetypeid,chemical_num";

				aConnMan.execute(aConn,creaQuery);

				String selQuery = "Select distinct studyareaID,facilityID,sourcetypeid,chemical_num,count(person_num)from noncancer_risk group by studyareaID,facilityID,sourcetypeid,chemical_num";

				myRS = aConnMan.exeQuery( aConn , selQuery );

        	if(myRS==null)
        		System.err.println("Error reading data from "+dbName);

   			while( myRS.next() ){

        			// Noncancer rows get acr 0 in the fifth column and their count in ahq, after
        			// the four id columns.
        			String insQuery = "Insert into temp_table values("+myRS.getInt(1)+","+myRS.getInt(2)+","+myRS.getInt(3)+","+myRS.getInt(4)+","+"0"+","+myRS.getInt(5)+")";

        			aConnMan.execute(aConn,insQuery);

        		}

        	}

        	else if (mP.myDatabasePanel.isNoncancer && !mP.myDatabasePanel.isCancer){

        		String creaQuery = "CREATE table temp_table Select distinct studyareaID,facilityID,sourcetypeid,chemical_num,0 as acr,count(person_num) as ahq from noncancer_risk group by studyareaID,facilityID,sourcetypeid,chemical_num";

				aConnMan.execute(aConn,creaQuery);

        	}

        	else if (mP.myDatabasePanel.isCancer && !mP.myDatabasePanel.isNoncancer){

        		String creaQuery = "CREATE table temp_table select distinct studyareaID,facilityID,sourcetypeid,chemical_num,count(person_num) as acr,0 as ahq from cancer_risk group by studyareaID,facilityID,sourcetypeid,chemical_num";

				aConnMan.execute(aConn,creaQuery);

        	}

			String selQuery = "SELECT distinct studyareaName,facilityName,sourcetypename,chemname,sum(acr),sum(ahq) from studyareas,facilities,sourcetypes,chemicals,temp_table where temp_table.studyareaID = studyareas.studyareaID and temp_table.facilityID = facilities.facilityID and temp_table.sourcetypeid = sourcetypes.sourcetypeid and temp_table.chemical_num = chemicals.chemical_num group by temp_table.studyareaID,temp_table.facilityID,temp_table.sourcetypeid,temp_table.chemical_num";

			myRS = aConnMan.exeQuery( aConn , selQuery );

        	if(myRS==null)
        		System.err.println("Error reading data from "+dbName);

			myRS.last();

			int size=myRS.getRow();

	        data =  new Object[size][columnNames.length];

			myRS.beforeFirst();

        	while( myRS.next() ){

				columns=0;

				// Copies every column, using the same index-before-increment order as the HAPEM
				// loop.
				while( columns < (columnNames.length) )
					data[ row ][ columns++ ] = myRS.getString(columns);
        		row++;

        	}

        	String dropQuery = "drop table temp_table";

    		aConnMan.execute(aConn, dropQuery);

        }

    	catch(SQLException sqlE){
        	System.err.println( "Exception " + sqlE );

        	JOptionPane.showMessageDialog( mP.myFrame , " Error Connecting to Database " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );

      	}

         catch(ClassNotFoundException cnfE){
             	System.err.println( "Exception " + cnfE );

           	JOptionPane.showMessageDialog( mP.myFrame , " Class Not Found Exception " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );

            }

           catch(IllegalAccessException iaE){
             	System.err.println( "Exception " + iaE );
            	JOptionPane.showMessageDialog( mP.myFrame , " Illegal Access Exception " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );
           }
           catch(InstantiationException iE){
             	System.err.println( "Exception " + iE );

            	JOptionPane.showMessageDialog( mP.myFrame , " Could not create an instance " , "Error Dialog" , JOptionPane.ERROR_MESSAGE );
            }
            catch(Exception e){
            	System.err.println("Username/Password error");
            }


  	}

    public String getColumnName(int col) {
        return columnNames[col];
    }

   /**
    * An empty table reports Object for every column; otherwise the runtime class of the row 0 cell
    * is used, which is String for cells read with getString.
    */
   public Class getColumnClass(int c) {
        if (getRowCount() == 0) {
            return Object.class;
        }
        return getValueAt(0, c).getClass();
   }
}
