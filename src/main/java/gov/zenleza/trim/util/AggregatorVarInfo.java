/*
 * Pairs a public integer row with a public string column name.
 */
package gov.zenleza.trim.util;

public class AggregatorVarInfo 
{
	public int row;
	public String col;
	
	public AggregatorVarInfo(int row, String col) {
		this.row = row;
		this.col = col;
	}

}
