package gov.zenleza.mims.util;

import gov.zenleza.mims.command.CommandProcessor;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Updates the undo/redo JMenuItems from a CommandProcessor
 *  when the menu is selected.
 */

public class UndoRedoMenuListener implements MenuListener
{
    /** Undo item. */
    private JMenuItem m_undoItem;
    
    /** Redo item. */
    private JMenuItem m_redoItem;

    private CommandProcessor m_commandProc;

    public UndoRedoMenuListener(JMenuItem undoItem, JMenuItem redoItem,
                                CommandProcessor commandProc)
    {
        m_undoItem = undoItem;
        m_redoItem = redoItem;
        m_commandProc = commandProc;
    }

    /** For MenuListener.  Updates the appearance of the
     *  undo and redo menu items.
     */
    public void menuSelected(MenuEvent e)
    {
        // The items are refreshed each time the menu opens, so they show the processor's state at
        // that moment without listening to it.
        m_undoItem.setEnabled(m_commandProc.isUndoAvailable());
        m_undoItem.setText(m_commandProc.getUndoDescription());
        m_redoItem.setEnabled(m_commandProc.isRedoAvailable());
        m_redoItem.setText(m_commandProc.getRedoDescription());
    }

    /**
     * Nothing is changed while the menu is open, so there is nothing to restore on close.
     */
    public void menuDeselected(MenuEvent e)
    {
    }
    
    public void menuCanceled(MenuEvent e)
    {
    }
}
