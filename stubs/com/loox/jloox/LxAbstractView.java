/*
 * Stand-in for the view base class of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves: a Swing component showing a graph at a zoom
 * factor. Graph coordinates are view pixels divided by the zoom (plus an origin); the
 * preferred size grows with the zoom so that a scroll pane scrolls. The mouse selects and
 * moves components, or drags out a rectangle after LxRectangle.createInteractively.
 */
package com.loox.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

public abstract class LxAbstractView extends JComponent {
    private LxAbstractGraph graph;
    private double zoom = 1.0;
    /** Preferred size at zoom 1. */
    private Dimension base;
    /** Graph coordinates shown at the content's top-left corner. */
    private double originX;
    private double originY;
    private boolean antialiasing;
    private final ArrayList creationListeners = new ArrayList();
    private final HashMap actions = new HashMap();
    private LxElement selected;
    private boolean creating;
    private Point2D dragStart;
    private Point2D dragNow;

    protected LxAbstractView() {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setOpaque(true);
        setBackground(Color.white);
        Mouse mouse = new Mouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public LxAbstractGraph getGraph() {
        return graph;
    }

    public void setGraph(LxAbstractGraph g) {
        if (graph != null) {
            graph.views.remove(this);
        }
        graph = g;
        if (g != null && !g.views.contains(this)) {
            g.views.add(this);
        }
        repaint();
    }

    /** The stand-in has one edit mode: the mouse selects and moves components. */
    public void setEditMode(int mode) {
    }

    public void setAntialiasingActivated(boolean on) {
        antialiasing = on;
        repaint();
    }

    protected boolean isAntialiasingActivated() {
        return antialiasing;
    }

    public double getZoomFactor() {
        return zoom;
    }

    public void setZoomFactor(double z) {
        setZoomFactor(z, true);
    }

    /** Zooms, keeping the selected element (else the centre of the visible area) in the middle. */
    public void setZoomFactor(double z, boolean repaintNow) {
        if (z <= 0 || Double.isNaN(z) || Double.isInfinite(z)) {
            return;
        }
        Rectangle vis = getVisibleRect();
        Point2D focus = selected != null && selected.isVisible()
            ? new Point2D.Double(selected.bounds.getCenterX(), selected.bounds.getCenterY())
            : new Point2D.Double(toGraphX(vis.getCenterX()), toGraphY(vis.getCenterY()));
        Dimension b = getBaseSize();
        zoom = z;
        super.setPreferredSize(new Dimension((int) Math.round(b.width * z), (int) Math.round(b.height * z)));
        if (getParent() instanceof JViewport) {
            JViewport vp = (JViewport) getParent();
            Dimension ext = vp.getExtentSize();
            Dimension pref = getPreferredSize();
            setSize(Math.max(pref.width, ext.width), Math.max(pref.height, ext.height));
            int x = (int) Math.round(toViewX(focus.getX()) - ext.width / 2.0);
            int y = (int) Math.round(toViewY(focus.getY()) - ext.height / 2.0);
            x = Math.max(0, Math.min(x, getWidth() - ext.width));
            y = Math.max(0, Math.min(y, getHeight() - ext.height));
            vp.setViewPosition(new Point(x, y));
        }
        revalidate();
        if (repaintNow) {
            repaint();
        }
    }

    public void setPreferredSize(Dimension d) {
        base = d == null ? null
            : new Dimension((int) Math.round(d.width / zoom), (int) Math.round(d.height / zoom));
        super.setPreferredSize(d);
    }

    /** Size of the content at zoom 1. */
    protected Dimension getBaseSize() {
        if (base == null) {
            Dimension d = getWidth() > 0 ? getSize() : getPreferredSize();
            base = new Dimension((int) Math.round(d.width / zoom), (int) Math.round(d.height / zoom));
        }
        return base;
    }

    protected void setBaseSize(Dimension d) {
        base = d;
        super.setPreferredSize(new Dimension((int) Math.round(d.width * zoom), (int) Math.round(d.height * zoom)));
        revalidate();
    }

    /** Zooms and places the view so that every element shows, with the given margins. */
    public void fitToGraph(int marginX, int marginY) {
        Rectangle2D r = graph == null ? null : graph.getElementBounds();
        if (r == null) {
            return;
        }
        originX = r.getX() - marginX;
        originY = r.getY() - marginY;
        double w = r.getWidth() + 2 * marginX;
        double h = r.getHeight() + 2 * marginY;
        Dimension target = new Dimension(800, 600);
        if (getParent() instanceof JViewport && getParent().getWidth() > 0) {
            target = ((JViewport) getParent()).getExtentSize();
        }
        zoom = Math.min(1.0, Math.min(target.width / w, target.height / h));
        setBaseSize(new Dimension((int) Math.ceil(w), (int) Math.ceil(h)));
        repaint();
    }

    public void addInteractiveCreationListener(LxCreationListener l) {
        if (!creationListeners.contains(l)) {
            creationListeners.add(l);
        }
    }

    public void removeInteractiveCreationListener(LxCreationListener l) {
        creationListeners.remove(l);
    }

    /** The view's actions: "print-view-dialog", "zoom-in-graph", "zoom-out-graph" (else null). */
    public Action getAction(String name) {
        LxAbstractAction action = (LxAbstractAction) actions.get(name);
        if (action != null) {
            return action;
        }
        if ("print-view-dialog".equals(name)) {
            action = new LxAbstractAction(name, "Print", "Print the view", icon("Print16.gif"), true) {
                public void processAction(ActionEvent e) {
                    printView();
                }
            };
        } else if ("zoom-in-graph".equals(name)) {
            action = new LxAbstractAction(name, "Zoom In", "Zoom in", icon("ZoomIn16.gif"), true) {
                public void processAction(ActionEvent e) {
                    setZoomFactor(getZoomFactor() * 2.0, true);
                }
            };
        } else if ("zoom-out-graph".equals(name)) {
            action = new LxAbstractAction(name, "Zoom Out", "Zoom out", icon("ZoomOut16.gif"), true) {
                public void processAction(ActionEvent e) {
                    setZoomFactor(getZoomFactor() / 2.0, true);
                }
            };
        } else {
            return null;
        }
        actions.put(name, action);
        return action;
    }

    private static Icon icon(String file) {
        URL url = LxAbstractView.class.getResource("/toolbarButtonGraphics/general/" + file);
        return url == null ? null : new ImageIcon(url);
    }

    private void printView() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                Rectangle vis = getVisibleRect();
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                double s = Math.min(1.0, Math.min(pf.getImageableWidth() / vis.width,
                    pf.getImageableHeight() / vis.height));
                g2.scale(s, s);
                g2.translate(-vis.x, -vis.y);
                g2.clip(vis);
                paint(g2);
                return PAGE_EXISTS;
            }
        });
        try {
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
        }
    }

    void armRectangleCreation() {
        creating = true;
        dragStart = null;
    }

    void elementRemoved(LxElement e) {
        if (selected == e) {
            selected = null;
        }
    }

    // ---- coordinates: view pixel = offset + (graph - origin) * zoom ----

    protected double getOffsetX() {
        return Math.max(0, (getWidth() - getPreferredSize().width) / 2.0);
    }

    protected double getOffsetY() {
        return Math.max(0, (getHeight() - getPreferredSize().height) / 2.0);
    }

    protected double toViewX(double gx) {
        return getOffsetX() + (gx - originX) * zoom;
    }

    protected double toViewY(double gy) {
        return getOffsetY() + (gy - originY) * zoom;
    }

    protected double toGraphX(double vx) {
        return (vx - getOffsetX()) / zoom + originX;
    }

    protected double toGraphY(double vy) {
        return (vy - getOffsetY()) / zoom + originY;
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        paintElements((Graphics2D) g);
    }

    /** Paints the graph's visible elements and the rubber band being dragged. */
    protected void paintElements(Graphics2D g) {
        if (graph != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            if (antialiasing) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
            g2.translate(getOffsetX(), getOffsetY());
            g2.scale(zoom, zoom);
            g2.translate(-originX, -originY);
            Object[] elements = graph.elements.toArray();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < elements.length; i++) {
                    LxElement e = (LxElement) elements[i];
                    if (e.isVisible() && (e instanceof LxLink) == (pass == 1)) {
                        g2.setFont(getFont());
                        g2.setColor(Color.black);
                        g2.setStroke(new BasicStroke(1.0f));
                        e.paint(g2);
                    }
                }
            }
            if (selected != null && selected.isVisible() && !(selected instanceof LxLink)) {
                g2.setColor(Color.gray);
                g2.setStroke(new BasicStroke((float) (1.0 / zoom), BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10.0f, new float[] {(float) (4.0 / zoom)}, 0.0f));
                Rectangle2D.Double r = selected.bounds;
                g2.draw(new Rectangle2D.Double(r.x - 2 / zoom, r.y - 2 / zoom, r.width + 4 / zoom, r.height + 4 / zoom));
            }
            g2.dispose();
        }
        if (creating && dragStart != null) {
            g.setColor(Color.black);
            Rectangle2D r = band();
            g.drawRect((int) toViewX(r.getX()), (int) toViewY(r.getY()),
                (int) Math.round(r.getWidth() * zoom), (int) Math.round(r.getHeight() * zoom));
        }
    }

    private Rectangle2D band() {
        Rectangle2D r = new Rectangle2D.Double();
        r.setFrameFromDiagonal(dragStart, dragNow);
        return r;
    }

    private void fireCreated(LxElement element) {
        LxCreationEvent event = new LxCreationEvent(this, element);
        Object[] ls = creationListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((LxCreationListener) ls[i]).elementCreated(event);
        }
    }

    private class Mouse extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            Point2D p = new Point2D.Double(toGraphX(e.getX()), toGraphY(e.getY()));
            if (creating) {
                dragStart = p;
                dragNow = p;
                return;
            }
            selected = null;
            if (graph != null) {
                for (int i = graph.elements.size() - 1; i >= 0; i--) {
                    LxElement el = (LxElement) graph.elements.get(i);
                    if (el instanceof LxComponent && el.isVisible() && el.bounds.contains(p)) {
                        selected = el;
                        break;
                    }
                }
            }
            dragNow = p;
            repaint();
        }

        public void mouseDragged(MouseEvent e) {
            Point2D p = new Point2D.Double(toGraphX(e.getX()), toGraphY(e.getY()));
            if (creating) {
                if (dragStart != null) {
                    dragNow = p;
                    repaint();
                }
            } else if (selected instanceof LxComponent && dragNow != null) {
                LxComponent c = (LxComponent) selected;
                c.setLocation(c.bounds.x + p.getX() - dragNow.getX(), c.bounds.y + p.getY() - dragNow.getY());
                dragNow = p;
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (!creating || dragStart == null) {
                return;
            }
            Rectangle2D r = band();
            creating = false;
            dragStart = null;
            LxRectangle created = null;
            if (r.getWidth() * zoom >= 3 && r.getHeight() * zoom >= 3 && graph != null) {
                created = new LxRectangle(graph, r);
                selected = created;
            }
            repaint();
            fireCreated(created);
        }
    }
}
