package gov.zenleza.trim.util;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.RootObject;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.JInternalFrame;

/**
 * The GUIObservable is the class from which objects in a set of GUIs 
 * inherit (for use with GUIObservers).
 * <br>Based on Observable from java.util
 */

public abstract class GUIObservable implements Serializable, Cloneable {

		protected String name;
		protected String description = null;

    /**
     * This field is not serialized. It stays null until the first addObserver and is reset to null
     * after deserialization and in clone, so every reader checks for null.
     */
    protected transient DList observers = null;
    protected transient boolean changed = false;

    private transient boolean ignoreUpdates = false;

    public static final int NAME_CHANGED = -1;
    public static final int DESCRIPTION_CHANGED = -2;
    public static final int OBJECT_CHANGED = -10;
    public static final int OBJECT_DELETED = -3;


    /**
     * This holds the case-insensitive hash of name. It must be refreshed whenever name changes and
     * after deserialization, where transient fields come back as 0.
     */
    private transient int hashCache;


	   static final long serialVersionUID = 1L;

	   public static BufferedWriter logFile = null;

    public GUIObservable(String name) {
    		if (name == null)
    			throw new IllegalArgumentException("Name given for GUIObservable is null");

      // The name is interned and stored through setName, so the hash cache is filled at
      // construction.
      setName(name.intern());
      description = "";
    }

	public int hashCode() {
		return hashCache;
	}

	private void setHashCache() {
		hashCache =CaseInsensitiveString.hashCode(name);
	}

    /**
     * Notifies all observers of this <tt>GUIObservable</tt>, passing
     * the given update code and this object as the argument.
     *
     * @see     gov.zenleza.trim.util.GUIObserver#update(int, Object)
     */

    public void notifyObservers(int updateCode) {
        notifyObservers(updateCode, this);
    }

    public void notifyObservers(int updateCode, Object arg) {
    	
    		if (observers == null) 
    			return;
    		
    		// copy observers to avoid synchronization problems...
    		// the GUIObservable is responsible for removing its observers...
    	
       	DList dupe = new DList();

    	    // The list is copied under the lock and walked outside it. An observer may therefore
    	    // add or remove observers, itself included, from inside update without disturbing this
    	    // loop, and no callback runs while this object's lock is held.
    	    synchronized (this) {
       		dupe.copy (observers);
       	}

			for (Enumeration e = dupe.elements(); e.hasMoreElements();) {
				GUIObserver observer = (GUIObserver) e.nextElement();
				observer.update(updateCode, arg);
			}

    }

    /**
     * Adds an observer to the set of observers for this object, provided 
     * that it is not the same as some observer already in the set. 
     * The order in which notifications will be delivered to multiple 
     * observers is not specified.
     */
    public synchronized void addObserver(GUIObserver observer) {
    	if (observers == null)
    		observers = new DList();

		// Adding an observer that is already present does nothing.
		if (!observers.contains(observer))
			observers.add(observer);
    }

    /**
     * Deletes an observer from the set of observers of this object.
     */
    public synchronized void removeObserver(GUIObserver observer) {
    	if (observers == null)
    		return;

		observers.remove(observer);
    }

    /**
     * Clears the observer list so that this object no longer has any observers.
     */
    public synchronized void removeAllObservers() {
    	if (observers == null)
    		return;

		if (!observers.isEmpty()) {
			GUIObserver observer = (GUIObserver)observers.front();
			// Observers are removed one at a time from the front. The loop ends when front() gives
			// null for the emptied list.
			while (observer != null) {
				removeObserver(observer);
				observer = (GUIObserver) observers.front();
			}
		}
    }
    
    /**
     * Returns the number of observers of this <tt>GUIObservable</tt> object.
     *
     * @return  the number of observers of this object.
     */
    public synchronized int getObserverCt() {
    	if (observers == null)
    		return 0;

		return observers.size();
    }
    
