/*
 * Grid whose extent is counted in cells along X and Y, each defaulting to 1, and flagged
 * orthogonal by both constructors. The setters refuse zero with an exception but store any other
 * value, negatives included. The grid always reports itself complete and export always throws, so
 * it cannot be written out in any format.
 */
package gov.zenleza.mims.cse.parameter.grid;



public class OrthogonalGrid extends Grid
{
    
    static final long serialVersionUID = 1L;
  
    public static final String READABLE_CLASS_NAME = "Orthogonal Grid";
    public static final String READABLE_CLASS_NAME_PLURAL = "Orthogonal Grids";
    
    protected int noX=1;
    protected int noY=1;
    
    public OrthogonalGrid(String title)
    {
        super(title);
        isOrthogonal=true;
    }
    
    public OrthogonalGrid(String title, BoundingBox box)
    {
        super(title, box);
        isOrthogonal=true;
    }

    public void setNoX(int set) throws Exception
  {
        if(set!=0)
        {
        noX=set;
        }
        else
        {
          throw new Exception("Number of cells cannot be 0"); 
        }
  }
    
    public int getNoX()
  {
      return noX;
  }

    public void setNoY(int set) throws Exception
  {
        if(set!=0)
        {
        noY=set;
        }
        else
        {
          throw new Exception("Number of cells cannot be 0"); 
        }
  }
    
    public int getNoY()
  {
      return noY;
  }
    

    public boolean isComplete()
    {
        return true;
    }
    
	public String export(int formatType) throws Exception
	{
		throw new Exception("Don't know how to export an orthogonal grid");
	}
	
	/**
	 * Gives the display name, plural or singular.
	 */
	public String getReadableClassName(boolean plural)
    {
        if (plural) return READABLE_CLASS_NAME_PLURAL;
        else return READABLE_CLASS_NAME;
    }    
}
