/*
 * Swing row that lays out a label and then its components from left to right, with a five pixel
 * gap before each component.
 */
package gov.zenleza.mims.util;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row holding a label followed by one or more components.
 */
public class LabeledField extends JPanel
{
  public LabeledField(String label, Component... components)
  {
    this(new JLabel(label), components);
  }

  public LabeledField(JLabel label, Component... components)
  {
    // BoxLayout along X keeps everything on one line; with no components, only the label is added.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(label);
    for(int i = 0; i < components.length; i++)
    {
      add(Box.createHorizontalStrut(5));
      add(components[i]);
    }
  }
}
