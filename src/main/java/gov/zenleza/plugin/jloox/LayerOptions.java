/*
 * Holds the drawing settings for one layer: fill, outline, line and symbol colors, styles,
 * thicknesses and sizes, a polygon type and the layer name. The layer table keeps one instance per
 * layer, named after it, and compares getLayerName with each layer's name property to keep that
 * list aligned. Setters store values as given, with no range checks.
 */
package gov.zenleza.plugin.jloox;

import java.awt.Color;

public class LayerOptions {

	/**
	 * Defaults give a white fill, black outlines, lines and symbols, style and thickness 1,
	 * polygon type 1, symbol shape 0 and symbol size 5.
	 */
	protected Color fillColor = Color.white;
	protected Color outlineColor = Color.black;
	protected int outlineStyle = 1;
	protected int outlineThickness = 1;
	protected short polygonType = 1;
	protected Color lineColor = Color.black;
	protected int lineStyle = 1;
	protected int lineThickness = 1;
	protected Color symbolColor = Color.black;
	protected short symbolShape = 0;
	protected int symbolSize = 5;
	/**
	 * Has no setter, so it keeps the name given at construction, which is what LayerModel matches
	 * against the layer's name.
	 */
	protected String layerName = null;

	public LayerOptions (String layerName)
	{
		this.layerName = layerName;
	}

	public Color getFillColor()
	{
		return fillColor;
	}

	public String getLayerName()
	{
   		return layerName;
  	}

	public Color getLineColor()
	{
		return lineColor;
	}

	public int getLineThickness()
	{
		return lineThickness;
	}

	public int getLineStyle()
	{
   		return lineStyle;
  	}

	public Color getOutlineColor()
	{
		return outlineColor;
	}

	public int getOutlineStyle()
	{
   		return outlineStyle;
  	}

	public int getOutlineThickness()
	{
		return outlineThickness;
	}

	public short getPolygonType()
	{
   		return polygonType;
  	}

	public Color getSymbolColor()
	{
   		return symbolColor;
  	}

	public short getSymbolShape()
	{
   		return symbolShape;
  	}

	public int getSymbolSize()
	{
   		return symbolSize;
  	}

    public void setFillColor(Color color)
  	{
  		fillColor = color;
  	}

    public void setLineColor(Color color)
  	{
  		lineColor = color;
  	}

    public void setLineThickness(int thickness)
  	{
  		lineThickness = thickness;
  	}

    public void setLineStyle(int style)
  	{
  		lineStyle = style;
  	}

    public void setOutlineColor(Color color)
  	{
  		outlineColor = color;
  	}

    public void setOutlineStyle(int style)
  	{
  		outlineStyle = style;
  	}

    public void setOutlineThickness(int thickness)
  	{
  		outlineThickness = thickness;
  	}

    public void setPolygonType(short type)
  	{
  		polygonType = type;
  	}

    public void setSymbolColor(Color color)
  	{
  		symbolColor = color;
  	}

    public void setSymbolShape(short shape)
  	{
  		this.symbolShape = shape;
  	}

	public void setSymbolSize(int size)
  	{
  		symbolSize = size;
  	}
}
