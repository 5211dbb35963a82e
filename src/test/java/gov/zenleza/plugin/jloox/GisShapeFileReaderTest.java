/*
 * Writes a tiny shapefile and dBASE table byte by byte, reads them through GisEsriShapeReader into
 * an LxGisLxView, and checks the polylines, points and population label it builds in projected
 * coordinates. Other tests drive the layer Options dialog and the overlay reader. writeShp and
 * writeDbf build each file in a ByteArrayOutputStream from bigInt, littleInt, littleDoubles, field
 * and pad, then write it out in one go. closeMessageWhenShown starts a polling thread, and it must
 * be running before any action that opens a modal message, so the test thread can get past it. The
 * overlay tests count objects per layer to show that nothing is drawn twice.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisText;
import com.loox.gis.jloox.LxGisLxView;

import gov.zenleza.mims.cse.parameter.grid.GridFamily;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import junit.framework.TestCase;

/**
 * A shapefile and its .dbf, written here, read by GisEsriShapeReader as the
 * grid viewer reads its maps: a two-part polygon and three points, one outside
 * the region of interest; NAME/POP label the city of more than 500000.
 */
public class GisShapeFileReaderTest extends TestCase {

  public void testReadShapesAndRecords() throws Exception {
    // The directory is shared between runs: mkdirs returns false when it already exists, and the
    // files inside are overwritten.
    File dir = new File(System.getProperty("java.io.tmpdir"), "gis-shape-test");
    dir.mkdirs();
    File shp = new File(dir, "towns.shp");
    // Each pair is x then y. The third point, at x 10, lies outside the region of interest set
    // below, so it gets neither a point nor a label.
    double[][] points = {{-97.5, 36.1}, {-95.99, 36.15}, {10.0, 50.0}};
    writeShp(shp, points);
    // Record order follows the .shp: "Area" goes with the polygon, then one name per point. Only
    // "Big City" (900000) and "Far" (2000000) exceed 500000, and "Far" is the point outside the
    // region.
    writeDbf(new File(dir, "towns.dbf"), new String[] {"Area", "Tulsa", "Big City", "Far"},
        new String[] {"0", "400000", "900000", "2000000"});

    // The same projection object is used twice: it is cast to give the reader its projection, and
    // it is called directly to compute where the label should land.
    MapProjection lambert = MapProjectionFactory.createNewIOAPIMapProjection("LAM",
        "2, 33.D0, 45.D0, -97.D0, -97.D0, 40.D0");
    LxGisLxView view = new LxGisLxView();
    GisEsriShapeReader reader = new GisEsriShapeReader(view);
    reader.setProjection(((JLooxMapProjection) lambert).getJLooxProjection());
    reader.setRegionOfInterest(-142, 5, -55, 80);
    reader.read(new String[] {shp.getPath()});
    // The .dbf is read after the shapes, since its records are matched to the objects that the
    // shape read already made.
    reader.readDBF(new File(dir, "towns.dbf").getPath());

    LxGisData data = view.getData();
    assertEquals(1, data.getLayerCount());
    assertEquals("towns.shp", data.getLayer(0).getProperty("name"));
    ArrayList polylines = new ArrayList();
    ArrayList others = new ArrayList();
    // Layer 0, group 0 holds everything the reader made from the one file.
    for (Enumeration e = data.getObjects(0, 0); e.hasMoreElements();) {
      Object o = e.nextElement();
      (o instanceof LxGisPolyline ? polylines : others).add(o);
    }
    // The polygon's two parts, rings starting at vertex 0 and vertex 4, give two polylines.
    assertEquals(2, polylines.size());
    // The polyline's ID is the ShapeRecord of its dBASE row; trim removes the padding to the
    // 10-character field width.
    assertEquals("Area", ((String) ((ShapeRecord) ((LxGisPolyline) polylines.get(0)).getID()).get("NAME")).trim());
    assertEquals(3, others.size());  // two points inside the region and one label
    LxGisText label = null;
    for (int i = 0; i < others.size(); i++) {
      if (others.get(i) instanceof LxGisText) {
        label = (LxGisText) others.get(i);
      }
    }
    // Only the last LxGisText seen is kept, and the counts above allow just one.
    assertEquals("Big City", label.getText().trim());
    Point expected = new Point();
    // Big City is the second point, (-95.99, 36.15). latLonToProjection takes latitude first, so
    // the label should sit at that point's projected position, to within 1e-3.
    lambert.latLonToProjection(36.15, -95.99, expected);
    assertEquals(expected.getX(), label.getX(), 1.0e-3);
    assertEquals(expected.getY(), label.getY(), 1.0e-3);
  }

