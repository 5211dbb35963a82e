/*
 * Holds the application's settings as static fields with getters and setters, shared by the whole
 * process. SetProperties fills them in a fixed order: MIMS_HOME first, then the bin, datasets and
 * maps paths derived from it, then individual system-property overrides, the file chooser's start
 * directory and the log paths, and finally loadPropertyFile, which reads key=value lines from a
 * properties file. Fields touched by neither step keep their initializer defaults.
 * checkJavaVersion compares the running Java version against a minimum, and getFileChooser and
 * getLocalComputer supply a Swing file chooser and a local-computer object.
 */
package gov.zenleza.mims.session;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.admin.Computer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 * A description of the system wide properties.
 */
public final class MIMSProperties
{
  /**
   * Replaced by the ShortApplicationName key of the properties file; Main prints it on exit.
   */
  private static String applicationName = "MIMS Framework";       /// Short name of the editor
  public static String getApplicationName()
  {
    return applicationName;
  }

  /**
   * Fixed string returned as the version; nothing here changes it.
   */
  private static String version = "October 25, 2005";                        /// version of the editor
  public static String getVersion()
  {
	  return version;
  }
  /**
   * Default home directory, replaced in SetProperties when the MIMS_HOME system property is set;
   * the default bin, datasets, maps, log and properties-file paths are built from it.
   */
  private static String MimsHome = "c:\\mims";                    /// Path to the MIMS home directory.
  
    public static void setMimsHome(String home)
  {
   MimsHome = home;
  }
  public static String getMimsHome()
  {
    return MimsHome;
  }
    /**
     * Replaced by the LongApplicationName key of the properties file.
     */
    private static String applicationLongName = "Multimedia Integrated Modeling System";  // Long name of the editor.
    public static String getApplicationLongName()
     {
      return applicationLongName;
     }

  /**
   * Set from the part of the Load value before the first dot; stays null when there is no Load
   * key.
   */
  private static String startupProject = null;
  public static String getStartupProject()
  {
    return startupProject;
  }

  /**
   * Set from the second dot-separated part of the Load value, so it stays null for a Load value
   * without a dot.
   */
  private static String startupScenario = null;
  public static String getStartupScenario()
  {
    return startupScenario;
  }

  /**
   * This File and the other file settings below stay null unless their key names a file that
   * exists, either as given or relative to the properties file's folder.
   */
  private static File helpHTMLFile = null;
  public static File getHelpFile()
  {
    return helpHTMLFile;
  }

  private static File aboutBoxFile = null;
  public static File getAboutBoxFile()
  {
    return aboutBoxFile;
  }

  /**
   * True unless DefaultProjectView is present and does not start with "advance".
   */
  private static boolean advanceProjectView = true;
  public static boolean isAdvanceProjectView()
  {
    return advanceProjectView;
  }

  private static File projectHTMLFile = null;
  public static File getProjectHTMLFile()
  {
    return projectHTMLFile;
  }

  /**
   * Both sizes stay null until their key is read; loadPropertyFile maps one or two numbers to
   * width and height.
   */
  private static Dimension projectHTMLPanelSize = null;
  public static Dimension getProjectHTMLPanelSize()
  {
    return projectHTMLPanelSize;
  }

  private static Dimension projectSelectionWindowSize = null;
  public static Dimension getProjectSelectionWindowSize()
  {
    return projectSelectionWindowSize;
  }

  private static Image logoImage = null;
  public static Image getLogoImage()
  {
    return logoImage;
  }

/**
 * getDatabase returns null until this has been called.
 */
public static void setDatabase(MimsDatabase database)
  {
    DB = database;
  }
  ///////////////////////////////////////////////////////////////////////
  private static MimsDatabase DB = null;           /// Database for the mims library
  
  ///////////////////////////////////////////////////////////////////////////////
  private static String defaultModuleTab = null;   /// the name of the default 
                                                   /// module tab to open
  public static String getDefaultModuleTab()
  {
    return defaultModuleTab;
  }
  ///////////////////////////////////////////////////////////////////////////////
  
  public static MimsDatabase getDatabase()
  {
    return DB;
  }

  /**
   * Starts as the operating-system login name reported by the JVM; setUser can replace it.
   */
  private static String userID = System.getProperty("user.name"); /// system user name
 /**
  * These three paths are null until SetProperties or their setters assign them.
  */
 private static String MimsBin ;

  private static String MimsDatasets;

  private static String MimsMaps;


  public static void setUser(String userID)
  {
    MIMSProperties.userID = userID;
  }
  
  public static String getUser()
  {
    return userID;
  }

  public static void setMimsBin(String bin)
  {
    MimsBin = bin;
  }

