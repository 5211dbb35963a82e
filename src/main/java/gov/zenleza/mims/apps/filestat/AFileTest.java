package gov.zenleza.mims.apps.filestat;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
* AFileTest.java - Unit tests for AFile, JAVAFile, etc.
*/

public class AFileTest extends TestCase {
    

	/**
	* filePaths - An array of file paths.
	*/
   protected String[] filePaths = null;
   
 
	/**
	* lineCountsExpected - An array of line counts we expect.
	*/
   protected int[] lineCountsExpected = null;
 
 
	/**
	* locCountsExpected - An array of loc counts we expect.
	*/
   protected int[] locCountsExpected = null;
  
 
	/**
	* methodCountsExpected - An array of methodCounts counts we expect.
	*/
   protected int[] methodCountsExpected = null;
      
	/**
	* allLineCountsExpected - Line count we expect over all files.
	*/
   protected int allLineCountsExpected = 0;
   
 
	/**
	* allLOCCountsExpected - Loc count we expect over all files.
	*/
   protected int allLOCCountsExpected = 0;
    
 
	/**
	* allMethodCountsExpected -  Method count we expect over all files.
	*/
   protected int allMethodCountsExpected = 0;
    
 
	/**
	* Constructor - Creates the test case class. 
	*
	* Each test reads files, computes the various statistics
	* and tests the actual results against expected values.
	*/
    public AFileTest(String name) {
        super(name);
    }


    /**
     * setUp - Run before each test is run. 
     * 
	 * Computes the full path to the file based on the user name 
	 * and directory path where the files are located.  You can 
	 * override the default setting of the system property by 
	 * using the -D option from the command line, for example:
	 * java -Duser.name=xxx ... 
	 *
	 * Computes the full path name to the three test files.
	 * Sets the expected file counts for each of the test files.
	 *
     * @return void
     * @param None.
     */
    public void setUp() {
        System.out.println("\nPerforming set up for test case \"" + getName() +
            '"' + " ... ");
            	 	
    	// user is used to build the path for the file.
    	String defaultUser = "admin";
    	String key = "user.name";
    	// The test files are found under a directory built from this property, so the tests pass
    	// only where those files exist.
    	String user = System.getProperty(key, defaultUser);
    	System.out.println("\nIn test \"" + getName() + '"' +
    	", the system property "  +
    							'"' + key + '"' +
    	"\nis used to build the path to the project directory." +
    	"\nYou can overide this value by:" +
    	"\n  java -Duser.name=xxx ..."); 
    	
    	String dir =
    		   "/env/proj/keda/" + user + "/kedaa/mcnc/util";
    	
    	
    	
    	int i = 0;
    	
    	// Enter the file paths for the three test files.
    	
    	String[] paths =  {
    		dir + "/TestCounterInterface.java",
    		dir + "/TestCounter.java",
    		dir + "/TestInnerObjects.java",
    	};


    	// Enter the line counts we expect to see for each file.
    	int[] lines =  {
    		6,
    		41,
    		42   // inner class file
    	};


    	// Enter the loc counts we expect to see for each file.
    	int[] loc =  {
    		4,
    		31,
    		30    // inner class file
    	};


    	// Enter the method counts we expect to see for each file.
    	int[] methodCounts =  {
    		0,    // interface
    		1,
    		5    // inner classes
    	};


        // The arrays below are filled index by index from paths. lines, loc and methodCounts must
        // list the files in the same order and hold at least paths.length entries; extra entries
        // are ignored.
        filePaths = new String[paths.length];
        lineCountsExpected = new int[paths.length];
       	locCountsExpected = new int[paths.length];
       	methodCountsExpected = new int[paths.length];
       	allLineCountsExpected = 0;
       	allLOCCountsExpected = 0;
       	allMethodCountsExpected = 0;
    	
        for (i=0; i<paths.length; i++) {
    	    filePaths[i] = paths[i];
    	    lineCountsExpected[i] = lines[i];
    	    locCountsExpected[i] = loc[i];
    	    methodCountsExpected[i] = methodCounts[i];
    	    
    	    // Totals are sums of the per-file values: 6+41+42=89 lines, 4+31+30=65 LOC and 0+1+5=6
    	    // methods. test2JAVAFile compares against these.
    	    allLineCountsExpected   += lines[i];
    	    allLOCCountsExpected    += loc[i];
    	    allMethodCountsExpected += methodCounts[i];
    	    
    	}
    	
	
    }

 	/** 
	 * tearDown - Run after each test is run. 
	 * 
	 * @return void
	 * @param None.
	 */
    public void tearDown() {
        System.out.println("\nPerforming tear down for test case \"" + getName() +
            '"' + " ... ");
    }


