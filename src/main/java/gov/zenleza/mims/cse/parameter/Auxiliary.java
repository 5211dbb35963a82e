/*
 * Marker class whose single shared instance serves as an identifying token.
 */
package gov.zenleza.mims.cse.parameter;

/**
 *  Marker
 *
 */

public class Auxiliary {
  public static final Auxiliary instance = new Auxiliary();
}
