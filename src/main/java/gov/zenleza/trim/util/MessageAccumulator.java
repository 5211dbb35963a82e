package gov.zenleza.trim.util;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.GenericGUICommandSource;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObjectGUI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/*******************************************************************************
 * Class for displaying a summary of a collection of error and warning
 * messages (or similar).  If the user wishes to see the complete messages,
 * it displays a window to do so.  
 ******************************************************************************/
public class MessageAccumulator {

  private static String lineSeparator = System.getProperty("line.separator");
  private DList messages = new DList();
  /**
   * the type of messages being sent to this accumulator, a CommandSource message kind. It also
   * picks the words errors (ERROR), warnings (WARNING) or messages.
   */
  int type;
  
  /**
   * Indexes of the buttons showSummaries offers; the selectOption result is compared against them.
   */
  public static final int SHOW = 0;
  public static final int SAVE = 1;
  public static final int CANCEL = 2;

  /***************************************************************************
   * Constructor of MessageAccumulator.
   * @param type the type of messages (CommandSource.ERROR, 
   * CommandSource.WARNING, or another CommandSource message kind).
   **************************************************************************/
  public MessageAccumulator(int type) {
    this.type = type;
  }
  
  public boolean  haveMessages() {
    if (messages.size() > 0) {
      return true;
    }
    else {
      return false;
    }
  }
  /***************************************************************************
   * Returns number of error messages stored
   ***************************************************************************/
  public int getMessageCt() {
    return messages.size();
  }
  /***************************************************************************
   * Returns brief version of error message indexed by <code>index</code>
   * @param index The index of the message
   ***************************************************************************/        
  public String getSummary(int index) {
    //messages holds Pair objects
    return (String)((Pair) messages.at(index)).first;
  }
  /***************************************************************************
   * Returns full version of the error message indexed by <code>index</code>
   * @param index The index of the message
   ***************************************************************************/        
  public String getMessage(int index) {
    //messages holds Pair objects
    return (String)((Pair) messages.at(index)).second;
  }
  /***************************************************************************
   * Clears the messages list
   ***************************************************************************/        
  public void clear() {
    messages.clear();
  }


  /***************************************************************************
   * Adds the provided <code>summary</code> and <code>message</code> to the
   * message list, as long as it isn't already in the list.
   ***************************************************************************/                
  public void add(String summary, String message) {
    // A pair equal to one already held is not added again.
    Pair newMessage = new Pair(summary, message);
    if (messages.indexOf(newMessage) < 0) {
      messages.add(newMessage);
    }
  }
  /***************************************************************************
   * Reads summaries in from <code>filename</code>
   * <BR> It expects the output format defined by what saveSummaries generates.
   * The main format would be 
   * <CODE>"(num) summary:  message"</CODE>.
   * All other text is skipped in reading in the file.
   ***************************************************************************/                
  public void readSummariesFromFile(String filename) throws IOException {
    BufferedReader reader = null;
    try {
      String line;
      reader = new BufferedReader(new FileReader(filename));
      line = reader.readLine();
      while (line != null) {
        // The summary is the text between the first ')' and the first ": " after it, and the
        // message is everything after that colon. E.g. "(2) Bad value at 10:00: x" gives
        // " Bad value at 10:00" and " x", leading spaces kept.
        int firstParens = line.indexOf(')');
        int firstColon = (firstParens >= 0) ? line.indexOf(": ", firstParens) : -1;
        
        if (firstParens >= 0 && firstColon >= 0) {
          //add(summary, message) pair
          add(line.substring(firstParens+1, firstColon), 
              line.substring(firstColon+1, line.length()));
          // After a match, one more line is skipped unread, as the blank separator
          // generateSummaries writes after each message.
          line = reader.readLine();
          //skip the blank line in between the message blocks
          line = reader.readLine();
        }
        else {
          line = reader.readLine();
        }
      }
    }
    finally {
      if (reader != null) {
        reader.close();
        reader = null;
      }
    }
    
  }
  
