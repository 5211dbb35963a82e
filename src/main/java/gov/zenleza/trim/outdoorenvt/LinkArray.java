/*
 * Wraps an array of links so a chooser panel can list the algorithms assigned to them; getObjects
 * builds that list on demand, and resetLinks swaps the array and tells observers with
 * CONTENTS_CHANGED.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;

import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.LessNamedObject;
import gov.zenleza.trim.util.ObjectChooser;

public class LinkArray extends GUIObservable implements ObjectChooser
{
   private Link[] links;
   static final long serialVersionUID = 1L;
   public static final int CONTENTS_CHANGED = 1200;
   
   public LinkArray(Link[] links)
   {
      super("LinkArray");
      this.links = links;
   }
   public String primaryGUIClassName()
   {
      return "gov.zenleza.trim.util.ObjectChooserPanel";
   }  
   
   public String getReadableClassName(boolean plural)
   {
      if (plural)
         return "LinkArrays";
      return "LinkArray";
   }
   
   public GUIObservable[] getObjects(String className)
   {
      // While this is false, each link's algorithms are only added to tempSet, giving their union;
      // when true, each link's set is intersected with the running result instead.
      boolean doIntersection = false;
      
      if (className.equals("gov.zenleza.trim.outdoorenvt.Algorithm"))
      {
         // A null array yields an empty choice list, not an exception.
         if (links == null)
            return new GUIObservable[0];
         OrderedSet allAlgorithms = null;
         // Ordered by LessNamedObject with duplicates disallowed, so an algorithm on several links
         // appears once: links holding {A, B} and {B, C} give A, B, C.
         OrderedSet tempSet = new OrderedSet(new LessNamedObject(), false);
         for (int l = 0; l < links.length; ++l)
         {
            // if intersecting, and tempSet is not empty, it will be cleared
            // (since ONLY algorithms that are common to ALL links
            // should be included)
            if (doIntersection)
               tempSet.clear();
            Link thisLink = links[l];
            DList algs = thisLink.getAlgorithms();
            for (DListIterator i = algs.begin(); !i.atEnd(); i.advance())
               tempSet.add(i.get());
            // if the set is NOT empty, and we are
            // supposed to intersect, then perform
            // an intersection with tempSet and
            // allAlgorithms
            if (doIntersection)
            {
               if (allAlgorithms == null)
               {
                  allAlgorithms = (OrderedSet)tempSet.clone();
               }
               else
               {
                  allAlgorithms = allAlgorithms.intersection(tempSet);
               }
               // Once the intersection is empty, no later link can add to it, so the method
               // returns early.
               if (allAlgorithms.size() == 0)
                  return new GUIObservable[0];               
            }
         }
         if (!doIntersection)
            allAlgorithms = tempSet;
         // The array is sized to the set, so the loop below fills every slot.
         GUIObservable[] objects = new GUIObservable[allAlgorithms.size()];
         int j = 0;
         for (OrderedSetIterator i = allAlgorithms.begin(); !i.atEnd(); i.advance())
         {
            objects[j++] = (GUIObservable)i.get();
         }
         return objects;
      }
      else
         throw new IllegalArgumentException(
      "LinkArray.getObjects called with bad object type: " +  className);
   }
   protected void resetLinks(Link[] links)
   {
      this.links = links;
      notifyObservers(CONTENTS_CHANGED);
   }
}
