/*
 * Transfers scenario parameter values into the solver's parameter objects before each solve step.
 * updateODEVariable dispatches on the solver parameter kind (dependent variable, constant, time
 * series) and on the value kind (plain double, constant series, delimited-text-file series) to a
 * private overload. Times are converted from milliseconds since baseTime to model time by dividing
 * by timeScaleFactor. Every series opened along the way is remembered so closeOpenSeriesParameters
 * can close it at cleanup. Subclasses implement update to choose which parameters are refreshed.
 */
package gov.zenleza.ode;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;
import anl.ode_model.ODETimeSeriesParameter;

import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantValue;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileValue;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.LibraryMemberParameterValue;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ODEParameters {
    /**
     * Series opened by this object; as a set it keeps one entry per series even when that series
     * is reopened each step.
     */
    Set                openedSeriesParameters = new HashSet();
    /**
     * Milliseconds per model time unit.
     */
    double timeScaleFactor;
    
    public ODEParameters(Execution execution, double timeScaleFactor) {
        this.timeScaleFactor = timeScaleFactor;
    }

    public void closeOpenSeriesParameters() {
        Iterator i = openedSeriesParameters.iterator();
        while (i.hasNext()) {
            DoubleSeriesValue v = (DoubleSeriesValue)i.next();
            v.close();
        }
    }
    
    protected ParameterValue getParameterValue(MObject mobj, String parmName) {
        // No MObject means no value, and updateODEVariable then leaves the parameter unchanged.
        if (mobj == null) return null;
        List parameterReferences = 
            ((ParameterSpecifier) mobj).getParameterReferences();
        ParameterReference pRef = 
            ParameterReference.find(parmName, null, parameterReferences);
        return pRef.getParameterValue();
    }

    public abstract void update(ODEMasterModelState modelState, Date modelStart, Date fromTime, Date toTime);
    
    private void updateODEVar(ODEConstantParameter parm, DoubleTimeSeriesConstantValue series) {
        try {
            // Closing before opening restarts the series, so its index-0 value is read fresh on
            // every update.
            series.close();
            series.open();
            openedSeriesParameters.add(series);
        } catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Unable to open Series Parameter",
                    e, UserInteractor.ERROR);
        }
        // Runs even when opening failed, after the error has been reported.
        parm.setValue(series.getValue(0));
    }
    
    private void updateODEVar(ODEConstantParameter parm, DoubleType.Value constant) {
        try {
            parm.setValue(constant.getValue());
        } catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Unable to open Series Parameter",
                    e, UserInteractor.ERROR);
        }
    }
    
    private void updateODEVar(ODEDependentVariable parm, 
            DoubleTimeSeriesFromDelimitedTextFileValue series, 
            Date baseTime, Date fromDate, Date toDate) {
        try {
            series.close();
            series.open();
            openedSeriesParameters.add(series);
            // A dependent variable takes the series value at or before fromDate, so it starts from
            // the last recorded point for the step's start.
            parm.setValue(series.getValueAtOrBefore(fromDate));
        } catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Unable to open Series Parameter "
                    +((LibraryMemberParameterValue)series).getName() + " file:"+series.getEvaluatedFilename(),
                    e, UserInteractor.ERROR);
        }
    }
    
    private void updateODEVar(ODETimeSeriesParameter parm, 
            DoubleTimeSeriesConstantValue series, 
            Date baseTime, Date fromDate, Date toDate) {
        try {
            series.close();
            series.open();
            openedSeriesParameters.add(series);
        } catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Unable to open Series Parameter",
                    e, UserInteractor.ERROR);
        }
        // Builds a three-point table that holds the single value from model time 0 through toDate
        // and on to 1E25.
        double[] times = new double[3];
        double[] values = new double[3];
        times[0] = 0.0;
        // Example: toDate one hour after baseTime with a factor of 60,000 gives times[1] = 60.0.
        times[1] = (toDate.getTime() - baseTime.getTime()) / timeScaleFactor;
        times[2] = 1E25;
        double value = series.getValue(0);
        values[2] = value;
        values[1] = value;
        values[0] = value;
        parm.setValues(times, values);
    }

    private void updateODEVar(ODETimeSeriesParameter parm, 
            DoubleTimeSeriesFromDelimitedTextFileValue series, 
            Date baseTime, Date fromDate, Date toDate) {
        // Skips reloading when the parameter already holds data of this series' size covering
        // fromDate and extending past toDate; the stored first and last times are in milliseconds,
        // matching Date.getTime().
        if (parm.size() > 0 && parm.getActualValueCount() == series.size()
                && parm.getActualFirstTime() <= fromDate.getTime()
                && parm.getActualLastTime() > toDate.getTime()) return;
        // An already open series is reused here, unlike the constant cases, which close and
        // reopen.
        if (!series.isOpen()) {
            try {
                series.open();
            } catch (Exception ex) {
                DefaultUserInteractor.get().notifyOfException("Unable to open Series Parameter",
                        ex, UserInteractor.ERROR);
                // Leaves the parameter with its previous values when the file cannot be opened.
                return;
            }
        }
        openedSeriesParameters.add(series);
        // Starts at the last point at or before fromDate; clamping to 0 covers a fromDate earlier
        // than the first point.
        int startIdx = Math.max(series.getIndexAtOrBefore(fromDate), 0);
        ArrayList dateList = new ArrayList();
        ArrayList valueList = new ArrayList();
        int additional = 0;
        // Copies points until the series ends or 100 points past toDate have been taken, giving
        // the step plus a bounded look-ahead. For example, with hourly points and toDate 5 hours
        // after the start point, 6 points up to toDate plus 100 beyond it give at most 106.
        for (int i = startIdx; i < series.size() && additional < 100; i++) {
            dateList.add(series.getDate(i));
            valueList.add(new Double(series.getValue(i)));
            if (series.getDate(i).getTime() > toDate.getTime()) additional++;
        }
        double[] dates = new double[dateList.size() + 1];
        double[] values = new double[dateList.size() + 1];
        long bTime = baseTime.getTime();
        for (int i = 0; i < dateList.size(); i++) {
            Date d = (Date)dateList.get(i);
            Double v = (Double)valueList.get(i);
            dates[i] = (d.getTime() - bTime)/timeScaleFactor;
            values[i] = v.doubleValue();
        }
        // A final point at model time 1E25 repeats the last value, so the table extends far past
        // any solve target.
        dates[dates.length-1] = 1E25;
        values[values.length-1] = values[values.length-2];
        parm.setValues(dates, values);
        parm.setActualFirstTime(((Date)dateList.get(0)).getTime());
        // When points past toDate were copied, the recorded last time is the second-to-last copied
        // date, otherwise the last one; the check at the top compares toDate against this value.
        int lastidx = additional > 0 ? dateList.size() - 2 : dateList.size() - 1;
        parm.setActualLastTime(((Date)dateList.get(lastidx)).getTime());
        // Storing the full series size lets the check at the top recognise that the same series is
        // still loaded.
        parm.setActualValueCount(series.size());
    }

    private void updateODEVar(ODETimeSeriesParameter parm, 
            DoubleType.Value constant, 
            Date baseTime, Date fromDate, Date toDate) {
        double[] times = new double[3];
        double[] values = new double[3];
        times[0] = 0.0;
        times[1] = (toDate.getTime() - baseTime.getTime()) / timeScaleFactor;
        times[2] = 1E25;
        // A constant that cannot be evaluated yields an all-zero table rather than an exception.
        try {
            double value = constant.getValue();
            values[2] = value;
            values[1] = value;
            values[0] = value;            
        } catch (Exception ex) {
            values[2] = 0.0;
            values[1] = 0.0;
            values[0] = 0.0;
        }
        parm.setValues(times, values);
    }

    public void updateODEVariable(ODEParameter parm, ParameterValue parameterValue, 
            Date baseTime, Date fromDate, Date toDate) {
        // A null value leaves the parameter untouched.
        if (parameterValue == null) return;
        if (parm instanceof ODEDependentVariable) {
            ODEDependentVariable odeParm = (ODEDependentVariable)parm;
            if (parameterValue instanceof DoubleType.Value) {
                updateODEVar(odeParm, (DoubleType.Value)parameterValue);
            } else if (parameterValue instanceof DoubleTimeSeriesConstantValue) {
                updateODEVar(odeParm, 
                        (DoubleTimeSeriesConstantValue)parameterValue);
            } else {
                // Any value that is neither a double nor a constant series is cast as a
                // delimited-file series.
                updateODEVar(odeParm, 
                        (DoubleTimeSeriesFromDelimitedTextFileValue)parameterValue, 
                        baseTime, fromDate, toDate);
            }            
        } else if (parm instanceof ODEConstantParameter) {
            ODEConstantParameter odeParm = (ODEConstantParameter)parm;
            if (parameterValue instanceof DoubleType.Value) {
                updateODEVar(odeParm, (DoubleType.Value)parameterValue);
            } else if (parameterValue instanceof DoubleTimeSeriesConstantValue) {
                updateODEVar(odeParm, 
                        (DoubleTimeSeriesConstantValue)parameterValue);
            } else {
                // Unsupported value kinds are reported as errors, and the parameter keeps its
                // current value.
                DefaultUserInteractor.get().notify("ODE Parameter Update",
                        "Unable to update ODEConstantParameter from parameter type " + 
                        parameterValue.getClass(),
                        UserInteractor.ERROR);
            }            
        } else if (parm instanceof ODETimeSeriesParameter) {
            ODETimeSeriesParameter odeParm = (ODETimeSeriesParameter)parm;
            if (parameterValue instanceof DoubleType.Value) {
                updateODEVar(odeParm, (DoubleType.Value)parameterValue, 
                        baseTime, fromDate, toDate);
            } else if (parameterValue instanceof DoubleTimeSeriesConstantValue) {
                updateODEVar(odeParm, 
                        (DoubleTimeSeriesConstantValue)parameterValue, 
                        baseTime, fromDate, toDate);
            } else if (parameterValue instanceof  DoubleTimeSeriesFromDelimitedTextFileValue) {
                updateODEVar(odeParm, 
                        (DoubleTimeSeriesFromDelimitedTextFileValue)parameterValue, 
                        baseTime, fromDate, toDate);
            } else {
                DefaultUserInteractor.get().notify("ODE Parameter Update",
                        "Unable to update ODEConstantParameter from parameter type " + 
                        parameterValue.getClass(),
                        UserInteractor.ERROR);
            }
        }
    }
}
