package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.util.GUIObservable;

import java.util.List;

/** The ParameterSpecifier interface should be implemented by classes that use
 * parameterReferences and a parameterEvaluator.
 */
public interface ParameterSpecifier extends GUIObservable{
   /**
    * Interface fields are implicitly public static final. Serialization reads serialVersionUID
    * only from a class's own declaration, so implementers do not pick this one up.
    */
   public static final long serialVersionUID = 1L;

   /** return a List of parameterReferences known by this.
    */
   public List getParameterReferences();

   /** return the ParameterEvaluator for this ParameterSpecifier.
    */
   public ParameterEvaluator getParameterEvaluator() throws Exception;

   /** return the ParameterEvaluator for the parent at the give
    * level up. Value of 1 returns this objects ParameterEvaluator.
    * Useful for calling getReferences.
    */
   public ParameterEvaluator getParameterEvaluator(int parents) throws Exception;

   /** set the ParameterEvaluator for this ParameterSpecifier.
    */
   public void setParameterEvaluator(ParameterEvaluator pe) ;

   /** clear the ParameterEvaluator for this ParameterSpecifier.
    */
   public void clearParameterEvaluator() ;

   /**
    * Recursively clear all ParameterEvaluators for ParameterSpecifiers which are
    * ancestors of this one.
    */
   public  void clearAllEvaluators() ;

}
