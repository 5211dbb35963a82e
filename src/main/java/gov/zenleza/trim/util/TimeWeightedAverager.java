package gov.zenleza.trim.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TimeWeightedAverager
{
	// The special value skipNumber is interpreted to mean that the the
	// particular value should not be counted in the average. This is meant
	// to be used for measurements that should be skipped
	// in the time-weighted averaging.
	public static final double SKIP_NUMBER = -999999.0;

	private int stepsToAverage = 0;
	private long initialInterval = 0L;	// The interval (in milliseconds) of 
									// the data as in the input file.
									// This is obtained from the difference
									// between the first two time stamps.
	private String inputFile = null;
	private String delimiter = ";";
	private String outputFile = null;
	/**
	 * MIN_VALUE and MAX_VALUE leave the range unbounded at both ends.
	 */
	private java.util.Date startDate = new java.util.Date(Long.MIN_VALUE);
	private java.util.Date endDate = new java.util.Date(Long.MAX_VALUE);
	private double[][] inputData = null;
	private java.util.Date[] inputTimes = null;
	private boolean[] includeColumn = null;
	private int lowColumn = 0;
	private int highColumn = 0;
	private String includeColumnString = null;	// A case sensitive alpha string to use to include a column.
	private String excludeColumnString = null;	// A case sensitive alpha string to use to exclude a column.
	private FileAttributes attr = null;
	private long lastDate = 0L;
	private long firstDateForStep = 0L;
	private long currentDate = 0L;
	private boolean shouldAverageLastTimeStep = true;
	private boolean haveWindData = false;
	private int wspColumn = -1;
	private int wdrColumn = -1;
	private int averagingMethod = NORMAL;	// Flag for what type of averaging to do.
	private boolean echoFirstLine = false;	// Flag for whether to output the first line of data as-is.
	private BufferedWriter writer = null;

	/** Normal averaging method. */
	public static final int NORMAL = 0;
	/** Averaging over all values in one calendar month. */
	public static final int MONTHLY = 1;
	/** Averaging over all values in one calendar year. */
	public static final int ANNUAL = 2;

	// Variables only used during averaging. Class level for speed improvements.
	private int lastTimePeriod = NORMAL;
	private SimpleDateFormat currentsdf = null;
	private double[] sums;
	/**
	 * These are running sums of the cosines and sines of wind direction for the current block.
	 * They are reset after each write.
	 */
	private double uSum = 0.0;
	private double vSum = 0.0;
	// numStepsPerColumn will keep track of the number of rows contributing to
	// the value in each column. The main use for it will be to handle the
	// SKIP_NUMBER value.
	int[] numStepsPerColumn;

	// Shared static objects to speed up execution.
	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat sdfH   = new SimpleDateFormat("MM/dd/yyyy HH z");
	private static SimpleDateFormat sdfHM  = new SimpleDateFormat("MM/dd/yyyy HH:mm z");
	private static SimpleDateFormat sdfHMS = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
	private static SimpleDateFormat dbDate =
		new SimpleDateFormat("\"yyyy-MM-dd\", \"HH:mm:ss\" \"z\"");
	private static SimpleDateFormat dateFormatter = null;

	/**
	 * The second argument is the same value that -numdec sets.
	 */
	private QuickNumberFormat qnf = QuickNumberFormat.getInstance(true, 8);
	
	public static final double PI_OVER_180	= 0.01745329251994329576923690768489;
	public static final double _180_OVER_PI	= 57.295779513082320876798154814105;
	public static final double FIVE_PI_OVER_2 = 7.853981633974483;
	private static int[] DAYS_PER_MONTH = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	// --------------------------------------------------------------------

	/**
	 * Create a default TimeWeightedAverager object.
	 */
	public TimeWeightedAverager() { }

	// --------------------------------------------------------------------

	/**
	 * Create a TimeWeightedAverager using parameters and
	 * averaging over specified interval of lines.
	 * @param inputFile The input file to read.
	 * @param outputFile The output file to write to.
	 * @param interval The number of time steps to average over.
	 * @param delimiter The data delimiter in the file.
	 * @param startDate The start date to start averaging from. This date IS included.
	 * @param endDate The ending date. This date IS included.
	 */
	public TimeWeightedAverager(String inputFile, String outputFile,
								int interval, String delimiter,
								java.util.Date startDate, java.util.Date endDate) {
		this.inputFile = inputFile;
		this.outputFile = outputFile;
		stepsToAverage = interval;
		this.delimiter = delimiter;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	// --------------------------------------------------------------------

	/**
	 * Create a TimeWeightedAverager using parameters in the
	 * constructor and averaging over a specific number of lines in a file.
	 * Use default values of startDate = Long.MIN_VALUE and
	 * endDate = Long.MAX_VALUE.
	 * @param inputFile The input file to read.
	 * @param outputFile The output file to write to.
	 * @param interval The number of time steps to average over.
	 * @param delimiter The data delimiter in the input file.
	 */
	public TimeWeightedAverager(String inputFile, String outputFile,
								int interval, String delimiter) {
		this.inputFile = inputFile;
		this.outputFile = outputFile;
		stepsToAverage = interval;
		this.delimiter = delimiter;
	}

	// --------------------------------------------------------------------

	/**
	 * Create a TimeWeightedAverager using parameters in the
	 * constructor and averaging over a specific number of lines.
	 */
	public TimeWeightedAverager(java.util.Date[] inputTimes, double[][] inputData) {
		// Times and rows pair by index, so both arrays must have the same length.
		if(inputTimes.length != inputData.length)
			throw new IllegalArgumentException("The time array and the data array must have the same length!" +
												"\ntime : " + inputTimes.length +
												" data : " + inputData.length);

		this.inputData = inputData;
		this.inputTimes = inputTimes;
	}

	// --------------------------------------------------------------------

	/**
	 * Average values from an input file to an output file.
	 * @throws IOException if the column to average is more
	 *						than the number of columns in the file,
	 *						there is a problem reading or writing a file,
	 *						or the time steps of the file are not at a
	 *						consistant interval.
	 */
	public void averageValuesToFile() throws java.io.IOException, java.text.ParseException {
		if(inputFile == null) {
			if(inputData == null)
				throw new IllegalArgumentException("No data has been provided!\n" +
					"Either set an input file or provide an array of data values.");
			if(inputTimes == null)
				throw new IllegalArgumentException("Ths input times cannot be null!");
		}
		if(outputFile == null)
			throw new IllegalArgumentException("The output file cannot be null!");

		// Need to determine the timezone of the inuput file so the output file can use it.
		dateFormatter = new SimpleDateFormat("MM/dd/yyyy" + delimiter + "HH:mm:ss" +
											 delimiter + "z");

		long timeTaken = System.currentTimeMillis();
		attr = FileScanner.scanFile(inputFile, delimiter, true);

		// Set which columns to include or exclude from the averaging.
		int currentTimePeriod = 0;
		java.util.Date tmpDate = null;
		// The array is sized to all columns, but indexes 0 to 2 are never consulted. The date,
		// time and zone headings are always copied.
		includeColumn = new boolean[attr.columnNames.length];
		setIncludeColumns();

		BufferedReader reader = new BufferedReader(new FileReader(inputFile));

		// Burn off the non-data lines and the date/time/tz line.
		int i;
		// startDataLine is treated as a 1-based line number, so startDataLine - 1 lines are
		// skipped.
		for(i = 1; i < attr.startDataLine; i++)
			reader.readLine();

		// Get the initial interval from the first two lines of data.
		String line = reader.readLine();
		// StringTokenizer merges consecutive delimiters, so an empty field is skipped and shifts
		// the later values one column left.
		StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
		StringBuffer sb = new StringBuffer(tokenizer.nextToken().trim());
		sb.append(' ');
		String timeStr = tokenizer.nextToken().trim();
		// The time format is chosen once, from the first data line, and every later line must use
		// the same one. A mismatch fails to parse.
		currentsdf = (SimpleDateFormat)getDateFormatter(timeStr);
		sb.append(timeStr);
		sb.append(' ');
		String timezone = tokenizer.nextToken().trim();
		// The output zone has a fixed raw offset, with no daylight-saving shifts.
		// TimeZone.getTimeZone returns GMT for an unknown ID.
		SimpleTimeZone stz =
			new SimpleTimeZone(TimeZone.getTimeZone(timezone).getRawOffset(), timezone);
		dateFormatter.setTimeZone(stz);
		// This changes a shared static formatter, so the zone stays set for later callers in the
		// same JVM.
		currentsdf.setTimeZone(stz);
		sb.append(timezone);
		lastDate = currentsdf.parse(sb.toString()).getTime();
		line = getNextLine(reader);
		if(line == null) {
			// Then unexpectedly ran out of lines. The last one is blank.
			reader.close();
			throw new IOException("Unexpected End of File found.");
		}
		tokenizer = new StringTokenizer(line, delimiter);
		sb.delete(0, sb.length());
		sb.append(tokenizer.nextToken().trim());
		sb.append(' ');
		sb.append(tokenizer.nextToken().trim());
		sb.append(' ');
		sb.append(tokenizer.nextToken().trim());
		try {
			currentDate = currentsdf.parse(sb.toString()).getTime();
		}
		catch(Exception exc) {
			throw new IOException("ERROR: The format of all dates and times in file must be consistant.\n" +
							"       Expected " + currentsdf.toPattern() + " but was " + sb);
		}
		// Every later step must differ from the one before it by exactly this many milliseconds,
		// or an IOException is thrown. It is taken from the first two data lines, before startDate
		// filtering.
		initialInterval = currentDate - lastDate;

		// Reset the reader and burn off the header lines.
		reader.close();
		reader = new BufferedReader(new FileReader(inputFile));
		writer = new BufferedWriter(new FileWriter(outputFile));
		String stepString = String.valueOf(stepsToAverage);
		if(averagingMethod == ANNUAL)
			stepString = "annual";
		else if(averagingMethod == MONTHLY)
			stepString = "monthly";
		writer.write("Averaged data from file '" + inputFile +
					 "': each line averaged over " + stepString +
					 " time steps; echoFirstLine = " + echoFirstLine);
		writer.newLine();
		// Lines before the column-name line are copied to the output unchanged.
		for(i = 1; i < attr.columnNameLine; i++) {
			line = reader.readLine();
			writer.write(line);
			writer.newLine();
		}

		// Handle the column names line.
		line = getNextLine(reader);
		tokenizer = new StringTokenizer(line, delimiter);
		int numcols = attr.columnNames.length;
		// The first three tokens are always echoed. Each included column is followed by a
		// delimiter, including the last one.
		writer.write(tokenizer.nextToken()); // Needs to be 2 tokens; "Date/Time"
		writer.write(delimiter);
		writer.write(tokenizer.nextToken());
		writer.write(delimiter);
		writer.write(tokenizer.nextToken()); // The timezone.
		writer.write(delimiter);
		String s;
		for(i = 3; i < numcols; i++) {
			s = tokenizer.nextToken();
			if(includeColumn[i]) {
				writer.write(s);
				writer.write(delimiter);
			}
		}
		writer.newLine();

		// Handle the units line if one exists.
		if(attr.hasUnits) {
			line = getNextLine(reader);
			tokenizer = new StringTokenizer(line, delimiter);
			numcols = attr.columnNames.length;
			writer.write(tokenizer.nextToken()); // Needs to be 2 tokens; "Date/Time"
			writer.write(delimiter);
			writer.write(tokenizer.nextToken());
			writer.write(delimiter);
			writer.write(tokenizer.nextToken());
			writer.write(delimiter);
			for(i = 3; i < numcols; i++) {
				s = tokenizer.nextToken();
				if(includeColumn[i]) {
					writer.write(s);
					writer.write(delimiter);
				}
			}
			writer.newLine();
		}

		// If startDate > the first date, then skip ahead in the file.
		long stdt = startDate.getTime();
		// At least one line is always read. The loop stops on the first data line at or after
		// startDate, and running out of lines throws.
		do {
			line = getNextLine(reader);
			if(line == null) {
				reader.close();
				throw new IOException("The start date of " +
									dateFormatter.format(startDate) +
									" is beyond the ending date in the" +
									" file. No data was written.");
			}
			tokenizer = new StringTokenizer(line, delimiter);
			sb.delete(0, sb.length());
			sb.append(tokenizer.nextToken().trim());
			sb.append(' ');
			sb.append(tokenizer.nextToken().trim());
			sb.append(' ');
			sb.append(tokenizer.nextToken().trim());
			lastDate = currentDate;
			currentDate = currentsdf.parse(sb.toString()).getTime();
		}
		while(currentDate < stdt);

		// sums should not include the date/time column.
		int sumsize = 0;
		// A blank last column name comes from a trailing delimiter and is not a data column. The
		// other three columns removed are date, time and time zone.
		if(attr.columnNames[(attr.columnNames.length - 1)].trim().equals(""))
			sumsize = attr.columnNames.length - 4;
		else
			sumsize = attr.columnNames.length - 3;
		sums = new double[sumsize];
		numStepsPerColumn = new int[sumsize];
		
		int numSteps = 0;
		// Set the last time and data values depending on whether
		// or not the first data line should be honored.
		if(line != null && echoFirstLine) {
			tokenizer = new StringTokenizer(line, delimiter);
			sb.delete(0, sb.length());
			sb.append(tokenizer.nextToken().trim());
			sb.append(' ');
			sb.append(tokenizer.nextToken().trim());
			sb.append(' ');
			sb.append(tokenizer.nextToken().trim());
			tmpDate = currentsdf.parse(sb.toString());
			// This equals currentDate, so the first echoed line is not counted in any average.
			lastDate = tmpDate.getTime();
			firstDateForStep = currentDate;
			switch(averagingMethod) {
				case MONTHLY:
					cal.setTime(tmpDate);
					lastTimePeriod = cal.get(Calendar.MONTH);
					break;
				case ANNUAL:
					cal.setTime(tmpDate);
					lastTimePeriod = cal.get(Calendar.YEAR);
					break;
			}
			writer.write(dateFormatter.format(new java.util.Date(lastDate)));
			writer.write(delimiter);
			int colNum = 3;
			double d;
			while(tokenizer.hasMoreTokens()) {
				s = tokenizer.nextToken();
				// Every value is parsed, even in excluded columns, so a non-numeric excluded value
				// throws here.
				d = Double.parseDouble(s);
				if(includeColumn[colNum]) {
					writer.write(qnf.format(d));
					writer.write(delimiter);
				}
				colNum++;
			}
			writer.newLine();
			line = getNextLine(reader);
		}
		else {
			// Set the last time and data values as if the first line
			// were already read and processed to get all the summing variables
			// filled with the data for the first line. i.e. Set things
			// up to continue with the second line.
			lastDate = currentDate - initialInterval;
			firstDateForStep = currentDate;
		}

		// This is compared against 0-based sums indexes. An unset column (-1) gives -5, which
		// matches no index, so no vector sums are built.
		int tmpWdrColumn = wdrColumn - 4;
		int tmpWspColumn = wspColumn - 4;
		long endt = endDate.getTime();
		boolean processThisLine = true;
		String s2 = null;
		double dbl;
		// Read through the rest of the file.
		while(line != null && currentDate < endt) {
			// Catch a few exceptions if this is not working.
			try {
				tokenizer = new StringTokenizer(line, delimiter);
				sb.delete(0, sb.length());
				sb.append(tokenizer.nextToken().trim());
				sb.append(' ');
				sb.append(tokenizer.nextToken().trim());
				sb.append(' ');
				sb.append(tokenizer.nextToken().trim());
				tmpDate = currentsdf.parse(sb.toString());
				currentDate = tmpDate.getTime();
				// Time stamps must never go backwards. An earlier time aborts the whole run.
				if(currentDate < lastDate) {
					reader.close();
					throw new IOException("ERROR: The time step " + new java.util.Date(currentDate) +
						" in the file '" + inputFile + "' \n" + "is " +
						"earlier than the previous time step of " +
						new java.util.Date(lastDate) + "\n");
				}
				// A repeated time stamp only warns, and that line's values are dropped.
				// processThisLine is reset afterwards, so only one line is dropped per repeat.
				if(currentDate == lastDate) {
					System.err.println("WARNING: The time did not change at " +
						new java.util.Date(currentDate) + " in file " + inputFile);
					processThisLine = false;
				}
				else if(currentDate - lastDate != initialInterval) {
					reader.close();
					throw new IOException("ERROR: The time step " + new java.util.Date(currentDate) +
						" in the file '" + inputFile + "'\n is not at the proper interval from the previous time "
						+ "step ");
				}

				switch(averagingMethod) {
					case MONTHLY:
						cal.setTime(tmpDate);
						currentTimePeriod = cal.get(Calendar.MONTH);
						break;
					case ANNUAL:
						cal.setTime(tmpDate);
						currentTimePeriod = cal.get(Calendar.YEAR);
				}

				if(processThisLine) {
					// Put a check in here to see if we need to
					// average the hours.
					boolean shouldAverageThisStep = false;
					switch(averagingMethod) {
						case NORMAL:
							// The average is written when the next line arrives, before that
							// line's values are added. For example, with 3 steps, lines 1 to 3 are
							// summed, and line 4 triggers the write and starts the new block with
							// numSteps = 1.
							shouldAverageThisStep = (numSteps == stepsToAverage);
							break;
						case MONTHLY:
						case ANNUAL:
							// A block closes on the first line whose month or year differs from
							// the previous line's. That line opens the next block.
							shouldAverageThisStep = (lastTimePeriod != currentTimePeriod);
					}
					if(shouldAverageThisStep) {
						computeAndWriteAverage();
						numSteps = 0;
					}

					numSteps++;

					// nextToken will throw another exception if the line
					// is malformed.
					dbl = 0.0;
					s2 = null;
					for(int col = 0; col < sums.length; col++) {
						s2 = tokenizer.nextToken();
						// An "Inf" token adds positive infinity without raising the count, and it
						// does so even for excluded columns. That column's average then comes out
						// infinite.
						if(s2.indexOf("Inf") >= 0)
							sums[col] += Double.POSITIVE_INFINITY;
						else if(includeColumn[col + 3]) {
							dbl = Double.parseDouble(s2);
							if(col == tmpWdrColumn) {
								uSum += Math.cos(Math.toRadians(dbl));
								vSum += Math.sin(Math.toRadians(dbl));
							}
							// Test for the SKIP_NUMBER in the data.
							// If found, then don't add it in a do not
							// increment the count for this column.
							if(dbl != SKIP_NUMBER) {
								sums[col] += dbl;
								numStepsPerColumn[col]++;
							}
						}
						s2 = null;
					}
				}	// End if(processThisLine).
				else
					// Only skip the first line if the time is the same.
					// Subsequent lines should be averaged together.
					processThisLine = true;

				lastDate = currentDate;
				if(averagingMethod == MONTHLY || averagingMethod == ANNUAL)
					lastTimePeriod = currentTimePeriod;
				line = getNextLine(reader);
			} // End try block for time and data parsing.
			catch(java.util.NoSuchElementException e) {
				// The message names the last good time stamp, because the failing line's time may
				// not have parsed.
				throw new java.util.NoSuchElementException("ERROR: Incorrect number of values " +
					"on the line following date/time " + new java.util.Date(lastDate) +
					"\nline=" + line);
			}
			catch(NumberFormatException nfe) {
				throw new NumberFormatException("ERROR: Incorrect format on the line at " +
												"date/time " + new java.util.Date(currentDate) +
												"\nline=" + line);
			}
		}	// End while(line != null).

		// Average the last time steps and write them out.
		if(shouldAverageLastTimeStep && isLastTimeStep(averagingMethod, numSteps))
			computeAndWriteAverage();

		// Close the reader and the writer.
		reader.close();
		writer.close();
	}

	// --------------------------------------------------------------------

	/**
	 * This method computes and writes the averages for each column of data that should be averaged.
	 */
	private void computeAndWriteAverage() throws IOException {
		java.util.Date d = null;
		// With echoFirstLine, a block is stamped with lastDate, which is still the time of the
		// block's last line when this is called. Otherwise it is stamped with its first line's
		// time.
		if(echoFirstLine)
			d = new java.util.Date(lastDate);
		else
			d = new java.util.Date(firstDateForStep);

		writer.write(dateFormatter.format(d));
		writer.write(delimiter);
		double tmpDbl;
		int sumLength = sums.length;
		for(int col = 0; col < sumLength; col++) {
			if(includeColumn[col + 3]) {
				// The count excludes SKIP_NUMBER rows, so each column is divided by its own number
				// of contributing rows, not by the block length.
				tmpDbl = sums[col] / (double)numStepsPerColumn[col];
				if(col == (wdrColumn - 4)) {
					// The wind direction is averaged as a vector, not arithmetically, and this
					// result replaces the plain mean computed above. For example, 350 and 10
					// degrees give uSum ≈ 1.97 and vSum ≈ 0, so atan2 returns 0 degrees, while the
					// plain mean would be 180.
					tmpDbl = Math.toDegrees(Math.atan2(vSum, uSum));
					// atan2 returns a value in (-180, 180], so adding 360 maps west-of-north
					// results into [0, 360). For example, -90 becomes 270.
					if(tmpDbl < 0)
						tmpDbl += 360.0;
					// A result that rounds to within 1e-7 of 360 is folded back to about 0, so
					// north is never written as 360.
					if(Math.abs(tmpDbl - 360.0) < 0.0000001)
						tmpDbl -= 360.0;
				}
				// A column whose values were all SKIP_NUMBER has a sum of 0 and a count of 0.
				// Dividing 0.0 by 0 gives NaN, so that column is written as SKIP_NUMBER instead.
				if(Double.isNaN(tmpDbl)) {
					// If no data had any data in this column, then
					// write the average out as the skip value.
					writer.write(qnf.format(SKIP_NUMBER));
				}
				else
					writer.write(qnf.format(tmpDbl));
				writer.write(delimiter);
			}
			sums[col] = 0.0;
			numStepsPerColumn[col] = 0;
		}
		writer.newLine();
		uSum = 0.0;
		vSum = 0.0;
		// This is the time of the line that triggered the write, so it becomes the stamp of the
		// next block. The final call happens after the loop and does not matter for this.
		firstDateForStep = currentDate;
	}

	// --------------------------------------------------------------------

	/**
	 * This method figures out if it is the last time step or not.
	 * @param averagingMethod An integer flag specifying what type of averaging method to test for.
	 * @param numSteps The number of time steps taken so far.
	 */
	private boolean isLastTimeStep(int averagingMethod, int numSteps) {
		boolean haveStepsToAverage = false;

		switch(averagingMethod) {
			case NORMAL:
				// Any leftover rows are written, even a partial block. numSteps never exceeds
				// stepsToAverage, because the loop resets it on reaching it.
				haveStepsToAverage = numSteps > 0;
				if(numSteps < stepsToAverage) {
					// numSteps is below stepsToAverage here, so the modulo equals numSteps.
					System.err.println("Warning: Averaging over only " +
						(numSteps % stepsToAverage) + " time steps for the last value.");
				}
				break;
			case MONTHLY:
				int numDays = numberOfDaysInMonth(new java.util.Date(currentDate));
				// The long literal keeps the product in long. For example, 31 days is
				// 2,678,400,000 ms, which is above Integer.MAX_VALUE.
				long numMSPerMonth = (numDays * 86400000L);
				// This overwrites stepsToAverage with the expected steps in the last line's month,
				// so getAveragingInterval reports it afterwards. For example, 31 days at hourly
				// data gives 744. An initialInterval of 0 makes this long division throw
				// ArithmeticException.
				stepsToAverage = (int)(numMSPerMonth / initialInterval);
				haveStepsToAverage = numSteps <= stepsToAverage;
				if(numSteps < stepsToAverage)
					System.err.println("Warning: Averaging over only " + (numSteps % stepsToAverage) + " time steps for the last value.");
				break;
			case ANNUAL:
				numDays = 365;
				if(isLeapYear(new java.util.Date(currentDate)))
					numDays = 366;
				long numMSPerYear = (numDays * 86400000L);
				// For example, at hourly data this is 8760, or 8784 in a leap year.
				stepsToAverage = (int)(numMSPerYear / initialInterval);
				haveStepsToAverage = numSteps <= stepsToAverage;
				if(numSteps < stepsToAverage)
					System.err.println("Warning: Averaging over only " + (numSteps % stepsToAverage) + " time steps for the last value.");
				break;
		}

		return(haveStepsToAverage);
	}

	// --------------------------------------------------------------------

	/**
	 * Set which columns will be included in the time-weighted averaging.
	 */
	private void setIncludeColumns() throws IOException {
		// Precedence is column range first, then include string, then exclude string, then all
		// columns. A highColumn of 0 means no range is set.
		if(highColumn != 0) {
			// Only the upper bound is checked. The message adds 1 to report the 1-based column the
			// user typed.
			if(highColumn >= attr.columnNames.length) {
				int maxCol = highColumn + 1;
				throw new IOException("Invalid high column. There are only " + attr.columnNames.length +
									" columns in the file, but the specified high column is " + maxCol + ".");
			}
			// The range is inclusive and 0-based over all columns, including date, time and zone
			// at indexes 0 to 2.
			for(int i = lowColumn; i <= highColumn; i++)
				includeColumn[i] = true;
		}
		else if(includeColumnString != null) {
			String[] colNames = attr.columnNames;
			int colNameLen = attr.columnNames.length;
			int i;
			for(i = 0; i < colNameLen; i++)
				includeColumn[i] = false;
			// The search text is split on the file delimiter, so several names can be given at
			// once. A column matches on a case-sensitive substring.
			StringTokenizer searchToken = new StringTokenizer(includeColumnString, delimiter);
			String searchString;
			while(searchToken.hasMoreTokens()) {
				searchString = searchToken.nextToken();
				for(i = 0; i < colNameLen; i++) {
					if(colNames[i].indexOf(searchString) >= 0)
						includeColumn[i] = true;
				}
			}
		}
		else if(excludeColumnString != null) {
			String[] colNames = attr.columnNames;
			int colNameLen = attr.columnNames.length;
			int i;
			for(i = 0; i < colNameLen; i++)
				includeColumn[i] = true;
			StringTokenizer searchToken = new StringTokenizer(excludeColumnString, delimiter);
			String searchString;
			while(searchToken.hasMoreTokens()) {
				searchString = searchToken.nextToken();
				for(i = 0; i < colNameLen; i++) {
					if(colNames[i].indexOf(searchString) >= 0)
						includeColumn[i] = false;
				}
			}
		}
		else {
			for(int i = 0, len = includeColumn.length; i < len; i++)
				includeColumn[i] = true;
		}
	}

	// --------------------------------------------------------------------

	/**
	 * Return the time-weighted average of the data from the file.
	 * @return The array of averages from each time period. The outer
	 *			dimension does not relate to the input file, i.e. while
	 *			the inner dimension relates to each column of data in the
	 *			file, the outer dimension is all the time steps after the
	 *			input file is averaged.
	 */
	public double[][] getTimeWeightedAverage() {
		return null;
	}

	// --------------------------------------------------------------------

	/**
	 * Get the date format used in the specified file.
	 * @return The DateFormat object to use in parsing the timedate stamps in the file.
	 */
	public static DateFormat getDateFormatter(String sampleStr) {
		// Choose the format by the number of colons in the time string.
		DateFormat returnFormat = sdfH;

		int firstColon = sampleStr.indexOf(":");
		// The format is picked by colon count: none gives HH, one gives HH:mm, two gives HH:mm:ss.
		// A colon at index 0 is not counted. The returned objects are the shared static instances.
		if(firstColon > 0) {
			int secondColon = sampleStr.indexOf(":", (firstColon + 1));
			if(secondColon > 0)
				returnFormat = sdfHMS;
			else
				returnFormat = sdfHM;
		}

		return(returnFormat);
	}

	// --------------------------------------------------------------------

	/**
	 * Get the current averaging interval.
	 * @return The current number of lines to average.
	 */
	public int getAveragingInterval() {
		return stepsToAverage;
	}

	// --------------------------------------------------------------------

	/**
	 * Return shouldAverageLastTimeStep.
	 * @return The current boolean value of shouldAverageLastTimeStep.
	 */
	public boolean getAverageLastTimeStep() {
		return shouldAverageLastTimeStep;
	}

	// --------------------------------------------------------------------

	/**
	 * Get the current text delimiter (e.g. tab, etc).
	 * @return The delimiter. May be an empty String "".
	 */
	public String getDelimiter() {
		return delimiter;
	}

	// --------------------------------------------------------------------

	/**
	 * Get the current ending date.
	 * @return The current ending date.
	 */
	public java.util.Date getEndDate() {
		return endDate;
	}

	// --------------------------------------------------------------------

	/**
	 * Get the current input file to read from.
	 * @return The input filename. May be null.
	 */
	public String getInputFile() {
		return inputFile;
	}

	// --------------------------------------------------------------------

	/**
	 * Read the input file through a buffered reader and handle any blank lines.
	 */
	private String getNextLine(BufferedReader reader) throws IOException {
		// Blank lines are skipped, so a blank line is never returned, and only null means end of
		// stream.
		String retval = null;

		do {
			retval = reader.readLine();
		}
		while(retval != null && retval.trim().length() == 0);

		return(retval);
	}

	// --------------------------------------------------------------------

	/**
	 * Get the current output file.
	 * @return The current output filename. May be null.
	 */
	public String getOutputFile() {
		return outputFile;
	}

	// --------------------------------------------------------------------

	/**
	 * Get the current starting date.
	 * @return The current starting date.
	 */
	public java.util.Date getStartDate() {
		return startDate;
	}

	// --------------------------------------------------------------------

	/**
	 * Return the column number of the wind direction column if one was set.
	 * @return The wdrColumn instance variable. -1 if not set.
	 */
	public int getWindDirectionColumn() {
		return wdrColumn;
	}

	// --------------------------------------------------------------------

	/**
	 * Return the column number of the wind speed column if one was set.
	 * @return The wspColumn instance variable. -1 if not set.
	 */
	public int getWindSpeedColumn() {
		return wspColumn;
	}

	// --------------------------------------------------------------------

	/**
	 * Check whether the year of the given date is a leap year or not.
	 * @param date The date to check for leap year. The time portion is ignored.
	 */
	public static boolean isLeapYear(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		if( ((year % 4 == 0) && (year % 100 != 0)) ||
			(year % 400 == 0))
			return true;

		return false;
	}

	// --------------------------------------------------------------------

	/**
	 * Get the number of days in the month of the given date.
	 * @param date The date whose month is checked. The year is used for leap years.
	 * @return The number of days in the specified month.
	 */
	public static int numberOfDaysInMonth(java.util.Date date) {
		int retval = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);

		retval = DAYS_PER_MONTH[month];
		if(month == Calendar.FEBRUARY && isLeapYear(date))
			retval++;

		return(retval);
	}

	// --------------------------------------------------------------------

	/**
	 * Process the arguments from the command line.
	 * @param args The array of arguments from the command line. Should be
	 * only <option> <value> split by a space.
	 */
	private static TimeWeightedAverager processCommandLine(String[] args) {
		int len = args.length;
		String option, dt, tm, tz, wdrstr, wspstr, colstr = null;
		String avg = null;
		int lowCol, highCol, dashPos;
		boolean[] requiredArgs = new boolean[3];
		boolean usingColumnRange = false;
		boolean usingInclude = false;
		boolean usingExclude = false;
		TimeWeightedAverager averager = new TimeWeightedAverager();
		// Each option consumes its value with ++i. A missing value throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < len; i++) {
			option = args[i];

			if(option.equals("-i")) {
				averager.setInputFile(args[++i]);
				requiredArgs[0] = true;
			}
			else if(option.equals("-o")) {
				averager.setOutputFile(args[++i]);
				requiredArgs[1] = true;
			}
			else if(option.equals("-d")) {
				averager.setDelimiter(args[++i]);
			}
			else if(option.equals("-a")) {
				avg = args[++i];
				if(Character.isDigit(avg.charAt(0))) {
					try {
						averager.setAveragingInterval(Integer.parseInt(avg));
						requiredArgs[2] = true;
						averager.setAveragingMethod(NORMAL);
					}
					catch(NumberFormatException mfe) {
						System.err.println("Could not parse average steps. Use an integer.");
					}
				}
				else if(avg.equalsIgnoreCase("monthly")) {
					averager.setAveragingMethod(MONTHLY);
					requiredArgs[2] = true;
				}
				else if(avg.equalsIgnoreCase("annual")) {
					averager.setAveragingMethod(ANNUAL);
					requiredArgs[2] = true;
				}
				else {
					System.err.println("Do not recognize averaging period '" + avg +
						"'. Use either an integer, or 'monthly' or 'annual'.");
				}
			}
			else if(option.equals("-s")) {
				dt = args[++i];
				tm = args[++i];
				tz = args[++i];
				// Command-line dates are joined with commas, independent of the file delimiter.
				if(dateFormatter == null)
					dateFormatter = new SimpleDateFormat("MM/dd/yyyy,HH:mm:ss,z");
				try {
					averager.setStartDate(dateFormatter.parse(dt + "," + tm + "," + tz));
				}
				catch(java.text.ParseException pe) {
					System.err.println("Could not parse start date. Use format MM/dd/yyyy hh:mm:ss z");
				}
			}
			else if(option.equals("-e")) {
				dt = args[++i];
				tm = args[++i];
				tz = args[++i];
				if(dateFormatter == null)
					dateFormatter = new SimpleDateFormat("MM/dd/yyyy,HH:mm:ss,z");
				try {
					averager.setEndDate(dateFormatter.parse(dt + "," + tm + "," + tz));
				}
				catch(java.text.ParseException pe) {
					System.err.println("Could not parse end date. Use format MM/dd/yyyy hh:mm:ss z");
				}
			}
			else if(option.equals("-wdr")) {
				wdrstr = args[++i];
				try {
					averager.setWindDirectionColumn(Integer.parseInt(wdrstr));
				}
				catch(NumberFormatException nfe) {
					System.err.println("Could not read integer in wdr argument : " + wdrstr);
				}
			}
			else if(option.equals("-wsp")) {
				wspstr = args[++i];
				try {
					averager.setWindSpeedColumn(Integer.parseInt(wspstr));
				}
				catch(NumberFormatException nfe) {
					System.err.println("Could not read integer in wsp argument : " + wspstr);
				}
			}
			else if(option.equals("-col")) {
				colstr = args[++i];
				usingColumnRange = true;
				try {
					dashPos = colstr.indexOf('-');
					// A dash at position 0 is rejected, so negative lows cannot be given.
					if(dashPos > 0) {
						lowCol = Integer.parseInt(colstr.substring(0, dashPos));
						highCol = Integer.parseInt(colstr.substring(dashPos + 1, colstr.length()));
						// A reversed range is swapped, so 6-4 means the same as 4-6.
						if(lowCol > highCol) {
							int tmp = lowCol;
							lowCol = highCol;
							highCol = tmp;
						}
						// 1-based user columns become 0-based indexes over all columns. For
						// example, "-col 4-6" gives 3 to 5, which are the first three data
						// columns.
						lowCol--;	// Subtract 1 for the offset into the array.
						highCol--;
						averager.setColumnRangeToAverage(lowCol, highCol);
					}
					else {
						System.err.println("Col argument must be 2 integers separated by a " +
							"dash e.g. 1-50 or 200-250.");
					}
				}
				catch(NumberFormatException nfe) {
					System.err.println("Could not read col argument : " + colstr);
				}
			}
			else if(option.equals("-incl")) {
				usingInclude = true;
				averager.setIncludeColumnString(args[++i]);
			}
			else if(option.equals("-excl")) {
				usingExclude = true;
				averager.setExcludeColumnString(args[++i]);
			}
			else if(option.equals("-numdec")) {
				try {
					int numdec = Integer.parseInt(args[++i]);
					averager.setNumberFormatter(QuickNumberFormat.getInstance(true, numdec));
				}
				catch(NumberFormatException nfe) {
					System.err.println("Integer argument expect for -numdec option.");
				}
			}
			else if(option.equals("-echoFirstLine")) {
				averager.setEchoFirstLine(true);
			}
			else {
				System.err.println("Unrecognized argument : " + option);
			}
		}	// End looping through arguments.

		// This is cleared after parsing. averageValuesToFile always builds its own formatter with
		// the file delimiter.
		dateFormatter = null;

		// Check that required arguments were entered.
		if(!requiredArgs[0]) {
			System.err.println("Input file is required using -i option.");
			averager = null;
		}
		if(!requiredArgs[1]) {
			System.err.println("Output file is required using -o option.");
			averager = null;
		}
		if(!requiredArgs[2]) {
			System.err.println("Averaging interval is required using -a option.");
			averager =  null;
		}
		// Check that if -col is used, -incl and -exlc are not used.
		if(usingColumnRange && (usingInclude || usingExclude)) {
			System.err.println("You cannot use both the '-col' and the '-incl' or '-excl' options together.");
			averager = null;
		}
		if(usingInclude && usingExclude) {
			System.err.println("You cannot use both the '-incl' and the '-excl' options together.");
			averager = null;
		}
		// Check that both of the wind args have been used.
		if(averager != null) {
			// The two wind columns must be set together. A direction column of 0 does not count as
			// set in this first test.
			if(averager.getWindDirectionColumn() > 0 && averager.getWindSpeedColumn() < 0) {
				System.err.println("The -wdr flag MUST be used with the -wsp in order to average the wind direction.");
				averager = null;
			}
			else if(averager.getWindSpeedColumn() > 0 && averager.getWindDirectionColumn() < 0) {
				System.err.println("The -wsp flag MUST be used with the -wdr in order to average the wind direction.");
				averager = null;
			}	
		}

		return(averager);
	}

	// --------------------------------------------------------------------

	/**
	 * Set an integer flag for what type of averaging to do.
	 * @param type An integer value for type of averaging. Should be one of the static
	 * 		   final variables like NORMAL, MONTHLY or ANNUAL.
	 * @throws IllegalArgumentException if type is not NORMAL, MONTHLY or ANNUAL.
	 */
	public void setAveragingMethod(int type) {
		if(type != NORMAL && type != MONTHLY && type != ANNUAL)
			throw new IllegalArgumentException("Averaging method must be one of NORMAL, MONTHLY or ANNUAL.");

		averagingMethod = type;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the averaging interval to use.
	 * @param newInterval The new interval. Must be a positive non-zero integer.
	 */
	public void setAveragingInterval(int newInterval) {
		stepsToAverage = newInterval;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the averageLastTimeStep flag to true or false.
	 * @param avg The new value of averageLastTimeStep.
	 */
	public void setAverageLastTimeStep(boolean avg) {
		shouldAverageLastTimeStep = avg;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the low and high columns to average.
	 * @param low The low column to average. 0-based.
	 * @param high The high column to average. 0-based.
	 */
	public void setColumnRangeToAverage(int low, int high) {
		lowColumn = low;
		highColumn = high;
		// Null out the includeColumnString and excludeColumnString.
		// By setting these instance variables to null, they will not be used.
		includeColumnString = null;
		excludeColumnString = null;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the current delimeter to use.
	 * @param newDelim The new delimeter. May be null.
	 */
	public void setDelimiter(String newDelim) {
		delimiter = newDelim;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the boolean value for echoFirstLine.
	 * @param doEcho The new value for echoFirstLine.
	 */
	public void setEchoFirstLine(boolean doEcho) {
		echoFirstLine = doEcho;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the finishing date for averaging.
	 * @param newDate The new date to finish averaging on. This date IS included.
	 */
	public void setEndDate(java.util.Date newDate) {
		endDate = newDate;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the string to use to determine if a column should be
	 * excluded from averaging. If the colName contains this text,
	 * then the column will not be included in the averaging.
	 * Setting column name to null is allowable.
	 * @param s The string to use in the exclusion process.
	 */
	public void setExcludeColumnString(String s) {
		// Setting a search string clears the column range, and setColumnRangeToAverage clears both
		// strings. If both strings are set, the include string wins.
		lowColumn = 0;
		highColumn = 0;
		excludeColumnString = s;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the current input file. Has no error checking.
	 * @param newFile The new input file. May be null.
	 */
	public void setInputFile(String newFile) {
		inputFile = newFile;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the number format for writing out the averages.
	 * @param newQnf The new number format. Cannot be null.
	 */
	public void setNumberFormatter(QuickNumberFormat newQnf) {
		qnf = newQnf;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the string to use to determine if a column should be
	 * included within averaging. If the colName contains this text,
	 * then the column will be included in the averaging.
	 * Setting column name to null is allowable.
	 * @param s The string to use in the inclusion process.
	 */
	public void setIncludeColumnString(String s) {
		lowColumn = 0;
		highColumn = 0;
		includeColumnString = s;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the current output file. Has no error checking.
	 * @param newFile The new output file. May be null.
	 */
	public void setOutputFile(String newFile) {
		outputFile = newFile;
	}

	// --------------------------------------------------------------------

	/**
	 * Set the starting date for averaging.
	 * @param newDate The new date to start averaging from. This date IS included.
	 */
	public void setStartDate(java.util.Date newDate) {
		startDate = newDate;
	}
	
	// --------------------------------------------------------------------

	/**
	 * Set the column number of the wind direction column.
	 * For now there is no check on whether the column number is
	 * within the bounds of the matrix of numbers.
	 * @param col The wind direction column number. This should be the
	 *			actual 1-based column number as shown in the file
	 *			(NOT including time and datetime columns).
	 */
	public void setWindDirectionColumn(int col) {
		wdrColumn = col;
		// haveWindData becomes true once both wind columns are set, in either order.
		haveWindData = (wspColumn > -1);
	}
	
	// --------------------------------------------------------------------

	/**
	 * Set the column number of the wind speed column.
	 * For now there is no check on whether the column number is
	 * within the bounds of the matrix of numbers.
	 * @param col The wind speed column number. This should be the
	 *			actual 1-based column number as shown in the file
	 *			(NOT including time and datetime columns).
	 */
	public void setWindSpeedColumn(int col) {
		wspColumn = col;
		haveWindData = (wdrColumn > -1);
	}
	
	// --------------------------------------------------------------------

	/**
	 * Placeholder for computing the vector average of a wind direction.
	 * Currently does nothing.
	 */
	private void computeVectorAverage() { }
	
	private void computeWindVectorSum() { }

	private void averageWindData() { }
	
	private void lastTimeStepAverage() { }

	// --------------------------------------------------------------------

	/**
	 * Main class method. Instantiates an instance of this class with all
	 * parameters and opens the input file, reads the first line of data,
	 * loops until the last line, averaging the specified number of lines
	 * of the column and writes the information to a text file.
	 * If something goes wrong with the conversion, the error is printed.
	 */
	public static void main(String[] args) {
		TimeWeightedAverager twa = processCommandLine(args);

		// Check that all required args were set by the user.
		// If some are missing, print the usage and exit.
		if(twa == null) {
			// Class.toString() prefixes "class ", and substring(6) removes it.
			String clsName = TimeWeightedAverager.class.toString().substring(6);
			StringBuffer sb = new StringBuffer("usage: java " + clsName + " <options>");
			sb.append("Options:\n");
			sb.append("   -i (Required)  The input file to read.\n");
			sb.append("   -o (Required)  The output file to write.\n");
			sb.append("   -a (Required)  The number of steps to average over. (or monthly or annual)\n");
			sb.append("   -d (Optional: default = \";\")  The data delimiter in the files in quotes.\n");
			sb.append("   -s (Optional)  The date to start averaging from. MM/dd/yyyy hh:mm:ss z\n");
			sb.append("   -e (Optional)  The date to stop averaging. MM/dd/yyyy hh:mm:ss z\n");
			sb.append("   -wdr (Optional)  The number of the column that contains wind direction (1-based integer)\n");
			sb.append("   -wsp (Optional)  The number of the column that contains wind speed (1-based integer)\n");
			sb.append("   -col (Optional)  A range of columns to include in the averaging (1-based integers separated by a dash)\n");
			sb.append("   -incl (Optional)  A string to use to include columns (case-sensitive text)\n");
			sb.append("   -excl (Optional)  A string to use to exclude columns (case-sensitive text)\n");
			sb.append("   -numdec (Optional)  The number of decimal places to display in the output(integer)\n");
			sb.append("   -echoFirstLine (Optional)  Echo the first line of the input to the output (averaging starts at second line)\n");
			System.err.println(sb.toString());
			System.exit(1);
		}

		long startTime = 0L;
		try {
			startTime = System.currentTimeMillis();
			twa.averageValuesToFile();
			System.out.println("\nAveraging Complete. Process took " + (System.currentTimeMillis() - startTime) + " ms.");
		}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println("Averaging took " + (System.currentTimeMillis() - startTime) + " ms.");
			System.err.println(e.getMessage());
		}
	}

} // End of TimeWeightedAverager.java
