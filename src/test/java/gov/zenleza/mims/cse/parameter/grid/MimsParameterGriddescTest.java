/*
 * Builds a grid family with one projection and two grids and exports it as GRIDDESC to a temporary
 * file. The default user interactor is replaced so the file prompt returns that file and notices
 * are recorded. The file is imported through GridFamilyGUI, and the re-exported text must equal
 * the first export. A second test parses a grid line with a space, not a comma, after the
 * projection name.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.StreamUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;

import junit.framework.TestCase;

/**
 * A grid family exported as GRIDDESC and imported again in the grid family editor (needs a
 * display) gives the same GRIDDESC.
 */
public class MimsParameterGriddescTest extends TestCase
{
  public void testExportImport() throws Exception
  {
    GridFamily family = new GridFamily("US");
    // The parameter text uses Fortran D0 notation for doubles.
    MapProjection lambert = MapProjectionFactory.createNewIOAPIMapProjection("LAM_40N97W",
        "2, 33.0D0, 45.0D0, -97.0D0, -97.0D0, 40.0D0");
    family.setMapProjection(lambert);
    family.addGrid(RegularGrid.createIoapiGrid(lambert, "US36",
        "'LAM_40N97W', -2736000.0D0, -2088000.0D0, 36000.0D0, 36000.0D0, 148, 112, 1"));
    family.addGrid(RegularGrid.createIoapiGrid(lambert, "EAST12",
        "'LAM_40N97W', 84000.0D0, -1332000.0D0, 12000.0D0, 12000.0D0, 120, 130, 1"));
    // A grid naming a projection other than the one given yields null.
    assertNull(RegularGrid.createIoapiGrid(lambert, "OTHER", "'UTM_17', 0, 0, 1, 1, 2, 2, 1"));
    final File griddesc = File.createTempFile("mims-GRIDDESC", ".txt");
    griddesc.deleteOnExit();
    // The second export passes the same first argument, so the two texts can be compared exactly.
    family.export(52417, griddesc);
    String exported = FileMethods.readFile(griddesc.getPath());
    assertTrue(exported, exported.indexOf("'EAST12'") > 0);

    final StringBuffer messages = new StringBuffer();
    UserInteractor previous = DefaultUserInteractor.get();
    // Only specifyFile and notify are overridden: the file prompt returns the exported file, and
    // each notice is appended as "title: message".
    DefaultUserInteractor.set(new StreamUserInteractor(System.in, System.out, System.err)
    {
      public File specifyFile()
      {
        return griddesc;
      }

      public void notify(String title, String message, int type)
      {
        messages.append(title).append(": ").append(message).append('\n');
      }
    });
    MIMSProperties.setMimsMaps(System.getProperty("java.io.tmpdir")); // no default maps there
    GridFamily imported = new GridFamily("US");
    GridFamilyGUI gui = new GridFamilyGUI(imported);
    // Cleared after the editor is built, so only notices raised by the import are counted; none
    // are expected.
    messages.setLength(0);
    gui.importGriddescFile();
    gui.setVisible(false); // not disposed: closing the last frame ends the program
    // Puts back the earlier interactor so later code does not get the test's one.
    DefaultUserInteractor.set(previous);
    assertEquals("", messages.toString());
    assertEquals(2, imported.getGridList().size());
    File again = File.createTempFile("mims-GRIDDESC", ".txt");
    again.deleteOnExit();
    imported.export(52417, again);
    // Exact equality requires the import to keep every grid's name, order and numbers.
    assertEquals(exported, FileMethods.readFile(again.getPath()));
  }

  public void testNameAndFirstNumberSpaced() throws Exception
  {
    MapProjection lambert = MapProjectionFactory.createNewIOAPIMapProjection("LAM_40N97W",
        "2, 33.0D0, 45.0D0, -97.0D0, -97.0D0, 40.0D0");
    RegularGrid grid = RegularGrid.createIoapiGrid(lambert, "US36",
        "'LAM_40N97W' -2736000.0D0, -2088000.0D0, 36000.0D0, 36000.0D0, 148, 112, 1");
    // The first number after the name, -2736000, is still read as the lower-left x, and 148 as the
    // column count.
    assertEquals(-2736000.0, grid.getBbox(true).getLowerLeft().getX(), 0.0);
    assertEquals(148, grid.getNoX());
  }
}
