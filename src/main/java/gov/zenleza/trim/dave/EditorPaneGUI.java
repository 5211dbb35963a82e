/*
 * Shows an HTML page in a JEditorPane dialog, follows clicked links and keeps a stack of visited
 * URLs so a Back button can return to the previous page. Key events mark the dialog as changed
 * only when it was built as editable. One shared user-guide instance is created lazily by
 * showUserGuide from the directory that DaveUtils.getTrimHomeDir returns, and later calls reuse
 * it. setPage records a caller component that acceptChanges and discardChanges repaint when the
 * dialog closes.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;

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
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class EditorPaneGUI extends EditingDialog
{
    /**
     * Set false by the constructor; the key listener calls setHasChanged only while this is still
     * false and the dialog is editable.
     */
    private boolean changed;
    JEditorPane editor = new JEditorPane();
    JPanel editorPanel = new JPanel();
    boolean editable;
    /**
     * Every URL passed to setPage is pushed here, including pages reloaded by Back, so the top of
     * the stack is always the page last requested.
     */
    Stack urlStack = new Stack();
    JButton backButton = new JButton("Back");
    Component myCaller = null;
    /**
     * Stays null when no home directory is found or loading fails, so the next showUserGuide call
     * tries again.
     */
    private static EditorPaneGUI userGuideEditor = null;
    private static String userGuideFileName = null;


    private static void loadUserGuide(Component parent)
    {
        try
        {
            String trimHome = DaveUtils.getTrimHomeDir(parent);
            if (trimHome != null)
            {
                userGuideFileName =
                  "file:///" + trimHome + "/docs/dave/Dave_user_guide.html";
                userGuideEditor = new EditorPaneGUI("DAVE User Guide", userGuideFileName, false);
            }
        }
        catch (Exception e)
        {
            DefaultUserInteractor.get().notifyOfException(parent,
                                                                                         "Error loading user guide", e,
                                                                                         2);
        }
    }

    public EditorPaneGUI(String title, String urlName, boolean editable)
      throws Exception
    {
        super(title, "OK", false);
        this.editable = editable;
        editor.setEditable(editable);
        this.changed = false;
        super.jbInit();
        jbInit();
        // An empty URL opens the dialog with no page loaded.
        if (urlName.length() > 0)
        {
            this.setPage(urlName, null);
        }
    }
    
    public void setPage(String url, Component caller) throws IOException
    {
      myCaller = caller;
      if (url.length() > 0)
      {
        try
        {
          // The push comes before the load, so a URL that fails to load still stays on the stack
          // as the current page.
          urlStack.push(url);
          editor.setPage(url);          
        }
        catch (IOException e)
        {
          String s = "The URL is ";
          if (url == null)
          {
            s += "null";
          }
          else
          {
            s += "invalid";
          }
          // The original exception's message is carried into the new exception's text.
          throw new IOException(s + ": " + e.getMessage());
        }
      }
    }

    public void update(int updateCode, Object arg)
    {
    }

    public void update(GUIObservable observable, int updateCode, Object obj)
    {
    }

    JScrollPane jScrollPane1 = new JScrollPane(JScrollPane.
                                               VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.
                                               HORIZONTAL_SCROLLBAR_AS_NEEDED);

    class KeyTyped implements KeyListener
    {
        public void keyReleased(KeyEvent e)
        {
            // Any key event counts as an edit; the changed check keeps setHasChanged to the first
            // such event.
            if (!changed && editable)
                setHasChanged();
        }

        public void keyPressed(KeyEvent e)
        {
            if (!changed && editable)
                setHasChanged();
        }

        public void keyTyped(KeyEvent e)
        {
            if (!changed && editable)
                setHasChanged();
        }
    }

    KeyTyped keyListener = new KeyTyped();
    BorderLayout borderLayout2 = new BorderLayout();

    class Hyperactive implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            // Only clicks are handled; hovering over a link (ENTERED or EXITED) does nothing.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                JEditorPane pane = (JEditorPane) e.getSource();
                // Links that target a frame are passed to the HTMLDocument, so only the target
                // frame reloads.
                if (e instanceof HTMLFrameHyperlinkEvent)
                {
                    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                }
                else
                {
                    try
                    {
                        // Links in the main editor go through setPage so they join the Back
                        // history; links in other panes load directly without it.
                        if (pane == editor)
                        {
                            setPage(e.getURL().toString(), null);
                        }
                        else
                        {
                            pane.setPage(e.getURL());
                        }
                    }
                    catch (Throwable t)
                    {
                        // Errors are shown to the user here rather than thrown out of the
                        // listener.
                        DefaultUserInteractor.get().notifyOfException(EditorPaneGUI.this,
                            "Error",
                            t, 2);
                    }
                }
            }
        }
    }


    protected void jbInit()
        throws Exception
    {
        editorPanel.setLayout(borderLayout2);
        getContentPane().add(editorPanel, BorderLayout.CENTER);
        editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.editorPanel.add(backButton, BorderLayout.NORTH);
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // setPage pushes the page it loads, so both the current and the previous entries
                // are popped first. For a stack A, B, C this pops C and B, then setPage pushes B,
                // leaving A, B; a single entry A is simply reloaded.
                String currPage = (String) urlStack.pop();
                String lastPage = null;
                if (!urlStack.empty()) lastPage = (String)urlStack.pop();
                else lastPage = currPage;
                try
                {
                  // Load errors during Back are ignored and not shown to the user.
                  setPage(lastPage, null);
                }
                catch (Exception e1)
                {
                }
            }
        }
        );

        this.editorPanel.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(editor, null);

        editor.addKeyListener(keyListener);
        editor.addHyperlinkListener(new Hyperactive());

        // Set before pack so that pack sizes the dialog around a 750 by 550 panel.
        editorPanel.setPreferredSize(new Dimension(750, 550));

        pack();
    }


    /**
     * Nothing is saved; accepting only repaints the caller and always lets the dialog close.
     */
    protected boolean acceptChanges()
    {
      if (myCaller != null)
      {
        myCaller.repaint();
      }
      return true;
    }

    protected void getHelp()
    {
    }

    protected void discardChanges()
    {
      if (myCaller != null)
      {
        myCaller.repaint();
      }
    }
    
   /**
    * The url argument is appended directly to the guide's file URL, so "#intro" gives
    * .../Dave_user_guide.html#intro; a null or empty url just shows the current page.
    */
   public static void showUserGuide(Component parent, String url, Component caller)
   {
       try
       {
           if (userGuideEditor == null)
           {
               loadUserGuide(parent);
               // The user guide could not be loaded; the user has already been told.
               if (userGuideEditor == null)
               {
                   return;
               }
               // The dialog is centred only when it is first created, so later calls keep wherever
               // the user left it.
               userGuideEditor.setLocation(ScreenUtils.getPointToCenter(userGuideEditor));
           }
           if ((url != null) && (url.length() > 0))
           {
             // The caller passed here is the one repainted when the guide is closed.
             userGuideEditor.setPage(userGuideFileName + url, caller);
           }
           userGuideEditor.setVisible(true);
       }
       catch (IOException exc)
       {
           DefaultUserInteractor.get().notifyOfException(parent,
               "Error loading " + userGuideFileName + url, exc,
               2);
       }
   }

}
