package gov.zenleza.trim.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

////////////////////////////////////////////////////////////////////////
///////////// ListManagerPanel that contains a JSrollpanel /////////////
////////////////////////////////////////////////////////////////////////

public class ListManagerPanel extends JPanel 
  implements GUIObserver, MouseListener {

  /**
   * Kept so update() can rebuild the model from the same container.
   */
  protected Container list = null;
  protected DefaultListModel listModel = new DefaultListModel();
  protected JList lstList = null;
  protected JPanel pnlList = new JPanel( new BorderLayout() );
  protected JPanel pnlButtons = null;
  private Array selection = new Array();
  private Action doubleClickAction = null;

  /*****************************************************************************
   * Constructor of ListManagerPanel
   * 
   * @param title
   *          Caption to appear on the panel
   * @param list
   *          Container whose elements are shown in the list
   * @param actions
   *          List of Action objects
   * @param doubleClickIndex
   *          Index of the action that will be invoked if the user double-
   *          clicks on a list entry
   ****************************************************************************/
  public ListManagerPanel( String title, Container list, Container actions, 
                           int doubleClickIndex) {
    
    
    super();
    
    this.list = list;
    
    // Each element is inserted at index 0, so the list shows the container's elements in reverse
    // enumeration order.
    Enumeration e = list.elements();
    while (e.hasMoreElements()) { 
      listModel.add(0, e.nextElement());
    }
		
		lstList = new JList(listModel);
		lstList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    JScrollPane scrList = new JScrollPane(lstList, 
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pnlList.add(scrList, BorderLayout.CENTER);
    
    pnlList.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        title,
        TitledBorder.LEFT,
        TitledBorder.TOP));
    
    // Creates pnlButtons on first use, so it must run before pnlButtons is added to this panel
    // below.
    layoutButtons(actions);
    
    // Needs lstList to exist already, because a matching index attaches the mouse listener to it.
    setDoubleClickIndex(doubleClickIndex, actions);
    this.setLayout(new BorderLayout());
    this.add(pnlList, BorderLayout.CENTER);
    this.add(pnlButtons, BorderLayout.SOUTH);
  }
  
  /***************************************************************************
   * Constructor that defaults -1 as the doubleClickIndex (i.e. no double-click
   * action is assigned
   * @param title Title of the border displayed to show the name of the list
   * @param list
   * @param actions List of Action objects
   */
  public ListManagerPanel 
      (String title, Container list, Container actions) {
    this(title, list, actions, -1);
  }
  
  /**
   * Returns an array of the list items currently selected
   * @return an Array of the selected list items
   */
  public Array getCurrentSelection() { 
    // The same Array is cleared and refilled on every call, so an Array returned earlier changes
    // when this is called again.
    selection.clear();
    Object[] sel = lstList.getSelectedValues();
    for(int i = 0; i < sel.length; i++) {
      selection.add(sel[i]);
    } 
    return selection;
  }
  
  /*****************************************************************************
   * layoutButtons put the buttons on a panel
   * @param actions the actions from which these buttons are made
   ****************************************************************************/
  private void layoutButtons(Container actions) {
    int size = actions.size();
    
    if (pnlButtons == null) {
      pnlButtons = new JPanel();
    }
    else {
      pnlButtons.removeAll();
    }
    
    // Rows grow with the count: 1-3 actions give one row, 4-6 two rows, 7-9 three rows. Zero
    // actions keeps the panel's default layout. Over 9 only reaches the debug assertion, and the
    // buttons are still added below.
    switch(size) {
      case 0:
        break;
      case 1:
      case 2:
      case 3:
        pnlButtons.setLayout(new GridLayout(1, size));
        break;
      case 4:
      case 5:
      case 6:
        pnlButtons.setLayout(new GridLayout(2, size));
        break;
      case 7:
      case 8:
      case 9:
        pnlButtons.setLayout(new GridLayout(3, size));
        break;
      default:
        DebugHelper.debugAssert(false, 
          "No more than 9 buttons are allows in a ListManagerPanel");
    }    
    
    ForwardIterator i = actions.start();
    // JGL iteration runs from start() until the iterator equals finish(), so buttons appear in
    // container order.
    while(!i.equals(actions.finish())) {
      pnlButtons.add(new JButton((Action)i.get()));
      i.advance();
    }    
  }
  
  /*****************************************************************************
   * Makes the action at <code>index</code> in <code>actions</code> the one
   * invoked on a double-click; -1 assigns none.
   ****************************************************************************/
  public void setDoubleClickIndex(int index, Container actions) {
    // -1 or an index past the end leaves any action set by an earlier call in place.
    if (index != -1) {
      int i=0;
      Enumeration e = actions.elements();
      while (e.hasMoreElements()) {
        if (i == index) {
          doubleClickAction = (Action)e.nextElement();
          lstList.removeMouseListener(this);
          lstList.addMouseListener(this);
          return;
        }
        e.nextElement();
        i++;
      }
    }
  }
 
  public void mouseClicked(MouseEvent e) {
    // Any click count above one fires the action, with the list as source and the action's "Name"
    // value as the command string.
    if (e.getClickCount() > 1) {
      if (doubleClickAction != null) {
        doubleClickAction.actionPerformed(
            new ActionEvent(lstList, ActionEvent.ACTION_PERFORMED, 
                (String)doubleClickAction.getValue("Name")));
      }
    }    
  }
  
  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {    
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /***************************************************************************
   * 
   * @param title
   * @param list
   * @param actions
   * @param doubleClickIndex
   ****************************************************************************/
  public void setNewList(String title, Container list, 
                         Container actions, int doubleClickIndex) {
    pnlList.setBorder(BorderFactory.createTitledBorder(
                      BorderFactory.createEtchedBorder(),
                      title,
                      TitledBorder.LEFT,
                      TitledBorder.TOP));
    
    // Replaces the container and title; elements go in at index 0 as in the constructor, so they
    // show reversed.
    this.list = list;
    listModel.clear();
    Enumeration e = list.elements();
    while(e.hasMoreElements()) {
      listModel.add(0, e.nextElement());
    }
    
    layoutButtons(actions);
    
    setDoubleClickIndex(doubleClickIndex, actions);
  }

  /***************************************************************************
   * Reloads the displayed list from the container; the event type and data
   * are not used.
   */
  public void update(int eventType, Object data) {
    // Rebuilds in the same reversed order as the constructor; clearing the model also drops the
    // current selection.
    listModel.clear();
    Enumeration e = list.elements();
    while (e.hasMoreElements()) { 
      listModel.add(0, e.nextElement());
    }
  }

  
}
