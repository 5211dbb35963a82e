/*
 * Forwards each action event to ParameterControlGenerator.IntegerField's updateParameter, so text
 * entered in the integer field is committed.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

class IntegerFieldActionListener implements java.awt.event.ActionListener {

    private final ParameterControlGenerator.IntegerField control;

    IntegerFieldActionListener(ParameterControlGenerator.IntegerField control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        control.updateParameter();
    }
}
