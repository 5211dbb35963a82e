/*
 * Table model that flattens a parameter specifier into rows. After each composite-typed reference
 * that has a value, it inserts that value's parameter set. The row mapping is rebuilt by
 * revalidate: on construction, on every table change event, on listener removal and on add/remove
 * notices. Replacing a row passes the new reference to the extensible specifier that holds the old
 * one.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ExpandedModel extends PRDataModel {
  /**
   * Example: references A (composite, value with two entries) and B give rows A, A's first entry,
   * A's second entry, B.
   */
  protected List mapping; //mapping from row to param
  protected ParameterSpecifier parameterSpecifier;
  protected PRDataModel parentModel;

  public ExpandedModel(ParameterSpecifier parameterSpecifier, PRDataModel parentModel,
                       boolean editable, CommandProcessor commandProcessor) {
    // Column types, scenario flag, container names and base specifier all come from the parent
    // model.
    super(parentModel.getColumnTypes(), editable,
        parentModel.isInScenario, commandProcessor);
    this.parameterSpecifier = parameterSpecifier;
    this.parentModel = parentModel;
    setContainerName(parentModel.getContainerName(),
    parentModel.getContainerBindName());
    setBaseParameterSpecifier(parentModel.getBaseParameterSpecifier());
    if (parameterSpecifier instanceof ExtensibleParameterSpecifier) {
    	// The reorder runs before the first revalidate, so the initial rows follow the reordered
    	// list.
    	ParameterSpecifierUtils.reorderFileDirectoryTypes((ExtensibleParameterSpecifier)parameterSpecifier);
    }

    addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent tableModelEvent) {
        // Every change event rebuilds the mapping, including events this model fires itself.
        revalidate();
      }
    });
    revalidate();

  }

  public synchronized ParameterReference getParameterReference(int row) {
    // An out-of-range row first triggers a rebuild, then is clamped to the last row; with no rows
    // it becomes -1 and get throws IndexOutOfBoundsException.
    if (row >= mapping.size()) revalidate();
    if (row >= mapping.size()) row = mapping.size() - 1;
    return ( (ReferenceLocation) mapping.get(row)).getReference();
  }


  public synchronized void replaceParameterReference(int row,
                                                     ParameterReference ref) {
    if (parameterSpecifier instanceof ExtensibleParameterSpecifier) {
      if (row >= mapping.size())
        revalidate();

      if (row < mapping.size()) {
        ParameterReference oldRef = getParameterReference(row);
        // The owning specifier may be nested. The replacement goes to the old reference's position
        // in that specifier's list, and nothing changes if that reference is not found there.
        ParameterSpecifier ps = ParameterSpecifierUtils.findParameterSpecifier(parameterSpecifier, oldRef);
        if ((ps != null) && ps instanceof ExtensibleParameterSpecifier) {
          List prs = ps.getParameterReferences();
          int i = prs.indexOf(oldRef);
          if ((i >= 0) && ps instanceof ExtensibleParameterSpecifier) {
            ( (ExtensibleParameterSpecifier) ps).setParameterReference(i, ref);
          }
        }
        else {
          System.out.println("can not setParameterReference in ExpandedModel");
        }

      }
    }
    else {
      System.out.println("can not setParameterReference in ExpandedModel");
    }

  }

  public synchronized int getRowCount() {
    return mapping.size();
  }

  public synchronized void revalidate() {
    // Expansion goes only one level deep: entries of a composite's parameter set are not expanded
    // further.
    List l = parameterSpecifier.getParameterReferences();
    mapping = new ArrayList();
    for (int i = 0; i < l.size(); i++) {
      ParameterReference p = (ParameterReference) l.get(i);
      ReferenceLocation rl = new ReferenceLocation(l, i);
      mapping.add(rl);
      ParameterType pt = p.getParameterType();
      ParameterValue pv = p.getParameterValue();
      if (pt instanceof CompositeParameterType) {
        // A composite reference with a null value contributes only its own row.
        if (pv != null) {
          List sublist = ( (CompositeParameterType) pt).getParameterSet(pv);
          for (int j = 0; j < sublist.size(); j++) {
            rl = new ReferenceLocation(sublist, j);
            mapping.add(rl);
          }
        }
      }

    }
  }

  /**
   * The argument is ignored; the whole mapping is rebuilt.
   */
  void noteMObjectParametersAdded(List parameterReferences) {
    revalidate();
  }

  /**
   * The removed row is ignored; the whole mapping is rebuilt.
   */
  void noteMObjectParameterRemoved(int removedRow) {
    revalidate();
  }


  private class ReferenceLocation {
    List refList;
    int index;

    private ReferenceLocation(List l, int i) {
      // The list is copied, so each row keeps a snapshot, and setReference changes only that copy,
      // not the specifier.
      refList = new ArrayList(l);
      index = i;
    }

    private int getIndex() {
      return index;
    }

    private ParameterReference getReference() {
      return (ParameterReference) refList.get(index);
    }

    private void setReference(ParameterReference p) {
      refList.set(index, p);
    }
  }

  public void removeTableModelListener(TableModelListener tableModelListener) {
    super.removeTableModelListener(tableModelListener);
    // Removing a listener also rebuilds the mapping.
    revalidate();
  }
}
