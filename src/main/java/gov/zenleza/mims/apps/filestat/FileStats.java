package gov.zenleza.mims.apps.filestat;

import java.util.ArrayList;

/**
* FileStats - 
*
* Usage: java FileStats <file1> ...
* 
* 1) Lines are defined as end of line characters 
*    (Return and/or Line Feed or combination).
* 2) A line - It either has a single char or is 
*             not all blanks and not all comments.
* 3) Use java.io.StreamTokenizer to remove comments.
*/
public class FileStats {

   /**
    * These are running totals over all objects. main adds to them and never resets them, so a
    * second call in one JVM continues from the earlier values.
    */
   public static int linesAllFiles = 0;
   public static int linesOfCommentsAllFiles = 0;
   public static int linesOfCodeAllFiles = 0;
   public static int methodCountAllFiles = 0;
      

	 /**
	 * main - Main is called from the command line.
	 *        Prints the statistics for each object in the given files.
	 *
	 * @return void
	 * @param String[] args the paths of the files.
	 */
	 public static void main(String[] args) {
   
  	   int i = 0;
  	 	
		 String fileName = "";
		 String language = "unknown";
		   
       int lines = 0;
       int loc = 0;
       int methodCount = 0;

       Object o = null;
       
	 	 
		 // With no arguments only the usage line is printed, and the totals are left unchanged.
		 if (args.length <= 0) {
		    System.out.println("\nUsage: FileStats < file1 > ...");
		 	  return;
		 }
		 
		 // Create file objects for each of the paths in args.
		 
		 int numberFiles = args.length;
		 Object[] files = new Object[numberFiles];
		 
		 for(i=0; i<numberFiles; i++) {
		 	
		    System.out.println("\nComputing stats for " + args[i] + " ...");
		 	
		    // this is a polymorphic method call
		 	files[i] = AFile.createAFile(args[i]);
		 
		 }
		 
    
		 // Print the header
   
		 StringBuffer sb = blankFill(80);
       String s = "";
		 int firstCol = 0;
		 int lastCol = 0;
		 
		 sb.setLength(80);
		 
		 s = "Filename";
		 // insert shifts the blanks right instead of overwriting them. Text lands at the column
		 // given as long as each earlier piece ends before the next column; the buffer simply
		 // grows past 80.
		 sb.insert(0,s);
		 s = "Language";
		 sb.insert(31,s);
       String s1 = "Line(1)";
       // Right aligned, so "Line(1)" ends at column 49, directly above the line counts.
       alignStrRight(sb, 50, s1);
       String s2 = "LOC(2)";
       alignStrRight(sb, 60, s2);
       s = "Method";
       alignStrRight(sb, 70, s);
    
       // trim drops the trailing padding left by the inserts.
       System.out.println("\n" + sb.toString().trim());
    
    
		 sb = blankFill(80);
		 alignStrRight(sb, 50, "Count");
		 alignStrRight(sb, 60, "Count");
		 alignStrRight(sb, 70, "Count");
       System.out.println(sb.toString());


    ArrayList objectsInFile = null;

    String objectName = "";

    int totalLines = 0;

    JAVAObject jo;
       
    int numObjects = 0;

		for(i=0; i<numberFiles; i++) {
		 	
		   AFile af = (AFile)files[i];        
       language = af.getLanguage();
       objectsInFile = af.getObjectsInFile();
       
       // Every entry is cast to JAVAObject, so the list may hold nothing else.
       for (int j=0; j<objectsInFile.size(); j++) {
       	
       	numObjects++;
       	
       	jo = (JAVAObject)objectsInFile.get(j);
       	
       	objectName = jo.getObjectName();
       	totalLines = jo.getTotalLines(); 

       	loc = jo.getLinesOfCode();
       	methodCount = jo.getMethodCount();
       	
       	sb = blankFill(80);
       	s = objectName;
    	   
       	// Columns: object name from 0 to 30, language from 31,
       	// line, loc and method counts right aligned at 50, 60 and 70.
	 
		 	firstCol = 0;
       	lastCol  = 30;
       	int l = s.length();
    	   
       	// Names are cut to 30 chars so they end before the language column at 31. A longer name
       	// would push the language and the counts out of their columns.
       	if (l > lastCol) {
       		l = lastCol;
       	} else {
       		l = s.length();
       	}
    	   
       	sb.insert(0,s.substring(0,l));
	 
			firstCol = 31;
			sb.insert(firstCol,language);
	    
			alignIntRight(sb, 50, totalLines);  

			alignIntRight(sb, 60, loc); 
         
			alignIntRight(sb, 70, methodCount);  

       	System.out.println(sb.toString().trim());

		   linesAllFiles += totalLines;
		   linesOfCodeAllFiles += loc;
		   methodCountAllFiles += methodCount;

      
       } // end of for j loop
		 
		 }

    	// Print Totals
		sb = blankFill(80);
		
		s = "Totals from " + numberFiles + " files and " + 
                           numObjects      +  " objects: ";
		sb.insert(0,s);
       alignIntRight(sb, 50, linesAllFiles);
       alignIntRight(sb, 60, linesOfCodeAllFiles);
       alignIntRight(sb, 70, methodCountAllFiles);

	  	 System.out.println("\n" + sb.toString().trim());


	  	// Footnotes.
		 System.out.println(
			"\n" +
      "(1) - The Line Count does not include blank lines or " +
			"\n      lines containing only a comment." +
			"\n" +
			"(2) - Multiple variables on a single assignment statement " + 
			"\n      are counted as one line of code."
			);



	}

 
 /**
 * blankFill -   Via a StringBuffer, creates a blank string of 
 *               length n.
 *
 * @return StringBuffer
 * @param int n.
 */
 private static StringBuffer blankFill(int n) {

		StringBuffer sb = new StringBuffer(n);
		for (int i=0; i<n; i++) {
			sb.append(' ');
		}

		return sb;

 } 
 
 
 /**
 * alignIntRight - Aligns an integer right in a StringBuffer,
 *                 ending before column col.
 *
 * @return void
 * @param StringBuffer sb, int col, int n 
 */
 private static void alignIntRight(StringBuffer sb, int col, int n) {

		// Example: n=123 and col=50 insert at 47, so the digits fill columns 47 to 49. More digits
		// than col would give a negative index and an exception.
		String s = new Integer(n).toString();
		sb.insert(col - s.length(), s);
		return;

 } 
 

 /**
 * alignStrRight - Aligns a string right in a StringBuffer,
 *                 ending before column col.
 *
 * @return void
 * @param StringBuffer sb, int col, String s 
 */
 private static void alignStrRight(StringBuffer sb, int col, String s) {

		sb.insert(col - s.length(), s);
		return;

 } 
 


}
