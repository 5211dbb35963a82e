package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;

import java.awt.Component;
import java.io.File;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Class for storing utilities used in Dave.
 *
 */
public class DaveUtils {
    
    /**
     * Value containing our data directory used by DAVE.
     */
    private static String daveDataDirName = null;

    /**
     * Returns the TRIMHOME directory or null. If TRIMHOME is set, this
     * returns the trimHome String. If TRIMHOME is not set, returns null and
     * puts up a warning message dialog. If TRIMHOME does not refer to a
     * directory, puts up a warning message dialog and still returns it.
     * @param parent the component that is the parent for any error message
     * dialogs.
     */
    public static String getTrimHomeDir(Component parent)  {
	// Read TRIMHOME env var. If not found give err msg and return null.
	// If found but no directory, err msg and return it
	String trimHome = System.getProperty("TRIMHOME");
	// TRIMHOME is read as a Java system property, such as -DTRIMHOME=..., not from the process
	// environment.
	if (trimHome == null) {
	    DefaultUserInteractor.get().notify(parent,
	    "TRIMHOME not set",
	    "The TRIMHOME variable is not set. "+
	    "Please set TRIMHOME before running DAVE. "+
	    "Note: The TRIMHOME directory should contain a doc subdirectory.",
	    		  JOptionPane.WARNING_MESSAGE);
	    return null;
	} 
	File f = new File(trimHome);
	if (!f.isDirectory()) {
	    DefaultUserInteractor.get().notify(parent,  "Invalid TRIMHOME",
	    "The TRIMHOME variable is set to a directory that does not exist: "+
	    trimHome,
	    		  JOptionPane.WARNING_MESSAGE);
	}
	return(trimHome);
    }
    



