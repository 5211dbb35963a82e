package gov.zenleza.trim.util;

import gov.zenleza.trim.main.MainGUI;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Title: ConsoleStream</p>
 * 
 * <p>Description: See the class description for OutputCapture.</p>
 * 
 */
public class ConsoleStream extends OutputStream
{
  /**
   * Created on the first write and recreated on the next write after close().
   */
  MessageWindow console = null;

  // Reused buffer for single-character writes
  private byte[] oneCharBuffer = new byte[1];

  /**
   * Required for OutputStream interface: write a single character to a stream.
   * 
   * @param b the character
   * @throws IOException If there is an error writing to the stream
   */
  public synchronized void write(int b) throws IOException
  {
    // Shared one-byte buffer; the method is synchronized so concurrent calls can't overwrite it
    // mid-write.
    oneCharBuffer[0] = (byte) b;
    write(oneCharBuffer, 0, 1);
  }

  /**
   * Required for OutputStream interface: write an array of bytes to the stream.
   * 
   * @param b
   *          The array of characters
   * @throws IOException
   *           If there is an error writing to the stream
   */
  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  /**
   * Required for OutputStream interface: Write an array of characters to the stream.
   * 
   * @param b
   *          The array of characters
   * @param off
   *          The index of the first character in the array
   * @param len
   *          The length of the string to be written to the stream
   * @throws IOException
   *           If there is an error writing to the stream
   */
  public synchronized void write(byte[] b, int off, int len) throws IOException
  {
    // Bytes are decoded with the platform default charset, one call at a time, so a multibyte
    // character split across calls is decoded in pieces.
    String buffer = new String(b, off, len);

    if (console == null)
    {
      console = new MessageWindow("Console");
      // The first output opens a new "Console" window on the desktop.
      MainGUI.addDesktopComponent(console);
    }

    console.append(buffer);
  }

  /**
   * Close the stream -- dispose of the message window.
   * 
   * @throws IOException
   *           If there is an error closing the stream
   */
  public synchronized void close() throws IOException
  {
    if (console != null)
    {
      console.dispose();
      // Clearing the field makes a later write open a fresh window.
      console = null;
    }
  }
}
