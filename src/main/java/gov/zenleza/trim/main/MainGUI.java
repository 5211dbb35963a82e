/*
 * Builds the TRIM.FaTE main window: a desktop pane for internal frames, a status bar with a label
 * and one shared progress bar, and File, Edit, Windows and Help menus. The constructor stores
 * itself in the static mainWindow, so the static helpers (adding or raising desktop components,
 * closeAll, setStatusLabelText) work only after a MainGUI has been built. Menu items reach their
 * handlers through small adapter classes or anonymous listeners. File actions go to Project,
 * Library and their GUIs, undo and redo go to one static UndoCommandProcessor, and exit passes
 * through closeAll, which can refuse. A static initializer sets the look and feel and finds the
 * HTML documentation before any window exists.
 */
package gov.zenleza.trim.main;

import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Range;
import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Sorting;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.GenericGUICommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.LibraryGUI;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.ProjectGUI;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.EditingDialog;
import gov.zenleza.trim.util.EditorPaneGUI;
import gov.zenleza.mims.util.GUI;
import gov.zenleza.trim.util.TRIMProgressBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Main Window for the TRIM modeling system */
public class MainGUI extends JFrame {

    // File menu
    JMenuBar jMenuProBar1 = new JMenuBar();
    JMenu fileMenu = new JMenu();
    JMenuItem openProjectItem = new JMenuItem();
    JMenuItem newProjectItem = new JMenuItem();
    JMenuItem openLibraryItem = new JMenuItem();
    JMenuItem newLibraryItem = new JMenuItem();
    JMenuItem lastLibraryItem = new JMenuItem();
    JMenuItem lastProjectItem = new JMenuItem();
    JMenuItem saveAllItem = new JMenuItem();
		JMenuItem closeAllItem = new JMenuItem();

    JMenuItem jMenuItem3 = new JMenuItem();
    JSeparator jSeparator1 = new JSeparator();
    JSeparator jSeparator2 = new JSeparator();
    JMenuItem exitItem = new JMenuItem();
    JMenuItem preferencesItem = new JMenuItem();

     // Windows Menu, filled with the open windows when selected
    JMenu windowsMenu = new JMenu();

     // Help menu
    JMenu helpMenu = new JMenu();
    JMenuItem aboutItem = new JMenuItem();
    JMenuItem copyrightItem = new JMenuItem();
    JMenuItem userGuideItem = new JMenuItem();

     // Edit menu
    JMenu editMenu = new JMenu();
    JMenuItem undoItem = new JMenuItem();
    JMenuItem redoItem = new JMenuItem();

     // Status bar components
    JPanel statusPanel = new JPanel();
    JLabel statusLabel = new JLabel();
    protected int busyCount = 0;
		/**
		 * The single progress bar for the whole window; other code gets it only through
		 * obtainProgressBar.
		 */
		TRIMProgressBar statusProgressBar = new TRIMProgressBar();

     /**
      * Desktop holding the internal frames.
      */
    protected ExtendedDesktopPane desktopPane;
    /**
     * Set by the constructor; every static helper that reaches desktopPane goes through this
     * field, so calling one before a MainGUI exists throws NullPointerException.
     */
    protected static MainGUI mainWindow;
    /**
     * One undo history for the application; saveAll, undoAction, redoAction and editMenuSelected
     * all use this instance.
     */
    private static UndoCommandProcessor undoCommandProcessor = 	new UndoCommandProcessor();
    /**
     * Returned by getCommandSource(); this is a different instance from the
     * GenericGUICommandSource the constructor installs in DefaultCommandSource.
     */
    private static final CommandSource commandSource 
      = new GenericGUICommandSource();

    /**
     * Created by the static initializer and left null if that creation threw, a case showUserGuide
     * checks for.
     */
    private static EditorPaneGUI userGuideEditor = null;
    /**
     * Created lazily on the first showCopyright call.
     */
    private static EditorPaneGUI copyrightEditor = null;
    /**
     * Base file URL of the guide; showUserGuide appends a non-empty relative url to it.
     */
    private static String userGuideFileName = null;
    private static String copyrightFileName = null;
    private PreferencesDialog preferencesDialog;

