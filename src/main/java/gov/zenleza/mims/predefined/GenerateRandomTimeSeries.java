package gov.zenleza.mims.predefined;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesInMemoryType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.distribution.Distribution;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.ArrayList;
import java.util.List;

/**
 * A module that appends a value drawn from a random distribution to a
 * time series at each simulation time.
 */
public class GenerateRandomTimeSeries
    extends BaseDIASModule
{
    static final long serialVersionUID = 1L;

    public static final String outputName = "Random Values";
    public static final String objectType = "Noise";
    public static final String DISTRIBUTION_NAME = "Distribution";


    /**
     * Creates the module with default settings.
     *
     * @param name a <code>String</code>
     * @exception CloneNotSupportedException if an error occurs
     */
    public GenerateRandomTimeSeries(String name)
        throws CloneNotSupportedException
    {
        // Uses an empty description, no parameter references and the "Noise" object type.
        this(name, "", new ArrayList(), objectType, "Generate Time Series", null);
    }

    /**
     * Constructor. Creates the current time and distribution input parameters
     * and the random values output parameter.
     *
     * @param name a <code>String</code>
     * @param description a <code>String</code>
     * @param parameterReferences a <code>List</code> of ParameterReferences
     * @param objectType a <code>String</code> value
     * @param algorithmType a <code>String</code> value
     * @param requiredInterface not used
     * @exception CloneNotSupportedException if an error occurs
     */
    public GenerateRandomTimeSeries(String name, String description,
                        java.util.List parameterReferences, String objectType,
                        String algorithmType, String requiredInterface)
        throws CloneNotSupportedException
    {
        super(name, description, parameterReferences, objectType, algorithmType);

        List params = new ArrayList();

        // The names "Current Time", DISTRIBUTION_NAME and outputName must match the lookups in
        // createModelState.
        ParameterType time = new DateType("Current Time");
        time.setDescription("The simulation time for which a random value should be generated.");
        // The time input refers to an object of type "Temporal Iterator", which supplies the date
        // read in startProcess.
        params.add(new ModuleParameterReferenceToMObject(time, null, true, null, true, false,
                false, "Temporal Iterator", null));


        DistributionType distribution = new DistributionType(DISTRIBUTION_NAME);
        distribution.setDescription("The random distribution for the noise.");
        params.add(new ModuleParameterReference(distribution, null, true, "", true, false, false));

        ParameterType output = new DoubleTimeSeriesInMemoryType(outputName);
        output.setDescription("A time series of uniformly distributed random values in the range 0 to 1.");
        params.add(new ModuleParameterReferenceToMObject(output, null, false, null, false, true,
                false, GenerateRandomTimeSeries.objectType, null));



        addParameterReferences(params);

    }


    /**
     * Creates our {@link ModelState}, holding the time reference, the output
     * time series and the distribution.
     *
     * @param model a <code>Model</code> value
     * @param execution an <code>Execution</code> value
     * @return a <code>GeneralModelState</code> value
     */
    public ModelState createModelState(Model model, Execution execution)
        throws Exception
    {
        // Each parameter is looked up by name. A missing one throws, so no model state is created.
        ParameterReference time = ParameterReference.find("Current Time",
                    null, execution.getParameterReferences());
        if(time == null)
        {
            throw new Exception("Input parameter not found");
        }


        ParameterReference ts = ParameterReference.find(outputName,
                    null, execution.getParameterReferences());
        if(ts == null)
        {
            throw new Exception("Output parameter not found");
        }
        // Each model state starts with a new, empty series, set as the output's local value so
        // appended points show through the output parameter.
        DoubleTimeSeriesInMemoryType.Value timeSeries = new DoubleTimeSeriesInMemoryType.Value();
        ts.setLocalParameterValue(timeSeries, false);

        ParameterReference distribution = ParameterReference.find(DISTRIBUTION_NAME,
                    null, execution.getParameterReferences());
        if(distribution == null)
        {
            throw new Exception("Parameter not found: "+DISTRIBUTION_NAME);
        }

        StateMomento mem = new StateMomento();
        mem.timeRef = time;
        mem.timeSeries = timeSeries;
        // The distribution object is captured once, when the state is created.
        mem.distn = (Distribution)distribution.getParameterValue();

        return new GeneralModelState(model, mem, execution);
    }

    /**
     * Appends the next random value from the distribution to the time series
     * at the current time.
     *
     * @param state a <code>GeneralModelState</code> value
     * @exception Exception if an error occurs
     */
    public synchronized void startProcess(GeneralModelState state)
        throws Exception
    {
        state.getExecution();
        StateMomento memento = (StateMomento)state.getMomento();
        // Adds exactly one point per call, at the date the time reference holds at that moment.
        // Two calls at the same date therefore add two points with that date.
        memento.timeSeries.append(((DateType.Value)memento.timeRef.getParameterValue()).getDate(),
                memento.distn.getNext());
    }

    /**
     * get readable name of class
     *
     * @param plural ignored; the same name is returned either way
     * @return a <code>String</code> value
     */
    public String getReadableClassName(boolean plural)
    {
        return "Generate Random Time Series";
    }

    /**
     * Per-execution data, carried by the GeneralModelState.
     */
    class StateMomento
    {
        ParameterReference timeRef;
        DoubleTimeSeriesInMemoryType.Value timeSeries;
        Distribution distn;
    }
}