  public static String getMimsBin()
  {
    return MimsBin;
  }
  public static void setMimsDatasets(String datasets)
  {
    MimsDatasets = datasets;
  }
  public static String getMimsDatasets()
  {
    return MimsDatasets;
  }
  public static void setMimsMaps(String maps)
  {
    MimsMaps = maps;
  }
  public static String getMimsMaps()
  {
    return MimsMaps;
  }
  
  private static Color bgColor = new Color(230,230,230);
  public static void setBackground(Color bgColor)
  {
    MIMSProperties.bgColor = bgColor;
  }
  public static Color getBackground()
  {
    return bgColor;
  }

  private static Color barColor = new Color(5,5,130);
  public static void setBarColor(Color c)
  {
    MIMSProperties.barColor = c;
  }
  public static Color getBarColor()
  {
    return barColor;
  }

  private static Color hlColor = new Color(200,200,250);
  public static void setHighLightColor(Color c)
  {
    MIMSProperties.hlColor = c;
  }
  public static Color getHighLightColor()
  {
    return hlColor;
  }

  private static Color nonHLColor = Color.white;
  public static void setNonHighLightColor(Color c)
  {
    MIMSProperties.nonHLColor = c;
  }
  public static Color getNonHighLightColor()
  {
    return nonHLColor;
  }

  private static int textSize = 12; /// default text size of the editor
  public static void setDefaultTextSize(int size)
  {
    textSize = size;
  }
  public static int getDefaultTextSize()
  {
    return textSize;
  }

  /**
   * Defaults to notepad when the OS name starts with Windows and to null on any other platform.
   */
  private static String fileViewer = System.getProperty("os.name").startsWith("Windows")?"notepad":null;
  public static void setFileViewer(String v)
  {
    fileViewer = v;
  }
  public static String getFileViewer()
  {
    return fileViewer;
  }

  private static String MimsDurationFormat = "hours";
  public static void setMimsDurationFormat(String durationFormat)
  {
    MimsDurationFormat = durationFormat;
  }
  public static String getMimsDurationFormat()
  {
    return MimsDurationFormat;
  }

  /**
   * Pattern string, replaced by the MIMS_DATEFORMAT system property in SetProperties.
   */
  private static String MimsDateFormat = "MM/dd/yyyy HH:mm:ss";
  public static void setMimsDateFormat(String dateFormat)
  {
    MimsDateFormat = dateFormat;
  }
  public static String getMimsDateFormat()
  {
    return MimsDateFormat;
  }

  /**
   * Replaced by MIMS_TIMEZONE in SetProperties; the setter stores whatever string it is given.
   */
  private static String MimsTimeZone = "EST";
  public static void setMimsTimeZone(String timeFormat)
  {
    MimsTimeZone = timeFormat;
  }
  public static String getMimsTimeZone()
  {
    return MimsTimeZone;
  }

  /**
   * Both log paths stay null when NOLOG is set; Main redirects System.out and System.err only when
   * the standard log is non-null.
   */
  private static String standardLog = null;
  public static void setStandardLog(String log)
  {
    standardLog = log;
  }  
  public static String getStandardLog()
  {
    return standardLog;
  }

  private static String errorLog = null;
  public static void setErrorLog(String log)
  {
    errorLog = log;
  }  
  public static String getErrorLog()
  {
    return errorLog;
  }
  
  /**
   * Only its current directory matters, because getFileChooser replaces this instance on every
   * call.
   */
  private static JFileChooser fileChooser = new JFileChooser();

  /**
   * Builds a fresh chooser each time but carries over the folder the previous one was last in, so
   * callers get default chooser state apart from the starting directory, which is MimsHome once
   * SetProperties has run.
   */
  public static JFileChooser getFileChooser() {
	  File currentDirectory = fileChooser.getCurrentDirectory();
	  fileChooser = new JFileChooser();
	  fileChooser.setCurrentDirectory(currentDirectory);
	  return fileChooser;
  }

  private static Computer localComputer;

  /**
   * Created on first call as a single-processor computer named local, with its OS set to Windows
   * or UNIX from the os.name prefix, and returned unchanged on later calls.
   */
  public static Computer getLocalComputer() {
	  if (localComputer == null) {
		  localComputer = new Computer("local");
		  localComputer.setOS(System.getProperty("os.name").startsWith("Windows")?"Windows":"UNIX");
		  localComputer.setNumberOfProcessors(1);
	  }
	  return localComputer;
  }

