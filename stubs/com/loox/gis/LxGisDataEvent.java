/*
 * Stand-in for the data-change event of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves. IDs: 1 layer added (last), 2 layer order
 * changed, 4 layer removed.
 */
package com.loox.gis;

import java.util.EventObject;

public class LxGisDataEvent extends EventObject {
    static final int LAYER_ADDED = 1;
    static final int LAYER_MOVED = 2;
    static final int LAYER_REMOVED = 4;

    private final int id;

    LxGisDataEvent(LxGisData source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
