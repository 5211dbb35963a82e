package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.TRIMException;

import java.io.File;
import java.io.IOException;

/**
 * Base class for things that can be dynamically loaded, such as
 * Exporters and Importers
 *
 */
public abstract class Pluggable extends GUIObservable
{
    
    /**
     * Constructor
     *
     * @param name Descriptive name for exporter (or importer).
     */
    public Pluggable(String name)
    {
	super(name);
    }
    
    /** 
     * Scan directory for pluggable class files.
     * @param directory - where to look for class files
     * @param superClass - type of pluggable. Sublcass of
     *   Importer or Exporter
     * @return Array of instances of superClass found in directory
     *
     */
    static Array scanDirectory(File directory, Class superClass)
        throws IOException, IllegalAccessException, InstantiationException,
            ClassNotFoundException, TRIMException
    {
        
        // Make sure given File is indeed a directory
        if (!directory.isDirectory())
            throw new IOException(
                new StringBuffer("File ").append(directory).append(" given to scanDirectory is not a directory.").toString());
                
        // Make sure given superClass is derived directly from Pluggable
        if (superClass.getSuperclass() != Class.forName("gov.zenleza.trim.pluggable.Pluggable"))
            throw new TRIMException("The class given to scanDirectory must derive directly from Pluggable");
        
        
        // Load the classes...
        
        // Pick a class loader based on the JDK version.
        ClassLoader myLoader = null;
        // The character after the first dot selects the loader: "1.2.2" gives '2', which throws.
        // "1.1.8", any other digit, as in "1.4.2" or "17.0.2", and a version with no dot, such as
        // "21", take the 1.1 loader, which defines the classes itself on every later JVM too.
        String jdk = System.getProperty("java.version");
        int dotPos = jdk.indexOf('.');
        if (dotPos > 0 && jdk.length() >= dotPos+1)
        {
                                    
            if (jdk.charAt(dotPos+1) == '1')
            {
                myLoader = new PluggableClassLoader_1_1(directory);
            }
            else if (jdk.charAt(dotPos+1) == '2')
            {
                myLoader = new PluggableClassLoader_1_2(directory);
                // The 1.2 loader is built, but scanning never continues on this path.
                throw new TRIMException("Importer loading is not yet working for Java 2");
            }
        }
        if (myLoader == null)
        {
            myLoader = new PluggableClassLoader_1_1(directory);
        }
        
        // Get a list of files in directory.
        // Try to load and instantiate each class file.
        // If the loaded class derives directly from superClass, add the
        // instance to the Array.
        
        Array loadedClasses = new Array();
        String [] filesInDir = directory.list();
        for (int i=0; i<filesInDir.length; i++)
        {
            String thisFile = filesInDir[i];
            if (couldBePluggable(thisFile))
            {
                try
                {
                    // Strips the 6-character ".class" suffix: "MyImporter.class" becomes
                    // "MyImporter". The loader looks the name up as a file in the directory, so
                    // plugin classes must be in the empty package.
                    Class thisClass = myLoader.loadClass(thisFile.substring(0,thisFile.length()-6));
                    // Needs an accessible no-argument constructor on a concrete class. Otherwise
                    // IllegalAccessException or InstantiationException leaves scanDirectory() and
                    // ends the whole scan.
                    Object instance = thisClass.newInstance();
                    // Only direct subclasses are kept; deeper descendants are instantiated and
                    // then dropped. The identity test works because names not found in the
                    // directory come from findSystemClass(), so superClass and the plugin's parent
                    // are the same class.
                    if (instance.getClass().getSuperclass() == superClass)
                    {
                        loadedClasses.add(instance);
                    }
                }
                catch (ClassFormatError err)
                {
                    // The separator is used only to build the message path.
                    String slash = File.separatorChar == '\\' ? "\\" : "/";
                    throw new TRIMException(
                        new StringBuffer("Class in file ")
                            .append(directory.getPath()).append(slash).append(thisFile)
                            .append(" \n\ndoes not have an empty package")
                            .toString());
                }
            }           
        }
        
        return loadedClasses;
    }
    
    /**
     * Class files (Importer Exporter derivations) will be loaded and
     * instantiated for instances of their superclass. Other file types
     * are not loaded. Checks fileName for '.class' and returns true or
     * false to proceed with load or not.
     *
     * @param fileName - File name to look at
     * @return boolean - true if could be importer/exporter class file.
     */
    public static boolean couldBePluggable(String fileName)
    {
        // Only the suffix is checked, so inner-class files such as "A$B.class" also pass.
        if (! fileName.endsWith(".class"))
            return false;
        return true;
    }
    
    /**
     * Return name as String.
     * @return Name for object
     */
    public String toString()
    {
        return getName();
    }
    
    public String primaryGUIClassName()
    {
        return "none";
    }
    
}
