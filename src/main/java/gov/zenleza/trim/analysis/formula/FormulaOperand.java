/*
 * Typed value that formula evaluation passes around: a number, a string, a date or a column
 * reference. The constructor used fixes the type tag, and only the field it sets holds data.
 */
package gov.zenleza.trim.analysis.formula;

import java.sql.Date;

public class FormulaOperand {

	/** Type of this object. * */
	protected short type;
	/**
	 * The tag values are arbitrary shorts, not a sequence; only equality with type matters.
	 */
	public static final short DOUBLE = 7;
	public static final short STRING = 16;
	public static final short DATE = 13;
	public static final short COLUMN = 15;

	/** Value of this object. * */
	protected double doubleValue = 0;
	protected String stringValue = null;
	protected Date dateValue = null;
	/**
	 * Meaningful only for COLUMN operands; getColumnDataType refuses to return it for any other
	 * type.
	 */
	protected int columnDataType;

	public FormulaOperand(double itsValue) {
		this.doubleValue = itsValue;
		type = DOUBLE;
	}
	
	public FormulaOperand(Date itsValue) {
		this.dateValue = itsValue;
		type = DATE;
	}
	
	public FormulaOperand(String itsValue) {
		this.stringValue = itsValue;
		type = STRING;
	}
	
	/**
	 * The column name is kept in stringValue, so getString returns the name for COLUMN operands.
	 */
	public FormulaOperand(String columnName, int itsColumnDataType) {
		this.stringValue = columnName;
		type = COLUMN;
		columnDataType = itsColumnDataType;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * None of these getters checks type; a mismatched call returns the default, 0 or null.
	 */
	public double getDouble() {
		return doubleValue;
	}

	public String getString() {
		return stringValue;
	}

	public Date getDate() {
		return dateValue;
	}
	
	public int getColumnDataType() {
		if (type != COLUMN) {
			throw new IllegalArgumentException("getColumnDataType cannot be called on a FormulaOperand" +
					" that does not contain a column name!");
		}
		return columnDataType;
	}

}
