/*
 * Groups a link, one of its algorithms, and the sending and receiving chemicals into one
 * property-holding object; Link.printProperties fills one in for each of its algorithms and passes
 * it as the parent when printing that algorithm's properties.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.DList;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.property.PropertiedObject;

/**
 * Organizing class for a Link, Algorithm pair, 
 * together with the sending and receiving chemicals.
 */
public class LinkAlgorithmPair extends PropertiedObject
{
   static final long serialVersionUID = 1L;
   public Link link;
   public Algorithm algorithm;
   public Chemical sendingChemical;
   public Chemical receivingChemical;
   private static final DList mandatoryProperties = null;

   public DList getMandatoryProperties()
   {
      // No mandatory properties are declared, and null is returned rather than an empty list.
      return null;
   }
   public LinkAlgorithmPair()
   {
      super("");
   }
   
   public LinkAlgorithmPair(Link l, Algorithm a, Chemical s, Chemical r)
   {
      super("");
      link = l;
      algorithm = a;
      sendingChemical = s;
      receivingChemical = r;
   }
   
   public String getReadableClassName(boolean plural)
   {
      return "internal class";
   }
} // class LinkAlgorithmPair
