/*
 * Runs one R process as a subprocess, feeds it batches of commands on its standard input and waits
 * for R to report each batch done. Each batch ends with a marker command numbered by batch. A
 * daemon thread reads R's standard error, and when the marker comes back it records that number in
 * done and wakes the waiting caller. Errors seen on standard error during the batch are collected,
 * and the caller gets them as an exception. issueLock orders whole batches and termination, and
 * the monitor of this guards the process, the counters, the error list and the log. The reader
 * threads only ever take the monitor of this.
 */
package gov.zenleza.mims.analysisengine.rcommunicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs R as a subprocess and sends it commands through its standard input. One R process is
 * shared (this is a singleton); it is started on the first commands and lives until
 * <code>terminate()</code> or the end of the program, so plot windows stay open.
 * The commands sent, and the errors, warnings and messages of R, go to the log file.
 */
public class RCommunicator
{
    /**
     * Created lazily by getInstance, which holds the class lock.
     */
    private static RCommunicator instance = null;

    /** R prints this (to its standard error) when it has done a batch of commands. */
    private static final String DONE = "<<RCommunicator done>>";

    private String pathToR = "R";
    private File logFile = null;
    private Writer log = null;

    /**
     * Null until the first start, after terminate, and after a reader thread sees the stream end
     * while the process has exited.
     */
    private Process process = null;
    /**
     * UTF-8 writer on R's standard input; a new one is made each time R is started.
     */
    private PrintWriter toR = null;

    /** Errors R reported since the batch began; guarded by this. */
    private ArrayList errors = new ArrayList();
    /** The number of batches of commands sent, and of those R has done. */
    private int batches = 0;
    /**
     * The highest batch number R has reported done, set only by the standard-error reader; a
     * caller waits until it reaches its own batch number.
     */
    private int done = 0;
    /**
     * Held for a whole batch or a termination so the commands of two callers never interleave on
     * R's input; it is always taken before the monitor of this, never inside it.
     */
    private final Object issueLock = new Object();

    private RCommunicator()
    {
    }

    public static synchronized RCommunicator getInstance()
    {
        // The class lock makes the check and the creation atomic, so two threads cannot create two
        // instances.
        if (instance == null)
        {
            instance = new RCommunicator();
        }
        return instance;
    }

    /**
     * @param pathToR the R program, e.g. "R" (looked up on the PATH) or "RTerm.exe"; used when R
     * is next started
     */
    public synchronized void setPathToR(String pathToR)
    {
        this.pathToR = pathToR;
    }

    /**
     * @param file the file the commands and R's output are appended to
     */
    public synchronized void setLog(File file)
    {
        // Setting the same file again keeps the open writer. Any other file, or null, closes the
        // current writer; the new file is opened only when the next line is logged, and null turns
        // logging off.
        if (file != null && file.equals(logFile))
        {
            return;
        }
        closeLog();
        logFile = file;
    }

    /**
     * Sends commands to R, starting R if it is not running, and waits until R has done them or
     * the timeout has passed (then R goes on with them on its own).
     * @param commands the commands, one String per line
     * @param timeout how long to wait, in milliseconds
     * @throws IOException if R cannot be started
     * @throws Exception if R reported an error for the commands
     */
    public void issueCommands(List commands, long timeout) throws Exception
    {
        // Writing is done outside the monitor, so the threads reading R's output never wait for a
        // writer that waits for R.
        synchronized (issueLock)
        {
            PrintWriter out;
            int batch;
            synchronized (this)
            {
                // If R has exited, a new process is started here, so a batch may run in a fresh R.
                start();
                // Cleared so that only errors of this batch are reported; the stderr reader adds
                // to the same list under the monitor of this.
                errors.clear();
                // Batch numbers start at 1 and grow by one per call, so the third batch gets 3.
                batch = ++batches;
                out = toR;
            }
            for (int i = 0; i < commands.size(); i++)
            {
                String command = commands.get(i).toString();
                log("> " + command);
                out.println(command);
            }
            // Sent after all the commands, so R prints the marker only after it has run them;
            // batch 3 makes R print "<<RCommunicator done>>3" on standard error.
            out.println("message(\"" + DONE + batch + "\")");
            // Without the flush the commands could sit in the writer's buffer and never reach R.
            out.flush();

            synchronized (this)
            {
                // wait releases the monitor, so the reader threads can update done; the loop
                // checks again after every notifyAll and stops early once process becomes null
                // because R ended.
                long end = System.currentTimeMillis() + timeout;
                while (done < batch && System.currentTimeMillis() < end && process != null)
                {
                    // At least 1 ms, because wait(0) would wait with no time limit.
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                // A timeout is only logged; errors R reported so far are still thrown below.
                if (done < batch)
                {
                    log("# R has not finished the commands within " + timeout + " ms");
                }
                // Each line of an error message is a separate entry, so multi-line errors keep
                // their lines in the message.
                if (!errors.isEmpty())
                {
                    StringBuffer message = new StringBuffer("R reported:");
                    for (int i = 0; i < errors.size(); i++)
                    {
                        message.append('\n').append(errors.get(i));
                    }
                    throw new Exception(message.toString());
                }
            }
        }
    }

    /**
     * Closes all plot windows (and other open R graphics devices).
     */
    public void closePlotWindows(long timeout)
    {
        // If R is not running there are no windows to close, and issueCommands would otherwise
        // start a new R only to run graphics.off().
        synchronized (this)
        {
            if (process == null)
            {
                return;
            }
        }
        try
        {
            issueCommands(java.util.Collections.singletonList("graphics.off()"), timeout);
        }
        catch (Exception e)
        {
            // Failures are only logged, so closing windows never throws to the caller.
            log("# " + e.getMessage());
        }
    }

    /**
     * Ends R. The next commands start it again.
     */
    public void terminate()
    {
        // Taking issueLock first means R is never ended while a batch is being written or waited
        // on.
        synchronized (issueLock)
        {
            terminateR();
        }
    }

    private synchronized void terminateR()
    {
        Process r = process;
        if (r != null)
        {
            // q("no") asks R to quit without saving, and closing its input ends what R can read.
            toR.println("q(\"no\")");
            toR.close();
            try
            {
                long end = System.currentTimeMillis() + 2000;
                // Waits up to 2 seconds for R to exit; wait(100) releases the monitor so the
                // reader threads can finish and clear process.
                while (System.currentTimeMillis() < end && isRunning(r))
                {
                    wait(100);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            // Ends R by force if it is still running after the 2 seconds.
            r.destroy();
            process = null;
        }
        // The log is closed too; it reopens on the next logged line if a log file is still set.
        closeLog();
    }

    private void start() throws IOException
    {
        // Called only under the monitor of this; a process that has exited is replaced by a new
        // one.
        if (process != null && isRunning(process))
        {
            return;
        }
        String[] command;
        // The name match ignores case, so "RTerm.exe" and "rterm.exe" both get the --ess flags.
        if (pathToR.toLowerCase().endsWith("rterm.exe"))
        {
            command = new String[] {pathToR, "--no-save", "--no-restore", "--slave", "--ess"};
        }
        else
        {
            // Interactive, so that R keeps going after an error and serves its plot windows.
            command = new String[] {pathToR, "--no-save", "--no-restore", "--slave",
                "--interactive"};
        }
        try
        {
            process = Runtime.getRuntime().exec(command);
        }
        catch (IOException e)
        {
            // Rethrown with the path of R so the message shows which program could not be run.
            throw new IOException("Cannot run R (" + pathToR + "): " + e.getMessage());
        }
        // The locale command is the first line R reads, so the commands after it are read as
        // UTF-8.
        toR = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), "UTF-8"));
        // Non-ASCII text in the commands is read as UTF-8.
        toR.println("invisible(Sys.setlocale(\"LC_CTYPE\", \"C.UTF-8\"))");
        // Both streams are read all the time, because a subprocess whose output pipe fills up can
        // block; lines on standard output are read and dropped.
        reader(process.getInputStream(), false);
        reader(process.getErrorStream(), true);
        log("# started " + pathToR);
    }

