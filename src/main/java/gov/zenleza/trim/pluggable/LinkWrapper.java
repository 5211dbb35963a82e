package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

/**
 * A wrapper for holding links.  Basically just holds some info
 * about a link: the sending and receiving compartments,
 * the reciprocal link, and the algorithms that are modeled
 * on this link.
 */

public class LinkWrapper  {

    /**
     * Public fields that start null. toString prints "null" for any that was never assigned.
     */
    public String sendingComp = null;
    public String receivingComp = null;
    public String reciprocalLink = null;
    
    /**
     * Starts empty rather than null, so callers can add without checking.
     */
    public Array algorithms = new Array();

    public LinkWrapper () {
    }

    public String toString () {
        return "LinkWrapper: send = " + sendingComp + ", recv = " + receivingComp + ", recip = " + reciprocalLink + ", Algs = " + algorithms.toString();
    }
}
