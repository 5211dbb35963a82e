package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.MDialog;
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
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * dialog that allows editing of a Chemical Mechanism Family.
 *   platform independent since uses File Chooser for Import and Export.
 */
public class ChemicalMechanismFamilyDialog extends MDialog {

	protected ChemicalMechanismFamily family;
	protected boolean canEdit;
	protected JTable table;
	protected JFileChooser fdlg;
	protected MimsDatabase db = MIMSProperties.getDatabase();

	JMenuItem setActiveItem;
	JMenuItem addMechItem;
	JMenuItem editMechItem;
	JMenuItem deleteMechItem;
	JMenuItem editDescItem;
	JMenuItem importMechItem;
	JMenuItem exportMechItem;

	JButton setActiveMechButton;
	JButton addNewMechButton;
	JButton editMechButton;
	JButton removeMechButton;
	JButton descMechButton;
	JButton importMechButton;
	JButton exportMechButton;

	static Class stringClass; // for use with generic table model
	static Class booleanClass; // for use with generic table model

	/**
	 * constructor.
	 * @param family ChemicalMechanismFamily to be edited.
	 * @param canEdit value of true indicating whether the chemical mechanism
	 * family can be edited.
	 */
	public ChemicalMechanismFamilyDialog(ChemicalMechanismFamily family,
	 boolean canEdit) {
		super(new JFrame(), "Chemical Mechanism Family Editor", true);
		this.canEdit = canEdit;
		this.family = family;
		initialize();
	}

