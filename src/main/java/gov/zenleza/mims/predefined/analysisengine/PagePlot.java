package gov.zenleza.mims.predefined.analysisengine;

import anl.dias.simulation.SimEvent;
import anl.dias.simulation.SimulationUtilities;

import gov.zenleza.mims.analysisengine.rcommunicator.RCommandGenerator;
import gov.zenleza.mims.analysisengine.rcommunicator.RCommunicator;
import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.Layout;
import gov.zenleza.mims.analysisengine.tree.OutlineType;
import gov.zenleza.mims.analysisengine.tree.Page;
import gov.zenleza.mims.analysisengine.tree.PageType;
import gov.zenleza.mims.analysisengine.tree.Text;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.mobject.DIASFrameworkObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.util.FileMethods;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This a composite object for display of a set of different plots on a page.
 */
public class PagePlot extends DIASFrameworkObject
{
  static final long serialVersionUID = 1L;

  /**
   * The readable class name
   */
  public static final String READABLE_CLASS_NAME = "Plot Page Object";
  /**
   * The plural readable class name.
   */
  public static final String READABLE_CLASS_NAME_PLURAL = "Plot Page Objects";

  /**
   * The Mobject type;
   */
  final static String TYPE = "Analysis Engine";

  final static String COMPOSITE_PROCESS_NAME = "Plot Page";
  final static String pageTitleParameter = "Page Title";
  final static String outputTypeParameter = "Output Type";
  final static String outputFileParameter = "Output File";
  final static String numberOfColumnsParameter = "Number of Columns";

  /**
   * The status variable that is independent of the children.
   */
  protected transient int plotStatus;

  /**
   * The process name.
   */
  public static final String PROCESS_NAME = "Plot";

  /**
   * PagePlot - sole constructor, the constructed class listens for
   * SimulationCompleted finished events
   *
   */
  public PagePlot( String name)
  {
    super( name);
    this.setType(PagePlot.TYPE);

    ArrayList params = new ArrayList();
    // add extra parameters
    MObjectParameter pageTitleParam = new MObjectParameter(new StringType(this.pageTitleParameter), null);
    pageTitleParam.getParameterType().setDescription("The page title.");
    params.add(pageTitleParam);

    MObjectParameter outputTypeParam = new MObjectParameter(new StringChoiceType(this.outputTypeParameter), null);
    outputTypeParam.getParameterType().setDescription("The type out plot output.");
    ((StringChoiceType)outputTypeParam.getParameterType()).setAvailableChoices(new String[]{"SCREEN", "PDF File", "JPEG File"});
    params.add(outputTypeParam);

    MObjectParameter outputFileParam = new MObjectParameter(new FileNameType(this.outputFileParameter), null);
    outputFileParam.getParameterType().setDescription("The name of the output plot file.");
    params.add(outputFileParam);

    MObjectParameter ncolParam = new MObjectParameter(new IntegerType(this.numberOfColumnsParameter), null);
    ncolParam.getParameterType().setDescription("The number of columns on page.");
    params.add(ncolParam);

    this.addParameterReferences(params);
    // Add process.
    for(int i=1; i<=12; ++i){
      String processName = PagePlot.PROCESS_NAME +
                           " " +
                           ("00" + Integer.toString(i)).substring(Integer.toString(i).length());
      Process process = new Process( processName, this);
      process.setDescription( "plotting process");
      this.addProcess( process);
    }
  }

  public String getPageTitle(){
    String title = "";
    try{
      title = (String) ParameterEvaluator.evaluateParameter(this.pageTitleParameter, this);
    }catch(Exception ex){
    }
    return title;
  }

  public String getOutputType(){
    ParameterReference pref = ParameterReference.find(this.outputTypeParameter, null, this.getParameterReferences());
    // Drops the suffix of the "JPEG File" and "PDF File" choices; an unset or unreadable value
    // yields "SCREEN".
    if(pref!=null && pref.getParameterValue()!=null){
      try{
        String s = ((StringChoiceType.Value)pref.getParameterValue()).getValue();
        if(s.startsWith("JPEG")) s = "JPEG";
        if(s.startsWith("PDF")) s = "PDF";
        return s;
      }catch(Exception ex){
      }
    }
    return "SCREEN";
  }

