/*
 * Stand-in for the map data store of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves: an ordered list of layers (drawn first to last)
 * whose objects lie in groups, and the world extent of the data.
 */
package com.loox.gis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class LxGisData {
    private final ArrayList layers = new ArrayList();
    private final ArrayList listeners = new ArrayList();
    private LxGisWorldBounds.Double bounds;

    public LxGisData() {
    }

    /** Empty data whose extent starts as the given universe; the ints tune a spatial index. */
    public LxGisData(int depth, LxGisWorldBounds universe, int a, int b, int c) {
        setBounds(universe);
    }

    public int addLayer(LxGisLayer layer) {
        layers.add(layer);
        fire(LxGisDataEvent.LAYER_ADDED);
        return layers.size() - 1;
    }

    public LxGisLayer getLayer(int index) {
        return (LxGisLayer) layers.get(index);
    }

    public int getLayerCount() {
        return layers.size();
    }

    public int getLayerIndex(LxGisLayer layer) {
        return layers.indexOf(layer);
    }

    public int getLayerByProperty(String key, String value) {
        for (int i = 0; i < layers.size(); i++) {
            String v = getLayer(i).getProperty(key);
            if (v != null && v.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void removeLayer(int index) {
        layers.remove(index);
        fire(LxGisDataEvent.LAYER_REMOVED);
    }

    /** Moves the layer to the top (drawn last). */
    public void raiseLayer(int index) {
        if (index >= 0 && index < layers.size()) {
            layers.add(layers.remove(index));
            fire(LxGisDataEvent.LAYER_MOVED);
        }
    }

    public void stepUpLayer(int index) {
        if (index >= 0 && index < layers.size() - 1) {
            Collections.swap(layers, index, index + 1);
            fire(LxGisDataEvent.LAYER_MOVED);
        }
    }

    public void stepDownLayer(int index) {
        if (index > 0 && index < layers.size()) {
            Collections.swap(layers, index, index - 1);
            fire(LxGisDataEvent.LAYER_MOVED);
        }
    }

    public void addObject(LxGisComponent c, int layer, int group) {
        LxGisLayer l = getLayer(layer);
        int g = Math.max(group, 0);
        l.objectsOf(g).add(c);
        c.group = g < l.getGroupCount() ? l.getGroup(g) : null;
        include(c.getBounds());
    }

    public void removeObject(LxGisComponent c) {
        for (int i = 0; i < layers.size(); i++) {
            ArrayList groups = getLayer(i).objects;
            for (int g = 0; g < groups.size(); g++) {
                if (((ArrayList) groups.get(g)).remove(c)) {
                    return;
                }
            }
        }
    }

    /** The objects of one group of one layer (empty when there are none). */
    public Enumeration getObjects(int layer, int group) {
        if (layer < 0 || layer >= layers.size() || group < 0
            || group >= getLayer(layer).objects.size()) {
            return Collections.enumeration(Collections.EMPTY_LIST);
        }
        return Collections.enumeration(new ArrayList((ArrayList) getLayer(layer).objects.get(group)));
    }

    public Enumeration getObjects() {
        ArrayList all = new ArrayList();
        for (int i = 0; i < layers.size(); i++) {
            ArrayList groups = getLayer(i).objects;
            for (int g = 0; g < groups.size(); g++) {
                all.addAll((ArrayList) groups.get(g));
            }
        }
        return Collections.enumeration(all);
    }

    public LxGisWorldBounds getBounds() {
        return bounds == null ? new LxGisWorldBounds.Double(0, 0, 0, 0) : bounds;
    }

    public void setBounds(LxGisWorldBounds b) {
        bounds = b == null ? null
            : new LxGisWorldBounds.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /** Recomputes the extent from the objects (kept as it is when there are none). */
    public void updateBounds() {
        LxGisWorldBounds.Double old = bounds;
        bounds = null;
        for (Enumeration e = getObjects(); e.hasMoreElements();) {
            include(((LxGisComponent) e.nextElement()).getBounds());
        }
        if (bounds == null) {
            bounds = old;
        }
    }

    /** Rebuilds the spatial index: this stand-in has none. */
    public void rehash() {
    }

    /** Memory hint: the stand-in leaves memory to the JVM. */
    public static void freeMemoryNow(String message) {
    }

    public void addDataListener(LxGisDataListener l) {
        listeners.add(l);
    }

    public void removeDataListener(LxGisDataListener l) {
        listeners.remove(l);
    }

    private void include(LxGisWorldBounds b) {
        if (b == null || Double.isNaN(b.getX()) || Double.isNaN(b.getY())) {
            return;
        }
        if (bounds == null) {
            bounds = new LxGisWorldBounds.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
            return;
        }
        double x0 = Math.min(bounds.x, b.getX());
        double y0 = Math.min(bounds.y, b.getY());
        double x1 = Math.max(bounds.x + bounds.width, b.getX() + b.getWidth());
        double y1 = Math.max(bounds.y + bounds.height, b.getY() + b.getHeight());
        bounds = new LxGisWorldBounds.Double(x0, y0, x1 - x0, y1 - y0);
    }

    private void fire(int id) {
        LxGisDataEvent event = new LxGisDataEvent(this, id);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((LxGisDataListener) ls[i]).dataChanged(event);
        }
    }
}
