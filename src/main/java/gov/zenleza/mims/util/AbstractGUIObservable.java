/*
 * Base for named, described objects that announce changes to GUIObservers. Every setter calls
 * notifyObservers, which does one of three things: records the code only, calls every observer
 * directly on the event dispatch thread, or reposts itself there. lastUpdateCode and
 * lastUpdateArgument hold the latest code passed in. ignoreUpdates and propogateUpdates bracket
 * changes that should go unannounced. Observers are transient, so neither serialization nor clone
 * carries them over, and names are ordered by a shared locale collator.
 */
package gov.zenleza.mims.util;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class AbstractGUIObservable implements GUIObservable, Serializable, Cloneable
	{
		static final long serialVersionUID = 1;
		private String name;
		protected String description=null;
		/**
		 * Created on the first addObserver. Null means no observer has ever been added, which
		 * notifyObservers treats like an empty list.
		 */
		private transient LinkedList observers=null;
		private transient int ignoreUpdateRequestCt = 0;
		/**
		 * SECONDARY strength ignores case but not accents, so compareTo puts "abc" and "ABC"
		 * level.
		 */
		private static final Collator nameCollator = Collator.getInstance();
		static { nameCollator.setStrength(Collator .SECONDARY); }
		private transient int lastUpdateCode;
		private transient Object lastUpdateArgument;

	public AbstractGUIObservable(String name)
		{
			// A null name fails here. Because observers is still null, this notification only
			// records code -1.
			setName(name.intern());
			description = "";
		}

	public void notifyObservers(final int updateCode) { notifyObservers(updateCode, null); }
	public synchronized void notifyObservers(final int updateCode, final Object arg)
		{
			// While there are no observers or updates are being ignored, only the last code and
			// argument are recorded. Nothing is queued or replayed when observers arrive or
			// updates resume.
			if(observers == null || ignoreUpdateRequestCt != 0)
			{	lastUpdateCode = updateCode;
				lastUpdateArgument = arg;
				return;
			}
			// Observers run synchronously here, while this object's lock is held.
			if( EventQueue.isDispatchThread() )
			{
				// Iterate over a copy so an observer can add or remove observers from inside
				// update().
				final Iterator iterator = new ArrayList(observers).iterator();
				while(iterator.hasNext())
				{	final GUIObserver observer = (GUIObserver)iterator.next();
					observer.update(this, updateCode, arg);
				}
			}
			else
			{	final GUIObservable observable = this; 
				// Off the dispatch thread, this call reposts itself, and lastUpdateCode is set
				// below before any observer has run.
				final int updateCodeFinal = updateCode;
				final Object argFinal = arg;
				// observers are always notified on the event dispatch thread
				EventQueue.invokeLater(new Runnable()
				{	public void run()	{ notifyObservers(updateCodeFinal, argFinal); }	});
			}
			// Runs on both branches. On the repost branch, the reposted call records the same code
			// again after its observers have run.
			lastUpdateCode = updateCode;
			lastUpdateArgument = arg;
		}

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{	in.defaultReadObject();
			// Transient fields come back as defaults, so a deserialized object starts with no
			// observers and with updates enabled.
			observers = null;
			ignoreUpdateRequestCt = 0;
		}

	public synchronized void addObserver(GUIObserver observer)
		{
			if(observers == null)
				observers = new LinkedList();
			// A second add of an observer equal to one already present is ignored, so each
			// observer is called once per notification.
			if( observers.contains(observer) )
				return;
			observers.add(observer);
		}

	public synchronized void removeObserver(GUIObserver observer)
		{
			// Removing from an object that never had observers does nothing.
			if(observers == null) return;
			observers.remove(observer);
		}

	public synchronized void removeAllObservers()
		{
			if(observers == null) return;
			observers.clear();
		}

	public synchronized int getObserverCount()
		{	return (observers==null) ? 0 : observers.size();	}

	public void noteObserverGone(GUIObserver observer)
		{	removeObserver(observer);	}

	public Object clone() throws CloneNotSupportedException
		{
			AbstractGUIObservable newObject = (AbstractGUIObservable)super.clone();
			// super.clone() copies fields shallowly; the copy starts with no observers rather than
			// sharing this list.
			newObject.observers = null;
			return newObject;
		}

	public String getName() { return name; }
	public String toString() { return getName(); }
	public String getDescription() { return description; }

	public void setName(String newName)
		{
			name = newName;
			notifyObservers( NAME_CHANGED );
		}

	public void setDescription(String newDescription)
		{
			description = newDescription;
			notifyObservers( DESCRIPTION_CHANGED );
		}

	/**
	 * Calls must be paired with propogateUpdates(); any nonzero count, either sign, suppresses
	 * notification.
	 */
	public void ignoreUpdates()		{ ignoreUpdateRequestCt++; }
	public void propogateUpdates()	{ ignoreUpdateRequestCt--; }

	/**
	 * obj is cast to GUIObservable, so any other object throws ClassCastException.
	 */
	public int compareTo(Object obj)
		{
			GUIObservable other = (GUIObservable)obj;
			return nameCollator.compare(getName(), other.getName());
		}

	public String getClassAndName()
		{
			// String.valueOf writes a null readable class name as "null".
			return new StringBuffer(String.valueOf(getReadableClassName(false))).append(" ")
					.append(getName()).toString();
		}

	/**
	 * Searches the observers in the order they were added and returns the first that is an
	 * instance of searchClass, or null.
	 */
	protected GUIObserver findFirstInstance(Class searchClass)
		{
			if(observers == null) return null;
			for(Iterator iterator = observers.iterator(); iterator.hasNext(); )
			{
				Object obj = iterator.next();
				if(searchClass.isInstance(obj))
					return (GUIObserver)obj;
			}
			return null;
		}

	public int getLastUpdateCode() { return lastUpdateCode; }
	public Object getLastUpdateArgument() { return lastUpdateArgument; }
}
