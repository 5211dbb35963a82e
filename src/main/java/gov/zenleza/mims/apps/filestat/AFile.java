package gov.zenleza.mims.apps.filestat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;

/**
* AFile - A File.  This is an abstract class for a file.
*/
public abstract class AFile {
	/**
	* filePath - The file path of this file.
	* fileName - The file name, without the directory part.
	*/
	private String filePath;
	private String fileName;
	
	/**
	* fileReader - The file reader for this file.
	*/
	private BufferedReader fileReader = null;


	/**
	* UNKNOWN - Value for an unknown language or extension.
	*/
	protected static final String UNKNOWN = "unknown";


	/**
	* JAVA - Static final for JAVA language.
	* C - Static final for C language.
	* FORTRAN - Static final for FORTRAN language.
	* NO_EXTENSION - No Extension.
	* UNKNOWN_EXTENSION - Unknown Extension.
	*/
	protected static final String JAVA = "JAVA";
	protected static final String C = "C";
	protected static final String FORTRAN = "FORTRAN";
	protected static final String NO_EXTENSION = "";
	protected static final String UNKNOWN_EXTENSION = "unknown";
	protected static final String JAVA_EXTENSION = ".JAVA";
	protected static final String C_EXTENSION = ".C";
	protected static final String FORTRAN_EXTENSION = ".F";

	
	/**
	* language - The language for this file.
	*/
	private String language = UNKNOWN;


	/**
	* extension - The extension for this file.
	*/
	private String extension = UNKNOWN;


	/**
	* hasKnownExtension - A flag which identifies this file as having
	* a known extension, and thus a valid language type.
	*/
	private boolean hasKnownExtension = false;
	

	/**
	* isAccessible - A flag which indicates whether a file can be 
	* accessed.
	*/
	private boolean isAccessible = false;


	/**
	* totalLines - The total lines in file.  
	*/
	protected int totalLines = 0;

    /**
     * linesOfCode - The lines of code in file.  
     */
    protected int linesOfCode = 0;

    /**
     * linesOfComments - The lines of comments in file.  
     */
    protected int linesOfComments = 0;

    /**
     * methodCount - The number of methods in file.  
     */
    protected int methodCount = 0;

	
	/**
	* fileText - The file text as a string.  This string
	*            is stripped of comments, quoted strings, etc.
	*/
	protected StringBuffer fileText = null;
	
	
	/**
	* objectsInFile - The JAVA objects which exist in this file.
	*/
	protected ArrayList objectsInFile = null;


    /**
     * Constructor - Creates a file and, for a known extension,
     * reads its text with comments and quotes removed.
     */
	public AFile(String filePath, String extension,
			boolean hasKnownExtension, String language) {

		// Created before the early return below, so getObjectsInFile returns a non-null list even
		// when no text is read.
		objectsInFile = new ArrayList(0);
		this.filePath = filePath;
		// Only "/" separates directories here. "src/a/Foo.java" gives "Foo.java", and a path
		// without "/" is kept whole as the name.
		int startOfName = filePath.lastIndexOf("/");
		if (startOfName == -1) {
			fileName = filePath;
		} else {
			fileName = filePath.substring(startOfName+1);
		}
		this.extension = extension;
		this.hasKnownExtension = hasKnownExtension;
		this.language = language;

		// Files with an unknown extension are never opened. fileReader and fileText stay null and
		// isAccessible stays false.
		if (! hasKnownExtension) {
			return;
		}
		
		File file = new File(filePath);
		try {
			FileInputStream fis = new FileInputStream(file);
			// The reader is kept in fileReader and is not closed in this constructor. read()
			// decodes with the platform default charset.
			fileReader = new BufferedReader(new InputStreamReader(fis));
			isAccessible = true;
			// Only a capacity hint. The buffer still grows if more chars are read than the byte
			// length suggests.
			int length = (int)file.length();
			StringBuffer sb = new StringBuffer(length);
			int ch;
			while ((ch = fileReader.read()) != -1) {
				sb.append((char)ch);
			}
			// removeCommentsAndQuotes also assigns this field itself; the assignment here stores
			// the same buffer.
			fileText = removeCommentsAndQuotes(sb);
		} catch (IOException error) {
			System.out.println("\nError: File is not accessible." +
							"\n  " + filePath);
			System.out.println("\n" + error.toString());
			isAccessible = false;
		}		

	}
	
	
	/**
	* removeCommentsAndQuotes - Removes comments & quotes 
	* from the input StringBuffer which contains the input stream.
	*
	* @return A string which excludes all comments, quotes, etc.
	*/
	 private StringBuffer removeCommentsAndQuotes(StringBuffer sb) 
				throws IOException {
	 	
	 	int length = sb.length();
	 	// Writes straight into the field, so the returned buffer is the same object.
	 	fileText = new StringBuffer(length);
	 	
	 	StringReader sr = new StringReader(sb.toString());
		// The default StreamTokenizer settings parse numbers and treat ' and " as quote
		// characters; the cases below rely on both.
		StreamTokenizer st = new StreamTokenizer(sr);
	
	 	// Drop comments and numbers; keep words and end of lines.
		st.slashSlashComments(true);
		st.slashStarComments(true);
		st.eolIsSignificant(true);
		st.ordinaryChar('/');

		// Keeps identifiers such as ab_de as one word instead of splitting at the underscore.
		st.wordChars('_', '_');
		
		int token;
		
		// Whitespace is never copied. Each word gets one trailing space and other chars are
		// appended directly, so "int x = 3;" becomes "int x =;".
		while ((token = st.nextToken()) != StreamTokenizer.TT_EOF) {
			switch (token) {

				// Numeric literals are dropped entirely.
				case StreamTokenizer.TT_NUMBER:
					break;

				case StreamTokenizer.TT_WORD:
					fileText.append(st.sval);
					fileText.append(" ");
					break;

				// A double quoted string is replaced by "xx".
				case '\"':
					// Quoted text is collapsed, so braces or semicolons inside a string literal
					// never reach the brace search in JAVAFile.
					fileText.append("xx");
					break;
				
				// A single quoted string is replaced by 'x'.
				case '\'':
					fileText.append('x');
					break;
				
				// With eolIsSignificant set, \r, \n and \r\n all arrive as '\n', so each source
				// line ends with exactly one newline in fileText.
				case '\n':
					fileText.append('\n');
					break;
				
				default:
					fileText.append((char)token);
					break;

			}
		}
		
		length = fileText.length();
		fileText.setLength(length);
			
		return fileText;
	 	
	 }


	
	/**
	* getNextLine - Returns the next line as a string.
	*/
	public String getNextLine() {

		return null;
	
	}

    
    /**
    * computeLOC - Computes the lines of code, lines of comments
    * and total lines of this file.
    * 
    * @return void
    * @param None.
    */
    public abstract void computeLOC();
    
    
    /**
    * getFileReader - Returns the file reader.
    * 
    * @return BufferedReader
    * @param None.
    */
    public BufferedReader getFileReader() {
    	
    	return fileReader;
    
    }

