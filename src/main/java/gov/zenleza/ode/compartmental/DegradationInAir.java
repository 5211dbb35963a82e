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
 * An ODEModule that calculates and applies the chemical source and sink term due to degradation in the air
 * compartment. The default implementation is a first order kinetic reaction
 * dCa/dt = -kar * Ea * Ca * Va. A term is added to the chemical
 * compartment for the DependentVariable "Ca" in the rate of change equation.
 */
public class DegradationInAir extends Degradation
{
    /**
     * Defaults to an empty description, a fresh parameter reference list, the "air" MObject type
     * and the "Degradation" process name.
     */
    public DegradationInAir(String name)
            throws CloneNotSupportedException
    {
        this(name, "", getInitialParameterReferences(), "air", "Degradation");
    }

    public DegradationInAir(String name, String description, List parameterReferences, String mObjectType,
                            String processName)
            throws CloneNotSupportedException
    {
        super(name, description, parameterReferences, mObjectType, processName);
    }

    /**
     * The second-to-last argument of each reference names the MObject type it is read from.
     * Concentration and mixing height come from "air", the interfacial area from "air-water
     * interface", and the rate constant and stoichiometric coefficient from "chemical".
     */
    private static List getInitialParameterReferences()
    {
        List result = new ArrayList();
        DoubleTimeSeriesGenericType Ca = new DoubleTimeSeriesGenericType("air toxic concentration", StringUnits
                .create("gmol/m^3"));
        Ca.setDescription("Concentration of toxic in air.");

        DoubleType Aaw = new DoubleType("air/water interfacial area", "m^2");
        Aaw.setDescription("air/water interfacial area.");

        DoubleTimeSeriesGenericType Hmix = new DoubleTimeSeriesGenericType("mixing height", StringUnits
                .create("m"));
        Hmix.setDescription("Mixing Height");

        DoubleType Ea = new DoubleType("stoichometric coefficient for air", "none");
        Ea.setDescription("stoichometric coefficient for air");

        DoubleType kar = new DoubleType("first order reaction rate constant for air", "1/h");
        kar.setDescription("first order reaction rate constant for air");

        result.add(new ModuleParameterReferenceToMObject(Ca, null, true, "air toxic concentration", true, false, true,
                "air", null));
        result.add(new ModuleParameterReferenceToMObject(Aaw, null, true, "air/water interfacial area", true, false,
                true, "air-water interface", null));
        result.add(new ModuleParameterReferenceToMObject(Hmix, null, true, "mixing height", true, false,
                true, "air", null));
        result.add(new ModuleParameterReferenceToMObject(Ea, null, true, "stoichometric coefficient for air", true, false,
                true, "chemical", null));
        result.add(new ModuleParameterReferenceToMObject(kar, null, true, "first order reaction rate constant for air", true,
                false, true, "chemical", null));

        return result;
    }

    /**
     * Singular and plural labels are identical.
     */
    public String getReadableClassName(boolean plural) {
        return plural
                ? "Degradation in air"
                : "Degradation in air";
    }

    /**
     * Create terms that the ODE solver will use to add an factor to the rate of change equation
     * @param odeParms contains all the parameters for the simulation
     * @return a List of ODETerms which will generate an arrayList with 1 element
     */
    public List instantiateTerms(ODEParameters odeParms, MObject object) {

        List terms = new ArrayList();

        // Throws ClassCastException if the model supplies any other ODEParameters type.
        ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;

        // The four-argument constructor keys this term to the "air" equation. Example: XIa=1,
        // ka_r=0.1 /h, Ca=2 gmol/m^3 and Va=1000 m^3 give 200 gmol/h.
        terms.add(new DegradationInAirTerm(parms.getXIa(), parms.getKa_r(), parms.getCa(), parms.getVa()));

        return terms;
    }
}
