package gov.zenleza.trim.gis;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisWorldBounds;
import com.loox.gis.jloox.LxGisLxView;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;

/**
 * <p>Title: LayerController</p>
 *
 * <p>Description: Controls which layers of shapefiles are added to a
                   LxGisData displayed by a LxGisLxView.</p>
 *
 * @see com.loox.gis.jloox.LxGisLxView
 * @see com.loox.gis.LxGisData
 */

public class LayerController {
  protected LxGisData gisData;
  protected LxGisLxView   gisView;
  protected LxGisProjection projection = null;
  protected LayerControllerGUI editFrame = null;
 

  /**
   * Class constructor
   * @param data Data displayed on the current map
   * @param view Viewer that will do the drawing
   * @param proj Projection we are using
   */
  public LayerController(LxGisData data,LxGisLxView view, LxGisProjection proj)
  {
    setDataAndView(data,view);
    projection = proj;
  }

  /**
   * Method to add a list of layers.  Each file is read as a layer, limited
   * to the region currently covered by the data; for .shp files the matching
   * .dbf file is read as well
   * @param files File[]
   * @throws Exception the first failure, after the layers read before it are shown
   */
  public void addLayersFromFiles(File[] files) throws Exception
  {
    // Any exception, including an unreadable file, stops reading the remaining files. The refresh
    // steps below still run, so the layers read before it are shown, and then it is thrown.
    Exception failure = null;
    try{
      GisEsriShapeReader r = new GisEsriShapeReader(gisView);
      r.setProjection(projection);

      LxGisWorldBounds bounds = this.gisData.getBounds();
      Point2D.Double pt = new Point2D.Double();
      // inverseProject yields radians, which are converted to degrees for the region of interest.
      projection.inverseProject(bounds.getX(),bounds.getY(),pt);

      //The first (lower left) corner gives the minimum longitude and latitude
      double lonMin = Math.toDegrees(pt.x);
      double latMin = Math.toDegrees(pt.y);

      projection.inverseProject(bounds.getX()+bounds.getWidth(),
                                bounds.getY()+bounds.getHeight(),
                                pt);

      //The opposite corner gives the maximum longitude and latitude
      r.setRegionOfInterest(lonMin,
                            latMin,
                            Math.toDegrees(pt.x),
                            Math.toDegrees(pt.y));
      for (int i = 0; i < files.length; i++) {
        if (!files[i].canRead()) {
          throw new IOException("The file '" +
                                        files[i].getAbsolutePath() +
                                        "' cannot be read due to file permissions.\n" +
                                        "Please verify that you have permission to read the file.");
        }
        String fname = files[i].getAbsolutePath();
        r.read(fname);

        // Only an all-lowercase or all-uppercase ".shp" suffix triggers the .dbf read, and the
        // .dbf suffix follows the case of the .shp suffix when such a file exists.
        if (fname.endsWith(".shp") || fname.endsWith(".SHP")) {
          String dbfExt = fname.endsWith(".SHP") ? ".DBF" : ".dbf";
          fname = fname.substring(0,fname.length()-4);
          if (!new File(fname+dbfExt).exists()) dbfExt = ".dbf";

          r.readDBF(fname+dbfExt);
        }

      }
    }
    catch(Exception e)
    {
      failure = e;
    }

    // Bounds are recomputed before fitData so the fit includes the layers just read.
    this.gisData.updateBounds();
    gisView.fitData();
    gisView.repaint();
    this.updateLayers();

    LxGisData.freeMemoryNow("");
    if (failure != null) throw failure;

  }

  /**
   * Method to delete the requested layer from the screen
   * @param layer int
   */
  public void deleteLayer(int layer)
  {
    // Unlike addLayersFromFiles, these layer operations do not refresh the edit table.
    this.gisData.removeLayer(layer);
    this.gisView.fitData(true);
    this.gisView.refresh(null);
  }

  /**
   * Method to lower the requested layer
   * @param layer int
   */
  public void lowerLayer(int layer)
  {
    this.gisData.stepDownLayer(layer);
    this.gisView.fitData(true);
    this.gisView.refresh(null);
  }

  /**
   * Method to raise a layer
   * @param layer int
   */
  public void raiseLayer(int layer)
  {
    this.gisData.stepUpLayer(layer);
    this.gisView.fitData(true);
    this.gisView.refresh(null);
  }

  /**
   * Method to set the data and viewer we want the LayerController to control
   * @param data LxGisData
   * @param view LxGisLxView
   */
  public void setDataAndView(LxGisData data, LxGisLxView view)
  {
    // Both arguments are checked before either is assigned, so a failed call keeps the previous
    // data and view.
    if (data == null) {
      throw new IllegalArgumentException("LxGisData cannot be null in " +
                                           "LayerController()!");
      }

      if (view == null) {
        throw new IllegalArgumentException("LxGisLxView cannot be null in " +
                                           "LayerController()!");
      }
      gisData = data;
      gisView = view;

  }

  /**
   * Method to set the projection type for the current plot
   * @param proj LxGisProjection
   */
  public void setProjection(LxGisProjection proj)
  {
    projection=proj;
  }

  /**
   * Method to show the layer editing GUI, creating it on first use
   */
  public void showEditGUI()
  {
    // A single frame is created on first use and reused afterwards.
    if(editFrame==null)editFrame=new LayerControllerGUI(this);
    editFrame.show();

  }

  public void updateLayers()
  {
    // Does nothing until the edit GUI has been shown.
    if(this.editFrame!=null)editFrame.refreshTable();

  }
}
