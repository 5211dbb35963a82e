/*
 * Builds the Swing editor for a module that reads a delimited columnar file and describes its
 * columns as a list of four-string rows. Each user edit is wrapped in a command object from
 * ColumnarFileTimeSeriesModule and handed to processor.executeAndHandleException, never written to
 * the module directly. update() receives property notifications and refreshes the file name,
 * delimiter and title-line widgets. editFields opens a dialog over a new list built from the
 * module's field descriptions, and commits that list with one command after the dialog is hidden,
 * if the stored outcome is YES.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.python.core.PyException;

/*
 * <p>
 * Title: MIMS ColumnarFileTimeSeriesModuleGUI
 * </p>
 * <p>
 * Description: This class provides a GUI for viewing and editing a
 * ColumnarFileTimeSeriesModule.
 * </p>
 */

public class ColumnarFileTimeSeriesModuleGUI extends CtrlFileLegacyModuleGUI
{

  /**
   * Built by createDelimiterField each time the edit dialog opens; update() writes to whichever
   * combo was built last.
   */
  protected JComboBox cbDelimiter;
  protected JTextField tfFileName;
  protected JCheckBox cbHasTitleLine;
  protected JButton jbEditFieldDesc;

  /**
   * Parallel to delimiterText: the same index pairs a separator with its label. Index 0, tab, is
   * the fallback whenever no match is found.
   */
  protected static String[] delimiterCharacter =
    {"\t", " ", ","};

  protected static String[] delimiterText =
    {"tab", "space", "comma"};



  protected String currentDir = null;
  /**
   * Written by the dialog's buttons and window listener, then read by editFields after the dialog
   * is hidden.
   */
  protected transient int valueUpdated;

  /**
   * Constructor for viewing and editing a module.
   * 
   * @param module ColumnarFileTimeSeriesModule
   * @param scenario Scenario
   * @param editInfo EditingInfo
   */
  public ColumnarFileTimeSeriesModuleGUI(ColumnarFileTimeSeriesModule module,
                                         Scenario scenario, EditingInfo editInfo)
  {
    super(module, scenario, editInfo);
  }

  /**
   * Build for viewing and editing a scenario execution.
   * 
   * @param frame JFrame
   * @param execution Execution
   * @param editInfo EditingInfo
   */
  public ColumnarFileTimeSeriesModuleGUI(JFrame frame, Execution execution,
                                         EditingInfo editInfo)
  {
    super(frame, execution, editInfo);

  }

  /**
   * Builds a Box including all of the fields. The fields use the
   * canSave member rather than the argument.
   * 
   * @param canSave boolean
   * @return Box
   */
  public Box createTextBox(boolean canSave)
  {
    // Top-to-bottom order of the summary fields. The delimiter and title-line controls are not
    // placed here; they appear only at the top of the editFields dialog.
    Box box = new Box(BoxLayout.Y_AXIS);

    box.add(Box.createVerticalStrut(10));

    box.add(new JLabel());
    box.add(createExecNameOrPathField(this.canSave));
    box.add(createColumnarFile(this.canSave));
    box.add(createCtrlFilesField(this.canSave));
    box.add(createMObjectTypeField(this.canSave));
    box.add(createProcessNameField(this.canSave));


    return ( box);
  }

