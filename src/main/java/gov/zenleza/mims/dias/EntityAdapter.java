package gov.zenleza.mims.dias;

import anl.dias.core.Entity;
import anl.dias.core.ParameterizedObject;
import anl.dias.simulation.Frame;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.mobject.DIASAwareMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.util.UniqueClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Each call to create loads a fresh copy of this class through UniqueClassLoader, so these static
 * fields hold the state of one MObject only.
 */
public class EntityAdapter extends Entity {
  static final long serialVersionUID = 1L;

  protected static MObject mObject;

  /**
   * This holds the uniquely loaded class, not EntityAdapter.class, and is the key under which meta
   * aspects and meta parameters are registered.
   */
  protected static Class thisClass;

  protected static Map adapterMap;

  /**
   * This is just the Map class.  It is initialized as needed by getMapClass.  The Map class is required in a method signature.
   */
  static Class mapClass;
  static Class mObjectClass;
  static Class classClass;

  /**
   * This constructor should not be called directly.  It is called from Reflection during unique class creation.
   */
  public EntityAdapter(Frame frame) {
    super(frame);
  }

  /**
   * This is associated with the mechanism that automatically assigns DIAS metadata from an MObject describing a
   * Model (DIASModule) or DataSource (DataSourceModule)
   */
  public void initializeParametersToDefaults() {
    List parameterReferences = ParameterSet.getAllParameterReferences(mObject);
    for (Object parameterReference : parameterReferences) {
      ParameterReference parRef = (ParameterReference) parameterReference;
      String name = parRef.getParameterType().getName();
      Object annotation = parRef.getAnnotation();
      // A non-null annotation is what marks a parameter as double precision.
      boolean doublePrecisionType = (annotation != null);
      instantiateParameter(name, doublePrecisionType);
      Object value = parRef.getParameterValue();
      setValue(name, annotation, value);
    }
  }


  public void performAspect(String mObjectName) {
    super.performAspect(mObjectName);
  }


  public static void initializeMetaAspects() {
    List aspects = mObject.getProcesses();
    for (Object aspect : aspects) {
      gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) aspect;
      addMetaAspect(thisClass, process.getName(), process.getDescription());
    }
  }


  public static void initializeMetaParameters() {
    List parameterReferences = ParameterSet.getAllParameterReferences(mObject);
    for (Object parameterReference : parameterReferences) {
      ParameterReference parRef = (ParameterReference) parameterReference;
      String name = parRef.getParameterType().getName();
      ParameterizedObject.addMetaParameter(thisClass, name);
    }
  }

  /**
   * This sets up a connection so the static methods have some way of accessing the actual MObject.
   * This method is called through Reflection
   * @param mObject
   * @param mObjectClass
   */
  public static void setMObject(MObject mObject, Class mObjectClass) {
    EntityAdapter.mObject = mObject;
    EntityAdapter.thisClass = mObjectClass;
  }

  /**
   * This is called through reflection, but should be loaded by the system loader and not the UniqueClassLoader.
   * It gets the Map class - used to pass a map containing the ProcessAdapters to the ProcessAdapters
   */
  public static Class getMapClass() {
    // The class is looked up once and cached; a lookup failure surfaces as NoClassDefFoundError.
    if (mapClass == null) {mapClass = classForName("java.util.Map");}
    return mapClass;
  }

  public static MObject getMIMSMObject() {
    return mObject;
  }

  /**
   * This initializes a map of all adapted entities for the coordinator adapter.
   * It also initializes metadata for which actions and parameters are associated with this adapter.
   * It is called through reflection.
   */
  public static void initialize(Map adapters) {
    // the Map class is supplied by the system class loader
    adapterMap = adapters;
    // adapterMap maps each MObject to its generated adapter class, so this lookup finds this
    // copy's own class.
    initializeEntityMetaData((Class) adapterMap.get(mObject));
  }


  public static Class create(MObject mObject) throws ClassNotFoundException,
                                                     NoSuchMethodException, InstantiationException, IllegalAccessException,
                                                     InvocationTargetException
  {
    // Every call yields a new class, so the static setMObject below affects only this MObject's
    // copy.
    Class mObjectAdapterClass = UniqueClassLoader.createClass(EntityAdapter.class.getName(), 100000);

    if (mObjectClass == null) {mObjectClass = classForName("gov.zenleza.mims.mobject.MObject");}
    if (classClass == null) {classClass = classForName("java.lang.Class");}
    Class[] classArray = new Class[]{mObjectClass, classClass};
    // The call goes through reflection on the new class because a direct call would set
    // EntityAdapter's own statics, not the copy's.
    Method setMObjectMethod = mObjectAdapterClass.getMethod("setMObject", classArray);
    Object[] objectArray = new Object[]{mObject, mObjectAdapterClass};
    setMObjectMethod.invoke(null, objectArray);

    //now do static initializers that operate on MObject
    //this core.Entity call might need to be overridden
    initializeEntityMetaData(mObjectAdapterClass);

    return mObjectAdapterClass;
  }

  protected void registerForEvents() {
    super.registerForEvents();
    // Only DIASAwareMObject instances get their own registration; other MObjects get only the
    // Entity registration.
    if (mObject instanceof DIASAwareMObject) {
      DIASAwareMObject diasAwareMObject = (DIASAwareMObject) mObject;
      diasAwareMObject.registerForEvents();
    }
  }

  public static void cleanup() {
    // This drops the static references so the MObject and adapter map can be collected; the static
    // initializers must not run after this.
    mObject = null;
    adapterMap = null;
    thisClass = null;
  }

  /**
   * This wraps the checked ClassNotFoundException so callers need not declare it.
   */
  static Class classForName(String className) {
    Class newClass;
    try {
      newClass = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return newClass;
  }
}
