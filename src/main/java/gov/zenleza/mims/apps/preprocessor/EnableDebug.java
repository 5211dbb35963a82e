package gov.zenleza.mims.apps.preprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Process a list of files to enable tagged blocks of debug or assert
 * comment statements. The process removes the comment characters
 * around the tagged blocks.
 *
 */
public class EnableDebug
{
  /** List of tags that identify sets of source lines. */
  private static Hashtable debugTagsHash = null;
  private static Hashtable assertTagsHash = null;
  private static Vector debugTags = null;
  private static Vector assertTags = null;
  private static boolean debugAll = false;
  private static boolean assertAll = false;
  private static boolean debugNone = false;
  private static boolean assertNone = false;

  /** Input/output files to be processed */
  private static String[] filePaths = null;

  /** Name of the directory to receive the output of the process. */
  private static String outputDir = "debug";
  private static File outputDirFile = null;

  private static final int FILE_LIST_CAPACITY_INIT = 100;
  private static final int FILE_LIST_CAPACITY_INC = 10;
  /**
   * Shared initial count. Counts are replaced with new Integers, never changed in place.
   */
  private static final Integer ZERO = new Integer(0);
  private static Vector fileList = null;
  private static final String ALL_TAG = "all";
  private static final String NONE_TAG = "none";
  
  private static final String ASSERT_TYPE = "assert";
  private static final String DEBUG_TYPE  = "debug";
  
  private static final String DEBUG_BEGIN = "/**DEBUG ";
  private static final String ASSERT_BEGIN = "/**ASSERT ";
  private static final String DEBUG_END = "*/";
  private static final String ASSERT_END = "*/";
  
  private static final String USEAGE = "\nUsage: java EnableDebug" +
      "\n         [-help]" +
      "\n         [-assert all | none | name1,name2, ...]" +
      "\n         [-debug  all | none | name1,name2, ...]" +
      "\n         [-output dir_name]" +
      "\n         <file1> ...";
  
  /** 
   * The exit status for this execution. 
   * Diagnostic program.
   */
  public static String exitStatus = "";
  public static int totalBlocksEnabled = 0;
    
  /**
   * Process the command line arguments and enable the tagged blocks
   * in the listed files.
   *
   * @param args user-supplied command line arguments
   */
  public static void main (String args[])
      throws FileNotFoundException,
             IOException,
             IllegalArgumentException
  {
    // Resets the static fields so a second call to main in the same JVM starts without the tags,
    // files and counts of the first.
    debugTagsHash = new Hashtable();
    assertTagsHash = new Hashtable();
    debugTags = null;
    assertTags = null;
    debugAll = false;
    assertAll = false;
    debugNone = false;
    assertNone = false;
    filePaths = null;
    outputDir = "debug";
    fileList = new Vector(FILE_LIST_CAPACITY_INIT, FILE_LIST_CAPACITY_INC);
    exitStatus = "";
    requestsHelp = false;
    totalBlocksEnabled = 0;

    // No arguments prints usage to stderr and returns without an exception. exitStatus records the
    // outcome for callers.
    if(args.length <= 0) {
      System.err.println(USEAGE);
      exitStatus = "NoArgumentsError";
      return;
    }
    parseArgs(args);
    if(requestsHelp) {
      System.out.println(USEAGE);
      System.out.println(HELP_TEXT);
      exitStatus = "RequestsHelp";
      return;
    }
    
    enableTagsInFiles(debugTags, debugTagsHash, DEBUG_BEGIN, DEBUG_END,
                      assertTags, assertTagsHash, ASSERT_BEGIN, ASSERT_END,
                      fileList, outputDir);
    
    // Rebuilt after processing because with "all" enableBlock adds every tag it finds to the
    // hashtable. For example, "-debug all" over a file with tags a and b leaves the keys all, a
    // and b.
    debugTags = buildTagVector(debugTagsHash);
    assertTags= buildTagVector(assertTagsHash);
    
    printTagCounts(debugTags, debugTagsHash, DEBUG_TYPE, ALL_TAG);
    printTagCounts(assertTags, assertTagsHash, ASSERT_TYPE, ALL_TAG);
    System.out.println("\nTotal debug and assert blocks enabled: " + 
                       totalBlocksEnabled + "\n");                      
    exitStatus = "OK";
  }