    /**
     * Handler method should be called whenever an observer is determined
     * to be GONE. The GUIObserver is removed.
     * 
     * WARNING: This should ONLY be called when the observer is certainly 
     * being destroyed!!!
     * 
     *  @param observer The observer concerned 
     */
    
    public void noteObserverGone(GUIObserver observer) {
    		removeObserver(observer);
    }
    
    public Object clone() throws CloneNotSupportedException {
			GUIObservable newObject = (GUIObservable) super.clone();
			// This is a shallow copy: the clone shares the name and description references but
			// starts with no observers, so GUIs of the original hear nothing about the copy.
			newObject.observers = null;
			return newObject;		
    }
    
    /**
     * Every element must be a GUIObservable. When oldToNew is non-null, it receives
     * original-to-clone pairs so callers can repoint references among the cloned objects.
     */
    public DList deepCloneList(DList list, HashMap oldToNew) throws CloneNotSupportedException {
    	
    	DList newList = new DList();
    	
    	for(int i = 0; i < list.size(); i++) {
    		
    		GUIObservable thisObject = (GUIObservable) list.at(i);
    		GUIObservable newObject = (GUIObservable) thisObject.clone();

    		newList.add(newObject);

    		if( oldToNew != null )
    			oldToNew.add(thisObject, newObject);
    	}
    	
    	return newList;
    	
    }
    
/**
 *  Finds an observer whose class name matches the given name, ignoring case.
 * @param observerClassName the observer class name
 * @return an observer that takes this role or null
 */
        public GUIObserver findObserver(String observerClassName) {
                
       		if (observers == null) 
       			return null;

       		DListIterator i = observers.begin();
            GUIObserver observer = null;
            while (!i.atEnd()){
                String thisClassName = ((GUIObserver) i.get()).getClass().getName();
                // The match is on the full class name, ignoring case, and the first matching
                // observer wins.
                if (thisClassName.equalsIgnoreCase(observerClassName)){
                    observer = (GUIObserver)i.get();
                    break;
                } 
                i.advance();
            }
            return observer;
        }
    
