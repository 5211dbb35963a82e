/*
 * Holds the parameter map for the ecological risk GUI, opens and closes its frame, and writes a
 * short key=value control file from the map. specifyParameterValues merges incoming values into
 * the map and into the username and password fields. showGUI then requires both credentials,
 * probes a local MySQL server, and builds or reuses an EcoRiskFrame depending on the changed flag.
 * The frame's panels read and write the map through getParamValue and changeParamValues. closeGUI
 * closes the frame's database connections, passes the map to observers and disposes the frame.
 */
package gov.zenleza.trim.risk.eco;

import gov.zenleza.mims.module.StateObject;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

public class EcoRiskObject extends StateObject {
	public static final String READABLE_CLASS_NAME = "TRIM.Risk-ECO GUI Object";
	
	public static final String READABLE_CLASS_NAME_PLURAL = "TRIM.Risk-ECO GUI Objects";
	
	static final long serialVersionUID = 1L;
	
	/**
	 * Its keys are fixed by createParamMap; changeParamValues only replaces values under existing
	 * keys, while specifyParameterValues may add new keys such as MYSQL_USER and MYSQL_PASSWORD.
	 */
	private HashMap paramMap;

	/**
	 * When true, showGUI keeps any existing frame and reloads every panel's layout; when false it
	 * builds a new frame and loads only the first panel's layout.
	 */
	private boolean changed;
	
	/**
	 * Cleared by specifyParameterValues whenever at least one incoming value counts as a change.
	 */
	private boolean validated;
	
	/**
	 * Set through setMapUpdated; showGUI copies a true value into changed and clears neither flag.
	 */
	private boolean wasMapUpdated;

	/**
	 * Being transient, it is null after deserialization, and showGUI then builds a new frame.
	 */
	private transient EcoRiskFrame mainFrame;
		
	/**
	 * Opened by createBuffer and closed by closeBuffer within a single writeControlFile call.
	 */
	private transient BufferedWriter myBW;
	
	protected String username;
	
	/**
	 * Set only by specifyParameterValues; it must be non-null, together with username, before
	 * showGUI will proceed.
	 */
	protected String password;
	
	/**
	 * Filled by checkMysqlConnection when the probe fails, and used by showGUI as the message of
	 * the exception it throws.
	 */
	protected String errorMessage;

	public EcoRiskObject() {
		createParamMap();
	}
	
	
	/**
	 * The three database names and dataType start as empty strings and the two analysis flags as
	 * false; every other key starts with a null value.
	 */
	private void createParamMap(){
		paramMap = new HashMap();
		
		paramMap.put(new String("ECORISK_OUT_DB"), new String());
		paramMap.put(new String("FATE_DB"), new String());
		paramMap.put(new String("ECO_EFFECTS_DB"), new String());	
		paramMap.put(new String("ChemsInFaTEDB"), null);
		paramMap.put(new String("VolumeElements"), null);
		paramMap.put(new String("ToxDBReceptorData"), null);
		
		paramMap.put(new String("isScreen") , new Boolean(false));
		paramMap.put(new String("isProbab"), new Boolean(false));
		
		paramMap.put(new String("nRealizations") , null);
		paramMap.put(new String("RecsByTaxaTblModData") , null);
		paramMap.put(new String("recsByTaxaTblModels") , null);
		paramMap.put(new String("AllRecsTblModelData") , null);
		paramMap.put(new String("RecTableModel") , null);
		paramMap.put(new String("RecsByMediaTblModelData") , null);
		paramMap.put(new String("OtherRecTableModel") , null);
		paramMap.put(new String("VETableModel") , null);
		paramMap.put(new String("VolElemData") , null);
		paramMap.put(new String("AllBMTypes") , null);
		paramMap.put(new String("BMTblModelData") , null);
		paramMap.put(new String("BMTableModel") , null);
		paramMap.put(new String("dataType") , new String());
		paramMap.put(new String("myTimeData") , null);
		paramMap.put(new String("AllBMTypes") , null);
		paramMap.put(new String("TimeTableModel") , null);
	}
	
