package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.mobject.BasicMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class encapsulates a Node so that the Node has a list of Executions that
 * can be scrolled and the selected Execution can be highlighted based on the
 * selection of the BasicMObject's selected process.
 *
 */
public class MObjectNode extends Node implements ListSelectionListener {
	ScenarioGUI frame;
	BasicMObject mObject;
	JList processList = new JList();
	private JScrollPane scrollList = new JScrollPane();
	Scenario scenario = null;
	MObjectNode thisNode = this;
	private boolean showList = false;
	private JButton showListButton;
	private JButton statusButton;
	private JButton iconButton;
	private Font plainFont = new Font("Dialog", Font.PLAIN, MIMSProperties
			.getDefaultTextSize());
	private Font boldFont = new Font("Dialog", Font.BOLD | Font.ITALIC, MIMSProperties
			.getDefaultTextSize());

	/**
	 * Instantiates a new node associated with a particular MObject.
	 * @param frame the frame displaying the MObjectNode
	 * @param mo the BasicMObject displayed in the MObjectNode
	 */
	public MObjectNode(ScenarioGUI frame, MObject mo) {
		// The node starts at the MObject's stored location.
		super(mo.getName(), mo.getLocation().x, mo.getLocation().y);
		this.frame = frame;
		this.mObject = (BasicMObject) mo;
		scenario = frame.getScenario();
		// With no layout manager, the buttons and scroll list are placed only by the setBounds
		// calls in paintComponent.
		setLayout(null);
		this.add(scrollList);
		scrollList.getViewport().setView(processList);
		scrollList
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// this prevents blitting from occurring when the user scrolls through
		// the scroll pane
		// this prevents the case when the node is showing and the window is
		// moved before the
		// colors get changed.
		scrollList.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		processList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		processList.addListSelectionListener(this);
		processList
				.setCellRenderer(new CellRenderer(this));
		setMouseListener();
		showListButton = new JButton("+");
		showListButton.setOpaque(false);
		showListButton.setBorderPainted(false);
		showListButton.setDefaultCapable(false);
		showListButton.setFocusPainted(false);
		showListButton.setContentAreaFilled(false);
		showListButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		showListButton.setFont(new Font("Dialog", Font.PLAIN, 16));
		this.add(showListButton);
		showListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showList = !showList;
				MObjectNode.this.frame.repaint();
			}
		});

		// The status icon starts with -1 and is replaced in paintComponent once the MObject's
		// execution status is known.
		statusButton = new JButton(this.frame.getExecIcon(-1));
		statusButton.setOpaque(false);
		statusButton.setBorderPainted(false);
		statusButton.setFocusPainted(false);
		statusButton.setContentAreaFilled(false);
		statusButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.add(statusButton);

		iconButton = new JButton();
		iconButton.setOpaque(false);
		iconButton.setBorderPainted(true);
		iconButton.setFocusPainted(false);
		iconButton.setContentAreaFilled(false);
		this.add(iconButton);
		refresh();
	}

	/**
	 * Sets a listener for the list of processes showing in the node. When a user
	 * double clicks on a process, the Execution is opened.
	 */
	protected void setMouseListener() {
		processList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int index = processList.locationToIndex(e.getPoint());
				// The index is checked because locationToIndex returns -1 when the list is empty.
				if (index < 0 || index >= processList.getModel().getSize()) {
					return;
				}
				if (e.getClickCount() == 2) {
					Process selProcess = (Process) processList.getModel()
							.getElementAt(index);
					scenario.selectMObject(mObject);
					mObject.selectProcess(selProcess);
					Execution exec = selProcess.getExecution();
					if (exec != null) {
						Scenario parent = exec.getScenario(true);
						exec.edit(scenario, new EditingInfo(parent, true,
								frame.editingInfo.getContainerName(), frame.editingInfo
										.getContainerBindName(), parent
										.canEdit(), parent.getCommandProcessor()));
					}
				} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					Process selProcess = (Process) processList.getModel()
							.getElementAt(index);
					scenario.selectMObject(mObject);
					mObject.selectProcess(selProcess);
					JPopupMenu popup = frame.getProcessPopup();
					// The popup is added to this node before it is shown relative to the node's
					// coordinates.
					thisNode.add(popup);
					popup.show(thisNode, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Updates the icon associated with the MObjectNode.
	 */
	public void refresh() {
		if (this.mObject.getIcon() != null) {
			this.iconButton.setIcon(new ImageIcon(this.mObject.getIcon()));
			this.iconButton.setVisible(true);
		} else {
			this.iconButton.setVisible(false);
		}
	}

	/**
	 * Sets whether the list of associated Processes should be displayed
	 * 
	 * @param val
	 *            whether the list of Processes should be displayed
	 */
	public void setShowList(boolean val) {
		showList = val;
	}

	/**
	 * Reports whether the list of processes is showing.
	 * 
	 * @return a boolean value indicating whether the list of processes is
	 *         showing.
	 */
	public boolean isListShowing() {
		return showList;
	}

	/**
	 * Returns the MObject associated with this MObjectNode.
	 * 
	 * @return the MObject associated with this MObjectNode.
	 */
	public MObject getMObject() {
		return mObject;
	}

	/**
	 *
	 * @return the Frame containing this MObjectNode.
	 */
	public Frame getFrame() {
		return frame;
	}

	/**
	 *
	 * @return the JList of processes.
	 */
	public JList getProcessList() {
		return processList;
	}

	/**
	 *
	 * @return the Scenario that owns this node's MObject.
	 */
	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * Sets the font for the ProcessList, highlights the process in the list
	 * associated with the selected process in the mObject (if highlight is
	 * true), and sets the scroll bars for the scrollable list.
	 * @param g the object used to draw the node on the frame
	 */
	public void paintComponent(Graphics g) {
		setName(mObject.getName());

		// Fonts are rebuilt on every paint so changes to the default text size take effect on the
		// next repaint.
		plainFont = new Font("Dialog", Font.PLAIN, MIMSProperties.getDefaultTextSize());
		boldFont = new Font("Dialog", Font.BOLD | Font.ITALIC, MIMSProperties.getDefaultTextSize());
		g.setFont(plainFont);
		FontMetrics fm = g.getFontMetrics(plainFont);
		List procList = new ArrayList(mObject.getRawProcesses());
		int couldBeSelected = -1;
		int h = fm.getHeight();
		// Leaves 6 line heights beside the name for the buttons and icon, e.g. a 90-pixel name
		// with h = 15 gives 180.
		int stringWidth = fm.stringWidth(this.getName()) + 6 * h;
		int hListShowing = 2 * h;
		if(scenario != null && scenario.getIsLocked()) {
			//If have a copied scenario, so want to remove the processes that do not have
			// executions.
		  for (int i = procList.size() - 1; i >= 0; i--)
		  {
			  Process p = (Process) procList.get(i);
			  if(p.getExecution() == null) {
				  procList.remove(i);
			  }
		  }
		}

		if (showList && procList.size() != 0) {
			Process[] procArray = new Process[procList.size()];

			for (int i = 0; i < procList.size(); i++) {
				Process p = (Process) procList.get(i);
				procArray[i] = p;
				if (this.highLight && p == mObject.getSelectedProcess()) {
					couldBeSelected = i;
				}
				stringWidth = Math.max(fm.stringWidth(p.toString()), stringWidth);
			}

			int hListShowing1;
			// At most 7 rows are shown below the 2-row header. With h = 15, 5 processes give (2 +
			// 5) * 15 + 15 = 120 and 10 processes give 9 * 15 + 15 = 150 with a scroll bar.
			if (procList.size() > 7) {
				scrollList
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				hListShowing1 = 9 * h + 15;
			} else {
				scrollList
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				hListShowing1 = (2 + procList.size()) * h + 15;
			}

			// only repaint the list of processes if the list has changed from
			// where
			// it was previously painted
			boolean needToReset = false;
			if (procList.size() != processList.getModel().getSize()) {
				needToReset = true;
			}
			// Entries are compared by identity, so the list data is replaced only when the process
			// objects themselves change.
			for (int i = 0; i < procList.size() && !needToReset; i++) {
				needToReset = procArray[i] != (Process) processList
						.getModel().getElementAt(i);
			}
			if (needToReset) {
				processList.removeAll();
				if (procList.size() > 0) {
					processList.setListData(procArray);
				}
			}
			// only reset the process in the JList if the selected process
			// changed
			// from where it was before
			if (couldBeSelected != this.processList.getSelectedIndex()) {
				if (couldBeSelected >= 0) {
					this.processList.setSelectedIndex(couldBeSelected);
					this.processList.ensureIndexIsVisible(couldBeSelected);
				} else {
					this.processList.clearSelection();
				}
			}
			g.setColor(highLight ? MIMSProperties.getHighLightColor()
					: this.nodeColor());
			// The node is 50 pixels wider than its widest text when the list is shown.
			setSize(stringWidth + 50, hListShowing1);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// color the border for the box around the node
			g.setColor(Color.black);
			g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);

			g.drawString(getName(), (getWidth() - fm.stringWidth(getName())) / 2,
					(int) (1.4 * h));
			int execStatus = mObject.getExecutionStatus();
			this.statusButton.setIcon(this.frame.getExecIcon(execStatus));
			this.statusButton.setVisible(execStatus >= 0);
			this.statusButton
					.setBounds(0, (int) (1.1 * h), (int) (1.25 * h), (int) (.8 * h));
			showListButton.setVisible(true);
			showListButton.setText(showList ? "-" : "+");
			showListButton.setBounds(0, (int) (.2 * h), (int) (1.25 * h),
					(int) (.8 * h));
			if (this.iconButton.isVisible()) {
				this.iconButton.setBounds((int) (this.getWidth() - 1.6 * h),
						(int) (.25 * h), (int) (1.5 * h), (int) (1.5 * h));
			}
			// draw the line that divides the header labels from the list of
			// modules.
			g.drawLine(0, hListShowing, getWidth(), hListShowing);
			// show the scroll list
			scrollList.setVisible(true);
			int oldWidth = scrollList.getWidth();
			scrollList.setBounds(2, hListShowing + 4, this.getWidth() - 4,
					this.getHeight() - hListShowing - 8);
			// The list is repainted at once after a width change so it does not show the old
			// layout.
			if (oldWidth != scrollList.getWidth()) {
				scrollList.paintAll(scrollList.getGraphics());
			}

		} 
		else
		{
			g.setColor(highLight ? MIMSProperties.getHighLightColor()
					: this.nodeColor());
			setSize(stringWidth, hListShowing);
			scrollList.setVisible(false);

			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// color the border for the box around the node
			g.setColor(Color.black);
			g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);

			g.drawString(getName(), (getWidth() - fm.stringWidth(getName())) / 2,
					(int) (1.4 * h));
			if (procList.size() > 0) {
				int execStatus = mObject.getExecutionStatus();
				this.statusButton.setIcon(this.frame.getExecIcon(execStatus));
				this.statusButton.setVisible(execStatus >= 0);
				this.statusButton.setBounds(0, (int) (1.1 * h), (int) (1.25 * h),
						(int) (.8 * h));

				showListButton.setVisible(true);
				showListButton.setText(showList ? "-" : "+");
				showListButton.setBounds(0, (int) (.2 * h), (int) (1.25 * h),
						(int) (.8 * h));
			} 

			else {
				showListButton.setVisible(false);
				this.statusButton.setVisible(false);
			}
			if (this.iconButton.isVisible()) {
				this.iconButton.setBounds((int) (this.getWidth() - 1.6 * h),
						(int) (.25 * h), (int) (1.5 * h), (int) (1.5 * h));
			}
		}
	}
	/**
	 * Selects this node's MObject and the process chosen in the list when
	 * the list selection changes.
	 * 
	 * @param lse
	 *            the list selection event.
	 */
	public void valueChanged(ListSelectionEvent lse) {
		// Only adjusting events, which a mouse selection produces, are handled. Setting the
		// selected index from paintComponent fires a non-adjusting event and so does not feed back
		// into the MObject.
		if (lse.getValueIsAdjusting()) {
			JList source = (JList) lse.getSource();
			int i = source.getSelectedIndex();
			if (i >= 0) {
				// the list may omit processes without executions, so take the
				// process shown at the selected index
				Process p = (Process) source.getModel().getElementAt(i);
				scenario.selectMObject(mObject);
				mObject.selectProcess(p);
			}
		}
	}

	/**
	 * Holds per-cell state between getListCellRendererComponent and paintComponent. The same
	 * instance renders every row, so each call resets what it does not set.
	 */
	private static class CellRenderer extends JLabel implements ListCellRenderer
	{
		private final MObjectNode node;
		Color nodeColor;
		Image moduleImage;
		String processName;
		String execName;
		boolean hideProcess;

		public CellRenderer(MObjectNode node)
		{
			this.node = node;

			moduleImage = null;
			processName = "";
			execName = null;
			hideProcess = false;

			setOpaque(true);
			nodeColor = Color.white;
			setForeground(Color.black);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{

			Process p = null;

			this.setText(value.toString());
			this.setFont(isSelected ? node.boldFont : node.plainFont);
			this.setBackground(isSelected? MIMSProperties.getHighLightColor() : nodeColor);
			this.setIcon(node.frame.getExecIcon(value));
			if (value instanceof Process) {
				p = (Process)value;
				processName = p.getName();
			}

			if (p!= null && p.getExecution() != null)
			{
				execName = p.getExecution().getName();
				moduleImage = p.getExecution().getModule().getIcon();

				HierarchicalParameterSpecifier parent = p.getExecution().getParent();
				if(parent != null && parent instanceof MObject)
					this.hideProcess = ((MObject)parent).hideProcessNames();
			}else {
				moduleImage = null;
				processName = "";
				execName = null;
				this.hideProcess = false;
			}



			return this;
		}

		public void paintComponent(Graphics g)
		{
			String dispString = this.processName;

			// The wider separator leaves blank space where the module image is drawn after
			// painting.
			String append = this.moduleImage != null ? ":       " : ": ";
			if (this.execName != null)
			{
				if(this.hideProcess) {
					dispString = append + this.execName;
				} else {
					dispString = this.processName + append + this.execName;
				}
				this.setText(dispString);
			}
			super.paintComponent(g);

			if (moduleImage != null)
			{
				int w = this.getHeight();
				String s = this.getText();
				// Measures the text up to the colon and one space, so the image is drawn just past
				// that point at the row's height.
				s = s.substring(0,s.indexOf(":      ") + 2);
				int dw = this.getIcon().getIconWidth() + this.getIconTextGap() +
					g.getFontMetrics().stringWidth(s);

				g.drawImage(moduleImage, dw, 0,  w, w, this.getBackground(), null);
			}
		}
	}
}
