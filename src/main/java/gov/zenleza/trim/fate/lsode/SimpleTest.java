/*
 * Runs a twelve-species reaction system through LSODE and prints the state at five output times.
 * The constructor builds the initial state and passes itself to LSODE as the callback. It then
 * calls solve repeatedly, each time starting from the previous output time. f supplies dy/dt and
 * jac supplies columns of its Jacobian. Both callbacks copy the 0-based arrays into 1-based
 * scratch arrays so the formulas can use indices 1 to 12, then copy them back.
 */
package gov.zenleza.trim.fate.lsode;

public class SimpleTest implements LSODECaller {

    SimpleTest() throws Exception {
        int neq   = 12;          //     neq = number of equations
        double t = 0.0, tout;    //     first output time

        // the NEQ array of initial values

        double[] y   = new double[12];
        // All twelve entries start at zero except y[0], which is set to 1.0 below. With that
        // state, f yields a dy/dt of -0.1 for the first entry, 0.1 for the second and 0 for every
        // other entry.
        for (int i = 0; i<12; i++) {
            y[i] = 0.0;
        }
        // initialize  values

        y[0]=1.0;

        tout = 0.1;              //     second output time
        double rtol = 1.0e-4;   //     tolerances
        double atol = 1.0e-6;
        // The equation count passed here must match neq and the 12 hard-coded in the callbacks,
        // and the second size is its square.
        LSODE lsode = new LSODE(
            this,
            12,                 //neq
            144,                //neq squared
            atol,
            rtol,
            30000);

        // Output times grow tenfold on each pass: 0.1, 1, 10, 100 and 1000. t is set to the
        // previous output time before the next call.
        for (int iout = 1; iout<=5; iout++) { //iout is a fortran var
            lsode.solve(t, tout, y);
            System.out.println("at t = "+tout);
            for (int i=0; i<neq; i++) {
                System.out.print("  "+y[i]);
                // Twelve values at four per line print as three rows.
                if ( (i+1) % 4 == 0) { // four values per line
                    System.out.print("\n      ");
                }
            }
            System.out.println("");
            t=tout;
            tout = tout * 10.0;
        }

        // cleanup is called once, after the last solve.
        lsode.cleanup();
        System.out.println("done");
    }

    public static void main(String[] args) throws Exception {
        new SimpleTest();
    }

    
    public void f(int equationCt, double t, double[] yState, double[] ydotState) {
        
        //
        //    dydt = f(t,y)
        //    call this routine giving the evaluation of the right-hand side
        //    function, dy/dt
        //

        double[] ydot = new double[ydotState.length + 1];
        // The copies are fixed at 12 entries, so both incoming arrays need at least 12 elements;
        // index 0 of each scratch array stays unused.
        System.arraycopy(ydotState, 0, ydot, 1, 12);
        double[] y = new double[yState.length + 1];
        System.arraycopy(yState, 0, y, 1, 12);
        
        // problem parameters

        double rk1=0.1;
        // These rate constants must stay identical to the ones in jac, or the Jacobian no longer
        // matches these derivatives.
        double rk2=10.0;
        double rk3=50.0;
        double rk4=2.5;
        double rk5=0.1;
        double rk6=10.0;
        double rk7=50.0;
        double rk8=2.5;
        double rk9=50.0;
        double rk10=5.0;
        double rk11=50.0;
        double rk12=50.0;
        double rk13=50.0;
        double rk14=30.0;
        double rk15=100.0;
        double rk16=2.5;
        double rk17=100.0;
        double rk18=2.5;
        double rk19=50.0;
        double rk20=50.0;

        // define the right-hand side (time derivative) equations.

        ydot[1] = -rk1*y[1];
        // Each ydot[i] sums production terms minus loss terms. Products such as rk3*y[2]*y[3] make
        // the system nonlinear, which is why the columns in jac depend on y.
        ydot[2] = rk1*y[1]+rk11*rk14*y[4]+rk19*rk14*y[5]-rk3*y[2]*y[3]-rk15*y[2]*y[12] - rk2*y[2];
        ydot[3] = rk2*y[2]-rk5*y[3]-rk3*y[2]*y[3]-rk7*y[10]*y[3]+rk11*rk14*y[4] +rk12*rk14*y[6];
        ydot[4] = rk3*y[2]*y[3]-rk11*rk14*y[4]-rk4*y[4];
        ydot[5] = rk15*y[2]*y[12]-rk19*rk14*y[5]-rk16*y[5];
        ydot[6] = rk7*y[10]*y[3]-rk12*rk14*y[6]-rk8*y[6];
        ydot[7] = rk17*y[10]*y[12]-rk20*rk14*y[7]-rk18*y[7];
        ydot[8] = rk9*y[10]-rk13*rk14*y[8]-rk10*y[8];
        ydot[9] = rk4*y[4]+rk16*y[5]+rk8*y[6]+rk18*y[7];
        ydot[10] = rk5*y[3]+rk12*rk14*y[6]+rk20*rk14*y[7]+rk13*rk14*y[8]
            -rk7*y[10]*y[3]-rk17*y[10]*y[12]-rk6*y[10]-rk9*y[10];
        ydot[11] = rk10*y[8];
        ydot[12] = rk6*y[10] + rk19*rk14*y[5] +rk20*rk14*y[7]
            -rk15*y[2]*y[12]-rk17*y[10]*y[12];

        // Only ydot changes; y is written back unchanged.
        System.arraycopy(ydot, 1, ydotState, 0, 12);
        System.arraycopy(y, 1, yState, 0, 12);
    }

