package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.GUIObservable;

import javax.swing.table.AbstractTableModel;

/** A table model for editing of a list of parameter references in a JTable.
 * The set of shown columns is given by an array of column types.
 */
public abstract class PRDataModel extends AbstractTableModel {

    // a list of all types of columns
    public static final int ANNOTATION = 0;
	public static final int PARAMETER_SPEC = 1;
	public static final int PARAMETER = 2;
	public static final int SOURCE = 3;
	public static final int AUXILIARY = 4;
    public static final int STATUS = 5;
    public static final int MOBJECT_TYPE = 6;
    public static final int INTERNAL_NAME = 7;
    public static final int INTERNAL_OUTPUT_FILENAME = 8;
    public static final int ADDITIONAL_TYPE_INFO = 9;
    public static final int ROW_NUMBER = 10;  // Number of the row, beginning with 1
	/**
	 * One past the last column type, so valid types run 0 to LAST-1; each type indexes
	 * allColumnNames and allColumnClasses.
	 */
	public static final int LAST = 11; // one past the last column type.
	// When we add columns, we must add corresponding names
	// to columnNames, classes to allColumnClasses, and width weights
	// to columnWidthWeights

    // names of the columns
	private static final String[] allColumnNames = {
			"Annotation",
            "Parameter",
			"Value",
			"Source",
			"",
            "Status",
            "Object Type",
            "Internal Name",
            "Internal Output Filename",
            "Additional Type Info",
            "Row Number" };

	// classes of columns
	private static final Class[] allColumnClasses = {
			String.class,
			ParameterType.class,
			ParameterValue.class,
			String.class,
			Auxiliary.class,
            String.class,
            String.class,
            String.class,
            String.class,
            AdditionalInfo.class,
            String.class };

	// weights of different columns
	private static int[] columnWidthWeights = {
			5,
			25,
			15,
			10,
			10,
            10,
            8,
            10,
            10,
			5,
            5,
			5};

	protected boolean allowEditing; //set true when user is allowed to edit the table.
	protected boolean isInScenario;
	protected ParameterSpecifier baseParameterSpecifier = null;
	protected String containerName;
	protected String containerBindName;

	protected CommandProcessor processor; // for undo, redo
	/**
	 * Maps each view column index to its column type; the type, not the view index, selects the
	 * name, class, value and edit rules.
	 */
	protected int[] columnTypes; //array that contains the column types in this table

    /** A new instance of <code>PRDataModel</code>
     * @param columnTypes an array of integers, specifying the column types
     * @param allowEditing boolean, true if editable
     * @param isInScenario boolean, true if in scenario
     * @param proc CommandProcessor
     */
	protected PRDataModel(
            int[] columnTypes,
            boolean allowEditing,
            boolean isInScenario,
            CommandProcessor proc) {
		this.columnTypes = columnTypes;
		this.allowEditing = allowEditing;
		this.isInScenario = isInScenario;
		this.processor = proc;
	}

	/**
	 * Without an explicit flag, the model counts as being in a scenario.
	 */
	protected PRDataModel(int[] columnTypes, boolean allowEditing, CommandProcessor proc) {
		this(columnTypes, allowEditing, true, proc);
	}

	/** Abstract method: gets ParameterReference
     * @param row the int specifying row number
     * @return ParameterReference
     */
	public abstract ParameterReference getParameterReference(int row);

	/** Abstract method: replaces ParameterReference in a row with another one
     * @param row the int specifying the row number
     * @param newRef the replacing ParameterReference object
     */
	public abstract void replaceParameterReference(int row, ParameterReference newRef);

	/** gets the value of an object
     * @param r an int specifying the row number
     * @param c an int specifying the column number
     * @return the object at the row and the column
     */
	public synchronized Object getValueAt(int r, int c) {
		// Columns that only apply to some reference subclasses show an empty string for the
		// others.
		ParameterReference pr = getParameterReference(r);
		switch (columnTypes[c]) {
		case ANNOTATION:
            Object annotation = pr.getAnnotation();
            return (annotation == null) ? "" : annotation.toString();
		case PARAMETER_SPEC:
			return pr.getParameterType();
		case PARAMETER:
			return pr.getParameterValue();
		case SOURCE:
			GUIObservable parameterProvider = pr.getParameterProvider();
			return (parameterProvider != null) ? parameterProvider.toString() : "";
		case AUXILIARY:
			return Auxiliary.instance;
        case STATUS:
            return pr.getStatus();
        case MOBJECT_TYPE:
            if (pr instanceof ModuleParameterReferenceToMObject) {
                return ((ModuleParameterReferenceToMObject) pr).getMObjectType();
            }
            else {
                return "";
            }
        case INTERNAL_NAME:
            if (pr instanceof ModuleParameterReference) {
                return ((ModuleParameterReference) pr).getInternalName();
            }
            else {
                return "";
            }
        case INTERNAL_OUTPUT_FILENAME:
            if (pr instanceof ModuleFileNameReference) {
                return ((ModuleFileNameReference) pr).getOutputFileInternalName();
            }
            else {
                return  "";
            }
        case ROW_NUMBER:
            // Shown 1-based, so model row 0 reads "1".
            return (r+1) + "";
        case ADDITIONAL_TYPE_INFO: return AdditionalInfo.instance;
		}

		// An unknown column type falls through to here and yields null.
		Debug.assertTrue(false, "unexpected column: " + c);
		return null;
	}

