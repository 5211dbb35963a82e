package gov.zenleza.trim.analysis;

import gov.zenleza.trim.analysis.report.FileAttributes;
import gov.zenleza.trim.analysis.report.ReportException;
import gov.zenleza.trim.analysis.report.ReportOperation;
import gov.zenleza.trim.main.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** 
 * This class contains information about a output file, including
 * its name and attributes. The file is suitable for file output.
 */
public class FileFormat {
    protected String name;
    protected FileAttributes attr;
    /**
     * Written as the first line of every file. readFromFile rejects any other number, so changing
     * this makes older files unreadable.
     */
    public static final int VERSION = 1;
    
    /**
     * Read a file format from a file, overwriting the 
     * current FileAttributes data.  The file attributes follow
     * the Version and Name lines.
     *
     * @param filename the filename to read.
     */
    public void readFromFile(String filename) throws IOException,
	ReportException {
	File file = new File(filename);

	if (!file.exists()) 
	    throw new IOException(new StringBuffer("The file '").append(
		filename).append("' does not exist!").toString());
	else if (!file.canRead()) 
	    throw new IOException(new StringBuffer(
		"You don't have permission to read the file '").append(
		filename).append("'!").toString());

	BufferedReader reader = new BufferedReader(new FileReader(filename));
	// An empty file fails here with IOException, before any keyword check.
	if (!reader.ready()) 
	    throw new IOException("Unexpected end of file before " +
		"any input could be read!");

	String line = reader.readLine();
	// A null result means the line had no ':'. Otherwise [0] is the keyword and [1] the value, and
	// the keyword must match exactly.
	String[] keyword_value = ReportOperation.parseLine(line, ':');

	if (keyword_value == null)
	    throw new ReportException(new StringBuffer(
		"Expected ':' in line : ").append(line).toString());
	else if (!keyword_value[0].equals("Version"))
	    throw new ReportException(new StringBuffer(
		"Expected keyword 'Version'. Found '").append(
		    keyword_value[0]).append("'.").toString());

	// check the version
	int version;
	try {
	    version = Integer.parseInt(keyword_value[1]);
	    if (version != VERSION)
		throw new ReportException(new StringBuffer(
		    "Version '").append(keyword_value[1]).append(
		    "' found. Expected ").append(" version '").append(
		    VERSION).append("'.").toString());
	} catch (NumberFormatException nfe) {
	    throw new ReportException(new StringBuffer(
		"Expected a number for the version. Found '").append(
		    keyword_value[1]).append("'.").toString());
	}// end catch

	// get the name
	if (!reader.ready()) 
	    throw new ReportException("Unexpected end of file after Version!");

	line = reader.readLine();
	keyword_value = ReportOperation.parseLine(line, ':');
	if (keyword_value == null)
	    throw new ReportException(new StringBuffer(
		"Expected ':' in line : ").append(line).toString());
	else if (!keyword_value[0].equals("Name"))
	    throw new ReportException(new StringBuffer(
		"Expected keyword 'Name'. Found '").append(
		    keyword_value[0]).append("'.").toString());
	// The name is whatever follows the colon on the second line.
	name = keyword_value[1];

	StringBuffer sb = new StringBuffer();
	// Every line after Name is joined back with Main.ENDLINE and parsed as attributes.
	while(reader.ready()) {
	    sb.append(reader.readLine()).append(Main.ENDLINE);
	}
	reader.close();
	// The attributes are replaced with a fresh object, not merged into the old one.
	attr = new FileAttributes();
	attr.inputFromString(sb.toString());
    }// end readFromFile

    /**
     * Write a file format to a file.
     *
     * @param filename the filename to write to
     */
    public void writeToFile(String filename) throws IOException {
	PrintWriter writer = new PrintWriter(
	    new BufferedWriter(new FileWriter(filename)));
	// The order must stay Version, Name, then the attributes, because readFromFile expects the
	// lines in exactly that order.
	writer.println("Version : " + VERSION);
	writer.println("Name : " + name);
	writer.print(attr.outputToString());
	writer.close();
    }// end writeToFile

    public String getName() {
	return name;
    }// end getName

    public FileAttributes getFileAttributes() {
	return attr;
    }// end getFileAttributes

    public void setName(String newName) {
	name = newName;
    }// end setName

    public void setFileAttributes(FileAttributes newAttr) {
	attr = newAttr;
    }// end setFileAttributes

}// end class FileFormat
