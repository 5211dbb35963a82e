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

    public void readPopFiles(String popCntlFile)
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
     * than ten characters without "pop file". Shorter lines never end processing because popFileIndex
     * stays 0 for them.
     */
    public static boolean processControlLine(String line)
    {   
    	String popFilePath = "";
    	String equalsSign = "=";
        int popFileIndex = 0;
        if(null==line)
            return true;
        if(line.length() > 10)
        {
            // A control line reads "... pop file, <gender>, <race> = <path>". The gender lies
            // between the first and last comma, the race between the last comma and the last "=",
            // and the path follows the first "=". The match is case-insensitive.
            popFileIndex = line.toLowerCase().indexOf("pop file");
            if(popFileIndex >=0)
            {
                //get the gender and race;
                //these are used in processing the pop data files
            	genders.add(line.substring(line.indexOf(",") + 1, line.lastIndexOf(",")).trim());
                races.add(line.substring(line.lastIndexOf(",")+ 1, line.lastIndexOf("=")).trim());
               //get the population file
                popFilePath = line.substring(line.indexOf(equalsSign)+1,line.length()).trim();
                String backslash = "\\";
                int popIndex = (popFilePath.substring(0,popFilePath.indexOf(backslash)+1)).length();
                String firstPart = popFilePath.substring(0, popIndex); 
                String secondPart = popFilePath.substring(Math.max(popFilePath.indexOf(backslash), 0),popFilePath.length()); 
                // firstPart runs through the first backslash and secondPart starts at it, so that
                // backslash is doubled: "C:\d\f.txt" becomes "C:\\d\f.txt". A path without a
                // backslash ("/d/f.txt") is kept as it is.
                filename = firstPart.concat(secondPart);
                popFiles.add(filename);
                numFiles++;
                popFileFound = true;
            }
        }
        if(popFileFound && popFileIndex<0)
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
