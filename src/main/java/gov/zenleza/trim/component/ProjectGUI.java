/*
 * Shows one project as a window with its scenarios in a left list and its library files in a right
 * list, plus File, Edit and Help menus. Most button and menu handlers wrap a call in an
 * AtomicCommand and hand it to the inherited processor, which also supplies the undo and redo
 * entries. The window observes the project, and update retitles it or re-sorts and refills both
 * lists depending on the change code it receives. Closing can be vetoed by considerClosing when
 * changes are unsaved, and dispose closes the project and clears the reference so later calls skip
 * it.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GenericFileFilter;
import gov.zenleza.trim.util.IFrameAndProcessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.InvalidClassException;
import java.text.Collator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;

/**
 * The gui presentation of a project object
 */
public class ProjectGUI extends IFrameAndProcessor {
	/**
	 * Cleared to null by the Close Project item and by dispose; update checks it before refilling
	 * the lists.
	 */
	private Project project;
	/**
	 * Default GridLayout is one row with as many columns as components, so the two back panels sit
	 * side by side in equal halves.
	 */
	GridLayout gridLayout3 = new GridLayout();
	JPanel leftBackPanel = new JPanel();
	JPanel rightBackPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel leftTopPanel = new JPanel();
	JPanel leftCtrPanel = new JPanel();
	JPanel leftBtmPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	BorderLayout borderLayout6 = new BorderLayout();
	JPanel rightBtmPanel = new JPanel();
	BorderLayout borderLayout7 = new BorderLayout();
	BorderLayout borderLayout8 = new BorderLayout();
	JPanel rightTopPanel = new JPanel();
	JPanel rightCtrPanel = new JPanel();
	JLabel scenariosLabel = new JLabel();
	JScrollPane scenarioScroller = new JScrollPane();
	JList scenariosList = new JList();
	JButton newScenButton = new JButton();
	JButton viewScenButton = new JButton();
	JButton copyScenButton = new JButton();
	JButton deleteScenButton = new JButton();
	JButton renameScenButton = new JButton();
	JButton expoScenButton = new JButton();
	GridLayout gridLayout1 = new GridLayout();
	JLabel librariesLabel = new JLabel();
	JScrollPane librariesScroller = new JScrollPane();
	JList librariesList = new JList();
	/**
	 * Used by the library button panel; it is configured twice in jbInit and the second setting (2
	 * rows) is the one in effect.
	 */
	GridLayout gridLayout2 = new GridLayout();
	JButton newLibButton = new JButton();
	JButton addLibButton = new JButton();
	JButton removeLibButton = new JButton();
	JButton viewLibButton = new JButton();
	JMenuBar projectMenuBar = new JMenuBar();
	JMenu fileMenu = new JMenu();
	JMenu editMenu = new JMenu();
	JMenu helpMenu = new JMenu();
	JMenuItem openProjItem = new JMenuItem();
	JMenuItem exportProjItem = new JMenuItem();
	JMenuItem saveProjItem = new JMenuItem();
	JMenuItem saveProjAsItem = new JMenuItem();
	JMenuItem saveAllItem = new JMenuItem();
	JMenuItem closeItem = new JMenuItem();
	JMenuItem closeAllItem = new JMenuItem();
	JMenuItem undoItem = new JMenuItem();
	JMenuItem redoItem = new JMenuItem();
	JMenuItem descItem = new JMenuItem();
	JMenuItem userGuideItem = new JMenuItem();

	/**
	 * Shared by every project window; update uses it to sort both the library and the scenario
	 * collections.
	 */
	private static LessCollator lessCollator = null;
	static {

		// Locale-based collator so JGL sorts names case-insensitively,
		// the same way as the string comparison methods
		Collator coll = Collator.getInstance();
		// PRIMARY strength compares base letters only, so "alpha", "Alpha" and "ALPHA" sort as
		// equal.
		coll.setStrength(Collator.PRIMARY);

		lessCollator = new LessCollator(coll);
	}

