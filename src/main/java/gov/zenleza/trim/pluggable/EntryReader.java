/*
 * Turns a character stream into a sequence of keyword/value entries, one per next() call, while
 * counting lines for error messages. A parser calls next() to advance, then reads keyword, value
 * and entryLine. It may call peekKeyword() to look one entry ahead, which next() then replays
 * without reading again. Format errors become ParseExceptions that give the line, and sometimes
 * the column.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the "Keyword: value" entries of the TRIM text files (object, run, volume element and
 * compartment files) for their parsers. Blank lines and lines starting with "//" are skipped and
 * indentation does not matter. Values are decoded as Exporter.getFormattedString writes them: a
 * value wrapped over several lines between "[[" and "]]" (possibly after a "{chemical}"
 * qualifier) is joined again, "\n" becomes a line break and "\\" a backslash.
 */
class EntryReader {

    /**
     * Used both in error messages and as the expansion of an escaped "\n", so decoded values carry
     * the platform's line break.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * Read one character at a time by readLine; nothing here closes it.
     */
    private Reader in;
    /** The entry read ahead by peekKeyword: keyword, value and line. */
    private String[] ahead = null;

    /** Keyword of the current entry as written (null at the end of the file). */
    String keyword;
    /** Decoded value of the current entry. */
    String value;
    /** Line number of the current entry. */
    int entryLine;
    /** Number of lines read so far. */
    int line = 0;
    /** False when the last line read ended at the end of the file instead of a line break. */
    boolean lineEnded = true;
    /** Length of the last line read. */
    int lineLength;

    EntryReader(Reader in) {
        this.in = in;
    }

    /**
     * Reads the next entry.
     *
     * @return false at the end of the file
     */
    boolean next() throws IOException, ParseException {
        // Replays the entry buffered by peekKeyword. A null keyword there means the peek hit the
        // end of the file, so the replay returns false.
        if (ahead != null) {
            keyword = ahead[0];
            value = ahead[1];
            entryLine = Integer.parseInt(ahead[2]);
            ahead = null;
            return keyword != null;
        }
        String text;
        // Skips blank lines and "//" comment lines. The end of the file leaves keyword and value
        // null, and entryLine keeps its last value.
        do {
            text = readLine();
            if (text == null) {
                keyword = null;
                value = null;
                return false;
            }
        } while (text.trim().length() == 0 || text.trim().startsWith("//"));
        // The entry's line is the line of its keyword, even when a "[[" value goes on over later
        // lines.
        entryLine = line;
        String t = trimStart(text);
        int colon = t.indexOf(':');
        // The column counts the leading whitespace: a line "  Foo" is reported at column 3.
        if (colon < 0) {
            throw new ParseException("Encountered \"" + t.trim() + "\" at line " + line + ", column "
                    + (text.length() - t.length() + 1) + "." + LINE_SEP
                    + "Was expecting a keyword followed by \":\".");
        }
        keyword = t.substring(0, colon).trim();
        String v = trimStart(t.substring(colon + 1));
        // q ends just after the first "}". If the value starts with "{" but has no "}", indexOf
        // gives -1, q becomes 0 and no qualifier is split off. For example, "{Benzene} [[abc"
        // gives the prefix "{Benzene}" and the body "[[abc".
        int q = v.startsWith("{") ? v.indexOf('}') + 1 : 0;
        String prefix = v.substring(0, q);
        String body = trimStart(v.substring(q));
        // Continuation lines are appended with no separator, so a wrapped "[[ab" followed by
        // "cd]]" becomes "abcd". Leading spaces of a continuation line are kept. If the first line
        // already ends in "]]", no further line is read.
        if (body.startsWith("[[")) {
            StringBuffer sb = new StringBuffer(body.substring(2));
            while (!sb.toString().trim().endsWith("]]")) {
                String more = readLine();
                if (more == null) {
                    throw new ParseException("Encountered <EOF> at line " + line + "." + LINE_SEP
                            + "Was expecting \"]]\" to end the value begun at line " + entryLine + ".");
                }
                sb.append(more);
            }
            body = sb.toString().trim();
            // Drops the closing "]]"; the opening "[[" was already cut off when the buffer was
            // created.
            body = body.substring(0, body.length() - 2);
        } else {
            body = body.trim();
        }
        // The qualifier is joined to the body with a single space, so "{Benzene}   5" decodes to
        // "{Benzene} 5", which splitQualifier then separates. Escapes are decoded over the whole
        // value, including the qualifier.
        value = unescape(prefix.length() > 0 ? prefix + " " + body : body);
        return true;
    }

