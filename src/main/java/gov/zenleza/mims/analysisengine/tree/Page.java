/*
 * A Branch subclass with no members of its own; its type marks a page node.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * A page: the plots below it are drawn together, on the screen or into one file, as the
 * PAGE_TYPE option above the page says.
 */
public class Page extends Branch
{
    static final long serialVersionUID = 1L;
}