  public String getOutputFile(){
    String name = null;
    try{
      name = (String) ParameterEvaluator.evaluateParameter(this.outputFileParameter, this);
    }catch(Exception ex){
    }

    // With no file set, the name is built from the object name plus .jpg for SCREEN or JPEG, or
    // .pdf for PDF, inside the scenario's default directory.
    if(name==null || name.length()==0){
      String fileName = FileMethods.toFileName(this.getName());
      if(this.getOutputType().equals("SCREEN")) fileName = fileName + ".jpg";
      if(this.getOutputType().equals("JPEG")) fileName = fileName + ".jpg";
      if(this.getOutputType().equals("PDF")) fileName = fileName + ".pdf";
      File dir = this.getScenario(false).getDefaultDirectory();
      name = dir.getAbsolutePath() + File.separator + fileName;
    }
    // Separators are converted to '/' before the path is handed on.
    return FileMethods.setFileSeparators(name, '/');
  }

  public int getNumberOfColumns()
  {
    ParameterReference pref = ParameterReference.find(this.numberOfColumnsParameter, null, this.getParameterReferences());
    // Falls back to one column when the parameter is unset or not an integer value.
    if(pref!=null && pref.getParameterValue()!=null){
      try{
        return ((IntegerType.Value)pref.getParameterValue()).getValue();
      }catch(Exception ex){
      }
    }
    return 1;
  }

  /**
   * The category string is used to place this on
   * menu's in an organized fashion.
   *
   * @return the path to be used in menu systems for this module
   */
  public String getLibraryCategory(){
    return this.getReadableClassName( false);
  }

  /**
   * This returns the name of the Class (or equivalently used names) used
   * to describe the class of this object to the user.
   *
   * @param plural if it is true the plural version
   * of the Readable Name should be returned.  If it is false
   *        the singular version should be returned.
   * @return the readable name of the classification of this object.
   */
  public String getReadableClassName( boolean plural){
    return( plural ? PagePlot.READABLE_CLASS_NAME_PLURAL :
      PagePlot.READABLE_CLASS_NAME);
  }

  /**
   * register for events
   */
  public void registerForEvents()
  {
    // Reset first so the overridden getExecutionStatus reports the children's status rather than
    // an earlier plot status.
    this.plotStatus = 0;
    // The object listens for simulationCompleted only when that status is 1.
    if( this.getExecutionStatus() == Execution.PARAMETERS_SET ){
      this.plotStatus = 1;
      SimulationUtilities.getSimulationManager().registerForEvent( this, "simulationCompleted");
    }
  }

