package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;

import java.io.Serializable;
import java.util.List;

/**
 *This class assists in the linking and setting of parameter dependencies.
 *
 * Instances represent pairs of parameter specifiers and reference.
 */
public class ParameterSpecifierAndReference 
  implements Serializable, java.lang.Cloneable{
    
  static final long serialVersionUID = 1L;
      
  protected HierarchicalParameterSpecifier hps;
  protected ParameterReference ref;
  
  /**
   * Both values are stored as given; nothing here checks them for null.
   */
  public ParameterSpecifierAndReference(HierarchicalParameterSpecifier hps, 
      ParameterReference ref) {
    this.hps = hps;
    this.ref = ref;
  }
  
  public HierarchicalParameterSpecifier getHierarchicalParameterSpecifier(){
    return this.hps;
  }
  
  public ParameterReference getParameterReference(){
    return this.ref;
  }  
  
  /**
   * Class Pair represents the pair is comprised of a dependent parameter, one which
   * is reliant upon the selection of a provider to modify its behavior, and a provider,
   * one which is selected to control the behavior of the dependant parameter.
   *  
   */
  public static class Pair {
    
    /**
     * dependent is the parameter that is changed. provider is the parameter it is set from.
     */
    protected ParameterSpecifierAndReference dependent;
    protected ParameterSpecifierAndReference provider;
    
    public Pair(ParameterSpecifierAndReference dependent, 
        ParameterSpecifierAndReference provider) {
      this.dependent = dependent;
      this.provider = provider;
    }
    
    public ParameterSpecifierAndReference getDependent(){
      return this.dependent;
    }
    
    public ParameterSpecifierAndReference getProvider(){
      return this.provider;
    }
    
    /**
     * creates undoable commands to set all of the provider/dependent pairs given in the list.
     * 
     * @param pairs a list of ParameterSpecifierAndReference pairs.
     * @param doNotUseTimeOuts passed on to each SetReferenceCmd
     */
    public static Command createCommand(List pairs, int doNotUseTimeOuts){
      
      // One SetReferenceCmd is made per pair, in list order, and they are grouped into one
      // composite command named "Set Parameter Values". An empty list gives a composite with no
      // commands. Every element must be a Pair, or the cast fails.
      int nPairs = pairs.size();
      
      Command commands[] = new Command[nPairs]; 
      for(int iPair = 0; iPair < nPairs; ++iPair){
        
        Pair pair = (Pair)pairs.get(iPair);
        
        ParameterSpecifierAndReference dependent = pair.getDependent();
        ParameterSpecifierAndReference provider = pair.getProvider();    
        
        //add new command
        Command setRefCmd = new ParameterReference.SetReferenceCmd(
            dependent.getHierarchicalParameterSpecifier(),
            dependent.getParameterReference(), provider, doNotUseTimeOuts);        
        
        commands[iPair] = setRefCmd;        
      }
      return new CompositeCommand("Set Parameter Values", commands);
    }   
  }
}
