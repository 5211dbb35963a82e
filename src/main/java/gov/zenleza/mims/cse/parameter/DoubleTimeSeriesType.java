/*
 * Adds no members to DoubleSeriesType and serves only as a distinct marker type.
 */
package gov.zenleza.mims.cse.parameter;

public interface DoubleTimeSeriesType extends DoubleSeriesType
{
  static final long serialVersionUID = 1L;
}
