package gov.zenleza.mims.cse.parameter;

/**
 * Indicates that this type is not used a parameterization type of  ParameterReferences
 * for a ScenariosMObject
 * 
 */
public interface NotConnectable {
      /**
       * Marker interface: it declares no methods, only this constant.
       */
      static final long serialVersionUID = 1L;
}
