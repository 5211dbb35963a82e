package gov.zenleza.mims.cse.parameter.grid;

/**
 * Constants for grid import/export operations
 */
public class Exporter
{
  public static final String END_LINE = System.getProperty("line.separator");

  static final int EXPORT_NUMBER = 0xCCC0;
  
  public static final int EXPORT_AS_GRIDDESC = 0xCCC1;
  
	/**
	 * Returns the string with 'D' characters replaced
	 * with an 'e'
	 */
	public static String replaceDwithE(String st)
	{
		// Only uppercase 'D' is replaced, with lowercase 'e': "1.5D3" becomes "1.5e3".
		return st.replace('D', 'e');
	}
	/**
	 * Returns the string with 'E' characters replaced
	 * with an 'D'
	 */
	public static String replaceEwithD(String st)
	{
		// Only uppercase 'E' changes, so "1.5e3" stays as it is.
		return st.replace('E', 'D');
	}
	/**
	 * Truncates the string to 16 if necessary and replaces any non-alphanumeric characters except _ with _
	 */
	public static String check(String st)
	{
		String s;
		// For example, "my grid-name.v2.long" is cut to "my grid-name.v2." and then becomes
		// "my_grid_name_v2_".
		if (st.length() > 16)
			s = st.substring(0,16);
		else
			s = st;
		char c[] = s.toCharArray();
		for (int i=0;i<c.length;++i)
   	{
     	if (!Character.isLetterOrDigit(c[i]) && (c[i] != '_'))
      	c[i] = '_';
   	}
    	return (new String(c));
	}
}
