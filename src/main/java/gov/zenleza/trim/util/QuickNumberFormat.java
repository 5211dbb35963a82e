package gov.zenleza.trim.util;

import com.objectspace.jgl.HashMap;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 *  Description:  Provide a fast number formatter for the format 
 * 					used for review dialog panels.  The standard java
 * 					DecimalFormat object does not do a good job with 
 * 					very small numbers.  A 'number to string' converter
 * 					for 7 sig digits is implemented using C-like statements.
 * 					Also implements a static factory that holds and reuses
 * 					formatters of the same type.  Note this implementation is 
 * 					not thread-safe.
 */


public class QuickNumberFormat implements Serializable{
	
	static final long serialVersionUID = 1L;

	private boolean useEFormat=true;
	private short numDecimalPlaces = 7;
	/**
	 * These buffers are static and shared by every formatter, not just one instance, so concurrent
	 * calls on any two formatters overwrite each other.
	 */
	private static char[] buffer = new char[50];
	int bufferLength = 0;
	private static char[] charArray = new char[50];

	// The HashMap object that holds/reuses formatters	
	private static HashMap storedFormatters = new HashMap(false);
	
	private QuickNumberFormat(boolean useE, short numDec){
		this.useEFormat = useE;
		this.numDecimalPlaces = numDec;
	}
	
	public boolean getUseEFormat(){
		return this.useEFormat;	
	}
	public short getNumDec(){
		return this.numDecimalPlaces;	
	}
	public String format(double d){

		// Checked first because infinity would never drop below 10 in the normalising loop.
		if(Double.isNaN(d)){
			return "NaN";
		}
		if(Double.isInfinite(d)){
			if(d>0){
				return(String.valueOf(Double.POSITIVE_INFINITY));
			}else
				return(String.valueOf(Double.NEGATIVE_INFINITY));
		}
		bufferLength = 0;
		if(d==0.0){
			buffer[bufferLength++] = '0';
			buffer[bufferLength++] = '.';
			// Zero is written as "0." followed by numDecimalPlaces zeros and then "E00"; with 3
			// places this gives "0.000E00".
			for(int i=(numDecimalPlaces-1);i>=0;i--){
				buffer[bufferLength++] = '0';
			}
			buffer[bufferLength++] = 'E';
			buffer[bufferLength++] = '0';
			buffer[bufferLength++] = '0';
			return (new String(buffer, 0, bufferLength));
		}else if(useEFormat){
			double temp = d;
			if(d<0.0){
				buffer[bufferLength++] = '-';
				temp = Math.abs(temp);
			}
			// divide by 10 until temp is < 10
			int eCount = 0;
			// The mantissa is normalised into the range [1,10) while eCount tracks the power;
			// 23617.8 becomes 2.36178 with eCount 4.
			while(temp>=10.0){
				temp*=0.1;
				eCount++;
			}
			// multiply by 10 until temp is >= 1
			while(temp<1.0){
				temp*=10.0;
				eCount--;
			}			
			// This scales the mantissa to numDecimalPlaces+1 integer digits. The value fits an int
			// only for numDecimalPlaces up to 8. With 3 places, 2.36178 becomes 2361.78, which
			// rounds to 2362 and gives "2.362E04".
			temp *= Math.pow(10,numDecimalPlaces);
			int tempInt = (int)temp;
			int tempRnd = (int)(temp+0.5); // better rounding 
			int numAsInt = tempRnd;
			String s = String.valueOf(numAsInt);
			char[] c = s.toCharArray();
			// account for errors in the float representation of 'temp'
			// really truncated d (not rounded, so 9.9999999999999 can be
					// represented as a float and would go to a rounded 10.00000 (8 sigfigs)
			// so strip any 'rounding' that makes out number 10 x 10^e,
			// and correct the exponent count along with it. 
			if(c[0]=='1'&&tempRnd>tempInt){
				boolean allZeros = true;;
				for(int i=1;i<c.length;i++){
					if(c[i]!='0'){
						allZeros = false;
						break;
					}
				}
				if(allZeros){
					eCount++;
				}
			}
			// Only numDecimalPlaces+1 digits are copied out, so the extra carry digit is dropped.
			java.util.Arrays.fill(charArray,'0');
			System.arraycopy(c,0,charArray,0,c.length);
			buffer[bufferLength++] = charArray[0];
			buffer[bufferLength++] = '.';
			System.arraycopy(charArray, 1, buffer,bufferLength,numDecimalPlaces);
			bufferLength+=numDecimalPlaces;
			buffer[bufferLength++] = 'E';
			if(eCount<0){
				eCount = Math.abs(eCount);
				buffer[bufferLength++] = '-';
			}
			// The exponent is always written with at least two digits; a hundreds digit is added
			// only when the exponent's magnitude reaches 100. Examples: 4 gives "E04" and -300
			// gives "E-300".
			int num = eCount/100;
			if(num>0){
				eCount-=(num*100);
				buffer[bufferLength++] = (char)(num+48);
			}
			num = eCount/10;
			if(num>0){
				eCount-=(num*10);
				buffer[bufferLength++] = (char)(num+48);
			}else
				buffer[bufferLength++] = '0';
			buffer[bufferLength++] = (char)(eCount+48);
			return (new String(buffer, 0, bufferLength));
		} else {
			// A formatter with useE false can be obtained, but it throws for every finite non-zero
			// value.
			throw new RuntimeException("Only the exponent format is supported at this time.");
		}
	}

	/**
	 * Return either a reusable formatter, or a new one
	 * @param useE whether to use the exponent format (ie. 2.38E16)
	 * @param numDec the number of decimal places
	 * @return the formatter for these settings
	 */
	public static QuickNumberFormat getInstance(boolean useE, int numDec){
		// Negative decimal counts are clamped to 0. Formatters are cached under keys such as
		// "true3", so equal settings share one instance.
		if(numDec<0){
			numDec = 0;
		}
		String code = String.valueOf(useE)+String.valueOf(numDec);
		QuickNumberFormat formatter = 
			(QuickNumberFormat)storedFormatters.get(code);
		if(formatter==null){
			formatter = new QuickNumberFormat(useE, (short)numDec);
			storedFormatters.put(code, formatter);
		}
		return formatter;
	}	
	
	public static void main(String[] args){
		DecimalFormat df = new DecimalFormat("0.000E0");
		QuickNumberFormat qnf = QuickNumberFormat.getInstance(true,3);
		double d = 0.0;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 9.9999999999999;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 99999.99999;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = .0099999;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = -999.999;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = .0999999e-6;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 0.1;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = .494;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 0.4;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = -1.295E-22;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = -1.294444444449E-50;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = -1.294E-100;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 2.2963495E-13;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 1.674124E-11;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 1.29989E-300;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
		d = 23617.8;
		System.out.println(df.format(d)+"\t: "+qnf.format(d));
	}
}
