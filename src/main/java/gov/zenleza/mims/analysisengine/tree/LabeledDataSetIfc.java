/*
 * Adds a label for each element index; the bar and discrete category plots require this type.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * A data set whose elements each have a label (a category).
 */
public interface LabeledDataSetIfc extends DataSetIfc
{
    String getLabel(int i) throws Exception;
}
