/*
 * Stand-in for the data listener of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves.
 */
package com.loox.gis;

import java.util.EventListener;

public interface LxGisDataListener extends EventListener {
    void dataChanged(LxGisDataEvent event);
}
