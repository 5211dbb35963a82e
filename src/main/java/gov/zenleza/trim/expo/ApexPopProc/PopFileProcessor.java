package gov.zenleza.trim.expo.ApexPopProc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PopFileProcessor
{   
    static Vector popFiles = new Vector();
    private static String filename = "";
    private boolean endProcess = false;
    private static boolean popFileFound = false;
    private static int numFiles;
    
    private static Vector genders = new Vector() ;
    private static Vector races = new Vector() ;
    

    /**
     * The lists are static and shared by all instances. The constructor clears genders, races and
     * the count, but popFiles and popFileFound keep earlier values.
     */
    public PopFileProcessor()
    {
        numFiles = 0;
        genders.removeAllElements();
        races.removeAllElements();
    }

    public void getPopFiles(String popCntlFile)
    {
        String sLine = null;
        BufferedReader br = null;
        
        try
        {
            br = new BufferedReader(new FileReader(popCntlFile));
        }
        catch (IOException ioe)
        {
            System.err.println("Error occured while reading "+popCntlFile);
            System.exit(1);
        }
        
        // skip leading short lines
        while (true)
        {
            try
            {
                sLine = br.readLine();
            }
            catch (IOException ioe)
            {
                System.err.println("Error occured while reading "+popCntlFile);
                System.exit(1);
            }
            
            // Lines shorter than three characters before the first control line are skipped.
            if(!(sLine.length() < 3))
                break;
        }
        // Reading stops when processControlLine reports the end of the control section.
        endProcess = processControlLine(sLine);
        while(true)
        {
            if(endProcess)
                break;
            try
            {
                sLine = br.readLine();
            }
            catch (IOException ioe)
            {
                System.err.println("Error occured while reading"+popCntlFile);
                System.exit(1);
               
            }
            endProcess = processControlLine(sLine);
        }
        try
        {
            br.close();
        }
        catch (IOException ioe)
        {
            System.err.println("Error occured while closing "+popCntlFile);
            System.exit(1);
        }
        
    }
    
    /**
     * Returns true at end of input, or, once a pop file line has been seen, for any line longer
     * than ten characters without "pop file". Shorter lines never end processing because indH2o
     * stays 0 for them.
     */
    public static boolean processControlLine(String sl)
    {   
    	String id = "";
    	String is = "=";
        int indH2o = 0;
        if(null==sl)
            return true;
        if(sl.length() > 10)
        {
            // A control line reads "... pop file, <gender>, <race> = <path>". The gender lies
            // between the first and last comma, the race between the last comma and the last "=",
            // and the path follows the first "=". The match is case-insensitive.
            indH2o = sl.toLowerCase().indexOf("pop file");
            if(indH2o >=0)
            {
                //get the gender and race;
                //these are used in processing the pop data files
            	genders.add(sl.substring(sl.indexOf(",") + 1, sl.lastIndexOf(",")).trim());
                races.add(sl.substring(sl.lastIndexOf(",")+ 1, sl.lastIndexOf("=")).trim());
               //get the population file
                id = sl.substring(sl.indexOf(is)+1,sl.length()).trim();
                String paf1 = "\\";
                int popIndex = (id.substring(0,id.indexOf(paf1)+1)).length();
                String firstPart = id.substring(0, popIndex); 
                String secondPart = id.substring(Math.max(id.indexOf(paf1), 0),id.length()); 
                // firstPart runs through the first backslash and secondPart starts at it, so that
                // backslash is doubled: "C:\d\f.txt" becomes "C:\\d\f.txt". A path without a
                // backslash ("/d/f.txt") is kept as it is.
                filename = "".concat(String.valueOf(String.valueOf(firstPart))).concat(String.valueOf(String.valueOf(secondPart)));
                popFiles.add(filename);
                numFiles++;
                popFileFound = true;
            }
        }
        if(popFileFound && indH2o<0)
            return true;
        else
            return false;
    }
    /**
     * Returns the shared static list itself, in control-file order, parallel to getRace and
     * popFiles.
     */
    public Vector getGender()
    {
        return genders;
    }
    public Vector getRace()
    {
        return races;
    }
    
}