  /** Parse the command line arguments. */
  private static void parseArgs(String args[])
      throws IllegalArgumentException
  {
    String arg;
    String tagList;
    int len = args.length;
    int argCount = 0;

    while(argCount < len) {
      arg = args[argCount].trim();
      // "-help" anywhere ends parsing at once, so no tag, directory or file checks run.
      if(arg.equals("-help")) {
        requestsHelp = true;
        exitStatus = "RequestsHelp";
        return;
      }
      // Checked before the value-taking branches so args[argCount] after their increment is always
      // in range. A trailing unknown qualifier is reported here as missing its value.
      if(arg.startsWith("-") && (argCount == (len - 1))) {
        // qualifier is last argument and has no value.
        String msg = 
          "\n\n### The last command line argument is a qualifier" +
          "\n   and it does not have a value." +
          "\n   qualifier: " + arg + "\n";
        exitStatus = "QualifierMissingValueError";
        throw new IllegalArgumentException(msg);
      }
      else if(arg.equals("-assert")) {
        argCount++;
        // The value is taken as is even if it starts with "-". parseTagList rejects such tags, but
        // -output accepts such a directory name.
        tagList = args[argCount].trim();
        parseTagList(assertTagsHash, tagList);
        argCount++;
      }
      else if(arg.equals("-debug")) {
        argCount++;
        tagList = args[argCount].trim();
        parseTagList(debugTagsHash, tagList);
        argCount++;
      }
      else if(arg.equals("-output")) {
        argCount++;
        outputDir = args[argCount].trim();
        argCount++;
      }
      else if(arg.startsWith("-")) {
        // Incremented first so the reported argument count is 1-based.
        argCount++;
        String msg = 
            "\n\n### You have specified an unknown qualifier: " +
            "\n   argument count: " + argCount +
            "\n   argument value: " + arg + "\n";
        exitStatus = "UnknownQualifierError";
        throw new IllegalArgumentException(msg);
      }
      else {
        // file name ?
        fileList.addElement(arg);
        argCount++;
      }
    }
    // verify the values on the command line arguments.
    if(debugTagsHash.containsKey(ALL_TAG)) {
      debugAll = true;
      System.out.println("\nAll debug tags will be enabled.\n");
    }
    if(assertTagsHash.containsKey(ALL_TAG)) {
      assertAll = true;
      System.out.println("\nAll assert tags will be enabled.\n");
    }
    if(debugTagsHash.containsKey(NONE_TAG)) {
      debugNone = true;
      System.out.println("\nNo debug tags will be enabled.\n");
    }
    if(assertTagsHash.containsKey(NONE_TAG)) {
      assertNone = true;
      System.out.println("\nNo assert tags will be enabled.\n");
    }
    debugTags = buildTagVector(debugTagsHash);
    assertTags= buildTagVector(assertTagsHash);
    verifyTags(debugTagsHash,DEBUG_TYPE);
    verifyTags(assertTagsHash,ASSERT_TYPE);    
    outputDirFile = verifyOutputDir(outputDir);
    // Files are processed in sorted name order.
    Collections.sort(fileList);
    // Wait until now to verify the list of files because we want to
    // get all error notices with the same run of this process.
    verifyInputFiles(fileList);
  }

  /** 
   * Parse a sing list of tags and update the list of specific tags. 
   * Diagnostic program.
   */
  private static void parseTagList(Hashtable tagCounts, String tagList)
      throws IllegalArgumentException
  {
    /** A source line tag. */
    String tag;
    // Empty tokens, e.g. from "a,,b" or a trailing comma, are skipped. Repeats collapse into one
    // key, so several -debug lists merge.
    StringTokenizer tsTokens = new StringTokenizer(tagList, ",");
    
    while(tsTokens.hasMoreTokens()) {
      tag = tsTokens.nextToken().trim();
      // A leading "-" usually means a qualifier was consumed as this list, as in "-debug -output
      // x".
      if(tag.startsWith("-")) {
        exitStatus = "TagStartsWith-Error";
        String msg = 
                     "\n\n### You have specified a tag value that begins with a \"-\"." +
                     "\n   value: " + tag +
                     "\n";
        throw new IllegalArgumentException(msg);               
      }
      if(tag.length() == 0) continue;
      tagCounts.put(tag, ZERO);
    }
  }
  
