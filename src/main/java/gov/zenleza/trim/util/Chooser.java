package gov.zenleza.trim.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Range;
import com.objectspace.jgl.UnaryFunction;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.algorithms.Transforming;

import gov.zenleza.trim.main.MainGUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Pops up a dialog box to allow the user to choose an object from
 * a list.
 */

public class Chooser extends JDialog{

	// Some fields
	/** Saves the selected objects */
	static Array selection_ = null;

	// members must have protected access for subclasses
	/** Label that gives instructions to the user */
	protected JLabel lblInstructions = new JLabel("");
	/** Contains the objects to choose from */
	protected JList lstItems = new JList();

	// Some Buttons
	/** OK button */
	protected JButton btnOK = new JButton("OK");
	/** Cancel button */
	protected JButton btnCancel = new JButton("Cancel");
	/** Help button */
	protected JButton btnHelp = new JButton("Help");

	/**
	 * Chooser constructor.
	 * @param instructions User instructions displayed in the dialog
	 * @param items Items to choose from
	 * @param allowMultiSelect True if multi-selection is allowed in the list
	 */
	Chooser(String title, String instructions, Container items, boolean allowMultiSelect){

		// The dialog is modal over the main window, so show() in getSelection blocks until a
		// button disposes it.
		super(MainGUI.getMainGUI(), title, true);
		buildGUI(instructions, true);
		lstItems.setSelectionMode(allowMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
		
		// fill the items list with a sorted collection
		DefaultListModel contents = new DefaultListModel(); // for the object collection
		if(items != null && items.size() > 0){
			// Items are listed sorted by LessNamedObject. Every item must be a GUIObservable, or
			// the cast below fails.
			Range range = Sorting.iterSort(items, new LessNamedObject());
			ForwardIterator i = range.begin;
			while (!i.equals(range.end)){
				contents.addElement(new ListItem((GUIObservable)i.get()));
				i.advance();
			};
		}
		lstItems.setModel(contents);
		// Preselects the first row so OK works at once. With an empty model nothing is selected.
		lstItems.setSelectedIndex(0);
	 	pack();
	 	//center dialog over the main GUI
	 	setLocationRelativeTo(MainGUI.getMainGUI());
	}

	/**
	 * Chooser constructor.
	 * @param instructions User instructions displayed in the dialog
	 * @param items Items to choose from
	 * @param allowMultiSelect True if multi-selection is allowed in the list
	 */
	Chooser(String title, String instructions, Vector items, boolean allowMultiSelect, boolean areObjectsGUIObservable){

		// Unlike the Container constructor, this one keeps the Vector's order.
		super(MainGUI.getMainGUI(), title, true);
		buildGUI(instructions, areObjectsGUIObservable);
		lstItems.setSelectionMode(allowMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
		
		// fill the items list in the given order
		DefaultListModel contents = new DefaultListModel(); // for the object collection
		if(items != null && items.size() > 0){
			// Only GUIObservable items are wrapped in ListItem. Other items are shown by their own
			// toString and returned unchanged.
			if (areObjectsGUIObservable)
				for (int i = 0; i < items.size(); i++)
					contents.addElement(new ListItem((GUIObservable)items.elementAt(i)));
			else
				for (int i = 0; i < items.size(); i++)
					contents.addElement(items.elementAt(i));
		}
		lstItems.setModel(contents);
		lstItems.setSelectedIndex(0);
	 	pack();
	 	//center dialog over the main GUI
	 	setLocationRelativeTo(MainGUI.getMainGUI());
	}
	
	/**
	 * Common GUI builder code for constructors
	 * @param instr User instructions displayed in the dialog
	 */
	private void buildGUI(String instr, boolean areItemsGUIObservable){
		lblInstructions.setText(instr);
		JScrollPane scrItems = new JScrollPane(lstItems,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel pnlButtons = new JPanel();
		//set up focus traversal so it stays within the dialog
		lstItems.setNextFocusableComponent(btnOK);
		btnOK.setNextFocusableComponent(btnCancel);
		btnOK.setEnabled(false);
		btnCancel.setNextFocusableComponent(btnHelp);
		btnHelp.setNextFocusableComponent(lstItems);
		btnHelp.setEnabled(false);
		if (areItemsGUIObservable)
			btnOK.addActionListener(new ActionListener(){
				// ExtractContent unwraps each selected ListItem, so callers get the original
				// objects in getSelectedValues order.
				public void actionPerformed(ActionEvent e){
					// save the selection in the static field
					// while disposing the dialog
					Array selected = new Array(lstItems.getSelectedValues());
					//convert the listitems back to top level nodes
					selection_ = (Array)Transforming.collect(selected,
																new ExtractContent());
					dispose();
				}
				
			});
		else 
			btnOK.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Non-observable items were added unwrapped, so the selected values are
					// returned as they are.
					selection_ = new Array(lstItems.getSelectedValues());
					dispose();
				}
			});
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				selection_ = null; // this tells the caller nothing was selected
				dispose();
			}
		});
		lstItems.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// A double-click acts only while OK is enabled, that is, while something is
				// selected.
				if (e.getClickCount() == 2  &&  btnOK.isEnabled())
					// simulate a click on the OK button
					btnOK.doClick();
			}
		});
		lstItems.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				btnOK.setEnabled(lstItems.getSelectedValue() != null);
			}
		});
		// OK ends up enabled despite the earlier disable. From here on the selection listener
		// turns it off whenever nothing is selected.
		btnOK.setEnabled(true); // just to make sure...
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		pnlButtons.add(btnHelp);
		
		java.awt.Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(lblInstructions, BorderLayout.NORTH);
		contentPane.add(scrItems, BorderLayout.CENTER);
		contentPane.add(pnlButtons, BorderLayout.SOUTH);
	}

	/**
	 * Display the dialog and get the user's selection of items.
	 * Blocks until the user presses OK or Cancel
	 * @return Array collection of items selected or null if the user
	 * 		chose not to select any.
	 */
	public Array getSelection(){
		pack();
		selection_ = null;
		show(); // blocks until the user presses one of the buttons

		// selection_ is static and cleared before show(), so this is what OK stored, or null.
		// It is read right after the modal show() returns.
		return selection_;
	}

	/**
	 * A convenience method that creates the dialog and displays it
	 * and returns the selected items as above.
	 * Returns null if the user chose not to select anything.
	 */
	static public Array choose(String title, String instructions, Container items, boolean allowMultiSelect){
		// An empty collection returns an empty Array without showing a dialog, which differs from
		// the null that Cancel gives. A null items throws.
		if(items.size() < 1)
			return new Array(); // no valid items to choose from

		Chooser dialog = new Chooser(title, instructions, items, allowMultiSelect);
		Array selection = dialog.getSelection();
		dialog.dispose();
		return selection;
	}
	
	/**
	 * A convenience method that creates the dialog and displays it
	 * and returns the selected items as above.
	 * Returns null if the user chose not to select anything.
	 */
	static public Array choose(String title, String instructions, Vector items, boolean allowMultiSelect){
		if(items.size() < 1)
			return new Array(); // no valid items to choose from

		// Passes true, so every Vector element must be a GUIObservable.
		Chooser dialog = new Chooser(title, instructions, items, allowMultiSelect, true);
		Array selection = dialog.getSelection();
		dialog.dispose();
		return selection;
	}
	
	/**
	 * A convenience method that creates the dialog and displays it
	 * and returns the selected items as above.
	 * Returns null if the user chose not to select anything.
	 */
	static public Vector chooseNonGUIObservable(String title, String instructions, Vector items, boolean allowMultiSelect){
		if(items.size() < 1)
			return new Vector(); // no valid items to choose from

		// Passes false, so elements may be any objects and are shown by their toString.
		Chooser dialog = new Chooser(title, instructions, items, allowMultiSelect, false);
		Array selection = dialog.getSelection();
		Vector returnVector = null;
		if (selection != null){
			returnVector = new Vector(selection.size());
				// Copies in reverse, so the returned Vector lists the selection last to first.
				for (int i = selection.size()-1; i >=0 ; i--)
					returnVector.add(selection.at(i));
		}
		else{
			dialog.dispose();
			return null;
		} 
		return returnVector;
	}

	
	// utility classes for testing

	static class TestObject extends GUIObservable{
		TestObject(String nm) { super(nm); }
		public String primaryGUIClassName() { return ""; } // stub
		public String getReadableClassName(boolean plural) { return plural?"Test Objects":"Test Object"; } // stub
	}
	
	public static void main(String[] argv){
		System.out.println("start");
		DList list = new DList();
		list.add(new TestObject("bb"));
		list.add(new TestObject("aa"));
		list.add(new TestObject("dd"));
		list.add(new TestObject("cc"));
		JFrame dummyFrame = new JFrame();
    	Vector v = new Vector();
    	v.addElement(new TestObject("bb"));
    	v.addElement(new TestObject("aa"));
    	v.addElement(new TestObject("dd"));
    	v.addElement(new TestObject("cc"));
		// The Vector overload keeps the given order, so the list shows bb, aa, dd, cc unsorted.
		Array selection = choose("test","Choose one or more", v, true);
		System.out.println("Selected:" + selection);
		System.exit(0);
	}
	
	/**
	 * The OK handler uses this to turn ListItems back into their GUIObservable content.
	 */
	class ExtractContent implements UnaryFunction {
		public Object execute(Object listItem){
			return((ListItem)listItem).getContent();
		}
	}
	
	class ListItem{
		private final String name;
		private final Object content;
		
		/**
		 * The display name is read once here, so renaming the object later does not change the
		 * list text.
		 */
		ListItem(GUIObservable item){
			this.name = item.getName();
			this.content = item;
		}
		
		public String toString(){
			return name;
		}
		
		Object getContent(){
			return content;
		}
	}
}
