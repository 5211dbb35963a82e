package gov.zenleza.trim.expo.HapemGUI;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

import junit.framework.TestCase;

/**
 * The HAPEM post-processor setup window on the local MariaDB server: selections saved there come
 * back when the window is opened again. Its message dialogs are closed as they show.
 */
public class ExpoHapemSelectionsTest extends TestCase {

    private Timer closer = new Timer(200, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isVisible()) windows[i].setVisible(false);
            }
        }
    });

    private HapemObject hapem() {
        HapemObject obj = new HapemObject();
        obj.userName = System.getProperty("MYSQL_USER", "root");
        obj.password = System.getProperty("MYSQL_PASSWORD", "");
        return obj;
    }

    protected void setUp() {
        closer.start();
    }

    protected void tearDown() {
        closer.stop();
    }

    public void testSavedWithoutDataFilesRestores() throws Exception {
        HapemObject obj = hapem();
        new HapemProcFrame(obj).myHapemPanel.myIOChooserPanel.SaveButton_actionPerformed(null);
        new HapemProcFrame(obj).myHapemPanel.myIOChooserPanel.setLoadedLayout();
        assertEquals(0, obj.DatFiles.size());
    }
}