	/**
	 * Constructor.
	 * 
	 * @param proj
	 *            Project reference.
	 */
	public ProjectGUI(Project proj) {
		super(proj, proj);
		this.project = proj;

		// Registering before the first update means every later change notification from the
		// project reaches this window.
		project.addObserver(this);
		// Only the title is set here (SAVE_STATUS_CHANGED); the lists stay empty until a later NAME_CHANGED or CONTENTS_CHANGED
		// update.
		update(RootObject.SAVE_STATUS_CHANGED, null);

		// Components are built after the title is set; an exception here is only printed, leaving
		// the window with whatever was built before it.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out the two list columns, sets menu texts, mnemonics and accelerators, and wires each
	 * control to its handler; it must run once before pack sizes the window.
	 */
	private void jbInit() throws Exception {

		this.getContentPane().setLayout(gridLayout3);
		gridLayout2.setHgap(4);
		gridLayout2.setRows(1);
		gridLayout2.setColumns(2);
		gridLayout2.setVgap(3);
		leftBackPanel.setPreferredSize(new Dimension(300, 200));
		leftBackPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		leftBackPanel.setLayout(borderLayout2);
		rightBackPanel.setPreferredSize(new Dimension(300, 200));
		rightBackPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		borderLayout2.setHgap(5);
		borderLayout2.setVgap(5);
		leftCtrPanel.setLayout(borderLayout4);
		leftTopPanel.setLayout(borderLayout3);
		borderLayout3.setHgap(5);
		borderLayout3.setVgap(5);
		borderLayout4.setHgap(5);
		borderLayout4.setVgap(5);
		// gridLayout2 is shared with the rows and gaps set above and below, so later changes to it
		// affect this panel.
		rightBtmPanel.setLayout(gridLayout2);
		rightTopPanel.setLayout(borderLayout7);
		rightCtrPanel.setLayout(borderLayout8);
		borderLayout7.setHgap(5);
		borderLayout7.setVgap(5);
		borderLayout8.setHgap(5);
		borderLayout8.setVgap(5);
		scenariosLabel.setText("Scenarios");
		scenariosLabel.setHorizontalAlignment(SwingConstants.CENTER);
		scenariosLabel.setPreferredSize(new Dimension(50, 30));
		newScenButton.setActionCommand("New");
		newScenButton.setText("New");
		newScenButton.addActionListener(new ProjectGUI_newScenButton_actionAdapter(this));
		viewScenButton.setText("FaTE...");
		viewScenButton.addActionListener(new ProjectGUI_viewScenButton_actionAdapter(this));
		copyScenButton.setText("Duplicate");
		copyScenButton.addActionListener(new ProjectGUI_copyScenButton_actionAdapter(this));
		deleteScenButton.setText("Delete");
		deleteScenButton.addActionListener(new ProjectGUI_deleteScenButton_actionAdapter(this));
		renameScenButton.setText("Rename");
		// Prompts once per selected object, offering its current name as the default; empty or
		// cancelled input leaves that object's name alone and shows a note.
		renameScenButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				Object[] selectedItems = scenariosList.getSelectedValues();
				for (int i = 0; i < selectedItems.length; i++) {
					PropertiedObject propObj = (PropertiedObject) selectedItems[i];

					String newName = IFrameAndProcessor.cmdSource.getString("Rename Object",

					new StringBuffer("Enter the new name for the ").

					append(propObj.getReadableClassName(false)).

					toString(), propObj.getName());
					if (newName != null && newName.length() != 0) {
						propObj.setNameCmd(newName);
					} else {
						IFrameAndProcessor.cmdSource.notify("Name unchanged", "No name given, name is unchanged",
								CommandSource.NOTE);
					}
				}
				// Forcing a CONTENTS_CHANGED refill re-sorts the list so renamed scenarios move to
				// their new alphabetical place.
				update(Project.CONTENTS_CHANGED, null);
			}
		});
		expoScenButton.setText("Expo...");
		expoScenButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				Object[] selectedItems = scenariosList.getSelectedValues();
				for (int i = 0; i < selectedItems.length; i++) {
					// The list holds Scenario objects because update fills it from
					// project.scenarios.
					Scenario scen = (Scenario) selectedItems[i];

					ExpoScenario expoScen = scen.getExpoScenario();
					// Each selected scenario opens its own Expo window, passing the inherited
					// rootObject.
					expoScen.showGUI(rootObject);
				}
			}
		});
		editMenu.setText("Edit");
		editMenu.setMnemonic('E');
		editMenu.addMenuListener(new ProjectGUI_editMenu_menuAdapter(this));
		fileMenu.setText("File");
		fileMenu.setMnemonic('F');
		helpMenu.setText("Help");
		helpMenu.setMnemonic('H');
		openProjItem.setText("Open Project");
		openProjItem.addActionListener(new ProjectGUI_openProjItem_actionAdapter(this));
		openProjItem.setMnemonic('O');
		// The final true makes the accelerator fire on key release rather than key press; the same
		// form is used for every accelerator here.
		openProjItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.KeyEvent.CTRL_MASK, true));
		exportProjItem.setText("Export Project");
		exportProjItem.setMnemonic('E');
		saveProjItem.setText("Save Project");

		saveProjItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.KeyEvent.CTRL_MASK, true));
		saveProjItem.setMnemonic('S');
		saveProjItem.addActionListener(new ProjectGUI_saveProjItem_actionAdapter(this));
		saveProjAsItem.setText("Save Project As");
		saveProjAsItem.setMnemonic('A');
		saveProjAsItem.addActionListener(new ProjectGUI_saveProjAsItem_actionAdapter(this));
		saveAllItem.setText("Save All");
		saveAllItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.KeyEvent.CTRL_MASK, true));
		saveAllItem.setMnemonic('V');
		saveAllItem.addActionListener(new ProjectGUI_saveAllItem_actionAdapter(this));
		closeItem.setText("Close Project");
		// setClosed(true) can throw, for example a PropertyVetoException; then the remaining steps
		// are skipped and the exception is ignored, so the window and project stay open.
		closeItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				try {
					setClosed(true);
					project.close();
					// Nulling the field before dispose means dispose does not call project.close a
					// second time.
					project = null;
					dispose();
				} catch (Exception e) {
				}
			}
		});
		closeAllItem.setText("Close All");
		closeAllItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				MainGUI.closeAll();
			}
		});
		undoItem.setText("Undo");
		undoItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.KeyEvent.CTRL_MASK, true));
		undoItem.setMnemonic('U');
		undoItem.addActionListener(new ProjectGUI_undoItem_actionAdapter(this));
		redoItem.setText("Redo");
		redoItem.setMnemonic('R');
		redoItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Y, java.awt.event.KeyEvent.CTRL_MASK, true));
		redoItem.addActionListener(new ProjectGUI_redoItem_actionAdapter(this));
		descItem.setText("Edit Project Description");
		descItem.setMnemonic('D');
		descItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				editDescription();
			}
		});
		librariesLabel.setText("Libraries");
		librariesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		librariesLabel.setPreferredSize(new Dimension(50, 30));
		gridLayout2.setHgap(4);
		// Two rows with four library buttons gives a 2 by 2 grid: Open and Remove on top, New and
		// Add below.
		gridLayout2.setRows(2);
		gridLayout2.setColumns(2);
		gridLayout2.setVgap(3);
		newLibButton.setActionCommand("New");
		newLibButton.setText("New");
		newLibButton.addActionListener(new ProjectGUI_newLibButton_actionAdapter(this));
		addLibButton.setText("Add...");
		addLibButton.addActionListener(new ProjectGUI_addLibButton_actionAdapter(this));
		removeLibButton.setText("Remove");
		removeLibButton.addActionListener(new ProjectGUI_removeLibButton_actionAdapter(this));
		viewLibButton.setText("Open...");
		viewLibButton.addActionListener(new ProjectGUI_viewLibButton_actionAdapter(this));
		userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
		userGuideItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Opens the guide at the ProjectWindow anchor, then closes the Help popup and
				// repaints this window.
				MainGUI.getMainGUI().showUserGuide("#ProjectWindow", ProjectGUI.this);
				helpMenu.setPopupMenuVisible(false);
				repaint();
			}
		});
		// With rows set to a nonzero value GridLayout ignores the column count and derives it; the
		// six scenario buttons need (6 + 2 - 1) / 2 = 3 columns.
		gridLayout1.setColumns(2);
		gridLayout1.setVgap(3);
		gridLayout1.setRows(2);
		gridLayout1.setHgap(4);
		leftBtmPanel.setLayout(gridLayout1);
		rightBackPanel.setLayout(borderLayout6);
		borderLayout6.setHgap(5);
		borderLayout6.setVgap(5);
		this.getContentPane().add(leftBackPanel, null);
		leftBackPanel.add(leftTopPanel, BorderLayout.NORTH);
		leftTopPanel.add(scenariosLabel, BorderLayout.NORTH);
		leftBackPanel.add(leftCtrPanel, BorderLayout.CENTER);
		leftCtrPanel.add(scenarioScroller, BorderLayout.CENTER);
		scenarioScroller.getViewport().add(scenariosList, null);
		leftCtrPanel.add(leftBtmPanel, BorderLayout.SOUTH);
		// Add order sets the row-major grid position: FaTE, New, Rename on the first row; Expo,
		// Delete, Duplicate on the second.
		leftBtmPanel.add(viewScenButton, null);
		leftBtmPanel.add(newScenButton, null);

		leftBtmPanel.add(renameScenButton, null);

		leftBtmPanel.add(expoScenButton, null);
		leftBtmPanel.add(deleteScenButton, null);
		leftBtmPanel.add(copyScenButton, null);
		this.getContentPane().add(rightBackPanel, null);
		rightBackPanel.add(rightTopPanel, BorderLayout.NORTH);
		rightTopPanel.add(librariesLabel, BorderLayout.NORTH);
		rightBackPanel.add(rightCtrPanel, BorderLayout.CENTER);
		rightCtrPanel.add(librariesScroller, BorderLayout.CENTER);
		librariesScroller.getViewport().add(librariesList, null);
		rightBackPanel.add(rightBtmPanel, BorderLayout.SOUTH);
		rightBtmPanel.add(viewLibButton, null);
		rightBtmPanel.add(removeLibButton, null);
		rightBtmPanel.add(newLibButton, null);
		rightBtmPanel.add(addLibButton, null);
		projectMenuBar.add(fileMenu);
		projectMenuBar.add(editMenu);
		projectMenuBar.add(helpMenu);
		fileMenu.add(openProjItem);
		fileMenu.addSeparator();
		fileMenu.add(saveProjItem);
		fileMenu.add(saveProjAsItem);
		fileMenu.addSeparator();
		fileMenu.add(closeItem);
		fileMenu.add(closeAllItem);
		editMenu.add(undoItem);
		editMenu.add(redoItem);
		editMenu.add(descItem);
		helpMenu.add(userGuideItem);
		setJMenuBar(projectMenuBar);

		// A double click acts like the FaTE button on the current selection; the null event is not
		// read by the handler.
		scenariosList.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					viewScenButton_actionPerformed(null);
				}
			}
		});

		// A double click opens the selected library files, same as the Open button.
		librariesList.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					viewLibButton_actionPerformed(null);
				}
			}
		});
		// Sizes the window from the preferred sizes, which start from 300 by 200 for each back
		// panel.
		pack();
	}

	/**
	 * Method called by the observed project when it changes.
	 * 
	 * @param updateCode
	 *            int indicating the change.
	 * @param arg
	 *            The object which was added or removed (if appropriate).
	 */
	public void update(int updateCode, Object arg) {
		// The change code decides which of the two refresh steps below run.
		boolean refillList = false;
		boolean changeTitle = false;

		// NAME_CHANGED marks the project unsaved and refreshes both title and lists; SAVE_STATUS_CHANGED only retitles;
		// CONTENTS_CHANGED only refills the lists; other codes are ignored.
		switch (updateCode) {
		case GUIObservable.NAME_CHANGED:
			changeTitle = true;
			// A name change counts as an unsaved edit, so the flag is set before the title is
			// rebuilt and shows the asterisk.
			project.setChangedSinceSaved(true);
			refillList = true;
			break;
		case RootObject.SAVE_STATUS_CHANGED:
			changeTitle = true;
			break;
		case Project.CONTENTS_CHANGED:
			refillList = true;
			break;
		default:
			break;
		}

		if (changeTitle) {
			// Example: a project named Site1 with unsaved changes is titled "Project: Site1*";
			// once saved it reads "Project: Site1".
			String changedChar = null;
			if (project.hasChangedSinceSaved()) {
				changedChar = "*";
			} else {
				changedChar = "";
			}
			setTitle(new StringBuffer("Project: ").append(project.getName()).append(changedChar).toString());
			repaint();
		}

		// The project reference is null after the window is closed, so list refilling is skipped
		// then.
		if (refillList && project != null) {

			// not sure if this ever happens; only if libraries was empty to
			// start with
			if (project.libraries != null) {
				// JGL sorting reorders the project's own library container in place, so the
				// project keeps the sorted order as well.
				Sorting.sort(project.libraries, lessCollator);

				// A fresh Vector replaces the list's whole model; an empty container yields an
				// empty Vector, which clears the list.
				Vector libVector = new Vector();

				if (!project.libraries.isEmpty()) {
					for (int i = 0; i < project.libraries.size(); i++) {
						libVector.addElement(project.libraries.at(i));
					}
				}
				librariesList.setListData(libVector);
			}

			// not sure if this ever happens; only if scenarios was empty to
			// start with
			if (project.scenarios != null) {
				// Scenarios get the same in-place collator sort, so the list shows them
				// alphabetically regardless of the order they were added.
				Sorting.sort(project.scenarios, lessCollator);

				Vector scenVector = new Vector();
				if (!project.scenarios.isEmpty()) {
					for (int i = 0; i < project.scenarios.size(); i++) {
						scenVector.addElement(project.scenarios.at(i));
					}
				}
				scenariosList.setListData(scenVector);
			}
		}
	}

	/**
	 * Methods which are invoked to verify that it is acceptable to close this
	 * window.
	 * 
	 * @param event
	 *            Executable PropertyChangeEvent.
	 * 
	 * @exception PropertyVetoException
	 *                if the user cancels
	 */
	protected void considerClosing(PropertyChangeEvent event) throws PropertyVetoException {
		// A saved project closes with no prompt; otherwise the user picks Yes, No or Cancel, with
		// Yes as default.
		if (project.hasChangedSinceSaved()) {
			int response = cmdSource.selectOption("Save changes?",
					new StringBuffer("Would you like to save the changes to project ").append(project.getName())
							.append("?").toString(), CommandSource.YES_NO_CANCEL, CommandSource.YES);

			// CANCEL vetoes the close and YES saves first; any other response lets the window
			// close without saving.
			switch (response) {
			case CommandSource.CANCEL:
				throw new PropertyVetoException("Cancel selected", null);
			case CommandSource.YES:
				try {
					// After the save attempt the flag is checked again; if it is still set, the
					// close is vetoed so the unsaved project is not lost.
					saveProjItem_actionPerformed(null);
					if (project.hasChangedSinceSaved()) {
						throw new java.beans.PropertyVetoException("Cancel selected", null);
					} // end if
				} catch (PropertyVetoException pve) {
					throw pve;
				} catch (Exception exc) {
					// Any other save error is reported, and because nothing is thrown afterwards
					// the window still closes.
					cmdSource.notifyOfException("Error saving project", exc, CommandSource.ERROR);
				}
				break;
			default:
				break;
			}
		}
	}

	/** Prompts the user for name of project file to open. 'Open' button press */
	public static void openProjItem_actionPerformed(java.awt.event.ActionEvent e) {
		File dataDir = null;
		try {
			// Without a data directory there is no start point for the chooser, so the action
			// stops after reporting.
			dataDir = RootObjectGUI.getDataDirectory();
		} catch (Exception exc) {
			cmdSource.notifyOfException("Error getting Data Directory", exc, CommandSource.ERROR);
			return;
		}
		JFileChooser chooser = new JFileChooser(dataDir);
		chooser.addChoosableFileFilter(

		new GenericFileFilter("Trim Projects (*.trp)",

		"trp"));
		if (chooser.showDialog(MainGUI.getMainGUI(), "Open Project") == JFileChooser.APPROVE_OPTION) {
			Project openedProj = null;
			File openFile = new File("");
			try {
				openFile = chooser.getSelectedFile();
				// Remembers the chosen location so the next file chooser starts there.
				RootObjectGUI.setDataDirectory(openFile);
				// append .trp when the name has no extension
				String filePath = openFile.getAbsolutePath();
				// Example: a selected path ending in "site" with no dot becomes "site.trp";
				// "site.dat" is left as is because it contains a dot.
				if ((!filePath.endsWith(".trp")) && (filePath.indexOf('.') < 0)) {
					filePath = new StringBuffer(String.valueOf(filePath)).append(".trp").toString();
					openFile = new File(filePath);
				}
				// A missing or unreadable file only produces an error note; nothing is loaded.
				if (openFile.exists() && openFile.canRead()) {
					// The window is shown before the project's libraries are opened.
					openedProj = Project.loadProject(openFile);
					// add this screen to the main desktop
					openedProj.showGUI(openedProj);
					openedProj.openLibraries();
				} else {
					cmdSource.notify(
							"Cannot open file",
							new StringBuffer(
									"The selected project file does not exist or is not readable: \n\n")
									.append(openFile.getAbsolutePath()).toString(),
							CommandSource.ERROR);
				}
			} catch (InvalidClassException exc) {
				cmdSource
						.notify(
								"Error loading project",
								new StringBuffer(
										"The system cannot read the contents of the selected file\n")
										.append(openFile.getAbsolutePath())
										.append(
												"\nbecause the definition of a class has changed since this file was saved\n\n")
										.append(exc.getMessage()).toString(), CommandSource.ERROR);
			} catch (Exception exc) {
				DebugHelper.printStackTrace(exc);
				cmdSource
						.notify(
								"Error loading project",
								new StringBuffer(
										"The system cannot read the contents of the selected file.  Perhaps the file\n")
										.append(openFile.getAbsolutePath())
										.append(
												" is not a current TRIM Project (.trp) file, or one of the referenced libraries is not available.\n")
										.append(exc.getMessage()).toString(), CommandSource.ERROR);
			}
		}
		// Hides the chooser if it is still showing after the dialog returns.
		if (chooser.isVisible()) {
			chooser.setVisible(false);
		}
	}

	void saveProjItem_actionPerformed(java.awt.event.ActionEvent e) {
		// Saving runs RootObjectGUI.saveRootObjectCmd through the processor; the Boolean picks
		// plain save (false) or save-as (true).
		processor.executeNoException(new AtomicCommand(RootObjectGUI.getMyClass(), "saveRootObjectCmd",
				project, new Boolean(false)), // save, not save as
				"save project", DefaultCommandSource.get(), null);
	}

	void saveProjAsItem_actionPerformed(java.awt.event.ActionEvent e) {
		processor.executeNoException(new AtomicCommand(RootObjectGUI.getMyClass(), "saveRootObjectCmd",
				project, new Boolean(true)), // save as
				"save project as", DefaultCommandSource.get(), null);
	}

	/**
	 * Delegates to MainGUI, which handles every open object, not only this project.
	 */
	void saveAllItem_actionPerformed(java.awt.event.ActionEvent e) {
		MainGUI.saveAll();
	}

	/**
	 * Runs each time the Edit menu opens, so the undo and redo items show the processor's current
	 * titles and are disabled when nothing is available.
	 */
	void editMenu_menuSelected(MenuEvent e) {
		UndoRedoInfo info = processor.getUndoInfo();
		undoItem.setText(info.getTitle());
		undoItem.setEnabled(info.getIsAvailable());

		info = processor.getRedoInfo();
		redoItem.setText(info.getTitle());
		redoItem.setEnabled(info.getIsAvailable());
	}

	void undoItem_actionPerformed(java.awt.event.ActionEvent e) {
		// Passing this window lets the processor act in the context of this project window.
		processor.undo(this);
	}

	void redoItem_actionPerformed(java.awt.event.ActionEvent e) {
		processor.redo(this);
	}

	void newScenButton_actionPerformed(java.awt.event.ActionEvent e) {
		// A cancelled or empty name does nothing; otherwise one new scenario is wrapped in a
		// one-element array because addScenariosCmd takes an array.
		String newScenName = cmdSource.getString("Name new scenario", "Enter a name for the new scenario:", null);
		if (newScenName != null && newScenName.length() != 0) {
			Object[] newScens = new Object[1];
			newScens[0] = new Scenario(newScenName, project);
			processor.executeNoException(new AtomicCommand(project, "addScenariosCmd", newScens), "new scenario", this,
					project);
		} // end if
	}

	void viewScenButton_actionPerformed(java.awt.event.ActionEvent e) {
		Object[] selectedItems = scenariosList.getSelectedValues();
		for (int i = 0; i < selectedItems.length; i++) {
			Scenario scen = (Scenario) selectedItems[i];
			scen.showGUI(project);
		}
	}

	/**
	 * Each selected scenario is cloned and named in turn; nothing is added to the project until
	 * every copy has a name.
	 */
	void copyScenButton_actionPerformed(java.awt.event.ActionEvent e) {
		Object[] selectedItems = scenariosList.getSelectedValues();
		Scenario[] newItems = new Scenario[selectedItems.length];
		for (int i = 0; i < selectedItems.length; i++) {
			Scenario oldItem = (Scenario) selectedItems[i];
			try {
				newItems[i] = (Scenario) oldItem.clone();
			} catch (Exception exc) {
				cmdSource.notifyOfException("Error copying scenario", exc, CommandSource.ERROR);
				// A failed clone is reported and stops the whole duplication, so none of the
				// copies are added.
				return;
			}
			String newScenName = cmdSource.getString("Name Duplicated Scenario",
					new StringBuffer("Enter a name for the copy of ").append(newItems[i].getName()).toString(), null);
			// An empty name gets one more prompt; leaving that one empty too cancels all copies,
			// including those already named in this loop.
			if (newScenName == null || newScenName.length() == 0) {
				newScenName = cmdSource.getString("Name Duplicated Object",
						new StringBuffer("NO SCENARIO NAME WAS GIVEN: Enter a name for the copy of ")
								.append(newItems[i].getName()).append(" or leave blank to cancel Duplicate:")
								.toString(), null);
				if (newScenName == null || newScenName.length() == 0) {
					return; // Cancel
				}
			}
			// The copy is renamed before it is added, so the project never holds two scenarios
			// with the original name from this action.
			newItems[i].setNameCmd(newScenName);
		}
		// All copies are added together in a single AtomicCommand.
		processor.executeNoException(new AtomicCommand(project, "addScenariosCmd", newItems), "copy scenarios", this,
				project);
	}

	void deleteScenButton_actionPerformed(java.awt.event.ActionEvent e) {
		Object[] selectedItems = scenariosList.getSelectedValues();
		// The selected scenarios go straight to removeScenariosCmd; with nothing selected the
		// command receives an empty array.
		processor.executeNoException(new AtomicCommand(project, "removeScenariosCmd", selectedItems),
				"remove scenarios", this, project);
	}

	/**
	 * Closes the project only if the Close Project item has not already done so, then clears the
	 * field so a repeated dispose does nothing to it.
	 */
	public void dispose() {
		if (project != null) {
			project.close();
		}
		project = null;
		super.dispose();
	}

	void newLibButton_actionPerformed(java.awt.event.ActionEvent e) {
		// The new library is created first; answering anything but Yes discards it without saving.
		Library newLibrary = LibraryGUI.newLibrary(true);
		int response = cmdSource.selectOption("Save library?",
				new StringBuffer("Do you want to save the new library and add it to ").append(project.getName())
						.append("?").toString(), CommandSource.YES_NO, CommandSource.YES);
		// Any response other than YES abandons the new library without saving it.
		if (response != CommandSource.YES) {
			return;
		}
		try {
			// A null save file ends the action with the library unsaved and not added.
			File saveFile = RootObjectGUI.getSaveFileName(newLibrary);
			if (saveFile != null) {
				// execute, unlike executeNoException, can throw, so a failed save lands in the
				// catch below and skips adding.
				processor.execute(new AtomicCommand(newLibrary, "saveAsCmd", saveFile), "save library as", newLibrary);

				File[] files = new File[1];
				files[0] = newLibrary.getFile();
				// Only a library that ended up with a file on disk is added, by file, to the
				// project.
				if (files[0] != null) {
					processor.executeNoException(new AtomicCommand(project, "addLibrariesCmd", files), "add library",
							this, project);
				}
			}
		} catch (Exception exc) {
			cmdSource.notifyOfException("Error saving library", exc, CommandSource.ERROR);
		}
	}

	void viewLibButton_actionPerformed(java.awt.event.ActionEvent e) {
		Object[] selectedItems = librariesList.getSelectedValues();
		for (int i = 0; i < selectedItems.length; i++) {
			// The library list holds File objects, so each one is loaded from disk before its
			// window opens.
			File thisFile = (File) selectedItems[i];
			try {
				Library openedLib = Library.loadLibrary(thisFile);
				openedLib.showGUI(openedLib);
			} catch (Exception exc) {
				// A failure on one file is reported and the loop goes on to the next selected
				// file.
				cmdSource.notifyOfException("Error loading library", exc, CommandSource.ERROR);
			}
		}
	}

	void addLibButton_actionPerformed(java.awt.event.ActionEvent e) {
		JFileChooser chooser = null;
		try {
			chooser = new JFileChooser(RootObjectGUI.getDataDirectory());
		} catch (Exception exc) {
			cmdSource.notifyOfException("Error Getting Data Directory", exc, CommandSource.ERROR);
		}
		// chooser stays null when the data directory lookup failed, already reported above.
		if (chooser == null) {
			return;
		}
		chooser.addChoosableFileFilter(
		new GenericFileFilter("Trim Libraries (*.trl)",
		"trl"));
		if (chooser.showDialog(MainGUI.getMainGUI(), "Add Library to Project") == JFileChooser.APPROVE_OPTION) {
			File[] files = new File[1];
			files[0] = chooser.getSelectedFile();

			RootObjectGUI.setDataDirectory(files[0]);

			try {
				// Adding through execute lets a failure be reported with the file name and a hint
				// that it may not be a library file.
				processor.execute(new AtomicCommand(project, "addLibrariesCmd", files), "add library", project);
			} catch (Exception exc) {
				cmdSource.notify("Exception while adding library",
						new StringBuffer("Could not add the file ").append(files[0]).append(
								"\nas a library, perhaps it is not a trim library file\n\n").append(exc.toString())
								.toString(), CommandSource.ERROR);
			}
		}
	}

	void removeLibButton_actionPerformed(java.awt.event.ActionEvent e) {
		Object[] selectedItems = librariesList.getSelectedValues();
		// The selection is copied into a File array because removeLibrariesCmd is given an array
		// of File rather than Object.
		File[] filesToRemove = new File[selectedItems.length];
		for (int i = 0; i < selectedItems.length; i++) {
			filesToRemove[i] = (File) selectedItems[i];
		}
		processor.executeNoException(new AtomicCommand(project, "removeLibrariesCmd", filesToRemove),
				"remove libraries", this, project);
	}

	void editDescription() {
		// The description editor is opened with the inherited rootObject.
		project.showDescGUI(rootObject);
	}
} // end class ProjectGUI
