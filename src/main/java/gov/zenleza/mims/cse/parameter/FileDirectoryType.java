package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Component;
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

/**
 *  Abstract class defining behavior of a parameter that selects a file
 * or directory. Parameter value is a string.
 *
 */
public abstract class FileDirectoryType extends StringRenderable implements
                                                                HasActiveAuxiliaryColumn,
                                                                CombinableParameterType,
                                                                IsAutoSettable,
                                                                IsFile {

    static final long serialVersionUID = 1L;

    /**
     * Shared by every file and directory parameter. Only one Browse editor is live at a time, and
     * creating a new one cancels the previous one.
     */
    protected static BrowseButtonEditor editor = null;
    /**
     * One Browse button, built on first use, renders the auxiliary cell of every row. It is only
     * painted, so sharing it between rows is harmless.
     */
    protected static JButton auxButton = null;


    /**
     * Construct an instance with the specified name and a null value.
     * @param name The name of the type.
     */
    public FileDirectoryType( String name) {
        super( name);
    }

    /**
     * @return true if this parameter is supposed to represent a directory,
     * false if it is a file.
     */
    public abstract boolean isDirectory();

    /**
     * Get a String representation of the parameter value.
     * @return the parameter value, as a String.
     */
    public String getValueAsText( ParameterValue parameterValue) {
        if ( parameterValue != null &&
             parameterValue instanceof Value) {
            // Returns the raw path with any ${...} references left in, so editing the text never
            // replaces a reference with its evaluated result.
            return ((Value) parameterValue).getUnevaluatedString();
        }
        else {
            return "";
        }
    }

    boolean doesRepresentNumber() {
        return false;
    }


    public ParameterValue createParameterFromText(String textValue)
        throws Exception {
        // A null text becomes an empty path, because Value(String) passes its argument to new
        // File(String), which throws on null.
        String value = "";
        if ( textValue != null) {
            value = textValue;
        }

        return new Value( value);
    }

    /**
     * Get the file represented by the value.
     * @param parameterValue The value to get.
     * @return the File represented by the input value.
     */
    public File getFile( ParameterValue parameterValue) {
        File file = null;
        if ( parameterValue instanceof Value) {
            Value value = (Value) parameterValue;
            file = value.get();
        }
        return file;
    }


    /**
     * Create a parameter value with the specified file.
     * @param file The file to use as a value.
     * @return the newly created parameter.
     * @throws Exception if the value is invalid.
     */
    public Value createParameter( File file)
        throws Exception {
        return new Value( file);
    }

    /**
     * Render the auxiliary column of the supplied parameter as a Browse button.
     * @param table The table this parameter is being rendered for.
     * @param o The parameter being rendered.
     * @param b True if the cell is selected.
     * @param b0 True if the cell has the focus.
     * @param i The row number being rendered.
     * @param i1 The column number being rendered.
     * @return the component to use to render this value.
     */
    public Component getAuxiliaryValueTableCellRendererComponent( Table table,
            ParameterValue o, boolean b, boolean b0, int i, int i1) {
        if ( auxButton == null) {
            auxButton = new JButton( "Browse");
        }
        return auxButton;
    }

    /**
     * The Browse button is disabled for output references; their file name comes from a matching
     * ModuleFileNameReference instead (see combine and set).
     */
    public boolean shouldEnable( ParameterReference parmRef) {
        if ( parmRef instanceof ModuleParameterReference) {
            ModuleParameterReference ref = (ModuleParameterReference) parmRef;
            return (!ref.isOutput());
        }
        return true;
    }

    /**
     * Get a Browse button editor for the auxiliary column. Any previous
     * editor has its editing canceled first.
     *
     * @param parameterType   The parameterType to get the editor for.
     * @return the editor to use for the auxiliary column.
     */
    public TableCellEditor getAuxiliaryValueTableCellEditor( ParameterType parameterType) {
        // Cancelling the previous editor makes it write its original value back to its row before
        // this new editor replaces it in the shared field.
        if ( editor != null) {
            editor.fireEditingCanceled();
        }

        editor = new BrowseButtonEditor( this, "Browse");

        return editor;
    }

     /**
     * Is this ParameterValue set to a valid value by the user?
     * @param parameterValue The ParameterValue to test.
     * @return a null String if satisfied or a message describing why the ParameterValue is not
     * satisfied. Typically checks for required values.
     */
    public String isSatisfiedBy(ParameterValue parameterValue) {
        // Any Value passes this check, including one with an empty path. Only a value of another
        // class is rejected.
        if (parameterValue instanceof Value) {
            return null;
        }
        else {
            return "Invalid type";
        }
    }

    /**
     * Applies only to output references that have a matching file name reference in the specifier.
     * The result wraps both in a CombinedFileNameAndFileType reference. Every other input returns
     * null.
     */
    public ParameterReference combine( ParameterReference base, ParameterSpecifier ps) {
        if ( base instanceof ModuleParameterReference &&
             ((ModuleParameterReference) base).isOutput()) {
            ModuleFileNameReference fileNameRef = getOutputFileInternalNameMatch( ((ModuleParameterReference) base).getInternalName(), ps);
            if (fileNameRef != null) {
                CombinedFileNameAndFileType newType =
                        new CombinedFileNameAndFileType( getName());
                newType.setDescription( base.getParameterType().getDescription());
                ModuleParameterReference newRef;

                // Keeps the MObject subclass and its object type and name, so the combined
                // reference stays the same kind as the base.
                if (base instanceof ModuleParameterReferenceToMObject) {
                    newRef = new ModuleParameterReferenceToMObject( newType,
                        null,
                        ((ModuleParameterReference) base).getIsRequired(),
                        ((ModuleParameterReference) base).getInternalName(),
                        ((ModuleParameterReference) base).isInput(),
                        ((ModuleParameterReference) base).isOutput(),
                        ((ModuleParameterReference) base).isReadOnly(),
                        ((ModuleParameterReferenceToMObject) base).getMObjectType(),
                        ((ModuleParameterReferenceToMObject) base).getMObjectName());
                } else {
                    newRef = new ModuleParameterReference( newType,
                        null,
                        ((ModuleParameterReference) base).getIsRequired(),
                        ((ModuleParameterReference) base).getInternalName(),
                        ((ModuleParameterReference) base).isInput(),
                        ((ModuleParameterReference) base).isOutput(),
                        ((ModuleParameterReference) base).isReadOnly());

                }
                // These two fields are copied directly because the constructors above do not take
                // them.
                newRef.isRequiredFormula = ((ModuleParameterReference) base).getIsRequiredFormula();
                newRef.parameterSpecifier = base.parameterSpecifier;
                try {
                    // If this call throws CloneNotSupportedException, newRef is still returned,
                    // just without the combined value.
                    newRef.setParameterValue( new CombinedFileNameAndFileType.Value( fileNameRef, (ModuleParameterReference) base), false);
                } catch (CloneNotSupportedException ex) {
                }
                return newRef;
            }
        }
        return null;
    }

    /** get the ModuleParameterReference in this specifier that has a output file name
     * that matches this reference
     */
    public ModuleFileNameReference getOutputFileInternalNameMatch(String internalName, ParameterSpecifier ps) {
        // Returns the first reference whose output file internal name equals the given name. A
        // null internalName never matches.
        List parms = ps.getParameterReferences();
        for (int i=0; i<parms.size(); i++) {
            ParameterReference ref = (ParameterReference)parms.get(i);
            if (ref instanceof ModuleFileNameReference &&
                ((ModuleFileNameReference)ref).getOutputFileInternalName().equals( internalName)) {
                return (ModuleFileNameReference)ref;
            }
        }
        return null;
    }

    /**
     * An output reference is ready only once a matching file name reference exists and needs no
     * further action. Every other reference is always ready.
     */
    public boolean isReady( ParameterReference ref) {
        if ( ref instanceof ModuleParameterReference &&
             ((ModuleParameterReference) ref).isOutput()) {
            ModuleFileNameReference fileRef = getOutputFileInternalNameMatch( ((ModuleParameterReference) ref).getInternalName(), ref.getParameterSpecifier());
            return (fileRef != null && !fileRef.isActionRequired());
        }
        return true;
    }

    public void set( ParameterReference ref)
                throws Exception {
        if ( ref instanceof ModuleParameterReference &&
             ((ModuleParameterReference) ref).isOutput()) {
            // Copies the file name reference's value into this output reference. getValue()
            // expands ${...}, so the evaluated path is stored, not the raw text.
            ModuleFileNameReference fileRef = getOutputFileInternalNameMatch( ((ModuleParameterReference) ref).getInternalName(), ref.getParameterSpecifier());
            if ( fileRef != null &&
                 fileRef.getParameterValue() != null) {
                String value = ((Value) fileRef.getParameterValue()).getValue();
                ParameterType type = ref.getParameterType();
                ref.setParameterValue( ((FileDirectoryType) type).createParameterFromText( value), false);
            } else if ( fileRef != null && fileRef.isInput() && fileRef.isRequired()) {
                throw new Exception("Required output Filename not found for " + ref.getParameterType().getName());
            }
        }
    }

    /**
     * When setVal is false, only the output check applies. When it is true, a matching file name
     * reference and an extensible specifier are also required.
     */
    public boolean canEditAdditionalInfo( ParameterReference base, boolean setVal) {
        boolean ret = base instanceof ModuleParameterReference &&
                        ((ModuleParameterReference) base).isOutput();
        if (ret && setVal) {
            ret = (getOutputFileInternalNameMatch( ((ModuleParameterReference) base).getInternalName(), base.getParameterSpecifier()) != null &&
                   (base.getParameterSpecifier() instanceof ExtensibleParameterSpecifier));
        }
        return ret;
    }


    public void editAdditionalInfo(ParameterReference origParmRef) {
        if ( origParmRef instanceof ModuleParameterReference ) {
            ModuleFileNameReference fileRef = getOutputFileInternalNameMatch( ((ModuleParameterReference) origParmRef).getInternalName(), origParmRef.getParameterSpecifier());
            // add a new file name reference if needed
            if (fileRef == null && (origParmRef.getParameterSpecifier() instanceof ExtensibleParameterSpecifier)) {
                String header =  "Add FileName Parameter";
                String question = "Do you want to add a corresponding FileName Parameter?";
                int result = DefaultUserInteractor.get().selectOption( header,
                                 question, UserInteractor.YES_NO, UserInteractor.YES);
                if (result == UserInteractor.YES) { // yes
                    // create the filename parameter Reference
                    ArrayList refs = new ArrayList();
                    String newFileName = ParameterUtils.enterSpecName(
                        "FileName Parameter",
                        origParmRef.getParameterSpecifier().getParameterReferences(),
                        refs);

                    if (newFileName != null) {
                        // get FileName parameter
                        FileNameType parmType = new FileNameType( newFileName);
                        // The new reference is an input (input true, output false, read-only
                        // false). Its last argument is this output's internal name, which is what
                        // getOutputFileInternalNameMatch later looks for. Its internal name is the
                        // chosen name upper-cased with special characters removed.
                        fileRef = new ModuleFileNameReference( parmType,
                                                    null,
                                                    ((ModuleParameterReference) origParmRef).getIsRequired(),
                                                    ParameterUtils.removeSpecialChars( newFileName.toUpperCase()),
                                                    true,
                                                    false,
                                                    false,
                                                    ((ModuleParameterReference) origParmRef).getInternalName());
                        refs.add( fileRef);
                        ParameterSpecifierUtils.AddParameterReferencesCmd cmd = new ParameterSpecifierUtils.AddParameterReferencesCmd( (ExtensibleParameterSpecifier) origParmRef.getParameterSpecifier(), refs);
                        try {
                            // If the add command fails, fileRef still points at the new reference,
                            // so the prompt below still runs on it.
                            new CommandProcessor().execute( cmd);
                        } catch (Exception ex) {
                            DefaultUserInteractor.get().notifyOfException( "Failure Adding Parameter Value", ex, UserInteractor.ERROR);
                        }
                    }
                }
            }
            if ( fileRef != null ) {
                try {
                    ParameterValue parameterValue = fileRef.getParameterValue();
                    ParameterType parameterType = fileRef.getParameterType();

                    String value = null;
                    if (parameterValue != null ) {
                        value = ( (FileDirectoryType) parameterType).getValueAsText( parameterValue);
                    }

                    // value stays null when no value is set yet, so the prompt starts empty.
                    String newValueText = DefaultUserInteractor.get()
                                          .getString("Output Filename", "File Name:", value);
                    // A null answer or unchanged text leaves the existing value alone.
                    if (newValueText != null && !newValueText.equals( value)) {
                        ParameterValue newValue = ((FileDirectoryType)parameterType).createParameterFromText( newValueText);
                        fileRef.setParameterValue( newValue, false);
                    }
                } catch (Exception ex) {
                    DefaultUserInteractor.get().notifyOfException( "Failure While setting filename parameter value", ex, UserInteractor.ERROR);
                }
            }
       }
    }

    /**
     * File or directory parameter value representation.
     */
    public static class Value extends AbstractParameterValue implements EvaluatableString {
        static final long serialVersionUID = 1L;

        /**
         * file and path describe the same value. path is kept as given, so ${...} references
         * survive, and file is the unexpanded File form.
         */
        protected File file;
        String path;

        /**
         * Construct an instance with the specified string value.
         * @param p The value of the parameter.
         */
        public Value( String p) {
            path = p;
            file = new File(p);
        }

        /**
         * Construct an instance with the specified file value.
         * @param f The value of the parameter.
         */
        public Value( File f) {
            file = f;
            path = f.toString();
        }

        /**
         * Falls back to the File built from the unevaluated path when evaluation fails, so this
         * never throws EvaluationException.
         */
        public File get() {
            try {
                return new File(getValue());
            }
            catch (EvaluationException ex) {
                return file;
            }
        }

       /**
         * @return The value of the parameter. If the path contains
         * references to other parameters, these will be evaluated using the
         * ParameterEvaluator that is referred to by the ParameterSpecifier.
         *
         * @throws EvaluationException if the path cannot be evaluated, either
         * because it contains references to parameters and a suitable ParameterEvaluator
         * could not be obtained, or because the ParameterEvaluator itself
         * threw an exception.
         */
        public String getValue() throws EvaluationException {
            String unevaluatedText = getUnevaluatedString();
            if (unevaluatedText != null) {
                String searchString = "${";
                // Evaluation happens only when the text contains "${". For example,
                // "${DIR}/out.txt" is expanded by the specifier's evaluator, while "data/out.txt"
                // is returned unchanged.
                if (unevaluatedText.indexOf(searchString) >= 0) {
                    if (parameterReference == null) {
                        throw new EvaluationException("Cannot evaluate value [" +
                                                      unevaluatedText +
                                                      "] parameterReference not defined");
                    }
                    else if (parameterReference.getParameterSpecifier() ==
                             null) {
                        throw new EvaluationException("Cannot evaluate value [" +
                                                      unevaluatedText +
                                                      "] ParameterSpecifier not defined");
                    }
                    else {
                        ParameterEvaluator evaluator = null;
                        try {
                            evaluator = parameterReference.getParameterSpecifier().
                                        getParameterEvaluator();
                            return evaluator.getEvaluatedText(unevaluatedText);
                        }
                        catch (Exception ex) {
                            throw new EvaluationException("Cannot evaluate value [" +
                                unevaluatedText + "] " +
                                ( (ex.getMessage() != null) ? ex.getMessage() : ""));
                        }
                        finally {
                            // The evaluator is released on every path.
                            if (evaluator != null) {
                                evaluator.release();
                            }
                        }
                    }
                }
                else {
                    return unevaluatedText;
                }
            }
            else {
                return unevaluatedText;
            }
        }

        /**
         * @return The unevaluated value of the parameter. If the path contains
         * references to other parameters, these will not be evaluated..
         */
        public String getUnevaluatedString() {
            if (path != null) {
                return path;
            }
            else if (file != null) {
                path = file.toString();
                return path;
            }
            else {
                return null;
            }
        }

        /**
         * @return The value of the parameter. If the path contains
         * references to other parameters, these will be evaluated using the
         * ParameterEvaluator that is referred to by the ParameterSpecifier.
         *
         * If evaluation fails, the parameter's unevaluated value will be returned.
         *
         */
        public String getEvaluatedString() {
            // Never throws. If evaluation fails, the unevaluated text is returned.
            String evaluatedText = getUnevaluatedString();

            try {
                evaluatedText = getValue();
            }
            catch (Exception ex) {
                // Swallow it.

            }

            return evaluatedText;
        }

    }


    /**
     * Edits the auxiliary column. The chosen path is written straight into the table with
     * setParameter, and only a marker object is handed back to JTable.
     */
    public static class BrowseButtonEditor extends JButton implements TableCellEditor {
        protected Vector listeners;
        protected Value origValue;
        protected Value newValue;
        protected Table table;
        protected int row;
        protected int column;
        protected FileDirectoryType type;

        protected JFileChooser fileChooser;
        private final FileDirectoryType owner;

        public BrowseButtonEditor(FileDirectoryType owner, String label) {
            super( label);
            this.owner = owner;
            fileChooser = MIMSProperties.getFileChooser();
            addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        browse();
                    }
                }
            );

            listeners = new Vector();
            // Losing focus commits whatever newValue holds, even if no file was chosen.
            addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent evt) {
                    }

                    public void focusLost(FocusEvent evt) {
                        fireEditingStopped();
                    }
                }
            );

        }

        public Component getTableCellEditorComponent( JTable table,
                java.lang.Object value,
                boolean isSelected,
                int row,
                int column) {
            // The table must be a Table; any other JTable causes a ClassCastException here.
            this.table = (Table) table;
            this.row = row;
            this.column = column;
            this.origValue = (Value) this.table.getParameter(row);
            this.type = (FileDirectoryType) this.table.getParameterType(row);
            // Until a file is chosen, stopping the edit rewrites the original value unchanged.
            this.newValue = origValue;
            return this;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public java.lang.Object getCellEditorValue() {
            // A fixed marker is returned because the real value has already been stored in the
            // table row.
            return Auxiliary.instance;
        }

        public boolean isCellEditable(EventObject evt) {
            return true;
        }

        public boolean shouldSelectCell(EventObject evt) {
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
            table.setParameter( origValue, row);
            ChangeEvent evt = new ChangeEvent(this);
            // Listeners are notified from last to first, as JTable's own editors do.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingCanceled(evt);
            }
        }

        protected void fireEditingStopped() {
            table.setParameter( newValue, row);
            // After a commit, a later cancel restores this committed value rather than the value
            // from before the edit.
            origValue = newValue;
            ChangeEvent evt = new ChangeEvent(this);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(evt);
            }
        }

        void browse() {

            if ( origValue != null ) {
                // Preselects the current path after ${...} expansion, so the chooser opens where
                // the value points.
                String oldValue = (String) table.evalParameter( table.getParameterType( row).getName());
                if ( oldValue != null )
                    fileChooser.setSelectedFile( new File( oldValue));
            }
            // The file chooser comes from MIMSProperties, so its title and mode are set again on
            // every browse.
            if ( owner.isDirectory()){
                fileChooser.setDialogTitle( "Select a Directory");
                fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);
            } else {
                fileChooser.setDialogTitle( "Select a File");
                fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY);
            }
            if ( fileChooser.showDialog( table, "Select") == JFileChooser.APPROVE_OPTION ) {
                try {
                    // type is the row's parameter type, while owner decides whether a file or a
                    // directory is chosen.
                    newValue = type.createParameter( fileChooser.getSelectedFile());
                    fireEditingStopped();
                } catch (Exception ex) {
                    DefaultUserInteractor.get().notifyOfException( "Failure Setting File/Directory Parameter Value", ex, UserInteractor.ERROR);
                }
            } else {
                // Closing the dialog without approving reverts the row to origValue.
                cancelCellEditing();
            }
        }
    }

}
