/*
 * Defines how a numeric series is read: callers open it, read elements by index below
 * getNumElements, then close it. Counting and reading may throw.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.Serializable;

/**
 * A series of double values. It must be opened before its elements are read and closed after.
 */
public interface DataSetIfc extends Serializable
{
    String getName();

    String getUnits();

    int getNumElements() throws Exception;

    double getElement(int i) throws Exception;

    void open() throws Exception;

    void close() throws Exception;

    String getContentDescription();
}
