/*
 * Shows a window listing the projects stored in the database and lets the user create, open,
 * rename, delete, import and export them. The constructor sizes the frame, builds the File and
 * Help menus, fills the list from getProjects and places a panel by hand; every action that
 * changes the store reloads the list the same way. Export reads the project and its members on the
 * event thread, then writes them on a new thread with the project first. Import runs on a new
 * thread and expects that same order, creating the project before adding each member. Static
 * helpers find an open instance through openFrames so other code can refresh it.
 */
package gov.zenleza.mims.library;

import fr.dyade.koala.xml.koml.KOMLDeserializer;
import fr.dyade.koala.xml.koml.KOMLSerializer;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.Main;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.Frame;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ProgressMonitorOutputStream;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * GUI class which displays a list of all known projects.
 * @see Project
 */
public class ProjectGUI
    extends Frame {

  /**
   * Appended to the application name to form the frame title, as in "<app name> - Project
   * Selection Window".
   */
  public static final String FRAME_TITLE = "Project Selection Window";

  /**This contains a list of the stored projects*/
  private JList _projList = new JList();
  /**
   * Holds _projList in its viewport and sits in the centre of _scrollPanel.
   */
  private JScrollPane _scrollList = new JScrollPane();
  /**
   * The only child of the content pane, which has a null layout, so this panel's position and size
   * come solely from setBounds in the constructor and in paint.
   */
  private JPanel _scrollPanel = new JPanel();

  /** Creates the GUI to display and interact with projects.
   */
  public ProjectGUI() {

    super(MIMSProperties.getApplicationName() + " - " + FRAME_TITLE);

    // Default size is two thirds of the screen height by 40% of its width, so a 1920x1080 screen
    // gives 720 high by 768 wide.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    int height = (int) (screen.getHeight() / 1.5);
    int width = (int) (screen.getWidth() / 2.5);
    // A saved window size from the properties replaces both defaults.
    if (MIMSProperties.getProjectSelectionWindowSize() != null) {
      height = MIMSProperties.getProjectSelectionWindowSize().height;
      width = MIMSProperties.getProjectSelectionWindowSize().width;;
    }
    this.setSize(width, height);

    this.setBackground(MIMSProperties.getBackground());
    // A null layout means _scrollPanel is placed only through explicit bounds.
    this.getContentPane().setLayout(null);
    if (MIMSProperties.getLogoImage() != null)
      this.setIconImage(MIMSProperties.getLogoImage());

    buildMenu();

    // Fills the list before the panel is built; getProjects returns an empty array on failure, so
    // the list is then empty rather than unset.
    _projList.setListData(getProjects());
    this.getContentPane().add(_scrollPanel);
    _scrollPanel.setLayout(new BorderLayout());

    JPanel htmlPanel = new JPanel();
    // The HTML panel appears only when an HTML file is configured and no startup project is set;
    // otherwise a plain "Available Projects" label takes the top slot.
    if (MIMSProperties.getProjectHTMLFile() != null
        && MIMSProperties.getStartupProject() == null) {
      // Defaults to 30% of the frame height. A configured positive height is used instead but
      // capped at half the frame height, so 500 on a 720 high frame becomes 360.
      int htmlPanelHeight = (int)((double)height * .30);
      int htmlPanelWidth = 0;
      if (MIMSProperties.getProjectHTMLPanelSize() != null &&
          MIMSProperties.getProjectHTMLPanelSize().height > 0) {
        htmlPanelHeight = Math.min(MIMSProperties.getProjectHTMLPanelSize().height,
                                   (int) ((double) height * .5));
      }
      htmlPanel.setPreferredSize(new Dimension(htmlPanelWidth,htmlPanelHeight));
      htmlPanel.setLayout(new BorderLayout());
      htmlPanel.setBorder(new LineBorder(MIMSProperties.getBarColor(), 3));
      JEditorPane helpArea = FileMethods.createEditPane(MIMSProperties.
          getProjectHTMLFile());
      htmlPanel.add(new JScrollPane(helpArea), BorderLayout.CENTER);
      _scrollPanel.add(htmlPanel, BorderLayout.NORTH);
      //subtract the size of the HTML panel
      height = (int) (.85 * (double) height);
    }
    else {
      _scrollPanel.add(new JLabel("Available Projects"), BorderLayout.NORTH);
    }
    _scrollPanel.add(_scrollList, BorderLayout.CENTER);
    _scrollList.getViewport().setView(_projList);
    _scrollList.setHorizontalScrollBarPolicy(JScrollPane.
                                             HORIZONTAL_SCROLLBAR_AS_NEEDED);
    _scrollList.setVerticalScrollBarPolicy(JScrollPane.
                                           VERTICAL_SCROLLBAR_AS_NEEDED);
    _scrollList.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    _projList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Leaves a 10% margin on the left and top and uses 80% of the width and 75% of the height.
    // paint reapplies the same ratios from the real frame size.
    _scrollPanel.setBounds( (int) ( (double) width * .1), (int) ( (double) height *
        .1), (int) ( (double) width * .8), (int) ( (double) height * .75));

    // A double click opens every selected project, the same as the Open Project menu item.
    _projList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          openSelectedProjects();
        }
      }
    });

    this.setVisible(true);
  }
