/*
 * Checked exception that stores its cause in its own field rather than passing it to super, so
 * getCause stays null; each printStackTrace variant prints the cause's trace after its own.
 * printStackTraceToFile writes both traces element by element through UtilityBox.
 */
package gov.zenleza.trim.risk.eco;

import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;

public class GUIException extends Exception {
	
	private Throwable baseThrowable = null;
	
	public GUIException
	(String message)
	{
	super(message);
	}
	
	public GUIException
	(String message, Throwable t)
	{
	super(message);
	baseThrowable = t;
	}
	
	public void printStackTrace
	(PrintWriter s)
	{
	super.printStackTrace(s);
	if (baseThrowable != null)
	{
	s.print("Underlying Throwable stack trace follows:");
	baseThrowable.printStackTrace(s);
	}
	}
	
	/**
	 * Goes through the PrintStream overload with System.err, so the cause's trace is appended
	 * there as well.
	 */
	public void printStackTrace()
	{
	printStackTrace(System.err);
	}
	
	public void printStackTrace
	(PrintStream s)
	{
	super.printStackTrace(s);
	if (baseThrowable != null)
	{
	s.print("Underlying Throwable stack trace follows:");
	baseThrowable.printStackTrace(s);
	}
	}
	
	/**
	 * Returns false without writing when the underlying trace has no elements; a cause must be
	 * set, because baseThrowable is read first. For each element it writes a separator, the index,
	 * class, file, line number and method, first for this exception and then for the cause.
	 */
	public boolean printStackTraceToFile
	(File aFile)
	{
	StackTraceElement[] stackElements =
	baseThrowable.getStackTrace();
	StackTraceElement[] thrownStackElements = getStackTrace();
	if (stackElements.length == 0)
	{
	return false;
	}
	BufferedWriter aBW = UtilityBox.createBufferedWriter(aFile);
	String aSt = baseThrowable.getMessage();
	UtilityBox.writeStringToBuffer(aBW,
	"Exception Thrown: " + aSt);
	aSt = "*********************************************";
	UtilityBox.writeStringToBuffer(aBW, aSt);
	aSt = "Stack trace for thrown exception";
	UtilityBox.writeStringToBuffer(aBW, aSt);
	for (int i = 0; i < thrownStackElements.length; i++)
	{
	aSt = "*********************************************";
	UtilityBox.writeStringToBuffer(aBW, aSt);
	aSt = "Stack Trace Element = " + i;
	UtilityBox.writeStringToBuffer(aBW, aSt);
	aSt = thrownStackElements[i].getClassName();
	UtilityBox.writeStringToBuffer(aBW,
	"Class name: " + aSt);
	aSt = thrownStackElements[i].getFileName();
	UtilityBox.writeStringToBuffer(aBW,
	"File name: " + aSt);
	int lineNumber = thrownStackElements[i].getLineNumber();
	UtilityBox.writeStringToBuffer(aBW,
	"Line number: " + new Integer(lineNumber).toString());
	aSt = thrownStackElements[i].getMethodName();
	UtilityBox.writeStringToBuffer(aBW,
	"Method name: " + aSt);
	}
	aSt = "*********************************************";
	UtilityBox.writeStringToBuffer(aBW, aSt);
	aSt = "Stack trace for underlying exception";
	UtilityBox.writeStringToBuffer(aBW, aSt);
	for (int i = 0; i < stackElements.length; i++)
	{
	aSt = "*********************************************";
	UtilityBox.writeStringToBuffer(aBW, aSt);
	aSt = "Stack Trace Element = " + i;
	UtilityBox.writeStringToBuffer(aBW, aSt);
	aSt = stackElements[i].getClassName();
	UtilityBox.writeStringToBuffer(aBW,
	"Class name: " + aSt);
	aSt = stackElements[i].getFileName();
	UtilityBox.writeStringToBuffer(aBW,
	"File name: " + aSt);
	int lineNumber = stackElements[i].getLineNumber();
	UtilityBox.writeStringToBuffer(aBW,
	"Line number: " + new Integer(lineNumber).toString());
	aSt = stackElements[i].getMethodName();
	UtilityBox.writeStringToBuffer(aBW,
	"Method name: " + aSt);
	}
	// The writer is closed only after both traces are written, and true is returned.
	UtilityBox.closeBufferedWriter(aBW);
	return true;
	}
}
