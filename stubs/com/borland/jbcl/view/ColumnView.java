// Stand-in for Borland JBCL com.borland.jbcl.view.ColumnView: display settings of one grid
// column (caption, position, width, font, alignment); only the members the project calls.
package com.borland.jbcl.view;

import java.awt.Font;

public class ColumnView {
  /** Alignment bits: horizontal 1 left, 2 center, 3 right; vertical 16 top, 32 middle, 48 bottom. */
  int alignment;
  String caption;
  String name;
  int ordinal = -1;
  int width = -1;
  Font font;

  public ColumnView() {}

  public ColumnView(ColumnView copy) {
    alignment = copy.alignment;
    caption = copy.caption;
    name = copy.name;
    ordinal = copy.ordinal;
    width = copy.width;
    font = copy.font;
  }

  public int getAlignment() { return alignment; }
  public void setAlignment(int alignment) { this.alignment = alignment; }

  public String getCaption() { return caption; }
  public void setCaption(String caption) { this.caption = caption; }

  /** The name of the data set column shown. */
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public int getOrdinal() { return ordinal; }
  public void setOrdinal(int ordinal) { this.ordinal = ordinal; }

  /** Width in pixels; -1 means the grid's default. */
  public int getWidth() { return width; }
  public void setWidth(int width) { this.width = width; }

  /** Null means the grid's font. */
  public Font getFont() { return font; }
  public void setFont(Font font) { this.font = font; }
}
