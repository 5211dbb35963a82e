package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.scenario.LegacyModuleEnvVarScriptExporter;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Module contructed from a legacy script.
 */
public class EnvVarLegacyModule extends LegacyModule {
	
	static final long serialVersionUID = 1;
	
	public EnvVarLegacyModule(String name) throws CloneNotSupportedException {
		super(name);
	}
	
	public EnvVarLegacyModule(String name, String iExecName,
			List params, String mObjectType,
			String processName, String preprocessScript) throws CloneNotSupportedException {
		super(name, iExecName, params, mObjectType, processName, preprocessScript);
	}

	public EnvVarLegacyModule(Element moduleElement) throws CloneNotSupportedException, ParserConfigurationException, SAXException {
		super(moduleElement);
	}
	
	/**
	 * 
	 * @param execution: Execution for script export
	 * @param computer: Computer to run script on
	 * @param isZipped: is the file zipped or not
	 * @return: the script file that was written
	 * @throws Exception
	 */
	public File createBatchFile(GeneralModelState execution, Computer computer, boolean isZipped) throws Exception{
		// Legacy module whose batch file is a script written by LegacyModuleEnvVarScriptExporter.
		String scriptFileName = createScriptFileName(execution.getExecution());
		
		/* Create the file object for the script file */
		File scriptFile = new File(scriptFileName);

		/* Attempt to create the file itself */
		Exception error = null;
        FileWriter scriptWriter = null;
        try {
            // An existing file is not an error here. FileWriter then overwrites its contents.
            scriptFile.createNewFile();
            scriptWriter = new FileWriter(scriptFile);
        }
        catch (Exception exc) {
            error = exc;
        }
		
        // A creation or open failure is rethrown with the script's absolute path in the message.
        if (error != null) {
            throw new Exception( "Cannot write script file ["+
                                         scriptFile.getAbsolutePath() +
                                         "] (" + error.getMessage() + ").");
        }
        
		try {
			LegacyModuleEnvVarScriptExporter exporter = new LegacyModuleEnvVarScriptExporter(
					new PrintWriter(scriptWriter),
					execution.getExecution(), computer);
			exporter.export(isZipped);
		}
		finally {
			// The writer is closed even when export throws, and the export exception still
			// propagates.
			scriptWriter.close();
		}
		return scriptFile;	
	}

	public String getLibraryCategory() {
        return "EnvVar Legacy Module";
    }
}
