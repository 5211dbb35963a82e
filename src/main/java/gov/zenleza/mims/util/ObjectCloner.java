/*
 * Deep copy made by writing the object to an in-memory serialization stream and reading it
 * straight back, so every object it reaches is duplicated.
 */
package gov.zenleza.mims.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through serialization.
 */
public class ObjectCloner
{
  /** Returns a copy of obj and of everything it refers to. */
  public static Object deepCopy(Object obj) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    // Everything reachable from obj must be Serializable, or writeObject throws
    // NotSerializableException; transient fields come back with default values.
    out.writeObject(obj);
    out.close();
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    try
    {
      return in.readObject();
    }
    finally
    {
      in.close();
    }
  }
}
