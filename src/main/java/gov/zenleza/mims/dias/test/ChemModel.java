/*
 * ChemModel is a model whose newModelState gives each requesting process a new ChemModelState
 * bound to this model. MyContextBuilder pairs this model with EvolveChem.
 */
package gov.zenleza.mims.dias.test;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

public class ChemModel extends anl.dias.core.Model
{
  public String getName() { return "ChemModel"; }

  protected ModelState newModelState( anl.dias.core.Process p ) {
    System.out.println("ChemModel.newModelState()");
    return new ChemModelState( this );
  }

  public static class ChemModelState extends ModelState
  {
    public ChemModelState( ChemModel m ) {
      super( m );
    }
  }
}