	/**
	 * Credentials are checked first, so a missing username or password throws before any
	 * connection attempt; a failed probe throws with errorMessage. Exceptions raised while
	 * building or placing the frame are only printed, not rethrown.
	 */
	public void showGUI() throws Exception{
		boolean canShowGUI = false;		
		boolean canConn = false;
		
		if (username != null && password != null){
			canConn = checkMysqlConnection();
		}else{
			System.err
						.println("MySQL Username and/or Password not specified.");
			throw new Exception("MySQL Username and/or Password not specified. Please enter a valid MySQL username and password in the Scenario parameters");
		}
		
			if (canConn == false){
				throw new Exception(errorMessage);
			} // end if
		
		if (wasMapUpdated){
			changed = true;
		} // end if
		
		try {
			// On the changed path an existing frame is reused, or created if absent, and all
			// panels load their layouts; otherwise a fresh frame replaces any old one and only the
			// database selector panel loads.
			if (changed) {
				if (mainFrame == null) {
					mainFrame = new EcoRiskFrame(this);
					setLoadedLayouts(mainFrame, false);
				} else {
					setLoadedLayouts(mainFrame, false);
				}
			} else {
				mainFrame = new EcoRiskFrame(this);
				setLoadedLayouts(mainFrame, true);
			}// end if else

			// Get the screen size
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			// Resize frame if it's too big
			Dimension frameSize = mainFrame.getSize();
			// The clamped size is used only to compute the position below; no setSize call
			// follows, so the frame keeps its own size.
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}

			// Center frame
			mainFrame.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);

