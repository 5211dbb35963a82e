/*
 * Defines a class directly from the bytes of its .class resource in a new, single-use class
 * loader, so each call yields a separate Class object even when that name is already loaded.
 * createClass builds the loader and calls findClass, which reads the resource into a fixed-size
 * buffer through loadClassData and passes the filled length, kept in bytesRead, to defineClass.
 * createInstance then finds a public constructor on that class and calls it. The caller's buffer
 * size caps how many bytes are read.
 */
package gov.zenleza.mims.util;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UniqueClassLoader extends ClassLoader
{
    private String className;
    /**
     * Set by loadClassData and read by findClass right after it, so it holds the length of the
     * latest read only.
     */
    private int bytesRead;

    /** The amount of memory allocated to read in the class file.
     *  This should be greater than the class's actual size.
     *  If it's too low, Java throws ClassFormatError exceptions.
     *  If it's too high, memory is wasted, but shouldn't create 
     *  any problems.
     */
    private int sufficientSize;

    /**
     * Only createClass constructs loaders; the implicit no-argument super constructor makes the
     * system class loader the parent.
     */
    private UniqueClassLoader(String className, int sufficientSize)
    {
        this.className = className;
        this.sufficientSize = sufficientSize;
    }

    /**
     * Reads the class named at construction rather than the name argument; the two are the same
     * when called from createClass.
     */
    protected Class findClass(String name) throws ClassNotFoundException
    {
        byte[] data = loadClassData(className);
        return defineClass(name, data, 0, bytesRead);
    }

    protected byte[] loadClassData(String newClassName) 
        throws ClassNotFoundException
    {
        try
            {
                StringBuffer classURLBuffer;
                // Builds an absolute resource path, for example "gov.zenleza.mims.util.UtilTest"
                // becomes "/gov/zenleza/mims/util/UtilTest.class". The leading slash keeps getResource
                // from resolving relative to this package.
                classURLBuffer = new StringBuffer("/");
                classURLBuffer.append(this.className);
                for (int i = classURLBuffer.length() - 1; i >= 0; --i)
                    {
                        if (classURLBuffer.charAt(i) == '.')
                            {
                                classURLBuffer.setCharAt(i, '/');
                            }
                    }
                classURLBuffer.append(".class");

                Class now = this.getClass();
                InputStream in;
                String classURL = classURLBuffer.toString();                
                in = now.getResource(classURL).openStream();
                byte [] buffer = new byte[sufficientSize];

                int n = 0;
                bytesRead = 0;
                // Reads until end of stream (read returns -1) or until the buffer is full.
                // Example: with sufficientSize 10 the loop stops after 10 bytes, so defineClass
                // gets a truncated file and throws ClassFormatError, which the test relies on.
                do
                {
                    bytesRead += n;
                    n = in.read(buffer, bytesRead, sufficientSize - bytesRead);
                }
                while ((n > 0) && (bytesRead < sufficientSize));

                return buffer;
            }
        catch (Exception e)
            {
                // Any failure, including getResource returning null for a missing file, is printed
                // and reported as ClassNotFoundException.
                e.printStackTrace();
                throw new ClassNotFoundException(e.toString());
            }
    }

    public static Class createClass(String className, int sufficientSize) 
        throws ClassNotFoundException
    {
        // Each class is defined by its own new class loader.
        ClassLoader cl = new UniqueClassLoader(className, sufficientSize);
        // Calling findClass directly skips loadClass's parent delegation, which would otherwise
        // return the class already loaded under that name.
        return ((UniqueClassLoader)cl).findClass(className);
    }

    public static Object createInstance(String className, int sufficientSize, 
                                    Object[] constructorParams) 
        throws ClassNotFoundException,
               NoSuchMethodException,InstantiationException,
               IllegalAccessException,InvocationTargetException 
    {
        // Constructor parameter types come from the arguments' runtime classes; a null element
        // throws NullPointerException, and an empty array selects the no-argument constructor.
        Class[] constructorTypes = new Class[constructorParams.length];
        for (int i = 0; i < constructorParams.length; ++i)
            {
                constructorTypes[i] = constructorParams[i].getClass();
            }
        return createInstance(className, sufficientSize, constructorParams, 
                              constructorTypes);
    }

    public static Object createInstance(String className, int sufficientSize, 
                                     Object[] constructorParams, 
                                     Class[] constructorTypes) 
        throws ClassNotFoundException,
               NoSuchMethodException,InstantiationException,
               IllegalAccessException,InvocationTargetException 
    {
        Class cls = createClass(className, sufficientSize);

        Constructor constructor = cls.getConstructor(constructorTypes);

        return constructor.newInstance(constructorParams);
    }
}
