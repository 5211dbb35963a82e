/*
 * Defines the unchecked exception of the analysis engine; as a RuntimeException, callers need not
 * declare or catch it.
 */
package gov.zenleza.mims.analysisengine;

/**
 * Thrown when an analysis tree is used in a state it cannot be used in, for example a plot
 * whose data set keys have not been set.
 */
public class AnalysisException extends RuntimeException
{
    static final long serialVersionUID = 1L;

    public AnalysisException(String message)
    {
        super(message);
    }
}
