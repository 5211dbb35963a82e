/*
 * Holds a named grid layout of parameter controls and explanation text, and turns it into Swing
 * components. Each item records a row, a column and either a parameter reference or an explanation
 * String. createComponent matches each item by name against a ParameterSpecifier, builds its
 * control through ParameterControlGenerator, and drops items that neither match nor hold text.
 * editInputPanel copies the items into a list of Object[] rows that a JTable edits in place, while
 * a deep clone holds unsaved gap, border and text settings for the Properties and Preview buttons.
 * Only OK writes the grid and settings back to this panel. Right-clicking a generated control
 * opens a popup from showParameter that shows the evaluated value and, where the type allows,
 * viewers for a series, a list or a file.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.CombinedFileNameAndFileType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.IsFile;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.TextRepresentable;
import gov.zenleza.mims.cse.parameter.TypedFileType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.python.core.PyException;

/**
 * In memory representation of a Parameter Input Panel.
 */
public class ParameterInputPanel implements Serializable, Cloneable {

  /** Serial version id. */
  static final long serialVersionUID = 1;
  
  /** The name of this panel.*/
  public String name;

  /** The items currently on this panel. Each entry is a InputPanelItem. */
  private List items;
  
  /** The number of rows on this panel.*/
  private int rows;
  
  /** The number of columns on this panel.*/
  private int columns;
  
  /** The number of pixels in between the rows on this panel.*/
  private int vgap;
  
  /** The number of pixels in between the columns on this panel.*/
  private int hgap;

  /** The thickness of the border on this panel.*/
  private int borderThickness;
  
  /** The type of the border on this panel.*/
  private String borderType;
  
  /** The text size of the text on this panel.*/
  private int textSize;

  /** The length of the labels on this panel.*/
  private int labelLength;

  /** The size of the labels on this panel.*/
  private int labelSize;

  /** Result code of the layout editing dialog. */
  protected transient int valueUpdated;

  /**
   *  Creates a parameter input panel.
   * 
   * @param name the name.
   * @param rows the rows.
   * @param columns the columns.
   */
  public ParameterInputPanel(String name, int rows, int columns) {
    this.name = name;
    this.rows = rows;
    this.columns = columns;
    items = new ArrayList();
    // Starting appearance settings. labelSize begins as a fixed pixel width until computeLabelSize
    // or copyPropertiesFrom replaces it.
    this.textSize = 12;
    this.labelLength = 15;
    this.labelSize = 105;

    if (rows <= 0) rows = 1;
    if (columns <= 0) columns = 1;
    this.vgap = 3;
    this.hgap = 3;
    this.borderThickness = 5;
    this.borderType = "Empty";
  }

  /**
   * Returns a String representation of this.
   * @return the name.
   */
  public String toString() {
    // Returning the name means any Swing list or combo box holding panels shows them by name.
    return name;
  }

  /**
   * Deep clones this.
   *
   * @return the deep clone.
   * @throws CloneNotSupportedException deep clone failed.
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    try {
      // Delegates to ObjectCloner.deepCopy. Any exception it throws is printed and rethrown as
      // CloneNotSupportedException carrying the cause's text, so callers handle a single checked
      // exception type.
      return (ParameterInputPanel) ObjectCloner.deepCopy(this);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new CloneNotSupportedException(e.toString());
    }
  }

  //  copies the given pane's properties to this one.
  public void copyPropertiesFrom(ParameterInputPanel other) {
    // Copies only appearance settings: gaps, border, text size, label length and the label pixel
    // width. The name, row and column counts and items are left alone. Values pass through the
    // setters, so the same floors apply as for direct edits. labelSize is assigned directly
    // because it is a measured result with no setter.
    setVgap(other.getVgap());
    setHgap(other.getHgap());
    setBorderType(other.getBorderType());
    setBorderThickness(other.getBorderThickness());
    setTextSize(other.getTextSize());
    setLabelLength(other.getLabelLength());
    labelSize = other.getLabelSize();
  }

  public void setRows(int rows) {
    // A non-positive row count is replaced by 10, unlike columns, which fall back to 1.
    this.rows = rows;
    if (this.rows <= 0) this.rows = 10;
  }

  public int getRows() {
    return rows;
  }

  public void setColumns(int columns) {
    // After this call the grid has at least one column.
    this.columns = columns;
    if (this.columns <= 0) this.columns = 1;
  }

  public int getColumns() {
    return columns;
  }

  public void setVgap(int vgap) {
    // Gaps below 1 pixel are raised to 1. setHgap applies the same rule.
    this.vgap = vgap;
    if (this.vgap <= 0) this.vgap = 1;
  }

  public int getVgap() {
    return vgap;
  }

  public void setHgap(int hgap) {
    this.hgap = hgap;
    if (this.hgap <= 0) this.hgap = 1;

  }

  public int getHgap() {
    return hgap;
  }

  public void setTextSize(int textSize) {
    // Zero is stored as given and replaced by 12 when read. Negative sizes are stored unchanged.
    this.textSize = textSize;
  }

  public int getTextSize() {
    // Reading repairs a zero size in place, so a panel whose text size is zero still gets a
    // 12-point font.
    if (textSize == 0) textSize = 12;
    return textSize;
  }

  private void setLabelLength(int length) {
    // Label length counts characters the width of an X. A value of 0 asks computeLabelSize to fit
    // the widest parameter label instead.
    this.labelLength = length;
  }

  private int getLabelLength() {
    return labelLength;
  }

  private void computeLabelSize(Graphics g) {
    // Derives the pixel width reserved for labels from the panel font. With a label length of 0
    // the widest parameter name wins, with a floor of 5 pixels, and explanation strings are not
    // measured. Otherwise the width is the length times the width of X: a length of 15 with a
    // 7-pixel X gives 105. createComponent reads the result through getLabelSize.
    labelSize = -1;
    FontMetrics fm = g.getFontMetrics(getFont());
    if (labelLength == 0) {
      // determine size required to fully display each label.
      labelSize = 5;
      for (int i = 0; i < items.size(); i++) {
        InputPanelItem item = (InputPanelItem) items.get(i);
        if (item.ref instanceof ParameterReference) {
          String label = item.getName();
          if (fm.stringWidth(label) > labelSize) labelSize = fm.stringWidth(label);
        }
      }
    }
    else {
      // labelLength = number of X's to allocate for each label.
      labelSize = labelLength * fm.stringWidth("X");
    }
  }

  // Returns the label size in pixels, as set by computeLabelSize or copied from another panel.
  private int getLabelSize() {
    return labelSize;
  }

  private Font getFont() {
    // A new bold SansSerif font is built on each call, so a change to the text size takes effect
    // on the next component build.
    return new Font("SansSerif", Font.BOLD, getTextSize());
  }

  /**
   * Sets the border type.
   * @param type the border type (i.e. "Bevel").
   */
  private void setBorderType(String type) {
    this.borderType = type;
  }

