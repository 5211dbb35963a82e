/*
 * Base for scenario executors that keeps an optional execution log and forwards file-management
 * settings to the scenario. The constructor decides whether to log, creates the log file, writes a
 * header of the scenario's settings and optionally a start line. writeToLog appends timestamped
 * entries, and noteExecutionCompleted writes the termination line and closes the stream, so it
 * must come after every other log write. doesFileExists resolves relative names against the
 * scenario's default directory.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractExecutor implements Executor
{

	static final long serialVersionUID = 1L;

	protected Scenario scenario;

	protected File logFile;

	protected OutputStream logStream;

	/**
	 * The executor's own status, used only by getStatus and setStatus. The termination log line
	 * reports the scenario's status instead.
	 */
	protected int status;

	public AbstractExecutor(Scenario scenario) throws Exception
	{
		this.scenario = scenario;

		if (shouldKeepModuleLogs())
		{
			// With overwriting on, the serial number is always 0, so every run reuses one file
			// name. Otherwise the scenario supplies the next number, and 3, for example, gives a
			// name ending in "__3.log".
			int serialNumber = shouldOverwriteLogFiles() ? 0 : scenario.getNextSerialNumber();
			String fileName = FileMethods.toFileName(scenario.getName())
				+ "__"
				+ (new Integer(serialNumber)).toString()
				+ ".log";
			logFile = new File(scenario.getDefaultDirectory(), fileName);
			try
			{
				// createNewFile returns false rather than throwing when the file exists. The
				// FileOutputStream below then truncates it, so a reused log starts empty.
				logFile.createNewFile();
			}
			catch (Exception e)
			{
				logStream = null;
				throw new Exception("Cannot write log file ["
					+ logFile.getAbsolutePath()
					+ "] ("
					+ e.getMessage()
					+ ").");
			}
			logStream = new FileOutputStream(logFile);
			scenario.setExecutionLogFile(logFile.getAbsolutePath());
		}
		else
		{
			logFile = null;
			logStream = null;
			scenario.setExecutionLogFile(null);
		}

		if (logStream != null)
		{
			String newline = System.getProperty("line.separator");
			logStream.write(
				("File Management Parameters for ["
					+ scenario.getName()
					+ "]"
					+ newline)
					.getBytes());
			logStream.write(
				("   Default Directory = "
					+ scenario.getDefaultDirectory()
					+ newline)
					.getBytes());
			logStream.write(
				("   Delete Old Output Files = "
					+ scenario.shouldDeleteOutputFiles()
					+ newline)
					.getBytes());
			logStream.write(
				("   Overwrite Script Files = "
					+ scenario.shouldOverwriteScriptFiles()
					+ newline)
					.getBytes());
			logStream.write(
				("   Overwrite Log Files = "
					+ scenario.shouldOverwriteLogFiles()
					+ newline)
					.getBytes());

			logStream.write(
				("   Create Output Directories = "
					+ scenario.shouldCreateOutputDirectories()
					+ newline)
					.getBytes());
			logStream.write(
				("   Log Module Start and Finish = "
					+ scenario.shouldLogStartAndFinishTimes()
					+ newline)
					.getBytes());

			logStream.write(
				("   Keep Module Logs = "
					+ scenario.shouldKeepModuleLogs()
					+ newline)
					.getBytes());
			logStream.write(
				("   Delete Intermediate Files When Done = "
					+ scenario.shouldDeleteIntermediateFiles()
					+ newline)
					.getBytes());
			logStream.write(
				("   Delete Unused Final Files = "
					+ scenario.shouldDeleteUnusedFinalFiles()
					+ newline)
					.getBytes());
			logStream.write(
				("   Delete Generated Batch Files = "
					+ scenario.shouldDeleteGeneratedBatchFiles()
					+ newline)
					.getBytes());
			logStream.write(
				("   Delete Generated Input Files = "
					+ scenario.shouldDeleteGeneratedInputFiles()
					+ newline)
					.getBytes());
			logStream.write(
				("   Execution Path = "
					+ scenario.getExecutionPath()
					+ newline + newline)
					.getBytes());
		}

		if (shouldLogStartAndFinishTimes())
		{
			writeToLog("Starting Scenario [" + scenario.getName() + "]");
		}
	}

	public synchronized void writeToLog(final String entryText) throws Exception
	{
		// shouldKeepModuleLogs is checked again for every entry. With a setting other than Yes or
		// No, entries are written only while the scenario's status is FAILED.
		if (!shouldKeepModuleLogs() || entryText == null || logStream == null)
			return;
		String dateFormatStr = MIMSProperties.getMimsDateFormat();
		// The pattern comes from the MIMS properties, and the entry is encoded with the platform's
		// default charset.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
		String timeStamp = dateFormat.format(new Date());
		String logEntry =
			timeStamp
				+ " >>>> "
				+ entryText
				+ System.getProperty("line.separator");
		logStream.write(logEntry.getBytes());
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public synchronized boolean readyToAcceptNewRequest()
	{
		return false;
	}

	public synchronized void noteExecutionCompleted()
	{
		try
		{
			if (logStream != null)
			{
				if (shouldLogStartAndFinishTimes())
				{
					writeToLog(
						"Scenario ["
							+ scenario.getName()
							+ "] Terminated, with status of "
							+ (Execution.STATUS_AS_TEXT[scenario.getStatus()]));
				}
				// Closing ends the log, so no writeToLog call should follow this one.
				logStream.close();
			}
		}
		catch (Exception e)
		{
			// Write or close failures are reported to the user as an error naming the log file,
			// and they are not thrown.
			UserInteractor ui = DefaultUserInteractor.get();
			ui.notifyOfException(
				"Failure writing to log file ["
					+ logFile.getAbsolutePath()
					+ "]",
				e,
				UserInteractor.ERROR);
		}
	}

	public boolean shouldDeleteOutputFiles()
	{
		return scenario.shouldDeleteOutputFiles();
	}

	public boolean shouldCreateOutputDirectories()
	{
		return scenario.shouldCreateOutputDirectories();
	}

	public boolean shouldOverwriteScriptFiles()
	{
		return scenario.shouldOverwriteScriptFiles();
	}

	public boolean shouldOverwriteLogFiles()
	{
		return scenario.shouldOverwriteLogFiles();
	}

	public boolean shouldLogStartAndFinishTimes()
	{
		return scenario.shouldLogStartAndFinishTimes();
	}

	/**
	 * Yes and No are matched ignoring case. Any other value keeps logs only if the scenario's
	 * status is FAILED at the moment of the call.
	 */
	public boolean shouldKeepModuleLogs() {
		String setting = scenario.shouldKeepModuleLogs();
		if (setting.equalsIgnoreCase("Yes")) {
			return true;
		} else if (setting.equalsIgnoreCase("No")) {
			return false;
		}
		// any other setting: keep logs depending on the scenario status
		return scenario.getStatus() == Execution.FAILED;
	}

	public boolean shouldDeleteIntermediateFiles()
	{
		return scenario.shouldDeleteIntermediateFiles();
	}

	public boolean shouldDeleteUnusedFinalFiles()
	{
		return scenario.shouldDeleteUnusedFinalFiles();
	}

	public boolean shouldDeleteGeneratedBatchFiles()
	{
		return scenario.shouldDeleteGeneratedBatchFiles();
	}

	public boolean shouldDeleteGeneratedInputFiles()
	{
		return scenario.shouldDeleteGeneratedInputFiles();
	}

	public boolean supportsParallel()
	{
		return false;
	}

	public boolean doesFileExists(Computer computer, String fileName)
		throws Exception
	{
		// A name counts as absolute when it starts with the separator or has a colon as its second
		// character, as in "C:\data". Otherwise "out/a.txt" with default directory /work becomes
		// /work/out/a.txt.
		if (!fileName.startsWith(File.separator)
				&& (fileName.length() < 2 || fileName.charAt(1) != ':'))
		{
			File defaultDirectory = scenario.getDefaultDirectory();
			// Without an existing default directory, the relative name is left as it is and
			// resolved against the process's working directory.
			if (defaultDirectory != null
				&& defaultDirectory.exists()
				&& defaultDirectory.isDirectory())
			{
				fileName =
					defaultDirectory.getAbsolutePath()
						+ File.separator
						+ fileName;
			}
		}
		return new File(fileName).exists();
	}

	public void checkToSave(Scenario scenario)
	{
		// Acts on the scenario passed in, not on the executor's own scenario field.
		scenario.saveIfExpired();
	}
}
