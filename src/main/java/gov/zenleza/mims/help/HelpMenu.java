package gov.zenleza.mims.help;

import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class HelpMenu {
   /**
    * Resolved once through the system class loader. If the help set is not found this is null, and
    * building the HelpSet throws, which the callers catch.
    */
   protected final static URL hsURL = ClassLoader.getSystemResource(
							  "gov/zenleza/mims/help/MIMS_Help.hs");

   protected static HelpBroker helpBroker = null;
   protected static String view = null;
   protected static String id = null;

   public final static String TABLE_OF_CONTENTS = "TOC";
   public final static String INDEX = "Index";
   public final static String SEARCH = "Search";
   
   //base screens
   public final static String PROJECT_SELECTION = "Project_Selection_Window";
   public final static String PROJECT_WINDOW = "Project_Window";
   public final static String SCENARIO_WINDOW = "Scenario_Window";
   
   //object details IDs
   public final static String MODULE_WINDOW = "Module_Window";
   public final static String MODULE_INSTANCE = "Module_Instance_Window";
   public final static String DOMAIN_OBJECT = "Domain_Object_Window";
   public final static String FRAMEWORK_OBJECT = "Framework_Object_Window";

   public final static String SCENARIO_PARAMETERS = "Scenario_Parameters_Window";
   public final static String PARAMETER_GROUP = "Parameter_Group";
   
   //parameter groups
   public final static String PARAMETER_GROUP_CONCEPTS = "Parameter_Group";
   
   static Class jPanelClass;
      
   /** Creates a help menu containing the standard Help references.
    *
    *  @param view the name of the view this Menu is being displayed with
    *  @param id   the id in the view to be displayed by default
    *
    *  @return the help JMenu
    */
   public static JMenu createStandardMenu(String view, String id){
      JMenu menu = new JMenu();
      menu.setText("Help");
      menu.setMnemonic('H');

     //If no help file has been set in the mims.properties file
     //show the default HelpMenu
     if (MIMSProperties.getHelpFile() == null) 
     {
        // The broker is shared and built lazily. If building it fails, it stays null, the next
        // call tries again, and no help item is added.
        if (helpBroker == null){
	   try {
	     helpBroker = (new HelpSet(null, hsURL)).createHelpBroker();
	   } catch (Exception e){
	      System.out.println("Help Broker not generated for user guide");
	   }
	}
	if (helpBroker != null) 
                menu.add(createHelpMenuItem(view, id));
     } else {
	JMenuItem user = new JMenuItem("User Guide");
	menu.add(user);
	user.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		   // The "File:" prefix makes the absolute path of the help file into a file URL.
		   HelpMenu.displayHTMLDialog("File:" +
				    MIMSProperties.getHelpFile().getAbsolutePath(), 
						      MIMSProperties.getApplicationName() + 
						      " User Guide");
		}});
     }


      JMenuItem about = new JMenuItem();
      about.setText("About " + MIMSProperties.getApplicationName());
      menu.add(about);
      about.addActionListener( new ActionListener() {
	  public void actionPerformed(ActionEvent event) {
	     // A configured about-box file replaces the built-in About dialog.
	     if (MIMSProperties.getAboutBoxFile() != null)
		 HelpMenu.displayHTMLDialog("File:" +
				    MIMSProperties.getAboutBoxFile().getAbsolutePath(), 
						      "About " + 
						      MIMSProperties.getApplicationName());
	     else 
		HelpMenu.displayAboutDialog();
	  }});

      return menu;
   }// end createStandardMenu

   /** Creates a help menu item with a Help Broker.  This method requires
    * that the help set be available on the class path.  It looks to load
    * MIMS_Help.hs from that path.
    *
    *  @param view the name of the view this HelpMenu is being displayed in
    *  @param id   the id in the view to be displayed by default
        *  @return the new Help Menu Item
    */
   public static JMenuItem createHelpMenuItem(String view, String id){
      HelpMenu.view = view;
      HelpMenu.id = id;

      JMenuItem userGuide = new JMenuItem("User Guide");

      // Builds the shared broker if no earlier call did. On failure the item is still returned,
      // but with no listener.
      if (helpBroker == null){
	 try {
	    helpBroker = (new HelpSet(null, hsURL)).createHelpBroker();
	} catch (Exception e){
	  System.out.println("Help Broker not generated for user guide");
	}
      }
      if (helpBroker != null) {
	 userGuide.addActionListener( new ActionListener() {
	    // Copies the shared static view and id into the listener when it is created. Each call
	    // overwrites HelpMenu.view and HelpMenu.id, so without these copies every item would open
	    // the topic of the most recent call.
	    String view = HelpMenu.view;
	    String id = HelpMenu.id;
	    public void actionPerformed(ActionEvent event) {
	       try {
		  HelpMenu.helpBroker.setCurrentView(view);
		  HelpMenu.helpBroker.setCurrentID(id);
	       } catch (Exception exception){
		   System.out.println("Help view [" + view 
				      + ":" + id + "] not found.");
	       }
	       
	       // Runs even when the view or id was rejected, so the help window still opens, just not
	       // at the requested topic.
	       HelpMenu.helpBroker.setDisplayed(true);
	  }
	  });
      }
      return userGuide;
   }// end createHelpMenuItem
       
       /** 
        * Creates a help button with a Help Broker.  This method requires
        * that the help set be available on the class path.  It looks to load
        * MIMS_Help.hs from that path.
        *
        * @param view the name of the view this HelpMenu is being displayed in
        * @param id   the id in the view to be displayed by default
        *
        * @return the new Help Button 
        */
       public static JButton createHelpButton(String view, String id) {
           HelpMenu.view = view;
           HelpMenu.id = id;

           JButton userGuide = new JButton("Help");

           // Same lazy, shared broker as in createHelpMenuItem. On failure the button has no
           // listener.
           if (helpBroker == null) {
               try {
                   helpBroker = (new HelpSet(null, hsURL)).createHelpBroker();
               } catch (Exception e) {
                   System.out.println("Help Broker not generated for user guide");
               }

           }
           if (helpBroker != null) {
               userGuide.addActionListener( new ActionListener() {
                              // Copies the shared static view and id now, for the same reason as
                              // in createHelpMenuItem: a later call would otherwise change the
                              // topic this button opens.
                              String view = HelpMenu.view;
                              String id = HelpMenu.id;
			      public void actionPerformed(ActionEvent event) {
						 try {
                                                     HelpMenu.helpBroker.setCurrentView(view);
						     HelpMenu.helpBroker.setCurrentID(id);
						 } catch (Exception exception){
                                                     System.out.println("Help view [" + view
									+ ":" + id + "] not found.");
                                                 }

						 HelpMenu.helpBroker.setDisplayed(true);
					     }
				    });
           }
           return userGuide;
       }// end createHelpButton

   /** Creates a modal dialog listing the application's URLs.
    */
   public static void displayUserGuideDialog(){
      MDialog dialog = new MDialog(new Frame(),
				   "User Guide for " +
				    MIMSProperties.getApplicationName(),
				   true);

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // The dialog is 2/3 of the screen and centered. For example, a 1920x1080 screen gives
      // 1280x720 at (320, 180).
      int width  = (int) (screenSize.getWidth() / 1.5);
      int height = (int) (screenSize.getHeight() / 1.5);
      int xPos   = (int) ((screenSize.getWidth() - width) / 2.0);
      int yPos   = (int) ((screenSize.getHeight() - height) / 2.0);

      dialog.setBounds(xPos, yPos, width, height);
      dialog.setResizable(true);
      Container pane = dialog.getContentPane();
      pane.setLayout(new BorderLayout());

      //now create its content, a URL table on top of a panel with a close
      //button
      dialog.addWindowListener( new WindowAdapter() {
	  public void windowClosing(WindowEvent event) {
	     // Hiding the modal dialog makes the blocking setVisible(true) return, so the dispose
	     // after it runs.
	     dialog.setVisible(false);
	  }
      });
      JTable urlTable   = createURLTable(dialog);
      pane.add(new JScrollPane(urlTable), BorderLayout.CENTER);

      JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JButton close = new JButton("Close");
      close.addActionListener( new ActionListener() {
	  public void actionPerformed(ActionEvent event) {
	     dialog.setVisible(false);
	  }});
      okPanel.add(close);

      JPanel bottom = new JPanel(new BorderLayout());
      bottom.add(okPanel, BorderLayout.SOUTH);

      pane.add(bottom, BorderLayout.SOUTH);

      //show it and wait for dismissal
      dialog.setVisible(true);
      // Reached only after the modal dialog is hidden. Disposing releases its native resources.
      dialog.dispose();
   }// end displayUserGuideDialog

   /** Creates an "About this application" dialog with the application
    *  name, a table of URLs and the release date.  The image displayed in
    *  this dialog is /gov/zenleza/mims/help/epa.gif.
    *
    */
   public static void displayAboutDialog(){
      MDialog dialog = new MDialog(new Frame(),
			     "About " + MIMSProperties.getApplicationName(),
				   true);

      Image epa = Toolkit.getDefaultToolkit().getImage(
				             dialog.getClass().getResource(
				             "/gov/zenleza/mims/help/epa.gif"));


      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int width  = (int) (screenSize.getWidth() / 1.5);
      int height = (int) (screenSize.getHeight() / 1.5);
      int xPos   = (int) ((screenSize.getWidth() - width) / 2.0);
      int yPos   = (int) ((screenSize.getHeight() - height) / 2.0);

      dialog.setBounds(xPos, yPos, width, height);
      dialog.setResizable(true);
      Container pane = dialog.getContentPane();
      pane.setLayout(new BorderLayout());

      //now create its content, a URL table between a title and a panel
      //with a close button
      dialog.addWindowListener( new WindowAdapter() {
	  public void windowClosing(WindowEvent event) {
	     dialog.setVisible(false);
	  }
      });
      // A version still equal to the "<RELEASE_DATE>" placeholder is shown as the development
      // label instead of a date.
      String date = "<Development Version>";
      String releaseDate = MIMSProperties.getVersion();
      if (!releaseDate.equals("<RELEASE_DATE>"))
	  date = "Framework Release Date: " + releaseDate;

      Box top = new Box(BoxLayout.Y_AXIS) {
	 public void paint(Graphics graphics) {
	    super.paint(graphics);
	    // Painted after the children, so the image sits on top of them. It is scaled to the box
	    // height at a 1.4:1 width ratio.
	    graphics.drawImage(epa, 0, 0, (int) (1.4 * getHeight()),
			       getHeight(), this);
	 }
      };
      top.add(new TextPanel(MIMSProperties.getApplicationLongName(),
			    FlowLayout.CENTER));
      pane.add(top, BorderLayout.NORTH);

      JTable tools = createURLTable(dialog);
      pane.add(new JScrollPane(tools), BorderLayout.CENTER);

      JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JButton close = new JButton("Close");
      close.addActionListener( new ActionListener() {
	  public void actionPerformed(ActionEvent event) {
	     dialog.setVisible(false);
	  }});
      okPanel.add(close);

      JPanel bottom = new JPanel(new BorderLayout());
      bottom.add(new TextPanel(date,FlowLayout.CENTER), BorderLayout.NORTH);
      bottom.add(okPanel, BorderLayout.SOUTH);

      pane.add(bottom, BorderLayout.SOUTH);

      //show it and wait for dismissal
      dialog.setVisible(true);
      dialog.dispose();
   }// end displayAboutDialog

   /**
    * A single label, laid out with the given FlowLayout alignment.
    */
   protected static class TextPanel extends JPanel {
      protected TextPanel(String text, int justification) {
	 super();
	 setLayout(new FlowLayout(justification));
	 add(new JLabel(text));
      }
   }// end class TextPanel

   /** Creates a modal dialog containing the content of an HTML file.
    *
    *  @param aURLName the url of the HTML file to display
    *  @param title the title of the dialog produced
    *
    */
   public static void displayHTMLDialog(String aURLName, String title){
      URL url = null;
      try {
	  url = new URL(aURLName);
      } catch (Exception e) {
	  // A malformed URL is reported and no dialog is shown.
	  DefaultUserInteractor.get().notifyOfException("Cannot Load URL:" + 
					                aURLName, e, UserInteractor.ERROR);
	  return;
      }
      JDialog dialog = FileMethods.createHTMLDialog(url, title);

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int width  = (int) (screenSize.getWidth() / 1.5);
      int height = (int) (screenSize.getHeight() / 1.5);
      int xPos   = (int) ((screenSize.getWidth() - width) / 2.0);
      int yPos   = (int) ((screenSize.getHeight() - height) / 2.0);

      dialog.setBounds(xPos, yPos, width, height);
      dialog.setResizable(true);

      //show it and wait for dismissal
      dialog.setVisible(true);
      dialog.dispose();
   }// end displayHTMLDialog

   //builds the table of application URLs; clicking a row opens it in a
   //browser
   private static JTable createURLTable(final MDialog dialog){
      final LabeledPair[] urls =
      {
	 new LabeledPair("Home Page", "http://www.zenleza.gov/asmdnerl/Multimedia/index.html"),
	 new LabeledPair("User Support", "http://sf.net/tracker/?atid=390710&group_id=27492"),
	 new LabeledPair("Report/Review Bugs", "http://sf.net/tracker/?group_id=27492&atid=390709"),
	 new LabeledPair("Add/Review Feature Requests", "http://sf.net/tracker/?atid=390712&group_id=27492")
      };
      AbstractTableModel tableData = new AbstractTableModel(){
	 public int getColumnCount() { return 1; }
	 public int getRowCount() { return urls.length; }

	 public Object getValueAt(int rowIndex, int columnIndex){
	    	        JLabel label = new JLabel( (String) urls[rowIndex].getValue() ){
		    public void paint(java.awt.Graphics graphics){
		      // Draws an underline 2 pixels above the bottom edge before the text, so the URL
		      // looks like a link.
		      graphics.drawLine(0, getHeight()-2, getWidth(), getHeight()-2);
			super.paint(graphics);
		    }};
		    label.setForeground(Color.blue);
			// Each cell value is a LabeledField. The JPanel renderer below casts the value to
			// JPanel and returns it as is.
			return new LabeledField(urls[rowIndex].getLabel() + ":", label);
	 }//end getValueAt

	 // Reports JPanel so the table picks the renderer registered for JPanel. The Class is looked
	 // up once and cached in jPanelClass.
	 public Class getColumnClass(int columnIndex){
            return jPanelClass == null ? 
                        jPanelClass = HelpMenu.classForName("javax.swing.JPanel") :
                      jPanelClass;
	 }

	 public String getColumnName(int columnIndex){
	    return MIMSProperties.getApplicationName() + " URLs";
	 }//end getColumnName
      }; //end AnonymousTableModel

      final JTable table     = new JTable(tableData);
      table.setBackground(MIMSProperties.getNonHighLightColor());
      // The selection color equals the normal background, so a clicked row shows no highlight.
      table.setSelectionBackground(MIMSProperties.getNonHighLightColor());
      table.setRowSelectionAllowed(true);
      table.setShowGrid(false);
      // Row height is 1.6 times the default, e.g. 16 pixels becomes 25.
      table.setRowHeight((int) (1.6 * table.getRowHeight()));
      // Registers the renderer under the same cached JPanel Class that getColumnClass returns. The
      // two must match.
      table.setDefaultRenderer((jPanelClass == null ?
                               jPanelClass = classForName("javax.swing.JPanel") :
                               jPanelClass),
		   new DefaultTableCellRenderer(){
		      public Component getTableCellRendererComponent(
			 JTable table, Object value, boolean isSelected,
			    boolean hasFocus, int row, int column){
			 return (JPanel) value;
		      }
		   });
      table.addMouseListener( new MouseListener() {
	 public void mouseClicked(MouseEvent event ){
	    int row = table.rowAtPoint(new Point(event.getX(), event.getY()));
	    try {
	       Cursor current = dialog.getCursor();
	       // Shows a wait cursor while the viewer process starts, then restores the previous
	       // cursor.
	       dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	       HelpMenu.viewHTML((String)urls[row].getValue());
	       dialog.setCursor(current);
	    } catch (Exception e){
	       DefaultUserInteractor.get().notifyOfException(
			  "Cannot locate matching viewer for URL:" +
				urls[row].getValue(), e, UserInteractor.ERROR);
	    }
	 }
	 public void mouseEntered(MouseEvent event){ }
	 public void mouseExited(MouseEvent event) {}
	 public void mousePressed(MouseEvent event){}
	 public void mouseReleased(MouseEvent event ){}
      });
      return table;
   }// end createURLTable

   /** Launches a web browser for the specified URL or file.
    *
    *  The viewer is determined as follows:
    *   1.  If the admin viewer command for html is "default", the platform
    *       browser (iexplore.exe on Windows, mozilla elsewhere)
    *   2.  Otherwise the BROWSER system property
    *   3.  On Windows, the file association if the admin settings ask for it
    *   4.  Otherwise the user is prompted for a viewer command
    *
    *  @param file the url or file name to display
    */

   public static void viewHTML(String file) throws Exception {
      String windowsGeneric  = "iexplore.exe %s";
      String genericBrowser  = "mozilla %s";

      // Uppercased so "Windows..." matches the "WIN" prefix.
      String name            = System.getProperty("os.name").toUpperCase();
      String defBrowser      = (name.startsWith("WIN") ? windowsGeneric : genericBrowser);

      boolean winAssociation = false;
      String viewer = null;

      viewer = AdminInfo.getViewerCmd("html");

      // "default" (any case) selects the platform browser. Any other admin command is replaced by
      // the BROWSER property, with " %s" appended when that property is set.
      if (viewer != null && viewer.equalsIgnoreCase("default"))
	 viewer = defBrowser;
      else {
	 viewer = System.getProperty("BROWSER");
	 if (viewer != null) viewer += " %s";
      }

      // A command that is blank after trimming is treated as having no viewer.
      if (viewer != null && viewer.trim().length() == 0)
	  viewer = null;

      //on Windows, see if the file association should be used
      if (System.getProperty("os.name").toUpperCase().startsWith("WIN"))
	 winAssociation = AdminInfo.useWinAssociation("html");

      if (winAssociation){
         String executable = new String("start ");
         // This test is case-sensitive, unlike the uppercased "WIN" check. Only names starting
         // with "Windows 9" use a bare "start".
         if (System.getProperty("os.name").startsWith("Windows 9"))
            executable = "start ";
         else
            executable = "cmd /C start \"\" /B ";

         if (viewer != null){
	    //Add a start command, and clip the viewer to only the executable name.
	    //While this could still cause an error, most associate editors appear in
	    //the form [executable] [file] [other arguments].
            if (viewer.indexOf("%s") > 0)
               viewer = viewer.substring(0, viewer.indexOf("%s"));

            executable += viewer;
         }
         //quote the file and append it to the command
         executable += "\"" + file + "\"";
	 java.lang.Runtime.getRuntime().exec(executable);
	 return;
      }
      //Use default viewer
      else if (viewer == null){
	 //Ask for viewer for this file type
	 viewer = DefaultUserInteractor.get().getString(
		         "No Viewer found for file:" + file,
				"Enter Viewer Command:",
				defBrowser);
	 // A command typed without "%s" gets the file appended at the end. A null answer launches
	 // nothing.
	 if (viewer != null && viewer.indexOf("%s") <0)
	    viewer += " %s";
      }

      if (viewer != null){
	 //Stick the quoted file into the viewer command where the %s is.
	 int pos;
	 // Replaces every "%s" in the command, not only the first, each time with the quoted file.
	 while((pos = viewer.indexOf("%s")) >= 0){
	    viewer = viewer.substring(0, pos) + "\"" + file +
				                "\"" + viewer.substring(pos + 2);
	 }
	 java.lang.Runtime.getRuntime().exec(viewer);
      }
   }// end viewHTML

   //loads a class by name, failing with NoClassDefFoundError
   static Class classForName(String className){

	    Class returnClass = null;

	    try {
		returnClass = Class.forName (className);
	    } catch (ClassNotFoundException ex) {
		// Turns the checked exception into an Error, so callers can use this inside expressions
		// without a try block.
		throw new NoClassDefFoundError (ex.getMessage ());
	    }

	    return returnClass;
	}

}// end class HelpMenu
