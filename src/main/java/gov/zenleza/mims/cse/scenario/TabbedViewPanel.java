package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.Table;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterControlBox;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A view panel made of tabs. Each tab holds either a ParameterControlBox or a scroll pane whose
 * view is one.
 */
public class TabbedViewPanel extends JPanel implements ViewPanel {
    static final long serialVersionUID = 1L;
    private JTabbedPane tabbedPane;
    private Component previousComponent = null;
    private JComponent titleBar;
    private JLabel titleBarLabel;

    /**
     * Class constructor.
     *
     * @param title the title to display on the top of the panel
     */
    public TabbedViewPanel( String title) {
        super();
        setName("Input Panels");
        setLayout(new BorderLayout());
        addTitleBar( title);
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component cp =  ((JTabbedPane)e.getSource()).getSelectedComponent();
                // A scroll pane's view is taken as the first child of its viewport.
                if( cp instanceof JScrollPane)
                    cp = ((JScrollPane) cp).getViewport().getComponent(0);
                // The tab being left writes its controls back into its parameters before the new
                // tab loads its controls. This order lets edits show up in the tab opened next.
                if( previousComponent != null && previousComponent instanceof ParameterControlBox)
                    ((ParameterControlBox) previousComponent).updateParameters();
                if( cp instanceof ParameterControlBox)
                    ((ParameterControlBox) cp).updateControls();
                previousComponent = cp;
            }
        });
        // Registers this panel in Table's list of open tables.
        Table.addToOpenTableList( this );
    }


    public JTabbedPane getTabbedPane()
    {
        return tabbedPane;
    }

    public int getTabbedPaneCount()
    {
        return tabbedPane.getTabCount();
    }

    public void expandAll(){} //no need to expand but the method is there because the interface requires it

    public void collapseAll(){} // no need to collapse but ...

    /**
     * Gets the selected mObject;
     * currently no object is selected in this case
     *
     * @return the object which is currently selected
     */
    public MObject getSelectedMObject()
    {
        // This panel has no selectable objects, so this is always null.
        return null;
    }


    /**
     * Refreshes the controls in the selected tab.
     */
    public void refresh()
    {
        Component cp =  tabbedPane.getSelectedComponent();
        if( cp instanceof JScrollPane)
                cp = ((JScrollPane) cp).getViewport().getComponent(0);
        if( cp instanceof ParameterControlBox)
            ((ParameterControlBox) cp).updateControls();
    }


    /**
     * Stops editing in the selected tab.
     */
    public void stopEditing()
    {
        Component cp =  tabbedPane.getSelectedComponent();
        if( cp instanceof JScrollPane)
            cp = ((JScrollPane) cp).getViewport().getComponent(0);
        if( cp instanceof ParameterControlBox)
            ((ParameterControlBox) cp).stopEditing();
    }

    public String getTitle()
    {
        // Trimming drops the leading spaces that setTitle and addTitleBar put before the text.
        return titleBarLabel.getText().trim();
    }

    public void setEditing( boolean edit)
    {
        // Unlike refresh and stopEditing, this applies to every tab, not just the selected one.
        Component cp[] =  tabbedPane.getComponents();
        for( int i = 0; i < cp.length; i++)
        {
            Component c = cp[i];
            if( c instanceof JScrollPane)
                c = ((JScrollPane) c).getViewport().getComponent(0);
            if( c instanceof ParameterControlBox)
                ((ParameterControlBox) c).setEditing(edit);
        }
    }

    /**
     * Sets the title for the view panel.
     *
     * @param title the title to be displayed on the top of the view panel
     */
    public void setTitle(String title)
    {
        titleBarLabel.setText("  " + title);
    }

    /**
     * Gets a boolean indicating whether the ViewPanel has a menubar.
     *
     * @return a boolean value indicating whether the ViewPanel has a menubar.
     */
    public boolean hasMenuBar() {
        return false;
    }

    /**
     * Gets a boolean indicating if the menu bar is visible
     *
     * @return a boolean value indicating if the menu bar is visible
     */
    public boolean isMenuBarVisible() {
        return false;
    }

    /**
     * Sets menu bar visibility
     *
     * @param visible determines whether the visibility is on  or not
     */
    public void setMenuBarVisible(boolean visible) {}

    /**
     * Gets the title bar
     *
     * @return title bar
     */
    public JComponent getTitleBar() {
        return titleBar;
    }

    public void dispose()
    {
        // Only the selected tab's editing is stopped.
        this.stopEditing();
    }

    public void printView(){}

    private void addTitleBar( String title){
        JPanel tpx = new JPanel(new BorderLayout());
        tpx.setBackground(Color.lightGray);
        this.titleBar = new JPanel(new BorderLayout());
        titleBar.setBackground(MIMSProperties.getBarColor());

        titleBarLabel = new JLabel("   "+title);
        titleBarLabel.setForeground(Color.white);
        ((JPanel)titleBar).add(titleBarLabel, BorderLayout.NORTH);

        add(titleBar, BorderLayout.NORTH);

    }
}
