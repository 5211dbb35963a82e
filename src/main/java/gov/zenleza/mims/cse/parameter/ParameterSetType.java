package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 *This class represents a set type parameter.   A set parameter may be empty. 
 * This class also contains a table editor and a table renderer
 *to edit and visualize a set parameter.
 *
 */
public class ParameterSetType extends AbstractParameterType implements HasActiveAuxiliaryColumn,
    ValueFromLibrary, HasToolTip, CompositeParameterType, NotConnectable{

  static final long serialVersionUID = 1L;

  /**
   * One editor is shared by every set type. getAuxiliaryValueTableCellEditor cancels the old
   * editor before it replaces it.
   */
  protected static ParameterSetButtonEditor editor = null;
  /**
   * Created on first render and then returned for every auxiliary cell of every set type, so all
   * those cells draw the same button.
   */
  protected static JButton auxButton = null;
  
  /**
   * creates a set parameter type with the given name
   */
  public ParameterSetType(String name) {
    super(name);
  }

  /**
   * gets the name of the library category of the Parameter sets are
   * stored in.
   * 
   * @return the constant string "Group Parameter Type"
   */
  public String getLibraryCategory() {
    return "Group Parameter Type";
  }

  /**
   * Gets a text String that represents the value of a set parameter type
   * 
   * @param value An object of a class implementing this class. 
   * @return "Empty" if the value is null or not a set value, otherwise
   *     "Group of N Parameter Types"
   */
  public String getValueAsText(ParameterValue value) {
    // A null value or a non-set value both read as "Empty".
    if(value == null || ! (value instanceof Value)) {
      return "Empty";
    } 
    Value thisval = (Value)value;
    int size = thisval.get().size();
    // A set holding 3 references gives "Group of 3 Parameter Types".
    return "Group of " + size + " " + READABLE_CLASS_NAME_PLURAL;
  }

  /**
   * gets the text that is used as the tool tip text for the set editor.
   * It is a constant value.
   */
  public String getToolTipText(){
    return "Group of Parameters";
  }   
  
  /**
   * The text becomes the name of a new set with no members.
   */
  protected ParameterValue createParameterFromText(String input)
  throws Exception {
    return new Value(input);
  }


  /**
   * @return null if the parameter can't be added to this set, otherwise,
   *     the proper parameter
   */
  public ParameterValue createParameter(Object obj){
    // A set value gets a new Value whose set has the same name and the same member references. A
    // ParameterSet is wrapped without copying. Any other object gives null.
    if (obj instanceof Value) {
      return new Value((Value)obj);
    } else if (obj instanceof ParameterSet) {
      return new Value((ParameterSet)obj);
    } else {
      return null;
    }
  }
  
  /**
   * copies every member reference of the given set, nested sets included,
   * into a new set value within the given scope.
   */
  public static synchronized Value copyParameterSet(ParameterReference scopeRef,
                                             Value base) {

    // The copy keeps the name of the base set.
    ParameterSet ps = new ParameterSet(base.getValueName());
    List newMembers = new ArrayList();
    List members = base.getValue().getParameterReferences();
    
    for (int i = 0; i < members.size(); i++) {
      ParameterReference ref = (ParameterReference)members.get(i);
      //copy this reference.
      boolean req = false;
      boolean input = true;
      boolean output = false;
      boolean readOnly = false;
      String intName = null;
      
      String mObjType = null;
      String mObjName = null;
      String outputFileInternalName = null;
      if(ref instanceof ModuleParameterReference){      
        req = ((ModuleParameterReference)ref).getIsRequired();
        input = ((ModuleParameterReference)ref).isInput();
        output = ((ModuleParameterReference)ref).isOutput();
        readOnly = ((ModuleParameterReference)ref).isReadOnly();
        intName = ((ModuleParameterReference)ref).getInternalName();
      }
      // Each check is separate, so a reference picks up the fields of every type it matches.
      if(ref instanceof ModuleParameterReferenceToMObject){
        mObjName = ((ModuleParameterReferenceToMObject)ref).getMObjectName();
        mObjType = ((ModuleParameterReferenceToMObject)ref).getMObjectType();
      }
      if(ref instanceof ModuleFileNameReference){
        outputFileInternalName = 
          ((ModuleFileNameReference)ref).getOutputFileInternalName();
      }
      
      ParameterReference newRef = ParameterUtils.createParameterReference(scopeRef, 
          ref.getParameterType(), ref.getAnnotation(), req, intName, input,      
          output, readOnly, mObjType, mObjName, outputFileInternalName);
      // A nested set value is copied again within the same scope. Any other value is handed to the
      // new reference as it is.
      ParameterValue pv = ref.getParameterValue();
      if ( pv != null ) {
        if ( pv instanceof Value ) {
          try {
            ParameterValue value = copyParameterSet(scopeRef, ((Value)pv));
            newRef.setLocalParameterValue(value, true);
          } catch (CloneNotSupportedException e) {
          }
          
        } else {
          try {
            newRef.setLocalParameterValue(pv, true);       
          } catch (CloneNotSupportedException e) {
          }          
        }
      }     
      // Members keep the order they had in the base set.
      newMembers.add(newRef);
    }
    ps.addParameterReferences(newMembers);
    
    return new Value(ps);
  }

  /**
   * gets a component that represents an auxiliary value cell
   */
  public Component getAuxiliaryValueTableCellRendererComponent(
                    Table table,                    
                    ParameterValue pvalue,
                    boolean isSelected, 
                    boolean showAnnotation,
                    int row,
                    int col) {
    // Built on the first call only.
    if (auxButton == null) {
      auxButton = new JButton("Edit");
    }
    return auxButton;
  }
  
  /**
   * @return true always.
   */
  public boolean shouldEnable(ParameterReference ref){
    // The auxiliary column is enabled for every reference.
    return true;
  }
  
  /**
   * renders the text for a set of parameters: "Empty Set" if there is no
   * value, otherwise "Set of N".
   * 
   * @param table The table in which this component is rendered.
   * @param pvalue The value being rendered
   * @param isSelected <code>true</code> if the value is currently selected
   * @param showAnnotation <code>true</code> if an annotation should be in the cell
   * @param row the nominal row
   * @param col the nominal column.
   */
  public Component getValueTableCellRendererComponent(
                      JTable table, ParameterValue pvalue,
                      boolean isSelected, 
                      boolean showAnnotation,
                      int row,
                      int col) {
    String strValue;
    
    if(pvalue == null) {
      // A value holding 2 members shows "Set of 2".
      strValue = "Empty Set";
    } else {
      strValue = "Set of " + ((Value)pvalue).get().size();
    }  
    // The String class is looked up once and cached, and the table's default String renderer draws
    // the text.
    Component textComp = 
      table.getDefaultRenderer(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).
                getTableCellRendererComponent(
                                              table, 
                                              strValue,
                                              isSelected, 
                                              showAnnotation,
                                              row,
                                              col);
    
    return textComp;
  }

  /**
   * There is no editor for the value cell; a set is edited through the
   * auxiliary column.
   */
  public TableCellEditor getValueTableCellEditor(ParameterType type) {
    // With no value-cell editor, a set is changed only through the auxiliary button editor.
    return null; 
  }

  /**
   * opens a dialog to view or edit this parameter type
   */
  public void edit(Window appFrame, boolean editable, CommandProcessor commandProcessor) {
    SimpleTypeEditor.apply(appFrame, 
        null, 
        null, 
        false, 
        new SimpleTypeEditor.DescriptionActionListener(this, commandProcessor), 
        (editable? "Edit ": "View ") + getName(), editable, this);
  }

  /**
   * accepts a ParameterTypeVisitor to dispatch appropriately
   */
  public void accept(ParameterTypeVisitor pTV, ParameterValue pv) {
    // pv must be null or a set value; any other value fails the cast.
    pTV.dispatch(this, (Value)pv);
  }

  /**
   * The previous shared editor is cancelled first, so its listeners hear that its edit ended
   * before the static reference is replaced.
   */
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType type) {
    if (editor != null) {
      editor.fireEditingCanceled();
    }
    editor = new ParameterSetButtonEditor(this);

    return editor;
  }

  /**
   * Returns null if value is a parameter set
   */
  public String isSatisfiedBy(ParameterValue value) {
    // null is not an instance of Value, so null gives "Invalid type".
    if ( value instanceof Value ) {
      return null;
    } else {
      return "Invalid type";
    }
  }
  
  /**
   * gets the name of the category within the <code>Library</code> that
   * <code>ParameterSet</code>s are stored in.
   * 
   * @return "Parameter Group"
   */
  public String getLibraryCategoryName() {
    return "Parameter Group";
  }

  /**
   * gets the <code>Class</code> of object that are stored in a library
   * category.
   * 
   * @return <code>ParameterSet.class</code>
   * @see ParameterSet
   */
  public Class getLibraryCategoryClass() {
    // Loaded on first use and cached in parameterSetClass.
    return (parameterSetClass == null ? (parameterSetClass = loadClass("gov.zenleza.mims.cse.parameter.ParameterSet")) : parameterSetClass );
  }
  
  
  /**
   * @return a list of parameter references contained in the value of this type,
   * this is the dependant set.
   */
  public List getParameterSet(ParameterValue pv){
    //if the value is null then return an empty list
    if( pv != null){
      // Nested members are included, not just the top-level ones.
      return ((Value)pv).getAllMembers();
    }else{
      // A fresh list is made on every call, so the caller may change it.
      return new ArrayList();
    }    
  }
  
  /**
   * represents the value of a set parameter type
   */
  public static class Value extends AbstractParameterValue {

    /**
     * Value(ParameterSet) shares the given set; the other constructors make a new set.
     */
    protected ParameterSet set;
    static final long serialVersionUID = 1L;

    public Value(String valueName) {
      set = new ParameterSet(valueName);
    }

    public Value(String valueName, List params) {
      set = new ParameterSet(valueName);
      set.addParameterReferences(params);
    }

    public Value(ParameterSet set) {
      this.set = set;
    }

    /**
     * val must be a set value. The new set copies its name and its member references, but the
     * nested values are not copied.
     */
    public Value(ParameterValue val) {
      this.set = new ParameterSet(((Value)val).getValueName());
      this.set.addParameterReferences(((Value)val).get());
    }

    public List get() {
      return set.getParameterReferences();
    }
    
    public ParameterSet getValue(){
      return set;
    }
    
    public void setValue(ParameterSet ps){
      set = ps;
    }
    
    public String getValueName(){
      return set.getName();
    }

    /**
     * A set {a, b}, where b is a set holding {c, d}, gives [a, b, c, d]. All direct members come
     * first, then the nested members of each in order.
     */
    public List getAllMembers(){
      //put all the members of this composite type in the dependant set
      ArrayList dependants = new ArrayList(set.getParameterReferences());
           
      //if there are any composite parameter references, get their members
      for(int i = 0; i < set.getParameterReferences().size(); ++i){
        //if there are more composite references, get their members etc.
        dependants.addAll(getMembers((ParameterReference)set.getParameterReferences().get(i)));
      }
            
      // The caller receives its own list.
      return new ArrayList(dependants);
    }
    
    /**
     * collects the members of a nested set reference, recursively;
     * empty if the reference is not a set or has no value.
     */
    private List getMembers(ParameterReference ref){
      ArrayList depList = new ArrayList();
      
      ParameterType pType = ref.getParameterType();
      ParameterValue pVal = ref.getParameterValue();            
      
      // The check is on the reference's type, not the value class. A set-typed reference with no
      // value, or any other type, adds nothing.
      if(pType instanceof ParameterSetType && pVal != null){
        //recursively add contained parameters
        List paramRefs = ((Value)pVal).get();        
        for(int iRef = 0; iRef < paramRefs.size(); ++iRef){
          ParameterReference pRef = (ParameterReference)paramRefs.get(iRef);
          // Each member is listed before its own nested members.
          depList.add(pRef);
          depList.addAll(getMembers(pRef));
        }
        
        return depList;
      }            
      
      return depList;      
    }
  }

  /**
   * Table editor for the auxiliary column. The set is edited in a dialog, and the table gets only
   * the Auxiliary.instance marker as the cell value.
   */
  public static class ParameterSetButtonEditor 
    extends JButton
    implements TableCellEditor {
    
    private final ParameterSetType parameterSetType;
    protected Vector listeners;   
    protected Value groupValue;
    protected Table table; 
    protected int row;
    protected int column; 
    
    //constructor 
    public ParameterSetButtonEditor(ParameterSetType pst) {
      super("Edit");
      parameterSetType = pst;
      
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          edit();
        }
      });

      listeners = new Vector();
      addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) { }
        // Losing focus ends the edit, which also revalidates the model and the table.
        public void focusLost(FocusEvent e) {
          fireEditingStopped();
        }
      });
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
      this.table = (Table)table;
      this.row = row;
      this.column = column;
      // The group value comes from the table row, not from the value argument.
      groupValue = (Value)this.table.getParameter(row);
      return this;
    }

    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    public Object getCellEditorValue() {
      // A constant marker is returned, never the set itself.
      return Auxiliary.instance;
    }

    public boolean isCellEditable(EventObject anEvent) {
      return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      return true;
    }

    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    }

    public void addCellEditorListener(CellEditorListener cel) {
      listeners.addElement(cel);
    }

    public void removeCellEditorListener(CellEditorListener cel) {
      listeners.removeElement(cel);
    }

    protected void fireEditingCanceled() {
      ChangeEvent ce = new ChangeEvent(this);
      // Listeners are told newest first. Walking backwards also tolerates a listener that removes
      // itself during the call.
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((CellEditorListener)listeners.elementAt(i)).editingCanceled(ce);
      }
    }

    /**
     * getTableCellEditorComponent must have run first, because table is used below.
     */
    protected void fireEditingStopped() {
      ChangeEvent ce = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((CellEditorListener)listeners.elementAt(i)).editingStopped(ce);
      }

      // tell the model that we might have modified this editor 
      ((PRDataModel)table.getModel()).revalidate();
      // tell the table to recheck sizes
      table.revalidate();
      table.repaint();
    }

    protected void edit() {
      if (groupValue == null) {
        // A row with no value gets a new empty set named after the type.
        groupValue = new ParameterSetType.Value(parameterSetType.getName());
      }

      // The base specifier is the model's own, or else the table's specifier. When the table's
      // specifier is a ParameterSet, its base is used instead. A specifier found this way is
      // stored in the model for later edits.
      ParameterSpecifier pSpecifier = table.model.getBaseParameterSpecifier();
      if (pSpecifier == null) {
        pSpecifier = table.parameterSpecifier;
        if ((pSpecifier != null) && (pSpecifier instanceof ParameterSet)) {
          pSpecifier = ((ParameterSet)pSpecifier).getBaseParameterSpecifier();
        }

        if (pSpecifier != null) {
          table.model.setBaseParameterSpecifier(pSpecifier);
        }
      }
      groupValue.getValue().setBaseParameterSpecifier(pSpecifier);
      // The dialog does the editing, and it is given this editor.
      new CompositeParameterDialog(this,
                                   table.getSelectedParameterReference(),
                                   parameterSetType.getName(),
                                   groupValue,
                                   table.parameterSpecifier,
                                   (PRDataModel)table.getModel());
      
    }

  }
  

  /**
   * Filled on first use by loadClass.
   */
  private static Class parameterSetClass;

  /**
   * Filled on first use by loadClass.
   */
  private static Class stringClass;

  private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Turned into an Error, so callers need not handle a checked exception.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
