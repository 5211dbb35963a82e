/*
 * Stand-in for the creation event of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves.
 */
package com.loox.jloox;

import java.util.EventObject;

public class LxCreationEvent extends EventObject {
    private final LxElement element;

    public LxCreationEvent(LxAbstractView view, LxElement element) {
        super(view);
        this.element = element;
    }

    /** The new element, or null when the creation was cancelled. */
    public LxElement getElement() {
        return element;
    }

    public LxAbstractView getView() {
        return (LxAbstractView) getSource();
    }
}
