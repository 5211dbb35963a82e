/*
 * Calls a public method chosen by name through reflection, with zero, one or two arguments. Each
 * invokeMethod variant first picks the class to search: if the target is itself a Class object,
 * the method is looked up on that class, so static methods can be called by passing the class;
 * otherwise it is looked up on the target's runtime class. Lookup parameter types come from the
 * arguments' runtime classes unless the caller passes the formal class. The shared classType field
 * caches java.lang.Class on first use.
 */
package gov.zenleza.mims.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect
{

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the lazy lookup can sit
     * inside an expression.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled by the first invokeMethod call of any variant and reused after that.
     */
    static Class classType;


    public static Object invokeMethod(Object object, String methodName)
        throws IllegalAccessException, IllegalArgumentException, 
               InvocationTargetException, NoSuchMethodException
    {
        Class cl = null;
        // Example: invokeMethod(UtilTest.class, "testMethod1") finds the static method on
        // UtilTest, and invoke ignores the Class target; a plain instance is searched through
        // getClass().
        if (object.getClass() == 
            (classType == null 
             ? (classType = classForName("java.lang.Class")) : classType))
        {
            cl = (Class)object;
        }
        else
            cl = object.getClass();

        Method m = cl.getMethod(methodName, (Class[])null);
        return m.invoke(object, (Object[])null);
    }

    public static Object invokeMethod(Object object, String methodName,
                                      Object p1)
        throws IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, NoSuchMethodException
    {
        Class cl;
        if (object.getClass() == 
            (classType == null 
             ? (classType = classForName("java.lang.Class")) : classType))
        {
            cl = (Class)object;
        }
        else
            cl = object.getClass();

        Class[] p1Class = new Class[1];
        // The lookup uses p1's exact runtime class, so a method declared with a supertype such as
        // Object is not found and getMethod throws NoSuchMethodException; a null p1 throws
        // NullPointerException here.
        p1Class[0] = p1.getClass();
        Method m = cl.getMethod(methodName, p1Class);
        Object[] repParams = new Object[1];
        repParams[0] = p1;
        return m.invoke(object, repParams);
    }

    public static Object invokeMethod(Object object, String methodName,
                                      Object p1, Object p2)
        throws IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, NoSuchMethodException
    {
        Class  cl;
        if (object.getClass() == 
            (classType == null 
             ? (classType = classForName("java.lang.Class")) : classType))
            cl = (Class)object;
        else
            cl = object.getClass();

        Class[] p1Class = new Class[2];
        p1Class[0] = p1.getClass();
        p1Class[1] = p2.getClass();
        Method m = cl.getMethod(methodName, p1Class);
        Object[] repParams = new Object[2];
        repParams[0] = p1;
        repParams[1] = p2;
        return m.invoke(object, repParams);
    }

    /** 
     *  Use this version when the method's formal parameter class differs
     *  from the class of the argument passed in.
     */
    public static Object invokeMethod(Object object, String methodName,
                                      Object p1, Class p1Class)
        throws IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, NoSuchMethodException
    {
        Class cl;
        if (object.getClass() == 
            (classType == null 
             ? (classType = classForName("java.lang.Class")) : classType))
            cl = (Class)object;
        else
            cl = object.getClass();

        Class[] p1ClassArray = new Class[1];
        p1ClassArray[0] = p1Class;
        // Looking up by the given formal class, e.g. Object.class, finds getHashCode(Object)
        // although p1 is a String; invoke accepts p1 because it is assignable to that type.
        Method m = cl.getMethod(methodName, p1ClassArray);
        Object[] repParams = new Object[1];
        repParams[0] = p1;
        return m.invoke(object, repParams);
    }

}
