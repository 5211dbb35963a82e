/*
 * Applies the projection chosen in a MapProjectionDialog to an OutdoorEnvironment when an action
 * fires, then hides the dialog; setMapProjectionDialog must be called before any action arrives,
 * because actionPerformed reads the dialog field.
 */
package gov.zenleza.trim.component;

import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.util.mapprojection.MapProjectionDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MapProjectionActionListener implements ActionListener {
    MapProjectionDialog mpd = null;

    OutdoorEnvironment oe = null;

    public MapProjectionActionListener(OutdoorEnvironment oe) {
        this.oe = oe;
    }

    public void actionPerformed(ActionEvent e) {
        oe.setMapProjection(mpd.getMapProjection());
        mpd.setVisible(false);
    }

    public void setMapProjectionDialog(MapProjectionDialog mpd) {
        this.mpd = mpd;
    }

}
