package gov.zenleza.mims.mobject;

import java.awt.Component;

/**
 * This interface is used with an MObject to indicate that it has a special look - either it uses an
 * object beyond a simple icon, or perhaps there is an unusual layout.
 */
public interface SpecialAppearanceObject {

  /**
   * Returns the Component that should be used for this object on the canvas
   *
   * @return the Component that should be used for this object on the canvas
   */
  public Component getComponent();

  // note there should also be some way to set the parent of this component, that way
  // the selection utility works better. For now, just don't worry about it and use a selection
  // outline.

}
