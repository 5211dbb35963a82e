package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.SimpleMapProjection;
import gov.zenleza.mims.util.AbstractGUIObservable;
import gov.zenleza.mims.util.ObjectCloner;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Grid is the base class for grid information.
 * 
 */
public abstract class Grid extends AbstractGUIObservable implements Serializable, Cloneable,
    Comparable
{
  /**
   * Undoable edit of a grid's name, description or map projection. Any other property code changes
   * nothing but is still marked executed.
   */
  public static class EditGridCmd extends Command
  {

    private Object oldArg;
    private Grid grid;
    private Object newArg;
    private int property;

    public EditGridCmd(Grid grid, int property, Object newArg)
    {
      super("Edit Grid");
      this.grid = grid;
      this.property = property;
      this.newArg = newArg;
    }

    public void execute() throws Exception
    {
      switch(property)
      {
        case NAME:
          // The old value is read at execute time, so redo captures the value current at that
          // moment before reapplying.
          oldArg = grid.getName();
          grid.setName((String)newArg);
          break;
        case DESCRIPTION:
          oldArg = grid.getDescription();
          grid.setDescription((String)newArg);
          break;
        case MAPPROJ:
          oldArg = grid.getMapProjection();
          // setMapProjection may recompute bbox from latlonBox, and undo does the same with the
          // old projection.
          grid.setMapProjection((MapProjection)newArg);
          break;
      }
      noteExecuted();
    }

    public void undo() throws Exception
    {
      switch(property)
      {
        case NAME:
          grid.setName((String)oldArg);
          break;
        case DESCRIPTION:
          grid.setDescription((String)oldArg);
          break;
        case MAPPROJ:
          grid.setMapProjection((MapProjection)oldArg);
          break;
      }
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }
  }

  /**
   * Update codes are offsets from this base, and property codes below are chained from PROPERTY.
   * Inserting a constant into a chain shifts every later value.
   */
  static final int UPDATE_CODE_BASE = 0xAF862;
  /**
   * Notifies observers that the description of the grid has changed.
   */
  public static final int DESCRIPTION_CHANGED = UPDATE_CODE_BASE + 1;
  /**
   * Notifies observers that the grid information has changed.
   */
  public static final int GRID_INFO_CHANGED = UPDATE_CODE_BASE + 2;
  /**
   * Notifies observers that the name of the grid has changed.
   */
  public static final int NAME_CHANGED = UPDATE_CODE_BASE + 3;
  /**
   * Notifies observers that the map projection of the grid has changed.
   */
  public static final int MAP_PROJ_CHANGED = UPDATE_CODE_BASE + 4;
  /**
   * Notifies observers that the rendering of the grid has changed. Usually does not change underlying
   * data.
   */
  public static final int RENDERING_CHANGED = UPDATE_CODE_BASE + 5;

  public static final String READABLE_CLASS_NAME = "Grid";
  public static final String READABLE_CLASS_NAME_PLURAL = "Grids";
  static final int PROPERTY = 0x35C5;
  /**
   * Name of the grid.
   */
  public static final int NAME = PROPERTY + 1;
  /**
   * Description of the grid.
   */
  public static final int DESCRIPTION = NAME + 1;
  /**
   * Bounding box of grid.
   */
  public static final int BOUNDINGBOX = DESCRIPTION + 1;
  /**
   * Define the values for the components of the map projection
   */
  public static final int MAPPROJ = BOUNDINGBOX + 1;
  /**
   * Number of x cells.
   */
  public static final int NX = MAPPROJ + 1;
  /**
   * Number of y cells.
   */
  public static final int NY = NX + 1;
  /**
   * Width of x cells. Units depend on grid type.
   */
  public static final int DX = NY + 1;
  /**
   * Width of y cells. Units depend on grid type.
   */
  public static final int DY = DX + 1;

  /**
   * With three integer digits, the exponent is kept a multiple of three, so 12345 formats as
   * "12.345E3".
   */
  public static final DecimalFormat numberFormatter = new DecimalFormat("##0.0#######E0");

  /**
   * Name of the grid.
   */
  protected String name = "";
  /**
   * Description for the grid.
   */
  protected String description = "";

  /**
   * Version id for serialization.
   */
  static final long serialVersionUID = 1L;
  /**
   * Bounding box of grid in projected coordinates.
   */
  protected BoundingBox bbox = null;
  /**
   * Bounding box in lat-lon coordinates.
   */
  protected BoundingBox latlonBox = null;
  /**
   * Map projection information. There is logic in setMapProjection to update the coordinates.
   */
  protected MapProjection map;
  /**
   * Flag to determine if grid should be drawn or not.
   */
  protected boolean drawGrid = false;
  /**
   * boolean if the grid is an Orthogonal grid.
   */
  protected boolean isOrthogonal;
  /**
   * Boolean if the grid is a regular grid.
   */
  protected boolean isRegular;

  /**
   * Constructor for grid.
   * 
   * @param name Name to assign to grid
   */
  public Grid(String name)
  {
    // The name is also handed to the superclass.
    super(name);
    this.name = name;
  } // Grid(String)

  /**
   * Constructor for grid.
   * 
   * @param name Name of the grid
   * @param bbox Bounding box of grid
   */
  public Grid(String name, BoundingBox bbox)
  {
    super(name);
    this.name = name;
    this.bbox = bbox;
  } // Grid(String, BoundingBox)

  /**
   * Sets the name of the Grid
   * 
   * @param name The name of the Grid.
   */
  public void setName(String name)
  {
    this.name = name;
    notifyObservers(NAME_CHANGED, this);
  } // setName(String)

  /**
   * Gets the name of the Grid.
   * 
   * @return The name of the grid.
   */
  public String getName()
  {
    return name;
  } // getName();

  /**
   * Sets the description of the Grid
   * 
   * @param description String representing description of Grid
   */
  public void setDescription(String description)
  {
    this.description = description;
    notifyObservers(DESCRIPTION_CHANGED, this);
  } // setDescription(String)

  /**
   * Gets description of Grid
   * 
   * @return The description of the grid.
   */
  public String getDescription()
  {
    return description;
  } // getDescription()

  /**
   * Sets the bounding box of the grid. If it is set in lat-lon coordinates, the projected coordinates are calculated now and stored.
   * If it is set in projected coordinates, the lat-lon coordinates are calculated now and stored, unless the map projection is a
   * SimpleMapProjection. If full points are not provided (just the lower left corner), only the points provided will be used.
   * 
   * @param bbox the bounding box for this grid
   * @throws Exception if error occurs during projection
   */
  public void setBbox(BoundingBox bbox) throws Exception
  {
    Point ll, ur;
    // map must be set first. Comparing the lower left's units with the projection units decides
    // whether the box is treated as projected or lat-lon.
    if (bbox.getUpperRight() == null)
    {
      // only lower left provided
      ll = (Point)bbox.getLowerLeft().clone();
      if (ll.getUnits() == map.getProjectionUnits())
      {
        this.bbox = bbox;
        map.projectionToLatLon(ll.getX(), ll.getY(), ll);
        this.latlonBox = new BoundingBox(ll, null);
      }
      else
      {
        this.latlonBox = bbox;
        // latLonToProjection takes y (latitude) before x, unlike projectionToLatLon.
        map.latLonToProjection(ll.getY(), ll.getX(), ll);
        this.bbox = new BoundingBox(ll, null);
      }
    }
    else
    {
      ll = (Point)bbox.getLowerLeft().clone();
      ur = (Point)bbox.getUpperRight().clone();
      if (ll.getUnits() == map.getProjectionUnits())
      {
        this.bbox = bbox; // need to know if they are in metres or km
        // No lat-lon is derived here, and any earlier latlonBox is cleared.
        if (map instanceof SimpleMapProjection)
        {
          this.latlonBox = null;
          return;
        }
        map.projectionToLatLon(ll.getX(), ll.getY(), ll);
        map.projectionToLatLon(ur.getX(), ur.getY(), ur);
        this.latlonBox = new BoundingBox(ll, ur);
      }
      else
      {
        if (map instanceof SimpleMapProjection)
        { // lat-lon provided but projection not available
          // A SimpleMapProjection cannot turn lat-lon into projected coordinates, so lat-lon input
          // is rejected.
          throw new IllegalArgumentException(
              "Bounding box must be provided in projected units if JLoox is not available");
        }
        this.latlonBox = bbox;
        map.latLonToProjection(ll.getY(), ll.getX(), ll);
        map.latLonToProjection(ur.getY(), ur.getX(), ur);
        this.bbox = new BoundingBox(ll, ur);
      }
    }
  } // setBbox(BoundingBox)

  /**
   * Return the bounding box of the grid.
   * 
   * @param proj True if projected coordinates are wanted, false for lat-lon
   * @return BoundingBox object representing bounding box of grid or null if no values stored and they cant be calculated
   */
  public BoundingBox getBbox(boolean proj)
  {
    // Projected coordinates are returned as stored, and may be null.
    if (proj) return bbox;
    if (latlonBox != null) return latlonBox;
    if (bbox != null)
    { // populate and return
      // Lat-lon is computed once from bbox and cached. This needs map and both corners of bbox to
      // be set.
      Point ll = new Point();
      Point ur = new Point();
      map.projectionToLatLon(bbox.getLowerLeft().getX(), bbox.getLowerLeft().getY(), ll);
      map.projectionToLatLon(bbox.getUpperRight().getX(), bbox.getUpperRight().getY(), ur);
      try
      {
        // If the two corners come back with different units, latlonBox stays null and null is
        // returned.
        this.latlonBox = new BoundingBox(ll, ur);
      }
      catch (Exception e)
      {
      }
      return latlonBox;
    }
    return null;
  } // getBbox()

  /**
   * Sets the map projection on the Grid
   * 
   * @param map MapProjection information for Grid
   * @throws Exception
   */
  public void setMapProjection(MapProjection map) throws Exception
  {
    // The new projection is stored before recomputing. A missing upper right corner stays missing.
    this.map = map;
    if (latlonBox != null)
    {
      // need to get the other projection
      Point ll = (Point)latlonBox.getLowerLeft().clone();
      Point ur = latlonBox.getUpperRight() == null ? null : (Point)latlonBox.getUpperRight().clone();

      this.map.latLonToProjection(ll.getY(), ll.getX(), ll);
      if (ur != null)
        this.map.latLonToProjection(ur.getY(), ur.getX(), ur);
      this.bbox = new BoundingBox(ll, ur);
    }
  } // setMapProjection(MapProjection)

  /**
   * Returns the map projection information from the Grid
   * 
   * @return MapProjection information for Grid
   */
  public MapProjection getMapProjection()
  {
    return map;
  } // getMapProjection()

  public String getReadableClassName(boolean plural)
  {
    if (plural)
      return READABLE_CLASS_NAME_PLURAL;
    return READABLE_CLASS_NAME;
  }

  /**
   * Determines if the Grid is Orthogonal.
   * 
   * @return true if if is an orthogonal grid, false if its irregular coordinate spacing.
   */
  public boolean isOrthogonal()
  {
    return isOrthogonal;
  } // isOrthogonal()

  /**
   * Determines if the grid is regular.
   * 
   * @return true if its regular grid coordinates.
   */
  public boolean isRegular()
  {
    return isRegular;
  } // isRegular()

  /**
   * As super class implementation may not actually make a deep copy and this class is simple we use the ObjectCloner class to clone if for
   * us.
   * 
   * @see java.lang.Object#clone()
   */
  public synchronized Object clone() throws CloneNotSupportedException
  {
    try
    {
      Grid gCopy = (Grid)ObjectCloner.deepCopy(this);
      // Only the description is replaced by a fresh String. The name is left as the copy made it.
      gCopy.description = new String(this.description);
      return gCopy;
    }
    catch (Exception e)
    {
      throw new CloneNotSupportedException(e.toString());
    }
  } // clone()

  /**
   * Exports the grid into a specified format.
   * 
   * @param exportFormat The format that the user wants to export the grid to.
   * @return Returns files that were exported.
   * @throws Exception Thrown if error occured during exportation.
   */
  public abstract String export(int exportFormat) throws Exception;

  /**
   * Indicate the object contains all the information necessary.
   * 
   * @return true if all necessary fields have non-null values
   */
  public abstract boolean isComplete();

  public void setDrawGrid(boolean doDraw)
  {
    boolean changed = doDraw != drawGrid;
    drawGrid = doDraw;
    // Observers are told only when the flag actually flips.
    if (changed) notifyObservers(GRID_INFO_CHANGED, this);
  }

  public void toggleVisible()
  {
    setDrawGrid(!drawGrid);
  }

  public boolean doDrawGrid()
  {
    return drawGrid;
  }


  public int compareTo(Grid o)
  {
    // Orders by name ignoring case, so "alpha" and "ALPHA" compare equal.
    return name.compareToIgnoreCase(o.getName());
  }
} // Grid
