/*
 * Tests the "Graphical Results" data model and the map-layer helpers of the GIS package. The first
 * test builds a scenario with three square volume elements through addVE, writes a small
 * semicolon-separated results file, and checks the element types, the variables per type, the time
 * slices, the per-parcel values, and the value range the model reports. The remaining tests cover
 * the layer options dialog's stored styles and its handling of an invalid size, the error for an
 * unreadable layer file, and an overlay read from two files in turn.
 */
package gov.zenleza.trim.gis;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisIdentityProjection;
import com.loox.gis.jloox.LxGisLxView;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;

import gov.zenleza.plugin.jloox.GisShapeFileReaderTest;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.util.complgeom.Point;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JOptionPane;

import junit.framework.TestCase;

/**
 * "Graphical Results": the values of a results file over the parcels of the
 * volume elements of one type, at a time step.
 */
public class GisVolumeElementDataModelTest extends TestCase {

  public void testParcelValueAtTimeStep() throws Exception {
    Project project = new Project("test project", "dummy");
    Scenario scenario = new Scenario("test scenario", project);
    project.addScenariosCmd(new Scenario[] {scenario});
    OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
    // Two air elements side by side, each 1000 m wide, plus a soil element over the same ground as
    // Air VE1, give the model two volume element types.
    addVE(oe, "Air VE1", "Air", 0);
    addVE(oe, "Air VE2", "Air", 1000);
    VolumeElement soil = addVE(oe, "Soil VE1", "Surface Soil", 0);
    // The Worm compartment in the soil element matches the results column "Worm in Soil VE1", so
    // Worm becomes a soil variable.
    soil.addCompartmentCmd(new Compartment("Worm"), Boolean.FALSE, new Integer(0));

    File results = File.createTempFile("results", ".txt");
    FileWriter w = new FileWriter(results);
    // Each column header reads "compartment in volume element", and the second line gives the
    // units. The two data rows are one hour apart.
    w.write("Date;Time;TimeZone;Air in Air VE1;Air in Air VE2;Worm in Soil VE1\n"
        + "n/a;n/a;n/a;moles;moles;moles\n"
        + "01/01/1990;00:00:00;EST;0.0;1.5E-3;7.0\n"
        + "01/01/1990;01:00:00;EST;2.0E-4;1.4E-3;8.0\n");
    w.close();
    Array files = new Array();
    files.add(results.getPath());
    VolumeElementDataModel model = new VolumeElementDataModel(scenario);
    model.setDataFiles(files);

    String[] types = model.getVolumeElementTypes();
    assertEquals(2, types.length);
    model.setVolumeElementType("Surface Soil");
    DList soilVariables = model.getAvailableVariables();
    assertTrue(soilVariables.contains("Worm") && !soilVariables.contains("Air"));

    model.setVolumeElementType("Air");
    model.setActiveVariables(new Array(new Object[] {"Air"}));
    // The interval is 3600000 ms, the hour between the 00:00 and 01:00 rows, so the first bound
    // plus one interval selects the 01:00 row.
    long[] times = (long[]) model.getSliceBounds(DataModel.T);
    assertEquals(3600000L, ((Long) model.getSliceInterval(DataModel.T)).longValue());
    model.setTimeSlice(times[0] + 3600000L);
    Array data = model.getData();
    Array layout = model.getDataLayout();
    assertEquals(2, data.size());
    for (int i = 0; i < 2; i++) {  // parcel of Air VE1 from x = 0 to 1000, of Air VE2 from 1000 to 2000
      Array parcel = (Array) layout.at(i);
      // The mean of the four vertices puts Air VE1's parcel at x = (0+0+1000+1000)/4 = 500 and Air
      // VE2's at 1500, so x < 1000 picks out VE1 whatever order the layout uses.
      double x = 0;
      for (int j = 0; j < parcel.size(); j++) {
        x += ((Point) parcel.at(j)).x() / parcel.size();
      }
      assertEquals(x < 1000 ? 2.0E-4 : 1.4E-3, ((Double) data.at(i)).doubleValue(), 1.0e-12);
    }
    // The Air columns are the only active variables, so the range runs over both rows of those
    // columns: 0.0 for VE1 at 00:00 up to 1.5E-3 for VE2 at 00:00. Worm's 7.0 and 8.0 are not
    // included.
    double[] minMax = model.getMinAndMaxForCurrentVariables();
    assertEquals(0.0, minMax[0], 0.0);
    assertEquals(1.5E-3, minMax[1], 1.0e-12);
    assertEquals("moles", model.getUnitsForCurrentVariables()[0]);
    results.delete();
  }

