package gov.zenleza.mims.predefined.temporalIterator;

import anl.dias.simulation.SimEvent;
import anl.dias.simulation.SimulationManager;
import anl.dias.simulation.SimulationUtilities;

import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.MIMSContextBuilder;
import gov.zenleza.mims.genericiterator.IsIterator;
import gov.zenleza.mims.genericiterator.IteratorExecution;
import gov.zenleza.mims.mobject.IterationController;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.SpecialAppearanceObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * <pre>
 * Acts as a special <code>IsIterator</code> which implements and controls
 * a time stepping process.
 * It calls the <code>Execute</code> method of its <code>Execution</code> at the
 * times specified by the controller parameters.
 *
 * The Temporal Iterator should not be deleted or have its processes or
 * parameters removed.
 *
 * This <code>IsIterator</code> does not allow and iterator children--
 * it only calls its own <code>Execution</code> process. It does allow MObject
 * children including other Iterators.
 * </pre>
 */
public class TemporalController extends IterationController implements IsIterator, TemporalIterator, SpecialAppearanceObject {

  public static final String READABLE_CLASS_NAME = "Temporal Iterator Object";
  public static final String READABLE_CLASS_NAME_PLURAL = "Temporal Iterator Objects";

  /**
   * Creates a new <code>TemporalController</code> 
   *
   * @param name a <code>String</code> value
   * @exception Exception if an error occurs
   */
  public TemporalController(String name) throws Exception {
    super(name);
    setType("Temporal Iterator");

    // add parameters for all time controls
    ArrayList ar = new ArrayList();

    // These four parameter names are the keys every getter, setTimeParameters and the test modules
    // use in ParameterReference.find, so renaming one silently breaks those lookups.
    MObjectParameter startTime = new MObjectParameter(
	new DateType("Start Time"), null);
    startTime.getParameterType().setDescription("The starting time.");
    ar.add(startTime);

    MObjectParameter duration = new MObjectParameter(
	new DurationType("Total Duration"), null);
    duration.getParameterType().setDescription(
        "The total length of time to be covered.");
    ar.add(duration);

    MObjectParameter step = new MObjectParameter(
	new DurationType("Time Step Duration"), null);
    step.getParameterType().setDescription(
        "The length of time of one time step.");
    ar.add(step);

    MObjectParameter currentTime = new MObjectParameter(
	new DateType("Current Time"), null);
    currentTime.getParameterType().setDescription(
        "The current iterator time.");
    ar.add(currentTime);

    // The controller's parameters must be added before the wiring loop below, which reads them
    // back through getParameterReferences to find matches.
    addParameterReferences(ar);

    Stepper execution  = new Stepper("time stepper processor");

    // create controller process and local parameter values
    gov.zenleza.mims.mobject.Process p = new gov.zenleza.mims.mobject.Process("Step", this);
    p.setDescription("stepper process for iterator");
    p.setExecution(execution.getExecution());
    // timeStepper looks this process up by the name "Step", so the two names must stay equal.
    addProcess(p);

    // connect controller and process parameters
    List outerParameters = getParameterReferences();
    Execution e = p.getExecution();
    for (Iterator pr_iter = e.getParameterReferences().iterator(); 
	 pr_iter.hasNext();) {
      ParameterReference pr = (ParameterReference)pr_iter.next();
      if (pr instanceof ModuleParameterReferenceToMObject) {
        ModuleParameterReferenceToMObject mpr =
	  (ModuleParameterReferenceToMObject)pr;
        // Process and controller parameters are paired only by parameter type name; a process
        // parameter with no same-named controller parameter stays unconnected.
        ParameterReference match = 
          ParameterReference.find(pr.getParameterType().getName(),
            null, outerParameters);
        if (match != null) {
          // A reference that is both input and output is wired in both directions.
          if (mpr.isInput()) {       // input to process
            mpr.setReference(e, this, match, 2);
          }
          if (mpr.isOutput()) {
            match.setReference(this, e, pr, 2);
          }
        }
      }
    }
  }

  public String getLibraryCategory() {
    return getReadableClassName(false);
  }

  /**
   * Returns the same text as READABLE_CLASS_NAME and READABLE_CLASS_NAME_PLURAL; keep the two in
   * step.
   */
  public String getReadableClassName(boolean plural) {
    return plural ? "Temporal Iterator Objects" : "Temporal Iterator Object";
  }

