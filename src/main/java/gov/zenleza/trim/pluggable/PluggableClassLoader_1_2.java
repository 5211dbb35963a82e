package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.HashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uses the same lookup order as PluggableClassLoader_1_1: the directory file first, then system
 * classes.
 */
class PluggableClassLoader_1_2 extends ClassLoader
{
    File classDir;
    HashMap loadedClasses;
    
    public PluggableClassLoader_1_2(File classDir)
    {
    	this.classDir = classDir;
    	loadedClasses = new HashMap();
    }

    /**
     * For JDK 1.2
     */
    public synchronized Class loadClass(String className, boolean resolve)
    	throws ClassNotFoundException
    {
    	Class newClass = (Class) loadedClasses.get(className);

    	if (newClass != null) { // Got a loaded class...
        
    	    if (resolve) { // Resolve it if appropriate
        	    resolveClass(newClass);
    	    }
    	    return newClass; // Return the loaded class
    	}
    
    	// Not already loaded
    	try {
    
    	    // Fetch the bytecodes from the class directory
    	    byte[] classData = getClassData(className);
    
    	    // Might throw an exception, but that's okay
    	    newClass = defineClass(className, classData, 0, classData.length);
    	}
        catch (IOException readError)
        {
    	    try
            {
                // See if it's a system class
                newClass = findSystemClass(className);
                // A system class is returned unresolved, even when resolve is true.
                return newClass; // Got a system class
    	    }
            catch (Exception any)
            {
    		    // No such class exists - game over
    		    throw new ClassNotFoundException(className);
    	    }
    	}
    
    	// Resolve if appropriate
    	if (resolve)
        {
    	    resolveClass(newClass);
    	}
    	return newClass; // Finally done
    }
    
    protected byte[] getClassData(String className) throws IOException
    {
    	// Maps a name to "<classDir>/<name>.class", with any dots in the name kept literally in
    	// the file name.
    	File classFile = new File(classDir, new StringBuffer(String.valueOf(className)).append(".class").toString());
        // The array is sized from the file length and filled by a single read.
        byte[] classData = new byte[(int) classFile.length()];
        FileInputStream inFile = new FileInputStream(classFile);
        inFile.read(classData);
        inFile.close();
        return classData;
    }
     
}
