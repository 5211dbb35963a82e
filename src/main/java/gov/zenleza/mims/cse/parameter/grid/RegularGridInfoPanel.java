/*
 * Shows one grid's properties in a Swing panel and lets the user edit its drawing order, color,
 * visibility, line thinning and description, and compute the lower-left corner, upper-right
 * corner, cell counts or cell sizes from the other values. The constructor stores the grid, family
 * and command processor, then initialize builds the sub-panels through createDescPanel,
 * createUnitsPanel, createBoxPanel and createLinePanel, in that order, because createBoxPanel
 * reads the Lat-Lon radio button that createUnitsPanel creates. setGrid swaps in another grid and
 * refresh rewrites the fields from it, while clearPanel blanks and disables them. The Calc buttons
 * read the text fields through getLL, getUR, getDx, getDy, getNx and getNy and hand the values to
 * RegularGrid calc methods. Two DecimalFormat fields, shared by all the methods, decide how many
 * fraction digits the corner and delta values show.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.ModalEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * This panel displays regular grid info and lets the user edit description, drawing order, color, etc.
 */
public class RegularGridInfoPanel extends JPanel
{
  /**
   * The grid being shown, or null for none; the anonymous listeners read this field when they
   * fire, so after setGrid they act on the new grid.
   */
  protected Grid grid;
  /**
   * Supplies the grid list from which the Nest Grid button offers every grid except the current
   * one.
   */
  protected GridFamily family;

  /**
   * Read-only display of the description; it changes only through the Edit Description button.
   */
  protected JTextField descField;
  protected JLabel nameLabel;
  protected JLabel typeLabel;
  /**
   * Drawing order, applied to the grid when the user presses Enter in the field.
   */
  protected JTextField rankField;
  /**
   * Its background shows the grid's draw color, and a click on it opens a color chooser.
   */
  protected JPanel colorPanel;

  /**
   * Label before the delta fields naming the projection's length unit, padded to a fixed width.
   */
  protected JLabel unitsLabel;
  /**
   * Corner coordinates, shown in projected units or in lat-lon depending on which radio button is
   * selected.
   */
  protected JTextField llxtField;
  protected JTextField llytField;
  protected JTextField urxtField;
  protected JTextField urytField;

  /**
   * Cell counts in X and Y, filled only for orthogonal grids.
   */
  protected JTextField nxtField;
  protected JTextField nytField;
  /**
   * Cell sizes, formatted through deltaFormat and filled only for regular grids.
   */
  protected JTextField dxtField;
  protected JTextField dytField;

  /**
   * Grouped in one ButtonGroup so that exactly one is on; getLL and getUR read this choice to
   * decide whether the typed corner values need conversion from lat-lon.
   */
  protected JRadioButton projUnits;
  protected JRadioButton latlonUnits;

  /**
   * Its text is passed unparsed to setThinLinesBy when the user presses Enter.
   */
  JTextField thinLinesBy = new JTextField("0", 3);
  JCheckBox showGrid = new JCheckBox("Show Grid");

  JButton nestButton;

  /**
   * Each Calc button computes one quantity from the other three and passes the values to the grid.
   */
  JButton llCalcButton;
  JButton urCalcButton;
  JButton nxyCalcButton;
  JButton dxyCalcButton;
  JButton editButton;

  Point showPoint = new Point();

  /** Used for all commands submitted by this panel. */
  protected CommandProcessor processor;

  /**
   * Formats corner values; refresh, createBoxPanel and the radio listeners set it to 5 fraction
   * digits for degrees or lat-lon and to 1 otherwise.
   */
  private DecimalFormat llFormat = new DecimalFormat();
  /**
   * Formats cell sizes; 0.123456 degrees shows as 0.12346, while 1234.56 in a non-degree unit
   * shows as 1234.6.
   */
  private DecimalFormat deltaFormat = new DecimalFormat();

