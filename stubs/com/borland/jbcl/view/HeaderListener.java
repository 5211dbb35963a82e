// Stand-in for Borland JBCL com.borland.jbcl.view.HeaderListener: grid header clicks, column
// moves and column resizes.
package com.borland.jbcl.view;

public interface HeaderListener extends java.util.EventListener {
  void headerItemClicked(HeaderEvent e);
  void headerItemMoving(HeaderEvent e);
  void headerItemResizing(HeaderEvent e);
}
