/*
 * Reads named field values out of one record held in a shared byte array, starting at a fixed
 * offset. The ordered field descriptors give each field's width; get sums widths to find the
 * field's position, then decodes by type code into text, a Double or an Integer via little-endian
 * helpers.
 */
package gov.zenleza.plugin.jloox;

import java.io.Serializable;
import java.util.Vector;

public class ShapeRecord implements Serializable {
	public final Vector _fields;
	final byte[] _values;
	final int _offset;

	public ShapeRecord(Vector vector, byte bytes[], int i) {
		_fields = vector;
		_values = bytes;
		_offset = i;
	}

	/** reads a little-endian int */
	private final int readInt(byte bytes[], int i) {
		int j = 0;
		for (int k = 0, m = 0; k < 4; k++) {
			// Masking with 0xff stops sign extension, so bytes 0x01,0x00,0x00,0x00 give 1.
			j += (bytes[i + k] & 0xff) << m;
			m += 8;
		}

		return j;
	}

	/** reads a little-endian short */
	private final short readShort(byte bytes[], int i) {
		short shortValue = 0;
		for (int j = 0, k = 0; j < 2; j++) {
			// The int sum is narrowed back to short by the compound assignment, so bytes 0xff,0xff
			// give -1.
			shortValue += (bytes[i + j] & 0xff) << k;
			k += 8;
		}

		return shortValue;
	}

	/** reads a little-endian double */
	private final double readDouble(byte bytes[], int i) {
		long l = 0L;
		for (int j = 0, k = 0; j < 8; j++) {
			l += (long) (bytes[i + j] & 0xff) << k;
			k += 8;
		}

		return Double.longBitsToDouble(l);
	}

	public Object get(String s) {
		// j is the running byte offset of the current field inside the record; it advances only
		// past fields whose name does not match.
		for (int i = 0, j = 0; i < _fields.size(); i++) {
			ShapeFieldDescriptor shapefielddescriptor = (ShapeFieldDescriptor) _fields
					.get(i);
			if (shapefielddescriptor.name.equals(s)) {
				switch (shapefielddescriptor.type) {
				// Numeric ('N') and float ('F') text is parsed as a Double; blank text gives null and
				// non-numeric text throws NumberFormatException.
				case 78:
				case 70:
					String ntemp = new String(_values, _offset + j,
							shapefielddescriptor.length);
					if (ntemp.trim().length() == 0)
						return null;
					return new Double(ntemp);

				case 68:
					return new String(_values, _offset + j, 8);

				case 67:
					return new String(_values, _offset + j,
							shapefielddescriptor.length);

				case 52:
					int k = readInt(_values, _offset + j);

					return new Integer(k);
				case 56:
					double d = readDouble(_values, _offset + j);

					return new Double(d);
				case 50:
					short shortValue = readShort(_values, _offset + j);

					return new Integer(shortValue);
				}

				return null;
			}
			j += shapefielddescriptor.length;
		}

		return null;
	}
}
