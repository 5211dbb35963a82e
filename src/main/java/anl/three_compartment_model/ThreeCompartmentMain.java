/*
 * Runs one simulation with a four-equation solver whose parameters come from ODEParameterLoader.
 * It steps to each loaded time and prints the air and water concentrations as amount per volume
 * and the two fish concentrations as amount per group weight Wi.
 */
package anl.three_compartment_model;

import anl.lsode.LSODEException;

public class ThreeCompartmentMain {

    public static void main(String[] args) {
        double rtol, atol;
        int iout, nerr=0, neq;
        int nout;
        double tout,ero=0;
        double[] tArray;
        ThreeCompartmentSolver s=null;
        
        rtol=atol=1.e-3;
        neq = 4;
        int mf = 12;
        
		s = new ThreeCompartmentSolver(mf,neq);
		s.setMaxSteps(50000);
		s.setTolerance(rtol,atol);
		ODEParameterLoader loader = new ODEParameterLoader(s);
		// Multiplying the loader's initial concentrations by the compartment volumes at time 0
		// gives the starting amounts.
		s.setY(0, (151000)*s.Va.getValue(0));
		s.setY(1, (5630)*s.Vw.getValue(0));
		nout = loader.getDataRows();
		tArray = loader.getTimeArray();
		for(iout=0;iout<nout;iout++){
			tout = tArray[iout];
			try{
				s.solve(tout);
			} catch (LSODEException e) {
				nerr++;
				// Forces the loop to end after the finally block prints the state reached before
				// the failure.
				iout = nout;
				System.out.println(e.getMessage());
			} finally {
				double[] _y = s.getDependentVariables();
				System.out.println(""+
						tout+"\t"+
						_y[0]/s.Va.getValue(tout)+"\t"+
						_y[1]/s.Vw.getValue(tout)+"\t"+
						_y[2]/(s.getBiotaParameters()[0].Wi).getValue(tout)+"\t"+
						_y[3]/(s.getBiotaParameters()[1].Wi).getValue(tout)
						);
			}
		}
    }
}
