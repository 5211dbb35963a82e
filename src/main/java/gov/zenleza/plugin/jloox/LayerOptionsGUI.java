package gov.zenleza.plugin.jloox;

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

/**
 * Modal dialog that edits one LayerOptions. The swatch backgrounds and text fields hold the
 * working values. They are copied into layerOptions only by OK, never by Apply, Cancel or closing
 * the window.
 */
public class LayerOptionsGUI extends JDialog{
    
    /** Apply button of the GUI*/    
    protected JButton btnApply = new JButton("Apply");
    protected JButton btnOK = new JButton("OK");
    protected JButton btnCancel = new JButton("Cancel");
    
    /********* polygon panels*********/
    
    /** Polygon fill color panel */
    protected JPanel pnlFillColor = new JPanel();
    
    /** Polygon outline color panel */
    protected JPanel pnlOutlineColor = new JPanel();
    
    /**Box containing list of polygon outline styles */
    protected JComboBox cboOutlineStyle = new JComboBox();

    /** Polygon outline thichness */
    protected JTextField txtOutlineThickness = new JTextField(5);   
    
    /** Polygon Type filled */
    protected JRadioButton rdoPolyFilled = new JRadioButton("Filled");  
    
    /** Polygon Type unfilled */
    protected JRadioButton rdoPolyOutline = new JRadioButton("Outline");    
    
    /********* Line panels*********/    
    
    /** Line color panel */
    protected JPanel pnlLineColor = new JPanel();
    
    /**Box containing list of line styles */
    protected JComboBox cboLineStyle = new JComboBox();

    /** line thichness */
    protected JTextField txtLineThickness = new JTextField(5);
    
    /********* point panels*********/
    
    /** Symbol color panel */
    protected JPanel pnlSymbolColor = new JPanel();
    
    /**Box containing list of symbol types */
    protected JComboBox cboSymbolShape = new JComboBox();

    /** point symbol size */
    protected JTextField txtSymbolSize = new JTextField(5);
    
    
    /** A ActionListener called when the Apply or OK button is clicked. */
    protected ActionListener applyListener = null;

    /** Return value if canceled (0 for ok, 2 for cancel). */
    public int result = JOptionPane.CANCEL_OPTION;
    
    /** Size of color panel for symbols, lines, and polygons in pixels.  Used for setting preffered and mininum size of color panels. */
    private Dimension colorPanelSize = new Dimension(30,20);
    
    /** Options of the layer that the GUI will edit.
     * The values will be copied into these options on okay.   They will not be copied if the user cancels or closes the dialog from the x.*/
    protected LayerOptions layerOptions = null; 
    
    
    /** Creates new form OptionsGUI. */
    public LayerOptionsGUI(Frame parentFrame, ActionListener applyListener, LayerOptions layerOptions) {
        // Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog; read
        // result afterwards. layerOptions must be non-null because createGUI reads it at once.
        super(parentFrame,true);
        this.applyListener = applyListener;
        this.layerOptions = layerOptions;
        createGUI();        
    }
    
