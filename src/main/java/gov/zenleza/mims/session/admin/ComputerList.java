/*
 * Holds a serializable list of Computer entries and builds a Swing editor for it. getEditPanel
 * joins a menu bar to a JTable whose ComputerTableModel reads and writes the computers list
 * itself, so cell edits, inserted rows and deleted rows all change this object's state. The File
 * menu merges computers by name from an imported AdminInfo, exports, or saves the given AdminInfo
 * to the database from MIMSProperties. After a change to the list's length, the table is
 * revalidated so it reads the new row count.
 */
package gov.zenleza.mims.session.admin;

import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.TableColumn;

/**
 *
 * This class stores the computers on which the functions can be
 * installed.
 */
public class ComputerList implements Serializable{

    /**
     * Fixed at 1 so stored instances keep deserializing while the class changes only in compatible
     * ways.
     */
    static final long serialVersionUID = 1;

    /**
     * List of the computers
     */
    protected ArrayList computers =new ArrayList();
    /**
     * Constructor for the ComputerList
     */

    public ComputerList() {

    }

    /**
     * Creates a panel that can be used to create a remote processing computers for the admin info
     * @param adminInfo The admin info that this computer list is part of
     * @return a panel with the fields
     */
    public JPanel getEditPanel(final AdminInfo adminInfo){
        JPanel topPanel = new JPanel(new BorderLayout());
        // The table is built before the menu because every menu handler keeps a reference to it.
        final JTable table = createEditTable();
        topPanel.setBackground(Color.gray);
        topPanel.setBorder(BorderFactory.createEtchedBorder());
        topPanel.add(createEditMenu(adminInfo, table),BorderLayout.NORTH);
        topPanel.add(new JScrollPane(table),BorderLayout.CENTER);
        return topPanel;
    }
    