//override paint - recomputes the list bounds from the frame size on every
//repaint; works but is not efficient

  public void paint(Graphics g) {
    // Uses the frame's current size, so the list panel follows the frame when it is resized. The
    // bounds must be set before super.paint draws the children.
    Dimension screen = this.getSize();
    _scrollPanel.setBounds( (int) ( (double) screen.width * .1), (int) ( (double) screen.height *
        .1), (int) ( (double) screen.width * .8), (int) ( (double) screen.height * .75));
    super.paint(g);

  }

  /**
   * The menu bar holds the File menu and a standard Help menu tied to the
   * "Project_Selection_Window" topic.
   */
  private void buildMenu() {
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(createFileMenu());
    menuBar.add(HelpMenu.createStandardMenu("TOC", "Project_Selection_Window"));
    setJMenuBar(menuBar);
  }

  private JMenu createFileMenu() {
    JMenu mFile = new JMenu("File");
    mFile.setMnemonic(KeyEvent.VK_F);

    JMenuItem newProject = new JMenuItem("New Project");
    mFile.add(newProject);
    newProject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // createProject is static and does not touch this window's list, so the list is reloaded
        // here after it returns, whether or not a project was made.
        createProject();
        _projList.setListData(getProjects());
      }
    });

    final JMenuItem openProject = new JMenuItem("Open Project");
    mFile.add(openProject);
    openProject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSelectedProjects();
      }
    });

    final JMenuItem renameProject = new JMenuItem("Rename Project...");
    mFile.add(renameProject);
    renameProject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        renameSelectedProjects();
      }
    });

    final JMenuItem deleteProject = new JMenuItem("Delete Project");
    mFile.add(deleteProject);
    deleteProject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteSelectedProjects();
      }
    });

    mFile.addSeparator();

    JMenuItem importProject = new JMenuItem("Import Project");
    mFile.add(importProject);
    importProject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        importProject();
      }
    });

    final JMenu exportMenu = new JMenu("Export Project...");
    mFile.add(exportMenu);

    JMenuItem exportAsXML = new JMenuItem("to XML");
    exportMenu.add(exportAsXML);
    exportAsXML.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The code 503 makes exportProject and exportProjectToFile write KOML XML and add a ".xml"
        // suffix.
        exportProject(503);
      }
    });

    JMenuItem exportAsBinary = new JMenuItem("to Binary");
    exportMenu.add(exportAsBinary);
    exportAsBinary.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Any code other than 503 takes the binary path, a gzip-compressed Java object stream.
        exportProject(504);
      }
    });

    mFile.addSeparator();

    // The log viewer item is offered only when a standard log is configured.
    if (MIMSProperties.getStandardLog() != null) {
      mFile.add(Menus.viewLogMenu());
    }
    JMenuItem closeWindow = new JMenuItem("Close");
    mFile.add(closeWindow);
    closeWindow.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ProjectGUI.this.dispose();
      }
    });
    mFile.add(Menus.editAdminInfoMenu());
    mFile.add(Menus.createFileExit());
    // Enablement is recomputed each time the File menu opens. Open, rename and delete need at
    // least one selected project. Export needs exactly one, because exportProject reads only
    // getSelectedValue.
    mFile.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        openProject.setEnabled(_projList.getSelectedValues().length > 0);
        deleteProject.setEnabled(_projList.getSelectedValues().length > 0);
        renameProject.setEnabled(_projList.getSelectedValues().length > 0);
        exportMenu.setEnabled(_projList.getSelectedValues().length==1);
      }
      public void menuDeselected(MenuEvent e) {}
      public void menuCanceled(MenuEvent e) {}
    });
    return mFile;
  }

