/*
 * Swing editor window for choosing a map projection family, an ellipsoid, a name and the
 * projection's parameter values. The two combo boxes drive the shared mapProj field. Once both
 * hold a real choice, a new projection is built and the table is filled with "0" defaults. Loading
 * an existing projection pushes its values into the widgets instead. Edits to the value column
 * pass through ParameterTableModel, which reads settingDefaultValues to decide whether to
 * validate, and the caller's listener on the first button reads the result back through
 * getMapProjection, getParameters and getProjectionName.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class MapProjectionFrame extends JFrame implements GUIObserver
{

	/**
	 * The accept button; its text and first listener come from the caller, and it stays disabled
	 * while no complete projection exists.
	 */
	protected JButton button1 = new JButton();

	protected ActionListener button1Listener;
	protected MapProjection mapProj;

	protected JComboBox typeBox;
	protected JComboBox ellipBox;
	protected JTextField abbrevField;

	DefaultTableModel model;
	JTable paramTable;
	/**
	 * True while the frame writes placeholder or blank cells, telling ParameterTableModel to skip
	 * checkParamValue for those writes.
	 */
	boolean settingDefaultValues;

	public MapProjectionFrame(String s, ActionListener actionListener,
		MapProjection mapProjection)
	{
		super("Map Projection Editor");
		mapProj = mapProjection;
		button1.setText(s);
		button1Listener = actionListener;
		button1.addActionListener(button1Listener);

		if (mapProj == null)
		{
			button1.setEnabled(false);
		}

		initialize();
	}

	protected void initialize()
	{
		Container contentPane = getContentPane();

		contentPane.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new GridLayout(3, 0));

		topPanel.add(createTypePanel());
		topPanel.add(createEllipsoidPanel());
		topPanel.add(createAbbrevPanel());

		contentPane.add(topPanel, BorderLayout.NORTH);

		contentPane.add(createTablePanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		// Only an existing projection is pushed into the widgets; otherwise both boxes start at
		// "None Selected" and the table has no rows.
		if (mapProj != null)
		{
			populatePanel();
		}

		pack();
		// The frame shows itself as soon as it is constructed.
		setVisible(true);
	}

	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

		// Commits a cell that is still being edited into the model, so the typed text goes through
		// validation and storage and is seen by getParameters rather than staying only in the
		// editor.
		button1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				if (paramTable.isEditing())
				{
					model.setValueAt(
						((JTextField)paramTable.getEditorComponent())
						.getText(), paramTable.getEditingRow(),
						paramTable.getEditingColumn());
				}
			}
		});

		buttonPanel.add(button1);

		JButton button2 = new JButton("Cancel");
		// Cancel only disposes the window; mapProj and the table are left as they are.
		button2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				MapProjectionFrame.this.dispose();
			}
		});
		buttonPanel.add(button2);

		return buttonPanel;
	}

	private JPanel createTypePanel()
	{
		JPanel panel = new JPanel();

		panel.add(new JLabel("Available Projection Families: "));

		typeBox = new JComboBox(MapProjectionFactory
				.getAvailableProjectionFamilies().toArray());
		// Index 0 is a placeholder meaning no family, and the listeners test for it by index
		// rather than by text.
		typeBox.insertItemAt("None Selected", 0);
		typeBox.setSelectedIndex(0);
		typeBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// A new projection is attempted when none exists yet or when a different real
				// family is picked, so reselecting the current family, as populatePanel does,
				// changes nothing. With no projection and the placeholder chosen, the first branch
				// runs but tryToSetMapProjection does nothing.
				if (mapProj == null
						|| ((!((String)typeBox.getSelectedItem())
								.equals(mapProj.getProjectionFamilyName()) && typeBox
								.getSelectedIndex() != 0)))
				{
					abbrevField.setText("");
					tryToSetMapProjection();
				}
				else if (typeBox.getSelectedIndex() == 0)
				{
					mapProj = null;
					button1.setEnabled(false);
					clearPanel();
				}
			}
		});
		panel.add(typeBox);

		return panel;
	}

	private JPanel createEllipsoidPanel()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel("Ellipsoids: "));
		ellipBox = new JComboBox(EllipsoidFactory
				.getAvailableEllipsoidNames().toArray());
		ellipBox.insertItemAt("None Selected", 0);
		ellipBox.setSelectedIndex(0);
		ellipBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// With no projection this may complete the pair of selections and build one; with
				// a projection, a real ellipsoid replaces the old one in place, while the
				// placeholder only disables the accept button and keeps the projection.
				if (mapProj == null)
				{
					tryToSetMapProjection();
				}

				else if (ellipBox.getSelectedIndex() != 0)
				{
					mapProj.setEllipsoid(EllipsoidFactory
							.getEllipsoid((String)ellipBox.getSelectedItem()));
					button1.setEnabled(true);
				}

				else
				{
					button1.setEnabled(false);
				}
			}
		});

		panel.add(ellipBox);

		return panel;
	}

	private JPanel createAbbrevPanel()
	{
		JPanel panel = new JPanel();

		panel.add(new JLabel("Name:"));
		abbrevField = new JTextField(20);
		abbrevField.setText("");
		panel.add(abbrevField);

		return panel;
	}

	private Component createTablePanel()
	{
		String[] columnNames =
		{
			"Parameters", "Values"
		};

		// Column 0 holds parameter names and column 1 their values; the model keeps this frame for
		// validation.
		model = new ParameterTableModel(this);

		model.addColumn(columnNames[0]);
		model.addColumn(columnNames[1]);

		paramTable = new JTable(model);

		JScrollPane tablePane = new JScrollPane(paramTable,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		tablePane.setPreferredSize(new Dimension(150, 100));

		return tablePane;
	}

	private void tryToSetMapProjection()
	{
		// Both boxes must hold a real selection; a family chosen with the ellipsoid still at index
		// 0 leaves mapProj unchanged and the button disabled.
		if ((typeBox.getSelectedIndex() != 0) && (ellipBox.getSelectedIndex() != 0))
		{
			mapProj = MapProjectionFactory.createNewMapProjection((String)typeBox
					.getSelectedItem(),
					EllipsoidFactory.getEllipsoid((String)ellipBox.getSelectedItem()));
			mapProj = mapProj;
			initializeTable();
			button1.setEnabled(true);
		}
	}

	private void initializeTable()
	{
		ArrayList list = mapProj.getParamNames();
		// Row count follows the projection's parameter names, so three names give three rows each
		// holding "0"; the flag keeps these placeholders from being validated.
		model.setRowCount(list.size());
		settingDefaultValues = true;
		for (int i = 0; i < list.size(); i++)
		{
			model.setValueAt(list.get(i), i, model.findColumn("Parameters"));
			model.setValueAt("0", i, model.findColumn("Values"));
		}
		settingDefaultValues = false;
	}

	/**
	 * Public entry for loading a projection into the frame or, with null, blanking it.
	 */
	public void setMapProjection(MapProjection mapProjection)
	{
		mapProj = mapProjection;

		if (mapProj != null)
		{
			populatePanel();
		}

		else
		{
			clearPanel();
		}
	}

	private void populatePanel()
	{
		// Selecting the family and ellipsoid here fires the combo listeners; since the family
		// matches mapProj nothing is rebuilt, and the ellipsoid listener re-applies the ellipsoid
		// looked up by that name and enables the accept button.
		if (mapProj.getProjectionFamilyName() != null)
		{
			typeBox.setSelectedItem(mapProj.getProjectionFamilyName());

		}

		if (mapProj.getEllipsoid() != null)
		{
			ellipBox.setSelectedItem(mapProj.getEllipsoid().getName());
		}

		// A blank name is replaced on the projection itself by its abbreviation, so the name field
		// shows something.
		if (mapProj.getName() == null || mapProj.getName().trim().length() == 0)
		{

			mapProj.setName(mapProj.getAbbreviationString());
		}

		abbrevField.setText(mapProj.getName());

		if (mapProj.getProjectionParameters() != null)
		{

			ArrayList list = mapProj.getProjectionParameters();
			LabeledPair data;
			model.setRowCount(list.size());

			for (int i = 0; i < list.size(); i++)
			{
				data = (LabeledPair)list.get(i);
				// The label is written before the value because the model checks a value against
				// the label already in column 0 and drops it when that label is null; the flag is
				// false here, so loaded values are validated.
				model.setValueAt(data.getLabel(), i, model
						.findColumn("Parameters"));
				model.setValueAt(data.getValue() + "", i, model.findColumn("Values"));
			}

		}

	}

	private void clearPanel()
	{
		// Resetting the boxes fires their listeners too; rows keep their count and are blanked
		// rather than removed.
		typeBox.setSelectedIndex(0);
		ellipBox.setSelectedIndex(0);
		abbrevField.setText("");
		settingDefaultValues = true;

		for (int i = 0; i < model.getRowCount(); i++)
		{
			model.setValueAt("", i, model.findColumn("Parameters"));
			model.setValueAt("", i, model.findColumn("Values"));
		}

		settingDefaultValues = false;
	}

	public ArrayList getParameters()
	{
		// Each row becomes a LabeledPair of the name and the value exactly as stored in the model,
		// in table order.
		Vector dataVector = model.getDataVector();
		ArrayList list = new ArrayList(dataVector.size());
		Vector v;

		for (int i = 0; i < dataVector.size(); i++)
		{
			v = (Vector)dataVector.get(i);
			list.add(new LabeledPair((String)v.get(0), v.get(1)));

		}

		return list;
	}

	public MapProjection getMapProjection()
	{
		return mapProj;
	}

	protected void handleCloseRequest()
	{
		this.dispose();
	}

	/**
	 * Only MAPPROJ_CHANGED is handled, and it swaps the reference without refreshing the widgets.
	 */
	public void update(GUIObservable o, int id, Object obj)
	{
		switch (id)
		{
			case GridFamily.MAPPROJ_CHANGED:
				mapProj = (MapProjection)obj;
				break;
			default:
				break;
		}
	}

	protected String getProjectionName()
	{
		// A blank or whitespace-only name falls back to the projection's abbreviation, which needs
		// mapProj set; otherwise the trimmed text is returned.
		if (abbrevField.getText().trim().length() == 0)
		{
			return mapProj.getAbbreviationString();
		}
		else
		{
			return abbrevField.getText().trim();
		}
	}
}
