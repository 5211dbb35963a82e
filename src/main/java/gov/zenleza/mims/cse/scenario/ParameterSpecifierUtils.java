/*
 * Undoable commands for editing the parameter references of specifiers, plus static helpers they
 * use. Adding asks the user about each incoming reference whose type name already exists, and
 * hands the replaced references to a nested remove command, whose undo brings them back. Removing
 * first clears every connection into or out of the references in one composite command, then
 * removes each reference from the specifier that actually owns it. `findParameterSpecifier`
 * searches nested parameter sets to find that owner. Updating copies values into matching
 * references and records the old values for undo. Reordering works on list indices worked out from
 * a table selection. `reorderFileDirectoryTypes` places file-name references after their directory
 * references.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.CombinableParameterType;
import gov.zenleza.mims.cse.parameter.CombinedFileNameAndFileType;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.Table;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ParameterSpecifierUtils
{
  public static class AddParameterReferencesCmd
       extends Command
  {
    private ExtensibleParameterSpecifier parameterSpecifier;
    private List additions;
    private List replaced;
    private RemoveParameterReferencesCmd removeCmd;

    public AddParameterReferencesCmd(ExtensibleParameterSpecifier ps, List newParameterReferences)
    {
      // The label depends only on the count. One reference gives "Add Parameter Value", and any
      // other count gives "Add Parameter Values".
      super("Add " + ((newParameterReferences.size() == 1) ? "Parameter Value" : "Parameter Values"));
      this.parameterSpecifier = ps;
      this.additions = newParameterReferences;
    }

    public void execute()
    {
      // Both fields are reset on every execute, so a redo works out the replacements again.
      replaced = new ArrayList();
      removeCmd = null;

      List cur = parameterSpecifier.getParameterReferences();
      ArrayList curPRNames = new ArrayList(cur.size());
      for(int i=0; i<cur.size(); i++)
      {
        curPRNames.add(((ParameterReference) cur.get(i)).getParameterType().getName());
      }
      ArrayList addedPRNames = new ArrayList(additions.size());
      for(int i=0; i<additions.size(); i++)
      {
        addedPRNames.add(((ParameterReference) additions.get(i)).getParameterType().getName());
      }

      int replace = -1;
      // The loop walks backwards so that `additions.remove(i)` only shifts entries already
      // visited. Lower indices in `additions` stay aligned with `addedPRNames`.
      for(int i=addedPRNames.size()-1; i>=0; i--)
      {
        if(curPRNames.contains(addedPRNames.get(i)))
        {
          // Option indices are 0 Yes, 1 No, 2 All, 3 None. Once All or None is chosen, later
          // duplicates are not asked about. For example, answering All on the first duplicate
          // replaces every later one silently. A return value outside 0–3 keeps the addition and
          // removes nothing.
          if(replace < 2)
          {
            replace = DefaultUserInteractor.get().selectOption("User prompt",
                "Replace Existing Parameter ["+ addedPRNames.get(i)+ "]?",
                new String[]{"Yes","No","All","None"}, 1);
          }
          if(replace == 1 || replace == 3)
          {
            // No or None drops the incoming reference from the list passed to the constructor.
            additions.remove(i);
          }
          if(replace == 0 || replace == 2)
          {
            // Yes or All records the existing same-named reference so it can be removed before the
            // additions are added.
            ParameterReference ref = ParameterReference.find((String) addedPRNames.get(i),
                                                             null, cur);
            if(ref != null)
            {
              replaced.add(ref);
            }
          }
        }
      }
      if(replaced.size() > 0)
      {
        //remove the orignal parameter references
        try
        {
          // The remove command is kept so that `undo` can call its `undo` and restore the replaced
          // references and their connections. A failure is only printed, and the additions are
          // added anyway.
          removeCmd = new RemoveParameterReferencesCmd(parameterSpecifier, replaced);
          removeCmd.execute();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      parameterSpecifier.addParameterReferences(additions);
      noteExecuted();
    }

    public void undo()
    {
      // Once the additions are removed, the replaced references are re-added and their
      // connections restored.
      parameterSpecifier.removeParameterReferences(additions);
      if(replaced.size() > 0)
      {
        try
        {
          removeCmd.undo();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo()
    {
      // Redo runs `execute` again, so the user can be asked about replacements again.
      execute();
    }
  }

  public static class RemoveParameterReferencesCmd
       extends Command
  {
    private ExtensibleParameterSpecifier parameterSpecifier;
    private List removals;
    private List psList;

    private CompositeCommand breakConnectionCommands = null;

    public RemoveParameterReferencesCmd(ExtensibleParameterSpecifier ps, List parameterReferencesToRemove)
    {
      super("Remove " + ((parameterReferencesToRemove.size() == 1) ? "Parameter Value" : "Parameter Values"));
      this.parameterSpecifier = ps;
      this.removals = parameterReferencesToRemove;
      this.psList = new ArrayList();
      // `psList` runs in parallel with `removals`. Entry i is the specifier that owned reference i
      // when the command was built, or null when none was found. Null entries are skipped by both
      // `execute` and `undo`.
      for(int i=0; i<removals.size(); i++)
      {
        ParameterSpecifier parent = findParameterSpecifier(ps, (ParameterReference) parameterReferencesToRemove.get(i));
        psList.add(parent);
      }
      // Each reference that points at another reference is cleared, and so is every dependent that
      // points at a removed reference. Grouping these clears in one `CompositeCommand` lets them
      // be undone together. The composite is left null when there is nothing to break.
      ArrayList breakCommands = new ArrayList();
      Iterator iterator1 = parameterReferencesToRemove.iterator();
      while(iterator1.hasNext()){
         ParameterReference pr = (ParameterReference) iterator1.next();
         if(pr.isParameterAReference()){
            breakCommands.add(new ParameterReference.ClearParameterCmd(pr));
         }
         Iterator iterator2 = pr.getDependents().iterator();
         while(iterator2.hasNext()){
            ParameterSpecifierAndReference psar = (ParameterSpecifierAndReference) iterator2.next();
            breakCommands.add(new ParameterReference.ClearParameterCmd(psar.getParameterReference()));
         }
      }
      if(!breakCommands.isEmpty()){
         breakConnectionCommands = new CompositeCommand("Break Connections",
             (Command[]) breakCommands.toArray(new Command[0]));
      }
      else{
         breakConnectionCommands = null;
      }
    }

    public void execute() throws Exception {
      if(breakConnectionCommands != null)
      {
        // Connections are broken before the references leave their owners. `undo` does the
        // opposite: it re-adds the references first and then restores the connections.
        breakConnectionCommands.execute();
      }
      for(int i=0; i<removals.size(); i++)
      {
         // Each reference is removed from its own owner, which may be a nested parameter set
         // rather than `parameterSpecifier` itself.
         if(psList.get(i) != null)
         {
            ArrayList t = new ArrayList(1);
            t.add(removals.get(i));
            ((ExtensibleParameterSpecifier)psList.get(i)).removeParameterReferences(t);
         }
      }
      VisualStateUpdater.noteUpdateRequired();
      noteExecuted();
    }

    public void undo() throws Exception {
      for(int i=0; i<removals.size(); i++)
      {
         if(psList.get(i) != null)
         {
            ArrayList t = new ArrayList(1);
            t.add(removals.get(i));
            ((ExtensibleParameterSpecifier) psList.get(i)).addParameterReferences(t);
         }
      }
      if(breakConnectionCommands != null)
      {
        breakConnectionCommands.undo();
      }
      VisualStateUpdater.noteUpdateRequired();
      noteUndone();
    }

    public boolean canUndo() {
      return true;
    }

    public void redo() throws Exception {

      execute();
    }
  }

  public static class UpdateParameterValuesCmd
       extends Command
  {
    private ParameterSpecifier parameterSpecifier;
    private List selectedPRs;
    private List updates;
    private HashMap updated;

    public UpdateParameterValuesCmd(ParameterSpecifier ps, List newValueReferences, List selectedReferences)
    {
      // The label reads "Add" even though this command changes existing values.
      super("Add " + ((newValueReferences.size() == 1) ? "Parameter Value" : "Parameter Values"));
      this.parameterSpecifier = ps;
      this.selectedPRs = selectedReferences;
      this.updates = newValueReferences;
    }

    public void execute()
    {
      // A fresh map on each run means undo restores only what this run changed.
      updated = new HashMap();
      // Fast path: exactly one selected reference and one update of an equal parameter type. The
      // value goes straight into the selected reference, whatever its name.
      if(selectedPRs != null
             && selectedPRs.size() == 1
             && updates.size() == 1)
      {
        ParameterReference selected = ((ParameterReference) selectedPRs.get(0));
        ParameterType selectedPT = selected.getParameterType();

        ParameterReference update = ((ParameterReference) updates.get(0));
        if(update.getParameterType().equals(selectedPT))
        {
          // Old values are keyed by the updated reference. If two updates share a name, only the
          // last old value is kept.
          updated.put(selected, selected.getParameterValue());
          try
          {
            // A failed set is only printed. The old value is already recorded, so undo still
            // writes it back.
            selected.setParameterValue(update.getParameterValue(), true);
          }
          catch(Exception e)
          {
            System.out.println("Cannot clone parameter value for ["
                                    + selectedPT.getName() + "].");
          }
        }

      }
      // If the fast path did not apply or the types differed, each update is matched by type name
      // against all references of the specifier. It is applied only when the found reference's
      // type equals the update's type.
      if(updated.isEmpty())
      {
        List cur = ParameterSet.getAllParameterReferences(parameterSpecifier);
        for(int i=0; i<updates.size(); i++)
        {
          ParameterReference update = ((ParameterReference) updates.get(i));
          ParameterType pt = update.getParameterType();
          ParameterValue pv = update.getParameterValue();
          ParameterReference selected = ParameterReference.find(pt.getName(), null, cur);
          if(selected != null && selected.getParameterType().equals(pt))
          {
            updated.put(selected, selected.getParameterValue());
            try
            {
              selected.setParameterValue(pv, true);
            }
            catch(Exception e)
            {
              System.out.println("Cannot clone parameter value for ["
                                      + pt.getName() + "].");
            }
          }
        }
      }

      VisualStateUpdater.noteUpdateRequired();
      noteExecuted();
    }

    public void undo()
    {
      List cur = ParameterSet.getAllParameterReferences(parameterSpecifier);
      for(Iterator keys = updated.keySet().iterator(); keys.hasNext(); )
      {
        ParameterReference selected = (ParameterReference) keys.next();
        ParameterValue pv = (ParameterValue) updated.get(selected);
        if(selected != null)
        {
          try
          {
            // Old values are written back with the flag set to false. Failures are ignored so the
            // remaining references are still restored.
            selected.setParameterValue(pv,false);
          }
          catch(Exception e)
          {
          }
        }
      }
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo()
    {
      execute();
    }
  }

  public static class ReorderParameterReferenceCmd
       extends Command
  {
    private ExtensibleParameterSpecifier parameterSpecifier;
    private int direction;
    private int row;
    private int idx1;
    private int idx2;

    Table table;

    public ReorderParameterReferenceCmd(int direction,
                                        ExtensibleParameterSpecifier ps,
                                        Table table)
    {
      super("Reorder Parameter Value");
      this.parameterSpecifier = ps;
      this.table = table;
      this.direction = direction;
      // The two indices are fixed when the command is built, from the selected row and the row
      // `direction` away. For example, row 3 with direction -1 gives the indices of rows 3 and 2.
      // Later table changes do not update them.
      row = table.getSelectedRow();
      idx1 = getIndex(((PRDataModel) table.getModel()).getParameterReference(row),
                      ps);
      idx2 = getIndex(((PRDataModel) table.getModel()).getParameterReference(row + direction),
                      ps);
    }

    public void execute()
    {
      // After the move, the selection follows the moved row to row + direction. `undo` swaps the
      // index arguments and selects the original row again.
      parameterSpecifier.reorderParameterReference(idx1, idx2);
      noteExecuted();
      table.revalidate();
      ((PRDataModel) table.getModel()).fireTableDataChanged();
      table.setRowSelectionInterval(row + direction, row + direction);
    }

    public void undo()
    {
      parameterSpecifier.reorderParameterReference(idx2, idx1);
      noteUndone();
      table.revalidate();
      table.setRowSelectionInterval(row, row);
      ((PRDataModel) table.getModel()).fireTableDataChanged();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo()
    {
      execute();
    }
  }

  /** Returns the parameter specifier for targetPr, which can be the
    * input ps or a subchild of ps.
    */
  public static ParameterSpecifier findParameterSpecifier(ParameterSpecifier ps,
                                                          ParameterReference targetPr)
  {
    // The search is depth-first: it checks the specifier's own list first, then descends into each
    // parameter-set value in order. The first match is returned, or null if the reference is not
    // found anywhere.
    ParameterSpecifier found = null;
    List cur = ps.getParameterReferences();
    if(cur.contains(targetPr))
    {
      found = ps;
    }
    for(int i=0; i<cur.size() && found == null; i++)
    {
      ParameterValue v = ((ParameterReference) cur.get(i)).getParameterValue();
      if(v != null && v instanceof ParameterSetType.Value)
      {
        ParameterSetType.Value psv = (ParameterSetType.Value) v;
        found = findParameterSpecifier(psv.getValue(), targetPr);
      }
    }
    return found;
  }

  public static int getIndex(ParameterReference pref,
                             ParameterSpecifier parameterSpecifier)
 {
    // A combined file-name-and-type row stands for its file reference, so that file reference is
    // what gets looked up. The result is -1 when the specifier's list does not contain it.
    if(pref.getParameterType() instanceof CombinedFileNameAndFileType)
    {
      pref = ((CombinedFileNameAndFileType.Value) pref.getParameterValue()).getFileReference();
    }
    return parameterSpecifier.getParameterReferences().indexOf(pref);
  }


  /** Moves each filename parameter of ps directly after its directory parameter.
    * Recursive.
    */
  public static void reorderFileDirectoryTypes(ExtensibleParameterSpecifier ps)
  {
    int count = 0;
    boolean didSomething = true;

    // Each move changes the indices, so the scan starts over after every move. The limit of 20
    // passes makes sure the loop ends even if moves keep being made.
    while(didSomething == true && count < 20)
    {
      count++;
      didSomething = false;
      List cur = ps.getParameterReferences();
      for(int i=0; !didSomething && i<cur.size(); i++)
      {
        ParameterReference pr = (ParameterReference) cur.get(i);
        ParameterType pt = pr.getParameterType();
        if(pt instanceof FileDirectoryType)
        {
          // `combine` returns null when no matching file-name reference exists for this directory,
          // and then nothing moves.
          ParameterReference prTmp = ((CombinableParameterType) pt).combine(pr, ps);
          if(prTmp != null)
          {
            // we have a subclass of FileNameType

            int fileIndex = cur.indexOf(((CombinedFileNameAndFileType.Value)
                  prTmp.getParameterValue()).getFileNameReference());
            // The file name moves only when it is found and is not already directly after the
            // directory. For example, a directory at 2 and a file name at 5 give
            // `reorderParameterReference(5, 3)`. A directory in the last position never triggers a
            // move.
            if((fileIndex >= 0)
               && i<cur.size() -1
               && (fileIndex < i || fileIndex > i+1))
            {
              ps.reorderParameterReference(fileIndex, i+1);
              didSomething = true;
            }
          }
        }
      }
    }

    // recursively set for parameter sets in this ParameterSpecifier...
    List cur = ps.getParameterReferences();
    for(int i=0; i<cur.size(); i++)
    {
      ParameterReference pr = (ParameterReference) cur.get(i);
      ParameterType pt = pr.getParameterType();
      ParameterValue v = pr.getParameterValue();
      // Nested parameter sets with a value get the same treatment, recursively.
      if(pt instanceof ParameterSetType
         && v != null)
      {
        reorderFileDirectoryTypes(((ParameterSetType.Value) v).getValue());
      }
    }
  }
}
