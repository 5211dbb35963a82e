/*
 * Adds parameters to a module's parameter table as MObjectParameters and copies selected
 * references into a Scenario. Adding takes a chosen or newly named parameter type, checks that its
 * name is unique and runs an AddParameterReferencesCmd on the command processor. The static helper
 * builds one new Scenario reference per selected reference and adds them all in one command. It
 * then runs one SetReferenceCmd per reference that should be connected. Every change to the model
 * goes through processor.execute, and questions and errors go through DefaultUserInteractor.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.NotConnectable;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.Table;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.module.ModuleParameterPanel;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter table of a Domain Object: the table of a module's parameters, whose new
 * parameters are plain MObjectParameters.
 */
public class MObjectParameterPanel extends ModuleParameterPanel {

  public MObjectParameterPanel( BasicMObject mObject, CommandProcessor processor,
                                PRDataModel prModel,
                                boolean editingAllowed, boolean isContainerALibrary,
                                String containerName, String containerBindName ) {
    super( mObject, processor, prModel, editingAllowed, isContainerALibrary,
           containerName, containerBindName );
  }

  protected void addParameterReferences( boolean newParamDefn ) {
    // Only an ExtensibleParameterSpecifier can take new references. Any other specifier gets an
    // error message and nothing changes.
    if ( !( parameterSpecifier instanceof ExtensibleParameterSpecifier ) ) {
      DefaultUserInteractor.get().notify( "Error", parameterSpecifier.getReadableClassName( false )+ ": [" +
                          parameterSpecifier.getName() + "] cannot be modified.", UserInteractor.ERROR );
      return;
    }
    try {
      Frame parent = (Frame)this.getTopLevelAncestor();
      // When newParamDefn is true the user names a new parameter type. Otherwise an existing one
      // is chosen, with the container's library flag and names passed on.
      ParameterType defnType = newParamDefn ? ParameterUtils.chooseNameCreateParameterSpec( parent )
        : ParameterUtils.chooseSpec( parent, isContainerALibrary, containerName, containerBindName );
      // A null type means the dialog was left without a choice.
      if ( defnType == null ) return;
      // The name is checked against every reference of module, and a duplicate is refused before
      // any command runs.
      if ( ParameterUtils.doesSpecNameExist( defnType.getName(), ParameterSet.getAllParameterReferences(module) ) ) {
        DefaultUserInteractor.get().notify( "Error", "Parameter Name: [" + defnType.getName() + "] already exists.", UserInteractor.ERROR );
        return;
      }
      List list = new ArrayList();
      // The command takes a list, so the single new parameter is wrapped in one.
      list.add( new MObjectParameter( defnType, null ) );
      processor.execute( new ParameterSpecifierUtils.AddParameterReferencesCmd(
                           (ExtensibleParameterSpecifier)parameterSpecifier, list ) );
      // Button state and display are updated only after the command has run, so they show the
      // added row.
      setButtonState();
      this.repaint();
    }
    catch( Exception exp ) {
      interactor.notifyOfException( "Failure Adding Parameter Value", exp, UserInteractor.ERROR );
    }
  }

  /**
   * Copies the references selected in table into the Scenario of mObject as local
   * Scenario parameters, and, when the user agrees, connects the references of
   * mObject to them.
   */
  public static void addParametersToScenario( MObject mObject, Table table,
                                              CommandProcessor processor ) throws Exception {
    Scenario scen = mObject.getScenario( false );
    // Asked once, before the loop; the answer applies to every selected reference.
    boolean connect = ( UserInteractor.YES == DefaultUserInteractor.get().selectOption( "User prompt",
                          "Connect to Scenario's Parameter Values?", UserInteractor.YES_NO, UserInteractor.YES ) );
    List paramRefs = table.getSelectedReferences( false );
    List newRefs = new ArrayList();
    List connectCmds = new ArrayList();
    for ( int i = 0; i < paramRefs.size(); i++ ) {
      ParameterReference paramRef = (ParameterReference)paramRefs.get( i );
      ParameterType paramType = paramRef.getParameterType();
      // Each copy is a new reference in scen with the same parameter type as the selected one.
      ParameterReference newRef = ParameterUtils.createParameterReference( scen, paramType, null,
          false, "", false, false, false, null, null, null );
      ParameterValue val = paramRef.getParameterValue();
      if ( val != null ) {
        // A parameter set value is passed through copyParameterSet with newRef before being set.
        // Other values are set as they are.
        if ( val instanceof ParameterSetType.Value ) {
          val = ParameterSetType.copyParameterSet( newRef, (ParameterSetType.Value)val );
        }
        // If setting throws CloneNotSupportedException, newRef is still added, without that value.
        try {
          newRef.setParameterValue( val, true );
        }
        catch ( CloneNotSupportedException ex ) {
        }
      }
      newRefs.add( newRef );
      // References whose type is NotConnectable are copied but never connected.
      if ( connect && !( paramType instanceof NotConnectable ) ) {
        connectCmds.add( new ParameterReference.SetReferenceCmd( mObject, paramRef,
                           new ParameterSpecifierAndReference( scen, newRef ), 1 ) );
      }
    }
    // The new references are added to scen in one command before any connect command runs, because
    // each SetReferenceCmd points at one of them.
    processor.execute( new ParameterSpecifierUtils.AddParameterReferencesCmd( scen, newRefs ) );
    for ( int i = 0; i < connectCmds.size(); i++ ) {
      processor.execute( (Command)connectCmds.get( i ) );
    }
  }
}