  /** Print the counts for the enabled tags. Diagnostic program. */
  private static void printTagCounts(Vector tags, Hashtable tagCounts,
                                     String tagType, String allTag)
  {
    int size = tags.size();
    String tag = null;
    String sCount = null;
    int iCount  = 0;
    java.text.DecimalFormat format = null;
    
    // Counts print as three digits, e.g. 7 as "007". With at most three integer digits
    // DecimalFormat drops high-order digits, so 1234 prints as "234".
    format = new java.text.DecimalFormat("000");
    format.setMaximumIntegerDigits(3);
    
    System.out.println("\nSummary of " + tagType + " tags enabled.\n" +
                       "\nCount Tag");
    for(int ii = 0; ii < size; ++ii) {
      tag = (String) tags.elementAt(ii);
      // The "all" key is never counted, so it is left out of the summary.
      if(tag.equals(allTag)) continue;
      // Every key holds an Integer, since parseTagList stores ZERO and enableBlock stores a new
      // Integer.
      iCount = ((Integer)tagCounts.get(tag)).intValue();
      sCount = format.format(iCount);
      System.out.println("  " + sCount + " " + tag);
    }
  }
  
  /** Print the list of files recovered from the command line arguments. */
  private static void printFileList(Vector files)
  {
    String filePath = null;
    
    int size = files.size();
    for(int ii = 0; ii < size; ++ii) {
      filePath = (String) files.elementAt(ii);
      System.out.println("filePath: " + filePath);
    }
  }
  
  /** 
   * Verify that neither the ALL_TAG nor the NONE_TAG
   * is stored with any other tags. The tagType indicates
   * whether this is for assert or debug tags.
   */
  private static void verifyTags(Hashtable tagCounts, String tagType)
  {
    int size = tagCounts.size();
    boolean hasAll = tagCounts.containsKey(ALL_TAG);

    // "all,none" fails on the "all" check first. A lone "all" or "none" passes.
    if(size > 1 && hasAll) {
      exitStatus = "AllTagNotOnlyTagError";
      final String msg = 
        "\n\n### For tags of type \"" + tagType + '"' +
        " you have specified both tag " + '"' + ALL_TAG + '"' +
        "\n   and also one or more other tags. \n";
      throw new IllegalArgumentException(msg);
    }
    
    boolean hasNone = tagCounts.containsKey(NONE_TAG);

    if(size > 1 && hasNone) {
      exitStatus = "NoneTagNotOnlyTagError";
      final String msg = 
        "\n\n### For tags of type \"" + tagType + '"' +
        " you have specified both tag " + '"' + NONE_TAG + '"' +
        "\n   and also one or more other tags. \n";
      throw new IllegalArgumentException(msg);
    }
  }
  
  /** Build a vector of tags from the hashtable. */
  private static Vector buildTagVector(Hashtable tagCounts)
  {
    int size = tagCounts.size();
    
    Vector tags = new Vector(size);
    Enumeration en = tagCounts.keys();
    
    while(en.hasMoreElements()) {
      tags.add((String)en.nextElement());
    }
    // Hashtable key order is unspecified, so sorting gives an alphabetical summary.
    Collections.sort(tags);
    return(tags);
  }
  
  /** 
   * Verify that we can create and write to the
   * requested output directory.
   */
  private static File verifyOutputDir(String dirName)
  {
    File dirFile = new File(dirName);
    String absolutePath = dirFile.getAbsolutePath();
    
    // If the output directory does not exist
    // try to create it.
    if(!dirFile.exists()) {
      System.out.println("\nMaking output directory ...\n   " +
                         absolutePath);                         
      // mkdir creates only the last directory, so a path whose parent does not exist also ends
      // here.
      if(!dirFile.mkdir()) {
        exitStatus = "CannotMakeOutputDirError";
        String msg = 
          "\n\n### You do not have permission to make the output directory." +
          "\n   path: " + absolutePath + "\n";
        throw new IllegalArgumentException(msg);
      }
    }
    // Does the output directory exist and
    // can we write into it ?

    if(!dirFile.canWrite()) {
      exitStatus = "CannotWriteToDirError";
      String msg = 
        "\n\n### You do not have permission to write to the output directory." +
        "\n\n   path: " + absolutePath + "\n";
      throw new IllegalArgumentException(msg);
    }
    return(dirFile);
  }
    
