package gov.zenleza.trim.util;

import com.objectspace.jgl.HashSet;

import java.io.PrintWriter;

/**
 * Provides a number of helper methods for debugging purposes, including
 * leveled debug output and the evaluation of assertions.
 */

public class DebugHelper
{
  public static final int DBG_NONE = 0;

  public static final int DBG_BASIC = 1;

  public static final int DBG_DETAILED = 2;

  /**
   * Stays BASIC until one of the setDebugLevel methods runs.
   */
  static int debugLevel_ = DBG_BASIC;

  /**
   * No mode is on at start, so levelled messages stay silent until turnModeOn(DEFAULT_MODE) is
   * called.
   */
  private static HashSet modes = new HashSet();

  /**
   * Test harness for testing the debug/assert capabilities
   * 
   * @param args
   *          Command-line arguments
   */
  public static void main(String[] args)
  {
    setDebugLevel();

    System.out.println("\ndebugLevel_ = " + debugLevel_);

    System.out.println("\nIsLevelGE: " + isLevelGE(DBG_BASIC));

    setDebugLevel(DBG_BASIC);
    setDebugLevel("detailed");
    System.out
        .println("\nSpecify debug level by \n  java -DDebugLevel=<none | basic | detailed>");

    System.out.println("\ndebugLevel_ = " + debugLevel_);

    turnModeOn(DEFAULT_MODE);

    printDebugMsg(DBG_BASIC, "should appear once");

    // With the mode off, the next message is dropped, so "should appear once" prints once in
    // total.
    turnModeOff(DEFAULT_MODE);

    printDebugMsg(DBG_BASIC, "should appear once");

  }

  /**
   * Returns the current debug level
   * 
   * @return the debug level for this program
   */
  public static int getDebugLevel()
  {
    return debugLevel_;
  }

  public static boolean isModeOn(String mode)
  {
    // find() returns an iterator at the end when the mode is absent.
    return !modes.find(mode).atEnd();
  }

  public static void turnModeOn(String name)
  {
    modes.add(name);
  }

  public static void turnModeOff(String name)
  {
    modes.remove(name);
  }

  /**
   * Sets the debug level to the specified integer
   * 
   * @param level
   *          The debug level
   */
  public static void setDebugLevel(int level)
  {
    debugLevel_ = level;
    String msg = "\nYou can specify the the debug level by:\n"
        + "java -DDebugLevel=<none | basic | detailed>";
    // These messages go through printDebugMsg, so they appear only if their level and the default
    // mode allow it.
    printDebugMsg(DBG_DETAILED, msg);
    msg = "\nThe debug level is " + debugLevel_ + ".";
    printDebugMsg(DBG_BASIC, msg);
  }

  /**
   * Sets the debug level using the specified string.
   * 
   * @param level
   *          The debug level
   */
  public static void setDebugLevel(String level)
  {
    // A null or unrecognised string leaves the level at NONE.
    debugLevel_ = DBG_NONE;
    if ("none".equals(level))
    {
      debugLevel_ = DBG_NONE;
    }
    if ("basic".equals(level))
    {
      debugLevel_ = DBG_BASIC;
    }
    if ("detailed".equals(level))
    {
      debugLevel_ = DBG_DETAILED;
    }
    String msg = "\nYou can specify the the debug level by:\n"
        + "java -DDebugLevel=<none | basic | detailed>";
    printDebugMsg(DBG_DETAILED, msg);
    msg = "\nThe debug level is " + debugLevel_ + ".";
    printDebugMsg(DBG_DETAILED, msg);
  }

  public static void setDebugLevel()
  {
    debugLevel_ = DBG_NONE;

    // Reads -DDebugLevel; when it is absent, "none" is used.
    String debugString = System.getProperty("DebugLevel", "none");
    if ("none".equals(debugString))
    {
      debugLevel_ = DBG_NONE;
    }
    if ("basic".equals(debugString))
    {
      debugLevel_ = DBG_BASIC;
    }
    if ("detailed".equals(debugString))
    {
      debugLevel_ = DBG_DETAILED;
    }
    String msg = "\nYou can specify the the debug level by:\n"
        + "java -DDebugLevel=<none | basic | detailed>";
    printDebugMsg(DBG_DETAILED, msg);
    msg = "\nThe debug level is " + debugLevel_ + ".";
    printDebugMsg(DBG_DETAILED, msg);
  }

  /**
   * Guards against re-entry: synchronized does not block the same thread, so a message raised
   * while printing would otherwise recurse. Such a nested message is dropped instead.
   */
  private static boolean printingMsg = false;

  /**
   * Print the output string to stderr (or the debug stream) if the specified
   * level is DBG_NONE, or if it is less than or equal to the current debug
   * level (that is, the global variable debugLevel_) and the given mode is on.
   * @param level The level for which this message should be output
   * @param output The message text
   * @param mode The mode that must be turned on for the message to appear
   */
  public static synchronized void printDebugMsg(int level, String output,
      String mode)
  {
    if (!printingMsg)
    {
      // && binds tighter than ||, so DBG_NONE messages always print. Other levels need level <=
      // debugLevel_ and the mode turned on.
      if (level == DBG_NONE || (level <= debugLevel_) && !modes.find(mode).atEnd())
      {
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
            debugStream.flush();
          }
        }
        finally
        {
          printingMsg = false;
        }
      }
    }
  }

  /**
   * Mode used by the two-argument printDebugMsg.
   */
  public static String DEFAULT_MODE = "Default";

  public static synchronized void printDebugMsg(int level, String output)
  {
    printDebugMsg(level, output, DEFAULT_MODE);
  }

  /**
   * Returns true if the specified debug level is less than or equal to the
   * program's debug level.
   * 
   * @param level
   *          The debug level for which we want to test
   * @return true if level <= the program's debug level
   */
  public static boolean isLevelGE(int level)
  {
    // True when the current level is at least the given level; for example, isLevelGE(1) is true
    // at BASIC.
    if (debugLevel_ >= level)
    {
      return true;
    }
    return false;
  }

  /**
   * If the assertion expression (argument) is true, carry on. Otherwise, print
   * a stack trace and throw an Error.
   * 
   * @param expression
   *          The assertion expression
   * @return Boolean (true) indicating that the assertion passed
   */
  public static boolean debugAssert(boolean expression)
  {
    if (expression)
    {
      return true;
    }
    // Throws an Error so that callers catching Exception don't swallow the failure.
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

  /**
   * If the assertion expression (argument) is true, carry on. Otherwise, print
   * a stack trace and throw an Error with the specified message.
   * 
   * @param expression
   *          The assertion expression
   * @param message
   *          The error message used for this assertion
   * @return A Boolean (true) indicating that the assertion was tested true
   */
  public static boolean debugAssert(boolean expression, String message)
  {
    if (expression)
    {
      return true;
    }
    Error e = new Error(message);
    // This overload always prints to System.err, not to debugStream.
    e.printStackTrace();
    throw e;
  }

  /**
   * Null means output goes to System.err.
   */
  private static PrintWriter debugStream = null;

  public static void setDebugStream(PrintWriter debugStrm)
  {
    debugStream = debugStrm;
  }
}
