package gov.zenleza.mims.db;

import java.io.Serializable;

/**
 * Supertype of every object kept in a MimsDatabase. directory(DBObject.class, lib)
 * lists everything stored under a library.
 */
public interface DBObject extends Serializable {
}
