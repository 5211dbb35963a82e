/*
 * JGL predicate that is true only when the first SpatialStructureInfo is strictly deeper than the
 * second. Equal depths give false, and both arguments must be SpatialStructureInfo.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.BinaryPredicate;

class GreaterSSI implements BinaryPredicate {

    public boolean execute(Object first, Object second) {
        if (((SpatialStructureInfo) first).getDepth() > 
	    ((SpatialStructureInfo) second).getDepth()) {
            return true;
        }
        else {
            return false;
        }
    }
}
