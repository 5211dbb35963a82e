/*
 * Lays an image and a text area side by side inside one jLoox group, with the image at the group's
 * origin and the text starting at the image's right edge. The size comes from the image's pixel
 * size and from the text measured with the shared static font and view. So setView and setFont
 * must be called before the first group is constructed, and resizeComponents also requires both.
 */
package gov.zenleza.trim.gis;

import com.loox.jloox.LxAbstractGroup;
import com.loox.jloox.LxImage;
import com.loox.jloox.LxTextArea;
import com.loox.jloox.LxView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

//-------------------------------------------------------------------------
class ImageTextGroup extends LxAbstractGroup
{
  public static final short NORTH = 0;
  public static final short NORTHEAST = 1;
  public static final short EAST = 2;
  public static final short SOUTHEAST = 3;
  public static final short SOUTH = 4;
  public static final short SOUTHWEST = 5;
  public static final short WEST = 6;
  public static final short NORTHWEST = 7;
  
  protected static LxView view = null;
  protected static Font font = null;

  private LxImage lxImage = null;
  private LxTextArea textArea = null;
  private short orientation = NORTH;
  private int minWidth = 100;
  private int minHeight = 100;
  private int imageWidth = 0;
  private int imageHeight = 0;

  //-----------------------------------------------------------------------
  public ImageTextGroup(Image image, String text, short orientation)
  {
    // Create children
    lxImage = new LxImage(image);
    textArea = new LxTextArea();
    textArea.setText(text);
    
    this.orientation = orientation;

    // Add children to this
    add(lxImage);
    add(textArea);

    if (image != null) {
    	imageWidth = image.getWidth(null);
    	imageHeight = image.getHeight(null);
    } 
    // Text width is stringWidth*2/5 in integer arithmetic, and text height is three font lines.
    // For example, an image of 40x30 with a string width of 250 and a line height of 12 gives a
    // 100x36 text area and a 140x36 group.
    FontMetrics fm = view.getFontMetrics(font);
    int stringWidth = fm.stringWidth(text);
    double textWidth = stringWidth*2/5;
    double textHeight = fm.getHeight()*3;
    minHeight = Math.max(imageHeight, (int)textHeight);
    minWidth = imageWidth + (int)textWidth;
    this.setSize(minWidth, minHeight);
    setChildBounds(lxImage,0,0,imageWidth,imageHeight);
    setChildBounds(textArea,imageWidth,0,textWidth,textHeight);

  }

	public void resizeComponents(Rectangle2D oldBounds) {
		if (view == null) {
	    	throw new IllegalArgumentException(
	    			"Must call ImageTextGroup.setGraphics() before constructing any ImageTextGroups.");
	    }
	    if (font == null) {
	    	throw new IllegalArgumentException(
	    			"Must call ImageTextGroup.setFont() before constructing any ImageTextGroups.");
	    } 

		double imWidth = 0;
		double imHeight = 0;
		
		double textWidth = 0;
        double textHeight = 0;
		
		// When the group is narrower than the image, the image is squeezed to the group's width
		// and the text gets zero width. Otherwise the text takes whatever width is left after the
		// image.
		if (this.getWidth() < imageWidth) {
			imWidth = this.getWidth();
			textWidth = 0;
		} else {
			textWidth = this.getWidth() - imageWidth;
			imWidth = imageWidth;
		}
		if (this.getHeight() < imageHeight) {
			imHeight = this.getHeight();
		} else {
			imHeight = imageHeight;
		}
		textHeight = this.getHeight();
		
		        setChildBounds(lxImage,0.,0.,imWidth,imHeight);
		        // The text stays anchored at the image's natural width, not at the squeezed width,
		        // and it always spans the full group height.
		        setChildBounds(textArea,imageWidth,0.,textWidth,textHeight);
	}     
	
	public void setTextAndBorderColor(Color c) {
		textArea.setTextColor(c);
		textArea.setLineColor(c);
	}
	
  public static void setFont(Font f) {
    font = f;
  }

  public static void setView(LxView v) {
    view = v;
  }
}
