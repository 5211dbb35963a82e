// Stand-in for Borland JBCL com.borland.jbcl.view.HeaderEvent: which header item (display index)
// and what happened to it: ID 1 a move starts, 3 a move or resize is done.
package com.borland.jbcl.view;

public class HeaderEvent extends java.util.EventObject {
  int id;
  int index;

  public HeaderEvent(Object source, int id, int index) {
    super(source);
    this.id = id;
    this.index = index;
  }

  public int getID() { return id; }
  public int getIndex() { return index; }
}