  /** 
   * Verify that a list of input files exists.
   * Report all errors at one time, so the users
   * knows what needs to be fixed without possibly
   * repeated trips through the whole process to find
   * one new error.
   */
  private static void verifyInputFiles(Vector files)
      throws IllegalArgumentException
  {    
    File inputFile = null;
    String filePath = null;
    String absolutePath = null;
    boolean errorExists = false;
    String msg = null;

    int size = files.size();

    if(size == 0) {
      exitStatus = "NoInputFilesError";
      final String noFiles =
        "\n\n### Your list of input files is empty.\n";
      throw new IllegalArgumentException(noFiles);
    }
    
    // Every file is checked before throwing so all problems show in one run. exitStatus ends up
    // holding the last error found.
    for(int ii = 0; ii < size; ++ii) {
      filePath = (String) files.elementAt(ii);
      inputFile = new File(filePath);
      absolutePath = inputFile.getAbsolutePath();
      if(!inputFile.exists()) {
        msg = "\n### Input file does not exist." +
              "\n   path: " + absolutePath + "\n";                  
        System.err.println(msg);
        errorExists = true;
        exitStatus = "FileNotFoundError";
      }
      else if(!inputFile.canRead()) {
        exitStatus = "CannotReadFileError";
        msg = "\n### You do not have read permission on an input file." +
              "\n   path:  " + absolutePath + "\n";
        System.err.println(msg);
        errorExists = true;
      }
      else if(inputFile.isDirectory()) {
        exitStatus = "InputFileCannotBeDirError";
        msg = "\n### You cannot select a directory as an input file." +
              "\n   path:  " + absolutePath + "\n";
        System.err.println(msg);
        errorExists = true;
      }
    }
    if(errorExists) {
      msg = "\n\n### Your list of input files has one or more errors as shown above.\n";
      throw new IllegalArgumentException(msg);
    }
  }
  
  /** 
   * Read the files and copy them to the output directory
   * enabling all tagged debug and assert lines.
   */
  private static void enableTagsInFiles(Vector debugTagList,
                                        Hashtable debugTagCounts,
                                        String debugBeginMarker,
                                        String debugEndMarker,
                                        Vector assertTagList,
                                        Hashtable assertTagCounts,
                                        String assertBeginMarker,
                                        String assertEndMarker,
                                        Vector inputFiles,
                                        String outputDirectory)
      throws FileNotFoundException,
             IOException
  {
    String inputFilePath = null;
    int size = inputFiles.size();
    for(int ii = 0; ii < size; ++ii) {
      inputFilePath = (String) inputFiles.elementAt(ii);
      enableTagsInFile(debugTagList, debugTagCounts, debugBeginMarker, debugEndMarker,
                       assertTagList, assertTagCounts, assertBeginMarker, assertEndMarker,
                       inputFilePath, outputDirectory);
    }
  }
  