  /**
   * Creates the columnar file name field with its edit/view button.
   * 
   * @param canSave boolean
   * @return LabeledField
   */
  protected LabeledField createColumnarFile(boolean canSave)
  {
    // Starts with the module's current file name and a width of 30 columns.
    tfFileName = new JTextField( ( (ColumnarFileTimeSeriesModule) module).getFileName(),
                                30);
    tfFileName.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        // A command is issued only when the text differs from the module's value, so tabbing
        // through the field without typing does not create an edit.
        if ( !tfFileName.getText().equals( ( (ColumnarFileTimeSeriesModule) module).getFileName()))
        {
          try
          {
            ColumnarFileTimeSeriesModule.SetFileNameCmd cmd = new ColumnarFileTimeSeriesModule.
              SetFileNameCmd( ( (ColumnarFileTimeSeriesModule) module), tfFileName.getText());
            processor.executeAndHandleException(cmd);
          }
          catch (Exception ex)
          {
            // Failures while building or running the command are shown to the user instead of
            // propagating out of the focus handler.
            DefaultUserInteractor.get().notifyOfException(
              "Failure Changing File Name", ex,
              UserInteractor.ERROR);
          }
        }
      }
    });
    tfFileName.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // The modifiers must equal META_MASK exactly, so a click with meta plus another modifier
        // shows nothing.
        if (e.getModifiers() == Event.META_MASK)
          showEvaluatedString(frame, "File Name = ", tfFileName.getText(),
                              tfFileName.getX(), tfFileName.getX());
      }
    });

    // The same canSave drives both the label and the mode passed to editFields, so a View button
    // always opens a read-only dialog.
    JButton jbFile = new JButton(canSave ? "Edit" : "View");
    jbFile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        editFields(ColumnarFileTimeSeriesModuleGUI.this, canSave);
      }
    });

    return ( new LabeledField("Columnar File: ", tfFileName, jbFile));
  }

  /**
   * Creates the title line check box and the delimiter combo box.
   * 
   * @param canSave boolean
   * @return LabeledField
   */
  protected LabeledField createDelimiterField(boolean canSave)
  {
    cbDelimiter = new JComboBox(delimiterText);
    cbDelimiter.setEnabled(canSave);

    // Finds the label for the module's current delimiter. For a delimiter of "," the loop matches
    // at i = 2 and selects "comma". An unknown delimiter leaves index 0, so "tab" is shown.
    int selectedIndex = 0;
    for (int i = 0; i < delimiterCharacter.length; i++)
    {
     if (((ColumnarFileTimeSeriesModule) module).getDelimiter().equals(
       delimiterCharacter[i]))
     {
       selectedIndex = i;
     }
    }
    cbDelimiter.setSelectedItem(delimiterText[selectedIndex]);
    cbDelimiter.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // getSelectedIndex returns -1 when nothing is selected; that case falls back to index 0
        // (tab) rather than indexing the array with -1.
        int index = (cbDelimiter.getSelectedIndex() >= 0) ?
          cbDelimiter.getSelectedIndex() : 0;
        // Selecting the label that is already in effect issues no command.
        if (! ((ColumnarFileTimeSeriesModule) module).getDelimiter().
          equals(delimiterCharacter[index]))
        {
          ColumnarFileTimeSeriesModule.SetDelimiterCmd cmd = new ColumnarFileTimeSeriesModule.
            SetDelimiterCmd( ( (ColumnarFileTimeSeriesModule) module),
                            delimiterCharacter[index]);
          processor.executeAndHandleException(cmd);
        }
      }
    });


    cbHasTitleLine = new JCheckBox("", ((ColumnarFileTimeSeriesModule) module).
                                   hasTitleLine());
    cbHasTitleLine.setEnabled(canSave);
    // Unlike the delimiter combo, every click issues a command, with no comparison against the
    // module's current value.
    cbHasTitleLine.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ColumnarFileTimeSeriesModule.SetHasTitleLineCmd cmd = new ColumnarFileTimeSeriesModule.
        SetHasTitleLineCmd( ( (ColumnarFileTimeSeriesModule) module),
                            cbHasTitleLine.isSelected());
        processor.executeAndHandleException(cmd);
      }
    });

    return ( new LabeledField("Has Title Line:", cbHasTitleLine,
                              new JLabel("     Delimiter: "), cbDelimiter));
  }

  /**
   * Maps a separator back to its label by matching at the same index in the parallel arrays;
   * returns null when the separator is not in the table.
   */
  private String getDelimiterText(String code)
  {
    for (int i = 0; i < delimiterCharacter.length; i++)
    {
      if (code.equals(delimiterCharacter[i]))
      {
        return ( delimiterText[i]);
      }
    }
    return null;
  }

  /**
   * The reverse lookup, from label to separator; also returns null when nothing matches.
   */
  private String getDelimiterCharacter(String text)
  {
    for (int i = 0; i < delimiterText.length; i++)
    {
      if (text.equals(delimiterText[i]))
      {
        return ( delimiterCharacter[i]);
      }
    }
    return null;
  }

  protected void showEvaluatedString(Component comp, String prefixMessage,
                                     String expression, int x, int y)
  {
    // The message starts as the raw expression and keeps that form only when the expression is
    // null or empty. Otherwise it is replaced by the evaluated text or by an error message.
    String msg = prefixMessage + expression;

    if ( (expression != null) && (expression.length() > 0))
    {
      ParameterEvaluator evaluator = null;
      try
      {
        // An execution's evaluator is preferred when the GUI was built for an execution. Otherwise
        // the module's own evaluator is used.
        if (execution != null)
          evaluator = execution.getParameterEvaluator();
        else
          evaluator = module.getParameterEvaluator();

        String evaluation = evaluator.getEvaluatedText(expression);
        msg = prefixMessage + evaluation;
      }
      catch (PyException e)
      {
        msg = evaluator.getErrorMessage();
      }
      catch (Exception e)
      {
        msg = e.getMessage() + ", " + evaluator.getErrorMessage();
      }

      // The evaluator is released once the message has been built, whether evaluation succeeded or
      // failed.
      if (evaluator != null)
        evaluator.release();
    }
    JPopupMenu popup = new JPopupMenu();
    JMenuItem item = new JMenuItem(msg);
    popup.add(item);
    popup.show(comp, x, y);
  } // showEvaluatedString(Component comp, String prefixMessage,...


  /**
   * Dispatches on property codes. The delimiter case reads the new separator from the
   * notification's object, while the file name and title-line cases re-read the source module. Any
   * other code is passed to the superclass.
   */
  public void update(GUIObservable source, int property, Object object)
  {
    switch (property)
    {
      case 2011955:
        cbDelimiter.setSelectedItem(getDelimiterText( (String) object));
        break;
      case 2011956:
        tfFileName.setText( ( (ColumnarFileTimeSeriesModule) source).getFileName());
        break;
      case 2011958:
        cbHasTitleLine.setSelected( ( (ColumnarFileTimeSeriesModule) source).hasTitleLine());
        break;
      default:
        super.update(source, property, object);
        break;
    }
  }

  /**
   * Shows a modal dialog for editing or viewing the field descriptions.
   * 
   * @param window Window
   * @param canSave boolean
   */
  public void editFields(Window window, final boolean canSave)
  {
    // Dialog outcome: -1 means editable and undecided, YES saves the rows after the dialog closes,
    // and NO discards them. View mode starts at NO, so closing it never saves.
    this.valueUpdated = canSave ? -1 : UserInteractor.NO;
    // The table works on a new ArrayList, so row inserts and deletes do not change the module's
    // list until the command at the end runs.
    final ArrayList fields = new ArrayList( ( (ColumnarFileTimeSeriesModule) module).
                                           getFieldDescriptions());

    final MDialog dialog = new MDialog( (Frame) window,
                                      ( (canSave) ? "Edit " : "View ") +
                                      module.getLibraryCategory(),
                                      true);
                                      
    final JTable table = createFieldsTable(canSave, fields);
    final JButton jbInsert = new JButton("Insert Row");
    final JButton jbDelete = new JButton("Delete Row");

    // Sizes the dialog to half the screen width and two thirds of its height, then centres it. On
    // a 1920 by 1080 screen this gives w = 960, h = 720, at x = 480, y = 180.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int w = (int) (d.getWidth() / 2.0);
    int h = (int) (d.getHeight() / 1.5);
    dialog.setBounds( (int) ( (d.getWidth() - w) / 2.0),
                     (int) ( (d.getHeight() - h) / 2.0), w, h);
    dialog.setResizable(true);

    Container editPane = dialog.getContentPane();
    editPane.setLayout(new BorderLayout());
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Only an editable dialog with no decision yet asks the user. The answer is stored, and
        // only a result of YES leads to a save.
        if (valueUpdated == -1)
          valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Changes to Field Descriptions?" , 
              UserInteractor.YES_NO, UserInteractor.YES);
        dialog.setVisible(false);
      }
    });
    JPanel delimiterPanel = new JPanel(new FlowLayout());
    delimiterPanel.add(createDelimiterField(canSave));
    editPane.add(delimiterPanel, BorderLayout.NORTH);
    JPanel buttonPanel = new JPanel(new FlowLayout());
    JButton jbOK = new JButton("OK");
    // In view mode OK stays disabled, so only Cancel or closing the window can hide the dialog,
    // and valueUpdated keeps its starting NO.
    jbOK.setEnabled(canSave);
    jbOK.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        valueUpdated = UserInteractor.YES;
        dialog.setVisible(false);
      }
    });

    JButton jbClose = new JButton("Cancel");
    jbClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        valueUpdated = UserInteractor.NO;
        dialog.setVisible(false);
      }
    });

    buttonPanel.add(jbOK);
    buttonPanel.add(jbClose);
    editPane.add(buttonPanel, BorderLayout.SOUTH);

    JPanel fieldsPanel = new JPanel(new BorderLayout());
    fieldsPanel.setBackground(Color.gray);
    fieldsPanel.setBorder(BorderFactory.createEtchedBorder());

    fieldsPanel.add(new JScrollPane(table), BorderLayout.CENTER);

    JPanel buttonPanel2 = new JPanel(new FlowLayout());
    buttonPanel2.add(jbInsert);
    buttonPanel2.add(jbDelete);
    fieldsPanel.add(buttonPanel2, BorderLayout.SOUTH);


    table.getSelectionModel().addListSelectionListener(new
      ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        //ignore extra messages
        if (e.getValueIsAdjusting())
          return;

        // Delete is enabled only while rows are selected and editing is allowed; intermediate
        // adjusting events are skipped so the state is set once per selection change.
        jbDelete.setEnabled( (table.getSelectedRowCount() > 0) && canSave);
      }
    });

    jbInsert.setEnabled(canSave);
    jbInsert.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // A new row holds four empty strings. Its empty field name is not the date name, so its
        // format cell is locked until the name is changed.
        String[] newField = new String[4];
        newField[0] = "";
        newField[1] = "";
        newField[2] = "";
        newField[3] = "";
        int index = table.getSelectedRow();

        // Inserts just below the selected row, or appends when nothing is selected. With row 2
        // selected, the blank row goes to index 3, and that row is then selected.
        if (index >= 0)
        {
          index++;
          table.clearSelection();
          fields.add(index, newField);
        }
        else
        {
          index = fields.size();
          fields.add(newField);
        }
        table.revalidate();
        table.setRowSelectionInterval(index, index);
        table.repaint();
      }
    });

    jbDelete.setEnabled(false);
    jbDelete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Rows are gathered first and then removed by object. Removing by index in one pass would
        // shift later indices after each removal. Because String[] equality is identity,
        // remove(Object) drops exactly the selected arrays.
        int[] selRow = table.getSelectedRows();
        Object[] selValue = new Object[selRow.length];

        for (int i = 0; i < selValue.length; i++)
        {
          selValue[i] = fields.get(selRow[i]);
        }

        for (int i = 0; i < selValue.length; i++)
        {
          fields.remove(selValue[i]);
        }

        table.clearSelection();
        table.revalidate();
        table.repaint();
      }
    });


    editPane.add(fieldsPanel, BorderLayout.CENTER);

    // Reading valueUpdated right after this call relies on setVisible returning only once OK,
    // Cancel or closing has hidden the dialog.
    dialog.setVisible(true);
    dialog.dispose();
    // Only YES commits the list. A NO from Cancel, view mode or the close prompt discards the
    // changes.
    if (this.valueUpdated == UserInteractor.YES)
    {
      ColumnarFileTimeSeriesModule.SetFieldDescriptionsCmd cmd = new ColumnarFileTimeSeriesModule.
                            SetFieldDescriptionsCmd( ( (ColumnarFileTimeSeriesModule) module),
                                                    fields);
      processor.executeAndHandleException(cmd);
    }
  }

  /**
   * createFieldTable
   * 
   * @return JTable
   */
  private JTable createFieldsTable(final boolean canEdit,
                                    final ArrayList inData)
  {
    // Final copies of the parameters that the anonymous table model captures.
    final boolean columnEditable = canEdit;
    final ArrayList data = inData;
    final String[] titles =
      {"Field Name", "Title", "Format", "Missing Value"};
    final Class[] types =
      {String.class, String.class, String.class, String.class};

    TableModel model = new AbstractTableModel()
    {
      public int getColumnCount()
      {
        return 4;
      }

      public int getRowCount()
      {
        return data.size();
      }

      public Object getValueAt(int row, int col)
      {
        // Each row must be a String[] with at least four entries, one per column, in the order of
        // titles.
        return ( ( (String[]) data.get(row))[col]);
      }

      public String getColumnName(int col)
      {
        return titles[col];
      }

      public Class getColumnClass(int columnIndex)
      {
        return types[columnIndex];
      }

      // Editing is allowed only when the dialog is editable and the column applies to the row. A
      // date row has a format but no missing value; any other row has a missing value but no
      // format.
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        boolean canEdit = columnEditable;
        String [] row = (String []) data.get(rowIndex);
        boolean isDate = row[0].equals(
            ColumnarFileTimeSeriesModule.DATE_FIELD_NAME);
        if((columnIndex == 3) && isDate)
        {
          //date does not have missing value
          canEdit = false;
        }
        //only the date has a format
        else if((columnIndex == 2) && !isDate)
        {
          canEdit = false;
        }
        
        return canEdit;
      }

      // Cell edits write straight into the row arrays of the dialog's list. Changing the field
      // name to or from the date name blanks the column that no longer applies: date rows lose
      // column 3, others lose column 2. The whole row is then repainted so the blanked cell
      // updates too.
      public void setValueAt(Object value, int row, int col)
      {
        String[] newValue = (String[]) data.get(row);
        newValue[col] = (String) value;
        if(col == 0)
        {
          if (newValue[0].equals(ColumnarFileTimeSeriesModule.DATE_FIELD_NAME))
          {
            newValue[3] = "";

          }
          else
          {
            newValue[2] = "";
          }
          fireTableRowsUpdated(row, row);
        }
        else
          fireTableCellUpdated(row, col);
      }
    };

    JTable table = new JTable(model);

    table.setBackground(MIMSProperties.getNonHighLightColor());
    table.setSelectionBackground(MIMSProperties.getHighLightColor());
    table.setSelectionForeground(Color.black);
    table.setGridColor(Color.black);
    table.setRowSelectionAllowed(true);
    // Field names are picked from this combo: the date name first, then the type name of each
    // parameter reference of the module, in iteration order with no de-duplication.
    JComboBox jcbField = new JComboBox();
    jcbField.addItem(ColumnarFileTimeSeriesModule.DATE_FIELD_NAME);
    Iterator iterator = ParameterSet.getAllParameterReferences(module).iterator();
    while (iterator.hasNext())
    {
      ParameterReference parameterReference = (ParameterReference) iterator.
        next();
      jcbField.addItem(parameterReference.getParameterType().getName());
    }
    table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(
      jcbField));
    return ( table);
  }
}
