/*
 * Reads a four-day results file laid out as the fate program writes it: a title, column names,
 * units, then dated rows. It checks that each time step returns its own value.
 */
package gov.zenleza.trim.util;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * A results file as the fate program writes it, read step by step as Graphical Results reads it.
 */
public class BufferedTRIMResultsFileReaderTest extends TestCase
{
    public void testEachStepGivesItsOwnRow() throws Exception
    {
        File file = File.createTempFile("results", ".txt");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write("Scenario S results\nDate;Time;TimeZone;A;B\nn/a;n/a;n/a;mol;mol\n"
            + "01/01/1990;00:00:00;EST;50;0\n01/02/1990;00:00:00;EST;45.2419;4.7581\n"
            + "01/03/1990;00:00:00;EST;40.9365;9.0635\n01/04/1990;00:00:00;EST;37.0409;12.9591\n");
        w.close();

        // The starting time and step interval come from the file's dates, which are one day apart
        // here.
        BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(file.getPath(), ";");
        long start = reader.getStartingTime();
        long day = reader.getTimeStepInterval();
        double[] a = {50, 45.2419, 40.9365, 37.0409};
        for (int step = 0; step < a.length; step++)
            assertEquals("step " + step, a[step], reader.getValue(start + step * day, 0), 0.0);
        reader.close();
    }
}
