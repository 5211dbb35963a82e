package gov.zenleza.mims.cse.parameter.parameterControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A DoubleTimeSeriesParameterControl-specific action listener that lets the
 * user edit the series to use for that parameter.
 */

class DoubleTimeSeriesEditListener implements ActionListener
  {
  DoubleTimeSeriesEditListener(DoubleTimeSeriesParameterControl control) {
    this.control=control;
  }
  private final DoubleTimeSeriesParameterControl control;
  
  public void actionPerformed(ActionEvent e) {
    try {
      // Exceptions from the editor or the refresh are dropped. updated becomes true only when both
      // complete.
      control.param = control.type.editParameter(control.param, 
          control.ref);
      control.updateControl();
      control.updated = true;
    } catch (Exception ex) { }
  }
  }
