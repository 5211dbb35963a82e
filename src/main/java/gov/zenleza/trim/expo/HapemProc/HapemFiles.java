/*
 * Reads a plain key=value Control File and keeps its settings in package-visible fields that the
 * processor reads directly. readControlFile looks up each required key through processControl,
 * which reopens and rescans the whole file for every key. If any required key is missing, the
 * process exits with status 1. The loop then fills three parallel vectors with the entries
 * File[i], SAROAD[i] and CAS[i], for i from 1 up to the Number of Files value.
 */
package gov.zenleza.trim.expo.HapemProc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * HapemFiles reads the Control File. From the File can set and hold parameters 
 * and information that is reference rfom the ControlFile
 * 
 */

public class HapemFiles {
   	private String hapemPop;
   	private String [] hapemDat;

	/**
	 * These vectors are kept parallel: element i-1 of each one comes from the entry with index
	 * [i], so the same position always refers to the same HAPEM file.
	 */
	Vector VectorCAS = new Vector();
	Vector VectorFiles = new Vector();
	Vector VectorSaroad = new Vector();


	String Append, AppendChem, AppendArea;
	boolean isAppend, isAppendChem, isAppendArea;

	String InputDirectory;
	String PopulationFile;
	String NumberOfFiles;
	String MySQLDB;
	String ToxDB;
	String HapemInfoDB;  
	
	String myUsername;
	String myPassword;
    
   	public HapemFiles(String username, String password) {

		myUsername = username;
		myPassword = password;
	}

   	public void readControlFile(String ControlFile){

		Append = processControl("isAppend (Appending existing database)", ControlFile);
		if (Append == null) {
			System.err.println("Invalid Control File.  Missing: isAppend (Appending existing database)=");
			System.exit(1);
		}

		// Only the exact text "true", in any letter case, turns appending on. The value is not
		// trimmed, so "= true", with a leading space, gives false.
		if (Append.compareToIgnoreCase("true")==0){
			isAppend = true;
		}else{
			isAppend = false;
		}

		MySQLDB = processControl("Output Database Name", ControlFile);
		if (MySQLDB == null){
			System.err.println("Invalid Control File.  Missing: Output Database Name=");
			System.exit(1);
		}
	
		ToxDB =  processControl("Human Health Toxicity Database", ControlFile);
		if (ToxDB == null){
			System.err.println("Invalid Control File.  Missing: Human Health Toxicity Database=");
			System.exit(1);
		}

		HapemInfoDB = processControl("HAPEM Information Database", ControlFile);
		if (HapemInfoDB == null){
			System.err.println("Invalid Control File.  Missing: HAPEM Information Database=");
			System.exit(1);
		}

		NumberOfFiles = processControl("Number of Files", ControlFile);
		if (NumberOfFiles == null){
			System.err.println("Invalid Control File.  Missing: Number of Files=");
			System.exit(1);
		}

		String temp = null;
		// Number of Files must parse as an integer, or parseInt throws NumberFormatException. For
		// example, "Number of Files=2" reads File[1], SAROAD[1], CAS[1], then File[2], SAROAD[2],
		// CAS[2].
		for (int i=1; i<=java.lang.Integer.parseInt(NumberOfFiles); i++)	{
			temp = processControl("File["+ i + "]", ControlFile);
			if (temp== null) {
				System.err.println("Invalid Control File.  Missing: Files["+i+"]");
				System.exit(1);
			}
			else {  VectorFiles.add(temp);		}

			temp = processControl("SAROAD["+ i + "]", ControlFile);
			if (temp== null) {
				System.err.println("Invalid Control File.  Missing: SAROAD["+i+"]");
				System.exit(1);
			}
			else { VectorSaroad.add(temp);	}

			temp = processControl("CAS["+ i + "]", ControlFile);
			if (temp== null) {
				System.err.println("Invalid Control File.  Missing: CAS["+i+"]");
				System.exit(1);
			}
			else {	VectorCAS.add(temp);	}

		}
     }


     public String getHapemInfoDB(){ return HapemInfoDB;  }

	private String processControl(String keyWords, String ControlFile)
    {
		BufferedReader reader = null;
		try {
			reader =  new BufferedReader(new FileReader(ControlFile));
		}catch (IOException e){
			System.err.println("File Not Found or Error occured while reading " + ControlFile);
		}

        int len=0;
	String line = null;
        int psn=0;

        // pass over the leading short lines and the first line that is not short
        do {
		try {
			line = reader.readLine();
		}catch (IOException e) {
			System.err.println("Error occured while reading " + ControlFile);
		}
                if (line !=null){
                        len = line.length();
                }else{
                        System.err.println("Invalid Input File: " + ControlFile);
                        System.exit(1);
                }
                // The loop stops on the first line that has at least two characters or an '='
                // after position 0. That line is consumed and never compared, so a key placed on
                // it is never found.
                psn = line.indexOf("=");
        } while ((len <2) && (psn <=0));
        do {
		try { 
			line = reader.readLine();
		}catch (IOException e) {
			System.err.println("Error occured while reading ControlFile");
		}

                if (line !=null){
			len =line.length();
			psn = line.indexOf("=");
			// A line ending in '=' stops the program even if its key is not the one requested, so
			// any empty value breaks every later lookup.
			if ((psn > 0) && (psn == len -1)){
				System.err.println("Control File Error: Value is missing from right hand side of equal sign (=) ");
				System.exit(1);
			}

			// Keys are trimmed and compared without regard to case. "Number of Files=3" splits at
			// position 15 and returns "3".
			if ((psn > 0) && (line.substring(0, psn).trim().compareToIgnoreCase(keyWords.trim())==0)){
				return (line.substring(psn+1));
			}
		} //end of if
       } while (line != null);  //end of while
       return null;
    }
}
