package gov.zenleza.trim.dave;

import com.objectspace.jgl.HashSet;

import java.io.PrintWriter;

/**
 * Static debug output, filtered by a numeric level and by named modes; it goes to System.err
 * unless a PrintWriter has been set with setDebugStream.
 */
public class DebugHelper
{
  public static final int DBG_NONE = 0;
  public static final int DBG_BASIC = 1;
  public static final int DBG_DETAILED = 2;
  /**
   * Levels are ordered none < basic < detailed, so a message prints when its level is <= this
   * value.
   */
  static int debugLevel_ = DBG_BASIC;
  /**
   * Starts empty, so even Default-mode messages stay silent until turnModeOn(DEFAULT_MODE) is
   * called.
   */
  private static HashSet modes = new HashSet();
  public static String DEFAULT_MODE = "Default";


  public static void main(String[] args)
  {

    // With no -DDebugLevel property this sets the level to none.
    setDebugLevel();
    System.out.println("\ndebugLevel_ = " + debugLevel_);
    System.out.println("\nIsLevelGE: " + isLevelGE(DBG_BASIC));

    setDebugLevel(DBG_BASIC);

    setDebugLevel("detailed");
    System.out.println(
      "\nSpecify debug level by \n" +
      "  java -DDebugLevel=<none | basic | detailed>");

    System.out.println("\ndebugLevel_ = " + debugLevel_);

    turnModeOn(DEFAULT_MODE);
    printDebugMsg(DBG_BASIC, "should appear once");
    // With Default turned off the second message is filtered out, so "should appear once" prints
    // only once.
    turnModeOff(DEFAULT_MODE);
    printDebugMsg(DBG_BASIC, "should appear once");
  }


  public static int getDebugLevel()
  {
    return debugLevel_;
  }

  public static boolean isModeOn(String mode)
  {
    // A JGL find returns an iterator at the end when the mode is absent.
    return !modes.find(mode).atEnd();
  }

  public static void turnModeOn(String mode)
  {
    modes.add(mode);
  }

  public static void turnModeOff(String mode)
  {
    modes.remove(mode);
  }

  public static void setDebugLevel(int level)
  {
    // Any int is accepted. Values above DBG_DETAILED pass every level test.
    debugLevel_ = level;

    String msg = "\nYou can specify the the debug level by:\n" +
                 "java -DDebugLevel=<none | basic | detailed>";
    // These messages run after the new level is stored, so the new level filters them. They still
    // need Default mode on.
    printDebugMsg(DBG_DETAILED, msg);
    msg = "\nThe debug level is " + debugLevel_ + ".";
    printDebugMsg(DBG_BASIC, msg);
  }

  public static void setDebugLevel(String levelStr)
  {
    // A null or unrecognized string leaves the level at none. Calling equals on the literal keeps
    // a null argument from throwing.
    debugLevel_ = DBG_NONE;
    if ( "none".equals(levelStr) )
    {
      debugLevel_ = DBG_NONE;
    }

    if ( "basic".equals(levelStr) )
    {
      debugLevel_ = DBG_BASIC;
    }

    if ( "detailed".equals(levelStr) )
    {
      debugLevel_ = DBG_DETAILED;
    }

    String msg = "\nYou can specify the the debug level by:\n" +
                 "java -DDebugLevel=<none | basic | detailed>";
    printDebugMsg(DBG_DETAILED, msg);
    msg = "\nThe debug level is " + debugLevel_ + ".";
    printDebugMsg(DBG_DETAILED, msg);
  }

  public static void setDebugLevel()
  {
    debugLevel_ = DBG_NONE;
    // An absent property counts as "none".
    String debugString = System.getProperty("DebugLevel", "none");
    if ( "none".equals(debugString) )
    {
      debugLevel_ = DBG_NONE;
    }

    if ( "basic".equals(debugString) )
    {
      debugLevel_ = DBG_BASIC;
    }

    if ( "detailed".equals(debugString) )
    {
      debugLevel_ = DBG_DETAILED;
    }

    String msg = "\nYou can specify the the debug level by:\n" +
                 "java -DDebugLevel=<none | basic | detailed>";
    printDebugMsg(DBG_DETAILED, msg);
    msg = "\nThe debug level is " + debugLevel_ + ".";
    printDebugMsg(DBG_DETAILED, msg);
  }

