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
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This class stores the viewers which can be used for viewing the model inputs
 * and outputs.
 *
 */
public class ViewerList implements Serializable{

    /**
     * Kept fixed so that serialized lists can still be read after recompiling. Changing it makes
     * previously stored instances unreadable.
     */
    static final long serialVersionUID = 1;

    /**
     * list of viewers
     */
    protected ArrayList viewers =new ArrayList();
    /**
     * Constructor for the ViewerList
     */

    public ViewerList() {
    }

       /**
     * Creates a panel that can be used to create a viewer list for the admin info
     * @param adminInfo The admin info that this viewer list is part of
     * @return a panel with the fields for a Viewer List
     */
    public JPanel getEditPanel(final AdminInfo adminInfo){
        // The table is built before the menu because the menu actions read its selection and
        // refresh it after each edit.
        JPanel topPanel = new JPanel(new BorderLayout());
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
                /*get possible viewers from the file and overlay them with this
                  set of viewers.
                  */
                 AdminInfo otherAdminInfo = AdminInfo.importInfo(ftable);
                if (otherAdminInfo != null){
                    // The merge is keyed by file extension, so the result is sorted by extension
                    // and viewers that share one collapse to one entry. Two blank rows, both with
                    // "", end up as a single row. Extensions must be non-null for the TreeMap.
                    TreeMap tm = new TreeMap();
                    Iterator it = fadminInfo.viewerList.viewers.iterator();
                    while (it.hasNext()){
                        Viewer aViewer = (Viewer)it.next();
                        tm.put(aViewer.getFileExtension(),aViewer);
                    }
                    // -1 means the question has not been asked yet. The user is asked at most once
                    // per import, and that answer applies to every later duplicate. Only a result
                    // of 5 replaces the existing viewer; any other answer keeps it.
                    int selection = -1;
                    it = otherAdminInfo.viewerList.viewers.iterator();
                    while (it.hasNext()){
                        Viewer aViewer = (Viewer)it.next();
                        if (!tm.containsKey(aViewer.getFileExtension())){
                            tm.put(aViewer.getFileExtension(),aViewer);
                        }
                        else { //need to ask question.
                            if(selection == -1){
                                selection = DefaultUserInteractor.get().selectOption(
                                    "Duplicate File Extensions Found",
                                    "Should Matching Viewers be Replaced?",UserInteractor.YES_NO,
                                    UserInteractor.NO);
                            }
                            if(selection == UserInteractor.YES) {
                                tm.put(aViewer.getFileExtension(),aViewer);
                            }
                        }
                    }
                    // The contents are replaced in place rather than the field being reassigned,
                    // because the table model holds this same list object.
                    fadminInfo.viewerList.viewers.clear();
                    fadminInfo.viewerList.viewers.addAll(tm.values());
                    ftable.revalidate();
                    ftable.repaint();
                }
            }
        });

        // Ctrl+S fires on key release rather than on key press.
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
           ActionEvent.CTRL_MASK, true ));
        saveItem.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 try{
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
                // With no selection the row is appended. Example: with 4 rows and none selected,
                // the row goes in at index 4; with row 0 selected, it goes in at the top.
                int selectedRow = ftable.getSelectedRow()>=0?ftable.getSelectedRow():ftable.getRowCount();
                viewers.add(selectedRow,new Viewer());
                ftable.clearSelection();
                ftable.revalidate();
                // The model reads the list directly, so the new index is already within the row
                // count.
                ftable.setRowSelectionInterval( selectedRow, selectedRow );
            }
        });
        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Delete Row is enabled only if a row was selected when the Edit menu opened, so
                // this index is normally 0 or more.
                int selectedRow = ftable.getSelectedRow();
               viewers.remove(selectedRow);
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
     * Appends without checking for an existing viewer with the same extension. Duplicates collapse
     * only during an import.
     */
    public void add(String fileExtension,String viewCommand,boolean useWindowsAssociation){
        viewers.add(new Viewer(fileExtension, viewCommand,useWindowsAssociation)) ;
    }

    private JTable createEditTable(){
        // This is not a copy: table edits change this list directly.
        ArrayList rows = viewers;
        String[] columnNames = new String[]{"File Extension", "Viewer Command", "Use Windows Association"};
        // Column order and types must match the switches in ViewerTableModel. Boolean.class lets
        // JTable show column 2 as a check box, and setValueAt casts that value to Boolean.
        Class[] clazz = new Class[]{String.class, String.class, Boolean.class};
        ViewerTableModel model = new ViewerTableModel(this, columnNames, rows, clazz);
        JTable table  = new JTable(model );
        table.setBackground(MIMSProperties.getNonHighLightColor());
        table.setSelectionBackground(MIMSProperties.getHighLightColor() );
        table.setSelectionForeground(Color.black);
        table.setGridColor(Color.black);
        table.setRowSelectionAllowed( true );
        return table;
    }


    static Class stringClass;
    static Class booleanClass;

   /**
    * try to get a class with a given class name
    * @param className ie java.lang.String
    * @return the class defined by the name
    */
   static Class class$(String className) {
         // Turns the checked ClassNotFoundException into an Error, so callers need no try block.
         try{
               return Class.forName(className);
        }
      catch(ClassNotFoundException e){
          throw new NoClassDefFoundError(e.getMessage());
      }
   }

    /**
     * One row of the viewer list: the command for one file extension. Imports match viewers by
     * extension.
     */
    protected static class Viewer implements Serializable{

        static final long serialVersionUID = 1;

        /**
         * File extension for which the view command is used.
         */

        protected String fileExtension;
        /**
         * Command used to view files with this extension.
         */

        protected String viewCommand ;

        /**
         * Should the view command be ignored and the Windows association be
         * used for the given file extension
         */

        protected boolean useWinAssociation;

        /**
         * Empty strings rather than null, so a blank row can still serve as a merge key during
         * import.
         */
        protected Viewer(){
            fileExtension = "";
            viewCommand = "";
            useWinAssociation = false;
        }

       /**
        * Constructor for the Viewer
        * @param fileExtension The file extension for which the variable is defined
        * @param viewCommand The viewCommand
        * @param useWinAssociation Should windows association be used for opening
        * the file
        */
        protected Viewer(String fileExtension,String viewCommand,boolean useWinAssociation){
            this.fileExtension = fileExtension;
            this.viewCommand = viewCommand;
            this.useWinAssociation = useWinAssociation;

        }

        protected void setFileExtension(String newFileExtension){
            fileExtension = newFileExtension;
        }

        protected String getFileExtension(){
            return fileExtension;
        }

        protected void setViewCommand(String newViewCommand){
            viewCommand = newViewCommand;
        }

        protected String getViewCommand(){
            return viewCommand;
        }

        protected void  setUseWindowsAssociation(boolean useWinAssociation){
            this.useWinAssociation = useWinAssociation;
        }

        protected boolean  getUseWindowsAssociation(){
            return useWinAssociation;
        }
    }

}
