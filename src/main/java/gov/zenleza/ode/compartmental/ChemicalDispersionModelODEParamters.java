package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;
import anl.ode_model.ODETimeSeriesParameter;
import anl.three_compartment_model.derived_parameters.HawODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.HwaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KawODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KgODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.Qa_inODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.ScaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.Ua_starODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.VaODEDerivedParameter;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.ode.ODEMasterModelState;
import gov.zenleza.ode.ODEParameters;

import java.util.Date;
import java.util.Iterator;

/**
 * Parameters of the air, water and biota model. Values are read from the scenario's domain objects
 * on each update. The prey and predator parameter sets are built and updated from here, and share
 * this object's chemical properties.
 */
public class ChemicalDispersionModelODEParamters extends ODEParameters
{

  MObject air = null;
  MObject water = null;
  MObject awi = null;
  MObject chem = null;
  MObject prey = null;
  MObject predator = null;
  ODEDependentVariable Ca;
  ODEDependentVariable Cw;
  Qa_inODEDerivedParameter Qa_in;
  ODEParameter Ca_in;
  Qa_inODEDerivedParameter Qa_out;
  ODEParameter Rhat;
  ODEParameter Aaw;
  ODEParameter Awa;
  ODEParameter Lambda_g;
  ODEParameter Kaw;
  HawODEDerivedParameter Haw;
  ODEParameter XIa;
  ODEParameter ka_r;
  ODEParameter Va;
  ODEParameter Sa;
  ODEParameter Hmix;
  ODEParameter L;
  ODEParameter Haw_unit;
  ODEParameter T;
  ODEParameter Scw;
  ODEParameter U10;
  ODEParameter Sca;
  ODEParameter z0;
  ODEParameter fetch;
  ODEParameter nu_a;
  ODEParameter Vw;
  ODEParameter Qw_in;
  ODEParameter Cw_in;
  ODEParameter Qw_out;
  HwaODEDerivedParameter Hwa;
  ODEParameter Kwa;
  ODEParameter XIw;
  ODEParameter kw_r;
  ODEParameter Sw;
  ODEParameter Ua_star;
  KgODEDerivedParameter kg;
  KwODEDerivedParameter kw;
  ODEParameter XIb = null;
  ODEParameter kb_r = null;
  ODEParameter Dow = null;
  ODEParameter delta_P = null;
  ODEParameter mu_w = null;
  ODEParameter Koc = null;
  ODEParameter Kow = null;
  ChemicalDispersionModelBiotaODEParamters predatorParms;
  ChemicalDispersionModelBiotaODEParamters preyParms;



