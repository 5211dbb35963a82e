/*
 * Writes a two-variable netCDF file and checks that Models3GriddedVariableType accepts it but not
 * a text file. setVariableFromFile then shows a chooser dialog. A background thread started just
 * before that call finds the dialog, selects O3 and presses OK. The test then checks the name,
 * units and description taken from the file. The thread and the call share only the on-screen
 * windows.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Picking a variable of a Models-3 netCDF file: the type takes its name, units and description.
 * Needs a display (the variable chooser is a dialog).
 */
public class MimsParameterNetcdfTest extends TestCase
{
  /**
   * Depth-first search of the component tree for the first instance of cls, or null if there is
   * none. A child container that holds a match is searched a second time to return that match.
   */
  private static Component find(Container c, Class cls)
  {
    for (int i = 0; i < c.getComponentCount(); i++)
    {
      Component child = c.getComponent(i);
      // Only a button labeled OK counts when JButton is searched for, so other buttons are
      // skipped; any other class matches its first instance.
      if (cls.isInstance(child) && (!(child instanceof JButton) || "OK".equals(((JButton) child).getText())))
        return child;
      if (child instanceof Container && find((Container) child, cls) != null)
        return find((Container) child, cls);
    }
    return null;
  }

  /** Chooses the list entry of that name in the chooser dialog once it shows, then presses OK. */
  private static void chooseWhenShown(final String name)
  {
    new Thread()
    {
      public void run()
      {
        // Polls up to 200 times, 100 ms apart, so it stops looking after about 20 seconds.
        for (int n = 0; n < 200; n++)
        {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++)
          {
            final JList list = (JList) find(windows[i], JList.class);
            final JButton ok = (JButton) find(windows[i], JButton.class);
            // Both a list and an OK button must be found in a showing window, which ignores hidden
            // or unrelated windows.
            if (windows[i].isShowing() && list != null && ok != null)
            {
              // The selection and the click run on the event dispatch thread, where Swing
              // components are meant to be used.
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  // If no entry has the name, the selection stays as it was and OK is still
                  // pressed.
                  for (int k = 0; k < list.getModel().getSize(); k++)
                    if (list.getModel().getElementAt(k).toString().equals(name))
                      list.setSelectedIndex(k);
                  ok.doClick();
                }
              });
              // Returns at once so that only one click is scheduled.
              return;
            }
          }
          try
          {
            Thread.sleep(100);
          }
          catch (InterruptedException e)
          {
            // An interrupt ends the polling without clicking.
            return;
          }
        }
      }
    }.start();
  }

  public void testPickVariable() throws Exception
  {
    File file = File.createTempFile("mims-m3", ".nc");
    file.deleteOnExit();
    NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(file.getPath(), false);
    Dimension[] dims = { nc.addDimension("COL", 2) };
    nc.addVariable("NO2", DataType.FLOAT, dims);
    nc.addVariableAttribute("NO2", "units", "ppmV");
    nc.addVariable("O3", DataType.FLOAT, dims);
    // These units are padded with trailing spaces, and the test expects them read back as "ppmV".
    nc.addVariableAttribute("O3", "units", "ppmV            ");
    // The var_desc attribute is what getDescription is expected to return.
    nc.addVariableAttribute("O3", "var_desc", "ozone concentration");
    // create writes the file with the dimension and variables defined above; no data values are
    // written.
    nc.create();
    nc.close();

    Models3GriddedVariableType type = new Models3GriddedVariableType("concentration");
    assertTrue(type.isValidFileType(file));
    File text = File.createTempFile("mims-m3", ".txt");
    text.deleteOnExit();
    assertFalse(type.isValidFileType(text));

    chooseWhenShown("O3");
    type.setVariableFromFile(file, new CommandProcessor());
    assertEquals("O3", type.getVariableNameInFile());
    assertEquals("ppmV", type.getUnits().toString());
    assertEquals("ozone concentration", type.getDescription());
  }
}
