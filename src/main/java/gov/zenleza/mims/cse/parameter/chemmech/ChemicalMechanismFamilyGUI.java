/*
 * Shows a chemical mechanism family as a table of its mechanisms, in a window with an Edit menu
 * and a matching row of buttons; each menu item and its button call the same handler. The table
 * model reads and writes family.mechanisms directly, so add, delete, import and a saved edit
 * change the family in place and then refresh the table. Single mechanisms are edited, exported or
 * imported through expand and collapse on the family, with a flag that is true only for the
 * mechanism at row 0, and row 0 is never deleted. Selection changes drive setButtonState. Closing
 * saves the family to the database when editing is allowed, then releases it.
 */
package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ChemicalMechanismFamilyGUI
    extends GUIObserverFrame
{

  /**
   * Family whose mechanisms list is the table's data. Every handler indexes that list by table
   * row, so table rows and list positions must stay in the same order.
   */
  protected ChemicalMechanismFamily family;
  /**
   * Only decides whether handleCloseRequest saves the family before releasing it; the editing
   * controls are not gated by it here.
   */
  protected boolean                 canEdit;

  /**
   *  This is an editor used to commit any edit going on as part of saving
   */
  private TableCellEditor           editor           = null;

  /**
   * Built by createMechTable during initialize; the listeners and setButtonState read its
   * selection.
   */
  protected JTable                  table;
  protected JFileChooser            fdlg;

  /**
   * Database taken from MIMSProperties when the frame is built, and used only when closing.
   */
  protected MimsDatabase            db               = MIMSProperties
                                                         .getDatabase();

  /**
   * The items and buttons that need a selection are enabled and disabled together by
   * setButtonState. Add and import are never set there, so they stay enabled.
   */
  JMenuItem                         setActiveItem, addMechItem, editMechItem,
      deleteMechItem, editDescItem, importMechItem, exportMechItem;
  JButton                           setActiveMechButton, addNewMechButton,
      editMechButton, removeMechButton, descMechButton, importMechButton,
      exportMechButton;

  /**
   * Column classes for the table, loaded on first use by createMechTable and kept for later
   * tables.
   */
  static Class                      stringClass;
  static Class                      booleanClass;

  public ChemicalMechanismFamilyGUI(ChemicalMechanismFamily family, boolean canEdit)
  {
    super("Chemical Mechanism Family Editor", family );

    this.canEdit = canEdit;
    // family must be assigned before initialize, which builds the table model over it and then
    // shows the window.
    this.family = family;
    initialize();
  }


  public ChemicalMechanismFamilyGUI(ChemicalMechanismFamily family, boolean canEdit,
                                    TableCellEditor editor)
  {
    super("Chemical Mechanism Family Editor", family );

    this.canEdit = canEdit;
    this.family = family;
    // The editor is stored before initialize so that the close handler can stop an edit that is
    // still in progress.
    this.editor = editor;
    initialize();
  }


  protected void initialize()
  {
    // The window is half the screen in each direction and centred; for example, a 1920x1080 screen
    // gives a 960x540 window at (480, 270).
    Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
    int scrWidth = (int)( scrDim.getWidth()/2.0 );
    int scrHeight = (int)( scrDim.getHeight()/2.0 );
    setBounds( (int)( (scrDim.getWidth() - scrWidth )/2.0 ),
                 (int)( (scrDim.getHeight() - scrHeight )/2.0 ),
                  scrWidth, scrHeight );

    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    // File Menu
    JMenu file = new JMenu("File");
    menuBar.add(file);
    file.setMnemonic('F');

    file.add(Menus.createFileOpenProject());

    JMenuItem item = new JMenuItem("Close Chemical Mechanism Family");
    file.add(item);
    item.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            handleCloseRequest();
          }
        }
        );

    file.add(Menus.displayProjectGUI());
    file.add(Menus.createFileExit());

    // Edit Menu
    JMenu edit = new JMenu("Edit");
    menuBar.add(edit);

    setActiveItem = new JMenuItem("Set Active");
    edit.add( setActiveItem );
    setActiveItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        // The control is enabled only when exactly one row is selected, so a valid row is passed.
        // The repaint lets the name renderer redraw which mechanism is shown in black.
        int row = table.getSelectedRow();
        family.setActiveMechanism( row );
        table.repaint();
      }
    });

    addMechItem = new JMenuItem( "Add Mechanism" );
    edit.add( addMechItem );
    addMechItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        // The new mechanism is appended straight to the list, and the table is revalidated to pick
        // up the extra row.
        ChemicalMechanism newMech = new ChemicalMechanism( "New" );
        family.mechanisms.add( newMech );
        table.revalidate();
      }
    });

    editMechItem = new JMenuItem( "Edit Mechanism" );
    edit.add( editMechItem );
    editMechItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        editMechanism();
      }
    });

    deleteMechItem = new JMenuItem( "Delete Mechanism" );
    edit.add( deleteMechItem );
    deleteMechItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        deleteMechanism();
      }
    });

    editDescItem = new JMenuItem( "Edit Description" );
    edit.add( editDescItem );
    editDescItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        editDescription();
      }
    });

    importMechItem = new JMenuItem( "Import Mechanism" );
    edit.add( importMechItem );
    importMechItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        importMechanism();
      }
    });

    exportMechItem = new JMenuItem( "Export Mechanism" );
    edit.add( exportMechItem );
    exportMechItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        exportMechanism();
      }
    });

    JPanel panel = new JPanel(new BorderLayout());
    getContentPane().add(panel);

    setActiveMechButton = new JButton( "Set Active" );
    setActiveMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        int row = table.getSelectedRow();
        family.setActiveMechanism( row );
        table.repaint();
      }
    });

    addNewMechButton = new JButton( "Add" );
    addNewMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        ChemicalMechanism newMech = new ChemicalMechanism( "New" );
        family.mechanisms.add( newMech );
        table.revalidate();
      }
    });

    editMechButton = new JButton( "Edit" );
    editMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        editMechanism();
      }
    });

    removeMechButton = new JButton( "Delete" );
    removeMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        deleteMechanism();
      }
    });

    descMechButton = new JButton( "Description" );
    descMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        editDescription();
      }
    });

    importMechButton = new JButton( "Import" );
    importMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        importMechanism();
      }
    });

    exportMechButton = new JButton( "Export" );
    exportMechButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        exportMechanism();
      }
    });

    table = createMechTable();
    table.revalidate();
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBackground(MIMSProperties.getBackground());
    scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                            HORIZONTAL_SCROLLBAR_AS_NEEDED);
    panel.add(scrollPane, BorderLayout.CENTER);

    table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
    {
      public void valueChanged( ListSelectionEvent lse )
      {
        // Ignoring adjusting events means button states are worked out once per finished selection
        // change, not at every step of a drag.
        if( lse.getValueIsAdjusting())
        {
          // don't do anything until value change in adjusted ...
          return;
        }
        setButtonState();
      }
    });

    JPanel buttonPanel = new JPanel( new FlowLayout(FlowLayout.CENTER ));
    buttonPanel.add( setActiveMechButton );
    buttonPanel.add( addNewMechButton );
    buttonPanel.add( editMechButton );
    buttonPanel.add( descMechButton );
    buttonPanel.add( removeMechButton );
    buttonPanel.add( importMechButton );
    buttonPanel.add( exportMechButton );
    panel.add( buttonPanel, BorderLayout.SOUTH );

    // The shared chooser is set to pick a single directory, and its filter lists only directories
    // under the label "Mechanism Directory".
    fdlg = MIMSProperties.getFileChooser();
    fdlg.setMultiSelectionEnabled( false);
    fdlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fdlg.setFileFilter( new FileFilter()
    {
      public boolean accept( File file )
      {
        if( file.isDirectory() )
        {
          return true;
        }
        else
        {
          return false;
        }
      }

      public String getDescription()
      {
        return "Mechanism Directory";
      }
    });

    // This first call runs with nothing selected, so every selection-dependent control starts
    // disabled.
    setButtonState();
    pack();
    setVisible( true );
  }

  protected JTable createMechTable()
  {
    final String[] headers = { "Mechanism", "Aerosol", "Aqueous", "ReadOnly" };
    // Column 0 is String and columns 1 to 3 are Boolean, so JTable's default renderer draws the
    // three flags as check boxes. loadClass runs at most once for each static field.
    final Class[] colClasses = {
        ( stringClass == null ) ? (stringClass = loadClass("java.lang.String"))
            : stringClass,
        ( booleanClass == null ) ? (booleanClass = loadClass("java.lang.Boolean"))
            : booleanClass,
        ( booleanClass == null ) ? (booleanClass = loadClass("java.lang.Boolean"))
            : booleanClass,
        ( booleanClass == null ) ? (booleanClass = loadClass("java.lang.Boolean"))
            : booleanClass
    };

    AbstractTableModel tableModel = new AbstractTableModel()
    {

      public int getColumnCount()
      {
        return headers.length;
      }

      public int getRowCount()
      {
        return family.mechanisms.size();
      }

      // The columns map to the name, aerosol flag, aqueous flag and read-only flag of the
      // mechanism at that row. The fallback "" is reached only for a column index above 3.
      public Object getValueAt(int row, int col)
      {
        ChemicalMechanism mech = (ChemicalMechanism)family.mechanisms.get( row );
        switch( col )
        {
          case 0:
            return mech.getName();
          case 1:
            return new Boolean( mech.hasAerosols() );
          case 2:
            return new Boolean( mech.hasAqueous() );
          case 3:
            return new Boolean( mech.isReadOnly() );
          default:
            return "";
        }
      }

      public String getColumnName(int column)
      {
        return headers[column];
      }

      public Class getColumnClass(int column)
      {
        return colClasses[column];
      }

      // Only the name and read-only columns accept edits; the aerosol and aqueous flags are shown
      // as the mechanism reports them.
      public boolean isCellEditable(int row, int column)
      {
        switch( column )
        {
          case 0:  return true;
          case 3:  return true;
          default: return false;
        }
      }

      // The value is cast to String for column 0 and to Boolean for column 3, matching the
      // declared column classes, so the default editors supply the right type.
      public void setValueAt(Object value, int row, int column)
      {
        ChemicalMechanism mech = ( ChemicalMechanism)family.mechanisms.get( row );
        switch( column )
        {
          case 0:
            mech.setName( (String)value );
            break;

          case 3:
            mech.setReadOnly( ( ( Boolean )value ).booleanValue() );
            break;

          default: break;
        }
        fireTableCellUpdated( row, column );
      }
    };

    JTable mechTable = new JTable(tableModel);
    mechTable.setBackground(MIMSProperties.getNonHighLightColor());
    mechTable.setSelectionBackground(MIMSProperties.getHighLightColor());
    mechTable.setSelectionForeground(Color.black);
    mechTable.setGridColor(Color.black);
    mechTable.setRowSelectionAllowed(true);

    // The name column shows the active mechanism in black and all others in gray, using the same
    // selection colours as the rest of the table.
    mechTable.getColumnModel().getColumn( 0 ).setCellRenderer( new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent( JTable table,
                 Object value, boolean isSelected, boolean hasFocus, int row, int column )
      {
        ChemicalMechanism mech = (ChemicalMechanism)family.mechanisms.get( row );
        if( family.isActiveMechanism( mech ))
        {
          setForeground( Color.black );
        }
        else
        {
          setForeground( Color.gray );
        }
        setBackground( isSelected ? MIMSProperties.getHighLightColor() :
                                    MIMSProperties.getNonHighLightColor() );
        setHorizontalAlignment( JLabel.LEFT );
        setValue( value );
        return this;
      }
    });
    return mechTable;
  }

  /**
   * enablePostDel is true for one or more selected rows, enablePostOneSel for exactly one, and
   * enablePostSel when that single row is row 0. For example, rows 0 and 2 selected gives a count
   * of 2, so delete is enabled while edit, description, set active and export are disabled.
   * Selecting only row 0 disables delete too.
   */
  private void setButtonState()
  {
    int nSelected = table.getSelectedRowCount();
    boolean enablePostDel = (nSelected >= 1);
    boolean enablePostOneSel = (nSelected==1);
    boolean enablePostSel = (enablePostOneSel && table.getSelectedRow() == 0);

    setActiveItem.setEnabled( enablePostOneSel );
    editMechItem.setEnabled( enablePostOneSel );
    editDescItem.setEnabled( enablePostOneSel );
    deleteMechItem.setEnabled( enablePostDel && !enablePostSel );
    exportMechItem.setEnabled( enablePostOneSel );

    setActiveMechButton.setEnabled( enablePostOneSel );
    editMechButton.setEnabled( enablePostOneSel );
    descMechButton.setEnabled( enablePostOneSel );
    removeMechButton.setEnabled( enablePostDel && !enablePostSel );
    exportMechButton.setEnabled( enablePostOneSel );
  }

  private void editMechanism()
  {
    int row = table.getSelectedRow();
    ChemicalMechanism mech = (ChemicalMechanism)family.mechanisms.get( row );
    // expand is told whether this is row 0. A null result leaves the list and the window
    // untouched.
    ChemicalMechanism expState = family.expand( row == 0, mech );
    if( expState != null )
    {
      // The last argument is true only when the family holds a single mechanism.
      ChemicalMechanismGUI gui = new ChemicalMechanismGUI( this, expState,
                                                               table.getRowCount()==1 );
      boolean changed;
      // Exit flag EXIT_WITH_SAVE counts as a change. EXIT_UNKNOWN on an editable mechanism asks the user
      // instead, and only response YES keeps the edits.
      changed = (gui.getExitFlag() == ChemicalMechanismGUI.EXIT_WITH_SAVE);
      if( !expState.isReadOnly() && gui.getExitFlag() == ChemicalMechanismGUI.EXIT_UNKNOWN )
      {
        int response = new GUIUserInteractor().selectOption( "Chemical Mechanism", "Save Changes to Mechanism "+expState.getName(),
                                             UserInteractor.YES_NO, UserInteractor.NO );
        changed = (response == UserInteractor.YES );
      }

      // A kept edit is collapsed again with the same row-0 flag and written back to the same list
      // position, replacing the original entry.
      if( changed )
      {
        ChemicalMechanism colMech
            = family.collapse( row==0, expState );
        family.mechanisms.set(row, colMech );
      }
      repaint();
    }
  }

  private void deleteMechanism()
  {
    int[] selRows = table.getSelectedRows();
    int response = new GUIUserInteractor().selectOption( "Caution", "Removing Mechanisms Cannot Be Undone, Continue?",
                                          UserInteractor.YES_NO, UserInteractor.NO );

    if( response == UserInteractor.YES )
    {
      // Rows are removed from the highest index down so that earlier removals do not shift rows
      // still to be removed. For example, with rows 1 and 3 selected, row 3 goes first; removing
      // row 1 first would make index 3 point at the former row 4. Row 0 is skipped even when
      // selected.
      for( int i=selRows.length-1; i>=0; i-- )
      {
        if( selRows[i]>0 )
        {
          family.mechanisms.remove( selRows[i] );
        }
      }
      table.revalidate();
      // Clearing the selection drops indexes that no longer match the list. Through the selection
      // listener, it also disables the selection-dependent controls.
      table.clearSelection();
    }
    repaint();
  }

  private void editDescription()
  {
    int row = table.getSelectedRow();
    ChemicalMechanism mech = (ChemicalMechanism)family.mechanisms.get( row );
    // The dialog also opens for read-only mechanisms, with "(Read Only)" in its title, but a
    // result is stored only when it is non-null and the mechanism is writable.
    String newDesc = ModalEditor.edit( new Frame(), "Description of "+mech.getName()+":"+(mech.isReadOnly()?"(Read Only)":""),
                                         mech.getDescription() );
    if( newDesc != null && !mech.isReadOnly() )
    {
      mech.setDescription( newDesc );
    }
    repaint();
  }

  private void importMechanism()
  {
    ChemicalMechanism importedMech = MechImporter.importMechanism( this );
    if( importedMech != null )
    {
      // The flag is true only when the list is empty, which is when the imported mechanism lands
      // at row 0. This matches the row==0 flag used by edit and export.
      boolean expanded = (family.mechanisms.size()==0);
      ChemicalMechanism colMech
          = family.collapse( expanded, importedMech );
      family.mechanisms.add( colMech );
      table.revalidate();
    }
    repaint();
  }

  private void exportMechanism()
  {
    int row = table.getSelectedRow();
    ChemicalMechanism mech = (ChemicalMechanism)family.mechanisms.get( row );
    // Export works on the expanded form; the stored list entry is left unchanged.
    ChemicalMechanism expMech
        = family.expand( row==0, mech );
    if( expMech != null )
    {
      MechImporter.exportMechanism( this, expMech );
    }
    repaint();
  }

  protected void handleCloseRequest()
  {
    // Stopping the cell edit first pushes any value still in the editor into the model, so the
    // save below includes it.
    if (editor != null)
    {
      editor.stopCellEditing();
    }

    try
    {
      // Families not in the database are only disposed. For stored ones, the save, when allowed,
      // comes before the release.
      if (family.getDBInfo().isInDB())
      {
        if (canEdit)
        {
          db.saveObject(family);
        }
        db.releaseObject(family);
      }

      // dispose is reached only if saving and releasing succeed. On an exception the window stays
      // open and the error is reported through interactor.
      dispose();
    }
    catch (Exception ex)
    {
       interactor.notifyOfException("Failure Closing Chemical Mechanism",
                                     ex,
                                     UserInteractor.ERROR);
    }
  }
  public void update(GUIObservable obs, int type, Object info)
  {
    switch( type )
    {
      // TRANSACTION_ABOUT_TO_CLOSE closes the window. All other notifications are ignored.
      case GUIObservable.TRANSACTION_ABOUT_TO_CLOSE:
        dispose();
        break;
      default:
        break;
    }
  }

  /**
   * Wraps the checked ClassNotFoundException in an Error so that loadClass can be called inside
   * the column-class initialiser in createMechTable.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
