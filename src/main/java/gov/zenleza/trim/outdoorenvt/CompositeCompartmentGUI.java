/*
 * Internal frame for editing one CompositeCompartment. A split pane shows the current children on
 * the left and the compartments offered by the root object on the right, with a properties editor
 * in the centre. The Add and Delete buttons wrap the selected items in an AtomicCommand on
 * addCompartmentsCmd or removeCompartmentsCmd and run it through the inherited processor, so the
 * change can be undone. The frame observes the composite and rebuilds the left tree when
 * COMPARTMENTS_CHANGED arrives, and it refreshes the undo and redo labels each time the Edit menu
 * opens.
 */
package gov.zenleza.trim.outdoorenvt;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.PropertiedObjectEditor;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.ObjectChooserPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class CompositeCompartmentGUI extends IFrameAndProcessor {
    JMenu editMenu = new JMenu();
    JMenuItem undoItem = new JMenuItem();
    JMenuItem redoItem = new JMenuItem();
    JMenuItem descItem = new JMenuItem();
    JMenuItem userGuideItem = new JMenuItem();
    BorderLayout mainBorderLayout = new BorderLayout();
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu viewMenu = new JMenu();
    JMenu helpMenu = new JMenu();
    JMenuItem jMenuItem1 = new JMenuItem();
    JMenuItem jMenuItem2 = new JMenuItem();

    CompositeCompartment compCompt;
    RootObject rootObject;

    JPanel compositePanel = new JPanel();
    ObjectChooserPanel availableChooser = null;
    ObjectChooserPanel inCompositeChooser = null;
    JPanel propertiesPanel = new JPanel();
    BorderLayout compBorderLayout = new BorderLayout();
    BorderLayout propsBorderLayout = new BorderLayout();
    JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);


    /**
     * One editor, created with no object, is shared by both chooser panels.
     */
    PropertiedObjectEditor ccPOE;

    public CompositeCompartmentGUI(CompositeCompartment compCompt,
            RootObject rootObject) {
        super(compCompt, rootObject);

        this.compCompt = compCompt;
        this.rootObject = rootObject;

        System.out.println("making CompositeCompartmentGUI");

        setTitle("CompositeCompartment: " + compCompt.getName());

        // Registering lets update be called after each add or remove command.
        compCompt.addObserver(this);

        // An exception while building the layout is only printed, and the frame remains
        // constructed.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes other than COMPARTMENTS_CHANGED are ignored.
     */
    public void update(int updateCode, Object arg) {
        switch (updateCode) {
            case CompositeCompartment.COMPARTMENTS_CHANGED:
                inCompositeChooser.buildTree();
                break;
        }
    }

    private void jbInit() throws Exception  {
        this.setPreferredSize(new Dimension(700, 400));
        this.getContentPane().setLayout(mainBorderLayout);
        this.getContentPane().add(compositePanel);

        editMenu.setText("Edit");
        editMenu.setMnemonic('E');
        editMenu.addMenuListener(new MenuListener() {
            public void menuDeselected(MenuEvent e) {
            }
            public void menuCanceled(MenuEvent e) {
            }
            public void menuSelected(MenuEvent e) {
                editMenuSelected();
            }
        });

        undoItem.setText("Undo");
        undoItem.setMnemonic('U');
        // The final true makes the shortcut fire on key release instead of key press.
        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                ActionEvent.CTRL_MASK, true));
        undoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt)  {
                undoAction();
            }
        });


        redoItem.setText("Redo");
        redoItem.setMnemonic('R');
        redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                ActionEvent.CTRL_MASK, true));
        redoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt)  {
                redoAction();
            }
        });

        descItem.setText("Edit Composite Compartment Description");
        descItem.setMnemonic('D');
        descItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt)  {
                editDescription();
            }
        });

        userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
        userGuideItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The anchor string picks the section of the guide to show for this window.
                MainGUI.getMainGUI().showUserGuide("#CompositeCompartmentWindow",
                        CompositeCompartmentGUI.this);
            }

        });


        editMenu.add(undoItem);
        editMenu.add(redoItem);
        editMenu.add(descItem);

        helpMenu.add(userGuideItem);

        viewMenu.setText("View");
        helpMenu.setText("Help");
        jMenuBar1.add(editMenu);
        jMenuBar1.add(helpMenu);
        viewMenu.add(jMenuItem1);
        viewMenu.add(jMenuItem2);
        compositePanel.setLayout(compBorderLayout);

        ccPOE = new PropertiedObjectEditor(processor, null, rootObject);

        // The left panel lists compCompt's children through CompositeCompartment.getObjects, and
        // its Delete button calls deleteComptFromComposite through the adapter.
        inCompositeChooser = new ObjectChooserPanel("In Composite", compCompt,
                rootObject, processor, "gov.zenleza.trim.outdoorenvt.Compartment", ccPOE, false, false,
                "Delete", 
                new DeleteComptFromComposite_actionAdapter(this),
                null, null, null, null);

        // rootObject is cast to ObjectChooser to supply the available compartments and throws
        // ClassCastException if it is not one.
        availableChooser = new ObjectChooserPanel("Available Compartments", 
                (ObjectChooser) rootObject, rootObject, processor,
                "gov.zenleza.trim.outdoorenvt.Compartment", ccPOE, false, false,
                "<< Add",
                new AddComptToComposite_actionAdapter(this), null, null,
                null, null);

        splitter.setPreferredSize(new Dimension(350, 400));
        splitter.setOneTouchExpandable(true);
        splitter.setLeftComponent(inCompositeChooser);
        splitter.setRightComponent(availableChooser);

        compositePanel.add(splitter,  BorderLayout.WEST);
        compositePanel.add(propertiesPanel, BorderLayout.CENTER);

        propertiesPanel.setLayout(propsBorderLayout);
        propertiesPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

        // A second editor, bound to compCompt itself, shows the composite's own properties.
        propertiesPanel.add(new PropertiedObjectEditor(processor, compCompt, rootObject));

        this.setJMenuBar(jMenuBar1);


        // pack sizes the frame from the preferred sizes set above before it is shown.
        this.pack();
        this.setVisible(true);
    }

    /**
     * Runs each time the Edit menu opens, so the labels and enabled state match the processor's
     * current undo and redo stacks.
     */
    void editMenuSelected() {
        UndoRedoInfo info = processor.getUndoInfo();
        undoItem.setText(info.getTitle());
        undoItem.setEnabled(info.getIsAvailable());

        info = processor.getRedoInfo();
        redoItem.setText(info.getTitle());
        redoItem.setEnabled(info.getIsAvailable());
    }

    void undoAction() {
        processor.undo(this);
    }

    void redoAction() {
        processor.redo(this);
    }



    void editDescription() {
        compCompt.showDescGUI(rootObject);
    }


    /**
     * Null indices make addCompartmentsCmd append each selected item at the end. Running it
     * through the processor records the returned inverse so Undo can take it back.
     */
    void addComptToComposite() {
        GUIObservable[] objects = availableChooser.getSelectedItems();
        Compartment[] compartments = new Compartment[objects.length];

        for (int i=0; i<objects.length; i++) {
            compartments[i] = (Compartment) objects[i];
        }

        processor.executeNoException(new AtomicCommand(compCompt,
                "addCompartmentsCmd", compartments, null),
                "Add Compartments to Composite", cmdSource, rootObject);
    }

    /**
     * Removal goes through removeCompartmentsCmd, whose inverse puts the children back at their
     * old positions.
     */
    void deleteComptFromComposite() {
        GUIObservable[] objects = inCompositeChooser.getSelectedItems();
        Compartment[] compartments = new Compartment[objects.length];

        for (int i=0; i<objects.length; i++) {
            compartments[i] = (Compartment) objects[i];
        }

        processor.executeNoException(new AtomicCommand(compCompt,
                "removeCompartmentsCmd", compartments),
                "Delete Compartments to Composite", cmdSource, rootObject);
    }
}
/* end CompositeCompartmentGUI.java */
