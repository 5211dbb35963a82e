/*
 * Holds one report step that changes the column layout of a GridControl: it hides one column and
 * rebuilds the views without it (DELETE), or moves one view to a new position (MOVE). The type,
 * columnName and viewIndex fields are filled by setters or by inputFromString, and outputToString
 * writes them back out as "Key : value" lines. These fields must be set before perform runs.
 * perform works on the grid's current captions and views. resetOperation undoes any layout by
 * making every dataset column visible again, in dataset order.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.jbcl.control.DatasetColumnView;
import com.borland.jbcl.control.GridControl;
import com.borland.jbcl.view.ColumnView;

import gov.zenleza.trim.property.RootObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JOptionPane;

/**
 * Operation that adds, deletes or moves a column in the report grid.
 */
public class ColumnOrderOperation extends ReportOperation {

    /**
     * Matched without regard to case against the grid's column captions. DELETE and MOVE both
     * require it to be non-empty.
     */
    protected String columnName = null;

    /**
     * Stays at -1 until a type is supplied by the two-argument constructor, setType or
     * inputFromString. perform sends -1 to its default branch, which throws a ReportException.
     */
    protected int type = -1;

    /**
     * Target view position for MOVE, where -1 means unset and makes MOVE throw. DELETE also uses
     * this field as a running counter, so after a DELETE it holds the number of views that were
     * kept.
     */
    protected int viewIndex = -1;

    /** constant used for field type */
    public static final int ADD = 0;

    /** constant used for field type */
    public static final int DELETE = 1;

    /** constant used for field type */
    public static final int MOVE = 2;

    /**
     * Creates new ColumnOrderOperation
     */
    public ColumnOrderOperation(RootObject rootObj) {
        // Leaves type at -1, so setType or inputFromString must run before perform.
        super("ORDER", rootObj);
    }

    /**
     * Creates new ColumnOrderOperation
     */
    public ColumnOrderOperation(int inType, RootObject rootObj) {
        super("ORDER", rootObj);
        type = inType;
    }

    /**
     * For example, plural true gives "Column Order Operations".
     */
    public String getReadableClassName(boolean plural) {
        return new StringBuffer("Column Order Operation").append(
                plural ? "s" : "").toString();
    }

    public boolean hasRequirements() {
        return true;
    }

    /**
     * Returns null instead of a GUI class name. showReportOperationGUI below reports OK without
     * showing anything, so the fields must be set by code or parsed text.
     */
    public String primaryGUIClassName() {
        return null;
    }

    public int showReportOperationGUI() {
        return JOptionPane.OK_OPTION;
    }

