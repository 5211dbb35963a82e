/*
 * Holds the HAPEM post-processor selections as module state, shows them in a modal dialog and
 * writes them out as a plain-text control file. showGUI first checks that a MySQL server on
 * localhost accepts the stored user name and password. It then builds the dialog if needed and,
 * when any selection is already set, switches its panels to their loaded layout. closeGUI passes
 * the selections to observers as a map of string keys, and specifyParameterValues reads the same
 * keys back, counting changes and clearing isValidate when any value differs. writeControlFile
 * writes the control file only when the dialog exists and the selections are validated.
 */
package gov.zenleza.trim.expo.HapemGUI;

import gov.zenleza.mims.module.StateObject;

import java.awt.Dialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;


public class HapemObject extends StateObject
{
    boolean testing=false;

    public static final String READABLE_CLASS_NAME = "Hapem Object";
    public static final String READABLE_CLASS_NAME_PLURAL = "Hapem Objects";
    
    static final long serialVersionUID = 1;
    
    boolean isSerialized;
    
    // Transient, so it is null after deserialization and rebuilt in showGUI.
    transient HapemProcFrame mainFrame;
       
    //Control File Selections
    
    //Type of Model Operation Selections  
    int InvalidCount;
    private int iCAS;
    /**
     * Set by checkMysqlConnection when the connection test fails, and used as the message of the
     * exception showGUI throws.
     */
    private String errorMessage;    
    String ModelOpDatabaseDir;
    File ModelOpFileDatabaseDir;    
    boolean isAppend;
    boolean isExistingDB;

    //New Options
    boolean isNewDB;
    String NewDatabaseName;

    //Existing Database Name
    String strExistingDBName;    
    
    //HAPEM Input DataBases, HAPEM Input Files
    String DatabaseDir;
    /**
     * Data file names in a fixed order. writeGeneralInfo reads VectorCAS and VectorSaroad at the
     * same positions, so both need at least as many entries as this list.
     */
    Vector DatFiles;

    String strHapemInfoDBName;
    boolean isHapemInfoDB;
    boolean isDatFile;
    
    /**
     * One SAROAD code per data file, rebuilt by resetSAROAD whenever specifyParameterValues
     * accepts a new file list.
     */
    Vector VectorSaroad=new Vector();    
    /**
     * One CAS entry per data file. An entry equal to "Invalid" or "NA" makes writeGeneralInfo
     * leave that file out. The vector is emptied when the file list changes.
     */
    Vector VectorCAS=new Vector();
    
    boolean isHumanHDB;
    String strToxDBName;
        
    //validation of selections
    boolean isValidate;
    /**
     * Read together with isValidate by the frame's close handler to choose the wording of the exit
     * warning.
     */
    boolean isSaved;

    //output file
    transient BufferedWriter myBufferedWriter;
   
    //MySQL User Name and Password
    String userName;
    String password;
    
    /**
     * DatFiles starts empty so the size checks in closeGUI, specifyParameterValues and
     * writeGeneralInfo work before any file is chosen. With testing true, the MySQL credentials
     * come from system properties.
     */
    public HapemObject()
    {
       DatFiles = new Vector();
       if(testing)
       {
          userName = System.getProperty("MYSQL_USER");
          password = System.getProperty("MYSQL_PASSWORD");
       }
    }
    
