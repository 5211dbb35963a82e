package gov.zenleza.mims.cse.parameter.parameterControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A DistributionParameterControl-specific action listener that lets the
 * user edit the distribution to use for that parameter.
 */
class DistributionEditListener implements ActionListener
  {
  DistributionEditListener(DistributionParameterControl control) {
    this.control=control;
  }
  private final DistributionParameterControl control;

  public void actionPerformed(ActionEvent e) {
    try {
      // If editParameter throws, param and updated keep their old values. updated is set only
      // after the display refresh also returns.
      control.param = control.type.editParameter(control.param, control.ref);
      control.updateControl();
      control.updated = true;
    } catch (Exception ex) { }
  }
  }
