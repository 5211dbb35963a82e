/*
 * Counts the non-blank lines and code lines in an inclusive character range of a StringBuffer,
 * doing all the work in the constructor so the getters hold final values once it returns.
 * getNextLine hands out one line at a time by advancing lastRead, and computeLOC scores each
 * non-blank line by its semicolons and statement keywords.
 */
package gov.zenleza.mims.apps.filestat;

import java.util.StringTokenizer;

//
// Counts lines of a region of a StringBuffer, line by line,
// counting code lines by semicolons and statement keywords
//
public class JAVAStats
{
  private int startOffset = -1;
  private int endOffset = -1;
  private StringBuffer fileText = null;

  private int linesOfComments = 0;
  private int linesOfCode = 0;
  private int totalLines = 0;
  private int lastRead = -1;

  private StringBuffer lineBuffer = null;

  // startOffset is the first char to read
  // endOffset is the last char to read
  public JAVAStats(StringBuffer fileText, int startOffset, int endOffset)
  {
    this.startOffset = startOffset;
    this.endOffset = endOffset;

    this.fileText = fileText;
    this.lineBuffer = new StringBuffer(132);

    // Start one before the range so the pre-increment in getNextLine reads startOffset first.
    this.lastRead = startOffset - 1;

    computeLOC();
  }


  // returns a blank (whitespace) line if the buffer has a blank line
  // returns null if the end of the region is reached
  private String getNextLine()
  {
    int newline = '\n';

    lineBuffer.setLength(0);
    // A newline leaves lastRead on it, so this increment skips it on the next call; newlines never
    // enter the returned text, and an empty line yields an empty string.
    lastRead++;

    int nextChar = -1;

    while(lastRead <= endOffset)
    {
      char newChar = fileText.charAt(lastRead);

      if(newChar == newline)
      {
        nextChar = newline;
        break;
      }
      else
      {
        lineBuffer.append(newChar);

        // The range's last character ends a line even without a newline, so a final unterminated
        // line is still returned.
        if(lastRead == endOffset)
          return lineBuffer.toString();
        else
          lastRead++;
      }
    }

    // found nothing
    if(nextChar == -1)
    {
      // Stay on endOffset so every later call keeps returning null.
      lastRead--;
      return null;
    }

    return lineBuffer.toString();
  }

  public void computeLOC()
  {
    String blankLine = "";
    String line = null;
    String[] codeKeyWords = {"switch", "if", "else", "while",
                             "class","case", "default", "interface",
                             "try", "catch", "finally"};

    String semi = ";";
    String lastToken = semi;

    try
    {
      while((line = getNextLine()) != null)
      {
        if(line.trim().equals(blankLine))
        {
          // blank lines are not counted
        }
        else
        {
          totalLines++;
          // Reset for each line, so a semicolon that opens a line never counts.
          lastToken = semi;

          // Example: 'for(int i = 0; i < 2; i++)' splits into three pieces and two semicolons,
          // each following a non-semicolon token, adding two code lines.
          StringTokenizer st = new StringTokenizer(line, ";", true);

          String token = null;

          while(st.hasMoreTokens())
          {
            token = st.nextToken();

            StringTokenizer innerst = new StringTokenizer(token);
            String innerToken = null;

            while(innerst.hasMoreTokens())
            {
              innerToken = innerst.nextToken();

              // Only a semicolon after a non-semicolon token counts, so 'x++;;' adds one.
              if(innerToken.equals(semi))
              {
                // consecutive semicolons -- don't count
                if(lastToken.equals(semi))
                {
                }
                else
                {
                  lastToken = innerToken;
                  linesOfCode++;
                }

                continue;
              }
              else
              {
                lastToken = innerToken;
              }

              for(int c = 0; c < codeKeyWords.length; c++)
              {
                // Prefix match with every keyword tried, so '} else if (x) {' adds two.
                if(innerToken.startsWith(codeKeyWords[c]))
                {
                  linesOfCode++;
                }
              }
            }
          }
        }
      }
    }
    catch(Throwable e)
    {
      // Any failure, such as an endOffset past the buffer end, is reported and every count is
      // reset to zero.
      System.out.println("\nError: Error computing stats on text buffer: " +
                         "\n  totalLines: " + totalLines);
      System.out.println("\n" + e.toString());
      e.printStackTrace();

      this.linesOfComments = 0;
      this.linesOfCode = 0;
      this.totalLines = 0;
    }
  }


  /**
   * True for a three-character quoted char such as 'a', or a four-character one whose second
   * character is a backslash, such as '\n'.
   */
  private static boolean isCharAssign(String line)
  {
    String charAssign = "''''";

    int length = line.length();
    char singleQuote = (char) 39;
    char backSlash = (char) 92;

    if(length == 3)
    {
      if( (line.charAt(length - 3) == singleQuote) &&
          (line.charAt(length - 1) == singleQuote) )
        return true;
    }
    else if(length == 4)
    {
      if( (line.charAt(length - 4) == singleQuote) &&
          (line.charAt(length - 3) == backSlash) &&
          (line.charAt(length - 1) == singleQuote) )
        return true;
    }

    return false;
  }

  /**
   * Flips the flag at each charToFind, skipping whatever character follows a backslash, so an
   * escaped quote leaves the parity unchanged.
   */
  private static boolean hasEvenNumberChar(String line, char charToFind)
  {
    boolean result = true;  // true = even, false = odd
    char backSlash = (char) 92;
    char lastChar = ' ';
    char foundChar;

    for(int i = 0; i < line.length(); i++)
    {
      if(lastChar == backSlash)  // skip the escaped character
        lastChar = ' ';
      else
      {
        foundChar = line.charAt(i);
        lastChar = foundChar;

        if(foundChar == charToFind)
          result = !result;
      }
    }

    return result;
  }

  public int getLinesOfComments(){return this.linesOfComments;}
  public int getLinesOfCode(){return this.linesOfCode;}
  public int getTotalLines(){return this.totalLines;}

}
