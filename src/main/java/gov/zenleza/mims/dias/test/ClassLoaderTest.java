package gov.zenleza.mims.dias.test;

import java.io.InputStream;

public class ClassLoaderTest extends ClassLoader
{
  /**
   * Set by loadClassData and read by findClass, so both must run in that order on the same loader.
   */
  int count;

  /**
     Defines every requested class from the BasicMObject class file.
  */
  protected Class findClass( String name ) throws ClassNotFoundException {
    System.out.println("findClass: " + name);
    byte[] b = loadClassData(name);
    // Defines the class under the BasicMObject name whatever name was requested. Only the first
    // count bytes are used.
    return defineClass("gov.zenleza.mims.mobject.BasicMObject", b, 0, count );
  }

  protected byte[] loadClassData( String name) throws ClassNotFoundException {
    System.out.println("loadClassData: " + name);
      try {
        InputStream in = this.getClass().
           getResource("/gov/zenleza/mims/mobject/BasicMObject.class").openStream();
         // Holds up to 100000 bytes. count records how many bytes the reads filled.
         byte[] ret = new byte[100000];
        count = 0;
        int n;
        while (count < ret.length && (n = in.read(ret, count, ret.length - count)) > 0) count += n;
        System.out.println("returning class");
        return ret;
      }
      catch (Exception e) { e.printStackTrace();  throw new ClassNotFoundException( e.toString() ); }
    }

  public static void main ( String[] args ) throws Exception
  {
    ClassLoaderTest t1 = new ClassLoaderTest();
    ClassLoaderTest t2 = new ClassLoaderTest();
    String name = "BasicMObject";
    Class c1 = Class.forName( name, true/*ensure that the class is linked and initialized*/, t1);
    Class c2 = Class.forName ("BasicMObject", true/*ensure that the class is linked and initialized*/, t2);
    // Classes defined by two different loaders are distinct Class objects, even from the same
    // bytes.
    System.out.println("class equals: " + (c1 == c2) );
  }

}
