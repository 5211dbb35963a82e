/*
 * Holds the shared state for viewers that draw a DataModel: the model given at construction, a
 * LOOX graph, a GIS view, GIS data and a sphere-based UTM projection. It also holds a level table
 * that maps numbers to colors. Subclasses implement draw. setValuesAndColors validates and
 * installs the level table, and getColorForValue looks a value up in it.
 */
package gov.zenleza.trim.gis;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisEllipsoid;
import com.loox.gis.LxGisUniversalTransverseMercatorProjection;
import com.loox.gis.jloox.LxGisLxView;
import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxGraph;

import gov.zenleza.trim.util.IFrameAndProcessor;

import java.awt.Color;

/**
 * Base class for viewers that draw the contents of a DataModel.
 * It extends IFrameAndProcessor and maps data values to colors
 * through a set of level values.
 */
public abstract class DataViewer extends IFrameAndProcessor{
    protected DataModel model = null;
    protected LxAbstractGraph lxGraph = new LxGraph();
    protected LxGisLxView lxGisView = new LxGisLxView();
    protected LxGisData lxGisData = new LxGisData();
    protected LxGisUniversalTransverseMercatorProjection projection = 
            new LxGisUniversalTransverseMercatorProjection(LxGisEllipsoid.SPHERE);
    
    /**
     * Both arrays stay null until setValuesAndColors succeeds; after that, levelColors has exactly
     * one more entry than levelValues.
     */
    protected double[] levelValues=null;
    protected Color[] levelColors=null;
    
    
    public DataViewer(DataModel m) {
        model = m;
    }
    
    /**
     * Draws the current view; implemented by subclasses.
     */
    public abstract void draw() throws Exception;
    
    public Color getColorForValue(double value) {
        if (levelValues==null||levelColors==null) {
            return Color.white;
        }
        int count = levelValues.length;
        Color c=levelColors[0];
        if (count>0) {
            // Scans from the top level down and takes the color above the first threshold the
            // value exceeds. With values {0, 10} and colors {c0, c1, c2}, 15 gives c2 and 5 gives
            // c1. A value of 0 or below keeps c0, because the test is strictly greater.
            for (int i=(count-1); i>=0; i--) {
                if (value > levelValues[i]) {
                    c=levelColors[i+1];
                    break;
                }
            }
            // The last color slot is not checked for null when the table is installed, so a null
            // there falls back to color 0.
            if (c==null) {
                c=levelColors[0];
            }
        }
        return c;
    }
    
    public void setValuesAndColors(double[] values, Color[] colors) {
        if ( colors.length != (values.length + 1) ) {
            throw new IllegalArgumentException(
                "The size of the color array must be " +
                "one more than the size of the value array!");
        }
        if ( colors[0] == null ) {
            throw new IllegalArgumentException("Color 0 is not defined!");
        }
        
        // The loop rejects any decrease, so values must be non-decreasing. It also requires colors
        // 1 through values.length-1 to be non-null; with an empty or single-value array, the loop
        // body never runs.
        for (int i=1; i<values.length; i++) {
            if (values[i] < values[i-1]) {
                throw new IllegalArgumentException(
                    "Values must be in descending order.");
            } else if (colors[i] == null) {
                throw new IllegalArgumentException(
                    "Color " + i + " is not defined!");
            }
        }
        
        levelColors=colors;
        levelValues=values;
    }
    
    public void update(int type, Object arg) {
        // no-op
    }
    
}
