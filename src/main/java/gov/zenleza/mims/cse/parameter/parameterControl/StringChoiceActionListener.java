/*
 * Sends each combo box action to StringChoiceControl.updateParameter, which stores the selected
 * text as the parameter when it differs.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

class StringChoiceActionListener implements java.awt.event.ActionListener {


    private final StringChoiceControl control;

    StringChoiceActionListener(StringChoiceControl control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        control.updateParameter();
    }
}
