/*
 * Runs the main methods of FileScanner and CustomReader on a temporary file and compares what they
 * print: each test writes the file, captures standard output through run, and checks the text
 * after the line endings are made uniform.
 */
package gov.zenleza.trim.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * FileScanner and CustomReader started as from the command line on results files with LF lines,
 * one-character values and a CRLF line, as the program and Windows editors write them.
 */
public class UtilFileScannerTest extends TestCase
{
    /**
     * The file is recreated in setUp for every test, so no content carries over from one test to
     * the next.
     */
    private File file;

    protected void setUp() throws Exception
    {
        file = File.createTempFile("scan", ".txt");
    }

    protected void tearDown()
    {
        file.delete();
    }

    /**
     * Swaps System.out for an in-memory stream, calls the static main by reflection, and puts the
     * real stream back in finally, even when main throws.
     */
    private String run(String cls, String[] args) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try
        {
            Class.forName(cls).getMethod("main", new Class[] {String[].class})
                .invoke(null, new Object[] {args});
        }
        finally
        {
            System.setOut(out);
        }
        // The platform line separator becomes \n, so the expected strings hold on Windows as well.
        return bytes.toString().replace(System.getProperty("line.separator"), "\n");
    }

    public void testScansAResultsFile() throws Exception
    {
        FileWriter w = new FileWriter(file);
        w.write("Scenario S results\nDate;Time;TimeZone;a;b\nn/a;n/a;n/a;moles;moles\n"
            + "01/01/1990;01:00:00;EST;1;2\n01/01/1990;02:00:00;EST;3;4\n01/01/1990;03:00:00;EST;5;6\n"
            + "End of results\n");
        w.close();

        String out = run("gov.zenleza.trim.util.FileScanner", new String[] {file.getPath(), ";", "true"});

        assertTrue(out, out.endsWith("fa.hasColumnNames = true\nfa.columnNames[0] = Date\n"
            + "fa.columnNames[1] = Time\nfa.columnNames[2] = TimeZone\nfa.columnNames[3] = a\n"
            + "fa.columnNames[4] = b\nfa.numValuesPerLine = 5\nfa.columnNameLine = 2\n"
            + "fa.startDataLine = 4\nfa.endDataLine = 6\n"));
    }

    public void testReadsAccentedCharacters() throws Exception
    {
        FileOutputStream w = new FileOutputStream(file);
        // In ISO-8859-1 the é is a single byte, so the assertion passes only if CustomReader reads
        // that byte back as the same character.
        w.write("Temp\u00e9rature;1\n".getBytes("ISO-8859-1"));
        w.close();

        String out = run("gov.zenleza.trim.util.CustomReader", new String[] {file.getPath()});

        assertEquals("line 1: Temp\u00e9rature;1\n", out);
    }

    public void testReadsALastLineWithoutNewline() throws Exception
    {
        FileWriter w = new FileWriter(file);
        w.write("a;1\nb;2");
        w.close();

        String out = run("gov.zenleza.trim.util.CustomReader", new String[] {file.getPath()});

        // The final line counts even with no newline after it.
        assertEquals("line 1: a;1\nline 2: b;2\n", out);
    }

    public void testReadsLinesAcrossItsBuffer() throws Exception
    {
        // about 60000 bytes, more than one 42768-byte block
        FileWriter w = new FileWriter(file);
        for (int i = 0; i < 4000; i++)
            w.write("row " + i + ";" + (i % 10) + (i % 2 == 0 ? "\n" : "\r\n"));
        w.close();

        String out = run("gov.zenleza.trim.util.CustomReader", new String[] {file.getPath()});

        String[] lines = out.split("\n");
        // Exactly 4000 lines shows that no line was split or lost where one block ends and the
        // next begins.
        assertEquals(4000, lines.length);
        for (int i = 0; i < 4000; i++)
            assertEquals("line " + (i + 1) + ": row " + i + ";" + (i % 10), lines[i]);
    }
}
