/*
 * Shows a scenario as a graph in a scroll pane, under a title bar and a menu bar with edit, object
 * and help menus. The constructor adds one graph node per MObject. It registers this view as an
 * observer of the scenario, of each MObject and of each process execution, then restores each
 * node's expansion from the scenario's saved flags. update() then keeps the graph in step: most
 * messages only repaint, while insertion and removal also add or drop nodes and observers.
 * getExpandedFlags yields flags in the same MObject order that the constructor reads back.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;

/**
 * View of the scenario in a graph format (see GraphPanel).
 *
 */
public class GraphView extends JPanel implements ViewPanel, GUIObserver {

	private Scenario scenario;

	private ScenarioGUI frame;
	private JMenuBar mBar;
	private GraphPanel graphPanel;
	private JComponent titleBar;
	private JLabel titleBarLabel;

	public GraphView(ScenarioGUI frame) {
		setName("Graph View");
		this.frame = frame;
		setLayout(new BorderLayout());
		this.scenario = frame.getScenario();
		// setName runs first, so getName() here returns "Graph View"; for a scenario named "Flood"
		// the title becomes "Graph View of Scenario: Flood".
		String title = getName() + " of " + "Scenario" + ": " + scenario.getName();
		addTitleBar(title);

		// Add the main panel
		graphPanel = getNewGraphPanel(frame);
		JScrollPane jsp = new JScrollPane(graphPanel);
		// The size comes from this panel's current size minus 40 pixels; BorderLayout resizes the
		// center component whenever the panel is laid out.
		jsp.setSize(getWidth(), getHeight() - 40);		
		add(jsp, BorderLayout.CENTER);

		// register for update of GUIObservable from the Scenario and all of
		// its MObjects
		scenario.addObserver(this);
		// Observers are registered before addNode, so changes from each MObject and from its
		// executions reach update() from the start.
		List mObjects = scenario.getMObjects();
		for (int i = 0; i < mObjects.size(); i++) {
			MObject mo = (MObject) mObjects.get(i);
			mo.addObserver(this);
			List processes = mo.getProcesses();
			for (int j = 0; j < processes.size(); j++) {
				Execution e = ((Process) processes.get(j)).getExecution();
				if (e != null)
					e.addObserver(this);
			}

			graphPanel.addNode(mo); // adds the mobject and the processes and
								 // executions
			if (scenario.graphExpandedFlags != null
				&& i < scenario.graphExpandedFlags.length) {
				expandNode(mo, scenario.graphExpandedFlags[i]);
			}
		}
	}

	public GraphPanel getNewGraphPanel(Frame frame) {
		return (new GraphPanel((ScenarioGUI)frame));
	}

	public String getTitle() {
		// trim strips the three-space indent that setTitle and addTitleBar put in front of the
		// text.
		return titleBarLabel.getText().trim();
	}

	public void setTitle(String name) {
		titleBarLabel.setText("   " + name);
	}

	public boolean hasMenuBar() {
		return true;
	}

	public boolean isMenuBarVisible() {
		return mBar.isVisible();
	}

	public void setMenuBarVisible(boolean show) {
		mBar.setVisible(show);
	}

	public JComponent getTitleBar() {
		return titleBar;
	}

	public void refresh() {
		graphPanel.repaint(graphPanel.getBounds());
	}

	protected Point getXYPosition() {
		return (graphPanel.xyPosition);
	}

	protected void setHotLink() {
		graphPanel.setHotLink();
	}


