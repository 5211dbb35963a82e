/*
 * Adds only a serialVersionUID to Point; the constructors take coordinates or copy another Point.
 */
package gov.zenleza.mims.db;

import java.awt.Point;

/** A Point kept in stored objects. */
public class DBPoint extends Point {
  static final long serialVersionUID = 1L;

  public DBPoint(int x, int y) {
    super(x, y);
  }

  public DBPoint(Point p) {
    super(p);
  }
}
