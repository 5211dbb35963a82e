package gov.zenleza.mims.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 *  Panel with a text field and a button that shows a popup menu.
 *
 */
public class ComboPanel extends JPanel implements ActionListener {
    protected JPopupMenu popupMenu;
    protected JTextField textField = new JTextField(24);
	protected JButton button = new JButton("V");

    /**
     * Adds four placeholder items. The button listener only shows the popup menu; it never writes
     * to the text field.
     */
    public ComboPanel() {
        super();
        popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem("Item 1")).addActionListener(this);
        popupMenu.add(new JMenuItem("Item 2")).addActionListener(this);
        popupMenu.add(new JMenuItem("Item 3")).addActionListener(this);
        popupMenu.add(new JMenuItem("Item 4")).addActionListener(this);

        // Replaces the button made in the field initializer, so the listener below is attached
        // only to this new instance.
        button = new JButton("V");
        button.addActionListener(new ActionListener() {
            /**
             * Shows the popup menu.
             *
             * @param event Action Event
             */
            public void actionPerformed(ActionEvent event) {
                popupMenu.show(button, 0, button.getHeight());
            }
        });
        add(textField);
        add(button);

    }

    /**
     * Copies the action command into the text field.
     *
     * @param event Action Event
     */
    public void actionPerformed(ActionEvent event) {
        // A menu item's action command defaults to its label, so an event from one would set,
        // e.g., "Item 2".
        textField.setText(event.getActionCommand());
    }
}
