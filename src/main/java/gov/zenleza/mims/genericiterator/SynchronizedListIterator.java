package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.PrintableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SynchronizedListIterator extends AbstractIterator  {
  /** add serial version uid for serialization: */
  static final long serialVersionUID = 1L;
  /** The Static Iterator class Human Readable Name. */
  public static final String READABLE_CLASS_NAME = "List Iterator";
  public static final String READABLE_CLASS_NAME_PLURAL = "List Iterators";
  /** Stores the accumulated list of results. */
  private ListParameterType.Value[] resultSeries;
  /** Creates a list iterator with the given name. */

  public SynchronizedListIterator(String name) throws CloneNotSupportedException {
    super(name);
  }

  public String getLibraryCategory() {
    return this.getReadableClassName(false);
  }

  public String getReadableClassName(boolean plural) {
    return plural? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
  }

  /** Returns true, indicating that this module can use parameters to select inputs or outputs. */
  protected boolean canUserSelectParameters() {
    return true;
  }

  /** Returns true iff the parameter type can be set on this module. */
  protected boolean canSet(ParameterType type) {
    // Parameter sets cannot be set on this module. Every other type can.
    return !(type instanceof ParameterSetType);
  }

  /** Returns true iff parameters of this type can be queued up for processing by this module. */
  protected boolean canProcess(ParameterType type) {
    //lists of anything can be produced.
    return true;
  }

 /** Determines the input lists of parameters for this iterator.
    Return the iteratorParameters for the iterator. Each IteratorParameter has a ModuleParameterReferenceToMObject
    containing a ListParameterType with an approriate input member type, and the parameterReference should
    be setup to get and set the list of values.
  */
  protected IteratorParameter[] determineInputParameters(int[] inputIndices, int[] outputIndices) {
    IteratorParameter[] result = new IteratorParameter[inputIndices.length];
    for (int i=0; i < result.length; i++) {
      ModuleParameterReference iterandParameter = this.getIterandParameterInfo(inputIndices[i]).getParameterReference();

      //this is necessary so we can call iterandParameter.isRequired() (for multiparameter references)
      iterandParameter.setParameterSpecifier(this.execution);

      //determine if the list is required (essentially AND of required ness of members)
      boolean isRequired = false;
      try {
        isRequired = iterandParameter.isRequired();
      }
      catch (Exception e){
        // If requiredness cannot be determined, the list is treated as required.
        isRequired = true;  //set to true just in case, but this really should not happen since the parameterSpecifier has been set on the multi-parameter reference.
      }

      String description = "input list of " + iterandParameter.getParameterType().getName();
      ListParameterType listType = new ListParameterType(description);
      listType.setMemberType(iterandParameter.getParameterType());
      // Only the input lists carry member names. The output lists built below do not.
      listType.setHasNames(true);
      result[i] = new IteratorParameter();
      result[i].iterandParameterIndex = inputIndices[i];
      // The list reference starts with no value and uses the description "list of <member type
      // name>".
      result[i].parameterReference = new ModuleParameterReferenceToMObject(listType, null, isRequired,
                                                                           "list of " + iterandParameter.getParameterType().getName(), true, false, false, "", "");
      result[i].parameterReference.setLinkNameCheck(false);
    }
    return result;
  }

  protected IteratorParameter[] determineOutputParameters(int[] inputIndices, int[] outputIndices) {
    IteratorParameter[] result = new IteratorParameter[outputIndices.length];
    for (int i=0; i < result.length; i++) {
      ModuleParameterReference iterandParameter = this.getIterandParameterInfo(outputIndices[i]).getParameterReference();

      boolean isRequired=true;
      try {
        isRequired = iterandParameter.isRequired();
      }
      catch (Exception e) {
        // As for inputs, a failure to determine requiredness makes the output list required.
        isRequired = true; //just in case about never should never fail anyway.
      }
      String description = "output list of " + iterandParameter.getParameterType().getName();
      ListParameterType listType = new ListParameterType(description);
      listType.setMemberType(iterandParameter.getParameterType());
      result[i] = new IteratorParameter();
      result[i].iterandParameterIndex = outputIndices[i];
      result[i].parameterReference = new ModuleParameterReferenceToMObject(listType, null, isRequired,
                                                                           "list of " + iterandParameter.getParameterType().getName(), false, true, false, "", "");
      //this is to be able to clear the parameter reference if output is not returned.
      result[i].parameterReference.setLinkNameCheck(false);
    }
    return result;
  }

  /**
   * Sets up the input and output identified in the prior sets.
   */
  protected void setUp(int[] inputIndices, int[] outputIndices, IteratorParameter[] iteratorInputs, IteratorParameter[] iteratorOutputs)
      throws Exception {
    // The count is taken before the null and containsNull checks below, so a null list here only
    // counts as length 0.
    int totInications = countTotalIterations(iteratorInputs);
    if (totInications <= 0) {
      throw new IllegalArgumentException("The total Number of Iterations == 0");
    }
    for (int i = 0 ; i <iteratorInputs.length;i++){
      //check on the iterators
      ParameterValue vt = iteratorInputs[i].parameterReference.getParameterValue();
      //make sure it is a list
      if (vt ==null || !(vt instanceof ListParameterType.Value)){
        throw new IllegalArgumentException("Input parameter list [" + iteratorInputs[i].parameterReference.getParameterType().getName() + "] not defined.");
      }
      //make sure the list does not contain any null's:
      if (((ListParameterType.Value)vt).containsNull()){
        throw new IllegalArgumentException("Input parameter list [" + iteratorInputs[i].parameterReference.getParameterType().getName() + "] contains a null value.");
      }
     }
        // The total is stored before the result series below is sized from it.
        totalRealizationCount = totInications;  //this is set in the run loop to retreive the total Count
      //are we starting from scratch?
      if (resultSeries == null || resultSeries.length != outputIndices.length ||
          realizationsCompletedCount == 0
          ) {
        //If so build a results array to be filled in later.
        resultSeries = new ListParameterType.Value[outputIndices.length];
        for (int i = 0; i < iteratorOutputs.length; i++) {
          Vector v = new Vector(totalRealizationCount);
          // Each slot is pre-filled with null so postProcess can set results by realization index
          // in any order. Slots that are never filled stay null.
          for (int j = 0; j < totalRealizationCount; j++) {
            v.add(null);
          }
          resultSeries[i] = new ListParameterType.Value();
          resultSeries[i].append(v);
        }
      }
      //enqueue all the values.
      this.emptyQueue();
      //
      for (int i = 0; i < totalRealizationCount; i++) {
        //get the iterand values
        ParameterValue[] inputValues = getIterandInputs(i,iteratorInputs);
        //call the realization constructor reference the additionalInfo to be the index in series. Becomes, note, important for the resulting calls.
        AbstractIterator.Realization r = new AbstractIterator.Realization("Realization " + i, inputValues,new Integer(i));
        //enqueue it.
        queueRealization(r);
      }
  }

  protected int countTotalIterations(IteratorParameter[] iterandInputs){
    //introduce the concept of levels of iterations. Traditionally, level 0 corresponds to the first difference found. Then level corresponds to following differnces.
    //the first loop will be the outmost loop and the last realization the inner most. So the realization make increase the fastest, level 0 to level n.
    //test memember zero
    //now check to see that the loop count > 1
    if (loopNames ==null || loopNames.size()==0){
      // -1 means nothing can be iterated: there are no loop names, or no input list has any
      // members. setUp rejects any result of 0 or less.
      return -1;
    }

    List levels = new ArrayList(loopNames.size());
    int[] memberCount = new int[loopNames.size()];
    for (int i = 0; i < loopNames.size(); i++){
      levels.add(new ArrayList());
      memberCount[i] = -1;
    }
    boolean isHaveInput = false;
   for (int i = 0; i < iterandInputs.length; i++){
     ModuleParameterReference mp = iterandInputs[i].parameterReference;
      //if the loop level is zero then get the member size. null, etc shall be interpreted as zero length for the member.
     int loopLevel = this.getIterandParameterInfo(iterandInputs[i].iterandParameterIndex).getLoopLevel();
     // Level 0 and level 1 share the first bucket. getIterandInputs applies the same mapping with
     // max(level-1, 0).
     loopLevel = Math.max(loopLevel,1);
     ((List)levels.get(loopLevel-1)).add(mp);
     //get the member type
     ListParameterType pt = (ListParameterType)mp.getParameterType();
     ListParameterType.Value rv = (ListParameterType.Value)mp.getParameterValue();
     int rc = 0;
     if (rv != null){
       rc = rv.getValue().size();
     }
     //reset rc if it has a value
     if (rc > 0){
       isHaveInput=true;
     }
     //determine if the value of it must be reset.
     if (memberCount[loopLevel-1]<0 || memberCount[loopLevel-1] > rc){
       memberCount[loopLevel-1] = rc;
     }
   }
   if (!isHaveInput){
     return -1;
   }
   int totInications = 1;
   //calculate as loops are nested
   for (int i =0; i <loopNames.size(); i++){
     // Levels with a count of 0 are left out of the product rather than zeroing it. Levels {2,0,3}
     // give 6.
     if (memberCount[i] >0){
       totInications = totInications*memberCount[i];
     }
   }
   return totInications;
 }

  protected ParameterValue[] getIterandInputs(int realizationCount, IteratorParameter[] iterandInputs){
    //introduce the concept of levels of iterations. Traditionally, level 0 corresponds to the first difference found. Then level corresponds to following differnces.
    //the first loop will be the outmost loop and the last realization the inner most. So the realization make increase the fastest, level 0 to level n.
    //the member size at a particular level is determined by the smallest list length encountered at the level. More formally minMemberCount.
    //the realization count is decomposed into one index per level, the innermost (last) level varying fastest.
    List levels = new ArrayList(loopNames.size());
    int[] memberCount = new int[loopNames.size()];
    for (int i = 0; i < loopNames.size(); i++){
      levels.add(new ArrayList());
      memberCount[i] = -1;
    }
   for (int i = 0; i < iterandInputs.length; i++){
     ModuleParameterReference mp = iterandInputs[i].parameterReference;
      //if the loop level is zero then get the member size. null, etc shall be interpreted as zero length for the member.
     int loopLevel = this.getIterandParameterInfo(iterandInputs[i].iterandParameterIndex).getLoopLevel();
     //
     loopLevel = Math.max(loopLevel-1,0);
     ((List)levels.get(loopLevel)).add(mp);
     //get the member type
     ListParameterType pt = (ListParameterType)mp.getParameterType();
     ListParameterType.Value rv = (ListParameterType.Value)mp.getParameterValue();
     int rc = 0;
     if (rv != null){
       rc = rv.getValue().size();
     }
     //determine if the value of it must be reset.
     if (memberCount[loopLevel]<0 || memberCount[loopLevel] > rc){
       memberCount[loopLevel] = rc;
     }
   }
   //calculate as loops are nested
   int[] index  = new int[memberCount.length];
   int realCount = realizationCount;
   // Mixed-radix split of the realization number, with the last level varying fastest. With member
   // counts {2,3}, realization 4 gives index[1] = 4 % 3 = 1, then 4 / 3 = 1, so index[0] = 1 % 2 =
   // 1. A level whose count is zero or less always uses index 0 and consumes nothing.
   for (int i = memberCount.length-1 ; i >=0; i--){
     if (memberCount[i] >0){
       index[i] = realCount%memberCount[i];
       realCount = realCount/memberCount[i];
     }
     else {
       index[i] =0;
     }
   }

   ParameterValue[] ret = new ParameterValue[iterandInputs.length];
   //just need to loop again according to each iterand and pull off the member.
   for (int i = 0; i < iterandInputs.length; i++){
     ModuleParameterReference mp = iterandInputs[i].parameterReference;
      //if the loop level is zero then get the member size. null, etc shall be interpreted as zero length for the member.
     int loopLevel = this.getIterandParameterInfo(iterandInputs[i].iterandParameterIndex).getLoopLevel();
     //
     loopLevel = Math.max(loopLevel-1,0);
     //get the member type
     ListParameterType pt = (ListParameterType)mp.getParameterType();
     ListParameterType.Value rv = (ListParameterType.Value)mp.getParameterValue();
     // A null list, or one shorter than the index (for example an empty list on a level counted as
     // zero), yields a null member rather than an exception.
     if (rv != null && index[loopLevel] < rv.getValue().size()){
       ret[i] = (ParameterValue)rv.getValue().get(index[loopLevel]);
     }
     else { //just set it null if not found.
       ret[i]=null;
     }
   }
   return ret;
 }

  protected int getTotalRealizationCount(){
    return this.totalRealizationCount;
  }

  /** Called to allow the module to do post-processing. The modules output of run is retreived and then set into the call to function rawOutputs
      The rawOutputs simply contains the Object and its index that was returned from the run method
      iteratorInutputs and iteratorOutputs contains the parameter list of all the parameters that were passed in and requested as output by the module.
  */
   protected void postProcess(int[] inputIndices, int[] outputIndices,
                              IteratorParameter[] iteratorInputs, IteratorParameter[] iteratorOutputs,
                              ParameterValue[] rawOutputs, Realization r) throws Exception {
     //stash the output into the precomputed list.
     int realizationIndex = ((Integer)r.additionalInfo).intValue();
     //not really much to for the list iterator except set the output parameter values.
     for (int i = 0; i < resultSeries.length; i++) {
       ParameterValue resultObject = rawOutputs[i];
       resultSeries[i].setValue(realizationIndex, resultObject);
     }
   }

    /** Called when all realizations have been processed. Postprocessing completed now. */
    protected ParameterValue[] finish(int[] inputIndices, int[] outputIndices, IteratorParameter[] iteratorInputs, IteratorParameter[] iteratorOutputs)
        throws Exception {
      if (getContinueOnMissingInput()){
        int tot = 0;
        for (int i = 0; i < resultSeries.length; i++) {
          if (resultSeries[i] != null && (resultSeries[i] instanceof ListParameterType.Value)) {
            // Dropping the null slots left by realizations that produced no output shifts the
            // later entries. After this, a list position no longer equals the realization index.
            // When continuing on missing input is off, the nulls stay in place.
            resultSeries[i].removeInvalids(null);  //remove all the the null entries that have been created.
            tot = tot + resultSeries[i].getValue().size();
          }
        }
        // This only fails when there are outputs and every output list came out empty. With no
        // outputs, an empty array is returned.
        if (resultSeries.length>0 && tot ==0){
          DefaultUserInteractor.get().notify("Error","No successful iterations completed, output lists are empty.",UserInteractor.ERROR);
          throw new Exception("No successful iterations completed, output lists are empty.");
        }
      }
      return resultSeries;
    }

  /**
   * @return List of menu items that provide one line descriptions of the additional actions
   * possible for this object's gui using this module (e.g., Edit Iterator Parameters).
   */
  public List getAdditionalMenuItems(IteratorExecution execution) {
    // Edit Iterator Parameters menu item
    List additionalMenuItems = new ArrayList(2);
    JMenuItem mi = new JMenuItem("Edit Synchronized Input Lists");
    mi.setAction(new AbstractAction("Edit Synchronized Lists",PPanel.editParameterDescriptionIcon){
      @Override
      public void actionPerformed(ActionEvent e){
        // Neither menu action does anything while no iterand is set.
        if (getIterand()!=null){
          SynchronizedListIterator.this.editIteratorParameters(execution);
        }
      }
    });
    mi.setIcon(null);
    additionalMenuItems.add(mi);
    // Display Iterations... menu item
    mi = new JMenuItem("Display Iterating Sets");
    mi.setAction(new AbstractAction("Display Iterating Sets"){
      @Override
      public void actionPerformed(ActionEvent e){
        if (getIterand()!=null){
          SynchronizedListIterator.this.displayIterationSets();
        }
      }
    });
    mi.setIcon(null);
    additionalMenuItems.add(mi);
    return additionalMenuItems;
  }
    /**
   * Displays the dialog for editing the list iterator parameters.
   */
  protected void editIteratorParameters(IteratorExecution execution) {
    (new SynchronizedListsDialog(this,execution)).dispose();
    // Marks the visual state as needing a refresh after the parameters may have been edited.
    VisualStateUpdater.noteUpdateRequired();
  }

  protected void displayIterations(){
      // Debug output only. Each iteration's member values are evaluated by name and printed to
      // standard output.
      final int totIteration = countTotalIterations(this.iteratorInputs);
      ParameterSet set = new ParameterSet("Iteration");
      set.setBaseParameterSpecifier(this.execution.getScenario(false));
      List mpr = new ArrayList();
      //add set of parameter values for this execution.
      List al = execution.getParameterReferences();
      for (Iterator it = al.iterator(); it.hasNext();){
        ParameterReference pr = (ParameterReference)it.next();
        ParameterType pt = pr.getParameterType();
        if (!(pt instanceof ListParameterType)){
          // Non-list execution parameters are added to the set as references with no value.
          ParameterReference p = new ParameterReference(pt,null);
          mpr.add(p);
        }
      }
      set.addParameterReferences(mpr);
      //the iterator input to the iterator is treated as value set again.
      //these in turn are slotted back into the values.
      List mprIter = new ArrayList();
      for (int i = 0; i < iteratorInputs.length; i++ ){
        ListParameterType lpt = (ListParameterType)iteratorInputs[i].parameterReference.getParameterType();
        ParameterType listIter= lpt.getMemberType();
        ParameterReference p = new ParameterReference(listIter,null);
        mprIter.add(p);
      }
      set.addParameterReferences(mprIter);
      //for each of the iterations
      for (int iteration = 0 ; iteration < totIteration; iteration++){
        System.out.print(iteration);
        //set the iteration value
        //get the iteration values
        ParameterValue[] inputs = getIterandInputs(iteration,iteratorInputs);
        for (int i = 0; i < inputs.length; i++){
          ParameterReference p = (ParameterReference)mprIter.get(i);
          try {
            p.setParameterValue(inputs[i],true);
          }
          catch (Exception e){
            //this should not happen.
          }
        }
        //for each parameter in the set get the value
        for (int i =0; i < inputs.length;i++){
          ParameterType pt = ((ParameterReference)mprIter.get(i)).getParameterType();
          try {
            String vs = ParameterEvaluator.evaluateParameter(pt.getName(),set).toString();
            System.out.print(" [" +vs+  "]  ");
          }
          catch (Exception e){
          }
        }
        System.out.println();
        // Cleared after each iteration so the next one is evaluated from the newly set member
        // values.
        set.clearParameterEvaluator();
      }
  }

  /**
   * Displays a dialog with a table of the input values used by each iteration.
   */
  final void displayIterationSets() {
    final int totIteration = countTotalIterations(this.iteratorInputs);
    // This covers the same cases as countTotalIterations returning -1: no loop names, or every
    // input list empty or null.
    if (totIteration <=0){
      DefaultUserInteractor.get().notify("User Message","No Synchronized Lists parameters found for Iterator.",UserInteractor.ERROR);
      return;
    }
    final MDialog dialog = new MDialog(new JFrame(), "Iteration Value Sets", true);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    //set the dialog bounds.
    int width = (int)(dim.getWidth()/1.5);
    int height = (int)(dim.getHeight()/1.5);
    dialog.setBounds(
        (int)((dim.getWidth() - width)/2), (int)((dim.getHeight() - height)/2),
        width, height);
    dialog.setResizable(true);

    final Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());

    // Hide the dialog when it is closed.
    dialog.addWindowListener(new WindowAdapter(){
                            public void windowClosing(WindowEvent e) {
                              // Closing the window only hides it. That ends the modal
                              // setVisible(true) call below, after which the dialog is disposed.
                              e.getWindow().setVisible(false);
                            }
                          });
    TableModel tm = new AbstractTableModel(){
        public int getColumnCount(){
           // one more than the parameter names for iterating the iteration count
          return iteratorInputs.length+1;
        }
        public int getRowCount(){
          return totIteration;
        }
        public Object getValueAt(int rowIndex, int columnIndex){
          if (columnIndex == 0){
            return new Integer(rowIndex+1);
          }
          else if (columnIndex < this.getColumnCount() && rowIndex < this.getRowCount()){
            // Every cell rebuilds the whole input row for its iteration and then picks one column.
            // Column 0 is taken up by the 1-based iteration number, hence columnIndex-1.
            return getIterandInputs(rowIndex,iteratorInputs)[columnIndex-1];
          }
          else return null;
        }
        public String getColumnName(int columnIndex){
          if (columnIndex == 0){
            return "Iteration";
          }
          else {
            String name=((ListParameterType)iteratorInputs[columnIndex-1].parameterReference.getParameterType()).getName();
            // Strips the "input list of " prefix that determineInputParameters puts into the list
            // type, leaving the member type name.
            if (name.startsWith("input list of ")){
              name = name.substring("input list of ".length());
            }
            return name;
          }
        }
        public Class getColumnClass(int columnIndex){
          if (columnIndex==0){
            // Column classes are loaded once and cached in static fields. Column 0 is Integer, so
            // the ParameterValue renderer below is only used for columns 1 and up.
            return integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass;
          }
          else {
            return parameterValueClass==null?(parameterValueClass=loadClass("gov.zenleza.mims.cse.parameter.ParameterValue")):parameterValueClass;
          }
        }
        public boolean isCellEditable(int rowIndex, int columnIndex){
          return false;
        }
        public void setValueAt(Object value, int rowIndex, int columnIndex){
        }
    };

    final PrintableTable table = new PrintableTable(tm);
    table.setBackground(MIMSProperties.getNonHighLightColor());
    table.setSelectionBackground(MIMSProperties.getHighLightColor());
    table.setSelectionForeground(Color.black);
    table.setGridColor(Color.black);
    if (tm.getColumnCount()>0){
      table.getColumnModel().getColumn(0).setPreferredWidth(50);
      if (tm.getColumnCount()>1){
        for (int i = 1; i <tm.getColumnCount();i++){
          table.getColumnModel().getColumn(i).setPreferredWidth(150);
        }
      }
    }
    //set the cell render.
    table.setDefaultRenderer(parameterValueClass==null?(parameterValueClass=loadClass("gov.zenleza.mims.cse.parameter.ParameterValue")):parameterValueClass,new TableCellRenderer(){
      public Component getTableCellRendererComponent(JTable table1,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean isFocus,
                                                     int row,
                                                     int col){
        // col is at least 1 here, because column 0 has the Integer class and does not use this
        // renderer. The member type of the matching input list draws the value.
        ListParameterType lpt = (ListParameterType)iteratorInputs[col-1].parameterReference.getParameterType();
        Component component =lpt.getMemberType().
            getValueTableCellRendererComponent(table1,(ParameterValue)value,isSelected,isFocus,row,col);
        return component;
      }
    });
    //put the close and print buttons in a toolbar on the north side.
    JToolBar box = new JToolBar(JToolBar.HORIZONTAL);
    box.setFloatable(false);
    //add the close button action and symbol
    JButton ok = new JButton("Close");
    AbstractAction okAction = new AbstractAction("Close") {
        public void actionPerformed(ActionEvent e){
          dialog.setVisible(false);
        }
      };
    ok.setAction(okAction);
    ok.setToolTipText("Close Viewer");
    box.add(ok);
    //add the print button:
    JButton print = new JButton("Print");
    AbstractAction printAction = new AbstractAction("Print") {
        public void actionPerformed(ActionEvent e){
          RepaintManager cu = RepaintManager.currentManager(table);
          // Double buffering on the table's repaint manager is switched off before the print
          // dialog is shown.
          cu.setDoubleBufferingEnabled(false);
          //display a print dialog to select the printer.
          PrinterJob pj = PrinterJob.getPrinterJob();
          pj.setPrintable(table);
          boolean ok1 = pj.printDialog();
          if (ok1){
            try {
              pj.print();
            }
            catch(Exception ex){
                 // Print failures are reported in a message box on this dialog and also printed as
                 // a stack trace.
                 JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Printer Exception",JOptionPane.ERROR_MESSAGE);
                 ex.printStackTrace();
            }
          }
        }
      };
    print.setAction(printAction);
    print.setToolTipText("Print table");
    box.add(print);
    contentPane.add(box, BorderLayout.NORTH);
     // Auto-resize is turned off so that the preferred column widths (50 for the iteration number,
     // 150 for the others) are kept and the scroll pane scrolls horizontally.
     table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    //put the table in the center of the content pane.
    JScrollPane scr = new JScrollPane(table);
    contentPane.add(scr, BorderLayout.CENTER);
    dialog.pack();
    // The dialog is modal, so this call blocks until Close or the window close hides it.
    dialog.setVisible(true);
    dialog.dispose();
  }
  static Class integerClass;
  static Class parameterValueClass;
  /**
   * Loads the named class, rethrowing a missing class as NoClassDefFoundError.
   */
  static Class loadClass(String className)  {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex){
      // A missing class is turned into an Error, so callers such as getColumnClass do not have to
      // handle a checked exception.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
