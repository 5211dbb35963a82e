/*
 * Holds, edits and converts parameter values that are ordered lists of member values, where each
 * member is checked against one member type and may carry a name kept in a parallel list.
 * ListParameterType validates members, converts a list to and from the braced text form such as
 * {"a"|"b"}, and opens Swing dialogs: edit changes the member type, naming flag and description,
 * while editValue turns each member into a ParameterReference inside a ParameterSet shown by
 * ParameterValuesPanel and rebuilds the list on OK. AuxiliaryButtonEditor connects a table row to
 * editValue and writes the edited list back to that row. The transient fields valueUpdated and
 * typeHasChanged carry a dialog's outcome and a pending member-type change; getValueAsText acts on
 * the latter later through verifyMembers.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.analysisengine.gui.DataSetViewer;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;
import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Parameter type whose values are lists of parameters of a single
 *  member type.
 */
public class ListParameterType extends AbstractParameterType
  implements HasActiveAuxiliaryColumn, HasToolTip, TextRepresentable,
             HasPrePostExecutionDuties
{
  static final long serialVersionUID = 1L;
  /**
   * Type that every list member must satisfy; append, insert, setParameterList and verifyMembers
   * check members against it, and value2String and string2Value delegate each member's text
   * conversion to it.
   */
  protected ParameterType memberType;
  /**
   * When true, the value dialog shows an extra column for item names and getHeaders uses the
   * stored item names instead of generated ones.
   */
  protected boolean hasNames;
  /**
   * One editor shared by all list types; getAuxiliaryValueTableCellEditor cancels the previous one
   * before replacing it, so at most one button editor is active at a time.
   */
  protected static AuxiliaryButtonEditor editor = null;
  /**
   * A single static button returned as the renderer for every auxiliary cell; it is only painted,
   * and clicks go through the editor instead.
   */
  protected static JButton auxButton = new JButton("Edit");
  /**
   * Outcome of the open dialog: -1 while undecided, or the UserInteractor YES or NO set by OK,
   * Cancel or the close prompt. The code after setVisible(true) in edit and editValue reads it to
   * decide whether to apply changes.
   */
  protected transient int valueUpdated;
  /**
   * Set when edit accepts a new member-type class; getValueAsText then calls verifyMembers, which
   * checks the list against the new type and resets this flag.
   */
  protected transient boolean typeHasChanged;

  public ListParameterType(String name)
  {
    super(name);
  }

  public String getLibraryCategory()
  {
    return "List of Parameters Parameter Type";
  }

  /** Return null if satisfied, error message otherwise. */
  public String isSatisfiedBy(ParameterValue val)
  {
    if (val instanceof Value)
      return null;
    else
      return "Invalid type";
  }

  public String isAssignableFrom(ParameterType concreteParameterType)
  {
    if (ListParameterType.class.isAssignableFrom(concreteParameterType.getClass()))
    {
    if (getMemberType() != null &&
        ((ListParameterType) concreteParameterType).getMemberType() != null &&
        getMemberType().isAssignableFrom(((ListParameterType) concreteParameterType).getMemberType()) == null)
      return null;
    else
      return "The parameter list member types are not compatible.";
    }
    else
      return "The parameter types are not compatible.";
  }

  public ParameterType getMemberType() {
    if (memberType != null)
      return memberType;
    else
      return null;
  }

  public void setMemberType(ParameterType type) {
  this.memberType = type;
  }
  /** used to set if a list will have names assigned to values*/
  public void setHasNames(boolean val)
  {
    hasNames = val;
  }

  public boolean getHasNames()
  {
    return hasNames;
  }
/** Gets the headers for the values in the list, joined by the separator:
 * name_0, name_1, ... unless hasNames is true, then the names of the items.*/
  public String getHeaders(Value val, String name, String separator)
  {
    String s = "";
    if (val != null)
    {
      int n = val.getValue().size();


      for (int i = 0; i < n; i++)
      {
      s +=  (getHasNames()? val.getName(i) :
             name + "_" +
             Integer.toString(i));
      // The separator goes only between items, never after the last one.
      s += (i + 1 < n? separator : "");
      }
      return s;
    }
    else
      return s;
  }

  /** Converts parameter value to string */
  public String value2String(ParameterValue val) throws Exception
  {
    // Each member's text comes from the member type, so both the value class and the member type's
    // ability to produce text are checked before any output is built.
    if (!(val instanceof Value))
      throw new Exception("Invalid Parameter Type");

    if (! (memberType instanceof TextRepresentable))
      throw new Exception("Parameter value cannot be expressed as"
                          + " a text string");
    String s = "{";
    // null values are acceptable and need not be common to the
    // contained elements

    for (int i = 0; i < ((Value) val).getValue().size(); i++)
    {
      // Parameter in Value Object;
      ParameterValue valAt = ((Value) val).getValueAt(i);
      //insert delimiter
      s += (i > 0? "|" : "");
      //convert the subParamater to a string
      String strVal = ((TextRepresentable) memberType).value2String(valAt);
      // Special characters in each member's text are replaced so the result can be read back by
      // string2Value, which restores them with restoreSpecialChars.
      strVal = FileMethods.replaceSpecialChars(strVal);
      // non-null values that do not represent numbers are quoted
      if ( (valAt != null) &&
          (memberType instanceof StringRenderable) &&
          (! ((StringRenderable) memberType).doesRepresentNumber()))
        strVal = "\"" + strVal + "\""; //surround with quotes
      // Add parameter
      s += strVal;
    }
    s += "}";
    return s;
  }

  public void performPreExecutionDuties( ParameterReference ref )
  {
    // Nothing to do without a reference or a value; otherwise the reference is pushed down so each
    // member knows which parameter it belongs to.
    if ((ref == null) || (ref.getParameterValue() == null))
      return;

    // The value and all non-null values contained in it have their
    // ParameterReference set to ref.
    ParameterValue val = ref.getParameterValue();
    val.setParameterReference(ref);
    // getValue returns a copy of the list, but the copy holds the same member objects, so setting
    // references through it reaches the stored members.
    List lst = ((Value) val).getValue();
    for (Iterator itr = lst.iterator(); itr.hasNext();)
    {
      ParameterValue v = (ParameterValue) itr.next();
      // Null members are allowed in the list and are skipped.
      if (v == null) continue;
      v.setParameterReference(ref);
    }
  }

  public void performPostSuccessfulExecutionDuties( ParameterReference ref ) {}

  /**
   * Expect to parse a list of objects separated by the character "|" and
   * enclosed by braces "{"..."}"; Used for Parsing the value of a string value
   * from Scenario; Strings must be in quotation Marks ("string1");
   * @param s String
   * @throws Exception
   * @return ParameterValue
   */
  public ParameterValue string2Value(String s) throws Exception
  {
    if (s==null)
      return null;

    //this is '{'(parameterType ('|' parameterType)*)'}'
    String strVal = s.trim();
    // The text must start with "{" and end with "}" after trimming: "{1|2}" has sStart 0 and sEnd
    // 4 at length 5 and passes, while "x{1}" fails because sStart is 1.
    int sStart = strVal.indexOf("{");
    int sEnd = strVal.lastIndexOf("}");
    // Perform simple checks on the syntax of s
    if (!((sStart < sEnd) && (sStart == 0) && (sEnd == (strVal.length() - 1))))
    {
      throw new Exception(
          "Syntax Error found while execution string2Value method");
    }

    // Keeps only the text between the braces; "{}" leaves an empty string, which yields no tokens
    // and so an empty list.
    strVal = strVal.substring(sStart + 1, sEnd);

    Value val = new Value();
    // String = "a | b | c" Break into individual string...
    StringTokenizer st = new StringTokenizer(strVal, "|");

    while (st.hasMoreTokens())
    {
      String strParam = st.nextToken();
      // Quotes added by value2String for non-numeric members are removed before the member type
      // parses the text.
      strParam = FileMethods.removeQuotationMarks(strParam);
      strParam = FileMethods.restoreSpecialChars(strParam);
      // set string2Value to sub parameter

      ParameterValue v = ( (TextRepresentable) this.memberType).
          string2Value(strParam);
      // Each parsed member is appended with an empty name, so names are not restored from text.
      val.append(v);
    }
    return val;
  }

  public void setParameterList(Value val, List lst) throws Exception
  {
    // Every member is checked before anything is assigned, so on the first mismatch an exception
    // is thrown and the value keeps its old list.
    if(getMemberType() == null)
      throw new Exception("Cannot set parameter list, MemberType not defined");

    // since values passed to the method, this method is independent of name;
    for (java.util.Iterator iter = lst.iterator(); iter.hasNext(); ) {
      ParameterValue tmpVal = (ParameterValue) iter.next();
      if(getMemberType().isSatisfiedBy(tmpVal) == null)
        continue;
      throw new Exception("Cannot set parameter list, type mismatch");
    }
    // the list is copied; on a mismatch the value is left unchanged
    val.value = new ArrayList(lst);
  }

  /** Clears the list if the member type is not set or a member does not
   * satisfy it. */
  public void verifyMembers(Value val)
  {
    // if member type not set all members invalid, clear list
    if (getMemberType() == null)
    {
      val.clear();
    }

    // if member in list is invalid for defined type clear list
    List<ParameterValue> values = val.getValue();
    // The first member the member type rejects clears the whole list rather than removing just
    // that member.
    for (Iterator < ParameterValue > itr = values.iterator(); itr.hasNext(); )
    {
      ParameterValue pv = itr.next();

      if (getMemberType().isSatisfiedBy(pv) != null)
      {
        val.clear();
        break;
      }
    }
    // Resetting the flag means the check runs once per member-type change, not on every redraw.
    typeHasChanged = false;
  }

  /**
   * An item can be added to the list if the memberType is satisfied by it.
   * @param toAdd ParameterValue
   * @throws Exception
   */
  public void append(Value val, ParameterValue toAdd) throws Exception
  {
    // The member must satisfy the member type; with no member type set, every append is refused
    // with an exception.
    if ( (getMemberType() != null) &&
        getMemberType().isSatisfiedBy(toAdd) == null)
    {
        if (val.value == null)
          val.value = new ArrayList();
        val.value.add(toAdd);
        // A matching empty name is inserted at the new last index so the value and name lists stay
        // aligned.
        val.insertName(val.value.size() - 1, "");
    } else
      throw new Exception("Cannot append parameter to list, type mismatch");
  }

  public void insert(Value val, ParameterValue toAdd, int place) throws Exception
  {
    if (val.value == null)
      val.value = new ArrayList();

    // Valid positions run from 0 to the current size inclusive; for a list of 2, places 0, 1 and 2
    // are accepted and 2 appends at the end.
    if ( ((place < 0) || (place > val.value.size())) )
      throw new Exception("Invalid index value");

    // Checked after the index, so a bad index is reported before a type mismatch.
    if ( (getMemberType() != null) &&
        getMemberType().isSatisfiedBy(toAdd) == null)
    {
        val.value.add(place, toAdd);
        val.insertName(place, "");
    } else
      throw new Exception("Cannot append parameter to list, type mismatch");

  }

  public String getToolTipText() { return "List of Parameters"; }

  public boolean shouldEnable(ParameterReference ref)
  { return true;
  }

  public Component getValueTableCellRendererComponent(
      JTable table, ParameterValue val, boolean isSelected,
      boolean hasFocus, int row, int column)
  {
    ParameterValue value = val;
    // In the project's Table the row's stored parameter is used instead of the passed value, so
    // the text reflects the list held in that row.
    if (table instanceof Table)
      value = (Value) ((Table) table).getParameter(row);

    String displ = getValueAsText(value);
    return table.getDefaultRenderer(String.class).
        getTableCellRendererComponent(table, displ, isSelected,
                                      hasFocus, row, column);
  }

  public String getValueAsText( ParameterValue val ) {
    // Shows only a count such as "List of 3"; null or a non-list value shows "Empty List".
    if ((val != null) && (val instanceof Value)) {

      // after the member type has changed, the list is cleared if its
      // members no longer match it
      if (typeHasChanged)
        verifyMembers((Value) val);

      return "List of " + Integer.toString( ( (Value) val).getValue().size());
    }
    else
      return "Empty List";
  }

  public TableCellEditor getValueTableCellEditor(ParameterType type)
  { // type is not used
    return null;
  }
  // dialog for editing the member type, naming and description of the list
  public void edit (Window owner, boolean editable, CommandProcessor processor)
  {
    // Starts undecided so the close handler knows to ask whether to save.
    valueUpdated = -1;
    ParameterType view = null;
    // A copy of the current member type is kept so it can be restored if the dialog is cancelled;
    // if there is no member type the clone call fails and view stays null, and if cloning fails
    // the original object itself is kept.
    try {
    view = (ParameterType) getMemberType().clone();
    }
    catch (Exception c) {
      view = getMemberType();
    }

    MDialog d;
    // The dialog is parented to the given frame or dialog when possible so it stays on top of it;
    // otherwise a new frame is used.
    if (owner instanceof Frame) {
       d = new MDialog((Frame) owner, "Edit " + getLibraryCategory(), true);
     }
     else if (owner instanceof Dialog) {
       d = new MDialog((Dialog)owner, "Edit " + getLibraryCategory(), true);
     }
     else
       d = new MDialog(new Frame(),
                               "Edit " + getLibraryCategory(), true);
     List specList = ParameterUtils.getSpecPairs();
     // remove class choices not supported as list members
     for (int i = specList.size() -1; i >= 0; i--)
     {
       Class c = (Class) ((LabeledPair) specList.get(i)).getValue();
       if (c == StringChoiceType.class || c == GridFamilyType.class ||
           c == ParameterSetType.class )
         specList.remove(i);
     }

    // Sorting relies on the LabeledPair entries being comparable, giving the combo box a stable
    // order.
    Collections.sort(specList);
    final JComboBox cb = new JComboBox(new Vector(specList));
    final JButton jbEditType;
    jbEditType = new JButton("Edit");

    cb.setEnabled(editable);
    // Used to set the type of class with the comboBox
    cb.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        LabeledPair pair = (LabeledPair)  cb.getSelectedItem();
        Class cls = (Class) pair.getValue();
        // Choosing the class that is already the member type keeps the current member type and any
        // settings made to it.
        if (getMemberType() != null && getMemberType().getClass() == cls)
          return;
        try
        {
          // A new member type is created from the library and set immediately, before OK; Cancel
          // undoes this by restoring view.
          setMemberType( (ParameterType)
                        Library.createMember(cls,
                                             "List of " + pair.getLabel() +
                                             "s"));
        }
        catch (Exception ex)
        {
          // If the library cannot create the chosen class the member type is cleared, so later
          // calls that use the member type must cope with null.
          setMemberType(null);
        }
        jbEditType.setEnabled(cb.getSelectedItem() != null);

      }
    }
    );


    // Selecting an entry here fires the combo box listener above, which keeps the current member
    // type when its class is already selected. view keeps the
    // earlier type so it can be restored if the dialog ends without OK.
    if (getMemberType() != null) {
    // The entry is matched by comparing its label to the member type's library category, so the
    // combo box shows the current type when the dialog opens.
    for (int i = 0; i < cb.getItemCount(); i++)
    {
      LabeledPair pair = (LabeledPair) cb.getItemAt(i);
      if (pair.getLabel().equals(getMemberType().getLibraryCategory())) {
      cb.setSelectedIndex(i);
       break;
      }
   }
 }
 else
   cb.setSelectedIndex(0);


    // The Edit button opens the member type's own editor with this dialog as owner, so changes to
    // the member type apply to the instance currently set.
    jbEditType.setEnabled(editable && cb.getSelectedItem() != null );
    jbEditType.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent ev) {
      getMemberType().edit(d, true, processor);
    }});

    final JCheckBox cbHasNames = new JCheckBox();
    cbHasNames.setSelected(hasNames);
    // The checkbox writes hasNames immediately; on OK it is written again from the checkbox, but
    // Cancel does not restore the earlier value.
    cbHasNames.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent ev) {
      setHasNames(cbHasNames.isSelected());
    }});



    // The dialog is sized to half the screen in each direction and centered; for a 1920 by 1080
    // screen that is 960 by 540 at 480, 270.
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    int width = (int) (dim.getWidth() / 2);
    int height = (int) (dim.getHeight() / 2);

    d.setBounds((int) ( (dim.getWidth() - width) / 2),
                (int) ( (dim.getHeight() - height) / 2),
                width, height);

    d.setResizable(true);
    Container contentPane = d.getContentPane();
    contentPane.setLayout(new BorderLayout());
    d.addWindowListener(new WindowAdapter()
    {public void windowClosing(WindowEvent ev)
     {
       // -1: no button pressed yet, so ask the user
       if (valueUpdated == -1)
       {
         // Closing the window without pressing OK or Cancel asks whether to save; the answer
         // becomes the outcome read after setVisible returns.
         valueUpdated = DefaultUserInteractor.get().selectOption
           ("User prompt", "Save Changes to Parameter?",
            UserInteractor.YES_NO,
            UserInteractor.YES);
       }
       d.setVisible(false);
     }
    });

    // The description is edited as plain text and compared on OK with the current description, so
    // an unchanged description issues no command.
    JTextArea desc = new JTextArea(getDescription(), 15, 60);
    desc.setLineWrap(true);
    desc.setCaretPosition(0);
    desc.setEditable(true);
    desc.setBackground(Color.white);
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        valueUpdated = UserInteractor.YES;
        d.setVisible(false);
      }
    });

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        valueUpdated = UserInteractor.NO;
        d.setVisible(false);
      }
    });
    Box b = new Box(BoxLayout.Y_AXIS); b.add(Box.createVerticalStrut(10));
    // blank space
    b.add(new JLabel(""));
    b.add(new LabeledField("List Item Type: ", cb, jbEditType));
    b.add(Box.createVerticalStrut(10));
    b.add(new LabeledField("Named List Items", cbHasNames));
    b.add(Box.createVerticalStrut(10));
    b.add(new LabeledField("Description:"));

    b.add( (new JScrollPane(desc,
                            ScrollPaneConstants.
                            VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.
                            HORIZONTAL_SCROLLBAR_AS_NEEDED)));
    contentPane.add(b, BorderLayout.NORTH);
    JPanel panel = new JPanel(new FlowLayout());
    panel.add(ok);
    panel.add(cancel);
    contentPane.add(panel, BorderLayout.SOUTH);

    d.pack();

    d.setVisible(true);

     // Only an OK or a yes answer applies the description, marks a type change and stores the
     // naming flag.
     if (valueUpdated == UserInteractor.YES) {
      ArrayList cmds = new ArrayList();

      // The description change goes through the command processor as a composite command so it can
      // be handled like other edits.
      if (!desc.getText().equals(getDescription())) {
        cmds.add(new Describable.SetDescriptionCmd(this, desc.getText()));
      processor.executeAndHandleException(
            new CompositeCommand("Edit Type", cmds));
      }

      // A changed member-type class, or a type where there was none, marks the list for checking;
      // the check itself happens later in getValueAsText through verifyMembers.
      if ( (view == null) ||
          (!getMemberType().getClass().equals(view.getClass())) )
      {
        typeHasChanged = true;
      }
      setHasNames(cbHasNames.isSelected());
    }
    //restore original
      else setMemberType(view);
    // Disposing releases the dialog's resources because each call builds a new one.
    d.dispose();
  }

  /** Accept the visitor <I>v</I>. */
  public void accept(ParameterTypeVisitor visitor, ParameterValue val)
  {
    visitor.dispatch(this, (Value) val);
  }

  /* HasActiveAuxiliaryColumn interface. */
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType type)
  {
    // The earlier editor is cancelled first so its listeners do not keep editing a cell that the
    // new editor now owns.
    if (editor != null)
      editor.fireEditingCanceled();

    editor = new AuxiliaryButtonEditor(this);
    return editor;
  }

  public Component getAuxiliaryValueTableCellRendererComponent(
      Table table, ParameterValue val, boolean isSelected, boolean hasFocus,
      int row, int column)
  {
    return auxButton;
  }