	/**
	 * Share of the total width for one view column, taken from the weights of the shown column
	 * types only. With types {ANNOTATION, PARAMETER_SPEC, PARAMETER}, the weights 5, 25 and 15
	 * total 45, so column 1 gets 25/45, about 0.556. The float factor keeps this from being
	 * integer division.
	 */
	protected float getDefaultColumnWidthWeight(int column) {
		int totalWeight = 0;
		for (int i = 0; i < columnTypes.length; i++) {
			totalWeight += columnWidthWeights[columnTypes[i]];
		}

		return ((float) 1) * columnWidthWeights[columnTypes[column]] / totalWeight;
	}


    /**
     * Checks whether a cell is editable
     * @param rowIndex an int containing the row index
     * @param colIndex an int containing the column index
     * @return a boolean indicating whether the cell is editable or not.
     */
    public synchronized boolean isCellEditable(int rowIndex, int colIndex) {
        // Each check below can only turn editable from true to false, never back.
        ParameterReference pr = getParameterReference(rowIndex);
        boolean editable = allowEditing;

        // determine whether a row of parameter is editable. Check for
        // - the value
        // - ParameterType is an IsAutoSettable object
        // - the AdditionalInfo
        // .

        if (editable && isInScenario) {
            // In a scenario only the value, additional-info and auxiliary columns can be edited.
            // Since && binds tighter than ||, the HasActiveAuxiliaryColumn test applies to
            // AUXILIARY alone. Outside a scenario this column filter is skipped.
            editable = editable && ((columnTypes[colIndex] == PARAMETER)
                    || (columnTypes[colIndex] == ADDITIONAL_TYPE_INFO)
                    || (columnTypes[colIndex] == AUXILIARY)
                    && (pr.getParameterType() instanceof HasActiveAuxiliaryColumn));

            // evaluates whether the auxillary button will be enabled.
            if ((columnTypes[colIndex] == AUXILIARY) &&
                (pr.getParameterType() instanceof HasActiveAuxiliaryColumn)) {
                editable = editable && ((HasActiveAuxiliaryColumn) pr.getParameterType()).shouldEnable(pr);
            }
		}

        if (editable && columnTypes[colIndex] == ADDITIONAL_TYPE_INFO) {
            // Additional info is editable only for IsAutoSettable types, and only if the type
            // allows it in the current scenario mode.
            editable = (pr.getParameterType() instanceof IsAutoSettable)
                    && ((IsAutoSettable) pr.getParameterType()).canEditAdditionalInfo(pr, this.isInScenario);
        }

        if (editable && columnTypes[colIndex] != PARAMETER
                && columnTypes[colIndex] != AUXILIARY
                && columnTypes[colIndex] != ADDITIONAL_TYPE_INFO) {

            // Columns that rebuild the whole reference are locked while anything depends on it or
            // it points to another reference; setValueAt refuses the same cases.
            editable = (pr != null) && pr.getDependents().isEmpty() &&
                   ! pr.isParameterAReference();
        }

        if (editable && pr instanceof ModuleParameterReference) {
            editable = ! ((ModuleParameterReference)pr).isReadOnly();
        }

        if (editable && pr.isParameterAReference()) {
            // Follows the provider chain to its final provider; a read-only module reference at
            // the end locks this row too.
            ParameterReference provider = pr.getProvidersReference();
            while (provider.isParameterAReference()) {
                provider = provider.getProvidersReference();
            }
            if (provider instanceof ModuleParameterReference) {
                editable = ! ((ModuleParameterReference)provider).isReadOnly();
            }
        }

        if (editable && (columnTypes[colIndex] == PARAMETER || columnTypes[colIndex] == AUXILIARY)
             && pr instanceof ModuleParameterReference) {
            // The value and auxiliary columns of an output parameter cannot be edited.
            editable = !((ModuleParameterReference)pr).isOutput();
        }

        // Always allow editing unless the parameter value is a number
        // that refuses editing.
        if (editable && columnTypes[colIndex] == PARAMETER) {
            if (pr.getParameterValue() != null && pr.getParameterValue() instanceof DoubleValue) {
                editable = ((DoubleValue) pr.getParameterValue()).canEditValue();
            }
        }
        // Row numbers are derived from position and are never editable.
        editable = editable && (columnTypes[colIndex] != ROW_NUMBER);
        if (editable && columnTypes[colIndex] == MOBJECT_TYPE) {
            editable = !(pr.getParameterType() instanceof NotConnectable);
        }

		 return editable;
	}

