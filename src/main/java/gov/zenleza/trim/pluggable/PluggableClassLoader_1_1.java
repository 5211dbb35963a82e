/*
 * Loads classes from the .class files of one directory, defining each from the file's bytes and
 * caching it by name; a name whose file cannot be read is handed to the system loader, and those
 * results are not cached.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.HashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class PluggableClassLoader_1_1 extends ClassLoader
{
    File classDir;
    HashMap loadedClasses;
    
    public PluggableClassLoader_1_1(File classDir)
    {
    	this.classDir = classDir;
    	loadedClasses = new HashMap();
    }
    
    /**
     * For JDK 1.1.x
     */
    public synchronized Class loadClass(String className, boolean resolve)
    	throws ClassNotFoundException
    {
    	// Checking the cache first keeps a repeated request from defining the same name twice in
    	// this loader, which the JVM rejects.
    	Class newClass = (Class) loadedClasses.get(className);

    	if (newClass != null)
        {
            if (resolve)
            {
                resolveClass(newClass);
            }
    	    return newClass;
    	}
    
    	try
        {
            byte[] classData = getClassData(className);
            newClass = defineClass(className, classData, 0, classData.length);
    	}
        catch (IOException readError)
        {
    	    try
            {
                newClass = findSystemClass(className);
                return newClass;
    	    }
            catch (Exception any)
            {
    		throw new ClassNotFoundException(className);
    	    }
    	}
    
    	loadedClasses.put(className, newClass);
    	if (resolve)
        {
    	    resolveClass(newClass);
    	}
    	return newClass;
    }
    
    protected byte[] getClassData(String className) throws IOException
    {
    	// The class name maps straight to a file in the directory, so only names with no package,
    	// like "Foo" to "Foo.class", are found.
    	File classFile = new File(classDir, new StringBuffer(String.valueOf(className)).append(".class").toString());
        byte[] classData = new byte[(int) classFile.length()];
        FileInputStream inFile = new FileInputStream(classFile);
        inFile.read(classData);
        inFile.close();
        return classData;
    }
     
}
