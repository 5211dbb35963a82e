/*
 * Defines a time-series plot module. The constructor declares four dated series, a plot-style
 * choice, a Y axis label, a log-Y flag and a start and end date, and
 * updateDatasetsAndCreatePlotNodes later reads those values back by display name through the
 * getters below. Each present series is wrapped in an adapter, given the start and end dates when
 * the adapter is a DoubleTimeSeriesAdapter, and stored in the caller's DataSets under a key of
 * source name plus adapter ID. The plot node then receives all those keys as one array, alongside
 * title, line type, Y axis and legend options. The value getters fall back to defaults on missing
 * or mistyped values.
 */
package gov.zenleza.mims.predefined.analysisengine;

import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.AxisNumeric;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;
import gov.zenleza.mims.analysisengine.tree.Legend;
import gov.zenleza.mims.analysisengine.tree.LineType;
import gov.zenleza.mims.analysisengine.tree.Text;
import gov.zenleza.mims.analysisengine.tree.TimeSeries;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.units.StringUnits;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Time Series Plot represents a plot of e.g. model output
 * vs. time.  Line color is automatic; the plot style, the
 * Y Axis label, the log scale and the time range
 * are controllable through parameters.
 */
public class TimeSeriesPlot extends AbstractPlot
{

	static final long serialVersionUID = 1;

	public static final String READABLE_CLASS_NAME = "Time Series Plot Module";
	public static final String READABLE_CLASS_NAME_PLURAL = "Time Series Plot Modules";





	/**
	 * Display names shared by the constructor's declarations and the ParameterReference.find
	 * lookups in the getters.
	 */
	static final String s1ValuesParameter = "S1 Values";
	static final String s2ValuesParameter = "S2 Values";
	static final String s3ValuesParameter = "S3 Values";
	static final String s4ValuesParameter = "S4 Values";
	static final String plotStyleParameter = "Plot Style";
	static final String yAxisLabelParameter = "Y Axis Label";
	static final String logYAxisParameter = "Log Y Scale";
	static final String startDateParameter = "Start Date";
	static final String endDateParameter = "End Date";



