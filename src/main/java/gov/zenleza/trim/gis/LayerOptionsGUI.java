/*
 * A modal Swing dialog that edits the polygon, line and point drawing settings held in one
 * LayerOptions object. createGUI fills each widget from the LayerOptions fields and lays them out.
 * The public getters read the current widget state back, turning combo indices into stored codes,
 * and getValuesFromGUI writes those values into the same object. OK first checks that the three
 * number fields parse, then runs the caller's listener, copies the values and sets result before
 * hiding, while Cancel only hides. Because the dialog is modal, a caller reading result after
 * setVisible(true) returns sees 0 after OK and JOptionPane.CANCEL_OPTION after Cancel.
 */
package gov.zenleza.trim.gis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import gov.zenleza.trim.util.ColorAlphaChooser;

/**
 * Holds the caller's LayerOptions by reference, so OK changes that same object rather than a
 * separate one.
 */
public class LayerOptionsGUI extends JDialog {
	
	protected JButton btnApply;
	protected JButton btnOK;
	protected JButton btnCancel;
	
	protected JPanel pnlFillColor;
	
	protected JPanel pnlOutlineColor;
	protected JComboBox cboOutlineStyle;
	protected JTextField txtOutlineThickness;
	protected JRadioButton rdoPolyFilled;
	protected JRadioButton rdoPolyOutline;
	
	protected JPanel pnlLineColor;
	protected JComboBox cboLineStyle;
	protected JTextField txtLineThickness;
	
	protected JPanel pnlSymbolColor;
	protected JComboBox cboSymbolShape;
	protected JTextField txtSymbolSize;
	
	protected ActionListener applyListener;
	
	/**
	 * Starts as JOptionPane.CANCEL_OPTION and is set to 0 only by the OK handler; Cancel leaves it
	 * unchanged.
	 */
	public int result;
	
	/**
	 * One 30 by 20 size, used as both the minimum and preferred size of all four color swatches.
	 */
	private Dimension colorPanelSize;
	protected LayerOptions layerOptions;
	
	/**
	 * This is the constructor that takes a Frame as a parent.
	 * 
	 * @param owner: The parent frame
	 */
	public LayerOptionsGUI (Frame owner, ActionListener applyListener,
			LayerOptions lo) {
		// true makes the dialog modal, so a call to setVisible(true) blocks the caller until OK or
		// Cancel hides it.
		super (owner, true);
		
		this.btnApply = new JButton ("Apply");
		this.btnOK = new JButton ("OK");
		this.btnCancel = new JButton ("Cancel");

		this.pnlFillColor = new JPanel ();
		
		this.pnlOutlineColor = new JPanel ();
		this.cboOutlineStyle = new JComboBox ();
		this.txtOutlineThickness = new JTextField (5);
		this.rdoPolyFilled = new JRadioButton ("Filled");
		this.rdoPolyOutline = new JRadioButton ("Outline");
		
		this.pnlLineColor = new JPanel ();
		this.cboLineStyle = new JComboBox ();
		this.txtLineThickness = new JTextField (5);
		
		this.pnlSymbolColor = new JPanel ();
		this.cboSymbolShape = new JComboBox ();
		this.txtSymbolSize = new JTextField (5);
		
		this.applyListener = null;
		
		this.result = JOptionPane.CANCEL_OPTION;

		this.colorPanelSize = new Dimension (30, 20);
		
		this.layerOptions = null;
				
		// These two must be assigned before createGUI runs, because it reads every LayerOptions
		// field and registers applyListener on the Apply button; a null lo fails on createGUI's
		// first line.
		this.applyListener = applyListener;
		this.layerOptions = lo;
		createGUI();
	}
	
