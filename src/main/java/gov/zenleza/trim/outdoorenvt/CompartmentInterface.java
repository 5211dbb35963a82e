/*
 * Lets callers export and number compartments without knowing whether they are plain or composite.
 */
package gov.zenleza.trim.outdoorenvt;

import gov.zenleza.trim.pluggable.Exporter;

/**
 * What plain and composite compartments share: export, and the number that
 * places the compartment in the simulation's matrix.
 */
public interface CompartmentInterface
{
	public void export(Exporter exporter, boolean exportChildren) throws Exception;

	public int getCompartmentNumber();

	public void setCompartmentNumber(int number);
}
