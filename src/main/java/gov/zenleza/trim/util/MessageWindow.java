/*
 * An internal message window that fills in the two button hooks of its base frame: Dismiss closes
 * the frame and Hide iconifies it. The append method adds text to the read-only text area. The
 * main method places one window inside a plain JFrame to show text scrolling, and exits the
 * program when that frame closes.
 */
package gov.zenleza.trim.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;

public class MessageWindow extends MessageWindowBase {

  public MessageWindow(String windowName) {
    this.setTitle(windowName);
  }
  
  /* **********************************************************************
   * Closes window
   * **********************************************************************/
  protected void doDismiss() {
    // A PropertyVetoException from a listener is swallowed, so a vetoed close just leaves the
    // window open.
    try {
      this.setClosed(true);
    }
    catch(PropertyVetoException e) {}
  }
  
  /* **********************************************************************
   * Minimizes window
   * **********************************************************************/
  protected void doHide() {
    try {
      // As with closing, a vetoed iconify is ignored and the window stays as it is.
      this.setIcon(true);
    }
    catch(PropertyVetoException e) {}
  }
  
  /* **********************************************************************
   * Appends <code>text</code> to the end of text already in the window
   * **********************************************************************/
  public void append(String text) {
    textArea.append(text);
  }    
  
  public static void main(String[] args) {
    MessageWindow win1 = new MessageWindow("test 1");
    win1.append("This is ");
    win1.append("test of\nthe MessageWindow class.");
    win1.append("\n\n\n\n\nAre we scrolling yet?");
    JFrame frame = new JFrame(
        "MessageWindow Test");
    frame.getContentPane().add(win1);
    frame.pack();
    frame.show();
    
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing( WindowEvent e ) {
        System.exit(0);
      }
    });
    
    // The internal frame must be shown itself, because adding it to the frame's content pane does
    // not make it visible.
    win1.show();
  }
}
