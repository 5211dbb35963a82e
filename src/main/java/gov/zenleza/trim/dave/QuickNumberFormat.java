package gov.zenleza.trim.dave;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A special NumberFormat specifically created for formatting double values for
 * TRIMSummary DataField values. <p/>
 *
 * This class only formats a Double using the Exponential format, and specifically
 * the "0.00000E00" format, where the number of decimal places (in this example 5)
 * can be user-defined.<p/>
 *
 * Getting Instances of this Class is accomplished by using the static
 * <code>getInstance(boolean, int)</code> method.
 *
 * @see java.text.DecimalFormat
 *
 */
public class QuickNumberFormat implements  Serializable
{
    //Fields --------------------------------------------------------------------
    static final long serialVersionUID = 1L;

    /**
     * The factory never builds an instance with this set to false, because the two-argument
     * constructor throws on false.
     */
    private boolean useEFormat = true;

    private short numDecimalPlaces = 7;
    private short numSigDigits = 7;

    /**
     * Shared by every instance. Each call restarts at index 0 and copies the result into a new
     * String before returning. The longest output is numDecimalPlaces + 8 chars, so 50 chars caps
     * numDecimalPlaces at 42.
     */
    private static char [] buffer = new char[50];
    int bufferLength = 0;
    /**
     * Shared, like buffer. It holds the rounded mantissa digits, and its first numDecimalPlaces +
     * 1 chars are read.
     */
    private static char [] charArray = new char[50];

    private static HashMap storedFormatters = new HashMap(10);

    //Constructor ---------------------------------------------------------------

    /**
     * Constructor for using exponential format (e.g. 0.00E00)
     *
     * @param useEFormat use E format for the Double value or not
     * @param numDecimalPlaces specifies the number of decimal places for the
     *   value. It does not include the integer place, which will be the number
     *   of significant digits minus the decimal places. So, <code>useEFormat =
     *   true and numDecimalPlaces = 3</code> would yield formatted values like
     *   "1.000E-9", "1.220E07". Including the digit before the dot ".", the
     *   number of significant digits would be 4.
     */
    private QuickNumberFormat(boolean useEFormat, short numDecimalPlaces)
    {
      this.useEFormat = useEFormat;
      this.numDecimalPlaces = numDecimalPlaces;
      // One digit always sits before the dot, so 3 decimal places give 4 significant digits.
      this.numSigDigits = (short) (numDecimalPlaces + 1); //e.g. 0.123,

      // The fields are set before the check. Only useEFormat == true produces a usable instance.
      if (useEFormat == false)
        throw new IllegalArgumentException("Exponential format must be used");
    }

    /**
     * Constructor for using exponential format
     */
    private QuickNumberFormat(boolean useEFormat, short numSigDigits,
                              short numDecimalPlaces)
    {
      this.useEFormat = useEFormat;
      this.numSigDigits = numSigDigits;
      this.numDecimalPlaces = numDecimalPlaces;
    }

    /**
     * Constructor for using non-exponential format
     */
    private QuickNumberFormat(short numSigDigits)
    {
      this.numSigDigits = numSigDigits;
    }

    //Methods -------------------------------------------------------------------
    /**
     *
     * @return boolean
     */
    public boolean getUseEFormat()
    {
      return this.useEFormat;
    }

    /**
     *
     * @return short
     */
    public short getNumDec()
    {
      return this.numDecimalPlaces;
    }

    /**
     * This CAN be overridden
     *
     * @param value double
     * @return String
     */
    public String format(double value)
    {
      String formattedValue = helperEFormat(value);

      return formattedValue;
    }