  /////////////////// TemporalIterator Interface methods support ///////////////
  public void setTimeParameters(Date start, long stepSize, long totalDuration) {
    // All three values are set as local values, the durations in milliseconds. If a lookup or a
    // set throws, the user is notified and the parameters after it are left unchanged.
    try {
      ParameterReference.find("Start Time", null, getParameterReferences()).
	setLocalParameterValue(new DateType.Value(start, "yyyy/MM/dd HH:mm:ss"), false);
      ParameterReference.find("Time Step Duration", null, getParameterReferences()).
	setLocalParameterValue(new DurationType.Value(stepSize, "milliseconds"), false);
      ParameterReference.find("Total Duration", null, getParameterReferences()).
	setLocalParameterValue(new DurationType.Value(totalDuration, "milliseconds"), false);
    } catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException("Cannot set " +
          "Temporal Iterator's Time Parameters", e, UserInteractor.ERROR);
    }
  }

  /**
   * Gets time at the <b>start</b> of the first step.
   */
  public Date getStartDate() {
    // Returns null while Start Time is missing or has no value.
    ParameterReference param_ref = ParameterReference.find("Start Time",
	null, getParameterReferences());
    if (param_ref != null && param_ref.getParameterValue() != null) {
      return ((DateType.Value)param_ref.getParameterValue()).getDate();
    } else
    return null;
  }
  
 
  /**
   * Gets timezone.
   * @returns TimeZone object otherwise the default time zone.
   */
  public TimeZone getTimeZone() {
   // The time zone is carried by the Start Time value; with no start value the JVM default zone is
   // returned.
   ParameterReference param_ref = ParameterReference.find("Start Time",
	null, getParameterReferences());
    if (param_ref != null && param_ref.getParameterValue() != null) {
      return ((DateType.Value)param_ref.getParameterValue()).getTimeZone();
    } else
    return TimeZone.getDefault();
  }
 

  public Date getEndDate() {
    // The end is the start of the last step: start + (steps - 1) * step. With a 9 h total and 1 h
    // steps there are 10 steps, so the end is start + 9 h.
    Date start = getStartDate();
    int step_count = getNumberOfSteps(); 
    long duration = getStepDuration(); 
    // A missing start, total or step gives a negative step count or duration here, and then no end
    // date.
    if (start != null && step_count >= 0 && duration >= 0) {
      GregorianCalendar end = new GregorianCalendar();
      end.setTime(start);
      // normalize for actual step duration (in case duration > Int.MAX_VALUE
      // some possible discontinuities introduced in the process
      long add = (long)(step_count - 1) * duration / 1000L;
      // Spans too large for an int count of seconds fall back to minutes, then hours, and the
      // remainder of the division is dropped.
      if (add < Integer.MAX_VALUE) {
        end.add(Calendar.SECOND ,(int)add);
      } else if (add / 60 < Integer.MAX_VALUE) {
        end.add(Calendar.MINUTE ,(int)(add / 60));
      } else {
        end.add(Calendar.HOUR ,(int)(add / (60 * 60)));
      }
      return end.getTime();
    } else {
      return null;
    }
  }

  /**
   * Gets the length of time covered by the iterations of this Temporal
   * Controller, in milliseconds. 
   * @return a <code>long</code> value
   */
  public long getTotalDuration() {
      // -1 means the total duration is unset.
      long duration = -1;

      ParameterReference param_ref = ParameterReference.find("Total Duration",
	  null, getParameterReferences());
      if (param_ref != null && param_ref.getParameterValue() != null) {
	  duration = ((DurationType.Value)param_ref.getParameterValue()).getMillis();
      }

      return duration;
  }

  /**
   * Example: 9 h total with 1 h steps gives 9 + 1 = 10 steps, counting both the start and the end.
   * A total that is not a whole multiple of the step drops the partial step. Returns -1 if either
   * duration is unset.
   */
  public int getNumberOfSteps() {
    long duration = getTotalDuration();
    long step_size = getStepDuration();
    if (duration >= 0 && step_size > 0) {
      return ((int) (duration / step_size)) + 1;  // includes steps 0..end,
					          // inclusive
    } else {
      return -1;
    }
  }

  public int getCurrentTimeStep() {
    if (getStartDate() != null && getCurrentTime() != null) {
      // Example: a current time 3 h after the start, with 1 h steps, is step 4. Returns 0 while
      // either date is unset.
      return (int)((getCurrentTime().getTime() - getStartDate().getTime())/
	  getStepDuration()) + 1; // first step is step 1 not 0
    } else {
      return 0;
    }
  }

  /**
   * Gets <i>nominal</i> step size. Note that the actual duration between
   * steps may be slightly different. 
   */
  public long getStepDuration() {
    // -1 means the step is unset or its value could not give milliseconds.
    ParameterReference param_ref = ParameterReference.find("Time Step Duration",
        null, getParameterReferences());
    if (param_ref != null && param_ref.getParameterValue() != null) {
      try {
	return ((DurationType.Value)param_ref.getParameterValue()).getMillis();
      } catch (Exception e) {
	return -1;
      }
    } else {
    return -1;
    }
  }

  /**
   * Null until a value has been set for Current Time.
   */
  public Date getCurrentTime() {
    Date t = null;
    ParameterReference param_ref = ParameterReference.find("Current Time",
        null, getParameterReferences());
    if (param_ref != null && param_ref.getParameterValue() != null) {
      t = ((DateType.Value)param_ref.getParameterValue()).getDate();
    }
    return t;
  }

  /**
   * Keeps the "Step" process and the four named parameters in place, since the lookups by name
   * depend on them.
   */
  public boolean allowsParameterProcessAdditionsDeletions() {
    return false;
  }

  // DIAS Support methods

  public void registerForEvents() {
    // Scheduling happens only in status PARAMETERS_SET: the end date is known, no current time is set yet, and
    // no process is running or has failed.
    if (getExecutionStatus() == Execution.PARAMETERS_SET) {
      for (Iterator p_iter = getProcesses().iterator(); p_iter.hasNext();){
        gov.zenleza.mims.mobject.Process p = (gov.zenleza.mims.mobject.Process)p_iter.next();
        // Every process is marked as being at step 1 before any event is scheduled.
        noteNewStep(p.getExecution(), 1);
      }

      Date start = getStartDate();
      long step_duration = getStepDuration();
      int times = getNumberOfSteps();
      if (start != null && step_duration >= 0 && times >= 0) {
        SimulationManager mgr = SimulationUtilities.getSimulationManager();
        // The event name is shared with scheduleEvent below and matches the handler method
        // timeStepper.
        mgr.registerForEvent(this, "timeStepper");

          // schedule one event per remaining step
          // The loop starts at 1, so it schedules times - 1 events at start + step up to start +
          // (times - 1) * step. With 10 steps that is 9 events, the last at start + 9 h.
          for (int s = 1; s < times; s++) {
            mgr.scheduleEvent("timeStepper",
                new Date(start.getTime() + (long)s * step_duration), 95);
          }
      } else {
        DefaultUserInteractor.get().notify("Temporal Controller Failed",
            "One or more of the date/time parameters were undefined.",
             UserInteractor.WARNING); 
      }
    }
  }

  /**
   * Synchronized so that overlapping events do not interleave the step note and the run of "Step".
   * The step number is taken from Current Time as it stands when the event arrives.
   */
  public synchronized void timeStepper(SimEvent e) {
    MIMSContextBuilder builder =
      (MIMSContextBuilder)SimulationUtilities.getContext().getBuilder();

    noteNewStep(getProcess("Step").getExecution(), getCurrentTimeStep());
    builder.performAspectOfMObject(this, "Step" );
  }

  public java.util.List getAdditionalMenuItems(
      IteratorExecution mimsProcess) {
    return null;
  }

  /**
   * Get the execution status of this controller. This status is based on the
   * top level iterator and the status of the children in the tree.
   */
  public int getExecutionStatus() {
    // The checks run in increasing order and each later match overrides an earlier one: 0 means no
    // end date, 1 means the end date is known, 2 means a current time is set, and 3 means the
    // current time has reached the end.
    int status = 0;
    if (getEndDate() != null) {
      status = 1;
    }
    if (getCurrentTime() != null) {
      status = 2;
    }
    if (getCurrentTime() != null && getEndDate() != null &&
        getCurrentTime().getTime() >= getEndDate().getTime()) {
     status = 3;
    }

    // status of iterators equates to iterator status
    boolean iter_running_flag = false; // are any running?
    boolean iter_failed_flag = false; // have any failed?

    // find iterator children and get status
    for (Iterator p_iter =
	getProcesses().iterator(); p_iter.hasNext();) {
      gov.zenleza.mims.mobject.Process p = (gov.zenleza.mims.mobject.Process)p_iter.next();

      // find status of execution
      Execution execution = p.getExecution();
      if (execution != null) {
	switch (execution.getStatus()) {
	  case 2:
	    iter_running_flag = true;
	    break;
	  case 4:
	    iter_failed_flag = true;
	    break;
	  default:
	    break;
	}
      }
    }
    // A failed process outranks a running one, and both outrank the controller's own time-based
    // status.
    if (iter_failed_flag) {
      return 4;
    } else if (iter_running_flag) {
      return 2;
    } else {
      return status;
    }
  }

  /////////////////// IsIterator Interface methods support ///////////////
  protected transient Component nodeComponent = null;

  public Component getComponent() {
    // Built lazily; the field is transient, so after deserialization it is null and is rebuilt
    // here.
    if (nodeComponent == null) {
      nodeComponent = new NodePanel(this, getName());
    }
    return nodeComponent;
  }

  static final long serialVersionUID = 1L;

  public static class 
    NodePanel extends JPanel 
  {
    protected JProgressBar progressBar;
    protected SimpleDateFormat dateFormat;
    private final TemporalController controller;
 
    /**
     * The starting size is in character units. The width is the largest of 6, the time label
     * length + 1 and the name length + 1; the height is 4. Example: a 20-character label at text
     * size 12 gives 252 by 48.
     */
    public NodePanel(TemporalController iterator, String nodeName) {
      controller = iterator;
      progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
      dateFormat = new SimpleDateFormat(MIMSProperties.getMimsDateFormat() +
	" zzz"); 
      setName(nodeName);

      // need to set layout so size is centered
      setLayout(null);
      // With no layout manager, the bar has no bounds until paintComponent calls setBounds.
      add(progressBar);

      int text_size = MIMSProperties.getDefaultTextSize();
      int min_char_width = 6, 
          min_char_height = 4;
      int create_width = Math.max(min_char_width,
          (iterator.getCurrentTime() != null ? 
	   dateFormat.format(iterator.getCurrentTime()) : 
	       "Simulation Time Undefined").length() + 1);
      if (nodeName != null) {
        create_width = Math.max(nodeName.length() + 1, create_width);
      }
      setSize(create_width * text_size,
          min_char_height * text_size);
      setMinimumSize(
	  new Dimension(create_width * text_size,
	      min_char_height * text_size));
    }
  
    /**
     * Paints a <code>TemporalController</code>
     * @param g a <code>Graphics</code> value
     */
    public void paintComponent(Graphics g) {
      // Sizes are recomputed from font metrics on every paint, and the panel resizes itself so
      // that it always fits the current label.
      Font f = new Font("Dialog", Font.PLAIN, MIMSProperties.getDefaultTextSize()); 
      g.setFont(f);
      FontMetrics fm = g.getFontMetrics(f);
      int one_char_height = fm.getHeight();
      int min_char_height = 4;
      int min_char_width = 6;
      
      // label parts                  
      if ( controller.getTimeZone() != null ) {
         // Applied on each paint so that the label shows the zone of the Start Time value.
         dateFormat.setTimeZone(controller.getTimeZone());
      }
      
      String current_time_string = controller.
	getCurrentTime() != null ? 
          dateFormat.format(controller.getCurrentTime()) :
          "Simulation Time Undefined";
      
      
      int draw_width  = Math.max(min_char_width * one_char_height,
          fm.stringWidth(current_time_string) +
	  one_char_height);
      if (getName() != null) {
        draw_width = Math.max(draw_width,
	   fm.stringWidth(getName()) + one_char_height);
      }
      int draw_height = min_char_height * one_char_height;

      setSize(draw_width, draw_height);

      // draw parts
      if (getName() != null) {
        // Rows in line heights: the name baseline is at 1, the time at 2, and the bar runs from
        // 2.5 to 3.25, all inside the 4-line panel.
        g.drawString(getName(),
          (getWidth() - fm.stringWidth(getName())) / 2,
          (int)(1.0 * one_char_height));
      }

      g.drawString(current_time_string ,
          (getWidth() - fm.stringWidth(current_time_string)) / 2,
          (int)(2.0 * one_char_height));

      // update the progress bar state based on the child execution
      progressBar.setMinimum(0);
      if (controller.getEndDate() != null) {
        // The maximum is the step count and the value is the 1-based current step, so the final
        // step fills the bar.
        progressBar.setMaximum(
            controller.getNumberOfSteps());
        progressBar.setValue(controller.getCurrentTimeStep());
      } else {
        // A placeholder showing an empty bar while the time parameters are incomplete.
        progressBar.setMaximum(10);
        progressBar.setValue(0);
      }

      progressBar.setBounds(one_char_height, // x, y, w, h
          (int) (2.5 * one_char_height),  // size is min that makes sense
          draw_width - 2 * one_char_height,
          ((int) (0.75 * one_char_height)));
    }
  }
}
