package gov.zenleza.mims.library;

import gov.zenleza.mims.module.StateObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the objects of an exported member or project file, which may come from anyone. Only
 * objects of the classes the program writes into these files are made; any other class in the
 * file is refused with an InvalidClassException before an object of it is made.
 */
public class MemberInputStream extends ObjectInputStream
{
  public MemberInputStream(InputStream in) throws IOException
  {
    super(in);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
  {
    Class c = super.resolveClass(desc);
    if (!isWritten(c))
      throw new InvalidClassException(desc.getName(), "Class not allowed in a member file");
    return c;
  }

  /** The program writes no proxy objects into member files. */
  protected Class resolveProxyClass(String[] interfaces) throws IOException
  {
    throw new InvalidClassException("Proxy class not allowed in a member file");
  }

  /**
   * Returns whether the program writes objects of this class (or arrays of it) into member and
   * project files: classes of the Java library (java.* but for remote objects, javax.swing.*,
   * and the time zone that dates and date formats hold), of the program (gov.zenleza.*, anl.*),
   * and library members and state objects of other packages.
   */
  public static boolean isWritten(Class c)
  {
    while (c.isArray())
      c = c.getComponentType();
    String name = c.getName();
    return c.isPrimitive() || (name.startsWith("java.") && !name.startsWith("java.rmi."))
      || name.startsWith("javax.swing.") || name.equals("sun.util.calendar.ZoneInfo")
      || name.startsWith("gov.zenleza.") || name.startsWith("anl.")
      || LibraryMember.class.isAssignableFrom(c) || StateObject.class.isAssignableFrom(c);
  }
}
