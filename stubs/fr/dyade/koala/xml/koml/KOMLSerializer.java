// Stands in for the KOML serializer (fr.dyade.koala.xml.koml), which wrote Java objects as XML.
// The work is handed on to XStream's object streams; files of the original KOML are not read.
package fr.dyade.koala.xml.koml;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes objects, one after another, as one XML document.
 */
public class KOMLSerializer
{
  private final ObjectOutputStream out;

  /**
   * @param out where the XML goes
   * @param compressed not used: the XML is written as it is
   */
  public KOMLSerializer(OutputStream out, boolean compressed) throws IOException
  {
    this.out = KOMLDeserializer.xstream().createObjectOutputStream(new OutputStreamWriter(out, "UTF-8"), "koml");
  }

  public void addObject(Object obj) throws IOException
  {
    out.writeObject(obj);
  }

  public void close() throws IOException
  {
    out.close();
  }
}