  /**
   * Creates new <code>ChemicalDispersionModelODEParamters</code> instance.
   *
   * @param execution an <code>Execution</code> value
   */
  public ChemicalDispersionModelODEParamters(Execution execution, double timeScaleFactor)
  {
    super(execution, timeScaleFactor);
    Ca = new ODEDependentVariable("Ca", "gmol/m^3");
    Cw = new ODEDependentVariable("Cw", "gmol/m^3");
    Ca_in = new ODEConstantParameter("Ca_in", "gmol/m^3");
    XIa = new ODEConstantParameter("XIa", "none");
    ka_r = new ODEConstantParameter("ka_r", "1/h");
    // Haw and Hwa are both derived from this value and T.
    Haw_unit = new ODEConstantParameter("Haw_unit", "Pa m^3/mol");
    Scw = new ODEConstantParameter("Scw", "none");
    Cw_in = new ODEConstantParameter("Cw_in", "gmol/m^3");
    XIw = new ODEConstantParameter("XIw", "none");
    kw_r = new ODEConstantParameter("kw_r", "1/h");
    Aaw = new ODEConstantParameter("Aaw", "m^2");
    Awa = new ODEConstantParameter("Awa", "m^2");
    Lambda_g = new ODEConstantParameter("Lambda_g", "none");
    Sa = new ODEConstantParameter("Sa", "gmol/h");
    z0 = new ODEConstantParameter ("z0","m");
    fetch = new ODEConstantParameter("fetch", "m");
    nu_a = new ODEConstantParameter("nu_a", "m^2/h");
    Vw = new ODEConstantParameter("Vw", "m^3");
    Qw_in = new ODEConstantParameter("Qw_in", "m^3/h");
    Qw_out = new ODEConstantParameter("Qw_out", "m^3/h");
    Sw = new ODEConstantParameter("Sw", "gmol/h");
    // U10, T, Hmix and L are created with "Linear", Rhat with "LastValue". All five are read from
    // the air object in update.
    U10 = new ODETimeSeriesParameter("U10", "m/hr", "Linear");
    T = new ODETimeSeriesParameter("T", "degrees C", "Linear");
    Hmix = new ODETimeSeriesParameter("Hmix", "m", "Linear");
    L = new ODETimeSeriesParameter("L", "m", "Linear");
    Rhat = new ODETimeSeriesParameter("Rhat","m/h","LastValue");
    // Derived parameters take their inputs as objects at construction, so each input must be
    // created first. T comes before Sca, Haw and Hwa. Ua_star, Sca, kg and kw come before Kaw and
    // Kwa.
    Sca = new ScaODEDerivedParameter(T);
    Qa_in = new Qa_inODEDerivedParameter(Hmix,Awa,U10);
    // Qa_out is the same object as Qa_in, so outflow always equals inflow, and anything set on one
    // shows in the other.
    Qa_out = Qa_in;
    Haw = new HawODEDerivedParameter(Haw_unit, T);
    Va = new VaODEDerivedParameter(Hmix,Awa);
    Hwa = new HwaODEDerivedParameter(Haw_unit, T);
    Ua_star = new Ua_starODEDerivedParameter(U10,z0,L);
    kg = new KgODEDerivedParameter(Ua_star,z0,Sca,U10,nu_a);
    kw = new KwODEDerivedParameter(Ua_star,fetch,Scw,U10);
    Kaw = new KawODEDerivedParameter(kg,kw,Hwa);
    Kwa = new KwaODEDerivedParameter(kg,kw,Haw);
    // These must exist before the biota sets are constructed below. Their derived parameters take
    // Dow, mu_w, delta_P, Kow and Koc from this object through the getters.
    XIb = new ODEConstantParameter("XIbi", "none");
    kb_r = new ODEConstantParameter("k_bi_r", "1/h");
    Dow = new ODEConstantParameter("Dow","cm^2/s");
    // Created as an ODEConstantParameter although declared ODEParameter. Update casts it back to
    // set 25.0, so changing this type breaks that cast.
    delta_P =  new ODEConstantParameter("delta_p","g/cm^2");
    mu_w = new ODEConstantParameter("mu_w","g/(cm s)");
    Kow = new ODEConstantParameter("Kow", "none");
    Koc = new ODEConstantParameter("Koc", "none");
    // Two separate instances: each gets its own Cb and body constants, and both are built on the
    // same chemical parameters.
    preyParms = new ChemicalDispersionModelBiotaODEParamters(execution,
                                                             this,
                                                             timeScaleFactor);
    predatorParms = new ChemicalDispersionModelBiotaODEParamters(execution,
                                                                 this,
                                                                 timeScaleFactor);
    // Runs last. Until it does, air, water, awi, chem, prey and predator are null, and update
    // reads all of them.
    initializeDomainObjects(execution);
  }

  /**
   * Get the Aaw value.
   * @return the Aaw value.
   */
  public ODEParameter getAaw()
  {
    return Aaw;
  }

  /**
   * Get the air value.
   * @return the air value.
   */
  protected  MObject getAir()
  {
    return air;
  }

  /**
   * Get the Awa value.
   * @return the Awa value.
   */
  public ODEParameter getAwa()
  {
    return Awa;
  }

  /**
   * Get the awi value.
   * @return the awi value.
   */
  protected MObject getAwi()
  {
    return awi;
  }

  /**
   * Get the Ca value.
   * @return the Ca value.
   */
  public ODEDependentVariable getCa()
  {
    return Ca;
  }

  /**
   * Get the Ca_in value.
   * @return the Ca_in value.
   */
  public ODEParameter getCa_in()
  {
    return Ca_in;
  }

  /**
   * Get the chem value.
   * @return the chem value.
   */
  protected MObject getChem()
  {
    return chem;
  }

  /**
   * Get the Cw value.
   * @return the Cw value.
   */
  public ODEDependentVariable getCw()
  {
    return Cw;
  }

