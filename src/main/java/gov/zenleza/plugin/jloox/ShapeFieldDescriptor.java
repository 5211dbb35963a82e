package gov.zenleza.plugin.jloox;

import java.io.Serializable;

public class ShapeFieldDescriptor implements Serializable {
	public final String name;
	public final byte type;
	/**
	 * Not final because the constructor corrects it; for example, -1 becomes 255.
	 */
	public int length;

	public ShapeFieldDescriptor(String fieldName, byte fieldType, int fieldLength) {
		name = fieldName;
		type = fieldType;
		length = fieldLength;
		// length comes from a signed byte; map it back to 0..255
		if (length < 0)
			length += 256;
	}
}