    public void perform(DataSet dataSet, GridControl grid)
            throws DataSetException, IOException, ReportException {
        // Captions and views are treated as index-aligned: caption i belongs to view i. Both
        // searches below rely on this.
        String[] columnNames = grid.getColumnCaptions();
        ColumnView[] oldViews = grid.getColumnViews();
        dataSet.getColumns();
        switch (type) {
        case ADD:
            // behavior undefined
            break;
        case DELETE:
            if (columnName == null || columnName.length() == 0) {
                throw new ReportException(
                        "columnName cannot be empty in a DELETE operation!");
            }
            ColumnView deletedView = null;
            // find the column name (this is a brute-force search going in
            // reverse order...)
            for (int i = columnNames.length - 1; i >= 0; i--) {
                // The loop runs from the end, so if several captions match without regard to case,
                // the last one is used.
                if (columnName.equalsIgnoreCase(columnNames[i])) {
                    // get the index of the view, NOT the column
                    deletedView = grid.getColumnView(i);
                    break;
                }
            }
            int deletedColumnOrdinal = -1;
            if (deletedView != null) {
                // Ordinal of the deleted view, used as the point above which the remaining
                // ordinals are lowered by one.
                deletedColumnOrdinal = deletedView.getOrdinal();
                // we ALWAYS go by the column name to find the column!!!!
                Column c = dataSet.getColumn(columnName);
                if (c == null) {
                    throw new ReportException(
                            new StringBuffer("Could not find column '")
                                    .append(columnName).append(
                                            "' in the current set of columns.")
                                    .toString());
                }
                // Hides the column in the dataset itself, in addition to leaving it out of the
                // rebuilt grid views.
                c.setVisible(0);
                // rebuild the views without the deleted column
                viewIndex = 0;
                // One slot shorter than the caption list. It is filled with every caption that
                // does not match columnName.
                DatasetColumnView[] tempViews = new DatasetColumnView[columnNames.length - 1];
                for (int i = 0; i < columnNames.length; i++) {
                    if (!columnNames[i].equalsIgnoreCase(columnName)) {
                        // Each remaining caption is passed to getColumn as a column name, so this
                        // step relies on captions that resolve to dataset columns.
                        c = dataSet.getColumn(columnNames[i]);
                        tempViews[viewIndex] = new DatasetColumnView(c);
                        // Alignment, font and width come from the old view at the same index.
                        // Caption and name come from the dataset column.
                        tempViews[viewIndex].setAlignment(oldViews[i].getAlignment());
                        tempViews[viewIndex].setCaption(c.getCaption());
                        tempViews[viewIndex].setFont(oldViews[i].getFont());
                        tempViews[viewIndex].setName(c.getCaption());
                        tempViews[viewIndex].setWidth(oldViews[i].getWidth());
                        // shift down the ordinals that followed the deleted column
                        if (oldViews[i].getOrdinal() > deletedColumnOrdinal) {
                            // Example: old ordinals 0, 1, 2, 3 with ordinal 1 deleted. The kept
                            // views 0, 2, 3 get ordinals 0, 1, 2.
                            tempViews[viewIndex].setOrdinal(oldViews[i].getOrdinal() - 1);
                        } else {
                            tempViews[viewIndex].setOrdinal(oldViews[i].getOrdinal());
                        }
                        viewIndex++;
                    }
                }
                grid.setColumnViews(tempViews);
            } else {
                // Reached when no caption matches columnName, so nothing has been hidden or
                // rebuilt.
                throw new ReportException(
                        new StringBuffer("Could not find column '").append(
                                columnName).append(
                                "' in the current set of columns.").toString());
            }
            break;
        case MOVE:
            if (columnName == null || columnName.length() == 0) {
                throw new ReportException(
                        "columnName cannot be empty in a MOVE operation!");
            } else if (viewIndex == -1) {
                // Only the unset value -1 is rejected here. The shifts below also need viewIndex
                // to lie between 0 and the number of views minus one.
                throw new ReportException(
                        "viewIndex cannot be < 0 in a MOVE operation!");
            }
            // find the column name (this is a brute-force search going in
            // reverse order...)
            int oldViewIndex = -1;
            for (int i = columnNames.length - 1; i >= 0; i--) {
                if (columnName.equalsIgnoreCase(columnNames[i])) {
                    // get the index of the view, NOT the column
                    oldViewIndex = i;
                    break;
                }
            }
            if (oldViewIndex < 0) {
                throw new ReportException(
                        new StringBuffer("Could not find column '").append(
                                columnName).append(
                                "' in the current set of columns.").toString());
            }
            // Saved first because the shift below overwrites its slot.
            ColumnView movingView = oldViews[oldViewIndex];
            // Moving right. Example: views A B C D, moving B from 1 to 3. Entries 2..3 are copied
            // down to 1..2, giving A C D D, and slot 3 then gets B, giving A C D B.
            if (oldViewIndex < viewIndex) {
                System
                        .arraycopy(oldViews, oldViewIndex + 1, oldViews,
                                oldViewIndex, viewIndex - oldViewIndex);
            } else if (oldViewIndex > viewIndex) {
                // Moving left. Example: views A B C D, moving D from 3 to 1. Entries 1..2 are
                // copied up to 2..3, giving A B B C, and slot 1 then gets D, giving A D B C.
                // System.arraycopy copies overlapping ranges correctly.
                System
                        .arraycopy(oldViews, viewIndex, oldViews,
                                viewIndex + 1, oldViewIndex - viewIndex);
            }
            // When the old and new positions are equal, neither shift runs and the view is written
            // back into its own slot.
            oldViews[viewIndex] = movingView;
            // set the column view to the current set
            grid.setColumnViews(oldViews);
            break;
        default:
            // Also catches the unset value -1 and any number other than ADD, DELETE or MOVE.
            throw new ReportException(
                    new StringBuffer(
                            "Invalid type in ColumnOrderOperation.perform() : ")
                            .append(type).toString());
        }
    }