    /**
     * Starts a thread that copies a stream of R's to the log; on standard error it also notes
     * errors and the end of each batch.
     */
    private void reader(final InputStream in, final boolean stderr)
    {
        // Captured so that a reader of an old R ending after a new R was started does not clear
        // the new process.
        final Process owner = process;
        Thread thread = new Thread("RCommunicator " + (stderr ? "stderr" : "stdout"))
        {
            public void run()
            {
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    // Kept per thread across lines, so the indented lines that follow an error
                    // line are added to it.
                    boolean inError = false;
                    while ((line = reader.readLine()) != null)
                    {
                        // Each line is handled under the monitor of this, so done, errors and the
                        // log change together with respect to a waiting caller.
                        synchronized (RCommunicator.this)
                        {
                            if (stderr && line.startsWith(DONE))
                            {
                                // The number after the marker is the batch number, so
                                // "<<RCommunicator done>>3" sets done to 3; marker lines are not
                                // logged.
                                done = Integer.parseInt(line.substring(DONE.length()));
                                RCommunicator.this.notifyAll();
                                continue;
                            }
                            if (stderr)
                            {
                                // R echoes its input on standard output, so only standard error
                                // (errors, warnings, messages) goes to the log.
                                log(line);
                                // An error message runs on over the indented lines after it.
                                if (line.startsWith("Error"))
                                {
                                    // A line starting "Error" begins an error, later lines
                                    // starting with a space continue it, and the first line
                                    // without a leading space ends it.
                                    errors.add(line);
                                    inError = true;
                                }
                                else if (inError && line.startsWith(" "))
                                {
                                    errors.add(line);
                                }
                                else
                                {
                                    inError = false;
                                }
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    // R has ended.
                }
                // Reached when the stream ends normally or by IOException; marks R gone if it has
                // exited and wakes a waiting caller so it does not sit until its timeout.
                synchronized (RCommunicator.this)
                {
                    if (process == owner && !isRunning(owner))
                    {
                        process = null;
                    }
                    RCommunicator.this.notifyAll();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * exitValue throws IllegalThreadStateException while the process still runs, which gives a
     * check that does not block.
     */
    private static boolean isRunning(Process p)
    {
        try
        {
            p.exitValue();
            return false;
        }
        catch (IllegalThreadStateException e)
        {
            return true;
        }
    }

    /**
     * The file is opened in append mode on first use, and every line is flushed so the log is up
     * to date even if the program ends abruptly.
     */
    private synchronized void log(String line)
    {
        if (logFile == null)
        {
            return;
        }
        try
        {
            if (log == null)
            {
                log = new FileWriter(logFile.getPath(), true);
            }
            log.write(line + System.getProperty("line.separator"));
            log.flush();
        }
        catch (IOException e)
        {
            System.err.println("Cannot write the R log " + logFile + ": " + e.getMessage());
            // After a write failure logging stays off until setLog is called again, since null
            // never equals the new file.
            logFile = null;
        }
    }

    /**
     * Errors on close are ignored; nulling the writer makes the next log line reopen the file.
     */
    private synchronized void closeLog()
    {
        if (log != null)
        {
            try
            {
                log.close();
            }
            catch (IOException e)
            {
            }
            log = null;
        }
    }
}
