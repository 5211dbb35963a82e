package gov.zenleza.trim.risk.eco;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The eco risk control file written from the state object's settings.
 */
public class EcoControlFileTest extends TestCase {

    public void testControlFileFromStateObject() throws Exception {
        EcoRiskObject obj = new EcoRiskObject();
        HashMap params = new HashMap();
        params.put("ECORISK_OUT_DB", "ecoout");
        params.put("FATE_DB", "fate");
        assertEquals(2, obj.specifyParameterValues(params));
        obj.changeParamValues("isScreen", Boolean.TRUE);
        obj.changeParamValues("nRealizations", new Integer(250));

        File ctrl = File.createTempFile("ecoctrl", ".txt");
        assertTrue(obj.writeControlFile(ctrl));
        Vector lines = new Vector();
        BufferedReader br = new BufferedReader(new FileReader(ctrl));
        for (String l = br.readLine(); l != null; l = br.readLine()) {
            if (l.trim().length() > 0 && !l.startsWith("#")) lines.add(l);
        }
        br.close();
        ctrl.delete();
        assertEquals("[Ecological Risk Output Database=ecoout, Screening Analysis=true, "
                     + "Probabilistic Analysis=false, Number of realizations=250]", lines.toString());
    }
}
