/*
 * Lets objects carry a free-text description and supplies an undoable command that replaces it,
 * keeping the previous text so undo can restore it.
 */
package gov.zenleza.mims.util;

import gov.zenleza.mims.command.Command;

/**
 *  Interface for objects that can have a description string (into which
 *  some useful information or comment can be added.
 *
 */
public interface Describable {
    String getDescription();
    void setDescription(String s);
    
    class SetDescriptionCmd extends Command {
        private Describable obj;
        String oldDescription;
        String newDescription;
        
        public SetDescriptionCmd(Describable obj, String newDescription) {
            super("Change Description");
            this.obj = obj;
            this.newDescription = newDescription;
        }
        
        public void execute() {
            // The old value is read at execute time rather than in the constructor, so redo, which
            // simply calls execute again, captures whatever description is current then.
            oldDescription = obj.getDescription();
            obj.setDescription(newDescription);
            this.noteExecuted();
        }
        
        public void undo() {
            // Restores the text captured by the most recent execute.
            obj.setDescription(oldDescription);
            this.noteUndone();
        }
        
        public boolean canUndo() {
            return true;
        }
        
        public void redo() {
            execute();
        }
    }
}
