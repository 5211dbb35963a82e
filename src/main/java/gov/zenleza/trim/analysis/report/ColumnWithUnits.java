/*
 * A dataset column that also carries a units string, given when it is built and read back through
 * getUnits, which may return null.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;

public class ColumnWithUnits extends Column {

    protected String units = null;

    public ColumnWithUnits(String name, String caption, int dataType, String units)
            throws DataSetException {
        super(name, caption, dataType);
        this.units = units;
    }

    public String getUnits() {
        return units;
    }
}
