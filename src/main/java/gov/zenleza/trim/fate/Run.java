/*
 * Applies a named set of property overrides to a Scenario. export writes the run's name line and
 * then its objects. getRunAsOldAndNewPropObjs turns the overrides into before-and-after property
 * sets: it swaps them in through the inherited PropertySwapper machinery and then restores the
 * Scenario.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.pluggable.ObjectWrapper;
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

/**
 * One run of a {@link RunFile}: a named set of property values (and links)
 * that replace the Scenario's own for that run.
 */
public class Run extends PropertySwapper implements Serializable {
	static final long serialVersionUID = 1L;

	public Run(String name, Scenario scenario) {
		super(name);
		this.scenario = scenario;
	}

	/**
	 * Writes "Run: name" followed by the objects and properties of this run.
	 */
	public void export(BufferedWriter writer) throws IOException, TRIMException {
		writer.write("Run: ");
		writer.write(getName());
		writer.newLine();
		exportObjects(writer);
	}

	/**
	 * Returns, for each object this run changes, its current properties with
	 * the run's values as the new ones. The run's properties are built by
	 * swapping them into the Scenario and are then restored; links are left
	 * alone.
	 */
	public OldAndNewPropertiedObject[] getRunAsOldAndNewPropObjs() throws TRIMException, PropertyException {
		// Sets the run's links aside for the duration, so only properties are swapped; the finally
		// block puts them back even if swapping throws.
		DList links = newLinks;
		newLinks = new DList();
		Array result = new Array();
		try {
			overrideAndSwapProperties();
			for (DListIterator i = objects.begin(); !i.atEnd(); i.advance()) {
				ObjectWrapper ow = (ObjectWrapper) i.get();
				Property[] oldProps = new Property[ow.storedProps.size()];
				Property[] newProps = new Property[ow.storedProps.size()];
				for (int p = 0; p < newProps.length; p++) {
					newProps[p] = (Property) ow.storedProps.at(p);
					oldProps[p] = (Property) ow.oldProps.at(p);
					// A property with no stored old value uses the new value as its old one, so
					// the pair shows no change instead of a null.
					if (oldProps[p] == null)
						oldProps[p] = newProps[p];
				}
				PropertiedObject[] objs = { getObject(ow.objectType, ow.objectName) };
				OldAndNewPropertiedObject oan = new OldAndNewPropertiedObject(objs, oldProps);
				// The new values are attached as a properties command on top of the old-value
				// snapshot of that one object.
				oan.addPropertiesCmd(newProps);
				result.add(oan);
			}
		} finally {
			// Restoring before the result is returned leaves the Scenario unchanged; the Property
			// objects already collected stay in the result.
			restoreProperties();
			newLinks = links;
		}
		OldAndNewPropertiedObject[] oans = new OldAndNewPropertiedObject[result.size()];
		result.copyTo(oans);
		return oans;
	}

	protected DList getMandatoryProperties() {
		return null;
	}

	public String getReadableClassName(boolean plural) {
		return plural ? "Runs" : "Run";
	}
}
