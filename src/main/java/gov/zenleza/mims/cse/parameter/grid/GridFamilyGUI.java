package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.SimpleMapProjection;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.plugin.jloox.GridViewerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

/**
 *
 * This class provides a GUI to access the properties of a GridFamily, and to
 * access all of the grids in the family and their properties.
 *
 *
 *
 */
public class GridFamilyGUI extends GUIObserverFrame {
	/** Panel that allows user to select specific grid */
	protected GridChooserPanel gcPanel;

	/** Panel that allows user to view properties of grid */
	protected RegularGridInfoPanel giPanel;

	/** Optionally employed GridViewerPanel (w/ JLoox) */
	protected JPanel gvPanel;

	private JMenuItem openShapeFilesItem = null;

	private JMenuItem openOverlayFilesItem = null;

	private JMenuItem editLayersItem = null;

	/** simple processor to process user interaction. */
	protected CommandProcessor processor;

	/** GridFamily being manipulate by the GUI */
	protected GridFamily family;

	/** The grid selected in the GridFamilyGUI */
	protected Grid selGrid;

	/** a table cell editor associated with where the gridFamily is used */
	protected TableCellEditor editor;

	/** access to MIMS database. need for saving grid family */
	protected MimsDatabase db = MIMSProperties.getDatabase();

	/** set to true if the family is empty */
	protected boolean familyEmpty;

	/** Availability of JLoox required for this functionality */
	private boolean hasJLoox = EllipsoidFactory.hasJLoox();

	/** {@link Method} to update JLoox */
	private Method updateMethod = null;

	/**
	 * Stays null when the optional grid viewer plugin cannot be loaded, and the viewer is then
	 * never built.
	 */
	private static Class gridViewerPanelClass = null;

	static {
		// The viewer class is looked up by name at class-load time, so a missing plugin is caught
		// here and never stops the GUI from loading.
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		try {
			gridViewerPanelClass = cl
					.loadClass("gov.zenleza.plugin.jloox.GridViewerPanel");
		} catch (ClassNotFoundException e) {
			// the grid viewer plugin is optional
		}
	}

	/** list of colors that will be used to color the grids */
	public static Color[] gridColors = new Color[6];
	static {
		gridColors[0] = Color.BLUE;
		gridColors[1] = Color.GREEN;
		gridColors[2] = Color.RED;
		gridColors[3] = Color.YELLOW;
		gridColors[4] = Color.PINK;
		gridColors[5] = Color.ORANGE;

	}

	/**
	 * Create and show GUI for GridFamily
	 *
	 * @param family
	 *            GridFamily to be shown
	 */
	public GridFamilyGUI(GridFamily family) {
		super(family);
		this.family = family;
		initialize();
	}

	/**
	 * Create and show GUI for GridFamily opened from a table cell editor
	 *
	 * @param family
	 *            GridFamily to be shown
	 * @param editor
	 *            table cell to edit when finished
	 */
	public GridFamilyGUI(GridFamily family, TableCellEditor editor) {
		super(family);
		this.family = family;
		this.editor = editor;
		initialize();
	}

