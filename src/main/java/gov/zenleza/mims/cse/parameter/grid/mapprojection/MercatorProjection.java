/*
 * Adds a settable, readable BoundingBox to the MapProjection contract.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;

public interface MercatorProjection extends MapProjection {
    final long serialVersionUID=1;
    void setBounds(BoundingBox lBounds);
    BoundingBox getBounds();
}