  /**
   * Initialize fields and call initialize.
   */
  public RegularGridInfoPanel(Grid g, GridFamily family, CommandProcessor processor)
  {
    grid = g;
    this.family = family;
    this.processor = processor;
    // A null grid leaves the default digit count in place until refresh sets it for a real grid.
    if (g != null)
    {
      if (g.getMapProjection().getProjectionUnits() == Point.DEGREES)
      {
        deltaFormat.setMaximumFractionDigits(5);
      }
      else
      {
        deltaFormat.setMaximumFractionDigits(1);
      }
    }
    // Grouping size zero keeps separators out of the output, so 12345.6 prints as 12345.6; it must
    // be set before initialize, because createLinePanel formats the deltas.
    deltaFormat.setGroupingSize(0);
    // Every field component is created here, so setGrid, refresh and clearPanel can only work
    // after this call.
    initialize();
  }

  public void setGrid(Grid g)
  {
    grid = g;
    // The Nest Grid button fills NestDialog for the current grid, so it is cleared whenever the
    // grid changes.
    NestDialog.clear();
    // Forces projected units so refresh fetches the projected bounding box; setSelected fires no
    // action event, so the radio listeners stay quiet.
    projUnits.setSelected(true);
    refresh();
  }

  protected void refresh()
  {
    // With a null grid nothing is touched; clearPanel is the method that blanks the panel.
    if (grid != null)
    {
      nameLabel.setText( (" " + grid.getName()));
      typeLabel.setText( (grid.getReadableClassName(false) + ": "));
      // Padded with spaces to at least 9 characters; a unit string of 4 letters gives the
      // 7-character text "(xxxxs)" plus two spaces.
      String lengthUnits = "(" + Point.getUnitString(
          grid.getMapProjection().getProjectionUnits()) + "s)";
      while (lengthUnits.length() < 9)
      {
        lengthUnits += " ";
      }
      unitsLabel.setText( ("DX, DY " + lengthUnits + ": "));

      String desc = grid.getDescription();
      // Descriptions over 31 characters are shown as their first 30; the editor still gets the
      // full text from grid.getDescription.
      if (desc.length() > 31)
      {
        desc = desc.substring(0, 30);
      }
      descField.setText(desc);
      editButton.setEnabled(true);
      projUnits.setEnabled(true);

      // The drawing controls depend on EllipsoidFactory.hasJLoox; when it is false, lat-lon, grid
      // display, thinning and order are disabled and the color swatch is cleared.
      if (EllipsoidFactory.hasJLoox())
      {
        latlonUnits.setEnabled(true);
        showGrid.setEnabled(true);
        thinLinesBy.setEnabled(true);
        rankField.setEnabled(true);
        colorPanel.setBackground(((RegularGrid) grid).getDrawColor());
        rankField.setText("" + ( (RegularGrid) grid).getDrawRank());
      }
      else
      {
        latlonUnits.setEnabled(false);
        showGrid.setEnabled(false);
        thinLinesBy.setEnabled(false);
        rankField.setEnabled(false);
        colorPanel.setBackground(null);
        rankField.setText("");
      }
      // Re-enabled here because clearPanel may have disabled them for an earlier empty state.
      llCalcButton.setEnabled(true);
      urCalcButton.setEnabled(true);
      nxyCalcButton.setEnabled(true);
      dxyCalcButton.setEnabled(true);
      llxtField.setEnabled(true);
      llytField.setEnabled(true);
      urxtField.setEnabled(true);
      urytField.setEnabled(true);
      nxtField.setEnabled(true);
      nytField.setEnabled(true);
      dxtField.setEnabled(true);
      dytField.setEnabled(true);
      nestButton.setEnabled(true);

      showGrid.setSelected(grid.doDrawGrid());
      thinLinesBy.setText(Integer.toString(((RegularGrid) grid).getThinLinesBy()));
      // Restores the field width to three columns after its text is replaced.
      thinLinesBy.setColumns(3);

      // If getBbox throws, bbox stays null, the error is reported, and the corner fields are
      // cleared further down.
      BoundingBox bbox = null;
      try
      {
        // The radio choice picks the bounding box: true asks for projected coordinates, false for
        // lat-lon.
        if (projUnits.isSelected())
          bbox = grid.getBbox(true);
        else
          bbox = grid.getBbox(false);
      }
      catch (Exception e)
      {
        DefaultUserInteractor.get().notifyOfException("Failure refreshing panel", e, UserInteractor.ERROR);
      }

      llFormat.setGroupingSize(0);

      // Example: a projected X of 500123.456 in a non-degree unit shows as 500123.5, and with
      // Lat-Lon selected a value shows up to 5 fraction digits.
      if (latlonUnits.isSelected() ||
          grid.getMapProjection().getProjectionUnits() == Point.DEGREES)
      {
        llFormat.setMaximumFractionDigits(5);
      }
      else
      {
        llFormat.setMaximumFractionDigits(1);
      }
      // A null corner leaves that pair of fields with their previous text.
      if (bbox != null)
      {
        if (bbox.getLowerLeft() != null)
        {
          Point p = bbox.getLowerLeft();
          llxtField.setText(formatLL(p.getX()));
          llytField.setText(formatLL(p.getY()));
        }

        if (bbox.getUpperRight() != null)
        {
          Point p = bbox.getUpperRight();
          urxtField.setText(formatLL(p.getX()));
          urytField.setText(formatLL(p.getY()));
        }
      }
      else
      {
        urxtField.setText("");
        urytField.setText("");
        llxtField.setText("");
        llytField.setText("");
      }

      // Counts are filled only for orthogonal grids and deltas only for regular ones; otherwise
      // the fields keep their old text.
      if (grid.isOrthogonal())
      {
        // Chosen again here because the new grid's units may differ from those of the grid given
        // to the constructor.
        if (grid.getMapProjection().getProjectionUnits() == Point.DEGREES)
        {
          deltaFormat.setMaximumFractionDigits(5);
        }
        else
        {
          deltaFormat.setMaximumFractionDigits(1);
        }
        nxtField.setText( ( (OrthogonalGrid) grid).getNoX() + "");
        nytField.setText( ( (OrthogonalGrid) grid).getNoY() + "");
        if (grid.isRegular())
        {
          dxtField.setText(formatDXY(( (RegularGrid) grid).getDeltaX()));
          dytField.setText(formatDXY(( (RegularGrid) grid).getDeltaY()));
        }
      }
    }
  }