	/**
	 * This is the constructor that takes a dialog as a parent.
	 * 
	 * @param owner: The parent dialog
	 */
	public LayerOptionsGUI (Dialog owner, ActionListener applyListener,
			LayerOptions lo) {
		// Same steps as the Frame constructor; only the owner type differs.
		super (owner, true);
		
		this.btnApply = new JButton ("Apply");
		this.btnOK = new JButton ("OK");
		this.btnCancel = new JButton ("Cancel");

		this.pnlFillColor = new JPanel ();
		
		this.pnlOutlineColor = new JPanel ();
		this.cboOutlineStyle = new JComboBox ();
		this.txtOutlineThickness = new JTextField (5);
		this.rdoPolyFilled = new JRadioButton ("Filled");
		this.rdoPolyOutline = new JRadioButton ("Outline");
		
		this.pnlLineColor = new JPanel ();
		this.cboLineStyle = new JComboBox ();
		this.txtLineThickness = new JTextField (5);
		
		this.pnlSymbolColor = new JPanel ();
		this.cboSymbolShape = new JComboBox ();
		this.txtSymbolSize = new JTextField (5);
		
		this.applyListener = null;
		
		this.result = JOptionPane.CANCEL_OPTION;

		this.colorPanelSize = new Dimension (30, 20);
		
		this.layerOptions = null;
				
		this.applyListener = applyListener;
		this.layerOptions = lo;
		createGUI();
	}
	

	
	protected void createGUI () {
		// A null name gives the title Layer Options, and a name such as Roads gives Roads Options.
		if (layerOptions.layerName == null) {
			setTitle ("Layer Options");
		} else {
			setTitle (new StringBuffer (layerOptions.layerName).append (
				" Options").toString ());
		}

		// Item order matters, because getSymbolShape and selectShape both key off these indices.
		cboSymbolShape.addItem ("Circle");
		cboSymbolShape.addItem ("Square");
		cboSymbolShape.addItem ("Triangle");
		cboSymbolShape.addItem ("Diamond");
		cboSymbolShape.addItem ("Cross");
		cboSymbolShape.addItem ("Star");
		
		// The line combo has four items and the outline combo has five, so only the outline combo
		// has an item for the code 6 that getOutlineStyle can return.
		cboLineStyle.addItem ("Normal");
		cboLineStyle.addItem ("Dashed");
		cboLineStyle.addItem ("Dashed - Dot");
		cboLineStyle.addItem ("Double Dashed");
		
		cboOutlineStyle.addItem ("Normal");
		cboOutlineStyle.addItem ("Dashed");
		cboOutlineStyle.addItem ("Dashed - Dot");
		cboOutlineStyle.addItem ("Double Dashed");
		cboOutlineStyle.addItem ("Dashed Double Dot");

		// Each combo starts at the item the getters map back to the stored value, so OK keeps the
		// styles and shape the user left alone.
		selectStyle (cboLineStyle, layerOptions.lineStyle);
		selectStyle (cboOutlineStyle, layerOptions.outlineStyle);
		selectShape (cboSymbolShape, layerOptions.symbolShape);
		
		//Create top polygon panel
		JPanel pnlTopPolygons = new JPanel ();
		pnlTopPolygons.add (new JLabel ("Outline Color:"));
		pnlTopPolygons.add (pnlOutlineColor);
		pnlOutlineColor.setBorder (BorderFactory.createEtchedBorder());
		pnlOutlineColor.setMinimumSize (colorPanelSize);
		pnlOutlineColor.setPreferredSize (colorPanelSize);
		// The panel's background is the only place a picked color is kept, and getOutlineColor
		// reads it back; a null result from the chooser keeps the previous color.
		pnlOutlineColor.addMouseListener (new MouseAdapter () {
			public void mouseClicked (MouseEvent me) {
				Color newColor = ColorAlphaChooser.showDialog(LayerOptionsGUI.this, "Select Color",
						pnlOutlineColor.getBackground());

				if (newColor != null) {
					pnlOutlineColor.setBackground(newColor);
				}
			}
		});
		pnlOutlineColor.setBackground(layerOptions.outlineColor);
		
		pnlTopPolygons.add (new JLabel ("Fill Color:"));
		pnlTopPolygons.add (pnlFillColor);
		pnlFillColor.setBorder (BorderFactory.createEtchedBorder());
		pnlFillColor.setMinimumSize (colorPanelSize);
		pnlFillColor.setPreferredSize (colorPanelSize);
		pnlFillColor.addMouseListener (new MouseAdapter () {
			public void mouseClicked (MouseEvent me) {
				Color newColor = ColorAlphaChooser.showDialog(LayerOptionsGUI.this, "Select Color",
						pnlFillColor.getBackground());

				if (newColor != null) {
					pnlFillColor.setBackground(newColor);
				}
			}
		});
		pnlFillColor.setBackground(layerOptions.fillColor);
		
		
		JPanel pnlBottomPolygons = new JPanel ();
		pnlBottomPolygons.add (new JLabel ("Outline style:"));
		pnlBottomPolygons.add (cboOutlineStyle);
		pnlBottomPolygons.add (new JLabel ("Thickness:"));
		pnlBottomPolygons.add (txtOutlineThickness);
		txtOutlineThickness.setText (
				String.valueOf (layerOptions.outlineThickness));
		
		// The group keeps the two radios exclusive, and the if below selects exactly one of them:
		// type 0 shows Filled, while any other value, such as 2, shows Outline and is written back
		// as 1.
		ButtonGroup bg = new ButtonGroup ();
		bg.add (rdoPolyFilled);
		bg.add (rdoPolyOutline);
		pnlTopPolygons.add (new JLabel ("Polygon type:"));
		pnlTopPolygons.add (rdoPolyFilled);
		pnlTopPolygons.add (rdoPolyOutline);
		if (layerOptions.getPolygonType () == 0) {
			rdoPolyFilled.setSelected (true);
		} else {
			rdoPolyOutline.setSelected (true);
		}
		
		// Two equal rows: colors and polygon type on top, outline style and thickness below.
		JPanel pnlPolygons = new JPanel (new GridLayout (2, 1));
		pnlPolygons.setBorder (BorderFactory.createTitledBorder (
				BorderFactory.createEtchedBorder (), "Polygons",
			TitledBorder.LEFT, TitledBorder.TOP));
		pnlPolygons.add (pnlTopPolygons);
		pnlPolygons.add (pnlBottomPolygons);

				
		JPanel pnlLines = new JPanel ();
		pnlLines.setBorder (BorderFactory.createTitledBorder (
			BorderFactory.createEtchedBorder (), "Lines",
			TitledBorder.LEFT, TitledBorder.TOP));
		pnlLines.add (cboLineStyle);
		pnlLines.add (new JLabel ("Color:"));
		pnlLines.add (pnlLineColor);
		pnlLineColor.setBorder (BorderFactory.createEtchedBorder());
		pnlLineColor.setMinimumSize (colorPanelSize);
		pnlLineColor.setPreferredSize (colorPanelSize);
		pnlLineColor.addMouseListener (new MouseAdapter () {
			public void mouseClicked (MouseEvent me) {
				Color newColor = ColorAlphaChooser.showDialog(LayerOptionsGUI.this, "Select Color",
						pnlLineColor.getBackground());

				if (newColor != null) {
					pnlLineColor.setBackground(newColor);
				}
			}
		});
		pnlLineColor.setBackground(layerOptions.lineColor);
		pnlLines.add (new JLabel ("Line Style:"));
		// Adding cboLineStyle a second time moves it, since a Swing component has only one parent,
		// so it appears once, after the Line Style label.
		pnlLines.add (cboLineStyle);
		pnlLines.add (new JLabel ("Thickness:"));
		pnlLines.add (txtLineThickness);
		txtLineThickness.setText (String.valueOf (layerOptions.lineThickness));

		JPanel pnlPoints = new JPanel ();
		pnlPoints.setBorder (BorderFactory.createTitledBorder (
				BorderFactory.createEtchedBorder (), "Points",
			TitledBorder.LEFT, TitledBorder.TOP));
		pnlPoints.add (new JLabel ("Symbol Type:"));
		pnlPoints.add (cboSymbolShape);
		pnlPoints.add (new JLabel ("Color:"));
		pnlPoints.add (pnlSymbolColor);
		pnlSymbolColor.setBorder (BorderFactory.createEtchedBorder());
		pnlSymbolColor.setMinimumSize (colorPanelSize);
		pnlSymbolColor.setPreferredSize (colorPanelSize);
		pnlSymbolColor.addMouseListener (new MouseAdapter () {
			public void mouseClicked (MouseEvent me) {
				// Unlike the other three swatches, this one uses the standard JColorChooser; a
				// null result again keeps the old color.
				Color newColor = JColorChooser.showDialog(LayerOptionsGUI.this,
						"Select Color", pnlSymbolColor.getBackground());

				if (newColor != null) {
					pnlSymbolColor.setBackground(newColor);
				}
			}
		});
		pnlSymbolColor.setBackground(layerOptions.symbolColor);
		pnlPoints.add (new JLabel ("Size:"));
		pnlPoints.add (txtSymbolSize);
		txtSymbolSize.setText (String.valueOf (layerOptions.symbolSize));
	

		//Create the content pane of the JDialog
		Container contentPane = getContentPane();
		
		//The top pane to contain the polygons, lines and points panels.
		Box boxTop = new Box (BoxLayout.Y_AXIS);
		boxTop.add (pnlPolygons);
		boxTop.add (pnlLines);
		boxTop.add (pnlPoints);
		
		//Action listener that gets passed to the 
		//button by the caller
		btnApply.addActionListener (applyListener);
		// The caller's listener runs before layerOptions is updated, so it sees the old stored
		// values unless it reads from the dialog. If a number field does not parse, a message is
		// shown and the dialog stays open with nothing applied or written.
		btnOK.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				try {
					getOutlineThickness ();
					getLineThickness ();
					getSymbolSize ();
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog (LayerOptionsGUI.this,
						"Thickness and size must be whole numbers.", "Layer Options",
						JOptionPane.ERROR_MESSAGE);
					return;
				}
				applyListener.actionPerformed (ae);
				getValuesFromGUI ();
				// 0 equals JOptionPane.OK_OPTION, which the caller reads once the modal dialog
				// returns.
				result = 0;
				setVisible (false);
			}
		});
		btnCancel.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				// Leaves result at CANCEL_OPTION and writes nothing into layerOptions.
				setVisible (false);
			}
		});
		
		//Buttons
		JPanel pnlButtons = new JPanel ();
		pnlButtons.add (btnApply);
		pnlButtons.add (btnOK);
		pnlButtons.add (btnCancel);

		//Add everything to content pane
		contentPane.setLayout (new BorderLayout ());
		contentPane.add (boxTop, BorderLayout.CENTER);
		contentPane.add (pnlButtons, BorderLayout.SOUTH);
		
		// pack must follow the last add, so that the dialog is sized to the preferred sizes of all
		// the panels.
		pack();
	}
	
	
	public Color getFillColor () {
		return pnlFillColor.getBackground ();
	}
	
	public Color getLineColor () {
		return pnlLineColor.getBackground ();
	}
	
	public int getLineThickness () {
		// Integer.parseInt throws NumberFormatException for empty text, surrounding spaces or
		// decimals such as 2.5, while zero and negatives such as -1 parse.
		return Integer.parseInt (txtLineThickness.getText ());
	}

	public int getLineStyle () {
		// For example, choosing Dashed - Dot (index 2) returns 4; index 0 and the no-selection
		// index -1 fall through to the default 1.
		int i = cboLineStyle.getSelectedIndex ();
		int retval = 1;
		
		//Don't know why these are like this, but...
		switch (i) {
			case 1:
				retval = 2;
				break;
			case 2:
				retval = 4;
				break;
			case 3:
				retval = 3;
				break;
		}
		
		return retval;
	}
	
	public Color getOutlineColor () {
		return pnlOutlineColor.getBackground ();
	}

	public int getOutlineStyle () {
		// Uses the same codes as getLineStyle, plus index 4 (Dashed Double Dot), which returns 6.
		int i = cboOutlineStyle.getSelectedIndex ();
		int retval = 1;

		//Don't know why these are like this, but...
		switch (i) {
			case 1:
				retval = 2;
				break;
			case 2:
				retval = 4;
				break;
			case 3:
				retval = 3;
				break;
			case 4:
				retval = 6;
				break;
		}

		return retval;
	}

	public int getOutlineThickness () {
		return Integer.parseInt (txtOutlineThickness.getText ());
	}
	
	public short getPolygonType () {
		// Only Outline yields 1; Filled, or neither radio selected, yields 0.
		if (rdoPolyOutline.isSelected ()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public Color getSymbolColor () {
		return pnlSymbolColor.getBackground ();
	}
	
	public int getSymbolSize () {
		return Integer.parseInt (txtSymbolSize.getText ());
	}
	
	public short getSymbolShape () {
		// Index 0 (Circle) and -1 keep 0; the other five indices return ExtendedPoint constants.
		short retval = 0;
		
		switch (cboSymbolShape.getSelectedIndex ()) {
			case 1:
				retval = ExtendedPoint.SQUARE;
				break;
			case 2:
				retval = ExtendedPoint.TRIANGLE; //switch 3 and 2
				break;
			case 3:
				retval = ExtendedPoint.DIAMOND;
				break;
			case 4:
				retval = ExtendedPoint.CROSS;
				break;
			case 5:
				retval = ExtendedPoint.STAR;
				break;
		}
		
		return retval;
	}
	
	
	/**
	 * Selects the item of a style combo that getLineStyle or getOutlineStyle maps back to style:
	 * 1 to 0, 2 to 1, 4 to 2, 3 to 3, 6 to 4. A style with no item in the combo selects item 0.
	 */
	private static void selectStyle (JComboBox cbo, int style) {
		// For example, an outline style of 6 gives index 4. The same 6 on the four-item line combo
		// fails the bound check below and selects Normal, which OK then stores as 1.
		int i = 0;

		switch (style) {
			case 2:
				i = 1;
				break;
			case 4:
				i = 2;
				break;
			case 3:
				i = 3;
				break;
			case 6:
				i = 4;
				break;
		}

		cbo.setSelectedIndex (i < cbo.getItemCount () ? i : 0);
	}

	/**
	 * Selects the symbol combo item that getSymbolShape maps back to shape, swapping Diamond (2)
	 * and Triangle (3) like it. An unknown shape selects item 0 (Circle).
	 */
	private static void selectShape (JComboBox cbo, short shape) {
		int i = 0;

		// Case labels must be distinct compile-time constants, so this switch compiles only while
		// the ExtendedPoint shape fields stay constant and unequal.
		switch (shape) {
			case ExtendedPoint.SQUARE:
				i = 1;
				break;
			case ExtendedPoint.TRIANGLE:
				i = 2;
				break;
			case ExtendedPoint.DIAMOND:
				i = 3;
				break;
			case ExtendedPoint.CROSS:
				i = 4;
				break;
			case ExtendedPoint.STAR:
				i = 5;
				break;
		}

		cbo.setSelectedIndex (i);
	}


	/**
	 * Copies every widget value into layerOptions in this order. A parse failure stops midway and
	 * leaves the earlier fields already changed, e.g. new colors with old thicknesses, so OK checks
	 * the number fields first.
	 */
	protected void getValuesFromGUI () {
		layerOptions.fillColor = getFillColor ();
		
		layerOptions.outlineColor = getOutlineColor ();
		layerOptions.outlineThickness = getOutlineThickness ();
		layerOptions.outlineStyle = getOutlineStyle ();
		layerOptions.polygonType = getPolygonType ();
		
		layerOptions.lineColor = getLineColor ();
		layerOptions.lineStyle = getLineStyle ();
		layerOptions.lineThickness = getLineThickness ();
		
		layerOptions.symbolColor = getSymbolColor ();
		layerOptions.symbolShape = getSymbolShape ();
		layerOptions.symbolSize = getSymbolSize ();
	}


}