/** Opens a dialog to edit the values of the list.
   *
   * @param value Value
   * @param processor CommandProcessor
   * @param editable boolean
   */

  public void editValue( Value value, final CommandProcessor processor,
                        boolean editable) throws Exception
  {
    // -1: undecided, 6: cancelled
    valueUpdated = editable? -1: UserInteractor.NO;

    // Used to contain the variables...
    final ParameterSet set = new ParameterSet("List of Parameters");
    // Giving the set the base specifier of the list's own reference lets the item references be
    // shown in the context of the parameter that owns the list.
    if (value. getParameterReference() != null)
      set.setBaseParameterSpecifier(
          value.getParameterReference().getParameterSpecifier());
    List lst = value.getValue();
    ArrayList prefs = new ArrayList();
    ParameterType subType;
    int i = 0;
    // Each member becomes a ParameterReference whose type is a copy of the member type renamed
    // after the item, so the table can show and edit each member with its own row.
    for (Iterator iter = lst.iterator(); iter.hasNext(); i++) {
      ParameterValue val = (ParameterValue) iter.next();

      try
      {
        // A copy is needed because each row's type carries its own name; if cloning fails a new
        // instance of the member type's class is created instead.
        subType = (ParameterType) getMemberType().clone();
      }
      catch (Exception c)
      {
        subType = (ParameterType) Library.createMember(
            getMemberType().getClass(), "xyz");
      }
      // set name for subtype
      String strName = value.getName(i);
      // Items without a name are labeled by position, for example "item 0", "item 1".
      if (strName == null || strName.length() == 0)
        strName = "item " + Integer.toString(i);
      ((AbstractParameterType) subType).name = strName;

      // parameterReference derives name from valueType

      ParameterReference pr = new ParameterReference(subType, null);
      // Pointing each reference at the set lets the panel's add, remove and reorder commands find
      // the references.
      pr.parameterSpecifier = set;
      // Null members get a reference with no value, so they still appear as rows.
      if (val != null)
        pr.setParameterValue(val, false); // not reexecuting
      prefs.add(pr);
    }

    set.addParameterReferences(prefs);
    ParameterReference top =
                               value.getParameterReference();
    if (top != null)
      set.setBaseParameterSpecifier(top. getParameterSpecifier());

    final MDialog dialog;
    dialog = new MDialog(new Frame(),
                         "Edit [" + getName() + "] values",
                         true);

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // The values dialog takes two thirds of the screen in each direction, centered.
    int width = (int) (dim.getWidth() / 1.50);
    int height = (int) (dim.getHeight() / 1.50);

    dialog.setBounds((int) ( (dim.getWidth() - width) / 2),
                     (int) ( (dim.getHeight() - height) / 2),
                     width, height);
    dialog.setResizable(true);

    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent ev)
      {
        if (valueUpdated == -1)
        {
          valueUpdated = DefaultUserInteractor.get().selectOption
            ("User prompt", "Save Changes to Parameter Values?",
             UserInteractor.YES_NO,
             UserInteractor.YES);
        }
        dialog.setVisible(false);
      }
    });
    // The column list decides what the value table shows; without names the type column is left
    // out, so item names cannot be edited.
    int [] columns;
    // with named items an extra column (PARAMETER_SPEC) is shown
    if (this.getHasNames())
      columns = new int[] {PRDataModel.ROW_NUMBER, PRDataModel.PARAMETER_SPEC, PRDataModel.PARAMETER, PRDataModel.AUXILIARY, PRDataModel.ADDITIONAL_TYPE_INFO};
    else
      columns = new int[] {PRDataModel.ROW_NUMBER, PRDataModel.PARAMETER, PRDataModel.AUXILIARY, PRDataModel.ADDITIONAL_TYPE_INFO};

    // The table model reads rows straight from the set's reference list, so commands that change
    // the set are seen once the model is revalidated.
    final PRDataModel model = new PRDataModel(columns, editable, false,
                                              processor)
    { public ParameterReference getParameterReference(int rowIndex) {
      return (ParameterReference) set.getParameterReferences().get(rowIndex);
    } public void replaceParameterReference(int rowIndex,
                                        ParameterReference ref) {
      set.getParameterReferences().set(
          rowIndex, ref);
    } public int getRowCount() {
      return set.getParameterReferences().size();
    }};

    ParameterValuesPanel panel = new ParameterValuesPanel(this, set,
                                                          processor, model,
                                                          editable);

    contentPane.add(new JScrollPane(panel, ScrollPaneConstants.
                                    VERTICAL_SCROLLBAR_ALWAYS,
                                    ScrollPaneConstants.
                                    HORIZONTAL_SCROLLBAR_AS_NEEDED),
                    BorderLayout.CENTER);

    JButton ok = new JButton("OK");

    // In read-only mode OK is disabled so only Cancel or closing ends the dialog, and both leave
    // the list unchanged.
    ok.setEnabled(editable);

    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        valueUpdated = UserInteractor.YES;
        dialog.setVisible(false);
      }
    });

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        valueUpdated = UserInteractor.NO;
        dialog.setVisible(false);
      }
    });

    JPanel p = new JPanel(new FlowLayout());
    p.add(ok);
    p.add(cancel);
    contentPane.add(p, BorderLayout.SOUTH);

    dialog.pack();
    dialog.setVisible(true);
    if (valueUpdated == UserInteractor.YES)
    {

      // On OK the list is rebuilt from the rows in their current order, so additions, removals and
      // reordering made in the table all take effect.
      value.clear();
      for (Iterator iter =  set.getParameterReferences().iterator();
           iter.hasNext(); )
      { ParameterReference ref = (ParameterReference) iter.next();
        ParameterValue val2 = ref.getParameterValue();

        // Edited members are linked back to the list's own reference rather than to the temporary
        // per-row references.
        if ((val2 != null) && (value.getParameterReference() != null))
        {
          val2.setParameterReference(
              value.getParameterReference());
        }

        // The row type's name becomes the item's name, which is how renames made in the name
        // column reach the list.
        value.append(val2, ref.getParameterType().getName());
      }
    }

    dialog.dispose();
  }

  public LabeledDataSetIfc createParameterListIfc(Value val)
  {
    // The returned data set reads the list when opened, and uses the member type as it is when
    // this method is called.
    final Value listValue = val;
    final ParameterType memType = getMemberType();
    return new LabeledDataSetIfc()
    {
      boolean isOpen = false;
      int count = -1;

      public String getName()
      {
        return ListParameterType.this.getName();
      }

      // units of the member type if it is a DoubleType, otherwise empty
      public String getUnits()
      {
        // Units are given only for double members; other member types report an empty string.
        String strRef = "";
        // if member type is double, display units...
        if (memType instanceof DoubleType) 
          strRef = ((DoubleType)memType).getUnits().toString();
        
        return strRef;
      }

      public int getNumElements() throws Exception
      {
        if (!isOpen)
          throw new Exception("Invalid Series not open");

        return this.count;
      }

      // Opening takes the member count once; later changes to the list do not change the count
      // until the set is closed and opened again.
      public void open() throws Exception
      {
        if (this.isOpen)
        {
          throw new Exception("Dataset is already open");
        }
        count = listValue.getValue().size();
        this.isOpen = true;
      }

      public void close() throws Exception
      {
        if (!isOpen)
          throw new Exception("Dataset has not been opened");

        this.isOpen = false;
      }

      // Example: after open on three members, index 3 throws NoSuchElementException and index -1
      // throws a plain Exception.
      public double getElement(int index) throws Exception,
          NoSuchElementException
      {
        if (!isOpen)
          throw new Exception("Dataset has not been opened");

        if (index < 0)
          throw new Exception("Invalid index number");
        if (index >= count)
          throw new NoSuchElementException("Invalid index number");
        ParameterValue val = listValue.getValueAt(index);
        // Members that are not double values, including null members, give Double.MIN_VALUE
        // instead of a number.
        if (val instanceof DoubleType.Value)
          return ( (DoubleType.Value) val).getValue();
        else
          // non-double values are returned as Double.MIN_VALUE
          return Double.MIN_VALUE;
      }

      // Unlike getElement this does not require the set to be open or check the index; an index
      // outside the list gives a null value and an empty name.
      public String getLabel(int index) throws Exception,
          NoSuchElementException
      {
        ParameterValue val = listValue.getValueAt(index);
        // Double members are labeled by their item name; other members use the member type's text
        // form when it has one.
        if (val instanceof DoubleType.Value)
          return listValue.getName(index);
        else if (memType instanceof  TextRepresentable)
          return ((TextRepresentable) memType).value2String(val);
        else
          // use name as a default
          return listValue.getName(index);
      }

      public String getContentDescription()
      {
        return ListParameterType.this.getDescription();
      }
    };
  }

  public static void viewList(ParameterReference ref) {
    // Types that are not list types are ignored and no dialog opens.
    ParameterType type = ref.getParameterType();
    if (type instanceof ListParameterType)
    {
    LabeledDataSetIfc ifc = ( (ListParameterType) type).
      createParameterListIfc((Value) ref.getParameterValue());
	// The viewer takes an array of data sets, so the single list is wrapped in a one-element
	// array.
	DataSetIfc[] ds = {ifc};
    final JDialog dlg = new JDialog();
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The viewer window is a third of the screen wide and two thirds high, centered.
        int width = (int) (dim.getWidth() / 3);
        int height = (int) (dim.getHeight() / 1.5);

	dlg.setBounds((int) ((dim.getWidth() - width)/2),
			      (int) ((dim.getHeight() - height)/2),
				  width, height);

	dlg.setResizable(true);
    try {
      dlg.getContentPane().add(new DataSetViewer(dlg, ds));
    }
    catch (Exception ex) {
        JOptionPane.showMessageDialog( dlg,
            "Invalid dataSets", "Error Message", JOptionPane.ERROR_MESSAGE);
    }
 	dlg.setVisible(true);

}
  }

