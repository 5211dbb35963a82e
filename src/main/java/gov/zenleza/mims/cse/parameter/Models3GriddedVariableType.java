/*
 * Describes a parameter type for a variable held in an M3IO netCDF file, and lets the user fill it
 * in from a real file. Both file-reading methods open the file with ucar.netcdf, collect its
 * variables as name/variable pairs and let the user pick from a ComparableChooser list.
 * setVariableFromFile copies the first pick's name, units and var_desc attribute into this type
 * through one CompositeCommand. addFileVariablesToSet instead builds a new reference for each pick
 * and adds them all to a parameter set through the command processor. isValidFileType accepts any
 * file that opens as a netCDF file.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ucar.netcdf.Attribute;
import ucar.netcdf.Netcdf;
import ucar.netcdf.NetcdfFile;
import ucar.netcdf.Variable;
import ucar.netcdf.VariableIterator;

public class Models3GriddedVariableType  extends FileVariableType
{

   static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 *
	 * @param name
	 */
	public Models3GriddedVariableType(String name) {
		super(name);
	}

	/**
	 * 
	 * @param name
	 * @param internalName
	 * @param units
	 */
	public Models3GriddedVariableType(String name, String internalName, String units)
	{
		super(name, internalName, units);
	}

	public String getLibraryCategory() {
		return "M3IO File Variable Parameter Type";
	}

   /**
    * Gets a list of variables from a net CDF file or NcfFile object
    * and lets the user select one.  This method pulls this value
    * from the netCFF file and then sets the parameter's field to
    * this value.
    * 
    * @param file the netCDF file
    */
   public void setVariableFromFile(File file, CommandProcessor commandProcessor)
   throws Exception
   {
       Netcdf scratchGriddedFile = new NetcdfFile(file, true);
       List<LabeledPair<String, Variable>> values = new ArrayList<LabeledPair<String, Variable>>();

       VariableIterator it = scratchGriddedFile.iterator();
       // The loop is bounded by size() rather than by the iterator, so it takes exactly that many
       // variables from it.
       for (int i = 0; i < scratchGriddedFile.size(); i++) {
           Variable v = it.next();
           values.add(new LabeledPair<String,Variable>(v.getName(),v));
       }
       // A fresh Frame serves as the chooser's parent; an empty result means the user picked
       // nothing, and the method then ends without changes.
       Vector chosenVariables = ComparableChooser.choose(new Frame(), 
                                                         "Available Variables",
                                                         "Select Variable",
                                                         values, 
                                                         false);
       if (chosenVariables.size() > 0) {
          // Only the first entry is used, even if more come back.
          LabeledPair<String,Variable> chosenVariable  = 
           (LabeledPair<String, Variable>) chosenVariables.get(0);
           Variable v = chosenVariable.getValue();
           //get the variable name, description, and units from the Models3 Grid file
           List<Command> commands = new ArrayList<Command>(3);
           // Names and attribute texts are trimmed before they are stored.
           String variableName = v.getName().trim();
           Command setVariableNameCmd = new FileVariableType.SetVariableNameInFileCmd(this,variableName);
           commands.add(setVariableNameCmd);
           
           Attribute attribute = v.getAttribute("units"); 
           // Units and description are set only when the attribute exists and holds a string, so a
           // variable without them keeps this type's current units and description; the name is
           // always set.
           if (( attribute != null) && attribute.isString()) {
               String units = ((String) attribute.getValue()).trim();
               Command setUnitsCmd = new FileVariableType.SetUnitsCmd(this, units);
               commands.add(setUnitsCmd);
           }
           attribute = v.getAttribute("var_desc");
           if (( attribute != null) && attribute.isString()) {
               String desc = ((String) attribute.getValue()).trim();
               Command setDescCmd = new Describable.SetDescriptionCmd(this, desc);
               commands.add(setDescCmd);
           }
           //now create and execute a CompositeCommand
           Command cmd = new CompositeCommand("Update Variable", commands);
           // Grouping the up to three commands lets the processor run them as one step named
           // "Update Variable" and handle any exception itself.
           commandProcessor.executeAndHandleException(cmd);
                  
       }
   }

    /**
    * Determines whether the specified file is in a compatible filetype
    * or not.  Returns true if it is.
    * 
    * @param file the netcdf file
    */
    public boolean isValidFileType(File file) {
        try {
            // Whether the open succeeds is the whole test: the opened object is discarded, and any
            // exception, such as one for a missing or non-netCDF file, yields false.
            Netcdf dataFile = new NetcdfFile(file, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 
     * @param file
     * @param internalName
     * @param specifier
     * @param commandProcessor
     * @throws Exception
     * 
     */
    public void addFileVariablesToSet(File file, String internalName, ParameterReference specifier,
        CommandProcessor commandProcessor) throws Exception
    {
        Netcdf scratchGriddedFile = new NetcdfFile(file, true);
        List<LabeledPair<String, Variable>> values = new ArrayList<LabeledPair<String, Variable>>();

        VariableIterator it = scratchGriddedFile.iterator();
        for (int i = 0; i < scratchGriddedFile.size(); i++)
        {
            Variable v = it.next();
            values.add(new LabeledPair<String, Variable>(v.getName(), v));
        }
        Vector chosenVariables = ComparableChooser.choose(new Frame(), "Available Variables", 
            "Select Variable",values, false);
        // Nothing is changed unless at least one variable was chosen.
        if (chosenVariables.size() > 0){
            // When present, the specifier's value must be a ParameterSetType.Value. If it is
            // unset, an empty set named by internalName is created and attached first, so the new
            // references have a set to join.
            ParameterSetType.Value parPSV = (ParameterSetType.Value)specifier.getParameterValue();
            if (parPSV == null) {
                
                parPSV = new ParameterSetType.Value(internalName);
                specifier.setParameterValue(parPSV, false);
             
            }
            boolean required = false;
            boolean isInput = false;
            boolean isOutput = false;
            boolean readOnly = false;
            String mObjectTypeStr = "";
            String mObjectNameStr = "";
            String encodeD = "";
            
            //first get reqd, input, output, etc, for this module
            if (specifier instanceof ModuleParameterReference){
                // The flags stay false for a plain ParameterReference; a module reference passes
                // its required, input, output and read-only settings on to every new reference.
                ModuleParameterReference modRef = (ModuleParameterReference)specifier;
                required = modRef.getIsRequired();
                isInput = modRef.isInput();
                isOutput = modRef.isOutput();
                readOnly = modRef.isReadOnly();
            }
            
            if (specifier instanceof ModuleParameterReferenceToMObject){

                // This subclass of ModuleParameterReference also supplies the MObject type and
                // name; otherwise both stay empty strings.
                ModuleParameterReferenceToMObject mPRMO = (ModuleParameterReferenceToMObject) specifier;
                mObjectNameStr = mPRMO.getMObjectName();
                mObjectTypeStr = mPRMO.getMObjectType();
            }
            
            List<ParameterReference> parRefs = new ArrayList<ParameterReference>(chosenVariables
                .size());

            for (int i = 0; i < chosenVariables.size(); i++)
            {
                  LabeledPair<String,Variable>  chosenVariable  = 
                    (LabeledPair<String, Variable>) chosenVariables.get(i);
                  Variable v = chosenVariable.getValue();
                  String internal = v.getName().trim();
                  // These defaults are used when the variable lacks a string units or var_desc
                  // attribute.
                  String units = "not defined";
                  String desc  = "";
                  Attribute attribute = v.getAttribute("units"); 
                  if (( attribute != null) && attribute.isString()) {
                      units = ((String) attribute.getValue()).trim();
                  }
                  attribute = v.getAttribute("var_desc");
                  if (( attribute != null) && attribute.isString()) {
                      desc = ((String) attribute.getValue()).trim();
                  }
                   
                  // Each pick becomes its own type, whose name and internal name are the trimmed
                  // variable name; choosing O3 and NO2 yields two references typed O3 and NO2,
                  // both holding the same file value.
                  Models3GriddedVariableType varType = 
                      new Models3GriddedVariableType(internal, internal, units);
                  varType.setDescription(desc);
                  ParameterReference parRef = ParameterUtils.createParameterReference(specifier, 
                      varType, null, required, internalName, isInput, isOutput,readOnly, 
                      mObjectTypeStr, mObjectNameStr, encodeD);
                  try {
                      // The reference's value points at the file the variables came from; if
                      // setting it throws CloneNotSupportedException, the reference is still added
                      // without that value.
                      FileDirectoryType.Value parRefValue = new FileDirectoryType.Value(file);
                      parRef.setParameterValue(parRefValue, false);
                      
                  } catch  ( CloneNotSupportedException e) {
                      //this should never happen
                  }

                  parRefs.add(parRef);               
            }
            // The new references are added to the set's current contents by one command, which
            // runs through the processor so that it handles any failure.
            Command cmd = new ParameterSpecifierUtils.AddParameterReferencesCmd(parPSV.getValue(), parRefs);
            commandProcessor.executeAndHandleException(cmd);
            
        }
    }
}