	/**
	 * Initialize the interface
	 */
	protected void initialize() {
		// don't use jloox with a simple map projection
		if (family.getMapProjection() != null) {
			// Only ever turns the viewer off. With a SimpleMapProjection it stays off, and with no
			// projection yet the global availability is kept.
			hasJLoox = hasJLoox
					&& !(family.getMapProjection() instanceof SimpleMapProjection);
		}

		// Taken once at startup and not updated when grids are later added or imported.
		familyEmpty = family.getGridList().isEmpty();

		// add the gui to the observers of each grid,
		// so that when a grid is updated, this
		// frame's update method will be called automatically
		for (int i = 0; i < family.getGridList().size(); i++) {
			((Grid) family.getGridList().get(i)).addObserver(this);
		}

		// This one processor is shared by the chooser, the info panel, the viewer and the Edit
		// menu's undo/redo, so all their commands land in one history.
		processor = new CommandProcessor();

		gcPanel = new GridChooserPanel(family, processor, this);
		gcPanel.setToolTipText("Grid Chooser Panel");

		Component mapProjPanel = gcPanel.getMapProjectionPanel();

		// select the first grid in the list

		if (!family.getGridList().isEmpty()) {
			// With an empty family selGrid stays null, and the info panel is built with a null
			// grid.
			selGrid = (Grid) family.getGridList().get(0);
		}

		giPanel = new RegularGridInfoPanel(selGrid, family, processor);
		giPanel.setToolTipText("Grid Information Panel");
		giPanel.setSize(400, 200);

		Component overView = null;
		// An unset or empty property falls back to a fixed path.
		String mimsMaps = MIMSProperties.getMimsMaps();
		if (mimsMaps == null || mimsMaps.length() == 0)
			mimsMaps = "T:\\mims";

		if (hasJLoox && gridViewerPanelClass != null) {
			try {
				File mimsMapsFile = new File(mimsMaps);
				// getConstructor needs the exact declared parameter types. A GridFamily subclass
				// at runtime fails the lookup, the catch below handles it, and there is no viewer.
				Constructor con = gridViewerPanelClass
						.getConstructor(new Class[] { processor.getClass(),
								family.getClass(), mimsMapsFile.getClass() });
				Object gvPanelObj = con
						.newInstance(new Object[] { processor, family,
								mimsMapsFile });
				gvPanel = (JPanel) gvPanelObj;
				Method[] methods = gridViewerPanelClass.getMethods();
				Method overViewMethod = null;
				Method getMenuMethod = null;
				// Methods are matched by name only, so with overloads the last one returned wins.
				// A name not found leaves its Method null.
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals("getOverviewScroller")) {
						overViewMethod = methods[i];
					} else {
						if (methods[i].getName().equals("getMenuItem")) {
							getMenuMethod = methods[i];
						} else {
							if (methods[i].getName().equals("updateWithInteger")) {
								updateMethod = methods[i];
							}
						}
					}
				}

				// Any null Method or failed invoke throws into the catch below. Fields set before
				// the failure keep their values.
				overView = (Component) overViewMethod.invoke(gvPanelObj, null);
				// The menu items must be fetched before createMenus runs below, because it reads
				// these fields.
				String shapeStr = "Open Shape Files";
				openShapeFilesItem = (JMenuItem) getMenuMethod.invoke(gvPanelObj,
						new Object[] { shapeStr });
				shapeStr = "Open Overlay Files";
				openOverlayFilesItem = (JMenuItem) getMenuMethod.invoke(gvPanelObj,
						new Object[] { shapeStr });
				shapeStr = "Edit Layers";
				editLayersItem = (JMenuItem) getMenuMethod.invoke(gvPanelObj,
						new Object[] { shapeStr });
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building the viewer leaves the frame without it rather than
				// aborting construction.
				gvPanel = null;
			}
		}

		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());

		JMenuBar mblocal = createMenus();
		this.setJMenuBar(mblocal);

		JPanel left = new JPanel();
		left.setLayout(new BorderLayout());
		JPanel slightlyLessLeft = new JPanel();
		if (hasJLoox) {
			slightlyLessLeft.setLayout(new GridLayout(1, 2));
		} else {
			slightlyLessLeft.setLayout(new GridLayout(1, 1));
		}
		slightlyLessLeft.add(gcPanel);
		if (hasJLoox && overView != null) {
			JPanel olPanel = new JPanel();
			olPanel.setLayout(new BorderLayout());
			olPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED), "Overview",
					TitledBorder.LEFT, TitledBorder.TOP));
			olPanel.add(overView, BorderLayout.CENTER);
			slightlyLessLeft.add(olPanel);
		}
		left.add(mapProjPanel, BorderLayout.NORTH);
		left.add(slightlyLessLeft, BorderLayout.CENTER);

		left.add(giPanel, BorderLayout.SOUTH);
		c.add(left, BorderLayout.WEST);
		if (hasJLoox && gvPanel != null) {
			c.add(gvPanel, BorderLayout.CENTER);
		}

		setTitle("Grid Family GUI for " + family.getName());
		pack();
		// Constructing the frame also shows it.
		setVisible(true);

	}

	/**
	 * create the menu bar for this window
	 */
	protected JMenuBar createMenus() {
		JMenuBar mb = new JMenuBar();

		JMenu menu = new JMenu("File");
		mb.add(menu);
		menu.setMnemonic('F');

		JMenuItem impItem = new JMenuItem("Import GRIDDESC");
		impItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importGriddescFile();
			}
		});
		menu.add(impItem);
		JMenuItem expItem = new JMenuItem("Export GRIDDESC");
		expItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					File selectedFile = getFileToBeSaved();
					if (selectedFile == null) {
						return;
					}
					// The format code is passed to GridFamily.export unchanged. A null file means
					// the user cancelled or the file could not be created.
					family.export(52417, selectedFile);
				} catch (Exception ex) {
					DefaultUserInteractor.get().notifyOfException(
							"Error occurred while exporting GridFamily " + family.getName(),
							ex, UserInteractor.ERROR);
				}
			}
		});
		menu.add(expItem);

		JMenu editMenu = new JMenu("Edit");

		if (hasJLoox) {
			menu.addSeparator();
			if (openOverlayFilesItem != null) {
				menu.add(openOverlayFilesItem);
			}
			menu.addSeparator();

			if (editLayersItem != null) {
				editMenu.add(editLayersItem);
			}
		}

		JMenuItem closeItem = new JMenuItem("Close "
				+ family.getReadableClassName(false));
		menu.add(closeItem);
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tryClosing();
			}
		});

		menu.add(Menus.createFileExit());

		// Undo/redo items are appended after any viewer layer item already put in the Edit menu.
		Menus.createEditUndoRedo(editMenu, processor);
		mb.add(editMenu);
		return mb;
	}

	/**
	 * import grids description from griddesc file
	 */
	public void importGriddescFile() {
		File griddescFile = DefaultUserInteractor.get().specifyFile();

		if (griddescFile == null || !griddescFile.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					griddescFile));
			ArrayList projectionStrings = new ArrayList();

			// First pass: reads the projection section and stops at its first end-of-section line
			// once a description has been read. The reader stays open for the grid section.
			ArrayList projIds = readFromGriddescFile(reader,
					projectionStrings, true);

			if (projIds == null) {
				DefaultUserInteractor.get().notify("Improperly formatted GRIDDESC",
						"The file " + griddescFile.getAbsolutePath()
								+ " is not a properly"
								+ " formatted griddesc file.",
						UserInteractor.ERROR);
				return;
			}

			// check to be sure the existing map projection == griddesc map proj
			if (family.getMapProjection() != null
					&& family.getGridList().size() != 0) {
				MapProjection selMapProjection = family.getMapProjection();
				String projId = selMapProjection.getName();
				boolean found = false;
				for (int i = 0; i < projIds.size() && found == false; i++) {
					MapProjection tempMapProj = MapProjectionFactory
							.createNewIOAPIMapProjection((String) projIds
									.get(i),
									(String) projectionStrings.get(i));
					if (tempMapProj.equals(selMapProjection)) {
						found = true;
					}
				}

				if (found == false) {
					DefaultUserInteractor.get().notify("Cannot load GRIDDESC",
							"Map projection of grid family not found in GRIDDESC file",
							UserInteractor.ERROR);
					reader.close();
					return;
				}
			} else { // if map projection has not been defined, set it from
				// the griddesc

				switch (projIds.size()) {
				// The projection stays null here, so the grid section below is skipped.
				case 0:
					// do nothing map project can't be determined
					break;
				case 1:
					// if only one map projection, use it
					family.setMapProjection(MapProjectionFactory
							.createNewIOAPIMapProjection((String) projIds
									.get(0), (String) projectionStrings
									.get(0)));
					break;
				default:
					// if more then one projection let user choose the
					// projection
					String[] selections = new String[projIds.size()];
					projIds.toArray(selections);
					String projection = (String) JOptionPane.showInputDialog(
							null, "Choose a map projection",
							"Available map projections",
							JOptionPane.INFORMATION_MESSAGE, null, selections,
							selections[0]);
					// Cancelling the choice leaves the family unchanged.
					if (projection == null) {
						return;
					} else { // projection != null
						// indexOf finds the first entry, so with duplicate ids the first
						// projection string is used.
						family
								.setMapProjection(MapProjectionFactory
										.createNewIOAPIMapProjection(
												projection,
												(String) projectionStrings
														.get(projIds
																.indexOf(projection))));
					}
					break;
				}
			}

			// grids can only be imported once there is a map projection
			if (family.getMapProjection() != null) {
				gcPanel.addNewGridButton.setEnabled(true);

				ArrayList gridDescriptions = new ArrayList();
				// Second pass continues from where the first stopped and reads to the end of the
				// file.
				ArrayList gridIds = readFromGriddescFile(reader,
						gridDescriptions, false);

				// Per-grid notifications are held back during the batch. propogateUpdates
				// re-enables them here and in the catch.
				family.ignoreUpdates();

				for (int i = 0; i < gridIds.size(); i++) {
					RegularGrid tempGrid = RegularGrid.createIoapiGrid(family
							.getMapProjection(), (String) gridIds.get(i),
							(String) gridDescriptions.get(i));
					if (tempGrid != null) {
						family.addGrid(tempGrid);
						tempGrid.addObserver(this);
						// The colour index counts skipped grids too. For example, i = 7 gives 7 %
						// 6 = 1, so GREEN.
						tempGrid.setDrawColor(gridColors[i % gridColors.length]);
					}
				}

				// This counts all grids in the family, not only imported ones, so it only fires
				// when the family is still empty.
				if (family.getGridList().size() == 0) {
					DefaultUserInteractor.get().notify(
							"GRIDDESC Import",
							"No grids were found that use the map projection "
									+ family.getMapProjection().getName(),
							JOptionPane.INFORMATION_MESSAGE);
				}

				family.propogateUpdates();
				// Sends the "family read in" code, which makes update() rebuild the list and
				// select the first grid.
				family.notifyObservers(GridFamily.GRIDLIST_CHANGED, family.getGridList());
			}

			reader.close();
		} catch (Exception ex) {
			// Runs even if the failure happened before ignoreUpdates, so updates are never left
			// suppressed.
			family.propogateUpdates();
			DefaultUserInteractor.get().notifyOfException("Error reading GRIDDESC", ex,
					UserInteractor.ERROR);
		}
	}

	/**
	 * get file to be saved from file chooser. If the file already exists the
	 * user is asked to confirm overwriting it; otherwise the file is created.
	 *
	 * @return file to be saved or null if error occurred or the user cancelled
	 */
	public File getFileToBeSaved() {
		File selectedFile = null;

		JFileChooser chooser = MIMSProperties.getFileChooser();
		int returnVal;

		returnVal = chooser.showSaveDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = chooser.getSelectedFile();

			if (selectedFile.exists()) {
				// if file already exists warn user
				int confirmVal = DefaultUserInteractor.get()
						.selectOption(
								"Exporting GRIDDESC file",
								"NOTE: The existing file "
										+ selectedFile.getName()
										+ " will be overwritten with new GRIDDESC data",
								UserInteractor.OK_CANCEL,
								UserInteractor.NONE);
				// Only CANCEL counts as refusing to overwrite. Any other answer goes ahead.
				if (confirmVal == UserInteractor.CANCEL) {
					// if user doesn't agree with overwriting
					return null;
				} else {
					// they do - go for it
				}
			} else {
				// file doesn't exist yet
				boolean fileCreated = false;
				try {
					fileCreated = selectedFile.createNewFile();
					// If createNewFile returns false, null is returned without telling the user.
					if (!fileCreated) {
						selectedFile = null;
					}
				} catch (IOException ex) {
					selectedFile = null;
					DefaultUserInteractor.get()
							.notify(
									"Error creating new file",
									"Could not create new file to export GRIDDESC",
									UserInteractor.ERROR);
				}
			}
		}

		return selectedFile;
	}

	/**
	 * set the grid to be selected
	 * 
	 */
	public void setSelectedGrid(Grid selGrid) {
		this.selGrid = selGrid;
	}

	protected void handleCloseRequest() {
		if (editor != null) {
			// Stopping the cell edit first hands the family back to the table before it is saved
			// and released.
			editor.stopCellEditing();
		}
		try {
			// if in the database, save updated family
			if (family.getDBInfo().isInDB()) {
				// Save comes before release, and both happen only for a family already in the
				// database.
				db.saveObject(family);
				db.releaseObject(family);
			}
			this.dispose();

			// Runs after dispose. An exception here is still reported through the catch.
			if (gvPanel != null) {
				((GridViewerPanel) gvPanel).getLayerController().closeGUI();
			}

		} catch (Exception e) {
			/*
			 * an exception occurred while closing, notify user
			 */
			interactor.notifyOfException("Failure Closing Grid", e,
					UserInteractor.ERROR);
		}

	}

	/**
	 * Handle any updates that happen in the GridFamily to which this GUI is
	 * associated
	 *
	 * @param o
	 *            observable calling methods
	 * @param descrip_index
	 *            code describing the kind of update
	 * @param arg
	 *            the object sent with the notification
	 */
	public void update(GUIObservable o, int descrip_index, Object arg) {
		switch (descrip_index) {
		case GridFamily.GRID_ADDED: // someone has added a Grid
			gcPanel.newGridAdded((Grid) arg);
			((Grid) arg).addObserver(this);
			setSelectedGrid((Grid) arg);
			gcPanel.setButtonsEnabled(true);

			break;

		case Grid.NAME_CHANGED: // a Grid has been updated -

			gcPanel.list.setListData(GridChooserPanel.createDisplayList(family
					.getGridList()));
			giPanel.refresh();
			break;

		case Grid.DESCRIPTION_CHANGED:
			giPanel.refresh();
			break;

		case Grid.GRID_INFO_CHANGED:
			setSelectedGrid((Grid) arg);
			giPanel.refresh();
			// need to notify GridViewerPanel of the selected grid.
			if (hasJLoox && gvPanel != null) {
				// The grid is passed as source and as argument, together with the same code this
				// case handles.
				Object[] o2 = new Object[] { (Grid) arg, new Integer(Grid.GRID_INFO_CHANGED),
						arg };
				try {
					updateMethod.invoke(gvPanel, o2);
				} catch (Exception e) {
					DefaultUserInteractor.get().notifyOfException(
							"Error calling grid viewer update", e,
							UserInteractor.ERROR);
				}

			}
			// gcPanel was already used above, so this check never changes the outcome.
			if (gcPanel != null) {
				gcPanel.list.repaint();
			}
			break;
		case GUIObservable.TRANSACTION_ABOUT_TO_CLOSE:
			dispose();
			break;
		case GridFamily.GRIDLIST_CHANGED:// a new family has been read in
			gcPanel.setGridList();
			if (family.getGridList().size() < 1) {
				giPanel.clearPanel();
				gcPanel.setButtonsEnabled(false);
			} else {
				gcPanel.setButtonsEnabled(true);
				gcPanel.list.setSelectedIndex(0);
			}
			break;

		case GridFamily.MAPPROJ_CHANGED:
			// someone has added a map projection
			if ((MapProjection) arg != null) {
				gcPanel.mapProjField.setText(((MapProjection) arg).getName());
				// allow user now that there is a map projection to add grids
				gcPanel.addNewGridButton.setEnabled(true);
				giPanel.refresh();
			} else {
				gcPanel.mapProjField.setText("");
			}
			break;
		case GridFamily.NEW_REGION_REQUESTED:
			try {
				// The casts assume the selected grid is a RegularGrid. dx/dy are recomputed from
				// the new bounding box while the cell counts are kept.
				if (selGrid != null) {
					((RegularGrid) selGrid).calcDxDy((BoundingBox) arg,
							((OrthogonalGrid) selGrid).getNoX(),
							((OrthogonalGrid) selGrid).getNoY());
					setSelectedGrid(selGrid);

				}
			} catch (Exception e) {
				DefaultUserInteractor.get().notifyOfException("Error updating grid", e,
						UserInteractor.ERROR);
			}
			break;
		}

	}

	/**
	 * read from an open griddesc file. This method assumes that the
	 * BufferReader is open.
	 * 
	 * @param reader
	 *            An open BufferedReader for the GRIDDESC file
	 * @param descriptionList
	 *            empty an array that is empty - it is filled as data is read.
	 * @param readDescription
	 *            true if reading should stop at the end of the current
	 *            section once a description has been read
	 * @return list of projections/grids ids or null if an exception occurred
	 */
	public ArrayList readFromGriddescFile(BufferedReader reader,
			ArrayList descriptionList, boolean readDescription) {
		// Entries alternate, an id line then a description line. Each id is the text between the
		// first and last single quote, so "'ABC'" gives "ABC".
		ArrayList projIds = new ArrayList();
		boolean addGrid = false;
		try {
			String line = reader.readLine();
			// true while the next entry line is expected to be a description
			boolean doneProjectionList = false;
			while (line != null) {
				// Everything from '!' onward is a comment and is dropped before the line is
				// classified.
				if (line.indexOf((int) '!') >= 0) {
					line = line.substring(0, line.indexOf((int) '!'));
				}
				// With readDescription false, section ends are passed over and reading goes on to
				// end of file.
				if (line.startsWith("' '")) { /* reached end of a section */
					if (readDescription == true && addGrid == true) {
						return projIds;
					}
				} else if (line.length() > 0 && !line.startsWith("C ")) {
					if (doneProjectionList == false) {
						// reading an id line
						String newId = line.substring(line.indexOf((int) '\'') + 1,
								line.lastIndexOf((int)'\''));
						// An empty id is not stored, but the next line is still read as its
						// description.
						if (newId.length() > 0) {
							projIds.add(newId);
						}
						doneProjectionList = true;
					} else {
						descriptionList.add(line);
						addGrid = true;
						doneProjectionList = false;
					}
				}
				line = reader.readLine();
			} // end while

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return projIds;
	}

	/**
	 * Standalone launcher: opens an empty family, and closing the window exits the JVM.
	 */
	public static void main(String[] args) {
		DefaultUserInteractor.set(new GUIUserInteractor());
		MIMSProperties.SetProperties();
		GridFamily aFamily = new GridFamily("New Family");
		GridFamilyGUI test = new GridFamilyGUI(aFamily);
		test.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}
}
