/*
 * Adds only a serialVersionUID and LinkedList's empty and copy constructors; its behaviour is
 * LinkedList's.
 */
package gov.zenleza.mims.db;

import java.util.Collection;
import java.util.LinkedList;

/** A LinkedList kept in stored objects. */
public class DBLinkedList extends LinkedList {
  static final long serialVersionUID = 1L;

  public DBLinkedList() {
  }

  public DBLinkedList(Collection c) {
    super(c);
  }
}