    /**
     * create a JMenuBar for the edit table
     * @param fadminInfo the initial admin info for the adminInfo
     * @param ftable the table that will be built from the adminInfo
     * @return the JMenuBar
     */
    private JMenuBar createEditMenu(final AdminInfo fadminInfo, final
        JTable ftable ) {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu( "File" );
        JMenu editMenu = new JMenu( "Edit" );
        final JMenuItem importItem = new JMenuItem( "Import" );
        final JMenuItem exportItem = new JMenuItem( "Export" );
        final JMenuItem saveItem = new JMenuItem( "Save" );
        final JMenuItem insertRowItem = new JMenuItem( "Insert Row" );
        final JMenuItem deleteItem = new JMenuItem( "Delete Row" );
        // Delete Row is enabled only while a row is selected, and this is checked each time the
        // Edit menu opens.
        editMenu.addMenuListener(new MenuListener(){
            public void menuSelected(MenuEvent e){
                deleteItem.setEnabled( ftable.getSelectedRow() >= 0 );
            }

            public void menuDeselected( MenuEvent e  )
                {}

            public void menuCanceled( MenuEvent e  )
                {}
        });
        exportItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
             AdminInfo.exportInfo(ftable, fadminInfo);
            }
        });
        importItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                /*get possible computers from the file and overlay them with this
                  set of computers.
                  */
                AdminInfo otherAdminInfo = AdminInfo.importInfo(ftable);
                // A null result from importInfo leaves the list and the table unchanged.
                if (otherAdminInfo != null){
                    // The current computers go in first, keyed by name, so the merged list has
                    // unique names in sorted order: existing [b, a] plus imported [c, a] gives [a,
                    // b, c].
                    TreeMap tm = new TreeMap();
                    Iterator it = fadminInfo.computerList.computers.iterator();
                    while (it.hasNext()){
                        Computer aComputer = (Computer)it.next();
                        tm.put(aComputer.name,aComputer);
                    }
                    // A value of -1 means the user has not been asked yet, so the question comes
                    // up at most once per import and that answer covers every later duplicate.
                    int selection = -1;
                    it = otherAdminInfo.computerList.computers.iterator();
                    while (it.hasNext()){
                        Computer aComputer = (Computer)it.next();
                        if (!tm.containsKey(aComputer.name)){
                            tm.put(aComputer.name,aComputer);
                        }
                        else { //need to ask question.
                            if(selection == -1){
                                selection = DefaultUserInteractor.get().selectOption(
                                    "Duplicate Computers Found",
                                    "Should Matching Existing Computers be Replaced?",UserInteractor.YES_NO,
                                    UserInteractor.NO);
                            }
                            if(selection == UserInteractor.YES) {
                                tm.put(aComputer.name,aComputer);
                            }
                        }
                    }
                    // The merged values are copied back into the same list object, so a table
                    // model that holds this list sees them.
                    fadminInfo.computerList.computers.clear();
                    fadminInfo.computerList.computers.addAll(tm.values());
                    ftable.revalidate();
                    ftable.repaint();
                }
            }
        });

        // Ctrl+S triggers Save; the true flag makes it fire on key release rather than on key
        // press.
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
           ActionEvent.CTRL_MASK, true ));
        saveItem.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 try{
                     // Any failure while saving is shown to the user as an error dialog with the
                     // AdminInfo name and the exception text; nothing is rethrown.
                     MIMSProperties.getDatabase().saveObject(fadminInfo);

                 }
                 catch(Exception ee){
                     DefaultUserInteractor.get().notify("Error", "Error Saving " +
                         fadminInfo.getName() + "\n"+ee.toString(),
                         UserInteractor.ERROR);
                 }
             }});

        insertRowItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A blank computer goes in at the selected row and pushes that row down, or is
                // appended when nothing is selected. With 3 rows and row 1 selected, the new row
                // takes index 1; with no selection it takes index 3.
                int selectedRow = ftable.getSelectedRow()>=0?ftable.getSelectedRow():ftable.getRowCount();
                computers.add(selectedRow, new Computer(""));
                ftable.clearSelection();
                ftable.revalidate();
                // The new blank row becomes the only selected row, ready for editing.
                ftable.setRowSelectionInterval( selectedRow, selectedRow );
            }
        });
        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This relies on the Edit menu having enabled the item only while a row was
                // selected, so the index is not negative.
                int selectedRow = ftable.getSelectedRow();
               computers.remove(selectedRow);
               ftable.clearSelection();
               ftable.revalidate();
            }
        });
        fileMenu.add( importItem);
        fileMenu.add( exportItem);
        fileMenu.add( saveItem);
        editMenu.add( insertRowItem );
        editMenu.add( deleteItem );
        menuBar.add( fileMenu );
        menuBar.add( editMenu );
        return menuBar;
    }

    /**
     * create a JTable for the edit based on the computers property
     * @return the edit table
     */
    private JTable createEditTable(){
        ArrayList rows = computers;
        String[] columnNames = new String[]{"Fully Qualified Name", "Operating System",
            "Number of Processors"};
        // Integer.class for the processor column gives JTable its numeric editor, which fits the
        // Integer cast in the model's setValueAt.
        Class[] clazz = new Class[]{String.class, String.class, Integer.class};
        String [] oses = new String[]{"Windows", "UNIX","LINUX"};
        ComputerTableModel model = new ComputerTableModel(this, columnNames, rows, clazz);
        JTable table  = new JTable(model );
        table.setBackground(MIMSProperties.getNonHighLightColor());
        table.setSelectionBackground(MIMSProperties.getHighLightColor() );
        table.setSelectionForeground(Color.black);
        table.setGridColor(Color.black);
        table.setRowSelectionAllowed( true );
        // The Operating System column is edited through a combo box offering only the three oses
        // entries.
        TableColumn col = table.getColumnModel().getColumn(1);
        JComboBox comb = new JComboBox(oses);
        col.setCellEditor(new DefaultCellEditor(comb));
        return table;
    }

    static Class stringClass;
    static Class integerClass;

   /**
    * try to get a class with a given class name
    * @param className ie java.lang.String
    * @return the class defined by the name
    */
   static Class class$(String className) {
         // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers
         // need no try block.
         try{
               return Class.forName(className);
        }
      catch(ClassNotFoundException e){
          throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
