package gov.zenleza.trim.command;

import gov.zenleza.trim.util.DebugHelper;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

/**
   This class is used to perform dialog-free command requests, reading user directives from
   an input stream and returning user responses through a text output stream.
 */

public class StreamCommandSource implements CommandSource {
  /**
    Connects a given input and output stream to the command source. */
  public StreamCommandSource(InputStream stdin, PrintStream stdout, PrintStream stderr) {
    this.stdin_ = stdin;
    this.stdout_ = stdout;
    this.stderr_ = stderr;
  }

  /**
    See CommandSource.notify. Severity 0 is a log message, 1 a warning, 2 an error
    and 3 a note. */
  public void notify(String title, String message, int type) {
    // Types 0 and 3 go to stdout and types 1 and 2 go to stderr. Any other type value matches no
    // case and prints nothing.
    switch (type) {
      case 0:
        stdout_.println(message);
        break;
      case 1:
        stderr_.println("Warning: " + message);
        break;
      case 2:
        stderr_.println("Error: " + message);
        break;
      case 3:
        stdout_.println("Note: " + message);
        break;
    }
  }

  /**
    See CommandSource.notifyOfException. */
  public void notifyOfException(String title, Throwable exception, int type) {
    // The message is the exception class name, a newline, then getMessage(). String concatenation
    // prints "null" when the exception has no message.
    notify(title
           , exception.getClass().getName() + ":\n" + exception.getMessage()
           , type);
  }

  /**
    See CommandSource.getString */
  public String getString(String title, String message, String initialValue) {
    // Nothing is read from stdin. The debug assertion fires, and callers then receive an empty
    // string.
    DebugHelper.debugAssert(false);
    return "";
  }

  /**
    See CommandSource.specifyFile. */
  public File specifyFile() {
    // The prompt is printed, but no answer is read, so callers always get null.
    stdout_.println("Enter file");
    DebugHelper.debugAssert(false);
    return null;
  }

  /**
    See CommandSource.specifyFile. */
  public File specifyFile(String title, String fileTypeDescription, String initialDir, String defaultFileName, String extension) {
    stdout_.println("Enter file");
    DebugHelper.debugAssert(false);
    return null;
  }

  /**
    See CommandSource.selectOption. Always answers with option 4 (abort). */
  public int selectOption(String title, String message, int type, int defaultValue) {
    DebugHelper.debugAssert(false);
    // The arguments are ignored, so the same code comes back for every prompt.
    return 4;
  }

  /**
    See CommandSource.selectOption. */
  public int selectOption(String title, String message, String[] btnNames, int defaultValue) {
    DebugHelper.debugAssert(false);
    // Index 0 is returned whatever btnNames holds, even when the array is empty.
    return 0;
  }

  /**
    Reads user directives. */
  protected InputStream stdin_;

  /**
    Reports system feedback. */
  protected PrintStream stdout_;

  /**
    Reports system feedback. */
  protected PrintStream stderr_;
}