    /**
     * Fails before any window opens when either credential is missing or the MySQL test connection
     * fails; the second case uses the message left in errorMessage.
     */
    public void showGUI() throws Exception
    {
        boolean canConn = false;
        if (userName!=null && password!=null)
        {
           canConn = checkMysqlConnection();
           if (!canConn)
           {
              throw new Exception(errorMessage);
           }
           
           // An existing dialog is reused, so a second call shows the same window with its current
           // state.
           if(mainFrame==null)
               mainFrame = new HapemProcFrame(this);
           // isSerialized becomes true when any single selection is set, for example one entry in
           // DatFiles or isSaved true. It stays false only when every field still has its default,
           // and then the panels keep their first-use layout.
           if(ModelOpDatabaseDir==null && ModelOpFileDatabaseDir==null && 
              !isAppend && !isExistingDB && !isNewDB && NewDatabaseName==null && 
              strExistingDBName==null && (DatFiles==null || DatFiles.isEmpty()) && strHapemInfoDBName==null &&
               !isHapemInfoDB && !isDatFile && (VectorSaroad==null || VectorSaroad.isEmpty()) && 
              (VectorCAS==null || VectorCAS.isEmpty()) && !isHumanHDB && strToxDBName==null && !isValidate && !isSaved){ 
              isSerialized=false;
           }
           else{
              isSerialized=true;
           }
           if(isSerialized){ 
              mainFrame.myHapemPanel.myModelOptionPanel.setLoadedLayout();
              mainFrame.myHapemPanel.myIOChooserPanel.setLoadedLayout();
           }

           ((Dialog) mainFrame).show();
        }
        else
        {
           System.err.println("MySQL Username and/or Password not specified.");
           throw new Exception("MySQL Username and/or Password not specified. Please enter a valid MySQL username and password in the Scenario parameters");
        }   
    }
    /**
     * Sends the selections back as a map under event id PARAMETERS_CHANGED, then disposes the frame. With
     * isSerialized false the map is empty. The keys are the ones specifyParameterValues reads.
     */
    public void closeGUI()
    {
        HashMap myHashMap=new HashMap();
        if(isSerialized){ 
            myHashMap.put(new String("HH_TOX_DB"), strToxDBName);
            
            if(isAppend)
               myHashMap.put(new String("IS_APPEND"), "true");
            else
               myHashMap.put(new String("IS_APPEND"), "false");
               
            // Only one of NEW_OPTION and APPEND_OPTION goes in, with an empty value. HAPEM_OUT_DB
            // carries the existing or the new database name, whichever isAppend selects.
            if(isAppend){
               myHashMap.put(new String("HAPEM_OUT_DB"),strExistingDBName);
               myHashMap.put(new String("NEW_OPTION"), "");
            }
            else{
               myHashMap.put(new String("HAPEM_OUT_DB"),NewDatabaseName);
               myHashMap.put(new String("APPEND_OPTION"), "");
            }
            myHashMap.put(new String("HapemInfoDB_INPUT_FILE"), strHapemInfoDBName);
            
            // Names are quoted and joined with |, so for a.dat and b.dat the value is
            // {"a.dat"|"b.dat"}. With no files it is {""}, which specifyParameterValues reads back
            // as an empty list.
            String newString="{\"";
            for(int j=0; j<DatFiles.size(); j++){
               if( j < (DatFiles.size()-1) )
                  newString=newString+DatFiles.get(j).toString()+"\"|\"";
               else
                  newString=newString+DatFiles.get(j).toString();
            }
            newString=newString+"\"}";
            myHashMap.put(new String("HAPEM_OUT_FILES"), newString);    
        }
        
        // Observers are notified before the frame is disposed, even when the map is empty.
        notifyObservers(PARAMETERS_CHANGED,myHashMap);
        if(mainFrame != null)
            mainFrame.dispose();
    }

    //HapemObject Event Handler Methods

    public boolean writeControlFile(File controlFile) throws Exception
    {
        boolean retVal = false;

        // Both a built dialog and a true isValidate are required, otherwise false is returned and
        // nothing is written. The error line is printed only for the unvalidated case.
        if(mainFrame!=null && isValidate)
        {
            retVal = writeControl(controlFile);
        }
        if(!isValidate)
        {
           System.err.println("Control File Error:  Selections have not been validated.  Open HAPEM GUI and click on Validate button.");
        }

        return retVal;
    }
    