    /**
     * Returns the TRIMDATA directory or null. If TRIMDATA is set and
     * trimData refers to the TRIMDATA directory, this returns the trimData
     * String. If TRIMDATA is not set, uses the user's home directory
     * and puts up an information message dialog. If the directory does not
     * exist, it returns null and puts up an information message dialog.
     * 
     * @param parent The component that is the parent for any error 
     * message dialogs.
     * 
     * @return The TRIMDATA directory or null.
     */
    public static String getTrimDataDir(Component parent)  {
    	// Read TRIMDATA env var. If not found, give a msg and fall back to the
    	// user's home. If that is no directory, give a msg and return null.
    	String trimData = System.getProperty("TRIMDATA");
        // TRIMDATA is read as a Java system property, not from the process environment; a missing
        // value falls back to user.home.
        if (trimData == null) {
        	trimData   = System.getProperty("user.home");
            DefaultUserInteractor.get().notify(parent,  "TRIMDATA not set",
            		  "The TRIMDATA variable is not set. "
            		  + "Please set TRIMDATA before running DAVE. "
            		  + "Placing files in\n"
            		  + trimData,
            		  JOptionPane.INFORMATION_MESSAGE);
        } 
        File f = new File(trimData);
        if (!f.isDirectory()) {
            DefaultUserInteractor.get().notify(parent,  "Invalid TRIMDATA Directory",
            	"The TRIMDATA variable is set to a directory that does not exist: " +
            	trimData,
            	JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return(trimData);
    }

    /**
     * Get the name of the data directory used by DAVE, a "dave" directory
     * under the TRIM data directory. The name is computed once; if the
     * directory does not exist it is created.
     * <p>
     * Note: This may put up the dialogs of the getTrimDataDir method and/or
     * an "error making data directory" dialog.
     * 
     * @param parent The component that is the parent for any error 
     * message dialogs.
     * 
     * @return The dave data directory name.
     */
    public static String getDaveDataDir(Component parent) {
    	// The name is cached even when the directory could not be created, so later calls neither
    	// retry mkdir nor show the dialog again.
    	if (daveDataDirName == null) {
    		String dataDir = getTrimDataDir(parent);
    		daveDataDirName = dataDir + File.separator + "dave";
    		File   daveDataDir = new File(daveDataDirName);
    		if (!(daveDataDir.isDirectory())) {
    			// mkdir creates only the last level, so this fails when the TRIMDATA directory
    			// itself does not exist.
    			if (!(daveDataDir.mkdir())) {
    				DefaultUserInteractor.get().notify(parent, 
    					"Error making data directory", 
    					"Could not create DAVE Data Directory " + daveDataDirName, 
    					JOptionPane.WARNING_MESSAGE);
    			}
    		}
    	}
    	return daveDataDirName;
    }

    /**
     * Return the dave data directory to use to store output, mapconfig and history
     * files.
     * 
     * @param parent The component that is the parent for any error 
     * message dialogs.
     * @param lastOutputDir The most recently used output directory.
     * @return The most recently used output directory if it is not empty;
     * otherwise the directory into which DAVE stores user's data, which is
     * created if it does not exist.
     */
    public static String getOutputDirName(Component parent, String lastOutputDir) {
    	String outputDir = lastOutputDir;
    	// A non-empty last directory is returned as is, without checking that it exists.
    	if ((outputDir != null) && (outputDir.length() >= 1)) {
    		return outputDir;
    	}
    	
    	String dataDirName = getDaveDataDir(parent);
    	File   dataDir = new File(dataDirName);	
    	if (!dataDir.exists()) { 
    		boolean result = dataDir.mkdir();
    		if (!result) {
    			DefaultUserInteractor.get().notify(parent, "Error Creating DAVE Directory",
    					"The DAVE output directory could not be created: " + dataDir,
    					JOptionPane.WARNING_MESSAGE);
    		}
    	}
    	return dataDirName;
    }

    /**
     * Create a File name for output or mapconfig file. A file name consists of
     * the output directory, a prefix for the display option, the abbreviations
     * of the two key filters, optionally the name of the data dimension looped
     * over in the form ${name}, and the trailing digits of the current time in
     * milliseconds, followed by the extension.
     * @param parent The component that is the parent for any error 
     * message dialogs.
     * @param displayOption The analysis being used to display data.
     * @param dirName The most recently used output directory; if this is null
     * or a zero-length string, the DAVE data directory is used.
     * @param loopOverDim The data dimension to appear in the file name, or null.
     * @param keyFilter1 A string depending on the analysis that represents a filter that
     * will appear in the file name.  
     * @param keyFilter2 A string depending on the analysis that represents a filter that
     * will appear in the file name.
     * @param extension The extension that will appear in the file name (e.g., ".map", ".his", or ".pop")
     *  
     * @return The constructed file name.
     */
    public static String createAFileName(Component parent, String displayOption, String dirName, DataDimension loopOverDim, 
    		String keyFilter1, String keyFilter2, String extension){
    	String prefix = DaveConstants.getFilePrefix(displayOption);
        // Keeps the digits after the eighth, so a 13-digit millisecond count keeps its last 5
        // digits. The suffix therefore repeats every 100,000 ms.
        String timeString = (Long.toString(System.currentTimeMillis())).substring(8);  // trailing digits
        
        if (loopOverDim != null) {
        	return getOutputDirName(parent, dirName) + File.separator + prefix + "_" +
                DaveConstants.getAbbrev(keyFilter1) + "_" + DaveConstants.getAbbrev(keyFilter2) + "_${" + loopOverDim.getName() +
                "}_" + timeString + extension;
        } else {
        	return getOutputDirName(parent, dirName) + File.separator + prefix + "_" +
                DaveConstants.getAbbrev(keyFilter1) + "_" + DaveConstants.getAbbrev(keyFilter2) + "_" + timeString + extension;
        }
    }

    /**
     * Returns the String source with each instance of toReplace replaced with
     * instances of replacement.
     * @param source the String in which to replace
     * @param toReplace the text to be replaced
     * @param replacement the text to put in its place
     * @return the String with the replacements made
     */
     public static String findReplace(String source,
                                   String toReplace,
                                   String replacement) {
          if (source.indexOf(toReplace) > -1) {
               StringBuffer sb = new StringBuffer();
               int ix = -1;
               // toReplace must not be empty, since each pass cuts source past the match by its
               // length. The replacement is never rescanned, so for example findReplace("a.b",
               // ".", "..") gives "a..b".
               while ((ix = source.indexOf(toReplace)) >= 0) {
                    sb.append(source.substring(0, ix));
                    sb.append(replacement);
                    source = source.substring(ix + toReplace.length());
               }
               if (source.length() > 0) {
            	    sb.append(source);
               }
               return(sb.toString());
          } else {
               return(source);
          }
     }
     
     /**
      * Method that sets a String's extension if file is in the form "file.suffix" and should
      * have a fileExtension in form ".fileExtension.
      * 
      * @param fileName The file name.
      * @param extension The desired extension.
      * @return The filename with the correct extension.
      */
     public static String setFileExtension(String fileName, String extension) {
         if (fileName.endsWith(extension)) {
        	 return fileName;
         } else {
        	 // Assumes the current suffix is four characters including the dot, so fileName must
        	 // be at least four characters long. For example, "out.txt" with ".map" gives
        	 // "out.map".
        	 return new String(fileName.substring(0, fileName.length() - 4) +
        			 extension);
         }
     }
     
     /**
      * Method that returns a sorted vector with all the non duplicate 
      * elements in first and second.
      * 
      * @param first Input vector to sort.
      * @param second Input vector to sort.
      * 
      * @return Sorted vector without any duplicates, in the natural order
      * of the elements.
      */
     public static Vector sortedUnion(Vector first, Vector second){
     	// Elements of both vectors must be mutually Comparable and non-null. Duplicates within
     	// each vector and across the two are dropped.
     	TreeSet firstSet = new TreeSet(first);
     	TreeSet secondSet = new TreeSet(second);
     	firstSet.addAll(secondSet);
     	return new Vector(firstSet);    	
     }
     
     /**
      * Comparator that compares objects whose string forms are integers
      * numerically, those whose string forms are timestamps chronologically,
      * and otherwise objects of the same class by their natural order.
      * Other objects cause a ClassCastException.
      */
     public static Comparator comparator = new Comparator() {
    	    public boolean equals(Object o) {
    	      if (o.equals(this)) {
                return true;
             } else {
                return false;
             }
    	    }

    	    public int compare(Object o1, Object o2) {
    	    	// Integers are tried first, so "9" sorts before "10", whereas as plain strings
    	    	// "10" would come first.
    	    	try {
    	    		return Integer.valueOf(o1.toString()).compareTo(Integer.valueOf(o2.toString()));
    	    	} catch (NumberFormatException nfe) {
    	    		try {
    	    			return Timestamp.valueOf(o1.toString()).compareTo(Timestamp.valueOf(o2.toString()));
    	    		}catch (IllegalArgumentException iae) {
    	    			// A string that parses as an integer and one that does not both fail both
    	    			// parsers, so they fall back to String order.
    	    			if ((o1.getClass()).equals(o2.getClass()) && (o1 instanceof Comparable)) {
    	    				return ((Comparable)o1).compareTo(o2);
    	    			} else {
    	    				throw new ClassCastException("The objects to be compared either are not of the same " +
    	    				"class or are not instances of java.util.Comparable");
    	    			}
    	    		}
    	    	}
    	    }
    	};
   
 
	/**
	 * Replaces any ":" in the file name after the first two characters
	 * with "_", keeping a leading drive such as "C:".
	 * @param initialFile The name of the file.
	 */
	public static String cleanFileName(String initialFile) {
		// initialFile must have at least two characters. For example, "C:\a:b" becomes "C:\a_b".
		String prefix = initialFile.substring(0,2);
		String retn = initialFile.substring(2);
		retn = retn.replace(':', '_');
		return prefix.concat(retn);
	}

	   /**
     * Utility method to print the elapsed time for some action.
     * @param label For the elapsed time
     * @param startTime in milliseconds of the action to be timed
     * @param endTime in milliseconds of the action to be timed 
     * @return current time in milliseconds
     */
	public static long printElapsedTime( String label, long startTime, long endTime ) {
		// The difference is taken in long and printed as a double, so 1500 and 1000 print "500.0".
		double diffTime = endTime - startTime;
		System.out.print(label);
	    System.out.println( diffTime );
	    // Returns the current time rather than endTime, so the caller can use it as the start of
	    // the next timed step.
	    return System.currentTimeMillis();
	}



}
