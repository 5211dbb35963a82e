package gov.zenleza.mims.predefined;

import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A module that copies each of its input values to the matching output.
 */
public class PassThrough
    extends BaseDIASModule
{
    static final long serialVersionUID = 1L;
    /**
     * The number of input/output pairs. A value of 3 gives six parameters.
     */
    private static final int REPETITION_COUNT = 3;

    /**
     * Creates the module with default settings.
     *
     * @param name a <code>String</code>
     * @exception CloneNotSupportedException if an error occurs
     */
    public PassThrough(String name)
        throws CloneNotSupportedException
    {
        this(name, "A module that passes through its two input values. This is huseful for "
                +"testing iterators.", new ArrayList(), "Test", "Pass Through", null);
    }

    /**
     * Constructor.<p>
     *
     * @param name a <code>String</code>
     * @param description a <code>String</code>
     * @param parameterReferences a <code>List</code> of ParameterReferences
     * @param mObjectType a <code>String</code> value
     * @param processName a <code>String</code> value
     * @param requiredInterface a <code>String</code> value
     * @exception CloneNotSupportedException if an error occurs
     */
    public PassThrough(String name, String description,
                        java.util.List parameterReferences, String mObjectType,
                        String processName, String requiredInterface)
        throws CloneNotSupportedException
    {
        super(name, description, parameterReferences, mObjectType, processName);

        List params = new ArrayList();


        StringRenderable param;
        // Parameters are added interleaved (Input 1, Output 1, Input 2, ...). startProcess relies
        // on this order.
        for(int i=1; i<=REPETITION_COUNT; i++)
        {
            // The first pair holds integers and the rest hold doubles. Each output keeps the type
            // of its input.
            if(i == 1)
            {
                param = new IntegerType("Input "+i);
            }
            else
            {
                param = new DoubleType("Input "+i);
            }

            params.add(new ModuleParameterReference(param, null, true, "", true, false, false));


            if(i == 1)
            {
                param = new IntegerType("Output "+i);
            }
            else
            {
                param = new DoubleType("Output "+i);
            }


            params.add(new ModuleParameterReference(param, null, false, "", false, true, false));
        }

        addParameterReferences(params);

    }


    /**
     * Copies each input value to the output that follows it in the
     * parameter list.
     *
     * @param state a <code>GeneralModelState</code> value
     * @exception Exception if an error occurs
     */
    public synchronized void startProcess(GeneralModelState state)
        throws Exception
    {
        // This assumes the execution keeps the parameters in the order they were added, reading
        // each input and then its output. With fewer than six references, it.next() throws
        // NoSuchElementException.
        Iterator it = state.getExecution().getParameterReferences().iterator();
        ParameterReference input;
        for(int i=0; i<REPETITION_COUNT; i++)
        {
            input = (ParameterReference)it.next();
            ParameterReference output = (ParameterReference)it.next();
            // The input's value object is handed to the output as is, with no type conversion.
            output.setLocalParameterValue(input.getParameterValue(), true);
        }
    }

    /**
     * get readable name of class
     *
     * @param plural ignored; the same name is returned either way
     * @return a <code>String</code> value
     */
    public String getReadableClassName(boolean plural)
    {
        return "Pass Throughs";
    }
}