    /**
     * Expects a first line "Type : X". DELETE is followed by a "ColumnName : name" line, and MOVE
     * by that line and then "ViewIndex : n". A null result from parseLine is reported as a line
     * without ':'.
     */
    public void inputFromString(String str) throws ReportException {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException(
                    "String cannot be empty in ColumnOrderOperation.inputFromString()!");
        }
        String id = null;
        String parse = null;
        String[] parsed = null;
        try {
            BufferedReader reader = new BufferedReader(new StringReader(str));
            parse = reader.readLine();
            parsed = ReportOperation.parseLine(parse, ':');
            if (parsed == null) {
                throw new ReportException(new StringBuffer(
                        "Could not find ':' in line '").append(parse).append(
                        "'.").toString());
            }
            id = parsed[0];
            parse = parsed[1];
            // If the first key is not "Type", nothing is assigned and no exception is thrown.
            if (id.equalsIgnoreCase("Type")) {
                // ADD reads no further lines and leaves columnName and viewIndex as they were.
                if (parse.equalsIgnoreCase("ADD")) {
                    type = ADD;
                } else if (parse.equalsIgnoreCase("DELETE")) {
                    type = DELETE;
                    // readLine returns null once the input runs out, which is reported as the
                    // missing ColumnName line.
                    parse = reader.readLine();
                    if (parse == null) {
                        throw new ReportException(
                                "Expected to find 'ColumnName'. Found nothing instead.");
                    }
                    parsed = ReportOperation.parseLine(parse, ':');
                    if (parsed == null) {
                        throw new ReportException(new StringBuffer(
                                "Could not find ':' in line '").append(parse)
                                .append("'.").toString());
                    }
                    id = parsed[0];
                    parse = parsed[1];
                    if (!id.equalsIgnoreCase("ColumnName")) {
                        throw new ReportException(
                                new StringBuffer(
                                        "Expected to find 'ColumnName' in ColumnOrderOperation.DELETE. Found '")
                                        .append(id).append("'.").toString());
                    }
                    columnName = parse;
                } else if (parse.equalsIgnoreCase("MOVE")) {
                    type = MOVE;
                    parse = reader.readLine();
                    if (parse == null) {
                        throw new ReportException(
                                "Expected to find 'ColumnName' in ColumnOrderOperation.MOVE. Found nothing instead.");
                    }
                    parsed = ReportOperation.parseLine(parse, ':');
                    if (parsed == null) {
                        throw new ReportException(new StringBuffer(
                                "Could not find ':' in line '").append(parse)
                                .append("'.").toString());
                    }
                    id = parsed[0];
                    parse = parsed[1];
                    if (!id.equalsIgnoreCase("ColumnName")) {
                        throw new ReportException(
                                new StringBuffer(
                                        "Expected to find 'ColumnName' in ColumnOrderOperation.MOVE. Found '")
                                        .append(id).append("'.").toString());
                    }
                    columnName = parse;
                    parse = reader.readLine();
                    if (parse == null) {
                        throw new ReportException(
                                "Expected to find 'ViewIndex' in ColumnOrderOperation.MOVE. Found nothing instead.");
                    }
                    parsed = ReportOperation.parseLine(parse, ':');
                    if (parsed == null) {
                        throw new ReportException(new StringBuffer(
                                "Could not find ':' in line '").append(parse)
                                .append("'.").toString());
                    }
                    id = parsed[0];
                    parse = parsed[1];
                    if (!id.equalsIgnoreCase("ViewIndex")) {
                        throw new ReportException(
                                new StringBuffer(
                                        "Expected to find 'ViewIndex' in ColumnOrderOperation.MOVE. Found '")
                                        .append(id).append("'.").toString());
                    }
                    // A non-numeric value throws NumberFormatException, which the catch below
                    // turns into a ReportException quoting the value.
                    viewIndex = Integer.parseInt(parse);
                } else {
                    throw new ReportException(new StringBuffer(
                            "Expected to find 'Type' in ColumnOrderOperation. Found '")
                            .append(id).append("'.").toString());
                }
            }
        } catch (NumberFormatException nfe) {
            throw new ReportException(new StringBuffer(
                    "Expected to find a number. Found ").append(parse).append(
                    ".").toString());
        } catch (IOException ioe) {
            // The only source is the StringReader-backed reader used for line reading.
            throw new ReportException(ioe.getMessage());
        }
    }

    /**
     * Writes an "ORDER" header, then the Type line and its parameters, then "END_OPERATION". An
     * unset or unknown type writes only the header and the end marker.
     */
    public String outputToString() {
        StringBuffer sb = new StringBuffer();
        // id
        sb.append(new StringBuffer("ORDER").append(ENDLINE).toString());
        // ADD writes no columnName or viewIndex.
        if (type == ADD) {
            sb.append(new StringBuffer("Type : ADD").append(ENDLINE).toString());
        }
        if (type == DELETE) {
            sb.append(new StringBuffer("Type : DELETE").append(ENDLINE)
                    .toString());
            sb.append(new StringBuffer("ColumnName : ").append(columnName)
                    .append(ENDLINE).toString());
        } else if (type == MOVE) {
            sb.append(new StringBuffer("Type : MOVE").append(ENDLINE)
                    .toString());
            sb.append(new StringBuffer("ColumnName : ").append(columnName)
                    .append(ENDLINE).toString());
            sb.append(new StringBuffer("ViewIndex : ").append(viewIndex)
                    .append(ENDLINE).toString());
        }
        sb.append(new StringBuffer("END_OPERATION").append(ENDLINE).toString());
        return sb.toString();
    }

    /**
     * Returns the columnName field
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Return the type field
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the viewIndex field
     */
    public int getViewIndex() {
        return viewIndex;
    }

    /**
     * Sets the columnName field
     */
    public void setColumnName(String name) {
        this.columnName = name;
    }

    /**
     * Sets the type field
     */
    public void setType(int tp) {
        this.type = tp;
    }

    /**
     * Sets the viewIndex field
     */
    public void setViewIndex(int viewIndex) {
        // No range check is made here. perform's MOVE branch needs a value from 0 to the view
        // count minus one.
        this.viewIndex = viewIndex;
    }

    /**
     * Resets the operation on the given dataset and grid
     */
    public void resetOperation(DataSet dataSet, GridControl grid)
            throws DataSetException {
        // Builds fresh views from the dataset's columns, so the alignment, font and width that
        // DELETE copied from earlier views are not carried over. Each view's ordinal is set to its
        // position in the dataset.
        Column[] columns = dataSet.getColumns();
        DatasetColumnView[] views = new DatasetColumnView[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i].setVisible(1);
            views[i] = new DatasetColumnView(columns[i]);
            views[i].setOrdinal(i);
        }
        // set the column views back on the grid
        grid.setColumnViews(views);
    }

}