			mainFrame.setVisible(true);
		} catch (Exception exc) {
			System.err.println("Error loading main frame: " + exc.getMessage());
		}
	} // end show gui
	
	
	/* checkMysqlConnection : Checks the mysql connection and returns true to the showGUI if 
	 * it can connect to mysql server ( meaning that mysql is installed in that machine and it is running 
	 * or false otherwise. 
	 */
	
	private boolean checkMysqlConnection() {
	  		
		// Connects to the server on localhost with no database in the URL and closes the
		// connection at once; a failure while closing is printed but still counts as success.
		try {
			Class.forName("com.mysql.jdbc.Driver");
			
            Connection connection = null;
            connection = DriverManager.getConnection("jdbc:mysql://localhost/", username, password);
			            
            // Check if the con is null or not - that indicates the connection to MySQL at the machines 
            // localhost 
            
            if (connection != null) {       			      
	
				try {
					connection.close();
				} catch (Exception e) {
					System.err.println("Error closing MySQL conncetion: " + e);
				} // end try catch
		
				return true;
				
			} else {
				// Can not connect to mysql
				return false;
			} // end if else
		} catch (ClassNotFoundException cnfe){		
			// Reached when the driver class cannot be loaded; showGUI throws this text.
			errorMessage ="The MySQL JDBC driver was not found on the path. Please add the MySQL JDBC driver (e.g. connectorJ.jar) in the runtrim.bat file CLASSPATH variable.";  
			return false;
		} catch (SQLException sqle) {
			// A message starting with "Unable to connect" gets the install-or-service hint; any
			// other SQLException is appended as it stands.
			if (sqle.getMessage().startsWith("Unable to connect")) {
				errorMessage = "TRIM is not able to connect to the " + "MySQL database. Reasons could be either that "
					+ "MySQL has not been installed or the MySQL service is " + "not running. " 
					+ "Please rework the MySQL instructions from the TRIM website."; 
			} else {
				errorMessage = "MySQL Connection Error - " + sqle;
			} // end if else
			
			return false;
		} // end try catch
		
	} // end checkMysqlConnection

	/**
	 * The database selector panel always receives the flag; the other seven panels reload their
	 * layouts only when loadFirstPanelOnly is false.
	 */
	private void setLoadedLayouts(EcoRiskFrame mainFrame,
			boolean loadFirstPanelOnly) {
		mainFrame.myEcoRiskTabPane.myDBSelectorPanel
				.setLoadedLayout(loadFirstPanelOnly);
		
		if (!loadFirstPanelOnly) {
			mainFrame.myEcoRiskTabPane.myAnalysisPanel.setLoadedLayout();
			mainFrame.myEcoRiskTabPane.myRecepAssistPanel.setLoadedLayout();
			mainFrame.myEcoRiskTabPane.myRecepPanel.setLoadedLayout();
			mainFrame.myEcoRiskTabPane.myOtherRecepPanel.setLoadedLayout();
			mainFrame.myEcoRiskTabPane.myVolElementPanel
					.setLoadedLayout();
			mainFrame.myEcoRiskTabPane.myBenchmarkPanel
					.setLoadedLayout();
			mainFrame.myEcoRiskTabPane.myTimePointPanel
					.setLoadedLayout();
		}

	} // end set loaded layouts

	
	/**
	 * A key missing from the map is reported on stderr and returns false instead of being added;
	 * neither changed nor wasMapUpdated is touched.
	 */
	public boolean changeParamValues(String aKey, Object aValue){
		if (paramMap.containsKey(aKey) ){
			paramMap.put(aKey, aValue);
			return true;
		} else {
			System.err.println("This key is not in the Map: " + aKey);
			return false;
		}
	} // end changeParamValues
	
	/**
	 * Returns null both for a missing key and for a key whose value is null, so callers cannot
	 * tell these cases apart.
	 */
	public Object getParamValue(String aKey){
		if (paramMap.containsKey(aKey)){
			return paramMap.get(aKey);
		} else {
			return null;
		}		
	} // end getParamValue
	
	public void setMapUpdated(boolean isUpdated) {
		wasMapUpdated = isUpdated;
	} // end setMapUpdated
	
	/**
	 * Closes each of the ConnectionManager's five connections that is non-null; mainFrame and its
	 * tab pane's ConnectionManager must already exist.
	 */
	private void closeDBConnections(){
		ConnectionManager myConnMan = mainFrame.myEcoRiskTabPane.myConnMan;
		if (myConnMan.generalConn != null){
			myConnMan.closeConnection(myConnMan.generalConn);
		} // end if
		
		if (myConnMan.TRIMDBConn != null){
			myConnMan.closeConnection(myConnMan.TRIMDBConn);
		} // end if
		
		if (myConnMan.EcoEffDBConn != null){
			myConnMan.closeConnection(myConnMan.EcoEffDBConn);
		} // end if		
		
		if (myConnMan.OutputDBConn != null){
			myConnMan.closeConnection(myConnMan.OutputDBConn);
		} // end if
		
		if (myConnMan.GUIProcessDBConn != null){
			myConnMan.closeConnection(myConnMan.GUIProcessDBConn);
		} // end if
	} // end close DB Connections
	
	/**
	 * Observers receive the whole map with PARAMETERS_CHANGED after the connections are closed,
	 * and the pane is reset to the first tab before the frame is disposed.
	 */
	public void closeGUI() {
	  if (mainFrame.myEcoRiskTabPane.myConnMan != null){
		closeDBConnections();
	  }
	  notifyObservers(PARAMETERS_CHANGED, paramMap);
	  mainFrame.myEcoRiskTabPane.setSelectedIndex(0);
		if (mainFrame != null){
			mainFrame.dispose();
		}
	} // end closeGUI
  	
	/**
	 * Returns true only when every line was written; any Throwable, such as a ClassCastException
	 * from a wrongly typed map value, is wrapped, printed and turned into false.
	 */
	public boolean writeControlFile(File controlFile) throws GUIException {
		try{
		  createBuffer(controlFile);
		  boolean wasWritten = writeControlFileInfo();
		  closeBuffer();
		  		  
		  if (wasWritten){
		    return true;
		  } else {
		    return false;
		  }
		} catch(Throwable t){
		  GUIException GUIe = new GUIException(
		    "Exception thrown at TRIM.Risk-ECO GUI.", t);
		  GUIe.printStackTrace();
		  return false;
		} // end try catch		
	} // end writeControlFile
	
	private boolean createBuffer(File file) {
	    try {
	      myBW = new BufferedWriter(new FileWriter(file));
	    } catch (Throwable t) {
	      String text = "Exception thrown from method "
	          + "createBuffer, instance of EcoRiskObject";
	      GUIRuntimeException ex = new GUIRuntimeException(text, t);
	      ex.printStackTrace();
	      return false;
	    } // end try catch
    
	    return true;
	} // end createBuffer
	
	private boolean closeBuffer() {
	    try {
	      myBW.flush();
	      myBW.close();
	    } catch (Throwable t) {
	      String text = "Exception thrown from method "
	              + "closeBuffer, instance of EcoRiskObject";
	      GUIRuntimeException ex = new GUIRuntimeException(text, t);
	      ex.printStackTrace();
	      return false;
	    } // end try catch
	    return true;
  } // end closebuffer
	
	/**
	 * Writes one "key=value" line with the platform separator, for example "Screening
	 * Analysis=false".
	 */
	private boolean writeString1(String aString, boolean aBoolean) {
	    try {
	      myBW.write(aString + "=" + aBoolean + System.getProperty("line.separator"));
	    } catch (IOException ioe) {
	      GUIException e = new GUIException(
	          "Exception in method writeString1", ioe);
	      e.printStackTrace();
	      return false;
	    } // end try catch
	    return true;
	} // end writeString1
	
	/**
	 * Writes the given text unchanged as one line with the platform separator.
	 */
	private boolean writeString2(String aString) {
	    try {
	      myBW.write(aString + System.getProperty("line.separator"));
	    } catch (IOException ioe) {
	      GUIException e = new GUIException(
	          "Exception in method writeString2", ioe);
	      e.printStackTrace();
	      return false;
	    } // end try catch
	    return true;
	} // end writeString2
	
	
	/**
	 * Writes header comments, blank lines, the output database name, the two analysis flags and
	 * the realization count in a fixed order. A failed write clears written, but writing
	 * continues, so later lines are still attempted.
	 */
	private boolean writeControlFileInfo() {
	    boolean written = true;
	    boolean ok;
	    ok = writeString2("# TRIM.EXPO ECOLOGICAL RISK CONTROL FILE");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    
	    ok = writeString2("# DATABASE FILE NAMES");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    // The value must be non-null, as the empty string from createParamMap is; for that empty
	    // value the line ends right after "=".
	    String aString = "Ecological Risk Output Database=" + paramMap.get("ECORISK_OUT_DB").toString();
	    ok = writeString2(aString);
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2("# ANALYSIS TYPE");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    // Both flags must hold Boolean values, as they do from createParamMap, or the cast throws
	    // and writeControlFile returns false.
	    boolean aBoolean = ((Boolean)paramMap.get("isScreen")).booleanValue();
	    ok = writeString1("Screening Analysis", aBoolean);
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    aBoolean = ((Boolean)paramMap.get("isProbab")).booleanValue(); 
	    ok = writeString1("Probabilistic Analysis", aBoolean);
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2("# REALIZATIONS");
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    // nRealizations starts null and must hold an Integer by now; a value of 100 gives "Number
	    // of realizations=100".
	    ok = writeString2("Number of realizations=" + (((Integer) paramMap.get("nRealizations")).intValue() ));
	    if (!ok) {
	      written = false;
	    } // end if
	    
	    ok = writeString2(" ");
	    if (!ok) {
	      written = false;
	    } // end if

	   
	    return written;
	} // end writeControlFileInfo
	
	/**
	 * Copies up to five keys from valueMap when their values are non-null; each value counts as a
	 * change only if it differs, ignoring case, from the stored one or if its key is new. For
	 * example, a stored FATE_DB of "fate1" and an incoming "FATE1" count nothing, while "fate2"
	 * adds 1. Any Throwable, such as a non-String value, returns 0, but puts made before it stay
	 * in the map.
	 */
	public int specifyParameterValues(HashMap valueMap)throws GUIException 
{
    int numChanges = 0;
    String aString;
    String myString;
    
    try {
      
      if (valueMap.get(new String("ECORISK_OUT_DB")) != null) {
        aString = (String) valueMap.get(new String("ECORISK_OUT_DB"));
        if (paramMap.containsKey(new String(
            "ECORISK_OUT_DB"))) {
          myString = (String) paramMap
              .get(new String("ECORISK_OUT_DB"));
          // equalsIgnoreCase(null) is false, so a key stored with a null value always counts as
          // changed.
          if (!aString.equalsIgnoreCase(myString)) {
            paramMap.put(new String("ECORISK_OUT_DB"), aString);
            numChanges++;
          } // end if
        } else { // key not in paramMap, so add it
          paramMap.put(new String("ECORISK_OUT_DB"), aString);
          numChanges++;
        } // end if else
      } // end if

      
      if (valueMap.get(new String("FATE_DB")) != null) {
        aString = (String) valueMap.get(new String("FATE_DB"));                
        if (paramMap.containsKey(new String(
            "FATE_DB"))) {
          myString = (String) paramMap
              .get(new String("FATE_DB"));
          if (!aString.equalsIgnoreCase(myString)) {
            paramMap.put(new String("FATE_DB"), aString);
            numChanges++;
          } // end if
        } else { // key not in paramMap, so add it
          paramMap.put(new String("FATE_DB"), aString);
          numChanges++;
        } // end if else
      } // end if
      
      if (valueMap.get(new String("ECO_EFFECTS_DB")) != null) {
        aString = (String) valueMap.get(new String("ECO_EFFECTS_DB"));
        if (paramMap.containsKey(new String(
            "ECO_EFFECTS_DB"))) {
          myString = (String) paramMap
              .get(new String("ECO_EFFECTS_DB"));
          if (!aString.equalsIgnoreCase(myString)) {
            paramMap.put(new String("ECO_EFFECTS_DB"), aString);
            numChanges++;
          } // end if
        } else { // key not in paramMap, so add it
          paramMap.put(new String("ECO_EFFECTS_DB"), aString);
          numChanges++;
          
        } // end if else
      } // end if
      
      
      if (valueMap.get(new String("MYSQL_USER")) != null) {
        aString = (String) valueMap.get(new String("MYSQL_USER"));
        // The username field is updated whenever a value is supplied, even when the map entry
        // counts as unchanged; password below works the same way.
        username = aString;
        if (paramMap.containsKey(new String("MYSQL_USER"))) {
          myString = (String) paramMap
              .get(new String("MYSQL_USER"));
          if (!aString.equalsIgnoreCase(myString)) {
            paramMap.put(new String("MYSQL_USER"), aString);
            numChanges++;
          } // end if
        } else { // key not in paramMap, so add it
        paramMap.put(new String("MYSQL_USER"), aString);
          numChanges++;
        } // end if else
      } // end if
      
      if (valueMap.get(new String("MYSQL_PASSWORD")) != null) {
        aString = (String) valueMap.get(new String("MYSQL_PASSWORD"));
        password = aString;
        if (paramMap.containsKey(new String("MYSQL_PASSWORD"))) {
          myString = (String) paramMap
              .get(new String("MYSQL_PASSWORD"));
          if (!aString.equalsIgnoreCase(myString)) {
            paramMap.put(new String("MYSQL_PASSWORD"), aString);
            numChanges++;
          } // end if
        } else { // key not in paramMap, so add it
        paramMap.put(new String("MYSQL_PASSWORD"), aString);
          numChanges++;
        } // end if else
      } // end if
      
    } // end try
    catch (Throwable t) {
      GUIException GUIe = new GUIException(
        "Exception thrown at method specifyParameterValues.", t);
      GUIe.printStackTrace();
      return 0;
    } // end try catch
    
    // Any change clears validated, so the parameters must be validated again.
    if (numChanges > 0) {
      validated = false;
    } // end if
    
    return numChanges;
  } // end specify parameter values
	
	
	public void setChanged(boolean val){
		changed = val;
	}
	
	public boolean hasChanged(){
		return changed;
	}
	
} // end EcoRiskObject