    /**
     * Builds sign, mantissa, 'E', optional '-', and an exponent of at least two digits. For
     * 2.36178e4 with 3 places, the result is "2.362E04".
     */
    private String helperEFormat(final double value)
    {
      // NaN and the infinities get Double.toString text ("NaN", "Infinity", "-Infinity") and no
      // exponent.
      if (Double.isNaN(value)) return "NaN";
      if (Double.isInfinite(value)) {
        if (value > 0)
          return String.valueOf(Double.POSITIVE_INFINITY);
        return String.valueOf(Double.NEGATIVE_INFINITY);
      }

      bufferLength = 0;

      // Also taken for -0.0, which compares equal to 0.0, so no sign is written. With 3 places the
      // result is "0.000E00".
      if (value == 0.0) { //Return 0.00000E00
        buffer[bufferLength++] = '0';
        buffer[bufferLength++] = '.';
        for (int i = numDecimalPlaces - 1; i >= 0; --i) {
            buffer[bufferLength++] = '0';
        }
        buffer[bufferLength++] = 'E';
        buffer[bufferLength++] = '0';
        buffer[bufferLength++] = '0';
        return new String(buffer, 0, bufferLength);
      }

      //Estimating the powers of ten is prone to loss of precision, therefore
      //use String operations to get more precision and find the correct numbers
      int eCount = 0; // 0.... for a start

      double temp = value;
      // The sign is emitted first, and the rest works on the magnitude, so rounding below is
      // symmetric for negatives.
      if (value < 0.) {
        buffer[bufferLength++] = '-';
        temp = Math.abs(temp);
      }

      // Normalizes temp into [1, 10) while counting the exponent. For example, 0.0099999 becomes
      // 9.9999 with eCount -3.
      for(; temp >= 10.; ++eCount) {
        temp *= 0.1;
      }
      for (; temp < 1.; --eCount) {
        temp *= 10.;
      }

      // Scales the mantissa so its integer part holds numDecimalPlaces + 1 digits. Keep
      // numDecimalPlaces at 8 or less: the scaled value stays under 10^(n+1) and must fit an int.
      temp *= Math.pow(10, this.numDecimalPlaces);
      int tempInt = (int) temp;
      int tempRnd = (int) (temp + 0.5); //Round half up; temp is already positive
      int numAsInt = tempRnd;
      String s = String.valueOf(numAsInt);
      char[] c = s.toCharArray();
      // 0.5, 1.5, 5.5 is rounded up to 1, 2, 6;
      // 9.5 is rounded up to 10...
      // Adjust the eCount for values of 9.99999 up to 10.000000
      if (c[0] == '1' && tempRnd > tempInt) {
        boolean allZeros = true;
        for (int i = 1; i < c.length; ++i) {
          if (c[i] != '0') {
            allZeros = false;
            break;
          }
        }
        if (allZeros) {
          ++eCount;
        }
      }

      //Pad the digits with trailing zeros
      Arrays.fill(charArray, '0');
      // Because of the zero fill, digits left over from an earlier call are never read.
      System.arraycopy(c, 0, charArray, 0, c.length);

        buffer[bufferLength++] = charArray[0];
        buffer[bufferLength++] = '.';

        System.arraycopy(charArray, 1, buffer, bufferLength,
                         this.numDecimalPlaces);
        bufferLength += this.numDecimalPlaces;

      buffer[bufferLength++] = 'E';
      if (eCount < 0) {
        eCount = Math.abs(eCount);
        buffer[bufferLength++] = '-';
      }

      // The hundreds digit appears only for |exponent| >= 100, e.g. 1.29989e-300 gives "E-300".
      // Adding 48 turns 0..9 into '0'..'9'.
      int num = eCount / 100;

      if (num > 0) {
        eCount -= num * 100;
        buffer[bufferLength++] = (char) (num+48);
      }

      // A zero tens digit is still written, so 308 gives "308" and 4 gives "04".
      num = eCount / 10;
      if (num > 0) {
        eCount -= num * 10;
        buffer[bufferLength++] = (char) (num+48);
      }
      else {
        //Tens place of the exponent is 0
        buffer[bufferLength++] = '0';
      }
      //Lowest decimal place
      buffer[bufferLength++] = (char) (eCount+48);

      return new String(buffer, 0, bufferLength);
    }

    //Factory -------------------------------------------------------------------

    /**
     * The preferred method for retrieving a QuickNumberFormat instance.
     *
     * @param useEFormat use E format for the Double value or not
     * @param numDecimalPlaces specifies the number of decimal places for the
     *   value. It does not include the integer place, which will be the number
     *   of significant digits minus the decimal places. So, <code>useEFormat =
     *   true and numDecimalPlaces = 3</code> would yield formatted values like
     *   "1.000E-9", "1.220E07". Including the digit before the dot ".", the
     *   number of significant digits would be 4.
     */
    public static QuickNumberFormat getInstance(boolean useEFormat,
        int numDecimalPlaces)
    {
      // Negative counts are clamped to 0, which yields a single-digit mantissa such as "2.E04".
      if (numDecimalPlaces < 0) numDecimalPlaces = 0;

      // The cache key joins both arguments, e.g. "true3". Callers asking for the same settings
      // share one instance.
      String code = String.valueOf(useEFormat) + String.valueOf(numDecimalPlaces);
      QuickNumberFormat formatter = (QuickNumberFormat) storedFormatters.
          get(code);
      if (formatter == null) {
        formatter = new QuickNumberFormat(useEFormat, (short)numDecimalPlaces);
        storedFormatters.put(code, formatter);
      }

      return formatter;
    }

    /**
     * Prints DecimalFormat output beside this format for zero, negatives, carry cases and
     * three-digit exponents.
     */
    public static void main(String[] args)
    {
      DecimalFormat df = new DecimalFormat("0.00E00");
      QuickNumberFormat qnf = QuickNumberFormat.getInstance(true, 3);

      double d = 0;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 9.9999999999999;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 99999.99999;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 0.0099999;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = -999.999;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 9.99999e-08;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 1.e-1;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 0.494;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 0.4;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = -1.295e-22;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = -1.294444444449e-50;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = -1.294e-100;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 2.2963495E-13;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 1.674124E-11;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 1.29989e-300;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
      d = 2.36178e4;
      System.out.println(df.format(d) + "\t: " + qnf.format(d));
    }
}