  /** The Options dialog of a layer starts at its stored styles and shape, so OK keeps them. */
  public void testLayerOptionsDialogKeepsStoredStyles() throws Exception {
    // All three getters match only if the dialog takes each value from options rather than from
    // its own defaults.
    LayerOptions options = new LayerOptions("towns.shp");
    options.setLineStyle(4);
    options.setOutlineStyle(6);
    options.setSymbolShape(ExtendedPoint.TRIANGLE);
    // No owner frame and no listener are needed just to read back the initial state.
    LayerOptionsGUI dialog = new LayerOptionsGUI((java.awt.Frame) null, null, options);
    assertEquals(4, dialog.getLineStyle());
    assertEquals(6, dialog.getOutlineStyle());
    assertEquals(ExtendedPoint.TRIANGLE, dialog.getSymbolShape());
    dialog.dispose();
  }

  /** OK with a thickness that is not a number shows a message and applies and stores nothing. */
  public void testLayerOptionsOKRejectsNonNumber() throws Exception {
    LayerOptions options = new LayerOptions("towns.shp");
    // A one-element array lets the anonymous listener count calls, since a captured local int
    // would have to be final.
    final int[] applied = {0};
    LayerOptionsGUI dialog = new LayerOptionsGUI((java.awt.Frame) null, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applied[0]++;
      }
    }, options);
    // The fill colour is changed first to show that a rejected OK stores no field at all, not just
    // the bad thickness.
    dialog.pnlFillColor.setBackground(Color.magenta);
    dialog.txtOutlineThickness.setText("2x");
    // The closer thread must start before doClick, which does not return while the modal message
    // is open.
    closeMessageWhenShown();
    dialog.btnOK.doClick();
    assertEquals(0, applied[0]);
    // The stored fill colour stays white rather than the magenta set on the panel.
    assertEquals(Color.white, options.getFillColor());
    assertEquals(JOptionPane.CANCEL_OPTION, dialog.result);
    dialog.dispose();
  }

  /** An overlay drawn over maps already holding its layer, below a shapefile layer, goes into it. */
  public void testOverlayDrawnIntoItsExistingLayer() throws Exception {
    File file = File.createTempFile("overlay", ".txt");
    FileWriter w = new FileWriter(file);
    // One LatLon polygon of three points, so exactly one object is expected.
    w.write("PROJECTION: LatLon\nELLIPSOID: SPHERE\nCenterLongitude: 0\n"
        + "BEGIN_POLYGONS\nNUMPOINTS: 3\n-97, 35\n-96, 35\n-96, 36\nEND_POLYGONS\n");
    w.close();
    LxGisData data = new LxGisData();
    // The overlay layer exists before the read, and the shapefile layer is added after it.
    data.addLayer(new LxGisLayer(JLooxOverlay.OVERLAY_LAYER, 1));
    data.addLayer(new LxGisLayer("towns.shp", 1));
    JLooxOverlay overlay = new JLooxOverlay(data);
    overlay.read(new String[] {file.getPath()});
    overlay.drawLayer();
    int layer = data.getLayerByProperty("name", JLooxOverlay.OVERLAY_LAYER);
    int inOverlay = 0;
    for (int g = 0; g < data.getLayer(layer).getGroupCount(); g++) {
      // nextElement sits in the loop's update part, so each element is counted without being
      // looked at.
      for (Enumeration e = data.getObjects(layer, g); e.hasMoreElements(); e.nextElement()) {
        inOverlay++;
      }
    }
    // One object across all groups of the overlay layer means the polygon went into the existing
    // layer once.
    assertEquals(1, inOverlay);
    file.delete();
  }

  /** An overlay read from one more file after a draw and drawn again holds each object once. */
  public void testOverlayDrawnAgainAfterAnotherFile() throws Exception {
    LxGisData data = new LxGisData();
    JLooxOverlay overlay = new JLooxOverlay(data);
    String[] points = {"-97, 35\n-96, 35\n-96, 36\n", "-90, 30\n-89, 30\n-89, 31\n"};
    for (int i = 0; i < points.length; i++) {
      File file = File.createTempFile("overlay", ".txt");
      FileWriter w = new FileWriter(file);
      w.write("PROJECTION: LatLon\nELLIPSOID: SPHERE\nCenterLongitude: 0\n"
          + "BEGIN_POLYGONS\nNUMPOINTS: 3\n" + points[i] + "END_POLYGONS\n");
      w.close();
      overlay.read(new String[] {file.getPath()});
      // getObjects is called after each read as the draw, so the second read follows one draw.
      overlay.getObjects(JLooxOverlay.LXGISLAYER);
      file.delete();
    }
    // Two objects, one per file: the first file's polygon is not added again when the second draw
    // runs.
    assertEquals(2, data.getLayer(data.getLayerByProperty("name", "Overlay")).getObjectCount());
  }

  /** The grid viewer's Overlay item, taken twice with one file each, draws each file's object once. */
  public void testGridViewerOverlayOfTwoFilesDrawsEachOnce() throws Exception {
    GridViewerPanel viewer = new GridViewerPanel(null, new GridFamily("US"),
        new File(System.getProperty("java.io.tmpdir")));
    // drawOverlay and gisData are private, so reflection with setAccessible reaches them.
    Method drawOverlay = GridViewerPanel.class.getDeclaredMethod("drawOverlay", new Class[0]);
    drawOverlay.setAccessible(true);
    Field gisData = GridViewerPanel.class.getDeclaredField("gisData");
    gisData.setAccessible(true);
    String[] points = {"-97, 35\n-96, 35\n-96, 36\n", "-90, 30\n-89, 30\n-89, 31\n"};
    for (int i = 0; i < points.length; i++) {
      File file = File.createTempFile("overlay", ".txt");
      // The file is deleted only on exit, because overlayFiles keeps its path and the second
      // drawOverlay may read it again.
      file.deleteOnExit();
      FileWriter w = new FileWriter(file);
      w.write("PROJECTION: LatLon\nELLIPSOID: SPHERE\nCenterLongitude: 0\n"
          + "BEGIN_POLYGONS\nNUMPOINTS: 3\n" + points[i] + "END_POLYGONS\n");
      w.close();
      // overlayFiles grows on each pass: the first draw sees one file, the second sees both.
      viewer.overlayFiles.add(file.getPath());
      drawOverlay.invoke(viewer, new Object[0]);
    }
    LxGisData data = (LxGisData) gisData.get(viewer);
    assertEquals(2, data.getLayer(data.getLayerByProperty("name", "Overlay")).getObjectCount());
  }

  /** Closes the first message dialog that shows, as a user pressing its OK would. */
  public static void closeMessageWhenShown() {
    // Polls up to 100 times at 100 ms intervals, about ten seconds, then gives up silently; an
    // interrupt also ends it.
    new Thread() {
      public void run() {
        for (int n = 0; n < 100; n++) {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++) {
            // A message is recognised as a showing JDialog whose content pane's first component is
            // a JOptionPane. Disposing it lets the blocked doClick return.
            if (windows[i].isShowing() && windows[i] instanceof JDialog
                && ((JDialog) windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
              windows[i].dispose();
              return;
            }
          }
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }.start();
  }

  private static void writeShp(File file, double[][] points) throws Exception {
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    // Two closed rings of four vertices each, the last repeating the first: (-100,35) to (-95,40),
    // and (-90,30) to (-85,33).
    double[] xs = {-100, -95, -95, -100, -90, -85, -85, -90};
    double[] ys = {35, 35, 40, 35, 30, 30, 33, 30};
    bigInt(records, 1);
    // Content length is counted in 16-bit words: 4 bytes of shape type, 32 of box, 8 of part and
    // point counts, 8 for two part starts and 16 per vertex. That is 180 bytes, or 90 words.
    bigInt(records, (4 + 32 + 8 + 8 + 16 * 8) / 2);
    // Shape type 5 is a polygon; the box is xmin, ymin, xmax, ymax over both rings.
    littleInt(records, 5);
    littleDoubles(records, new double[] {-100, 30, -85, 40});
    littleInt(records, 2);
    littleInt(records, 8);
    // Part starts: the first ring at vertex 0, the second at vertex 4.
    littleInt(records, 0);
    littleInt(records, 4);
    for (int i = 0; i < 8; i++) {
      littleDoubles(records, new double[] {xs[i], ys[i]});
    }
    for (int i = 0; i < points.length; i++) {
      // Point records are numbered from 2 onward, after the polygon; their 10 words hold the
      // 4-byte type 1 (point) and x, y.
      bigInt(records, i + 2);
      bigInt(records, 10);
      littleInt(records, 1);
      littleDoubles(records, points[i]);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The 100-byte file header: file code, 20 unused bytes, file length in words including the
    // header, version and shape type. Then come eight box doubles, whose x and y span every shape
    // and whose z and m are left at zero.
    bigInt(out, 9994);
    out.write(new byte[20]);
    bigInt(out, (100 + records.size()) / 2);
    littleInt(out, 1000);
    littleInt(out, 5);
    littleDoubles(out, new double[] {-100, 30, 10, 50, 0, 0, 0, 0});
    records.writeTo(out);
    FileOutputStream f = new FileOutputStream(file);
    out.writeTo(f);
    f.close();
  }

  private static void writeDbf(File file, String[] names, String[] pops) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Version 3 and three date bytes, then the record count, stored little-endian as dBASE
    // expects.
    out.write(new byte[] {3, 106, 1, 1});
    littleInt(out, names.length);
    // Header length 97 = 32 header bytes + two 32-byte field descriptors + the 0x0D terminator.
    // Record length 21 = 1 deletion flag + two 10-character fields. Each is written as a
    // little-endian short.
    out.write(new byte[] {97, 0, 21, 0});
    out.write(new byte[20]);
    field(out, "NAME", 'C');
    field(out, "POP", 'N');
    out.write(0x0D);
    // Each record starts with a space, the flag of a row that is not deleted.
    for (int i = 0; i < names.length; i++) {
      out.write(' ');
      out.write(pad(names[i], false).getBytes("US-ASCII"));
      out.write(pad(pops[i], true).getBytes("US-ASCII"));
    }
    // 0x1A marks the end of the data.
    out.write(0x1A);
    FileOutputStream f = new FileOutputStream(file);
    out.writeTo(f);
    f.close();
  }

  private static void field(ByteArrayOutputStream out, String name, char type) throws Exception {
    // A 32-byte descriptor: the name from byte 0, ended by the zeros after it, the type letter at
    // byte 11 and the field length 10 at byte 16. Names must be ASCII and at most 11 characters.
    byte[] descriptor = new byte[32];
    System.arraycopy(name.getBytes("US-ASCII"), 0, descriptor, 0, name.length());
    descriptor[11] = (byte) type;
    descriptor[16] = 10;
    out.write(descriptor);
  }

  /**
   * Pads to 10 characters. With right=true, spaces go in front, right-aligning numbers ("900000"
   * becomes "    900000"); otherwise they go after, left-aligning names. Longer strings come back
   * unchanged, so inputs must fit in 10 to keep the 21-byte record.
   */
  private static String pad(String s, boolean right) {
    StringBuffer b = new StringBuffer(s);
    while (b.length() < 10) {
      b.insert(right ? 0 : b.length(), ' ');
    }
    return b.toString();
  }

  /**
   * Most significant byte first; write(int) keeps only the low 8 bits, so 9994 gives 00 00 27 0A.
   */
  private static void bigInt(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }

  /**
   * Least significant byte first. The shapefile uses this for every field except its file code,
   * lengths and record numbers, and dBASE uses it for its counts.
   */
  private static void littleInt(ByteArrayOutputStream out, int v) {
    out.write(v);
    out.write(v >>> 8);
    out.write(v >>> 16);
    out.write(v >>> 24);
  }

  private static void littleDoubles(ByteArrayOutputStream out, double[] values) {
    for (int i = 0; i < values.length; i++) {
      // The IEEE 754 bits of each value, written low byte first.
      long bits = Double.doubleToLongBits(values[i]);
      for (int j = 0; j < 8; j++) {
        out.write((int) (bits >>> (8 * j)));
      }
    }
  }
}