	public int getColumnCount() {
		return columnTypes.length;
	}

	public String getColumnName(int i) {
		return allColumnNames[columnTypes[i]];
	}

	public Class getColumnClass(int i) {
		return allColumnClasses[columnTypes[i]];
	}

	public synchronized void setValueAt(
                Object value,
                int row,
                int col) {

		// Value edits go through the command processor so they can be undone. A null value clears
		// the parameter.
		if (columnTypes[col] == PARAMETER) {
            ParameterReference pr = getParameterReference(row);
            if (pr == null) return;
            Command cmd;
            if (value == null) {
                cmd = new ParameterReference.ClearParameterCmd(pr);
            } else {
                cmd = new ParameterReference.SetParameterCmd(pr, (ParameterValue)value, false);
            }
            // Wrapped so the row is repainted after execute, undo and redo.
            RowChangeCmd rcc = new RowChangeCmd(this, cmd, row);
            processor.executeAndHandleException(rcc);
            return;
        } else if (columnTypes[col] == ADDITIONAL_TYPE_INFO) {
		    // Additional-info and auxiliary edits are ignored here.
		    return;
        } else if (columnTypes[col] == AUXILIARY) { // do nothing
			return;
		}

		// Every other column is changed by building a new reference with that one field replaced
		// and swapping it in as a single undoable step.
		ParameterReference oldRef = getParameterReference(row);

		if (oldRef == null || !(oldRef.getDependents().isEmpty()) || oldRef.isParameterAReference()) {
			if (oldRef != null) {
				DefaultUserInteractor.get().notify("Message",
						"Parameter Value ["
				        + oldRef.getParameterType().getName()
						+ "] is currently connected and cannot be modified.",
						UserInteractor.NOTE);
			} else {
				DefaultUserInteractor.get().notify("Error",
						"Parameter Value is null and cannot be modified.",
						UserInteractor.NOTE);
			}
			return;
		}

        ParameterReference newRef = createNewParameterReference(oldRef, columnTypes[col], value);

		ReplaceParameterReferenceCmd rprc = new ReplaceParameterReferenceCmd(this, row, newRef);
		processor.executeAndHandleException(rprc);
	}


	/**
	 * Runs another command and fires a row update after each execute, undo and redo. Undo support
	 * comes from the wrapped command.
	 */
	public static class RowChangeCmd extends Command {

		private Command cmd;
		private int row;
		PRDataModel model;
		public RowChangeCmd(PRDataModel model, Command cmd, int row) {
			super(cmd.getDescription());
			this.cmd = cmd;
			this.row = row;
			this.model = model;
		}

		public void execute() throws Exception {
			cmd.execute();
			noteExecuted();
			model.fireTableRowsUpdated(row, row);
		}

		public void undo() throws Exception {
			cmd.undo();
			noteUndone();
			model.fireTableRowsUpdated(row, row);
		}

        public boolean canUndo() {
            return cmd.canUndo();
        }

