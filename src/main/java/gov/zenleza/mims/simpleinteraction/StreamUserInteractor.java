/*
 * Implements UserInteractor for runs without a display. notify writes one line per message to the
 * output or error stream, depending on its kind, and notifyOfException formats the throwable into
 * such a message. Questions cannot be answered, so each question method calls
 * Debug.assertTrue(false, ...) and, if that returns, gives a neutral answer. The three streams are
 * set once in the constructor.
 */
package gov.zenleza.mims.simpleinteraction;

import gov.zenleza.mims.util.Debug;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Dialog-free user interaction: messages go to text streams, and questions,
 * which cannot be answered here, fail an assertion.
 */
public class StreamUserInteractor implements UserInteractor {

  public StreamUserInteractor(InputStream stdin, PrintStream stdout, PrintStream stderr) {
    this.stdin_ = stdin;
    this.stdout_ = stdout;
    this.stderr_ = stderr;
  }

  /**
    Types PLAIN and NOTE go to the output stream, WARNING and ERROR to the error stream. */
  public void notify(String title, String message, int type) {
    // The title is never printed, and an unknown type matches no case and prints nothing.
    switch (type) {
      case PLAIN:
        stdout_.println(message);
        break;
      case WARNING:
        stderr_.println("Warning: " + message);
        break;
      case ERROR:
        stderr_.println("Error: " + message);
        break;
      case NOTE:
        stdout_.println("Note: " + message);
        break;
    }
  }

  public void notifyOfException(String title, Throwable exception, int type) {
    // Unlike GUIUserInteractor, the class name is always included, for checked exceptions too, and
    // no stack trace is printed.
    notify(title
           , exception.getClass().getName() + ":\n" + exception.getMessage()
           , type);
  }

  public String getString(String title, String message, String initialValue) {
    Debug.assertTrue(false, "No answer to [" + title + ": " + message + "] without a user interface");
    return "";
  }

  public File specifyFile() {
    stdout_.println("Enter file");
    Debug.assertTrue(false, "No file can be specified without a user interface");
    return null;
  }

  public int selectOption(String title, String message, int type, int defaultValue) {
    Debug.assertTrue(false, "No answer to [" + title + ": " + message + "] without a user interface");
    // NONE is the answer UserInteractor defines for a dialog closed without a button.
    return NONE;
  }

  public int selectOption(String title, String message, String[] btnNames, int defaultValue) {
    Debug.assertTrue(false, "No answer to [" + title + ": " + message + "] without a user interface");
    // 0 is the index of the first named option.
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
