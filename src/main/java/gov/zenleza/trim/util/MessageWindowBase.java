/*
 * Builds a resizable, closable, maximizable and iconifiable internal frame. It holds a read-only
 * text area in a scroll pane, with Hide and Dismiss buttons along the bottom. A listener class
 * checks each event's source and calls doHide or doDismiss. Those two methods are empty here, so
 * the buttons do nothing until a subclass overrides them. The protected fields keep the panes,
 * buttons and scroll bars so that subclasses can reach them.
 */
package gov.zenleza.trim.util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;

//////////////////////////////////////////////////////////////////////////////
//// Parent of MessageWindow: a JInternalFrame with a scroll panel      /////
//////////////////////////////////////////////////////////////////////////////

class MessageWindowBase extends JInternalFrame
 {
          protected JRootPane JRootPane1  ;
      protected JPanel glassPane  ;
      protected JLayeredPane JLayeredPane1  ;
      protected JPanel contentPane1  ;
      protected JPanel JPanel1  ;
      protected JButton hideButton  ;
      protected JButton dismissButton  ;
      protected JScrollPane JScrollPane1  ;
      protected JViewport JViewport1  ;
      protected JScrollBar JScrollBar1  ;
      protected JScrollBar JScrollBar2  ;
      protected JTextArea textArea  ;
  
  public MessageWindowBase()
  {
    // The four true flags set resizable, closable, maximizable and iconifiable in that order;
    // MessageWindow replaces the literal title through setTitle.
    super( "this",true,true,true,true );
    // The frame's own close control disposes the frame rather than only hiding it.
    setDefaultCloseOperation( javax.swing.JFrame.DISPOSE_ON_CLOSE );
    JRootPane1 = this.getRootPane();
    // The casts rely on the root pane's default glass pane and content pane both being JPanels.
    glassPane = ( JPanel )JRootPane1.getGlassPane();
    JLayeredPane1 = JRootPane1.getLayeredPane();
    contentPane1 = ( JPanel )JRootPane1.getContentPane();
    JPanel1 = new JPanel();
    hideButton = new JButton();
    hideButton.setText( "Hide" );
    dismissButton = new JButton();
    dismissButton.setText( "Dismiss" );
    JPanel1.add( hideButton,null,-1 );
    JPanel1.add( dismissButton,null,-1 );
    JScrollPane1 = new JScrollPane();
    // The 700 by 300 pixel preferred size fixes the frame's starting size after pack, however long
    // the text is.
    JScrollPane1.setPreferredSize( new Dimension( 700,300 ) );
    JViewport1 = JScrollPane1.getViewport();
    textArea = new JTextArea();
    textArea.setEditable( false );
    String constraint = "Center";
    // Adding to the viewport makes the text area the scrolled view.
    JViewport1.add( textArea,constraint,-1 );
    JScrollBar1 = JScrollPane1.getHorizontalScrollBar();
    JScrollBar2 = JScrollPane1.getVerticalScrollBar();
    constraint = "South";
    // The "South" and "Center" strings act as BorderLayout constraints on the content pane.
    contentPane1.add( JPanel1,constraint,-1 );
    constraint = "Center";
    contentPane1.add( JScrollPane1,constraint,-1 );
    // pack sizes the frame from its children's preferred sizes, so it has to come after every
    // component is added.
    pack();
    hideButton.addActionListener( new ActionListenerAdapter() );
    dismissButton.addActionListener( new ActionListenerAdapter() );
  }
  
  class ActionListenerAdapter implements ActionListener
   {
    public void actionPerformed( ActionEvent e )
    {
      // The same listener class serves both buttons, so the event source decides which hook runs.
      if( e.getSource().equals( dismissButton ) )
      {
        doDismiss();
        return;
      }
      if( e.getSource().equals( hideButton ) )
      {
        doHide();
        return;
      }
    }

  }
  
  /***********************************************************************************************
    * This method is intended for implementation by subclasses
    */
  protected void doDismiss()
  {
    
  }

  /***********************************************************************************************
    * This method is intended for implementation by subclasses
    */
  protected void doHide()
  {
    
  }
  
}
