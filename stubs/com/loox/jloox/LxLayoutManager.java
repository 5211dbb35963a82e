/*
 * Stand-in for the layout-manager interface of JLoox (com.loox.jloox), a commercial
 * GIS/diagram toolkit that no package registry serves.
 */
package com.loox.jloox;

public interface LxLayoutManager {
    void add(LxComponent component, int rank);

    void run();
}
