/*
 * Stand-in for the tier layout of JLoox (com.loox.jloox.layout), a commercial GIS/diagram
 * toolkit that no package registry serves: the components of tier k go in row k (top to
 * bottom), side by side, each row centred in the region, rows and nodes spaced by the gaps.
 */
package com.loox.jloox.layout;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLayoutManager;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

public class LxTierLayout implements LxLayoutManager {
    private final Rectangle2D region;
    private final TreeMap tiers = new TreeMap();
    private int interNodeGap = 20;
    private int interTierGap = 20;

    public LxTierLayout(Rectangle2D region) {
        this.region = region;
    }

    public void setInterNodeGap(int gap) {
        interNodeGap = gap;
    }

    public void setInterTierGap(int gap) {
        interTierGap = gap;
    }

    public void add(LxComponent component, int tier) {
        Integer key = new Integer(tier);
        ArrayList row = (ArrayList) tiers.get(key);
        if (row == null) {
            row = new ArrayList();
            tiers.put(key, row);
        }
        row.add(component);
    }

    public void run() {
        double y = region.getY();
        for (java.util.Iterator it = tiers.values().iterator(); it.hasNext();) {
            ArrayList row = (ArrayList) it.next();
            double width = -interNodeGap;
            double height = 0;
            for (int i = 0; i < row.size(); i++) {
                Rectangle2D b = ((LxComponent) row.get(i)).getBounds2D();
                width += b.getWidth() + interNodeGap;
                height = Math.max(height, b.getHeight());
            }
            double x = region.getCenterX() - width / 2;
            for (int i = 0; i < row.size(); i++) {
                LxComponent c = (LxComponent) row.get(i);
                Rectangle2D b = c.getBounds2D();
                c.setLocation(x, y + (height - b.getHeight()) / 2);
                x += b.getWidth() + interNodeGap;
            }
            y += height + interTierGap;
        }
    }
}
