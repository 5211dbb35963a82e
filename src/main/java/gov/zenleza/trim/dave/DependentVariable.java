package gov.zenleza.trim.dave;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

/**
 * Available values and units are keyed by Integer position in the array constructors. The
 * database-built form keys them by ID string.
 */
public class DependentVariable extends DataDimension
{
	public static final String COLUMN = "Column";
	public static final String TABLE = "Table";
	private String[] locations = null;
	private String location = null;
	private DaveHashMap availMap = null;
	private DaveHashMap unitMap = null;
	private String description = null;

	// For the DCSD use
	private String nameLocation = null;
	private String idLocation = null;

	public DependentVariable(String dbName, String name)
	{
		super(dbName, name);
	}

	public DependentVariable( String dbName, String name, String[] availValues, String[] locations, String[] units	)
	{
		super(dbName, name);
		this.availMap = new DaveHashMap(this.getName());
		this.unitMap = new DaveHashMap(this.getName());
		for (int i = 0; i < availValues.length; i++)
		{
			availMap.put(new Integer(i), availValues[i]);
			// The units array may be shorter than availValues. Values past its end get no unit,
			// and getUnits returns null for them.
			if (units.length > i)
			{
				unitMap.put(new Integer(i), units[i]);				
			}
		}
		// locations runs parallel to availValues by index; getLocation depends on this.
		this.locations = locations;
	}
	
	public DependentVariable(String dbName, String name, String[] availValues, String[] locations, String[] units, String description)
	{
		super(dbName, name);
		this.availMap = new DaveHashMap(this.getName());
		this.unitMap = new DaveHashMap(this.getName());
		for (int i = 0; i < availValues.length; i++)
		{
			availMap.put(new Integer(i), availValues[i]);
			if (units.length > i)
			{
				unitMap.put(new Integer(i), units[i]);				
			}
		}
		this.locations = locations;
		this.description = description;
	}

	public DependentVariable(String dbName, String name, 
													String[] availValues, String location, String[] units)
	{
		super(dbName, name);
		this.dbName = dbName;
		this.availMap = new DaveHashMap(this.getName());
		this.unitMap = new DaveHashMap(this.getName());
		for (int i = 0; i < availValues.length; i++)
		{
			availMap.put(new Integer(i), availValues[i]);
			if (units.length > i)
			{
				unitMap.put(new Integer(i), units[i]);
			}
		}
		this.location = location;
	}

	// Construct for the DCSD use
	public DependentVariable(String dbName, String name, String valueLocation, 
	                                                    String nameLocation, String idLocation, String[] units) throws Exception
  {
    super(dbName, name); 
    this.availMap = new DaveHashMap( this.getName() ); 
    this.nameLocation = nameLocation;
    this.idLocation = idLocation;
    this.unitMap = new DaveHashMap( this.getName() );
    for (int i = 0; i < units.length; i++)
    {
      unitMap.put(new Integer(i), units[i]);
    }
    // Needs availMap, unitMap, nameLocation and idLocation set before it runs.
    setAvailValues();
    this.location = valueLocation;
  }

	public DaveHashMap getAvailValues()
	{
		return this.availMap;
	}

	public int getNumberOfAvailableValues()
	{
		return this.availMap.size();
	}

	public String getLocation(String value, String type) throws Exception
	{
		String reqLoc = null;
		if (this.location == null)
		{
			// This branch runs only when no single location is set, so the keys are Integer
			// positions. If the value is not found, index stays -1 and the array access throws.
			int index = -1;
			Object key = null;
			Iterator keySet = availMap.keySet().iterator();
			while (keySet.hasNext() && index < 0)
			{
				key = keySet.next();
				if (value.equals(availMap.get(key)))
				{
					index = ((Integer) key).intValue();
				}
			}
			reqLoc = this.locations[index];
		}
		else
		{
			reqLoc = this.location;
		}
		if (type.equals(this.TABLE))
		{
			// Locations take the form "table.column", so "T.C" gives "T". A location with no dot
			// makes substring throw.
			return reqLoc.substring(0, reqLoc.indexOf('.'));
		}
		return reqLoc;
	}
	

	public String getUnits()
	{
		String selValue = getSelectValues().values().iterator().next().toString();
		Iterator keys = this.getSelectValues().keySet().iterator();
		Object key = null;
		// Finds the key whose selected value matches the first selected value; unitMap uses the
		// same keys.
		do
		{
			if (!keys.hasNext())
			{
				return null;
			}
			key = keys.next();
		}
		while (!selValue.equals(this.getSelectValues().get(key)));
		try
		{
			return this.unitMap.get(key).toString();
		}
		catch(NullPointerException e)
		{
			// Reached when unitMap has no entry for the key.
			System.err.println("Could not get units for variable " + this.getName());
		}
		return null;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getSelectedValue()
	{
    try
    {
      return getSelectValues().values().iterator().next().toString();
    }
    catch(NullPointerException npe)
    {
      return null;
    }
	}

	// Build the availMap from the database for the DCSD use.
	// nameLocation - the column name and the table name of the values, whereas
	// idLocation - the column name and the table name of the IDs
	public void setAvailValues() throws Exception
  {
    Connection connection = DBManager.openConnection(this.dbName);
    Statement statement = connection.createStatement();
    // With nameLocation "T.NAME" and idLocation "T.ID" this gives "SELECT T.NAME, T.ID from T".
    // Both columns must be in the table named by nameLocation.
    String queryString = "SELECT " + this.nameLocation + ", " + this.idLocation + " from " +
                                      this.nameLocation.substring( 0, this.nameLocation.indexOf(".") );
    System.out.println(queryString);
    ResultSet rs = statement.executeQuery(queryString);
    int row = 0;
    while( rs.next() )
    {
      // Read the values by column name rather than by column index.
      this.availMap.put( rs.getString( this.idLocation ), rs.getString( this.nameLocation ) );
      // The units run parallel to the rows; each moves to its row's ID, the key getUnits looks up.
      Object unit = this.unitMap.remove( new Integer( row++ ) );
      if (unit != null)
      {
        this.unitMap.put( rs.getString( this.idLocation ), unit );
      }
      System.out.println(">>>idLoaction:" + idLocation + ";nameLocation:" + nameLocation);
    }
    rs.close();
  }

	public boolean hasConditions()
	{
		if (this.nameLocation != null && this.idLocation != null)
		{
			return true;
		}
		return false;
	}

	// For the DCSD use
	// Get the ID column from the id location
	public String getIDColumn()
	{
	    // "T.ID" gives "ID".
	    return this.idLocation.substring( this.idLocation.indexOf(".") + 1 );
	}

}
