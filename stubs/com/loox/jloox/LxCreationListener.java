/*
 * Stand-in for the creation listener of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves: told when an interactively drawn element is
 * finished (or cancelled: the event then holds no element).
 */
package com.loox.jloox;

import java.util.EventListener;

public interface LxCreationListener extends EventListener {
    void elementCreated(LxCreationEvent event);
}
