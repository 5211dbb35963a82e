package gov.zenleza.trim.util;

import gov.zenleza.trim.property.RootObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/******************************************************************************
 * A subclass of ObjectOutputStream that
 * logs all objects which are written to it.
 *****************************************************************************/
public class LoggingObjectOutputStream extends ObjectOutputStream {

  public LoggingObjectOutputStream(OutputStream out) throws IOException { 
    super(out);
    // Without this, replaceObject is never called and nothing is logged.
    enableReplaceObject(true); 
  }

  protected LoggingObjectOutputStream() throws IOException, 
  SecurityException {
    enableReplaceObject(true); 
  }
  
  static String fileDelim = ";";

  /**
   * Called for each object written; the object is returned unchanged, so the stream contents are
   * the same as without logging.
   */
  protected Object replaceObject(Object obj) throws IOException {
    
    // RootObject.objectBeingSaved and RootObject.cos must both be set before writing, or this
    // throws NullPointerException.
    RootObject obs = RootObject.objectBeingSaved;
    
    // Each log entry is text;class name;bytes counted so far, joined by fileDelim.
    String className = obj.getClass().getName();
    if (!className.startsWith("com")) {
      obs.saveToLogFile(obj.toString() + fileDelim +
                        className + fileDelim +
                        (new Long(RootObject.cos.getByteCount()).toString()));
    }
    else {
      //objects of classes starting with "com" are logged as "com"
      //instead of with their toString()
      obs.saveToLogFile("com" + fileDelim +
                        className + fileDelim +
                        (new Long(RootObject.cos.getByteCount()).toString()));
    }
    return obj;
  }

}
