/*
 * The first test checks that a series adapter keeps only the points between its start and end
 * dates. The second test builds a scenario: a temporal controller steps hourly over 48 hours, and
 * a GenerateRandomTimeSeries module with a uniform distribution takes the current time from it and
 * writes a series onto a domain object. Two plot slots of a page plot read that series. The test
 * executes the scenario, waits up to 20 s, and checks the number of points, the JPEG image and the
 * log. The private helpers set a plot into a page slot, add a process, connect an input to a
 * domain object's parameter, and find a parameter by name.
 */
package gov.zenleza.mims.predefined.analysisengine;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesInMemoryType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesInMemoryValue;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.distribution.Uniform;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.DIASAwareMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.predefined.GenerateRandomTimeSeries;
import gov.zenleza.mims.predefined.temporalIterator.TemporalController;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * A plot page drawing through R, into a JPEG file, a time series plot and a scatter plot of the
 * random time series that a module makes at each step of a temporal iterator.
 */
public class MimsPagePlotTest extends TestCase {

  private File dir;

  protected void setUp() throws Exception {
    dir = File.createTempFile("mimsplot", "");
    dir.delete();
    dir.mkdirs();
  }

  protected void tearDown() {
    FileMethods.deleteTree(dir);
  }

  public void testEndDateKeepsTheLastPointInRange() throws Exception {
    DoubleTimeSeriesInMemoryValue series = new DoubleTimeSeriesInMemoryValue("s");
    for (int h = 0; h < 5; h++)
      series.append(new GregorianCalendar(2000, 0, 1, h, 0).getTime(), h);
    DoubleTimeSeriesAdapter adapter = new DoubleTimeSeriesAdapter(series, "s");
    adapter.setStartDate(new GregorianCalendar(2000, 0, 1, 1, 0).getTime());
    adapter.setEndDate(new GregorianCalendar(2000, 0, 1, 3, 0).getTime());
    // The window from hour 1 to hour 3 keeps hours 1, 2 and 3, so there are 3 elements. Element 2
    // is the point at hour 3 with value 3.0, which shows the end date is inclusive.
    assertEquals(3, adapter.getNumElements());
    assertEquals(3.0, adapter.getElement(2), 0);
  }

  public void testTimeSeriesAndScatterPlotOfOneSeriesDrawnToJpeg() throws Exception {
    Scenario scenario = new Scenario("plots");
    scenario.setParameterFromString(Scenario.DEFAULT_DIRECTORY_NAME, dir.getAbsolutePath());
    TemporalController timer = new TemporalController("timer");
    // The step is 3600000 ms, one hour, and the span is 48 of those steps.
    timer.setTimeParameters(new GregorianCalendar(2000, 0, 1).getTime(), 3600000L, 48 * 3600000L);
    scenario.addMObject(timer);

    DIASAwareMObject noise = new DIASAwareMObject("noise");
    List values = new ArrayList();
    // The domain object holds an in-memory series parameter under the module's output name, so the
    // module's output can be referenced onto it.
    values.add(new MObjectParameter(new DoubleTimeSeriesInMemoryType(GenerateRandomTimeSeries.outputName), null));
    noise.addParameterReferences(values);
    scenario.addMObject(noise);
    Execution random = new GenerateRandomTimeSeries("random").getExecution();
    addProcess(noise, "Generate Time Series", random);
    find(random, GenerateRandomTimeSeries.DISTRIBUTION_NAME).setLocalParameterValue(new Uniform("u"), false);
    connect(random, "Current Time", timer, "Current Time");
    // The object's parameter refers to the module's output, so each step's series lands on noise,
    // where the plots read it.
    find(noise, GenerateRandomTimeSeries.outputName).setReference(noise, random,
      find(random, GenerateRandomTimeSeries.outputName), 2);

    PagePlot page = new PagePlot("page");
    page.setParameterFromString("Output Type", "JPEG File");
    scenario.addMObject(page);
    // Slots 0 and 1 are processes the PagePlot already has. The helper plot sets a new execution
    // on the process in the given slot.
    Execution timeSeries = plot(page, 0, new TimeSeriesPlot("series"));
    connect(timeSeries, "S1 Values", noise, GenerateRandomTimeSeries.outputName);
    Execution scatter = plot(page, 1, new ScatterPlot("scatter"));
    connect(scatter, "X Values", noise, GenerateRandomTimeSeries.outputName);
    // X and Y1 read the same series, so the scatter plot draws the series against itself.
    connect(scatter, "Y1 Values", noise, GenerateRandomTimeSeries.outputName);

    scenario.execute(scenario.getExecutions());
    File jpeg = new File(dir, "page.jpg");
    // Waits until the scenario has stopped and page.jpg is non-empty, or until 20 s have passed.
    // The asserts below then report whatever is missing.
    for (long end = System.currentTimeMillis() + 20000; (scenario.isExecuting() || jpeg.length() == 0)
        && System.currentTimeMillis() < end; )
      Thread.sleep(100);

    // 48 hourly steps after the start time give points at hours 0 through 48, which makes 49.
    assertEquals(49, ((DoubleTimeSeriesInMemoryType.Value) find(noise,
      GenerateRandomTimeSeries.outputName).getParameterValue()).size());
    assertNotNull("no image in " + jpeg, ImageIO.read(jpeg));
    String log = FileMethods.readFile(scenario.getExecutionLogFile());
    assertTrue(log, log.indexOf("adding plot from scatter") > 0 && log.indexOf("PagePlot [page] completed") > 0);
  }

  private static Execution plot(PagePlot page, int slot, AbstractPlot module) throws Exception {
    Execution execution = module.getExecution();
    ((Process) page.getProcesses().get(slot)).setExecution(execution);
    // Every plot gets the title "noise".
    find(execution, AbstractPlot.plotTitleParameter).setLocalParameterValue(new StringType.Value("noise"), false);
    return execution;
  }

  private static void addProcess(MObject mObject, String name, Execution execution) {
    Process process = new Process(name, mObject);
    process.setExecution(execution);
    mObject.addProcess(process);
  }

  private static void connect(Execution execution, String input, MObject mObject, String name) {
    // The execution's input refers to the named parameter of mObject, using the same final
    // argument 2 as the other references in these tests.
    find(execution, input).setReference(execution, mObject, find(mObject, name), 2);
  }

  /**
   * The specifier is either an Execution or an MObject; any other object fails the MObject cast.
   */
  private static ParameterReference find(Object specifier, String name) {
    List refs = (specifier instanceof Execution) ? ((Execution) specifier).getParameterReferences()
      : ((MObject) specifier).getParameterReferences();
    return ParameterReference.find(name, null, refs);
  }
}
