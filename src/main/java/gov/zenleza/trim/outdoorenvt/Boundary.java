/*
 * Holds the two volume elements on either side of an interface and leaves orientation, area and
 * the text form to subclasses. Cloning takes two steps: clone copies the references unchanged, and
 * finishOEClone then repoints them through an old-to-new map.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.TRIMException;

import java.io.Serializable;

/**
 * The interface between two volume elements. Subclasses know its geometry.
 */
public abstract class Boundary implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;

	private VolumeElement ve1;
	private VolumeElement ve2;

	Boundary(VolumeElement ve1, VolumeElement ve2) {
		this.ve1 = ve1;
		this.ve2 = ve2;
	}

	public VolumeElement getVE1() {
		return ve1;
	}

	public VolumeElement getVE2() {
		return ve2;
	}

	/**
	 * Shallow, so the copy shares ve1 and ve2 with the original until finishOEClone runs.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Points the clone at the cloned volume elements; ones that were not cloned
	 * are kept.
	 */
	protected boolean finishOEClone(HashMap oldToNew) {
		// An end missing from the map keeps its old element, which lets a boundary that reaches
		// outside the cloned set stay attached.
		VolumeElement newVE = (VolumeElement) oldToNew.get(ve1);
		if (newVE != null)
			ve1 = newVE;
		newVE = (VolumeElement) oldToNew.get(ve2);
		if (newVE != null)
			ve2 = newVE;
		// Always reports success, even when neither end was found in the map.
		return true;
	}

	public abstract boolean isVertical();

	public abstract boolean isHorizontal();

	public abstract void getTotalInterfacialArea(ValueContext context, ValueAndTime returnValue)
			throws UnsetPropertyException, PropertyNotFoundException,
			InvalidPropertyValueException, TRIMException;

	protected abstract String getVEString();

	public String toString() {
		return getVEString();
	}
}