	/**
	 * main dialog process. Allows editing.
	 */
	protected void initialize() {
		// note that most actions are in the inner class listeners
		// set frame size and location
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog is half the screen in each direction and centred. For a 1920x1080 screen this
		// gives w=960, h=540, x=480, y=270.
		int w = (int) (screenSize.getWidth()/2);
		int h = (int) (screenSize.getHeight()/2);
		int x = (int) ((screenSize.getWidth()-w)/2);
		int y = (int) ((screenSize.getHeight()-h)/2);
		setBounds(x,y,w,h);

		// set up file menu
		JMenuBar bar = new JMenuBar();
		setJMenuBar(bar);
		JMenu menu = new JMenu("File");
		bar.add(menu);
		menu.setMnemonic('F');

		menu.add(Menus.createFileOpenProject());
		JMenuItem item = new JMenuItem("Close Chemical Mechanism Family");
		menu.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCloseRequest();
			}}); // end action and listener
		menu.add(Menus.displayProjectGUI());
		menu.add(Menus.createFileExit());

		// set up menu for editing mech/desc/io
		menu = new JMenu("Edit");
		bar.add(menu);

		setActiveItem = new JMenuItem("Set Active");
		menu.add(setActiveItem);
		setActiveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only enabled when exactly one row is selected, so r is a valid index here.
				int r = table.getSelectedRow();
				family.setActiveMechanism(r);
				// don't need to revalidate, don't resize
				table.repaint();
			}}); //end action and listener

		addMechItem = new JMenuItem("Add Mechanism");
		menu.add(addMechItem);
		addMechItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New mechanisms go on the end, so row 0 is never displaced.
				ChemicalMechanism cm = new ChemicalMechanism("New");
				family.mechanisms.add(cm);
				table.revalidate();
			}}); // end action and listener

		editMechItem = new JMenuItem("Edit Mechanism");
		menu.add(editMechItem);
		editMechItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editMechanism();
			}}); // end action and listener

		deleteMechItem = new JMenuItem("Delete Mechanism");
		menu.add(deleteMechItem);
		deleteMechItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteMechanism();
			}}); // end action and listener

		editDescItem = new JMenuItem("Edit Description");
		menu.add(editDescItem);
		editDescItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editDescription();
			}}); // end action and listener

		importMechItem = new JMenuItem("Import Mechanism");
		menu.add(importMechItem);
		importMechItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importMechanism();
			}});  // end action and listener

		exportMechItem = new JMenuItem("Export Mechanism");
		menu.add(exportMechItem);
		exportMechItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportMechanism();
			}});  // end action and listener

		// put buttons in panel for editing mech/desc/io
		JPanel panel = new JPanel(new BorderLayout());
		getContentPane().add(panel);

		setActiveMechButton = new JButton("Set Active");
		setActiveMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int r = table.getSelectedRow();
				family.setActiveMechanism(r);
				// don't need to revalidate
				table.repaint();
			}}); //end action and listener
		
		addNewMechButton = new JButton("Add");
		addNewMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChemicalMechanism cm = new ChemicalMechanism("New");
				family.mechanisms.add(cm);
				table.revalidate();
			}}); // end action and listener
                
		editMechButton = new JButton("Edit");
		editMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editMechanism();
			}}); // end action and listener

		removeMechButton = new JButton("Delete");
		removeMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteMechanism();
			}}); // end action and listener

		descMechButton = new JButton("Description");
		descMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editDescription();
			}}); // end action and listener

		importMechButton = new JButton("Import");
		importMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importMechanism();
			}});  // end action and listener

		exportMechButton = new JButton("Export");
		exportMechButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportMechanism();
			}});  // end action and listener

		// put table in scroll pane
		table = createMechTable();
		table.revalidate();
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBackground(MIMSProperties.getBackground());
		scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scrollPane.setHorizontalScrollBarPolicy(
		 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel.add(scrollPane, BorderLayout.CENTER);

		// update the button states when the row selection changes
		table.getSelectionModel().addListSelectionListener(
		 new ListSelectionListener() {
			public void valueChanged ( ListSelectionEvent e ) {
				// Skips the intermediate events sent while a drag selection is still changing, so
				// button states are set once per final selection.
				if ( e.getValueIsAdjusting() ) return;
				setButtonState();
			}});

		// put the buttons below the table
		JPanel bpanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// set active, add new, edit, edit desc, delete, import, export
		bpanel.add(setActiveMechButton); // set active
		bpanel.add(addNewMechButton);
		bpanel.add(editMechButton); // edit
		bpanel.add(descMechButton); // description
		bpanel.add(removeMechButton); // delete
		bpanel.add(importMechButton); // import
		bpanel.add(exportMechButton); // export
		panel.add(bpanel, BorderLayout.SOUTH);

		// set up file chooser for import/export
		fdlg = MIMSProperties.getFileChooser();
		fdlg.setMultiSelectionEnabled(false);
		// A mechanism is imported and exported as a directory, so only directories can be chosen.
		fdlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fdlg.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					return f.isDirectory();
				}
				public String getDescription() {
					return "Mechanism Directory";
				}});

		// Runs after all controls exist. Showing the dialog is left for last so everything is
		// ready before it appears.
		setButtonState(); // nothing selected yet, so disable selection actions
		pack();
		setVisible(true);
	}

        /**
         * create the mechanism table
         * @return the table 
         */
	protected JTable createMechTable() {

		final String [] colNames = new String [] {
			"Mechanism","Aerosol","Aqueous","ReadOnly"	};
		// The String and Boolean classes are looked up once and cached in the static fields. The
		// Boolean column class makes JTable draw those columns as check boxes.
		final Class[] colClasses = new Class [] {
			(stringClass == null) ? (stringClass =
			 classForName("java.lang.String")) : stringClass,
			(booleanClass == null) ? (booleanClass =
			 classForName("java.lang.Boolean")) : booleanClass,
			(booleanClass == null) ? (booleanClass =
			 classForName("java.lang.Boolean")) : booleanClass,
			(booleanClass == null) ? (booleanClass =
			 classForName("java.lang.Boolean")) : booleanClass,
		};

		TableModel dataModel = new AbstractTableModel() {
			public int getColumnCount() {
				return colNames.length; }
			public int getRowCount() { 
				return family.mechanisms.size(); }
			public Object getValueAt(int row, int col) {
				ChemicalMechanism cm =(ChemicalMechanism)family.mechanisms.
				 get(row);
				switch( col ) {
					case 0: return cm.getName();
					case 1: return new Boolean(cm.hasAerosols());
					case 2: return new Boolean(cm.hasAqueous());
					case 3: return new Boolean(cm.isReadOnly());
				}
				// Reached only for a column index outside the four defined columns.
				return "";
			}
			public String getColumnName(int column) {
				return colNames[column]; }
			public Class getColumnClass(int col) {
				return colClasses[col]; }
			public boolean isCellEditable(int row, int col) {
				// Only the name and ReadOnly columns are editable. Aerosol and Aqueous are for
				// display only.
				return ( col==0 || col==3 );
			}
			public void setValueAt(Object aValue, int row, int col) {
				ChemicalMechanism cm =
				 (ChemicalMechanism)family.mechanisms.get(row);
				switch ( col ) {
					case 0: cm.setName( (String)aValue ); break;
					case 3: cm.setReadOnly( (Boolean)aValue); break;
					default: break;
				}
				fireTableCellUpdated(row,col);
			}
		}; // end data model inner class

		JTable table = new JTable(dataModel);
		table.setBackground(MIMSProperties.getNonHighLightColor());
		table.setSelectionBackground(MIMSProperties.getHighLightColor());
		table.setSelectionForeground(Color.black);
		table.setGridColor(Color.black);
		table.setRowSelectionAllowed(true);

		// name column: active mechanism in black, others in gray
		TableColumn tc = table.getColumnModel().getColumn(0);
		tc.setCellRenderer(
		  new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
			 Object str, boolean selected, boolean focused, int r, int c) {
				// Row r is used directly as an index into family.mechanisms, which holds only
				// while no sorter or filter reorders the view.
				ChemicalMechanism cm = (ChemicalMechanism)family.mechanisms.get(r);
				if( family.isActiveMechanism(cm) ) setForeground(Color.black);
				else setForeground(Color.gray);
				setBackground(selected ? MIMSProperties.getHighLightColor() :
				 MIMSProperties.getNonHighLightColor());
				setHorizontalAlignment(LEFT);
				setValue(str);
				return this;
			} // end getTableCellRendererComponent
		}); // end renderer
		return table;
	}

	/**
	 * sets the enable state of each button/menu item when row selection
	 * changes.
	 */
	private void setButtonState() {
		int n = table.getSelectedRowCount();
		boolean any = (n >= 1);
		boolean on = n==1;
		boolean deleteon = any;
		// Row 0 can never be deleted, so a selection of only the first row leaves Delete disabled;
		// a multi-row selection that includes row 0 stays enabled and deleteMechanism skips that
		// row.
		if ( n==1 && table.getSelectedRow() == 0 ) deleteon = false;
		setActiveItem.setEnabled( on );
		editMechItem.setEnabled( on );
		editDescItem.setEnabled( on );
		deleteMechItem.setEnabled( deleteon );
		exportMechItem.setEnabled( on );

		setActiveMechButton.setEnabled( on );
		editMechButton.setEnabled( on );
		descMechButton.setEnabled( on );
		removeMechButton.setEnabled( deleteon );
		exportMechButton.setEnabled( on );
	}

	/**
	 * edit the currently selected mechanism by expanding it to a full
	 * mechanism then collapsing it back to a changes only when finished.
	 */
	private void editMechanism() {
		int r = table.getSelectedRow();
		ChemicalMechanism cm = 
			(ChemicalMechanism)family.mechanisms.get(r);
		// The first row is expanded differently from the others (r==0). A null result means
		// nothing is edited or saved.
		ChemicalMechanism newcm = family.expand( r==0,cm );
		if ( newcm != null ) {
			ChemicalMechanismGUI emech = new ChemicalMechanismGUI(
			  new JFrame(),newcm, (table.getRowCount() == 1));
			// An exit flag of EXIT_WITH_SAVE saves without asking. EXIT_UNKNOWN on an editable mechanism asks
			// the user, and only a reply of YES counts as saving.
			boolean save = (emech.getExitFlag() == ChemicalMechanismGUI.EXIT_WITH_SAVE );
			if ( !newcm.isReadOnly() && emech.getExitFlag() == ChemicalMechanismGUI.EXIT_UNKNOWN ) {
				GUIUserInteractor gi = new GUIUserInteractor();
				save = gi.selectOption("Chemical Mechanism",
				 "Save Changes to Mechanism " + newcm.getName(),
				 UserInteractor.YES_NO, UserInteractor.NO) == UserInteractor.YES;
			}
			if ( save ) {
				// The edited full mechanism is collapsed back into changes-only form before it
				// replaces the entry at the same row, so row order and the first-row rule are
				// kept.
				cm = family.collapse(r==0, newcm);
				family.mechanisms.set( r, cm );
			}
			repaint();
		} // else cancelled
	}

	/**
	 * delete the currently selected mechanism(s). does not delete the
	 * first mechanism.
	 */
	private void deleteMechanism() {
		int [] rows = table.getSelectedRows();
		GUIUserInteractor g = new GUIUserInteractor();		
		String qtxt = "Removing Mechanisms Cannot Be Undone, Continue?";
		int response = g.selectOption("Caution",qtxt,UserInteractor.YES_NO, UserInteractor.NO);
		if( response == UserInteractor.YES ) {
			// Removes from the highest index down, because JTable returns selected rows in
			// ascending order and each removal shifts later rows up. For selected rows {1,3},
			// removing 3 first keeps 1 pointing at the right mechanism.
			for ( int i=rows.length-1; i>= 0; i-- ) {
				// The first mechanism is kept even when it is selected, since row 0 is handled
				// separately by expand and collapse.
				if( rows[i] > 0 ) family.mechanisms.remove(rows[i]);
			}
			table.revalidate();
			table.clearSelection();
		}
		repaint();
	}

	/**
	 * edit the description of the currently selected mechanism.
	 */
	private void editDescription() {
		int r = table.getSelectedRow();
		ChemicalMechanism cm = (ChemicalMechanism)family.mechanisms.get(r);
		String txt = ModalEditor.edit(new Frame(),
		 "Description of " + cm.getName() + ":" +
		 ( cm.isReadOnly() ? "(Read Only)" : "") ,cm.getDescription());
		// A null result (cancel) or a read-only mechanism leaves the description unchanged, though
		// a read-only description can still be viewed.
		if ( txt != null && !cm.isReadOnly() ) cm.setDescription(txt);
		repaint();
	}

	/**
	 * import a mechanism into the family in export format.
	 */
	private void importMechanism() {
		ChemicalMechanism cm = null;
		cm = MechImporter.importMechanism(this);
		if( cm != null ) {
			boolean first = family.mechanisms.size()==0;
			cm = family.collapse(first,cm);
			family.mechanisms.add(cm);
			table.revalidate();
		}
		repaint();
	}

	/**
	 * export the currently selected mechanism.
	 */
	private void exportMechanism() {
		int r = table.getSelectedRow();
		ChemicalMechanism cm = 
			(ChemicalMechanism)family.mechanisms.get(r);
		// Export writes the expanded full mechanism, not the stored changes-only form.
		ChemicalMechanism newcm = family.expand( r==0,cm );
		if( newcm != null ) {
			MechImporter.exportMechanism(this,newcm);
		}
		repaint();
	}

	/**
	 * close dialog, save family in data base if allowed.
	 */
	protected void handleCloseRequest() {
		try {
			// if in data base, save and release it
			if ( family.getDBInfo().isInDB() ) {
				if (canEdit) {
					db.saveObject(family);
				}
				db.releaseObject(family);
			}
			dispose();
		}
		catch( Exception e ) {
			// If saving or releasing throws, dispose is skipped and the dialog stays open after
			// the error is reported.
			DefaultUserInteractor.get().notifyOfException(
			  "Failure Closing Chemical Mechanism",e, UserInteractor.ERROR);
		}
	}

        /**
         * Turns the checked ClassNotFoundException into an error, so the class lookups can sit
         * inside an array initializer.
         */
        static Class classForName(String className) {
                try {
                        return Class.forName(className);
                } catch (ClassNotFoundException e){ 
                        throw new NoClassDefFoundError(e.getMessage());
                }
        }                
}