  /***************************************************************************
   * Saves summaries out to <code>filename</code>.  The format of what is saved
   * is defined by what generateSummaries returns.
   ***************************************************************************/                
  public void saveSummaries(String filename) throws IOException {
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(filename));
      // The file holds only generateSummaries() with no title, the layout readSummariesFromFile
      // reads back.
      writer.write(generateSummaries());
    }
    finally {
      if (writer != null) {
        writer.close();
        writer = null;
      }
    }
    
  }
    
  /***************************************************************************
   * Shows summaries of the messages stored in this object.  If there
   * is one message, it displays that message's 'message'.  If there are more
   * and there is no GUI, all of the messages are printed to System.out.
   * Otherwise it shows the summaries of up to the first three, tells how many
   * there are, and asks if the user would like to show them all (in a
   * scrolling message window), save them to a file, or ignore them.
   * @param title Title of the MessageWindow or error dialog
   ***************************************************************************/                
  public void showSummaries(String title) {    
    // Only this many summaries are listed in the GUI dialog.
    int shownCt = 3; // the number of error messages summaries to show the user
    int messageCt = messages.size();
    if (messageCt == 0)
      return;
      
    CommandSource cs = DefaultCommandSource.get();
    
    // A single message shows its full text rather than its summary, using type as the notify type.
    if (messageCt == 1) {
      //bring up a 'sorry that didn't work' dialog
      cs.notify(title, (String)((Pair)messages.at(0)).second, type);
    }
    else {
      //more than one message
      if (!Main.hasGUI()) {
        //We have no GUI, so print all of the messages to the console
        System.out.println(lineSeparator + title);
        System.out.println("----------------------------------------------");
        System.out.println(generateSummaries());
        System.out.println("----------------------------------------------" +
            lineSeparator);
      }
      else {
        StringBuffer buffer = new StringBuffer("There were ");
        buffer.append(messageCt + " ");
        // E.g. five messages of type ERROR start the text "There were 5 errors. " followed by
        // "Summaries of the first 3:".
        String descrip = ((type == CommandSource.ERROR) ? "errors" :
            ((type == CommandSource.WARNING) ? "warnings" : "messages"));
        buffer.append(descrip + ". ");
        if (messageCt <= shownCt) {
          buffer.append("\nSummaries:");
        }
        else {
          buffer.append("\nSummaries of the first " + shownCt + ":");
        }
        for (int i = 0; i < shownCt && i < messages.size(); i++) {
          buffer.append("\n(" + (i + 1) + ") " + ((Pair) messages.at(i)).first);
        }
        buffer.append("\n\nWould you like to see the complete messages or " +
                      "save them into a file?");
        // The button order has to match SHOW, SAVE and CANCEL, since the returned index is
        // compared with those constants.
        String[] buttonNames = new String[]{"Show", "Save to File", "Ignore"};
        int result = 
          cs.selectOption(title, buffer.toString(), buttonNames, CANCEL);
        // Ignore, or any other result, ends here. In the save loop, done is also set once a file
        // is written or the chooser is cancelled.
        boolean done = (result == CANCEL);
        if (result == SHOW) {
          MessageWindow msgWin = new MessageWindow(title);
          msgWin.append(generateSummaries());
          //add the message window to the desktop
          MainGUI.addDesktopComponent(msgWin);
          msgWin.show();
        }
        else if (result == SAVE) {
          //get a filename from the user
          while (!done) {
            File initialDir = null;
            try {
              initialDir = RootObjectGUI.getDataDirectory();
            }
            catch (Exception exc) {
              // Used when the data directory can't be obtained: \temp where the separator is a
              // backslash, /tmp otherwise.
              initialDir = new File((File.separatorChar == '\\') ? 
                                     "\\temp" : "/tmp");
            }
            JFileChooser chooser = new JFileChooser(initialDir);
            
            int returnVal = chooser.showSaveDialog(null);
            File file = null;
            if (returnVal == JFileChooser.APPROVE_OPTION) {
              file = chooser.getSelectedFile();
            }
            if (file == null) {
              done = true; //this lets the user cancel out of the
                           //file chooser
              break;
            }
            PrintWriter writer = null;
            try {
              writer = new PrintWriter(new BufferedWriter(
                                       new FileWriter(file)));
              // Unlike saveSummaries, this file starts with the title and a blank line before the
              // summaries.
              writer.println(title + lineSeparator);
              writer.println(generateSummaries());
              done = true;
            }
            catch(IOException e) {
              cs.notify("I/O Error", 
                        "Could not write messages. " + e, 
                        CommandSource.ERROR);
            }
            finally {
              if (writer != null) {
                writer.close();
                writer = null;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Messages are numbered from 1 and each ends with two line separators. E.g. ("A","x") first
   * gives "(1) A: x" followed by a blank line.
   */
  private String generateSummaries() {
    StringBuffer sb = new StringBuffer();
    Pair thisMessage = null;
    for (int i = 0; i < messages.size(); i++) {
      thisMessage = (Pair) messages.at(i);
      sb.append("(" + (i+1) + ") " + thisMessage.first + ": " + 
                thisMessage.second + lineSeparator + lineSeparator);
    }
    return sb.toString();
  }

  
  /**
   * Shows the single-message dialog, then a summary of three, then the first three of four.
   */
  public static void main(String[] args) {
    DefaultCommandSource.set(new GenericGUICommandSource());
    
    //create a message accumulator of type ERROR, add messages, and call
    //showSummaries() with the title 'Unit Test'
    MessageAccumulator acc = new MessageAccumulator(CommandSource.ERROR);
    acc.add("Test 1", "Test error message 1");
    acc.showSummaries("Unit Test");
    acc.add("Test 2", "Test error message 2");
    acc.add("Test 3", "Test error message 3");
    acc.showSummaries("Unit Test");
    acc.add("Test 4", "Test error message 4");
    acc.showSummaries("Unit Test");
    System.exit(0);
  }
}
