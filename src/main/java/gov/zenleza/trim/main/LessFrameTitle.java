/*
 * Acts as a less-than predicate for JGL sorting, ordering internal frames by their titles using
 * the default locale's Collator.
 */
package gov.zenleza.trim.main;

import com.objectspace.jgl.BinaryPredicate;

import java.text.Collator;

import javax.swing.JInternalFrame;

// the function to sort by frame names
class LessFrameTitle implements BinaryPredicate {
	public boolean execute(Object frame1, Object frame2) {
		Collator collator = Collator.getInstance();
		// Arguments that are not JInternalFrame instances throw ClassCastException at these casts.
		if (collator.compare(((JInternalFrame) frame1).getTitle(),
				((JInternalFrame) frame2).getTitle()) == -1) {
			return true;
		} else {
			return false;
		}
	}
}
