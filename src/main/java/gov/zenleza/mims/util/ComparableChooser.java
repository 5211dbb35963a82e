package gov.zenleza.mims.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Dialog for choosing one or more items from a set.
 *
 */
public class ComparableChooser extends MDialog {

	
    /**
     *  Creates (but does not display) a ComparableChooser dialog. 
     * 
     *  @param parent parent frame
     * @param title dialog title
     * @param instructions instructions for dialog
     * @param set list of Comparable objects to choose from
     * @param isMultipleSelectionEnabled multiple selection flag (not applied)
     * @param isSorted if true, a sorted copy of the set is displayed
     */
    ComparableChooser(Frame parent, String title, String instructions,
            Collection set, boolean isMultipleSelectionEnabled, boolean isSorted) {
        // Modal, so setVisible(true) in getSelection blocks until OK or Cancel disposes the
        // dialog.
        super(parent, title, true);
        ChooserPanel p = new ChooserPanel(this, instructions, set, 
        		isMultipleSelectionEnabled, isSorted);
        getContentPane().add(p);
		// Pressing Enter in the dialog acts as OK and stores the current selection.
		this.getRootPane().setDefaultButton(p.getOKButton());
        pack();
        GUI.center(this);
    }

    /**
     * Opens the chooser dialog, returns the user's selection.
     *
     *  @return a Vector containing the selected objects, or the 
     * empty vector if none selected.
     */
    public Vector getSelection() {
        // Blocks until the dialog is disposed. After Cancel or a window close the selection is
        // unchanged: empty unless an earlier OK set it.
        pack();
        setVisible(true); // modal
        return selection;
    }

    /**
     *  Static factory for building a chooser, returns the user's
     *  selection. Waits for user interaction or closure.
     *
     * @param parent parent Frame
     * @param title dialog title
     * @param instructions dialog instructions
     * @param set of Comparable objects from which to choose
     * @param isMultipleSelectionEnabled multiple selection flag
     * @return Vector containing user's selection, or empty vector
     */
    public static Vector choose(Frame parent, String title, String instructions, Collection set, boolean isMultipleSelectionEnabled) {
        // Returns early on an empty collection, so the panel always has an item at index 0 to
        // preselect.
        if (set.size() < 1) return new Vector();
        Vector v;
        // Always sorts, so the elements must be mutually Comparable or Collections.sort throws
        // ClassCastException.
        ComparableChooser c = new ComparableChooser(parent, title, instructions, set, isMultipleSelectionEnabled, true);
        v = c.getSelection();
        // Releases the dialog once the selection has been read; the returned vector stays usable
        // afterwards.
        c.dispose();
        return v;
    }
    /**
     *  Static factory for building a chooser, returns the user's
     *  selection. Waits for user interaction or closure.
     *
     * @param parent parent Frame
     * @param title dialog title
     * @param instructions dialog instructions
     * @param set of Comparable objects from which to choose
     * @param isMultipleSelectionEnabled multiple selection flag
     * @param isSorted true if the input Collection is to be sorted because
     *                 it is in arbitrary order.  The original collection
     *                 is not sorted.  A copy is sorted if desired.
     * @return Vector containing user's selection, or empty vector
     */
    public static Vector choose(Frame parent, String title, String instructions, Collection set, boolean isMultipleSelectionEnabled, boolean isSorted) {
        // Same empty-input guard as the sorted overload; here the caller decides whether a copy is
        // sorted.
        if (set.size() < 1) return new Vector();
        Vector v;
        ComparableChooser c = new ComparableChooser(parent, title ,instructions, set, isMultipleSelectionEnabled, isSorted);
        v = c.getSelection();
        c.dispose();
        return v;
    }

    //test
    static class TestObject extends AbstractGUIObservable {
        TestObject(String name) {
            super(name);
        }
        public String getReadableClassName(boolean singular)
        {
            return (singular ? "Test Object" : "Test Objects");
        }
    }
    public static void main(String[] args) {
        try {
            System.out.println("start");
            JFrame f = new JFrame();
            Vector v = new Vector();
            v.addElement(new TestObject("bb"));
            v.addElement(new TestObject("aa"));
            v.addElement(new TestObject("dd"));
            v.addElement(new TestObject("cc"));

            Vector result = ComparableChooser.choose(f,"test", "Choose one or more", v, true);
            System.out.println("Selected:" + result);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            System.exit(0);
        }
    }
    
    /**
     * Empty until OK is pressed. OK assigns a new vector rather than clearing this one, so results
     * already returned are not changed.
     */
    protected Vector selection = new Vector();
    
