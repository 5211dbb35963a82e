/*
 * Stand-in for the map-view interface of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves.
 */
package com.loox.gis;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public interface LxGisView {
    /** Current world-to-screen mapping (null before the view has been fitted). */
    LxGisTransformation getTransformation();

    /** Graphics of the paint in progress. */
    Graphics getGisGraphics();

    FontMetrics getFontMetrics(Font font);

    LxGisData getData();

    void setData(LxGisData data);

    void fireLxGisViewChanged(LxGisViewChangedEvent event);
}