  /**
   * Get the Cw_in value.
   * @return the Cw_in value.
   */
  public ODEParameter getCw_in()
  {
    return Cw_in;
  }

  /**
   * Get the delta_P value.
   * @return the delta_P value.
   */
  public ODEParameter getDelta_P()
  {
    return delta_P;
  }

  /**
   * Get the Dow value.
   * @return the Dow value.
   */
  public ODEParameter getDow()
  {
    return Dow;
  }

  /**
   * Get the fetch value.
   * @return the fetch value.
   */
  public ODEParameter getFetch()
  {
    return fetch;
  }

  /**
   * Get the Haw value.
   * @return the Haw value.
   */
  public HawODEDerivedParameter getHaw()
  {
    return Haw;
  }

  /**
   * Get the Haw_unit value.
   * @return the Haw_unit value.
   */
  public ODEParameter getHaw_unit()
  {
    return Haw_unit;
  }

  /**
   * Get the Hmix value.
   * @return the Hmix value.
   */
  public ODEParameter getHmix()
  {
    return Hmix;
  }

  /**
   * Get the Hwa value.
   * @return the Hwa value.
   */
  public HwaODEDerivedParameter getHwa()
  {
    return Hwa;
  }

  /**
   * Get the ka_r value.
   * @return the ka_r value.
   */
  public ODEParameter getKa_r()
  {
    return ka_r;
  }

  /**
   * Get the Kaw value.
   * @return the Kaw value.
   */
  public ODEParameter getKaw()
  {
    return Kaw;
  }

  /**
   * Get the kb_r value.
   * @return the kb_r value.
   */
  public ODEParameter getKb_r()
  {
    return kb_r;
  }

  /**
   * Get the kg value.
   * @return the kg value.
   */
  public KgODEDerivedParameter getKg()
  {
    return kg;
  }

  /**
   * Get the Koc value.
   * @return the Koc value.
   */
  public ODEParameter getKoc()
  {
    return Koc;
  }

  /**
   * Get the Kow value.
   * @return the Kow value.
   */
  public ODEParameter getKow()
  {
    return Kow;
  }

  /**
   * Get the kw value.
   * @return the kw value.
   */
  public KwODEDerivedParameter getKw() {
		return kw;
	}

  /**
   * Get the kw_r value.
   * @return the kw_r value.
   */
  public ODEParameter getKw_r()
  {
    return kw_r;
  }

  /**
   * Get the Kwa value.
   * @return the Kwa value.
   */
  public ODEParameter getKwa()
  {
    return Kwa;
  }

  /**
   * Get the L value.
   * @return the L value.
   */
  public ODEParameter getL()
  {
    return L;
  }

  /**
   * Get the Lambda_g value.
   * @return the Lambda_g value.
   */
  public ODEParameter getLambda_g()
  {
    return Lambda_g;
  }

  /**
   * Get the mu_w value.
   * @return the mu_w value.
   */
  public ODEParameter getMu_w()
  {
    return mu_w;
  }

  /**
   * Get the nu_a value.
   * @return the nu_a value.
   */
  public ODEParameter getNu_a()
  {
    return nu_a;
  }

  /**
   * Get the predator value.
   * @return the predator value.
   */
  protected MObject getPredator()
  {
    return predator;
  }

  /**
   * Get the predatorParms value.
   * @return the predatorParms value.
   */
  public ChemicalDispersionModelBiotaODEParamters getPredatorParms()
  {
    return predatorParms;
  }

  /**
   * Get the prey value.
   * @return the prey value.
   */
  protected MObject getPrey()
  {
    return prey;
  }

  /**
   * Get the preyParms value.
   * @return the preyParms value.
   */
  public ChemicalDispersionModelBiotaODEParamters getPreyParms()
  {
    return preyParms;
  }

  /**
   * Get the Qa_in value.
   * @return the Qa_in value.
   */
  public Qa_inODEDerivedParameter getQa_in()
  {
    return Qa_in;
  }

  /**
   * Get the Qa_out value.
   * @return the Qa_out value.
   */
  public Qa_inODEDerivedParameter getQa_out()
  {
    return Qa_out;
  }

  /**
   * Get the Qw_in value.
   * @return the Qw_in value.
   */
  public ODEParameter getQw_in()
  {
    return Qw_in;
  }

