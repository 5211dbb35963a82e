/*
 * Writes a temporary messages file with a title line and one numbered entry, reads it back through
 * MessageAccumulator, and checks the split. The summary keeps the time 10:00 with its colon, and
 * the message starts after the following ": ".
 */
package gov.zenleza.trim.util;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * MessageAccumulator reading back a messages file with a title line and a time in a summary.
 */
public class UtilMessageAccumulatorTest extends TestCase
{
    public void testReadsSummariesBackFromAFile() throws Exception
    {
        File file = File.createTempFile("messages", ".txt");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write("Run 3: warnings (2)\n\n(1) Step at 10:00: mass set to zero\n\n");
        w.close();

        MessageAccumulator ma = new MessageAccumulator(1);
        ma.readSummariesFromFile(file.getPath());

        assertEquals(1, ma.getMessageCt());
        assertEquals(" Step at 10:00", ma.getSummary(0));
        assertEquals(" mass set to zero", ma.getMessage(0));
    }
}