    /**
     * Copies each key present in valueMap into its field and returns how many fields changed.
     * Absent keys leave their fields untouched. Text values are compared ignoring case, so a value
     * that differs only in case counts as no change and is not stored.
     */
    public int specifyParameterValues(HashMap valueMap) throws Exception
    {   
        int numChanges = 0;
        String aString=null;
        if(valueMap.get("MYSQL_USER")!=null)
        {
            aString = (String) valueMap.get("MYSQL_USER");
            if(userName!=null)
            {
                if(!userName.equalsIgnoreCase(aString))
                {
                    userName = aString;
                    numChanges++;
                 }
             }
             else
             {
                userName = aString;
                numChanges++;
             }
        }
        if(valueMap.get("MYSQL_PASSWORD")!=null)
        {
            aString = (String) valueMap.get("MYSQL_PASSWORD");
            if(password!=null)
            {
                if(!password.equalsIgnoreCase(aString))
                {
                    password = aString;
                    numChanges++;
                }
            }
            else
            {
               password = aString;
               numChanges++;
            }
        }
        if(valueMap.get("HH_TOX_DB")!=null)
        {
           aString = (String) valueMap.get("HH_TOX_DB");
           if(strToxDBName!=null)
           {
              if(!strToxDBName.equalsIgnoreCase(aString))
              {
                 strToxDBName = aString;
                 isHumanHDB = true;
                 numChanges++;
              }
           }
           else
           {
              strToxDBName = aString;
              isHumanHDB = true;
              numChanges++;
           }

        }   
        // Only "true" or "false", in any case, can change isAppend; any other text is ignored.
        // IS_APPEND is handled before HAPEM_OUT_DB, so when a map carries both, the name is filed
        // under the mode the same map sets.
        if(valueMap.get("IS_APPEND")!=null)
        {
            aString = (String) valueMap.get("IS_APPEND");
            
            if((aString.equalsIgnoreCase("true"))&&(!isAppend))
            {
                isAppend = true;
                numChanges++;
            }
            
            if((aString.equalsIgnoreCase("false"))&&(isAppend))
            {
                isAppend = false;
                numChanges++;
            }
        }   
        if(valueMap.get("HAPEM_OUT_DB")!=null)
        {
            aString = (String) valueMap.get("HAPEM_OUT_DB");
            
            // In append mode the name goes to strExistingDBName and the new-database name is set
            // to ""; otherwise the reverse. After a change, only one of the two names is
            // non-empty, and isExistingDB and isNewDB are set to match.
            if(isAppend){
                if(strExistingDBName!=null)
                {
                    if(!aString.equalsIgnoreCase(strExistingDBName))
                    {
                        strExistingDBName = aString;
                        NewDatabaseName="";
                        isExistingDB=true;
                        isNewDB=false;
                        numChanges++;
                    }
                }
                else
                {
                    strExistingDBName = aString;
                    isExistingDB=true;
                    isNewDB=false;
                    NewDatabaseName="";
                    numChanges++;
                }
            }
            else{
                if(NewDatabaseName!=null)
                {
                    if(!aString.equalsIgnoreCase(NewDatabaseName))
                    {
                        NewDatabaseName = aString;
                        strExistingDBName="";
                        isExistingDB=false;
                        isNewDB=true;
                        numChanges++;
                    }
                }
                else
                {
                    NewDatabaseName = aString;
                    strExistingDBName="";
                    isExistingDB=false;
                    isNewDB=true;
                    numChanges++;
                }               
            }
        }
        
        if(!isAppend)
        {
            if(valueMap.get("NEW_OPTION")!=null)
            {
                aString = (String) valueMap.get("NEW_OPTION");
            }
        }
        
        if(isAppend){
            if(valueMap.get("APPEND_OPTION")!=null)
            {
                aString = (String) valueMap.get("APPEND_OPTION");
            }           
        }
        
        
        if(valueMap.get("HapemInfoDB_INPUT_FILE")!=null)
        {
           aString = (String) valueMap.get("HapemInfoDB_INPUT_FILE");
           if(strHapemInfoDBName!=null)
           {
              if(!aString.equalsIgnoreCase(strHapemInfoDBName))
              {
                 strHapemInfoDBName = aString;
                 isHapemInfoDB = true;
                 numChanges++;
              }
           }
           else
           {
              strHapemInfoDBName = aString;
              isHapemInfoDB = true;
              numChanges++;
           }
       }  
        if(valueMap.get("HAPEM_OUT_FILES")!=null)
        {
            aString = (String) valueMap.get("HAPEM_OUT_FILES");
            
            // Strips the outer braces and quotes, so {"a.dat"|"b.dat"} becomes a.dat"|"b.dat.
            // StringTokenizer treats " and | as single-character delimiters and drops empty
            // tokens, giving a.dat and b.dat; {""} gives no tokens.
            aString = aString.substring(aString.indexOf("\"")+1,
                                        aString.lastIndexOf("\""));

            StringTokenizer st = new StringTokenizer(aString,"\"|\"");
            
            Vector mimsDatFiles = new Vector();
            while(st.hasMoreTokens()){
                mimsDatFiles.add(st.nextToken());
            }
                       
            // The new list counts as different when its length differs, or when any name at the
            // same position differs ignoring case.
            boolean different = false;
            {
                if(mimsDatFiles.size()==DatFiles.size())
                {
                   for(int s = 0; s<DatFiles.size(); s++)
                    {
                        if(!DatFiles.get(s).toString().equalsIgnoreCase(mimsDatFiles.get(s).toString()))
                        {
                            different = true;
                            break;
                        }
                    }
                }
                else  // If the lengths aren't the same, then it must be different.
                {
                    different = true;
                }
                
            }
            // Accepting a new list rebuilds the SAROAD codes from it and empties VectorCAS.
            // VectorCAS then needs one entry per file again before writeGeneralInfo runs.
            if(different)
            {
            	 DatFiles.removeAllElements();
                 DatFiles = mimsDatFiles;
                 isDatFile=true;
                 VectorSaroad.removeAllElements();
                 VectorSaroad=resetSAROAD();
                 VectorCAS.removeAllElements();
                 
                 numChanges++;
            }            
    }   
    
        // Any accepted change clears validation, so writeControlFile refuses to write until the
        // selections are validated again.
        if(numChanges > 0)
        {
           isValidate = false;
        }
      
        return numChanges;
    }

