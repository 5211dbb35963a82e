/*
 * Keeps the layers of one LxGisData in step with the viewer that draws them and its optional
 * overview: each change to the data is followed by a refit or refresh of the view and then an
 * overview update. New files are read through a fresh GisEsriShapeReader that takes the projection
 * and, when the first reader is known, its region of interest. This way, added layers are read in
 * the same projection and region of interest as the maps already shown. Observers are notified
 * once per file added and once per layer deleted. The edit window is built on first request,
 * reused while it exists, and dropped by closeGUI.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisProjection;
import com.loox.gis.jloox.LxGisLxOverview;
import com.loox.gis.jloox.LxGisLxView;

import gov.zenleza.mims.util.AbstractGUIObservable;

import java.io.File;
import java.io.IOException;

/**
 * <p>Title: LayerController</p>
 *
 * <p>Description: Controls which layers of shapefiles are added to a
 *                 LxGisData displayed by a LxGisLxView and its overview.
 *                 Observers are told 121256 with the path of each file added
 *                 and 121257 for each layer deleted.</p>
 *
 * @see gov.zenleza.trim.gis.LayerController
 */
public class LayerController extends AbstractGUIObservable {
  protected LxGisData gisData;
  protected LxGisLxView gisView;
  protected LxGisProjection projection = null;
  protected LxGisLxOverview overview = null;
  /** Reader of the viewer's maps: it holds their region of interest */
  protected GisEsriShapeReader reader;
  protected LayerControllerGUI editFrame = null;

  /**
   * Class constructor
   * @param data Data displayed on the current map
   * @param view Viewer that will do the drawing
   * @param proj Projection we are using
   * @param overview Overview of the viewer (may be null)
   * @param reader Reader that read the current maps (may be null)
   */
  public LayerController(LxGisData data, LxGisLxView view, LxGisProjection proj,
                         LxGisLxOverview overview, GisEsriShapeReader reader)
  {
    super("");
    // Data and view are required because every method uses them; the overview and reader may be
    // null and are checked before use.
    if (data == null) {
      throw new IllegalArgumentException("LxGisData cannot be null in LayerController()!");
    }
    if (view == null) {
      throw new IllegalArgumentException("LxGisLxView cannot be null in LayerController()!");
    }
    gisData = data;
    gisView = view;
    projection = proj;
    this.overview = overview;
    this.reader = reader;
  }

  public String getReadableClassName(boolean plural)
  {
    return plural ? "Layer Controllers" : "Layer Controller";
  }

  /**
   * Name of the grid family whose layers are edited (shown in the window title)
   */
  public String getGfName()
  {
    return getName();
  }

  /**
   * Method to add a list of layers.  Each file is read as a new layer; for
   * .shp files the matching .dbf file is read as well when there is one
   * @param files File[]
   */
  public void addLayersFromFiles(File[] files) throws IOException
  {
    // a new reader numbers the shapes of each file from 0 for its .dbf records
    GisEsriShapeReader r = new GisEsriShapeReader(gisView);
    r.setProjection(projection);
    if (reader != null) {
      // The region is copied from the old reader's fields, so the new reader works in the same
      // region of interest as the one that read the current maps.
      r.setRegionOfInterest(reader._longMin, reader._latMin, reader._longMax, reader._latMax);
    }
    for (int i = 0; i < files.length; i++) {
      // An unreadable file stops the whole call: layers from earlier files stay added, but the
      // bounds, view and overview are not updated, and later files are not read.
      if (!files[i].canRead()) {
        throw new IOException("The file '" + files[i].getAbsolutePath() +
                              "' cannot be read due to file permissions.\n" +
                              "Please verify that you have permission to read the file.");
      }
      String fname = files[i].getAbsolutePath();
      r.read(fname);
      if (fname.endsWith(".shp") || fname.endsWith(".SHP")) {
        File dbf = new File(fname.substring(0, fname.length() - 4) + ".dbf");
        // For foo.SHP the lower-case foo.dbf is tried first and foo.DBF only when it is absent; a
        // .shp name only tries .dbf, and a missing file is skipped.
        if (!dbf.exists() && fname.endsWith(".SHP")) {
          dbf = new File(fname.substring(0, fname.length() - 4) + ".DBF");
        }
        if (dbf.exists()) {
          r.readDBF(dbf.getAbsolutePath());
        }
      }
      // Each file's observers get the same code together with its absolute path.
      notifyObservers(121256, fname);
    }
    // Bounds are recomputed once after all files are read, then the view is refit to them and
    // repainted.
    gisData.updateBounds();
    gisView.fitData();
    gisView.repaint();
    updateOverview();
  }

  public void deleteLayer(int layer)
  {
    gisData.removeLayer(layer);
    // Observers get the index the layer had before it was removed.
    notifyObservers(121257, new Integer(layer));
    gisView.fitData(true);
    gisView.refresh(null);
    updateOverview();
  }

  public void lowerLayer(int layer)
  {
    // After a layer is moved, the view is refreshed but not refit, unlike after adding or deleting
    // layers.
    gisData.stepDownLayer(layer);
    gisView.refresh(null);
    updateOverview();
  }

  public void raiseLayer(int layer)
  {
    gisData.stepUpLayer(layer);
    gisView.refresh(null);
    updateOverview();
  }

  public void updateOverview()
  {
    if (overview != null) {
      overview.updateImage(true);
    }
  }

  public void showEditGUI()
  {
    if (editFrame == null) {
      editFrame = new LayerControllerGUI(this);
    }
    // A window the user closed is shown again with its old state, because only closeGUI drops the
    // reference.
    editFrame.setVisible(true);
  }

  public boolean isGuiVisible()
  {
    return editFrame != null && editFrame.isVisible();
  }

  public void closeGUI()
  {
    if (editFrame != null) {
      editFrame.dispose();
      // Clearing the field makes the next showEditGUI build a new window.
      editFrame = null;
    }
  }
}
