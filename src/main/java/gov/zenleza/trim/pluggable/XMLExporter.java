package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.ExporterDialog;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.File;

/**
 * Its GUI export opens a dialog rather than choosing a file and writing directly.
 */
public class XMLExporter extends Exporter
{

	public XMLExporter()
	{
		super("XML Exporter");
	}

	ValueContext vc = null;
	MessageAccumulator messageAccum = null;
	String exportDateString = "";

	
	/**
	 * 
	 * GUI export: puts up an exporter dialog which hooks into this exporter.
	 * 
	 * @see gov.zenleza.trim.pluggable.Exporter#exportObjects(java.lang.String, com.objectspace.jgl.Array)
	 */
	public boolean exportObjects(String initialDir, Array objects)
		throws Exception
	{
		// The dialog is put on the main desktop and true is returned at once, before any export
		// has happened.
		ExporterDialog dialog = new ExporterDialog("Results Exporter", this, objects, null);
		MainGUI.addDesktopComponent(dialog);
		return true;
	}

	/**
	 * 
	 * Export to the given file; currently writes nothing.
	 */
	public boolean exportObjects(Array objects, File file)
		throws Exception
	{
		return true;
	}

	public String getFileExtension()
	{
		return "xml";
	}

	public String getFileTypeDescription()
	{
		return "TRIM XML file (xml)";
	}
}
