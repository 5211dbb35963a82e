package gov.zenleza.trim.pluggable;

/**
 * This class is used to wrap Properties for delimited text import or export.
 *
 */

public class PropertyWrapper {

		// Strings for the various fields in the wrapper.
		public String chem = "";    // specific chemical
		public String desc = "";    // property description
		/**
		 * form starts as "Constant"; every other field starts as an empty string.
		 */
		public String form = "Constant";   // property format
		public String name = "";    // property name
		public String value = "";   // property value

		/**
		 * For debug purposes, creates one long string comprised of the class name,
		 * and the component strings.
		 *
		 * @return Returns the combined string.
		 */
		public String toString() {
			String s = "PropertyWrapper: name = " + name + ", form = " + form +
					", chem = " + chem + ", value = " + value + ", desc = " +
					desc;
			return s;
		}

		/**
		 * This method tests a PropertyWrapper for equality as required by the
		 * general contract of the equals(Object) method in java.lang.Object.
		 *
		 * @param obj Object to test for equality against this instance.
		 * @return Returns true if the PropertyWrapers are equal, false otherwise.
		 */
		public boolean equals(Object obj) {
			// Only chem and name decide equality, so two wrappers for the same property and
			// chemical are equal even when form, value or desc differ.
			if (!(obj instanceof PropertyWrapper)) { return false; }

			// Next test for the various fields that matter...
			if (!this.chem.equals(((PropertyWrapper) obj).chem)) { return false; }
			if (!this.name.equals(((PropertyWrapper) obj).name)) { return false; }

			// Must have failed nothing...
			return true;
		}

		/**
		 * Returns a hash code built from the same fields that equals(Object) uses.
		 *
		 * @return Returns the hash code for this PropertyWrapper.
		 */
		public int hashCode() {
			return 31 * (chem == null ? 0 : chem.hashCode()) + (name == null ? 0 : name.hashCode());
		}

		static final long serialVersionUID = 1;

	}
