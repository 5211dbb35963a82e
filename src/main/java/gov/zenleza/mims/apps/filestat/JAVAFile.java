package gov.zenleza.mims.apps.filestat;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
* JAVAFile - Contains and counts java objects.
*/
public class JAVAFile  extends AFile {

	/**
	* Constructor - Creates a JAVAFile object, extracts its
	* objects and sums their statistics.
	*/
	public JAVAFile(String filePath, String extension) {

		// The superclass reads the file and sets fileText. extractObjects below depends on that
		// text, so this call must come first.
		super(filePath, extension, true, JAVA);
		objectsInFile = extractObjects();
		// The file totals are the sums over the objects, not the result of computeLOC.
		// objectsInFile has to be assigned before this call.
		computeStats();

	}

/**
	* computeStats - Sums the statistics of all objects in the file.
	*/
	private void computeStats() {

		int i;

		// Reset first, so a repeated call does not add to earlier totals.
		linesOfComments = 0;
		linesOfCode     = 0;
		totalLines      = 0;
		methodCount     = 0;

		Object o = null;
		
		for(i=0; i<objectsInFile.size(); i++) {

			JAVAObject jo = (JAVAObject)objectsInFile.get(i);
			linesOfComments += jo.getLinesOfComments();
			linesOfCode     += jo.getLinesOfCode();
			totalLines      += jo.getTotalLines();
			methodCount     += jo.getMethodCount();

		}


	}


   /**
    * computeLOC - Reads the file line by line and counts the
    * non-blank lines, the lines of code and the lines of comments.
    */
	public void computeLOC() {

		int commentFlag = 0;     // 1 if rest of line is a "//" comment
		int commentFlag2 = 0;    // 1 if inside a "/*" comment
		                         
		int codeLineFlag = 0;
		 
		int linesComments = 0;  // the line is a comment.
		int linesCode = 0;      // the line contains code.
		int totalLines = 0;

	
		String line = "";
		String blankLine = "";
		String s = "";

		StringTokenizer st = null;
		StringTokenizer line_st = null;
		StringTokenizer comment_st = null;

		// A token starting with one of these counts as a line of code.
		String[] keywords = {"switch", "if", "else", "while", "class", "case",
			"default", "interface", "try", "catch", "finally"};

		String semicolon = ";";
		// Starts as ";" so that a ";" which is the first token of the file is not counted.
		String lastToken = semicolon;

		int tokenLength = 0;
		String first2 = "";
		String last2 = "";

		String firstTwoCharsOfComment = "//";
		String firstTwoCharsOfBlockComment  = "/*";
		String lastTwoCharsOfBlockComment  = "*/";

		boolean currentToken;
		boolean previousToken;

		BufferedReader fileReader = getFileReader();
		
		try {
			while ((line=fileReader.readLine()) != null) {
		
				// Only blank or whitespace-only lines are skipped. Every other line, comment-only
				// lines included, adds to totalLines.
				if (line.trim().equals(blankLine)) continue;
				
				totalLines++;  // count non-blank lines

				// Pass 1 - Get tokens by ";"

				st = new StringTokenizer(line, ";", true);
				// Returning ";" as a token lets each statement end count even without spaces
				// around it, as in "a=1;b=2;".
				while (st.hasMoreTokens()) {

					s = st.nextToken();
		
					// Pass 2 - Get tokens by " " white space.
					line_st = new StringTokenizer(s);
					
					while (line_st.hasMoreTokens()) {

						s = line_st.nextToken();
			
						tokenLength = s.length();
						first2 = "";
						last2 = ""; // else stale data
						if (tokenLength > 1) {
							first2 = s.substring(0,2);
							last2 = s.substring(tokenLength-2,tokenLength); 
						}
						
			
						if (first2.equals(firstTwoCharsOfComment)) {
							commentFlag = 1;
		    				continue;
		    			}
						
						if (first2.equals(firstTwoCharsOfBlockComment)) {
							commentFlag2 = 1;
							if (tokenLength > 3 && last2.equals(lastTwoCharsOfBlockComment)) {
								commentFlag2 = 0;
								linesComments++;
							}
		    				continue;
		    			}
						
						if (last2.equals(lastTwoCharsOfBlockComment)) {
							commentFlag2 = 0;
							linesComments++;
		    				continue;
		    			}
			
						if (commentFlag==1 || commentFlag2==1 ) continue;
			
						// Skip a ";" that follows another ";".
			
						currentToken = (s.equals(semicolon));
						// Comment tokens never reach this point, so they do not change lastToken.
						previousToken = (lastToken.equals(semicolon));
						lastToken = s;  // update
			
						// Example: "for(;;)" splits into "for(", ";", ";" and ")", which adds one
						// line of code, not two.
						if (currentToken && previousToken) continue;
			
						//
						// Process the current token.
						//
			
						if (s.equals(semicolon)) { // Is ";"?
							linesCode++; // Yes
							continue;
			    		}
				
						for (int i=0; i<keywords.length; i++) {
	
							// This is a prefix match, so "iffy" or "classes" also counts, and "}
							// else {" adds one.
							if ( s.startsWith(keywords[i]) ) {
								linesCode++; // Yes
							}

						}
			

			  		} // End of while line_st

	  			 } // end of while st

				if (commentFlag != 0) {
					commentFlag = 0;
					linesComments++;  
				}

			  } // end of while
	
			} catch (IOException e) {
				// Error handler - print an error message and reset the tally.
				System.out.println(
				  "\nError: Error reading file at line " + totalLines + " ." +
				  "\n  " + getFilePath());
				System.out.println("\n" + e.toString());
				// After a read error, zeros are stored for all three counts.
				linesComments = 0;
				linesCode     = 0;
				totalLines    = 0;
			}

			try {
				// Closes the reader opened by the AFile constructor; a failure to close is
				// ignored.
				fileReader.close();
			} catch (IOException e) {
				// ignored
			}


			setLinesOfCode(linesCode);
			setLinesOfComments(linesComments);
			setTotalLines(totalLines);
			


	} // end of computeLOC