/** A table cell editor that edits the name of a parameter type as a single
    text string. It assumes that the table's model is a PRDataModel. */

  public static class ParameterTypeEditor extends JTextField
      implements TableCellEditor
  {
    /**
     * Listeners registered by the table; they are notified from last to first.
     */
    protected Vector listeners;
    protected AbstractParameterType type;
    protected Table table;
    protected int row, column;

    public ParameterTypeEditor(final ListParameterType listParameterType)
    {
      super();
      listeners = new Vector();
      // Losing focus ends the edit, so a rename is applied as soon as the user moves elsewhere.
      this.addFocusListener(new FocusListener()
      {
        public void focusGained(FocusEvent ev)
        {}

        public void focusLost(FocusEvent ev)
        {
          fireEditingStopped();
        }
      });
    }

    public Component getTableCellEditorComponent(
        JTable table, Object value, boolean isSelected, int row, int column)
    {
      // The cell's value is the row's parameter type; its current name fills the text field.
      this.table = (Table) table;
      this.row = row;
      this.column = column;
      type = (AbstractParameterType) value;
      setText(type.getName());
      return this;
    }

    public void cancelCellEditing()
    {
      fireEditingCanceled();
    }

    public Object getCellEditorValue()
    {
      // Returns the same type object being renamed; the rename itself is written in
      // fireEditingStopped.
      return type;
    }

    public boolean isCellEditable(EventObject anEvent)
    {
      return true;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
      return true;
    }

    public boolean stopCellEditing()
    {
      fireEditingStopped();
      return true;
    }

    public void addCellEditorListener(CellEditorListener l)
    {
      listeners.addElement(l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
      listeners.removeElement(l);
    }

    protected void fireEditingCanceled()
    {
      ChangeEvent ev = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--)
      {
        ((CellEditorListener) listeners.elementAt(i)).editingCanceled(ev);
      }

    }

    /**
     * The listeners are told first, then the typed text becomes the type's name and the model and
     * table are revalidated so column widths match the new name.
     */
    protected void fireEditingStopped()
    {
      ChangeEvent ev = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--)
      {
        ((CellEditorListener) listeners.elementAt(i)).editingStopped(ev);
      }
      type.name = getText();
      ((PRDataModel) table.getModel()).revalidate();
      table.revalidate(); // ensure we have the correctly sized columns
    }

  }

  /** Presents the set of parameter references contained in a parameter
      specifier <I>ps</I>. */
  public static class ParameterValuesPanel extends PPanel
  {
    protected JButton addNewSpecButton;
    protected JButton removeSpecButton;
    protected JButton reorderUpButton;
    protected JButton reorderDnButton;

    protected JMenuItem addNewSpecItem;
    protected JMenuItem removeSpecItem;
    protected JMenuItem reorderUpItem;
    protected JMenuItem reorderDnItem;
    protected Action addNewSpecAction;
    protected Action removeSpecAction;
    protected Action reorderUpAction;
    protected Action reorderDnAction;
    protected ExtensibleParameterSpecifier ps;
    /**
     * Gives the paste filter and addParameterReferences access to the member type.
     */
    final ListParameterType listParameterType;

    public ParameterValuesPanel(
        final ListParameterType listParameterType, ExtensibleParameterSpecifier ps,
        CommandProcessor processor, PRDataModel model, boolean editingAllowed)
    {
      super(ps, processor, model, editingAllowed);
      this.listParameterType = listParameterType;
      this.ps = ps;

      // Custom rendering and editing of the type column are set only when names are shown, because
      // only then does the column list include that column.
      if (this.listParameterType.getHasNames())
      {
        //sets tables appearance/
        table.setDefaultEditor(ParameterType.class,
                               new ParameterTypeEditor(listParameterType));
        table.setDefaultRenderer(ParameterType.class,
                                 new TableCellRenderer()
        {
          public Component getTableCellRendererComponent(JTable table,
              Object value, boolean isSelected, boolean hasFocus, int row,
              int column)
          {

            String s;
            // A type cell shows just the type's name; anything else shows blank, using the table's
            // normal string renderer.
            if ( (value != null) && (value instanceof ParameterType))
            {
              ParameterType pt = (ParameterType) value;
              s = pt.getName();
            }
            else
              s = "";

            return table.getDefaultRenderer(String.class).
                getTableCellRendererComponent(table, s, isSelected, hasFocus,
                                              row, column);
          }
        });
      }

    }

    // need to handle extensible nature add and remove
    protected void createActions()
    {
      super.createActions();

      addNewSpecAction =
          new AbstractAction("Add New Parameter", addNewSpecIcon)
      {
        public void actionPerformed(ActionEvent ev)
        {
          // Passing true asks for a new-type dialog, but addParameterReferences does not read this
          // flag and always uses a copy of the member type.
          addParameterReferences(true);
          setButtonState();
        }
      };

      removeSpecAction =
          new AbstractAction("Delete Parameter", removeSpecIcon)
      {
        public void actionPerformed(ActionEvent ev)
        {
          removeParameterReferences();
          setButtonState();
        }
      };

      reorderUpAction =
          new AbstractAction("Move UpParameter", reorderUpIcon)
      {
        public void actionPerformed(ActionEvent ev)
        {
          reorderParameterReference( -1);
          setButtonState();
        }
      };

      reorderDnAction =
          new AbstractAction("Move DownParameter", reorderDnIcon)
      {
        public void actionPerformed(ActionEvent ev)
        {
          reorderParameterReference(1);
          setButtonState();
        }
      };

      pasteAction = new AbstractAction("Paste", pasteIcon)
      {
        public void actionPerformed(ActionEvent ev)
        {
          // Paste is only possible into a specifier that can grow; otherwise the user is told it
          // cannot be modified.
          if (! (parameterSpecifier instanceof ExtensibleParameterSpecifier))
          {
            DefaultUserInteractor.get().notify("Error",
                                               parameterSpecifier.
                                               getReadableClassName(false) +
                                               ": [" + parameterSpecifier.
                                               getName() +
                                               "] cannot be modified.",
                                               UserInteractor.ERROR);
            return;
          }

          Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          Transferable t = clipboard.getContents(this);
          try
          {
            List lst = (List) t.getTransferData(
                 new DataFlavor(
                ParameterReferenceArray.class,
                "List of parameterReferences") );

            // keep only non-null values satisfying the member type
            for (int i = lst.size() - 1; i >= 0; i--)
            {
              ParameterReference ref = (ParameterReference) lst.get(i);
              ParameterValue val = ref.getParameterValue();
              if ( (val != null) &&
                  (listParameterType.getMemberType().isSatisfiedBy(val) == null))
                continue;

              lst.remove(i);
            }

            // When nothing is left after filtering, the user is told which member type was
            // expected and nothing is added.
            if (lst.size() == 0)
            {
              DefaultUserInteractor.get().notify(
                  "Clipboard Paste Exception",
                  "No parameters found that satisfies the " +
                  listParameterType.getMemberType().getLibraryCategory(),
                  UserInteractor.ERROR);
              return;
            }

            // The remaining references are added through a command so the change goes through the
            // processor like other edits.
            ParameterSpecifierUtils.AddParameterReferencesCmd cmd =
                new ParameterSpecifierUtils.AddParameterReferencesCmd(
                (ExtensibleParameterSpecifier) parameterSpecifier,
                lst);

            processor.execute(cmd);
            ( (PRDataModel) table.getModel()).revalidate();
            table.revalidate(); // needed to increase size of panel
            setButtonState();
          }
          catch (Exception exc)
          {
            DefaultUserInteractor.get().notify("Clipboard Paste Exception",
                                               exc.getMessage(),
                                               UserInteractor.ERROR);
          }
        }
      };
    }

    protected void createButtons()
    {
      super.createButtons();
      addNewSpecButton = new JButton(addNewSpecAction);
      // The action's text is moved into the tooltip and removed from the button so the toolbar
      // shows icons only.
      addNewSpecButton.setToolTipText(addNewSpecButton.getText());
      addNewSpecButton.setText(null);
      // Each button is placed at the index the parent panel gives for its group.
      toolBar.add(addNewSpecButton, getNextSpecButtonIndex());

      removeSpecButton = new JButton(removeSpecAction);
      removeSpecButton.setToolTipText(removeSpecButton.getText());
      removeSpecButton.setText(null);
      toolBar.add(removeSpecButton, getNextEditButtonIndex());

      reorderUpButton = new JButton(reorderUpAction);
      reorderUpButton.setToolTipText(reorderUpButton.getText());
      reorderUpButton.setText(null);
      toolBar.add(reorderUpButton, getNextValueButtonIndex());

      reorderDnButton = new JButton(reorderDnAction);
      reorderDnButton.setToolTipText(reorderDnButton.getText());
      reorderDnButton.setText(null);
      toolBar.add(reorderDnButton, getNextValueButtonIndex());
    }

    protected void createMenuItems()
    {
      super.createMenuItems();
      addNewSpecItem = new JMenuItem(addNewSpecAction);
      // Menu items show text only, the reverse of the toolbar buttons.
      addNewSpecItem.setIcon(null);
      parameterMenu.add(addNewSpecItem, getNextSpecMenuIndex());

      removeSpecItem = new JMenuItem(removeSpecAction);
      removeSpecItem.setIcon(null);
      parameterMenu.add(removeSpecItem, getNextSpecMenuIndex());

      reorderUpItem = new JMenuItem(reorderUpAction);
      reorderUpItem.setIcon(null);
      parameterMenu.add(reorderUpItem);

      reorderDnItem = new JMenuItem(reorderDnAction);
      reorderDnItem.setIcon(null);
      parameterMenu.add(reorderDnItem);
    }

    public void setButtonState()
    {
      super.setButtonState();
      int sel = table.getSelectedRowCount();
      // Removal works on any number of selected rows, while reordering needs exactly one.
      boolean bSelect = sel >= 1; // allow multiple selection
      boolean bSelectSingle = sel == 1;
      boolean bSelectMultiple = sel > 1;
      boolean bExtensible = parameterSpecifier instanceof
          ExtensibleParameterSpecifier;
      // Moving up needs a row above the selection and moving down a row below it; for example with
      // 4 rows, row 0 cannot move up and row 3 cannot move down.
      boolean bCanReorderUp =
          editingAllowed && bSelectSingle && bExtensible && (table.getSelectedRow() > 0);
      boolean bCanReorderDn =
          editingAllowed && bSelectSingle &&
          bExtensible &&
          (table.getSelectedRow() < (table.getRowCount() - 1));

      addNewSpecButton.setEnabled(editingAllowed && bExtensible);
      removeSpecButton.setEnabled(editingAllowed && bExtensible && bSelect);
      pasteButton.setEnabled(editingAllowed && bExtensible && canPasteParameter());
      // Expanding rows is not offered in this panel.
      expandButton.setEnabled(false);

      if (bCanReorderUp)
      {
        int selected = table.getSelectedRow();
        // Both the selected row and its neighbour must be found in the specifier, meaning getIndex
        // returns 0 or more, before the reorder button is enabled.
        int index1 = ParameterSpecifierUtils.getIndex(
            ( (PRDataModel) table.getModel()).getParameterReference(selected),
            parameterSpecifier);

        int index2 = ParameterSpecifierUtils.getIndex(
            ( (PRDataModel) table.getModel()).getParameterReference(selected -
            1),
            parameterSpecifier);

        reorderUpButton.setEnabled(index1 >= 0 && index2 >= 0);
      }
      else
      {
        reorderUpButton.setEnabled(false);
      }

      if (bCanReorderDn)
      {
        int selected = table.getSelectedRow();
        int index1 = ParameterSpecifierUtils.getIndex(
            ( (PRDataModel) table.getModel()).getParameterReference(selected),
            parameterSpecifier);

        int index2 = ParameterSpecifierUtils.getIndex(
            ( (PRDataModel) table.getModel()).getParameterReference(selected +
            1),
            parameterSpecifier);

        reorderDnButton.setEnabled(index1 >= 0 && index2 >= 0);
      }
      else
      {
        reorderDnButton.setEnabled(false);
      }

      addNewSpecItem.setEnabled(editingAllowed && bExtensible);
      removeSpecItem.setEnabled(editingAllowed && bExtensible && bSelect);
      pasteItem.setEnabled(editingAllowed && bExtensible && canPasteParameter());

      // Menu reorder items mirror the buttons so both stay in step.
      reorderUpItem.setEnabled(reorderUpButton.isEnabled());
      reorderDnItem.setEnabled(reorderDnButton.isEnabled());
      expandItem.setEnabled(false);
    }

    public void revalidate()
    {
      // The table may not exist yet while the parent panel is being built, so nothing is refreshed
      // then.
      if (table != null)
      {
        model.revalidate();
        model.fireTableDataChanged();
        table.revalidate();
      }
    }

    protected void addParameterReferences(boolean showNewParameterTypeDialog)
    {
      try
      {
        // The first name tried is based on the row count plus one; with 3 rows it tries "item 4",
        // then "item 5" and so on until no reference has that name.
        int suffix = ps.getParameterReferences().size() + 1;

        String newValName = "item " + Integer.toString(suffix);
        // find a name not yet used
        while (ParameterReference.find(newValName,
                                       null,
                                       ps.getParameterReferences()) != null)
        {
          suffix++;
          newValName = "item " + Integer.toString(suffix);
        }

        ParameterType mType;
        // A copy of the member type gives the new row its own type to rename; if cloning fails a
        // new instance of the same class is created with the chosen name.
        try
              { mType = (ParameterType)
                listParameterType.getMemberType().clone(); }
              catch (Exception c)
              { mType = (ParameterType)
                Library.createMember(listParameterType.getMemberType().getClass(), newValName); }

        ((AbstractParameterType) mType).name = newValName;
        ParameterReference ref =
                new ParameterReference(mType, null);


        ArrayList lst = new ArrayList();
        lst.add(ref);
        ParameterSpecifierUtils.AddParameterReferencesCmd cmd =
            new ParameterSpecifierUtils.AddParameterReferencesCmd(ps, lst);

        processor.execute(cmd);

        // Revalidating makes the table pick up the added row and grow the panel.
        revalidate(); // needed to increase size of panel
      }
      catch (Exception exc)
      {
        DefaultUserInteractor.get().notify("Error",
            "Cannot add new parameter, " + exc.getMessage(),
            UserInteractor.ERROR);
      }
    }

    protected void removeParameterReferences()
    {
      // The selection is read before it is cleared, because clearing first would leave nothing to
      // remove.
      List lst = table.getSelectedReferences(false);
      table.clearSelection();
      ParameterSpecifierUtils.RemoveParameterReferencesCmd cmd =
          new ParameterSpecifierUtils.RemoveParameterReferencesCmd(ps, lst);
      processor.executeAndHandleException(cmd);

      revalidate(); // needed to decrease size of panel
    }

    // direction -1 moves up, 1 moves down
    protected void reorderParameterReference(int direction)
    {
      ParameterSpecifierUtils.ReorderParameterReferenceCmd cmd =
          new ParameterSpecifierUtils.ReorderParameterReferenceCmd(direction, ps, table);
      processor.executeAndHandleException(cmd);
      setButtonState();
    }
  }

  /** Undoable command that sets the member type of a ListParameterType. */

  public static class SetMemberTypeCmd extends Command {
    /**
     * Undo restores the member type recorded when the command was created, not when it was
     * executed.
     */
    private ListParameterType listParameterType;
    private ParameterType oldType;
    private ParameterType newType;


    public SetMemberTypeCmd(ListParameterType listParameterType,
                            ParameterType newType) {
      super("Set Member Parameter Type");
      this.listParameterType = listParameterType;
      this.newType = newType;
      this.oldType = listParameterType.getMemberType();
    }

    public void execute() throws Exception
    {
     // The field is set directly rather than through setMemberType, and typeHasChanged is left
     // unchanged.
     listParameterType.memberType = newType;
     noteExecuted();
    }

    public void undo() throws Exception
    {
     listParameterType.memberType = oldType;
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    /**
     * Redo repeats execute, which sets the same new type again.
     */
    public void redo() throws Exception
    {
      execute();
    }


  }

  /** Button cell editor that opens the list value editor; editing stops
  when the button loses focus. */
  public static class AuxiliaryButtonEditor extends JButton
      implements TableCellEditor
  {
    protected Vector listeners;
    protected Value listValue;
    protected Table table;
    protected int row, column;
    /**
     * The list type whose editValue dialog this button opens and whose member type the list is
     * checked against.
     */
    private final ListParameterType listParameterType;

    public AuxiliaryButtonEditor( final ListParameterType listParameterType )
    {
      super( "Edit" );
      this.listParameterType = listParameterType;
      addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent ev) { edit(); } } );
      listeners = new Vector();
      addFocusListener(new FocusListener() {
          public void focusGained( FocusEvent ev ) { }
          public void focusLost( FocusEvent ev ) { fireEditingStopped(); } } );
    }

    public Component getTableCellEditorComponent( JTable table, Object value,
        boolean isSelected, int row, int column )
    {
      this.table = (Table) table;
      this.row = row;
      this.column = column;
      // The row's parameter is taken as the list value to edit; a row with no parameter leaves it
      // null until edit creates an empty list.
      this.listValue = (Value) this.table.getParameter( row );
      return this;
    }

    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    /**
     * The cell value is a shared marker; the real change is written to the row in
     * fireEditingStopped.
     */
    public Object getCellEditorValue() {
      return Auxiliary.instance;
    }

    public boolean isCellEditable( EventObject anEvent ) {
      return true;
    }

    public boolean shouldSelectCell( EventObject anEvent ) {
      return true;
    }

    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    }

    public void addCellEditorListener( CellEditorListener l ) {
      listeners.addElement( l );
    }

    public void removeCellEditorListener( CellEditorListener l ) {
      listeners.removeElement( l );
    }

    protected void fireEditingCanceled() {
      ChangeEvent ev = new ChangeEvent( this );
      for ( int i = listeners.size() - 1; i >= 0; --i )
        ( (CellEditorListener) listeners.elementAt( i ) ).editingCanceled( ev );
    }

    /**
     * After the listeners are told, the possibly edited list is stored back in the row and the
     * table is refreshed and repainted.
     */
    protected void fireEditingStopped()  {
      ChangeEvent ev = new ChangeEvent( this );
      for ( int i = listeners.size() - 1; i >= 0; --i )
        ( (CellEditorListener) listeners.elementAt( i ) ).editingStopped( ev );
      table.setParameter( listValue, row );
      ( (PRDataModel) table.getModel() ).revalidate();
      table.revalidate(); // ensure we have the correctly sized columns
      table.repaint();
    }

    /**
       Edit the list values.
     */
    protected void edit() {
      if ( listValue == null ) listValue = new Value();
      ParameterType memType = listParameterType.getMemberType();
      // remove list members that are invalid for the member type
      if (listValue.removeInvalids(memType)) {
        DefaultUserInteractor.get().notify(
          "User Message",
          "Invalid list member found and removed, members must be all [" +
          memType.getLibraryCategory() + "] parameters.",
          UserInteractor.ERROR); }

      try {
      // The list gets the row's reference so editValue can give the dialog's set the right base
      // specifier and link edited members back to it.
      listValue.setParameterReference(
          ( (PRDataModel) table.getModel()).getParameterReference(row));
      // A new command processor is used for this dialog's edits, separate from the processor of
      // the surrounding panel.
      listParameterType.editValue(listValue, new CommandProcessor(), true);
      fireEditingStopped();
     } catch (Exception iex) {
       iex.printStackTrace();
       DefaultUserInteractor.get().notify( "Error",
         "Cannot edit parameter values, " + iex.getMessage(),
         UserInteractor.ERROR );
      }
    }
  }

