/*
 * Selects rows of a JTree of model objects by several tests: object type, creation by Smart Add,
 * and, for links only, a substring of the sending and receiving compartment names and a category
 * prefix for each end. The constructor lays out the superclass first and then this dialog's grid
 * of controls. When the user presses Select, acceptChanges walks every visible row, runs each
 * active test in turn, optionally inverts the outcome, and then replaces the tree selection with
 * the matching rows. Finally it reports the count through cmdSource.
 */
package gov.zenleza.trim.util;

import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.ChemicalBookkeeper;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.RootObject;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *  A dialog for selecting links based on criteria that may involve the selection of compartments connected by the links
 */
public class SelectLinksDialog extends EditingDialog {
	private RootObject rootObject;
	private JTree tree;
	boolean useCategory = false;
	boolean showSmartAdd = false;
	DList classTypes = null;

	/**
	 *  Store data for building the dialog and then call jbInit()
	 *
	 *@param  title         Title of the dialog
	 *@param  tree          JTree of properties
	 */
	public SelectLinksDialog( String title, JTree tree ) {
		super( title, "Select", true );
		this.tree = tree;

		// Any exception from either layout step is only printed, so the dialog is still created
		// but may be partly built.
		try {
			super.jbInit();
			jbInit();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 *  Override the update method of EditingDialog because not used in this dialog
	 *
	 *@param  updateCode  int updateCode
	 *@param  arg         Object argument passed
	 */
	public void update( int updateCode, Object arg ) {
	}

	// *** put variable declarations here ***
	JPanel selectPanel = new JPanel();
	JPanel sendingNamePanel = new JPanel();
	JPanel receivingNamePanel = new JPanel();
	JPanel sendingCategoryPanel = new JPanel();
	JPanel receivingCategoryPanel = new JPanel();
	JPanel boxPanel = new JPanel();
	JLabel sendingLabel = new JLabel( "For Sending Compartment" );
	JLabel receivingLabel = new JLabel( "For Receiving Compartment" );
	JLabel sendingNameLabel = new JLabel( "Name Contains:" );
	JTextField sendingNameField = new JTextField();
	JLabel receivingNameLabel = new JLabel( "Name Contains:" );
	JTextField receivingNameField = new JTextField();
	JLabel sendingCategoryLabel = new JLabel( "Category starts with:" );
	JTextField sendingCategoryField = new JTextField();
	JLabel receivingCategoryLabel = new JLabel( "Category starts with:" );
	JTextField receivingCategoryField = new JTextField();

	JCheckBox negateBox = new JCheckBox( "Negate Selection" );
	JCheckBox selectAllBox = new JCheckBox( "Select All Visible Items" );

	JLabel typeLabel = new JLabel( "Type is:" );
	JComboBox typeCombo;
	JPanel typePanel = new JPanel();
	JCheckBox smartAddBox = new JCheckBox( "was added using Smart Add or Link" );
	/**
	 * Five rows of two cells each: type and Smart Add, negate and select all, the two end
	 * headings, the two name fields, and the two category fields; jbInit sets the row count again
	 * from numRows, which also ends at 5.
	 */
	GridLayout selectLayout = new GridLayout( 5, 2, 5, 5 );
	GridLayout nameLayout = new GridLayout();
	GridLayout categoryLayout = new GridLayout();
	GridLayout boxPanelLayout = new GridLayout();

	/**
	 *  Lay out the type, check box, name and category controls of the dialog
	 */
	protected void jbInit() throws Exception {
		int numRows = 0;

		// Entry 0 is a plain string meaning no type test; the other entries are sample objects
		// whose runtime classes are compared exactly against each row's object in acceptChanges.
		Object[] types = new Object[5];
		types[0] = "Not Applicable";
		types[1] = new VerticalSidedVolumeElement( "Volume Element" );
		types[2] = new Compartment( "Compartment" );
		types[3] = new CompositeCompartment( "Composite Compartment" );
		types[4] = new Link( "Link" );

		typeCombo = new JComboBox( types );

		typePanel.add( typeLabel );
		typePanel.add( typeCombo );
		selectPanel.add( typePanel );
		selectPanel.add( smartAddBox );
		smartAddBox.setHorizontalAlignment( JTextField.CENTER );
		numRows++;


		selectPanel.add( negateBox );
		negateBox.setHorizontalAlignment( JTextField.CENTER );
		selectPanel.add( selectAllBox );
		selectAllBox.setHorizontalAlignment( JTextField.CENTER );
		numRows++;

		selectPanel.setLayout( selectLayout );
		sendingLabel.setHorizontalAlignment( JLabel.CENTER );
		receivingLabel.setHorizontalAlignment( JLabel.CENTER );
		selectPanel.add( sendingLabel );
		selectPanel.add( receivingLabel );
		numRows++;

		nameLayout.setHgap( 5 );
		sendingNamePanel.setLayout( nameLayout );
		sendingNamePanel.add( sendingNameLabel );
		sendingNameLabel.setHorizontalAlignment( JLabel.RIGHT );
		sendingNamePanel.add( sendingNameField );
		selectPanel.add( sendingNamePanel );

		// Both name panels share one GridLayout object, so changing its gap changes both panels.
		receivingNamePanel.setLayout( nameLayout );
		receivingNamePanel.add( receivingNameLabel );
		receivingNameLabel.setHorizontalAlignment( JLabel.RIGHT );
		receivingNamePanel.add( receivingNameField );
		selectPanel.add( receivingNamePanel );
		numRows++;

		categoryLayout.setHgap( 5 );
		sendingCategoryPanel.setLayout( categoryLayout );
		sendingCategoryPanel.add( sendingCategoryLabel );
		sendingCategoryPanel.add( sendingCategoryField );
		sendingCategoryLabel.setHorizontalAlignment( JLabel.RIGHT );
		selectPanel.add( sendingCategoryPanel );

		receivingCategoryPanel.setLayout( categoryLayout );
		receivingCategoryPanel.add( receivingCategoryLabel );
		receivingCategoryPanel.add( receivingCategoryField );
		receivingCategoryLabel.setHorizontalAlignment( JLabel.RIGHT );
		selectPanel.add( receivingCategoryPanel );
		numRows++;

		this.getContentPane().add( selectPanel, java.awt.BorderLayout.CENTER );
		selectPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		okButton.setEnabled( true );
		closeButton.setText( "Cancel" );

		selectLayout.setRows( numRows );
		this.pack();
	}

	/**
	 *  Select the visible tree rows whose objects match the entered criteria
	 *
	 *@return    always true
	 */
	protected boolean acceptChanges() {
		// Clearing first means the early returns below leave the tree with nothing selected rather
		// than with the previous selection.
		tree.clearSelection();

		String sendingNameString = sendingNameField.getText().toUpperCase();
		String receivingNameString = receivingNameField.getText().toUpperCase();

		Category sendingCategory = null;
		// An empty field sets no category test for that end; any text is parsed into a Category
		// prefix.
		if ( sendingCategoryField.getText().length() > 0 ) {
			sendingCategory = new Category( sendingCategoryField.getText() );
		}

		Category receivingCategory = null;
		if ( receivingCategoryField.getText().length() > 0 ) {
			receivingCategory = new Category( receivingCategoryField.getText() );
		}

		boolean negate = negateBox.isSelected();
		boolean selectAll = selectAllBox.isSelected();
		boolean smartAdd = smartAddBox.isSelected();



		// Select All overrides every other test; with Negate it leaves nothing selected, otherwise
		// it selects rows 0 to rowCount-1, e.g. 12 visible rows gives the interval 0..11 and a
		// note saying 12.
		if ( selectAll ) {
			if ( negate ) {
				tree.clearSelection();
			}
			else {
				tree.setSelectionInterval( 0, tree.getRowCount() - 1 );
				cmdSource.notify( "Objects Selected", new Integer( tree.getRowCount() ).toString() + " objects that match the specified criteria were selected", CommandSource.NOTE );
			}
			return true;
		}
		
		Class searchClass = null;
		// Index 0 is the "Not Applicable" entry, so only a real type choice sets a class to match.
		if ( typeCombo.getSelectedIndex() > 0 ) {
			searchClass = typeCombo.getSelectedItem().getClass();
		}

		// With no test chosen the method returns with the selection cleared and no notification.
		if ( selectAll == false && negate == false && smartAdd == false && searchClass == null && sendingCategory == null && receivingCategory == null && sendingNameString.length() == 0 && receivingNameString.length() == 0 ) {
			return true;
		}

		Link thisLink = null;
		Compartment sender = null;
		ChemicalBookkeeper receiver = null;
		// Name and category tests look at a link's two ends, so setting any of them rules out
		// every row that is not a Link.
		boolean onlyForLinks = ( sendingNameString.length() > 0 || receivingNameString.length() > 0 || sendingCategory != null ||
				receivingCategory != null );

		// Sized for the worst case where every visible row matches; only the first numSelected
		// entries are copied out below.
		int[] selectedRows = new int[tree.getRowCount()];
		int numSelected = 0;
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath treePath = tree.getPathForRow( i );
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) treePath.getLastPathComponent();
			Object obj = node.getUserObject();

			boolean passedAll = true;

			boolean isLink = ( obj instanceof Link );

			// Rows whose node holds no user object skip every test, including Negate, so they are
			// never selected.
			if ( obj != null ) {
				if ( onlyForLinks ) {
					if ( !isLink ) {
						passedAll = false;
					}
				}

				if ( passedAll ) {
					if ( searchClass != null ) {
						passedAll = obj.getClass() == searchClass;
					}
				}

				// Under Smart Add a compartment must report automatic addition, a link is checked
				// further below, and any other object fails.
				if ( passedAll && smartAdd ) {
					if ( obj instanceof Compartment ) {
						passedAll = passedAll && ( ( Compartment ) obj ).wasAutomaticallyAdded();
					}
					else if ( !( obj instanceof Link ) ) {
						passedAll = false;
					}
				}

				// Link tests run in order and each runs only while all earlier ones have passed,
				// so the first failure decides the row.
				if ( passedAll && isLink ) {
					thisLink = ( Link ) obj;
					sender = thisLink.getSender();
					receiver = thisLink.getReceiver();

					if ( smartAdd ) {
						passedAll = thisLink.wasAutomaticallyAdded();
					}

					if ( passedAll ) {
						if ( sendingNameString.length() > 0 ) {
							passedAll = CaseInsensitiveString.isSubset( sender.toString(), sendingNameString );
						}
					}

					if ( passedAll ) {
						if ( receivingNameString.length() > 0 ) {
							passedAll = CaseInsensitiveString.isSubset( receiver.toString(), receivingNameString );
						}
					}

					if ( passedAll ) {
						if ( sendingCategory != null ) {
							boolean passedThis = false;
							// The test passes only when the link row is a PropertiedObject; the
							// "category" property is then read from the sender, and any exception
							// is printed and leaves the test failed.
							if ( obj instanceof PropertiedObject ) {
								try {
									Category objCat = sender.getCategoryProperty( "category", null );
									passedThis = sendingCategory.includes( objCat );
								} catch ( Exception exc ) {
									DebugHelper.printThrowable( exc );
								}
							}
							passedAll = passedAll && passedThis;
						}
					}

					if ( passedAll ) {
						if ( receivingCategory != null ) {
							boolean passedThis = false;
							// Same rule as the sending end, but reading the receiver's "category"
							// property.
							if ( obj instanceof PropertiedObject ) {
								try {
									Category objCat = receiver.getCategoryProperty( "category", null );
									passedThis = receivingCategory.includes( objCat );
								} catch ( Exception exc ) {
									DebugHelper.printThrowable( exc );
								}
							}
							passedAll = passedAll && passedThis;
						}
					}

				}

				// Negation inverts the combined outcome; e.g. Negate with a sending name of "AIR"
				// selects links whose sender lacks AIR plus every row that is not a link.
				if ( negate ) {
					passedAll = !passedAll;
				}

				if ( passedAll ) {
					selectedRows[numSelected] = i;
					numSelected++;
				}
			}
		}

		int[] onlySelected = new int[numSelected];
		System.arraycopy( selectedRows, 0, onlySelected, 0, numSelected );

		tree.setSelectionRows( onlySelected );
		// When rows exist but none match, element 0 keeps its default value 0, so the view scrolls
		// to the top row.
		tree.scrollRowToVisible( selectedRows[0] );
		if ( numSelected > 0 ) {
			cmdSource.notify( "Objects Selected", new Integer( numSelected ).toString() + " objects that match the specified criteria were selected", CommandSource.NOTE );
		}
		else {
			cmdSource.notify( "No Objects Selected", "No objects were selected", CommandSource.NOTE );
		}

		return true;
	}

	/**
	 *  Show the user guide section for this dialog
	 */
	protected void getHelp() {
		// Opens the user guide at the "#SelectDialog" section.
		MainGUI.getMainGUI().showUserGuide("#SelectDialog",this);
	}

	protected void discardChanges() {
	}
}
