/*
 * Wraps a JComboBox of the given strings in a DefaultCellEditor so table cells are edited by
 * choosing one.
 */
package gov.zenleza.trim.util;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * A table cell editor that lets the user pick one of the given items.
 */
public class ComboBoxTableCellEditor extends DefaultCellEditor {

    public ComboBoxTableCellEditor(String[] items) {
        super(new JComboBox(items));
    }
}
