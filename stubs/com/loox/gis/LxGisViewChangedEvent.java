/*
 * Stand-in for the view-change event of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves. Codes used: 0 new data, 3 layer read,
 * 4 work finished.
 */
package com.loox.gis;

import java.util.EventObject;

public class LxGisViewChangedEvent extends EventObject {
    private final int code;

    public LxGisViewChangedEvent(LxGisView source, int code) {
        super(source);
        this.code = code;
    }

    public int getID() {
        return code;
    }
}
