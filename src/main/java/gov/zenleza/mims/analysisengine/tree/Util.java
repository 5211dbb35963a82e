/*
 * Static helpers for the tree nodes. Plot.equals uses the deep, null-tolerant equals on its keys,
 * and Plot.toString uses the reflection-based toString.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers for the nodes of the analysis tree.
 */
public class Util
{
    /**
     * Null-safe equality; arrays are compared element by element.
     */
    public static boolean equals(Object a, Object b)
    {
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null)
        {
            return false;
        }
        // Arrays are compared by length, then element by element through this same method, so
        // nested arrays compare by content. For example, {"a", {"b"}} equals a separate {"a",
        // {"b"}}. A null and an empty array are unequal, and an array never equals a non-array.
        if (a.getClass().isArray() && b.getClass().isArray())
        {
            int n = Array.getLength(a);
            if (n != Array.getLength(b))
            {
                return false;
            }
            for (int i = 0; i < n; i++)
            {
                if (!equals(Array.get(a, i), Array.get(b, i)))
                {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    /**
     * @return the class name and the values of all instance fields of obj, e.g.
     * <code>Text[textString=Title, color=...]</code>
     */
    public static String toString(Object obj)
    {
        if (obj == null)
        {
            return "null";
        }
        StringBuffer buf = new StringBuffer();
        String className = obj.getClass().getName();
        // Keeps the part after the last dot; for a class with no package, lastIndexOf gives -1 and
        // the whole name is kept.
        buf.append(className.substring(className.lastIndexOf('.') + 1)).append('[');
        String separator = "";
        // Walks from the object's class up to, but not including, Object, so superclass fields
        // such as Plot's keys come after the subclass's. Static fields such as serialVersionUID
        // are skipped.
        for (Class c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++)
            {
                if (Modifier.isStatic(fields[i].getModifiers()))
                {
                    continue;
                }
                buf.append(separator).append(fields[i].getName()).append('=');
                // The separator is empty only before the first field, giving output like "a=1,
                // b=2".
                separator = ", ";
                try
                {
                    // If setAccessible or get throws, the value prints as "?" and the remaining
                    // fields still print.
                    fields[i].setAccessible(true);
                    Object value = fields[i].get(obj);
                    // Arrays print one level deep in braces. A nested array element shows its
                    // default Object toString rather than its contents.
                    if (value != null && value.getClass().isArray())
                    {
                        buf.append('{');
                        for (int j = 0; j < Array.getLength(value); j++)
                        {
                            buf.append(j > 0 ? ", " : "").append(Array.get(value, j));
                        }
                        buf.append('}');
                    }
                    else if (value instanceof Branch)
                    {
                        // Branches point at their parent; print only the class to avoid cycles.
                        buf.append(value.getClass().getName());
                    }
                    else
                    {
                        buf.append(value);
                    }
                }
                catch (Exception e)
                {
                    buf.append('?');
                }
            }
        }
        return buf.append(']').toString();
    }
}
