/*
 * Gives GUI-observable objects the DatabaseObject bookkeeping. Each instance owns a DBInfo made in
 * the constructor, is listed under its runtime class, and a clone gets a fresh DBInfo instead of
 * sharing the original's.
 */
package gov.zenleza.mims.db;

import gov.zenleza.mims.util.AbstractGUIObservable;

/**
 * A GUIObservable that can be stored in a MimsDatabase.
 */
public abstract class AbstractDBGUIObservable extends AbstractGUIObservable
  implements DatabaseObject
{
  static final long serialVersionUID = 1L;

  private DBInfo dbInfo;

  public AbstractDBGUIObservable(String name)
  {
    super(name);
    initDBInfo();
  }

  public DBInfo getDBInfo()
  {
    return dbInfo;
  }

  /** Gives this object fresh database information: it is not in any database. */
  protected void initDBInfo()
  {
    dbInfo = new DBInfo();
  }

  public Class getExtentType()
  {
    // Each subclass is listed under its own concrete class unless it overrides this.
    return getClass();
  }

  /** The clone is not in the database. */
  public Object clone() throws CloneNotSupportedException
  {
    AbstractDBGUIObservable copy = (AbstractDBGUIObservable) super.clone();
    copy.initDBInfo();
    return copy;
  }
}
