package gov.zenleza.trim.util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is a panel that allows the user to select a font, style, and size, and optionally
 * view a sample of what it would look like.
 */

public class FontPanel extends JPanel {

  /**
   * The static block below runs after this null initializer, in textual order, so by the time any
   * panel is built the array holds the platform's font family names, shared by every instance.
   */
  protected static String[] allFontFamilies = null;
  protected static String[] allStyles = {"Plain", "Bold", "Italic", "Bold-Italic"};
  protected static String[] allSizes = {
    "8", "10", "12", "14", "16", "18", "20", "24", "48"};


  protected JTextField txtFont = new JTextField(10),
                       txtStyle = new JTextField(10),
                       txtSize = new JTextField(10);

  /**
   * These lists are built from the static arrays, so every panel offers the same choices.
   */
  protected JList lstFont = new JList(allFontFamilies),
                  lstStyle = new JList(allStyles),
                  lstSize = new JList(allSizes);

  protected JLabel lblSample = new JLabel();


  static {
    // Get the fonts available in the JavaVM. The fonts are stored
    // in an array of font names. This is platform-specific.
    // The font array is stored as a static level, so it is shared among all FontPanels.

    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment ();
    allFontFamilies = ge.getAvailableFontFamilyNames ();
  }


  /**
   * Constructs a JPanel in which one may select from available fonts, styles, and
   * sizes. A sample of the output is also displayed.
   *
   * <br><br>Usage:<br><pre>
   *   FontPanel fp = new FontPanel();
   *   int result = JOptionPane.showConfirmDialog (this, fp, "Custom Dialog", JOptionPane.OK_CANCEL_OPTION);
   * </pre>
   */

  public FontPanel() {
    this ("AaBbCcDdEeFfGgHhJj12345");
  }


  /**
   * Constructs a JPanel in which one may select from available fonts, styles, and
   * sizes. The given parameter will be used as the source text for the sample.
   *
   * <br><br>Usage:<br><pre>
   *   FontPanel fp = new FontPanel();
   *   int result = JOptionPane.showConfirmDialog (this, fp, "Custom Dialog", JOptionPane.OK_CANCEL_OPTION);
   * </pre>
   *
   * @param sample  The sample text to be displayed
   */

