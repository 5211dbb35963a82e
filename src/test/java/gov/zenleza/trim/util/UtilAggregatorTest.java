/*
 * Runs both aggregators through main on two three-column inputs and one format file, then compares
 * the output lines exactly. The format defines three outputs in turn, and the last one uses the
 * second through the source name out, so an output can feed a later one. The names in1 and in2
 * refer to the -i files by their order, not by file name.
 */
package gov.zenleza.trim.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * Aggregator and TRIMResultsFileAggregator started as from the command line, each on two small
 * input files and a format file mixing {all} with named columns and an output of outputs.
 */
public class UtilAggregatorTest extends TestCase
{
    private File dir;

    protected void setUp() throws Exception
    {
        // Reserves a unique name, then turns it into a directory for this test's files.
        dir = File.createTempFile("aggregator", "");
        dir.delete();
        dir.mkdir();
    }

    protected void tearDown()
    {
        // Only plain files are created, so a flat delete empties the directory.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            files[i].delete();
        dir.delete();
    }

    private String write(String name, String text) throws Exception
    {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /**
     * In the format, output names a column, operation says how it is combined, and each input
     * names a source and column. {all} means every data column of that source.
     */
    private static final String FORMAT = "version;1\n# totals\n"
        + "output;total\noperation;sum\ninput;in1;{all}\ninput;in2;a\n"
        + "output;d\noperation;diff\ninput;in2;b\ninput;in1;b\n"
        + "output;pct\noperation;percent\ninput;in1;a\ninput;out;d\n";

    private void assertLines(String file, String[] expected) throws Exception
    {
        BufferedReader r = new BufferedReader(new FileReader(file));
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], r.readLine());
        // The file must end right after the expected lines.
        assertNull(r.readLine());
        r.close();
    }

    public void testPlainFilesWithARowHeaderColumn() throws Exception
    {
        String in1 = write("in1.txt", "name;a;b;c\nr1;1;2;3\nr2;4;5;6\n");
        String in2 = write("in2.txt", "name;a;b;c\nr1;10;20;30\nr2;40;50;60\n");
        String fmt = write("fmt.txt", FORMAT);
        String out = new File(dir, "out.txt").getPath();

        // -headerColumns 1 keeps the name column as a row label, and -h writes the heading line.
        // For r2, 4+5+6+40=55, 50-5=45 and 4/45*100=8.889. In the echoed format, {all} expands to
        // a, b and c but not name, keywords come back in capitals, and the # totals comment is
        // dropped.
        Aggregator.main(new String[] {"-i", in1, "-i", in2, "-o", out, "-f", fmt,
            "-headerColumns", "1", "-h", "totals"});

        // total = 1 + 2 + 3 + 10, d = 20 - 2, pct = 1 / 18 * 100
        assertLines(out, new String[] {"totals", "name;total;d;pct;",
            "r1;1.60000000E01;1.80000000E01;5.55555556E00;",
            "r2;5.50000000E01;4.50000000E01;8.88888889E00;"});
        // the format as read back, {all} expanded
        assertLines(fmt + ".out", new String[] {"VERSION;1", "# input 1 " + in1, "# input 2 " + in2,
            "OUTPUT;total", "OPERATION;sum", "INPUT;in1;a", "INPUT;in1;b", "INPUT;in1;c", "INPUT;in2;a",
            "OUTPUT;d", "OPERATION;diff", "INPUT;in2;b", "INPUT;in1;b",
            "OUTPUT;pct", "OPERATION;percent", "INPUT;in1;a", "INPUT;out;d"});
    }

    public void testResultsFilesAsTheProgramWritesThem() throws Exception
    {
        // The three header lines of a results file. Date, Time and TimeZone pass through and are
        // not aggregated.
        String head = "Scenario S moles results\nDate;Time;TimeZone;a;b;c\nn/a;n/a;n/a;moles;moles;moles\n";
        String in1 = write("r1.txt", head + "01/01/1990;01:00:00;EST;1.0E00;2.0E00;3.0E00\n"
            + "01/01/1990;02:00:00;EST;4.0E00;5.0E00;6.0E00\n");
        String in2 = write("r2.txt", head + "01/01/1990;01:00:00;EST;1.0E01;2.0E01;3.0E01\n"
            + "01/01/1990;02:00:00;EST;4.0E01;5.0E01;6.0E01\n");
        String out = new File(dir, "out.csv").getPath();

        // No -headerColumns here; -numdec 2 gives two decimals in the same E notation.
        TRIMResultsFileAggregator.main(new String[] {"-i", in1, "-i", in2, "-o", out,
            "-f", write("fmt.txt", FORMAT), "-numdec", "2"});

        // Same sums as the plain test, written comma-separated with the date columns first.
        assertLines(out, new String[] {"Date,Time,TimeZone,total,d,pct,",
            "01/01/1990,01:00:00,EST,1.60E01,1.80E01,5.56E00,",
            "01/01/1990,02:00:00,EST,5.50E01,4.50E01,8.89E00,"});
    }
}