  protected void clearPanel()
  {
    // Set to null first; the color listener checks for null and the other controls that use the
    // grid are disabled below.
    grid = null;

    descField.setText("");
    nameLabel.setText("NO GRID AVAILABLE");
    typeLabel.setText("");
    rankField.setText("");
    rankField.setEnabled(false);
    colorPanel.setBackground(null);

    // Same placeholder text that createLinePanel uses when there is no grid.
    unitsLabel.setText("           Delta X, Y : ");

    llxtField.setText("");
    llxtField.setEnabled(false);
    llytField.setText("");
    llytField.setEnabled(false);
    urxtField.setText("");
    urxtField.setEnabled(false);
    urytField.setText("");
    urytField.setEnabled(false);
    nxtField.setText("");
    nxtField.setEnabled(false);
    nytField.setText("");
    nytField.setEnabled(false);
    dxtField.setText("");
    dxtField.setEnabled(false);
    dytField.setText("");
    dytField.setEnabled(false);

    llCalcButton.setEnabled(false);
    urCalcButton.setEnabled(false);
    nxyCalcButton.setEnabled(false);
    dxyCalcButton.setEnabled(false);
    projUnits.setEnabled(false);
    latlonUnits.setEnabled(false);
    editButton.setEnabled(false);

    showGrid.setSelected(false);
    showGrid.setEnabled(false);
    thinLinesBy.setText("");
    thinLinesBy.setEnabled(false);

    nestButton.setEnabled(false);
  }

  public String formatLL(double number)
  {
    // Uses whatever digit count was last set on llFormat, so the output depends on which of
    // refresh, createBoxPanel or a radio listener ran last.
    return llFormat.format(number);
  }

  public String formatDXY(double number)
  {
    // Uses the digit count last set on deltaFormat by the constructor or refresh.
    return deltaFormat.format(number);
  }

  public Grid getGrid()
  {
    return grid;
  }

  protected void initialize()
  {
    // Three rows: type, name, order and color; then the description; then the units choice.
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(3, 1));
    JPanel grid1 = new JPanel();

