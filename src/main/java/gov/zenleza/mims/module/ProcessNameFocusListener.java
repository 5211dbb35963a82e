/*
 * Pushes edits of the process name field into the module when the field loses focus, as a command
 * run through the window's processor.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ProcessNameFocusListener extends FocusAdapter {

    private final BaseModuleGUI gui;

    ProcessNameFocusListener(BaseModuleGUI gui) {
        this.gui = gui;
    }

    public void focusLost(FocusEvent e) {
        // Comparing with the module's current name skips the command when focus leaves without a
        // change; exceptions are reported to the user as errors.
        if (!gui.tfProcessName.getText().equals(gui.module.getProcessName())) {
            try {
                BaseModule.SetProcessNameCmd cmd = new BaseModule.SetProcessNameCmd(
                        gui.module, gui.tfProcessName.getText());
                gui.processor.executeAndHandleException(cmd);
            } catch (Exception err) {
                DefaultUserInteractor.get().notifyOfException(
                        "Failure Changing ProcessName", err, UserInteractor.ERROR);
            }
        }
    }
}
