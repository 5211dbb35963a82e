// Stand-in for the DIAS framework class anl.dias.simulation.ApplicationData: data a context
// builder makes for its entities (the project makes none).
package anl.dias.simulation;

public class ApplicationData
{
}
