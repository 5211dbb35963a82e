/*
 * Source-term component whose value comes from one property of one owning object, for one chemical
 * index. update asks the property for its value and time at the current context, passing this
 * component, then checks the inherited value. If the value is NaN, it throws a TRIMException
 * naming the simulation time, the property and the object; otherwise it finishes with the
 * superclass update. The other two methods forward required-property processing and state release
 * to the same property with its owning object.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.TRIMException;

class SimplePropertySource extends SourceVectorTermComponent {
	private final Property	sourceP;
	private final PropertiedObject	owningObject;
	
	final void update(ValueContext context,Simulation sim) throws	PropertyNotFoundException,
		InvalidPropertyValueException,UnsetPropertyException,	TRIMException {	
	  sourceP.getDoubleAndTime(owningObject,context,this);
	  // The check runs before super.update, so a NaN ends the update with an exception before the
	  // superclass step.
	  if(Double.isNaN(value)) {
		throw new TRIMException("At time "+context.getSimulationTime()+" a not-a-number"+
								" was produced while computing the value of property "+
								sourceP.getQualifiedName()+" in "+
								owningObject.getReadableClassName(false)+ " "+
								owningObject+".");
	  }
	  super.update(context,sim);
	}
	  
	SimplePropertySource(PropertiedObject owningObject,Property sourceP,int chemicalIndex,
						 Simulation sim) {
		super(chemicalIndex);
		this.sourceP=sourceP;
		this.owningObject=owningObject;
	}
		
	void processRequiredProperties(Simulation simulation,Scenario scenario,HashSet newPropSet,
								   HashSet propertyTypes,Array unsetObjects,Array unsetProperties) 
	throws PropertyNotFoundException {
	  // Passes the simulation outcome's current error and warning accumulators, so problems are
	  // recorded against the run in progress.
	  sourceP.processRequiredProperties(owningObject,scenario,simulation,newPropSet,
								  propertyTypes,unsetObjects,unsetProperties,
								  simulation.outcome.currentErr,simulation.outcome.currentWarn);
	}
  
	void releasePropertyState(Simulation simulation) {
	  sourceP.releaseState(owningObject,simulation.context);
	}
}