	/** Constructor */
	public TimeSeriesPlot(String name) throws CloneNotSupportedException
	{
		super(name);

		StringUnits dimensionlessUnit = StringUnits.create("*");
		final List plotParameterRefs = new ArrayList();
		ModuleParameterReference dummyParameter0 = new ModuleParameterReferenceToMObject(new DoubleTimeSeriesGenericType(s1ValuesParameter,dimensionlessUnit), null,
				true, "S1_Values", true, false, false, "Analysis Engine", null);
		dummyParameter0.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter0);
		ModuleParameterReference dummyParameter1 = new ModuleParameterReferenceToMObject(new DoubleTimeSeriesGenericType(s2ValuesParameter,dimensionlessUnit), null,
				false, "S2_Values", true, false, false, "Analysis Engine", null);
		dummyParameter1.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter1);
		ModuleParameterReference dummyParameter2 = new ModuleParameterReferenceToMObject(new DoubleTimeSeriesGenericType(s3ValuesParameter,dimensionlessUnit), null,
				false, "S3_Values", true, false, false, "Analysis Engine", null);
		dummyParameter2.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter2);
		ModuleParameterReference dummyParameter3 = new ModuleParameterReferenceToMObject(new DoubleTimeSeriesGenericType(s4ValuesParameter,dimensionlessUnit), null,
				false, "S4_Values", true, false, false, "Analysis Engine", null);
		dummyParameter3.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter3);

		// The style choice offers three styles and is given LINES as its initial value. If setting
		// that value throws, the exception is ignored, and getPlotStyleParameter still falls back
		// to LINES.
		StringChoiceType styleChoice = new StringChoiceType(plotStyleParameter);
		styleChoice.setAvailableChoices(new String[]{"LINES","POINTS",
				"POINTS_n_LINES"});
		ModuleParameterReference dummyParameter4 = new ModuleParameterReferenceToMObject(styleChoice, null,
				false, "Plotting_Style", true, false, false, "Analysis Engine", null);
		// Default to line style
		try
		{
			dummyParameter4.setParameterValue(new StringChoiceType.Value("LINES"), false);
		}
		catch (Exception ex)
		{
		}
		plotParameterRefs.add(dummyParameter4);			

		/** STRING PARAMETERS */
		ModuleParameterReference dummyParameter5 = new ModuleParameterReferenceToMObject(new StringType(yAxisLabelParameter), null,
				false, "Y_AXIS_LABEL", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter5);

		/** BOOLEAN PARAMETERS */
		ModuleParameterReference dummyParameter6 = new ModuleParameterReferenceToMObject(new BooleanType(logYAxisParameter), null,
				false, "Log_Y_Axis", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter6);
		
		/** DATE PARAMETERS */
		ModuleParameterReference dummyParameter7 = new ModuleParameterReferenceToMObject(new DateType(startDateParameter), null,
				false, "Start_Date", true, false, false, "Analysis Engine", null);
		dummyParameter7.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter7);
		
		ModuleParameterReference dummyParameter8 = new ModuleParameterReferenceToMObject(new DateType(endDateParameter), null,
				false, "End_Date", true, false, false, "Analysis Engine", null);
		dummyParameter8.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter8);

		addParameterReferences(plotParameterRefs);
	}


	/** Returns the library category it is filed under. */
	public String getLibraryCategory()
	{
		// Files the module under its singular readable name, Time Series Plot Module.
		return getReadableClassName(false);
	}

	//User Readable Names
	/** @return non-abbreviated name of this class. E.g. "CMAQ Model" */
	public String getReadableClassName(boolean bPlural)
	{
		return bPlural?READABLE_CLASS_NAME_PLURAL:READABLE_CLASS_NAME;
	}

	/**
	 * Returns a new AnalysisOptions with title, line type, Y axis and legend options plus one
	 * TimeSeries node. As a side effect it adds one adapter for each present S series to the
	 * caller's dataSets. No X axis option is created here.
	 */
	public AnalysisOptions 
	updateDatasetsAndCreatePlotNodes( Execution execution, DataSets dataSets)
	{
		AnalysisOptions analysisEngineConfiguration = 
			new AnalysisOptions();
		TimeSeries outputPlotInTime = 
			new TimeSeries();


		// Six colors, one line style, two widths and four symbols, passed to LineType unchanged
		// with a symbol expansion of 0.5.
		Color colorLineType[] = new Color[] {Color.blue, Color.red,
		Color.yellow, Color.green, Color.orange,
		Color.pink};
		String styleLineType[] = new String[] {"SOLID"};
		double widthLineType[] = new double[] {1.0, 1.5};
		String symbolsLineType[] = new String[] {"TRIANGLE_UP",
		"CIRCLE","TRIANGLE_UP",
		"CIRCLE"};

		Text title = new Text();
		title.setTextString(this.getPlotTitle(execution));
		title.setColor(Color.black);
		title.setTextExpansion(1.2);
		title.setTypeface("sans serif");
		title.setStyle("italic");
		analysisEngineConfiguration.addOption( "PLOT_TITLE", title );

		LineType lineType = new LineType();
		// The style comes straight from the parameter, falling back to LINES when it is missing,
		// empty or unreadable.
		lineType.setPlotStyle(
				getPlotStyleParameter(execution.getParameterReferences()));
		lineType.setColor(colorLineType);
		lineType.setLineStyle(styleLineType);
		lineType.setLineWidth(widthLineType);
		lineType.setSymbol(symbolsLineType);
		lineType.setSymbolExpansion( new double[] {.5, .5});
		analysisEngineConfiguration.addOption( "LINE_TYPE", lineType );


		AxisNumeric yAxisNumeric = 
			new AxisNumeric();
		Text textAxisLabel  = new Text();
		// An unset label gives an empty string, so the label text is empty rather than null.
		textAxisLabel.setTextString(this.getYAxisLabelParameter(execution.getParameterReferences()));
		textAxisLabel.setColor(Color.black);
		textAxisLabel.setTextExpansion(1.2);
		textAxisLabel.setTypeface("sans serif");
		textAxisLabel.setStyle("italic");
		textAxisLabel.setPosition("C", 0.5, 0.5);
		textAxisLabel.setTextDegreesRotation(90.0);
		yAxisNumeric.setAxisLabelText(textAxisLabel);
		
		// The grid is enabled on both branches. The branches differ in tick length (0.0 for log,
		// 0.2 for linear), and only the log branch sets a gridline width.
		yAxisNumeric.setGrid();
		yAxisNumeric.setGridColor(Color.lightGray);
	
		
		if (this.getLogYScaleParameter(execution.getParameterReferences()))
		{

			yAxisNumeric.setGridEnable(true);
			yAxisNumeric.setGridlineWidth(1.0);
			yAxisNumeric.setGridTickmarkLength(0.0);
			yAxisNumeric.setLogScale(true);
		}
		else
		{
			yAxisNumeric.setGridEnable(true);
			yAxisNumeric.setGridTickmarkLength(0.2);
			yAxisNumeric.setLogScale(false);
		}
		analysisEngineConfiguration.addOption( "Y_NUMERIC_AXIS", yAxisNumeric);


		/*************************************************************
		 * BEGIN DATASETS & PLOT TYPES 1 - N
		 *************************************************************/

		final String parameters[] = {s1ValuesParameter, s2ValuesParameter,
				s3ValuesParameter,s4ValuesParameter
		};

		List series1DataSetsKeys = new ArrayList();
		// S1 to S4 are taken in order, and those without a readable DoubleTimeSeriesValue are
		// skipped. For example, with only S2 and S4 set, the key list holds two keys, S2's then
		// S4's.
		for (int i = 0; i < parameters.length; i++)
		{
			DoubleTimeSeriesValue yData = getDoubleTimeSeriesValues(parameters[i],execution.getParameterReferences());
			if (yData!=null)
			{
				final String sourceName = getSourceName(parameters[i], execution);
				// The result of createAdapter is cast to DateDataSetIfc, so for a time-series
				// value it must return a date-aware data set.
				DateDataSetIfc adapter = 
					(DateDataSetIfc) this.createAdapter(
						yData, sourceName);
				// The start and end dates are passed even when unset, in which case the getters
				// supply null.
				if (adapter instanceof DoubleTimeSeriesAdapter)
				{
					((DoubleTimeSeriesAdapter)adapter).setStartDate(this.getStartDateParameter(execution.getParameterReferences()));
					((DoubleTimeSeriesAdapter)adapter).setEndDate(this.getEndDateParameter(execution.getParameterReferences()));
				}
				// The key is the source name with the adapter ID appended. The same string goes
				// into dataSets and into the plot node's key list, so the two must match.
				final String series1DataSetKey_i = sourceName
				+ Integer.toString( 
						((DoubleTimeSeriesAdapter)adapter).getID());
				dataSets.add( adapter, series1DataSetKey_i );

				series1DataSetsKeys.add(series1DataSetKey_i);
			}
		}
		/*************************************************************
		 **[END] DATASETS & PLOT TYPES 1 - N
		 *************************************************************/

		String[] series1DataSetsKeysStrings = 
			new String[series1DataSetsKeys.size()];
		// Copies the untyped list into a String array for setDataSetKeys.
		for (int i=0; i < series1DataSetsKeys.size();i++)
		{
			series1DataSetsKeysStrings[i] =
				(String)series1DataSetsKeys.get(i);
		}


		/*************************************************************
		 * BEGIN >>DATASETS >> PLOT TYPES 1..N = DATASETS
		 *************************************************************/
		try {
			// Unlike the scatter plot, the key array has a single element, the array of series
			// keys, with no separate X key. A failure is printed and the node is still added
			// below.
			outputPlotInTime.setDataSetKeys( 
					new Object[] {series1DataSetsKeysStrings} );
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The legend sits at the right in one vertical column. Any exception from these
			// setters is printed, and only the legend option is lost.
			Legend legend = new Legend();
			legend.setPosition( "R", 1.0, 0.5, 1.0);
			legend.setBackgroundColor(Color.lightGray);
			legend.setCharacterExpansion( 0.5 );
			legend.setNumberColumns(1);
			legend.setHorizontal(false);
			legend.setXInterspacing(0.5);
			legend.setYInterspacing(0.75);
			analysisEngineConfiguration.addOption( "LEGEND", legend );
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The plot node is added last. dataSets has already been filled in place.
		analysisEngineConfiguration.add( outputPlotInTime );
		return analysisEngineConfiguration;
	}

	/**
	 * Returns the named parameter's value as a DoubleTimeSeriesValue, or null when the reference
	 * is missing, its value is null, or the cast fails.
	 */
	public DoubleTimeSeriesValue getDoubleTimeSeriesValues(final String parameterName,
			final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(parameterName, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return (DoubleTimeSeriesValue)ref.getParameterValue();
			}
			catch  (Exception e)
			{
				return null;
			}
		}
		else return null;
	}
	/**
	 * Follows the provider's reference when one is present and reads units from a
	 * DoubleTimeSeriesType. Empty, "na" and "not set" all become null.
	 */
	public String getDoubleTimeSeriesUnits(final String parameterName, final List refObjects)
	{
		String units = null;
		ParameterReference ref = ParameterReference.find(parameterName, null, refObjects);
		if (ref != null)
		{
			if (ref.getProvidersReference() != null) ref = ref.getProvidersReference();
			ParameterType type = ref.getParameterType();
			if (type instanceof DoubleTimeSeriesType)
			{
				units = ((DoubleTimeSeriesType)type).getUnits().toString();
			}
		}
		if (units == null || units.length()==0 || units.equals("na") || units.equals("not set")) return null;
		else return units;
	}

	/**
	 * Returns the chosen style string, with LINES for a missing reference, a null value, a null or
	 * empty choice, or a value that is not a StringChoiceType.Value.
	 */
	public String getPlotStyleParameter( final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(plotStyleParameter, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				String plotStyle = ((StringChoiceType.Value)ref.getParameterValue()).getValue();
				if (plotStyle == null || plotStyle.length() <= 0) plotStyle = "LINES";
				return plotStyle;
			}
			catch  (Exception e)
			{
				return "LINES";
			}
		}
		else
		{
			return "LINES";

		}
	}

	/**
	 * Returns the label text, or an empty string when the parameter is missing, unset or of
	 * another type.
	 */
	public String getYAxisLabelParameter( final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(yAxisLabelParameter, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return ((StringType.Value)ref.getParameterValue()).getValue();
			}
			catch  (Exception e)
			{
				return "";
			}
		}
		else
		{
			return "";

		}
	}

	/**
	 * Returns false on every failure path, so the linear-axis branch is taken unless the flag is
	 * explicitly true.
	 */
	public boolean getLogYScaleParameter(final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(logYAxisParameter, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return ((BooleanType.Value)ref.getParameterValue()).getValue();
			}
			catch  (Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;

		}
	}
	
	/**
	 * Returns the start date, or null when it is missing, unset or not a DateType value.
	 */
	public java.util.Date getStartDateParameter(final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(startDateParameter, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return ((DateType.Value)ref.getParameterValue()).getDate();
			}
			catch  (Exception e)
			{
				return null;
			}
		}
		else
		{
			return null;

		}
	}
	
	/**
	 * Returns the end date, or null under the same conditions as the start date.
	 */
	public java.util.Date getEndDateParameter(final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(endDateParameter, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return ((DateType.Value)ref.getParameterValue()).getDate();
			}
			catch  (Exception e)
			{
				return null;
			}
		}
		else
		{
			return null;

		}
	}


}