		public void redo() throws Exception {
			cmd.redo();
			noteExecuted();
			model.fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Swaps a row's reference for another one; undo puts back the reference that was there at
	 * execute time.
	 */
	public class ReplaceParameterReferenceCmd extends Command {

		private PRDataModel model;
		private int row;
		private ParameterReference newRef, oldRef;

		public ReplaceParameterReferenceCmd(PRDataModel model, int row, ParameterReference newRef) {
			super("Change ParameterReference");
			this.model = model;
			this.row = row;
			this.newRef = newRef;
		}

		public void execute() throws Exception {
			// Captured on every execute, so a redo captures the reference current at that moment.
			oldRef = getParameterReference(row);
			replaceParameterReference(row, newRef);
			noteExecuted();
			model.fireTableRowsUpdated(row, row);
		}

		public void undo() throws Exception {
			replaceParameterReference(row, oldRef);
			noteUndone();
			model.fireTableRowsUpdated(row, row);
		}

        public boolean canUndo() {
            return true;
        }

		public void redo() throws Exception {
			execute();
		}
	}

	public int[] getColumnTypes() {
		// Returns the model's own array, not a copy; changing it changes the model's columns.
		return columnTypes;

	}

    public boolean getIsInScenario() {
        return isInScenario;
    }

    public void revalidate() {}

    public String getContainerName() {
		return containerName;
	}
	public void setContainerName(String cm) {
		containerName = cm;
	}

	public void setContainerName(String cm, String cn) {
		containerName = cm;
		containerBindName = cn;
	}

	public String getContainerBindName () {
		return containerBindName;
	}

	public void setContainerBindName( String cn) {
		containerBindName = cn;
	}

	public ParameterSpecifier getBaseParameterSpecifier() {
		return baseParameterSpecifier;
	}

	public void setBaseParameterSpecifier(ParameterSpecifier ps) {
		baseParameterSpecifier = ps;
	}

    /** Creates an parameter reference that will replace an old one
     * @param  pr ParameterReference
     * @param  column an int specifying the column number
     * @param  newval an object which includes the new value
     * @return the new ParameterReference
     */
    public ParameterReference createNewParameterReference(ParameterReference pr, int column, Object newval) {
        // For a combined file name and file type, the reference rebuilt is the file reference held
        // inside the value, not the outer one.
        if (pr.getParameterType() instanceof CombinedFileNameAndFileType) {
            pr = ((CombinedFileNameAndFileType.Value) pr.getParameterValue()).getFileReference();
        }

        ParameterType pt = pr.getParameterType();
        ParameterValue pv = pr.getParameterValue();
        Object annotation = pr.getAnnotation();
		boolean isRequired = false;
        boolean isInput =  false;
        boolean isOutput = false;
        boolean isReadOnly = false;
        boolean ignoreLinkNameCheck = false;
		String internalName = "";
        String mObjName = "";
        String mObjType = "";
        String outputFileName = "";

        // Start from the old reference's fields so that only the edited column changes.
        if (pr instanceof ModuleParameterReference) {
            isRequired = ((ModuleParameterReference)pr).isRequired;
            isInput = ((ModuleParameterReference)pr).isInput();
            isOutput = ((ModuleParameterReference)pr).isOutput();
            isReadOnly = ((ModuleParameterReference)pr).isReadOnly();
            internalName = ((ModuleParameterReference)pr).getInternalName();
            ignoreLinkNameCheck = ((ModuleParameterReference)pr).ignoreLinkNameCheck();
        }
        if (pr instanceof ModuleParameterReferenceToMObject) {
            mObjName = ((ModuleParameterReferenceToMObject)pr).getMObjectName();
            mObjType = ((ModuleParameterReferenceToMObject)pr).getMObjectType();
        }
        if (pr instanceof ModuleFileNameReference) {
            outputFileName = ((ModuleFileNameReference)pr).getOutputFileInternalName();
        }

        switch (column) {
        case PRDataModel.ANNOTATION:
            annotation = newval; break;
        case PRDataModel.MOBJECT_TYPE:
            mObjType = (String)newval; break;
        case PRDataModel.INTERNAL_NAME:
            internalName = (String)newval; break;
        case PRDataModel.INTERNAL_OUTPUT_FILENAME:
            outputFileName = (String)newval; break;
        case PRDataModel.STATUS:
            // All five flags are recomputed from the text, case-insensitively, so a keyword left
            // out clears its flag. For example, "Required In" gives required and input, not
            // output, not locked, and the link name check stays on.
            String v = (String)newval;
            isRequired = v.toLowerCase().indexOf("required") >= 0;
            isInput = v.toLowerCase().indexOf("in") >= 0;
            isOutput = v.toLowerCase().indexOf("out") >= 0;
            isReadOnly = v.toLowerCase().indexOf("lock") >= 0;
            ignoreLinkNameCheck = v.toLowerCase().indexOf("*") >= 0;
            break;
        }

        ParameterReference newRef = ParameterUtils.createParameterReference(
                    pr,
                    pt,
                    annotation,
                    isRequired,
                    internalName,
                    isInput,
                    isOutput,
                    isReadOnly,
                    mObjType,
                    mObjName, outputFileName);
        // A "*" in the status turns the link name check off.
        if (newRef instanceof ModuleParameterReference) {
            ((ModuleParameterReference) newRef).setLinkNameCheck(ignoreLinkNameCheck == false);
        }

        // The old value is set on the new reference after it is created, as a local value.
        if (pv != null) {
            try {
                newRef.setLocalParameterValue(pv, false);
            } catch (CloneNotSupportedException e) {}
        }
        return newRef;
    }
}