  public FontPanel (String sample) {
    JPanel pnlFont, pnlStyle, pnlSize, pnlTop, pnlSample;
    JScrollPane scrFont, scrStyle, scrSize;
    String iniVar;
    ListListener listener;

    this.setLayout(new BorderLayout());

    // Add listeners to all the lists, so the GUI will display the selections
		listener = new FontPanel.ListListener ();

		// Construct the font selection panel
    pnlFont = new JPanel(new BorderLayout());
		pnlFont.setBorder(BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(),
																												"Font",
																												TitledBorder.LEFT,
																												TitledBorder.TOP) );
    scrFont = new JScrollPane(lstFont,
																	JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
																	JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    lstFont.addListSelectionListener (listener);
    // The text fields are read-only and change only through list selection or the initial values
    // below, so they always hold one of the listed entries.
    txtFont.setEditable (false);
		pnlFont.add (txtFont, BorderLayout.NORTH);
    pnlFont.add (scrFont, BorderLayout.CENTER);


    // Construct the style selection panel
    pnlStyle = new JPanel(new BorderLayout());
		pnlStyle.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(),
																													"Style",
																													TitledBorder.LEFT,
																													TitledBorder.TOP) );
    scrStyle = new JScrollPane(lstStyle,
																		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
																		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    lstStyle.addListSelectionListener (listener);
    txtStyle.setEditable (false);
    pnlStyle.add (txtStyle, BorderLayout.NORTH);
    pnlStyle.add (scrStyle, BorderLayout.CENTER);


    // Construct the size selection panel
		pnlSize = new JPanel(new BorderLayout());
		pnlSize.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(),
																												 "Size",
																												 TitledBorder.LEFT,
																												 TitledBorder.TOP) );
    scrSize = new JScrollPane (lstSize,
																	 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
																	 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    lstSize.addListSelectionListener(listener);
    txtSize.setEditable (false);


    // Initialize all the display values...
    iniVar = (String) lstFont.getModel().getElementAt(0);
    txtFont.setText(iniVar);

    iniVar = (String) lstStyle.getModel().getElementAt(0);
    txtStyle.setText(iniVar);

    iniVar = (String) lstSize.getModel().getElementAt(0);
    txtSize.setText(iniVar);

    // The text fields must be filled before these calls. Each selection fires the listener, which
    // parses txtSize and builds the sample font, and an empty size would throw
    // NumberFormatException.
    lstFont.setSelectedIndex(0);
    lstStyle.setSelectedIndex(0);
    lstSize.setSelectedIndex(0);
    // End initialization...

    pnlSize.add(txtSize, BorderLayout.NORTH);
    pnlSize.add(scrSize, BorderLayout.CENTER);

    // Construct the main panel by adding all three previous panels to it
		pnlTop = new JPanel();
		pnlTop.setLayout (new BoxLayout (pnlTop, BoxLayout.X_AXIS));
    pnlTop.add (pnlFont);
    pnlTop.add (pnlStyle);
    pnlTop.add (pnlSize);


    // Construct the sample panel
    pnlSample = new JPanel();
    pnlSample.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(),
																													 "Sample",
																													 TitledBorder.LEFT,
																													 TitledBorder.TOP) );
    pnlSample.add (lblSample);
    lblSample.setText (sample);


    this.add(pnlTop, BorderLayout.CENTER);
    this.add(pnlSample, BorderLayout.SOUTH);

	} // end constructor


   /**
   * Gets the font selected by the user
   *
   * @return The selected Font
   */
  public Font getSelectedFont () {
    String  name = txtFont.getText(),
	        	style = txtStyle.getText();
    // txtSize only ever holds an entry of allSizes, so the parse succeeds; for example, "12" gives
    // a 12-point font.
    int 		size = Integer.parseInt (txtSize.getText());

    return (new Font (name, resolveStyleName(style), size));
  }

  /**
   * Converts integer style value to a String
   *
   * @return The corresponding String value for the style
   */
  protected String resolveStyleInt(int styleInt) {
  	// Any style value not matched below falls back to "Plain".
  	String retval = "Plain";

  		switch (styleInt) {

    		case Font.PLAIN:
    			retval = "Plain"; break;
    		case Font.BOLD:
    			retval = "Bold"; break;
    		case Font.ITALIC:
    			retval = "Italic"; break;
    		// In java.awt.Font this sum is 1 + 2 = 3, so style 3 maps to "Bold-Italic".
    		case Font.BOLD+Font.ITALIC:
    			retval = "Bold-Italic"; break;

  		} // end switch

  		return retval;

   } // end resolveStyleInt(int)

  /**
   * Converts String style value to an int
   *
   * @return The corresponding integer value for the style
   */
  protected int resolveStyleName(String styleStr) {
  	int retval = Font.PLAIN;

  		// Names must match the allStyles entries exactly, case included. Any other name yields
  		// Font.PLAIN, and a null name throws NullPointerException.
  		if (styleStr.equals("Plain"))
    		retval = Font.PLAIN;
  		else if (styleStr.equals("Bold"))
    		retval = Font.BOLD;
  		else if (styleStr.equals("Italic"))
    		retval = Font.ITALIC;
  		else if (styleStr.equals("Bold-Italic"))
    		retval = Font.BOLD + Font.ITALIC;

  		return retval;

  } // end resolveStyleName(String)


   /**
   * Initializes settings to match the parameterized font. This is useful
   * if one must modify an existing font, or if the application behavior
   * requires "default" settings for the font.
   *
   * @param newFont The font to match
   */
  public void setSelectedFont (Font newFont) {

    String  fontName = "", sizeStr = "";

    fontName = newFont.getFamily();
    // setSelectedValue matches by equals against the list strings. A value that is not in the list
    // leaves the previous selection and its text field unchanged; true scrolls a match into view.
    lstFont.setSelectedValue (fontName, true);

    int style = newFont.getStyle();
    String styleStr = resolveStyleInt (style);
    lstStyle.setSelectedValue (styleStr, true);

    int size = newFont.getSize();

    // The size is matched as its decimal string, so only sizes in allSizes can be selected; a
    // 13-point font leaves the size as it was.
    sizeStr = Integer.toString (size);
    lstSize.setSelectedValue (sizeStr, true);

  } // end setSelectedFont (Font)



  /**
   * Listener element for the lists. It listens to a list and updates the text box
   * to show the current selection.
   */

  class ListListener implements ListSelectionListener {

    /**
     * One listener serves all three lists and tells them apart by the event source.
     */
    public void valueChanged (ListSelectionEvent lse) {

      Object source = lse.getSource();

      // Check to see if this is the font selection
      if (source == lstFont) {

        int index = lstFont.getSelectedIndex();

        // A deselection reports index -1. The text field then keeps its last value, so the sample
        // never sees an empty entry.
        if (index > -1)
          txtFont.setText ((String) lstFont.getSelectedValue());
      }

      // Check to see if this is the style selection
      else if (source == lstStyle) {

        int index = lstStyle.getSelectedIndex();

        if (index > -1)
          txtStyle.setText ((String) lstStyle.getSelectedValue());

      }

      // Check to see if this is the size selection
      else if (source == lstSize) {

        int index = lstSize.getSelectedIndex();

        if (index > -1)
          txtSize.setText ((String) lstSize.getSelectedValue());

      }


      // Now update the sample
      String  name = txtFont.getText();
      // The sample is rebuilt from all three text fields on every event, including intermediate
      // events while the selection is still adjusting.
      int style = resolveStyleName (txtStyle.getText());
      int size = Integer.parseInt (txtSize.getText());

      Font newFont = new Font (name, style, size);
      lblSample.setFont (newFont);
    }

  } // end class ListListener



  } // end class FontPanel
