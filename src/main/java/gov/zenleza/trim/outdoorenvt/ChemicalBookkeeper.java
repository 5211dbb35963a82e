/*
 * Keeps the list of links arriving at a spatial structure and changes it through undoable
 * commands. Each add or remove returns a CommandResult carrying an AtomicCommand that calls the
 * opposite method. It also holds a transient index that is used while saving.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;

import java.io.Serializable;

/**
 * A spatial structure that keeps account of chemicals and can receive Links.
 * It holds the Links coming into it; Compartment adds the outgoing ones.
 */
public abstract class ChemicalBookkeeper extends SpatialStructure implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;

	/** Links whose receiver is this object */
	protected DList inputLinks = new DList();

	/**
	 * Position in the OutdoorEnvironment's serialization list, set just before
	 * saving so that Links can store their ends as indexes.
	 */
	private transient int serializationIndex = -1;

	ChemicalBookkeeper(String name) {
		super(name);
	}

	/**
	 * The copy is the receiver of no Link yet, so it starts with no input links.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone leaves the copy sharing the original's list, so a fresh one is needed to
		// keep the two objects' links apart.
		ChemicalBookkeeper newObject = (ChemicalBookkeeper) super.clone();
		newObject.inputLinks = new DList();
		return newObject;
	}

	public DList getInputLinks() {
		return inputLinks;
	}

	/**
	 * Add an input Link.
	 *
	 * @param link Link The Link to be added
	 * @param position Integer If position is not inside the list, Link will be
	 *      added at the end.
	 */
	public CommandResult addInputLinkCmd(Link link, Integer position) {
		// A link already present is not inserted again. The result still carries a remove inverse,
		// but with false and no value, where a real insert gives true and the link's SSI pair.
		if (inputLinks.indexOf(link) >= 0)
			return new CommandResult(new AtomicCommand(this, "removeInputLinkCmd", link), null, false);

		Command inverse = new AtomicCommand(this, "removeInputLinkCmd", link);
		// position must not be null. An out-of-range position appends: with three links, -1 or 5
		// both insert at index 3.
		int pos = position.intValue();
		int p = inputLinks.size();
		if (pos >= 0 && pos < p)
			p = pos;
		inputLinks.insert(p, link);
		return new CommandResult(inverse, link.getSSIPair(), true);
	}

	/**
	 * Remove an input Link; undo puts it back at its old index.
	 *
	 * @param link Link The Link to be removed
	 */
	public CommandResult removeInputLinkCmd(Link link) {
		// The index is taken before removal so that undo restores the old order. For a link not in
		// the list it is -1, and the undo add then appends the link.
		int index = inputLinks.indexOf(link);
		Command inverse = new AtomicCommand(this, "addInputLinkCmd", link, new Integer(index));
		inputLinks.remove(link);
		return new CommandResult(inverse, new Integer(index), true);
	}

	public int getSerializationIndex() {
		return serializationIndex;
	}

	/**
	 * The field is transient, so it is not saved; a deserialized object reads 0, not -1, until
	 * this is called.
	 */
	public void setSerializationIndex(int index) {
		serializationIndex = index;
	}

	public void appendThisAndComponents(DList list, UnaryPredicate filter) {
	}
}