  ///Returns how the java version compares with the minimum number:
  //  0 exactly
  //  1 greater than
  //  -1 less than
  public static int checkJavaVersion(int[] minVersion)
  {
      String version = System.getProperty("java.version");
      // Splitting on dots and underscores turns "1.4.2_05" into the fields 1, 4, 2 and 05.
      StringTokenizer st = new StringTokenizer(version, "._");
      // Compares field by field and stops at the first difference: with minimum {1, 4, 0},
      // "1.4.2_05" gives 1 because 2 > 0, and "1.3.1" gives -1 because 3 < 4. Fields beyond the
      // minimum's length are never read, and a version with fewer fields than the minimum ends the
      // loop early and returns 0.
      for (int i = 0; i < minVersion.length && st.hasMoreTokens(); i++)
      {
        try
        {
          Integer num = new Integer(st.nextToken());
          if (num.intValue() < minVersion[i])
          {
            return -1;
          }
          else if (num.intValue() > minVersion[i])
          {
            return 1;
          }
        }
        catch (NumberFormatException excp)
        {
          // A field that is not a plain integer, for example one carrying letters, makes the whole
          // version count as below the minimum.
          return -1;
        }
      }
      //whatever numbers there were equaled the minimum.
      return 0;
  }
  
  /*=======================================================================\
  |* SetProperties                                                           
  \=======================================================================*/
  public static void SetProperties()
  {
	//
    // Determine MIMS_HOME first in order to get to the properties file.
	//
    if(System.getProperty("MIMS_HOME")!=null)
         MimsHome = System.getProperty("MIMS_HOME");
        //must be a value for mimshome
    MimsBin = (new StringBuffer().append(MimsHome).append(File.separator).append("bin")).toString();
    // Like MimsBin above, these defaults use MimsHome after any MIMS_HOME override, so
    // MIMS_HOME=/opt/m gives /opt/m/bin and so on; the explicit MIMS_BIN, MIMS_DATASETS and
    // MIMS_MAPS settings below then replace them.
    MimsDatasets = (new StringBuffer().append(MimsHome).append(File.separator).append("datasets")).toString();
    MimsMaps = (new StringBuffer().append(MimsHome).append(File.separator).append("maps")).toString();
    // The default properties file is Properties.txt inside the home directory, replaced below when
    // PROPERTIES is set.
    File propFile = new File(MimsHome, "Properties.txt");
    //now everything else, possibly in terms of MimsHome.
    if(System.getProperty("MIMS_BIN")!=null)
         MimsBin = System.getProperty("MIMS_BIN");
    if(System.getProperty("MIMS_DATASETS")!=null)
         MimsDatasets = System.getProperty("MIMS_DATASETS");
    if(System.getProperty("MIMS_MAPS")!=null)
         MimsMaps = System.getProperty("MIMS_MAPS");
    if(System.getProperty("MIMS_DATEFORMAT")!=null)
         MimsDateFormat = System.getProperty("MIMS_DATEFORMAT");
    if(System.getProperty("MIMS_TIMEZONE")!=null)
         MimsTimeZone = System.getProperty("MIMS_TIMEZONE"); 

    // The PROPERTIES name is tried first as given (absolute or relative to the working directory)
    // and then relative to MimsHome; if neither exists the second path is kept and
    // loadPropertyFile reports it missing.
    if(System.getProperty("PROPERTIES")!=null)
    {
      String propertyFileName = System.getProperty("PROPERTIES");
      propFile = new File(propertyFileName);
      if(!propFile.exists()) propFile = new File(MimsHome, propertyFileName);
    }

	// Seeds the directory that getFileChooser carries over to every later chooser.
	fileChooser.setCurrentDirectory(new File(MimsHome));
	
    // Setting NOLOG to any value leaves both log paths null, so output stays on the console.
    if (System.getProperty("NOLOG") == null)
    {
      standardLog = (new StringBuffer().append(MimsHome)).append(File.separator).append("standard.log").toString();
      errorLog = (new StringBuffer().append(MimsHome)).append(File.separator).append("error.log").toString();
    }
    // The file's keys cover names, startup project and scenario, help and HTML files, sizes, logo
    // and module tab, none of which the system properties above set, so neither source overrides
    // the other.
    loadPropertyFile(propFile);   
  }

