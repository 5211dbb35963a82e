/*
 * Runs Transposer through main on a small file with a title line, a header and three rows. The
 * file is written with CRLF, with LF, and with LF but no final break, and the same transposed
 * output is expected each time.
 */
package gov.zenleza.trim.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * Transposer started as from the command line on a small ;-delimited file with a header line,
 * with CRLF and with LF line ends.
 */
public class TransposerTest extends TestCase
{
    public void testTransposesRowsIntoColumns() throws Exception
    {
        transpose("\r\n", "\r\n");
    }

    public void testTransposesAnLFFile() throws Exception
    {
        transpose("\n", "\n");
    }

    public void testTransposesAFileWithoutALastLineBreak() throws Exception
    {
        transpose("\n", "");
    }

    /**
     * end separates the lines; last follows the final row and is empty when the file has no
     * closing break.
     */
    private void transpose(String end, String last) throws Exception
    {
        File in = File.createTempFile("transpose-in", ".txt");
        File out = File.createTempFile("transpose-out", ".txt");
        in.deleteOnExit();
        out.deleteOnExit();
        FileWriter w = new FileWriter(in);
        w.write("results of run 1" + end + "name;x;y" + end + "r1;1;2" + end + "r2;3;4" + end
            + "r3;5;6" + last);
        w.close();

        // Same arguments as on the command line: the input and output paths.
        Transposer.main(new String[] {"-i", in.getPath(), "-o", out.getPath()});

        BufferedReader r = new BufferedReader(new FileReader(out));
        // The output begins with an empty line, then the title, then one line per input column.
        // For example, x;1;3;5 collects the x values of r1, r2 and r3.
        assertEquals("", r.readLine());
        assertEquals("results of run 1", r.readLine());
        assertEquals("name;r1;r2;r3", r.readLine());
        assertEquals("x;1;3;5", r.readLine());
        assertEquals("y;2;4;6", r.readLine());
        // readLine accepts either line end, so this checks content rather than the line ends
        // written.
        assertNull(r.readLine());
        r.close();
    }
}
