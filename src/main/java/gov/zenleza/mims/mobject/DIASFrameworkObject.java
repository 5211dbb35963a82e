package gov.zenleza.mims.mobject;

/**
 * This abstract class is the basis for all framework-specific MObjects, such as
 * Land Cells, Land Units, LayeredSoilCell, Channels/Pipe (be it a straight row or a river),
 *  cross-sections and ParallelReservoir and ModularReservoir for FDIMS.
 * 
 * <p> Any framework-specific subclasses can communicate directly with the framework model and
 * register to those events.
 */
public abstract class DIASFrameworkObject extends DIASAwareMObject
{
  /**
   * These replace the "Domain Object" names of BasicMObject for every framework object, both in
   * display and as the library category.
   */
  public final static String READABLE_CLASS_NAME = "Framework Object";
  public final static String READABLE_CLASS_NAME_PLURAL = "Framework Objects";
  public final static String SHORT_READABLE_CLASS_NAME = "Object";
  static final long serialVersionUID = 1L;

  /**
   * Construct a DIASFrameworkObject using the specified String as the initial
   * name.
   */
  public DIASFrameworkObject( String name )
  {
    super( name );
  }
  
  /**
   * Always the singular name, whatever the subclass, so all framework objects share one library
   * category.
   */
  public String getLibraryCategory()
  {
    return DIASFrameworkObject.READABLE_CLASS_NAME;
  }
  
  /**
   * Return the name of this class suitable for displaying to the user.
   *
   * @param plural returns the plural version if true.
   */
  public String getReadableClassName( boolean plural )
  {
    return (plural) ? DIASFrameworkObject.READABLE_CLASS_NAME_PLURAL
                    : DIASFrameworkObject.READABLE_CLASS_NAME;
  }

  /** 
   * @return true if the user can change the module in this object. 
   */
  public abstract boolean userCanChangeModules();

}
