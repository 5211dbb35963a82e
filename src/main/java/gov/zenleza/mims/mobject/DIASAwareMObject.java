package gov.zenleza.mims.mobject;

/**
 * Base class for framework-specific MObjects, such as
 * Land Cells, Land Units, LayeredSoilCell, Channels/Pipe (be it a straight row or a river),
 *  cross-sections and ParallelReservoir and ModularReservoir for FDIMS.
 * 
 * <p> Any framework-specific subclasses can communicate directly with the framework model and
 * register to those events.
 */
public class DIASAwareMObject extends BasicExtensibleMObject
{
  
  /**
   * constructor
   */
  public DIASAwareMObject( String name )
  {
    // This constructor does not call registerForEvents itself.
    super( name );
  }
  
  /** Hook for subclasses to register for framework events; does nothing by default. */
  public void registerForEvents()
  {
    
  }

}
