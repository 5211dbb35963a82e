package gov.zenleza.plugin.jloox;

/**
 * Holds the settings for one label: text, symbol, font and position. Every value is stored exactly
 * as passed, without checks.
 */
class LabelInfo {
  public String text, symbolColor, font, fontColor;
  public int symbolSize, fontStyle, fontSize;
  public short shape, orientation;
  /**
   * Unlike the other fields, the coordinates are package-private.
   */
  double x,y;

 /**
   * construct an LabelInfo to contain label information. Label information
   * consist of the text displayed, font, font size, etc.
   *
   * @param labelText the displayed text
   * @param symColor symbol color
   * @param shape shape of the symbol
   * @param symSize symbol size in pixels
   * @param font the font name
   * @param fontStyle the font style
   * @param fontSize font size
   * @param fgcolor font color
   * @param orientation the orientation used to place the label with the symbol
   * @param x x coordinate of the label
   * @param y y coordinate of the label
 */
  public LabelInfo(String labelText, String symColor, short shape,
                   int symSize, String font, int fontStyle, int fontSize,
                   String fgcolor, short orientation, double x, double y) {
    text        = labelText;
    symbolColor = symColor;
    this.shape         = shape;
    symbolSize  = symSize;
    this.font 	       = font;
    this.fontStyle     = fontStyle;
    this.fontSize      = fontSize;
    fontColor   = fgcolor;
		this.orientation = orientation;
    this.x = x;
    this.y = y;
  } // end LabelInfo()
} // end LabelInfo