  /**
   * Gets the border type.
   * @return the border type (i.e "Bevel")
   */
  private String getBorderType() {
    // A null type is replaced by Empty and stored back, so getBorder can compare strings without a
    // null check.
    if (borderType == null) borderType = "Empty";
    return borderType;
  }

  private void setBorderThickness(int thickness) {
    this.borderThickness = thickness;
  }

  private int getBorderThickness() {
    // A non-positive thickness reads as 5 and is saved back.
    if (borderThickness <= 0) borderThickness = 5;
    return borderThickness;
  }

  public Border getBorder() {
    String borderType = getBorderType();
    int thickness = getBorderThickness();
   
    // Types are matched by exact, case-sensitive string. Bevel and Etched put the thickness as an
    // empty margin around an edge of their own fixed width. Line draws the whole thickness in the
    // bar colour. Matte paints the thickness in the highlight colour outside an etched edge.
    if (borderType.equals("Bevel")) {
      return new CompoundBorder(new EmptyBorder( thickness, thickness, thickness, thickness)
                                , new BevelBorder(BevelBorder.RAISED, MIMSProperties.getBarColor()
                                                  , MIMSProperties.getHighLightColor()));
    }
    else if (borderType.equals("Etched")) {
      return new CompoundBorder(new EmptyBorder( thickness, thickness, thickness, thickness)
                                , new EtchedBorder(Color.lightGray, Color.darkGray));
    }
    else if (borderType.equals("Line")) {
      return new LineBorder(MIMSProperties.getBarColor(), thickness);
    }
    else if (borderType.equals("Matte")) {
      return new CompoundBorder(new MatteBorder( thickness, thickness, thickness, thickness, MIMSProperties.getHighLightColor()) 
                                , new EtchedBorder(Color.lightGray, Color.darkGray));
    }
    else {
      // "Empty" or any other border type
      return new EmptyBorder(borderThickness, borderThickness, borderThickness, borderThickness);
    }
  }

