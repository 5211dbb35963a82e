package gov.zenleza.mims.cse.parameter;

/**
 *  Marker class used to identify requests for additional information
 *
 */

public class AdditionalInfo {
  /**
   * This is the single shared marker instance; the class carries no state.
   */
  public static final AdditionalInfo instance = new AdditionalInfo();
}
