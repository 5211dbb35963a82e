/*
 * Forwards each action event, such as Enter in the duration text field, to
 * DurationControl.updateParameter so the typed text is committed.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

class DurationActionListener implements java.awt.event.ActionListener {


    private final DurationControl control;

    DurationActionListener(DurationControl control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        control.updateParameter();
    }
}
