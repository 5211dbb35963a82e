package gov.zenleza.trim.analysis.report;

/**
 * This represents an exception that occurs when reading a report from a file
 * or otherwise.
 */
public class ReportException extends Exception
{

	/**
	 * Builds the exception without a message. Use the String form when the cause can be named.
	 */
	public ReportException()
	{
		super();
	}

	public ReportException(String message)
	{
		super(message);
	}
}
