/*
 * Factories for the menu items shared by the program's windows. Each builds a JMenuItem whose
 * listener hands the click to another part of the program: a CommandProcessor, Main, ProjectGUI or
 * AdminInfo. The admin and log items catch any exception and show it to the user through
 * DefaultUserInteractor, so it does not reach the Swing event thread. createEditUndoRedo is
 * different: it adds its items straight to the given menu and listens to that menu.
 */
package gov.zenleza.mims.util;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.library.ProjectGUI;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.Main;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu items shared by the windows of the mims program.
 */
public class Menus
{
  /** Adds Undo and Redo items for processor to menu. */
  public static void createEditUndoRedo(JMenu menu, final CommandProcessor processor)
  {
    JMenuItem undo = new JMenuItem("Undo");
    // Ctrl+Z and Ctrl+Y fire these items even while the menu is closed.
    undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
    undo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        processor.undoAndHandleExceptions();
      }
    });
    JMenuItem redo = new JMenuItem("Redo");
    redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
    redo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        processor.redoAndHandleExceptions();
      }
    });
    menu.add(undo);
    menu.add(redo);
    // The menu listener receives both items and the processor, so whatever it does to the items
    // follows this menu's events; it is added after both items are in the menu.
    menu.addMenuListener(new UndoRedoMenuListener(undo, redo, processor));
  }

  /** Exit: closes every window, then the program. */
  public static JMenuItem createFileExit()
  {
    JMenuItem item = new JMenuItem("Exit");
    item.setMnemonic('x');
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Exiting is left entirely to Main.tryToExit; the item does no closing of its own.
        Main.tryToExit();
      }
    });
    return item;
  }

  /** Open Project: chooses projects of the database and opens them. */
  public static JMenuItem createFileOpenProject()
  {
    JMenuItem item = new JMenuItem("Open Project...");
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ProjectGUI.openProjects();
      }
    });
    return item;
  }

  /** Shows the Project Selection window, opening it when none is open. */
  public static JMenuItem displayProjectGUI()
  {
    JMenuItem item = new JMenuItem("Project Selection Window");
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // An open Project Selection window is refreshed through updateIfExist instead of building
        // a second one; otherwise a new ProjectGUI is constructed.
        if(ProjectGUI.getOpenedWindow() != null) ProjectGUI.updateIfExist();
        else new ProjectGUI();
      }
    });
    return item;
  }

  /** Opens the Administration Information dialog. */
  public static JMenuItem editAdminInfoMenu()
  {
    JMenuItem item = new JMenuItem("Edit Administration Info...");
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Any exception from editing, checked or not, becomes an error message for the user.
        try
        {
          AdminInfo.editAdminInfo();
        }
        catch(Exception excp)
        {
          DefaultUserInteractor.get().notifyOfException("Failure Editing Administration Info", excp, UserInteractor.ERROR);
        }
      }
    });
    return item;
  }

  /** Shows the program's standard log. */
  public static JMenuItem viewLogMenu()
  {
    JMenuItem item = new JMenuItem("View Log");
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Flushes System.out before the log file is opened, so output still held in its buffer
          // is written first; this matters when that stream writes to the log.
          System.out.flush();
          AdminInfo.viewFile(new File(MIMSProperties.getStandardLog()), "log");
        }
        catch(Exception excp)
        {
          DefaultUserInteractor.get().notifyOfException("Failure Viewing Log", excp, UserInteractor.ERROR);
        }
      }
    });
    return item;
  }
}
