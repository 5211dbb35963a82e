package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.db.DBPoint;
import gov.zenleza.mims.util.GUIObservable;

import java.awt.Image;
import java.awt.Point;

/**
 * This class is an observable capable of notifying itself when its home in a map changes.
 *
 *
 */
public interface GraphObservable extends GUIObservable
{
	/**
	 * The base code used to identify the updates for GraphObservable. It is set at 7180100.
	 */
	public static final int UPDATE_CODE_BASE = 7180100;

	/**
	 * Update code that indicates that the location of this GraphObservable has changed. It is set to
	 * UPDATE_CODE_BASE+1.
	 */
	public static final int LOCATION_CHANGED = UPDATE_CODE_BASE + 1;

	/**
	 * Returns the location of this Node.
	 *
	 * @return the location of this Node
	 */
	public DBPoint getLocation();

	/**
	 * Sets the location of this Node. If the new location is different this method will notify its
	 * observers.
	 *
	 * @param location the new location of this Node
	 */
	public void setLocation(Point location);

	/**
	 * Returns the icon used to represent objects in this class.
	 *
	 * @return the icon used
	 */
	public Image getIcon();

	/**
	 * This class is designed to take an object that represents a graph edge or node and set its location.
	 */
	public class SetLocationCmd extends Command
	{
		/**
		 * Filled in only by execute(), so undo() is meaningful only after execute() has run.
		 */
		private DBPoint oldLocation;
		private DBPoint newLocation;
		private GraphObservable graphObservable;

		/**
		 * Constructor that explicitly the GraphObservable to pass into the method set on later.
		 *
		 * @param name the name of this command.
		 * @param graphObservable the graphObservable that will have its point set
		 * @param newLocation the new point that graphObservable will be set to
		 */
		public SetLocationCmd(String name, GraphObservable graphObservable, DBPoint newLocation)
		{
			super(name);
			// Cloned so later changes to the caller's point cannot alter what execute and redo
			// apply. Null is kept as null.
			this.newLocation = (newLocation == null) ? null : (DBPoint) newLocation.clone();
			this.graphObservable = graphObservable;
		}

		/**
		 * Executes this Command and then notifies the command processor.
		 *
		 * @exception Exception Thrown if this command cannot be executed successfully
		 */
		public void execute() throws Exception
		{
			// Captured at execute time rather than in the constructor, so undo restores the
			// location current when the move happened. The clone keeps it unchanged if the live
			// point is edited in place.
			oldLocation = graphObservable.getLocation();
			if (oldLocation != null)
				oldLocation = (DBPoint) oldLocation.clone();
			// setLocation takes a java.awt.Point, so DBPoint is passed as a Point here.
			graphObservable.setLocation(newLocation);
			this.noteExecuted();
		}

		/**
		 * Reverses the execution of this Command and then notifies the command processor.
		 *
		 * @exception Exception Thrown if this command cannot be undone
		 */
		public void undo() throws Exception
		{
			// Passes null when there was no location before execute.
			graphObservable.setLocation(oldLocation);
			this.noteUndone();
		}

		/**
		 * Returns true.
		 *
		 * @return true
		 */
		public boolean canUndo()
		{
			return true;
		}

		/**
		 * Executes so long as canRedo returns true and then notifies the command processor.
		 *
		 * @exception Exception Thrown if executed fails
		 */
		public void redo() throws Exception
		{
			// Reapplies the same cloned target and keeps the first oldLocation, so undo/redo
			// cycles stay consistent.
			graphObservable.setLocation(newLocation);
			this.noteExecuted();
		}
	}
}
