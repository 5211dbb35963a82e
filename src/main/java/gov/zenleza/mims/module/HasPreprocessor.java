/*
 * Declares a hook that runs preprocessing on an execution state and may throw.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.dias.GeneralModelState;

public interface HasPreprocessor {
	public void performPreprocessing(GeneralModelState execution) throws Exception;
}
