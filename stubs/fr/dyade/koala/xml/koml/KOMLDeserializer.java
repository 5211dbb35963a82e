// Stands in for the KOML deserializer (fr.dyade.koala.xml.koml), which read Java objects from XML.
// The work is handed on to XStream's object streams; files of the original KOML are not read.
package fr.dyade.koala.xml.koml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * Reads back, one after another, the objects a KOMLSerializer wrote.
 */
public class KOMLDeserializer
{
  private final ObjectInputStream in;

  /**
   * @param in the XML
   * @param compressed not used: the XML is read as it is
   */
  public KOMLDeserializer(InputStream in, boolean compressed) throws IOException
  {
    this.in = xstream().createObjectInputStream(new InputStreamReader(in, "UTF-8"));
  }

  /**
   * @return the next object
   * @throws java.io.EOFException after the last object
   */
  public Object readObject() throws IOException, ClassNotFoundException
  {
    return in.readObject();
  }

  public void close() throws IOException
  {
    in.close();
  }

  /** Like Java serialization, which the same files may hold instead, any class may be read. */
  static XStream xstream()
  {
    XStream xstream = new XStream();
    xstream.addPermission(AnyTypePermission.ANY);
    return xstream;
  }
}
