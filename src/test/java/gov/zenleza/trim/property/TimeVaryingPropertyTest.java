/*
 * Checks the time-weighted average of stepped property values, read once from a delimited file and
 * once from an in-memory Array of DateTimeValue rows. In both cases each value is weighted by the
 * time until the next row, so the last row only closes the span and adds no weight. The file case
 * also crosses from the first day into the second at row 24.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * Time-weighted averages of stepped series, which the sensitivity analysis reads.
 */
public class TimeVaryingPropertyTest extends TestCase {

    /**
     * Double-valued type named x, the same name as the data column that the first test writes and
     * reads back.
     */
    private static final PropertyType TYPE = new PropertyType("x", "x", "Double", "", "kg", "", "");

    /** More rows than the file manager buffers: row i, at hour i, holds i % 7 until the next. */
    public void testFileAverageReadsPastTheBuffer() throws Exception {
        File f = File.createTempFile("steps", ".txt");
        FileWriter w = new FileWriter(f);
        w.write("Date;Time;Zone;x\n");
        for (int i = 0; i < 40; i++)
            w.write("01/0" + (1 + i / 24) + "/1998;" + (i % 24) + ":00:00;EST;" + (i % 7) + "\n");
        w.close();
        // Reads column x of the file, split on ";".
        UnevenlySteppedFromFileProperty p = new UnevenlySteppedFromFileProperty("", TYPE, f.getPath(), "x", ";");
        double average = p.getTimeWeightedAverage();
        f.delete();
        // Rows 0 to 38 each hold for one hour. Five cycles of 0..6 sum to 105, and rows 35 to 38
        // add 0+1+2+3, so the total is 111 over the 39 hours up to the last row.
        assertEquals(111.0 / 39, average, 1e-9);
    }

    /** 1 holds for 10 s, then 2 for 20 s; the factor scales the average as it scales the values. */
    public void testAverageWeightsEachStepByItsOwnValue() throws Exception {
        Array data = new Array();
        data.add(new DateTimeValue("01/01/1998", "00:00:00", "EST", "1"));
        data.add(new DateTimeValue("01/01/1998", "00:00:10", "EST", "2"));
        data.add(new DateTimeValue("01/01/1998", "00:00:30", "EST", "4"));
        UnevenlySteppedProperty p = new UnevenlySteppedProperty("", TYPE, data);
        // 1·10 + 2·20 = 50 over 30 s; the final value 4 has no duration.
        assertEquals(50.0 / 30, p.getTimeWeightedAverage(), 1e-9);
        p.setMultiplicativeFactorCmd(new Double(3));
        // Each value is tripled before weighting, so the average is 150/30.
        assertEquals(150.0 / 30, p.getTimeWeightedAverage(), 1e-9);
    }
}
