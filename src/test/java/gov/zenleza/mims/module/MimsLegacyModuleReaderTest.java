/*
 * Writes an XML module definition with one duration parameter to a temporary file and reads it
 * back with LegacyModuleReader. The parameter must be found by its name attribute and must have a
 * DurationType.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ParameterReference;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * Module definitions read from an XML file keep every parameter they declare.
 */
public class MimsLegacyModuleReaderTest extends TestCase {

  public void testDurationParameterIsRead() throws Exception {
    File file = File.createTempFile("module", ".xml");
    try {
      FileWriter writer = new FileWriter(file);
      // The header goes first and the body after it. The writer is closed before reading so that
      // the content is flushed to the file.
      LegacyModuleXMLExporter.writeXMLHeader(writer);
      writer.write("<modules><module name=\"run\">"
          + "<class java=\"gov.zenleza.mims.module.LegacyModule\">"
          + "<argument>object</argument><argument>process</argument><argument>run</argument>"
          + "</class><parameters>"
          + "<duration name=\"Time Step\" internalName=\"STEP\" mode=\"in\"/>"
          + "</parameters></module></modules>");
      writer.close();

      Module module = (Module) LegacyModuleReader.readModules(file.getPath()).get(0);

      // The lookup uses the name attribute "Time Step", not the internalName STEP.
      ParameterReference ref = ParameterReference.find("Time Step", null,
          module.getParameterReferences());
      assertNotNull(ref);
      assertTrue(ref.getParameterType() instanceof DurationType);
    } finally {
      file.delete();
    }
  }
}