    // The placeholders are padded with spaces so the labels reserve width before any grid arrives.
    if (grid != null)
    {
      nameLabel = new JLabel(" " + grid.getName());
      typeLabel = new JLabel( (grid.getReadableClassName(false) + ": "));
    }
    else
    {
      nameLabel = new JLabel("NO GRID AVAILABLE        ");
      typeLabel = new JLabel("         ");
    }

    grid1.add(typeLabel);
    grid1.add(nameLabel);

    rankField = new JTextField(2);
    rankField.setToolTipText("The grid drawing order. 1 is on the bottom, 2 on top of that, ....");
    rankField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // A non-number such as "abc" and a value below 1 such as "0" both reach the catch and
          // give the same message; "3" sets rank 3.
          int tmpInt = Integer.parseInt(rankField.getText());
          if (tmpInt < 1)
          {
            throw new Exception();
          }
          ((RegularGrid) grid).setDrawRank(tmpInt);
        }
        catch (Exception ex)
        {
          DefaultUserInteractor.get().notify("Error changing drawing order",
                                             "The text entered in the field is not a positive integer",
                                             UserInteractor.ERROR);
        }
      }
    });

    colorPanel = new JPanel();
    colorPanel.setToolTipText("Click here to change the color for the grid");
    colorPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),
        BorderFactory.createBevelBorder(BevelBorder.RAISED)));
    colorPanel.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(final MouseEvent e)
      {
        // A click is ignored when there is no grid or when hasJLoox is false.
        if (grid == null)
        {
          return;
        }
        if (!EllipsoidFactory.hasJLoox())
        {
          return;
        }
        JComponent component = (JComponent) e.getSource();

        // The chooser opens with the current swatch color; it returns null on cancel, and then
        // nothing changes.
        Color newColor = JColorChooser.showDialog(
            null,
            "Choose Color",
            component.getBackground());
        if (newColor != null)
        {
          // The swatch and the grid's draw color are updated together so they stay in step.
          component.setBackground(newColor);
          ((RegularGrid) grid).setDrawColor(newColor);
        }
      }

    });

    // Order and color are read from the grid only when a grid exists and hasJLoox is true;
    // otherwise both controls start disabled.
    if ( (grid != null) && EllipsoidFactory.hasJLoox())
    {
      rankField.setText("" + ( (RegularGrid) grid).getDrawRank());
      colorPanel.setBackground(((RegularGrid) grid).getDrawColor());
    }
    else
    {
      rankField.setEnabled(false);
      colorPanel.setEnabled(false);
    }

    grid1.add(new JLabel("           Order:"));
    grid1.add(rankField);
    grid1.add(new JLabel("Color:"));
    grid1.add(colorPanel);

    panel.add(grid1);

    panel.add(createDescPanel());
    panel.add(createUnitsPanel());

    // createLinePanel throws for a grid that is not orthogonal or not regular; the error is
    // reported and the rest of this block is skipped.
    try
    {
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      add(panel, BorderLayout.NORTH);

      // Center area: the corner rows above the cell-count and delta rows.
      JPanel bastPanel = new JPanel();
      bastPanel.setLayout(new GridLayout(2, 1));
      bastPanel.add(createBoxPanel());
      bastPanel.add(createLinePanel());

      add(bastPanel, BorderLayout.CENTER);

      JPanel thinningPanel = new JPanel();
      thinningPanel.add(showGrid);
      // Writes the checkbox state straight to the grid as its draw-grid flag.
      showGrid.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ( (RegularGrid) grid).setDrawGrid(showGrid.isSelected());
        }
      });

      thinningPanel.add(new JLabel("Thin Lines By"));
      // The grid's setter decides whether the text is valid; any exception it throws is shown as
      // an error.
      thinLinesBy.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          String txt = thinLinesBy.getText();
          try
          {
            ( (RegularGrid) grid).setThinLinesBy(txt);
          }
          catch (Exception ex)
          {
            DefaultUserInteractor.get().notifyOfException("Bad value for thin lines by", ex, UserInteractor.ERROR);
          }
        }
      });
      thinningPanel.add(thinLinesBy);

      // Grid display and thinning need both a grid and hasJLoox to be true.
      if (!EllipsoidFactory.hasJLoox() || grid == null)
      {
        showGrid.setEnabled(false);
        thinLinesBy.setEnabled(false);
      }

      nestButton = new JButton("Nest Grid");
      // Offers NestDialog every other grid of the family; with family [A, B, C] and current grid
      // B, the list is [A, C].
      nestButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ArrayList grids = new ArrayList();
          // Each grid is compared with equals, so a grid equal to the current one is left out as
          // well.
          for (int i = 0; i < family.getGridList().size(); i++)
          {
            if (! ( (Grid) family.getGridList().get(i)).equals(grid))
            {
              grids.add( (Grid) family.getGridList().get(i));
            }
          }
          NestDialog.fillData(grids, grid);
        }
      });
      thinningPanel.add(nestButton);
      if (grid == null)
      {
        nestButton.setEnabled(false);
      }

      add(thinningPanel, BorderLayout.SOUTH);
    }
    catch (Exception e)
    {
      DefaultUserInteractor.get().notifyOfException("Failure initializing panel", e, UserInteractor.ERROR);
    }
  }

  protected JPanel createDescPanel()
  {
    JPanel descPanel = new JPanel();
    // At construction the full description is shown here, while refresh shows at most 30
    // characters.
    descField = new JTextField(15);
    if ( (grid != null))
    {
      descField.setText(grid.getDescription());
    }

    Insets inset = new Insets(1, 2, 1, 2);
    editButton = new JButton("Edit Description");
    editButton.setMargin(inset);
    editButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // A null result from the editor leaves the description unchanged.
        String nextDesc = ModalEditor.edit(new JFrame(),
                                           "Change Description",
                                           grid.getDescription());

        if (nextDesc != null)
        {
          try
          {
            // The description goes through a Grid.EditGridCmd run by the processor, not through a
            // direct setter as the order and color do.
            Grid.EditGridCmd cmd = new Grid.EditGridCmd(grid,
                13767, nextDesc);
            processor.executeAndHandleException(cmd);
          }
          catch (Exception ex)
          {
            DefaultUserInteractor.get().notifyOfException("Failure Changing Category", ex, UserInteractor.ERROR);
          }
        }
      }

    });

    // Not editable, so the description changes only through the editor dialog.
    descField.setEditable(false);
    descPanel.add(descField);
    if (grid == null)
    {
      editButton.setEnabled(false);
    }
    descPanel.add(editButton);
    return descPanel;
  }

  protected JPanel createUnitsPanel()
  {
    JPanel unitsPanel = new JPanel();
    projUnits = new JRadioButton("Projected");
    // Reformats the corner fields from the projected bounding box with 5 or 1 digits, based on the
    // projection units.
    projUnits.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // If the projected box is null, the fields keep the text they showed before.
        if (grid.getBbox(true) != null)
        {
          if (grid.getMapProjection().getProjectionUnits() == Point.DEGREES)
          {
            llFormat.setMaximumFractionDigits(5);
          }
          else
          {
            llFormat.setMaximumFractionDigits(1);
          }
          llxtField.setText(formatLL(grid.getBbox(true).getLowerLeft().getX()));
          llytField.setText(formatLL(grid.getBbox(true).getLowerLeft().getY()));
          urxtField.setText(formatLL(grid.getBbox(true).getUpperRight().getX()));
          urytField.setText(formatLL(grid.getBbox(true).getUpperRight().getY()));
        }
      }
    });
    latlonUnits = new JRadioButton("Lat-Lon");
    latlonUnits.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Lat-lon corners always use 5 fraction digits.
        if (grid.getBbox(false) != null)
        {
          llFormat.setMaximumFractionDigits(5);
          llxtField.setText(formatLL(grid.getBbox(false).getLowerLeft().getX()));
          llytField.setText(formatLL(grid.getBbox(false).getLowerLeft().getY()));
          urxtField.setText(formatLL(grid.getBbox(false).getUpperRight().getX()));
          urytField.setText(formatLL(grid.getBbox(false).getUpperRight().getY()));
        }
      }
    });
    if (!EllipsoidFactory.hasJLoox())
    {
      latlonUnits.setEnabled(false);
    }
    // Projected is the default, and createBoxPanel reads latlonUnits, so this panel must be built
    // first.
    projUnits.setSelected(true);
    ButtonGroup bg = new ButtonGroup();
    bg.add(projUnits);
    bg.add(latlonUnits);
    unitsPanel.add(new JLabel("LL and UR Units: "));
    unitsPanel.add(projUnits);
    unitsPanel.add(latlonUnits);
    if (grid == null)
    {
      projUnits.setEnabled(false);
      latlonUnits.setEnabled(false);
    }
    return unitsPanel;
  }

  protected JPanel createBoxPanel()
  {
    BoundingBox bbox = null;
    JPanel boxPanel = new JPanel();
    if (grid != null)
    {
      // The projected box is used at construction to match the default radio choice.
      bbox = grid.getBbox(true);
    }
    boxPanel.setLayout(new GridLayout(2, 1));
    JPanel llPanel = new JPanel();
    JPanel urPanel = new JPanel();
    llFormat.setGroupingSize(0);

    // Reads latlonUnits, which exists only after createUnitsPanel has run.
    if (latlonUnits.isSelected() ||
        (grid != null && grid.getMapProjection().getProjectionUnits() == Point.DEGREES))
    {
      llFormat.setMaximumFractionDigits(5);
    }
    else
    {
      llFormat.setMaximumFractionDigits(1);
    }

    llPanel.add(new JLabel(" Lower Left X, Y: "));
    llxtField = new JTextField(6);
    llytField = new JTextField(6);

    llCalcButton = new JButton("Calc");
    // Derives the lower-left corner from the upper-right corner, the deltas and the counts; a
    // blank or invalid value throws, and its message is shown.
    llCalcButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Without a map projection the user gets a warning and nothing is computed.
          if (grid.getMapProjection() == null)
          {
            DefaultUserInteractor.get()
                .notify("No Map Projection",
                        "Define a map projection for this grid before calculating dx and dy",
                        UserInteractor.WARNING);
          }
          else
          {
            ( (RegularGrid) grid).calcLowerLeft(getUR(), getDx(), getDy(), getNx(), getNy());
          }
        }
        catch (Exception ex)
        {
          DefaultUserInteractor.get()
              .notifyOfException("Additional Values Needed", ex, UserInteractor.ERROR);
        }
      }
    });

    if (grid != null)
    {
      if (bbox != null)
      {
        llxtField.setText(formatLL(bbox.getLowerLeft().getX()));
        llytField.setText(formatLL(bbox.getLowerLeft().getY()));
      }
    }
    else
    {
      llxtField.setEnabled(false);
      llytField.setEnabled(false);
      llCalcButton.setEnabled(false);
    }
    llPanel.add(llxtField);
    llPanel.add(new JLabel(","));
    llPanel.add(llytField);
    llPanel.add(llCalcButton);

    urPanel.add(new JLabel("Upper Right X, Y: "));
    urxtField = new JTextField(6);
    urytField = new JTextField(6);
    urCalcButton = new JButton("Calc");
    // Derives the upper-right corner from the lower-left corner, the deltas and the counts, with
    // the same checks as the lower-left Calc.
    urCalcButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          if (grid.getMapProjection() == null)
          {
            DefaultUserInteractor.get()
                .notify("No Map Projection",
                        "Define a map projection for this grid before calculating dx and dy",
                        UserInteractor.WARNING);
          }
          else
          {
            ( (RegularGrid) grid).calcUpperRight(getLL(), getDx(), getDy(), getNx(), getNy());
          }
        }
        catch (Exception ex)
        {
          DefaultUserInteractor.get()
              .notifyOfException("Additional Values Needed", ex, UserInteractor.ERROR);
        }
      }
    });

    if (grid != null)
    {
      if (bbox != null)
      {
        urxtField.setText( (formatLL(bbox.getUpperRight().getX())));
        urytField.setText( (formatLL(bbox.getUpperRight().getY())));
      }
    }
    else
    {
      urxtField.setEnabled(false);
      urytField.setEnabled(false);
      urCalcButton.setEnabled(false);
    }
    urPanel.add(urxtField);
    urPanel.add(new JLabel(","));
    urPanel.add(urytField);
    urPanel.add(urCalcButton);

    boxPanel.add(llPanel);
    boxPanel.add(urPanel);

    return boxPanel;
  }

  protected Point getLL() throws Exception
  {
    // Both fields must hold non-blank text, or the calculation stops with this message.
    if ( (llxtField.getText() == null) || (llxtField.getText().trim().length() <= 0) ||
        (llytField.getText() == null) || (llytField.getText().trim().length() <= 0))
    {
      throw new Exception("Values required for lower left latitude and longitude");
    }
    Point llPoint = new Point();
    // Non-numeric text throws NumberFormatException, which reaches the Calc button's catch.
    double xTemp = (new Double(llxtField.getText().trim())).doubleValue();
    double yTemp = (new Double(llytField.getText().trim())).doubleValue();
    // Projected values are taken as typed and tagged with the projection's units.
    if (projUnits.isSelected() == true)
    {
      llPoint.setUnits(grid.getMapProjection().getProjectionUnits());
      llPoint.setX(xTemp);
      llPoint.setY(yTemp);
    }
    else
    {
      // In lat-lon mode Y is the latitude and X the longitude, so X -105, Y 40 calls
      // latLonToProjection(40, -105, llPoint).
      grid.getMapProjection().latLonToProjection(yTemp, xTemp, llPoint);
    }
    return llPoint;
  }

  protected Point getUR() throws Exception
  {
    // Same checks and conversion as getLL, applied to the upper-right fields.
    if ( (urxtField.getText() == null) || (urxtField.getText().trim().length() <= 0) ||
        (urytField.getText() == null) || (urytField.getText().trim().length() <= 0))
    {
      throw new Exception("Values required for upper right latitude and longitude");
    }
    Point urPoint = new Point();
    double xTemp = (new Double(urxtField.getText().trim())).doubleValue();
    double yTemp = (new Double(urytField.getText().trim())).doubleValue();
    if (projUnits.isSelected() == true)
    {
      urPoint.setUnits(grid.getMapProjection().getProjectionUnits());
      urPoint.setX(xTemp);
      urPoint.setY(yTemp);
    }
    else
    {
      grid.getMapProjection().latLonToProjection(yTemp, xTemp, urPoint);
    }
    return urPoint;
  }

  protected double getDx() throws Exception
  {
    // Blank text is rejected before parsing.
    if ( (dxtField.getText() == null) || (dxtField.getText().trim().length() <= 0))
    {
      throw new Exception("No value filled in for Delta X");
    }
    double xDelta = Double.parseDouble(dxtField.getText().trim());
    // Negative values are rejected and zero is allowed: "-2" throws, "0" passes.
    if (xDelta < 0)
    {
      throw new Exception("the dx value cannot be negative");
    }
    return xDelta;
  }

  protected double getDy() throws Exception
  {
    if ( (dytField.getText() == null) || (dytField.getText().trim().length() <= 0))
    {
      throw new Exception("No value filled in for Delta Y");
    }
    double yDelta = Double.parseDouble(dytField.getText().trim());
    if (yDelta < 0)
    {
      throw new Exception("the dy value cannot be negative");
    }
    return yDelta;
  }

  protected int getNx() throws Exception
  {
    if ( (nxtField.getText() == null) || (nxtField.getText().trim().length() <= 0))
    {
      throw new Exception("No value filled in for Number of X cells");
    }
    // A non-integer such as "2.5" throws NumberFormatException.
    int xnum = Integer.parseInt(nxtField.getText().trim());
    // Zero or negative counts are rejected.
    if (xnum < 1)
    {
      throw new Exception("the number of cells should be 1 or greater");
    }
    return xnum;
  }

  protected int getNy() throws Exception
  {
    if ( (nytField.getText() == null) || (nytField.getText().trim().length() <= 0))
    {
      throw new Exception("No value filled in for Number of Y cells");
    }
    int ynum = Integer.parseInt(nytField.getText().trim());
    if (ynum < 1)
    {
      throw new Exception("the number of cells should be 1 or greater");
    }
    return ynum;
  }

  protected JPanel createLinePanel() throws Exception
  {
    JPanel linePanel = new JPanel();
    linePanel.setLayout(new GridLayout(2, 1));
    JPanel linesubOne = new JPanel();
    JPanel linesubTwo = new JPanel();
    linesubOne.add(new JLabel("   Num Cells X, Y: "));
    nxtField = new JTextField(6);
    linesubOne.add(nxtField);
    linesubOne.add(new JLabel(","));
    nytField = new JTextField(6);
    linesubOne.add(nytField);
    nxyCalcButton = new JButton("Calc");
    // Builds a box from the two corners, converted to projected units by getLL and getUR, and
    // computes the counts from the deltas.
    nxyCalcButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          if (grid.getMapProjection() == null)
          {
            DefaultUserInteractor.get()
                .notify("No Map Projection",
                        "Define a map projection for this grid before calculating dx and dy",
                        UserInteractor.WARNING);
          }
          else
          {
            BoundingBox bbox = new BoundingBox( (getLL()), (getUR()));
            ( (RegularGrid) grid).calcNxNy(bbox, getDx(), getDy());
          }
        }
        catch (Exception ex)
        {
          DefaultUserInteractor.get()
              .notifyOfException("Additional Values Needed", ex, UserInteractor.ERROR);
        }
      }
    });
    linesubOne.add(nxyCalcButton);

    // Uses the same padding rule as refresh, so the label keeps the same width.
    String lengthUnits = "";
    if (grid != null)
    {
      lengthUnits = "(" + Point.getUnitString(grid.getMapProjection().
                                              getProjectionUnits()) + "s)";
    }
    while (lengthUnits.length() < 9)
    {
      lengthUnits += " ";
    }

    // With no grid this label is replaced by the placeholder text before it is added.
    unitsLabel = new JLabel("DX, DY " + lengthUnits + ": ");
      if (grid == null)
        unitsLabel = new JLabel("           Delta X, Y : ");

    linesubTwo.add(unitsLabel);
    dxtField = new JTextField(6);
    linesubTwo.add(dxtField);
    linesubTwo.add(new JLabel(","));
    dytField = new JTextField(6);
    linesubTwo.add(dytField);
    dxyCalcButton = new JButton("Calc");
    dxyCalcButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          if (grid.getMapProjection() == null)
          {
            DefaultUserInteractor.get()
                .notify("No Map Projection",
                        "Define a map projection for this grid before calculating dx and dy",
                        UserInteractor.WARNING);
          }
          else
          {
            // Computes the deltas from the box and the counts; any missing value stops it with a
            // message.
            BoundingBox bbox = new BoundingBox( (getLL()), (getUR()));
            ( (RegularGrid) grid).calcDxDy(bbox, getNx(), getNy());
          }
        }
        catch (Exception ex)
        {
          DefaultUserInteractor.get()
              .notifyOfException("Additional Values Needed", ex, UserInteractor.ERROR);
        }
      }
    });
    linesubTwo.add(dxyCalcButton);

    if (grid != null)
    {
      // Counts need an orthogonal grid and deltas a regular one; either failure throws to
      // initialize, which reports it.
      if (! (grid.isOrthogonal()))
      {
        throw new Exception("This Grid is not a Orthogonal Grid");
      }
      nxtField.setText(( (OrthogonalGrid) grid).getNoX() + "");
      nytField.setText(( (OrthogonalGrid) grid).getNoY() + "");

      if (! (grid.isRegular()))
      {
        throw new Exception("This Grid is not a Regular Grid");
      }
      dxtField.setText(formatDXY(( (RegularGrid) grid).getDeltaX()));
      dytField.setText(formatDXY(( (RegularGrid) grid).getDeltaY()));
    }
    else
    {
      // With no grid every count, delta and Calc control starts disabled until refresh enables
      // them.
      nxtField.setEnabled(false);
      nytField.setEnabled(false);
      dxtField.setEnabled(false);
      dytField.setEnabled(false);
      nxyCalcButton.setEnabled(false);
      dxyCalcButton.setEnabled(false);
    }
    linePanel.add(linesubOne);
    linePanel.add(linesubTwo);
    return linePanel;
  }
}
