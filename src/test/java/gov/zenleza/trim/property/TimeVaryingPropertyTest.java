package gov.zenleza.trim.property;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * Time-weighted averages of stepped series, which the sensitivity analysis reads.
 */
public class TimeVaryingPropertyTest extends TestCase {

    private static final PropertyType TYPE = new PropertyType("x", "x", "Double", "", "kg", "", "");

    /** More rows than the file manager buffers: row i, at hour i, holds i % 7 until the next. */
    public void testFileAverageReadsPastTheBuffer() throws Exception {
        File f = File.createTempFile("steps", ".txt");
        FileWriter w = new FileWriter(f);
        w.write("Date;Time;Zone;x\n");
        for (int i = 0; i < 40; i++)
            w.write("01/0" + (1 + i / 24) + "/1998;" + (i % 24) + ":00:00;EST;" + (i % 7) + "\n");
        w.close();
        UnevenlySteppedFromFileProperty p = new UnevenlySteppedFromFileProperty("", TYPE, f.getPath(), "x", ";");
        double average = p.getTimeWeightedAverage();
        f.delete();
        assertEquals(111.0 / 39, average, 1e-9);
    }
}
