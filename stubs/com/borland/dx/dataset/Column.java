// Stand-in for Borland DataExpress com.borland.dx.dataset.Column: a column's name, caption, type
// and display settings; only the members the project calls.
package com.borland.dx.dataset;

import com.borland.dx.text.VariantFormatter;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Column {
  String columnName;
  String caption;
  int dataType;
  /** 0 = hidden, anything else = shown. */
  int visible = 1;
  String displayMask;
  Font font;
  String defaultValue;

  public Column(String columnName, String caption, int dataType) {
    this.columnName = columnName;
    this.caption = caption;
    this.dataType = dataType;
  }

  public String getColumnName() { return columnName; }
  public String getCaption() { return caption; }
  public int getDataType() { return dataType; }

  public int getVisible() { return visible; }
  public void setVisible(int visible) { this.visible = visible; }

  public String getDisplayMask() { return displayMask; }
  public void setDisplayMask(String mask) { displayMask = mask; }

  public Font getFont() { return font; }
  public void setFont(Font font) { this.font = font; }
  public void setDefault(String value) { defaultValue = value; }

  /**
   * A formatter for the display mask: a DecimalFormat pattern for DOUBLE columns, a
   * SimpleDateFormat pattern for DATE columns. Null when there is no mask or the column holds
   * strings.
   */
  public VariantFormatter getFormatter() {
    if (displayMask == null || displayMask.length() == 0)
      return null;
    if (dataType == Variant.DOUBLE) {
      final DecimalFormat f = new DecimalFormat(displayMask);
      return new VariantFormatter() {
        public String format(Variant v) {
          return v.getType() == 0 ? "" : f.format(v.getDouble());
        }
      };
    }
    if (dataType == Variant.DATE) {
      final SimpleDateFormat f = new SimpleDateFormat(displayMask);
      return new VariantFormatter() {
        public String format(Variant v) {
          return v.getType() == 0 ? "" : f.format(v.getDate());
        }
      };
    }
    return null;
  }
}
