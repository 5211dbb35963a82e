/*
 * Command-line tool that reads one or more delimited TRIM results files and passes them with a
 * format file to the Aggregator base. It then writes each aggregated row to text, CSV or HTML
 * outputs. main calls processCommandLine, which builds one BufferedTRIMResultsFileReader per -i
 * file and the aggregator over them. It also builds a writer per -o file, chosen by suffix, and
 * gives each the shared number format and header before registering it as an acceptor. main then
 * calls aggregateNextRow until it returns false. A null result from processCommandLine prints the
 * usage text and exits with status 1.
 */
package gov.zenleza.trim.util;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Aggregator for TRIM results files.
 *
 * @see Aggregator
 */
public class TRIMResultsFileAggregator
    extends Aggregator
{
    private static SimpleDateFormat dateFormatter = null;

    private TRIMResultsFileAggregator()
    {
    }

    public TRIMResultsFileAggregator(String[][] inputs, String[] outputs,
        AggregatorVarInfo[][] variables, byte[] operations)
        throws Exception
    {
        super(inputs, outputs, variables, operations);
    }

    public TRIMResultsFileAggregator(DataRowProvider[] providers,
        String formatFile)
        throws Exception
    {
        super(providers, formatFile);
    }

    /**
     * Delegates to the base class; main keeps calling it until it returns false, so the return
     * value signals whether another row was produced.
     */
    public boolean aggregateNextRow(double[] outputs)
        throws Exception
    {
        return super.aggregateNextRow(outputs);
    }

    private static TRIMResultsFileAggregator
                        processCommandLine(String[] args)
                        throws Exception
    {
        int len = args.length;

        // Slots 0, 1 and 2 record whether -i, -o and -f were seen; any missing one makes the
        // method return null.
        boolean[] requiredArgs = new boolean [3];

        Vector inputFileNames = new Vector();
        Vector outputFileNames = new Vector();
        String delimiter = ";";
        String formatFile = null;
        String outputFileHeader = null;

        int numDecimalPlaces = 8;

        // process flags
        for (int i = 0; i < len; i++)
        { // for each token

            String option = args[i];
            if (option.equals("-i"))
            {
                // Each option consumes the following token as its value; an option given as the
                // final token makes args[++i] throw ArrayIndexOutOfBoundsException, which reaches
                // main's catch.
                inputFileNames.add(args[++i]);
                requiredArgs[0] = true;
            }
            else if (option.equals("-o"))
            {
                // -i and -o may be repeated, and each occurrence adds one more file to its list.
                outputFileNames.add(args[++i]);
                requiredArgs[1] = true;
            }
            else if (option.equals("-d"))
            {
                // This delimiter is used both to split the input files and to separate values in
                // .txt and .html outputs.
                delimiter = args[++i];
            }
            else if (option.equals("-f"))
            {
                formatFile = args[++i];
                requiredArgs[2] = true;
            }
            else if (option.equals("-h"))
            {
                outputFileHeader = args[++i];
            }
            else if (option.equals("-numdec"))
            {
                try
                {
                    // A non-numeric value is reported and parsing continues with the default of 8
                    // decimal places.
                    numDecimalPlaces = Integer.parseInt(args[++i]);
                }
                catch (NumberFormatException nfe)
                {
                    System.err.println("Integer agrument required for -numdec option.");
                }
            }
            else
            {
                // Unknown options are only reported; they do not stop parsing or make the result
                // null.
                System.err.println("Unrecognized argument : " + option);
            }
        }

        // check for required arguments
        if (requiredArgs[0] == false)
        {
            // Only the first missing required option is reported, because each check returns
            // immediately.
            System.err.println("Input file is required using -i option.");
            return null;
        }
        else if (requiredArgs[1] == false)
        {
            System.err.println("Output file is required using -o option.");
            return null;
        }
        else if (requiredArgs[2] == false)
        {
            System.err.println("Format file is required using -f option.");
            return null;
        }

        DataRowProvider[] providers = new DataRowProvider[inputFileNames.size()];
        for (int i=0; i<providers.length; i++)
        {
            // Readers are created in the order the -i options appeared.
            providers[i] = new BufferedTRIMResultsFileReader((String)inputFileNames.get(i), delimiter);
        }

        TRIMResultsFileAggregator retval = new TRIMResultsFileAggregator(providers, formatFile);

        // One formatter instance is shared by every writer, so all outputs show numDecimalPlaces
        // digits.
        QuickNumberFormat qnf = QuickNumberFormat.getInstance(true, numDecimalPlaces);

        FileDataRowAcceptor[] acceptors = new FileDataRowAcceptor[outputFileNames.size()];
        for (int i=0; i<acceptors.length; i++)
        {
            String fname = (String)outputFileNames.get(i);
            // The suffix is tested with endsWith and no dot, so both 'out.txt' and 'outtxt' become
            // delimited text, while a '.csv' file always uses commas whatever -d says.
            if (fname.endsWith("txt"))
            {
                acceptors[i] = new TextDataRowWriter(fname, delimiter);
            }
            else if (fname.endsWith("csv"))
            {
                acceptors[i] = new TextDataRowWriter(fname, ",");
            }
            else if (fname.endsWith("html") || fname.endsWith("htm"))
            {
                acceptors[i] = new HTMLDataRowWriter(fname, delimiter);
            }
            else
            {
                // The exception propagates to main, which prints its stack trace instead of the
                // usage text.
                throw new IllegalArgumentException("Unsupported output file type: " + fname);
            }

            acceptors[i].setNumberFormatter(qnf);
            // With no -h option the header is null, which TextDataRowWriter skips without writing
            // a line.
            acceptors[i].acceptHeaderRow(outputFileHeader);
            retval.addDataRowAcceptor(acceptors[i]);
        }

        return retval;
    }

    public static void main(String[] args)
    {
        try
        {
            TRIMResultsFileAggregator agg = processCommandLine(args);

            if (agg != null)
            {
                // One buffer sized to the output column count is reused for every row; the empty
                // loop body leaves all work to aggregateNextRow.
                double[] outs = new double[agg.outputColumnNames.length];
                while (agg.aggregateNextRow(outs));
            }
            else
            {
                StringBuffer sb = new StringBuffer("usage: java "
                    + TRIMResultsFileAggregator.class.toString().substring(6)
                    + " <options>");
                sb.append("Options:\n");
                sb.append("   -i - " +
                    "(Required)  The input file(s) to read. (can use multiple times)\n");
                sb.append("         To specify multiple files, use this option repeatedly to specify\n");
                sb.append("         each file.");
                sb.append("   -o - " +
                    "(Required)  The output file to write. (can use multiple times)\n");
                sb.append("         To specify text output with the delimiter used by the input files,\n");
                sb.append("         use a file that ends with 'txt'. To specify text output that is\n");
                sb.append("         comma delimited, use a file that ends with 'csv'. To specify HTML\n");
                sb.append("         output, use a file that ends with 'html'.\n");
                sb.append("   -f - " +
                    "(Required)  The format file to read.\n");
                sb.append("   -d - " +
                    "(Optional: default = \";\")  The data delimiter in the files in quotes.\n");
                sb.append("   -h - " +
                    "(Optional: header for the output file(s) (string in quotes)\n");
                sb.append("   -numdec - " +
                    "(Optional: number of decimal places to display. (integer)\n");

                System.err.println(sb.toString());
                // Only missing required options lead here; exceptions are printed by the catch
                // below and main then returns normally.
                System.exit(1);
            }
       }
       catch (Exception e)
       {
            e.printStackTrace();
       }
    }

}
