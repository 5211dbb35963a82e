/*
 * Declares what a viewer can ask of a data source. It can list and select variables and learn
 * whether the data is point, gridded, area or regular-gridded data. It can fix slices in time, x,
 * y and z. It can fetch the layout, data, slice bounds and intervals, the value range of the
 * current variables, a base layer, and an overlay built from added and removed files.
 */
package gov.zenleza.trim.gis;

import com.objectspace.jgl.Array;

import java.io.IOException;

public interface DataModel {
    public static final int X = 250;
    public static final int Y = 251;
    public static final int Z = 252;
    public static final int T = 253;

    public Array getAllVariables() throws IOException;
    public void setActiveVariables(Array vars) throws Exception;
    public boolean isPointData();
    public boolean isGriddedData();
    public boolean isAreaData();
    public boolean isRegularData(); // returns true if it's regular gridded
    public void setTimeSlice(long t);
    public void setXSlice(double x);
    public void setYSlice(double y);
    public void setZSlice(double z);
    public Array getDataLayout() throws Exception;
    public Array getData() throws Exception;
    public Object getSliceBounds(int dim) throws Exception;
    public Object getSliceInterval(int dim);
    public double[] getMinAndMaxForCurrentVariables();
    public Array getBaseLayer() throws Exception;
    public boolean hasBaseLayer();
    public void addOverlayFile(String fileName);
    public void removeOverlayFile(String fileName);
    public Overlay getOverlay() throws Exception;
}
