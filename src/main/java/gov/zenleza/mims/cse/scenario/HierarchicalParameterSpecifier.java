package gov.zenleza.mims.cse.scenario;

/**
 * A ParameterSpecifier for which the value depends not only on the parameter
 * referenced itself, but also on a parent parameter, for example one
 * which is a ParameterSet.
 *
 */

public interface HierarchicalParameterSpecifier extends ParameterSpecifier {

	/**
	 * Return the parent ParameterSpecifier of this HierarchicalParameterSpecifier.
	 *
	 * @return the parent HierarchicalParameterSpecifier
	 */
	HierarchicalParameterSpecifier getParent();
}
