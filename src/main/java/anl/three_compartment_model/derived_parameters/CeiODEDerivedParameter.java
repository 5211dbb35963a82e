package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Cei derived parameter</p>
 */

public class CeiODEDerivedParameter extends ODEDerivedParameter
{
  //parameter that is calculated using intermediate parameters

 /**
  * The equation is expressed as the product of the quotiente of the equilibrium partition
  * of chemical i over the "fraction free chemical in blood plasma of fish (f_fish)" multiplied
  * by the concentration of chemical i in storage (Cb_i)(ugchemical/gLipid).

  * Cb_i the product of complexation of a and o (a-o pair) gvario/gLipid
  * Kei ODEParameter=Kai(1-f_ai)
  * Kai:partitioning of chemical i to amphipathic material(gaviro/L)(L/g dry weight)
  * f_ai:fraction of chemical i partitioned into fish amphipathic material
  * Kei its unit is also L/g dry weight
  * f_oi:fraction of chemical i partitioned into lipid storage material
  * Hbwi  equilibrium partition (L/L) (L/gdw)
  * f_fishi: fraction free chemical in blood plasma of fish (D) (unitless)
  */

    HbwiODEDerivedParameter Hbwi;
    ODEParameter Koc;
    ODEParameter f_Li; //this one is equal to the fraction lipid of the fish

    // added to make the equation Kea "flexible for different chemicals"
    ODEParameter Cbi;

    public CeiODEDerivedParameter( HbwiODEDerivedParameter _Hbwi,
                              ODEParameter _Cbi, ODEParameter _Koc,
                              ODEParameter _f_Li)
    {
        super("Cei","gmol/g");
        this.Hbwi = _Hbwi;
        this.Cbi = _Cbi;
        this.Koc = _Koc;
        this.f_Li = _f_Li;
    }


      private double calculateKei(double _time)
      { //Kei ODEParameter=Kai(1-f_ai)
        //  where
        //    f_ai = .82-1.25(D) 
        //    foi = .18+.25D
        //     Kai = faiKauw+foiKuo
        //    **dimensional reduction from six to three dimensions for Kai

      double Kei = 0.0;
      double fai = 0.0;
      double foi = 0.0; //in our model is the original f_L
      // fai and foi are linear in the lipid fraction and always add up to 1 - f_Li. Example:
      // f_Li=0.1 gives fai=0.695 and foi=0.205, so Kei = 0.695 + 0.205*Koc.
      fai = 0.82-1.25*(this.f_Li.getValue(_time)); //NOTE:  P_oi in our model is f_Li

      //As molar volumes, density
      foi = 0.18+0.25*(this.f_Li.getValue(_time));
      Kei = fai + foi * (this.Koc.getValue(_time));
      
      return Kei;
    }

    protected double calculateValue(double _time)
        throws IllegalArgumentException
    {
        double result = 0.0;
      //need to declare the value of Kei = Kai*(1-Ai)
        //Kai=faiKauw+foiKuo -> about ninety percent of the chemicals are bound to amphiphilic material and tend to concentrate
          //at interface function of chemical and complexation/partition1ng
        double Kei = 0.0;
        // The zero check below is explicit because double division by zero would return Infinity
        // silently. Hbwi is Kow*f_Li, so a zero Kow or zero lipid fraction ends in this exception.
        double Kf = this.Hbwi.getValue(_time); //free dissolved conc.(Hbwi)
        Kei = calculateKei(_time);

      //second term of the equation I1
      if (Kf != 0) {
        result = (Kei/Kf)*this.Cbi.getValue(_time);
      }
      else {
          throw
              new IllegalArgumentException(
              "Illegal argument value Kf=" +
              Kf + " in equation I1.");
          }      
      return result;
    }
}
