/*
 * Identifies a property by name and qualifier, as PropertyKeyEquals compares them.
 */
package gov.zenleza.trim.property;

public interface PropertyKeyInterface
{
	public String getName();
	
	public String getQualifier();
}
