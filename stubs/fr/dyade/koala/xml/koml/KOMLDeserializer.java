// Stands in for the KOML deserializer (fr.dyade.koala.xml.koml), which read Java objects from XML.
// The work is handed on to XStream's object streams; files of the original KOML are not read.
package fr.dyade.koala.xml.koml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Serializable;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.TypePermission;

import gov.zenleza.mims.library.MemberInputStream;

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

  /**
   * Besides the plain Java types XStream allows by default, only the serializable classes that the
   * Java object streams reading the same files (MemberInputStream) accept may be read.
   */
  static XStream xstream()
  {
    XStream xstream = new XStream();
    xstream.addPermission(new TypePermission() {
      public boolean allows(Class type)
      {
        return type != null && Serializable.class.isAssignableFrom(type)
          && MemberInputStream.isWritten(type);
      }
    });
    return xstream;
  }
}