	private void addTitleBar(String title) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Color.lightGray);

		JPanel titlePanel = new JPanel(new BorderLayout());
		// titleBar refers only to the coloured title panel, not to the outer panel that also holds
		// the menu bar.
		titleBar = titlePanel;
		titlePanel.setBackground(MIMSProperties.getBarColor());
		titleBarLabel = new JLabel("   " + title);
		titleBarLabel.setForeground(Color.white);
		titlePanel.add(titleBarLabel, BorderLayout.NORTH);
		p.add(titlePanel, BorderLayout.NORTH);

		mBar = new JMenuBar();

		// edit menu
		mBar.add(frame.getEditMenu());

		// object menu
		mBar.add(frame.getObjectMenu(this));

		// add help menu
		JMenu helpMenu = HelpMenu.createStandardMenu("TOC", "Scenario_Window");
		mBar.add(helpMenu);

		p.add(mBar, BorderLayout.SOUTH);
		add(p, BorderLayout.NORTH);
	}

	
	// implementation of GUIObserver, to update this view when appropriate
	public void update(GUIObservable go, int message, Object info) {
		// The message code picks the reaction; codes not listed here are ignored.
		switch (message) {
			case GUIObservable.NAME_CHANGED :
			case Execution.STATUS_CHANGED :
			case MObject.PARAMETER_SOURCE_ADDED :
			case MObject.PARAMETER_SOURCE_REMOVED :
			case MObject.MOBJECTPARAMETERS_ADDED :
			case MObject.MOBJECTPARAMETERS_REMOVED :
			case MObject.PROCESS_SELECTED :
				graphPanel.repaint(graphPanel.getBounds());
				break;
			// Registration mirrors the constructor, but no saved expansion flag is applied to the
			// new node.
			case Scenario.MOBJECT_INSERTED :
				MObject mo = (MObject) info;
				mo.addObserver(this);
				List processes = mo.getProcesses();
				for (int i = 0; i < processes.size(); i++) {
					Execution e = ((Process) processes.get(i)).getExecution();
					if (e != null)
						e.addObserver(this);
				}
				graphPanel.addNode(mo);
				break;
			// Undoes the insertion steps: it stops observing the MObject and its executions, then
			// drops its node.
			case Scenario.MOBJECT_REMOVED :
				mo = (MObject) info;
				mo.removeObserver(this);
				processes = mo.getProcesses();
				for (int i = 0; i < processes.size(); i++) {
					Execution e = ((Process) processes.get(i)).getExecution();
					if (e != null)
						e.removeObserver(this);
				}
				graphPanel.removeNode(mo);
				break;
			case MObject.PROCESS_ADDED :
				// Only the new process's execution, if it has one, is observed.
				Process p = (Process) info;
				if (p.getExecution() != null) {
					Execution e = p.getExecution();
					e.addObserver(this);
				}
				graphPanel.repaint(graphPanel.getBounds());
				break;
			case MObject.PROCESS_REMOVED :
				graphPanel.repaint(graphPanel.getBounds());
				break;
			case MObject.EXECUTION_CHANGED :
				// info is the Process whose execution changed; its current execution is observed
				// so that later status changes trigger a repaint.
				Execution e = ((Process) info).getExecution();
				if (e != null) {
					e.addObserver(this);
				}
				graphPanel.repaint(graphPanel.getBounds());
				break;
			case Scenario.MOBJECT_SELECTED :
				// A null MObject clears the active node through the no-argument setActive.
				mo = (MObject) info;
				if (mo != null) {
					graphPanel.setActive(mo);
				} else {
					graphPanel.setActive();
				}
				break;
			case MObject.OBJECT_CHANGED :
				// The changed object is taken from the source go, not from info.
				mo = (MObject) go;
				graphPanel.refresh(mo);
				graphPanel.repaint(graphPanel.getBounds());
				break;
			case Scenario.SCENARIO_STATE_CHANGED :
				graphPanel.repaint(graphPanel.getBounds());
				break;
			default :
		} // end switch

	} // end update

	public void expandAll() {
		graphPanel.expandAll();
		// paintAll with the panel's Graphics paints right away instead of queueing a repaint.
		graphPanel.paintAll(graphPanel.getGraphics());
	}

	public void collapseAll() {
		graphPanel.collapseAll();
		graphPanel.paintAll(graphPanel.getGraphics());
	}

	public MObject getSelectedMObject() {
		// Returns null when nothing is active or the active node is not an MObject.
		return (graphPanel.activeNode instanceof MObject)
			? (MObject) graphPanel.activeNode
			: null;
	}

	private void expandNode(MObject mo, boolean show) {
		Node n = graphPanel.getNode(mo);
		if (n != null)
			n.setShowList(show);
		graphPanel.paintAll(graphPanel.getGraphics());
	}

	public boolean isExpanded(MObject mo) {
		// Stays false when the graph has no node for mo.
		boolean isExpanded = false;
		Node n = graphPanel.getNode(mo);
		if (n != null) {
			isExpanded = n.isListShowing();
		}
		return isExpanded;
	}

	public boolean[] getExpandedFlags() {
		List mObjects = scenario.getMObjects();
		// The array has one entry per current MObject, in getMObjects order, which matches how the
		// constructor indexes graphExpandedFlags.
		boolean[] b = new boolean[mObjects.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = isExpanded((MObject) mObjects.get(i));
		}
		return b;
	}

	public void dispose() {
		List mObjects = scenario.getMObjects();
		for (int i = 0; i < mObjects.size(); i++) {
			MObject mo = (MObject) mObjects.get(i);
			mo.removeObserver(this);
		}
		// Executions come from scenario.getExecutions() rather than from walking each MObject's
		// processes.
		List executions = scenario.getExecutions();
		for (int i = 0; i < executions.size(); i++) {
			Execution e = (Execution) executions.get(i);
			e.removeObserver(this);
		}
	}

	public void printView() {
		//Turn off double buffering to print
		RepaintManager currentManager =
			RepaintManager.currentManager(graphPanel);
		// Double buffering is turned off for graphPanel's RepaintManager before the panel is given
		// to the job as its Printable.
		currentManager.setDoubleBufferingEnabled(false);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(graphPanel);
		//Print a dialog box to see if they want to proceed
		if (job.printDialog()) {
			graphPanel.repaint();
			try {
				job.print();
			} catch (Exception ex) {
				// A print failure is reported to the user as an error notification and is not
				// rethrown.
				DefaultUserInteractor.get().notify("Printer Exception", ex.getMessage(), UserInteractor.ERROR);
			}
		}
	}

}
