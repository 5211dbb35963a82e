/*
 * Base for parameter types whose values are shown, edited and stored as text. Subclasses supply
 * the text conversion (getValueAsText, createParameterFromText) and say whether the type is
 * numeric. This class uses those to draw table cells through the table's default String renderer,
 * to build a StringEditor whose StringField enforces maxLength, and to convert values to and from
 * strings. Text containing the "${" marker is exempt from the length limit while typing. When the
 * table's scenario asks for evaluated values, such text is drawn evaluated and in the bar color.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A parameter type that can be rendered as a String
 */

public abstract class StringRenderable extends AbstractParameterType implements HasToolTip, TextRepresentable
{
   static final long serialVersionUID = 1L;
   /**
    * Values of zero or below mean no limit; the current value is copied into each StringEditor
    * when it is created, so a later change does not reach editors already built.
    */
   protected int maxLength = 0;

   /**
    * Lazily filled with String's Class object on the first render, then reused for the
    * default-renderer lookup.
    */
   static Class stringClass;

   public StringRenderable( String name)
   {
      super( name);
   }

// ======================================================
// Implement TableCellRenderable interface
// ======================================================
   /**
    * Return an object that can be used to render Object in a table cell, using the
    * table's default renderer for Strings.
    * If the scenario shows evaluated values, unevaluated strings are shown evaluated
    * and in the bar color.
    */
   public Component getValueTableCellRendererComponent( JTable table, ParameterValue value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
   {
      // Stays false unless the table is the package's Table with a non-null scenario that asks for
      // evaluation, so any other JTable shows the raw text.
      boolean showEvaluated = false;
      if ( table instanceof Table)
      {
         Scenario scen = ( (Table) table).getScenario();
         if ( scen != null)
            showEvaluated = scen.getShowEvaluated();
      }

      String valAsText;
      Color textColor = Color.black;
      if ( value == null)
         valAsText = "";
      else
      {
         valAsText = getValueAsText( value);
         // Only text holding the "${" marker is replaced; for example "${dir}/out" is swapped for
         // the result of getEvaluatedString, and the color change marks it as derived.
         if ( showEvaluated && value instanceof EvaluatableString &&
              valAsText.indexOf( "${") >= 0)
         {
            valAsText = ( (EvaluatableString) value).getEvaluatedString();
            textColor = MIMSProperties.getBarColor();
         }
      }

      // Delegating to the table's String renderer keeps its font and selection colors; only the
      // text color is overridden afterwards.
      Component comp = table.getDefaultRenderer( ( stringClass==null)
                                   ?(stringClass=classForName("java.lang.String"))
                                   : stringClass)
         .getTableCellRendererComponent( table, valAsText, isSelected, hasFocus,
                                                                 row, column);
      // Set on every call because the returned component may be reused for other cells, so a bar
      // color from an earlier cell would otherwise stay.
      comp.setForeground( textColor);
      return comp;
   }

   /**
    * Return an object that can be used to edit the parameter value
    */
   public TableCellEditor getValueTableCellEditor( ParameterType param)
   {
      // The argument is not used; the editor is built from this type and its current maxLength.
      return new StringEditor( this, maxLength);
   }

// ======================================================
// Methods Specific to StringRenderable
// ======================================================
   public abstract String getValueAsText( ParameterValue param);
   public abstract ParameterValue createParameterFromText( String text) throws Exception;
   /**
    * Chooses how null is written and read by value2String and string2Value: "nan" for numeric
    * types, an empty or "null" string otherwise.
    */
   abstract boolean doesRepresentNumber();

   public String getToolTipText()
   {
      return "";
   }

   /** get the maximum # of characters associated with this type.
    * If the returned value is less than or equal to zero there is no size limit.*/
   public int getMaximumLength()
   {
      return maxLength;
   }

   /** Set the maximum # of characters associated with this type.
    * If set to a value less than or equal to zero, there is no size limit*/
   public void setMaximumLength( int maxLength)
   {
      this.maxLength = maxLength;
   }

   public static class StringField extends JTextField
   {
      protected int maxLength = 0;

      public StringField()
      {
         super();
      }

      /**
       * The inserting document below reads maxLength at insert time, so the limit set here also
       * governs pastes and typed chunks.
       */
      public StringField( int maxLength)
      {
         super();
         this.maxLength = maxLength;
         addKeyListener( new KeyListener() {
            public void keyPressed( KeyEvent e) {}
            public void keyTyped( KeyEvent e) {}
            // The document check only looks at each inserted chunk, so single typed characters can
            // push the total past the limit; this trims it afterwards, e.g. with limit 5, typing a
            // sixth character beeps and keeps the first five. Skipped while the text holds "${".
            public void keyReleased( KeyEvent e)
            {
               if ( StringField.this.maxLength > 0 && getText().indexOf( "${") < 0 &&
                    getText().length() > StringField.this.maxLength)
               {
                  Toolkit.getDefaultToolkit().beep();
                  setText( getText().substring( 0, StringField.this.maxLength));
               }
            }
         });
      }

      protected Document createDefaultModel()
      {
         return new PlainDocument()
            {
               // Compares the length of the inserted string only, not the resulting document; with
               // limit 5, pasting "abcdefgh" inserts "abcde" even if text was already present.
               public void insertString( int offs, String str, AttributeSet a)
                  throws BadLocationException
               {
                  if (str == null)
                     return;

                  //allow anything in a string containing the evaluation
                  //token. The result will be checked again elsewhere
                  if ( str.indexOf( "${") < 0 &&
                       maxLength > 0 && str.length() > maxLength)
                  {
                     Toolkit.getDefaultToolkit().beep();
                     super.insertString( offs, str.substring( 0, maxLength), a);
                  }
                  else
                     super.insertString( offs, str, a);
               }
            };
      }
   }

   protected JTextField getJTextField()
   {
      return new JTextField();
   }


// ======================================================
// Implement TextRepresentable interface
// ======================================================

   public String value2String( ParameterValue value) throws Exception
   {
      // A null value becomes "nan" for numeric types and "" for others; any other value is written
      // with getValueAsText.
      if ( doesRepresentNumber())
      {
         if ( value != null)
            return getValueAsText( value);
         else
            return "nan";
      }
      else
      {
         if ( value != null)
            return getValueAsText( value);
         else
            return "";
      }
   }

   public ParameterValue string2Value( String str) throws Exception
   {
      if ( doesRepresentNumber())
      {
         // Matches "nan" in any case, e.g. "NaN" returns null.
         if ( str == null || str.equalsIgnoreCase( "nan"))
            return null;
      }
      else
      {
         // Only the exact word "null" maps to null; an empty string goes on to
         // createParameterFromText.
         if ( str == null || str.equals( "null"))
            return null;
      }

      return createParameterFromText( str);
   }

   ///////////////////////////////////////
   // Editor Class
   ///////////////////////////////////////
   /**
    * Table Cell Editor for StringRenderable parameter types.
    */
   protected static class StringEditor extends DefaultCellEditor
   {
      /**
       * field is the editor's own component; origParam is the value at the start of the edit and
       * is restored when parsing fails.
       */
      JTextField field;
      ParameterValue origParam;
      private ParameterType optionalType;
      private final StringRenderable renderable;

      StringEditor( StringRenderable renderable){
         super( new JTextField());
         this.renderable = renderable;
         origParam = null;
         field = ( JTextField) getComponent();
      }
      StringEditor( StringRenderable renderable, int maxLength){
         super( new StringField( maxLength));
         this.renderable = renderable;
         origParam = null;
         field = ( JTextField) getComponent();
      }

      /** Returns the value of the cell currently being edited.  If
       * the edit yields an invalid value the original value is returned.*/
      @Override
	public Object getCellEditorValue()
      {
         String s = field.getText();

         ParameterValue newParam;
         try
         {
            // Empty text clears the cell to null without calling the parser.
            if ( s.length() == 0)
               newParam = null;
            else
               newParam = renderable.createParameterFromText( s);
         }
         catch ( Exception e)
         {
            // The user is told of the parse failure and the cell falls back to the value it held
            // when editing began.
            DefaultUserInteractor.get().notifyOfException( "Invalid Parameter Value", e,
                                                           UserInteractor.ERROR);
            newParam = origParam;
         }

         if ( optionalType != null && newParam != null)
         {
            String invalidityMsg = optionalType.isSatisfiedBy( newParam);
            if ( invalidityMsg != null)
            {
               DefaultUserInteractor.get().notify( "Invalid Parameter Value", invalidityMsg,
                                                   UserInteractor.ERROR);
            }
         }
         return newParam;
      }

      @Override
	public Component getTableCellEditorComponent( JTable table, Object obj,
                                                    boolean isSelected, int row, int column)
      {
         // Stored so getCellEditorValue can return it if the new text does not parse.
         ParameterValue origParam = ( ParameterValue) obj;
         this.origParam = origParam;
         // Null shows as empty text, which getCellEditorValue turns back into null.
         field.setText( ( origParam == null) ? "" : renderable.getValueAsText( origParam));
         field.setToolTipText( renderable.getToolTipText());
         return field;
      }
   }

   /**
    * Rethrows the checked exception as an error so the call can sit inside the renderer's
    * conditional expression.
    */
   static Class classForName(String className) {
      try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
   }
}
