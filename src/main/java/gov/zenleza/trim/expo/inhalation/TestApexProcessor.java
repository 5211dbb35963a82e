/*
 * JUnit 3 tests that give ApexProcessor bad arguments and expect setParams, checkParams and
 * ingestData, called in that order, to throw. setUpParams turns the fields into flag/value pairs,
 * so each test sets paramsFile before calling it, and setUp builds a fresh ApexProcessor for every
 * test.
 */
package gov.zenleza.trim.expo.inhalation;

import java.util.Vector;

import junit.framework.TestCase;

public class TestApexProcessor
    extends TestCase {

  private ApexProcessor apexProcessor = null;
  /**
   * Each non-null field below becomes one flag and value in setUpParams; setting a field to null
   * drops that pair.
   */
  private String dbName = "test";
  private String paramsFile = null;
  private String cas = "71-43-2";
  private String popdb = "ApexPopDB";
  private String source = "Source1";
  private String facility = "Facility1";
  private String exportFile = "/testfiles/export.txt";


  public TestApexProcessor(String s) {
    super(s);
  }

  protected void setUp() {
    apexProcessor = new ApexProcessor();
  }

  protected void tearDown() {
 }

  /**
   * Tests the ingestion of data when the location of the params file
   * is incorrectly stated.
   */
  public void testIncorrectParamsFileLocation() {
    // A params path that should not resolve to a file, so the calls are expected to throw before
    // assertTrue(false) is reached.
    paramsFile = "check/Params.txt";

    String[] args = setUpParams();
    try {
      apexProcessor.setParams(args);
      apexProcessor.checkParams();
      apexProcessor.ingestData();
      assertTrue(false);

    } catch (Exception e) {
      assertTrue(e.getMessage(), true);
    }
  }

  /**
   * Tests that a run of ApexProcessor class fails when the output files in the control file
   * do not exist.
   */
  public void testDeletedOutputs() {

    paramsFile = "gov/zenleza/trim/expo/inhalation/testfiles/Params_incorrect_output_file_location.txt";
    String[] args = setUpParams();
    try {
      apexProcessor.setParams(args);
      apexProcessor.checkParams();
      apexProcessor.ingestData();
      assertTrue(false);
    } catch (Exception e) {
      assertTrue(e.getMessage(), true);
    }
  }

  /**
   * Tests the ApexProcessor class when the control file contains
   * inconsistent specifications.
   */
  public void testInconsistentlySpecifiedControlFile() {
    String controlFile = "gov/zenleza/trim/expo/inhalation/testfiles/control_inconsistent_specs.txt";
    // Passes only the -control flag instead of using setUpParams, and stops after checkParams,
    // where the inconsistency is expected to surface.
    String[] args = new String[2];
    args[0] = "-control";
    args[1] = controlFile;

    try {
      apexProcessor.setParams(args);
      apexProcessor.checkParams();
      assertTrue(false);
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }


  /**
   * Builds the arguments in a fixed flag order: -db, -params, -cas, -popdb, -source, -facility,
   * -exportFile.
   */
  public String[] setUpParams() {
    Vector params = new Vector(14);
    // With all seven fields set, the 14 entries fill this array exactly; with fewer, toArray
    // reuses it, puts null after the last argument and leaves the rest null, so callers get
    // trailing nulls.
    String args[] = new String[14];
    if (dbName != null) {
      params.add("-db");
      params.add(dbName);
    }
    if (paramsFile != null) {
      params.add("-params");
      params.add(paramsFile);
    }
    if (cas != null) {
      params.add("-cas");
      params.add(cas);
    }
    if (popdb != null) {
      params.add("-popdb");
      params.add(popdb);
    }
    if (source != null) {
      params.add("-source");
      params.add(source);
    }
    if (facility != null) {
      params.add("-facility");
      params.add(facility);
    }
    if (exportFile != null) {
      params.add("-exportFile");
      params.add(exportFile);
    }

    return (String[])params.toArray(args);
  }
}