  /**
   * Get the Qw_out value.
   * @return the Qw_out value.
   */
  public ODEParameter getQw_out()
  {
    return Qw_out;
  }

  /**
   * Get the Rhat value.
   * @return the Rhat value.
   */
  public ODEParameter getRhat()
  {
    return Rhat;
  }

  /**
   * Get the Sa value.
   * @return the Sa value.
   */
  public ODEParameter getSa()
  {
    return Sa;
  }

  /**
   * Get the Sca value.
   * @return the Sca value.
   */
  public ODEParameter getSca()
  {
    return Sca;
  }

  /**
   * Get the Scw value.
   * @return the Scw value.
   */
  public ODEParameter getScw()
  {
    return Scw;
  }

  /**
   * Get the Sw value.
   * @return the Sw value.
   */
  public ODEParameter getSw()
  {
    return Sw;
  }

  /**
   * Get the T value.
   * @return the T value.
   */
  public ODEParameter getT()
  {
    return T;
  }

  /**
   * Get the U10 value.
   * @return the U10 value.
   */
  public ODEParameter getU10()
  {
    return U10;
  }

  /**
   * Get the Ua_star value.
   * @return the Ua_star value.
   */
  public ODEParameter getUa_star()
  {
    return Ua_star;
  }

  /**
   * Get the Va value.
   * @return the Va value.
   */
  public ODEParameter getVa()
  {
    return Va;
  }

  /**
   * Get the Vw value.
   * @return the Vw value.
   */
  public ODEParameter getVw()
  {
    return Vw;
  }

  /**
   * Get the water value.
   * @return the water value.
   */
  protected MObject getWater()
  {
    return water;
  }

  /**
   * Get the XIa value.
   * @return the XIa value.
   */
  public ODEParameter getXIa()
  {
    return XIa;
  }

  /**
   * Get the XIb value.
   * @return the XIb value.
   */
  public ODEParameter getXIb()
  {
    return XIb;
  }

  /**
   * Get the XIw value.
   * @return the XIw value.
   */
  public ODEParameter getXIw()
  {
    return XIw;
  }

  /**
   * Get the z0 value.
   * @return the z0 value.
   */
  public ODEParameter getZ0()
  {
    return z0;
  }

  /*
   * Picks the domain objects of the scenario by their type; a biota
   * with a feeding process is the predator, any other is the prey.
   *
   * @param execution the execution holding the scenario
   */
  public void initializeDomainObjects(Execution execution)
  {
    // Fields are only assigned here, never cleared, so a type absent from the scenario leaves its
    // field as it was.
    Iterator mobjs = execution.getScenario(true).getMObjects().iterator();

    while (mobjs.hasNext())
    {
      MObject mobj = (MObject)mobjs.next();
      // Interning lets == compare the type against string literals, which are interned. Without
      // intern(), a type string built at run time would match none of them.
      String type = mobj.getType().intern();
      // If two objects share a type, the one iterated last wins. Types not listed are ignored.
      if (type == "air")
        air = mobj;
      else if (type == "air-water interface")
        awi = mobj;
      else if (type == "water")
        water = mobj;
      else if (type == "chemical")
        chem = mobj;
      else if (type == "biota")
      {
        // Only the presence of a process named "feeding" decides the role. With two non-feeding
        // biota, the last one seen becomes prey.
        if (mobj.getProcess("feeding") != null)
          predator = mobj;
        else
          prey = mobj;
      }
    }

  }

