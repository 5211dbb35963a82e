/*
 * Adds a date for each element, looked up by the same index as its value.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.util.Date;

/**
 * A data set whose elements each have a date.
 */
public interface DateDataSetIfc extends DataSetIfc
{
    Date getDate(int i) throws Exception;
}
