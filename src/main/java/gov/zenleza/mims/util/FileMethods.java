/*
 * Static helpers for showing text or HTML files in Swing windows, reading, converting and deleting
 * files, and coding the characters that separate comma separated fields and list items.
 * displayFile sends HTML files to createEditPane and other files to a text area filled by
 * readFile. Both HTML entry points share createHTMLPane, whose link listener loads each clicked
 * page into the same pane. replaceSpecialChars and restoreSpecialChars are inverses that walk
 * SPECIAL_CHARS in opposite roles, while readNextField and removeQuotationMarks split and unquote
 * fields. readFile and the link listener report read failures to the user through
 * DefaultUserInteractor, but the line end converters and readNextField throw.
 */
package gov.zenleza.mims.util;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Helpers on files, file names and the text kept in them.
 */
public class FileMethods
{
  /** Special characters of the comma separated and list formats, and their codes. */
  private static final String[][] SPECIAL_CHARS = {
    {"\"", "&quot;"}, {",", "&comma;"}, {"|", "&bar;"}, {"{", "&lbrace;"}, {"}", "&rbrace;"},
    {"\r", "&cr;"}, {"\n", "&lf;"}
  };

  /** Shows a file in a window of its own, as HTML when its name ends in .htm or .html. */
  public static void displayFile(String path)
  {
    // A null path becomes a null File, so one check covers both a missing argument and a path that
    // is not an ordinary file; a directory also fails isFile.
    File file = (path == null) ? null : new File(path);
    if(file == null || !file.isFile())
    {
      DefaultUserInteractor.get().notify("File Not Found", "File [" + path + "] does not exist.", UserInteractor.ERROR);
      return;
    }
    JFrame frame = new JFrame(file.getAbsolutePath());
    String name = file.getName().toLowerCase();
    // The extension is tested on the lower-cased name, so PAGE.HTML also opens as HTML; every
    // other file is shown as plain text.
    if(name.endsWith(".htm") || name.endsWith(".html"))
    {
      frame.getContentPane().add(new JScrollPane(createEditPane(file)), BorderLayout.CENTER);
    }
    else
    {
      String content = readFile(path);
      // readFile has already told the user about the failure, and the frame was never made
      // visible, so returning here shows nothing.
      if(content == null) return;
      JTextArea text = new JTextArea(content);
      text.setEditable(false);
      // Puts the caret on the first character so the view starts at the top of the file.
      text.setCaretPosition(0);
      frame.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    }
    // DISPOSE_ON_CLOSE frees only this window; closing it does not end the program.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setSize(700, 500);
    frame.setVisible(true);
  }

  /** A read-only pane showing an HTML file, following the links in it. */
  public static JEditorPane createEditPane(File html)
  {
    try
    {
      // The file's URI is turned into a URL so the pane loads it like any linked page; a read
      // failure gives a plain-text pane holding the message instead of an exception.
      return createHTMLPane(html.toURI().toURL());
    }
    catch(IOException e)
    {
      return new JEditorPane("text/plain", "Cannot read " + html + ": " + e.getMessage());
    }
  }

  /** A dialog showing the HTML page at url, following the links in it. */
  public static JDialog createHTMLDialog(URL url, String title)
  {
    // The dialog is modal and has no owner frame; it is returned unsized and hidden, so the caller
    // must size it and call setVisible, which blocks until the dialog closes.
    JDialog dialog = new JDialog((java.awt.Frame) null, title, true);
    JEditorPane pane;
    try
    {
      pane = createHTMLPane(url);
    }
    catch(IOException e)
    {
      pane = new JEditorPane("text/plain", "Cannot read " + url + ": " + e.getMessage());
    }
    dialog.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
    return dialog;
  }

