package gov.zenleza.trim.property;

import com.objectspace.jgl.UnaryPredicate;

/**
 * A JGL predicate that tests each element against one fixed ValueContext.
 */
public class IsEnabledPredicate
    implements UnaryPredicate {
    private ValueContext context;

    /**
     * Returns a true or false value based the object's enabled state.
     *
     * @param  obj
     * @return whether the object is enabled in the context
     */
    public boolean execute( Object obj ) {
        // Elements must be PropertiedObject; anything else throws ClassCastException.
        return ( (PropertiedObject) obj ).isEnabled( context );
    }

    /**
     * @param  context src ValueContext in which to query objects for enabledness
     *                 of properties
     */
    public IsEnabledPredicate( ValueContext context ) {
        this.context = context;
    }
}