  /** The Options dialog of a map layer starts at its stored styles and shape, so OK keeps them. */
  public void testLayerOptionsDialogKeepsStoredStyles() throws Exception {
    LayerOptions options = new LayerOptions("parcels");
    options.setLineStyle(3);
    options.setOutlineStyle(6);
    options.setSymbolShape(ExtendedPoint.DIAMOND);
    // A null owner frame and a null listener are enough for the dialog to read its starting values
    // from the options.
    LayerOptionsGUI dialog = new LayerOptionsGUI((java.awt.Frame) null, null, options);
    assertEquals(3, dialog.getLineStyle());
    assertEquals(6, dialog.getOutlineStyle());
    assertEquals(ExtendedPoint.DIAMOND, dialog.getSymbolShape());
    dialog.dispose();
  }

  /** OK with a size that is not a number shows a message and applies and stores nothing. */
  public void testLayerOptionsOKRejectsNonNumber() throws Exception {
    LayerOptions options = new LayerOptions("parcels");
    final int[] applied = {0};
    LayerOptionsGUI dialog = new LayerOptionsGUI((java.awt.Frame) null, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applied[0]++;
      }
    }, options);
    // The fill color changes only in the dialog's panel. The options still report white afterward
    // because OK is rejected before anything is stored.
    dialog.pnlFillColor.setBackground(Color.magenta);
    dialog.txtSymbolSize.setText("");
    // The empty size field makes OK show a message dialog, and this closes it so the click does
    // not block the test.
    GisShapeFileReaderTest.closeMessageWhenShown();
    dialog.btnOK.doClick();
    assertEquals(0, applied[0]);
    assertEquals(Color.white, options.getFillColor());
    assertEquals(JOptionPane.CANCEL_OPTION, dialog.result);
    dialog.dispose();
  }

  /** Adding map layers reports a file that cannot be read instead of skipping it silently. */
  public void testAddLayersReportsUnreadableFile() throws Exception {
    LxGisLxView view = new LxGisLxView();
    LxGisData data = new LxGisData();
    view.setData(data);
    LayerController controller = new LayerController(data, view, new LxGisIdentityProjection());
    try {
      // A relative name that exists nowhere in the working directory must make the controller
      // throw, and the test checks that the message names the file.
      controller.addLayersFromFiles(new File[] {new File("no-such-layer.shp")});
      fail("no error for a missing layer file");
    } catch (Exception e) {
      assertTrue(e.getMessage().indexOf("no-such-layer.shp") >= 0);
    }
  }

  /** An overlay read from one more file after a draw and drawn again holds each object once. */
  public void testOverlayDrawnAgainAfterAnotherFile() throws Exception {
    LxGisData data = new LxGisData();
    JLooxOverlay overlay = new JLooxOverlay();
    overlay.setLxGisData(data);
    String[] points = {"-97, 35\n-96, 35\n-96, 36\n", "-90, 30\n-89, 30\n-89, 31\n"};
    for (int i = 0; i < points.length; i++) {
      File file = File.createTempFile("overlay", ".txt");
      FileWriter w = new FileWriter(file);
      // Each file holds one triangle in latitude and longitude, so two reads should leave two
      // objects on the layer.
      w.write("PROJECTION: LatLon\nELLIPSOID: Sphere\nCenterLongitude: 0\n"
          + "BEGIN_POLYGONS\nNUMPOINTS: 3\n" + points[i] + "END_POLYGONS\n");
      w.close();
      overlay.read(new String[] {file.getPath()});
      // Drawing after each read means the second draw must add only the new file's polygon and not
      // repeat the first one.
      overlay.getObjects(JLooxOverlay.LXGISLAYER);
      file.delete();
    }
    assertEquals(2, data.getLayer(data.getLayerByProperty("name", "Overlay")).getObjectCount());
  }

  /**
   * Builds a square parcel 1000 m on a side, starting at x, with a new compartment of the given
   * name as its template. It then adds the element to the environment and returns it.
   */
  private static VolumeElement addVE(OutdoorEnvironment oe, String name, String compartment, double x)
      throws Exception {
    Array vertices = new Array();
    vertices.add(new Point(x, 0.0));
    vertices.add(new Point(x, 1000.0));
    vertices.add(new Point(x + 1000.0, 1000.0));
    vertices.add(new Point(x + 1000.0, 0.0));
    VolumeElement ve = new VerticalSidedVolumeElement(name, new Compartment(compartment), oe,
        new Parcel("parcel", vertices));
    oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
    return ve;
  }
}