  private static JEditorPane createHTMLPane(URL url) throws IOException
  {
    // Constructing the pane with the URL loads the page at once; an unreadable URL throws
    // IOException, and both callers replace the pane with an error text.
    final JEditorPane pane = new JEditorPane(url);
    pane.setEditable(false);
    pane.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
        // Only clicks count; the ENTERED and EXITED events from moving over a link are ignored.
        if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
        try
        {
          // The linked page replaces the current one in the same pane, with no history kept; if
          // loading fails, the old page stays and the user is told.
          pane.setPage(e.getURL());
        }
        catch(IOException excp)
        {
          DefaultUserInteractor.get().notifyOfException("Failure Opening " + e.getURL(), excp, UserInteractor.ERROR);
        }
      }
    });
    return pane;
  }

  /** Deletes a file, or a directory with everything under it. */
  public static boolean deleteTree(File file)
  {
    // listFiles gives null for an ordinary file, so the loop is skipped; for a directory the
    // children go first because delete fails on a non-empty directory. The children's results are
    // ignored, and the return value tells only whether file itself was removed.
    File[] children = file.listFiles();
    for(int i = 0; children != null && i < children.length; i++)
    {
      deleteTree(children[i]);
    }
    return file.delete();
  }

  /** The value of an environment variable, "" when it is not set. */
  public static String getEnvironmentVariable(String name)
  {
    String value = System.getenv(name);
    // An unset variable and one set to the empty string look the same to callers.
    return value == null ? "" : value;
  }

  /** The whole text of a file; null, after telling the user, when it cannot be read. */
  public static String readFile(String path)
  {
    StringBuffer text = new StringBuffer();
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader(path));
      String line;
      while((line = reader.readLine()) != null)
      {
        // readLine strips the line end, so every line, the last included, gets one LF; CR LF input
        // comes back with LF only, and a file without a final line end gains one.
        text.append(line).append('\n');
      }
      reader.close();
    }
    catch(IOException e)
    {
      DefaultUserInteractor.get().notifyOfException("Failure Reading File " + path, e, UserInteractor.ERROR);
      // null tells the caller that the user has already been notified.
      return null;
    }
    return text.toString();
  }

  /**
   * Reads the next comma separated field; a comma inside double quotes does not end it.
   * The field is returned as written, quotes included.
   * @throws EOFException when the input holds no more fields.
   */
  public static String readNextField(Reader reader) throws Exception
  {
    StringBuffer field = new StringBuffer();
    boolean quoted = false;
    int c;
    while((c = reader.read()) >= 0)
    {
      // A quote flips the state and is kept in the field. For the input a,"b,c",d the first call
      // returns a and the second returns "b,c" with its quotes; the ending comma is consumed and
      // never returned.
      if(c == '"') quoted = !quoted;
      else if(c == ',' && !quoted) return field.toString();
      field.append((char) c);
    }
    // Only an empty tail counts as the end: a last field without a trailing comma is still
    // returned, and the call after it throws. An empty field between two commas returns ""
    // instead.
    if(field.length() == 0) throw new EOFException("No more fields");
    return field.toString();
  }

  /** Removes the double quotes around a text. */
  public static String removeQuotationMarks(String s)
  {
    String t = s.trim();
    // Quotes are looked for after trimming, so a text with blanks around "x" gives x. The length
    // check keeps a lone quote character from being cut, and a text without surrounding quotes
    // comes back as the untrimmed s.
    if(t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) return t.substring(1, t.length() - 1);
    return s;
  }

  /** Writes line breaks as the line separator of this system. */
  public static String replaceLinefeeds(String s)
  {
    String lf = System.getProperty("line.separator");
    // CR LF pairs are cut to LF first so they are not doubled: with a CR LF separator, a\r\nb
    // would otherwise become a\r\r\nb.
    return s.replace("\r\n", "\n").replace("\n", lf);
  }

  /** Codes the characters that separate fields and list items (see restoreSpecialChars). */
  public static String replaceSpecialChars(String s)
  {
    if(s == null) return null;
    // The ampersand is coded first so that the ampersands inside the codes added below are not
    // coded again: a,b&c becomes a,b&amp;c and then a&comma;b&amp;c.
    String t = s.replace("&", "&amp;");
    for(int i = 0; i < SPECIAL_CHARS.length; i++)
    {
      t = t.replace(SPECIAL_CHARS[i][0], SPECIAL_CHARS[i][1]);
    }
    return t;
  }

  /** Undoes replaceSpecialChars. */
  public static String restoreSpecialChars(String s)
  {
    if(s == null) return null;
    String t = s;
    for(int i = 0; i < SPECIAL_CHARS.length; i++)
    {
      // Codes are turned back before &amp;, the reverse of the coding order. A text that held the
      // letters &comma; was coded as &amp;comma;, which no code matches, so only the last step
      // restores it to &comma;.
      t = t.replace(SPECIAL_CHARS[i][1], SPECIAL_CHARS[i][0]);
    }
    return t.replace("&amp;", "&");
  }

  /** Looks for a file in the folders of the PATH; null when it is in none. */
  public static File searchPathForFile(String name)
  {
    // Folders are tried in PATH order, and the first ordinary file found wins; an unset PATH gives
    // no tokens and so null.
    StringTokenizer st = new StringTokenizer(getEnvironmentVariable("PATH"), File.pathSeparator);
    while(st.hasMoreTokens())
    {
      File f = new File(st.nextToken(), name);
      if(f.isFile()) return f;
    }
    return null;
  }

  /** Turns every / and \ in a path into separator. */
  public static String setFileSeparators(String path, char separator)
  {
    if(path == null) return null;
    // Both kinds of slash are replaced, so a path written for either system can be rewritten; for
    // example a/b\c with '/' becomes a/b/c.
    return path.replace('/', separator).replace('\\', separator);
  }

  /** A file name made from an object name: characters other than letters, digits, . - _ become _. */
  public static String toFileName(String name)
  {
    // The name is trimmed first, so outer blanks vanish while inner ones become underscores: " my
    // file?" gives my_file_.
    StringBuffer sb = new StringBuffer(name.trim());
    for(int i = 0; i < sb.length(); i++)
    {
      char c = sb.charAt(i);
      if(!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_')) sb.setCharAt(i, '_');
    }
    return sb.toString();
  }

  /** A temporary copy of file with DOS line ends (CR LF) turned into UNIX ones (LF). */
  public static File DOS2UNIX(File file) throws IOException
  {
    return convert(file, "\n");
  }

  /** A temporary copy of file with UNIX line ends (LF) turned into DOS ones (CR LF). */
  public static File UNIX2DOS(File file) throws IOException
  {
    return convert(file, "\r\n");
  }

  /** A temporary copy of file with the line ends of this system. */
  public static File ConvertCRLF(File file) throws IOException
  {
    return convert(file, System.getProperty("line.separator"));
  }

  private static File convert(File file, String lineEnd) throws IOException
  {
    // The copy is made in the file's own folder with a name starting with the file's name and
    // ending in .tmp; nothing here deletes it, so the caller owns it. createTempFile throws
    // IllegalArgumentException when the file name is shorter than three characters.
    File tmp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
    BufferedReader reader = new BufferedReader(new FileReader(file));
    Writer writer = new FileWriter(tmp);
    try
    {
      String line;
      // readLine accepts LF, CR or CR LF as a line end, so any mix in the input comes out with
      // lineEnd only, and every line, the last included, ends with it.
      while((line = reader.readLine()) != null)
      {
        writer.write(line);
        writer.write(lineEnd);
      }
    }
    finally
    {
      // Both streams are closed even when a read or a write fails.
      reader.close();
      writer.close();
    }
    return tmp;
  }
}