    public void showGUI(RootObject rootObject) {

    	// An existing primary GUI is reused only if primaryGUIClassName gives the full class name
    	// of what createGUI returns; otherwise each call opens a new frame. The observer must be a
    	// Component.
    	GUIObserver observer = findObserver(primaryGUIClassName());

    	if (observer != null) {

    		MainGUI.moveToFront((Component) observer);

    	} else {

    		observer = createGUI(rootObject);

    		if (observer != null) {
    			addObserver(observer);
    			MainGUI.addDesktopComponent((Component)observer);

    				// Make the child frame visible
    				if (observer instanceof JInternalFrame)
    					((JInternalFrame)observer).setVisible(true);

    		} else {
				DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "showGUI: createGUI failed");
			}

    	} // end else...

    } // end showGUI

    public void showDescGUI(RootObject rootObject) {

    	GUIObserver observer = findObserver("gov.zenleza.trim.util.DescriptionGUI");

    	if (observer != null) {

    		MainGUI.moveToFront((Component) observer);

    	} else {

    		observer = createDescGUI(rootObject);

    		if (observer != null) {

    			addObserver(observer);
    			MainGUI.addDesktopComponent((Component)observer);

    		} else {
				DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "showDescGUI: createDescGUI failed");
    		}

    	} // end else...

    } // end showDescGUI
	

	public GUIObserver createGUI(RootObject rootObject) {
			// should never see this: must override createGUI() to produce a viable GUIObserver
		DebugHelper.debugAssert(false, "Cannot create a GUI for " + this);
		return null;
	};
	
	public GUIObserver createDescGUI(RootObject rootObject) {

		DescriptionGUI newGUI = new DescriptionGUI(this, rootObject);
		// The new GUI is registered only after this method returns, so it does not receive this
		// notification; existing observers do.
		notifyObservers(DESCRIPTION_CHANGED);

		return newGUI;

	}
	
	public void closePrimaryGUI() {

		GUIObserver observer = findObserver(primaryGUIClassName());

		if (observer != null) {

			// setClosed(true) can be vetoed with PropertyVetoException. The exception is
			// swallowed, dispose is skipped and the frame stays open.
			try {
				((JInternalFrame)observer).setClosed(true);
				((JInternalFrame)observer).dispose();
				
			} catch (Exception e) {}

		}

	}

	public final String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public abstract String getReadableClassName(boolean caps);

	public abstract String primaryGUIClassName();
    
	public CommandResult setNameCmd(String newName) {
		
		// The inverse captures the old name before it is replaced, so undoing runs setNameCmd with
		// that name.
		Command inverse = new AtomicCommand(this, "setNameCmd", name);
		setName(newName);
		changed = true;
		notifyObservers(NAME_CHANGED);
	
		return new CommandResult(inverse, null, true);
	
	}

	/**
	 * Every name change must pass through here to keep hashCache in step with name.
	 */
	private void setName(String newName) {
	
		name = newName;
		setHashCache();
		
	}

	public CommandResult setDescriptionCmd(String newDescription) {

		Command inverse = new AtomicCommand(this, "setDescriptionCmd", description);
	
		// A null description leaves the text unchanged and sends no notification. The result then
		// reports whatever the changed flag already held.
		if (newDescription != null) {
			
			description = newDescription.trim();
			changed = true;
			notifyObservers(DESCRIPTION_CHANGED);
		
		}

		return new CommandResult(inverse, null, changed);
	
	}

	public void setChanged(boolean wasChanged) {
		changed = wasChanged;
	}
	
	public boolean getChanged() {
		return changed;
	}
	
	public void export(Exporter exporter, boolean exportChildren) throws Exception {
       	throw new TRIMException("Export method was not defined for objects of class \n" 
				+ this.getClass().getName());
    }

	/**
	 * Each character that is not a letter or digit becomes '_'; for example, "Air Model-2" gives
	 * "Air_Model_2". The buffer is made only on the first replacement, and a name that needs none
	 * is returned as is.
	 */
	public String getFileName() {
		char c;
		StringBuffer newName = null;

		for (int i = 0; i < name.length(); i++) {
			c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) || c == '$') {
				if (newName == null) {
					newName = new StringBuffer(name.length());
					
					for (int j = 0; j < i; j++)
                        newName.append(name.charAt(j));
                        
				}

                newName.append('_');

            } else if (newName != null)
                newName.append(c);
		}

        if (newName == null)
            return name;

        return newName.toString();
	}

    public boolean ignoreUpdates() {
        return ignoreUpdates;
    }
    
    protected void setIgnoreUpdates(boolean newValue) {
        ignoreUpdates = newValue;
    }

 private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

 	// The log file is shared by all instances and opened on the first read or write. FileWriter
 	// without append replaces any earlier TRIMlog.txt.
 	if (GUIObservable.logFile == null) {

 			GUIObservable.logFile =
 					new BufferedWriter(new FileWriter( new File(Main.getTRIMPath(), "TRIMlog.txt") ));
 	}

		// defaultReadObject must come first, because getName and setHashCache below need the
		// restored name.
		in.defaultReadObject();

		GUIObservable.logFile.write("reading " + getClass().toString() + " " + getName());
		GUIObservable.logFile.newLine();

		observers = null;
		setHashCache();

 }

 private void writeObject(ObjectOutputStream out) throws IOException, ClassNotFoundException {

 	if (GUIObservable.logFile == null) {

 			GUIObservable.logFile =
 					new BufferedWriter(new FileWriter( new File(Main.getTRIMPath(), "TRIMlog.txt") ));
 	}

 		out.defaultWriteObject();

 		GUIObservable.logFile.write("writing " + getClass().toString() + " " + getName());
 		GUIObservable.logFile.newLine();

	}

}
