package gov.zenleza.trim.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * A GUI which presents an editable (or not, user's choice) HTML file from a URL
 */
public class EditorPaneGUI extends EditingDialog {

  private boolean changed;
  JEditorPane editor = new JEditorPane();
  JPanel editorPanel = new JPanel();
  boolean editable;
  /**
   * Holds the URLs shown in the editor, with the current page on top; every non-empty setPage call
   * pushes one entry.
   */
  Stack urlStack = new Stack();
  JButton backButton = new JButton("Back");
  Component myCaller = null;

  /**
   * Construct a GUI that displays an HTML file and is editable (or not)
   *
   * @param title
   *            title of the editor window
   * @param urlName
   *            name of a URL to get the html to edit from
   * @param editable
   *            initial editability of window: true=editable
   */
  public EditorPaneGUI(String title, String urlName, boolean editable) throws IOException {
    super(title, "OK", false);
    this.editable = editable;
    editor.setEditable(editable);
    changed = false;
    try {
      super.jbInit();
      jbInit();
      // An empty name leaves the editor blank and the history empty.
      if (urlName.length() > 0) {
        setPage(urlName, null);
      }
    } catch (Exception ex) {
      DebugHelper.printThrowable(ex);
    }
  }

  /**
   * Sets the page of the editor to the given URL
   *
   * @param url
   *            name of the HTML file as a URL string
   * @param caller
   *            component from which this was called - will repaint when done
   */
  public void setPage(String url, Component caller) throws IOException {
    // Replaced on every call, so only the latest caller is repainted on close; null means nothing
    // is repainted.
    myCaller = caller;
    if (url.length() > 0) {
      try {
        urlStack.push(url);
        editor.setPage(url);
      } catch (IOException io) {
        DebugHelper.printThrowable(io);
        throw io;
      }
    }
  }

  public void update(int updateCode, Object arg) {
  }

  JScrollPane jScrollPane1 = new JScrollPane(
		  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
		  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

  class KeyTyped implements KeyListener {
    public void keyReleased(KeyEvent e) {
      // The flag is raised once, on the first key event, and only when the pane is editable;
      // read-only panes never report a change.
      if ((!changed) && (editable)) {
        setHasChanged();
      }
    }

    public void keyPressed(KeyEvent e) {
      if ((!changed) && (editable)) {
        setHasChanged();
      }
    }

    public void keyTyped(KeyEvent e) {
      if ((!changed) && (editable)) {
        setHasChanged();
      }
    }
  }

  KeyTyped keyListener = new KeyTyped();
  BorderLayout borderLayout2 = new BorderLayout();

  class Hyperactive implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent e) {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        JEditorPane pane = (JEditorPane) e.getSource();
        // Frame links are passed to the document so that only the target frame reloads.
        if (e instanceof HTMLFrameHyperlinkEvent) {
          HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
          HTMLDocument doc = (HTMLDocument) pane.getDocument();
          doc.processHTMLFrameHyperlinkEvent(evt);
        } else {
          try {
            // Links in the main editor go through setPage so they are recorded for Back; links in
            // other panes load directly with no history.
            if (pane == editor) {
              setPage(e.getURL().toString(), null);
            } else {
              pane.setPage(e.getURL());
            }
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }
    }
  }

  protected void jbInit() throws Exception {
    editorPanel.setLayout(borderLayout2);
    getContentPane().add(editorPanel, BorderLayout.CENTER);
    editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    editorPanel.add(backButton, java.awt.BorderLayout.NORTH);
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The previous page is popped as well because setPage pushes it again, which keeps one
        // stack entry per visited page. With only one entry, the current page is reloaded.
        String currPage = (String)urlStack.pop();
        String lastPage = null;
        if (!urlStack.empty()) {
          lastPage = (String)urlStack.pop();
        } else {
          lastPage = currPage;
        }
        try {
          setPage(lastPage, null);
        } catch(Exception ex) {}
      }
    });

    // the editor goes inside the scroll pane's viewport
    editorPanel.add(jScrollPane1, BorderLayout.CENTER);
    // The editor sits in the viewport so long pages scroll instead of growing the dialog.
    jScrollPane1.getViewport().add(editor, null);

    editor.addKeyListener(keyListener);

    editor.addHyperlinkListener(new Hyperactive());

    editorPanel.setPreferredSize(new Dimension(750, 550));
    pack();
  }

  protected boolean acceptChanges() {
    // Repaints the caller so it reflects the page once the dialog is accepted or closed.
    if (myCaller != null) {
      myCaller.repaint();
    }
    return true;
  }

  protected void getHelp() {
  }

  protected void discardChanges() {
    if (myCaller != null) {
      myCaller.repaint();
    }
  }
}
