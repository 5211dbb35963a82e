/*
 * MetModel is a model whose newModelState gives each requesting process a new MetModelState bound
 * to this model. MyContextBuilder pairs this model with EvolveAir.
 */
package gov.zenleza.mims.dias.test;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

public class MetModel extends anl.dias.core.Model
{
  public String getName() { return "MetModel"; }

  protected ModelState newModelState( anl.dias.core.Process p ) {
    System.out.println("MetModel.newModelState()");
    return new MetModelState( this );
  }

  public static class MetModelState extends ModelState
  {
    public MetModelState( MetModel m ) {
      super( m );
    }
  }
}