//Opens a library GUI for the selected projects.
  final void openSelectedProjects() {
    // The selection is copied into a Vector in list order for LibraryGUI.openLibraries. An empty
    // selection passes an empty Vector.
    Object sv[] = _projList.getSelectedValues();
    Vector selectedProjects = new Vector(sv.length);
    for (int i = 0; i < sv.length; i++) {
      selectedProjects.add(sv[i]);
    }
    try {
      LibraryGUI.openLibraries(selectedProjects);
    }
    catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException("Failure While Opening Project", e, UserInteractor.ERROR);
    }
  }

  //Renames the selected projects.
  private void renameSelectedProjects() {
    // Each selected project is handled on its own with its own prompt. A failure is reported and
    // the loop goes on to the next one.
    Object sv[] = _projList.getSelectedValues();
    MimsDatabase db = MIMSProperties.getDatabase();
    for (int i = 0; i < sv.length; i++) {
      String name = ( (LabeledPair) sv[i]).getLabel();
      String bndName = (String) ( (LabeledPair) sv[i]).getValue();
      try {
        // The project is loaded by bind name so its name can be changed and saved back.
        Project thisProject = (Project) db.getObject(bndName, 1);
        // A null reply (cancel) skips the save, but the object is still released below.
        String newName = DefaultUserInteractor.get().getString(
            "Rename Project", "Name:", name);
        if (newName != null) {
          // An unchanged name moves straight on to the next selection.
          if (newName.equals(name))
            continue;
          LabeledPair[] projects = getProjects();
          // The name is checked against every stored project. A clash reverts newName to the old
          // name, so the save that follows writes the name unchanged.
          for (int j = 0; j < projects.length; j++) {
            if (newName.equals(projects[j].getLabel())) {
              DefaultUserInteractor.get().notify("Error", "Project's Name: [" +
                  newName + "] is not unique",
                  UserInteractor.ERROR);
              newName = name;
            }
          }
          thisProject.setName(newName);
          db.saveObject(thisProject);
        }
        db.releaseObject(thisProject);
      }
      catch (Exception ex) {
        DefaultUserInteractor.get().notifyOfException(
            "Failure While Renaming Project", ex, UserInteractor.ERROR);
      }
    }
    // Reloaded once after all selections so the list shows the new names.
    _projList.setListData(getProjects());
  }

  private void deleteSelectedProjects() {
    Object sv[] = _projList.getSelectedValues();
    MimsDatabase db = MIMSProperties.getDatabase();
    // One confirmation covers the whole selection; cancelling deletes nothing.
    if (DefaultUserInteractor.get().selectOption(
        "Confirm Delete Projects",
        "Deleting Projects cannot be undone.  Proceed?",
        UserInteractor.OK_CANCEL, UserInteractor.CANCEL) ==
        UserInteractor.CANCEL)
      return;
    for (int i = 0; i < sv.length; i++) {
      String name = ( (LabeledPair) sv[i]).getLabel();
      String bndName = (String) ( (LabeledPair) sv[i]).getValue();
      try {
        // Lists the DBObject entries held under the project's bind name. dbObjectClass is resolved
        // and cached on first use. Contained objects are deleted before the project itself.
        LabeledPair containedObj[] = db.directory(
            dbObjectClass == null ?
            (dbObjectClass = ProjectGUI.classForName("gov.zenleza.mims.db.DBObject")) : dbObjectClass, bndName);
        for (int j = 0; j < containedObj.length; j++) {
          db.deleteObject( (String) containedObj[j].getValue());
        }
        db.deleteObject(bndName);
      }
      catch (Exception ex) {
        DefaultUserInteractor.get().notifyOfException(
            "Unable to delete Project " + name, ex, UserInteractor.ERROR);
      }
    }
    // Reloaded even when some deletions failed, so the list matches what is left in the store.
    _projList.setListData(getProjects());
  }

  //Prompts the user for a location to export the project to and
