/*
 * Text field for entering a double that blocks characters other than digits and ".+-eE" and colors
 * its text red when the text is not a number or lies outside optional bounds. keyPressed saves the
 * text and caret, and keyReleased restores them if the new text holds a disallowed character.
 * Otherwise, and again on focus loss, validDouble parses the text and checks the bounds. setMin
 * and setMax take the bounds as strings, and an empty string means no bound on that side.
 */
package gov.zenleza.mims.cse.parameter;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/** 
A field where doubles can be entered. 
*/

public class DoubleField extends JTextField
        implements KeyListener, FocusListener {

    /**
     * Snapshot taken on key press so a rejected keystroke can be undone on release.
     */
    private String before,after;
    private int pos;
    private String minStr = "";
    private String maxStr = "";
    private double minValue = 0;
    private double maxValue = 0;

    public DoubleField () {
        super ();
        initialize();
    }
    public DoubleField (int width) {
        super (width);
        initialize();
    }
    protected void initialize () {
        addKeyListener (this);
        addFocusListener (this);
        // Align the text to the trailing edge
        setHorizontalAlignment(TRAILING);
    }
    public void keyTyped(KeyEvent evt) {
    }
    public void keyPressed(KeyEvent evt) {
        before = getText();
        pos = getCaretPosition();
    }
    public void keyReleased(KeyEvent evt) {
        after = getText();
        // Only the characters are checked here, not their order, so text such as "1e+" is kept and
        // then colored red by validDouble.
        if (validChar(after))
          validDouble(after);
        else {
          // For example, typing "a" after "12" gives "12a", which is reverted to "12" with the
          // caret at 2.
          setText(before);
          setCaretPosition(pos);
        }
    }
    public void focusGained (FocusEvent evt) {
        after = getText();
    }
    public void focusLost(FocusEvent evt) {
         validDouble(getText());
    }

    /**
     * Empty text counts as valid.
     */
    private boolean validChar (String text) {
      String valid = new String(".+-eE");
      for (int i = 0;i < text.length();i++) {
        char testChar = text.charAt(i);
        if (!Character.isDigit(testChar)) {
          if (valid.indexOf(testChar) < 0) return false;
        }
      }
      return true;
    }

    private boolean validDouble(String testStr) {
       try {
         // Empty text throws NumberFormatException here, so a cleared field turns red.
         double testDouble = Double.parseDouble(testStr);
         // Stay with basic paint color
         setForeground(Color.black);
         // Black is set before the bound check, so an out-of-range value ends up red.
         return inlimits(testDouble);
       }
       catch (NumberFormatException e) {
         // Problem, lets make problem obvious by coloring
         // as red
         setForeground(Color.red);
         return false;
       }
    }

    public void setMin(String minStr) {
        this.minStr = minStr.trim();
        // A bound string that does not parse still counts as set, with value 0.0, so setMin("abc")
        // turns every negative value red.
        if (this.minStr.length() > 0) {
          try {
            minValue = Double.parseDouble(this.minStr);
          }
          catch (NumberFormatException ex) {
            minValue = 0.0;
          }
        }
        else minValue = 0.0;
    }
    public void setMax(String maxStr) {
        this.maxStr = maxStr.trim();
        if (this.maxStr.length() > 0) {
          try {
            maxValue = Double.parseDouble(this.maxStr);
          }
          catch (NumberFormatException ex) {
            maxValue = 0.0;
          }
        }
        else maxValue = 0.0;
    }

    private boolean inlimits(double value) {
        // The bounds are inclusive: a value equal to min or max passes.
        if (minStr.length() > 0 && value < minValue) {
          setForeground(Color.red);
          return false;
        }
          else if (maxStr.length() > 0 && value > maxValue) {
            setForeground(Color.red);
            return false;
          }
        return true;
    }

}
