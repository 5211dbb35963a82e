/*
 * Unchecked counterpart of GUIException, without the file writer. It keeps its cause in its own
 * field rather than through super, and each printStackTrace variant prints the cause's trace after
 * its own.
 */
package gov.zenleza.trim.risk.eco;

import java.io.PrintStream;
import java.io.PrintWriter;

public class GUIRuntimeException extends RuntimeException {
	  
		private Throwable baseThrowable;
	  
	  public GUIRuntimeException
	  (String message)
	  {
	    super(message);
	  }
	  
	  public GUIRuntimeException
	  (String message, Throwable t)
	  {
	    super(message);
	    baseThrowable = t;
	  }
	  
	  public void printStackTrace
	  (PrintWriter s)
	  {
	    super.printStackTrace(s);
	    if (baseThrowable != null)
	    {
	      s.print("Underlying Throwable stack trace follows:");
	      baseThrowable.printStackTrace(s);
	    } // end if
	  } // end printStackTrace
	  
	    
	  /**
	   * Goes through the PrintStream overload, so the cause's trace also reaches System.err.
	   */
	  public void printStackTrace()
	  {
	    printStackTrace(System.err);
	  } // end printStackTrace
	  
	      
	  public void printStackTrace
	  (PrintStream s)
	  {
	    super.printStackTrace(s);
	    if (baseThrowable != null)
	    {
	      s.print("Underlying Throwable stack trace follows:");
	      baseThrowable.printStackTrace(s);
	    } // end if
	  } // end printStackTrace
	}
