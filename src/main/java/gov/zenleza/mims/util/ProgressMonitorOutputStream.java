package gov.zenleza.mims.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

/** Monitors the progress of writing to an OutputStream. If the 
 *  writing is progressing too slowly, a dialog will pop up allowing
 *  the user to cancel the write.
 */

public class ProgressMonitorOutputStream extends FilterOutputStream
{
    private ProgressMonitor m_monitor;
    private long m_written;
    private int m_completed;
    private boolean m_canClose;

    public ProgressMonitorOutputStream(OutputStream out, Object displayText)
    {
        super(out);
        m_monitor = new ProgressMonitor(new JFrame(), displayText, null,
                                      0, 100);
        m_completed = 0;

        // After 50 ms the monitor decides whether to show the dialog, and it shows it only if the
        // work looks like it will last longer than 100 ms.
        m_monitor.setMillisToDecideToPopup(50);
        m_monitor.setMillisToPopup(100);
        m_canClose = true;
    }
    
    public void write(int b) throws IOException
    {
        out.write(b);
        ++m_written;
        updateMonitor();
        if (m_monitor.isCanceled())
            {
                InterruptedIOException e;
                e = new InterruptedIOException("Progress Canceled");
                e.bytesTransferred = (int)m_written;
                throw e;
            }
    }

    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        // The bytes reach the underlying stream before the cancel check, so the count in the
        // exception includes this chunk.
        out.write(b, off, len);
        m_written += len;
        updateMonitor();
        if (m_monitor.isCanceled())
            {
                InterruptedIOException e;
                e = new InterruptedIOException("Progress Canceled");
                e.bytesTransferred = (int)m_written;
                throw e;
            }
    }
    
    public void updateMonitor()
    {
        // *** ESTIMATED ***
        //   there is no way of determining the size of an output stream,
        //   so the progress approaches 100% as more bytes are written.
        int estimatedTotal = 100000;
        
        // Estimates a percentage that rises toward 100 and never reaches it, because m_written /
        // (100000 + m_written) is always below 1. For example, 0 bytes give 0, 100000 bytes give
        // 50, and 300000 bytes give 75.
        int completed = (int)(((double)m_written)/((double)
                                                   (estimatedTotal + m_written)) 
                              * 100);

        // The monitor is touched only when the whole percent changes, so single-byte writes do not
        // call setProgress every time.
        if (completed != m_completed)
        {
            m_completed = completed;
            m_monitor.setProgress(completed);
        }
    }

    public boolean isCanceled()
    {
        return m_monitor.isCanceled();
    }

    /** Closes the stream and, if allowed, the progress monitor.
     */
    public void close() throws IOException
    {
        out.close();
        // m_canClose is set only in the constructor, to true, so the monitor is always closed
        // here.
        if (m_canClose)
            m_monitor.close();
    }
}
