/*
 * Loads one population text file into database tables, checking it against the gender, race and
 * age settings read for it elsewhere. The constructor fixes the gender code and race code, then
 * setPopData reads header lines, resolves a RaceID in Races (inserting a row when none matches)
 * and passes each data line to processTokenizer. For each data line, processTokenizer resolves an
 * hsectID in hsectTable the same way, inserts one AgePop row per age bin and one TotPop row. The
 * fields raceID, hsect and hsectID carry state between these calls, so the constructor must run
 * before setPopData.
 */
package gov.zenleza.trim.expo.ApexPopProc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PopDataProcessor
{
    
    /**
     * 'F' or 'M', written into the Gender column of every AgePop and TotPop row.
     */
    private char gender;
    /**
     * Short race code, matched against Races.ShortDesc together with the file's race description.
     */
    private String race;
    private int raceID;
    private String hsect;
    /**
     * Id of the hsectTable row for the current data line; 0 means it has not been resolved yet.
     */
    private long hsectID;
    
    /**
     * Any gndr other than "Female" (any case) becomes 'M', so "male", "M" or "Unknown" all give
     * 'M'.
     */
    public PopDataProcessor(String gndr, String rac)
    {
        if(gndr.equalsIgnoreCase("Female"))
            gender = 'F';
        else
            gender = 'M';
        
        race = rac;
        raceID = 0;
    }  
    /**
     * The i-th entries of genders and races must match this file's Gender header. maxAge is the
     * highest token index read from a data line, and noAge is the bin from which counts are
     * summed. Read errors and gender or race mismatches end the JVM; an age-count mismatch only
     * returns.
     */
    public void setPopData(Connection conn, int maxAge, String popFileName, int noAge, Vector genders, Vector races, int i)
    {
        ApexDatabaseManager acmAbs = new ApexDatabaseManager();
        
        BufferedReader br = null;
        int length = 0;
        // bang is reused as the loop flag: it is 1 when the current line was recognised as a
        // header line.
        int bang = 0;
        String line = null;
        bang = -1;
        int ageIndex = -1;
        // Kept as the description stored in Races when no "Race description" line is found.
        String raceDescription = "none specified";
        try
        {
        	br = new BufferedReader(new FileReader(popFileName));
        }
        catch (IOException ioe) 
        {
        	System.err.println(ioe);
            System.err.println("Error occured while reading "+popFileName);
            System.exit(1);
        }
        int genderIndex = -1;
        int raceDescIndex = -1;
        // read the header lines until gender, race description and age lines have all been seen
        do
        {
            // The three indices are recomputed for each line. The loop therefore ends at the first
            // line with none of the markers, or at a line holding all three; that line stays in
            // line and is handled as data below.
            bang =-1;
            try
            {
            	line = br.readLine();
            }
            catch (IOException ioe)
            {
            	System.err.println(ioe);
                System.err.println("Error occured while reading "+popFileName);
                System.exit(1);
            }
            String genderText = "";
            String raceText="";
            if (null!= line)
            {
                 length = line.length();
                 bang = line.indexOf("!");
                 genderIndex = line.indexOf("Gender");
                 String headerRest = "";
                 if (genderIndex>=0)
                 {
                     // For "Gender = Female, Black, 85", the text after "=" up to the first comma
                     // gives "Female", the text between the first and last commas gives "Black",
                     // and the text after the last comma gives 85.
                     headerRest = line.substring(line.indexOf("=")+1);
                     genderText = headerRest.substring(0,headerRest.indexOf(","));
                     if (!genderText.trim().equalsIgnoreCase(genders.get(i).toString()))
                     {
                         System.err.println("Gender is not consistent with Params file.");
                         System.err.println("Population file not processed: "+popFileName);
                         System.exit(1);
                     }
                     raceText = headerRest.substring(headerRest.indexOf(",")+1);
                     raceText=raceText.substring(0,raceText.lastIndexOf(","));
                     if(!raceText.trim().equalsIgnoreCase(races.get(i).toString()))
                     {
                         System.err.println("Race is not consistent with Params file.");
                         System.err.println("Population file not processed: "+popFileName);
                         System.exit(1);
                     }
                     headerRest = line.substring(line.lastIndexOf(",")+1);
                     // A non-numeric count throws NumberFormatException, which is not caught here.
                     int ages = Integer.parseInt(headerRest.trim());
                     if (ages!=maxAge)
                     {
                         System.err.println("#Age is not consistent with other files.");
                         System.err.println("Population file not processed: "+popFileName);
                         // Unlike the other mismatches, this returns to the caller, so no rows are
                         // written for the file.
                         return;
                     }
                 }
                 raceDescIndex = line.indexOf("Race description");
                 if(raceDescIndex>=0)
                     raceDescription = line.substring(line.indexOf("=")+1).trim();
                 ageIndex = line.indexOf("Age");
                 if(bang>=0||genderIndex>=0||raceDescIndex>=0||ageIndex>=0)
                      bang = 1;
                 else
                      bang = 0;
            }
            else
            {
                System.err.println("Invalid Population File = "+popFileName);
                System.exit(1);
            }
        }
        while(bang==1&&(genderIndex<0||raceDescIndex<0||ageIndex<0));

        // Resolved once per file, before any data line, and used in every row the file produces.
        raceID = updateRacesTable(conn, acmAbs,raceDescription);
        hsect = "";
        // Reset per file so the first data line must look up its hsectID.
        hsectID = 0;
        if(null!=line)
              length = line.length();
        // Lines of three characters or fewer, such as blank lines, are skipped.
        if(null!=line && length>3)
        {
        	processTokenizer(line, maxAge,conn,acmAbs, gender, raceID, popFileName,noAge);
        }
        // The loop ends after the read that returns null, so the last real line has already been
        // processed.
        while(null!=line)
        {
            try
            {
            	line = br.readLine();
            	length = 0;
                if(null!=line)
                     length = line.length();
                if(null!=line && length>3)
                {
                	processTokenizer(line, maxAge,conn,acmAbs, gender, raceID, popFileName,noAge);
                }
            }
            catch (IOException ioe)
            {
            	System.err.println("Error occured while reading "+popFileName);
                System.exit(1);
            }
        }
        try
        {
            br.close();
        }
        catch (IOException ioe)
        {
        	System.err.println("Error occured while closing "+popFileName);
            System.exit(1);
        }
    }
    /**
     * Finds the RaceID matching both this file's description and this.race, inserting a Races row
     * and selecting it again when none matches. The method either returns a non-zero id or ends
     * the JVM, and a stored id of 0 is treated as not found.
     */
    public int updateRacesTable(Connection conn, ApexDatabaseManager acmAbs, String raceDescription)
    {
        ResultSet rs;
        int raceID = 0;
        String qry = null;
            //build the Races query string to get RaceID
            StringBuffer sb = new StringBuffer();
            sb.append("select RaceID from Races");
            sb.append(" where RaceDesc='");
            sb.append(escapeSql(raceDescription));
            sb.append("' and ShortDesc = '");
            sb.append(escapeSql(this.race));
            sb.append("'");
            qry = sb.toString();
            try
            {
                rs = acmAbs.exeQueryDB(conn, qry);
                // Only the first matching row is read.
                if(rs.next())
                	raceID = rs.getInt("RaceID");
                
            }
            catch(SQLException sqle)
            {
            	System.err.println("Error when trying to query Races table: "+sqle);
            	System.err.println("ShortDesc =  "+this.race);
            	System.exit(1);
            }
            if (raceID==0)
            {
                //we did not get a return on that query, so insert new record and get the id.
                sb = new StringBuffer();
                sb.append("insert into Races set RaceDesc='");
                sb.append(escapeSql(raceDescription));
                sb.append("', ShortDesc ='");
                sb.append(escapeSql(this.race));
                sb.append("'");
                String qry1 = sb.toString();
                String qry2 = "";
                acmAbs.exeUpdateDB(conn, qry1);
                sb = new StringBuffer();
                sb.append("select RaceID from Races");
                sb.append(" where RaceDesc='");
                sb.append(escapeSql(raceDescription));
                sb.append("' and ShortDesc = '");
                sb.append(escapeSql(this.race));
                sb.append("'");
                qry2 = sb.toString();
                try
                {
                    rs = acmAbs.exeQueryDB(conn, qry2);
                    // When several rows match, the id of the last one is kept.
                    while(rs.next())
                    {
                        raceID = rs.getInt("RaceID");
                       
                    }
                    if (raceID==0)
                    {
                        System.err.println("Error when trying to retrieve RaceID for ShortDesc: "+this.race);
                        System.exit(1); 
                    }
                }
                catch(Exception ex)
                {
                    System.err.println("Error when trying to query Races table: "+ex);
                    System.err.println("ShortDesc =  "+this.race);
                    System.exit(1);
                }
            }
        
        return raceID;
    }
    /**
     * Splits the line on spaces: token 0 is the hsect string and tokens 1..maxAge are counts per
     * age bin. Bins below noAge get their own AgePop row, and bins noAge..maxAge are summed into
     * one row at AgeBin noAge. Example: maxAge 5, noAge 4, "S 10 20 30 40 50" gives bins 1:10,
     * 2:20, 3:30, 4:90 and TotPop 150. A line with fewer than maxAge+1 tokens throws
     * ArrayIndexOutOfBoundsException.
     */
    private void processTokenizer(String line, int maxAge, Connection conn,ApexDatabaseManager acmAbs, char gender, int raceID, String popFileName,int noAge){
        String strLine = line;
        String countToken = "";
        StringTokenizer st = new  StringTokenizer(strLine, " ");
        String token = "";
        Vector tokens = new Vector(); 
        int i=0;
        while(st.hasMoreTokens())
        {
        	
            token = st.nextToken();
            tokens.add(token);
        }
        int popCnt = 0;
        int ageBin = 0;
        String hsect_old = "";
        String qry = null;
        ResultSet rs = null;
        // find the hsect for that age pop data
        for(i = 0; i<=maxAge; i++){
            if(i == 0){
                hsect = tokens.get(i).toString();
                // The query selects by hsectString; the while loop keeps the last matching id, and
                // 0 after it means no row exists.
                if((!(hsect_old.equalsIgnoreCase(hsect))) || (hsectID == 0)){
                    try{
                        qry = new StringBuffer()
                            .append("Select hsectID from hsectTable ")
                            .append("where hsectString = '").append(escapeSql(hsect)).append("'")
                            .toString();
                        rs = acmAbs.exeQueryDB(conn, qry);
                        hsectID = 0;
                        while(rs.next()){
                            hsectID = rs.getLong("hsectID");
                        }
                    }catch(SQLException sqle){
                        System.err.println("Error occured while processing hsectTable "+sqle);
                        System.exit(1);
                    }
                    //Check if Sect query was obteined the hsectID.
                    if (hsectID==0){
                    	try
                        {
                            //if we get here, we got no hsectID from the qry.
                            // insert new record in hsectTable, then get its hsectID
                            String insertQry = new StringBuffer()
                                .append("insert into hsectTable set hsectString ='")
                                .append(escapeSql(hsect)).append("'")
                                .toString();
                            acmAbs.exeUpdateDB(conn, insertQry);
                            // Re-runs the same select to read the id given to the row just
                            // inserted.
                            rs = acmAbs.exeQueryDB(conn, qry);
                            if(rs.next()){
                                hsectID = rs.getLong("hsectID");
                            }
                       
                        }catch(SQLException sqle){
                            System.err.println("Error occured while inserting/retrieving hsectTable data "+sqle);
                            System.exit(1);
                        }
                    

                    }
                }
            }else{
                //at the last age bin, sum up the pops of all remaining bins.
                if(noAge == i){
                    popCnt = 0;
                    for(int j=noAge; j<=maxAge; j++){
                        countToken = tokens.get(j).toString();
                        popCnt += Integer.parseInt(countToken);
                    }
                    qry = new StringBuffer()
                        .append("insert into AgePop set hsectID =")
                        .append(hsectID)
                        .append(", Gender ='").append(gender).append("'")
                        .append(", RaceID =").append(raceID)
                        .append(", AgeBin = ").append(noAge)
                        .append(", PopCnt = ").append(popCnt)
                        .toString();
                    acmAbs.exeUpdateDB(conn,qry);
                    // The remaining bins are already summed, so setting i to maxAge ends the loop
                    // after its increment. If noAge is greater than maxAge, this branch never runs
                    // and every bin is stored separately.
                    i=maxAge;
                }else{
                    ageBin = i;
                    countToken = tokens.get(i).toString();
                    popCnt = Integer.parseInt(countToken);
                    qry = new StringBuffer()
                        .append("insert into AgePop set hsectID =")
                        .append(hsectID)
                        .append(", Gender ='").append(gender).append("'")
                        .append(", RaceID =").append(raceID)
                        .append(", AgeBin = ").append(ageBin)
                        .append(", PopCnt = ").append(popCnt)
                        .toString();
                    acmAbs.exeUpdateDB(conn, qry);
                }
               
            }
            hsect_old = hsect;
        }
        // Inserting the total Population sentitive data based on race,gender , hsectID  
        popCnt=0;
        // Sums every token after the hsect string, regardless of maxAge, so tokens past maxAge
        // count toward TotPop but not toward AgePop.
        for(i=1; i<tokens.size(); i++)
        {
            countToken = tokens.get(i).toString();
            popCnt += Integer.parseInt(countToken);
        }
        qry = new StringBuffer()
            .append("insert into TotPop set hsectID =")
            .append(hsectID)
            .append(", Gender ='").append(gender).append("'")
            .append(", RaceID =").append(raceID)
            .append(", PopCnt = ").append(popCnt)
            .toString();   
        acmAbs.exeUpdateDB(conn,qry);
    }
    // escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSql(String value)
    {
        if(value == null)
            return null;
        // Backslashes are doubled and single quotes are doubled, so "O'Neil" becomes "O''Neil" and
        // "a\b" becomes "a\\b". A null value is returned as null, which StringBuffer.append writes
        // as the text "null".
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
