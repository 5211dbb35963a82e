package gov.zenleza.mims.mobject;

import java.io.Serializable;

/**
 * ParameterSource stores a reference to its source <code>MObject</code>.
 *
 */
public class ParameterSource 
		implements Serializable, Cloneable {
	
	/**
	 * A fixed serial version keeps serialized forms compatible across recompiles.
	 */
	static final long serialVersionUID = 1L;
	
	/** reference to the source of data */
	private MObject source;
	
	/**
	 * @param source the source MObject that this ParameterSource wraps. 
	 */
	public ParameterSource(MObject source) {
		this.source = source;
	}
	
	/** 
	 * Accessor to the source of data
	 *
	 * @return the source MObject
	 */
	public MObject getSource() {
		return this.source;
	}
	
	/**
	 * Clones this ParameterSource
	 *
	 * @return a clone of this ParameterSource.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow: the clone refers to the same source MObject, not to a copy.
		return super.clone();
	}

}
