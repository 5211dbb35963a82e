package gov.zenleza.mims.module;

import gov.zenleza.mims.util.AbstractGUIObservable;

import java.io.File;
import java.util.HashMap;

public abstract class StateObject extends AbstractGUIObservable {
  /**
   * Update codes are offsets from this base. For example, PARAMETERS_CHANGED is 19202.
   */
  static final int UPDATE_CODE_BASE = 19201;
  public static final int PARAMETERS_CHANGED = UPDATE_CODE_BASE + 1;

  /** Constant for the readable class name of a state object; used in GUI output. */
  public static final String READABLE_CLASS_NAME = "State Object";

  /** Constant for the readable plural class name of a state object; used in GUI output. */
  public static final String READABLE_CLASS_NAME_PLURAL = "State Objects";

  static final long serialVersionUID = 1L;

  public StateObject() {
    // The observable is created with an empty name.
    super( "" );
  }

  public abstract boolean writeControlFile( File controlFile ) throws Exception;
  public abstract int specifyParameterValues( HashMap mimsAttr2GUIMap ) throws Exception;
  public abstract void showGUI() throws Exception;
  public abstract void closeGUI();

  public String getReadableClassName( boolean usePlural ) {
    return usePlural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
  }

}
