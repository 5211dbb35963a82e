/*
 * Splits a text outputs file into blank-line-separated paragraphs, pairs them into header/body
 * tables, and keeps the first table plus those whose header matches a selection key. parse drives
 * the flow: getContents loads the file named at construction, the split and pairing build the
 * tables, and select filters them with the key given at construction. The result is also stored in
 * tables, and the file is read again on every parse call.
 */
package gov.zenleza.trim.expo.inhalation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * <p>Title: TrimExpoOutputsParser</p>
 *
 * <p>Description: Ingests an outputs file and converts it into TrimExpoOutputTables
 */

public class TrimExpoOutputsParser {
  /**
   * Result of the most recent parse call; null before the first one.
   */
  private TrimExpoOutputsTable[] tables;
  private String file;
  private String selectkey;

  public TrimExpoOutputsParser(String filename, String key) {
    this.file = filename;
    this.selectkey = key;
  }

  /**
   * Reads in the given outputs file and returns a buffer version of the
   * contents of the file.
   *
   * @param outputs String   name of outputs file
   * @return String
   */
  public String getContents(String outputs) {
    // Open the file
    StringBuffer buf = new StringBuffer();
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(new File(outputs)));

      // Read in the input file
      String line = null;
      // Lines are re-joined with the platform line separator, which the split in parse then sees.
      // A missing or unreadable file is printed and yields whatever was read so far, possibly an
      // empty string.
      while ((line = br.readLine()) != null) {
        buf.append(line);
        buf.append(System.getProperty("line.separator"));
      }
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (br != null)
          br.close();
      } catch (IOException ex1) {
        ex1.printStackTrace();
      }
    }
    return buf.toString();
  }

  /**
   * To process a file into paragraphs, exclude the header title and the last footnote.
   * Use regex to partition the files, the delimiter is a blank line (whose length could vary)
   * and signals the start of headers and bodies alternatively.
   * Store in temp table and allocate to the end result table, fill in the footnotes as the same for distinguishing,
   * exclude the last paragraph as footnote.
   *
   * @return TrimExpoOutputsTable[]
   */
  public TrimExpoOutputsTable[] parse() {
    // The lookbehind requires a line break just before the match, and with MULTILINE $ matches at
    // every line end, so splits fall on lines holding only spaces or tabs; the line break before
    // them stays with the previous paragraph.
    String patternStr = "(?<=" + "(\r\n|\r|\n))([ \\t]*$)+";
    String contents = getContents(file);
    String[] paragraphs = Pattern.compile(patternStr,
        Pattern.MULTILINE).split(contents);
    TrimExpoOutputsTable[] temp = new TrimExpoOutputsTable[paragraphs.length];

    int j = 0;
    int count = 0;
    for (int i = 0; i < paragraphs.length; i++) {
      // Pieces that are only a line break, left between consecutive blank lines, are skipped and
      // do not advance the header/body alternation.
      if (paragraphs[i].equalsIgnoreCase("\r\n") ||
          paragraphs[i].equalsIgnoreCase("\r") ||
          paragraphs[i].equalsIgnoreCase("\n"))
        continue;
      // The first paragraph becomes table 0 with an empty body. After it, odd count means header
      // and even means body, so paragraphs 2, 3, 4, 5 give header, body, header, body, and j
      // advances only once a body is set. A trailing header without a body is therefore dropped,
      // which leaves out the final footnote.
      if (j == 0) {
        temp[j] = new TrimExpoOutputsTable();
        temp[j].setHeader(paragraphs[i]);
        temp[j].setBody("");
        j++;
      } else {
        if (count % 2 == 1) {
          temp[j] = new TrimExpoOutputsTable();
          temp[j].setHeader(paragraphs[i]);
        }
        if (count % 2 == 0) {
          temp[j].setBody(paragraphs[i]);
          j++;
        }
      }
      count++;
    }

    // Keeps only the j completed tables; temp was sized for the worst case of one table per
    // paragraph.
    TrimExpoOutputsTable[] toselect = new TrimExpoOutputsTable[j];
    for (int k = 0; k < j; k++)
      toselect[k] = temp[k];
    tables = select(toselect, selectkey);
    return tables;
  }

  /**
   * This method will return a subset of input paragraphs, based on the selection keyword.
   *
   * @param temp TrimExpoOutputsTable[]
   * @param key String  selection rules separated by ';', each a comma separated list of keywords
   * @return TrimExpoOutputsTable[]
   */
  protected TrimExpoOutputsTable[] select(TrimExpoOutputsTable[] temp, String key) {
    Vector v = new Vector();
    // The first table is kept unconditionally, which requires temp to hold at least one table.
    v.add(temp[0]);
    String[] rules = key.split(";");
    int countrules = rules.length;
    // select those paragraphs which fulfill one of the capture-keywords
    for (int i = 1; i < temp.length; i++) {
      for (int j = 0; j < countrules; j++) {
        // separate the capture keywords first
        String[] words = rules[j].split(",");
        // The header line is the first line of the header whose trimmed length is at least 7;
        // shorter lines are skipped, and a header with no such line makes nextToken throw.
        StringTokenizer st = new StringTokenizer(temp[i].getHeader(), "\n");
        String headerLine = "";
        while (headerLine.length() < 7)
          headerLine = st.nextToken().trim();

        String[] firstline = headerLine.split(",");
        // if there is a wildcard, then use the matching info from this paragraph
        for (int k = 0; k < 4; k++) {
          // Example: rule "*,benzene,*,*" with header line "R1,BENZENE,A1,DAY" yields key
          // "R1,BENZENE,A1,DAY" after upper-casing, which is found; since the whole key is
          // upper-cased, the header fields must be upper case to match.
          if (words[k].equals("*"))
            words[k] = firstline[k];
        }
        // build up the key of the paragraph to match with regulations
        String paragraphKey = words[0] + "," + words[1] + "," + words[2] + "," + words[3];

        boolean matches = false;
        if (headerLine.indexOf(paragraphKey.toUpperCase()) >= 0) // does not match capital and small case
          matches = true;
        // if need to consider other keywords; the last remaining header line decides the match
        if (matches && words.length > 4) {
          // st is already past the header line; keep the last of the lines after it
          String lastLine = null;
          while (st.hasMoreTokens())
            lastLine = st.nextToken().toLowerCase();
          // with no line after the header line, every keyword counts as matched
          for (int l = 4; l < words.length && matches; l++) {
            if (lastLine != null)
              matches = lastLine.indexOf(words[l].toLowerCase()) >= 0;
          }
        }
        // A table is added once for every rule it matches, so it can appear more than once in the
        // result.
        if (matches)
          v.add(temp[i]);
      }
    }
    TrimExpoOutputsTable[] tables = new TrimExpoOutputsTable[v.size()];
    v.copyInto(tables);
    return tables;
  }
}