    /**
     * Builds the codes in DatFiles order, so position k matches file k; for /data/12345.dat the
     * code is 12345. The first '.' anywhere in the name is used, including one in a directory. A
     * name with no '.', or with fewer than five characters before it, makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private Vector resetSAROAD(){
      Vector newSaroads=new Vector();      
      for(int k=0; k< DatFiles.size(); k++)
      {
         String delimiter1 = "/";
         String delimiter2 = ".";
         DatFiles.get(k).toString();
            
         // SAROAD code is the five characters before the first '.'
         String SAROAD = DatFiles.get(k).toString().
         substring(DatFiles.get(k).toString().
         indexOf(delimiter2) - 5, 
         DatFiles.get(k).toString().indexOf(delimiter2));
        
         newSaroads.add(k, SAROAD);
      }       
      return newSaroads;
    }    
    
    /**
     * The order matters: writeString2 and closeBuffer both use the writer that createBuffer opens.
     * The value returned is the one closeBuffer gives.
     */
    public boolean writeControl(File aControlFile) throws Exception
    {
       boolean value = false;
            
       value = createBuffer(aControlFile);
       value = writeGeneralInfo();
       value = closeBuffer();
   
       return value; 
    }

    /**
     * Writes one line per value: a title, a heading, the append flag, the output database name for
     * the chosen mode, the toxicity and information database names, the file count, and then
     * numbered File, SAROAD and CAS lines. A null name is written as the text null by string
     * concatenation. The result is that of the last line written.
     */
    public boolean writeGeneralInfo() throws Exception
    {   
       boolean retVal = false;

       String aString = "HAPEM5 Post-Processor Control File";       
       retVal = writeString2(aString);
              
       //General Information   
       aString = "Selected Modeling Options";
       retVal = writeString2(aString);

       System.err.println("Writing isAppend");
       aString="isAppend (Appending existing database) ="+isAppend;
       retVal = writeString2(aString);
       if(!isAppend){
          System.err.println("Writing New Output Database Name");
          aString="Output Database Name="+NewDatabaseName;
          retVal = writeString2(aString);
       }
       else{
          System.err.println("Writing Existing Output Database Name");
          aString="Output Database Name ="+strExistingDBName;
          retVal = writeString2(aString);  
       }
       
       System.err.println("Writing Human Health Toxicity Database Name");
       aString="Human Health Toxicity Database="+strToxDBName;
       retVal = writeString2(aString); 
       
       System.err.println("Writing HapemInfoDB Name");
       aString="Hapem Information Database="+strHapemInfoDBName;
       retVal = writeString2(aString);
       
       System.err.println("Writing Number of Files");
       // The count is the size of DatFiles minus InvalidCount; it is not computed from the CAS
       // entries below.
       int numFiles = DatFiles.size() - InvalidCount;
       aString="Number of Files="+numFiles;
       retVal = writeString2(aString);

       System.err.println("Writing Data File Names");
       int w = 1;
       // Files whose CAS entry is "Invalid" or "NA" are skipped, and numbering stays consecutive.
       // With CAS entries A, NA, B, the lines are File[1] for the first file and File[2] for the
       // third. The SAROAD and CAS loops apply the same test, so their numbers line up with these.
       for(int x=0; x< DatFiles.size(); x++)
       {
          if(!VectorCAS.get(x).toString().equals("Invalid") && !VectorCAS.get(x).toString().equals("NA"))
          {
             aString = "File["+w+"]="+DatFiles.get(x).toString();
             retVal = writeString2(aString);
             w++;
          }
          else
          {
             System.err.println("Not processing "+DatFiles.get(x).toString()+",valid CAS not specified");
          }
       }
        
       System.err.println("Writing SAROADs");
       w = 1;   
       for(int z=0; z<DatFiles.size(); z++)
       {
          if(!VectorCAS.get(z).toString().equals("Invalid") && !VectorCAS.get(z).toString().equals("NA"))
          {
             aString="SAROAD["+w+"]="+VectorSaroad.get(z).toString();
             retVal = writeString2(aString);
             w++;
          } 
       }
              
       System.err.println("Writing CAS numbers");
       w = 1;  
       // This loop runs over VectorCAS rather than DatFiles. Extra CAS entries beyond the file
       // count would still be written.
       for(int y=0; y<VectorCAS.size(); y++)
       {
          if(!VectorCAS.get(y).toString().equals("Invalid") && !VectorCAS.get(y).toString().equals("NA"))
          {
             aString = "CAS["+w+"]="+VectorCAS.get(y);
             retVal = writeString2(aString);
             w++;
          }
       }   
       return retVal;
    }
    