  /**
   * ms is not read; every value comes from the domain objects chosen by initializeDomainObjects.
   */
  public void update(ODEMasterModelState ms, Date baseTime, Date fromDate, Date toDate)
  {
    // Ca and Cw are dependent variables, read from the objects only for an interval past the base
    // time. At the base time, or with no toDate, they keep the value they already hold. Everything
    // below is read on every call.
    if(toDate == null || toDate.equals(baseTime))
      ;//skip update
    else
    {
      updateODEVariable(Ca,getParameterValue(air,"air toxic concentration"),
                         baseTime,fromDate,toDate);
      updateODEVariable(Cw,getParameterValue(water,"water toxic concentration"),
                           baseTime,fromDate,toDate);
    }

    // Va and Qa_in are derived from this value together with Awa.
    updateODEVariable(Hmix,getParameterValue(air,"mixing height"),
                           baseTime,fromDate,toDate);
    updateODEVariable(Ca_in,getParameterValue(chem,
                                              "concentration in air flow in"),
                            baseTime,fromDate,toDate);
    updateODEVariable(Haw_unit,
                      getParameterValue(chem,"air/water partition coefficient"),
                      baseTime,fromDate,toDate);
    updateODEVariable(Rhat,getParameterValue(air,"rainfall rate"),
                      baseTime,fromDate,toDate);
    updateODEVariable(T, getParameterValue(air,"air temperature"),
                             baseTime,fromDate,toDate);
    updateODEVariable(nu_a,getParameterValue(air,"kinematic viscosity of air"),
                       baseTime,fromDate,toDate);
    updateODEVariable(mu_w,getParameterValue(water,"dynamic viscosity"),
                       baseTime,fromDate,toDate);
    updateODEVariable(Lambda_g,getParameterValue(air,"gas phase scavenging coefficient"),
                       baseTime,fromDate,toDate);
    // Aaw and Awa read the same attribute, so they always get the same value.
    updateODEVariable(Aaw,getParameterValue(awi,"air/water interfacial area"),
                       baseTime,fromDate,toDate);
    updateODEVariable(Awa,getParameterValue(awi,"air/water interfacial area"),
                       baseTime,fromDate,toDate);
    updateODEVariable(fetch,getParameterValue(water,"fetch"),
                       baseTime,fromDate,toDate);
    updateODEVariable(XIa,getParameterValue(chem,"stoichometric coefficient for air"),
                        baseTime,fromDate,toDate);
    updateODEVariable(ka_r,getParameterValue(chem,"first order reaction rate constant for air"),
                       baseTime,fromDate,toDate);
    updateODEVariable(Sa,getParameterValue(air,"source term"),
                      baseTime,fromDate,toDate);
    updateODEVariable(Dow,getParameterValue(chem,"molecular diffusivity in water"),
                      baseTime,fromDate,toDate);
    updateODEVariable(U10,getParameterValue(air,"wind speed"),
                  baseTime,fromDate,toDate);
    updateODEVariable(z0,getParameterValue(water,"roughness height"),
                      baseTime,fromDate,toDate);
    updateODEVariable(L,getParameterValue(air,"Monin-Obukhov length"),
                           baseTime,fromDate,toDate);
    updateODEVariable(Scw, getParameterValue(chem,"Water side Schmidt number"),
                           baseTime,fromDate,toDate);
    updateODEVariable(Vw,getParameterValue(water,"volume"),
                           baseTime,fromDate,toDate);
    updateODEVariable(Qw_in, getParameterValue(water,"advective flow into compartment"),
                           baseTime,fromDate,toDate);
    updateODEVariable(Cw_in,getParameterValue(chem,
                                              "concentration in water flow in"),
                      baseTime,fromDate,toDate);
    updateODEVariable(Qw_out, getParameterValue(water,"advective flow out of compartment"),
                      baseTime,fromDate,toDate);
    updateODEVariable(XIw,getParameterValue(chem,"stoichometric coefficient for water"),
                      baseTime,fromDate,toDate);
    updateODEVariable(kw_r,getParameterValue(chem,"first order reaction rate constant for water"),
                      baseTime,fromDate,toDate);
    updateODEVariable(Sw,getParameterValue(water,"source term"),
                            baseTime,fromDate,toDate);
    updateODEVariable(Kow,getParameterValue(chem,"octonol water partition coefficient"),
                            baseTime,fromDate,toDate);
    updateODEVariable(XIb,getParameterValue(chem,"stoichometric coefficient for biota"),
                            baseTime,fromDate,toDate);
    updateODEVariable(kb_r,getParameterValue(chem,"first order reaction rate constant for biota"),
                            baseTime,fromDate,toDate);
    updateODEVariable(Koc,getParameterValue(chem,
                                            "organic carbon partitioning coefficient"),
                          baseTime,fromDate,toDate);
    ((ODEConstantParameter)delta_P).setValue(25.0);
    // Runs after delta_P is set to a fixed 25.0 rather than read from the scenario, and after the
    // shared chemical values are read in this same call. Predator and prey each read from their
    // own domain object.
    predatorParms.update(predator,baseTime,fromDate,toDate);
    preyParms.update(prey,baseTime,fromDate,toDate);
  }

}