    static {
        // The look and feel is set here, in class initialisation, so it is in place before any
        // instance field component is created.
        try {
            DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC,
                "System Look & Feel = " + UIManager.getSystemLookAndFeelClassName());
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            // Locate the documentation directory
            String docDir = "/docs/fate";
            // Search order is docs/fate if it holds user_guide.html, then doc/fate, then doc; only
            // the first candidate checks for the file itself, the other two only check that the
            // directory exists.
            File userGuideDir = new File(Main.getTRIMPath() + docDir);
            File userGuideFile = new File(userGuideDir, "user_guide.html");
            if (!userGuideDir.isDirectory() || !userGuideFile.exists()) {
                docDir = "/doc/fate";
                userGuideDir = new File(Main.getTRIMPath() + docDir);
                if (!userGuideDir.isDirectory()) {
                    docDir = "/doc";
                    userGuideDir = new File(Main.getTRIMPath() + docDir);
                    // If none of the three exists, docDir stays "/doc" and the file URLs below are
                    // still built from it.
                    if (!userGuideDir.isDirectory()) {
                        System.out.println("Could not find doc directory under doc, docs/fate, or doc/fate within "
                            + Main.getTRIMPath());
                    }
                }
            }

            userGuideFileName = "file:///" + Main.getTRIMPath() + docDir + "/user_guide.html";
            userGuideEditor = new EditorPaneGUI("TRIM.FaTE Computer Framework Guide",
                userGuideFileName, false);
            copyrightFileName = "file:///" + Main.getTRIMPath() + docDir + "/copyright.html";
        } catch (IOException exc) {
            getCommandSource().notifyOfException("Error loading TRIM.FaTE Computer Framework Guide",
                exc, CommandSource.ERROR);
        } catch (Exception e) {
            // Any other exception, such as one from setLookAndFeel, is only logged, so startup
            // goes on with the look and feel already current.
            DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC,
                "Exception occurred setting Look & Feel: " + e);
        }
    }

    public MainGUI(String errorMessage) {
				// Must come first: addDesktopComponent further down reaches the desktop through
				// this static field.
				mainWindow = this;
				desktopPane = new ExtendedDesktopPane();
        // Added without a constraint, the desktop lands in the center of the content pane's
        // default BorderLayout, leaving SOUTH for the status bar.
        getContentPane().add(desktopPane);
				setSize(new Dimension(770,570));

        // Set statusBar items
        final Border statusItemBorder = BorderFactory.createCompoundBorder
        (BorderFactory.createEtchedBorder(),
         BorderFactory.createEmptyBorder(2,2,2,2));
        // Both status items share one etched border with 2-pixel inner padding.
        statusLabel.setBorder(statusItemBorder);
        statusProgressBar.setBorder(statusItemBorder);
        statusProgressBar.setMinimumSize(new Dimension(60,1));
        
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        statusPanel.add(statusProgressBar, BorderLayout.EAST);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);


        
        try {
            // Failures while building the menus are printed but do not stop the window from
            // opening.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC,
            "Starting TRIM.FaTE");
        
      
        // Installed before the setup error below is reported, so that notice goes through the GUI
        // command source.
        DefaultCommandSource.set( new GenericGUICommandSource() );
				if( errorMessage != null ) {
            DefaultCommandSource.get().notify("Setup Error",
                                              errorMessage,
                                              CommandSource.ERROR);
        }
                
				// The guide editor goes onto the desktop hidden; showUserGuide makes it visible
				// later.
				addDesktopComponent(userGuideEditor);
				userGuideEditor.setVisible(false);
				try {
						userGuideEditor.setPage("", this);
				} catch (IOException exc) {
						DebugHelper.printThrowable(exc);
				} 
                
        show();
    }

    /**
     * Builds the menus and wires each item to its handler; the Windows and Edit menus refresh
     * their contents each time they are opened.
     */
    private void jbInit() throws Exception {
				setJMenuBar(jMenuProBar1);
				// The frame never closes by itself; windowClosing forwards to handleExitRequest,
				// which exits only if closeAll succeeds.
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				setTitle("TRIM.FaTE");
        
				addWindowListener(new MainGUI_this_windowAdapter(this));
        
				fileMenu.setText("File");
				fileMenu.setMnemonic('F');
        
				openProjectItem.setText("Open Project");
				openProjectItem.setMnemonic('O');
				// OPEN
				openProjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, true));
				lastProjectItem.setText("Most Recently Opened Project ");
				lastProjectItem.setMnemonic('T');
				// The third argument true makes each accelerator fire on key release rather than
				// key press.
				lastProjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, true));
				
				saveAllItem.setText("Save All");
				// Ctrl+A here means Save All, not select-all.
				saveAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true));
                
				saveAllItem.setMnemonic('V');
                windowsMenu.setText("Windows");
				windowsMenu.setMnemonic('W');
				// The Windows menu is refilled from the currently open frames each time it is
				// selected, in windowsMenu_menuSelected.
				windowsMenu.addMenuListener(new MainGUI_windowsMenu_menuAdapter(this));
        
				helpMenu.setText("Help");
				helpMenu.setMnemonic('H');
        
				aboutItem.setText("About...");
				userGuideItem.setText(
						"TRIM.FaTE Computer Framework Guide");
				copyrightItem.setText("Copyright...");
        
				exitItem.setText("Exit FaTE");
				preferencesItem.setText("Preferences...");
				newProjectItem.setText("New Project");
				newProjectItem.setMnemonic('N');
				newProjectItem.addActionListener(new MainGUI_newProjectItem_actionAdapter(this));
				openLibraryItem.setText("Open Library");
                
				openLibraryItem.setMnemonic('L');
				openLibraryItem.addActionListener(new MainGUI_openLibraryItem_actionAdapter(this));
				newLibraryItem.setText("New Library");
				newLibraryItem.addActionListener(new MainGUI_newLibraryItem_actionAdapter(this));
				// OPEN
				openLibraryItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, true));
				
				lastLibraryItem.setMnemonic('Y');
				lastLibraryItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, true));
				preferencesItem.addActionListener(new MainGUI_preferencesItem_actionAdapter(this));
				exitItem.addActionListener(new MainGUI_exitItem_actionAdapter(this));
				aboutItem.addActionListener(new MainGUI_aboutItem_actionAdapter(this));
				
				userGuideItem.addActionListener( 
					new ActionListener() {
					
					public void actionPerformed(ActionEvent evt){
						helpMenu.setPopupMenuVisible(false);
						// An empty url keeps whatever page the guide already shows, because
						// showUserGuide calls setPage only for a non-empty url.
						showUserGuide( "", MainGUI.this );
					}
				});
				copyrightItem.addActionListener(
					new ActionListener() {
					
					public void actionPerformed(ActionEvent evt){
						helpMenu.setPopupMenuVisible(false);
						showCopyright( "" );
					}
				});
				
				openProjectItem.addActionListener(new MainGUI_openProjectItem_actionAdapter(this));
				saveAllItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt){
								saveAll();
						}
				});
				
				closeAllItem.setText("Close All");
				closeAllItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt){
								closeAll();
						}
				});
				
				lastLibraryItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt){
								
								// A null result is reported as unavailable instead of prompting
								// the user.
								File lastLibrary = Main.getLastLibrary();
								
								if( lastLibrary != null ){
										
										// The library loads only when selectOption returns YES, the
										// value also passed as its last argument. Any other answer
										// does nothing.
										int result = getCommandSource().selectOption( "Open Recently Opened Library",
								"Proceed with opening \n\n" + lastLibrary.getPath() + "?",
								CommandSource.YES_NO,
								CommandSource.YES );
										
										try{
												if( result == CommandSource.YES ){
														// The data directory is set from the chosen file
														// before loading; if loadLibrary throws, the
														// directory stays changed and the user sees only a
														// generic error.
														RootObjectGUI.setDataDirectory( lastLibrary );
														Library openedLib = Library.loadLibrary( lastLibrary );
														openedLib.showGUI( openedLib );
												}
										}catch( Exception exc ){
												getCommandSource().notify( "Could not open Library",
												"Most recently opened Library could not be opened",
												CommandSource.ERROR );
										}
								}
								else{
										getCommandSource().notify( "Could not open Library",
										"Most recently opened Library is not available",
										CommandSource.ERROR );
								}
						}
				});
				
				lastProjectItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt){
								
								File lastProject = Main.getLastProject();
								
								if( lastProject != null ){
										
										int result = getCommandSource().selectOption( "Open Recently Opened Project",
								"Proceed with opening \n\n" + lastProject.getPath() + "?",
								CommandSource.YES_NO,
								CommandSource.YES );
										
										try{
												if( result == CommandSource.YES ){
														// Same flow as the library item, plus openLibraries
														// after the project GUI is shown; an exception at
														// any step, including from a library the project
														// uses, gives the same single message.
														RootObjectGUI.setDataDirectory( lastProject );
														Project openedProj = Project.loadProject( lastProject );
														openedProj.showGUI( openedProj );
														openedProj.openLibraries();
												}
										}catch( Exception exc ){
												getCommandSource().notify( "Could not open Project",
												"Most recently opened Project (or Library used by it) could not be opened",
												CommandSource.ERROR );
										}
								}
								else{
										getCommandSource().notify( "Could not open Project",
										"Most recently opened Project is not available",
										CommandSource.ERROR );
								}
						}
				});
				
				jMenuProBar1.add(fileMenu);
				jMenuProBar1.add(editMenu);
				jMenuProBar1.add(windowsMenu);
				jMenuProBar1.add(helpMenu);
				
				fileMenu.add(newProjectItem);
				fileMenu.add(openProjectItem);
				fileMenu.add(lastProjectItem);
				fileMenu.add(jSeparator1);
				fileMenu.add(newLibraryItem);
				fileMenu.add(openLibraryItem);
				lastLibraryItem.setText("Most Recently Opened Library");
      
				fileMenu.add(lastLibraryItem);
				fileMenu.add(jSeparator2);
				fileMenu.add(closeAllItem);
				fileMenu.addSeparator();
				
				fileMenu.add(preferencesItem);
				fileMenu.add(exitItem);
				helpMenu.add(userGuideItem);
				helpMenu.add(copyrightItem);
        helpMenu.add(aboutItem);
				
				// EDIT
				
				editMenu.setText("Edit");
				editMenu.setMnemonic('E');
				editMenu.addMenuListener(
					new MenuListener() {
					public void menuDeselected(MenuEvent e){
					}
					public void menuCanceled(MenuEvent e){
					}
					// Refreshes the undo and redo titles and enabled state every time the menu
					// opens, so they match the current history.
					public void menuSelected(MenuEvent e){
						editMenuSelected();
					}
				});
				editMenu.add(undoItem);
				editMenu.add(redoItem);
				undoItem.setText("Undo");
				undoItem.setMnemonic('U');
				undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, true));
				undoItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt){
								undoAction();
						}
				});
				redoItem.setText("Redo");
				redoItem.setMnemonic('R');
				// Redo is Ctrl+Shift+Z and undo is Ctrl+Z, both on key release.
				redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, true));
				redoItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt){
								redoAction();
						}
				});
    }
     
     
    /**
     * Shows a plain dialog of five centered lines, the third carrying Main.getVersionString();
     * JOptionPane lays out an array message as one row per component.
     */
    public static void showAbout(JFrame parent){
       final int MessageCount = 5;
       final JLabel message [] = new JLabel[MessageCount];
       
       for(int i = 0; i < MessageCount; i++){
           message[i] = new JLabel();
           message[i].setHorizontalAlignment(SwingConstants.CENTER);
       }
       
       message[0].setText("Total Risk Integrated Methodology");
       message[1].setText("Environmental Fate and Transport Module");
       message[2].setText("Version " + Main.getVersionString());
       message[3].setText("Developed by the Carolina Environmental Program");
       message[4].setText("at the Unversity of North Carolina at Chapel Hill");
       
       
       JOptionPane.showMessageDialog(parent, message, "About TRIM.FaTE",
                                       JOptionPane.PLAIN_MESSAGE, null);

    }


	public static void addDesktopComponent(Component comp){
			addDesktopComponent(comp, JLayeredPane.DEFAULT_LAYER);
	}
        
	/**
	 * Raises comp on the desktop, first restoring it if it is an iconified internal frame; a
	 * vetoed or failed restore is logged and the component is still moved to the front.
	 */
	public static void moveToFront(Component comp){
			if(comp instanceof JInternalFrame) {
					JInternalFrame iframe = (JInternalFrame)comp;
					if(iframe.isIcon()){
							try{
									iframe.setIcon(false);
							}
							catch(Exception exc) { 
									DebugHelper.printThrowable(exc); 
							}
					}
			}
			mainWindow.desktopPane.moveToFront(comp);
	}
    
	/**
	 * Cascades comp on the shared desktop; requires the main window to exist.
	 */
	public static void addDesktopComponent(Component comp, Integer layer){
      
			mainWindow.desktopPane.addCascaded(comp, JLayeredPane.DEFAULT_LAYER);
	}


	/**
	 * Null until the first MainGUI constructor has run.
	 */
	public static final MainGUI getMainGUI(){ 
			return mainWindow;
	}
    
	/**
	 * The static command source this class uses for prompts and error notices.
	 */
	public static final CommandSource getCommandSource(){
			return commandSource;
	}

	public static final UndoCommandProcessor getUndoCommandProcessor(){
			return undoCommandProcessor;
	}

	void aboutItem_actionPerformed(ActionEvent e) {
		showAbout(this);
	}

	/**
	 * With a null userGuideEditor only an error notice appears. A non-empty url is appended to
	 * userGuideFileName, so "#intro" gives .../user_guide.html#intro; a null or empty url just
	 * shows the current page.
	 */
	public void showUserGuide(String url, Component caller){

			if( userGuideEditor == null ){
					getCommandSource().notify("Error loading TRIM.FaTE Computer Framework Guide",
								"Could not load TRIM.FaTE Computer Framework Guide from "
								+ Main.getTRIMPath() + "\\doc\\user_guide.html",
								CommandSource.ERROR );
			}
			else{
					try{
							if( url != null && url.length() > 0 ){
									userGuideEditor.setPage( userGuideFileName + url, caller );
							}
							userGuideEditor.setVisible(true);
					} catch( IOException exc ){
							getCommandSource().notifyOfException(
							"Error setting new user guide page",
							exc, CommandSource.ERROR );
					}
			}
	}

	public void showCopyright(String url){

			// The editor is created on the first call; later calls show it again. url
			// is not used.
			if( copyrightEditor == null ){
					try{
							copyrightEditor = new EditorPaneGUI( "TRIM Copyright Information",
								copyrightFileName, false );
							MainGUI.getMainGUI().addDesktopComponent(copyrightEditor);
							copyrightEditor.setVisible(true);
					} catch( IOException exc ){
							getCommandSource().notifyOfException(
							"Error loading copyright information",
							exc, CommandSource.ERROR );
					}
			}
			else{
					copyrightEditor.setVisible(true);
			}
	}

	void windowClosing(WindowEvent e) {
		handleExitRequest();
	}

	/**
	 * Exits with code 0 only when closeAll reports that every frame closed; otherwise the
	 * application keeps running.
	 */
	public static void handleExitRequest() {
			if( closeAll() ){
					// exit with code 0
					Main.exitTRIM(0);
			}
	}
	
	/**
	 * Returns true only if no close threw. Each LibraryGUI, ProjectGUI or other JInternalFrame
	 * gets setClosed(true), which may be vetoed, then dispose. The loop continues after a failure,
	 * so frames after a vetoed one are still closed, and EditingDialog.closeAll runs only when
	 * every close succeeded.
	 */
	public static boolean closeAll(){
			boolean doClose = true;
			getMainGUI();
			// Close all internal frames; a vetoed or failed close cancels the exit
			Component children [] = mainWindow.desktopPane.getComponents();
			for( int i = 0; i < children.length; i++ ){
					try{
							// Components that are not internal frames are passed over untouched.
							Component comp = children[i];
							// throws an event when closing ...
							if( comp instanceof LibraryGUI ){
									((LibraryGUI)comp).setClosed(true);
									((LibraryGUI)comp).dispose();
							} else if( comp instanceof ProjectGUI ){
									((ProjectGUI)comp).setClosed(true);
									((ProjectGUI)comp).dispose();
							} else if( comp instanceof JInternalFrame ){
									((JInternalFrame)comp).setClosed(true);
									((JInternalFrame)comp).dispose();
							}
					}catch( PropertyVetoException exc ){
							doClose = false;
					}catch( Exception exc ){		
							doClose = false;
							exc.printStackTrace();
					}
			}
			if( doClose ){ EditingDialog.closeAll(); }
			return doClose;
    }
    
	/**
	 * Runs the "saveAllCmd" AtomicCommand on RootObject.getMyClass() through the shared undo
	 * processor, with DefaultCommandSource.get() as the command source.
	 */
	public static void saveAll(){
	//	requires a saveAll command
			undoCommandProcessor.executeNoException(
												new AtomicCommand(RootObject.getMyClass(),"saveAllCmd"),
											"save all",
											DefaultCommandSource.get(), null);
	}
																
																
	/**
	 * Rebuilds the Windows menu on each open: removeAll drops the previous entries, then one item
	 * per internal frame is added in the order given by sorting with LessFrameTitle. With no
	 * frames, the menu stays empty.
	 */
	void windowsMenu_menuSelected(MenuEvent e) {
			final JInternalFrame [] frames = desktopPane.getAllFrames();
			// sort frame titles
			ObjectArray array = new ObjectArray(frames);
			windowsMenu.removeAll();
			// Sorting runs on the ObjectArray wrapper, and the loop walks the returned range from
			// begin up to, but not including, end.
			Range range = Sorting.iterSort( array, new LessFrameTitle() );
			ForwardIterator i = range.begin;
			while( !i.equals(range.end) ){
					final JInternalFrame frame = (JInternalFrame)i.get();
					// Each entry shows only the frame title, so two frames with equal titles give
					// two identical entries; each ShowSelection listener holds its own frame.
					JMenuItem item = new JMenuItem( frame.getTitle() );
					item.addActionListener( new ShowSelection( frame ) );
					windowsMenu.add( item );
					i.advance();
			}
	}

	void exitItem_actionPerformed(ActionEvent e) {
		handleExitRequest();
	}

	void preferencesItem_actionPerformed(ActionEvent e) {
			if(preferencesDialog==null)
					preferencesDialog = new PreferencesDialog(getMainGUI());
			preferencesDialog.show();
			preferencesDialog = null;
	}

	void openProjectItem_actionPerformed(ActionEvent e) {
		ProjectGUI.openProjItem_actionPerformed(e);
	}

	/**
	 * Needs the main window to exist; the label is passed to GUI.paintImmediately right after its
	 * text changes.
	 */
	public static final void setStatusLabelText(String contents){
        JLabel statusLabel = getMainGUI().statusLabel;
        statusLabel.setText(contents); 
        GUI.paintImmediately( statusLabel ); 
    }
		
		public static void newLibraryItem_actionPerformed(ActionEvent e) {
			LibraryGUI.newLibrary(false);
    }
		
		/**
		 * Asks for a project name, then a scenario name. Cancelling either prompt (null) or
		 * entering an empty string returns without creating anything; for example, name "Site A"
		 * with an empty scenario returns after the second prompt. The new project's GUI is shown
		 * with showGUI(null).
		 */
		void newProjectItem_actionPerformed(ActionEvent e) {
        // Get a name for the project & scenario

        String projectName = commandSource.getString("Name New Project",
                    "Enter a name for the new project:",
            "");

        if (projectName==null || projectName.length()==0)
            return;

        String scenarioName = commandSource.getString("Name Scenario for project",
                    "Enter a name for the initial scenario created with the new project:",
            "");

        if (scenarioName==null || scenarioName.length()==0) 
            return;

        Project newProject= new Project(projectName, scenarioName);

        DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC,
            "Creating Project " + projectName );
        newProject.showGUI(null);
    }

		void openLibraryItem_actionPerformed(ActionEvent e) {
			LibraryGUI.openLibraryItem_actionPerformed(e);
    }  
			// EDIT