    /**
     * Opens the file for writing, replacing any earlier content, and keeps the writer for
     * writeString2 and closeBuffer. An I/O failure or a null file is printed and returned as false
     * instead of being thrown.
     */
    public boolean createBuffer(File aControlFile)
    {
       try
       {
          myBufferedWriter = new BufferedWriter(new FileWriter(aControlFile));
           
          return true;
       }
       catch (FileNotFoundException fnfe)
       {
          System.err.println(fnfe);
          System.err.println("Error writing control file.");
          return false;
       }
       catch (IOException ioe)
       {
          System.err.println(ioe);
          System.err.println("Error writing control file.");
          return false;
       }
       catch(NullPointerException npe)
       {
          System.err.println(npe);
          System.err.println("Error writing control file.");
          return false;
       }
    }  
 
    /**
     * Writes the text followed by the platform line separator. An IOException is printed and
     * returned as false, and the caller carries on with the next line.
     */
    public boolean writeString2(String aString) throws Exception
    {
       try
       {
          myBufferedWriter.write(aString);
          myBufferedWriter.write(System.getProperty("line.separator"));
             
          return true;
       }
       catch (IOException ioe)
       {
          System.err.println(ioe);
          System.err.println("Error writing control file.");
          return false;
       }
    }

    /**
     * Flushes before closing so that buffered lines reach the file. A failure is printed and
     * returned as false.
     */
    public boolean closeBuffer()
    {
       try
       {
          myBufferedWriter.flush();
          myBufferedWriter.close(); 
          return true;
       }
       catch (IOException ioe)
       {
          System.err.println(ioe);
          return false;
       }
    }
    
    /**
     * Opens and immediately closes a JDBC connection to the MySQL server on localhost using the
     * stored credentials. Returns true only when a connection is obtained; a failure while closing
     * it is printed but still counts as success. A missing driver class or an SQLException sets
     * errorMessage and returns false.
     */
    private boolean checkMysqlConnection(){
        try
        {
            Class.forName( "com.mysql.jdbc.Driver" );
            Connection connection = null;
            connection = DriverManager.getConnection("jdbc:mysql://localhost/",userName,password);
            if (connection != null) {
                try {
                  connection.close();                  
               } catch (Exception e) {
                  System.err.println("Error closing MySQL conncetion: "+e);
               }
               return true;
            }
            
         } catch (ClassNotFoundException cnfe) {
             errorMessage = "The MySQL JDBC driver was not found on the path. Please add the MySQL JDBC driver (e.g. connectorJ.jar) in the runtrim.bat file CLASSPATH variable.";
         } catch (SQLException sqle) {
            // An SQLException whose message starts with "Unable to connect" gets a message about
            // the server not being installed or running. Any other SQLException is reported with
            // its own text.
            if(sqle.getMessage().startsWith("Unable to connect"))
            {
                errorMessage = "TRIM is not able to connect to MySQL. Reasons could be either that MySQL has not been installed or the MySQL service is not running. Please rework the MySQL instructions from the TRIM website.";
            }
            else
            {
                errorMessage = "MySQL Connection Error - "+sqle;
            }
         }
        
        return false;
    }
}
