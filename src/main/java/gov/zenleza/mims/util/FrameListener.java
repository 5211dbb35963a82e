package gov.zenleza.mims.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener for frames which allows a close to be aborted.
 */
class FrameListener extends WindowAdapter {

    /**
     * Fires only after the frame is disposed, so openFrames is updated just for frames that really
     * closed.
     */
    public void windowClosed(WindowEvent evt) {
        ((Frame) evt.getSource()).noteClosed();
    }

    public void windowClosing(WindowEvent evt) {
        ((Frame) evt.getSource()).handleCloseRequest();

    }

    public void windowOpened(WindowEvent evt) {
    }

}
