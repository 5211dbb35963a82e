/*
 * Scenario-level parameter reference whose canReferTo accepts another reference only when
 * type.isAssignableFrom returns null. It then rejects a module reference that is an output while
 * this one is not, or an input while this one is not.
 */
package gov.zenleza.mims.cse.parameter;

public class ScenarioParameterReference extends ModuleParameterReference {
	static final long serialVersionUID = 1L;
   	public ScenarioParameterReference(ParameterType type, Object specifier, boolean isPrivate,
					String paramRef, boolean isInput, boolean isOutput,
                    boolean optional) {
	    super(type,specifier,isPrivate,paramRef,isInput,isOutput,optional);
	}


	public boolean canReferTo(ParameterReference pr) {
		boolean canRefer = false;
		// A null result means the types fit. For example, if this reference is input only and pr
		// is both input and output, the output check rejects it.
		if(type.isAssignableFrom(pr.type) == null) {
			canRefer = true;
			if(pr instanceof ModuleParameterReference) {
				if(!isOutput() && ((ModuleParameterReference)pr).isOutput()) {
					canRefer = false;
				}
				if(!isInput() && ((ModuleParameterReference)pr).isInput()) {
					canRefer = false;
				}
			}
		}
		return canRefer;
	}
}
