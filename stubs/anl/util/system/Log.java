// Stand-in for the utility anl.util.system.Log: a process-wide text log that writes each
// line to a file and, if given, echoes it to a stream. Only the members the project calls.
package anl.util.system;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class Log
{
  private static Log log;

  private PrintStream echo;
  private PrintWriter out;

  private Log(PrintStream echo, PrintWriter out)
  {
    this.echo = echo;
    this.out = out;
  }

  /** The current log; a log that echoes to standard output when none was set. */
  public static synchronized Log getLog()
  {
    if (log == null)
      log = new Log(System.out, null);
    return log;
  }

  public static synchronized void setLog(Log newLog)
  {
    log = newLog;
  }

  /** A log writing to the named file (appended to or replaced) and echoing to echo if not null. */
  public static Log newLog(PrintStream echo, String file, boolean append) throws IOException
  {
    return new Log(echo, new PrintWriter(new FileWriter(file, append), true));
  }

  public synchronized void println(String line)
  {
    if (echo != null)
      echo.println(line);
    if (out != null)
      out.println(line);
  }
}
