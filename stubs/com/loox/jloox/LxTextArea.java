/*
 * Stand-in for the text-box element of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves: text word-wrapped to the box width inside a
 * border.
 */
package com.loox.jloox;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;

public class LxTextArea extends LxComponent {
    private String text = "";
    private Color textColor = Color.black;
    private Color lineColor = Color.black;

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public void setTextColor(Color c) {
        textColor = c;
    }

    public void setLineColor(Color c) {
        lineColor = c;
    }

    void paint(Graphics2D g) {
        if (lineColor != null) {
            g.setColor(lineColor);
            g.draw(bounds);
        }
        g.setColor(textColor == null ? Color.black : textColor);
        FontMetrics fm = g.getFontMetrics();
        double width = bounds.width - 4;
        float y = (float) bounds.y + fm.getAscent() + 1;
        StringBuffer line = new StringBuffer();
        StringTokenizer words = new StringTokenizer(text, " ");
        while (words.hasMoreTokens()) {
            String word = words.nextToken();
            String tried = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && fm.stringWidth(tried) > width) {
                g.drawString(line.toString(), (float) bounds.x + 2, y);
                y += fm.getHeight();
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(tried);
            }
        }
        if (line.length() > 0) {
            g.drawString(line.toString(), (float) bounds.x + 2, y);
        }
    }
}
