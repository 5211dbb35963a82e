package gov.zenleza.mims.cse.parameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Visitor that uses reflection to pick a visit method from the runtime class of the parameter
 * type.
 */
public class BaseParameterTypeVisitor implements ParameterTypeVisitor {

  /**
   * this is a map from visitor class to a map from parameterType class to the visit Method
   */
  protected static Hashtable ClassMap = new Hashtable();
  
  public void callAccept(final ParameterType parameterType, final ParameterValue parameterValue) throws Exception {
    parameterType.accept(this, parameterValue);
  }

  /*
   * this method is called when none of the visit(ParameterType) methods are
   * exactly right. 
   */
  public void visit(Object dummy, Object parameterValue) throws Exception {
    throw new Exception("Unsupported type: " + parameterValue.getClass().getName());
  }


  static Class parameterValueClass, objectClass;
  
  /**
   * uses the class of the parameterType to get a visit method that is attuned
   * to the interfaces on the parameter type's class or one of the superclasses
   * of that (it tries all before rejecting a class to ensure the best match).
   * @param parameterType the type that is visited
   * @param parameterValue the corresponding value
   */
  public void dispatch(Object parameterType, ParameterValue parameterValue) {
    try {
    Class clazz = parameterType.getClass();
    // Class.getMethod matches parameter types exactly, so a visit method is found only if its
    // second parameter is declared as ParameterValue.
    Method m = getMethod(clazz, parameterValueClass != null
       ? parameterValueClass : (parameterValueClass =
       classForName("gov.zenleza.mims.cse.parameter.ParameterValue")));
    Object args[] = { parameterType, parameterValue };
    // If no method was found, m is null, and the resulting failure comes out of the catch below as
    // a RuntimeException.
    m.invoke(this, args);
    } catch (InvocationTargetException ee) {
      // The real cause is printed. The RuntimeException carries only the message text and does not
      // chain the cause.
      ee.getTargetException().printStackTrace();
      throw new RuntimeException(ee.toString());
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e.toString());
    }
  }

  // this method is not synchronized, it is up to subclasses to ensure that
  // this is thread safe
  protected Method getMethod(Class parameterTypeClass, Class parameterValueClass) {
    final String methodName = "visit";
    Method m = null;

    Class clazz = getClass();
    Class clazz1 = parameterTypeClass;
    if (clazz1 == null) {
      return null;
    }
    // Found methods are cached per visitor class, keyed by parameter type class.
    Hashtable table = (Hashtable) ClassMap.get(this.getClass());
    if (table == null) {
      table = new Hashtable(10);
      ClassMap.put(this.getClass(), table);
    }

    m = (Method)table.get(clazz1);
    if (m != null) {
      return m;
    }
   
    // first see if the class of the parameter type or a superclass has a match
    while (m == null && clazz1 != null &&
           clazz1 != (objectClass != null ? objectClass : (objectClass =
           classForName("java.lang.Object")))) {
      try {
        m = clazz.getMethod(methodName, new Class[] { clazz1, parameterValueClass });
      } catch (NoSuchMethodException e) {
        clazz1 = clazz1.getSuperclass();
      }
    }
    // Start again from the original class for the interface pass.
    if (m == null) {
      clazz1 = parameterTypeClass;
    }
    // no class matched directly, try the interfaces of the class and its superclasses
    while (m == null && clazz1 != null &&
           clazz1 != (objectClass != null ? objectClass : (objectClass =
           classForName("java.lang.Object")))) {
      // traverse the interfaces
      Class[] interfaces = clazz1.getInterfaces();
      // Each directly declared interface is tried. If an interface has no direct match, the
      // recursive call searches its superinterfaces.
      for (int i = 0; m == null && i < interfaces.length; i++) {
        try {
          m = clazz.getMethod(methodName, new Class[] { interfaces[i], parameterValueClass });
        } catch (NoSuchMethodException e) {
          m = getMethod(interfaces[i], parameterValueClass);
          if (m != null) {
            return m;
          }
        }
      }
      clazz1 = clazz1.getSuperclass();
    }

    // The catch-all visit(Object, Object) is used only for classes. Recursive lookups on
    // interfaces therefore return null, and the outer search goes on.
    if (!parameterTypeClass.isInterface() && m == null) {
      // we did not find anything good, so use the generic visit(Object, Object)
      try {
        m = clazz.getMethod(methodName, new Class[]
                            { ((objectClass != null ? objectClass
                                : (objectClass = classForName("java.lang.Object")))),
                              ((objectClass != null ? objectClass
                                : (objectClass = classForName("java.lang.Object"))))});
      } catch (Exception e) {
        // no generic visit method available
      }
    }
    if (m != null) {
      // Only successful lookups are cached, so a failed lookup is retried on the next dispatch.
      table.put(parameterTypeClass, m);
    }
    return m;
  }

  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ee) {
      throw new NoClassDefFoundError(ee.getMessage());
    }
  }

}