/* ****************************************************************************/

	void editMenuSelected(){
			// Each item takes its title and enabled state from the processor's current undo or
			// redo info.
			UndoRedoInfo info = undoCommandProcessor.getUndoInfo();
			undoItem.setText( info.getTitle() );
			undoItem.setEnabled( info.getIsAvailable() );
			info = undoCommandProcessor.getRedoInfo();
			redoItem.setText( info.getTitle() );
			redoItem.setEnabled( info.getIsAvailable() );
	}

	/**
	 * Undo and redo both report through the static commandSource.
	 */
	void undoAction(){
			undoCommandProcessor.undo( commandSource );
	}

	void redoAction(){
			undoCommandProcessor.redo( commandSource );
	}
	
	/**
	 * Hands out the single status progress bar. startUsing returns false while the bar is already
	 * in use, and that becomes a RuntimeException, so a caller must allow for another task holding
	 * the bar. The scaling factor, bounds and step count go straight to startUsing.
	 */
	public TRIMProgressBar obtainProgressBar( long scalingFactor, 
																						long minimum, long maximum, 
																						int desiredSteps ){
			boolean success = statusProgressBar.startUsing( scalingFactor, 
																											minimum, maximum, 
																											desiredSteps );
			if( !success )
					throw new RuntimeException("TRIMProgressBar is already " +
																		"in use!");
			return statusProgressBar;
	}
}
