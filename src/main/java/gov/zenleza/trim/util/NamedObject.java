package gov.zenleza.trim.util;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;

import java.io.Serializable;

/**
 * Superclass for those object with name and description attributes.
 */


public abstract class NamedObject implements Serializable, Cloneable
{
	protected String name;
	protected String description;

	static final long serialVersionUID = 1L;

/****************************************************************************/
	/** Construct a named object with the given name: */

	public NamedObject( String name )
	{
		this.name = name;
	}

/****************************************************************************/
	/** Return a shallow clone if this object  - override if necessary */

	public Object clone(){
		Object newObject = null;
		try
		{
			// This copy is shallow, and any exception from super.clone is swallowed, so callers
			// get null rather than an exception.
			newObject = super.clone();
		} catch ( Exception e ) {}
		return newObject;
	}

/****************************************************************************/
	/** Get the text label for the object: */
	
	public final String getName()
	{
		return name;
	}

/****************************************************************************/
	/** Get the text label for the object: */
	
	public String toString()
	{
		return name;
	}

/****************************************************************************/
	/** Get the tip text for the object: */
	
	public final String getDescription()
	{
		return description;
	}
	
/****************************************************************************/
	/** Return a user-friendly identification string for the class of this object */
	
	abstract public String getReadableClassName( boolean plural );

/****************************************************************************/
	/** Set the name for the object: */
	
	public CommandResult setNameCmd( String newName )
	{
		// The inverse is built before the assignment so that it holds the old name; swapping these
		// two lines would make undo restore the new name instead.
		Command inverse = new AtomicCommand( this, "setNameCmd", name );
		name = newName;
		return new CommandResult( inverse, null, true );
	}

/****************************************************************************/
	/** Set the description for the object: */
	
	public CommandResult setDescriptionCmd( String newDescription )
	{
		// The same ordering rule as setNameCmd applies: the old description is captured before it
		// is overwritten.
		Command inverse = new AtomicCommand( this, "setDescriptionCmd", description );
		description = newDescription;
		return new CommandResult( inverse, null, true );
	}
}
