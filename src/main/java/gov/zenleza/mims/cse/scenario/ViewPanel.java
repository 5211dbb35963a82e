package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.mobject.MObject;

import javax.swing.JComponent;

/**
 *
 *  ViewPanel is the common interface of the view panels.
 *
 */
public interface ViewPanel {

    /**
     * Expands all nodes.
     */
    public void expandAll();


    /**
     * Collapses all nodes.
     */
    public void collapseAll();


    /**
     * Gets the tree object with the selected mObject
     * @return the selected MObject
     */
    public MObject getSelectedMObject();


    /**
     * Refreshes the tree objects with the selected mObject.
     * Nothing is done when no mObject is selected.
     */
    public void refresh();


    /**
     * Gets the title for the view panel.
     *
     * @return the title displayed on the top of the view panel
     */
    public String getTitle();


    /**
     * Sets the title for the view panel.
     *
     * @param title the title to be displayed on the top of the view panel
     */
    public void setTitle(String title);


    /**
     * gets the title bar
     *
     * @return the title bar component
     */
    public JComponent getTitleBar();


    /**
     * Gets a boolean indicating whether the ViewPanel has a menubar.
     *
     * @return a boolean value indicating whether the ViewPanel has a menubar
     */
    public boolean hasMenuBar();


    /**
     * Gets a boolean indicating if the menu bar is visible
     *
     * @return a boolean value indicating if the menu bar is visible
     */
    public boolean isMenuBarVisible();


    /**
     * Sets menu bar visibility
     *
     * @param visible determines whether the visibility is on  or not
     */
    public void setMenuBarVisible(boolean visible);


    /**
     * disposes the ViewPanel
     */
    public void dispose();


    /**
     * prints the ViewPanel
     */
    public void printView();
}
