/*
 * Extends the Swing color chooser with an opacity slider from 0 to 255, whose value supplies the
 * alpha of every color the chooser returns. showDialog builds a modal dialog with the slider panel
 * added on top, blocks until OK or Cancel, and returns the chosen color, or null on cancel.
 */
package gov.zenleza.trim.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorAlphaChooser extends JColorChooser implements ActionListener{
	
	/**
	 * The slider starts at 0, and the constructor copies getColor's alpha into it, which is the
	 * slider's own value. A new chooser therefore reports alpha 0 until setColor is called.
	 */
	protected JSlider sldAlpha = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
	protected JPanel alphaPanel = new JPanel();

	private JDialog staticDialog = null;
	private Color staticReturnColor = null;
	public ColorAlphaChooser(){
		super();
		Hashtable labelTable = new Hashtable();
		// Labels mark both ends and 128, roughly half of 255.
		labelTable.put(new Integer(0), new JLabel("0%"));
		labelTable.put(new Integer(128), new JLabel("50%"));
		labelTable.put(new Integer(255), new JLabel("100%"));
		sldAlpha.setLabelTable(labelTable);
		sldAlpha.setPaintLabels(true);
		sldAlpha.setValue(getColor().getAlpha());
		// Moving the slider reapplies the current RGB with the new alpha.
		sldAlpha.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				int alpha = sldAlpha.getValue();
				Color oldColor = getColor();
				setColor(new Color(oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue(), alpha));
			}
		});
		alphaPanel.setBorder(new TitledBorder("Opacity"));
		alphaPanel.add(sldAlpha);
	}
	public static JDialog createDialog(Component c, String title, boolean modal, ColorAlphaChooser chooserPane, ActionListener okListener, ActionListener cancelListener){
		JDialog d = JColorChooser.createDialog(c,title,modal,chooserPane,okListener,cancelListener);
		// Places the opacity panel above the standard chooser in the dialog's content pane.
		d.getContentPane().add(chooserPane.alphaPanel, BorderLayout.NORTH);
		return d;
	}
	public Color getColor(){
		// the slider does not exist yet while the superclass is being constructed
		if (sldAlpha != null){
			Color c = super.getColor();
			return new Color(c.getRed(), c.getGreen(), c.getBlue(), sldAlpha.getValue());
		}
		else
			return null;
	}
	public void setColor(Color c){
		super.setColor(c);
		// Keeps the slider in step with the alpha of the given color; an opaque color sets it to
		// 255.
		sldAlpha.setValue(c.getAlpha());
	}
	public static Color showDialog(Component component, String title, Color initialColor){
		ColorAlphaChooser chooser = new ColorAlphaChooser();
		chooser.setColor(initialColor);
		JDialog d = createDialog(component, title, true, chooser, chooser, chooser);
		// Stored before the blocking show, so that actionPerformed can dispose of the dialog.
		chooser.staticDialog = d;
		d.show();
		return chooser.staticReturnColor;
	}
	public void actionPerformed(ActionEvent e){
		// Only the OK command records a color; on cancel staticReturnColor stays null, and
		// showDialog returns that.
		if (e.getActionCommand().equals("OK"))
			staticReturnColor = getColor();
		//else cancel
		staticDialog.dispose();
		staticDialog = null;
	}
}
