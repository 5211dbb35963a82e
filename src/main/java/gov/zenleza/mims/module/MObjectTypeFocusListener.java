/*
 * Commits a typed or selected object type when the type box loses focus, through the window's
 * considerSettingType.
 */
package gov.zenleza.mims.module;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MObjectTypeFocusListener extends FocusAdapter{

     private final BaseModuleGUI gui;

    MObjectTypeFocusListener(BaseModuleGUI gui) {
        this.gui = gui;
    }

    public void focusLost(FocusEvent e){
        gui.considerSettingType();
    }
}
