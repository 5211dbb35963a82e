package gov.zenleza.trim.main;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;

/*******************************************************************************
 * an extension of JDesktopPane with overloaded addCascaded
 * 
 * When a new object is added to the desktop using the addCascaded function, it
 * is cascaded in a repeating fashion so that everything is visible
 ******************************************************************************/
class ExtendedDesktopPane extends JDesktopPane {
	ExtendedDesktopPane() {
		// Outline mode makes Swing draw only a frame outline while it is dragged, instead of
		// repainting the frame's contents at every step.
		this.putClientProperty("JDesktopPane.dragMode", "outline");
	}

	/**
	 * Top-left corner for the next cascaded window. It moves by the offsets after each placement
	 * and goes back to 0,0 when the next window would not fit.
	 */
	protected int nextX = 0; // where to place a window

	protected int nextY = 0;

	protected int offsetX = 24; // the amount of offset between windows

	protected int offsetY = 24;

	/***************************************************************************
	 * adds a component to the desktop after a spot has been found where the
	 * component will fit within the desktop
	 * 
	 **************************************************************************/
	public void addCascaded(Component c, Integer layer) {
		// if the component is part of the MDI, add it as a JInternalFrame
		if (c instanceof JInternalFrame) {
			this.add(c, layer);
			JInternalFrame jif = (JInternalFrame) c;
			// The frame is added before it is cascaded, so it is already part of this pane when
			// its bounds are set.
			this.cascade(jif);
			// when cascading jInternalFrames, set the visible and selected for
			// the frame
			try {
				jif.setVisible(true);
				// A listener may veto selection. The veto is ignored, so the frame stays visible
				// but unselected.
				jif.setSelected(true);
			} catch (PropertyVetoException e) {
			}
		} // otherwise add it as a floating JDialog
		else if (c instanceof JDialog) {
			// A dialog is not added to the pane. A dialog's location is in screen coordinates, so
			// the pane-relative cascade values are applied against the screen origin.
			this.cascade(c);
			((JDialog) c).show();

		}

		// the layer dictates the order in which the items appear
		this.moveToFront(c);
	}

	/***************************************************************************
	 * finds a location to place component and sets its bounds based on that
	 * location
	 * 
	 **************************************************************************/
	protected void cascade(Component c) {
		Dimension desktopSize = this.getSize();
		int componentWidth = c.getPreferredSize().width;
		int componentHeight = c.getPreferredSize().height;
		DesktopManager dm = this.getDesktopManager();
		if (dm == null) {
			// Without a desktop manager, the component goes at the origin and the cascade position
			// is not advanced.
			c.setBounds(0, 0, componentWidth, componentHeight);
		} else {
			// test if location for component must be reset because the
			// component will not fit within the pane
			if (((this.nextX + componentWidth) > desktopSize.width)
					|| ((this.nextY + componentHeight) > desktopSize.height)) {
				// For example, with a desktop 800 wide, a 300-wide frame and nextX 504, 804 > 800,
				// so placement restarts at 0,0. A component larger than the desktop still goes at
				// 0,0 and overflows.
				this.nextY = 0;
				this.nextX = 0;
			}

			// based on instance, set the location accordingly
			if (c instanceof JInternalFrame) {
				dm.setBoundsForFrame((JComponent) c, this.nextX, this.nextY,
						componentWidth, componentHeight);
			} else if (c instanceof JDialog) {
				JDialog jd = (JDialog) c;
				jd.setLocation(this.nextX, this.nextY);
			}
			// cycle to the next location to place a window
			this.nextX += this.offsetX;
			// Both coordinates advance together, for example 0,0 then 24,24 then 48,48.
			this.nextY += this.offsetY;
		}
	}
}