    /**
     * Builds column j (1-based) of d(ydot)/dy, where pdj[i] holds the derivative of equation i
     * with respect to y[j].
     */
    public void jac(int equationCt, double t, double[] yState, int j, double[] pdState) {

        //
        //    this routine computes column j of the jacobian of the system.
        //

        // problem parameters

        double rk1=0.1;
        double rk2=10.0;
        double rk3=50.0;
        double rk4=2.5;
        double rk5=0.1;
        double rk6=10.0;
        double rk7=50.0;
        double rk8=2.5;
        double rk9=50.0;
        double rk10=5.0;
        double rk11=50.0;
        double rk12=50.0;
        double rk13=50.0;
        double rk14=30.0;
        double rk15=100.0;
        double rk16=2.5;
        double rk17=100.0;
        double rk18=2.5;
        double rk19=50.0;
        double rk20=50.0;

        // pdj starts with the contents of pdState, so any entry a case does not assign keeps
        // whatever value the caller passed in.
        double[] pdj = new double[pdState.length + 1];
        System.arraycopy(pdState, 0, pdj, 1, 12);
        double[] y = new double[yState.length + 1];
        System.arraycopy(yState, 0, y, 1, 12);
        
        // Columns 9 and 11 fall to default and change nothing, because no right-hand side depends
        // on y[9] or y[11]. For example, case 1 differentiates ydot[1] = -rk1*y[1] and the
        // rk1*y[1] term of ydot[2], giving -0.1 and 0.1.
        switch (j) {
        
        case 1:
            pdj[1] = -rk1;
            pdj[2] = rk1;
            break;
            
        case 2:
            pdj[2] = -rk3*y[3]-rk15*y[12]-rk2;
            pdj[3] = rk2-rk3*y[3];
            pdj[4] = rk3*y[3];
            pdj[5] = rk15*y[12];
            pdj[12] = -rk15*y[12];
            break;
        
        case 3:
            pdj[2] = -rk3*y[2];
            pdj[3] = -rk5-rk3*y[2]-rk7*y[10];
            pdj[4] = rk3*y[2];
            pdj[6] = rk7*y[10];
            pdj[10] = rk5-rk7*y[10];
            break;
        
        case 4:
            pdj[2] = rk11*rk14;
            pdj[3] = rk11*rk14;
            pdj[4] = -rk11*rk14-rk4;
            pdj[9] = rk4;
            break;
        
        case 5:
            pdj[2]  = rk19*rk14;
            pdj[5]  = -rk19*rk14-rk16;
            pdj[9]  = rk16;
            pdj[12] = rk19*rk14;
            break;
        
        case 6:
            pdj[3]  = rk12*rk14;
            pdj[6]  = -rk12*rk14-rk8;
            pdj[9]  = rk8;
            pdj[10] = rk12*rk14;
            break;
        
        case 7:
            pdj[7]  = -rk20*rk14-rk18;
            pdj[9]  = rk18;
            pdj[10] = rk20*rk14;
            pdj[12] = rk20*rk14;
            break;
        
        case 8:
            pdj[8]  = -rk13*rk14-rk10;
            pdj[10] = rk13*rk14;
            pdj[11] = rk10;
            break;
        
        case 10:
            pdj[3]  = -rk7*y[3];
            pdj[6]  = rk7*y[3];
            pdj[7]  = rk17*y[12];
            pdj[8]  = rk9;
            pdj[10] = -rk7*y[3]-rk17*y[12]-rk6-rk9;
            pdj[12] = rk6-rk17*y[12];
            break;
        
        case 12:
            pdj[2] = -rk15*y[2];
            pdj[5] = rk15*y[2];
            pdj[7] = rk17*y[10];
            pdj[10] = -rk17*y[10];
            pdj[12] = -rk15*y[2]-rk17*y[10];
            break;
        
        default:
            break;
        }
        // Results go back to pdState as 0-based entries 0 to 11.
        System.arraycopy(pdj, 1, pdState, 0, 12);
        System.arraycopy(y, 1, yState, 0, 12);
     }
}
