/*
 * Defines a scatter-plot module that declares its input parameters once at construction and, on
 * each execution, turns their values into an analysis-engine option set. The constructor registers
 * one X series, four Y series, a connect-points flag, four axis limits and a log-Y flag.
 * updateDatasetsAndCreatePlotNodes then reads those values back by display name through the lookup
 * helpers further down. Each series value is wrapped in an adapter and stored in the caller's
 * DataSets under a key made of its source name plus the adapter ID, and the plot node is given
 * those keys with the X key first. The value getters return defaults for missing or mistyped
 * values instead of throwing.
 */
package gov.zenleza.mims.predefined.analysisengine;

import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.Axis;
import gov.zenleza.mims.analysisengine.tree.AxisNumeric;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.GridType;
import gov.zenleza.mims.analysisengine.tree.Legend;
import gov.zenleza.mims.analysisengine.tree.LineType;
import gov.zenleza.mims.analysisengine.tree.Text;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.units.StringUnits;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ScatterPlot extends AbstractPlot
{

	static final long serialVersionUID = 1;

	/**
	 * Returned by getReadableClassName; the singular form also serves as the library category.
	 */
	public static final String READABLE_CLASS_NAME = "Scatter Plot Module";
	public static final String READABLE_CLASS_NAME_PLURAL = "Scatter Plot Modules";





	/**
	 * Display names of the parameters. The constructor declares parameters under these names and
	 * the getters look them up with ParameterReference.find, so changing a name here changes both
	 * sides together.
	 */
	static final String xValuesParameter = "X Values";
	static final String y1ValuesParameter = "Y1 Values";
	static final String y2ValuesParameter = "Y2 Values";
	static final String y3ValuesParameter = "Y3 Values";
	static final String y4ValuesParameter = "Y4 Values";
	static final String connectPointsParameter = "Connect Points";

	/**
	 * The four limits are only used as a set: getWorldCoordinates returns them only when all four
	 * have values.
	 */
	static final String xMinimumParameter = "Minimum X";

	static final String xMaximumParameter = "Maximum X";

	static final String yMinimumParameter = "Minimum Y";

	static final String yMaximumParameter = "Maximum Y";

	static final String logYAxisParameter = "Log Y Scale";




	/**
	 * Builds eleven parameter references in a fixed order and registers them with a single
	 * addParameterReferences call. The third constructor argument is true only for X and Y1, and
	 * all five series share the one units object.
	 */
	public ScatterPlot(String name) throws CloneNotSupportedException
	{
		super(name);
		StringUnits dimensionlessUnit = StringUnits.create("*");
		final List plotParameterRefs = new ArrayList();
		ModuleParameterReference dummyParameter0 = new ModuleParameterReferenceToMObject(new DoubleSeriesGenericType(xValuesParameter,dimensionlessUnit), null,
				true, "X_Values", true, false, false, "Analysis Engine", null);
		// Link-name checking is switched off only for the five series references; the flag and
		// limit references are left unchanged.
		dummyParameter0.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter0);
		ModuleParameterReference dummyParameter1 = new ModuleParameterReferenceToMObject(new DoubleSeriesGenericType(y1ValuesParameter,dimensionlessUnit), null,
				true, "Y1_Values", true, false, false, "Analysis Engine", null);
		dummyParameter1.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter1);
		ModuleParameterReference dummyParameter2 = new ModuleParameterReferenceToMObject(new DoubleSeriesGenericType(y2ValuesParameter,dimensionlessUnit), null,
				false, "Y2_Values", true, false, false, "Analysis Engine", null);
		dummyParameter2.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter2);
		ModuleParameterReference dummyParameter3 = new ModuleParameterReferenceToMObject(new DoubleSeriesGenericType(y3ValuesParameter,dimensionlessUnit), null,
				false, "Y3_Values", true, false, false, "Analysis Engine", null);
		dummyParameter3.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter3);
		ModuleParameterReference dummyParameter4 = new ModuleParameterReferenceToMObject(new DoubleSeriesGenericType(y4ValuesParameter,dimensionlessUnit), null,
				false, "Y4_Values", true, false, false, "Analysis Engine", null);
		dummyParameter4.setLinkNameCheck(false);
		plotParameterRefs.add(dummyParameter4);

		/** BOOLEAN PARAMETERS */
		ModuleParameterReference dummyParameter5 = new ModuleParameterReferenceToMObject(new BooleanType(connectPointsParameter), null,
				false, "Connect_Points", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter5);

		/** DOUBLE PARAMETERS */
		ModuleParameterReference dummyParameter6 = new ModuleParameterReferenceToMObject(new DoubleType(xMinimumParameter), null,
				false, "X_Minimum", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter6);
		ModuleParameterReference dummyParameter7 = new ModuleParameterReferenceToMObject(new DoubleType(xMaximumParameter), null,
				false, "X_Maximum", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter7);
		ModuleParameterReference dummyParameter8 = new ModuleParameterReferenceToMObject(new DoubleType(yMinimumParameter), null,
				false, "Y_Minimum", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter8);
		ModuleParameterReference dummyParameter9 = new ModuleParameterReferenceToMObject(new DoubleType(yMaximumParameter), null,
				false, "Y_Maximum", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter9);
		// With no value set, getLogYScaleParameter falls back to false, so the Y axis stays linear
		// by default.
		ModuleParameterReference dummyParameter10 = new ModuleParameterReferenceToMObject(new BooleanType(logYAxisParameter), null,
				false, "Log_Y_Axis", true, false, false, "Analysis Engine", null);
		plotParameterRefs.add(dummyParameter10);

		// Registration happens once, after the whole list has been built.
		addParameterReferences(plotParameterRefs);
	}


	/** Returns the library category it is filed under. */
	public String getLibraryCategory()
	{
		// Files the module under its singular readable name, Scatter Plot Module.
		return getReadableClassName(false);
	}

	//User Readable Names
	/** @return non-abbreviated name of this class. E.g. "CMAQ Model" */
	public String getReadableClassName(boolean bPlural)
	{
		return bPlural?READABLE_CLASS_NAME_PLURAL:READABLE_CLASS_NAME;
	}

	/**
	 * Builds a fresh AnalysisOptions on every call, holding title, line type, grid, X axis, an
	 * optional log Y axis, legend options and one scatter-plot node. As a side effect it adds one
	 * adapter for each present series to the caller's dataSets.
	 */
	public AnalysisOptions 
		updateDatasetsAndCreatePlotNodes( Execution execution, DataSets dataSets)
	{
		AnalysisOptions analysisEngineConfiguration = 
			new AnalysisOptions();
		gov.zenleza.mims.analysisengine.tree.ScatterPlot outputScatterPlot = 
			new gov.zenleza.mims.analysisengine.tree.ScatterPlot();


		// The style arrays have different lengths: six colors, six line styles, two widths and
		// four symbols. They are passed to LineType unchanged.
		Color colorLineType[] = new Color[] {Color.blue, Color.red,
		Color.yellow, Color.green, Color.orange,
		Color.pink};
		String styleLineType[] = new String[] {"SOLID", "DASHED","DOTTED",
		"DOTDASH", "LONGDASH","TWODASH"};
		double widthLineType[] = new double[] {2.5, 3.3};
		String symbolsLineType[] = new String[] {"TRIANGLE_UP",
		"CIRCLE","TRIANGLE_UP",
		"CIRCLE"};

		// Holds X min, X max, Y min and Y max in that order, or is empty when any limit is missing
		// or unreadable. The length check means the WORLD_COORDINATES option is either complete or
		// absent, never partial.
		double worldCoordinateMin[] = getWorldCoordinates(
				execution.getParameterReferences());
		if (worldCoordinateMin.length==4){
			analysisEngineConfiguration.addOption("WORLD_COORDINATES", 
					worldCoordinateMin);
		}

		Text title = new Text();
		title.setTextString(this.getPlotTitle(execution));
		title.setColor(Color.black);
		title.setTextExpansion(1.2);
		title.setTypeface("sans serif");
		title.setStyle("italic");
		analysisEngineConfiguration.addOption( "PLOT_TITLE", title );

		LineType lineType = new LineType();
		// Connect Points chooses between points joined by lines and points alone. With no value
		// set the result is POINTS_n_LINES, because the getter defaults to true.
		lineType.setPlotStyle(
				getConnectPointsParameter(execution.
						getParameterReferences())?
						"POINTS_n_LINES":
							"POINTS");
		lineType.setColor(colorLineType);
		lineType.setLineStyle(styleLineType);
		lineType.setLineWidth(widthLineType);
		lineType.setSymbol(symbolsLineType);
		lineType.setSymbolExpansion( new double[] {1.5, 2.5});
		analysisEngineConfiguration.addOption( "LINE_TYPE", lineType );

		GridType grid = new GridType();
		grid.setLineStyle("215131");
		grid.setColor(Color.black);
		grid.setLineWidth(1.0);
		grid.setNumberXcells(-1);
		grid.setNumberYcells(-1);
		grid.setDraw(true);
		analysisEngineConfiguration.addOption( "GRID_TYPE", grid);

		// X-AXIS STUFF

		Text textAxisLabelX = new Text();
		// The axis label is the X source name, followed by " in " and the units when
		// getDoubleSeriesUnits finds real units. For example, source Temperature with units K
		// gives "Temperature in K", while units "na" give just "Temperature".
		final String sourceNameX = this.getSourceName(xValuesParameter, execution);
		final String unitsX = this.getDoubleSeriesUnits(
				xValuesParameter, execution.getParameterReferences());
		final String axisLabelX = sourceNameX
		+  (unitsX!=null? " in " + unitsX:"");
		textAxisLabelX.setTextString(axisLabelX);
		textAxisLabelX.setColor(Color.black);
		textAxisLabelX.setTextExpansion(1.2);
		textAxisLabelX.setTextDegreesRotation(0.0);
		textAxisLabelX.setTypeface("sans serif");
		textAxisLabelX.setStyle("italic");
		Axis xAxisNumeric = new AxisNumeric();
		xAxisNumeric.setAxisLabelText( textAxisLabelX );
		xAxisNumeric.setDrawTickMarks( true);
		xAxisNumeric.setDrawTickMarkLabels( true);
		xAxisNumeric.setDrawTickMarkLabelsPerpendicularToAxis( false);
		xAxisNumeric.setAxisColor(Color.black);
		xAxisNumeric.setTickMarkLabelColor(Color.black);
		xAxisNumeric.setTickMarkFont("italic");
		xAxisNumeric.setTickMarkLabelExpansion(1.1);
		analysisEngineConfiguration.addOption( "XAXIS", xAxisNumeric);
		// A Y axis option is added only for log scale; otherwise no Y_NUMERIC_AXIS option is set
		// at all.
		if (this.getLogYScaleParameter(execution.getParameterReferences()))
		{
			Axis yAxisNumeric = new AxisNumeric();
			((AxisNumeric)yAxisNumeric).setLogScale(true);
			analysisEngineConfiguration.addOption( "Y_NUMERIC_AXIS", yAxisNumeric);
		}

		//[BEGIN] // DATASETS -- X DATA
		DataSetIfc adapterX = this.createAdapter(getDoubleSeriesValues(xValuesParameter,
				execution.getParameterReferences()), this.getSourceName(xValuesParameter, execution));
		// The key is the source name with the adapter ID appended; for example, source Flow with
		// ID 7 gives Flow7. The same string is stored in dataSets and handed to the plot node, so
		// the two must match.
		final String xDataSetKey = this.getSourceName(xValuesParameter, execution) + Integer.toString( 
				((DoubleSeriesAdapter)adapterX).getID());

		dataSets.add( adapterX, xDataSetKey );

		//[END] //DATA SETS -- X DATA

		//[BEGIN] // DATASETS -- Y DATA
		final String parameters[] = 
		{
				y1ValuesParameter, y2ValuesParameter,
				y3ValuesParameter, y4ValuesParameter
		};

		List yDataSetsKeys = new ArrayList();
		// Y1 to Y4 are scanned in order, and only those with a readable DoubleSeriesValue become
		// data sets. For example, with only Y1 and Y3 set, yDataSetsKeys holds two keys, Y1's then
		// Y3's.
		for (int i = 0; i < parameters.length; i++)
		{
			DoubleSeriesValue yData = this.getDoubleSeriesValues(parameters[i],
					execution.getParameterReferences());
			if (yData!=null)
			{
				final String sourceNameY = this.getSourceName(parameters[i], execution);
				DataSetIfc adapterY = this.createAdapter(
						yData, sourceNameY
				);
				final String yDataSetKey_i =   
					sourceNameY
					+ Integer.toString( 
							((DoubleSeriesAdapter)adapterY).getID());
				dataSets.add( adapterY, yDataSetKey_i );

				yDataSetsKeys.add(yDataSetKey_i);
			}
		}
		//[END] //DATA SETS -- Y DATA


		String[] yDataSetsKeysStrings = new String[yDataSetsKeys.size()];
		// Copies the untyped list into a String array, which becomes the second element of the
		// plot's key array.
		for (int i=0; i < yDataSetsKeys.size(); i++)
		{
			yDataSetsKeysStrings[i] =
			(String)yDataSetsKeys.get(i);
		}


		/*************************************************************
		 * BEGIN >>DATASETS >> PLOT TYPES 1..N = DATASETS
		 *************************************************************/
		try {
			// The plot's key layout is the single X key followed by the array of Y keys. If this
			// call throws, the trace is printed and the plot node is still added below.
			outputScatterPlot.setDataSetKeys( 
					new Object[] {xDataSetKey, yDataSetsKeysStrings} );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The legend sits at the right in one vertical column. An exception from any of these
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
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The plot node is added last, after every option. dataSets has already been filled in
		// place by this point.
		analysisEngineConfiguration.add( outputScatterPlot );
		return analysisEngineConfiguration;
	}

	/**
	 * Finds the parameter by display name and returns its value as a DoubleSeriesValue. A missing
	 * reference, a null value, or a value of another type (the failed cast is caught) all give
	 * null.
	 */
	public DoubleSeriesValue getDoubleSeriesValues(final String parameterName, final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(parameterName, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return (DoubleSeriesValue)ref.getParameterValue();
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
	 * Reads units from the parameter type rather than the value, following the provider's
	 * reference when one exists so a linked parameter reports its source's units. Empty, "na" and
	 * "not set" are all turned into null, so the axis label drops the units phrase.
	 */
	public String getDoubleSeriesUnits(final String parameterName, final List refObjects)
	{
		String units = null;
		ParameterReference ref = ParameterReference.find(parameterName, null, refObjects);
		if (ref != null)
		{
			if (ref.getProvidersReference() != null) ref = ref.getProvidersReference();
			ParameterType type = ref.getParameterType();
			if (type instanceof DoubleSeriesType)
			{
				units = ((DoubleSeriesType)type).getUnits().toString();
			}
		}
		if (units == null || units.length()==0 || units.equals("na") || units.equals("not set"))
			return null;
		else return units;
	}



	/**
	 * Defaults to true when the flag is absent, unset or not a BooleanType value, so points are
	 * connected unless this is switched off.
	 */
	public boolean getConnectPointsParameter( final List refObjects)
	{
		ParameterReference ref = ParameterReference.find(connectPointsParameter, null, refObjects);
		if (ref != null && ref.getParameterValue()!=null)
		{
			try
			{
				return ((BooleanType.Value)ref.getParameterValue()).getValue();
			}
			catch  (Exception e)
			{
				return true;
			}
		}
		else
		{
			return true;

		}
	}

	/**
	 * Returns false on every failure path, so the Y axis stays linear unless the flag is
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
	 * Collects the four limits in the order of names. The first one that is missing, null or not a
	 * DoubleType value ends the scan with an empty array, so a partly filled array is never
	 * returned. For example, with both X limits set but Maximum Y unset, the result has length 0
	 * and the caller adds no WORLD_COORDINATES option.
	 */
	public double[] getWorldCoordinates(final List refObjects)
	{
		double WC_values[] = new double[4];
		ParameterReference ref; 

		final String names[] =
		{
				xMinimumParameter,xMaximumParameter,
				yMinimumParameter,yMaximumParameter
		};

		for (int i = 0; i < names.length; i++)
		{
			try
			{
				ref = ParameterReference.find(names[i], null, refObjects);
				if (ref != null && ref.getParameterValue()!=null)
				{
					WC_values[i]= ((DoubleType.Value)ref.getParameterValue()).getValue();
				}
				else
				{
					return new double[0];
				}
			} catch (Exception e)
			{
				// Unlike the other getters, a failed cast here also prints its stack trace before
				// returning the empty array.
				e.printStackTrace();
				return new double[0];
			}

		}
		return WC_values;
	}



}
