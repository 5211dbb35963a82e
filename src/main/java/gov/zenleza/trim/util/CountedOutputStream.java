/*
 * Wraps another OutputStream, passes every write straight to it, and keeps a running total of the
 * bytes handed over, which getByteCount reports.
 */
package gov.zenleza.trim.util;

import java.io.IOException;
import java.io.OutputStream;

public class CountedOutputStream extends OutputStream
{
  private long byteCount = 0;
  
  OutputStream baseStream;
  
  public CountedOutputStream(OutputStream baseStream) throws IOException
  {
    this.baseStream = baseStream;
  }
  
  public final long getByteCount()
  {
    return byteCount;
  }
  
  public void write(byte[] byteArray) throws IOException
  {
    baseStream.write(byteArray);
    // The count grows only after the wrapped write returns, so a write that throws is not counted.
    byteCount += byteArray.length;
  }
  
  public void write(byte[] byteArray, int offset, int length) throws IOException
  {
    baseStream.write(byteArray, offset, length);
    byteCount += length;
  }
  
  public void write(int b) throws IOException
  {
    baseStream.write(b);
    ++byteCount;
  }
  
}
