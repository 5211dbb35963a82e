package gov.zenleza.mims.module;

import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;

import java.io.File;

/**
 * The Module implements this interface when it is responsible for
 * creating its own custom batch file to execute.
 */
public interface ExternalModule {

	/**
	 * Writes the module's own batch file for the given execution and computer, and returns that
	 * file. isZipped is passed through to the script content.
	 */
	public File createBatchFile( GeneralModelState execution, Computer computer, boolean isZipped) throws Exception;	
	
	
}
