package gov.zenleza.mims.cse.parameter;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * This class provides some support for constraining a
 * JTextField to accept only whole numbers. To match this
 * constraint, the text field is right aligned.
 * 
 * A '-' character is accepted at the start of the field, so
 * negative values may be entered as well.
 *
 */
public class WholeNumberField extends JTextField
{
  private Toolkit toolkit;
  private NumberFormat integerFormatter;

  public WholeNumberField(int value, int columns)
  {
    super(columns);
    toolkit = Toolkit.getDefaultToolkit();
    // US format with integer-only parsing, so "42.9" parses as 42 and "1,234" as 1234.
    integerFormatter = NumberFormat.getNumberInstance(Locale.US);
    integerFormatter.setParseIntegerOnly(true);
    setHorizontalAlignment(SwingConstants.TRAILING);
    setValue(value);
  }
	
	/**
	* Get the value in the <code>WholeNumberField</code>.
	*@return the <code>int</code> value contained in the text field. If the contents of the field is not an <code>int</code>, value 0 is returned.
	*/
  public int getValue()
  {
	int retVal = 0;
	try
	{
	  // Text that does not start with a number beeps and yields 0. Values outside int range are
	  // narrowed by intValue().
	  retVal = integerFormatter.parse(getText()).intValue();
	}
	catch (ParseException e)
	{
	  // The field text is not a number.
	  toolkit.beep();
	}
	return retVal;
  }
	
	/**
 * Set the value in the <code>WholeNumberField</code>.
 * @param value
 *  The value to be set in the text field as an <code>int</code>.
 */
  public void setValue(int value)
  {
	setText(integerFormatter.format(value));
  }
  
	protected Document createDefaultModel()
  {
	  return new WholeNumberDocument(this);
  }

  protected static class WholeNumberDocument extends PlainDocument
  {
	private final WholeNumberField owner;
	
	protected WholeNumberDocument(WholeNumberField owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Filters each inserted string character by character. Rejected characters beep and are
	 * dropped, and the rest are inserted. A '-' is kept only when the insertion starts at offset
	 * 0.
	 */
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		char[] source = str.toCharArray();
		// Output can never be longer than the input. j counts the characters kept.
		char[] result = new char[source.length];
		int j = 0;

		for (int i = 0; i < result.length; i++) {
			if (Character.isDigit(source[i]))
				result[j++] = source[i];
			else if (offs==0 && source[i]=='-')
			  result[j++] = source[i];
			else {
				owner.toolkit.beep();
			}
		}
			
			super.insertString(offs, new String(result, 0, j), a);
		}
	} 


}
