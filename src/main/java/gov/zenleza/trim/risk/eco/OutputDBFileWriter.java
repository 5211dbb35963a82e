/*
 * Exports four tables of the output database (tbler_ve, tbler_benchmarks, tbler_comp and
 * tbler_timesteps) to a text file named after that database. createFileFromOutputDB opens a
 * buffered writer through createBuffer. For each table it writes a banner, runs a select through
 * the parent's DB manager and passes the result set to writeToOutputFileGivenRS. It then flushes
 * and closes the writer through closeBuffer. setParent must be called first, because the parent
 * supplies the selector panel, the connection and the query manager.
 */
package gov.zenleza.trim.risk.eco;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**

    This class exports the data tables in the Eco Output DB to a text file in the database directory.
    
**/

public class OutputDBFileWriter{
	
	/**
	 * Stays null until setParent runs, and createFileFromOutputDB dereferences it at once.
	 */
	private EcoRiskTabPane myParent;
	/**
	 * Set by createBuffer, written by writeString and closed by closeBuffer, so writes only
	 * succeed between those two calls.
	 */
	private BufferedWriter myBufferedWriter;
	private File aFile;
	
	private boolean debug = false;
	
	protected void setParent(EcoRiskTabPane aContainer){
		myParent=aContainer;
		return;
	}

	private boolean createBuffer(File aFileGiven){
		try{
			aFile=aFileGiven;
			// FileWriter(File) truncates an existing file, so each export replaces the previous
			// text file.
			myBufferedWriter = new BufferedWriter(new FileWriter(aFile));
			return true;
		}catch(Throwable t){
			GUIException e = new GUIException("Exception in method createBuffer", t);
			e.printStackTrace();
			return false;
		}
	}
	private boolean writeString(String aLine){
		try{
			// Uses the platform line separator, for example CRLF on Windows.
			myBufferedWriter.write(aLine+System.getProperty("line.separator"));
			return true;
		}catch(Throwable t){
			GUIException e = new GUIException("Exception in method wrtieString", t);
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Writes a header of column names, a dashed rule, then one line per row, with values joined by
	 * ", "; SQL null values print as "null".
	 */
	private boolean writeToOutputFileGivenRS(ResultSet aRS){
		String line = "";
		int colCount = 0;
		String aColName = "";
		try{
			colCount = aRS.getMetaData().getColumnCount();
			for(int i=1;i<=colCount;i++){
				aColName = aRS.getMetaData().getColumnName(i);
				// Puts the separator only between names, so columns A, B, C give "A, B, C".
				if(i<colCount){
					line = line + aColName+", ";
				}else{
					line = line + aColName;
				}
			}
			writeString(line);			
		}catch(SQLException sqle){
			GUIException e = new GUIException("Exception in method writeToOutputFileGivenRS", sqle);
			e.printStackTrace();
			return false;
		}
		line = "----------------------------------------------------";
		writeString(line);
		try{
			// Reuses colCount from the metadata read above and walks the result set forward once.
			while (aRS.next()){
				line = "";
				for(int i=1;i<=colCount;i++){
					if(i<colCount){
						line = line + aRS.getString(i)+", ";
					}else{
						line = line + aRS.getString(i);
					}
				}
				writeString(line);
			}
			return true;
		}catch(SQLException sqle){
			GUIException e = new GUIException("Exception in method writeToOutputFileGivenRS", sqle);
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Must run last; after the writer is closed, writeString catches the failure and returns
	 * false.
	 */
	private boolean closeBuffer(){
		try{
			myBufferedWriter.flush();
		    myBufferedWriter.close();
		    return true;
		}catch(Throwable t){
			GUIException e = new GUIException("Exception in method closeBuffer", t);
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * Returns the absolute path of the file from the last createBuffer call, or null if a security
	 * manager denies access.
	 */
	private String getPath(){
		String aPath = "";
		try{
			aPath = aFile.getAbsolutePath();
		}catch(SecurityException se){
			GUIException e = new GUIException("Exception in method getPath", se);
			e.printStackTrace();
			return null;
		}
		return aPath;
	}
	/**
	 * Returns false only for a null file, since getName then throws NullPointerException.
	 */
	private boolean isFileNameValid(File aFileGiven){
		String directory = "";
		String fname= "";
		try{
			fname = aFileGiven.getName();			
			directory = aFileGiven.getPath();
			return true;
		}catch(NullPointerException npe){ 
			GUIException e = new GUIException("Exception in method closeConnection", npe);
			e.printStackTrace();
			return false;
		}

	}
	protected void createFileFromOutputDB(){
		// Query Output Database for all information. 
		// tbler_ve, tbler_comp, tbler_timesteps, & tbler_benchmarks

		// Get database directory and database name from the DB selector panel
		String aDB = myParent.myDBSelectorPanel.getOutDBName();
		Connection aConn = myParent.myConnMan.OutputDBConn;
		ResultSet aRS = null;
		File aFileGiven = null;
		String DatabaseDir = myParent.myDBSelectorPanel.getDatabaseDir(aConn);
		// DatabaseDir is joined directly to the name, so it needs a trailing separator; for
		// example "C:\data\" with "out" gives "C:\data\out.txt".
		aFileGiven = new File(DatabaseDir+aDB+".txt");
		createBuffer(aFileGiven);
		String aQuery = "";
		String line = "";
		//write data in table
		line = "*************************************************";
		writeString(line);
		line = "Data in table tbler_ve";
		writeString(line);
		line = "*************************************************";
		writeString(line);
		aQuery = "select * from tbler_ve order by VEID";
		aRS=myParent.myDBMan.exeQueryDB(aConn, aQuery);
		writeToOutputFileGivenRS(aRS);
		//write data in table
		line = "*************************************************";
		writeString(line);
		line = "Data in table tbler_benchmarks";
		writeString(line);
		line = "*************************************************";
		writeString(line);
		aQuery = "select * from tbler_benchmarks order by CAS";
		aRS=myParent.myDBMan.exeQueryDB(aConn, aQuery);
		writeToOutputFileGivenRS(aRS);
		//write data in table
		line = "*************************************************";
		writeString(line);
		line = "Data in table tbler_comp";
		writeString(line);
		line = "*************************************************";
		writeString(line);
		// Without ORDER BY, rows come in whatever order the database returns, unlike the two
		// sorted queries above.
		aQuery = "select * from tbler_comp";
		aRS=myParent.myDBMan.exeQueryDB(aConn, aQuery);
		writeToOutputFileGivenRS(aRS);	
		//write data in table
		line = "*************************************************";
		writeString(line);
		line = "Data in table tbler_timesteps";
		writeString(line);
		line = "*************************************************";
		writeString(line);
		aQuery = "select * from tbler_timesteps";
		aRS=myParent.myDBMan.exeQueryDB(aConn, aQuery);
		writeToOutputFileGivenRS(aRS);
		
		// The buffered text reaches the file only once it is flushed, so this call must follow the
		// last table.
		closeBuffer();
	}
}
