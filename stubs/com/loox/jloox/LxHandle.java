/*
 * Stand-in for the element handle of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves. Handle 0 of an element is its anchor: links
 * attach to the centre of the element that owns it.
 */
package com.loox.jloox;

public class LxHandle {
    final LxElement owner;

    LxHandle(LxElement owner) {
        this.owner = owner;
    }
}
