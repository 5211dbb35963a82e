/*
 * Stand-in for the text drawable of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves: a string drawn at a world anchor point.
 */
package com.loox.gis;

import java.awt.Font;
import java.awt.Graphics;

public class LxGisText extends LxGisComponent {
    private double x;
    private double y;
    private String text;
    private Font font = new Font("Arial", Font.PLAIN, 10);
    /** Smallest view zoom at which the text is drawn. */
    private double zoomThreshold = 0.0;

    public LxGisText() {
        this(0.0, 0.0, "");
    }

    public LxGisText(double x, double y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public LxGisText(double x, double y, String text, Font font, double zoomThreshold) {
        this(x, y, text);
        if (font != null) {
            this.font = font;
        }
        this.zoomThreshold = zoomThreshold;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return 0.0;
    }

    public double getHeight() {
        return 0.0;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void draw(LxGisView view) {
        LxGisTransformation t = view.getTransformation();
        if (text == null || t.getZoom() < zoomThreshold) {
            return;
        }
        t.setWorldPoint(x, y);
        Graphics g = view.getGisGraphics();
        g.setFont(getFont());
        g.drawString(text, t.getScreenX(), t.getScreenY());
    }
}
