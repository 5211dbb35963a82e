package gov.zenleza.trim.util;

import java.io.Serializable;

/**
 * A case insensitive string wrapper class.
 * The custom hashCode() function hashes case insensitively without
 * converting the string to uppercase or lower case first.
 */

public class CaseInsensitiveString implements Serializable{
	static final long serialVersionUID = 1;
	
	// Fields
	private String value;
	/**
	 * Guards the shared buffer below. Every instance and thread uses the same array, so every read
	 * or write of buffer must hold this lock.
	 */
	private static Object lock = new Object();
	/**
	 * Strings longer than this do not fit in buffer, so isSubset and hashCode fall back to
	 * toUpperCase() for them.
	 */
	private static final int bufferLength = 256;
	private static char[] buffer = new char[bufferLength];
	
	// Public methods
	/**
	 * Constructor
	 */
	public CaseInsensitiveString(String str) {
		value = str;
	}
	
	/**
	 * Return value as a string.
	 */
	public String toString() {
		return value;
	}
	
	/**
	 * Return true if specified string is same as this string ignoring
	 * case distinctions.
	 */
	public boolean equals(String other){
		return value.equalsIgnoreCase(other);
	}
	
	/**
	 * Return true if specified string is same as this string ignoring
	 * case distinctions
	 */
	public boolean equals(CaseInsensitiveString other){
		return value.equalsIgnoreCase(other.value);
	}
	
	/**
	 * Return true if specified object is a CaseInsensitiveString with the
	 * same text ignoring case distinctions.
	 */
	public boolean equals(Object other){
		return other instanceof CaseInsensitiveString && equals((CaseInsensitiveString) other);
	}
	