/** Parameter Value for the ListParameterType: a list of values with
optional names.*/
  public static class Value extends AbstractParameterValue
  {
    static final long serialVersionUID = 1;

  /**
   * Members in order; null entries are allowed.
   */
  protected ArrayList value;
  /**
   * Names parallel to value by index; some methods can leave it shorter than value, so readers
   * give "" for missing names.
   */
  protected ArrayList valueName;

    public Value()
    {
      super();
      value = new ArrayList();
      valueName = new ArrayList();
    }

  /** Returns a copy of the list of values. */
  public List getValue()
  {
    // A new list is returned, so changing it does not change the stored members; writers must use
    // append, set, insert or remove.
    return
    (value != null ) ?  new ArrayList( value ) : new ArrayList();
  }

  public void append(ParameterValue val, String valName)
    {
   value.add(val);
   valueName.add(valName);
  }

 public void append(ParameterValue val)
   {
      append(val, "");
  }

  /**
   * Names beyond the end of valNames are filled with "", so both lists grow by the number of
   * values.
   */
  public void append (List vals, List valNames)
  { value.addAll(vals);
    for (int i = 0 ; i < vals.size(); i++)
    { String strName = (i < valNames.size()?(String) valNames.get(i): "");
      valueName.add(strName);
    }
  }

  public void append (List vals)
  { value.addAll(vals);
    for (int i = 0 ; i < vals.size(); i++)
    { String strName = "";
      valueName.add(strName);
    }
  }

  public ParameterReference getParameterReference(){
  return this.parameterReference;
  }

  // Set value at position i in the list-parameter
  public void setValue(int i, ParameterValue val)
  {
    // An index equal to the size appends, while a larger index does nothing; no name is added, so
    // getName gives "" for an appended member.
    if (i < value.size())
      value.set(i, val);
    else
    if (i == value.size())
      value.add(val);
  }

  public void setName(int i, String name)
  {
    if (valueName == null)
      valueName = new ArrayList();
    // Only existing names are replaced; an index past the name list is ignored.
    if (i < valueName.size())
      valueName.set(i, name);
  }

  public void set(int i, ParameterValue val, String name)
  {
    // Like setValue but keeps the name in step; both lists are assumed to be the same length here.
    if (i < value.size())
    { value.set(i, val);
      valueName.set(i, name);
    }
    else
    if (i == value.size())
    { value.add(val);
      valueName.add(name);
    }
  }

  // Insert value at position i in the list-parameter
  public void insertValue(int i, ParameterValue val)
  {
    // A single space is inserted as the name at i; insert replaces it with the given name
    // afterwards.
    if (i < value.size())
      value.add(i, val);
    else
    if (i == value.size())
       value.add(val);
    insertName(i, " ");
  }

  public void insertName(int i, String name)
  {
    if (valueName == null)
      valueName = new ArrayList();
    // Positions up to the current name count are accepted, so a name can be appended at the end.
    if (i <= valueName.size())
      valueName.add(i, name);
  }

  public void insert(int i, ParameterValue val, String name)
  {
    insertValue(i, val);
    setName(i,name);
  }

  public String [] getNames()
  {
    if (valueName == null)
      valueName = new ArrayList();
    // The array always matches the member count, padding missing names with "".
    String [] str = new String[value.size()];
    for (int i = 0; i< str.length; i++)
      str[i] = (valueName.size()>i)?(String) valueName.get(i):"";
    return str;
  }

  public String getName(int i)
  {
    if (valueName == null)
      valueName = new ArrayList();
    return (i< valueName.size())?(String) valueName.get(i):"";
  }

   public ParameterValue getValueByName(String name){
         // Returns the member of the first item with that name, or null when no item has it.
         int found = valueName.indexOf(name);
     return (found>=0?(ParameterValue) value.get(found):null);
   }

  public ParameterValue getValueAt(int i)
  {
     // Out-of-range indexes give null instead of throwing.
     if ((i>=0 && i < value.size()))
   return (ParameterValue) value.get(i);
 else
   return null;
  }

  /*
   * @modifies re-orders position i up
   * @param i index at which to perforem re-order
   */

  public void reOrder(int i)
  {
     // Moves the member at i one place up, together with its name; for [a, b, c], reOrder(2) gives
     // [a, c, b]; index 0 or any index outside the list does nothing.
     if ((i>0 && i < value.size())) {
      Object move = value.get(i);
      Object moverName = valueName.get(i);

      value.remove(i);
      valueName.remove(i);

      value.add(i-1, move);
      valueName.add(i-1, moverName);
     }
     else
      return;
  }

  /**
   * Empties both lists; if the member list is missing, a new name list is created instead.
   */
  public void clear() {
    if (value != null)
      {value.clear();valueName.clear();}
    else
      valueName = new ArrayList();

    if (valueName != null)
      valueName.clear(); else
      valueName = new ArrayList();
  }

  public void remove(ParameterValue val) throws Exception {

  // A value not in the list throws; removal then takes the first equal member and its name.
  if (this.value != null)
  { if (!this.value.contains(val))
    throw new Exception("item not found in parameter list");
  }

  int i = this.value.indexOf(val);
  this.value.remove(i);
  this.valueName.remove(i);
  }

  public void remove(int i) {
     // Out-of-range indexes are ignored.
     if ((i>=0 && i < value.size()))
   {value.remove(i);
   valueName.remove(i);}
  }

  public boolean contains(ParameterValue val)
  {return (value != null?(this.value.contains(val)):false);
  }

  /**
   * True only when the list has at least one null member.
   */
  public boolean containsNull()
  { if ((value != null) && (value.size() > 0))
    return value.contains(null);
    else
      return false;
  }

  /** Removes null members and members that do not satisfy memType
   * @param memType ParameterType
   * @return true if any member was removed
   */
  public boolean removeInvalids(ParameterType memType)
  {
    boolean bChanged = false;
    // After each removal the scan starts over from the front, and it stops after a full pass
    // removes nothing. For [x, null, y] where the member type rejects y, one pass removes null,
    // the next removes y, and a third pass finds nothing, leaving [x] and returning true.
    if ((this.value != null) && (this.value.size() > 0))
    {
      int i = 1;// execute for loop at least once
      while (i != 0) {
        i = 0;

        for (int j = 0; j < this.value.size(); ) {
          ParameterValue pv = (ParameterValue) value.get(j);
          // A member is kept when it is non-null and either no member type is given or the member
          // type accepts it.
          if ( (pv != null) &&
              ( (memType == null) || (memType.isSatisfiedBy(pv) == null)))
          {
            j++;
            continue;
          }
          else {
            this.value.remove(j);
            this.valueName.remove(j);
            i = 1;
            bChanged = true;
            break;
          }
        } // for each value
      } // while

      return bChanged;
    }
    else
      return bChanged;
  }
} // nested class Value
}
