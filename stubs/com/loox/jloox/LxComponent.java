/*
 * Stand-in for the node element of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves: an element with a rectangle that can be placed and moved.
 */
package com.loox.jloox;

public abstract class LxComponent extends LxElement {
    /** Moves the component so that its top-left corner is at (x, y). */
    public void setLocation(double x, double y) {
        bounds.x = x;
        bounds.y = y;
        repaint();
    }
}