  /** 
   * Read a single file and copy it to a single output directory.
   * Enable all tagged debug or assert blocks.
   */
  private static void enableTagsInFile(Vector debugTagList,
                                       Hashtable debugTagCounts,
                                       String debugBeginMarker,
                                       String debugEndMarker,
                                       Vector assertTagList,
                                       Hashtable assertTagCounts,
                                       String assertBeginMarker,
                                       String assertEndMarker,
                                       String inputFilePath,
                                       String outputDirectory)
      throws FileNotFoundException,
             IOException,
             IllegalArgumentException
  {
    final File inputFile = new File(inputFilePath);
    final String inputFileName = inputFile.getName();
    // Only the file name is kept, so inputs with the same name in different directories map to the
    // same output path.
    final String outputPath = outputDirectory + File.separatorChar + inputFileName;
    final File outputFile = new File(outputPath);
    
    String canInputPath = inputFile.getCanonicalPath();
    String canOutputPath = outputFile.getCanonicalPath();
    
    // Opening the output stream truncates its file, so writing onto the input itself would erase
    // it before it is read. Canonical paths catch the same file reached through different
    // spellings or links.
    if(canInputPath.equals(canOutputPath)) {
      final String msg = "\n\n### The input file and output file cannot be the same file." +
                   "\n   input:  " + canInputPath +
                   "\n   output: " + canOutputPath + "\n";
      throw new IllegalArgumentException(msg);
    }
    System.out.println("\nEnabling tags in file ..." +
                       "\n  input:  " + canInputPath +
                       "\n  output: " + canOutputPath + "\n");
        
    // The reader and the writer use the platform default charset.
    FileInputStream fis = new FileInputStream(inputFile);
    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
    
    FileOutputStream fos = new FileOutputStream(outputFile);
    PrintStream ps = new PrintStream(fos);
    
    /** A line read from the input. */
    String inputLine = null;
    int inputLineNumber = 0;
    
    while((inputLine = br.readLine()) != null) {
      // Line numbers count from 1. Debug is tested before assert, so a line holding both begin
      // markers is treated as a debug block.
      ++inputLineNumber;
      // Check if the line contains a debug tag.
      if(enableBlock(debugTagCounts, debugBeginMarker, debugEndMarker, 
        debugAll, debugNone, inputLine, inputLineNumber)) {
        ps.println("//begin_debug " + inputLine);
        // The block runs to the first later line containing the end marker, or to end of file. At
        // end of file the outer loop's next read also returns null and it stops.
        while((inputLine = br.readLine()) != null) {
          ++inputLineNumber;
          if(isEndOfBlock(debugEndMarker,inputLine)) {
            ps.println("//end_debug " + inputLine);
            break;
          }
          // Lines inside the block lose a leading "*" so that comment-style lines become code.
          ps.println(replaceLeadingStar(inputLine));
        }
      }
      else if(enableBlock(assertTagCounts, assertBeginMarker, assertEndMarker, 
        assertAll, assertNone, inputLine, inputLineNumber)) {
        ps.println("//begin_assert " + inputLine);
        while((inputLine = br.readLine()) != null) {
          ++inputLineNumber;
          if(isEndOfBlock(assertEndMarker,inputLine)) {
            ps.println("//end_assert " + inputLine);
            break;
          }
          ps.println(replaceLeadingStar(inputLine));
        }
      }
      else {
        ps.println(inputLine);
      }
    }
    br.close();
    ps.close();
  }
    
  /**
   * Determine whether this line contains a tag,
   * and should the tag cause this block to be output.
   * If the tag exists the set the new tag value and
   * return TRUE.
   * Otherwise return FALSE.
   */
  private static boolean enableBlock(Hashtable tagCounts, 
                                     String beginMarker, 
                                     String endMarker,
                                     boolean isAll,
                                     boolean isNone,
                                     String inputLine,
                                     int lineNumber)
  {
    if(isNone) return(false);

    if(inputLine.indexOf(beginMarker) >= 0) {
      // This is a tag line.
      StringTokenizer tsTokens = new StringTokenizer(inputLine);
      // Skips the marker token. The line holds the marker, so at least one token exists.
      tsTokens.nextToken();
      if(!tsTokens.hasMoreTokens()) return(false);
      
      String tag = tsTokens.nextToken();
      // Matching is case sensitive. Under "all" every tag found gets a count starting at 1, while
      // the "all" key itself stays at 0.
      if(isAll || tagCounts.containsKey(tag)) {
        // If there is a running total of this tag,
        // then add one to it. Otherwise add this tag
        // to list of tags found in this file.
        // The isAll condition means that add every tag
        // found to the list of found tags.
        java.lang.Integer lCount = (java.lang.Integer)tagCounts.get(tag);
        int count = (lCount == null) ? 0 : lCount.intValue();
        ++count;
        ++totalBlocksEnabled;
        tagCounts.put(tag, new Integer(count));
        // Line numbers are zero-padded to five digits, e.g. 42 prints as 00042.
        DecimalFormat format = new DecimalFormat("00000");
        String sLineNumber = format.format(lineNumber);
        System.out.println("  Found tag at line " + sLineNumber + " " + '"' + tag + '"');
        return(true);
      }        
    }
    return(false);
  }
  
