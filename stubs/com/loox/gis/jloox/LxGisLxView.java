/*
 * Stand-in for the map view of JLoox GIS (com.loox.gis.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves: a Swing view that paints the layers of an
 * LxGisData (in index order, skipping hidden layers and layers outside their scale range)
 * with each group's colour and stroke, then the elements of its graph (rubber-band
 * rectangles) on top. fitData fits the data extent into the view at zoom 1; graph
 * coordinates (pixels / zoom) map to world coordinates through viewToWorld.
 */
package com.loox.gis.jloox;

import com.loox.gis.LxGisComponent;
import com.loox.gis.LxGisData;
import com.loox.gis.LxGisDataEvent;
import com.loox.gis.LxGisDataListener;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisText;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisViewChangedEvent;
import com.loox.gis.LxGisWorldBounds;
import com.loox.jloox.LxView;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class LxGisLxView extends LxView implements LxGisView {
    private LxGisData data;
    private final LxGisTransformation transformation = new LxGisTransformation();
    private Graphics gisGraphics;
    private boolean fitted;
    /** Fit at zoom 1: graph x = k0 * (world x - x0) + mx, graph y = k0 * (y1 - world y) + my. */
    private double k0 = 1.0;
    private double x0;
    private double y1;
    private double mx;
    private double my;
    private boolean defaultVisibility = true;
    private final HashMap visibility = new HashMap();
    private final HashMap overviewModes = new HashMap();
    private final HashMap minScales = new HashMap();
    private final HashMap maxScales = new HashMap();
    int maxObjectsOnOverview = -1;
    final ArrayList overviews = new ArrayList();

    public LxGisLxView() {
    }

    public LxGisData getData() {
        return data;
    }

    /** Repaints the view when layers of its data are added, moved or removed. */
    private final LxGisDataListener repainter = new LxGisDataListener() {
        public void dataChanged(LxGisDataEvent event) {
            refresh(null);
        }
    };

    public void setData(LxGisData data) {
        if (this.data != null) {
            this.data.removeDataListener(repainter);
        }
        this.data = data;
        if (data != null) {
            data.addDataListener(repainter);
        }
        fitted = false;
        repaint();
    }

    public void fireLxGisViewChanged(LxGisViewChangedEvent event) {
        if (event.getID() == 0) {
            fitted = false;
        }
        repaint();
    }

    public Graphics getGisGraphics() {
        return gisGraphics;
    }

    public LxGisTransformation getTransformation() {
        double z = getZoomFactor();
        transformation.setMapping(k0 * z, getOffsetX() + z * (mx - k0 * x0),
            getOffsetY() + z * (my + k0 * y1), z);
        return transformation;
    }

    /** World units per pixel. */
    public double getScale() {
        return 1.0 / (k0 * getZoomFactor());
    }

    /** Fits the data extent into the view (keeping the aspect ratio) at zoom 1. */
    public void fitData() {
        if (data == null) {
            return;
        }
        double z = getZoomFactor();
        Dimension base = getWidth() > 0
            ? new Dimension((int) Math.round(getWidth() / z), (int) Math.round(getHeight() / z))
            : getBaseSize();
        if (base.width <= 0 || base.height <= 0) {
            return;
        }
        setBaseSize(base);
        LxGisWorldBounds b = data.getBounds();
        double w = b.getWidth();
        double h = b.getHeight();
        double x = b.getX();
        double y = b.getY();
        if (w <= 0 && h <= 0) {
            w = 1.0;
            h = 1.0;
            x -= 0.5;
            y -= 0.5;
        } else if (w <= 0) {
            w = h * base.width / base.height;
            x -= w / 2;
        } else if (h <= 0) {
            h = w * base.height / base.width;
            y -= h / 2;
        }
        k0 = Math.min(0.96 * base.width / w, 0.96 * base.height / h);
        mx = (base.width - k0 * w) / 2;
        my = (base.height - k0 * h) / 2;
        x0 = x;
        y1 = y + h;
        fitted = true;
        repaint();
    }

    public void fitData(boolean all) {
        fitData();
    }

    public void refresh(LxGisWorldBounds bounds) {
        repaint();
        for (int i = 0; i < overviews.size(); i++) {
            ((LxGisLxOverview) overviews.get(i)).repaint();
        }
    }

    /** World point of a point in graph coordinates (view pixels divided by the zoom). */
    public Point2D viewToWorld(double x, double y) {
        return new Point2D.Double((x - mx) / k0 + x0, y1 - (y - my) / k0);
    }

    // ---- layer settings (kept per layer object, so they follow the layer when it moves) ----

    private Object setting(HashMap map, int layer) {
        if (data == null || layer < 0 || layer >= data.getLayerCount()) {
            return null;
        }
        return map.get(data.getLayer(layer));
    }

    private void set(HashMap map, int layer, Object value) {
        if (data != null && layer >= 0 && layer < data.getLayerCount()) {
            map.put(data.getLayer(layer), value);
        }
    }

    public boolean isLayerVisible(int layer) {
        Boolean b = (Boolean) setting(visibility, layer);
        return b == null ? defaultVisibility : b.booleanValue();
    }

    public void setLayerVisible(int layer, boolean visible) {
        set(visibility, layer, Boolean.valueOf(visible));
        repaint();
    }

    public void setDefaultLayerVisibility(boolean visible) {
        defaultVisibility = visible;
    }

    /** Mode 1 shows the layer on the overview, 2 hides it there. */
    public void setLayerVisibleOverview(int layer, int mode) {
        set(overviewModes, layer, new Integer(mode));
    }

    public double getLayerMinScaleVisible(int layer) {
        Double d = (Double) setting(minScales, layer);
        return d == null ? 0.0 : d.doubleValue();
    }

    public void setLayerMinScaleVisible(int layer, double scale) {
        set(minScales, layer, new Double(scale));
        repaint();
    }

    public double getLayerMaxScaleVisible(int layer) {
        Double d = (Double) setting(maxScales, layer);
        return d == null ? Double.MAX_VALUE : d.doubleValue();
    }

    public void setLayerMaxScaleVisible(int layer, double scale) {
        set(maxScales, layer, new Double(scale));
        repaint();
    }

    public void setMaxObjectsPerLayerOnOverview(int max) {
        maxObjectsOnOverview = max;
    }

    // ---- painting ----

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (data != null) {
            if (!fitted) {
                fitData();
            }
            Rectangle clip = g.getClipBounds();
            if (clip == null) {
                clip = new Rectangle(0, 0, getWidth(), getHeight());
            }
            LxGisTransformation t = getTransformation();
            t.setScreenRect(clip.x - 100, clip.y - 100, clip.width + 200, clip.height + 200);
            Rectangle2D world = new Rectangle2D.Double(t.getWorldX(), t.getWorldY(),
                t.getWorldWidth(), t.getWorldHeight());
            Graphics2D g2 = (Graphics2D) g.create();
            gisGraphics = g2;
            try {
                paintLayers(this, g2, world, -1, false);
            } finally {
                gisGraphics = null;
                g2.dispose();
            }
        }
        paintElements((Graphics2D) g);
        for (int i = 0; i < overviews.size(); i++) {
            ((LxGisLxOverview) overviews.get(i)).repaint();
        }
    }

    /** Draws the visible layers through target (the view itself or an overview). */
    void paintLayers(LxGisView target, Graphics2D g, Rectangle2D world, int cap, boolean overview) {
        if (isAntialiasingActivated()) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        double scale = getScale();
        for (int i = 0; i < data.getLayerCount(); i++) {
            LxGisLayer layer = data.getLayer(i);
            if (!isLayerVisible(i)) {
                continue;
            }
            if (overview) {
                Integer mode = (Integer) overviewModes.get(layer);
                if (mode != null && mode.intValue() == 2) {
                    continue;
                }
            } else if (scale < getLayerMinScaleVisible(i) || scale > getLayerMaxScaleVisible(i)) {
                continue;
            }
            int drawn = 0;
            int groups = Math.max(1, layer.getGroupCount());
            for (int gi = 0; gi < groups; gi++) {
                LxGisGroup group = gi < layer.getGroupCount() ? layer.getGroup(gi) : null;
                Color color = group == null || group.getColor() == null ? Color.black : group.getColor();
                Stroke stroke = stroke(group);
                for (Enumeration e = data.getObjects(i, gi); e.hasMoreElements();) {
                    LxGisComponent c = (LxGisComponent) e.nextElement();
                    if (cap >= 0 && drawn >= cap) {
                        break;
                    }
                    if ((overview && c instanceof LxGisText) || !c.intersects(world)) {
                        continue;
                    }
                    g.setColor(color);
                    g.setStroke(stroke);
                    c.draw(target);
                    drawn++;
                }
            }
        }
    }

    private static Stroke stroke(LxGisGroup group) {
        float w = group == null ? 1.0f : Math.max(1.0f, group.getLineThickness());
        float[] dash = null;
        switch (group == null ? 1 : group.getLineStyle()) {
            case 2:
                dash = new float[] {6, 4};
                break;
            case 3:
                dash = new float[] {6, 3, 6, 8};
                break;
            case 4:
                dash = new float[] {8, 3, 2, 3};
                break;
            case 5:
                dash = new float[] {14, 6};
                break;
            case 6:
                dash = new float[] {8, 3, 2, 3, 2, 3};
                break;
            default:
                break;
        }
        if (dash == null) {
            return new BasicStroke(w);
        }
        return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    }
}
