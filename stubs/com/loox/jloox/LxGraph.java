/*
 * Stand-in for the default graph of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves.
 */
package com.loox.jloox;

public class LxGraph extends LxAbstractGraph {
    public LxAbstractView addView() {
        return new LxView(this);
    }
}
