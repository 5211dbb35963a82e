package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.module.CtrlFile;
import gov.zenleza.mims.module.CtrlFileLegacyModule;
import gov.zenleza.mims.session.admin.Computer;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Exports a script for executing a legacy module execution, with
 * input parameters set in control files.
 * 
 */
public class LegacyModuleCtrlFileScriptExporter extends LegacyModuleEnvVarScriptExporter {


	public LegacyModuleCtrlFileScriptExporter(PrintWriter pw, Execution e, Computer c) {
		super(pw, e, c);
	}

	public void export() throws Exception {
		export(false);
	}

	/**
	 * Same step order as the superclass; writeInputParameters reaches this class's addToCollection
	 * through dynamic dispatch.
	 */
	public void export(boolean shortNames) throws Exception {
		this.useShortNames = shortNames;
		paramMap = new TreeMap();
		evaluator = execution.getParameterEvaluator();

		writeHeader();
		writeSetupCommands();
		writeInputParameters();
		writer.println();
		writeInvocation();
	}

	
	/**
	 * Overrules the parent's method by returning false if a given
	 * ModuleParameterReference is a control file-based parameter
	 * 
	 * @param p the ModuleParameterReference to include
	 */
	protected boolean addToCollection(ModuleParameterReference p) throws Exception {
		boolean ok = true;

		// determine whether the parameter is a control file-based parameter
		// or an environment variable based parameter
		// If the quoted ParameterType name is in any control file,
		// do not add it to the collection
		TreeMap ctrlFiles = ((CtrlFileLegacyModule) execution.getModule()).getCtrlFiles();
				
		ParameterType type = p.getParameterType();
		String qName = "\"" + type.getName() + "\"";
		Iterator it = ctrlFiles.keySet().iterator();
		while(it.hasNext()){
			CtrlFile ctrlFile = (CtrlFile) ctrlFiles.get((String) it.next());
			// The first control file that matches ends the search.
			if (ctrlFile.getText().indexOf(qName) >= 0) {
				ok = false;
				break;
			}
		}

		if (ok) {
			return super.addToCollection(p);
		}
		else {
			return false;
		}

	}
	
	
}
