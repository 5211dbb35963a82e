/*
 * Tabbed pane with a processing-options tab and an inputs tab. Both panels are built with this
 * pane, so they reach the frame and its HapemObject through it.
 */
package gov.zenleza.trim.expo.HapemGUI;

import javax.swing.JTabbedPane;

public class MainHapemProcPane extends JTabbedPane
{
  HapemObject myHapemObject;
  HapemProcFrame myFrame;

  IOChooserPanel myIOChooserPanel;
  HapemFiles myHapemFiles;

  ModelOptionPanel myModelOptionPanel;
  int CurrentTab;

  private static boolean isAppend;
  private static boolean isAppendChem;
  private static boolean isAppendArea;


  public MainHapemProcPane(HapemObject aHapemObject, HapemProcFrame aFrame)
  {
    myFrame = aFrame;
    
	// The object is taken from the frame, not from the argument, so the frame's state object must
	// already be set.
	myHapemObject = myFrame.myHapemObject;

	myModelOptionPanel = new ModelOptionPanel(this);
    addTab("Processing Options", null, myModelOptionPanel,
             "Select HAPEM Post-Processor Options");

	setSelectedIndex(0);
        CurrentTab = getSelectedIndex();

    myIOChooserPanel = new IOChooserPanel(this);
    addTab("Inputs", null,
               myIOChooserPanel,
               "Select Inputs");
    setEnabledAt(1, true);

	setThisAsParent();
  }

  public void setThisAsParent()
  {
     myIOChooserPanel.setParent(this);
	 myModelOptionPanel.setParent(this);
  }
}
