// Stand-in for the DIAS framework class anl.dias.core.ParameterizedObject: an object with
// named parameter values (optionally told apart by an annotation) and a per-class register of meta
// parameter names. Only the members the project calls, plus what the stand-in engine needs.
package anl.dias.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ParameterizedObject
{
  /** Class -> (parameter name -> name), filled by addMetaParameter. */
  private static final Map metaParameters = new HashMap();

  /** Parameter name -> (annotation -> value). */
  private final Map values = new HashMap();

  public static synchronized void addMetaParameter(Class cls, String name)
  {
    Map names = (Map) metaParameters.get(cls);
    if (names == null)
      metaParameters.put(cls, names = new LinkedHashMap());
    names.put(name, name);
  }

  /** The registered meta parameter of that name, or null. */
  public static synchronized Object getMetaParameter(Class cls, String name)
  {
    Map names = (Map) metaParameters.get(cls);
    return (names == null) ? null : names.get(name);
  }

  /** Makes room for a parameter; it holds no value until one is set. */
  public synchronized void instantiateParameter(String name, boolean doublePrecision)
  {
    if (!values.containsKey(name))
      values.put(name, new HashMap());
  }

  public void setValue(String name, Object value)
  {
    setValue(name, null, value);
  }

  public void setValue(String name, Object annotation, Object value)
  {
    synchronized (this) {
      instantiateParameter(name, false);
      ((Map) values.get(name)).put(annotation, value);
    }
    parameterChanged(name);
  }

  public synchronized Object getValue(String name, Object annotation)
  {
    Map byAnnotation = (Map) values.get(name);
    return (byAnnotation == null) ? null : byAnnotation.get(annotation);
  }

  /** Called after a value is set; an Entity tells the processes whose inputs read it. */
  void parameterChanged(String name)
  {
  }

  public abstract void initializeParametersToDefaults();

  /** Calls the public static no-argument method of that name on cls, if cls declares one. */
  static void invokeStatic(Class cls, String methodName)
  {
    try {
      cls.getMethod(methodName, new Class[0]).invoke(null, new Object[0]);
    }
    catch (NoSuchMethodException e) {
      // the class declares no such meta data
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new RuntimeException(t);
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }
}