    /**
    * getFilePath - Returns the file path for this AFile.
    * 
    * @return String
    * @param None.
    */
    public String getFilePath() {
    	
    	return filePath;
    
    }


    /**
    * getFileName - Returns the file name for this AFile object.
    * 
    * @return String
    * @param None.
    */
    public String getFileName() {
    	
    	return fileName;
    
    }
    
    /**
    * getLanguage - Returns the language for this AFile.
    * 
    * @return String
    * @param None.
    */
    public String getLanguage() {
    	
    	return language;
    
    }


    /**
    * setTotalLines - Sets the total lines for this AFile.
    * 
    * @return void
    * @param totalLines int 
    */
    public void setTotalLines(int totalLines) {
    	
    	this.totalLines = totalLines;
    
    }
    
    /**
    * getTotalLines - Returns the total lines for this AFile.
    * 
    * @return int
    * @param None.
    */
    public int getTotalLines() {
    	
    	return totalLines;
    
    }
    
    /**
    * setLinesOfCode - Sets the total lines of code for this AFile.
    * 
    * @return void
    * @param linesOfCode int 
    */
    public void setLinesOfCode(int linesOfCode) {
    	
    	this.linesOfCode = linesOfCode;
    
    }
    
    /**
    * getLinesOfCode - Returns the total lines of code for this AFile.
    * 
    * @return int
    * @param None.
    */
    public int getLinesOfCode() {
    	
    	return linesOfCode;
    
    }

    /**
     * getMethodCount - Returns the total methods for this AFile.
     * 
     * @return int
     * @param None.
     */
     public int getMethodCount() {
     	
     	return methodCount;
     
     }
     
     
  	/**
	* setLinesOfComments - Sets the total lines of comments for this AFile.
	* 
	* @return void
	* @param linesOfComments int 
	*/
	public void setLinesOfComments(int linesOfComments) {
		
		this.linesOfComments = linesOfComments;
	
	}

	/**
	* getLinesOfComments - Returns the total lines of comments for 
	*                      this AFile.
	* 
	* @return int
	* @param None.
	*/
	public int getLinesOfComments() {
		
		return linesOfComments;
	
	}
	  
	 /**
    * setLanguage - Sets the language for this AFile.
    * 
    * @return void
    * @param language String 
    */
    public void setLanguage(String language) {
    	
    	this.language = language;
    
    }
    
    
    
    /**
    * createAFile - Creates a new file. Returns the file.
    * 
    * @return AFile
    * @param String filePath; The path of the file.
    */
	public static AFile createAFile(String filePath) {
		
		AFile aFile;
		
		int i = 0;
		
		String extension = "";
		
  		// Searches the whole path, so the extension includes the dot: "a/Foo.java" gives ".java",
  		// and "v1.2/Makefile" gives ".2/Makefile", which is treated as unknown.
  		i = filePath.lastIndexOf(".");
  		if (i == -1) {
  			System.out.println("\nError: File has no extension." + 
  															"\n  " + filePath);
			int errlevel = 0;
			// A file without an extension still gets an object, with an empty extension, so
			// callers always receive an AFile.
			aFile = new UnknownFile(filePath, extension);
			return aFile;
  		} else {
  			extension = filePath.substring(i);
  		}


		// Only a .java extension, in any case, yields a JAVAFile; every other extension falls
		// through to UnknownFile.
		if (JAVAFile.isJAVASource(extension)) {
				
			int errlevel = 1; 
			aFile = new JAVAFile(filePath, extension);
			return aFile;

		} else {
			System.out.println("\nError: File has an unknown extension." + 
  										  "\n  " + filePath);
			int errlevel = 0;
			aFile = new UnknownFile(filePath, extension);
			return aFile;
		}
	

	}
	

    /**
     * getObjectsInFile - Return the array of objects
     * 
     * @return ArrayList
     */
	public ArrayList getObjectsInFile() {
		return objectsInFile;
	}
	  
}
