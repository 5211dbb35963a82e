/*
 * Base for named observable graph objects that hold an optional location. getLocation and cloning
 * hand out copies of the stored point. Every setLocation call, including one that clears the
 * location, notifies observers with a fixed event code.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.db.DBPoint;
import gov.zenleza.mims.util.AbstractGUIObservable;

import java.awt.Image;
import java.awt.Point;
import java.io.Serializable;

public abstract class AbstractGraphObservable extends AbstractGUIObservable
	implements Serializable, Cloneable, GraphObservable
{
	static final long serialVersionUID = 1L;

	protected DBPoint location = null;

	protected AbstractGraphObservable(String name)
	{
		super(name);
	}

	public DBPoint getLocation()
	{
		return location == null ? null : (DBPoint)location.clone();
	}

	public void setLocation(Point newLoc)
	{
		if (newLoc == null)
		{
			location = null;
		}
		else if (location == null)
		{
			location = new DBPoint(newLoc);
		}
		else
		{
			location.setLocation(newLoc);
		}
		notifyObservers(7180101);
	}

	public Image getIcon()
	{
		return null;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return clone(null);
	}

	/**
	 * The argument is ignored. The location is copied so that moving the clone never moves the
	 * original.
	 */
	public Object clone(Object o) throws CloneNotSupportedException
	{
		AbstractGraphObservable cloned = (AbstractGraphObservable)super.clone();
		cloned.location = this.location == null ? null : (DBPoint)this.location.clone();
		return cloned;
	}
}
