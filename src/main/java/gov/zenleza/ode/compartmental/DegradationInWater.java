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
 * An ODEModule that calculates and applies the chemical source and sink term due to degradation in the water
 * compartment. The default implementation is a first order kinetic reaction
 * dCw/dt = -kwr * Ew * Cw * Vw. A term is added to the chemical
 * compartment for the DependentVariable "Cw" in the rate of change equation.
 */
public class DegradationInWater extends Degradation
{
    /**
     * Defaults to an empty description, the "water" MObject type and the "Degradation" process
     * name.
     */
    public DegradationInWater(String name)
            throws CloneNotSupportedException
    {
        this(name, "", getInitialParameterReferences(), "water", "Degradation");
    }

    public DegradationInWater(String name, String description, List parameterReferences, String mObjectType,
                            String processName)
            throws CloneNotSupportedException
    {
        super(name, description, parameterReferences, mObjectType, processName);
    }

    /**
     * Concentration and volume are bound to "water", and the rate constant and stoichiometric
     * coefficient to "chemical".
     */
    private static List getInitialParameterReferences()
    {
        List result = new ArrayList();
        DoubleTimeSeriesGenericType Cw = new DoubleTimeSeriesGenericType("water toxic concentration", StringUnits
                .create("gmol/m^3"));
        Cw.setDescription("Concentration of toxic in water.");

        DoubleType Vw = new DoubleType("volume", "m^3");
        Vw.setDescription("Volume of water compartment.");

        DoubleType Ew = new DoubleType("stoichometric coefficient for water", "none");
        Ew.setDescription("stoichometric coefficient for water");

        DoubleType kwr = new DoubleType("first order reaction rate constant for water", "1/h");
        kwr.setDescription("first order reaction rate constant for water");

        result.add(new ModuleParameterReferenceToMObject(Cw, null, true, "water toxic concentration", true, false, true,
                "water", null));
        // The volume is looked up under the plain name "volume" on the water object.
        result.add(new ModuleParameterReferenceToMObject(Vw, null, true, "volume", true, false,
                true, "water", null));
        result.add(new ModuleParameterReferenceToMObject(Ew, null, true, "stoichometric coefficient for water", true, false,
                true, "chemical", null));
        result.add(new ModuleParameterReferenceToMObject(kwr, null, true, "first order reaction rate constant for water", true,
                false, true, "chemical", null));
        return result;
    }

    public String getReadableClassName(boolean plural) {
        return plural
                ? "Degradation in water"
                : "Degradation in water";
    }

    /**
     * Create terms that the ODE solver will use to add an factor to the rate of change equation
     * @param odeParms contains all the parameters for the simulation
     * @return a List of ODETerms which will generate an arrayList with 1 element
     */
    public List instantiateTerms(ODEParameters odeParms, MObject object) {

        List terms = new ArrayList();

        // Throws ClassCastException for any other ODEParameters type.
        ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;

        // The four-argument constructor keys this term to the "water" equation. Example: XIw=1,
        // kw_r=0.02 /h, Cw=0.5 gmol/m^3 and Vw=10000 m^3 give 100 gmol/h.
        terms.add(new DegradationInWaterTerm(parms.getXIw(), parms.getKw_r(), parms.getCw(), parms.getVw()));

        return terms;
    }
}
