package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.mobject.BasicMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.mobject.SpecialAppearanceObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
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
 *
 *A node with a process list and icon button
 *
 */
public class SpecialNode extends Node implements ListSelectionListener {
    /** ScenarioGUI object */
    ScenarioGUI frame;

    /** Associated basic MObject */
    BasicMObject mObject;

    /** List of processes */
    JList processList = new JList();

    /** Scroll pane to display the processList */
    private JScrollPane scrollList = new JScrollPane();

    /** Scenario containing this node */
    Scenario scenario = null;

    /** Whether the process list should be displayed */
    private boolean showList = false;

    /** Button used to show the list of processes */
    private JButton showListButton;

    /** Button showing the execution status */
    private JButton statusButton;

    /** Button displaying the icon of the MObject */
    private JButton iconButton;

    /** Node Component */
    private JComponent nodeComponent;

    /** Plain font effect */
    private Font plainFont = new Font("Dialog", Font.PLAIN, MIMSProperties.getDefaultTextSize());

    /** Bold italic font effect */
    private Font boldFont = new Font("Dialog", Font.BOLD | Font.ITALIC, MIMSProperties.getDefaultTextSize());

    /**
     * Class constructor creates a node with an associated MObject.
     *
     * @param frame the scenario GUI window
     * @param object the scenario part represented by this node
     */
    public SpecialNode(final ScenarioGUI frame, MObject object) {
        // The object must be a BasicMObject, and refresh() also needs it to be a
        // SpecialAppearanceObject. The node starts at the object's stored location, and the frame
        // must already hold its scenario.
        super(object.getName(), object.getLocation().x, object.getLocation().y);
        this.frame = frame;
        this.mObject = (BasicMObject)object;
        scenario = frame.getScenario();
        // With no layout manager, paintComponent places every child with explicit bounds on each
        // paint.
        setLayout(null);

        //procedures to set up the list
        add(scrollList);
        scrollList.getViewport().setView(processList);
        scrollList.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollList.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
        processList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);// make sure only one selection at a time
        processList.addListSelectionListener(this);
        processList.setCellRenderer(new CellRenderer(this));
        processList.addMouseListener(new MouseAdapter() {
            /**
             * Invoked when mouseEvent occurs over a component.
             * @param event the event instance which defines the event type and the source
             */
            public void mouseClicked(MouseEvent event) {
                // A double click selects this object and the process under the pointer before
                // opening the editor, so the scenario's selection matches what is being edited.
                // The list is only visible when the object has at least one process.
                if (event.getClickCount() == 2) {
                    int selectedIndex = processList.locationToIndex(event.getPoint());
                    Process process = (Process) processList.getModel().getElementAt(selectedIndex);
                    //select this object and process in the scenario
                    scenario.selectMObject(mObject);
                    mObject.selectProcess(process);
                    Execution execution = process.getExecution();
                    if (execution != null) {
                        execution.edit(scenario, new EditingInfo(scenario, true, frame.editingInfo.getContainerName(),
                                                                 frame.editingInfo.getContainerBindName(),
                                                                 scenario.canEdit(),
                                                                 scenario.getCommandProcessor()));
                    }
                    return;
                }

                // This is an exact match, so a right click with any other modifier held (for
                // example Shift) opens no popup.
                if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
                    // select the object and process at the popup point

                    int selectedIndex = processList.locationToIndex(event.getPoint());
                    Process process = (Process) processList.getModel().getElementAt(selectedIndex);
                    scenario.selectMObject(mObject);
                    mObject.selectProcess(process);

                    JPopupMenu processPopup = frame.getProcessPopup();
                    // The shared process popup is added to this node and shown relative to it at
                    // the click's coordinates.
                    add(processPopup);
                    processPopup.show(SpecialNode.this, event.getX(), event.getY());
                    return;
                }
                return;
            }
        });
        // The button is drawn with no border, fill or focus ring, so only its glyph shows.
        // paintComponent switches the text between "+" and "-" to match showList.
        showListButton = new JButton("+");
        showListButton.setOpaque(false);
        showListButton.setBorderPainted(false);
        showListButton.setDefaultCapable(false);
        showListButton.setFocusPainted(false);
        showListButton.setContentAreaFilled(false);
        showListButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        showListButton.setFont(new Font("Dialog", Font.PLAIN, 16));
        add(showListButton);
        showListButton.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             * @param event the event instance which defines the event type and the source
             */
            public void actionPerformed(ActionEvent event) {
                // Only the flag changes here. Repainting the whole frame lets paintComponent
                // resize the node, which can grow over its neighbours.
                showList = !showList; // reverse the value
                frame.repaint();
            }
        });
        // The button starts with the icon for status -1. paintComponent hides it while the status
        // is negative.
        statusButton = new JButton(frame.getExecIcon(-1));
        statusButton.setOpaque(false);
        statusButton.setBorderPainted(false);
        statusButton.setFocusPainted(false);
        statusButton.setContentAreaFilled(false);
        statusButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        add(statusButton);
        iconButton = new JButton();
        iconButton.setOpaque(false);
        iconButton.setBorderPainted(true);
        iconButton.setFocusPainted(false);
        iconButton.setContentAreaFilled(false);
        add(iconButton);

        // refresh() assigns nodeComponent, so it must run before that component is added.
        refresh();
        add( nodeComponent );
    }


    /**
     * Reloads the icon button and the appearance component from the object; with no icon the
     * button is hidden. Only the constructor adds nodeComponent as a child.
     */
    public void refresh() {
        if (mObject.getIcon() != null) {
            iconButton.setIcon(new ImageIcon(mObject.getIcon()));
            iconButton.setVisible(true);
        } else {
            iconButton.setVisible(false);
        }
        nodeComponent = (JComponent) ((SpecialAppearanceObject) mObject).getComponent();
        if( nodeComponent != null )
        {
            nodeComponent.setVisible(true);
            nodeComponent.setOpaque(false);
        } else
        {
            nodeComponent = new JLabel();
            nodeComponent.setVisible(false);
        }
    }

    /**
     * Sets whether or not to show the list of processes
     */
    public void setShowList(boolean showList) {
        this.showList = showList;
    }

    /**
     * Indicates whether or not we are showing the list of processes
     */
    public boolean isListShowing() {
        return showList;
    }

    /**
     * Gets the MObject associated with this node.
     *
     * @return the MObject associated with this node
     */
    public MObject getMObject() {
        return mObject;
    }

    /**
     * Paints the component associated to the node.
     * @param g the graphics instance used for painting.
     */
    public void paintComponent(Graphics g) {
        // The label follows the object's current name on every paint.
        setName(mObject.getName());

        // The fonts are rebuilt on each paint so a changed default text size takes effect. The
        // cell renderer reads these same fields.
        plainFont = new Font("Dialog", Font.PLAIN, MIMSProperties.getDefaultTextSize());
        boldFont = new Font("Dialog", Font.BOLD | Font.ITALIC, MIMSProperties.getDefaultTextSize());

        g.setFont(plainFont);
        FontMetrics fm = g.getFontMetrics(plainFont);

        List processes = mObject.getProcesses();
        Process[] list = new Process[processes.size()];

        //determine the selected index for the list
        int selectedIndex = -1;

        //set the height to the height of one line of text
        int pixelTextHeight = fm.getHeight();

        //set width to that of the widest process name plus space for the icon
        int width = nodeComponent.getWidth() + (iconButton.isVisible()?4 * pixelTextHeight:3 * pixelTextHeight);
        //set height to the height of the component
        int height = nodeComponent.getHeight();

        //if process list is showing and there are Processes then
        // set the Process name, set the size of the scroll pane size and position it.
        if (showList && processes.size() != 0) {
            for (int i = 0; i < processes.size(); ++i) {
                Process p = (Process) processes.get(i);
                list[i] = p;
                // A row is marked only while the node is highlighted; otherwise the list selection
                // is cleared below.
                if (highLight && p == mObject.getSelectedProcess())
                    selectedIndex = i;
                //keep track of the widest process name
                width = Math.max(fm.stringWidth( p.toString() ), width);
            }
            int sh = 0;
            // From six processes on, the list shows five rows and scrolls. With a 40 px component
            // and 15 px lines, that is 40+75+15=130; three processes give 40+45+15=100. The 15
            // extra pixels cover the 4 px gaps around the list.
            if( processes.size() > 5){
                scrollList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                sh = nodeComponent.getHeight() + (5 * pixelTextHeight) + 15 ;
            } else
            {
                scrollList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                sh = nodeComponent.getHeight() + (pixelTextHeight * processes.size()) + 15;
            }


            //check the current list for the matching names
            boolean replaceModel = false;
            // The model is replaced only when the size or any element (compared by identity)
            // differs. This avoids resetting the list on every paint.
            if (processes.size() != processList.getModel().getSize())
                replaceModel = true;
            for (int i = 0; i < processes.size() && !replaceModel; ++i) {
                replaceModel = (list[i] != processList.getModel().getElementAt(i));
            }

            if (replaceModel) {
                processList.removeAll();
                if (processes.size() > 0)
                    processList.setListData(list);
            }
            // Keeps the list's selection in step with the object's selected process without firing
            // redundant selection events.
            if (selectedIndex != processList.getSelectedIndex()) {
                if (selectedIndex >= 0) {
                    processList.setSelectedIndex(selectedIndex);
                    // show highlighted row
                    Point p = scrollList.getViewport().getViewPosition();
                    // Scrolls just enough to keep the selected row inside the five-row window.
                    // With 15 px rows and index 7, the view top must lie between 45 and 105.
                    if (p.y > selectedIndex * pixelTextHeight) {
                        p.y = selectedIndex * pixelTextHeight;
                        scrollList.getViewport().setViewPosition(p);
                    }
                    if (p.y < (selectedIndex - 4) * pixelTextHeight) {
                        p.y = (selectedIndex - 4) * pixelTextHeight;
                        scrollList.getViewport().setViewPosition(p);
                    }
                } else {
                    processList.clearSelection();
                }
            }
            // use the highlight color if highLight
            g.setColor(highLight ? MIMSProperties.getHighLightColor() : nodeColor());
            // An expanded node is 50 px wider than its widest content and as tall as computed
            // above.
            setSize(width + 50, sh);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(Color.black);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

            //status button
            int status = mObject.getExecutionStatus();


            statusButton.setIcon(frame.getExecIcon(status));
            statusButton.setVisible(status >= 0); // hide for none

            // The status button sits under the show-list button. With 15 px lines, show-list is at
            // y=3 and status at y=16, each 18 wide and 12 high.
            statusButton.setBounds(0, (int) (1.1 * pixelTextHeight), (int) (1.25 * pixelTextHeight),
                    (int) (0.8 * pixelTextHeight));
            //show list button
            showListButton.setVisible(true); // need to be visible
            showListButton.setText(showList ? "-" : "+");

            showListButton.setBounds(0, (int) (0.2 * pixelTextHeight), (int) (1.25 * pixelTextHeight),
                    (int) (0.8 * pixelTextHeight));

            if( iconButton.isVisible() )
            {
                // The icon is a square 1.5 lines wide, kept 0.1 line from the right edge of the
                // current width.
                iconButton.setBounds((int) (getWidth() - 1.6 * pixelTextHeight), (int) (0.25 * pixelTextHeight),
                        (int) (1.5 * pixelTextHeight), (int) (1.5 * pixelTextHeight));
            }
            if( nodeComponent.isVisible() )
            {
                // The component starts two lines from the left, clear of the two buttons in the
                // first column.
                nodeComponent.setLocation((int)(2.0 * pixelTextHeight), 1);
            }
            g.drawLine(0,nodeComponent.getHeight(), getWidth(), nodeComponent.getHeight());

            scrollList.setVisible(true);
            // The previous width is kept so the list is fully repainted only when its width
            // changes.
            int shp = scrollList.getWidth();
            scrollList.setBounds(2, nodeComponent.getHeight() + 4,
                                 getWidth() - 4, // width
                                 getHeight() - nodeComponent.getHeight() - 8); // height

            if(shp != scrollList.getWidth())
                scrollList.paintAll(scrollList.getGraphics());
        } else {
            //set the colors and draw the rectangle
            g.setColor(highLight ? MIMSProperties.getHighLightColor() : nodeColor());
            // A collapsed node is exactly as tall as its component.
            setSize(width , height);
            scrollList.setVisible(false);

            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.black);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            // Both buttons appear only when the object has processes; otherwise there is nothing
            // to expand.
            if (processes.size() > 0) {
                int status = mObject.getExecutionStatus();
                statusButton.setIcon(frame.getExecIcon(status));
                statusButton.setVisible(status >= 0); // hide for none
                statusButton.setBounds(0, (int) (1.1 * pixelTextHeight), (int) (1.25 * pixelTextHeight),
                        (int) (0.8 * pixelTextHeight));
                showListButton.setVisible(true);
                showListButton.setText(showList ? "-" : "+");
                showListButton.setBounds(0, (int) (0.2 * pixelTextHeight), (int) (1.25 * pixelTextHeight),
                        (int) (0.8 * pixelTextHeight));
            } else {
                //hide the buttons
                showListButton.setVisible(false);
                statusButton.setVisible(false);
            }
            if( iconButton.isVisible() )
            {
                iconButton.setBounds((int) (getWidth() - 1.6 * pixelTextHeight), (int) (0.25 * pixelTextHeight),
                        (int) (1.5 * pixelTextHeight), (int) (1.5 * pixelTextHeight));
            }

            if( nodeComponent.isVisible() )
            {
                nodeComponent.setLocation((int)(2.0 * pixelTextHeight), 1);
            }
        }
    }

    /**
     * For processList, a selected item will also select the associated
     * process of this node.
     */
    public void valueChanged(ListSelectionEvent event) {
        // Only adjusting events, from a press or drag in the list, are handled. The
        // setSelectedIndex calls made while painting fire non-adjusting events, so they do not
        // loop back into reselecting the process.
        if (!event.getValueIsAdjusting()) {
            return;
        }
        int selectedIndex = ((JList) event.getSource()).getSelectedIndex();
        if (selectedIndex >= 0) {
            // List rows are built in the same order as getProcesses(), so the row index is the
            // process index.
            Process p = (Process) mObject.getProcesses().get(selectedIndex);
            scenario.selectMObject(mObject);
            mObject.selectProcess(p);
        }
    }

    /** a cell renderer, derived from JLabel.  draws the
     *  process name and its execution status icon. */
    private static class CellRenderer extends JLabel implements ListCellRenderer {
        /** @serial Color of node if not highlighted */
        Color nodeColor;
        private final SpecialNode node;

        /**
         * A single label is reused for every cell. Its fonts come from the node, so they follow
         * the sizes rebuilt in paintComponent.
         */
        public CellRenderer( SpecialNode node) {
            this.node = node;
            setOpaque(true);
            nodeColor = Color.white;
            setForeground(Color.black);
        }

        public Component getListCellRendererComponent(JList list, Object o, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            setText(o.toString());
            setFont(isSelected ? node.boldFont : node.plainFont);
            setBackground(isSelected ? MIMSProperties.getHighLightColor() : nodeColor);
            setIcon(node.frame.getExecIcon(o));
            return this;
        }
    }
}
