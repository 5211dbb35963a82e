/*
 * Stand-in for the style group of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves: colour (fill of polygons, stroke of lines,
 * points and texts), outline colour of filled polygons, line style and thickness.
 * Line styles: 1 solid, 2 dashed, 3 double-dashed, 4 dash-dot, 5 long-dashed,
 * 6 dash-double-dot (0 = solid).
 */
package com.loox.gis;

import java.awt.Color;
import java.util.HashMap;

public class LxGisGroup {
    private Color color;
    private Color outlineColor;
    private int lineStyle = 1;
    private int lineThickness = 1;
    private final HashMap properties = new HashMap();

    public LxGisGroup() {
        this(Color.black);
    }

    public LxGisGroup(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color color) {
        outlineColor = color;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int style) {
        lineStyle = style;
    }

    public int getLineThickness() {
        return lineThickness;
    }

    public void setLineThickness(int thickness) {
        lineThickness = thickness;
    }

    String getProperty(String key) {
        return (String) properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }
}
