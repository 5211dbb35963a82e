/*
 * Shows a modal dialog for editing four region limits that live in a caller-supplied Hashtable.
 * The fields start from the table's current values. OK writes all four texts back and closes only
 * when none is blank, and Cancel closes without writing. Because the dialog is modal, setVisible
 * in fillData blocks until dispose, so the caller can read the table once fillData returns.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that lets the user enter the longitude and latitude limits of a
 * region of interest. The values are stored in the given Hashtable under the
 * keys "LongMin", "LongMax", "LatMin" and "LatMax".
 */
public class RegionDialog extends JDialog {

	/** Key data structure that needs to be filled */
	protected Hashtable data;

	protected JTextField longMin;

	protected JTextField longMax;

	protected JTextField latMin;

	protected JTextField latMax;

	protected JButton okButton;

	public RegionDialog(Hashtable data) {
		super();
		this.data = data;
		setModal(true);
		setTitle("Set Region of Interest");
		initialize();
	}

	protected void initialize() {
		// The 3x3 grid fills row by row, so the add order is the layout: a header row (blank, Min,
		// Max), then the Lon row, then the Lat row.
		JPanel panel = new JPanel(new GridLayout(3, 3));
		panel.setBorder(BorderFactory.createEmptyBorder(3, 25, 3, 25));
		panel.add(new JLabel(""));
		panel.add(new JLabel("Min"));
		panel.add(new JLabel("Max"));
		panel.add(new JLabel("Lon"));

		longMin = new JTextField((String) data.get("LongMin"));
		panel.add(longMin);

		longMax = new JTextField((String) data.get("LongMax"));
		panel.add(longMax);

		panel.add(new JLabel("Lat"));

		latMin = new JTextField((String) data.get("LatMin"));
		panel.add(latMin);
		latMax = new JTextField((String) data.get("LatMax"));
		panel.add(latMax);

		JPanel panel2 = new JPanel();
		okButton = new JButton("OK");
		okButton.setDefaultCapable(true);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All four fields are checked before any put, so the table is either fully updated
				// or left untouched.
				if (isFilled(longMin) && isFilled(longMax)
						&& isFilled(latMin)
						&& isFilled(latMax)) {
					// Text is stored as typed, untrimmed and not parsed as numbers.
					data.put("LongMin", longMin.getText());
					data.put("LongMax", longMax.getText());
					data.put("LatMin", latMin.getText());
					data.put("LatMax", latMax.getText());
					dispose();
				} else {
					// The dialog stays open after the error notice, so the user can fill in the
					// blanks.
					DefaultUserInteractor.get().notify(
							"Error Setting Region of Interest",
							"Some of the fields have been left blank",
							UserInteractor.ERROR);
				}
			}
		});
		panel2.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel writes nothing, leaving the caller's table as it was.
				dispose();
			}
		});
		panel2.add(cancelButton);

		JPanel dialogPanel = new JPanel(new BorderLayout());
		dialogPanel.add(panel, BorderLayout.NORTH);
		dialogPanel.add(panel2, BorderLayout.SOUTH);
		getContentPane().add(dialogPanel);
		// Sizing happens here so the dialog is ready when fillData shows it.
		pack();
	}

	/** True if the field holds some non-blank text. */
	private static boolean isFilled(JTextField field) {
		String text = field.getText();
		// Whitespace-only text counts as blank, so "  " fails the OK check.
		return text != null && text.trim().length() > 0;
	}

	public static void fillData(Hashtable data) {
		RegionDialog dialog = new RegionDialog(data);
		dialog.setVisible(true);
	}

}
