/*
 * Forwards every action event from the set edit button to edit() on the ParameterSetButtonEditor
 * given at construction. The event itself is never read, so any source registered with this
 * listener opens the editor.
 */
package gov.zenleza.mims.cse.parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the set editor when the edit button is pressed.
 */
class ParameterSetEditListener
    implements ActionListener {

    /**
     * The editor whose edit() the button press runs.
     */
    private final ParameterSetType.ParameterSetButtonEditor buttonEditor;

    ParameterSetEditListener(ParameterSetType.ParameterSetButtonEditor editor) {
      buttonEditor = editor;
    }

    public void actionPerformed(ActionEvent actionevent) {
      // Pressing the button opens the set editing dialog for the current cell.
      buttonEditor.edit();
    }
}
