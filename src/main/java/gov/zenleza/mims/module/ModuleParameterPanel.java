/*
 * Swing panel for viewing and editing the parameter references of one module, built on
 * EditablePPanel's table, models and buttons. Each change (add, remove, copy down, reorder,
 * library pick) is wrapped in a command and run through the shared CommandProcessor rather than
 * applied directly. Adding, removing and reordering need the specifier to be an
 * ExtensibleParameterSpecifier, and reordering is further limited to editable panels whose
 * container is a library. The container name and bind name given at construction are passed to the
 * models, the spec chooser and the library chooser.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.EditablePPanel;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.ValueFromLibrary;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleParameterPanel extends EditablePPanel {

  protected ParameterSpecifier module;
  protected boolean isContainerALibrary;
  protected String containerName;
  protected String containerBindName;

  public ModuleParameterPanel( ParameterSpecifier module, CommandProcessor processor,
                               PRDataModel prModel,
                               boolean editingAllowed, boolean isContainerALibrary,
                               String containerName, String containerBindName ) {
    // The superclass builds the table and both models, so the container names can only be set on
    // model and origModel after this call.
    super( module, processor, prModel, editingAllowed );
    this.module = module;
    this.isContainerALibrary = isContainerALibrary;
    this.containerName = containerName;
    this.containerBindName = containerBindName;
    model.setContainerName( containerName, containerBindName );
    origModel.setContainerName( containerName, containerBindName );
  }

  /**
   * Does nothing while table is null; otherwise marks every row of the model as changed and then
   * lays the table out again.
   */
  public void revalidate() {
    if ( table != null ) {
      model.fireTableDataChanged();
      table.revalidate();
    }
  }

  /**
   * Reorder controls stay enabled only if the superclass enabled them, editing is allowed and the
   * container is a library; the menu items copy the final button state, so they must be set after
   * the buttons.
   */
  public void setButtonState() {
    super.setButtonState();
    reorderUpButton.setEnabled( reorderUpButton.isEnabled() && editingAllowed && isContainerALibrary );
    reorderDnButton.setEnabled( reorderDnButton.isEnabled() && editingAllowed && isContainerALibrary );
    reorderUpItem.setEnabled( reorderUpButton.isEnabled() );
    reorderDnItem.setEnabled( reorderDnButton.isEnabled() );
  }

  protected void removeParameterReferences() {
    if ( parameterSpecifier instanceof ExtensibleParameterSpecifier ) {
      // The selected references are captured before the selection is cleared, because clearing
      // first would leave an empty list.
      List list = table.getSelectedReferences( false );
      table.clearSelection();
      ParameterSpecifierUtils.RemoveParameterReferencesCmd cmd = new ParameterSpecifierUtils.RemoveParameterReferencesCmd((ExtensibleParameterSpecifier)parameterSpecifier, list );
      processor.executeAndHandleException(cmd);
    }
    else {
      // Only extensible specifiers can lose references; any other kind gets an error message and
      // nothing changes.
      DefaultUserInteractor.get().notify( "Error", parameterSpecifier.getReadableClassName( false )+ ": [" +
                          parameterSpecifier.getName() + "] cannot be modified.", UserInteractor.ERROR );
    }
  }

  /**
   * Copies the value of the selected reference into each selected reference whose type has exactly
   * the same class; a subclass of that type does not match.
   */
  protected void copyDownParameterValue() {
    List selRefs = table.getSelectedReferences( false );
    ParameterReference originPR = table.getSelectedParameterReference();
    ParameterValue value = originPR.getParameterValue();
    Class pltClass = originPR.getParameterType().getClass();
    List cmdList = new ArrayList();
    for ( int i = 0; i < selRefs.size(); i++ ) {
      ParameterReference ref = (ParameterReference)selRefs.get( i );
      if ( ref.getParameterType().getClass() == pltClass ) {
        // Each copy is its own set command, and they are grouped below so that one "Copy Down"
        // command runs; if no reference matches, no command runs.
        cmdList.add( new ParameterReference.SetParameterCmd( ref, value, false ) );
      }
    }
    if ( ! cmdList.isEmpty() ) {
      processor.executeAndHandleException( new CompositeCommand( "Copy Down", cmdList ) );
    }
    setButtonState();
  }

  /**
   * Moves the selected row by shift and keeps it selected, e.g. row 3 with shift -1 ends up
   * selected at row 2; module is cast, so it must be an ExtensibleParameterSpecifier.
   */
  protected void reorderParameterReference( int shift ) {
    int currentRow = table.getSelectedRow();
    processor.executeAndHandleException( 
          new ParameterSpecifierUtils.ReorderParameterReferenceCmd( shift, (ExtensibleParameterSpecifier)module, table ) );
    model.fireTableDataChanged();
    setButtonState();
    int nextRow = currentRow + shift;
    // A negative target row is not selected, but the row-updated event below is still fired with
    // that index.
    if ( nextRow >= 0 ) {
      table.setRowSelectionInterval( nextRow, nextRow ); // Make sure the same row is selected.
    }
    ((PRDataModel)table.getModel()).fireTableRowsUpdated( nextRow, nextRow ); // Tell the model the data changed at the row
  }

  /**
   * Typically may add only one parameter value at a time here.
   */
  protected void addParameterReferences( boolean newParamDefn ) {
    // Gets a parameter spec from the user, rejects a name that is already in use, builds a module
    // reference from it and adds it through one command.
    if ( parameterSpecifier instanceof ExtensibleParameterSpecifier ) {
      try {
        ParameterReference ref;
        ParameterType defnType = null;
        Frame parent = (Frame)this.getTopLevelAncestor();
        // True asks the user to name a new spec; false picks an existing spec visible from this
        // container.
        if ( newParamDefn ) {
          defnType = ParameterUtils.chooseNameCreateParameterSpec( parent );
        }
        else {
          defnType = ParameterUtils.chooseSpec( parent, isContainerALibrary, containerName, containerBindName );
        }
        // A null spec means the user cancelled, and the method then ends without adding anything.
        if ( defnType != null &&
             ParameterUtils.doesSpecNameExist( defnType.getName(), ParameterSet.getAllParameterReferences(module) ) ) {
          DefaultUserInteractor.get().notify( "Error", "Parameter Name: [" + defnType.getName() + "] already exists.", UserInteractor.ERROR );
          return;
        }
        // The new ModuleParameterReference acts as a template; a null result from
        // defineNewModuleParameterReference also adds nothing.
        if ( defnType != null && ( ( ref =  ParameterUtils.defineNewModuleParameterReference(
                                                new ModuleParameterReference( defnType, null, false, "", true,
                                                                              false, false), defnType, containerBindName) ) != null) ) {
          List list = new ArrayList();
          list.add( ref );
          
          // Check to see if a fileName Parameter should be added
          if(ref.getParameterType() instanceof FileDirectoryType &&
              ref instanceof ModuleParameterReference &&
              ((ModuleParameterReference)ref).isOutput()  && 
              getOutputFileInternalNameMatch(((ModuleParameterReference) ref).getInternalName()) == null){
              int answer = DefaultUserInteractor.get().selectOption( "Add FileName Parameter", "Do you want to add a corresponding FileName Parameter?", UserInteractor.YES_NO, UserInteractor.YES);
              if(answer == UserInteractor.YES){
                // The pending list is passed along with the module's references, so the name
                // entered can be checked against the reference that is about to be added.
                String fnname = ParameterUtils.enterSpecName("FileName Parameter", module.getParameterReferences(), list);
               
                if(fnname != null){
                 // The file-name reference copies the required flag of the directory reference,
                 // takes the uppercased name with special characters removed as its own internal
                 // name, and records the directory reference's internal name as its output link.
                 FileNameType fnType = new FileNameType(fnname);
                 ModuleFileNameReference fnRef = new ModuleFileNameReference(
                                                     fnType, null, ((ModuleParameterReference)ref).getIsRequired(),
                                                     ParameterUtils.removeSpecialChars(fnname.toUpperCase()), true,
                                                     false, false, ((ModuleParameterReference)ref).getInternalName());
                                                     
                 list.add(fnRef);
                }

              }
          }
          // Both references go into a single add command.
          ParameterSpecifierUtils.AddParameterReferencesCmd cmd = new ParameterSpecifierUtils.AddParameterReferencesCmd( 
                                                                             (ExtensibleParameterSpecifier)parameterSpecifier, list );
          // execute, not executeAndHandleException, is used here, so failures reach the catch
          // below and are reported as an error when adding.
          processor.execute( cmd );
          setButtonState();
          this.repaint();
        }
      }
      catch( Exception exp ) {
        interactor.notifyOfException( "Failure Adding Parameter Value", exp, UserInteractor.ERROR );
      }
    }
    else {
      DefaultUserInteractor.get().notify( "Error", parameterSpecifier.getReadableClassName( false )+ ": [" +
                          parameterSpecifier.getName() + "] cannot be modified.", UserInteractor.ERROR );
    }
  }
   
  /*
   * Function to search if a given internal name is already in use for another parameterReference
   * for the same module.
   *
   */
  protected ModuleFileNameReference getOutputFileInternalNameMatch(String internalName){
    Iterator iter = ParameterSet.getAllParameterReferences(module).iterator();
    ParameterReference currRef = null;
    
    while(iter.hasNext()){
      currRef = (ParameterReference)iter.next();
      if(currRef instanceof ModuleFileNameReference &&
         ((ModuleFileNameReference) currRef).getOutputFileInternalName().equals(internalName)){
         
         return (ModuleFileNameReference) currRef;       
      }
    }
    
    return null;
  }

  protected void selectParameterFromLibrary() {
    // The selected reference's type must implement ValueFromLibrary; only the first chosen library
    // member becomes the new value, and an empty choice leaves the value unchanged.
    ParameterReference originPR = table.getSelectedParameterReference();
    ParameterType parameterType = originPR.getParameterType();
    try {
      List selLibObjs = LibraryGUI.chooseAndGetMembers( ( ( ValueFromLibrary )parameterType ).getLibraryCategoryClass(),
                                                                true, false, true, 2, false, containerName, containerBindName, null );
      if ( selLibObjs.size() > 0 ) {
        ParameterValue pv = ( ( ValueFromLibrary )parameterType ).createParameter( selLibObjs.get( 0 ) );
        ParameterReference.SetParameterCmd cmd = new ParameterReference.SetParameterCmd( originPR, pv, true );
        processor.executeAndHandleException( cmd );
      }
    }
    catch( Exception exp ) {
      DefaultUserInteractor.get().notifyOfException( "Failure Adding " + ( ( ValueFromLibrary )parameterType ).getLibraryCategoryName(), exp, UserInteractor.ERROR );
    }
  }

  /**
   * Spec changes depend only on the editing flag, not on whether the container is a library.
   */
  protected boolean canChangeParameterSpecs() {
    return editingAllowed;
  }

  /*
   * Function to remove special characters from names
   */
  private String removeSpecialChars(String s) {
    StringBuffer tmp = new StringBuffer(s);
    for(int i=0; i<tmp.length(); i++){
      char prevChr = tmp.charAt(i);
      if( prevChr <= 47 ||
          (prevChr>= 58 && prevChr <= 64) ||
          (prevChr >= 91 && prevChr <= 96) ||
          prevChr >= 123){
        tmp.setCharAt(i, '_');
      }
    }
    return tmp.toString();
  }
}
