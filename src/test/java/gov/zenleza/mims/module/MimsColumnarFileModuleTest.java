/*
 * Builds a columnar time series module that names a temporary file, and a model state with null
 * first and second arguments. The last file returned by createExtraInputFiles must be that same
 * file.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.dias.GeneralModelState;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

/**
 * A columnar file module writes its input file also for a module instance outside any scenario.
 */
public class MimsColumnarFileModuleTest extends TestCase {

  public void testInputFileWrittenWithoutScenario() throws Exception {
    File file = File.createTempFile("columns", ".txt");
    try {
      ColumnarFileTimeSeriesModule module = new ColumnarFileTimeSeriesModule("columns");
      module.setFileName(file.getAbsolutePath());
      GeneralModelState state = new GeneralModelState(null, null, module.getExecution());

      // Both trailing arguments are null, the case of a module instance outside any scenario.
      List files = module.createExtraInputFiles(state, null, null);

      assertEquals(file.getAbsolutePath(), ((File) files.get(files.size() - 1)).getAbsolutePath());
    } finally {
      // The temporary file is removed even when the assertion fails.
      file.delete();
    }
  }
}
