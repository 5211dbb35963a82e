/*
 * Shows one propertied object in an editor panel inside a window with File, Edit and Help menus.
 * The constructor passes both objects to the superclass and builds the editor around the inherited
 * processor. It then registers the window as an observer of the object and calls jbInit to wire up
 * the menus. When the object is renamed, update rebuilds the title and forwards the notice to the
 * root and to any owning outdoor environment; when the object is deleted, it disposes the window.
 * The Edit items send undo, redo, rename and description edits to the processor or to the object's
 * own command methods.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.SpatialStructure;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.IFrameAndProcessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** This is the base class to view the encapsulated propertied object
  * in any subclass GUI.
*/
public class PropertiedObjectGUI extends IFrameAndProcessor {

  private PropertiedObject propObj = null;
  private RootObject rootObject = null;
  private PropertiedObjectEditor propObjEditor = null;
  private BorderLayout borderLayout1 = new BorderLayout();
  private boolean changed = false;

  /**
   * Title text without the trailing marker character; the constructor sets it from toString and a
   * rename rebuilds it from getName.
   */
  String baseTitle;
  /**Construct the frame*/
  public PropertiedObjectGUI(PropertiedObject propertiedObject, RootObject rootObject) {
    super(propertiedObject, rootObject);
    
    this.propObj = propertiedObject;
    this.rootObject = rootObject;
    // The editor receives this.processor, which the superclass constructor has already set.
    propObjEditor = new PropertiedObjectEditor(this.processor, propertiedObject, rootObject);
    baseTitle = propObj.getReadableClassName(false) + ": " + propObj.toString();
    // Registering here is what routes the object's NAME_CHANGED and OBJECT_DELETED notices into
    // update.
    propertiedObject.addObserver(this);
    
    // If jbInit throws, the trace is printed and construction carries on, so the window still gets
    // a title.
    try  {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The initial title ends in one space; the rename path in update sets baseTitle with no
    // suffix.
    String changedChar = " ";
    setTitle(baseTitle+changedChar);    
  }
  
  
    /**
     * Field initializers run after super() and before the constructor body, so these components
     * exist when jbInit configures them.
     */
    JMenuBar menuBar = new JMenuBar();  JMenu fileMenu = new JMenu();
  JMenu editMenu = new JMenu();
  JMenuItem undoItem = new JMenuItem();
  JMenuItem redoItem = new JMenuItem ();
  JMenuItem renameItem = new JMenuItem();
  JMenuItem descItem = new JMenuItem();
  JMenu helpMenu = new JMenu ();
  JMenuItem closeItem = new JMenuItem ();
  JMenuItem closeAllItem = new JMenuItem ();
  JMenuItem saveAllItem = new JMenuItem ();
  JMenuItem saveLibAsItem = new JMenuItem ();
  JMenuItem saveLibItem = new JMenuItem ();
  JMenuItem userGuideItem = new JMenuItem ();
  
  /** Handles the message from Observable.notifyObservers.
    * A name change (-1) updates the title and notifies the owners;
    * an imminent deletion (-3) closes the window.
  */
  public void update(int updateCode, Object arg) {
    DebugHelper.printDebugMsg(1, "PropertiedObjectGUI.update()" +
      " called with arg " + updateCode);
    // This runs for every update code: once the root reports nothing changed since the last save,
    // the object's own changed flag is cleared.
    if (!rootObject.hasChangedSinceSaved()) // just saved
      propObj.setChanged(false);                
    switch (updateCode) {
      case PropertiedObject.NAME_CHANGED:
        // The rebuilt title uses getName, where the constructor used toString.
        baseTitle =  propObj.getReadableClassName(false) + ": " +
            propObj.getName();
        setTitle(baseTitle);
        repaint();
        // A Library root gets only CONTENTS_CHANGED; any other root gets NAME_CHANGED with this object, plus the
        // owning OutdoorEnvironment if one can be found.
        if (rootObject instanceof Library) 
          ((Library) rootObject).notifyObservers(Library.CONTENTS_CHANGED);
        else
        {
          rootObject.notifyObservers(PropertiedObject.NAME_CHANGED, propObj);
          OutdoorEnvironment oe = null;
          if (propObj instanceof SpatialStructure)
          {
            // For a spatial structure, element 0 of its OE path is cast to OutdoorEnvironment and
            // treated as the owner.
            Array ssi = ((SpatialStructure)propObj).getOEPath();
            oe = (OutdoorEnvironment) ssi.at(0);
          }
          else if (propObj instanceof Chemical)
            oe = (OutdoorEnvironment) ((Chemical)propObj).getParent();
          else if (propObj instanceof PointSource)
            oe = (OutdoorEnvironment) ((PointSource)propObj).getParent();    
          // For any other kind of object, oe stays null and only the root has been notified.
          if (oe != null)
          {
            oe.notifyObservers(PropertiedObject.NAME_CHANGED);
          }
        }
        break;
      case PropertiedObject.OBJECT_DELETED:
			  dispose();
        break;
    }
  } // end update

 /**Component initialization*/
  private void jbInit() throws Exception  {
      
    fileMenu.setText("File");
    fileMenu.setMnemonic('F');
    editMenu.setText("Edit");
    editMenu.setMnemonic('E');
    // The undo and redo labels are refreshed each time the Edit menu opens, so they match the
    // processor's current history.
    editMenu.addMenuListener(new MenuListener() {

      public void menuDeselected(MenuEvent e) {}
      public void menuCanceled(MenuEvent e) {}
      public void menuSelected(MenuEvent e) 
      {
        editMenuSelected();
      }
    });
    undoItem.setText("Undo");
    undoItem.setMnemonic('U');
    undoItem.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, true));
    undoItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        undoAction();
      }
    });
    redoItem.setText("Redo");
    redoItem.setMnemonic('R');
    redoItem.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK, true));
    redoItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        redoAction();
      }
    });
    helpMenu.setText("Help");
    helpMenu.setMnemonic('H');
    saveAllItem.setText("Save All");
    // Ctrl+A is bound to Save All here, not to select-all.
    saveAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true));
    saveAllItem.setMnemonic('V');
    saveAllItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        MainGUI.saveAll();
      }
    });
    
    closeItem.setText("Close Window");
    closeAllItem.setText("Close All");
    closeItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // If setClosed throws, dispose is skipped and the exception is swallowed.
        try
        {
          setClosed(true);
          dispose();
        }
        catch (Exception e) {}
      }
    });
    
    closeAllItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        MainGUI.closeAll();
      }
    });
    
    renameItem.setText("Rename");
    renameItem.setMnemonic('N');
    renameItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        renameObject();        
      }
    });
    descItem.setText("Description");
    descItem.setMnemonic('D');
    descItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        editDescription();        
      }
    });    
    
    userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
    
    userGuideItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
       // The anchor string picks the section of the guide to show, and this window is passed as
       // the requester.
       MainGUI.getMainGUI().showUserGuide("#ObjectWindow", PropertiedObjectGUI.this);
      }
    });
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(helpMenu);
    fileMenu.add(saveAllItem);
    fileMenu.add(closeItem);
    fileMenu.add(closeAllItem);    
    editMenu.add(undoItem);    editMenu.add(redoItem);
    editMenu.add(renameItem);    editMenu.add(descItem);
    helpMenu.add(userGuideItem);
    setJMenuBar(menuBar);
    getContentPane().setLayout(borderLayout1);
    getContentPane().add(
      propObjEditor, 
      BorderLayout.CENTER);
    setVisible(true);
    setIconifiable(true);
    // pack sizes the window to this 400 by 400 preferred size.
    setPreferredSize(new Dimension(400, 400));
    pack();

  }

  void editMenuSelected()
  {
    UndoRedoInfo info;
    // The undo info supplies both the item's label and whether it is enabled; redo is handled the
    // same way below.
    info = processor.getUndoInfo();
    undoItem.setText(info.getTitle());
    undoItem.setEnabled(info.getIsAvailable());
    info = processor.getRedoInfo();
    redoItem.setText(info.getTitle());
    redoItem.setEnabled(info.getIsAvailable());
  }
  
  void undoAction()
  {    
    // The processor is given this window as the source of the undo.
    processor.undo(this);
  }

  void redoAction()
  {
    processor.redo(this);
  }

  void editDescription()
  {
    propObj.showDescGUI(rootObject);
  }
  
  void renameObject()
  {
    // The prompt is pre-filled with the current name.
    String newName = cmdSource.getString
      ("Rename Object", 
         "Enter the new name for the " + 
         propObj.getReadableClassName(false), 
         propObj.getName());
         
    // A cancelled prompt (null) or an empty entry leaves the name unchanged.
    if ((newName != null) &&  (!newName.equals("")) )
      propObj.setNameCmd(newName);
  }
  
}