  /**
   * Keys match case-insensitively but are not trimmed, so "Load = x" has the key "Load " and is
   * ignored, as are unknown keys.
   */
  private static void loadPropertyFile(File propertyFile)
  {
    if(propertyFile.exists())
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader(propertyFile));
      String line = null;
      while ((line = reader.readLine()) != null)
      {
        if(line.startsWith("#")) continue;
        //strip off any "#" and anything following on the line.
        if(line.indexOf("#") > 0) line = line.substring(0, line.indexOf("#"));

        // Tokenizing on = means only the text between the first and second = becomes the value,
        // and a line with nothing after = yields fewer than two tokens and is skipped.
        StringTokenizer st = new StringTokenizer(line, "=");
        if(st.countTokens() >= 2) 
        {
          String key = st.nextToken();
          String value = st.nextToken();
          if(key.equalsIgnoreCase("ShortApplicationName")) applicationName = value.trim();
          else if(key.equalsIgnoreCase("LongApplicationName")) applicationLongName = value.trim();
          else if(key.equalsIgnoreCase("Load"))
          {
            // Splits on dots: "Demo.Base" gives project Demo and scenario Base, "Demo" gives only
            // a project, and any third part is ignored.
            StringTokenizer st2 = new StringTokenizer(value.trim(), ".");
            int count = st2.countTokens();
            if(count > 0) startupProject = st2.nextToken().trim();
            if(count > 1) startupScenario = st2.nextToken().trim();
          }
          else if(key.equalsIgnoreCase("HelpHTMLFile"))
          {
            String fileName = value.trim();
            File f = new File(fileName);
            // A name that does not resolve as given is retried against the properties file's
            // folder, and the field is left unchanged if neither exists; the other file keys
            // follow the same rule.
            if(!f.exists()) f = new File(propertyFile.getParentFile(), fileName);
            if(f.exists()) helpHTMLFile = f;
          }
          else if(key.equalsIgnoreCase("AboutBoxHTMLFile"))
          {
            String fileName = value.trim();
            File f = new File(fileName);
            if(!f.exists()) f = new File(propertyFile.getParentFile(), fileName);
            if(f.exists()) aboutBoxFile = f;
          }
          else if(key.equalsIgnoreCase("DefaultProjectView"))
          {
            // The value is lowercased but not trimmed, so only text starting right after = with
            // "advance", in any case, selects the advanced view.
            advanceProjectView = value.toLowerCase().startsWith("advance");
          }
          else if(key.equalsIgnoreCase("ProjectHTMLFile"))
          {
            String fileName = value.trim();
            File f = new File(fileName);
            if(!f.exists()) f = new File(propertyFile.getParentFile(), fileName);
            if(f.exists()) projectHTMLFile = f;
          }
          else if(key.equalsIgnoreCase("ProjectSelectionWindowSize"))
          {
            // One number sets both sides and two set width then height: "600,400" gives 600x400
            // and "500" gives 500x500. An unparsable first number becomes 0 while a second still
            // applies, so "abc,300" gives 0x300; an unparsable second number copies the width, so
            // "600,x" gives 600x600; a blank value gives 0x0.
            int width = 0;
            int height = 0;
            StringTokenizer st2 = new StringTokenizer(value.trim(), ",");
            int count = st2.countTokens();
            if(count > 0) 
            {
              try
              {
                width = Integer.parseInt(st2.nextToken().trim());
                height = width;
              }
              catch(Exception e)
              {
                width = 0;
                height = width;
              }
            }
            if(count > 1)
            {
              try
              {
                height = Integer.parseInt(st2.nextToken().trim());
              }
              catch(Exception e)
              {
                height = width;
              }
            }
            projectSelectionWindowSize = new Dimension(width, height);
          }
          else if(key.equalsIgnoreCase("ProjectHTMLPanelSize"))
          {
            // Same one-or-two-number rule as ProjectSelectionWindowSize above.
            int width = 0;
            int height = 0;
            StringTokenizer st2 = new StringTokenizer(value.trim(), ",");
            int count = st2.countTokens();
            if(count > 0) 
            {
              try
              {
                width = Integer.parseInt(st2.nextToken().trim());
                height = width;
              }
              catch(Exception e)
              {
                width = 0;
                height = width;
              }
            }
            if(count > 1)
            {
              try
              {
                height = Integer.parseInt(st2.nextToken().trim());
              }
              catch(Exception e)
              {
                height = width;
              }
            }
            projectHTMLPanelSize = new Dimension(width, height);
          }
          else if(key.equalsIgnoreCase("LogoImage"))
          {
            String fileName = value.trim();
            File f = new File(fileName);
            if(!f.exists()) f = new File(propertyFile.getParentFile(), fileName);
            // Toolkit.createImage with a file path returns an Image that the AWT toolkit loads
            // from that path when it is needed.
            if(f.exists()) logoImage = Toolkit.getDefaultToolkit().createImage(f.getAbsolutePath());
          }
          else if(key.equalsIgnoreCase("ModuleGUITab"))
          {
            defaultModuleTab = value.trim();
          }
        }
      }
    }
    catch(Exception excp)
    {
      // read errors are ignored; defaults stay in effect
    }
    else
    {
      // The missing-file message appears only when PROPERTIES named the file, so a missing default
      // Properties.txt is passed over silently.
      if(System.getProperty("PROPERTIES")!=null)
        System.out.println("<<< File Not Found Error >>> Properties file ["+propertyFile.getAbsolutePath()+"] not found.");
    }
  }
  


}