  public Component createComponent(CommandProcessor commandProcessor, ParameterSpecifier specifier) {
    // The generator shares this panel's font and label width, so every control lines its label up
    // in the same column width.
    ParameterControlBox box = new ParameterControlBox(this.name, this.rows, this.columns);
    ParameterControlGenerator generator = new ParameterControlGenerator(commandProcessor, getFont(), getLabelSize());
    box.setProperties(getHgap(), getVgap());
    box.setBorder(getBorder());


    for (int panelItemIndex =0; panelItemIndex < items.size(); panelItemIndex++) {
      // Load the InputPanelItem ref and find the parameter reference.

      InputPanelItem panelItem = (InputPanelItem) items.get(panelItemIndex);
      // Each item is looked up by name in the specifier's current references. An item therefore
      // survives being loaded against a specifier with different reference objects, as long as the
      // parameter name matches. The lookup runs for every item, explanation strings included.
      ParameterReference parameterReference =
          ParameterReference.find(panelItem.getName(), null,
                                  specifier.getParameterReferences(),
                                  true
                                  );

      if (parameterReference != null) {
        // The panelItem refers to an existing ParameterReference and is not an explanation.
        panelItem.ref = parameterReference;
        try {
          ParameterControl control = generator.getParameterControl((ParameterReference)panelItem.ref);
          // A null control means the generator has nothing to show. The item then stays in the
          // list but fills no cell.
          if (control != null) {
            final  ParameterReference finalParameterReference = parameterReference;
            final ParameterControlBox finalBox = box;
            control.getControl().addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent event) {
                // The modifiers must equal the right-button mask exactly, so a right click with
                // Shift or Ctrl held opens nothing.
                if (event.getModifiers() == MouseEvent.BUTTON3_MASK) {
                  Component component = (Component) event.getSource();
                  // The popup sits at the control's offset within the box, 20 pixels lower. For
                  // example, a control at screen x 300 in a box at x 250 gives x = 50.
                  int x = component.getLocationOnScreen().x - finalBox.getLocationOnScreen().x;
                  int y = component.getLocationOnScreen().y - finalBox.getLocationOnScreen().y + 20;
                  showParameter(finalBox, finalParameterReference, x, y);
                }
              }
            }); // end MouseListener/MouseAdapter
            box.add(panelItem.row, panelItem.column, control);
          }
        }
        catch (Exception e) {
          // A failure building one control is printed and skipped. The item is kept and the loop
          // goes on with the rest.
          e.printStackTrace();
        }
      }
      else if (panelItem.ref instanceof String) {
        // The panelItem.ref is an explanation, which requires no ParameterReference.
        JLabel label = new JLabel(panelItem.getName());
        label.setFont(getFont());
        label.setForeground(MIMSProperties.getBarColor());
        box.add(panelItem.row, panelItem.column, label);
      }
      else {
        // Items that neither match a reference nor hold text are flagged with row -999 and removed
        // after the loop, which keeps the indices stable during this forward pass.
        panelItem.row = -999;
      }
    }

    // Remove parameters from panelItems that were flagged as not
    // existing
    for (int panelItemIndex =items.size()-1; panelItemIndex >= 0; panelItemIndex--) {
      // Walking backwards lets each removal happen without shifting entries not yet visited. This
      // pass changes the panel's own item list, so building a component also prunes unmatched
      // items for good.
      if (((InputPanelItem) items.get(panelItemIndex)).row == -999) {
        items.remove(panelItemIndex);
      }
    }
    box.setBorder(getBorder());
    return box;
  } // end createComponent(...)

  public void editProperties() {
    // These names must match the strings getBorder tests, or the choice would draw as an empty
    // border.
    String[] borderItems = new String[] {"Empty", "Bevel", "Etched", "Line", "Matte"};

    // The dialog is modal, so setVisible(true) below blocks until ok or cancel hides it, and
    // dispose then runs.
    MDialog dialog = new MDialog(new JFrame(), "Input Panel Properties", true);
    dialog.getContentPane().setLayout(new BorderLayout());

    JPanel propertiesPanel = new JPanel(new BorderLayout());
    JPanel layoutPropertyPanel = new JPanel(new BorderLayout());
    layoutPropertyPanel.setBorder(new TitledBorder("Layout Properties"));

    final JTextField hgapField = new JTextField(8);
    hgapField.setHorizontalAlignment(JTextField.RIGHT);
    hgapField.setText( (new Integer(getHgap())).toString() );
    final JTextField vgapField = new JTextField(8);
    vgapField.setHorizontalAlignment(JTextField.RIGHT);
    vgapField.setText( (new Integer(getVgap())).toString() );
    layoutPropertyPanel.add(new LabeledField("Horizontal Gap"
                                             , hgapField
                                             , new JLabel("Vertical Gap")
                                             , vgapField
                                             ), BorderLayout.CENTER);

    propertiesPanel.add(layoutPropertyPanel, BorderLayout.NORTH);

    JPanel borderPropertyPanel = new JPanel(new BorderLayout());
    borderPropertyPanel.setBorder(new TitledBorder("Border Properties"));

    final JComboBox borderCombo = new JComboBox(borderItems);
    borderCombo.setSelectedItem(getBorderType());
    final JTextField borderThicknessField = new JTextField(8);
    borderThicknessField.setHorizontalAlignment(JTextField.RIGHT);
    borderThicknessField.setText((new Integer(getBorderThickness())).toString() );
    borderPropertyPanel.add(new LabeledField("Border Style"
                                             , borderCombo
                                             , new JLabel("Thickness")
                                             , borderThicknessField
                                             ), BorderLayout.CENTER);

    propertiesPanel.add(borderPropertyPanel, BorderLayout.CENTER);

    JPanel textPropertyPanel = new JPanel(new BorderLayout());
    textPropertyPanel.setBorder(new TitledBorder("Text Properties"));

    final JTextField textSizeField = new JTextField(8);
    textSizeField.setHorizontalAlignment(JTextField.RIGHT);
    textSizeField.setText( (new Integer(getTextSize())).toString() );

    final JTextField labelLengthField = new JTextField(8);
    labelLengthField.setHorizontalAlignment(JTextField.RIGHT);
    labelLengthField.setText( (new Integer(getLabelLength())).toString() );

    textPropertyPanel.add(new LabeledField("Text Size"
                                           , textSizeField
                                           , new JLabel("Label Length")
                                           , labelLengthField
                                           ), BorderLayout.CENTER);
    propertiesPanel.add(textPropertyPanel, BorderLayout.SOUTH);

    dialog.getContentPane().add(propertiesPanel, BorderLayout.CENTER);

    JPanel okPanel = new JPanel( new FlowLayout());

    JButton okButton = new JButton("ok");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int value;
        try {
          // Each field is parsed on its own. A blank or non-numeric entry leaves only that setting
          // unchanged, and accepted numbers still go through the setters' floors.
          value = Integer.parseInt(hgapField.getText());
          setHgap(value);
        }
        catch (Exception exception) {} // ignore value

        try {
          value = Integer.parseInt(vgapField.getText());
          setVgap(value);
        }
        catch (Exception exception) {} // ignore value

        try {
          value = Integer.parseInt(borderThicknessField.getText());
          setBorderThickness(value);
        }
        catch (Exception exception) {} // ignore value

        // The border type needs no parsing: the combo is not editable, so it yields one of the
        // listed names.
        String borderType = (String) borderCombo.getSelectedItem();
        setBorderType(borderType);

        try {
          value = Integer.parseInt(textSizeField.getText());
          setTextSize(value);
        }
        catch (Exception exception) {} // ignore value

        try {
          // A new label length is followed by a fresh pixel width, measured with the dialog's
          // graphics and the current font, so a text size entered above is already in effect.
          value = Integer.parseInt(labelLengthField.getText());
          setLabelLength(value);
          computeLabelSize(dialog.getContentPane().getGraphics());
        }
        catch (Exception exception) {} // ignore value

        dialog.setVisible(false);
      }
    }                            );
    JButton cancelButton = new JButton("cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel only hides the dialog. Nothing is stored, because ok applies values only when
        // pressed.
        dialog.setVisible(false);
      }
    }                              );

    okPanel.add(okButton);
    okPanel.add(cancelButton);
    dialog.getContentPane().add(okPanel, BorderLayout.SOUTH);
    dialog.pack();
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    dialog.setLocation( (int) ( (size.getWidth() - dialog.getWidth()) / 2.0), (int) ( (size.getHeight() - dialog.getHeight()) / 2.0));
    dialog.setVisible(true);
    dialog.dispose();
  } // end editProperties()

  /** Creates a new ParameterInputPanel.
   * 
   * @return a new parameter input panel.
   */
  public static ParameterInputPanel createInputPanel() {
    // Returns null when the user cancels the prompt, enters only spaces, or the prompt throws.
    // Otherwise it returns a panel named by the trimmed text with a 6-by-2 grid.
    ParameterInputPanel panel = null;

    try {
      String name = DefaultUserInteractor.get().getString("Create Input Panel"
                                                          ,
                                                          "Enter a name for a new Input Panel", "");

      if (name != null) {
        name = name.trim();

        // Whitespace-only names are rejected after trimming. The user is told why and null is
        // returned.
        if (name.length() == 0) {
          DefaultUserInteractor.get().notify("Invalid Name", "A name must contain at least one letter."
                                             ,
                                             UserInteractor.ERROR);
        }
        else {
          panel = new ParameterInputPanel(name, 6, 2);
        }
      }
    }
    catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException("Failure While Creating new Parameter Input Panel"
                                                    , e, UserInteractor.ERROR);
    }
    return panel;
  }

  /**
   * Edit a Parameter Input Panel.
   *
   * @param parent the parent.
   */
  public void editInputPanel(Window parent, ParameterSpecifier specifier, boolean updatePossible) {
    // -1: not yet answered, 6: no update
    valueUpdated = updatePossible ? -1 : UserInteractor.NO;
    // Opens a modal layout editor and changes this panel only if the outcome is YES. Layout
    // settings are edited on a deep clone and the grid on refList, so Cancel, or closing and
    // answering No, leaves this panel as it was.
    final ParameterSpecifier specifierCopy = specifier;
    ParameterInputPanel temp;

    try {
      // If cloning fails the editor is not shown and nothing changes.
      temp = (ParameterInputPanel) clone();
    }
    catch (Exception e) {
      return;
    }

    final ParameterInputPanel panelCopy = temp;
    final MDialog dialog = new MDialog((Frame) parent, "Edit input panel layout"
                                       , true);

    // load the input panel into the List rows (a list of rows; each row
    // contains an Object[]. The Object[] is row of column entries). Each entry
    // contains either a String object or a ParameterReference. A null value
    // indicates an empty cell.
    final List refList = new ArrayList(getRows());
    for (int row = 0; row < getRows(); row++) {
      refList.add(new Object[getColumns()]);
    }
    // Items lying outside the current grid are not placed, so they are dropped when OK rebuilds
    // the item list.
    for (Iterator iter = items.iterator(); iter.hasNext(); ) {
      InputPanelItem item = (InputPanelItem) iter.next();
      if (item.row < getRows() && item.column < getColumns()) {
        Object[] itemList = (Object[]) refList.get(item.row);
        itemList[item.column] = item.ref;
      }
    }
    // The table edits refList directly.
    final JTable table = createLayoutTable(specifier, refList);
    // Row height is set to twice the parent's font height only when the parent returns graphics.
    // Otherwise the table default stays.
    if(parent.getGraphics()!=null) {
      table.setRowHeight(2*parent.getGraphics().getFontMetrics().getHeight());
    }
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    // The dialog takes half the screen width and two thirds of its height, centred. On a
    // 1920-by-1080 screen that is 960 by 720 at (480, 180).
    int dialogWidth = (int) (size.getWidth() / 2.0);
    int dialogHeight = (int) (size.getHeight() / 1.5);
    dialog.setBounds( (int) ( (size.getWidth() - dialogWidth) / 2.0)
                     , (int) ( (size.getHeight() - dialogHeight) / 2.0)
                     , dialogWidth
                     , dialogHeight);

    dialog.setResizable(true);
    Container contentPane = dialog.getContentPane();

    contentPane.setLayout(new BorderLayout());
    final JButton okButton;
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window asks only while the outcome is still -1. After a button press, or
        // when updates are not possible, the stored answer stands and no prompt appears.
        if (valueUpdated == -1) {
          valueUpdated = DefaultUserInteractor.get().selectOption("User prompt"
                                                   , "Save Changes to Layout Panel?"
                                                                 ,
                                                                 UserInteractor.YES_NO,
                                                                 UserInteractor.YES);
        }
        dialog.setVisible(false);
      }
    }                       );
    // Build the pane containing name, #rows, # cols.
    Box topPane = new Box(BoxLayout.Y_AXIS);

    final JTextField nameIn = new JTextField(12);
    nameIn.setText(name);

    final JTextField numColIn = new JTextField(5);
    numColIn.setHorizontalAlignment(JTextField.RIGHT);
    numColIn.setText( (new Integer(getColumns())).toString() );

    final JTextField numRowIn = new JTextField(5);
    numRowIn.setHorizontalAlignment(JTextField.RIGHT);
    numRowIn.setText( (new Integer(getRows())).toString() );

    final JButton refreshButton = new JButton("Refresh");
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int newValue;
        // Rows and columns are read independently. A non-positive number becomes 1, unparsable
        // text keeps the current size, and the field is rewritten with the value used.
        int oldRows = refList.size();
        try {
          newValue      = Integer.parseInt(numRowIn.getText());
          if(newValue<=0)newValue=1;
        }
        catch (Exception exception) { newValue = oldRows;} // Ignore value
        numRowIn.setText(Integer.toString(newValue));
        int newRows = newValue;
        int oldColumns = ((Object[]) refList.get(0)).length;
        try {
          newValue = Integer.parseInt(numColIn.getText());
          if(newValue<=0)newValue=1;
        }
        catch (Exception exception) { newValue = oldColumns;} // Ignore value
        numColIn.setText(Integer.toString(newValue));
        int newColumns = newValue;

        // refList is rebuilt in place, so the table model, which holds the same list, sees the new
        // rows at once.
        reshapeParameterList(refList, newRows, newColumns);

        // The JTable's column model is kept apart from the data, so its columns are trimmed from
        // the end or appended to match the new width.
        if (newColumns - oldColumns < 0) {
          for (int col=oldColumns-1; col >= newColumns; col-- ) {
            table.getColumnModel().removeColumn(table.getColumnModel().getColumn(col));
          }
        }
        else if (newColumns - oldColumns > 0) {
          for (int col=oldColumns; col < newColumns; col++ ) {
            // Each new column points at model index col with width 75. It uses the renderer and
            // combo editor registered for the ParameterReference class, like the columns the table
            // created at first.
            TableColumn column = new TableColumn(col, 75
                                                 , table.getDefaultRenderer(parameterReferenceClass == null ?
                                                                            parameterReferenceClass = loadClassByName(
                "gov.zenleza.mims.cse.parameter.ParameterReference") :
                                                                            parameterReferenceClass)
                                                 , table.getDefaultEditor(parameterReferenceClass == null ?
                                                                          parameterReferenceClass = loadClassByName(
                "gov.zenleza.mims.cse.parameter.ParameterReference") :
                                                                            parameterReferenceClass));
            table.addColumn(column);
          }
        }
        // repaint of table is handled by adding/removing columns
        table.revalidate();
      }
    }                                          );

    topPane.add(new LabeledField("Name:", nameIn));
    topPane.add(new LabeledField("Number Columns:", numColIn
                                 , new JLabel("Number Rows:")
                                 , numRowIn, refreshButton));
    contentPane.add(topPane, BorderLayout.NORTH);

    // Build the pane containing the buttons at the bottom
    JPanel buttonPane = new JPanel(new FlowLayout());
    okButton = new JButton("OK");
    okButton.setEnabled(updatePossible); // enable only if can set parameters.
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        valueUpdated = UserInteractor.YES; // ok selected.

        dialog.setVisible(false);
      }
    }                          );
    final JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        valueUpdated = UserInteractor.NO; // cancel selected.
        dialog.setVisible(false);
      }
    }                              );
    JButton previewButton = new JButton("Preview");
    previewButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Preview renders the grid as it stands with the clone's settings, so unsaved property
          // changes show too. Errors are only printed.
          panelCopy.displayPanel(dialog
                          , specifierCopy
                          , nameIn.getText()
                          , refList);
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    }                           );
    JButton settingButton = new JButton("Properties");
    settingButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Properties edits the clone, not this panel. Its values reach this panel through
        // copyPropertiesFrom only after OK.
        panelCopy.editProperties();
      }
    }                               );
    buttonPane.add(okButton);
    buttonPane.add(cancelButton);
    buttonPane.add(previewButton);
    buttonPane.add(settingButton);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    JPanel myPanel = new JPanel(new BorderLayout());
    myPanel.setBackground(Color.gray);
    myPanel.setBorder(BorderFactory.createEtchedBorder());
    JScrollPane myScrollPane = new JScrollPane(table);
    myPanel.add(myScrollPane, BorderLayout.CENTER);
    contentPane.add(myPanel, BorderLayout.CENTER);

    // Modal: the code below runs after a button or a window close has hidden the dialog.
    dialog.setVisible(true);

    // Load in the structure any changed values.
    // data structure already updated from table by table.
    if (valueUpdated == UserInteractor.YES) {
      name = nameIn.getText();

      // Sizes come from the edited grid: the first row's length gives the columns and the list
      // size gives the rows.
      setColumns(((Object[]) refList.get(0)).length);
      setRows(refList.size());

      copyPropertiesFrom(panelCopy);

      // Items are rebuilt in row-major order from every non-null cell, each holding either a
      // reference or an explanation String.
      items.clear();
      for (int row = 0; row < getRows(); row++) {
        Object[] valueList = (Object[]) refList.get(row);
        for (int column = 0; column < valueList.length; column++) {
          if (valueList[column] != null) {
            InputPanelItem item = new InputPanelItem(row, column, valueList[column]);
            items.add(item);
          }
        }
      }
    }
    dialog.dispose();
  }

  /**
   * Create a layout table for the specified parameter specifier paramSpec and list of
   * parameterValues.
   * @param paramSpec the parameter specifier.
   * @param parameterValues the parmeter values.
   * @return a JTable representing the input panel layout.
   */
  private JTable createLayoutTable(ParameterSpecifier paramSpec, List parameterValues) {
    // Builds a table whose model reads and writes parameterValues directly, one Object[] per row.
    // Every column reports the ParameterReference class, so the combo editor registered at the end
    // serves every cell.
    final ParameterSpecifier paramSpecFinal = paramSpec;
    final List parameterValuesFinal         = parameterValues;

    // This generator uses its own CommandProcessor and serves only to test which references can
    // produce a control.
    ParameterControlGenerator controlGenerator = new ParameterControlGenerator(new CommandProcessor());
    AbstractTableModel tableModel = new AbstractTableModel() {

      public int getColumnCount() {
        // With no rows, or a null first row, the model reports 2 columns. Otherwise it reports the
        // first row's length.
        return (parameterValuesFinal != null && parameterValuesFinal.size() > 0 &&
                parameterValuesFinal.get(0) !=
                null) ?
            ( (Object[]) parameterValuesFinal.get(0)).length : 2;
      }

      public int getRowCount() {
        return parameterValuesFinal.size();
      }

      public Object getValueAt(int row, int column) {
        Object[] values = (Object[]) parameterValuesFinal.get(row);
        Object returnValue = null;
        if (values[column] != null) {
          // A stored reference is shown only while a parameter of the same type name still exists
          // in the specifier. Otherwise the cell shows the text null.
          if (values[column] instanceof ParameterReference) {
            ParameterReference paramRef = (ParameterReference) values[column];
            String parameterName = paramRef.getParameterType().getName();
            List paramReferences =
                 ParameterSet.getAllParameterReferences(paramSpecFinal);
            paramRef = ParameterReference.find(parameterName, null,
                                               paramReferences);

            // return format must match that of getColumnClass.
            if (paramRef != null) {
              returnValue = values[column];
            }
          }
          else if (values[column] instanceof String) {
            returnValue = (String) values[column];
          }
        }
        // Empty cells show the string null, which is also the editor's first entry.
        return (returnValue == null) ? "null" : returnValue;
      }

      public String getColumnName(final int column) {
        return "Column " + Integer.toString(column);
      }

      public Class getColumnClass(final int columnIndex) {
        // Returns the cached ParameterReference class, loading it on first use.
        return (parameterReferenceClass == null ?
            parameterReferenceClass = loadClassByName
            ("gov.zenleza.mims.cse.parameter.ParameterReference"):
            parameterReferenceClass);
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
      }

      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // don't add rows.
        if (parameterValuesFinal.size() > rowIndex) {
          Object[] values = (Object[]) parameterValuesFinal.get(rowIndex);
          // A chosen reference is kept only if its type name is still found in the specifier. An
          // unknown one clears the cell.
          if (aValue instanceof ParameterReference) {
            // check if the reference exists
            ParameterReference paramRef = (ParameterReference) aValue;
            String parameterName = paramRef.getParameterType().getName();
            List paramReferences =
                 ParameterSet.getAllParameterReferences(paramSpecFinal);
            paramRef = ParameterReference.find(parameterName, null,
                                               paramReferences);
            if (paramRef != null) {
              values[columnIndex] = (ParameterReference) aValue;
            }
            else {
              values[columnIndex] = null;
            }
          }
          else if (aValue instanceof String && (!((String) aValue).equals("null"))) {
            values[columnIndex] = (String) aValue;
          }
          else {
            values[columnIndex] = null;
          }
        }
        fireTableCellUpdated(rowIndex, columnIndex);
      } // end setValueAt(...)
    };  // end AbstractTableModel

    JTable table = new JTable(tableModel);
    table.setBackground(MIMSProperties.getNonHighLightColor());
    table.setSelectionBackground(MIMSProperties.getHighLightColor());
    table.setSelectionForeground(Color.black);
    table.setGridColor(Color.black);
    table.setRowSelectionAllowed(true);
    // create editors for the table.
    JComboBox parameterList = new JComboBox();
    // The combo is editable, so users can type explanation text as well as pick a reference. The
    // null entry comes first so a cell can be emptied.
    parameterList.setEditable(true);
    parameterList.addItem("null");
    List paramReferences = ParameterSet.
                           getAllParameterReferences(paramSpec);
    for(int ctr = 0; ctr<paramReferences.size();ctr++){
      ParameterReference paramRef = (ParameterReference) paramReferences.
                                    get(ctr);
      // Output parameters of modules are not offered as choices.
      if(paramRef instanceof ModuleParameterReference &&
         ((ModuleParameterReference)paramRef).isOutput()){
        continue;
      }
      try{
        //some parameters are never used so it is not possible
        //to generate their control (such as groups). Exceptions are ignored.
        ParameterControl control = controlGenerator.getParameterControl(paramRef);
        if(control != null){
          // only add controls that can be generated so that these will be
          // the same as those shown on the panel.
          parameterList.addItem(paramRef);
        }
      }
      catch(Exception exception){
        // ignore exception
      }
    }
    // Registering the combo as the editor for the ParameterReference class applies it to every
    // column, because getColumnClass returns that class for all of them.
    table.setDefaultEditor(parameterReferenceClass == null ?
                           parameterReferenceClass = loadClassByName(
        "gov.zenleza.mims.cse.parameter.ParameterReference") :
                           parameterReferenceClass, new DefaultCellEditor(
        parameterList));
    return table;
  } // end createLayoutTable(...)

  // Reshapes the list of rows in place to newRows rows of newColumns entries each,
  // keeping existing entries that still fit.
  private void reshapeParameterList(List oldParameterList
                                    , int newRows
                                    , int newColumns) {
    //create newData
    List newList = new ArrayList(newRows);
    // Keeps existing rows that still fit and pads with empty rows, then copies each row into an
    // array of the new width. Reshaping 6x2 to 4x3 keeps rows 0 to 3, each with an empty third
    // cell, and drops rows 4 and 5.
    for (int rowIndex = 0; rowIndex < newRows; rowIndex++) {
      if(rowIndex < oldParameterList.size()) {
        newList.add(oldParameterList.get(rowIndex));
      }
      else{
        newList.add(new Object[newColumns]);
      }
    }
       
    //restructure list
    oldParameterList.clear();
    for (int rowIndex = 0; rowIndex < newRows; rowIndex++) {
      Object[] oldRow = (Object[]) newList.get(rowIndex);
      Object[] newRow = new Object[newColumns];
      for(int colIndex = 0; colIndex < newRow.length; colIndex++){
        newRow[colIndex] = colIndex < oldRow.length? oldRow[colIndex] : null;
      }
      oldParameterList.add(newRow);
    }
  }

  private void displayPanel(JDialog parent, ParameterSpecifier parameterSpec, String name, List dataValues
                            ) throws Exception {
    int rows = dataValues.size();
    // Needs at least one row, since the column count comes from the first row.
    int columns = ( (Object[]) dataValues.get(0)).length;
    // A throwaway panel is built from the grid, so the preview never changes the panel being
    // edited. It takes this panel's appearance settings.
    ParameterInputPanel panel = new ParameterInputPanel(name, rows, columns);
    panel.items.clear();
    for (int row = 0; row < panel.getRows(); row++) {
      Object[] values = (Object[]) dataValues.get(row);
      for (int column = 0; column < values.length; column++) {
        if (values[column] != null) {
          InputPanelItem item = new InputPanelItem(row, column, values[column]);
          panel.items.add(item);
        }
      }
    }
    panel.copyPropertiesFrom(this);

    // createComponent prunes unmatched items from the throwaway panel only.
    Component panelComponent = panel.createComponent(new CommandProcessor(), parameterSpec);

    // The preview is modal over the editor and is disposed once closed.
    JDialog dialog = new JDialog(parent, "Input panel " + name, true);
    dialog.getContentPane().add(panelComponent);

    dialog.pack();
    dialog.setVisible(true);

    dialog.dispose();
  }

  protected static void showParameter(JComponent parent
                               , ParameterReference paramRef, int x, int y) {
    final ParameterReference myParamRef = paramRef;
    // Builds the right-click popup. The first entry shows the parameter's evaluated value or the
    // evaluator's error text, and optional viewers follow.
    ParameterType paramType   = paramRef.getParameterType();
    ParameterValue paramValue = paramRef.getParameterValue();
    ParameterSpecifier specifier = paramRef.getParameterSpecifier();
    String name                  = paramType.getName();
    String dir                   = "";
    int myX                      = x;
    int myY                      = y;
    String fType                 = null;
    String fName                 = null;
    String value                 = null;
    String label;
    ParameterEvaluator evaluator = null;
    try {
      evaluator = specifier.getParameterEvaluator();
      // Evaluation is by type name through the specifier's evaluator. A Jython PyException shows
      // just the evaluator's message, and any other failure prefixes the exception's own message.
      value     = evaluator.eval(name).toString();
      label     = name + " = " + value;
    }
    catch (PyException exception) {
      value     = null;
      label     = (evaluator != null) ? evaluator.getErrorMessage() : "Evaluator Error";
    }
    catch (Exception exception1) {
      value     = null;
      label     = exception1.getMessage() + ", " +
          ( (evaluator != null) ? evaluator.getErrorMessage() : "Evaluator Error");
    }
    JPopupMenu pane = new JPopupMenu();
    pane.add(new JMenuItem(label));

    // A series viewer is offered whenever the current value is a DoubleSeriesValue.
    if (paramValue != null && paramValue instanceof DoubleSeriesValue) {
      JMenuItem item = new JMenuItem(
          "View Series of Values");
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // display the parameter
          // get all the series values:
          DoubleSeriesGenericType.
            viewSeriesParameter(myParamRef);
        }
      }
      );
      pane.add(item);
    }

    // A list is viewable only when its member type can be shown as text.
    if(paramValue != null &&
       paramType instanceof ListParameterType &&
      (((ListParameterType)paramType).getMemberType()
       instanceof TextRepresentable)){
      JMenuItem item = new JMenuItem(
          "View List of Values");
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // display the list:
          ListParameterType.viewList(myParamRef);
        }
      }
      );
      pane.add(item);
    }


    // add MenuItem to view the file if one is associated with the current item.
    if (value != null && paramType instanceof IsFile &&
        !(paramType instanceof DirectoryType)) {
      // add ViewFile MenuItem
      if (paramType instanceof TypedFileType) {
        // A typed file type supplies its file type. A combined type derives it from the current
        // value, and that answer wins if both apply.
        fType = ( (TypedFileType) paramType).getType();
      }
      if (paramType instanceof CombinedFileNameAndFileType) {
        fType = ( (CombinedFileNameAndFileType) paramType).getFileType(paramValue);
      }
      fName = value;
      try {
        // The Default Directory parameter is the base for relative names when it evaluates to
        // non-blank text other than null. Any failure leaves the base empty.
        String dirName = specifier.getParameterEvaluator().
                         eval("Default Directory").toString();
        if (dirName != null && !dirName.equals("null") &&
            dirName.trim().length() > 0) {
          dir = dirName;
        }
      }
      catch (Exception exception) {}
      // A name counts as absolute if it starts with the separator or has a colon as its second
      // character. Otherwise it is joined to the base: data.txt with base /runs gives
      // /runs/data.txt, and with no base gives the separator followed by data.txt.
      if (!fName.startsWith(File.separator) &&
          (fName.length() < 2 || fName.charAt(1) != ':')) {
        fName = dir + File.separator + fName;
      }
      // View File is offered only when the path names an existing regular file.
      if(!new File(fName).exists()|| !new File(fName).isFile()){
        fName = null;
      }
    }

    if (value != null && paramType instanceof IsFile && fName != null) {
      JMenuItem item = new JMenuItem("View File");
      final File myFile = new File(fName);
      final String myType = fType;
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // display the file!
          try {
            AdminInfo.viewFile(myFile, myType);
          }
          catch (Exception exception) {
            // Viewer failures are reported to the user with the file's absolute path rather than
            // propagated.
            DefaultUserInteractor.get().notifyOfException(new
                StringBuffer().
                append("Cannot locate matching viewer for file:").
                append(myFile.getAbsolutePath()).toString(),
                exception,
                UserInteractor.ERROR);
          }
        }
      }
      );
      pane.add(item);
    }
    // Coordinates are relative to parent, which createComponent passes as the panel box.
    pane.show(parent, myX, myY);
  } // end showParameter(...)

  /**
   * Cached class object for ParameterReference, filled on first use by the table code. Being
   * static, it is shared by all panels and not serialized with them.
   */
  static Class parameterReferenceClass = null;
  static Class loadClassByName(String name){
    try{
      return Class.forName(name);
    }
    catch(java.lang.ClassNotFoundException exception){
      // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need
      // no throws clause.
      throw new java.lang.NoClassDefFoundError(exception.getMessage());
    }
  }


  /**
   * An item in the paramList. When the ref is a String, there is an explanation
   * rather than a ref.
   */
  protected static class InputPanelItem implements Serializable {
    /** serial version id. */
    static final long serialVersionUID = 1;

    /** The row in which this item belongs. */
    public int row;

    /** The column in which this item belongs. */
    public int column;

    /** The ParameterReference or Explanation (a String object). */
    public Object ref;

    /**
     * Create an instance of this based on the specified parameters.
     * @param row the row.
     * @param column the column.
     * @param ref the ParameterReference or Explanation (a String object).
     */
    public InputPanelItem(int row, int column, Object ref) {
      this.row = row;
      this.column = column;
      this.ref = ref;
    }

    public String getName() {
      // Returns the parameter's type name for a reference, the text itself for an explanation, and
      // an empty string for anything else, including null. The result serves both as the lookup
      // key in createComponent and as label text.
      String name = "";
      if (ref instanceof ParameterReference) {
        ParameterReference paramRef = (ParameterReference) ref;
        name = paramRef.getParameterType().getName();
      }
      if (ref instanceof String) {
        name = (String) ref;
      }
      return name;
    }
  }

}
