/*
 * Extends ParameterSpecifier with an editable, ordered list of parameter references that can be
 * appended to, removed from, replaced by index and reordered.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ParameterReference;

import java.util.List;

public interface ExtensibleParameterSpecifier extends ParameterSpecifier
{
   public static final long serialVersionUID = 1L;
   /**
	 * add references to end of list
	 */
	public void addParameterReferences(List parameterReferences);

	 public void removeParameterReferences(List parameterReferences);

	 public void setParameterReference(int previousReferenceIndex, ParameterReference newReference);

	 public void reorderParameterReference(int fromIndex, int toIndex);
}
