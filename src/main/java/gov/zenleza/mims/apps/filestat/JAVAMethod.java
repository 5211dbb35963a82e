package gov.zenleza.mims.apps.filestat;

/**
* JAVAMethod - A Java Method.
*/
public class JAVAMethod {

	/**
	* startMethod - The start of the method.
	*/
	private int startMethod = -1;  // init to -1


	/**
	* openBrace - The open brace for the method.
	*/
	private int openBrace = -1;  // init to -1


	/**
	* closeBrace - The close brace for the method.
	*/
	private int closeBrace = -1;  // init to  -1


	/**
	* methodName - The method name.
	*/
	private String methodName = null;  // init to null



	/**
	* fileText - The file text as a string.  This string
	*            is stripped of comments, quoted strings, etc.
	*/
	private StringBuffer fileText = null;
	
	
	/**
	* methodStats - The method statistics.
	*/
	private JAVAStats methodStats = null;


    /**
     * Constructor - Creates a method.
     */
	public JAVAMethod(StringBuffer fileText,
	                  int startMethod,
	                  int openBrace, int closeBrace) {

	this.startMethod = startMethod;
	this.openBrace = openBrace;
	this.closeBrace = closeBrace;
	this.fileText = fileText;
	// The name comes from the text between startMethod and openBrace, so both must be offsets into
	// this same fileText.
	methodName = extractMethodName(fileText, startMethod, openBrace);
	methodStats = new JAVAStats(fileText, startMethod, closeBrace);

	}


	/**
	 * extractMethodName - Returns the word before the last "(" of the
	 * signature, or "unknownMethod" if it cannot be found.
	 */
	public static String extractMethodName(
		StringBuffer fileText, int startMethod, int openBrace) {

		// Throws StringIndexOutOfBoundsException unless 0 <= startMethod <= openBrace <=
		// fileText.length().
		String signature = fileText.substring(startMethod, openBrace);
		
		int i = signature.lastIndexOf("(");  

		if (i == -1) return "unknownMethod";

		String name = "";
		
		// Example: in the stripped text "public int getX ()", j skips the space to the X and k
		// walks back to the space before getX, giving "getX".
		int j = i - 1;  // skip white space before "("
		while (j >= 0 && Character.isWhitespace(signature.charAt(j))) {
			j--;
		}
		// Reached when "(" has only whitespace before it.
		if (j == -1) return "unknownMethod";
		
		int k = j - 1;  // move to the start of the word
		while (k >= 0 && ! Character.isWhitespace(signature.charAt(k))) {
			k--;
		}
		// The name must be preceded by whitespace inside the signature, so "getX ()" alone returns
		// "unknownMethod".
		if (k == -1) return "unknownMethod";
		
		name = signature.substring(k+1, j+1);

		return name;

	}





    /**
    * getCloseBrace - Returns the position of the close brace.
    * 
    * @return int
    */
    public int getCloseBrace() {
    	
    	return closeBrace;
    
    }
    
    
	/**
	* getLinesOfComments - Returns the total lines of comments for 
	*                      this method.
	* 
	* @return int
	* @param None.
	*/
	public int getLinesOfComments() {
		
		return  methodStats.getLinesOfComments(); 
	
	}


    /**
     * getLinesOfCode - Returns the lines of code for this method.
     * 
     * @return int
     */
    public int getLinesOfCode() {
    	
    	return methodStats.getLinesOfCode();
    
    }
    
    
    /**
     * getTotalLines - Returns the total lines for this method.
     * 
     * @return int
     */
    public int getTotalLines() {
    	
    	return methodStats.getTotalLines();
    
    }

}
