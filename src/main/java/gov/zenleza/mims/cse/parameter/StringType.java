/*
 * Parameter type for plain strings, with its value class. A Value keeps raw text that may hold
 * "${...}" references. getValue expands them through ParameterEvaluator against the reference's
 * parameter specifier and enforces the maximum length of the referencing type; getEvaluatedString
 * falls back to the raw text on any failure, which lets rendering proceed. edit lets a user change
 * the description and maximum length through SimpleTypeEditor. Static helpers find a named
 * parameter and return its evaluated string.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * *
 * The parameter type for Strings
 * *
 */
public class StringType extends StringRenderable{
   static final long serialVersionUID = 1L;

   public StringType( String name){
      super( name);
   }

   /**
    * Any Value is accepted; length limits are checked later, in Value.getValue.
    */
   public String isSatisfiedBy( ParameterValue param){
      if ( param instanceof Value)
         return null;
      else
         return "Invalid type";
   }

   public String getLibraryCategory(){
      return "String Parameter Type";
   }

   public void edit(Window mainFrame, boolean isEditable, CommandProcessor optionalCP){
      // Substitutes a fresh processor so finalProcessor is never null inside the listener.
      final CommandProcessor finalProcessor = optionalCP == null ? new CommandProcessor() : optionalCP;         
         ActionListener listener = new ActionListener() {
            public void actionPerformed( ActionEvent e) {
               SimpleTypeEditor stEditor = SimpleTypeEditor.getEditorFromButton( ( Component)e.getSource());
               description = stEditor.getDescription();
               // The field text is parsed as an integer, so non-numeric input throws
               // NumberFormatException inside the listener.
               maxLength = new Integer( stEditor.getFieldText()).intValue();
               if (finalProcessor!=null)
                  finalProcessor.clearHistory();
            }
         };
      SimpleTypeEditor.apply( mainFrame, "Maximum Length", new Integer( maxLength).toString(), false,
                               listener,
                                 ( isEditable ? "Edit " : "View ") + getName(), isEditable, this);
   }

   /**
    * Shows the raw, unevaluated text, so references appear as typed.
    */
   public String getValueAsText( ParameterValue param){
      if ( param == null || !( param instanceof Value))
         return "";
      else
         return ( ( Value) param).getUnevaluatedString();
   }

   public String getToolTipText(){
      return "Enter text.";
   }

   /**
    * No checks here; any text, including text with "${", becomes a Value.
    */
   public ParameterValue createParameterFromText( String text) throws Exception{
      return new Value( text);
   }

   boolean doesRepresentNumber(){
      return false;
   }

// ======================================================
// Implement ParameterTypeVisitable interface
// ======================================================
   public void accept( ParameterTypeVisitor visitor, ParameterValue param) { visitor.dispatch( this, ( Value)param);}

   public static class Value extends AbstractParameterValue
      implements EvaluatableString
   {
      /** The string value of this parameterValue. Note, this could be of
       * the form ${...}. It should later be expanded*/
      protected String value;
      static final long serialVersionUID = 1L;

      public Value( String value){
         this.value = value;
      }

      /** Get the actual value. Evaluate any parameter references then return
       * @throws Exception if the maximum length is not 0 and the length of the evaluated String is longer */
      public String getValue() throws Exception
      {
         // The limit comes from the referencing type; with no reference or a type that is not
         // StringRenderable it stays 0 and no check is made.
         int maxLength =0;
         if ( parameterReference != null && parameterReference.getParameterType() instanceof StringRenderable ) {
            StringRenderable strRenderable = (StringRenderable)parameterReference.getParameterType();
            maxLength = strRenderable.getMaximumLength();
         }

         if ( value == null || value.indexOf( "${") < 0)
         {
            // Plain text is compared after trimming, while evaluated text is not; with limit 3,
            // "ab  " passes but "abcd" throws.
            if (maxLength > 0 && value != null && value.trim().length() > maxLength) {
               throw new EvaluationException( "Parameter value [" + value + "] exceeds maximum length");
            }
            return value;
         }

         // Expanding references needs both a reference and its specifier; either missing throws.
         if ( parameterReference == null)
            throw new EvaluationException( "Cannot evaluate value [" + value + "] "+
                                           "parameterReference not defined");

         if ( parameterReference.getParameterSpecifier() == null)
            throw new EvaluationException( "Cannot evaluate value [" + value + "] "+
                                           "ParameterSpecifier not defined");

         String result =
            ParameterEvaluator.evaluateString( value, this.parameterReference.getParameterSpecifier());
         if (maxLength > 0 && result.length() > maxLength) {
            throw new EvaluationException( "Evaluated Parameter value [" + result + "] exceeds maximum length");
         }

         return result;
      }

      /** Returns the unevaluated string*/
      public String getUnevaluatedString()
      {
         return value;
      }
      /** Get the 'evaluated' string. If the evaluation was not done or was
       *  unsuccessful this will be identical to the string returned by
       * getUnevaluatedString()*/
      public String getEvaluatedString()
      {
         // Swallowing every exception means an evaluation error or an over-long result yields the
         // raw text instead of failing.
         String result = getUnevaluatedString();
         try
         {
            result = getValue();
         }
         catch ( Exception e){}
         return result;
      }
   }

   /**
    * Throws ParameterNotSetException when the parameter exists but has no value; a value that is
    * not a StringType.Value fails the cast.
    */
   public static String getValue( String specname, Object ref, List ancestors)
      throws Exception{
      ParameterReference param = ParameterReference.findWithException( specname, ref, ancestors);
      StringType.Value theparam = (StringType.Value) param.getParameterValue();
      if ( theparam == null) throw new ParameterNotSetException( param);
      return ( theparam.getValue());
   }

   /**
    * def is used only when no value is set; evaluation errors from getValue still propagate.
    */
   public static String getValueOrDefault( String specname, Object ref, List ancestors, String def) throws Exception{
      StringType.Value param = (StringType.Value)
         ParameterReference.findWithException( specname, ref, ancestors).getParameterValue();
      if ( param == null)
         return def;
      else
         return ( param.getValue());
   }
}
