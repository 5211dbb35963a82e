/*
 * Tracks which source vector term a point source's emissions feed as the source moves between
 * volume elements during a simulation. On each update it reads the emission rate and finds the
 * containing volume element. When that element has changed, it detaches the component from its old
 * term and attaches it to the term for the new element's primary abiotic compartment and this
 * chemical. A source found in no element is logged and kept in a static list shared by all
 * components. updateSourcesOutOfDomain later scans that list and re-attaches any source that is
 * back inside the region.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

class PointSourceComponent extends SourceVectorTermComponent
{
	@SuppressWarnings("resource")
	final void update(ValueContext context, Simulation sim) 
		throws 
			PropertyNotFoundException, 
			InvalidPropertyValueException, 
			UnsetPropertyException, 
			TRIMException
	{
		emissionRate.getDoubleAndTime(source, context, this);
		// Fills resultArray with the containing volume element at index 0 and a Long valid time at
		// index 1.
		source.getContainingVE(context, resultArray);
		VolumeElement currentVE = (VolumeElement)resultArray[0];
		long validTime = ((Long)resultArray[1]).longValue();
		// Keeps lastValidTime at the earliest valid time seen.
		if (validTime < lastValidTime)
			lastValidTime = validTime;
		try{
			// Reattachment happens only when the element changes, so a source that stays in one
			// element keeps its current term.
			if (currentVE != lastVE)
			{
				if (parent != null)
				{
					SourceVectorTerm sourceVectorTerm = (SourceVectorTerm)parent;
					SourceVectorTerm old = sourceVectorTerm;
					sourceVectorTerm.remove(this);
					// The old term is told of the change after this component has been removed
					// from it.
					old.noteComponentChanged(sim);
				}
				if (currentVE != null)
				{
					Compartment compartment = 
						currentVE.getPrimaryAbioticCompartment();
					// The row is looked up from the compartment number and this component's
					// chemical index, and selects the term in sim.sourceVectorTerms.
					int row = sim.getRowColumnNumber(compartment.getCompartmentNumber(), chemicalIndex);
					sim.sourceVectorTerms[row].add(this);
				}
				else
				{
					sim.outcome.addMessage(
						1, 
						"Source left system",
						new StringBuffer("WARNING: Source ").append(source.getName()).
						append(" has left the scenario region at ").append(context.getSimulationTime().toString()).toString());
					// lastVE becomes null just below, so when the source re-enters, the changed
					// element triggers attachment again.
					sourcesOutOfDomain.add(this);
				}
				lastVE = currentVE;
			}
			// The NaN exception is raised inside the try, so the catch prints it and rethrows it
			// unchanged.
			if (Double.isNaN(this.value))
			{
				throw new TRIMException(new StringBuffer("At time ").
					append(context.getSimulationTime()).
					append(" a not-a-number was produced while computing a ").
					append("the contribution of ").append(source.getReadableClassName(false)).
					append(" ").append(source).append(".").toString());
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			// TRIMException and unchecked exceptions pass through as they are; any other exception
			// is wrapped in a TRIMException carrying its text.
			if (exc instanceof TRIMException)
				throw (TRIMException)exc;
			if (exc instanceof RuntimeException)
				throw (RuntimeException)exc;
			throw new TRIMException(exc.toString());
		}
		// The base update runs only after the component has been placed in the term for its
		// current element.
		super.update(context, sim);
	}

	protected static void updateSourcesOutOfDomain(ValueContext context, Simulation sim) 
		throws 
			PropertyNotFoundException, 
			InvalidPropertyValueException, 
			UnsetPropertyException, 
			TRIMException
	{
		if (sourcesOutOfDomain.size() == 0)
			return;
		Array reenteredSources = null; 

		for (int i = 0; i < sourcesOutOfDomain.size(); ++i)
		{
			PointSourceComponent psc = (PointSourceComponent)sourcesOutOfDomain.at(i);
			// The shared static array is used only to test whether the source is inside an element
			// again; update then fills the component's own array.
			psc.source.getContainingVE(context, resultArray2);
			if (resultArray2[0] != null)
			{
				psc.update(context, sim);
				if (reenteredSources == null)
					reenteredSources = new Array();
				reenteredSources.add(psc);
				sim.outcome.addMessage(
					1, 
					"Source reentered system",
					new StringBuffer("Source ").
					append(psc.source.getName()).append(" reentered system at time ").
					append(context.getSimulationTime()).toString());
			}

		}
		// Removal waits until the scan ends, because removing from the list while indexing through
		// it would shift later entries and skip one.
		if (reenteredSources != null)
			for (int i = 0; i < reenteredSources.size(); ++i)
			{
				sourcesOutOfDomain.remove(reenteredSources.at(i));
			}
	}

	PointSourceComponent(PointSource source, int chemicalIndex, Simulation sim)
	{
		super(chemicalIndex);
		this.source = source;
		// The rate is looked up under the name "emissionRate", qualified by the name of this
		// component's chemical.
		emissionRate = 
			source.getPropertyNoException(
				"emissionRate", 
				sim.chemicalNames[chemicalIndex]);
		DebugHelper.debugAssert(emissionRate != null);
	}

	public Property getEmissionRate()
	{
		return emissionRate;
	}

	public PointSource getSource()
	{
		return source;
	}

	@SuppressWarnings("hiding")
	void processRequiredProperties(
		Simulation simulation,
		Scenario scenario,
		HashSet newPropSet,
		HashSet propertyTypes,
		Array unsetObjects,
		Array unsetProperties) throws PropertyNotFoundException
	{
		emissionRate.processRequiredProperties(
			source,
			scenario,
			simulation,
			newPropSet,
			propertyTypes,
			unsetObjects,
			unsetProperties,
			simulation.outcome.currentErr,
			simulation.outcome.currentWarn);
	}

	void releasePropertyState(Simulation simulation)
	{
		emissionRate.releaseState(source, simulation.context);
	}
	
	private VolumeElement lastVE = null;
	private static Array sourcesOutOfDomain = new Array();
	private final Property emissionRate;
	/**
	 * Per-instance buffer filled by getContainingVE: the element at index 0 and a Long valid time
	 * at index 1.
	 */
	Object[] resultArray = new Object[2];
	static Object[] resultArray2 = new Object[2];
	private final PointSource source;
}
