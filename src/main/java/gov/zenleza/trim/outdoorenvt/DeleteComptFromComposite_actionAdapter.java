/*
 * Listener behind the in-composite Delete button; each action calls
 * CompositeCompartmentGUI.deleteComptFromComposite, which removes the selected children as an
 * undoable command.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteComptFromComposite_actionAdapter implements ActionListener {
    CompositeCompartmentGUI adaptee;

    DeleteComptFromComposite_actionAdapter(CompositeCompartmentGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.deleteComptFromComposite();
    }
}