  /**
   * To have this plot presented to the user
   *
   * @param simEvent SimEvent
   */
  public void simulationCompleted( SimEvent simEvent)
  {
    AnalysisOptions options = new AnalysisOptions();
    DataSets datasets = new DataSets();
    Page page = new Page();

    try{
      this.scenario.getContextBuilder().getExecutor()
                   .writeToLog("Starting PagePlot ["+this.getName()+"]");
    }catch(Exception ex){
    }

    // Status 2 makes getExecutionStatus report plotting once the children reach COMPLETED; observers get
    // the same code at each status change.
    this.plotStatus = 2;
    this.notifyObservers( Execution.STATUS_CHANGED);
    VisualStateUpdater.noteUpdateRequired();

    // np counts every process whose execution has status COMPLETED, whatever its module, and is used only
    // to size the grid.
    int np = 0;
    Iterator itProcess = this.getProcesses().iterator();
    while(itProcess.hasNext()){
      Process process = (Process) itProcess.next();
      Execution execution = process.getExecution();
      if((execution!=null)){
        np += execution.getStatus()==Execution.COMPLETED ? 1 : 0;
      }
    }
    // With nothing to plot, the status becomes 4 and no R commands are issued.
    if(np==0){
      this.plotStatus = 4;
      this.notifyObservers( Execution.STATUS_CHANGED);
      try{
        this.scenario.getContextBuilder().getExecutor()
                     .writeToLog("PagePlot ["+this.getName()+"] contains no plots");
      }catch(Exception ex){
      }
      return;
    }
    // prepare a matrix with the correct number of elements
    int nc = this.getNumberOfColumns();
    // Rows are np/nc rounded up, plus one title row. For example, np 5 and nc 2 give 2.5+0.999,
    // truncated to 3, plus 1 for 4 rows.
    int nr = (int) ((double)np/(double)nc+0.999) + 1;
    int matrix[][] = new int[nr][nc];
    int widths[] = new int[nc];
    int heights[] = new int[nr];
    // Row 0 is all 1 so the title spans every column; the other cells are numbered from 2 in row
    // order, one per plot slot.
    int k=2;
    for(int j=0; j<nr; ++j){
      // The title row is one fifth the height of a plot row. With nc 2 and nr 4, heights are
      // 2,10,10,10 and every width is 20.
      heights[j] = (j>0) ? nc * 5 : nc;
      for(int i=0; i<nc; ++i){
        if(j==0){
          matrix[j][i] = 1;
        }else{
          matrix[j][i] = k++;
        }
        widths[i] = nr * 5;
      }
    }
    Layout layout = new Layout();
    layout.setMatrix(matrix);

    layout.setRelativeWidths(widths);
    layout.setRelativeHeights(heights);
    Text layoutTitle = new Text();
    layoutTitle.setTextString(this.getPageTitle());
    layoutTitle.setColor(Color.black);
    layoutTitle.setTextExpansion( 1.2);
    layoutTitle.setTextDegreesRotation(0.0);
    layoutTitle.setTypeface("sans serif");
    layoutTitle.setStyle("italic");
    layout.setLayoutTitle(layoutTitle);

    PageType pageType = new PageType();
    pageType.setForm(this.getOutputType());
    pageType.setFilename(this.getOutputFile());
    pageType.setDeleteTemporaryFileOnExit(false);
    pageType.setLayout(layout);
    options.addOption("PAGE_TYPE", pageType);
    OutlineType outlineType = new OutlineType();
    outlineType.setLineStyle(1,"SOLID");
    outlineType.setLineWidth(1,2.0);
    outlineType.setColor(1,Color.black);
    outlineType.setDraw(1,true);
    options.addOption("OUTLINE_TYPE", outlineType);

    itProcess = this.getProcesses().iterator();
    while(itProcess.hasNext()){
      Process process = (Process) itProcess.next();
      Execution execution = process.getExecution();
      // Only AbstractPlot modules contribute, and readiness is rechecked before their status is
      // read.
      if((execution!=null) && (execution.getModule() instanceof AbstractPlot)){
        execution.checkIfReady();
        if(execution.getStatus()==Execution.COMPLETED){
          try{
            this.scenario.getContextBuilder().getExecutor()
                         .writeToLog("   --> adding plot from "+execution.getName());
          }catch(Exception ex){
          }
          // Each plot adds its data sets to the shared datasets and returns its own options node,
          // which goes onto the page in process order.
          AnalysisOptions anode = ((AbstractPlot)execution.getModule())
                                     .updateDatasetsAndCreatePlotNodes(execution, datasets);
          page.add(anode);

        }
      }
    }
    // options carries the page-wide PAGE_TYPE and OUTLINE_TYPE settings and is attached only after
    // every plot is on the page.
    datasets.add(options);
    options.add(page);

    // The R log goes to PagePlot.log relative to the working directory.
    File rLogFile = new File("PagePlot.log");
    RCommandGenerator rcg = new RCommandGenerator();
    page.accept(rcg);
    ArrayList commands = rcg.getCommands();

    RCommunicator r = null;
    try{
      r = RCommunicator.getInstance();
      String osname = System.getProperty("os.name");
      String rcommand = "R";
      // Windows runs RTerm.exe and other systems run R, both looked up by name alone.
      if(osname.startsWith("Windows")){
        rcommand = "RTerm.exe";
      }
      r.setPathToR(rcommand);
      r.setLog(rLogFile);
      r.issueCommands(commands, 2000);
    }catch(Exception ex){
      ex.printStackTrace();
    }

    // On Windows the plot windows are closed and the shared R instance terminated after each page;
    // elsewhere neither call is made.
    if(System.getProperty("os.name").startsWith("Windows")){
      RCommunicator.getInstance().closePlotWindows(2000);
      RCommunicator.getInstance().terminate();
    }

    this.plotStatus = 3;
    this.notifyObservers( Execution.STATUS_CHANGED);

    try{
      this.scenario.getContextBuilder().getExecutor()
                   .writeToLog("PagePlot ["+this.getName()+"] completed");
    }catch(Exception ex){
    }

  }

  /**
   * This determines the visual status of the object. Once the contained
   * processes have completed, the plot status is reported instead when
   * plotting has started.
   *
   * @return the status for the object
   */
  public int getExecutionStatus(){
    int status = super.getExecutionStatus();
    // The plot status replaces the children's status only once they reach COMPLETED and plotting has
    // begun, meaning a plot status of 2 or more.
    if(status==Execution.COMPLETED && this.plotStatus>1){
      status = this.plotStatus;
    }
    return status;
  }

  /**
   * The user is allowed to change the modules of this object.
   *
   * @return boolean
   */
  public boolean userCanChangeModules()
  {
    return true;
  }


}
