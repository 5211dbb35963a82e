// Stand-in for the Java LSODE package anl.lsode: the data of a user Jacobian call. The
// stand-in integrator never asks for a user Jacobian, so it carries nothing.
package anl.lsode;

public class LSODEJacobianMatrixFunctionData
{
}
