/*
 * Passes small semicolon-separated hourly files to TimeWeightedAverager through temporary files
 * and reads its output line by line. The expected output is a line describing the averaging, then
 * the echoed title and the two heading lines, each now ending in a semicolon. After that comes one
 * line per block of time steps, stamped with the date and time of the block's first step.
 */
package gov.zenleza.trim.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * TimeWeightedAverager started as from the command line on an hourly results file as the program
 * writes it (LF lines), averaging every two steps, the wind direction as a vector.
 */
public class UtilTimeWeightedAveragerTest extends TestCase
{
    /** Runs the averager on a file holding text, with these options after -i and -o; returns its output. */
    private static BufferedReader average(String text, String[] options) throws Exception
    {
        File in = File.createTempFile("twa-in", ".txt");
        File out = File.createTempFile("twa-out", ".txt");
        in.deleteOnExit();
        out.deleteOnExit();
        FileWriter w = new FileWriter(in);
        w.write(text);
        w.close();
        // The input and output options always take the first four places, so the test's own
        // options are copied in starting at index 4.
        String[] args = new String[options.length + 4];
        args[0] = "-i";
        args[1] = in.getPath();
        args[2] = "-o";
        args[3] = out.getPath();
        System.arraycopy(options, 0, args, 4, options.length);
        TimeWeightedAverager.main(args);
        return new BufferedReader(new FileReader(out));
    }

    public void testAveragesEveryTwoSteps() throws Exception
    {
        // -wdr 4 and -wsp 5 point at the fourth and fifth columns counting from one, wdir and
        // wspd, and -a 2 puts two steps in each block.
        BufferedReader r = average("Scenario S results\nDate;Time;TimeZone;wdir;wspd;Air\nn/a;n/a;n/a;deg;m/s;moles\n"
            + "01/01/1990;01:00:00;EST;350;2;1.0E00\n01/01/1990;02:00:00;EST;10;4;3.0E00\n"
            + "01/01/1990;03:00:00;EST;80;1;-999999\n01/01/1990;04:00:00;EST;100;1;7.0E00\n"
            + "01/01/1990;05:00:00;EST;90;5;9.0E00\n",
            new String[] {"-a", "2", "-wdr", "4", "-wsp", "5", "-numdec", "2"});
        // -numdec 2 gives two decimals in E notation, so an average of 3 is written as 3.00E00.
        assertTrue(r.readLine().endsWith("each line averaged over 2 time steps; echoFirstLine = false"));
        assertEquals("Scenario S results", r.readLine());
        assertEquals("Date;Time;TimeZone;wdir;wspd;Air;", r.readLine());
        assertEquals("n/a;n/a;n/a;deg;m/s;moles;", r.readLine());
        // 350 and 10 degrees average to north; -999999 is skipped
        assertEquals("01/01/1990;01:00:00;EST;0.00E00;3.00E00;2.00E00;", r.readLine());
        // Directions 80 and 100 average to 90, and speeds 1 and 1 give 1. Air has only 7.0 because
        // -999999 is skipped. For the first block, 350 and 10 give exactly 0 even though their
        // speeds are 2 and 4, so the two directions count equally whatever their speed.
        assertEquals("01/01/1990;03:00:00;EST;9.00E01;1.00E00;7.00E00;", r.readLine());
        // the last, partial block
        assertEquals("01/01/1990;05:00:00;EST;9.00E01;5.00E00;9.00E00;", r.readLine());
        // Five steps in blocks of two give three data lines, and nothing follows the partial
        // block.
        assertNull(r.readLine());
        r.close();
    }

    public void testWritesTheLastAverageOfAFileEndingInABlankLine() throws Exception
    {
        // The trailing blank line must not stop the last block from being written. That block
        // holds only the 03:00 step, so its values 1 and 5.0 come out unchanged.
        BufferedReader r = average("Scenario S results\nDate;Time;TimeZone;a;Air\nn/a;n/a;n/a;m;moles\n"
            + "01/01/1990;01:00:00;EST;1;1.0E00\n01/01/1990;02:00:00;EST;1;3.0E00\n"
            + "01/01/1990;03:00:00;EST;1;5.0E00\n\n", new String[] {"-a", "2", "-numdec", "2"});
        String line, last = null;
        while ((line = r.readLine()) != null)
            last = line;
        r.close();
        assertEquals("01/01/1990;03:00:00;EST;1.00E00;5.00E00;", last);
    }
}
