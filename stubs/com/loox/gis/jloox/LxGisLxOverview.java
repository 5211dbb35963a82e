/*
 * Stand-in for the overview of JLoox GIS (com.loox.gis.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves: a thumbnail of all the visible layers of a map
 * view (at most the view's per-layer object cap each, texts left out), with a rectangle
 * showing the part of the map the view shows. Dragging the rectangle scrolls the view when
 * the mouse is released.
 */
package com.loox.gis.jloox;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisViewChangedEvent;
import com.loox.gis.LxGisWorldBounds;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;
import javax.swing.JViewport;

public class LxGisLxOverview extends JComponent {
    public static final int SCROLL_WHEN_RELEASE = 1;

    private LxGisLxView view;
    private BufferedImage image;
    private final LxGisTransformation transformation = new LxGisTransformation();
    private Graphics2D graphics;
    private Point dragFrom;
    private Point dragTo;

    public LxGisLxOverview() {
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                dragFrom = e.getPoint();
                dragTo = e.getPoint();
            }

            public void mouseDragged(MouseEvent e) {
                dragTo = e.getPoint();
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                dragTo = e.getPoint();
                scrollView();
                dragFrom = null;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setView(LxGisLxView v) {
        if (view != null) {
            view.overviews.remove(this);
        }
        view = v;
        if (v != null) {
            v.overviews.add(this);
        }
        updateImage(true);
    }

    /** The stand-in always scrolls the view when the mouse is released. */
    public void setScrollingPolicy(int policy) {
    }

    /** The thumbnail always fits the whole map; the zoom factor is not used. */
    public void setZoomFactor(float zoom, boolean repaintNow) {
    }

    /** The thumbnail always fits the whole map. */
    public void setAutoFitView(boolean autoFit) {
    }

    /** Renders the thumbnail again. */
    public void updateImage(boolean now) {
        image = null;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (image == null || image.getWidth() != w || image.getHeight() != h) {
            render(w, h);
        }
        g.drawImage(image, 0, 0, null);
        Rectangle r = viewRectangle();
        if (r != null) {
            if (dragFrom != null) {
                r.translate(dragTo.x - dragFrom.x, dragTo.y - dragFrom.y);
            }
            g.setColor(Color.red);
            g.drawRect(r.x, r.y, r.width, r.height);
        }
    }

    private void render(int w, int h) {
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        LxGisData data = view == null ? null : view.getData();
        if (data != null) {
            LxGisWorldBounds b = data.getBounds();
            double bw = b.getWidth() > 0 ? b.getWidth() : 1.0;
            double bh = b.getHeight() > 0 ? b.getHeight() : 1.0;
            double k = Math.min(0.95 * w / bw, 0.95 * h / bh);
            transformation.setMapping(k, (w - k * bw) / 2 - k * b.getX(), (h - k * bh) / 2 + k * (b.getY() + bh), 1.0);
            graphics = g;
            try {
                view.paintLayers(new Target(), g, null, view.maxObjectsOnOverview, true);
            } finally {
                graphics = null;
            }
        }
        g.dispose();
    }

    /** The view's visible area in thumbnail pixels. */
    private Rectangle viewRectangle() {
        if (view == null || view.getData() == null || image == null) {
            return null;
        }
        Rectangle vis = view.getVisibleRect();
        LxGisTransformation t = view.getTransformation();
        t.setScreenRect(vis.x, vis.y, vis.width, vis.height);
        double wx = t.getWorldX();
        double wy = t.getWorldY();
        double ww = t.getWorldWidth();
        double wh = t.getWorldHeight();
        transformation.setWorldPoint(wx, wy + wh);
        int x = transformation.getScreenX();
        int y = transformation.getScreenY();
        transformation.setWorldPoint(wx + ww, wy);
        return new Rectangle(x, y, transformation.getScreenX() - x, transformation.getScreenY() - y);
    }

    private void scrollView() {
        Rectangle r = viewRectangle();
        if (r == null || !(view.getParent() instanceof JViewport) || dragFrom == null) {
            return;
        }
        transformation.setScreenPoint((int) r.getCenterX() + dragTo.x - dragFrom.x,
            (int) r.getCenterY() + dragTo.y - dragFrom.y);
        LxGisTransformation t = view.getTransformation();
        t.setWorldPoint(transformation.getWorldX(), transformation.getWorldY());
        JViewport vp = (JViewport) view.getParent();
        Dimension ext = vp.getExtentSize();
        int x = Math.max(0, Math.min(t.getScreenX() - ext.width / 2, view.getWidth() - ext.width));
        int y = Math.max(0, Math.min(t.getScreenY() - ext.height / 2, view.getHeight() - ext.height));
        vp.setViewPosition(new Point(x, y));
    }

    /** Draws the map objects into the thumbnail. */
    private class Target implements LxGisView {
        public LxGisTransformation getTransformation() {
            return transformation;
        }

        public Graphics getGisGraphics() {
            return graphics;
        }

        public FontMetrics getFontMetrics(Font font) {
            return LxGisLxOverview.this.getFontMetrics(font);
        }

        public LxGisData getData() {
            return view.getData();
        }

        public void setData(LxGisData data) {
            view.setData(data);
        }

        public void fireLxGisViewChanged(LxGisViewChangedEvent event) {
            repaint();
        }
    }
}
