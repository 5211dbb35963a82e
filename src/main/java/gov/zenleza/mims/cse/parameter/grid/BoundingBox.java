package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.util.ObjectCloner;

import java.io.Serializable;

/**
 * A singular Bounding box where coordinates, lowerLeft (x,y)
 * and upright (x,y) are set.  Each coordinate is a Point.  Each
 * point has a x & y direction and units.
 */
public class BoundingBox implements Serializable, Cloneable
{
	
	private Point lowerLeft = null;
	private Point upperRight = null;
	private Point upperLeft = null;
	private Point lowerRight = null;
	private boolean isCartesian;
	/**
		 * version id for serialization
		 */
		static final long serialVersionUID = 1L;
	/**
	 * Constructor for a BoundingBox
	 */
	public BoundingBox()
	{
	}

	
	/**
	 * Allow for grid to be drawn from lower left cornor
	 * to upper right cornor
	 * @param lowerLeft Point object associated with corner
	 * @param upperRight Point object associated with corner
	 * @throws Exception thrown if lowerleft and upperright points dont have same units
	 */
	public BoundingBox(Point lowerLeft, Point upperRight)
	throws Exception
   {
		this.lowerLeft = lowerLeft;
    this.upperRight = upperRight;
    
    // With no upper right, only the lower left is kept. The derived corners stay null and no unit
    // check is made. lowerLeft must be non-null here.
    if (upperRight == null)
      {
        // only the lower left corner is known
        this.isCartesian = lowerLeft.IsCartesian();
        return;
      }

    // Both corners must share units, or the constructor throws.
    if (lowerLeft.getUnits() == upperRight.getUnits())
      {
		  	// The cartesian flag is taken from the lower left corner only.
		  	this.isCartesian = lowerLeft.IsCartesian();

        // Set upper left
        this.upperLeft = new Point();
        this.upperLeft.setUnits(lowerLeft.getUnits());
        this.upperLeft.setX(lowerLeft.getX());
        this.upperLeft.setY(upperRight.getY());

        // Set lower right
        this.lowerRight = new Point();
        this.lowerRight.setUnits(lowerLeft.getUnits());
        this.lowerRight.setX(upperRight.getX());
        this.lowerRight.setY(lowerLeft.getY());
      }
    else
      {
        throw new Exception("The given points dont have the same units");
      }
   } 

	/**
	 * @return Returns the lowerLeft.
	 */
	public Point getLowerLeft() {
		return lowerLeft;
	}
	/**
	 * @param lowerLeft The lowerLeft to set.
	 */
	public void setLowerLeft(Point lowerLeft) {
		// Only this corner changes. The derived corners and the cartesian flag keep their earlier
		// values.
		this.lowerLeft = lowerLeft;
	}
	/**
	 * @return Returns the upperRight.
	 */
	public Point getUpperRight() {
		return upperRight;
	}
	/**
	 * @param upperRight The upperRight to set.
	 */
	public void setUpperRight(Point upperRight) {
		this.upperRight = upperRight;
	}
  /**
   * Method to determine if this bounding box
   * is in cartesian coordinates.
   * @return true if the bounding box is in 
   * Cartesian coordinates or false if it is 
   * spherical coordinates
   */
  public boolean isCartesian()
  {
    return isCartesian;
  } // isCartesian()
  
	/**
   * As super class implementation may not actually make a deep copy and this class is simple we use the ObjectCloner class to clone if for us.
   * @see java.lang.Object#clone()
   */
  public synchronized Object clone() throws CloneNotSupportedException
  {
    try
    {
      return (BoundingBox) ObjectCloner.deepCopy(this);
    }
    catch (Exception e)
    {
      // Any failure during the copy is reported with the cause's text.
      throw new CloneNotSupportedException(e.toString());
    }
  }//clone
  public String toString()
  {
  	// A null corner, for example after the no-arg constructor or with a lower-left-only box,
  	// is shown as "null".
  	return "LowerLeft: " + getLowerLeft() + " UpperRight: " + getUpperRight();
  }
}