    /** Creates new form OptionsGUI. */
    public LayerOptionsGUI(Dialog parentDialog, ActionListener applyListener, LayerOptions layerOptions) {
        super(parentDialog,true);
        this.applyListener = applyListener;
        this.layerOptions = layerOptions;
        createGUI();
    }
    
    
    /** Intializes the GUI */
    protected void createGUI(){
        
        
        // A null layer name falls back to a generic title.
        if(layerOptions.layerName == null)
            this.setTitle("Layer Options");
        else
            this.setTitle(layerOptions.layerName);
        
        //set symbol shape combo box items
        cboSymbolShape.addItem("Circle");
        // Item order matters: getSymbolShape maps these list positions to shape constants, so
        // reordering or inserting here changes the saved values.
        cboSymbolShape.addItem("Square");
        cboSymbolShape.addItem("Triangle");
        cboSymbolShape.addItem("Diamond");
        cboSymbolShape.addItem("Cross");
        cboSymbolShape.addItem("Star");
        
        
        //set line style combo box items
        cboLineStyle.addItem("Normal");
        // Item order matters: getLineStyle maps these positions to style constants.
        cboLineStyle.addItem("Dashed");
        cboLineStyle.addItem("Dashed - Dot");
        cboLineStyle.addItem("Double Dashed");
        cboLineStyle.addItem("Dashed Double Dot");
        
        //set outline style combo box items
        cboOutlineStyle.addItem("Normal");
        // Same order as the line styles, because getOutlineStyle uses the same
        // position-to-constant mapping.
        cboOutlineStyle.addItem("Dashed");
        cboOutlineStyle.addItem("Dashed - Dot");
        cboOutlineStyle.addItem("Double Dashed");
        cboOutlineStyle.addItem("Dashed Double Dot");        

        // Each combo starts at the item the getters map back to the stored value, so OK keeps
        // the styles and shape the user left alone.
        cboLineStyle.setSelectedIndex(styleIndex(layerOptions.lineStyle));
        cboOutlineStyle.setSelectedIndex(styleIndex(layerOptions.outlineStyle));
        cboSymbolShape.setSelectedIndex(shapeIndex(layerOptions.symbolShape));
        
        /**** Polygon panel *****/        
        JPanel pnlPolygons = new JPanel();
        pnlPolygons.setBorder( 
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Polygons", TitledBorder.LEFT, TitledBorder.CENTER)
                );  
        
        
        //outline color panel
        pnlPolygons.add(new JLabel("Outline Color:"));
        pnlPolygons.add(pnlOutlineColor);
        pnlOutlineColor.setBorder( BorderFactory.createEtchedBorder());
        pnlOutlineColor.setMinimumSize(colorPanelSize);
        pnlOutlineColor.setPreferredSize(colorPanelSize);
        
        // The panel's background is the stored color itself. A null from the chooser means the
        // user cancelled, so the previous color stays.
        pnlOutlineColor.addMouseListener(new MouseAdapter(){
            /** lets the user choose the outline color */
            public void mouseClicked(MouseEvent event){
                Color chosencolor = JColorChooser.showDialog(LayerOptionsGUI.this,"Select Color",pnlOutlineColor.getBackground());
                if(chosencolor!= null)
                    pnlOutlineColor.setBackground(chosencolor);
            }
        });
        // Seeds the swatch from the current options; getOutlineColor reads it back from the
        // background.
        pnlOutlineColor.setBackground(layerOptions.outlineColor);
        
        
        //fill color panel
        pnlPolygons.add(new JLabel("Fill Color:"));
        pnlPolygons.add(pnlFillColor);
        pnlFillColor.setBorder( BorderFactory.createEtchedBorder());
        pnlFillColor.setMinimumSize(colorPanelSize);
        pnlFillColor.setPreferredSize(colorPanelSize);
        
        pnlFillColor.addMouseListener(new MouseAdapter(){
            /** lets the user choose the fill color */
            public void mouseClicked(MouseEvent event){
                Color chosencolor = JColorChooser.showDialog(LayerOptionsGUI.this,"Select Color",pnlFillColor.getBackground());
                if(chosencolor!= null)
                    pnlFillColor.setBackground(chosencolor);
            }
        });        
        pnlFillColor.setBackground(layerOptions.fillColor);
        
        
        //outline style
        pnlPolygons.add(new JLabel("Outline style:"));
        pnlPolygons.add(cboOutlineStyle);
        
        //outline thickness
        pnlPolygons.add(new JLabel("Thickness:"));
        pnlPolygons.add(txtOutlineThickness);     
        // Shown as text and parsed back with Integer.parseInt on OK. Blank or non-numeric text
        // throws NumberFormatException at that point.
        txtOutlineThickness.setText(String.valueOf(layerOptions.outlineThickness));
        

        /** set the radio buttons */
        ButtonGroup polyBtnGroup = new ButtonGroup();
        polyBtnGroup.add(rdoPolyFilled);
        polyBtnGroup.add(rdoPolyOutline);
        
        pnlPolygons.add(new JLabel("Polygon type:"));
        pnlPolygons.add(rdoPolyFilled);
        pnlPolygons.add(rdoPolyOutline);
        // Outline is preselected every time the dialog opens; the option values are not consulted
        // for this choice.
        rdoPolyOutline.setSelected(true);         
        
        
                
        /**** Line panels *****/
        JPanel pnlLines = new JPanel();
        pnlLines.setBorder( 
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Lines", TitledBorder.LEFT, TitledBorder.CENTER)
                );
        
        pnlLines.add(new JLabel("Line Style:")); 
        pnlLines.add(cboLineStyle);
        
        pnlLines.add(new JLabel("Color:"));
        pnlLines.add(pnlLineColor);
        pnlLineColor.setBorder( BorderFactory.createEtchedBorder());
        pnlLineColor.setMinimumSize(colorPanelSize);
        pnlLineColor.setPreferredSize(colorPanelSize);
        
        pnlLineColor.addMouseListener(new MouseAdapter(){
            /** lets the user choose the line color */
            public void mouseClicked(MouseEvent event){
                Color chosencolor = JColorChooser.showDialog(LayerOptionsGUI.this,"Select Color",pnlLineColor.getBackground());
                if(chosencolor!= null)
                    pnlLineColor.setBackground(chosencolor);
            }
        });
        pnlLineColor.setBackground(layerOptions.lineColor);
        
        //line style
        pnlLines.add(new JLabel("Line Style:"));
        pnlLines.add(cboLineStyle);
        
        //line thickness
        pnlLines.add(new JLabel("Thickness:"));
        pnlLines.add(txtLineThickness);     
        txtLineThickness.setText(String.valueOf(layerOptions.lineThickness));
        
        /**** Point panel *****/
        JPanel pnlPoints = new JPanel();
        pnlPoints.setBorder( 
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Points", TitledBorder.LEFT, TitledBorder.CENTER)
                );
        

        pnlPoints.add(new JLabel("Symbol Type:"));
        pnlPoints.add(cboSymbolShape);
                
        pnlPoints.add(new JLabel("Color:"));
        pnlPoints.add(pnlSymbolColor);
        pnlSymbolColor.setBorder( BorderFactory.createEtchedBorder());
        pnlSymbolColor.setMinimumSize(colorPanelSize);
        pnlSymbolColor.setPreferredSize(colorPanelSize);
        
        pnlSymbolColor.addMouseListener(new MouseAdapter(){
            /** lets the user choose the symbol color */
            public void mouseClicked(MouseEvent event){
                Color chosencolor = JColorChooser.showDialog(LayerOptionsGUI.this,"Select Color",pnlSymbolColor.getBackground());
                if(chosencolor!= null)
                    pnlSymbolColor.setBackground(chosencolor);
            }
        });
        pnlSymbolColor.setBackground(layerOptions.symbolColor);        
        
        pnlPoints.add(new JLabel("Size:"));
        pnlPoints.add(txtSymbolSize);
        txtSymbolSize.setText(String.valueOf(layerOptions.symbolSize));
        
        
        /**** Main panel *****/
               
      
        Container GUIContainer = this.getContentPane();
        
        // One column of three rows, each row the same height: polygons, lines, points.
        JPanel pnlMain = new JPanel(new GridLayout(3,1));
        pnlMain.add(pnlPolygons);
        pnlMain.add(pnlLines);
        pnlMain.add(pnlPoints);

        
        
        /** add apply okay and cancel button */
        
        btnApply.addActionListener(applyListener);
        // OK calls applyListener directly, so applyListener must be non-null here. It runs before
        // getValuesFromGUI, so at that moment layerOptions still holds the old values and the new
        // ones are only available through the getters.
        btnOK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event){
                // If a thickness or size field does not parse, a message is shown and the dialog
                // stays open with result, the layer and layerOptions unchanged.
                try{
                    getOutlineThickness();
                    getLineThickness();
                    getSymbolSize();
                }
                catch(NumberFormatException nfe){
                    JOptionPane.showMessageDialog(LayerOptionsGUI.this,
                        "Thickness and size must be whole numbers.", "Layer Options",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                applyListener.actionPerformed(event);
                getValuesFromGUI();
                result = JOptionPane.OK_OPTION;
                LayerOptionsGUI.this.setVisible(false);
            }
        });
        // Cancel only hides the dialog, leaving result and layerOptions untouched. Values an
        // earlier Apply passed to the listener are not undone.
        btnCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event){
                LayerOptionsGUI.this.setVisible(false);
            }
        });        
        
        JPanel pnlButtons = new JPanel();
        pnlButtons.add(btnApply);
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        
        GUIContainer.setLayout(new BorderLayout());
        GUIContainer.add(pnlMain,BorderLayout.CENTER);
        GUIContainer.add(pnlButtons,BorderLayout.SOUTH);
        
        // Sizes the dialog from the preferred sizes, including the 30x20 pixel color swatches.
        pack();
    }//end create gui
    
    /**Returns the fillcolor of the found in layer optios GUI*/
    public Color getFillColor(){
        return pnlFillColor.getBackground();
    }
    
    /**Returns the linecolor of the found in layer optios GUI*/
    public Color getLineColor(){
        return pnlLineColor.getBackground();
    }
    
    /**Returns the thickness of of the lines in the layer*/
    public int getLineThickness(){
        return Integer.parseInt(txtLineThickness.getText());
    }
    
    /**returns the constant value for the line style*/
    public int getLineStyle(){
        // Maps list position to a style constant: 0→1, 1→2, 2→4, 3→3, 4→6. With no selection
        // (index -1) the default 1 is returned.
        int constantVal = 1;
        switch(cboLineStyle.getSelectedIndex()){
            case 0:{
                constantVal = 1;
                break;
            }
            case 1:{
                constantVal = 2;
                break;
            }
            case 2:{
                constantVal = 4;
                break;
            }
            case 3:{
                constantVal = 3;
                break;
            }            
            case 4:{
                constantVal = 6;
                break;
            }      
        }
        return constantVal;
    }    
    
    /** Returns the list position of a line or outline style constant, the inverse of
     * getLineStyle: 1→0, 2→1, 4→2, 3→3, 6→4. Any other constant gives 0 (Normal). */
    private static int styleIndex(int style){
        switch(style){
            case 2: return 1;
            case 4: return 2;
            case 3: return 3;
            case 6: return 4;
        }
        return 0;
    }

    /** Returns the list position of a symbol shape constant, the inverse of getSymbolShape.
     * Any other constant gives 0 (Circle). */
    private static int shapeIndex(short shape){
        switch(shape){
            case ExtendedPoint.SQUARE: return 1;
            case ExtendedPoint.TRIANGLE: return 2;
            case ExtendedPoint.DIAMOND: return 3;
            case ExtendedPoint.CROSS: return 4;
            case ExtendedPoint.STAR: return 5;
        }
        return 0;
    }

    /**Returns the outline color found in layer optios GUI*/
    public Color getOutlineColor(){
        return pnlOutlineColor.getBackground();
    }
    
    /**returns the constant value for the outline style*/
    public int getOutlineStyle(){
        // Same mapping as getLineStyle: 0→1, 1→2, 2→4, 3→3, 4→6, with 1 when nothing is selected.
        int constantVal = 1;
        switch(cboOutlineStyle.getSelectedIndex()){
            case 0:{
                constantVal = 1;
                break;
            }
            case 1:{
                constantVal = 2;
                break;
            }
            case 2:{
                constantVal = 4;
                break;
            }
            case 3:{
                constantVal = 3;
                break;
            }            
            case 4:{
                constantVal = 6;
                break;
            }      
        }
        return constantVal;
    }    
       
    
    /**Returns the thickness of the outlines of the polygons of the layer**/
    public int getOutlineThickness(){
        return Integer.parseInt(txtOutlineThickness.getText());
    }

    /** returns the type of polgon (filled = 0, outline = 1) */
    public short getPolygonType(){
        // Filled is 0 and outline is 1, matching the type convention in PolygonInfo.
        return (rdoPolyOutline.isSelected() ) ? (short) 1 : (short) 0;
    }    
    
    /**Returns the color of the points in the layer.*/
    public Color getSymbolColor(){
        return pnlSymbolColor.getBackground();
    }
    
    /** returns the value of point symbol*/
    public int getSymbolSize(){
        return Integer.parseInt(txtSymbolSize.getText());
    }
    
    /** returns the constant value for the symbol style*/
    public short getSymbolShape(){
        // Positions 2 and 3 swap: Triangle gives 3 and Diamond gives 2. Every other index maps to
        // itself, and no selection gives 0.
        int constantVal = 0;
        switch(cboSymbolShape.getSelectedIndex()){
            case 0:{
                constantVal = ExtendedPoint.CIRCLE;
                break;
            }
            case 1:{
                constantVal = ExtendedPoint.SQUARE;
                break;
            }
            case 2:{
                constantVal = ExtendedPoint.TRIANGLE;
                break;
            }
            case 3:{
                constantVal = ExtendedPoint.DIAMOND;
                break;
            }
            case 4:{
                constantVal = ExtendedPoint.CROSS;
                break;
            }
            case 5:{
                constantVal = ExtendedPoint.STAR;
                break;
            }            
        }
        return (short)constantVal;
    }
    
    /**Calls methods to get values entered into text fields and compbo boxes
    */
    protected void getValuesFromGUI( ){
        // Fields are written in this order, so a parse failure in a later getter leaves the
        // earlier fields already updated. The polygon type is not copied here.
        layerOptions.fillColor               = getFillColor();
        layerOptions.outlineColor            = getOutlineColor();
        layerOptions.outlineThickness        = getOutlineThickness();
        layerOptions.outlineStyle            = getOutlineStyle();
        layerOptions.lineColor               = getLineColor();
        layerOptions.lineStyle               = getLineStyle();
        layerOptions.lineThickness           = getLineThickness();
        layerOptions.symbolColor          = getSymbolColor();
        layerOptions.symbolShape          = getSymbolShape();
        layerOptions.symbolSize            = getSymbolSize();
    }
    
}