	/**
	 * Return case insensitive hash code.
	 */
	public int hashCode(){
		return hashCode(value);
	}
	
	
	/**
	 * Return true if superset contains subset ignoring case distinctions.
	 */
	public static boolean isSubset(String superset, String subset){
		int superLength = superset.length();
		int subLength = subset.length();
		// A superset of 257 or more chars cannot be copied into the 256-char buffer.
		if (superLength > bufferLength){
			//too long for the internal buffer, so just use toUpperCase()
			if (-1 != superset.toUpperCase().indexOf(subset.toUpperCase()))
				return true;
			else
				return false;
		}
		else if (subLength <= superLength && subLength != 0){
			// Reached only with 1 <= subLength <= superLength. An empty subset, or one longer than
			// the superset, returns false in the final else.
			int offset;
			char firstChar = Character.toUpperCase(subset.charAt(0));
			synchronized (lock){
				superset.getChars(0, superLength, buffer, 0); //copy into internal buffer
				// This is the last start at which the subset still fits. For a 19-char superset
				// and the 4-char "case", offsets 0 to 15 are tried.
				int lastOffset = superLength - subLength;
				int subLengthM1 = subLength - 1;
				for (offset = 0; offset <= lastOffset; offset++){
					// A cheap first-char test on the buffered copy runs before the fuller
					// regionMatches call.
					if (firstChar == Character.toUpperCase(buffer[offset])){
						if (subLength == 1) return true;
						// Compares the remaining subLength-1 chars, ignoring case, from one past
						// the matched first char.
						if (superset.regionMatches(true, offset+1, subset, 1, subLengthM1))
							return true;
					}
				}
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * Get hash code for specified string rather than contained string 
	 * (this prevents need for additional object creation).
	 */
	public static int hashCode(String text){
		// An empty text hashes to 0.
		int hashCode = 0;
		int length = text.length();
		int i;
		// Over 256 chars the hash is String.hashCode of the uppercased text, not the per-char
		// scheme below.
		if (length > bufferLength)
			hashCode = text.toUpperCase().hashCode();
		else{
			synchronized (lock){
				text.getChars(0, length, buffer, 0); //copy into internal buffer
				// Under 16 chars every char counts, read from last to first with multiplier 37.
				if (length < 16){
					for (i = length - 1; i >= 0; i--)
						hashCode = hashCode*37 + (int) Character.toUpperCase(buffer[i]);
				}
				else{
					// From 16 chars on, only the first 8 and last 8 chars count, with multiplier
					// 39. A 20-char string hashes indices 0-7 and 12-19, so strings that differ
					// only in the middle share a hash.
					for (i = 0; i <= 7; i++)
						hashCode = hashCode*39 + (int) Character.toUpperCase(buffer[i]);
					for (i = length-8; i < length; i++)
						hashCode = hashCode*39 + (int) Character.toUpperCase(buffer[i]);
				}
			}
		}
		return hashCode;
	}
	
	public static void main(String[] argv){
		//Timed test of toupper hash code speed
		System.out.println("hash(meltingpoint)=" + hashCode("meltingpoint"));
		System.out.println("hash(meltingPOINT)=" + hashCode("meltingPOINT"));
		System.out.println("hash(veryLongNameForTesting)=" + hashCode("veryLongNameForTesting"));
		System.out.println("hash(verylonglameForTesting)=" + hashCode("verylongnameForTesting"));
		String longestLower = "abcdefghijklmnopqrst";
		// Sixteen copies of a 20-char string make 320 chars, which exercises the over-256
		// fallback.
		System.out.println("hash(long low)=" + hashCode(longestLower+longestLower+longestLower+longestLower+longestLower+
									                      longestLower+longestLower+longestLower+longestLower+longestLower+
													      longestLower+longestLower+longestLower+longestLower+longestLower+
													      longestLower));
		String longestUpper = "ABCDEFGHIJKLMNOPQRST";
		System.out.println("hash(long low)=" + hashCode(longestUpper+longestUpper+longestUpper+longestUpper+longestUpper+
									                      longestUpper+longestUpper+longestUpper+longestUpper+longestUpper+
													      longestUpper+longestUpper+longestUpper+longestUpper+longestUpper+
													      longestUpper));
		long start = System.currentTimeMillis();
		// 1000 passes of 10 calls give the 10000 iterations reported.
		for (int i = 0; i < 1000; i++){
			hashCode("meltingPoint"); hashCode("meltingPoint"); hashCode("meltingPoint"); hashCode("meltingPoint");
			hashCode("meltingPoint"); hashCode("meltingPoint"); hashCode("meltingPoint"); hashCode("meltingPoint");
			hashCode("meltingPoint"); hashCode("meltingPoint");
		}
		System.out.println("10000 hash iterations required " + (System.currentTimeMillis() - start) + " ms");
		
		//Timed test of isSubset speed
		System.out.println("should be true: " + isSubset("AN UPPERCASE STRING", "case"));
		start = System.currentTimeMillis();
		for (int i = 0; i < 1000; i++){
			isSubset("AN UPPERCASE STRING", "case");
			isSubset("AN UPPERCASE STRING", "case");
			isSubset("AN UPPERCASE STRING", "case");
			isSubset("AN UPPERCASE STRING", "cased");
			isSubset("AN UPPERCASE STRING", "ing");
			isSubset("AN UPPERCASE STRING", "case");
			isSubset("AN UPPERCASE STRING", "case");
			isSubset("AN UPPERCASE STRING", "case");
			isSubset("AN UPPERCASE STRING", "cased");
			isSubset("AN UPPERCASE STRING", "ing");
		}
		System.out.println("10000 isSubset iterations required " + (System.currentTimeMillis() - start) + " ms");
		start = System.currentTimeMillis();
		String superset = "AN uppERCASE STRING";
		for (int i = 0; i < 1000; i++){
			superset.toUpperCase().indexOf("CASE");
			superset.toUpperCase().indexOf("CASE");
			superset.toUpperCase().indexOf("CASE");
			superset.toUpperCase().indexOf("CASED");
			superset.toUpperCase().indexOf("ING");
			superset.toUpperCase().indexOf("CASE");
			superset.toUpperCase().indexOf("CASE");
			superset.toUpperCase().indexOf("CASE");
			superset.toUpperCase().indexOf("CASED");
			superset.toUpperCase().indexOf("ING");
		}
		System.out.println("10000 indexOf iterations required " + (System.currentTimeMillis() - start) + " ms");
	}
	public int length()
	{
		return value==null ? 0 :value.length();
	}
	
}
