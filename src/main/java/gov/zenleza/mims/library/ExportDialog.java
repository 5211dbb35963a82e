/*
 * A modal dialog lets the user pick what to export (the current project, the selected members or
 * all members of one category) and a format (XML or binary). The owner supplies the category combo
 * box. Each export button reads the chosen scope and category, closes the dialog and then calls
 * the owner's exportObjects with a format code, a scope code and the category. Building the dialog
 * also lays it out, centres it and shows it.
 */
package gov.zenleza.mims.library;

import gov.zenleza.mims.util.GUI;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExportDialog extends MDialog {

    /**
     * Codes 500 to 502 give the export scope and are returned by getObjectTypeToExport. Codes 503
     * and 504 give the format and are passed as the first argument of exportObjects.
     */
    public static final int EXPORT_PROJECT = 500;
    public static final int EXPORT_SELECTED = 501;
    public static final int EXPORT_CATEGORY = 502;
    public static final int EXPORT_AS_XML = 503;
    public static final int EXPORT_AS_BINARY = 504;

    ButtonGroup exportTypes = new ButtonGroup();
    JRadioButton projectButton = new JRadioButton("Current Project");
    JRadioButton selectedButton = new JRadioButton("Selected Members");
    /**
     * This button starts selected, so the group has a selection before the user touches it.
     * Category export is therefore the default.
     */
    JRadioButton categoryButton = new JRadioButton("All members in Category:",
                                                   true);
    JButton XMLButton = new JButton("Export to XML");
    JButton binaryButton = new JButton("Export to Binary");
    JButton cancelButton = new JButton("Cancel");
    /**
     * The owner supplies this combo box. Adding it to this dialog's panel moves it out of any
     * container it was in, because a Swing component has only one parent.
     */
    final JComboBox categories;
    final LibraryGUI owner;

    public ExportDialog(LibraryGUI owner, JComboBox categories,
                        boolean allowSelected) {
        super(owner, "Export Members", true);

        this.categories = categories;
        this.owner = owner;
        exportTypes.add(categoryButton);
        exportTypes.add(projectButton);
        exportTypes.add(selectedButton);
        // A disabled button cannot be chosen by the user. This keeps getObjectTypeToExport from
        // returning EXPORT_SELECTED through the radio buttons.
        if (!allowSelected) {
            selectedButton.setEnabled(false);
        }
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        JPanel innerWestPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel ipanel = new JPanel(new BorderLayout());

        JPanel southPanel = new JPanel(new GridLayout(1, 3, 5, 5));
        Insets insets = new Insets(2, 2, 2, 2);

        binaryButton.setMargin(insets);
        XMLButton.setMargin(insets);
        cancelButton.setMargin(insets);

        // The order of these adds fills the three grid rows top to bottom: category with combo
        // box, then project, then selected members.
        innerWestPanel.add(ipanel);
        innerWestPanel.add(projectButton);
        ipanel.add(categoryButton, BorderLayout.WEST);
        ipanel.add(this.categories, BorderLayout.CENTER);
        innerWestPanel.add(selectedButton);
        buttonPanel.add(innerWestPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.setBorder(BorderFactory.createTitledBorder("Export"));
        innerWestPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        southPanel.add(XMLButton);
        southPanel.add(binaryButton);
        southPanel.add(cancelButton);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        XMLButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The category and scope are read before dispose, and the export call runs only
                // after the dialog has closed.
                Object selectedCategory = categories.getSelectedItem();
                int exportTypeFlag = getObjectTypeToExport();
                dispose();
                owner.exportObjects(EXPORT_AS_XML, exportTypeFlag,
                                    selectedCategory);
            }
        });
        binaryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object selectedCategory = categories.getSelectedItem();
                int exportTypeFlag = getObjectTypeToExport();
                dispose();
                owner.exportObjects(EXPORT_AS_BINARY, exportTypeFlag,
                                    selectedCategory);
            }
        });

        // Pressing Enter triggers Cancel, not an export.
        getRootPane().setDefaultButton(cancelButton);

        pack();
        GUI.center(this);
        // The dialog is modal, so this call blocks the constructor until a button listener calls
        // dispose.
        setVisible(true);
    }

    /**
     * The scope is read from the radio buttons. For example, with the category button selected it
     * returns 502. If neither the project nor the category button is selected, it returns 501.
     */
    public int getObjectTypeToExport() {
        if (projectButton.isSelected()) {
            return EXPORT_PROJECT;
        } else if (categoryButton.isSelected()) {
            return EXPORT_CATEGORY;
        } else {
            return EXPORT_SELECTED;
        }
    }

}
