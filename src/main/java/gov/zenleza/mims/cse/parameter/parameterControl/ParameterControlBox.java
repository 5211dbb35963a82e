/*
 * Arranges parameter controls in a fixed rows-by-cols grid inside a named panel, where each cell
 * starts as an empty placeholder panel that add replaces. The bulk methods walk the grid's
 * components and act only on ParameterControl cells: they set the editing state, refresh the
 * displayed values, or write values back to the parameters. When the mouse enters the box, only
 * the control whose input component has focus is committed.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.scenario.ParameterSpecifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class ParameterControlBox extends JPanel {
  private int rows, cols;
  private JPanel centerPanel;
  public ParameterControlBox(String title,int rows, int cols) {
    super(new BorderLayout());
    this.rows = rows;
    this.cols = cols;

    setName(title);
    centerPanel = new JPanel(new GridLayout(rows,cols));
    // Placeholders fill every cell so that add can remove and insert by index without shifting the
    // other cells.
    for (int i=0; i < rows*cols; i++) {
      centerPanel.add(new JPanel(),i);
    }
    add(centerPanel,BorderLayout.CENTER);

    // When the mouse enters this box, complete the editing of the control that has focus
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent me) {
        stopEditing();
      }
    });
  }

  public void setProperties(int hGap, int vGap) {
    ((GridLayout)centerPanel.getLayout()).setHgap(hGap);
    ((GridLayout)centerPanel.getLayout()).setVgap(vGap);
  }

  public void setEditing(boolean editing) {
    Component [] c = centerPanel.getComponents();
    for (int i=0; i<c.length; i++) {
      if (c[i] instanceof ParameterControl) {
        ((ParameterControl)c[i]).setEditing(editing);
      }
    }
  }

  // Update the parameters of the controls whose input component has focus
  public void stopEditing() {
    Component [] c = centerPanel.getComponents();
    for (int i=0; i<c.length; i++) {
      if (c[i] instanceof ParameterControl && ((ParameterControl)c[i]).getControl().hasFocus()) {
        ((ParameterControl)c[i]).updateParameter();
      }
    }
  }

  public void add(int row, int col, Component c) {
    // Cells are indexed row by row, so with cols 3, row 1 col 2 gives index 5; an out-of-range row
    // or col makes remove throw.
    int index = row*cols+col;
    centerPanel.remove(index);
    centerPanel.add(c,index);
  }

  public void updateControls() {
    Component [] c = centerPanel.getComponents();
    for (int i = 0; i < c.length; i++ ) {
      if (c[i] instanceof ParameterControl) {
        ParameterControl pc = (ParameterControl) c[i];
        ParameterSpecifier spec = pc.getParameterReference().getParameterSpecifier();
        // A control whose reference has lost its specifier is replaced by an empty panel at the
        // same index, which keeps the grid size unchanged.
        if (spec == null) {
          centerPanel.remove(i);
          centerPanel.add(new JPanel(),i);
          centerPanel.revalidate();
        }
        else {
          pc.updateControl();
        }
      }
    }
  }

  public void updateParameters() {
    Component [] c = centerPanel.getComponents();
    for (int i=0; i<c.length; i++) {
      if (c[i] instanceof ParameterControl) {
        // A focused control first gets a focus-lost event dispatched, and only then is
        // updateParameter called.
        if (c[i].hasFocus()) {
          dispatchEvent(new FocusEvent(c[i],FocusEvent.FOCUS_LOST));
        }
        ((ParameterControl)c[i]).updateParameter();
      }
    }
  }

}
