/*
 * JUnit 3 tests that run EnableDebug.main with crafted command lines and check the static fields
 * EnableDebug.exitStatus and totalBlocksEnabled after each call. setUp prepares a read-only
 * directory and an unreadable file in the working directory, and the error tests point -output or
 * the input list at them. Error cases expect main either to return after setting exitStatus (no
 * arguments, -help) or to throw IllegalArgumentException after setting it. Success cases compare
 * block counts for various -debug and -assert tag lists and compare output and input file sizes.
 * suite() builds the suite reflectively for RunTest-style runners.
 */
package gov.zenleza.mims.apps.preprocessor;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class EnableDebugTest extends TestCase{
	/**
	 * The name is the test method JUnit 3 runs for this instance, and getName() prints it in setUp
	 * and tearDown.
	 */
	public EnableDebugTest(String name){
		super(name);
	}

	/**
	 * Runs before every test. It creates no_write_dir and no_read_file.java, marks the directory
	 * read-only and the file unreadable, and leaves them in place for later runs.
	 */
	public void setUp(){
	
		System.out.println("\nPerforming set up for test case "+
	      "\""+this.getName()+'"'+" ... ");
		

			// Both fixtures stay on disk between runs, so each step has to tolerate finding them
			// already there.
			try{			
				//create a directory with no write access	
				String noWriteDirName = "no_write_dir";
				File noWriteFile = new File(noWriteDirName);
				// mkdir runs only when the path is absent, but setReadOnly below runs every time,
				// so a directory left writable is locked again.
				if(!noWriteFile.exists()){
					String message = new StringBuffer().append("\nMaking directory ").
					append(noWriteDirName).
					append("\n").toString();
					System.out.println(message);
					noWriteFile.mkdir();
				}				
				// testCannotMakeDir and testCannotWriteToDir need this read-only flag, and
				// testCannotReadDirFile reuses the directory as a non-file input.
				noWriteFile.setReadOnly();						
				//create a file with no read access
				File noReadFile = new File("no_read_file.java"); 
				// createNewFile returns false rather than throwing when the file already exists,
				// so a second run still reaches setReadable.
				noReadFile.createNewFile();
				// testCannotReadFile depends on this file existing but being unreadable.
				noReadFile.setReadable(false);						
			}
			catch(IOException e){
				// A failed set-up is only printed and the test still runs, so a later assertion on
				// CannotReadFileError or a directory error may fail for this reason.
				System.out.println("\n\n### setupFailed\n");
			}
		
	}

	 /**
	  * Nothing is deleted here, which is why setUp must cope with leftover fixtures.
	  */
	 public void tearDown() {
	    System.out.println("\nPerforming tear down  for test case "+
	      "\""+this.getName()+'"'+" ... ");
	    
	 }

	/**
	 *
	 * @throws Exception
	 */
	public void testNoArguments() throws Exception{
		// An empty array is the no-arguments case, and main is expected to return normally rather
		// than throw.
		String[] comLineArgs = new String[0];
		try{
			EnableDebug.main(comLineArgs);
			// The status is read from a static field, so it reflects only the most recent call to
			// main.
			Assert.assertEquals("\nDid not detect the no arguments error.\n",
			"NoArgumentsError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testNoArguments()
	
	/**
	 *
	 * @throws Exception
	 */
	public void testHelpQualifier() throws Exception{
		String[] comLineArgs = new String[1];
		comLineArgs[0]="-help";
		try{
			EnableDebug.main(comLineArgs);
			Assert.assertEquals("\nThe -help qualifier was not detected on the command line."+
				"\n", "RequestsHelp", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testHelpQualifier()

	/**
	 *
	 * @throws Exception
	 */
	public void testQualifierWithoutValue() throws Exception{
		String[] comLineArgs = new String[1];
		//last qualifier has no value
		comLineArgs[0]="-debug";		
		// Assert.fail throws AssertionFailedError, an Error, so the catch blocks below do not
		// swallow it and a missing exception still fails the test.
		String message = "\nDid not detect exception: last qualifier missing a value.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			// Printing the message shows the diagnostic main produced alongside the status being
			// checked.
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"QualifierMissingValueError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			// Any exception other than IllegalArgumentException is printed and rethrown, so JUnit
			// reports it as an error, not a failure.
			e.printStackTrace();
			throw e;
		}
	}//testQualifierWithoutValue()

/**
	 *
	 * @throws Exception
	 */
	public void testUnknownQualifier() throws Exception{
		// Arguments carry surrounding spaces, so this case and the later ones rely on main
		// ignoring that padding: " -debugg " must be read as the misspelled qualifier -debugg.
		String[] comLineArgs = {" -debugg "," all "};
		String message = "\nDid not detect exception: unknown qualifier.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"UnknownQualifierError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testUnknownQualifier()

/**
	 *
	 * @throws Exception
	 */
	public void testTagStartsWithMinus() throws Exception{
		// After trimming, the tag is "-all", which main must reject as a tag rather than treat as
		// the next qualifier.
		String[] comLineArgs = {" -debug "," -all "};
		String message = "\nDid not detect exception: tag starts with - error.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"TagStartsWith-Error", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testTagStartsWithMinus()
	
	/**
	 *
	 * @throws Exception
	 */
	public void testAllTagNotOnlyTag() throws Exception{
		// The comma-separated value shows that several tags can share one -debug, and "all" must
		// then stand alone.
		String[] comLineArgs = {" -debug "," all, debug1 "};
		String message = "\nDid not detect exception: all tag not the only tag.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"AllTagNotOnlyTagError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testAllTagNotOnlyTag()

	/**
	 *
	 * @throws Exception
	 */
	public void testNoneTagNotOnlyTag() throws Exception{
		String[] comLineArgs = {" -debug "," none, debug1 "};
		String message = "\nDid not detect exception: none tag not the only tag.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"NoneTagNotOnlyTagError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testNoneTagNotOnlyTag()
	

	/**
	 *
	 * @throws Exception
	 */
	public void testCannotMakeDir() throws Exception{
		// The target "no_write_dir/debug" sits inside the read-only directory from setUp, so
		// creating it is expected to fail.
		String[] comLineArgs = {" -output ", 
				new StringBuffer().append(" no_write_dir").append(File.separatorChar).
				append("debug").toString()};
		String message = "\nDid not detect exception: Unable to make output directory.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"CannotMakeOutputDirError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testCannotMakeDir()

	/**
	 *
	 * @throws Exception
	 */
	public void testCannotWriteToDir() throws Exception{
		// This time the output is the read-only directory itself, which exists but cannot be
		// written.
		String[] comLineArgs = {" -output ", " no_write_dir"};
		String message = "\nDid not detect exception: Unable to write to output directory.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"CannotWriteToDirError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testCannotWriteToDir()

	/**
	 *
	 * @throws Exception
	 */
	public void testNoInputFiles() throws Exception{
		// A valid output directory with no file names after it leaves main nothing to process.
		String[] comLineArgs = {" -output "," debug "};
		String message = "\nDid not detect exception: No input files.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"NoInputFilesError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testNoInputFiles()
	
	/**
	 *
	 * @throws Exception
	 */
	public void testFileNotFound() throws Exception{
		// The first input exists and the second does not, so the error has to be detected on a
		// file after a good one.
		String[] comLineArgs = {" -output ", " debug ", " EnableDebugTest1.java   ", 
				" file_not_found.java  "};
		String message = "\nDid not detect exception: File not found.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"FileNotFoundError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testFileNotFound()
	
	/**
	 *
	 * @throws Exception
	 */
	public void testCannotReadFile() throws Exception{
		String[] comLineArgs = {" -output ", " debug ", " EnableDebugTest1.java   ", 
				" no_read_file.java  "};
		String message = "\nDid not detect exception: Cannot read file.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"CannotReadFileError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testCannotReadFile()

	/**
	 *
	 * @throws Exception
	 */
	public void testCannotReadDirFile() throws Exception{
		// no_write_dir exists, so this checks that a directory given as an input is rejected,
		// separately from a missing or unreadable file.
		String[] comLineArgs = {" -output ", " debug ", " no_write_dir "};
		String message = "\nDid not detect exception: Cannot read a directory as a file.\n";
		try{
			EnableDebug.main(comLineArgs);
			Assert.fail(message);
		}
		catch(IllegalArgumentException iae){
			System.out.println(iae.getMessage());
			Assert.assertEquals(message,
			"InputFileCannotBeDirError", EnableDebug.exitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testCannotReadDirFile()
	

	/**
	 *
	 * @throws Exception
	 */
	public void testEnableBlocks() throws Exception{
		// Every call processes the same EnableDebugTest1.java, so the expected counts depend on
		// the tagged blocks in that file.
		try{
			
			//test all option for debug and assert statements
			String[] comLineArgs = {" -debug "," all "," -assert "," all "," EnableDebugTest1.java "};
			EnableDebug.main(comLineArgs);
			Assert.assertEquals("\nWrong totalBlocks count: -debug all -assert all\n", 
				new Integer(6), 
				new Integer(EnableDebug.totalBlocksEnabled));

			//test none option for debug and assert statements
			String[] comLineArgs1 = {" -debug "," none "," -assert "," none "," EnableDebugTest1.java "};
			// Expecting 0 straight after a run that reported 6 means each call to main must reset
			// totalBlocksEnabled rather than add to it.
			EnableDebug.main(comLineArgs1);
			Assert.assertEquals("\nWrong totalBlocks count: -debug none -assert none\n", 
				new Integer(0), 
				new Integer(EnableDebug.totalBlocksEnabled));
			
			//test multiple debug and assert statements
			String[] comLineArgs2 = {" -debug "," debug_tag1 "," -debug "," debug_tag2 ",
				" -assert "," assert_tag1 "," -assert "," assert_tag2 ", " EnableDebugTest1.java "};
			// Repeating -debug and -assert qualifiers must give the same 6 as "all", and so must
			// the comma-joined form in the next call.
			EnableDebug.main(comLineArgs2);
			Assert.assertEquals("\nWrong totalBlocks count: -debug d1 -debug d2 -assert a1 -assert a2\n", 
				new Integer(6), 
				new Integer(EnableDebug.totalBlocksEnabled));
			
			//test one debug and assert statement with multiple tags	
			String[] comLineArgs3 = {" -debug "," debug_tag1, debug_tag2 ", " -assert ", 
				" assert_tag1, assert_tag2 ", " EnableDebugTest1.java "};
			EnableDebug.main(comLineArgs3);
			Assert.assertEquals("\nWrong totalBlocks count: -debug d1, d2 -assert a1, a2\n", 
				new Integer(6), 
				new Integer(EnableDebug.totalBlocksEnabled));
				
			String[] comLineArgs4 = {" -debug "," debug_tag1, debug_tag3 ", " -assert ", 
				" assert_tag1, assert_tag3 ", " EnableDebugTest1.java "};
			// Replacing tag2 with tag3 lowers the count from 6 to 2, so tag choice, not just
			// qualifier count, drives the total.
			EnableDebug.main(comLineArgs4);
			Assert.assertEquals("\nWrong totalBlocks count: -debug d1, d3 -assert a1, a3\n", 
				new Integer(2), 
				new Integer(EnableDebug.totalBlocksEnabled));
				
			//test multiple input files
			String[] comLineArgs5 = {" -debug "," debug_tag1, debug_tag3 ", "  EnableDebugTest1.java   ", 
				"  EnableDebugTest1.java  "};
			// With only debug tags and the file listed twice the expected total is still 2, so
			// this count is not doubled by the repeated file.
			EnableDebug.main(comLineArgs5);
			Assert.assertEquals("\nWrong totalBlocks count: -debug d1, d3 f1 f2\n", 
				new Integer(2), 
				new Integer(EnableDebug.totalBlocksEnabled));
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testEnableBlocks()
	
	/**
	 *
	 * @throws Exception
	 */
	public void testFileSizes() throws Exception{
		// With every block disabled the output is expected to be exactly as long as the input,
		// which the length comparison below checks.
		try{
			
			//test comment blocks are removed by testing file size
			String[] comLineArgs = {" -debug "," none "," -assert "," none ","  -output   ",
			"  debug2  ", "  EnableDebugTest1.java "};
			EnableDebug.main(comLineArgs);
			//test file size
			File inputFile = new File("EnableDebugTest1.java");
			// The output lands in debug2 under the input's own file name.
			String path = new StringBuffer().append("debug2").append(File.separatorChar).
				append("EnableDebugTest1.java").toString();
			File outputFile = new File(path);
			// length() returns 0 for a missing file, so a missing output shows up as a size
			// mismatch, not an exception.
			int inputFileLen = (int) inputFile.length();
			int outputFileLen = (int) outputFile.length();
			Assert.assertEquals("\nInput file size not same as output file size.\n", 
				new Integer(inputFileLen),  
				new Integer(outputFileLen)
				);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//testFileSizes()
	
	/**
	 * Referring to the class through a name string and a cached static field produces the same
	 * suite as passing EnableDebugTest.class directly.
	 */
	public static junit.framework.TestSuite suite() {
      TestSuite suite= new TestSuite();
      suite.addTest(new TestSuite(enableDebugTestClass == null ?
         enableDebugTestClass =
            classForName("gov.zenleza.mims.apps.preprocessor.EnableDebugTest") : 
               enableDebugTestClass));
      return suite;
   }//suite()
	
	static Class enableDebugTestClass;
	/**
	 * ClassNotFoundException is turned into the unchecked NoClassDefFoundError so suite() need not
	 * declare a checked exception.
	 */
	static Class classForName(String string) {
	      try {
	         return Class.forName(string);
	      } catch (ClassNotFoundException e) {
	         throw new NoClassDefFoundError(e.getMessage());
	      }
   }//classForName(String string)
}//EnableDebugTest()
