package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisText;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;

import java.awt.Color;
import java.awt.Graphics;

/**
 * This class is used to render textual annotations that do not change size when
 * the view is zoomed in or out.
 * 
 */
public class LxNonZoomableGISText extends LxGisText {

	/**
	 * Copies of the constructor arguments. draw uses these, not the parent's position or text.
	 */
	double x;

	double y;

	String string;

	
	public LxNonZoomableGISText(double x, double y, String label){
		super(x, y, label);
		this.x = x;
		this.y = y;
		string =label;
	}
	/**
	 * Custom drawing of GIS text at a fixed size. Does not scale with view
	 * changes
	 * 
	 * @param lxGisView
	 *            The view for which this text is being drawn
	 */
	public void draw(LxGisView lxGisView) {
		// Only the anchor point is transformed to screen pixels; the font is used as is, so the
		// text keeps its size at every zoom.
		LxGisTransformation transformation = lxGisView.getTransformation();
		transformation.setWorldPoint(x, y);
		int screenX = transformation.getScreenX();
		int screenY = transformation.getScreenY();
		Graphics g = lxGisView.getGisGraphics();
		Color c = null;
		Object status = getStatus();
		// A Color status temporarily overrides the drawing color. The old color is restored
		// afterwards because the Graphics is shared with other shapes.
		if (status instanceof Color) {
			c = g.getColor();
			g.setColor((Color) status);
		}
		g.setFont(getFont());
		g.drawString(string, screenX, screenY);
		if (c != null) {
			g.setColor(c);
		}
	}
}
