/*
 * Abstract named floating-point value that can be stored in a library. Each instance starts at
 * 0.0, keeps its own name and units, and owns a DBInfo record; subclasses supply editing and
 * parsing from text.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.units.Units;

import java.awt.Window;

/**
 * Base class for named library values whose base type is a double.
 */
public abstract class DoubleValue extends DoubleType.Value implements LibraryMember
{
	static final long serialVersionUID = 1L;
	
	static final String READABLE_CLASS_NAME = "Floating Point Value";
	static final String READABLE_CLASS_NAME_PLURAL = "Floating Point Value";

	/**
	 * Per-instance database record, replaced with a new one in every clone.
	 */
	private DBInfo dbInfo;
	private String name;
	/**
	 * Units of the stored value, kept apart from any parameter type's units; null until
	 * setValueUnits is called.
	 */
	private Units valueUnits; 

	//------------------------------------------------------------------
	public DoubleValue(String name)
	{
		super(0.0);
		this.name = name;

		initDBInfo();
	}

	//-----------------------------------------------------
	public abstract DoubleValue edit( Window owner, boolean isEditable);
	  
  //-----------------------------------------------------
	public abstract DoubleValue createParameterFromText(String s) throws Exception;
  
	//-----------------------------------------------------------------
  public abstract boolean canEditValue();
  
	//-----------------------------------------------------------------
	public DBInfo getDBInfo()
	{
		return dbInfo;
	}

	//-----------------------------------------------------------------
	public Class getExtentType()
	{
		// Reports the runtime subclass, so each concrete subclass is its own extent.
		return getClass();
	}


	//-----------------------------------------------------------------
	public String getName()
	{
		return name;
	}

	//-----------------------------------------------------------------
	protected void setValueUnits(Units u)
	{
	  valueUnits = u;
	}

	//-----------------------------------------------------------------
	public Units getValueUnits()
	{
	  return valueUnits;
	}

	//-----------------------------------------------------------------
	public synchronized Object clone() throws 
	CloneNotSupportedException
	{
		// The copy gets a fresh DBInfo instead of keeping the original's, so the two do not share
		// a record.
		DoubleValue dv = (DoubleValue)super.clone();
		dv.initDBInfo();
		return dv;
	}

	//-----------------------------------------------------------------
	private void initDBInfo()
	{
		this.dbInfo = new DBInfo();
	}

	//----------------------------------------------------------------
	public void setNameFromLibrary(String newName)
	{
		// Called when the library renames the member; only the name changes.
		this.name = newName;
	}

	//------------------------------------------------------
	public LibraryMember cloneForLibrary()
	throws CloneNotSupportedException {
		// Library copies go through clone, so they also get their own DBInfo.
		return (LibraryMember)clone();
	}

}
