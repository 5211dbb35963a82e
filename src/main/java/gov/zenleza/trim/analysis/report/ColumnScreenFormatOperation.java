/*
 * Holds one grid column's screen formatting (width, font, display mask and alignment) as a report
 * operation, filled either from a live column view or by parsing keyword text, and applies it to a
 * grid by replacing its column views with edited copies. inputFromString reads the same "Keyword :
 * value" lines that outputToString writes, but it expects the text to start at the ColumnName
 * line, while the output starts with a SCREEN_FORMAT line and ends with END_OPERATION. A width or
 * alignment of -1, or a null format, marks a setting as absent: perform leaves that part of the
 * view unchanged and outputToString writes no line for it. perform needs columnName to be set
 * first, whether from the constructor, setColumnName or inputFromString.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.jbcl.control.GridControl;
import com.borland.jbcl.view.ColumnView;

import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JOptionPane;

public class ColumnScreenFormatOperation extends ReportOperation {

    protected String columnName = null;
    /**
     * -1 means no width is stored, so perform keeps the view's own width and no Width line is
     * written.
     */
    protected int width = -1;
    protected Font font = null;
    /**
     * null means no display mask is stored, so perform leaves the column's mask as it is and no
     * FormatString line is written.
     */
    protected String format;
    /**
     * Holds only the low two bits of an alignment (1 left, 2 center, 3 right); -1 keeps the view's
     * current horizontal part.
     */
    protected int horAlignment = -1;
    /**
     * Holds only bits within 0x30 (16 top, 32 middle, 48 bottom); -1 keeps the view's current
     * vertical part.
     */
    protected int verAlignment = -1;

    /**
     * The two masks cover separate bits, so one alignment int splits into two parts and is rebuilt
     * with OR; for example 0x23 splits into horizontal 3 and vertical 0x20 (32).
     */
    protected static final int HORIZONTAL_ALIGNMENT_MASK = 3;
    protected static final int VERTICAL_ALIGNMENT_MASK = 0x30;

    public ColumnScreenFormatOperation(RootObject rootObject) {
        super("SCREEN_FORMAT", rootObject);
    }

    /**
     * Captures the column's current width, font, display mask and split alignment, so that perform
     * re-applies the same look unless a setter or the dialog changes a value.
     */
    public ColumnScreenFormatOperation(RootObject rootObject,
            String name, Column column, ColumnView columnView) {
        this(rootObject);
        columnName = name;
        width = columnView.getWidth();
        font = columnView.getFont();
        format = column.getDisplayMask();
        int align = columnView.getAlignment();
        horAlignment = extractHorizontalAlignment(align);
        verAlignment = extractVerticalAlignment(align);
        format = column.getDisplayMask();
    }

    /**
     * Keeps bits 0 and 1 only, for example 0x31 & 3 gives 1.
     */
    public int extractHorizontalAlignment(int alignment) {
        return alignment & HORIZONTAL_ALIGNMENT_MASK;
    }

    /**
     * Keeps bits 4 and 5 only, for example 0x31 & 0x30 gives 48.
     */
    public int extractVerticalAlignment(int alignment) {
        return alignment & VERTICAL_ALIGNMENT_MASK;
    }

    public String getReadableClassName(boolean plural) {
        return new StringBuffer("Column Screen Format Operation")
            .append(plural ? "s" : "").toString();
    }

    public boolean hasRequirements() {
        return true;
    }

    public String primaryGUIClassName() {
        return "ColumnScreenFormatGUI";
    }

    /**
     * Opens the format dialog titled with the column name; any result other than OK, such as
     * closing the dialog, is returned as CANCEL_OPTION.
     */
    public int showReportOperationGUI() {
        ColumnScreenFormatGUI panel
          = new ColumnScreenFormatGUI(this, rootObject);
        int retval = panel.showDialog(
          MainGUI.getMainGUI(),
          new StringBuffer("Format Column : ")
          .append(columnName).toString());
        if (retval == JOptionPane.OK_OPTION) {
            ColumnScreenFormatOperation op
              = (ColumnScreenFormatOperation)
              panel.getReportOperation(rootObject);
            return JOptionPane.OK_OPTION;
        } else {
            return JOptionPane.CANCEL_OPTION;
        }
    }

    /**
     * Builds a new array of copied views, edits only the matching copy, and installs the whole
     * array on the grid in one setColumnViews call.
     */
    public void perform(DataSet dataSet, GridControl grid)
            throws DataSetException, IOException, ReportException {
        if (columnName == null) {
            throw new ReportException(
              "columnName cannot be null in ColumnScreenFormatOperation.perform()!");
        }
        ColumnView[] oldViews = grid.getColumnViews();
        Column column = dataSet.getColumn(columnName);

        ColumnView[] newViews = new ColumnView[oldViews.length];
        int viewIndex = -1;
        // The loop runs from the end toward index 0, so when several captions match, viewIndex
        // ends on the lowest matching index; the match is by view caption, not by the column's
        // name.
        for (int i = newViews.length - 1; i >= 0; i--) {
            newViews[i] = new ColumnView(oldViews[i]);
            if (columnName.equals(newViews[i].getCaption())) {
                viewIndex = i;
            }
        }
        // No view caption equals columnName, so nothing is changed on the grid.
        if (viewIndex < 0) {
            throw new ReportException(
              new StringBuffer("Column '")
                .append(columnName)
                .append("' could not be found in ")
                .append("ColumnScreenFormatOperation.perform()!").toString());
        }

        if (width > -1) {
            newViews[viewIndex].setWidth(width);
        }
        // The font is set even when it is null, unlike width and format.
        newViews[viewIndex].setFont(font);
        int current = newViews[viewIndex].getAlignment();
        // Each part falls back to the view's current value; for example horAlignment 3,
        // verAlignment -1 and current 0x12 give 3 | 0x10 = 0x13.
        int alignment = (horAlignment > -1 ? horAlignment : extractHorizontalAlignment(current))
            | (verAlignment > -1 ? verAlignment : extractVerticalAlignment(current));
        newViews[viewIndex].setAlignment(alignment);
        if (format != null) {
            // The display mask is set on the dataset's Column, not on the view copy, so it takes
            // effect before the new views are installed.
            column.setDisplayMask(format);
        }
        grid.setColumnViews(newViews);
    }

    /**
     * Requires the first line to be ColumnName; the keywords that follow may come in any order,
     * and a later repeat of a keyword overwrites the earlier value.
     */
    public void inputFromString(String text)
            throws ReportException {
        if ((text == null) || (text.length() == 0)) {
            throw new IllegalArgumentException(
              "String cannot be empty in ColumnScreenFormatOperation.inputFromString()!");
        }
        String[] keyword_value = null;
        try {
            BufferedReader reader = new BufferedReader(new StringReader(text));
            String line = reader.readLine();
            keyword_value = parseLine(line, ':');
            if (keyword_value == null) {
                throw new ReportException(
                  new StringBuffer("Could not find ':' in line '")
                    .append(line).append("'.").toString());
            }
            String keyword = keyword_value[0];
            String value = keyword_value[1];
            if (!keyword.equalsIgnoreCase("ColumnName")) {
                throw new ReportException(
                  new StringBuffer("Expected to find 'ColumnName'. Found ")
                    .append(keyword).append(".").toString());
            }
            columnName = value;
            // Each pass reads one keyword line; the loop ends when readLine returns null.
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                keyword_value = parseLine(line, ':');
                if (keyword_value == null) {
                    throw new ReportException(
                      new StringBuffer("Could not find ':' in line '")
                      .append(line).append("'.").toString());
                }
                keyword = keyword_value[0];
                value = keyword_value[1];
                if (keyword.equalsIgnoreCase("Width")) {
                    // A non-numeric width throws NumberFormatException straight out of this
                    // method; it is not wrapped in a ReportException.
                    width = Integer.parseInt(value);
                } else if (keyword.equalsIgnoreCase("Font")) {
                    // A Font line must be followed directly by a FontStyle line and then a
                    // FontSize line, each read here, because the font is only built once all three
                    // are known.
                    String fontName = value;
                    line = reader.readLine();
                    keyword_value = parseLine(line, ':');
                    if (keyword_value == null) {
                        throw new ReportException(
                          new StringBuffer("Could not find ':' in line '")
                          .append(line).append("'.").toString());
                    }
                    keyword = keyword_value[0];
                    value = keyword_value[1];
                    if (!keyword.equalsIgnoreCase("FontStyle")) {
                        throw new ReportException(
                          new StringBuffer("Expected to find 'FontStyle'. Found ")
                          .append(keyword).append(".").toString());
                    }
                    // Any style word other than BOLD, ITALIC or BOLDITALIC, matched without regard
                    // to case, gives PLAIN.
                    int style = Font.PLAIN;
                    if (value.equalsIgnoreCase("BOLD")) {
                        style = Font.BOLD;
                    } else if (value.equalsIgnoreCase("ITALIC")) {
                        style = Font.ITALIC;
                    } else if (value.equalsIgnoreCase("BOLDITALIC")) {
                        style = Font.BOLD + Font.ITALIC;
                    }
                    line = reader.readLine();
                    keyword_value = parseLine(line, ':');
                    if (keyword_value == null) {
                        throw new ReportException(
                          new StringBuffer("Could not find ':' in line '")
                          .append(line).append("'.").toString());
                    }
                    keyword = keyword_value[0];
                    value = keyword_value[1];
                    if (!keyword.equalsIgnoreCase("FontSize")) {
                        throw new ReportException(
                          new StringBuffer("Expected to find 'FontSize'. Found ")
                          .append(keyword).append(".").toString());
                    }
                    int size = 0;
                    // Unlike Width, a bad FontSize is reported as a ReportException that names the
                    // bad value.
                    try {
                        size = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        throw new ReportException(
                          new StringBuffer("Expected to find an integer after FontSize. Found ")
                            .append(value).append(".").toString());
                    }
                    font = new Font(fontName, style, size);
                } else if (keyword.equalsIgnoreCase("HorizontalAlignment")) {
                    // Default case: center (2); left is 1, right is 3
                    horAlignment = 2;
                    if (value.equalsIgnoreCase("RIGHT")) {
                        horAlignment = 3;
                    } else if (value.equalsIgnoreCase("LEFT")) {
                        horAlignment = 1;
                    }
                } else if (keyword.equalsIgnoreCase("VerticalAlignment")) {
                    // Default case: bottom (48); top is 16, middle is 32
                    verAlignment = 48;
                    if (value.equalsIgnoreCase("MIDDLE")) {
                        verAlignment = 32;
                    } else if (value.equalsIgnoreCase("TOP")) {
                        verAlignment = 16;
                    }
                } else if (keyword.equalsIgnoreCase("FormatString")) {
                    format = value;
                } else {
                    // Any keyword not listed above, including a second ColumnName, stops parsing
                    // here; settings read before it stay set on this object.
                    throw new ReportException(
                      new StringBuffer("Unexpected keyword '").append(keyword)
                      .append("' ").append(" while reading in a ColumnScreenFormat.").toString());
                }
            } while (reader.ready());
        } catch (IOException ioe) {
            // Read errors are passed on as a ReportException carrying only the message text.
            throw new ReportException(ioe.getMessage());
        }
    }

    /**
     * Writes only the settings that are present, one "Keyword : value" line each, so the result
     * read back by inputFromString gives the same settings, except alignment codes that fall
     * outside the known values.
     */
    public String outputToString() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("SCREEN_FORMAT").append(ENDLINE).toString());
        sb.append(new StringBuffer("ColumnName : ").append(columnName)
            .append(ENDLINE).toString());
        if (width > -1) {
            sb.append(new StringBuffer("Width : ").append(width).append(ENDLINE)
                .toString());
        }
        if (font != null) {
            sb.append(new StringBuffer("Font : ").append(font.getFontName())
                .append(ENDLINE).toString());
            String style = "PLAIN";
            // Styles that match none of the cases, PLAIN among them, are written as PLAIN.
            switch (font.getStyle()) {
                case Font.BOLD:
                    style = "BOLD";
                    break;
                case Font.ITALIC:
                    style = "ITALIC";
                    break;
                case (Font.ITALIC + Font.BOLD):
                    style = "BOLDITALIC";
                    break;
                default:
                    // do nothing
            }
            sb.append(new StringBuffer("FontStyle : ").append(style)
                .append(ENDLINE).toString());
            sb.append(new StringBuffer("FontSize : ").append(font.getSize())
                .append(ENDLINE).toString());
        }
        // Any stored value other than 32 or 16, such as 48, is written as BOTTOM, and on reading
        // back BOTTOM becomes 48.
        if (verAlignment > -1) {
            // Default case
            String align = "BOTTOM";
            switch (verAlignment) {
                case 32:
                    align = "MIDDLE";
                    break;
                case 16:
                    align = "TOP";
                    break;
                default:
                    // Do nothing
            }
            sb.append(new StringBuffer("VerticalAlignment : ")
                .append(align).append(ENDLINE).toString());
        }
        // Any stored value other than 3 or 1, such as 2, is written as CENTER, which reads back as
        // 2.
        if (horAlignment > -1) {
            // Default case
            String align = "CENTER";
            switch (horAlignment) {
                case 3:
                    align = "RIGHT";
                    break;
                case 1:
                    align = "LEFT";
                    break;
                default:
                    // Do nothing
            }
            sb.append(new StringBuffer("HorizontalAlignment : ")
                .append(align).append(ENDLINE).toString());
        }
        if (format != null) {
            sb.append(new StringBuffer("FormatString : ").append(format)
                .append(ENDLINE).toString());
        }
        sb.append(new StringBuffer("END_OPERATION").append(ENDLINE).toString());
        return sb.toString();
    }

    /**
     * Restores every grid column to the grid's default width and sets the dataset column at the
     * same index to the grid's font; alignment and display mask are left as they are, and the
     * dataset must have at least as many columns as the grid.
     */
    public void resetOperation(DataSet dataSet, GridControl grid)
            throws DataSetException {
        int defaultWidth = grid.getDefaultColumnWidth();
        int numCols = grid.getColumnCount();

        for (int i = numCols - 1; i >= 0; i--) {
            grid.setColumnWidth(i, defaultWidth);
            // Columns are matched by position here, not by name as in perform.
            Column col = dataSet.getColumn(i);
            col.setFont(grid.getFont());
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public int getWidth() {
        return width;
    }

    public Font getFont() {
        return font;
    }

    public String getFormat() {
        return format;
    }

    public int getHorizontalAlignment() {
        return horAlignment;
    }

    public int getVerticalAlignment() {
        return verAlignment;
    }

    public void setColumnName(String newName) {
        columnName = newName;
    }

    public void setWidth(int newWidth) {
        width = newWidth;
    }

    public void setFont(Font newFont) {
        font = newFont;
    }

    public void setFormat(String newFormat) {
        format = newFormat;
    }

    public void setHorizontalAlignment(int hAlign) {
        horAlignment = hAlign;
    }

    public void setVerticalAlignment(int vAlign) {
        verAlignment = vAlign;
    }
}