//then performs an export in a separate thread.
  private void exportProject(final int fType) {
    MimsDatabase db = MIMSProperties.getDatabase();
    String name = null;
    Project selProj = null;

    // Uses only the single selected entry; the File menu enables export only when exactly one
    // project is selected.
    LabeledPair sv = ((LabeledPair)_projList.getSelectedValue());
    name = sv.getLabel();
    String bndName = (String) sv.getValue();
    Project p = null;
    final ArrayList members = new ArrayList();
    //fetch in the project and the library members
    try{
      p = (Project) db.getObject(bndName, 1) ;
    List categories = p.getCategories();
    int nc = categories.size();
    // Walks every category and every member name in it, loading each member by bind name into
    // members. They are read here on the calling thread, while writing happens later on the export
    // thread.
    for (int i = 0; i < nc; i++) {
      String category = (String) categories.get(i);
      String[] names = p.getNamesInCategory(category);
      for (int j = 0; j < names.length; j++) {
        String bindName = p.getMemberBindName(category,names[j]);
        try {
          members.add((LibraryMember)db.getObject(bindName,2));
        }
        catch (Exception e) {
          DefaultUserInteractor.get().notify("Error", "Cannot read project member [" + names[j] +
                                             "] for export: "+e.getMessage(),
                                             UserInteractor.ERROR);
          // One unreadable member aborts the whole export before any file is chosen.
          return;
        }
      }
    }
    // The exported project is an empty clone, so only the objects in members carry member data.
    // The loaded project is released once the clone exists.
    selProj = p.createEmptyClone();
    db.releaseObject(p);
    }
    catch (Exception e) {
      DefaultUserInteractor.get().notify("Error", "Error creating project for export: "+e.getMessage(),
                                         UserInteractor.ERROR);
      return;
    }

      JFileChooser chooser = MIMSProperties.getFileChooser();
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle("Select File");
      chooser.setApproveButtonToolTipText("Select File to Export");
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      chooser.setApproveButtonText("Export");
      chooser.setMultiSelectionEnabled(false);
      // showOpenDialog is called with the dialog type set to SAVE_DIALOG, so the chooser shows
      // save-style wording. Anything but approval ends the export with nothing written.
      if (chooser.showOpenDialog(this) !=
          JFileChooser.APPROVE_OPTION) {
        return;
      }
      File selFile = chooser.getSelectedFile();
      // Only XML exports get a suffix: "data" becomes "data.xml", while "data.xml" stays as is.
      // Binary exports keep the name as typed.
      if (fType == 503 && !selFile.getName().endsWith(".xml"))
        selFile = new File(selFile.getParentFile(), selFile.getName() + ".xml");
      final File expFile = selFile;
      final Project expProj = selProj;

      // Writing runs off the event thread so the progress monitor can update. Errors inside the
      // thread are reported there.
      Runnable exporter = new Runnable() {
        public void run() {
          try {
        	  ProjectGUI.this.exportProjectToFile(fType, expFile, expProj,members);
          }
          catch (Exception ex) {
            DefaultUserInteractor.get().notifyOfException("Exporting of project aborted.", ex, UserInteractor.ERROR);
          }
        }
      };
      try {
        Thread exportThread = new Thread(exporter);
        exportThread.start();
        return;
      }
      catch (Exception ex) {
        // Reached only if the thread fails to start; any file at the chosen path is removed.
        expFile.delete();
        DefaultUserInteractor.get().notifyOfException("Failure Exporting Project",
            ex, UserInteractor.ERROR);
      }
  }

  private void exportProjectToFile(int fileType, File expFile, Project expProj, List members) {
    MimsDatabase db = MIMSProperties.getDatabase();
    KOMLSerializer serializer = null;
    ProgressMonitorOutputStream progressOut = null;
    ObjectOutputStream oos = null;
    try {
      // XML chain: file, progress monitor, buffer, KOML serializer. Binary chain: file, progress
      // monitor, gzip, object stream. In both the progress stream sits next to the file, so it
      // counts bytes as written.
      if (fileType == 503) {
        FileOutputStream out = new FileOutputStream(expFile);
        progressOut = new ProgressMonitorOutputStream(
           out,"Exporting project: "+expProj.getName());
        BufferedOutputStream bos = new BufferedOutputStream(progressOut);
        serializer = new KOMLSerializer(bos,false);
        // The project is written first, then each member in list order. importProjectFromFile
        // reads the first object as the Project and every later one as a member.
        if (expProj != null)
          serializer.addObject(expProj);
      }
      else {
        FileOutputStream out = new FileOutputStream(expFile);
        progressOut = new ProgressMonitorOutputStream(
            out,"Exporting project: " + expProj.getName());
        GZIPOutputStream gzos = new GZIPOutputStream(progressOut);
        oos = new ObjectOutputStream(gzos);
        if (expProj != null)
          oos.writeObject(expProj);
      }
      for (int i = 0; i < members.size(); i++) {
        LibraryMember lm = (LibraryMember)members.get(i);
        if (fileType == 503) {
          serializer.addObject(lm);
        }
        else {
          oos.writeObject(lm);
        }
        // Each member is released as soon as it is written; this is where the objects loaded in
        // exportProject are let go.
        db.releaseObject(lm);
      }
      // Closing the serializer or object stream flushes and closes the chain beneath it, which
      // also finishes the gzip trailer in the binary case.
      if (fileType == 503) {
        serializer.close();
      }
      else {
        oos.flush();
        oos.close();
      }
    }
    catch (Exception eObj) {
      // Any failure removes the partial file. The error is shown only if the user did not cancel
      // through the progress monitor.
      expFile.delete();
      if (progressOut == null || !progressOut.isCanceled())
        DefaultUserInteractor.get().notify("Error", "Error Exporting to File: [" + expFile.getPath() +
                                     "]  " + eObj.toString(),UserInteractor.ERROR);
    }
  }

  private void importProject() {
    try {
      JFileChooser chooser = MIMSProperties.getFileChooser();
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle("Select File");
      chooser.setApproveButtonToolTipText("Select File to Import");
      chooser.setDialogType(JFileChooser.OPEN_DIALOG);
      chooser.setApproveButtonText("Import");
      chooser.setMultiSelectionEnabled(false);
      // Cancelling the chooser imports nothing.
      if (chooser.showOpenDialog(this) !=
          JFileChooser.APPROVE_OPTION) {
        return;
      }
      final File impFile = chooser.getSelectedFile();
      // Import runs on its own thread. An exception that importProjectFromFile rethrows after
      // cleanup is reported here as an aborted import.
      Runnable iRun = new Runnable() {
        public void run() {
          try {
        	  ProjectGUI.this.importProjectFromFile(impFile);
          }
          catch (Exception ex) {
            DefaultUserInteractor.get().notifyOfException("Importing of project aborted.", ex, UserInteractor.ERROR);
          }
        }
      };

        Thread importThread = new Thread(iRun);
        importThread.start();
        return;
    }
    catch (Exception ex) {
      DefaultUserInteractor.get().notifyOfException("Failure Importing Object ", ex, UserInteractor.ERROR);
    }
  }

  private void importProjectFromFile(File impFile) throws Exception{
    MimsDatabase db = MIMSProperties.getDatabase();
      Project iProj  = null;
      String projName = null ;
      boolean komlFile = false ;
      boolean gzFile = false ;
      String bName  = null ;
      ArrayList members = new ArrayList();
      ProgressMonitorInputStream progressIn = null;
      ObjectInputStream ois = null;
      FileInputStream fis = null;
      KOMLDeserializer deserializer = null;
      BufferedInputStream bis = null;

      // try a gzipped binary file first, then a plain binary file, then KOML XML
      try {
        fis = new FileInputStream(impFile);
        progressIn = new ProgressMonitorInputStream(new JFrame(),
            "Importing from file:"+impFile.getName(),fis);
        GZIPInputStream gzIn = new GZIPInputStream(progressIn);
          ois = new MemberInputStream(gzIn);
          // Reaching this line means both headers were read, so the file is treated as gzipped
          // binary.
          ois.available();
          gzFile = true;
      }
      catch (Exception e) {
        fis.close();
      }
      // Second try reads the file as uncompressed object data. komlFile is set only when building
      // that stream throws.
      if (!gzFile) {
        try {
          fis = new FileInputStream(impFile);
          progressIn = new ProgressMonitorInputStream(new JFrame(),
              "Importing from file:"+impFile.getName(),fis);
          bis = new BufferedInputStream(progressIn);
          ois = new MemberInputStream(bis);
        }
        catch (Exception e) {
          komlFile = true;
          bis.close();
          fis.close();
        }
      }

      // Last try: KOML XML through a buffered progress stream. A failure here ends the import with
      // an invalid-format message.
      if (komlFile) {
        try {
          fis = new FileInputStream(impFile);
          progressIn = new ProgressMonitorInputStream(new JFrame(),
              "Importing from file:"+impFile.getName(),fis);
          bis = new BufferedInputStream(progressIn);
          deserializer = new KOMLDeserializer(bis,false);
        }
        catch (Exception e) {
          DefaultUserInteractor.get().notify("Imported Error", "Unable to import file ["+impFile.getName()+"] invalid format.",UserInteractor.ERROR);
          return ;
        }
      }
      // The progress dialog decides after 50 ms whether to appear and, if needed, pops up by 100
      // ms.
      progressIn.getProgressMonitor().setMillisToDecideToPopup(50);
      progressIn.getProgressMonitor().setMillisToPopup(100);
      Object tmpObject = null ;

      // The first object must exist and be a Project; any other content stops the import before
      // anything is added to the database.
      try {
        if (komlFile) {
          tmpObject = deserializer.readObject();
        }
        else {
          tmpObject = ois.readObject();
        }
        if (tmpObject==null) {
          DefaultUserInteractor.get().notify("Failure Importing Object ", "Can't import object from file "+impFile.getName(),UserInteractor.ERROR);
          return ;
        }
      }
      catch(Exception e) {
        DefaultUserInteractor.get().notify("Failure Importing Object ", "Can't import object from file "+impFile.getName()+ e,UserInteractor.ERROR);
        return ;
      }

      if (tmpObject instanceof Project) {
        iProj = (Project)tmpObject ;
      }
      else {
        DefaultUserInteractor.get().notify("Imported Error", "Imported Object is not a Project",UserInteractor.ERROR);
        return ;
      }

      projName = iProj.getName() ;
      tmpObject = null ;

      LabeledPair projects[] = getProjects();

      // A name that clashes with a stored project gives the suggestion "Copy of <name>"; a unique
      // name is offered unchanged.
      boolean unique = true ;
      String copyProjName = projName ;
      for (int i=0 ; i< projects.length ; i++) {
        if (projName.equals(projects[i].getLabel())) {
          unique = false ;
          copyProjName = "Copy of " + projName;
          break ;
        }
      }
      projName = DefaultUserInteractor.get().getString(
          "Import Project",
          "Enter a unique name for the imported project",
          copyProjName);
      // Cancel or an empty reply ends the import with nothing stored.
      if (projName==null || projName.length()==0) {
        return ;
      }
      unique = true ;
      // The chosen name is checked again against the list read before the prompt; a clash is
      // reported and nothing is stored.
      for (int i=0 ; i< projects.length ; i++) {
        if (projName.equals(projects[i].getLabel())) {
          unique = false ;
          StringBuffer error = new StringBuffer();
          error.append("Project's Name: [").append(projName).append("] must be unique");
          DefaultUserInteractor.get().notify("Imported Error", error.toString(),UserInteractor.ERROR);
          break ;
        }
      }
      if (!unique) {
        return ;
      }

      iProj.setName(projName);
      try {
        // The project is stored before any member so members can be added under its bind name.
        db.addObject(iProj);

        boolean eof = false ;
        // Reads until the stream ends with EOFException. Each LibraryMember is added alone, so one
        // failing member is reported and the rest still go in. Objects of other types are skipped.
        while (!eof){
          try {
            if (komlFile) {
              tmpObject = deserializer.readObject();
            }
            else {
              tmpObject = ois.readObject();
            }
            if (tmpObject instanceof LibraryMember) {
              members.clear();
              members.add(tmpObject);
              try {
                Project.addMembers(iProj.getName(), iProj.getDBInfo().getBindName(),members,false);
              }
              catch (Exception e) {
                DefaultUserInteractor.get().notify("Failure", "Can't add Object ["+((LibraryMember)tmpObject).getName()+"] to Project",UserInteractor.ERROR);
              }
            }
            tmpObject = null ;
          }
          catch (EOFException eEof) {
            eof = true ;
          }
        }
        if (komlFile) {
          deserializer.close();
        }
        else {
          ois.close();
        }
        db.releaseObject(iProj);
      }
      catch (Exception e) {
        // If the project never got a bind name, nothing was stored, so only a message is shown and
        // the exception is not rethrown.
        if (iProj==null || iProj.getDBInfo()==null || iProj.getDBInfo().getBindName()==null) {
          DefaultUserInteractor.get().notify("Failure", "Can't add new Project to Database",UserInteractor.ERROR);
        }
        else {
          // remove the partially imported project before passing the error on
          try {
            db.releaseObject(iProj);
            bName = iProj.getDBInfo().getBindName() ;
            // Deletes every object under the project's bind name and then the project itself.
            // Errors in this cleanup are ignored so the original exception still reaches the
            // import thread.
            LabeledPair containedObj[] = db.directory( dbObjectClass == null ?
            		(dbObjectClass = ProjectGUI.classForName("gov.zenleza.mims.db.DBObject")) : dbObjectClass , bName);
            for (int j = 0; j < containedObj.length; j++) {
              db.deleteObject((String)containedObj[j].getValue());
            }
            db.deleteObject(bName);
          }
          catch (Exception ex) {
          }
          throw e;
        }
      }
      // Runs only after a successful import, so this window's list shows the new project.
      refresh() ;
      return ;
  }

  /**
   * Lets the user pick projects from the database in a chooser that allows more than one choice,
   * and opens a library window for those picked. Any error is reported, not thrown.
   */
  public static void openProjects(){
    try {
      LabeledPair projs[] = MIMSProperties.getDatabase().getProjects();
      List projsList = Arrays.asList(projs);
      List openable = ComparableChooser.choose(null,"Open Project",
        "Select one or more projects to open",
        projsList,true);
      LibraryGUI.openLibraries(openable);
    }
    catch(Exception exc){
        DefaultUserInteractor.get().notifyOfException("Failure While Opening Project", exc, UserInteractor.ERROR);
    }
  }

  /**
   * Reads the projects fresh from the database on every call. On failure it reports the error and
   * returns an empty array, so callers never get null.
   */
  public LabeledPair[] getProjects() {
    try {
      LabeledPair projs[] = MIMSProperties.getDatabase().getProjects();
      return projs;
    }
    catch (Exception exc) {
        DefaultUserInteractor.get().notifyOfException("Failure While Opening Project", exc, UserInteractor.ERROR);
      return new LabeledPair[0];
    }
  }

  /** Prompts for a new project name.  If the user wants to create a project (doesn't click cancel),
  *	then that name is used to create a new project, which is then saved and opened.
  *@return true if a project was created
  */
  public static boolean createProject() {
    try {
      String name = DefaultUserInteractor.get().getString(
          "Create Project", "Enter a name for a new project", "");
      if (name != null) {
        if (name.length() == 0) {
          DefaultUserInteractor.get().notify("Invalid Name",
                                       "A project name must contain at least one letter.",
                                       UserInteractor.ERROR);

        }
        else {
          // The new project is saved, any open selection window is refreshed, and then the
          // project's own GUI opens. Only this path returns true.
          Project newProj = new Project(name);
          newProj.save();
          updateIfExist();
          newProj.openGUI();
          return true;
        }
      }
    }
    catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException("Failure While Creating Project", e, UserInteractor.ERROR);
    }
    return false;
  }

  /** If the project selection GUI is already open, refreshes its project list and makes it visible.
  */
  public static void updateIfExist() {
    // Does nothing when no selection window is open. Otherwise it reloads the list and brings the
    // window to the front.
    ProjectGUI x = getOpenedWindow();
    if (x != null) {
      x.refresh();
      x.setVisible(true);
    }
  }

  /**
   * A close request only disposes this window.
   */
  protected void handleCloseRequest() {
    dispose();
  }

  /**
  *Checks all opened frames to see if there is a project selection GUI open.  If so, the method returns it.
  *@see #updateIfExist()
  */
  public static ProjectGUI getOpenedWindow() {
    Object tmpFrame = null ;
    // Returns the first ProjectGUI found in openFrames, or null if none, so at most one instance
    // is ever refreshed by updateIfExist.
    Iterator itFrames = openFrames.iterator();
    while (itFrames.hasNext()) {
      tmpFrame = itFrames.next() ;
      if (tmpFrame instanceof ProjectGUI) {
        return (ProjectGUI)tmpFrame;
      }
    }
    return null;
  }

  //redo contents for project list
  public void refresh() {
    // Replaces the whole list model from the database, and this also clears the current selection.
    _projList.setListData(getProjects());
    _projList.repaint();
  }

  public static void main(String[] args) throws Exception {
    // Opens the database, creates and releases a test project, lists the projects, then exits the
    // application; no window is shown.
    DBUtil.openDataBase();
    Project p = new Project("Test project 1");
    MimsDatabase db = MIMSProperties.getDatabase();
    db.releaseObject(p);
    LabeledPair projPairs[] = db.getProjects();
    Main.exit();
 }

  //resolves a class by name for the cached class field below
  static Class classForName(String x) {
    try {
      return Class.forName(x);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Cached DBObject class used as the directory filter. It is null until the first delete or
   * import cleanup resolves it through classForName.
   */
  static Class dbObjectClass;
}
