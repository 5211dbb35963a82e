/*
 * Forwards focus loss from the set edit button to the ParameterSetButtonEditor it was built with,
 * ending the current cell edit. Focus gain is ignored. The editor is fixed at construction, and
 * focusLost calls it directly.
 */
package gov.zenleza.mims.cse.parameter;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Stops editing when the edit button loses focus.
 */
class ParameterSetEditFocusListener
    implements FocusListener {

    /**
     * The editor that is told when the button loses focus.
     */
    private final ParameterSetType.ParameterSetButtonEditor buttonEditor;

    ParameterSetEditFocusListener(ParameterSetType.ParameterSetButtonEditor editor) {
      buttonEditor = editor;
    }

    public void focusGained(FocusEvent focusevent) {
    }

    public void focusLost(FocusEvent focusevent) {
      // Losing focus ends the edit, which notifies listeners and revalidates the table.
      buttonEditor.fireEditingStopped();
    }
}
