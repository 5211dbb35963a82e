/*
 * Prints a plain-text summary of the chosen objects to standard output. exportObjects first asks
 * the user for a new txt file and returns false if none is given. Otherwise it passes itself to
 * each object's export(this, true). Each per-type export overload prints one line of readable
 * class name, name and description through export(GUIObservable). The Link overload also lists
 * that link's algorithm names, and export(PropertiedObject) adds the object's printed properties.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.GUIObservable;

import java.io.File;

public class TextExporter extends Exporter
{
	static final long serialVersionUID = 1;

	public TextExporter()
	{
		super("Text Exporter");
	}

	public boolean exportObjects(String initialDir, Array objects)
		throws Exception
	{
		// The description and extension offered in the dialog come from the two getters at the end
		// of the class, "Text" and "txt".
		File exportFile =
			RootObjectGUI.getNewFile(
				"Export to File",
				getFileTypeDescription(),
				"",
				getFileExtension());
		// A null file means the dialog returned no file, so nothing is exported and false tells
		// the caller the export did not take place.
		if (exportFile == null)
			return false;

		ArrayIterator i = objects.begin();
		while (!i.atEnd())
		{
			GUIObservable object = (GUIObservable)i.get();
			// Every element must be a GUIObservable, or the cast throws ClassCastException and the
			// objects after it are not exported.
			object.export(this, true);
			i.advance();
		}

		return true;
	}

	protected void export(GUIObservable object) throws Exception
	{
		// Each summary is a single line of the form "<readable class name>: <name>, Desc =
		// <description>".
		System.out.println(
			object.getReadableClassName(false)
				+ ": "
				+ object.getName()
				+ ", Desc = "
				+ object.getDescription()
  			);
	}
  
	protected void export(PropertiedObject object) throws Exception
	{
		export((GUIObservable) object);
		// The properties print after the summary line, so the heading always comes first.
		object.printProperties();
	}
  
	public void export(Algorithm object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Chemical object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Compartment object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(CompositeCompartment object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Library object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Link object) throws Exception
	{
		export((GUIObservable) object);
		// The algorithm names follow the link's summary line, one name per line, in the order of
		// the link's algorithm list.
		DListIterator i = object.getAlgorithms().begin();
		while (!i.atEnd()) {
			Algorithm alg = (Algorithm) i.get();
			System.out.println(alg.getName());
			i.advance();
		}		
	}
  
	public void export(OutdoorEnvironment object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(PointSource object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Project object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(PropertyType object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Scenario object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(Sink object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public void export(VerticalSidedVolumeElement object) throws Exception
	{
		export((GUIObservable) object);
	}
  
	public String getFileExtension()
	{
		return "txt";
	}

	public String getFileTypeDescription()
	{
		return "Text";
	}
}
