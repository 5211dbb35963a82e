package gov.zenleza.mims.session.admin;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The table model for the Computer list. It provides access to properties
 * of a computer.
 */
class ComputerTableModel extends AbstractTableModel{

    private final  String[] columnNames;
    private final  ArrayList rows;
    private final  Class[] columnClasses;
    private final  ComputerList computerList;


    /**
     * Constructor for Computer Table model for the given computer list
     * @param computerList the computer list this model belongs to
     * @param columnNames  the name of the columns to represent the
     * computer representing a table row
     * @param rows the list of computer
     * @param columnClasses the types of data for each column. ie integer, string
     *
     */
    ComputerTableModel(ComputerList computerList,String[] columnNames, ArrayList rows,
                       Class[] columnClasses) {
        // The list is held by reference, not copied, so the owner must change it only in place for
        // the table to stay in step.
        this.computerList = computerList;
        this.columnNames = columnNames;
        this.rows = rows;
        this.columnClasses = columnClasses;
    }

    /**
       * Provides to the jTable number of columns to be displayed
       * @return number of columns presented to the jTable = number of columnNames
       */
       public int getColumnCount() {
           return columnNames.length;
       }

       public int getRowCount() {
           return rows.size();
       }

       public Object getValueAt(int rowIndex, int columnIndex) {
           // Column order is 0 name, 1 operating system, 2 processor count, matching the names
           // passed in by ComputerList. Any other index yields null.
           Computer row = (Computer)rows.get(rowIndex);
           switch(columnIndex){
               case 0:{
                    return row.name;
               }
               case 1:{
                    return row.os;
               }
               case 2:{
                    // The int is boxed so the value matches the Integer.class declared for this
                    // column.
                    return new Integer(row.numberOfprocessors);
               }
           }
           return null;
       }

       public  String getColumnName(int columnIndex) {
           return columnNames[columnIndex];
       }

       public Class getColumnClass(int columnIndex){
           return columnClasses[columnIndex];
       }

       /**
        * Presents to the JTable whether a particular cell is editable
        * @param rowIndex index of the row which is checked
        * @param columnIndex index of the column which is checked
        * @return true always
        */
       public boolean isCellEditable(int rowIndex, int columnIndex) {
           // Every cell is editable, including the name, which is the key used when imports are
           // merged.
           return true;
       }

       /**
        * Sets value of a specific cell of a table
        * @param aValue new value which needs to be set we assume that this value
        * is the same class as cells of this fields
        * @param rowIndex index of the row of the cell that needs to be set
        * @param columnIndex index of the column of the cell that needs to be set
        */
       public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
           // The value must be of the column's declared class. Any other type throws
           // ClassCastException, and a null in column 2 throws NullPointerException.
           Computer row = (Computer)rows.get(rowIndex);
           switch(columnIndex){
               case 0:
                   row.name = (String)aValue;
                   break;
               case 1:
                   row.os = (String)aValue;
                   break;
               case 2:
                   row.numberOfprocessors = ((Integer)aValue).intValue();
                   break;
           }
           // This is fired even for an unknown column index, where nothing changed.
           fireTableCellUpdated(rowIndex, columnIndex);
       }
}
