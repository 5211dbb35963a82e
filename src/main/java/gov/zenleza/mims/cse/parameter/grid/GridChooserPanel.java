/*
 * Shows a grid family's grids by name in a list and lets the user add, delete, rename, duplicate
 * and toggle the visibility of them, with a separate panel for viewing and editing the family's
 * map projection. List rows are built from family.getGridList() in order, so a row index is used
 * directly as an index into that list and the two must stay in step. Selecting a row marks that
 * grid for drawing and hands it to the parent GUI through selGrid and giPanel. Deletion runs as an
 * undoable command through the command processor, while the other edits call the family directly.
 * Adding stays disabled until the family has a map projection, which the Edit button's
 * MapProjectionFrame supplies through SetMapProjActionAdapter.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridChooserPanel extends JPanel {
	protected GridFamily family;
	protected CommandProcessor processor;
	protected GridFamilyGUI parentGUI;
	JPanel mapProjnPanel;

	protected JButton setGridVisibleButton, addNewGridButton, renameGridButton, 
	deleteGridButton, duplicateGridButton;

	protected JList list;
	protected JTextField mapProjField;
	protected JPanel buttonPanel;
	protected JScrollPane jsPane;

	/**
	 * Holds the most recently opened projection editor. Each Edit click replaces it, and the old
	 * frame first stops observing the family.
	 */
	MapProjectionFrame mpFrame = null;
	public GridChooserPanel(GridFamily familyIn, CommandProcessor commandProcessor,
			GridFamilyGUI parentGUIIn) {
		family = familyIn;
		processor = commandProcessor;
		parentGUI = parentGUIIn;

		list = new JList(createDisplayList(family.getGridList()));
		// The first row is selected before the listener is attached, so this initial selection
		// does not set the draw flag or change the parent's selGrid.
		list.setSelectedIndex(0);
		list.setCellRenderer(new MimsListCellRenderer(this));
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int sel = list.getSelectedIndex();
				// The index is -1 when the selection is cleared, for example while the list data
				// is being replaced.
				if (sel != -1) {
					// This relies on row order matching the family's list order.
					Grid gr = (Grid)family.getGridList().get(sel); 
					gr.setDrawGrid(true);
					parentGUI.selGrid = gr;
					parentGUI.giPanel.setGrid(gr);
				}
			}
		});
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(3,2,2,2));
		Insets insets = new Insets(2,2,2,2);

		addNewGridButton = new JButton("Add New");
		addNewGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = (new GUIUserInteractor()).getString("New Grid", "Input New Grid Name", "");

				// A null name returns with no message, while an empty name produces the error
				// notice below.
				if (name == null) {
					return;
				} else if (name.length() > 0) {
					RegularGrid grid = new RegularGrid(name);
					try {
						// addGrid inserts in sorted position and throws on a duplicate, so the
						// grid's row is looked up afterwards instead of being assumed to be the
						// last row.
						family.addGrid(grid);
						grid.setDrawGrid(true);
						parentGUI.selGrid = grid;
						list.setSelectedIndex(family.getGridList().indexOf(grid));
					} catch (Exception ex) {
						new GUIUserInteractor().notifyOfException("Failure adding grid", ex, UserInteractor.ERROR);
					}
				} else {
					// don't set it
					DefaultUserInteractor.get().notify("Failure Adding Grid", "An improper" +
							" (or no) grid name was supplied", UserInteractor.ERROR);
				}
				// Re-enables the edit buttons once at least one grid exists, for example after the
				// first grid is added to an empty family.
				if (family.getGridList().size() > 0) {
					setButtonsEnabled(true);
				}
			}
		});// done with addNewGridButton
		buttonPanel.add(addNewGridButton);	

		deleteGridButton = new JButton("Delete");
		deleteGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] sel = list.getSelectedIndices();
				try {
					// The command sorts sel in place and computes the new list when it is
					// constructed.
					GridFamily.DeleteGridCmd deleteGridCmd = new GridFamily.DeleteGridCmd(family, sel);
					processor.execute(deleteGridCmd);
				} catch (Exception ex) {
					DefaultUserInteractor.get().notifyOfException("Failure Deleting Grid", ex, UserInteractor.ERROR);
				}
				// After a delete, the list either falls back to row 0 or, if it is now empty, the
				// buttons that need a selection are disabled.
				if (family.getGridList().size() <= 0) {
					setButtonsEnabled(false);
				} else {
					list.setSelectedIndex(0);
				}
			}
		});// done with deleteGridButton
		buttonPanel.add(deleteGridButton);

		renameGridButton = new JButton("Rename");
		renameGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selTwo[] = list.getSelectedIndices();
				if (selTwo.length >1) {
					DefaultUserInteractor.get().notify("Failure renaming multiple grids", "Only one grid can be renamed at a time",
							UserInteractor.ERROR);
					return;
				}
				// With nothing selected, newsel stays 0 and row 0 is reselected.
				int sel = selTwo.length > 0 ? selTwo[0] : -1;
				int newsel = 0;

				if (sel != -1) {
					Grid grid = (Grid)family.getGridList().get(sel);
					String newname = DefaultUserInteractor.get().getString("Edit Grid", "Change Grid Name", 
							grid.getName());
					if (newname != null) {
						try {
							// renameGrid returns the grid's new sorted index. On a name clash it
							// puts the grid back and throws, so newsel stays 0.
							newsel = family.renameGrid(grid, newname);
						} catch (Exception ex) {
							DefaultUserInteractor.get().notify("Error while renaming grid", "A grid already exists with the same name",
									UserInteractor.ERROR);
						}
					}
				}
				list.setSelectedIndex(newsel);
			}
		});// done with renameGridButton
		buttonPanel.add(renameGridButton);

		duplicateGridButton = new JButton("Duplicate");
		duplicateGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] sel = list.getSelectedIndices();
				// All selected grids are cloned first and added afterwards. Each copy gets "_copy"
				// appended, so "a" becomes "a_copy".
				Grid[] gr = new Grid[sel.length];
				try {
					for (int i = 0; i < sel.length; i++) {
						if (sel[i] != -1) {
							gr[i] = (Grid)((Grid)family.getGridList().get(sel[i])).clone();
							gr[i].setName(((Grid)family.getGridList().get(sel[i])).getName()+"_copy");
						}
					}
				} catch (Exception ex) {
					DefaultUserInteractor.get().notify("Failure Cloning Grid","Failed cloning grid,"+
							" maybe all parameters not set", UserInteractor.WARNING);
				}
				try {
					// Adding a copy whose name already exists throws and ends this loop with a
					// warning. Copies added before that point stay in the family.
					for (int i = 0; i < gr.length; i++) {
						family.addGrid(gr[i]);
						((RegularGrid)gr[i]).setDrawGrid(true);
						gr[i].addObserver(parentGUI);
					}

				} catch (Exception ex) {
					DefaultUserInteractor.get().notify("Duplicate",
							"Cannot be duplicated, maybe all parameters are not set",
							UserInteractor.WARNING);
				}
				parentGUI.giPanel.setGrid((Grid)family.getGridList().get(0));
				parentGUI.selGrid =  (Grid)family.getGridList().get(0);
				// The rows are rebuilt from the family here because addGrid above does not refresh
				// them.
				list.setListData(GridChooserPanel.createDisplayList(family.getGridList()));
				list.setSelectedIndex(family.getGridList().size()-1);
			}
		});// done with duplicateGridButton
		buttonPanel.add(duplicateGridButton);

		setGridVisibleButton = new JButton("Show");
		setGridVisibleButton.setToolTipText("Toggle whether the selected grids are shown on the map");
		setGridVisibleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    int[] sel = list.getSelectedIndices();
			    Grid oneGrid;	
			    // Each selected grid flips on its own, so a mixed selection stays mixed.
			    for (int i = 0; i < sel.length; i++) {
			       	oneGrid = (Grid)family.getGridList().get(sel[i]);
			       	oneGrid.toggleVisible(); 	
			    }
			}
		});// done with setGridVisibleButton
		buttonPanel.add(setGridVisibleButton);
		// Without JLoox the Show button stays disabled, and setButtonsEnabled keeps it that way.
		if (!EllipsoidFactory.hasJLoox()) {
			setGridVisibleButton.setEnabled(false);
		}

		addNewGridButton.setMargin(insets);
		duplicateGridButton.setMargin(insets);
		deleteGridButton.setMargin(insets);
		renameGridButton.setMargin(insets);
		setGridVisibleButton.setMargin(insets);

		setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
				"Grids",
				TitledBorder.LEFT, TitledBorder.TOP));
		jsPane = new JScrollPane(list);
		jsPane.setPreferredSize(new Dimension(100,100));
		panel.setLayout(new BorderLayout());
		panel.add(jsPane, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		// The projection panel is built here but is not added to this panel. Callers get it
		// through getMapProjectionPanel.
		mapProjnPanel = createMapProjPanel();

		if (family.getGridList().size() <= 0) {
			setButtonsEnabled(false);
		}
		// Adding is blocked until a projection exists. SetMapProjActionAdapter enables it again
		// once one is set.
		if (family.getMapProjection() == null) {
			addNewGridButton.setEnabled(false);
		}

		add(panel, BorderLayout.CENTER);
	}

	/**
	 * One JLabel is reused for every cell, so each call must reset the font and colours it uses.
	 */
	public static class MimsListCellRenderer extends JLabel implements ListCellRenderer {
		Color selColor;

		private final GridChooserPanel chooserPanel;
		public MimsListCellRenderer(GridChooserPanel chooserPanelIn) {
			super();
			chooserPanel = chooserPanelIn;
			selColor = Color.black;
			setOpaque(true);
			UIDefaults d = UIManager.getLookAndFeel().getDefaults();
			// The look-and-feel selection colour replaces the initial black.
			selColor = d.getColor("List.selectionBackground");
		}

		public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			setText(value.toString());

			Font f = list.getFont();
			Font regFont = new Font(f.getName(),Font.PLAIN,f.getSize());
			Font boldFont = new Font(f.getName(),Font.BOLD,f.getSize());

			// Guards against a row index past the end of the family list when the rows and the
			// list are out of step. In that case the label keeps its previous font.
			if (chooserPanel.family.getGridList().size() > index) {
				// Bold marks grids whose draw flag is set. Every entry is cast to RegularGrid.
				if (((RegularGrid)(chooserPanel.family.getGridList().get(index))).doDrawGrid()) {
					setFont(boldFont);
				} else {
					setFont(regFont);
				}
			}

			if (isSelected) {
				setBackground(selColor);
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			return this;
		}
	}
	/**
	 * Rebuilds the rows from the family and selects the last row.
	 */
	protected void newGridAdded(Grid grid) {
		setGridList();
		list.setSelectedIndex(list.getModel().getSize()-1);
	}

	protected JPanel createMapProjPanel() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("Map Projection: "));
		mapProjField = new JTextField(15);
		if (family.getMapProjection() != null) {
			mapProjField.setText(family.getMapProjection().getName());
		}
		mapProjField.setEditable(false);

		panel.add(mapProjField);
		JButton button = new JButton("Edit");
		Insets insets = new Insets(2,2,2,2);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				if (mpFrame != null) {
					family.removeObserver(mpFrame);
				}
				// The adapter reads mpFrame when it fires, so it acts on whichever frame is
				// current.
				mpFrame = new MapProjectionFrame("OK", new SetMapProjActionAdapter(), family.getMapProjection());
				family.addObserver(mpFrame);
				mpFrame.setVisible(true);
			}
		});

		panel.add(button);
		return panel;
	}

	/**
	 * Returns the names in the same order as the grids, which keeps row indices equal to list
	 * indices.
	 */
	protected static String[] createDisplayList(ArrayList grids) {
		int size = grids.size();
		String[] lst = new String[size];
		for (int i=0; i<size; i++) {
			Grid grid = (Grid)grids.get(i);
			lst[i] = grid.getName();
		}
		return lst;
	}

	public void setGridList() {
		list.setListData(createDisplayList(family.getGridList()));
	}

	protected int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public class SetMapProjActionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// If the frame yields no projection, the frame is only closed.
			MapProjection mapP = mpFrame.getMapProjection();
			try {
				if (mapP != null) {
					mapP.setProjectionParameters(mpFrame.getParameters());
					mapP.setName(mpFrame.getProjectionName());
					// setMapProjection also pushes the projection to every grid and notifies
					// observers.
					family.setMapProjection(mapP);
				}
				mpFrame.dispose();
				if (family.getMapProjection() != null) {
					addNewGridButton.setEnabled(true);
				}
			} catch (Exception ex) {
				DefaultUserInteractor.get().notifyOfException("Exception", ex, UserInteractor.ERROR);
			}
		}
	}

	protected Component getMapProjectionPanel() {
		return mapProjnPanel;
	}

	/**
	 * Add New is not affected here. Show follows enabled only when JLoox is present.
	 */
	public void setButtonsEnabled(boolean enabled) {
		deleteGridButton.setEnabled(enabled);
		duplicateGridButton.setEnabled(enabled);
		renameGridButton.setEnabled(enabled);
		if (!EllipsoidFactory.hasJLoox()) {
			setGridVisibleButton.setEnabled(false);
		} else {
			setGridVisibleButton.setEnabled(enabled);
		}

	}

}
