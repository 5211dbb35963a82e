// Stand-in for the utility anl.util.system.BlockClosure: a thread that calls a public
// no-argument method, named by a string, on a target object.
package anl.util.system;

import java.lang.reflect.InvocationTargetException;

public class BlockClosure extends Thread
{
  private Object target;
  private String methodName;

  public BlockClosure(String threadName, Object target, String methodName)
  {
    super(threadName);
    this.target = target;
    this.methodName = methodName;
  }

  public void run()
  {
    try {
      target.getClass().getMethod(methodName, new Class[0]).invoke(target, new Object[0]);
    }
    catch (InvocationTargetException e) {
      e.getTargetException().printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
