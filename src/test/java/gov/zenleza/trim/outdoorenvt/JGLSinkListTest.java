/*
 * Checks that removeExcessSinks takes every sink without input links out of a volume element. Such
 * sinks are counted with a JGL list iterator before and after the call.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import junit.framework.TestCase;

/**
 * VolumeElement.removeExcessSinks removes sinks from the list it is walking; every sink without
 * input links must still be reached, the ones right after a removed sink included.
 */
public class JGLSinkListTest extends TestCase {

    private static int countWithoutInputLinks(DList sinks) {
        int count = 0;
        for (DListIterator i = sinks.begin(); !i.atEnd(); i.advance()) {
            if (!((Sink) i.get()).hasInputLinks()) count++;
        }
        return count;
    }

    public void testRemoveExcessSinksReachesEverySink() {
        // The two-box environment of the project's own OutdoorEnvironmentTest.
        OutdoorEnvironment oe = new OutdoorEnvironmentTest("createOE").createOE("sinks");
        VolumeElement ve = (VolumeElement) oe.getVolumeElements().at(0);
        int before = ve.getSinks().size();
        int excess = countWithoutInputLinks(ve.getSinks());
        // At least two are needed, so that the walk must carry on past one removal and still find
        // another.
        assertTrue("needs two sinks to remove, has " + excess, excess >= 2);

        ve.removeExcessSinks();

        assertEquals(0, countWithoutInputLinks(ve.getSinks()));
        // The size must drop by exactly the excess, so no sink that has input links was removed.
        assertEquals(before - excess, ve.getSinks().size());
    }
}
