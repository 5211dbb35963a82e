/*
 * One visit(Object) method serves every node kind, so implementations dispatch on type themselves.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * A visitor of the nodes of an analysis tree (branches and plots). The nodes call
 * <code>visit(this)</code> from their <code>accept</code> method.
 */
public interface VisitorIfc
{
    void visit(Object node);
}