    /** Returns the keyword of the entry after the current one (null at the end of the file). */
    String peekKeyword() throws IOException, ParseException {
        if (ahead == null) {
            // Saves the current entry, reads the next one into ahead, then restores the current
            // entry. A second call before next() returns the same keyword without reading more.
            String[] current = { keyword, value, String.valueOf(entryLine) };
            next();
            ahead = new String[] { keyword, value, String.valueOf(entryLine) };
            keyword = current[0];
            value = current[1];
            entryLine = Integer.parseInt(current[2]);
        }
        return ahead[0];
    }

    /** True if the current entry has this keyword (case is ignored). */
    boolean is(String kw) {
        return keyword != null && keyword.equalsIgnoreCase(kw);
    }

    /** Builds the error for an entry that is not allowed where it stands. */
    ParseException unexpected(String expected) {
        // The column is always given as 1, because only the entry's line is tracked.
        return new ParseException("Encountered \"" + keyword + ":\" at line " + entryLine
                + ", column 1." + LINE_SEP + "Was expecting " + expected + ".");
    }

    /**
     * Splits "{chemical} value" into the chemical ("" if none) and the value.
     */
    static String[] splitQualifier(String text) {
        // A "}" at position 0 is not accepted; "{}" is accepted and gives an empty chemical. For
        // example, "{Benzene} 3.2" gives {"Benzene", "3.2"}, and text without a qualifier is
        // returned whole with "".
        if (text.startsWith("{") && text.indexOf('}') > 0) {
            int end = text.indexOf('}');
            return new String[] { text.substring(1, end).trim(), text.substring(end + 1).trim() };
        }
        return new String[] { "", text };
    }

    /**
     * Splits an input-from-file value, "(file,column,delimiter)" as the exporters write it or
     * file,column,"delimiter" as PropertySwapper reads it, into its three parts.
     */
    static String[] splitFileColumnDelimiter(String text) {
        String s = text.trim();
        if (s.startsWith("(") && s.endsWith(")"))
            s = s.substring(1, s.length() - 1);
        // The file and column end at the first two commas, and everything after the second comma
        // is the delimiter, so the delimiter may itself be a comma. For example, (a.csv,3,",")
        // gives {"a.csv", "3", ","}.
        int first = s.indexOf(',');
        int second = s.indexOf(',', first + 1);
        if (first < 0 || second < 0)
            throw new IllegalArgumentException("'" + text + "' is not of the form file,column,\"delimiter\"");
        String delim = s.substring(second + 1).trim();
        // The quotes are removed only when both are present and at least two characters remain.
        if (delim.length() >= 2 && delim.startsWith("\"") && delim.endsWith("\""))
            delim = delim.substring(1, delim.length() - 1);
        return new String[] { s.substring(0, first).trim(), s.substring(first + 1, second).trim(), delim };
    }

    /** Position of name among names, case ignored; -1 if it is none of them. */
    static int indexOf(String[] names, String name) {
        // Returns the first match, which lets callers map any spelling back to the canonical entry
        // of the array.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    private String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        // A "\r" is dropped wherever it stands, so CRLF and LF files read the same. A "\n" ends
        // the line and is not kept.
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        // Returns null only at end of file with nothing read. A final line without a line break is
        // still returned, and a trailing line break does not produce an extra empty line.
        if (c < 0 && sb.length() == 0)
            return null;
        lineEnded = c >= 0;
        lineLength = sb.length();
        line++;
        return sb.toString();
    }

    private static String trimStart(String s) {
        int i = 0;
        // Uses Character.isWhitespace, so tabs and other whitespace are removed as well as spaces.
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        return s.substring(i);
    }

    private static String unescape(String s) {
        // Values without a backslash are returned unchanged, with no copying.
        if (s.indexOf('\\') < 0)
            return s;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only "\n" and "\\" are escapes. Any other backslash, including one at the very end,
            // is kept as is: "a\tb" stays "a\tb", and "a\nb" becomes "a", a line break, then "b".
            if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == '\\')) {
                i++;
                sb.append(s.charAt(i) == 'n' ? LINE_SEP : "\\");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
