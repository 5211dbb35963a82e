/*
 * Single helper that adds every element of one collection to another.
 */
package gov.zenleza.mims.util;

import java.util.Collection;

/**
 * Helpers on collections.
 */
public class CollectionMethods
{
  /** Adds every element of source, nulls included, to target. */
  public static void shallowCopy(Collection target, Collection source)
  {
    target.addAll(source);
  }
}
