/*
 * Extends a raw HashMap so that every put, remove and clear also updates a value-to-key map and an
 * ordered list of values, and exposes that list as a Swing ListModel. put and remove send each
 * replaced or removed value through forgetValue, which keeps both side structures and the
 * listeners in step with the map. New values go through insertIntoSortedNames, and the index it
 * returns becomes the position in the INTERVAL_ADDED event. Lookups by key treat an Integer and
 * its String form as the same key. Nothing here is synchronized.
 */
package gov.zenleza.trim.dave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A HashMap that keeps a reverse lookup of values to keys and a sorted list
 * of its values, so it can also serve as a ListModel for listeners.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DaveHashMap extends HashMap implements ListModel
{
    // Holds one key per value. When two keys share a value the later put wins, and removing either
    // key drops the entry.
    private HashMap reverseLookupMap = null;

    private ArrayList listDataListeners = new ArrayList();

    // Values in ascending order, backing getElementAt and getSize. Equal values may appear more
    // than once, and forgetValue removes the first equal one it finds.
    private ArrayList sortedNames = new ArrayList();

    private String dimName = "";

    // Starts true and turns false for good at the first value that does not parse as a double.
    // From then on, new values are placed by case-insensitive text order.
    private boolean areValuesNumeric = true;
    
    // Set only by put and never reset, not even by remove or clear.
    private boolean hasAggregateValue = false;

    public DaveHashMap(String name)
    {
        // dimName is only stored here and copied by clone.
        dimName = name;
        reverseLookupMap = new HashMap();
    }

    /** {@inheritDoc}
     * @see java.util.AbstractMap#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object key, Object value)
    {
        // super.put returns the value previously mapped to key, or null when the key was new or
        // held null.
        Object returnValue = super.put(key, value);
        if (returnValue != null)
        {
            // The replaced value is dropped first, so the sorted list and the reverse lookup keep
            // no value that has left the map.
            forgetValue(returnValue);
        }
        reverseLookupMap.put(value, key);

        // The value is added to the sorted list and announced only while the map holds at most
        // 1000 entries. Past that, the ListModel shows fewer items than the map holds.
        if (size() <= 1000)
        {
            notifyListenersOfAdd(value, insertIntoSortedNames(value));
        }
        
        // A key of 0 marks an aggregate entry.
        try { 
          // Any key whose text parses as the integer 0 sets the flag, so Integer 0, "0" and "00"
          // all count. Keys that do not parse, including a null key, end in the catch.
          if(Integer.parseInt(key.toString()) == 0 )
           hasAggregateValue = true; 
        }
        catch(Exception e){
          // not an integer key
        }
        
        return returnValue;
    }

    /**
     * Inserts the value into the sorted list, numerically while all values
     * are numbers and case-insensitively otherwise.
     * @param value
     * @return index at which the value was inserted
     */
    private int insertIntoSortedNames(Object value)
    {
        // Keeps sortedNames ascending and returns the insertion index. Example: with numeric
        // values [1, 3, 5] and value 4, 4 is not <= 1. The backward scan then rejects 5 and
        // accepts 3, so 4 goes in at index 2, giving [1, 3, 4, 5].
        String valueStr = value.toString();
        double numValue = Double.NaN;
        if (areValuesNumeric)
        {
            try
            {
                numValue = Double.parseDouble(valueStr);
            }
            catch (Exception e)
            {
                numValue = Double.NaN;
                areValuesNumeric = false;
            }
        }
        // An empty list takes the value at index 0 without any comparison.
        if (sortedNames.size() < 1)
        {
            sortedNames.add(0, value);
            return 0;
        }
        if (!areValuesNumeric)
        {
            // Fast path for a value at or below the first element; an equal value goes in front of
            // it.
            if (valueStr.compareToIgnoreCase(sortedNames.get(0).toString()) <= 0)
            {
                sortedNames.add(0, value);
                return 0;
            }

            // Scanning from the end puts the value just after the rightmost element that is not
            // greater than it.
            for (int i = sortedNames.size() - 1; i >= 0; i--)
            {
                String currStr = sortedNames.get(i).toString();
                if (valueStr.compareToIgnoreCase(currStr) >= 0)
                {
                    sortedNames.add(i + 1, value);
                    return i + 1;
                }
            }
            sortedNames.add(0, value);
            return 0;
        }

        // Stored elements are reparsed on every comparison. While the flag is true, every stored
        // value has already parsed as a double.
        if (numValue <= Double.parseDouble(sortedNames.get(0).toString()))
        {
            sortedNames.add(0, value);
            return 0;
        }

        for (int i = sortedNames.size() - 1; i >= 0; i--)
        {
            String currStr = sortedNames.get(i).toString();
            if (numValue >= Double.parseDouble(currStr))
            {
                sortedNames.add(i + 1, value);
                return i + 1;
            }
        }
        sortedNames.add(0, value);
        return 0;
    }

    /** {@inheritDoc}
     * @see java.util.AbstractMap#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object o)
    {
        // Falls back to the other form of an integer key: Integer 7 also finds "7", and "7" also
        // finds Integer 7. A String that is not an integer gives false.
        boolean val = super.containsKey(o);
        if (val) { return true; }
        if (o instanceof Integer)
        {
            return super.containsKey(o.toString());
        }
        else if (o instanceof String)
        {
            try
            {
                return super.containsKey(Integer.valueOf((String) o));
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }

    /** {@inheritDoc}
     * @see java.util.AbstractMap#get(java.lang.Object)
     */
    public Object get(Object key)
    {
        // Same fallback as containsKey. A null from the first lookup, whether the key is absent or
        // mapped to null, triggers the second try.
        Object value = super.get(key);
        if (value != null) { return value; }
        if (key instanceof Integer)
        {
            return super.get(key.toString());
        }
        else if (key instanceof String)
        {
            try
            {
                return super.get(Integer.valueOf((String) key));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * @param value
     * @return key associated with value
     */
    public Object getKey(Object value)
    {
        // Returns the key most recently put with this value, or null. The Integer/String fallback
        // does not apply here.
        return reverseLookupMap.get(value);
    }

    /** {@inheritDoc}
     * @see java.util.AbstractMap#remove(java.lang.Object)
     */
    public Object remove(Object key)
    {
        // A null return skips all bookkeeping, so no listener event is sent.
        Object returnValue = super.remove(key);
        if (returnValue == null) { return null; }
        forgetValue(returnValue);

        return returnValue;
    }

    /**
     * Drops a value that has left the map from the reverse lookup and the
     * sorted list, and tells listeners if it was in the list.
     * @param value the value that was removed or replaced
     */
    private void forgetValue(Object value)
    {
        // indexOf matches by equals, so only the first equal element is removed and the event
        // reports that single index.
        reverseLookupMap.remove(value);
        int i = sortedNames.indexOf(value);
        if (i >= 0)
        {
            sortedNames.remove(i);
            notifyListenersOfRemove(value, i, i);
        }
    }

    /**
     * {@inheritDoc}
     * @see java.util.AbstractMap#clone()
     */
    public Object clone()
    {
        // super.clone copies the map entries shallowly. The side lists and the reverse map are
        // then copied, so later changes to the clone's structures do not reach this map's,
        // although both still share the same element objects.
        DaveHashMap clone = (DaveHashMap) super.clone(); // will clone
        // basic map
        // values
        Object reverseClone = getReverseLookupMap().clone();
        // keys and values themselves are not copied
        clone.dimName = new String(dimName);
        clone.setReverseLookupMap((HashMap) reverseClone);
        clone.sortedNames = (ArrayList) sortedNames.clone();
        // Listeners are copied, not emptied, so events from the clone reach the same listeners as
        // the original.
        clone.listDataListeners = (ArrayList) listDataListeners.clone();
        return clone;
    }

    /** {@inheritDoc}
     * @see java.util.AbstractMap#clear()
     */
    public void clear()
    {
        super.clear();
        reverseLookupMap.clear();
        int n = sortedNames.size();
        sortedNames.clear();
        if (n > 0)
        {
            // One event covers the whole former range 0..n-1, with this map as its source. An
            // already empty list sends nothing.
            notifyListenersOfRemove(this, 0, n - 1);
        }
        // don't clear listeners.
    }

    public HashMap getReverseLookupMap()
    {
        return reverseLookupMap;
    }

    public void setReverseLookupMap(HashMap reverseLookupMap)
    {
        this.reverseLookupMap = reverseLookupMap;
    }

    /** {@inheritDoc}
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    public void addListDataListener(ListDataListener l)
    {
        listDataListeners.add(l);
    }

    /** {@inheritDoc}
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int i)
    {
        // Indexes the sorted list, not the map, and throws IndexOutOfBoundsException for i outside
        // 0..getSize()-1.
        return sortedNames.get(i);
    }

    /** {@inheritDoc}
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize()
    {
        return sortedNames.size();
    }

    /** {@inheritDoc}
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    public void removeListDataListener(ListDataListener l)
    {
        listDataListeners.remove(l);
    }

    private void notifyListenersOfRemove(Object obj, int first, int last)
    {
        Iterator it = listDataListeners.iterator();

        // One event object is shared by all listeners, which are called in the order they were
        // added.
        ListDataEvent lde = new ListDataEvent(obj, ListDataEvent.INTERVAL_REMOVED, first, last);

        while (it.hasNext())
        {
            ListDataListener l = (ListDataListener) it.next();
            l.intervalRemoved(lde);
        }
    }

    private void notifyListenersOfAdd(Object obj, int i)
    {
        Iterator it = listDataListeners.iterator();

        // i is the slot that insertIntoSortedNames returned, so first and last are equal.
        ListDataEvent lde = new ListDataEvent(obj, ListDataEvent.INTERVAL_ADDED, i, i);

        while (it.hasNext())
        {
            ListDataListener l = (ListDataListener) it.next();
            l.intervalAdded(lde);
        }
    }
    
    /** 
     * @return whether a key of 0 has been put
     */
    public boolean hasAggregateValue()
    {
      return hasAggregateValue;  
    }
    

}
