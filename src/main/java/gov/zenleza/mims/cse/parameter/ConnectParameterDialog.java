package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** Puts up a simple dialog allowing the user to select which parameter references
 *  should be linked together.
 */
public class ConnectParameterDialog extends MDialog {
  //~ Instance fields ......................................................................................

  /** Table listing the candidate connections.
   */
  protected JTable table;

  /** The candidate connections, sorted for display.
   */
  protected List pairs;

  //~ Constructors .........................................................................................

  //----------------------------------------------------------------------
  /**
       * Creates a new ConnectParameterDialog object and shows it modally.
       *
       * @param frame the owner frame
       * @param title the dialog title
       * @param message the message shown above the table
       * @param connections the candidate ParameterSpecifierAndReference.Pair objects
       */
  protected ConnectParameterDialog(
                                   final Frame frame, final String title, final String message,
                                   final List connections) {
    super(frame, title, true);
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    cp.add(new JLabel(message), BorderLayout.NORTH);
    // Sorting works on a copy, so the caller's list keeps its order. The table has no row sorter,
    // so selected row numbers index straight into this sorted copy.
    pairs = new ArrayList(connections);

    final Collator collator = Collator.getInstance();
    // SECONDARY strength ignores case but not accents, so "Ozone" and "ozone" tie and fall through
    // to the next key.
    collator.setStrength(Collator.SECONDARY);
    Collections.sort(
                     pairs,
                     new Comparator() {
            public int compare(Object o1, Object o2) {
              ParameterSpecifierAndReference.Pair lhs = (ParameterSpecifierAndReference.Pair) o1;
              ParameterSpecifierAndReference.Pair rhs = (ParameterSpecifierAndReference.Pair) o2;
              // Sort order is parameter type name, then provider specifier name, then dependent
              // specifier name.
              int rv =
                collator.compare(
                                 lhs.getProvider().getParameterReference().getParameterType().getName(),
                                 rhs.getProvider().getParameterReference().getParameterType().getName());
              if (rv == 0) {
                rv =
                  collator.compare(
                                   lhs.getProvider().getHierarchicalParameterSpecifier().getName(),
                                   rhs.getProvider().getHierarchicalParameterSpecifier().getName());
                if (rv == 0) {
                  rv =
                    collator.compare(
                                     lhs.getDependent().getHierarchicalParameterSpecifier().getName(),
                                     rhs.getDependent().getHierarchicalParameterSpecifier().getName());
                }
              }
              return rv;
            } // end of compare(Object, Object)
          });

    table = new JTable(new PSARModel(this, pairs));
    JScrollPane scroller = new JScrollPane(table);
    // Every row starts selected, and closing the window disposes the dialog just as the OK button
    // does, so every way out returns the current selection. There is no separate cancel.
    if (table.getRowCount() > 0) {
      table.selectAll();
    }

    JPanel sub1 = new JPanel(new BorderLayout());
    JPanel subP = new JPanel(new FlowLayout());
    JPanel subQ = new JPanel(new FlowLayout());

    JButton selectAll = new JButton("Select All");
    subP.add(selectAll);
    selectAll.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          table.selectAll();
        } // end of actionPerformed()
      });

    JButton selectNone = new JButton("Select None");
    subP.add(selectNone);
    selectNone.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          table.clearSelection();
        } // end of actionPerformed()
      });

    JButton okButton = new JButton("Create Connections");
    // Enter triggers this button through the root pane default set below.
    okButton.setDefaultCapable(true);
    subQ.add(okButton);
    okButton.addActionListener(new ActionListener() {
        // The selection is read by selectConnections after the dialog closes
        public void actionPerformed(final ActionEvent ae) {
          dispose();
        } // end of actionPerformed()
      });
    sub1.add(subQ, BorderLayout.SOUTH);
    sub1.add(subP, BorderLayout.NORTH);

    cp.add(sub1, BorderLayout.SOUTH);
    cp.add(scroller, BorderLayout.CENTER);

    getRootPane().setDefaultButton(okButton);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(400, 500);
    setLocationRelativeTo(frame);
    // The dialog is modal, so this call blocks until the dialog is disposed. selectConnections
    // reads the table selection only after the constructor returns.
    setVisible(true);
  } // end of ConnectParameterDialog(Frame, String, String, List)

  //~ Methods ..............................................................................................

  //---------------------------------------------------------------------------------------------
  /**
       * Lets the user pick connections and returns a SetReferenceCmd for each selected one.
       *
       * @param parent the owner frame
       * @param title the dialog title
       * @param message the message shown above the table
       * @param connections the candidate ParameterSpecifierAndReference.Pair objects
       */
  public static List selectConnections(
                                       final Frame parent, final String title, final String message,
                                       final List connections) {
    // With no candidates, no dialog is shown and an empty list is returned.
    if (connections.size() > 0) {
      ConnectParameterDialog dialog =
        new ConnectParameterDialog(parent, title, message, connections);
      // The selection is still readable after dispose, because the table keeps its selection
      // model.
      int[] selItems = dialog.table.getSelectedRows();
      List rv = new ArrayList(selItems.length);
      for (int i = 0; i < selItems.length; ++i) {
        ParameterSpecifierAndReference.Pair pair =
          (ParameterSpecifierAndReference.Pair) dialog.pairs.get(selItems[i]);
        ParameterSpecifierAndReference dep = pair.getDependent();
        // One command per selected row, built from the dependent's specifier and reference and
        // from the provider.
        rv.add(
               new ParameterReference.SetReferenceCmd(
                                                      dep.getHierarchicalParameterSpecifier(),
                                                      dep.getParameterReference(),
                                                      pair.getProvider(),
                                                      1));
      }
      return rv;
    }
    else {
      return new ArrayList();
    }
  } // end of selectConnections(Frame, String, String, List)

  //~ Inner Classes ........................................................................................

  //--------------------------------------------------------------------------
  /** Provides a table model based on a list of ParameterSpecifierAndReference objects
   */
  protected static class PSARModel extends AbstractTableModel {
    //~ Instance fields ....................................................................................

    protected List pairs;

    private final ConnectParameterDialog dialog;

    //~ Constructors .......................................................................................

    //------------------------------------------------------------------------
    /**
     * Creates a new PSARModel object.
     *
     * @param dialog the owning dialog
     * @param pairs the ParameterSpecifierAndReference.Pair objects to show
     */
    protected PSARModel(final ConnectParameterDialog dialog, final List pairs) {
      this.dialog = dialog;
      this.pairs = pairs;
    } // end of PSARModel(ConnectParameterDialog, List)

    //~ Methods ............................................................................................

    @Override public Object getValueAt(final int row, final int column) {
      ParameterSpecifierAndReference.Pair pair =
        (ParameterSpecifierAndReference.Pair) this.pairs.get(row);
      switch (column) {
      case 0:
        return pair.getProvider().getParameterReference().getParameterType()
          .getName();
      case 1: {
                Object o = pair.getProvider().getParameterReference().getAnnotation();
                if (null == o) {
                  // A missing annotation shows as an empty cell rather than "null".
                  return "";
                } else {
                  return o.toString();
                }
              }
      case 2:
        return pair.getProvider().getHierarchicalParameterSpecifier().getName();
      case 3:
        return pair.getDependent().getHierarchicalParameterSpecifier()
          .getName();
      default:
        // Only columns 0 to 3 exist. Any other index fails the debug assertion and yields null.
        Debug.assertTrue(false, "Invalid column: " + column);
        return null;
      }
    }

    //-------------------------------------------------------------------------
    /** returns 4.
     */
    @Override public int getColumnCount() {
      // Must match the cases in getValueAt and getColumnName.
      return 4;
    } // end of getColumnCount()

    @Override public int getRowCount() {
      return this.pairs.size();
    } // end of getRowCount()

    @Override public String getColumnName(final int column) {
      switch (column) {
      case 0:
        return "Parameter";
      case 1:
        return "Annotation";
      case 2:
        return "Provider";
      case 3:
        return "Consumer";
      default:
        Debug.assertTrue(false, "Invalid column: " + column);
        return null;
      }
    }

  } // end of class PSARModel
} // end of class ConnectParameterDialog
