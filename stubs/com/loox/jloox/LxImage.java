/*
 * Stand-in for the image element of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves: an image drawn into its bounds (nothing when null).
 */
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.Image;

public class LxImage extends LxComponent {
    private final Image image;

    public LxImage(Image image) {
        this.image = image;
    }

    void paint(Graphics2D g) {
        if (image != null && bounds.width > 0 && bounds.height > 0) {
            g.drawImage(image, (int) bounds.x, (int) bounds.y, (int) bounds.width,
                (int) bounds.height, null);
        }
    }
}
