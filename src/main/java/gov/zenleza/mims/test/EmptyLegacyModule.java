package gov.zenleza.mims.test;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.SimpleFileType;
import gov.zenleza.mims.module.LegacyModule;

import java.util.ArrayList;

/**
 * A LegacyModule with no parameters. This is implemented as 
 * public class that extends LegacyModule for those unit tests that
 * use a LegacyModule. This way LegacyModule specific behavior is not
 * tested by a unit test that deals with generic modules.
 *
 */
public class EmptyLegacyModule extends LegacyModule
{
  /**
   * Construct a new object.
   */
  public EmptyLegacyModule(String name,
                           String description,
                           String domain,
                           String processCode,
                           String executable)
    throws CloneNotSupportedException
  {
    // Each instance gets its own new empty list, so modules never share a parameter list.
    super(name, description, new ArrayList(), 
          domain, processCode, executable);
  }

  /**
   * Construct an object with some default parameters. 
   */
  public EmptyLegacyModule(String name)
    throws CloneNotSupportedException
  {
    // Same as the full constructor, with fixed domain, process code and executable.
    super(name, "", new ArrayList(),
          "Air", "evolveConcentrations", "test");
  }


  /**
   * Return ArrayList, and set the input and output attributes.
   */
  private static ArrayList getRefs()
  {
    // A new list is built on each call, so every NotEmpty has its own references. The order is two
    // plain inputs, one input tied to an MObject, then one output.
    ArrayList refs = new ArrayList();
    ModuleParameterReference inputRef
      = new ModuleParameterReference(new IntegerType("Number of steps"),
                                     null,
                                     true,
                                     "steps",
                                     true, false, false);
    refs.add(inputRef);
    inputRef
      = new ModuleParameterReference(new SimpleFileType("Initial Conditions"),
                                     null,
                                     true,
                                     "IC",
                                     true, false, false);
    refs.add(inputRef);
    // This uses the same internal name "IC" as the previous input.
    inputRef
      = new ModuleParameterReferenceToMObject(
        new SimpleFileType("initial concentrations"),
        null,
        true,
        "IC",
        true, false, false, "air",null);
    refs.add(inputRef);
    ModuleParameterReferenceToMObject outputRef
      = new ModuleParameterReferenceToMObject(
        new SimpleFileType("concentrations"),
        null,
        true,
        "CONC",
        false, true, false, "air",null);
    refs.add(outputRef);
    return refs;
  }

  /**
   * This static class has a LegacyModule(String name) with parameters.
   */
  public static class NotEmpty extends LegacyModule
  {
    public NotEmpty(String name) throws CloneNotSupportedException
    {
      // The process code is passed as spelled here, "evoleConcentrations", which differs from the
      // empty constructor's value.
      super(name, "", EmptyLegacyModule.getRefs(),
            "Air", "evoleConcentrations", "test.bat");
    }
  }
}