    /**
     * encapsulate the GUI and listeners.
     *
     */
    static class ChooserPanel extends JPanel {
        protected JLabel instructions;
		protected JScrollPane scroll;
		protected JList list;
		protected JPanel JPanel2;
		protected JButton OKButton;
		protected JButton cancelButton;
		protected JButton helpButton;
		BorderLayout borderLayout1;
        private final ComparableChooser chooser;
        
        /**
         * Class representing an item in the list. We keep track of the display
         * string and the content object.
         *
         */
        class ListItem {
            /**
             * The JList shows this name, taken once from toString at construction; later changes
             * to the object's text are not reflected.
             */
            private final String name;
            private final Object content;
            ListItem(Comparable c) {
                this.name = c.toString();
                this.content = c;
            }
            
            /**
             * 
             * @return display value of this object which is used by the
             * <code>JList</code>. 
             */
            public String toString() {
                return this.name;
            }
            
            /**
             * 
             * @return object representing the content for this display
             * object in the list.
             */
            Object getContent() {
                return this.content;
            }
        }
        
        ChooserPanel(ComparableChooser chooser, String text, Collection set, boolean 
        		isMultipleSelectionEnabled, boolean isSorted) {
            this.chooser = chooser;
            borderLayout1 = new BorderLayout();
            initialize();
            DefaultListModel defaultListModel = new DefaultListModel();
            int count = set.size();
            if (set != null && count > 0) {
                //translate the objects
                Vector sortable = new Vector(set);
                if (isSorted) Collections.sort(sortable);
                for (int i=0; i < count; i++) {
                    // Every element is cast to Comparable even when unsorted, so other types throw
                    // ClassCastException here.
                    defaultListModel.addElement(new ListItem((Comparable)sortable.get(i)));
                }
            }
            list.setModel(defaultListModel);
            // Preselects the first item so OK works without a click; with an empty model nothing
            // is selected.
            list.setSelectedIndex(0);
            
            instructions.setText(text);
            setupListeners();
        }

        private void setupListeners() {
            OKButton.addActionListener(new ActionListener() {
                /**
                 * Stores the selected contents in the chooser and closes the dialog.
                 *
                 * @param e Action Event
                 */
                public void actionPerformed(ActionEvent e) {
                    // Unwraps each ListItem back to its original object, keeping list order.
                    Object[] values = list.getSelectedValues();
                    chooser.selection = new Vector(values.length);
                    for (int i = 0; i < values.length; i++) {
                        chooser.selection.add(((ListItem)values[i]).getContent());
                    }
                    ((JDialog) ((JComponent) e.getSource()).getTopLevelAncestor()).dispose();
                }
            });
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((JDialog) ((JComponent) e.getSource()).getTopLevelAncestor()).dispose();
                }
            });
            list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
                    // A double click acts as OK only while OK is enabled, that is, while an item
                    // is selected.
                    if (e.getClickCount() == 2 && OKButton.isEnabled()) {
						// double click simulates pressing OK
                        OKButton.doClick();
                    }
                }
            });
            // Keeps OK disabled whenever nothing is selected. OK is enabled after this listener is
            // added, because index 0 is already preselected.
            list.addListSelectionListener(new ListSelectionListener() {
                /**
                 * Updates the OK button state.
                 *
                 * @param e ListSelection Event
                 */
                public void valueChanged(ListSelectionEvent e) {
					// enable the OK button only if there is a selection
                    OKButton.setEnabled(list.getSelectedValue() != null);
                }
            });
			// the first item is already selected
			OKButton.setEnabled(true);
        }
        
        JButton getOKButton() {
        	return(OKButton);
        }

        private void initialize() {
            this.setLayout(borderLayout1);
            instructions = new JLabel();
            instructions.setText("test");
            scroll = new JScrollPane();
            list = new JList();
            scroll.getViewport().add(list);
            JPanel2 = new JPanel();
            OKButton = new JButton();
            OKButton.setText("OK");
			// Starts disabled; setupListeners enables it after the list is filled and its first
			// item selected.
			OKButton.setEnabled(false);
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            helpButton = new JButton();
            helpButton.setText("Help");
			// Help has no listener and stays disabled.
			helpButton.setEnabled(false);
			JPanel2.add(OKButton, null);
            JPanel2.add(cancelButton, null);
            JPanel2.add(helpButton, null);
            this.add(instructions, BorderLayout.NORTH);
            this.add(JPanel2, BorderLayout.SOUTH);
            this.add(scroll, BorderLayout.CENTER);
        }
    }
}