  /**
   * Guards against re-entry. The methods are synchronized, so this only stops a nested call on the
   * same thread made while a message is being written.
   */
  private static boolean printingMsg = false;

  /**
   * Method to print debug messages
   *
   * The method is overloaded. The other methods calls this method
   * with mode = DefaultMode thereby turning off printing of messages
  * @see DebugHelper#printDebugMsg(int level, String output)
   * @param level - Debug level at which to print the message
   * @param output - Message to be printed
   * @param mode - Mode with which the debug message is associated
   * @see DebugHelper#turnModeOn(String)
   * @see DebugHelper#turnModeOff(String)
   *
   * The printDebugMsg will not output any debug messages unless the calling
   * method explicitly sets the mode for which it can print a debug
   * message or turns "on" the Default mode.
   *
   * Following is an example of printing a debug message that will be printed
   * only if the mode "FromTestCase" is turned on
  <pre>
   * public void aMethod()
   * {
   *           FromTestCase = "FromTestCase";
   *           DebugHelper.turnModeOn(FromTestCase);
   *           DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "should appear twice",
   *                                     FromTestCase);
   * }
  </pre>
   * Following is an example of printing a debug message that will not be printed
   * only if the mode "FromTestCase" is turned on
  <pre>
   * public void aMethod()
   * {
   *           DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "should appear twice");
   * }
  </pre>
   */
  public static synchronized void printDebugMsg(int level, String output,
                                                String mode)
  {
    //The second condition when we should print the debug message is
    //mode specific.
    //If the message belongs to Default
    //turning off of the mode turns off message printing
    //If the message belongs to a mode other than Default
    //then turning on of the mode as the Default turns on this
    //message printing but turning off of the mode turns
    //off message printing
    if (!printingMsg && (level == DBG_NONE || (level <= debugLevel_ && !modes.find(mode).atEnd())))
    {
      // Level DBG_NONE prints whatever the level or mode.
      printingMsg = true;
      try
      {
        if (debugStream == null)
        {
          System.err.println(output);
        }
        else
        {
          debugStream.println(output);
          // Flushed after each message so output is not left in the writer's buffer.
          debugStream.flush();
        }
      }
      finally
      {
        // Reset in finally so a failing write does not silence all later messages.
        printingMsg = false;
      }
    }
  }
  
  public static synchronized void printDebugMsg(int level, String output)
  {
    // Without a mode argument the message belongs to Default, so it needs DEFAULT_MODE turned on.
    printDebugMsg(level, output, DEFAULT_MODE);
  }

  public static boolean isLevelGE(int level)
  {
    if (debugLevel_ >= level)
    {
      return true;
    }
    return false;
  }

  public static boolean debugAssert(boolean expression)
  {
    if (expression)
    {
      return true;
    }
    // An Error, not an Exception, so handlers that catch Exception let it through.
    Error e = new Error("Program assertion failure");
    printStackTrace(e);
    throw e;
  }
  
  public static void printThrowable(Throwable throwable)
  {
    if (debugStream == null)
    {
      System.err.println(throwable);
      throwable.printStackTrace(System.err);
    }
    else
    {
      debugStream.println(throwable);
      throwable.printStackTrace(debugStream);
    }
  }
  
   public static void printStackTrace(Throwable throwable)
  {
    if (debugStream == null)
    {
      throwable.printStackTrace(System.err);
    }
    else
    {
      throwable.printStackTrace(debugStream);
    }
  }

  public static boolean debugAssert(boolean expression, String message)
  {
    if (expression)
    {
      return true;
    }
    Error e = new Error(message);
    // Unlike the one-argument variant, this trace always goes to System.err, not to debugStream.
    e.printStackTrace();
    throw e;
  }
  
 /**
  * Null means System.err. Setting null again restores that.
  */
 private static PrintWriter debugStream = null;
  public static void setDebugStream(PrintWriter debugStrm)
  {
    debugStream = debugStrm;
  }

}
