/*
 * Thread that pumps bytes from one stream to another by polling available() and reading only what
 * is ready. When monitorOut is set, it also prints the copied text to System.out with the thread
 * name before each line. destroy sets the volatile stopped flag, closes the input and interrupts
 * the sleep, so the loop ends at its next check and drops whatever is still unread.
 */
package gov.zenleza.mims.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream (the output of a process) to another stream until destroy()
 * is called or the stream is closed. When monitored, the output is also
 * echoed to the log (System.out), each line headed by the thread's name.
 */
public class OutputThread extends Thread
{
  private final InputStream in;

  private final OutputStream out;

  private final boolean monitorOut;

  private volatile boolean stopped = false;

  public OutputThread(InputStream in, OutputStream out)
  {
    this(in, out, false, "output");
  }

  public OutputThread(InputStream in, OutputStream out, boolean monitorOut, String name)
  {
    super(name);
    this.in = in;
    this.out = out;
    this.monitorOut = monitorOut;
  }

  public void run()
  {
    byte[] buffer = new byte[4096];
    // lineStart carries over between reads, so a line split across two buffers gets only one
    // prefix.
    boolean lineStart = true;
    try
    {
      int n;
      while(!stopped)
      {
        // only what is there is read: a read blocked on a pipe that a child of the process still
        // holds open would outlast destroy()
        if(in.available() == 0)
        {
          try { sleep(20); } catch(InterruptedException e) { }
          continue;
        }
        // A negative count means the input has ended; the loop stops and out is flushed.
        if((n = in.read(buffer)) < 0) break;
        out.write(buffer, 0, n);
        if(monitorOut)
        {
          String text = new String(buffer, 0, n);
          for(int i = 0; i < text.length(); i++)
          {
            // With the name out and the bytes a\nb, the log gets out: a and a line break, then
            // out: b; the next prefix waits for the following character.
            if(lineStart) System.out.print(getName() + ": ");
            char c = text.charAt(i);
            System.out.print(c);
            lineStart = (c == '\n');
          }
        }
      }
      out.flush();
    }
    catch(IOException e)
    {
      // the stream was closed by destroy() or by the process
    }
  }

  /** Stops the copying: the thread ends without reading the rest of the input. */
  public void destroy()
  {
    stopped = true;
    try
    {
      in.close();
    }
    catch(IOException e)
    {
    }
    // interrupt cuts the 20 ms sleep short; the empty catch then lets the loop see stopped and
    // end.
    interrupt();
  }
}