	/**
	* test1JAVAFile - Creates a JAVAFile object.  Compares the
	* the counts from the actual file with the expected counts
	* for the objects.
	*/
    public void test1JAVAFile() throws Exception {

    	int i;
    	
    	int fileCount = filePaths.length;

    	JAVAFile jf;
    	for (i=0; i<fileCount; i++) {
    		System.out.println("\nComputing stats for " + filePaths[i] + " ...");
    		
    		// The cast needs every path to end in .java. Any other extension gives an UnknownFile
    		// and a ClassCastException.
    		jf = (JAVAFile)AFile.createAFile(filePaths[i]);
    		
    		int actualLOC = jf.getLinesOfCode();
    		int actualMethodCount = jf.getMethodCount();
    		int actualTotalLines = jf.getTotalLines();

    		Assert.assertEquals(
              "LOC count for " + filePaths[i],     
              new Integer(locCountsExpected[i]),
              new Integer(actualLOC));

    		Assert.assertEquals(
              "Method count for " + filePaths[i],     
              new Integer(methodCountsExpected[i]),
              new Integer(actualMethodCount));

    		Assert.assertEquals(
              "Line count for " + filePaths[i],     
              new Integer(lineCountsExpected[i]),
              new Integer(actualTotalLines));
    	}
    	

    }
	
	
	/**
	* test2JAVAFile - Actually runs main. Compares
	* the counts from the actual file with the expected counts.
	*/
    public void test2JAVAFile() throws IOException {

    	
		// FileStats keeps its totals in static fields that main adds to and never resets. These
		// checks therefore hold only when main runs once per JVM with exactly these paths.
		FileStats.main(filePaths); // Go to main program
    		
    	int actualLOC = FileStats.linesOfCodeAllFiles;
    	int actualMethodCount = FileStats.methodCountAllFiles;
    	int actualTotalLines = FileStats.linesAllFiles;

    	Assert.assertEquals(
          "LOC count over all files: ",     
          new Integer(allLOCCountsExpected),
          new Integer(actualLOC));

    	Assert.assertEquals(
          "Method count over all files: ",     
          new Integer(allMethodCountsExpected),
          new Integer(actualMethodCount));

    	Assert.assertEquals(
          "Line count over all files: ",     
          new Integer(allLineCountsExpected),
          new Integer(actualTotalLines));

    }
   
    
	/**
	* test3JAVAFile - Actually runs a file that has a number of inner 
	* objects. Compares the counts for the file with a tally of all
	* the objects in the file.
	*/
    public void test3JAVAFile() throws IOException {

    	
    	JAVAFile jf;
		// Index 2 must stay the inner-objects file in setUp.
		jf = (JAVAFile)AFile.createAFile(filePaths[2]); // the file with inner objects
		ArrayList objectsInFile = jf.getObjectsInFile();
    	
		JAVAObject o;  // The inner object
		
		int loc = 0;
		int totalLines = 0;
		int methodCount = 0;

    	// JAVAFile builds its own totals by summing these same getters over its objects, so the
    	// sums must match exactly.
    	int numberObjects = objectsInFile.size();
		for(int i=0; i<numberObjects; i++) {

			o = (JAVAObject)objectsInFile.get(i);
			loc += o.getLinesOfCode();
			totalLines += o.getTotalLines();
			methodCount += o.getMethodCount();
			
		}
    	
		
    	int actualLOC = jf.getLinesOfCode();
    	int actualMethodCount = jf.getMethodCount();
    	int actualTotalLines = jf.getTotalLines();

    	Assert.assertEquals(
          "LOC counts for file " + jf.getFilePath(),     
          new Integer(loc),
          new Integer(actualLOC));

    	Assert.assertEquals(
          "Line counts for file " + jf.getFilePath(),     
          new Integer(totalLines),
          new Integer(actualTotalLines));

    	Assert.assertEquals(
          "Method counts for file " + jf.getFilePath(),     
          new Integer(methodCount),
          new Integer(actualMethodCount));

    }


    /**
     * Because the name does not start with "test", JUnit does not run this method. It is a manual
     * probe of the tokenizer settings used in AFile.removeCommentsAndQuotes.
     */
    static public void tostStreamTokenizer() throws IOException {
    	
		// These are the StreamTokenizer values of TT_WORD, TT_NUMBER, TT_EOL and TT_EOF.
		System.out.println("\nword: -3 number: -2  eol: 10 eof: -1");

		//
		// Some sample input for the tokenizer.
		//
		String text = "" +
			"123, +4.5, a, ab_de, " + '\n' +
			"b, cde, //hello from me \n" 
			+ " \"double quotes\", "
			+ "\n" 
			+ ", 's q', "
			+ "/* comment on \n"
			+ "  two lines */ second line \" "
			+ "\\\\\\\\\\\"  \"\\ \\ \"";

		System.out.println("\ntext: |" + text + "|");
		StringReader sr = new StringReader(text);
		StreamTokenizer st = new StreamTokenizer(sr);

		// Recognize C and C++ style comments.
		st.slashSlashComments(true);
		st.slashStarComments(true);
		st.eolIsSignificant(true); // Return eol as token

		// Mirrors AFile. Keep these settings in step so the probe prints the same tokens the
		// counter sees.
		st.ordinaryChar('/');

		st.wordChars('_', '_');

		int token;
		while ( (token = st.nextToken() ) != StreamTokenizer.TT_EOF) {
			System.out.println(token + " " + st.sval + " " + st.nval + " " + (char) token);
		}


    }
   
    
    
    
    

	public static TestSuite suite() {
		// The Class is loaded once by name and cached in testCaseClass for later calls.
		return new TestSuite(testCaseClass == null ? (testCaseClass = loadClass("gov.zenleza.mims.apps.filestat.AFileTest")) : testCaseClass);
	}

	static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException e)
		{
			// Rethrown as an unchecked error so suite() needs no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class testCaseClass;
    
}
