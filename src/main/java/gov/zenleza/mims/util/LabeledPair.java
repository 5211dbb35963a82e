/*
 * Pair of a display label and any value, for lists that show items by label and sort them.
 * toString returns the label, and compareTo orders pairs by label through one shared collator, so
 * sorting and display use the same text.
 */
package gov.zenleza.mims.util;

import java.io.Serializable;
import java.text.Collator;

// String label
// Object value
public class LabeledPair<L, V> implements Serializable, Comparable {
    static final long serialVersionUID = 1L;
    protected String label;
    protected V value;

    /**
     * Shared collator at SECONDARY strength, so labels differing only in letter case compare equal
     * while accent differences still count.
     */
    private static final Collator caseInsensitiveCollator;
    static {
      caseInsensitiveCollator = Collator.getInstance();
      caseInsensitiveCollator.setStrength(Collator.SECONDARY);
    }

    public LabeledPair (String label, V value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Only label.toString() is stored, so the pair holds a plain String label like the other
     * constructor.
     */
    public LabeledPair (CaseInsensitiveString label, V value) {
        this(label.toString(), value);
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setValue(V value){
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public V getValue() {
        return value;
    }

    /**
     * Orders by label alone and ignores the value; o must be a LabeledPair or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        LabeledPair other = (LabeledPair) o;
        // The value plays no part: pairs labelled Apple and apple compare as 0 even when their
        // values differ, and since compareTo is not matched by equals, sorted sets treat them as
        // duplicates.
        return caseInsensitiveCollator.compare( this.label, other.label );
    }

    public String toString() {
        return label;
    }
}
