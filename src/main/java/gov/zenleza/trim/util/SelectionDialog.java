/*
 * Selects rows of a JTree whose objects match a name substring, plus optional category prefix,
 * type and Smart Add tests that the caller turns on by keyword. The constructor reads the keywords
 * into flags and a type list, and each "type" keyword takes the next extraInfo entry. jbInit then
 * adds only the controls for enabled tests and sizes the grid to match. When the user presses
 * Select, acceptChanges applies the active tests to each visible row, can invert the result, and
 * replaces the tree selection with the matching rows.
 */
package gov.zenleza.trim.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.property.CategoryProperty;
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
 *  Dialog for selecting (and highlighting) nodes in a tree based on a criteria
 */
public class SelectionDialog extends EditingDialog {
	private RootObject rootObject;
	private JTree tree;
	boolean useCategory = false;
	boolean showSmartAdd = false;
	DList classTypes = null;

	/**
	 *  Store data for building the dialog and then call jbInit()
	 *
	 *@param  title      Title of the dialog
	 *@param  tree       JTree whose rows are selected
	 *@param  keywords   keywords ("category", "type", "smartAdd") naming the optional criteria to show
	 *@param  extraInfo  extra data for the keywords, e.g. the list of types for "type"
	 */
	public SelectionDialog( String title, JTree tree, Array keywords, Array extraInfo ) {
		super( title, "Select", true );
		this.tree = tree;

		ArrayIterator x = null;
		if ( extraInfo != null ) {
			x = extraInfo.begin();
		}

		// Unknown keywords are ignored; a "type" keyword with no extraInfo throws
		// IllegalArgumentException before any layout, and a repeated "type" replaces classTypes
		// with the next entry.
		for (int i = 0; i < keywords.size(); i++) {
			String thisWord = ( String ) keywords.at( i );
			if ( thisWord.equals( "category" ) ) {
				useCategory = true;
			}
			else if ( thisWord.equals( "type" ) ) {
				if ( x == null ) {
					throw new IllegalArgumentException( "List of types needed" );
				}
				classTypes = ( DList ) x.get();
				x.advance();
			}
			else if ( thisWord.equals( "smartAdd" ) ) {
				showSmartAdd = true;
			}
		}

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
	JPanel namePanel = new JPanel();
	JPanel categoryPanel = new JPanel();
	JPanel boxPanel = new JPanel();
	JPanel typePanel = new JPanel();
	JLabel nameLabel = new JLabel( "Name Contains:" );
	JTextField nameField = new JTextField();
	JCheckBox negateBox = new JCheckBox( "Negate Selection" );
	JCheckBox selectAllBox = new JCheckBox( "Select All Visible" );
	JLabel categoryLabel = new JLabel( "Category starts with:" );
	JTextField categoryField = new JTextField();
	JLabel typeLabel = new JLabel( "Type is:" );
	JComboBox typeCombo;
	JCheckBox smartAddBox = new JCheckBox( "was added using Smart Add or Link" );
	/**
	 * Starts at four rows but jbInit resets the count: the name and check box rows are always
	 * present and category, type and Smart Add add one each, e.g. keywords "category" and
	 * "smartAdd" give 4 rows.
	 */
	GridLayout selectLayout = new GridLayout( 4, 1, 0, 5 );
	GridLayout nameLayout = new GridLayout();
	GridLayout categoryLayout = new GridLayout();
	GridLayout boxPanelLayout = new GridLayout();

	/**
	 *  Lay out the controls for the criteria enabled in the constructor
	 */
	protected void jbInit() throws Exception {
		int numRows = 0;

		selectPanel.setLayout( selectLayout );

		nameLayout.setHgap( 5 );
		namePanel.setLayout( nameLayout );
		namePanel.add( nameLabel );
		nameLabel.setHorizontalAlignment( JLabel.RIGHT );
		namePanel.add( nameField );
		selectPanel.add( namePanel );
		numRows++;

		// The category panel is built even when hidden; a hidden field stays empty, so no category
		// test is applied.
		categoryPanel.setLayout( categoryLayout );
		categoryLayout.setHgap( 5 );
		categoryPanel.add( categoryLabel );
		categoryPanel.add( categoryField );
		categoryLabel.setHorizontalAlignment( JLabel.RIGHT );
		if ( useCategory ) {
			selectPanel.add( categoryPanel );
			numRows++;
		}

		boxPanel.setLayout( boxPanelLayout );
		boxPanel.add( negateBox );
		negateBox.setHorizontalAlignment( JTextField.CENTER );
		boxPanel.add( selectAllBox );
		selectAllBox.setHorizontalAlignment( JTextField.CENTER );
		selectPanel.add( boxPanel );
		numRows++;

		// typeCombo is created only for a non-empty type list and stays null otherwise, which is
		// why acceptChanges checks the list before reading the combo.
		if ( classTypes != null && classTypes.size() > 0 ) {
			// The leading "Not Applicable" entry shifts the types by one, so a list of 3 types
			// gives 4 combo items.
			Object[] types = new Object[classTypes.size() + 1];
			types[0] = "Not Applicable";
			for (int i = 0; i < classTypes.size(); i++) {
				types[i + 1] = classTypes.at( i );
			}
			typeCombo = new JComboBox( types );

			typePanel.add( typeLabel );
			typePanel.add( typeCombo );
			selectPanel.add( typePanel );
			numRows++;
		}

		// A hidden Smart Add box can never be checked, so its test is off.
		if ( showSmartAdd ) {
			selectPanel.add( smartAddBox );
			numRows++;
		}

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
		tree.clearSelection();
		String searchString = nameField.getText().toUpperCase();

		DefaultMutableTreeNode rootNode = ( DefaultMutableTreeNode ) tree.getModel().getRoot();

		boolean selectAll = selectAllBox.isSelected();
		boolean negate = negateBox.isSelected();
		boolean smartAdd = smartAddBox.isSelected();

		// Select All overrides all tests; with Negate it clears the selection, otherwise it
		// selects every visible row and reports that count.
		if ( selectAll ) {
			if ( negate ) {
				tree.clearSelection();
			}
			else {
				tree.setSelectionInterval(0,tree.getRowCount()-1);
				
				cmdSource.notify( "Objects Selected", new Integer( tree.getRowCount() ).toString() + " objects that match the specified criteria were selected", CommandSource.NOTE );	
			}
			return true;
		}

		Category searchCategory = null;
		if ( categoryField.getText().length() > 0 ) {
			searchCategory = new Category( categoryField.getText() );
		}

		Class searchClass = null;
		if ( classTypes != null && classTypes.size() > 0 && typeCombo.getSelectedIndex() > 0 ) {
			searchClass = typeCombo.getSelectedItem().getClass();
		}

		// With no test chosen the method returns with the selection cleared and no notification.
		if ( selectAll == false && negate == false && smartAdd == false && searchCategory == null && searchClass == null && searchString.length() == 0 ) {
			return true;
		}

		int numSelected = 0;
		int lastMatch = 0;
		int[] selectedRows = new int[tree.getRowCount()];
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath treePath = tree.getPathForRow( i );
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) treePath.getLastPathComponent();
			Object obj = node.getUserObject();

			boolean passedAll = true;

			// A row with a null user object skips all tests and keeps passedAll true, so it is
			// selected unless Negate is on.
			if ( obj != null ) {
				if ( searchClass != null ) {
					passedAll = obj.getClass() == searchClass;
				}

				if ( passedAll ) {
					if ( searchString.length() > 0 ) {
						// With a name entered, each non-null row object is cast to GUIObservable,
						// so that type is a precondition for the name test.
						passedAll = CaseInsensitiveString.isSubset( ( ( GUIObservable ) obj ).toString(), searchString );
					}
				}

				// Under Smart Add only a Compartment or Link that reports automatic addition can
				// pass; every other object fails.
				if ( passedAll && smartAdd ) {
					boolean passedThis = false;
					if ( obj instanceof Compartment ) {
						passedThis = ( ( Compartment ) obj ).wasAutomaticallyAdded();
					}
					else if ( obj instanceof Link ) {
						passedThis = ( ( Link ) obj ).wasAutomaticallyAdded();
					}
					passedAll = passedAll && passedThis;
				}

				if ( passedAll ) {
					if ( searchCategory != null ) {
						boolean passedThis = false;
						if ( obj instanceof PropertiedObject ) {
							try {
								// The category test passes only when the object has a set
								// "Category" property whose category the search prefix includes;
								// exceptions are printed and count as a failure.
								CategoryProperty categoryProperty = ( CategoryProperty ) ( ( PropertiedObject ) obj ).getPropertyNoException( "Category", "" );
								if ( categoryProperty != null && categoryProperty.isSet() ) {
									Category objCat = categoryProperty.getCategory( null );
									passedThis = searchCategory.includes( objCat );
								}
							} catch ( Exception exc ) {
								DebugHelper.printThrowable( exc );
							}
						}
						passedAll = passedAll && passedThis;
					}
				}
			}

			// Negation applies after the null check, so with Negate on, rows with a null user
			// object are left unselected.
			if ( negate ) {
				passedAll = !passedAll;
			}
			if ( selectAll ) {
				passedAll = true;
			}

			if ( passedAll ) {
				selectedRows[numSelected] = i;
				numSelected++;
			}
		}

		int[] onlySelected = new int[numSelected];
		System.arraycopy( selectedRows, 0, onlySelected, 0, numSelected );

		tree.setSelectionRows( onlySelected );
		// When rows exist but none match, element 0 keeps its default value 0, so the view scrolls
		// to the top row.
		tree.scrollRowToVisible( selectedRows[0] );
		if (numSelected > 0) {
			cmdSource.notify( "Objects Selected", new Integer( numSelected ).toString() + " objects that match the specified criteria were selected", CommandSource.NOTE );
		} else {
			cmdSource.notify( "No Objects Selected", "No objects were selected", CommandSource.NOTE );
		}

		return true;
	}

	/**
	 *  Show the user guide section for this dialog
	 */
	protected void getHelp() {
		// Opens the user guide at the same "#SelectDialog" section as the link selection dialog.
		MainGUI.getMainGUI().showUserGuide("#SelectDialog",this);
	}

	protected void discardChanges() {
	}
}
