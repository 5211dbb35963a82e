package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisLine;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.jloox.LxGisLxOverview;
import com.loox.gis.jloox.LxGisLxView;
import com.loox.jloox.LxAbstractAction;
import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxCreationEvent;
import com.loox.jloox.LxCreationListener;
import com.loox.jloox.LxElement;
import com.loox.jloox.LxGraph;
import com.loox.jloox.LxRectangle;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Grid;
import gov.zenleza.mims.cse.parameter.grid.GridFamily;
import gov.zenleza.mims.cse.parameter.grid.RegionDialog;
import gov.zenleza.mims.cse.parameter.grid.RegularGrid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class GridViewerPanel extends JPanel implements GUIObserver, MouseMotionListener {

	// Grids
	GridFamily gridFamily;
	ArrayList grids = new ArrayList();

	GisEsriShapeReader reader;
	/**
	 * Region of interest in degrees, passed to every shape reader. The ROI button keeps longitude
	 * within ±180 and latitude within ±90.
	 */
	private double longMin = -142d, latMin = 5d, longMax = -55d, latMax = 80d;
	/**
	 * Index of the grid layer in gisData, or -1 when there is none.
	 */
	private int gridLayerNum = -1;

	LxGisLayer gridLayer;

	File mapDir;

	ArrayList shapeFiles = new ArrayList();

	/**
	 * Parallel to shapeFiles by position. The first entry is the base map.
	 */
	Color[] shapeColors = null;;
	short[] shapeStyles = null;;

	ArrayList overlayFiles = new ArrayList();

	LxGisLxView gisView;

	private final Dimension viewSize = new Dimension(550, 450);

	LxAbstractGraph lxGraph = new LxGraph();

	private LxGisData gisData = new LxGisData();
	private LxGisProjection projection;

	// Overview panel (allows arbitrary zoom/pan of View)
	private LxGisLxOverview overview;

	private JScrollPane scroller;
	private JScrollPane overviewScroller;

	private JToolBar toolbar;
	LxCreationListener creationListener = null;
	LxCreationListener gridCreationListener = null;

	LayerController layerController;

	// Widgets for menus
	private final JMenuItem openItem = new JMenuItem("Open Shape Files");
	private final JMenuItem overlayItem = new JMenuItem("Open Overlay Files");
	private JMenuItem editLayersItem = new JMenuItem("Edit Layers");
	private JButton editLayersButton = new JButton("Layers");

	// Dispplay x/y location
	JCheckBox locXY = new JCheckBox("XY");
	JCheckBox locLL = new JCheckBox("LL");
	protected JLabel lblLocationXY = new JLabel("");
	protected JLabel lblLocationLL = new JLabel("");
	protected boolean showLocationXY = false;
	protected boolean showLocationLL = false;
	private int projUnits;  // projection units 1=lat/lons in degrees

	protected static final DecimalFormat llFormat = new DecimalFormat("#0.000");
	protected static final DecimalFormat projFormat = new DecimalFormat("#0");

	/**
	 * Grid colors are picked by list index, modulo this array's length.
	 */
	Color[] gridColors = { Color.blue, Color.green, Color.red, Color.black, Color.magenta };
	Color[] defShapeColors = { Color.cyan, Color.orange, Color.darkGray, Color.red, Color.blue, Color.green };

	private JLooxOverlay overlay = new JLooxOverlay();

	LxAbstractAction printAction = null;

	/**
	 * Constructor
	 */
	public GridViewerPanel(CommandProcessor processor, GridFamily gridFamily, File mapDir) {

		this.setLayout(new BorderLayout());
		this.gridFamily = gridFamily;
		gridFamily.addObserver(this);
		this.mapDir = mapDir;
		ArrayList gridList = gridFamily.getGridList();

		// Create pane to view grids:
		gisView = new LxGisLxView();
		gisView.setGraph(lxGraph); // link graph and view
		gisView.setEditMode(2);
		gisView.setMaxObjectsPerLayerOnOverview(3000);
		gisView.setDefaultLayerVisibility(true);
		gisView.setPreferredSize(viewSize);
		gisView.setSize(viewSize);

		JScrollPane gridViewScroller = new JScrollPane(gisView, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		gridViewScroller.setPreferredSize(viewSize);
		this.add(gridViewScroller, BorderLayout.CENTER);

		// Create Overview Panel
		createOverview();

		// Load default shape files
		if (gridFamily.getMapProjection() != null) {
			projection = ((JLooxMapProjection) gridFamily.getMapProjection()).getJLooxProjection();
			overlay.setLxGisProjection(projection);
			projUnits = gridFamily.getMapProjection().getProjectionUnits();
		}
		setDefaultMaps();

		setupButtons();

		int counter = 1;
		boolean okay = true;
		try {
			loadShapeFiles(shapeFiles);
		} catch (Exception e) {
			DefaultUserInteractor.get().notifyOfException("Error loading default shape files", e, UserInteractor.ERROR);
			okay = false;
			gisData.getBounds();
		}

		createToolbar();

		// draw grid
		drawGrids();

		// initialize the layerController
		layerController = new LayerController(gisData, gisView, projection, overview, reader);
		layerController.addObserver(this);
	}// constructor

	/**
	 * Called when the program starts up (install of default map set here)
	 */
	private void setDefaultMaps() {
		if (!mapDir.exists()) {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Select a default directory for maps");
			chooser.setApproveButtonText("Select");
			int retval = chooser.showOpenDialog(this);
			if (retval==JFileChooser.APPROVE_OPTION) {
				mapDir = chooser.getSelectedFile();
				// If a plain file was picked, its parent directory is used.
				if (!mapDir.isDirectory())
					mapDir = mapDir.getParentFile();
			}
		}
		String dirSep = File.separator;
		String topPath = mapDir.getAbsolutePath() + dirSep;
		if (mapDir.exists()) {
			// Files are checked in this fixed order, which decides which one gets the first color
			// and style.
			String path = topPath + "north_america.shp";
			if (new File(path).exists()) {
				shapeFiles.add(path);
			}
			path = topPath + "canada_prov.shp";
			if (new File(path).exists()) {
				shapeFiles.add(path);
			}
			path = topPath + "mexico_states.shp";
			if (new File(path).exists()) {
				shapeFiles.add(path);
			}
			path = topPath + "us_states.shp";
			if (new File(path).exists()) {
				shapeFiles.add(path);
			}
		}
		if (shapeFiles.size() != 0) {
			int numFiles = shapeFiles.size();

			// define default colors and styles
			shapeColors = new Color[numFiles];
			shapeStyles = new short[numFiles];
			// The first file found gets light gray and style 0. Each later file gets style 2 and
			// cycles through defShapeColors. For example, four files give light gray, cyan,
			// orange, dark gray. The color and style arrays are sized to the files found here.
			shapeColors[0] = Color.lightGray;
			for (int i = 1; i < numFiles; i++) {
				shapeColors[i] = defShapeColors[(i - 1) % defShapeColors.length];
			}
			shapeStyles[0] = 0;
			for (int i = 1; i < numFiles; i++) {
				shapeStyles[i] = 2;
			}
		} else {
			String title = "No map files";
			String text = "Cannot find default map files in map directory " + mapDir;
			DefaultUserInteractor.get().notify(title, text, UserInteractor.WARNING);
		}
	}

	/**
	 * Install the ActionListeners for the various buttons.
	 */
	private void setupButtons() {
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				try {
					if (addShapeFiles()) {
						loadShapeFiles(shapeFiles);
						drawGrids();
					}
				} catch (Exception e2) {
					DefaultUserInteractor.get().notifyOfException("Error loading shape files", e2, UserInteractor.ERROR);
				}
			}
		});
		overlayItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				try {
					if (readOverlayFiles()) {
						drawOverlay();
					}
				} catch (Exception e2) {
					DefaultUserInteractor.get().notifyOfException("Error reading overlay files", e2, UserInteractor.ERROR);
				}
			}
		});
		editLayersItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				try {
					// A new controller is built each time so that it gets the gisData and reader
					// that loadShapeFiles replaced.
					layerController.closeGUI();
					layerController = new LayerController(gisData, gisView, projection, overview, reader);
					layerController.addObserver(GridViewerPanel.this);
					layerController.showEditGUI();
				} catch (Exception e2) {
					DefaultUserInteractor.get().notifyOfException("Error editing layers", e2, UserInteractor.ERROR);
				}
			}
		});
		editLayersButton.setToolTipText("Bring up a panel to adjust the layers shown and their attributes");
		editLayersButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				try {
					layerController.closeGUI();
					layerController = new LayerController(gisData, gisView, projection, overview, reader);
					layerController.addObserver(GridViewerPanel.this);
					layerController.showEditGUI();
				} catch (Exception e2) {
					DefaultUserInteractor.get().notifyOfException("Error editing layers", e2, UserInteractor.ERROR);
				}
			}
		});
	}// setupButtons

	/**
	 * Function required by the Observer interface
	 */
	public void updateWithInteger(GUIObservable object, Integer value, Object arg) {
		this.update(object, value.intValue(), arg);
	}

	/**
	 * Function required by the Observer interface When grids are added or removed or projections change the layers are
	 * redrawn.
	 */
	public void update(GUIObservable object, int value, Object arg) {

		switch (value) {
		// These codes are ignored.
		case GridFamily.ACTIVE_GRID_CHANGED:
		case GridFamily.GRID_SELECTION_CHANGED:
		case GridFamily.NEW_REGION_REQUESTED:
			// do nothing;
			return;
		case GridFamily.GRIDLIST_CHANGED:
		case GridFamily.MAPPROJ_CHANGED:
			// Only MAPPROJ_CHANGED takes a new projection and reloads the shape files. Both
			// GRIDLIST_CHANGED and MAPPROJ_CHANGED then fall through to redraw the grids.
			if (value == GridFamily.MAPPROJ_CHANGED) {
				projection = ((JLooxMapProjection) gridFamily.getMapProjection()).getJLooxProjection();
				overlay.setLxGisProjection(projection);
				projUnits = gridFamily.getMapProjection().getProjectionUnits();

				// must reload the shape files using the new projection.
				try {
					loadShapeFiles(shapeFiles);
				} catch (Exception e) {
					DefaultUserInteractor.get().notifyOfException("Error loading shape files", e, UserInteractor.ERROR);
				}
			}
		case 718948:
			drawGrids();
			break;
		case 67882:
			// Adds the grid at rank 1 with a color chosen by its list index. For example, index 6
			// gives gridColors[1], green. It is redrawn only once it has a bounding box.
			Object source = ((RegularGrid) arg);
			((RegularGrid) source).setDrawRank(1);
			((RegularGrid) source).setDrawColor(gridColors[gridFamily.getGridList().indexOf(source) % gridColors.length]);
			if (((Grid) source).getBbox(true) != null) {
				drawGrids();
			}
			break;
		case 121257:
			// keeps the grid layer index in step with the layer positions in gisData.
			gridLayerNum--;
			break;
		case 121256:
			String fileName = (String) arg;
			// The file is only queued here. It is read the next time loadShapeFiles runs, since
			// drawGrids does not read shapes.
			shapeFiles.add(fileName);
			drawGrids();
			break;
		default:
			break;
		}// switch
	}// update

	/**
	 * Removes the grid layer and redraws all complete grids of the gridFamily list in a new grid layer.
	 */
	private void drawGrids() {
		// The grid layer is found by object, also after layers were raised or lowered. An index of
		// -1 means there is none yet, for example right after resetGisData, so nothing is removed.
		gridLayerNum = gisData.getLayerIndex(gridLayer);
		if (gridLayerNum >= 0) {
			gisData.removeLayer(gridLayerNum);
		}
		gridLayer = new LxGisLayer("Grids", 1);
		gridLayerNum = gisData.addLayer(gridLayer);
		ArrayList gridList = gridFamily.getGridList();
		// Draw the grids one rank at a time. i.e. first the ungrouped, then the first grouped, etc
		int counter = 0;
		int rank = 0;
		// Each pass draws only the grids whose draw rank equals the current rank, so lower ranks
		// are added to the layer first. The counter counts every grid met at its rank, drawn or
		// not, and the loop ends once every grid has been counted. A grid with a negative rank is
		// never counted, so the loop would not end. Gaps in the ranks only cost extra passes. For
		// example, ranks {0, 1, 1} give a count of 1 after pass 0 and 3 after pass 1.
		while (counter < gridList.size()) {
			for (int i=0; i<gridList.size(); i++) {
				RegularGrid grid = (RegularGrid) gridList.get(i);
				if (grid.getDrawRank() == rank) {
					if (grid.isComplete() && grid.doDrawGrid()) {
						Color gridColor = grid.getDrawColor();
						int gridGroupNum = gridLayer.addGroup(new LxGisGroup(gridColor));
						BoundingBox bbox = grid.getBbox(false);
						// Bounding box corners are in degrees and are turned into radians before
						// projecting. With no projection, the radian values themselves become the
						// drawn coordinates.
						Point2D.Double ll = new Point2D.Double(Math.toRadians(bbox.getLowerLeft().getX()), Math
								.toRadians(bbox.getLowerLeft().getY()));
						Point2D.Double ur = new Point2D.Double(Math.toRadians(bbox.getUpperRight().getX()), Math
								.toRadians(bbox.getUpperRight().getY()));
						if (projection != null) {
							// The projected result is written back into the same point, replacing
							// the radian input.
							projection.project(ll.getX(), ll.getY(), ll);
							projection.project(ur.getX(), ur.getY(), ur);
						}
						drawNewRegion(ll, ur, grid.getNoX(), grid.getNoY(), gridGroupNum, grid.getThinLinesBy());
					}
					// Incomplete or hidden grids are counted here too, so they cannot stall the
					// rank loop.
					counter++;
				}
			}
			rank++;
		}
		// Update screen and overview once
		gisData.updateBounds();
		gisView.fitData();
		gisView.repaint();
		overview.updateImage(true);
	}// drawGrids

	/**
	 * Reinitializes the gisData object each time the shape files are re-read.
	 */
	private void resetGisData() {
		// A new data object has no grid layer, so the stored layer index is reset to -1 to match.
		gisData = new LxGisData();
		gisView.setData(gisData);
		gridLayer = null;
		gridLayerNum = -1;
		gisView.setMaxObjectsPerLayerOnOverview(3000); // do this again?
		// set the new data on the overlay object
		overlay.setLxGisData(gisData);
	}

	/**
	 * Reads the selected overlay files and draws them on the current data.
	 */
	private void drawOverlay() throws Exception {
		// put the filenames (basically Strings) into the string[] fileNames array.
		String[] fileNames = new String[overlayFiles.size()];
		overlayFiles.toArray(fileNames);

		if (fileNames != null && fileNames.length > 0) {
			// Every file chosen so far is read again, so into a new overlay, whose objects would
			// otherwise be added to those read before.
			overlay = new JLooxOverlay();
			// set the gisData and projection for the jlooxOverlay object.
			overlay.setLxGisData(gisData);
			overlay.setLxGisProjection(projection);
			overlay.read(fileNames);
			overlay.drawLayer();
			overview.updateImage(true);
		}
	}// drawOverlay

	/**
	 * Read map data specified in a set of shape files.
	 * 
	 * @param shapeFiles
	 *            List of filenames of the shape files to be read.
	 * @exception Exception
	 *                any error in parsing the file.
	 */
	private void loadShapeFiles(ArrayList shapeFiles) throws Exception {
		// cursor update
		this.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		// The reader fills the view's current data, so a fresh LxGisData is installed first and
		// read back from the view afterwards.
		resetGisData();
		try {
			reader = new GisEsriShapeReader(gisView);
			reader.setProjection(projection);
			reader.setColors(shapeColors);
			reader.setStyles(shapeStyles);
			// The region of interest is given to the reader in degrees, longitude first.
			reader.setRegionOfInterest(longMin, latMin, longMax, latMax);
			String[] fileNames = new String[shapeFiles.size()];

			shapeFiles.toArray(fileNames);
			try {
				reader.read(fileNames);
				// get the LxGisData object from the LxGisLxView object and store
				// for use by methods of JLooxOverlay
				gisData = gisView.getData();
				// nothing visible was read: retry with a copy of the family's projection
				if (gisData.getBounds().getHeight() == 0) {
					// Use a copy of the gridFamily's map projection
					resetGisData();
					MapProjection mapProjection = gridFamily.getMapProjection();
					if (mapProjection != null) {
						projection = ((JLooxMapProjection) ((MapProjection) mapProjection.clone()))
								.getJLooxProjection();
					}

					// recreate the reader and reassign the projection
					reader = new GisEsriShapeReader(gisView);
					reader.setProjection(projection);
					reader.setColors(shapeColors);
					reader.setStyles(shapeStyles);
					reader.setRegionOfInterest(longMin, latMin, longMax, latMax);
					reader.read(fileNames);
					// reassign the data read by the new reader
					gisData = gisView.getData();
				}
			} catch (NullPointerException e) {
				// Use a copy of the gridFamily's map projection
				resetGisData();
				MapProjection mapProjection = gridFamily.getMapProjection();
				if (mapProjection != null) {
					projection = ((JLooxMapProjection) ((MapProjection) mapProjection.clone())).getJLooxProjection();
				}

				// recreate the reader and reassign the projection
				reader = new GisEsriShapeReader(gisView);

				reader.setColors(shapeColors);
				reader.setStyles(shapeStyles);
				reader.setProjection(projection);
				reader.setRegionOfInterest(longMin, latMin, longMax, latMax);
				reader.read(fileNames);
				// reassign the data read by the new reader
				gisData = gisView.getData();
			}// try-catch
			// close edit gui because layers on the display have changed.
			if (layerController != null && layerController.isGuiVisible()) {
				layerController.closeGUI();
			}
		} catch (Exception e) {
			// The cursor is restored before rethrowing, so a failed load does not leave the wait
			// cursor showing.
			this.setCursor(Cursor.getDefaultCursor());
			throw e;
		} // try-catch
		gisData.updateBounds();
		gisView.fitData();
		gisView.repaint();
		overview.updateImage(true);
		this.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	} // loadShapeFiles()

	/**
	 * Lets the user drag a rectangle on the view and zooms in on the area it covers.
	 */
	void zoomArea(ActionEvent evt) {
		if (creationListener == null) {
			creationListener = new LxCreationListener() {
				public void elementCreated(LxCreationEvent evt) {
					final LxElement newElement = evt.getElement();
					final LxAbstractView v = (LxAbstractView) evt.getView();
					// Line thickness and paint are restored before the cancel check, so they are
					// reset even when no rectangle was made.
					v.getGraph().setDefaultLineThickness(1);
					v.getGraph().setDefaultPaint(Color.white);
					if (newElement == null) {
						// Creation canceled
						return;
					}
					Rectangle sizes = newElement.getBounds();
					Dimension panelSize = v.getParent().getSize();
					// The zoom multiplier is the smaller of the two panel-to-rectangle ratios, so
					// the whole dragged area fits. For example, a 500x400 panel and a 100x50
					// rectangle at zoom 1 give min(5, 8) = 5.
					final double ratio = Math.min(panelSize.getWidth() / (sizes.getWidth() * v.getZoomFactor()), panelSize
							.getHeight() / (sizes.getHeight() * v.getZoomFactor()));
					// Stripping the handles keeps the temporary rectangle from being edited before
					// it is removed.
					while (newElement.getHandleCount() > 0) {
						newElement.removeHandle(newElement.getHandle(0));
					}
					// now done; remove creation listener
					v.removeInteractiveCreationListener(creationListener);
					// The zoom and removal are deferred until the creation event has finished
					// dispatching. A zoom that would pass 100 is skipped, but the rectangle is
					// still removed.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if ((v.getZoomFactor() * ratio) <= 100.0) {
								v.setZoomFactor(v.getZoomFactor() * ratio);
							}
							v.getGraph().remove(newElement);
						}
					});
				}
			};
		}// if
		gisView.addInteractiveCreationListener(creationListener);
		// Thickness 0 and no paint are set only while the zoom rectangle is being dragged. The
		// listener sets them back.
		gisView.getGraph().setDefaultLineThickness(0);
		gisView.getGraph().setDefaultPaint(null);
		LxRectangle.createInteractively(gisView);
	}// zoomArea

	/**
	 * Lets the user drag a rectangle on the view whose corners become the lower left and upper right points of a new
	 * region requested from the gridFamily.
	 */
	void newGrid(ActionEvent evt) {
		if (gridCreationListener == null) {
			gridCreationListener = new LxCreationListener() {
				public void elementCreated(LxCreationEvent evt) {
					final LxElement newElement = evt.getElement();
					final LxAbstractView v = (LxAbstractView) evt.getView();
					v.getGraph().setDefaultLineThickness(1);
					v.getGraph().setDefaultPaint(Color.white);
					if (newElement == null) {
						// Creation canceled
						return;
					}

					double xmax = newElement.getBounds2D().getMaxX();
					double ymax = newElement.getBounds2D().getMaxY();
					double xmin = newElement.getBounds2D().getMinX();
					double ymin = newElement.getBounds2D().getMinY();
					final double[] xp = new double[4];
					final double[] yp = new double[4];

					// The listener is removed after a single rectangle, so a later drag is not
					// taken as another grid request.
					v.removeInteractiveCreationListener(gridCreationListener);

					// View y grows downward, so the lower-left corner takes the rectangle's
					// maximum y and the upper-right corner takes its minimum y.
					Point2D.Double ll = (Point2D.Double) gisView.viewToWorld(xmin, ymax);
					Point2D.Double ur = (Point2D.Double) gisView.viewToWorld(xmax, ymin);
					if (projection != null) {
						// Inverse projection yields radians, which are converted to degrees below.
						// With no projection, world coordinates are taken as radians, matching how
						// drawGrids draws without one.
						projection.inverseProject(ll.getX(), ll.getY(), ll);
						projection.inverseProject(ur.getX(), ur.getY(), ur);
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// remove graphical object from the view
							v.getGraph().remove(newElement);
							// store new points
							gridFamily.newRegionRequested(Math.toDegrees(ll.getX()), Math.toDegrees(ll.getY()), Math
									.toDegrees(ur.getX()), Math.toDegrees(ur.getY()));
						}
					});
				}
			};
		}// if
		gisView.addInteractiveCreationListener(gridCreationListener);
		gisView.getGraph().setDefaultLineThickness(1);
		gisView.getGraph().setDefaultPaint(null);
		LxRectangle.createInteractively(gisView);
	}// newGrid

	/**
	 * Draw a new region on the Graph
	 */
	private void drawNewRegion(Point2D.Double ll, Point2D.Double ur, int noOfColumns, int noOfRows, int gridGroupNum,
			int thinLinesBy) {
		double[] xp = new double[4];
		double[] yp = new double[4];

		xp[0] = ll.getX();
		yp[0] = ll.getY();
		xp[1] = ll.getX();
		yp[1] = ur.getY();
		xp[2] = ur.getX();
		yp[2] = ur.getY();
		xp[3] = ur.getX();
		yp[3] = ll.getY();

		LxGisPolyline polyline = new LxGisPolyline.Double(xp, yp, 1);
		gisData.addObject(polyline, gridLayerNum, gridGroupNum);
		grids.add(polyline);

		double minx = ll.getX();
		double miny = ll.getY();
		double maxx = ur.getX();
		double maxy = ur.getY();
		// Cell size comes from the projected extent. For example, x from 0 to 100 with 4 columns
		// gives 25, so interior lines fall at 25, 50 and 75. With zero columns or rows the loops
		// do not run and only the outline is drawn.
		double deltax = (maxx - minx) / noOfColumns;
		double deltay = (maxy - miny) / noOfRows;
		for (int i = 1; i < noOfColumns; i++) {
			boolean isDrawLine = true;
			// With thinLinesBy of 2 or more, only every thinLinesBy-th interior line is kept. For
			// example, 3 keeps lines 3, 6, 9 and so on. Values of 0 or 1 keep every line.
			if (thinLinesBy>=2 && i%thinLinesBy!=0)
				isDrawLine = false;
			if (isDrawLine) {
				LxGisLine line = new LxGisLine.Double(minx + i * deltax, miny, minx + i * deltax, maxy);
				gisData.addObject(line, gridLayerNum, gridGroupNum);
			}
		}
		for (int i = 1; i < noOfRows; i++) {
			boolean isDrawLine = true;
			if (thinLinesBy>=2 && i%thinLinesBy!=0)
				isDrawLine = false;
			if (isDrawLine) {
				LxGisLine line = new LxGisLine.Double(minx, miny + i * deltay, maxx, miny + i * deltay);
				gisData.addObject(line, gridLayerNum, gridGroupNum);
			}
		}
		gisData.updateBounds();
		gisView.repaint();
	}// drawNewRegion

	/**
	 * set the new projection to use when drawing grids
	 */
	private void setNewProjection(LxGisProjection projection) {
		Enumeration e = gisView.getData().getObjects(0, 0);

		while (e != null && e.hasMoreElements()) {
		}

		this.projection = projection;
		gisData.updateBounds();
		gisView.fitData();
		gisView.refresh(null);
	}// setNewProjection

	/**
	 * Read Shapes file name(s) using a FileBrowser dialog. Then do something with them.
	 */
	private boolean addShapeFiles() throws Exception {
		JFileChooser chooser = new JFileChooser(mapDir);
		chooser.setMultiSelectionEnabled(true);
		ShapeFileFilter shapeFileFilter = new ShapeFileFilter(this);
		chooser.addChoosableFileFilter(shapeFileFilter);
		int retVal = chooser.showOpenDialog(this);
		int oldSize = shapeFiles.size();
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = chooser.getSelectedFiles();
			for (int i = 0; i < selectedFiles.length; i++) {
				if (selectedFiles[i].exists() && !selectedFiles[i].isDirectory()) {
					shapeFiles.add(selectedFiles[i].getAbsolutePath());
					mapDir = selectedFiles[i].getParentFile();
				}
			}
		}
		// True only if at least one existing, non-directory file was added. New selections are
		// appended to the files already listed.
		return (oldSize != shapeFiles.size());
	}// addShapeFiles

	/**
	 * Read overlay file name(s) using a FileBrowser dialog.
	 */
	private boolean readOverlayFiles() throws Exception {
		boolean result = false;
		JFileChooser chooser = new JFileChooser(mapDir);
		chooser.setMultiSelectionEnabled(true);
		TextFileFilter textFileFilter = new TextFileFilter(this);
		chooser.addChoosableFileFilter(textFileFilter);
		int retVal = chooser.showOpenDialog(this);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = chooser.getSelectedFiles();
			for (int i = 0; i < selectedFiles.length; i++) {
				if (selectedFiles[i].exists() && !selectedFiles[i].isDirectory()) {
					// Overlay files accumulate across calls, and drawOverlay reads every file
					// chosen so far.
					overlayFiles.add(selectedFiles[i].getAbsolutePath());
					mapDir = selectedFiles[i].getParentFile();
					result = true;
				}
			}
		}
		return result;
	}// readOverlay

	public static void main(String[] args) {
	}

	public Component getOverviewScroller() {
		return overviewScroller;
	}

	/**
	 * Create the LxGisLxOverview object
	 */
	private void createOverview() {
		overview = new LxGisLxOverview();
		overview.setView(gisView);
		overview.setMinimumSize(new Dimension(150, 150));
		overview.setPreferredSize(new Dimension(150, 150));
		overview.setSize(new Dimension(150, 150));
		overview.setScrollingPolicy(LxGisLxOverview.SCROLL_WHEN_RELEASE);
		// The overview is drawn at one fifth of the view scale.
		overview.setZoomFactor((float) 0.2, false);
		overview.setAutoFitView(true);
		overviewScroller = new JScrollPane(overview, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		overviewScroller.setPreferredSize(overview.getPreferredSize());
		overviewScroller.setSize(new Dimension(150, 150));
	}// createOverview

	/**
	 * Creates the toolbar
	 */
	private void createToolbar() {
		toolbar = new JToolBar();
		this.add(toolbar, BorderLayout.SOUTH);
		toolbar.setMaximumSize(new Dimension(400, 200));
		// ROI = region of interest or view window not grid
		JButton regionButton = new JButton("ROI");
		regionButton.setToolTipText("Set coordinates of region shown in view - e.g. to show Europe");
		regionButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				try {
					Hashtable tableData = new Hashtable();
					tableData.put("LongMin", Double.toString(longMin));
					tableData.put("LongMax", Double.toString(longMax));
					tableData.put("LatMin", Double.toString(latMin));
					tableData.put("LatMax", Double.toString(latMax));
					RegionDialog.fillData(tableData);
					double tempLongMin;
					double tempLongMax;
					double tempLatMin;
					double tempLatMax;
					try {
						// Each bound is checked and stored in turn. A bad value stops the
						// sequence, so bounds already checked keep their new values and the shapes
						// are not reloaded.
						tempLongMin = Double.parseDouble((String) tableData.get("LongMin"));
						if (tempLongMin > 180 || tempLongMin < -180) {
							throw new Exception("Minimum Longitude should be between -180 and 180");
						}
						longMin = tempLongMin;
						tempLongMax = Double.parseDouble((String) tableData.get("LongMax"));
						if (tempLongMax > 180 || tempLongMax < -180) {
							throw new Exception("Maximum Longitude should be between -180 and 180");
						}
						longMax = tempLongMax;
						tempLatMin = Double.parseDouble((String) tableData.get("LatMin"));
						if (tempLatMin > 90 || tempLatMin < -90) {
							throw new Exception("Minimum Latitude should be between -90 and 90");
						}
						latMin = tempLatMin;
						tempLatMax = Double.parseDouble((String) tableData.get("LatMax"));
						if (tempLatMax > 90 || tempLatMax < -90) {
							throw new Exception("Maximum Latitude should be between -90 and 90");
						}
						latMax = tempLatMax;
						loadShapeFiles(shapeFiles);
						drawGrids();
					} catch (NumberFormatException nfe) {
						DefaultUserInteractor.get().notify("Failure setting Region of Interest",
								"Error in values entered in the fields", UserInteractor.ERROR);
					}

				} catch (Exception e2) {
					DefaultUserInteractor.get().notifyOfException("Failure setting Region of Interest", e2, UserInteractor.ERROR);
				}
			}// actionPerformed
		});

		JButton newGridButton = new JButton("Set LL&UR");
		newGridButton.setToolTipText("Drag with the mouse to set the lower left and upper right points of the grid");
		newGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				newGrid(evt);
			}
		});
		toolbar.add(newGridButton);

		// the view's own print dialog action
		LxElement elem = new LxRectangle(lxGraph, gisView.getBounds());
		elem.setVisible(false);
		printAction = (LxAbstractAction) gisView.getAction("print-view-dialog");

		LxAbstractAction newPrintAction = new LxAbstractAction("print", "Print", "Print the view", null, true) {
			public void processAction(ActionEvent evt) {
				// An invisible rectangle the size of the view is in the graph only while the print
				// dialog runs.
				LxElement elem = new LxRectangle(lxGraph, gisView.getBounds());
				elem.setVisible(false);
				printAction.processAction(evt);
				lxGraph.remove(elem);
			}
		};
		toolbar.add(newPrintAction);

		LxAbstractAction action;
		action = (LxAbstractAction) gisView.getAction("zoom-in-graph");
		action.setOriginalLabel("");
		toolbar.add(action);

		action = (LxAbstractAction) gisView.getAction("zoom-out-graph");
		action.setOriginalLabel("");
		toolbar.add(action);

		JButton zoomButton = new JButton("Zoom");
		zoomButton.setToolTipText("Drag with the mouse to select a region to zoom into");
		zoomButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				zoomArea(evt);
			}
		});
		toolbar.add(zoomButton);

		toolbar.add(regionButton);
		toolbar.add(editLayersButton);
		toolbar.add(locXY);
		toolbar.add(locLL);
		locLL.setEnabled(true);
		toolbar.add(lblLocationXY);
		toolbar.add(lblLocationLL);
		locXY.setToolTipText("Show the location of the mouse pointer in projected coordinates as X,Y");
		locLL.setToolTipText("Show the location of the mouse pointer as longitude, latitude");
		locXY.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ea) {
				showLocationXY = locXY.isSelected();
				if (showLocationXY) {
					gisView.addMouseMotionListener(GridViewerPanel.this);
				} else {
					lblLocationXY.setText("");
					gisView.removeMouseMotionListener(GridViewerPanel.this);
				}
			}
		});
		locLL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ea) {
				showLocationLL = locLL.isSelected();
				if (showLocationLL) {
					gisView.addMouseMotionListener(GridViewerPanel.this);
				} else {
					lblLocationLL.setText("");
					gisView.removeMouseMotionListener(GridViewerPanel.this);
				}
			}
		});
	}// createToolbar

	/**
	 * Take the menuItem name and return its JMenuItem.
	 * 
	 * @param menuItemName
	 *            the String containing the label for the JMenuItem to be retrieved.
	 * @return the associated JMenuItem if found, else null.
	 */
	public JMenuItem getMenuItem(String menuItemName) {
		// Labels are matched case-insensitively against the menu item texts. An unknown label
		// gives null.
		if (menuItemName.equalsIgnoreCase("Open Shape Files")) {
			return openItem;
		} else if (menuItemName.equalsIgnoreCase("Open Overlay Files")) {
			return overlayItem;
		} else if (menuItemName.equalsIgnoreCase("Edit Layers")) {
			return editLayersItem;
		} else {
			return null;
		}
	}// getMenuItem

	/**
	 * File filter for ESRI shape files.
	 */
	public static class ShapeFileFilter extends FileFilter {
		private final GridViewerPanel owner;

		public ShapeFileFilter(GridViewerPanel owner) {
			this.owner = owner;
		}

		public boolean accept(File f) {
			boolean accept = false;

			if (f.isDirectory()) {
				accept = true;
			} else {
				String extension = f.getAbsolutePath();
				// The suffix match is case-sensitive. Directories are accepted so the chooser can
				// navigate.
				if (extension.endsWith(".shp")) {
					accept = true;
				}
			}
			return accept;
		}

		public String getDescription() {
			return "*" + ".shp";
		}
	}

	/**
	 * File filter for text files.
	 */
	public static class TextFileFilter extends FileFilter {
		private final GridViewerPanel owner;

		public TextFileFilter(GridViewerPanel owner) {
			this.owner = owner;
		}

		public boolean accept(File f) {
			boolean accept = false;

			if (f.isDirectory()) {
				accept = true;
			} else {
				String extension = f.getAbsolutePath();
				if (extension.endsWith(".txt")) {
					accept = true;
				}
			}
			return accept;
		}

		public String getDescription() {
			return "*" + ".txt";
		}
	} // class TextFileFilter

	/**
	 * Display the Location of Cursor
	 * 
	 * @see MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		displayPointInfo(x, y);
	}// mouseDragged

	/**
	 * Display the Loaction of the mouse
	 * 
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		displayPointInfo(x, y);
	}// mouseMoved

	public LayerController getLayerController() {
		return layerController;
	}// getLayerController

	/**
	 * Display Cursor Location
	 * 
	 * @param x
	 *            x coordinate of mouse Cursor
	 * @param y
	 *            y coordinate of mouse Cursor
	 */
	public void displayPointInfo(int x, int y) {

		// for display in the format X, Y	
		if (showLocationXY) {
			Point2D.Double pt = new Point2D.Double();
			LxGisTransformation transformation = gisView.getTransformation();
			double longitude = 0d;
			double latitude = 0d;
			double worldX = 0d;
			double worldY = 0d;
			if (transformation != null) {
				transformation.setScreenPoint(x, y);
				worldX = transformation.getWorldX();
				worldY = transformation.getWorldY();
			}
			if (projection != null) {
				projection.inverseProject(worldX, worldY, pt);
				longitude = Math.toDegrees(pt.getX());
				latitude = Math.toDegrees(pt.getY());
			}
			// if on layer of lat/lon coordinates then show LL
			if (projUnits == 1) {
				lblLocationXY.setText(llFormat.format(longitude) + ", " + llFormat.format(latitude));
			} else {
			// showing X,Y meters of projection coordinates
				lblLocationXY.setText("X,Y: " + projFormat.format(worldX) + ", " + projFormat.format(worldY));
			}
		}// if-show x,y

		// for display in the format Lon, Lat	
		if (showLocationLL) {
			Point2D.Double pt = new Point2D.Double();
			LxGisTransformation transformation = gisView.getTransformation();
			double longitude = 0d;
			double latitude = 0d;
			double worldX = 0d;
			double worldY = 0d;
			if (transformation != null) {
				transformation.setScreenPoint(x, y);
				worldX = transformation.getWorldX();
				worldY = transformation.getWorldY();
			}
			if (projection != null) {
				projection.inverseProject(worldX, worldY, pt);
				longitude = Math.toDegrees(pt.getX());
				latitude = Math.toDegrees(pt.getY());
			}
			lblLocationLL.setText(" Lon,Lat:  " + llFormat.format(longitude) + ", " + llFormat.format(latitude));
		}// if-show Lon,Lat
	}// displayPointInfo
}// GridViewerPanel
