/*
 * Stand-in for the default view of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves: a Swing component painting a graph's elements.
 */
package com.loox.jloox;

public class LxView extends LxAbstractView {
    public LxView() {
    }

    public LxView(LxAbstractGraph graph) {
        setGraph(graph);
    }
}
