/*
 * JUnit 3 test that reads an example module XML file with LegacyModuleReader and checks the
 * module's fields and its ten parameter references. The location comes from the MIMSUT_MIMSFW_PATH
 * system property: suite() only adds the test when it is set, and setUp fails when it is missing
 * or the file does not exist. Because the test method's name does not start with "test", it is run
 * by constructing the case with its name explicitly.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.ParameterReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ReaderTest extends TestCase {

  private String mimsHome;

  private String xmlFile;

  /**
   * Constructor
   * 
   * @param name
   */
  public ReaderTest(String name) {
    super(name);
  }

  /**
   * Locates the example XML file and checks that it exists.
   */
  public void setUp() {
    // Any failure here, including the missing property, is turned into an assertion failure that
    // carries the exception's message.
    try {
      getProps();
      xmlFile = mimsHome + File.separator + "xml" + File.separator
          + "dataproc_example.xml";

      Assert.assertTrue("Cannot open XML file:" + xmlFile,
          (new File(xmlFile)).exists());
    } catch (Exception e) {
      Assert.assertTrue(e.getMessage(), false);
    }
  }

  /**
   * Get the unit test location from the system properties.
   * 
   * @throws java.lang.IllegalArgumentException
   */
  private void getProps() throws IllegalArgumentException {
    // Throws when the property is unset, so setUp cannot build a path from null.
    mimsHome = System.getProperty("MIMSUT_MIMSFW_PATH");
    if ((mimsHome == null)) {
      throw new IllegalArgumentException(
          "Set MIMSUT_MIMSFW_PATH to location of mimsfw location "
              + "on the Java command line to enable tests.");
    }
  }

  /**
   * suite
   * 
   * @return junit.framework.Test
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    // Without the property the suite is empty and only a notice is printed, so the test is skipped
    // rather than failed.
    if (System.getProperty("MIMSUT_MIMSFW_PATH") != null) {
      suite.addTest(new ReaderTest("processorReaderTest"));
      

    } else {
      System.err
          .println("*** LegacyModulesReader test skipped.  (MIMSUT_MIMSFW_PATH not set)");
    }
    return suite;
  }

  /**
   * main
   * 
   * @param a
   *          String[]
   */
  public static void main(java.lang.String[] a) {
    // Sets the property before running, so the test can run standalone without a command-line
    // setting.
    System.setProperty("MIMSUT_MIMSFW_PATH", "d:\\mims\\mimsfw");
    
    TestRunner.run(new ReaderTest("processorReaderTest"));
    System.exit(0);
    
  }

  /**
   * Perform unit test of the legacy module reader.
   * 
   * @throws java.lang.Exception
   */
  public void processorReaderTest() throws Exception {
    List modules = new ArrayList();
    LegacyModule module;
    List modRefs;
    ParameterReference modRef;

    String[] refNames = { "Time step", "Start Time", "PROCESS_ANALYSIS_ENABLED",
        "efficiency", "NUM_STEPS", "Concentations", "nostudies", "land use",
        "Start date", "chemical concentrations" };

    String[] refTypes = { "gov.zenleza.mims.cse.parameter.StringType",
        "gov.zenleza.mims.cse.parameter.StringType",
        "gov.zenleza.mims.cse.parameter.BooleanType",
        "gov.zenleza.mims.cse.parameter.DoubleType",
        "gov.zenleza.mims.cse.parameter.IntegerType",
        "gov.zenleza.mims.cse.parameter.FileNameType",
        "gov.zenleza.mims.cse.parameter.DirectoryType",
        "gov.zenleza.mims.cse.parameter.TypedFileType",
        "gov.zenleza.mims.cse.parameter.DateType",
        "gov.zenleza.mims.cse.parameter.ParameterSetType" };

    // Exactly one module is expected, and it must be read as an EnvVarLegacyModule.
    modules = LegacyModuleReader.readModules(xmlFile);
    Assert.assertTrue("no modules read", modules.size() == 1);
    module = ((LegacyModule) modules.get(0));
    Assert.assertTrue("Invalid Module Type",
        module instanceof EnvVarLegacyModule);
    Assert.assertTrue("Processor name not read", module.getName().equals(
        "CCTM"));
    Assert.assertTrue("ObjectType not read", module.getMObjectType().equals(
        "air"));
    Assert.assertTrue("ProcessName not read", module.getProcessName().equals(
        "evolveChemicalFields"));
    Assert.assertTrue("ExecutableNameOrPath not read",
        module.getExecutableNameOrPath().equals("CCTM"));

    // The count check keeps the loop index within the ten entries of refNames.
    Assert.assertTrue("wrong number of ParameterReferences read", module
        .getParameterReferences().size() == 10);

    modRefs = module.getParameterReferences();
    // References must appear in file order, because each one is compared by position with
    // refNames.
    for (int j = 0; j < modRefs.size(); j++) {
      modRef = (ParameterReference) modRefs.get(j);
      Assert.assertTrue("Reference Name:" + refNames[j] + " not read", modRef
          .getParameterType().getName().equals(refNames[j]));

      // Only two references have their defaults checked: efficiency as the text "0.5" and
      // nostudies as a directory path.
      if (modRef.getParameterType().getName().equals(
          "efficiency"))
        Assert.assertTrue("efficiency default not read",
            ((DoubleType) modRef
                .getParameterType()).getValueAsText(
                modRef.getParameterValue()).equals("0.5"));
      if (modRef.getParameterType().getName().equals(
          "nostudies"))
        Assert.assertTrue("DirectoryName default not read", ((FileDirectoryType.Value) modRef
                .getParameterValue()).get().getPath().equals(
                "d:\\mims\\datasets\\nostudies"));

    }

  }

}
