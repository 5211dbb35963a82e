package gov.zenleza.trim.gis;

import java.awt.Color;

/**
 * Plain holder of drawing settings for one map layer: polygons, lines and point symbols.
 * LayerOptionsGUI writes the fields directly, so nothing here validates values.
 */
public class LayerOptions {
	
	protected Color fillColor;
	protected Color outlineColor;
	/**
	 * Style codes are the ones LayerOptionsGUI produces: 1 normal, 2 dashed, 4 dash-dot and 3
	 * double dashed. Outlines also allow 6 for dashed double dot.
	 */
	protected int outlineStyle;
	protected int outlineThickness;
	/**
	 * 0 means filled and 1 means outline, matching the radio buttons in LayerOptionsGUI.
	 */
	protected short polygonType;

	protected Color lineColor;
	protected int lineStyle;
	protected int lineThickness;

	protected Color symbolColor;
	/**
	 * Shape codes as mapped by LayerOptionsGUI: 0 circle, 1 square, 2 diamond, 3 triangle, 4
	 * cross, 5 star.
	 */
	protected short symbolShape;
	protected int symbolSize;
	
	protected String layerName;
	
	/**
	 * Defaults are a white fill, black outlines, lines and symbols, style 1, thickness 1, outline
	 * polygons, and shape 0 symbols of size 5. A null layerName gives the dialog the title "Layer
	 * Options".
	 */
	public LayerOptions (String layerName) {
		this.fillColor = Color.white;
		this.outlineColor = Color.black;
		this.outlineStyle = 1;
		this.outlineThickness = 1;
		this.polygonType = 1;  // polygon type is outline
		
		this.lineColor = Color.black;
		this.lineStyle = 1;
		this.lineThickness = 1;
		
		this.symbolColor = Color.black;
		this.symbolShape = 0;
		this.symbolSize = 5;
		
		this.layerName = null;
				
		this.layerName = layerName;
	}

	/**
	 * @return Returns the fillColor.
	 */
	public Color getFillColor() {
		return fillColor;
	}
	
	/**
	 * @return Returns the layerName.
	 */
	public String getLayerName() {
		return layerName;
	}

	/**
	 * @return Returns the lineColor.
	 */
	public Color getLineColor() {
		return lineColor;
	}
	
	
	/**
	 * @return Returns the lineThickness.
	 */
	public int getLineThickness() {
		return lineThickness;
	}
	
	
	/**
	 * @return Returns the lineStyle.
	 */
	public int getLineStyle() {
		return lineStyle;
	}
	
	
	/**
	 * @return Returns the outlineColor.
	 */
	public Color getOutlineColor() {
		return outlineColor;
	}
	
	/**
	 * @return Returns the outlineStyle.
	 */
	public int getOutlineStyle() {
		return outlineStyle;
	}
	
	/**
	 * @return Returns the outlineThickness.
	 */
	public int getOutlineThickness() {
		return outlineThickness;
	}
	
	/**
	 * @return Returns the polygonType.
	 */
	public short getPolygonType() {
		return polygonType;
	}
	
	/**
	 * @return Returns the symbolColor.
	 */
	public Color getSymbolColor() {
		return symbolColor;
	}
	/**
	 * @return Returns the symbolShape.
	 */
	public short getSymbolShape() {
		return symbolShape;
	}
	/**
	 * @return Returns the symbolSize.
	 */
	public int getSymbolSize() {
		return symbolSize;
	}
	
	/**
	 * @param newColor The fillColor to set.
	 */
	public void setFillColor(Color newColor) {
		this.fillColor = newColor;
	}
	
	/**
	 * @param newColor The lineColor to set.
	 */
	public void setLineColor(Color newColor) {
		this.lineColor = newColor;
	}
	/**
	 * @param newThickness The lineThickness to set.
	 */
	public void setLineThickness(int newThickness) {
		this.lineThickness = newThickness;
	}
	/**
	 * @param newStyle The lineStyle to set.
	 */
	public void setLineStyle(int newStyle) {
		this.lineStyle = newStyle;
	}
	/**
	 * @param newColor The outlineColor to set.
	 */
	public void setOutlineColor(Color newColor) {
		this.outlineColor = newColor;
	}
	/**
	 * @param newStyle The outlineStyle to set.
	 */
	public void setOutlineStyle(int newStyle) {
		this.outlineStyle = newStyle;
	}
	/**
	 * @param newThickness The outlineThickness to set.
	 */
	public void setOutlineThickness(int newThickness) {
		this.outlineThickness = newThickness;
	}
	/**
	 * @param newType The polygonType to set.
	 */
	public void setPolygonType(short newType) {
		this.polygonType = newType;
	}
	/**
	 * @param newColor The symbolColor to set.
	 */
	public void setSymbolColor(Color newColor) {
		this.symbolColor = newColor;
	}
	/**
	 * @param newShape The symbolShape to set.
	 */
	public void setSymbolShape(short newShape) {
		this.symbolShape = newShape;
	}
	/**
	 * @param newSize The symbolSize to set.
	 */
	public void setSymbolSize(int newSize) {
		this.symbolSize = newSize;
	}


}