	/**
	* isJAVASource - Determines if the extension is valid for a JAVA file.
	*/
	public static boolean isJAVASource(String extension) {

		// Case-insensitive, so ".java", ".Java" and ".JAVA" all match.
		if (extension.equalsIgnoreCase(JAVA_EXTENSION)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * extractObjects - Finds the top level brace blocks in the file
	 * text and collects all objects within them.
	 */
	private ArrayList extractObjects() {

		int startSearch = 0;
		int openBrace = 0;
		int closeBrace = 0;
		int endOfText = fileText.length();
		
		ArrayList objectsInFile = new ArrayList(100);	
		JAVAObject jo = null;
		// Stays null here, so every block found is given no parent.
		JAVAObject parentObject = null;

		// Look for top level objects.
		while (true) {
			openBrace = findOpenBrace(fileText, startSearch, endOfText);
			if (openBrace == -1) break;
			// Searching from just past the open brace with a zero count returns the brace that
			// balances it.
			closeBrace = findCloseBrace(fileText, openBrace + 1, endOfText);
			// An unmatched open brace ends the search; that block and anything after it are not
			// collected.
			if (closeBrace == -1) break;

			// startSearch is the end of the previous block, so the text from there to openBrace,
			// which holds the declaration, is passed along with the braces.
			ArrayList al = (new JAVAObject(
				fileText, parentObject, startSearch, openBrace, closeBrace)
			    ).getAllObjects();

			for (int i=0; i<al.size(); i++) {
				objectsInFile.add(al.get(i));
			}
			
			startSearch = closeBrace + 1;
		}

		objectsInFile.trimToSize();

		return objectsInFile;

	}

	
	/**
	* findOpenBrace - Searches for the next open brace, 
	* starting at the firstChar in the fileText
	* StringBuffer.  Returns the position index of the 
	* open brace.  Returns -1 if the search is unsuccessful.
	*/
	public static int findOpenBrace(
		StringBuffer fileText, int firstChar, int endOfText) {

		char c = '\0';
		char openBrace   = '{';
		
		int i = firstChar;
		try {
			// If firstChar is at or past endOfText, the loop never runs and -1 is returned.
			while (i < endOfText) {

				// i is already past c when the loop breaks, so the brace sits at i-1.
				c = fileText.charAt(i++);

				if (c == openBrace) break;

			}

		} catch (StringIndexOutOfBoundsException e) {
			System.out.println("\n"  + e.toString()); 
			System.out.println(
			  "\nError: Did not find open brace:" +
			  "\n  startOffset: " + firstChar +
			  "\n  endOffset: " + endOfText); 	  
			return -1;
			
		}

		// The end of the text was reached without an open brace.
		if (c != openBrace) return -1;

		return i-1;

	}  // end of findOpenBrace

	
	/**
	* findCloseBrace - Searches for the next close brace, 
	* starting at the firstChar in the fileText
	* StringBuffer.  Returns the position index of the 
	* close brace.  The number of open braces is counted
	* up and close braces counted down.
	*
	* Return -1 if the close brace cannot be found.
	*/
	public static int findCloseBrace(
		StringBuffer fileText, int firstChar, int endOfText) {

		char c = '\0';
		char openBrace   = '{';
		char closeBrace  = '}';

		int openBraceCount = 0;
		
		int i = firstChar;
		try {
			while (i < endOfText) {

				c = fileText.charAt(i++);

				// Example: from just past the first "{" of "{a{b}c}", the inner "{" raises the
				// count to 1, its "}" lowers it to 0, and the last "}" is returned.
				if (c == openBrace) {
					openBraceCount++;

				} else if (c == closeBrace && openBraceCount > 0) {
					openBraceCount--;
		
				} else if (c == closeBrace && openBraceCount == 0) {
					return i-1;
		
				}

			}

		} catch (StringIndexOutOfBoundsException e) {
			System.out.println("\n"  + e.toString()); 
		}

		System.out.println(
			"\nError: Did not find close brace:" +
			"\n  startOffset: " + firstChar +
			"\n  endOffset: " + endOfText); 	  

		return -1;

	}  // end of findCloseBrace

	
	/**
	* isEscapedChar - Counts number of backslashes prior to 
	* the last character.  Returns true if an odd number of escapes
	* (backslashes) precede the character in the input string.
	*/
	public static boolean isEscapedChar(String s) {

		int length = s.length();
		int k = 0;
		char c = '\\';  // escape
		char d = '\0';
		// Only the run of backslashes directly before the last char counts. For a\" the count is 1
		// and the result is true; for a\\" the count is 2 and the result is false. Strings of
		// length 0 or 1 give false.
		for (int i=length-2; i>=0; i--) {
			d = s.charAt(i);
			if (d == c) {
				k++;
			} else {
				break;
			}
		}
		
		return (k % 2 == 1); // odd or even.
		
	}	


}