  /**
   * Determine if the text in the input line
   * contains the end of block marker.
   */
  private static boolean isEndOfBlock(String endMarker, String inputLine)
  {
    return(inputLine.indexOf(endMarker) >= 0);
  }

  /**
   * Replace the first non-blank character with a blank
   * if it is an asterisk.
   * When we remove the comment block, we now allow for
   * the asterisk to line up with the first asterisk in the 
   * tag line.
   */
  private static String replaceLeadingStar(String inputString)
  {
    char[] chars = inputString.toCharArray();
    int charsLen = chars.length;
    
    // Only spaces are skipped, and a tab or any other character ends the search. Only the first
    // star is blanked, so " * x" becomes "   x" and "**" becomes " *".
    for(int ii = 0; ii < charsLen; ++ii) {
      if(chars[ii] == ' ') continue;
      if(chars[ii] == '*') {
        chars[ii] = ' ';
        return(new String(chars));
      }
      break;
    }
    return(inputString);
  }

  private static boolean requestsHelp = false;
  
  private static final String HELP_TEXT =
    "\nYou can use the EnableDebug utility to enable blocks of debug and" +
    "\nassert test code which have been placed in comment blocks.  The" +
    "\nprocess removes the comment characters to expose the blocks as" +
    "\nexecutable code.  Each block must appear in one of two formats to" + 
    "\nallow the processor to recognize it.\n" +
    "\n/**DEBUG tag" +
    "\nmultiple lines of diagnostic code" +
    "\n  */\n or" +
    "\n/**ASSERT tag" +
    "\nassertion check code goes here" +
    "\n  */\n" +
    "\nThe '/**DEBUG' and '/**ASSERT' can appear anywhere on a line, but" +
    "\nit must be the first field on the line.  Do not include any" +
    "\nspaces after the '/**' .\n" +
    "\nOn the -" + ASSERT_TYPE + " and -" + DEBUG_TYPE + " qualifiers, you can include a list of" +
    "\ntags separated by commas.  Do not include any spaces in the tag" +
    "\nname. You can include spaces after the commas in the list of" +
    "\ntags, but you must enclose the entire list within " + '"' +
    "\ncharacters.  You can also include the -" + ASSERT_TYPE + " and -" + DEBUG_TYPE +
    "\nqualifiers multiple times on the command line.\n" + 
    "\nOn the command line, you can select specific tags which identify" +
    "\nblocks to be enabled and a list of files. The processor reads and" +
    "\ncopies the files to a single output directory that you can also" +
    "\nspecify. If you do not specify an output directory the default is" +
    "\n'debug'.\n" +
    "\nTo expose a comment block for execution, the processor inserts" +
    "\nthe string\n" +
    "\n'//begin_" + DEBUG_TYPE + "' or '//begin_" + ASSERT_TYPE + "' on the tag line and" +
    "\n'//end_block'   or '//end_" + ASSERT_TYPE + "' on the close comment line.\n" +
    "\nExamples:" +
    "\n  java EnableDebug -" + ASSERT_TYPE + " " + ALL_TAG + " -" + DEBUG_TYPE + " " + ALL_TAG + " -output " +
    "enabled_debug \\\n" +
    "               file1.java file2.java" + 
    '\n' +
    "   All blocks with tags within the two files will be enabled.\n" +
    "   The two files will be written to directory ./enabled_debug.\n" +
    "\n  java EnableDebug -" + DEBUG_TYPE + " d1,d2 -" + ASSERT_TYPE + " none -" + DEBUG_TYPE + " d3 \\\n" +
    "               file1.java file2.java \n" +
    "   Debug blocks with tags d1 and d2 and d3 will be enabled.\n" +
    "   No assert blocks will be enabled.\n" +
    "   Copies of the two files will be written to directory ./debug.\n\n";
     
}
