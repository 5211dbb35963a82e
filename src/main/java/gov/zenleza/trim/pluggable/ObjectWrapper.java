package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.PropertiedObject;

import java.io.Serializable;

/**
 * This class is a temporary holder for an object.  It consists of a name,
 * newProps (TRIM properties read from the file after 
 * a new object has been created), 
 * oldProps (TRIM properties read from the file that was found to 
 * already exist in the library), storedProps and objectType (which holds
 * the TRIM object type code).
 *
 */
public class ObjectWrapper implements Serializable
{

    /**
     * 
     * Constructor assigns name of object and type of object
     * @param newName the object name
     * @param type the type of object (VolumeElement, CompositeCompartment, etc.)
     */
    public ObjectWrapper(String newName, int type)
    {
        objectName = newName;
        objectType = type;
    }

    /**
     * Fixed so that serialized wrappers stay readable while the fields remain compatible.
     */
    static final long serialVersionUID = 1L;
  
    /** 
     * The name of the object, added to properly handle errant conditions
     * and for debug.
     */
    public String objectName = null;
    
    /**
     * List of TRIM property names and values read from the 
     * file that will be used when a new objcet is 
     * created.  
     */
    public DList newProps = new DList();
    
    /**  
     * List of TRIM property names and values read from 
     * the file that will be used if the object already 
     * exists in the target library
     */
    public DList oldProps = new DList();
    
    /** 
     * Need this property for the transactions between
     * modeling objects
     */
    public DList storedProps = new DList();
    
    /**
     * The type of this object (VolumeElement, CompositeCompartment, etc).
     */
    public int objectType = -1;
    
    /**
     * Codes run from 20 to 26. Each must also be registered in the static block below, or
     * getObjectName() finds no name for it.
     */
    public static final int ALGORITHM = 20;
    public static final int CHEMICAL = 21;
    public static final int COMPARTMENT = 22;
    public static final int LINK = 23;
    public static final int SCENARIO = 24;
    public static final int SOURCE = 25;
    public static final int VOLUMEELEMENT = 26;
    
    /**
     * Returns null for a code with no entry, including the unset value -1.
     */
    public static String getObjectName(int type)
    {
        Integer key = new Integer(type);
        return (String) objectNames.get(key);
    }
    
    protected static HashMap objectNames = new HashMap();
    
    static
    {
        objectNames.put(new Integer(ALGORITHM),"Algorithm");
        objectNames.put(new Integer(CHEMICAL),"Chemical");
        objectNames.put(new Integer(COMPARTMENT),"Compartment");
        objectNames.put(new Integer(LINK),"Link");
        objectNames.put(new Integer(SCENARIO),"Scenario");
        objectNames.put(new Integer(SOURCE),"Source");
        objectNames.put(new Integer(VOLUMEELEMENT),"Volume Element");
    }
    
    /**
     * Checks run in order and the first match wins. Compartment and CompositeCompartment both map
     * to COMPARTMENT. Any other class throws IllegalArgumentException, and a null obj ends in a
     * NullPointerException when the message is built.
     */
    public static int translateObjectType(PropertiedObject obj)
    {
        if ( (obj instanceof Compartment) || (obj instanceof CompositeCompartment) )
            return COMPARTMENT;
        else if (obj instanceof VolumeElement)
            return VOLUMEELEMENT;
        else if (obj instanceof Chemical)
            return CHEMICAL;
        else if (obj instanceof Scenario)
            return SCENARIO;
        else if (obj instanceof PointSource)
            return SOURCE;
        else if (obj instanceof Link)
            return LINK;
        else if (obj instanceof Algorithm)
            return ALGORITHM;
        else
            throw new IllegalArgumentException(
                    new StringBuffer("Object type not found for '")
                    .append(obj.getClass().toString()).append("'.").toString());
    }    
}
