/*
 * Keeps a named series of doubles in a growable array and offers a modal Swing dialog to edit it.
 * The array grows in steps of blockSize slots, with valueCt marking how many slots are in use;
 * append, insertAt and removeValues reshape it under the object lock, while getValue and setValue
 * check indexes against valueCt rather than the array length. edit deep-copies the object, binds a
 * one-column table to the copy, and returns the copy only when the dialog ends with valueUpdated
 * set to YES. editMember runs edit, then saves and releases the result through the database when
 * the object is stored there.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Implementation of DoubleSeriesValue where all values are maintained in memory.
 */
public class DoubleSeriesInMemoryValue
    extends LibraryMemberParameterValue
    implements DoubleSeriesValue, CompatibleWithGenericDoubleSeries
{

  static final long serialVersionUID = 1l;

  public final static String READABLE_CLASS_NAME = "Double Series in Memory Value";
  public final static String READABLE_CLASS_NAME_PLURAL = "Double Series in Memory Values";
  /**
   * Growth step for the backing array; capacity is raised by this many slots each time the count
   * reaches a multiple of it.
   */
  private int blockSize = 50;
  /**
   * Backing storage; only the first valueCt entries are meaningful, the rest are spare capacity.
   */
  private double[] values = new double[blockSize];
  /**
   * Number of live entries in values, and the upper bound (exclusive) for every index check in
   * this class.
   */
  private int valueCt = 0;
  protected Units units = StringUnits.create("not set");
  /**
   * Outcome of the edit dialog: -1 while an editable dialog is still undecided, otherwise
   * UserInteractor.YES or NO; being transient, a deep copy does not carry it.
   */
  protected transient int valueUpdated;

  /**
   * Construct with the name.
   * @param name String
   */
  public DoubleSeriesInMemoryValue(String name)
  {
    super(name);
  }

  /**
   * Append a value to the end of the values.
   * @param d double
   */
  public synchronized void append(double d)
  {
    // Grows only when the count sits on a block boundary: with valueCt 50 and blockSize 50, a
    // 100-slot array is made and the 50 live values copied over before storing at index 50.
    if (valueCt % blockSize == 0)
    {
      double[] tmp = new double[valueCt + blockSize];
      System.arraycopy(this.values, 0, tmp, 0, valueCt);
      this.values = tmp;
    }
    this.values[valueCt++] = d;
  }

  /**
   * Insert the value at desired position.
   * @param index int
   * @param d double
   */
  public synchronized void insertAt(int index, double d)
  {
    // Always builds a fresh array, one block larger when the count is on a block boundary, else
    // the same length as now.
    double[] tmp = new double[ (valueCt % blockSize == 0) ? valueCt + blockSize : values.
        length];
    // Values before index keep their positions; those from index on shift up one, e.g. valueCt 3
    // and index 1 gives old v0, d, old v1, old v2.
    for (int i = 0; i < index; i++)
    {
      tmp[i] = values[i];
    }
    tmp[index] = d;
    for (int i = index; i < valueCt; i++)
    {
      tmp[i + 1] = values[i];
    }
    valueCt++;
    this.values = tmp;
  }

  /**
   * Removes values identified by index.
   * @param indexToRemove int[]
   */
  public synchronized void removeValues(int[] indexToRemove)
  {
    // Snapshot the live values, then reset storage and count so survivors can be re-added through
    // append.
    double[] tmp = new double[values.length];
    System.arraycopy(values, 0, tmp, 0, valueCt);
    this.values = new double[blockSize];

    int curValCt = valueCt;
    int newValueCt = 0;
    valueCt = 0;
    // Keeps each old position not listed in indexToRemove, in order; duplicate or out-of-range
    // entries in the list have no extra effect. Removing {1,3} from four values leaves old 0 and 2
    // with valueCt 2.
    for (int i = 0; i < curValCt; i++)
    {
      boolean useIt = true;
      for (int j = 0; j < indexToRemove.length; j++)
      {
        if (indexToRemove[j] == i)
        {
          useIt = false;
        }
      }
      if (useIt)
      {
        // append is synchronized too, and the lock is already held here, so the nested call does
        // not block.
        append(tmp[i]);
        newValueCt++;
      }
    }
    valueCt = newValueCt;
  }

  /**
   * Set value at index position.
   * @param index int
   * @param d double
   * @throws NoSuchElementException if the index is out of range.
   */
  public synchronized void setValue(int index, double d) throws
      NoSuchElementException
  {
    // Only positions already filled can be overwritten; use append or insertAt to add new ones.
    if ( (index < 0) || (index >= valueCt))
    {
      throw new NoSuchElementException("Invalid index: " + index);
    }
    else
    {
      values[index] = d;
    }
  }

  /**
   * Get the units for this parameter.
   * @return Units
   */
  public Units getUnits()
  {
    return this.units;
  }

  /**
   * Set the units for this parameter.
   * @param units Units
   */
  public void setUnits(Units units)
  {
    this.units = units;
  }

  /**
   * Get the number of points in this series.
   * @return int
   */
  public synchronized int size()
  {
    return valueCt;
  }

  /**
   * Get the double value found at index.
   * @param index int
   * @return double
   * @throws NoSuchElementException if the index is out of range.
   */
  public synchronized double getValue(int index) throws NoSuchElementException
  {
    if ( (index < 0) || (index >= valueCt))
    {
      throw new NoSuchElementException("Invalid index: " + index);
    }
    else
    {
      return this.values[index];
    }
  }

  public void open() throws Exception
  {
    // do nothing
  }

  public void close()
  {
    // do nothing
  }

  /**
   * Return the label to be shown for this value category of object.
   * @return String
   */
  public String getLibraryCategory()
  {
    return READABLE_CLASS_NAME;
  }

  /**
   * Edit the member.
   * @param editingInfo This is a class relative to the editing information such that future
   * versions have consistent signatures
   */
  public void editMember(EditingInfo editingInfo)
  {
    // With a null owner frame the dialog is not attached to any window; newVal is either the
    // edited copy or this object when the dialog was not confirmed.
    DoubleSeriesInMemoryValue newVal = (DoubleSeriesInMemoryValue)this.edit((Frame) null,
        editingInfo.allowEditing());
    MimsDatabase db = MIMSProperties.getDatabase();
    try
    {
      // Only objects already stored in the database are saved back, and only when editing was
      // allowed; the release happens whether or not a save was made.
      if (newVal.getDBInfo().isInDB() == true)
      {
        if (editingInfo.allowEditing() == true)
        {
          db.saveObject(newVal);
        }
        db.releaseObject(newVal);
      }
    }
    catch (Exception ex)
    {
      DefaultUserInteractor.get().notifyOfException("Failure Saving " +
          getLibraryCategory(), ex, UserInteractor.ERROR);
    }
  }

  /** Edit the value stored.
   * @param dialog to attach to
   * @param editable if true values are editable.
   * @return the edited copy if OK was pressed, otherwise this
   */
  public DoubleSeriesValue edit(Window dialog, boolean editable)
  {
    // A non-editable dialog starts out as NO, so closing its window never prompts to save.
    this.valueUpdated = editable ? -1 : UserInteractor.NO;
    DoubleSeriesInMemoryValue copy;
    try
    {
      // Edits act on a deep copy so that cancelling leaves this object untouched; if copying
      // throws, the dialog edits this object directly.
      copy = (DoubleSeriesInMemoryValue) ObjectCloner.deepCopy(this);
    }
    catch (Exception ex)
    {
      copy = this;
    }
    final DoubleSeriesInMemoryValue value = copy;

    final MDialog d = new MDialog( (Frame) dialog, "Edit " +this.getLibraryCategory() , true);

    final JTextField jtfUnits = new JTextField(value.getUnits().toString(), 10);
    final JTable jt = createEditTable(value);
    JButton jbInsert = new JButton("Insert Row");
    final JButton jbDelete = new JButton("Delete Row");

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    int newDialogWidth = (int) (dim.getWidth() / 2);
    int newDialogHeight = (int) (dim.getHeight() / 1.5);
    // Sizes the dialog to half the screen width and two thirds of its height: on a 1920x1080
    // screen that is 960x720 placed at (480, 180).
    d.setBounds( (int) (dim.getWidth() - newDialogWidth) / 2,
                (int) (dim.getHeight() - newDialogHeight) / 2, newDialogWidth,
                newDialogHeight); // center the dialog
    d.setResizable(true);

    Container dCon = d.getContentPane();
    dCon.setLayout(new BorderLayout());
    d.addWindowListener(
        new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Ask about saving only when the window is closed on an editable dialog that OK or Cancel
        // has not already settled.
        if (valueUpdated == -1)
        {
          valueUpdated = DefaultUserInteractor.get().selectOption(
              "User prompt", "Save Changes to Parameter?",
              UserInteractor.YES_NO,
              UserInteractor.YES);
        }
        d.setVisible(false);
      }
    });

    final JTextArea description = new JTextArea(value.getDescription(), 5, 60);
    description.setLineWrap(true);
    description.setCaretPosition(0);
    description.setEditable(true);
    description.setBackground(Color.white);

    JButton jbOk = new JButton("OK");
    jbOk.setEnabled(editable);
    jbOk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        valueUpdated = UserInteractor.YES;
        d.setVisible(false);
      }
    });

    JButton jbCancel = new JButton("Cancel");
    jbCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        valueUpdated = UserInteractor.NO;
        d.setVisible(false);
      }
    });

    // the following allows changes to be made to copy and saved
    // to the database only if the OK button pushed.

    jtfUnits.setEditable(false);

    Box vBoxNorth = new Box(BoxLayout.Y_AXIS);
    vBoxNorth.add(Box.createVerticalStrut(10));
    vBoxNorth.add(new JLabel(""));
    LabeledField lfJtfUnits = new LabeledField("Units: ", jtfUnits);
    vBoxNorth.add(lfJtfUnits);
    vBoxNorth.add(Box.createVerticalStrut(10));
    vBoxNorth.add(new LabeledField("Description:"));
    vBoxNorth.add(new JScrollPane(description, JScrollPane.
                                  VERTICAL_SCROLLBAR_ALWAYS,
                                  JScrollPane.
                                  HORIZONTAL_SCROLLBAR_AS_NEEDED));

    JPanel jp = new JPanel(new BorderLayout());
    jp.setBackground(Color.gray);
    jp.setBorder(BorderFactory.createEtchedBorder());
    jp.add(new JScrollPane(jt), BorderLayout.CENTER);
    JPanel jp1 = new JPanel(new FlowLayout());
    jp1.add(jbInsert);
    jp1.add(jbDelete);
    jp.add(jp1, BorderLayout.SOUTH);

    jt.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (e.getValueIsAdjusting())
        {
          return;
        }
        // Delete is usable only while at least one row is selected and the dialog is editable;
        // intermediate selection events are skipped.
        jbDelete.setEnabled((jt.getSelectedRowCount() > 0) && editable);
      }
    });

    jbInsert.setEnabled(editable);
    jbInsert.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Commit any in-progress cell edit first so a typed value is not lost when the rows shift.
        if (jt.isEditing())
        {
          jt.getCellEditor().stopCellEditing();
        }
        // New zero goes just below the selected row, e.g. row 2 selected gives index 3, or at the
        // end of the series when nothing is selected.
        final int indx = (jt.getSelectedRowCount() > 0) ?
            (jt.getSelectedRow() + 1) : value.size();
        value.insertAt(indx, 0.0);
        jt.clearSelection();
        jt.revalidate();
        jt.setRowSelectionInterval(indx, indx);
        jt.repaint();
        if (jt.getRowCount() == 1)
        {
          jt.editCellAt(0, 0);
          if (jt.isEditing())
          {
            jt.getCellEditor().stopCellEditing();
          }
        }
      }
    });

    jbDelete.setEnabled(false);
    jbDelete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (jt.isEditing())
        {
          jt.getCellEditor().stopCellEditing();
        }

        // getSelectedRows yields model row indexes, which map one-to-one onto series positions
        // here.
        value.removeValues(jt.getSelectedRows());

        jt.clearSelection();
        jt.revalidate();
      }
    });

    JPanel jp2 = new JPanel(new FlowLayout());
    jp2.add(jbOk);
    jp2.add(jbCancel);

    dCon.add(vBoxNorth, BorderLayout.NORTH);
    dCon.add(jp, BorderLayout.CENTER);
    dCon.add(jp2, BorderLayout.SOUTH);
    // The dialog is modal, so this call blocks until a button or window close hides it and
    // valueUpdated has been set.
    d.setVisible(true);

    if (this.valueUpdated == UserInteractor.YES)
    {
      // A cell still being edited when OK was pressed is committed into the copy before it is
      // returned.
      if (jt.isEditing())
      {
        jt.getCellEditor().stopCellEditing();
      }

      value.setDescription(description.getText());
      d.dispose();
      return value;
    }
    else
    {
      d.dispose();
      return this;
    }
  }

  private JTable createEditTable(final DoubleSeriesInMemoryValue value)
  {
    final String[] columnNames = new String[]
        {
        "Values"};
    final Class[] columnClasses = new Class[]
        {
        loadClass("java.lang.Double")};

    // Table model reads and writes the given value object directly, so each cell change lands in
    // the series at once.
    TableModel model = new AbstractTableModel()
    {
      public int getColumnCount()
      {
        return 1;
      }

      public int getRowCount()
      {
        return value.size();
      }

      public Object getValueAt(int r, int c)
      {
        return new Double(value.getValue(r));
      }

      public String getColumnName(int c)
      {
        return columnNames[c];
      }

      public Class getColumnClass(int c)
      {
        return columnClasses[c];
      }

      public boolean isCellEditable(int r, int c)
      {
        return true;
      }

      public void setValueAt(Object o, int r, int c)
      {
        // The Double default editor registered below supplies a Double here, which is unboxed and
        // stored through setValue.
        value.setValue(r, ( (Double) o).doubleValue());
        this.fireTableCellUpdated(r, c);
      }
    };

    JTable jt = new JTable(model);
    jt.setBackground(MIMSProperties.getNonHighLightColor());
    jt.setSelectionBackground(MIMSProperties.getHighLightColor());
    jt.setSelectionForeground(Color.black);
    jt.setGridColor(Color.black);

    jt.setRowSelectionAllowed(true);
    jt.setDefaultEditor(loadClass("java.lang.Double"), new DoubleEditor());
    // Starts and at once stops an edit on the first cell; on an empty series editCellAt does not
    // start editing, so isEditing is false and nothing is stopped.
    jt.editCellAt(0,0);
    if (jt.isEditing())
    {
      jt.getCellEditor().stopCellEditing();
    }

    return jt;
  }

  /**
   * Resolves a class by name, turning the checked ClassNotFoundException into an unchecked
   * NoClassDefFoundError.
   */
  static Class loadClass(String className)
  {
      try
      {
          return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
