package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * An ODEModule that calculates and applies the chemical source and sink term due to degradation in the biota
 * compartment. The default implementation is a first order kinetic reaction
 * dCb/dt = -kbr * Eb * Cb. A term is added to the chemical
 * compartment for the DependentVariable "Cb" in the rate of change equation.
 */
public class DegradationInBiota extends Degradation
{

    /**
     * Defaults to an empty description, the "biota" MObject type and the "Degradation" process
     * name.
     */
    public DegradationInBiota(String name)
            throws CloneNotSupportedException
    {
        this(name, "", getInitialParameterReferences(), "biota",
                "Degradation");
    }

    public DegradationInBiota(String name, String description, List parameterReferences,
                                    String mObjectType,
                                    String processName)
            throws CloneNotSupportedException
    {
        super(name, description, parameterReferences, mObjectType, processName);
    }

    /**
     * Biota concentration is per gram and no volume is declared. The term is therefore a per-mass
     * rate, unlike the air and water terms.
     */
    private static List getInitialParameterReferences()
    {
        List result = new ArrayList();
        DoubleTimeSeriesGenericType Cb = new DoubleTimeSeriesGenericType("biota toxic concentration", StringUnits
                .create("gmol/g"));
        Cb.setDescription("Concentration of toxic in biota.");

        DoubleType Eb = new DoubleType("stoichometric coefficient for biota", "none");
        Eb.setDescription("stoichometric coefficient for biota");

        DoubleType kbr = new DoubleType("first order reaction rate constant for biota", "1/h");
        kbr.setDescription("first order reaction rate constant for biota");

        result.add(new ModuleParameterReferenceToMObject(Cb, null, true, "biota toxic concentration", true, false, true,
                "biota", null));
        result.add(new ModuleParameterReferenceToMObject(Eb, null, true, "stoichometric coefficient for biota", true,
                false, true, "chemical", null));
        result.add(new ModuleParameterReferenceToMObject(kbr, null, true, "first order reaction rate constant for biota",
                true, false, true, "chemical", null));

        return result;
    }

    public String getReadableClassName(boolean plural) {
        return plural
                ? "Degradation in biota"
                : "Degradation in biota";
    }

    /**
     * Create terms that the ODE solver will use to add an factor to the rate of change equation
     * @param odeParms contains all the parameters for the simulation
     * @return a List of ODETerms which will generate an arrayList with 1 element
     */
    public List instantiateTerms(ODEParameters odeParms, MObject object) {

        List terms = new ArrayList();
        String eqID;

        // Throws ClassCastException for any other ODEParameters type.
        ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;

        ChemicalDispersionModelBiotaODEParamters biotaParms;
        // An object without a "feeding" process counts as prey, and any object with one counts as
        // predator. This one test picks both the concentration source and the equation ID, so the
        // two stay consistent.
        if(object.getProcess("feeding") == null) {
            biotaParms = parms.getPreyParms();
            eqID = "prey";
        } else {
            biotaParms = parms.getPredatorParms();
            eqID = "predator";
        }

        // XIb and kb_r come from the shared chemical parameters, so prey and predator use the same
        // rate; only Cb differs. Example: XIb=1, kb_r=0.05 /h and Cb=4e-6 gmol/g give 2e-7
        // gmol/(g·h).
        terms.add(new DegradationInBiotaTerm(eqID, parms.getXIb(), parms.getKb_r(), 
                                             biotaParms.getCb()));

        return terms;
    }
}
