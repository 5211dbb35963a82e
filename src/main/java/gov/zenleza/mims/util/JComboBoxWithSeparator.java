/*
 * Combo box for grouped choices: any item whose text starts with the given prefix is drawn as a
 * horizontal line and refused as a selection. The renderer and setSelectedItem both ask
 * isSeparator, so what is drawn and what can be chosen always agree.
 */
package gov.zenleza.mims.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;

/**
 * A combo box whose items starting with a given prefix are drawn as separators
 * and cannot be selected.
 */
public class JComboBoxWithSeparator extends JComboBox
{
  private final String separatorPrefix;

  public JComboBoxWithSeparator(String[] items, String separatorPrefix)
  {
    super(items);
    this.separatorPrefix = separatorPrefix;
    setRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus)
      {
        // A fresh JSeparator replaces the label for such items, so their text is never shown.
        if(isSeparator(value)) return new JSeparator();
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
    });
  }

  private boolean isSeparator(Object item)
  {
    // A null prefix turns the feature off, so no item counts as a separator.
    return item != null && separatorPrefix != null && item.toString().startsWith(separatorPrefix);
  }

  public void setSelectedItem(Object item)
  {
    // Choosing a separator is silently ignored, and the previous selection stays.
    if(!isSeparator(item)) super.setSelectedItem(item);
  }
}
