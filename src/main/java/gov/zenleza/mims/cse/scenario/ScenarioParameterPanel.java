/*
 * A Swing panel that lists a scenario's parameter references in a table and lets the user add,
 * remove, reorder, copy values down and fill values from a library, while also acting as a
 * ViewPanel. Each user action builds a command against the scenario and passes it to the inherited
 * command processor, then refreshes button state or layout. The container name and bind name given
 * at construction are set on both models and reused by the spec and library choosers. The title
 * label exists only after createToolBar has run, and getTitle and setTitle read it.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.EditablePPanel;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.ValueFromLibrary;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;

public class ScenarioParameterPanel extends EditablePPanel implements ViewPanel {

    /**
     * Target of every remove, add and reorder command issued here, and the list checked for
     * duplicate names when adding.
     */
    protected Scenario scenario;
    /**
     * Passed only to the general spec chooser when adding a parameter.
     */
    protected boolean isContainerALibrary;
    // name of the container, passed on when choosing specs and library members
    protected String containerName;
    // bind name of the container, used when defining new parameter references
    protected String containerBindName;
    
    //-----------------------------
    protected JComponent titleBar;
    protected JLabel titleBarLabel;

    
    /**
     * Create the ScenarioParameterPanel. 
     * @param scenario Scenario  
     * @param processor CommandProcessor 
     * @param model PRDataModel 
     * @param editable boolean 
     * @param isContainerALibrary boolean
     * @param containerName String name of the container
     * @param containerBindName String bind name of the container
     */
    public ScenarioParameterPanel(Scenario scenario, CommandProcessor processor,
                          PRDataModel model, boolean editable, 
                          boolean isContainerALibrary,                           
                          String containerName,
                          String containerBindName ){
        super(scenario, processor, model, editable );
        setName("Parameter Table");
        this.scenario = scenario;
        this.isContainerALibrary = isContainerALibrary;
        this.containerName= containerName;
        this.containerBindName = containerBindName;
        // Set on the live model and on origModel alike, so both carry the same container names.
        this.model.setContainerName(containerName, containerBindName);
        origModel.setContainerName(containerName, containerBindName);
        
    }
      /**
       * Builds a strip with the padded title label on top and the toolbar below it, places it at
       * the panel's north, and then fills it through createButtons.
       */
      protected void createToolBar(){
        JPanel topBox = new JPanel(new BorderLayout());
        titleBar = topBox;
        topBox.setBackground(MIMSProperties.getBarColor());
        titleBarLabel = new JLabel("   " + getName());
        titleBarLabel.setForeground(Color.white);
        topBox.add(titleBarLabel, BorderLayout.NORTH);
        
        toolBar = new JToolBar(SwingConstants.HORIZONTAL);
       topBox.add(toolBar, BorderLayout.CENTER);
        add(topBox, BorderLayout.NORTH);
 
        createButtons();
    }
 
    //When user hits remove button.
    protected void removeParameterReferences(){
        // The selection is read before clearSelection, which would otherwise leave nothing to
        // remove; all selected references go into one command.
        List subProps = table.getSelectedReferences(false);
        table.clearSelection();
        processor.executeAndHandleException(
             new ParameterSpecifierUtils.RemoveParameterReferencesCmd(scenario, subProps));
        
        revalidate();   
    }

    /** 
     * Handle actual adding of a Parameter when add button is hit.
     * The parameter type is chosen by the user; nothing is added if no type
     * is chosen or a parameter with the same name already exists.
     */
    protected void addParameterReferences(boolean nameCreate){
        // Stays null when the chooser returns no type, and then both checks below are skipped, so
        // nothing is added.
        ParameterType prototype;
        try {
            
            // nameCreate picks the simpler chooser; otherwise the general one also gets the
            // library flag and both container names.
            if (nameCreate) {               
                prototype = ParameterUtils.chooseNameCreateParameterSpec(
                    new Frame());
            }  else { 
                prototype = 
                      ParameterUtils.chooseSpec(new Frame(), 
                                                isContainerALibrary, 
                                                containerName, 
                                                containerBindName);
            }
           
            //check if prototype.getName  is already on list if so cannot add it
           ParameterReference prop;
            ArrayList newProperties = new ArrayList();
            // A name already in the scenario's list stops the add with an error notice; for
            // example, choosing a spec named intValue when intValue exists adds nothing.
            if (prototype != null &&
                ParameterUtils.doesSpecNameExist(prototype.getName(), 
                                             scenario.getParameterReferences())) {
                DefaultUserInteractor.get().notify("Error","Parameter Name: [" 
                                                   + prototype.getName() 
                                                   +"] already exists.",
                                                    UserInteractor.ERROR);
                    return;
            }           
            // The assignment inside the condition keeps the new reference only when the define
            // step returns one; a null result adds nothing.
            if(prototype != null && 
               (prop = ParameterUtils.defineNewScenarioParameterReference(scenario, prototype,containerBindName)) != null) {
               newProperties.add(prop); 
               ParameterSpecifierUtils.AddParameterReferencesCmd cmd =
                new ParameterSpecifierUtils.AddParameterReferencesCmd(scenario,newProperties);
              // Plain execute is used here, so a failing command throws into the catch below and
              // is reported as a failure adding a parameter value.
              processor.execute(cmd);
              setButtonState();
              table.revalidate();
              revalidate();
           } 
        }catch (Exception ex) {
            interactor.notifyOfException("Failure Adding Parameter Value",
            ex, UserInteractor.ERROR);
        }
    }
    // if parameter type is a library value type then
    // attempt to set the parameter from the library.
    protected void selectParameterFromLibrary(){
       // Expects a selected reference whose type is a ValueFromLibrary, since every cast below
       // relies on it.
       ParameterReference ref =  table.getSelectedParameterReference();
       ParameterValue val;
       List ls;
       ParameterType type = ref.getParameterType();
       try {
           ls = LibraryGUI.chooseAndGetMembers(
                  ((ValueFromLibrary)type).getLibraryCategoryClass(), true,
                                false, true, 2, false,
                                containerName, containerBindName, null);
           // Only the first chosen member becomes the new value; an empty choice leaves the
           // reference unchanged.
           if (ls.size() > 0) {
             val = (((ValueFromLibrary)type).createParameter(ls.get(0)));
             
             ParameterReference.SetParameterCmd cmd =
                     new ParameterReference.SetParameterCmd(ref, val, true);
             processor.executeAndHandleException(cmd);
           }
       } catch (Exception ex) {
            DefaultUserInteractor.get().notifyOfException(
                        "Failure Adding " + ((ValueFromLibrary)type)
                        .getLibraryCategoryName(),
                        ex, UserInteractor.ERROR);
       }
    }
    
    /**
     * Copies the value of the current reference onto every selected reference whose type has
     * exactly the same class. For example, with two IntegerType rows and one StringType row
     * selected and an IntegerType row current, two set commands are built and the StringType row
     * is skipped.
     */
    protected void copyDownParameterValue(){
       List refs = table.getSelectedReferences(false);
       ParameterReference currRef = table.getSelectedParameterReference();
       ParameterValue val = currRef.getParameterValue();
       Class currClass = currRef.getParameterType().getClass();
       //Start a composite command
       ArrayList cmds = new ArrayList();
       
       for (int i = 0; i < refs.size(); i++) {
           ParameterReference ref = (ParameterReference) refs.get(i);
           // Class identity is compared, so a subclass of the current type does not match.
           if (ref.getParameterType().getClass() == currClass) {
               cmds.add(new ParameterReference.SetParameterCmd(ref, val, false));
           }
       }
       // All set commands run as one composite command; if none matched, nothing is sent to the
       // processor.
       if (!cmds.isEmpty()) {
           processor.executeAndHandleException(new CompositeCommand("Copy Down", cmds));
       }
       setButtonState();
    }
    
    // moves the selected reference by direction rows and keeps it selected
    protected void reorderParameterReference(int direction){
        // The old row is read before the command moves the reference, and the selection is then
        // set to oldRow plus direction; from row 3 with direction -1 the selection moves to row 2.
        int oldRow = table.getSelectedRow();
        processor.executeAndHandleException(
                    new ParameterSpecifierUtils.ReorderParameterReferenceCmd(direction, 
                                                 scenario,
                                                 table));
        setButtonState();
        int newRow = oldRow + direction;
        // A negative target row leaves the selection as the command left it.
        if (newRow >= 0) {
            table.setRowSelectionInterval(newRow, newRow);
        }
    }
  protected boolean canChangeParameterSpecs() {
    	return editingAllowed;
    }

    //-------------------------------------------------
    // implements ViewPanel interface
    public void expandAll(){}
    public void collapseAll(){}
    public void refresh(){}
    public MObject getSelectedMObject(){return null;}
    
    /**
     * Trims the three leading spaces that the title label is given when set.
     */
    public String getTitle(){
        return titleBarLabel.getText().trim();
    }
    public void setTitle(String s) {
        titleBarLabel.setText("   " + s);
    }    
    public JComponent getTitleBar(){return titleBar;}
    public boolean hasMenuBar(){return false;}
    public boolean isMenuBarVisible(){return false;}
    public void setMenuBarVisible(boolean value){}
    public void dispose(){}
    //-----------------------------------------------------       
    public void printView() {
        
        // Prints the table after a print dialog; if the user cancels, nothing is printed, and a
        // print failure is shown as an error notice with the exception message.
        RepaintManager rm = RepaintManager.currentManager(table);
        // this is to block painting event while printing
        rm.setDoubleBufferingEnabled(false);
        PrinterJob pj=PrinterJob.getPrinterJob();
        pj.setPrintable(table);
        boolean ok=pj.printDialog();
        
        if (ok) {
            try {
                
                pj.print();
                
            } catch (Exception ex) {
                DefaultUserInteractor.get().notify("Printer Exception",  ex.getMessage(), UserInteractor.ERROR);
                
            }
        }
    }
}
