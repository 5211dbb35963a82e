/*
 * Provides a parameter type whose value pairs a file-name reference with a file reference. The
 * value column shows the file reference's text, and the auxiliary column shows the file name as a
 * button. Clicking that button goes through BrowseButtonEditor, which opens the shared file
 * chooser and writes the chosen file into the file-name reference; editAdditionalInfo offers the
 * same change through a typed prompt. The set method later copies the file-name value into the
 * file reference, and isReady reports whether the name is in place for that. All instances share
 * one file chooser and one active editor, so handing out a new editor cancels the previous one.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class wraps a FileTypeParameter but hides the browsing and editing of the File name.
 * In this composite parameter type the user can change the name of the output file using the auxiliary column.
 */
public class CombinedFileNameAndFileType
        extends AbstractParameterType
        implements CompositeParameterType, HasActiveAuxiliaryColumn, HasToolTip, IsFile, IsAutoSettable {

    /**
     * One button per type instance, reused for every row's auxiliary cell: its text is overwritten
     * before each render and again by the editor when editing stops or is cancelled, so it only
     * holds the last name set.
     */
    protected JButton rendererButton = new JButton("Undefined");
    /**
     * Last editor handed out by any instance; it is static so that a new edit can cancel the
     * previous one and roll back its value.
     */
    protected static BrowseButtonEditor editor = null;

    // Single file chooser shared amongst instances of this class.
  protected static JFileChooser fileChooser = MIMSProperties.getFileChooser();
    public CombinedFileNameAndFileType(String thisTypeName) {
        super(thisTypeName);
    }

    /**
     * This type can not be edited so just show its description.
     * @param parent Parent window
     * @param forProject Unused
     * @param processor Command processor
     */
    public void edit(Window parent, boolean forProject, CommandProcessor processor) {
      // Opens a view-only editor titled "View <name>" that shows the description; forProject plays
      // no part.
      SimpleTypeEditor.apply(parent, null, null, false,
          new SimpleTypeEditor.DescriptionActionListener(this, processor),
          "View " + getName(), false, this);
    }

    public String getLibraryCategory() { return "Combined File Name And File Parameter Type"; }

    /**
     * Returns null to accept any Value of this type, and an error message for anything else,
     * including null.
     */
    public String isSatisfiedBy(ParameterValue toTest) {
      if(toTest instanceof Value) return null;
      return "Invalid type";
    }

    public void accept(ParameterTypeVisitor visitor, ParameterValue pv) {
        visitor.dispatch(this, (Value)pv);
    }

    /**
     * Enables the row only once the reference holds a value.
     */
    public boolean shouldEnable(ParameterReference pr) {
        ParameterValue value = pr.getParameterValue();
        return value != null;
    }
    /**
     * Returns a fresh two-element list built by Value.get, with the file-name reference first and
     * the file reference second.
     */
    public List getParameterSet(ParameterValue pv) {
      return ((Value) pv).get();
    }

    public Component getValueTableCellRendererComponent(
            JTable table, ParameterValue value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Value compositeValue = (Value) value;

        // The value column shows the file reference's unevaluated text, so an unset file reference
        // renders as an empty cell rather than "undefined".
        FileDirectoryType.Value fileDirectoryValue = (FileDirectoryType.Value) compositeValue.getFileReference().getParameterValue();
        String stringValue;
        if (fileDirectoryValue == null) {
            stringValue = "";
        } else {
            stringValue = fileDirectoryValue.getUnevaluatedString();
        }

        // Delegates to the table's plain String renderer so this cell looks like any other text
        // cell.
        TableCellRenderer renderer =
                table.getDefaultRenderer(String.class);

        Component rendererComponent =
                renderer.getTableCellRendererComponent(table,
                        stringValue,
                        isSelected,
                        hasFocus,
                        row,
                        column);

        return rendererComponent;

    }

    /**
     * No editor for the value column; the file is changed only through the auxiliary column.
     */
    public TableCellEditor getValueTableCellEditor(ParameterType pt) {
      return null;
    }

    /**
     * Returns the name of the output file.
     *
     * @param table Table
     * @param value Value to render
     * @param isSelected Is selected?
     * @param hasFocus Has Focus?
     * @param row row
     * @param column column
     * @return Returns the name of the output file.
     */
    public Component getAuxiliaryValueTableCellRendererComponent(
            Table table, ParameterValue value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // A null value shows "undefined"; otherwise the caption is the file-name reference's
        // unevaluated text, which getValueName also reports as "undefined" when that reference or
        // its value is missing.
        if (value != null) {
            rendererButton.setText(((Value) value).getValueName());
        } else {
            rendererButton.setText("undefined");
        }
        return rendererButton;
    }

    /**
     * Return an editor component that allows the user to set the
     * output file.
     *
     * @param pt type
     * @return an editor component that allows the user to set the  output file.
     */
    public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType pt) {
        // Cancelling the previous editor writes its baseline value back into its file-name
        // reference and resets its owner's button text before it is replaced.
        if (editor != null) {
            editor.fireEditingCanceled();
        }
        // The new editor starts with whatever caption the renderer button last showed.
        editor = new BrowseButtonEditor(this, rendererButton.getText());
        return editor;
    }

    /**
     * Returns tool tip text.
     * @return tool tip text
     */
    public String getToolTipText() {
        return "A Combined file name and output file.";
    }

    /**
     * If the parameter value is defined then the file it represents is returned.
     * @param pv P value
     * @return If the parameter value is defined then the file it represents is returned.
     */
    public File getFile(ParameterValue pv) {
        // Returns null unless pv is a Value whose file reference holds a value; the file is then
        // obtained through the IsFile interface on that reference.
        File file = null;
        if (pv instanceof Value) {
            ParameterReference fileRef = ((Value) pv).getFileReference();
            ParameterValue fileRefValue = fileRef.getParameterValue();
            if (fileRefValue != null) {
                file = ((IsFile) fileRef).getFile(fileRefValue);
            }
        }
        return file;
    }

    /**
     * Gets parameter's file typ.
     * @param pv P value
     * @return Gets parameter's file typ.
     */
    public String getFileType(ParameterValue pv) {
        // Stays null unless the file reference's type is a TypedFileType, in which case that
        // type's declared type string is returned.
        String fileType = null;
        if (pv instanceof Value) {
            ParameterReference fileRef = ((Value) pv).getFileReference();
            ParameterType fileRefType = fileRef.getParameterType();
            if (fileRefType instanceof TypedFileType) {
                fileType = ((TypedFileType) fileRef.getParameterType()).getType();
            }
        }
        return fileType;
    }

    /**
     * Is reference ready?
     * @param ref Reference
     * @return Is reference ready?
     */
    public boolean isReady(ParameterReference ref) {
        boolean ready = false;

        ParameterType type = ref.getParameterType();

        // Ready needs this type and a value; the file-name reference must then hold a value and
        // report no required action.
        ready = type instanceof CombinedFileNameAndFileType && ref.getParameterValue() != null;

        if (ready) {
            ParameterValue value = ref.getParameterValue();
            ParameterReference fileRef = ((Value) value).getFileReference();
            ModuleFileNameReference fileNameRef = ((Value) value).getFileNameReference();
            ready = fileNameRef != null && fileNameRef.getParameterValue() != null && !fileNameRef.isActionRequired();
        }

        return ready;

    }

    /**
     * Copies the file-name reference's value into the file reference. It throws when the reference
     * is not of this type or has no value, or when either inner reference or the name value is
     * missing.
     */
    public void set(ParameterReference ref) throws Exception {
        ParameterType type = ref.getParameterType();
        if (type instanceof CombinedFileNameAndFileType && ref.getParameterValue() != null) {
            ParameterValue value = ref.getParameterValue();
            ParameterReference fileRef = ((Value) value).getFileReference();
            ModuleFileNameReference fileNameRef = ((Value) value).getFileNameReference();
            if (fileRef != null && fileNameRef != null && fileNameRef.getParameterValue() != null) {
                // The name chosen in the auxiliary column becomes the file reference's value here.
                fileRef.setParameterValue(fileNameRef.getParameterValue(), false);
            } else {
                throw (new Exception("Output File InternalName match not found"));
            }
        } else {
            throw (new Exception("Parameter Reference " + ref.getParameterType().getName() + " is not a ModuleFileNameReference"));
        }
    }

    /**
     * Allows editing only for an output file reference; with requireExtensible, the file-name
     * reference must also come from an ExtensibleParameterSpecifier.
     */
    public boolean canEditAdditionalInfo(ParameterReference ref, boolean requireExtensible) {

        ParameterType type = ref.getParameterType();
        boolean canEdit = (type instanceof CombinedFileNameAndFileType) && ref.getParameterValue() != null;
        if (canEdit) {
            ParameterValue value = ref.getParameterValue();
            ModuleParameterReference fileRef = ((Value) value).getFileReference();
            // The instanceof test also rejects a null file reference before isOutput is called.
            canEdit = (fileRef instanceof ModuleParameterReference) && fileRef.isOutput();
            if (canEdit && requireExtensible) {
                ModuleFileNameReference fileNameRef = ((Value) value).getFileNameReference();
                canEdit = fileNameRef != null && fileNameRef.getParameterSpecifier() instanceof ExtensibleParameterSpecifier;
            }
        }
        return canEdit;
    }

    /**
     * Prompts for a new file name seeded with the current text and stores it only when the answer
     * is non-null and differs from that text; parse or store failures are reported to the user
     * instead of thrown.
     */
    public void editAdditionalInfo(ParameterReference ref) {
        ParameterType type = ref.getParameterType();
        if (type instanceof CombinedFileNameAndFileType && ref.getParameterValue() != null) {

            ParameterValue value = ref.getParameterValue();

            ModuleFileNameReference fileNameRef = ((Value) value).getFileNameReference();
            if (fileNameRef != null) {
                try {
                    ParameterValue fileNameValue = fileNameRef.getParameterValue();

                    String initialName = null;

                    if (fileNameValue != null) {
                        // Stays null when no name is set yet, so any non-null answer counts as a
                        // change.
                        initialName = ((FileDirectoryType) fileNameRef.getParameterType()).getValueAsText(fileNameValue);
                    }

                    String newName = DefaultUserInteractor.get().getString("Output Filename",
                            "File Name:", initialName);

                    if (newName != null && !newName.equals(initialName)) {
                        fileNameRef.setParameterValue(((FileDirectoryType) fileNameRef.getParameterType()).createParameterFromText(newName), false);
                    }

                } catch (Exception e) {
                    DefaultUserInteractor.get().notifyOfException("Failure While setting filename parameter value", e,
                            UserInteractor.ERROR);
                }
            }
        }

    }


    /**
     * Button cell editor for the auxiliary column. The table calls getTableCellEditorComponent
     * first, which captures the row's file-name reference and its current value; a click then runs
     * browse, and losing focus commits. Stopping makes the pending value the new baseline, while
     * cancelling writes the baseline back, so a rollback only undoes changes made since the last
     * stop.
     */
    public static class BrowseButtonEditor extends JButton implements TableCellEditor {

        protected Vector listeners;
        protected ModuleFileNameReference fileNameRef;
        /**
         * Baseline restored on cancel; it is replaced by newValue each time editing stops.
         */
        protected FileDirectoryType.Value origValue;
        /**
         * Pending value; it equals origValue until a file is chosen in browse.
         */
        protected FileDirectoryType.Value newValue;
        protected Table table;
        protected int row;
        protected int column;

        /**
         * Creates a button that lets the user browse for the file.
         * @param text Caption
         */
        public BrowseButtonEditor(CombinedFileNameAndFileType CombinedFileNameAndFileType, String text) {
            super(text);
            this.owner = CombinedFileNameAndFileType;
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    browse();
                }
            });
            listeners = new Vector();

            // Leaving the button commits the pending value, which is unchanged unless browse
            // picked a file.
            addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    fireEditingStopped();
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            this.table = (Table) table;
            this.row = row;
            this.column = column;
            // The row's Value is read from the table; the value argument is not used.
            Value param = (Value) this.table.getParameter(row);
            fileNameRef = param.getFileNameReference();
            origValue = (FileDirectoryType.Value) fileNameRef.getParameterValue();
            // Because the pending value and the baseline start equal, a stop without browsing
            // leaves the reference as it was.
            newValue = origValue;
            return this;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        /**
         * Besides returning the Auxiliary marker, this writes the pending value into the file-name
         * reference and updates the button caption; store failures are only printed.
         */
        public Object getCellEditorValue() {
            owner.rendererButton.setText(newValue != null ? newValue.get().getName() : "undefined");

            try {
                fileNameRef.setParameterValue(newValue, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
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

        public void addCellEditorListener(CellEditorListener l) {
            listeners.addElement(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.removeElement(l);
        }

        protected void fireEditingCanceled() {
            try {
                fileNameRef.setParameterValue(origValue, false);
            } catch (Exception e) {
                // No action being taken.
            }
            owner.rendererButton.setText(origValue != null ? origValue.get().getName() : "undefined");
            ChangeEvent ce = new ChangeEvent(this);
            // Iterating from the end lets a listener remove itself during notification without
            // another listener being skipped.
            for (int i = listeners.size() - 1; i >= 0; --i) {
                ((CellEditorListener) listeners.elementAt(i)).editingCanceled(ce);
            }
        }

        protected void fireEditingStopped() {
            // The baseline advances first, so a later cancel restores this committed value rather
            // than the one from before editing.
            origValue = newValue;
            try {
                fileNameRef.setParameterValue(newValue, false);
            } catch (Exception e) {
                // No action being taken.
            }

            owner.rendererButton.setText(newValue != null ? newValue.get().getName() : "undefined");
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = listeners.size() - 1; i >= 0; --i) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
            }
        }

        /**
         * Invokes the file chooser.
         */
        void browse() {
            // The chooser is preselected only when a name was already set, using the table's
            // evaluation of the parameter named after the file-name reference's type.
            if (origValue != null) {
                String filename = (String) this.table.evalParameter(fileNameRef.getParameterType().getName());
                if (filename != null) {
                    fileChooser.setSelectedFile(new File(filename));
                }
            }
            // The chooser is shared across all instances, so its title and selection mode are
            // reset on every use.
            fileChooser.setDialogTitle("Select a File");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int result = fileChooser.showDialog(table, "Select");
            if (result == JFileChooser.APPROVE_OPTION) {
                try {
                    // Choosing a file commits at once; dismissing the dialog cancels and restores
                    // the baseline.
                    newValue = new FileDirectoryType.Value(fileChooser.getSelectedFile());
                    fireEditingStopped();
                } catch (Exception e) {
                    DefaultUserInteractor.get().notifyOfException(
                            "Failure Setting File/Directory Parameter Value", e,
                            UserInteractor.ERROR);
                }
            } else {
                cancelCellEditing();
            }
        }

        /**
         * Type instance whose renderer button this editor updates.
         */
        private final CombinedFileNameAndFileType owner;

    }

    /**
     * Holds the file-name reference and the file reference that set later links. Both constructors
     * and get use the same order, so the list from get can rebuild an equal Value.
     */
    public static class Value extends AbstractParameterValue {
        protected ModuleFileNameReference fileNameRef;
        protected ModuleParameterReference fileRef;

        static final long serialVersionUID = 1L;

        public Value(ModuleFileNameReference fileNameRef, ModuleParameterReference fileRef) {
            this.fileNameRef = fileNameRef;
            this.fileRef = fileRef;
        }

        /**
         * Needs exactly two elements, file-name reference first and file reference second. Any
         * other size leaves both fields null, and a failed cast stops at that element, leaving any
         * later field null.
         */
        public Value(List initList) {
        fileNameRef = null;
        fileRef = null;
        if(initList.size() == 2) {
          try {
            fileNameRef = (ModuleFileNameReference) initList.get(0);
            fileRef = (ModuleParameterReference) initList.get(1);
          } catch(Exception e) {
            // Handling error by leaving parameters null;
          }
          }
        }

      public List get() {
        List values = new ArrayList(2);
        values.add(this.fileNameRef);
        values.add(this.fileRef);
        return values;
      }

        public ModuleFileNameReference getFileNameReference() { return fileNameRef; }
        public ModuleParameterReference getFileReference() { return fileRef; }

        /**
         * Returns "undefined" when the file-name reference or its value is missing; otherwise it
         * returns that value's unevaluated text, as shown on the auxiliary button.
         */
        public String getValueName() {
            String valueName;
            if (fileNameRef == null || fileNameRef.getParameterValue() == null) {
                valueName = "undefined";
            } else {
                valueName = ((FileDirectoryType.Value) fileNameRef.getParameterValue()).getUnevaluatedString();
            }
            return valueName;
        }

    }
}
