/*
 * Builds the Swing form for population-level metrics. It holds two seven-bin grids of hazard and
 * cancer-risk edges, checkboxes for further distributions and a statistical incidence estimate,
 * and a read-only copy of the age and residency choices taken from the individual-level panel.
 * Input verifiers guard the six editable upper edges in each grid: they keep them strictly
 * ascending against shadow double fields and copy each accepted edge into the next bin's minimum
 * label. isValidated checks the choices, reports problems to the parent's validation message box
 * and turns them into strings; createHashMap writes those strings and the checkbox states into a
 * map, and loadFromHashMap reads the same keys back into the widgets. The parent must be set
 * before readAllValues, isValidated or loadFromHashMap, and isValidated must run before
 * createHashMap for the stored strings to be current.
 */
package gov.zenleza.trim.risk.inhmetrics;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Each checkbox that heads a grid or an option turns its widgets on and off through enablePanel
 * and disablePanel, and both grids start disabled.
 */
public class PopulationPanel extends JPanel
{
   /**
    * Set by setParent or by the one-argument constructor; the no-argument constructor leaves it
    * null. isValidated, readAllValues and loadFromHashMap dereference it to reach the validation
    * message box, the database panel, the individual panel and the stored map.
    */
   MainInhMetricsPane myParent;
   private JLabel titleLbl = new JLabel();
   private JLabel topNote = new JLabel();
   private JPanel topPanel = new JPanel();
   private JCheckBox hbfChk = new JCheckBox();
   private JCheckBox rbfChk = new JCheckBox();
   JScrollPane scrollPane = new JScrollPane();
   private JPanel hazardBinGrid = new JPanel();
   /**
    * Three columns (bin, minimum, maximum) by eight rows: one header row plus seven bins.
    */
   private GridLayout gridLayout2 = new GridLayout();
   private JLabel hazardBinLbl = new JLabel("Select Hazard Ranges of Interest");
   private JLabel hazMazLbl = new JLabel("Max (<==)");
   private JLabel hazBinLbl = new JLabel("Bin");
   private JLabel hazMinLbl = new JLabel("Min (>)");
   private JLabel hazBin1 = new JLabel("1");
   private JLabel hazBin2 = new JLabel("2");
   private JLabel hazBin3 = new JLabel("3");
   private JLabel hazBin4 = new JLabel("4");
   private JLabel hazBin5 = new JLabel("5");
   private JLabel hazBin6 = new JLabel("6");
   private JLabel hazBin7 = new JLabel("7");
   /**
    * Shadow copies of the six hazard upper edges, defaulting to 0.001, 0.01, 0.1, 1, 10 and 30.
    * The verifiers compare a new edge against these values, not against the other fields, so they
    * must change together with the field text, as they do in the verifiers, initialize and
    * loadFromHashMap.
    */
   private double dblHazMax1 = 0.001;
   /**
    * Instance initializers run in text order, so this format and each dblHazMax value must stay
    * above the field built from them; if either moved below, the constructor would receive null or
    * 0.0.
    */
   transient DecimalFormat DecNotation = new DecimalFormat("###.0#########");
   private DecimalField HQMax1 = new DecimalField(
                                    dblHazMax1, 6, DecNotation);
   private double dblHazMax2 = 0.01;
   private DecimalField HQMax2 = new DecimalField(
                                    dblHazMax2, 6, DecNotation);
   private double dblHazMax3 = 0.1;
   private DecimalField HQMax3 = new DecimalField(
                                    dblHazMax3, 6, DecNotation);
   private double dblHazMax4 = 1;
   private DecimalField HQMax4 = new DecimalField(
                                    dblHazMax4, 6, DecNotation);
   private double dblHazMax5 = 10;
   private DecimalField HQMax5 = new DecimalField(
                                    dblHazMax5, 6, DecNotation);
   private double dblHazMax6 = 30;
   private DecimalField HQMax6 = new DecimalField(
                                    dblHazMax6, 6, DecNotation);
   /**
    * The minimum label of bin i+1 mirrors the upper edge of bin i. When a verifier accepts an edge
    * it rewrites the next label, so accepting 0.05 in HQMax2 sets hazMin3 to "0.05".
    */
   private JLabel hazMin1 = new JLabel("0");
   private JLabel hazMin2 = new JLabel("0.0010");
   private JLabel hazMin3 = new JLabel("0.01");
   private JLabel hazMin4 = new JLabel("0.1");
   private JLabel hazMin5 = new JLabel("1.0");
   private JLabel hazMin6 = new JLabel("10.0");
   private JLabel hazMin7 = new JLabel("30.0");
   /**
    * The open top bin has no editable upper edge: it shows fixed grey text, and isValidated
    * records its edge as "99999".
    */
   private JTextField hazMax7 = new JTextField();
   private JPanel hazardPanel = new JPanel( new VerticalFlowLayout());
   private JPanel riskPanel = new JPanel(new VerticalFlowLayout());
   private JPanel riskBinGrid = new JPanel();
   private JLabel riskBinLbl = new JLabel("Bin");
   private JLabel riskMinLbl = new JLabel("Min(>)");
   private JLabel riskMazLbl = new JLabel("Max(<==)");
   private JLabel riskLbl = new JLabel("Select Risk Ranges of Interest");
   /**
    * These labels are listed from bin 7 down. RMin(i+1) mirrors RMax(i) in the same way as the
    * hazard labels, and the RMax verifiers rewrite it.
    */
   private JLabel RMin7 = new JLabel("1.0E-3");
   private JLabel RMin6 = new JLabel("1.0E-4");
   private JLabel RMin5 = new JLabel("1.0E-5");
   private JLabel RMin4 = new JLabel("1.0E-6");
   private JLabel RMin3 = new JLabel("1.0E-7");
   private JLabel RMin2 = new JLabel("1.0E-8");
   private JLabel RMin1 = new JLabel("0");
   private JLabel riskBin3 = new JLabel("3");
   private JLabel riskBin4 = new JLabel("4");
   private JLabel riskBin5 = new JLabel("5");
   private JLabel riskBin6 = new JLabel("6");
   private JLabel riskBin2 = new JLabel("2");
   private JLabel riskBin1 = new JLabel("1");
   private JLabel riskBin7 = new JLabel("7");
   private JTextField riskMax7 = new JTextField();
   private GridLayout gridLayout3 = new GridLayout();
   /**
    * Like DecNotation, this must be declared above the RMax fields that take it in their
    * constructors.
    */
   transient DecimalFormat SciNotation = new DecimalFormat("0.##E00");
   /**
    * Shadow copies of the six risk edges, from 1E-8 up to 1E-3, each ten times the one before. The
    * RMax verifiers compare against these values and keep them strictly ascending.
    */
   private double dblMax1 = 0.00000001;
   private DecimalField RMax1 = new DecimalField(
                                   dblMax1, 6, SciNotation);
   private double dblMax2 = 0.0000001;
   private DecimalField RMax2 = new DecimalField(
                                   dblMax2, 6, SciNotation);
   private double dblMax3 = 0.000001;
   private DecimalField RMax3 = new DecimalField(
                                   dblMax3, 6, SciNotation);
   private double dblMax4 = 0.00001;
   private DecimalField RMax4 = new DecimalField(
                                   dblMax4, 6, SciNotation);
   private double dblMax5 = 0.0001;
   private DecimalField RMax5 = new DecimalField(
                                   dblMax5, 6, SciNotation);
   private double dblMax6 = 0.001;
   private DecimalField RMax6 = new DecimalField(
                                   dblMax6, 6, SciNotation);
   /**
    * Fixed ceiling for RMax6Verifier; it equals the "99999" that isValidated records as the
    * seventh bin's upper edge.
    */
   private double dblMax7 = 99999;
   private VerticalFlowLayout vFL = new VerticalFlowLayout();
   private JPanel freqPanel = new JPanel();
   /**
    * Built on freqPanel and installed on it in jbInit. BoxLayout refuses to lay out any container
    * other than its target, and freqPanel must stay declared above this line so that the target is
    * not null.
    */
   BoxLayout freqBox = new BoxLayout(freqPanel, BoxLayout.X_AXIS) ;
   private JPanel hazardBinPanel = new JPanel(new VerticalFlowLayout());
   private JPanel riskBinPanel = new JPanel(new VerticalFlowLayout());
   private JTextArea noteText1 = new JTextArea();
   private JLabel nyrsLbl = new JLabel();
   private JCheckBox sciChk = new JCheckBox();
   private JTextArea sciText = new JTextArea();
   /**
    * Years of exposure for the statistical incidence estimate. isValidated requires non-blank text
    * only when sciChk is selected, and it copies the text into strNyrs without parsing it.
    */
   private JTextField nyrs = new JTextField(4);
   private JLabel noteLbl = new JLabel("NOTES:");
   private JCheckBox phdChk = new JCheckBox();
   private JCheckBox prdChk = new JCheckBox();
   private JPanel bottomPanel = new JPanel(new VerticalFlowLayout());
   private JTextArea noteText = new JTextArea();
   /**
    * Result of the last isValidated call: it starts each call as true and any failed check clears
    * it.
    */
   private boolean isPopulationValidated;
   // ageRs is the AgeResidency Panel object
   private AgeResidencyPanel ageRs;
   private JSeparator separator;

   /**
    * Holds the years label and field so that sciChk can enable and disable them together.
    */
   Box nyRSPanel = new Box(BoxLayout.X_AXIS);

   /**
    * Set by validatePerPanelParams to one of max, 50, 90, 95, 99 or mean.
    */
   String strAgePer;
   /**
    * Set to min or median by isValidated.
    */
   String strStartingAge;
   /**
    * The seven residency flags as "true" or "false" text. Only validateResPerParams fills them,
    * and isValidated calls it only for the apex model; until then they are null and createHashMap
    * stores null.
    */
   String strResChkMean;
   String strResChkMedian;
   String strResChk75;
   String strResChk90;
   String strResChk95;
   String strResChk99;
   String strResChkMax;
   /**
    * Hazard upper edges as text for createHashMap. They start as the four-letter text "null", not
    * a null reference, and every isValidated call overwrites all seven.
    */
   String strNCBin1 = "null";
   String strNCBin2 = "null";
   String strNCBin3 = "null";
   String strNCBin4 = "null";
   String strNCBin5 = "null";
   String strNCBin6 = "null";
   String strNCBin7 = "null";
   /**
    * Risk upper edges as text, with the same defaults and the same overwrite by isValidated as the
    * hazard strings.
    */
   String strCBin1 = "null";
   String strCBin2 = "null";
   String strCBin3 = "null";
   String strCBin4 = "null";
   String strCBin5 = "null";
   String strCBin6 = "null";
   String strCBin7 = "null";
   /**
    * Starts as "1" and changes only when isValidated runs with sciChk selected.
    */
   String strNyrs = "1";

   /**
    * Builds the widgets without a parent, so setParent must be called before any method that reads
    * myParent. A failure inside jbInit is printed rather than thrown and can leave the panel
    * partly built, with ageRs still null.
    */
   public PopulationPanel()
   {
      try
      {
         jbInit();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public void setParent(MainInhMetricsPane aContainer)
   {
      myParent = aContainer;
   }

   /**
    * Sets the parent first, then builds the widgets; as in the other constructor, a failure in
    * jbInit is only printed.
    */
   public PopulationPanel (MainInhMetricsPane MP)
   {
      setParent(MP);
      try {
         jbInit();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Restores the default edges, minimum labels, open-top captions and option checkboxes, and
    * resets the mirrored age panel. The hazard fields get plain text such as "0.001" and the risk
    * fields text such as "1E-08". hbfChk, rbfChk and the enabled state of the grids are not
    * touched.
    */
   public void initialize()
   {
      ageRs.initialize();
      // The risk and hazard edges that the verifiers compare against are reset here together with
      // the text of their fields.
      dblMax1 = 0.00000001;
      HQMax1.setText("0.001");
      dblHazMax1 = 0.001;
      hazMin2.setText("0.001");
      dblMax2 = 0.0000001;
      HQMax2.setText("0.01");
      dblHazMax2 = 0.01;
      hazMin3.setText("0.01");
      dblMax3 = 0.000001;
      HQMax3.setText("0.1");
      dblHazMax3 = 0.1;
      hazMin4.setText("0.1");
      dblMax4 = 0.00001;
      HQMax4.setText("1.0");
      dblHazMax4 = 1;
      hazMin5.setText("1.0");
      dblMax5 = 0.0001;
      HQMax5.setText("10.0");
      dblHazMax5 = 10;
      hazMin6.setText("10.0");
      dblMax6 = 0.001;
      HQMax6.setText("30.0");
      dblHazMax6 = 30;
      hazMin7.setText("30.0");
      hazMax7.setText("& above");
      RMax1.setText("1E-08");
      RMin1.setText("0");
      RMin2.setText("1.0E-8");
      RMax2.setText("1E-07");
      RMin3.setText("1.0E-7");
      RMax3.setText("1E-06");
      RMin4.setText("1.0E-6");
      RMax4.setText("1E-05");
      RMin5.setText("1.0E-5");
      RMax5.setText("1E-04");
      RMin6.setText("1.0E-4");
      RMax6.setText("1E-03");
      RMin7.setText("1.0E-3");
      riskMax7.setText("& above");
      prdChk.setSelected(false);
      phdChk.setSelected(false);
      sciChk.setSelected(false);
      // Passing null clears the field, so if SCI is selected afterwards, isValidated fails until
      // years are entered.
      nyrs.setText(null);
   }

   /**
    * Stacks the parts top to bottom: title, note, the two frequency grids side by side, the
    * options panel, a strut, a separator and the age and residency panel. ageRs is created here,
    * so initialize, readAllValues and the age-bin readers need jbInit to have finished.
    */
   void jbInit() throws Exception
   {
      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      titleLbl.setFont(new Font("Dialog", Font.BOLD, 18));
      titleLbl.setForeground(Color.black);
      titleLbl.setHorizontalAlignment(SwingConstants.CENTER);
      titleLbl.setHorizontalTextPosition(SwingConstants.CENTER);
      titleLbl.setText("Population-Level Risk and Hazard Metrics");
      JPanel titleLblPanel = new JPanel();
      titleLblPanel.setLayout(new BoxLayout(titleLblPanel,BoxLayout.X_AXIS));
      titleLblPanel.add(Box.createHorizontalStrut(30));
      titleLblPanel.add(titleLbl);
      topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
      topNote.setFont(new Font("Dialog", Font.PLAIN, 12));
      // JLabel renders text that begins with <html> as HTML, which is why the <br> tags produce
      // the line breaks.
      topNote.setText("<html>Selections made in \"Individual-Level Metrics\" screen are also shown here.  Changes to those selections<br> are not allowed here.  If the selections already made (and shown here) are inappropriate for creation of<br> population-level metrics, it is recommended that either they be changed on the previous screen or if<br> those selections are desired for individual-level metrics, that derivation of the population-level metrics<br> not be performed in the same execution (i.e., use a separate run to generate population-levelmetrics).</html>");
      topPanel.add(Box.createRigidArea(new Dimension(20,20)));
      topPanel.add(topNote);
      add(titleLblPanel);
      add(topPanel);
      separator = new JSeparator(SwingConstants.HORIZONTAL);
      // The layout is installed here, on the same container it was built with.
      freqPanel.setLayout(freqBox);
      constructHazardFrequency();
      constructRiskFrequency();
      freqPanel.add(hazardBinPanel);
      freqPanel.add(Box.createHorizontalStrut(60));
      freqPanel.add(riskBinPanel);
      constructBottomPanel();
      add(freqPanel);
      add(bottomPanel);
      add(Box.createHorizontalStrut(40));
      separator.setBackground(Color.RED);
      add(separator);
      ageRs = new AgeResidencyPanel();
      // Create AgeResidency object

      add(ageRs.getAgeResPanel(true));

      // The four sub-panels are disabled because readAllValues copies their choices from the
      // individual-level panel; they are shown here, not edited.
      ageRs.disableAgeGridPanel();
      ageRs.disablePerPanel();
      ageRs.disableResPerPanel();
      ageRs.disableStartAgePanel();
   }

   /**
    * Delegates to the age and residency panel and returns its result. The third argument comes
    * from the caller, not from this panel's field of the same name.
    */
   public boolean readAgeBinsHapem(Connection aConnection,
      ConnectionManager aConnectionManager,
      String strResChkMean)
   {
      return ageRs.ReadAgeBinsHapem(aConnection, aConnectionManager, strResChkMean);
   }

   /**
    * Same delegation as readAgeBinsHapem, but to the Apex reader.
    */
   public boolean readAgeBinsApex(Connection aConnection,
      ConnectionManager aConnectionManager,
      String strResChkMean)
   {
      return ageRs.ReadAgeBinsApex(aConnection, aConnectionManager, strResChkMean);
   }

   /**
    * Fills the hazard grid and wraps it with its checkbox. The grid starts disabled until hbfChk
    * is ticked.
    */
   protected void constructHazardFrequency()
   {
      hazardPanel.setBorder(BorderFactory.createEtchedBorder());

      gridLayout2.setColumns(3);
      gridLayout2.setRows(8);
      gridLayout2.setVgap(3);
      // Each edge field gets its own verifier class, which reads and writes this panel's shadow
      // edges and labels.
      HQMax1.setInputVerifier(new PopulationPanel.HQ1Verifier(this));
      HQMax2.setInputVerifier(new PopulationPanel.HQ2Verifier(this));
      HQMax3.setInputVerifier(new PopulationPanel.HQ3Verifier(this));
      HQMax4.setInputVerifier(new PopulationPanel.HQ4Verifier(this));
      HQMax5.setInputVerifier(new PopulationPanel.HQ5Verifier(this));
      HQMax6.setInputVerifier(new PopulationPanel.HQ6Verifier(this));
      hbfChk.setFont(new java.awt.Font("Dialog", 1, 14));
      hbfChk.setText("Hazard Bin Frequency Counts");
      hbfChk.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            hbfChk_actionPerformed(e);
         }
      });
      hazardBinGrid.setLayout(gridLayout2);
      hazardBinLbl.setHorizontalAlignment(SwingConstants.CENTER);
      hazMinLbl.setHorizontalAlignment(SwingConstants.LEFT);
      hazMax7.setForeground(Color.gray);
      hazMax7.setEditable(false);
      hazMax7.setText("& above");
      // GridLayout fills cells left to right and row by row, so the add order sets the layout:
      // first the header row, then each bin's number, minimum label and maximum field.
      hazardBinGrid.add(hazBinLbl,null);
      hazardBinGrid.add(hazMinLbl,null);
      hazardBinGrid.add(hazMazLbl,null);
      hazardBinGrid.add(hazBin1, null);
      hazardBinGrid.add(hazMin1,null);
      hazardBinGrid.add(HQMax1,null);
      hazardBinGrid.add(hazBin2,null);
      hazardBinGrid.add(hazMin2,null);
      hazardBinGrid.add(HQMax2,null);
      hazardBinGrid.add(hazBin3,null);
      hazardBinGrid.add(hazMin3,null);
      hazardBinGrid.add(HQMax3,null);
      hazardBinGrid.add(hazBin4,null);
      hazardBinGrid.add(hazMin4,null);
      hazardBinGrid.add(HQMax4,null);
      hazardBinGrid.add(hazBin5,null);
      hazardBinGrid.add(hazMin5,null);
      hazardBinGrid.add(HQMax5,null);
      hazardBinGrid.add(hazBin6,null);
      hazardBinGrid.add(hazMin6,null);
      hazardBinGrid.add(HQMax6,null);
      hazardBinGrid.add(hazBin7,null);
      hazardBinGrid.add(hazMin7,null);
      hazardBinGrid.add(hazMax7,null);
      hazardPanel.add(hazardBinLbl);
      hazardPanel.add(hazardBinGrid);
      // disablePanel reaches only components already in the container, so it must run after the
      // grid has been filled.
      disablePanel(hazardPanel);
      hazardBinPanel.add(hbfChk);
      hazardBinPanel.add(hazardPanel);
   }

   /**
    * This handler and the two that follow enable or disable every widget under their panel, labels
    * included, to match their checkbox.
    */
   protected void hbfChk_actionPerformed(ActionEvent e)
   {
      if (hbfChk.isSelected())
         enablePanel(hazardPanel);
      else
         disablePanel(hazardPanel);
   }

   protected void rbfChk_actionPerformed(ActionEvent e)
   {
      if (rbfChk.isSelected())
         enablePanel(riskPanel);
      else
         disablePanel(riskPanel);
   }

   protected void sciChk_actionPerformed(ActionEvent e)
   {
      if (sciChk.isSelected())
         enablePanel(nyRSPanel);
      else
         disablePanel(nyRSPanel);
   }

   /**
    * Builds the risk grid with the same three-by-eight layout and add order as the hazard grid.
    */
   protected void constructRiskFrequency()
   {
      riskBinGrid.setLayout(gridLayout3);
      riskMax7.setForeground(Color.gray);
      riskMax7.setEditable(false);
      riskMax7.setText("& above");
      RMax1.setInputVerifier(new PopulationPanel.RMax1Verifier(this));
      RMax2.setInputVerifier(new PopulationPanel.RMax2Verifier(this));
      RMax3.setInputVerifier(new PopulationPanel.RMax3Verifier(this));
      RMax4.setInputVerifier(new PopulationPanel.RMax4Verifier(this));
      RMax5.setInputVerifier(new PopulationPanel.RMax5Verifier(this));
      RMax6.setInputVerifier(new PopulationPanel.RMax6Verifier(this));
      rbfChk.setFont(new java.awt.Font("Dialog", 1, 14));
      rbfChk.setText("Cancer Risk Bin Frequency Counts");
      rbfChk.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            rbfChk_actionPerformed(e);
         }
      });
      gridLayout3.setColumns(3);
      gridLayout3.setRows(8);
      gridLayout3.setVgap(3);
      riskMinLbl.setHorizontalAlignment(SwingConstants.LEFT);
      riskPanel.setBorder(BorderFactory.createEtchedBorder());
      riskLbl.setHorizontalAlignment(SwingConstants.CENTER);
      riskBinGrid.add(riskBinLbl);
      riskBinGrid.add(riskMinLbl);
      riskBinGrid.add(riskMazLbl);
      riskBinGrid.add(riskBin1);
      riskBinGrid.add(RMin1);
      riskBinGrid.add(RMax1);
      riskBinGrid.add(riskBin2);
      riskBinGrid.add(RMin2);
      riskBinGrid.add(RMax2);
      riskBinGrid.add(riskBin3);
      riskBinGrid.add(RMin3);
      riskBinGrid.add(RMax3);
      riskBinGrid.add(riskBin4);
      riskBinGrid.add(RMin4);
      riskBinGrid.add(RMax4);
      riskBinGrid.add(riskBin5);
      riskBinGrid.add(RMin5);
      riskBinGrid.add(RMax5);
      riskBinGrid.add(riskBin6);
      riskBinGrid.add(RMin6);
      riskBinGrid.add(RMax6);
      riskBinGrid.add(riskBin7);
      riskBinGrid.add(RMin7);
      riskBinGrid.add(riskMax7);
      riskPanel.add(riskLbl);
      riskPanel.add(riskBinGrid);
      riskBinPanel.add(rbfChk);
      riskBinPanel.add(riskPanel);
      // As with the hazard grid, the grid is disabled last, once it holds all its widgets.
      disablePanel(riskPanel);
   }

   /**
    * Builds the option checkboxes, the notes and the row for years of exposure.
    */
   protected void constructBottomPanel()
   {
      // Copies the panel's background as it is at this moment, so the read-only text areas look
      // like wrapping labels; a later change to the panel's background does not reach them.
      noteText1.setBackground(getBackground());
      noteText1.setEditable(false);
      noteText1.setFont(new Font("Dialog", Font.PLAIN, 12));
      noteText1.setText("1.   For residency period percentiles associated with greater than 7 years, chronic hazard metrics for the maximum 7-year period are also produced.");
      noteText1.setLineWrap(true);
      noteText1.setWrapStyleWord(true);
      noteText.setBackground(getBackground());
      noteText.setEditable(false);
      noteText.setFont(new Font("Dialog", Font.PLAIN, 12));
      noteText.setText("2.   Results are produced on a per age-group basis, which can be presented separately or collapsed across all.");
      noteText.setLineWrap(true);
      noteText.setWrapStyleWord(true);
      phdChk.setFont(new java.awt.Font("Dialog", 1, 14));
      phdChk.setMargin(new Insets(0,2,2,2));
      phdChk.setText("Population-weighted Chronic Hazard Frequency Distribution");
      prdChk.setFont(new java.awt.Font("Dialog", 1, 14));
      prdChk.setText("Population-weighted Cancer Risk Frequency Distribution");
      nyrsLbl.setText("Enter number of years of exposure");
      nyRSPanel.add(nyrsLbl);
      nyRSPanel.add(nyrs);
      nyRSPanel.add(Box.createRigidArea(new Dimension(400,10)));
      // The years row starts disabled until sciChk is ticked.
      disablePanel(nyRSPanel);
      sciChk.setFont(new java.awt.Font("Dialog", 1, 14));
      sciChk.setText("Statistical Cancer Incidence Estimate");
      sciChk.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            sciChk_actionPerformed(e);
         }
      });
      sciText.setBackground(getBackground());
      sciText.setFont(new java.awt.Font("Dialog", 0, 12));
      sciText.setText("This metric does not rely on age group binning.  It uses annualized cancer risk estimates associated with modeled individuals, the population size and a user specified number of exposure years.");
      sciText.setLineWrap(true);
      sciText.setWrapStyleWord(true);
      sciText.setEditable(false);
      bottomPanel.add(phdChk);
      bottomPanel.add(prdChk);
      bottomPanel.add(noteLbl);
      bottomPanel.add(noteText1);
      bottomPanel.add(noteText);
      bottomPanel.add(sciChk);
      bottomPanel.add(nyRSPanel);
      bottomPanel.add(sciText);
   }

   /**
    * Returns NaN for any text Double.parseDouble rejects, such as "", "abc" or "null". Exponent
    * forms are accepted, so "1E-08" gives 1.0E-8.
    */
   private static double parseEdge(String text)
   {
      try
      {
         return Double.parseDouble(text);
      }
      catch (NumberFormatException e)
      {
         return Double.NaN;
      }
   }

   /**
    * Checks the first hazard edge against the second only. There is no lower bound, so 0 or a
    * negative value passes here and isValidated rejects it only when hbfChk is selected. With the
    * defaults, 0.005 passes because it is below 0.01 and sets hazMin2 to "0.005", while 0.02
    * fails.
    */
   protected static class HQ1Verifier extends InputVerifier
   {
      /**
       * The verifier is a static class, so it reaches the panel's shadow edges and labels only
       * through this reference.
       */
      final PopulationPanel owner;

      protected HQ1Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }

      /**
       * Swing calls verify from shouldYieldFocus when focus tries to leave the field, and a false
       * result keeps focus in the field. The updates happen inside verify, and calling it again
       * with the same text leaves the same state.
       */
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         // Text that does not parse as a number gives NaN, which fails the check below.
         double dvalue= parseEdge(tf.getText());
         // The comparison is strict, so an edge equal to its neighbour is rejected.
         if (dvalue < owner.dblHazMax2)
         {
            // Rewrites the next bin's minimum label, then the field value and the shadow copy. The
            // neighbouring verifiers then compare against the new edge.
            owner.hazMin2.setText(Double.toString(dvalue));
            owner.HQMax1.setValue(dvalue);
            owner.dblHazMax1 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Accepts an edge strictly between the shadow values of edges 1 and 3. With the defaults 0.001
    * and 0.1, entering 0.05 passes and hazMin3 becomes "0.05", while 0.1 and 0.001 both fail.
    */
   protected static class HQ2Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected HQ2Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblHazMax3 && dvalue > owner.dblHazMax1)
         {
            owner.hazMin3.setText(Double.toString(dvalue));
            owner.HQMax2.setValue(dvalue);
            owner.dblHazMax2 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Same rule between edges 2 and 4. With the defaults the open range is 0.01 to 1, so 0.5 passes
    * and sets hazMin4 to "0.5".
    */
   protected static class HQ3Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected HQ3Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblHazMax4 && dvalue > owner.dblHazMax2)
         {
            owner.hazMin4.setText(Double.toString(dvalue));
            owner.HQMax3.setValue(dvalue);
            owner.dblHazMax3 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Same rule between edges 3 and 5. With the defaults the range is 0.1 to 10, so 5 passes and
    * hazMin5 becomes "5.0".
    */
   protected static class HQ4Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected HQ4Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblHazMax5 && dvalue > owner.dblHazMax3)
         {
            owner.hazMin5.setText(Double.toString(dvalue));
            owner.HQMax4.setValue(dvalue);
            owner.dblHazMax4 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Same rule between edges 4 and 6. With the defaults the range is 1 to 30, so 20 passes and
    * hazMin6 becomes "20.0".
    */
   protected static class HQ5Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected HQ5Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblHazMax6 && dvalue > owner.dblHazMax4)
         {
            owner.hazMin6.setText(Double.toString(dvalue));
            owner.HQMax5.setValue(dvalue);
            owner.dblHazMax5 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * The last editable hazard edge has only a lower bound, so any value above edge 5 passes; 50
    * sets hazMin7 to "50.0", the minimum of the open top bin.
    */
   protected static class HQ6Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected HQ6Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue > owner.dblHazMax5)
         {
            owner.hazMin7.setText(Double.toString(dvalue));
            owner.HQMax6.setValue(dvalue);
            owner.dblHazMax6 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * The lower bound is zero, exclusive, so 0 and negative values fail. With the default second
    * edge 1E-7, entering 5E-8 passes and RMin2 becomes "5.0E-8".
    */
   protected static class RMax1Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected RMax1Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblMax2 && dvalue > 0.)
         {
            owner.RMin2.setText(Double.toString(dvalue));
            owner.RMax1.setValue(dvalue);
            owner.dblMax1 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Accepts an edge strictly between edges 1 and 3; with the defaults 1E-8 and 1E-6, entering
    * 5E-7 passes and RMin3 becomes "5.0E-7".
    */
   protected static class RMax2Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected RMax2Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblMax3 && dvalue > owner.dblMax1)
         {
            owner.RMin3.setText(Double.toString(dvalue));
            owner.RMax2.setValue(dvalue);
            owner.dblMax2 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Same rule between edges 2 and 4; with the defaults the range is 1E-7 to 1E-5, so 5E-6 passes
    * and RMin4 becomes "5.0E-6".
    */
   protected static class RMax3Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected RMax3Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblMax4 && dvalue > owner.dblMax2)
         {
            owner.RMin4.setText(Double.toString(dvalue));
            owner.RMax3.setValue(dvalue);
            owner.dblMax3 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Same rule between edges 3 and 5; with the defaults 5E-5 passes and RMin5 becomes "5.0E-5".
    */
   protected static class RMax4Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected RMax4Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblMax5 && dvalue > owner.dblMax3)
         {
            owner.RMin5.setText(Double.toString(dvalue));
            owner.RMax4.setValue(dvalue);
            owner.dblMax4 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Same rule between edges 4 and 6; with the defaults 5E-4 passes and RMin6 becomes "5.0E-4".
    */
   protected static class RMax5Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected RMax5Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         if (dvalue < owner.dblMax6 && dvalue > owner.dblMax4)
         {
            owner.RMin6.setText(Double.toString(dvalue));
            owner.RMax5.setValue(dvalue);
            owner.dblMax5 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * The upper bound is the fixed ceiling dblMax7. With edge 5 at its default of 1E-4, entering
    * 0.01 passes and RMin7 becomes "0.01".
    */
   protected static class RMax6Verifier extends InputVerifier
   {
      final PopulationPanel owner;

      protected RMax6Verifier (PopulationPanel panel)
      {
         this.owner = panel;
      }
      public boolean verify(JComponent input)
      {
         JTextField tf = (JTextField) input;
         double dvalue= parseEdge(tf.getText());
         // A value of 99999 or more fails.
         if (dvalue < owner.dblMax7 && dvalue > owner.dblMax5)
         {
            owner.RMin7.setText(Double.toString(dvalue));
            owner.RMax6.setValue(dvalue);
            owner.dblMax6 = dvalue;
            return true;
         }
         else
            return false;
      }
   }

   /**
    * Picks one percentile label from the mirrored checks in a fixed priority: max, median as "50",
    * 90, 99, then 95. If none is set the result is "mean", so when more than one check is set, the
    * first in this order wins.
    */
   private void validatePerPanelParams()
   {
      if(ageRs.getMaxPerChk())
      {
         strAgePer = "max";
      }
      else if(ageRs.getMedianPerChk())
      {
         strAgePer = "50";
      }
      else if(ageRs.getPer90Chk())
      {
         strAgePer = "90";
      }
      else if(ageRs.getPer99Chk())
      {
         strAgePer = "99";
      }
      else if (ageRs.getPer95Chk())
      {
         strAgePer = "95";
      }
      else
      {
         strAgePer = "mean";
      }
   }

   /**
    * Records each of the seven residency checks as text, then fails only if all seven are clear.
    * For example, with only 90 selected, strResChk90 is "true", the other six are "false", and the
    * result is true.
    */
   private boolean validateResPerParams()
   {
      boolean isResValidated = true;
      strResChkMean = Boolean.toString(ageRs.getResChkMean());
      strResChkMedian = Boolean.toString(ageRs.getResChkMedian());
      strResChk75 = Boolean.toString(ageRs.getResChk75());
      strResChk90 = Boolean.toString(ageRs.getResChk90());
      strResChk95 = Boolean.toString(ageRs.getResChk95());
      strResChk99 = Boolean.toString(ageRs.getResChk99());
      strResChkMax = Boolean.toString(ageRs.getResChkMax());
      // One selected check is enough to pass.
      if (!ageRs.getResChk75() && !ageRs.getResChk90() &&
          !ageRs.getResChk95() && !ageRs.getResChk99() &&
          !ageRs.getResChkMax() && !ageRs.getResChkMean() &&
          !ageRs.getResChkMedian())
         isResValidated = false;
      return isResValidated;
   }

   /**
    * Runs every check without stopping at the first failure, and appends one message per failed
    * group to the parent's validation message box. It also converts the current choices into the
    * strings that createHashMap stores, so it must run before createHashMap.
    */
   public boolean isValidated()
   {
      isPopulationValidated = true;
      // Any state other than the minimum check maps to median.
      if (ageRs.getStartAgeMinChk())
        strStartingAge = "min";
      else
        strStartingAge = "median";
      validatePerPanelParams();
      if(hbfChk.isSelected())
      {
         // Because each pair is tested in both directions, this passes only when HQMax1 >= 0 and
         // HQMax1 < HQMax2 < ... < HQMax6. For example, 0.001, 0.01, 0.01 fails on the equal pair.
         if (HQMax1.getValue() < 0 ||
             HQMax1.getValue() >= HQMax2.getValue() ||
             HQMax2.getValue() <= HQMax1.getValue() ||
             HQMax2.getValue() >= HQMax3.getValue() ||
             HQMax3.getValue() <= HQMax2.getValue() ||
             HQMax3.getValue() >= HQMax4.getValue() ||
             HQMax4.getValue() <= HQMax3.getValue() ||
             HQMax4.getValue() >= HQMax5.getValue() ||
             HQMax5.getValue() <= HQMax4.getValue() ||
             HQMax5.getValue() >= HQMax6.getValue() ||
             HQMax6.getValue() <= HQMax5.getValue())
         {
            isPopulationValidated = false;
            myParent.myControlFilePanel.ValidationMessageBox.append(
               "Hazard Bin values are not in ascending order.\n");
         }
         strNCBin1 = String.valueOf(HQMax1.getValue());
         strNCBin2 = String.valueOf(HQMax2.getValue());
         strNCBin3 = String.valueOf(HQMax3.getValue());
         strNCBin4 = String.valueOf(HQMax4.getValue());
         strNCBin5 = String.valueOf(HQMax5.getValue());
         strNCBin6 = String.valueOf(HQMax6.getValue());
         strNCBin7 = "99999";
      }
      // These assignments run whether or not hbfChk is selected, so after this call the seven
      // hazard strings always hold the field values, with "99999" as the open top edge.
      strNCBin1 = String.valueOf(HQMax1.getValue());
      strNCBin2 = String.valueOf(HQMax2.getValue());
      strNCBin3 = String.valueOf(HQMax3.getValue());
      strNCBin4 = String.valueOf(HQMax4.getValue());
      strNCBin5 = String.valueOf(HQMax5.getValue());
      strNCBin6 = String.valueOf(HQMax6.getValue());
      strNCBin7 = "99999";
      if (rbfChk.isSelected())
      {
         // The same two-way pairwise test as for hazard, applied to the six risk edges.
         if (RMax1.getValue() < 0  ||
             RMax1.getValue() >= RMax2.getValue() ||
             RMax2.getValue() <= RMax1.getValue() ||
             RMax2.getValue() >= RMax3.getValue() ||
             RMax3.getValue() <= RMax2.getValue() ||
             RMax3.getValue() >= RMax4.getValue() ||
             RMax4.getValue() <= RMax3.getValue() ||
             RMax4.getValue() >= RMax5.getValue() ||
             RMax5.getValue() <= RMax4.getValue() ||
             RMax5.getValue() >= RMax6.getValue() ||
             RMax6.getValue() <= RMax5.getValue())
         {
            isPopulationValidated = false;
            myParent.myControlFilePanel.ValidationMessageBox.append(
               "Risk values are not in ascending order.\n");
         }
         strCBin1 = String.valueOf(RMax1.getValue());
         strCBin2 = String.valueOf(RMax2.getValue());
         strCBin3 = String.valueOf(RMax3.getValue());
         strCBin4 = String.valueOf(RMax4.getValue());
         strCBin5 = String.valueOf(RMax5.getValue());
         strCBin6 = String.valueOf(RMax6.getValue());
         strCBin7 = "99999";
      }
      // Also unconditional, so the risk strings always reflect the fields after this call.
      strCBin1 = String.valueOf(RMax1.getValue());
      strCBin2 = String.valueOf(RMax2.getValue());
      strCBin3 = String.valueOf(RMax3.getValue());
      strCBin4 = String.valueOf(RMax4.getValue());
      strCBin5 = String.valueOf(RMax5.getValue());
      strCBin6 = String.valueOf(RMax6.getValue());
      strCBin7 = "99999";
      // Blank means null, empty or only whitespace; the text is not checked for being a number.
      if(sciChk.isSelected() && (nyrs.getText() == null ||
                                 nyrs.getText().trim().length() == 0))
      {
          isPopulationValidated = false;
         myParent.myControlFilePanel.ValidationMessageBox.
            append("Number of Years of Exposure for Statistical " +
                   "Cancer Incidence not entered");
      }
      // While sciChk is clear, strNyrs keeps its previous value, which is "1" at first.
      if(sciChk.isSelected())
         strNyrs = nyrs.getText();
      // The residency check applies only when the database panel reports the apex model, compared
      // without regard to case; for other models the residency strings are not refreshed.
      if(myParent.myDatabasePanel.getMicroModel().equalsIgnoreCase("apex"))
         if(!validateResPerParams())
            isPopulationValidated = false;
      return isPopulationValidated;
   }

   /**
    * AWT gives getX and getY relative to the label's parent, the title row, not to this panel. All
    * four values are zero until the panel has been laid out.
    */
   public Rectangle getTopRect()
   {
      Rectangle topRect = new Rectangle(titleLbl.getX(), titleLbl.getY(),
                                        titleLbl.getWidth(),
                                        titleLbl.getHeight());
      return topRect;
   }

   /**
    * Walks the container tree depth-first and enables every descendant, not only the direct
    * children. Every Swing component is a Container, so labels and text fields are visited too;
    * the container passed in keeps its own state.
    */
   public void enablePanel(Container c)
   {
      Component[] components = c.getComponents();
      for (int i=0; i<components.length; i++)
      {
         components[i].setEnabled(true);
         if (components[i] instanceof Container)
         {
            enablePanel((Container)components[i]);
         }
      }
   }

   /**
    * Mirror of enablePanel: disables every descendant, depth-first, and leaves the container
    * passed in unchanged.
    */
   public void disablePanel(Container c)
   {
      Component[] components = c.getComponents();
      for (int i=0; i<components.length; i++)
      {
         components[i].setEnabled(false);
         if (components[i] instanceof Container)
         {
            disablePanel((Container)components[i]);
         }
      }
   }

   /**
    * Writes 43 entries under fixed keys that loadFromHashMap reads back: seven Min/Max pairs for
    * hazard and seven for risk, five option flags as Boolean, the years text, and the age and
    * residency strings. Minimum values come straight from the labels, while maximum values come
    * from the strings set by isValidated; without an earlier isValidated call they are still the
    * text "null". Existing keys are overwritten.
    */
   public void createHashMap(HashMap myHashMap)
   {
      myHashMap.put(new String("HQMin1"),
                    new String(hazMin1.getText()));
      myHashMap.put(new String("HQMax1"), strNCBin1);
      myHashMap.put(new String("HQMin2"),
                    new String(hazMin2.getText()));
      myHashMap.put(new String("HQMax2"), strNCBin2);
      myHashMap.put(new String("HQMin3"),
                    new String(hazMin3.getText()));
      myHashMap.put(new String("HQMax3"), strNCBin3);
      myHashMap.put(new String("HQMin4"),
                    new String(hazMin4.getText()));
      myHashMap.put(new String("HQMax4"), strNCBin4);
      myHashMap.put(new String("HQMin5"),
                    new String(hazMin5.getText()));
      myHashMap.put(new String("HQMax5"), strNCBin5);
      myHashMap.put(new String("HQMin6"),
                    new String(hazMin6.getText()));
      myHashMap.put(new String("HQMax6"), strNCBin6);
      myHashMap.put(new String("HQMin7"),
                    new String(hazMin7.getText()));
      myHashMap.put(new String("HQMax7"), strNCBin7);
      myHashMap.put(new String("RMin1"),
                    new String(RMin1.getText()));
      myHashMap.put(new String("RMax1"), strCBin1);
      myHashMap.put(new String("RMin2"),
                    new String(RMin2.getText()));
      myHashMap.put(new String("RMax2"), strCBin2);
      myHashMap.put(new String("RMin3"),
                    new String(RMin3.getText()));
      myHashMap.put(new String("RMax3"), strCBin3);
      myHashMap.put(new String("RMin4"),
                    new String(RMin4.getText()));
      myHashMap.put(new String("RMax4"), strCBin4);
      myHashMap.put(new String("RMin5"),
                    new String(RMin5.getText()));
      myHashMap.put(new String("RMax5"), strCBin5);
      myHashMap.put(new String("RMin6"),
                    new String(RMin6.getText()));
      myHashMap.put(new String("RMax6"), strCBin6);
      myHashMap.put(new String("RMin7"),
                    new String(RMin7.getText()));
      myHashMap.put(new String("RMax7"), strCBin7);
      myHashMap.put(new String("PRD"),
                    new Boolean(prdChk.isSelected()));
      myHashMap.put(new String("RBF"),
                    new Boolean(rbfChk.isSelected()));
      myHashMap.put(new String("HBF"),
                    new Boolean(hbfChk.isSelected()));
      myHashMap.put(new String("PHD"),
                    new Boolean(phdChk.isSelected()));
      myHashMap.put(new String("SCI"),
                    new Boolean(sciChk.isSelected()));
      myHashMap.put(new String("nyrs"), new String (strNyrs));
      // These may be null references if isValidated has not run or, for the residency strings, if
      // the model was not apex; HashMap accepts null values.
      myHashMap.put(new String("strStartingAgePop"), strStartingAge);
      myHashMap.put(new String("strPopResChkMean"), strResChkMean);
      myHashMap.put(new String("strPopResChkMedian"), strResChkMedian);
      myHashMap.put(new String("strPopResChk75"), strResChk75);
      myHashMap.put(new String("strPopResChk90"), strResChk90);
      myHashMap.put(new String("strPopResChk95"), strResChk95);
      myHashMap.put(new String("strPopResChk99"), strResChk99);
      myHashMap.put(new String("strPopResChkMax"), strResChkMax);
      myHashMap.put(new String("strAgePerPop"), strAgePer);
   }

   /**
    * Refreshes the individual panel first so that its getters return current choices. It then
    * copies that panel's five age-group bounds, seven residency checks, starting age and age
    * percentile into the disabled age and residency panel.
    */
   public void readAllValues()
   {
      myParent.myIndividualPanel.readAllValues();
      ageRs.setMin1(myParent.myIndividualPanel.getMin1());
      ageRs.setMin2(myParent.myIndividualPanel.getMin2());
      ageRs.setMin3(myParent.myIndividualPanel.getMin3());
      ageRs.setMin4(myParent.myIndividualPanel.getMin4());
      ageRs.setMin5(myParent.myIndividualPanel.getMin5());
      ageRs.setMax1(myParent.myIndividualPanel.getMax1());
      ageRs.setMax2(myParent.myIndividualPanel.getMax2());
      ageRs.setMax3(myParent.myIndividualPanel.getMax3());
      ageRs.setMax4(myParent.myIndividualPanel.getMax4());
      ageRs.setMax5(myParent.myIndividualPanel.getMax5());
      ageRs.setResChk75(myParent.myIndividualPanel.getResChk75());
      ageRs.setResChk99(myParent.myIndividualPanel.getResChk99());
      ageRs.setResChk90(myParent.myIndividualPanel.getResChk90());
      ageRs.setResChk95(myParent.myIndividualPanel.getResChk95());
      ageRs.setResChkMedian( myParent.myIndividualPanel.
                             getResChkMedian() );
      ageRs.setResChkMean(myParent.myIndividualPanel.getResChkMean());
      ageRs.setResChkMax(myParent.myIndividualPanel.getResChkMax());
      // Any starting-age text other than "min" selects median.
      if (myParent.myIndividualPanel.getStartAgeChk()
             .equalsIgnoreCase("min"))
         ageRs.setStartingAgeMin(true);
      else
         ageRs.setStartingAgeMedian(true);
      // Each matching text sets one check and no branch clears a check, so text that matches none
      // of the six leaves the percentile checks as they were.
      if (myParent.myIndividualPanel.getAgePerChk()
             .equalsIgnoreCase("max"))
         ageRs.setMaxPerChk(true);
      if (myParent.myIndividualPanel.getAgePerChk()
             .equalsIgnoreCase("mean"))
         ageRs.setMeanPerChk(true);
      if (myParent.myIndividualPanel.getAgePerChk().
             equalsIgnoreCase( "90th" ) )
         ageRs.setPer90Chk(true);
      if (myParent.myIndividualPanel.getAgePerChk()
             .equalsIgnoreCase("95th"))
         ageRs.setPer95Chk(true);
      if (myParent.myIndividualPanel.getAgePerChk()
             .equalsIgnoreCase("99th"))
         ageRs.setPer99Chk(true);
      if (myParent.myIndividualPanel.getAgePerChk()
             .equalsIgnoreCase("median"))
         ageRs.setMedianPerChk(true);
   }

   /**
    * The map must hold the bin strings createHashMap stores under each Min and Max key, and a
    * Boolean under each option flag. A missing key or any other type throws.
    */
   public void loadFromHashMap()
   {
      hazMin1.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin1")));
      HQMax1.setText(myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax1")).toString());
      // The shadow edge is parsed again from the loaded text so the verifiers compare against the
      // loaded edges. A stored non-numeric value such as "null" gives NaN, and every verifier that
      // compares against that edge then rejects all input.
      dblHazMax1 = parseEdge(HQMax1.getText());
      hazMin2.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin2")));
      HQMax2.setText(myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax2")).toString());
      dblHazMax2 = parseEdge(HQMax2.getText());
      hazMin3.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin3")));
      HQMax3.setText(myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax3")).toString());
      dblHazMax3 = parseEdge(HQMax3.getText());
      hazMin4.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin4")));
      HQMax4.setText(myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax4")).toString());
      dblHazMax4 = parseEdge(HQMax4.getText());
      hazMin5.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin5")));
      HQMax5.setText(myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax5")).toString());
      dblHazMax5 = parseEdge(HQMax5.getText());
      hazMin6.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin6")));
      HQMax6.setText(myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax6")).toString());
      dblHazMax6 = parseEdge(HQMax6.getText());
      hazMin7.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMin7")));
      // The open top field receives whatever was stored under HQMax7, which createHashMap fills
      // from strNCBin7.
      hazMax7.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("HQMax7")));
      RMin1.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin1")));
      RMax1.setText(myParent.myInhMetricsObject.
                        myHashMap.get(new String("RMax1")).toString());
      dblMax1 = parseEdge(RMax1.getText());
      RMin2.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin2")));
      RMax2.setText(myParent.myInhMetricsObject.
                        myHashMap.get(new String("RMax2")).toString());
      dblMax2 = parseEdge(RMax2.getText());
      RMin3.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin3")));
      RMax3.setText(myParent.myInhMetricsObject.
                        myHashMap.get(new String("RMax3")).toString());
      dblMax3 = parseEdge(RMax3.getText());
      RMin4.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin4")));
      RMax4.setText(myParent.myInhMetricsObject.
                        myHashMap.get(new String("RMax4")).toString());
      dblMax4 = parseEdge(RMax4.getText());
      RMin5.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin5")));
      RMax5.setText(myParent.myInhMetricsObject.
                        myHashMap.get(new String("RMax5")).toString());
      dblMax5 = parseEdge(RMax5.getText());
      RMin6.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin6")));
      RMax6.setText(myParent.myInhMetricsObject.
                        myHashMap.get(new String("RMax6")).toString());
      dblMax6 = parseEdge(RMax6.getText());
      RMin7.setText((String) myParent.myInhMetricsObject.
                       myHashMap.get(new String("RMin7")));
      riskMax7.setText((String) myParent.myInhMetricsObject.
                          myHashMap.get(new String("RMax7")));
      // setSelected does not fire action events, so the listener that would enable or disable the
      // grid never runs; each grid's state is therefore set right after its checkbox.
      rbfChk.setSelected(((Boolean) myParent.myInhMetricsObject.
                             myHashMap.get(new String("RBF"))).booleanValue());
      if (rbfChk.isSelected())
         enablePanel(riskPanel);
      else
         disablePanel(riskPanel);
      prdChk.setSelected(((Boolean) myParent.myInhMetricsObject.
                             myHashMap.get(new String("PRD"))).booleanValue());
      sciChk.setSelected(((Boolean) myParent.myInhMetricsObject.
                             myHashMap.get(new String("SCI"))).booleanValue());
      // Enables only the years field and its label rather than the whole row. The years text is
      // loaded only when sciChk is set; otherwise the field keeps its current text.
      if (sciChk.isSelected())
      {
         nyrs.setEnabled(true);
         nyrs.setText((String) myParent.myInhMetricsObject.
                         myHashMap.get(new String("nyrs")));
         nyrsLbl.setEnabled(true);
      }
      else
      {
         nyrs.setEnabled(false);
         nyrsLbl.setEnabled(false);
      }
      hbfChk.setSelected(((Boolean) myParent.myInhMetricsObject.
                             myHashMap.get(new String("HBF"))).booleanValue());
      if (hbfChk.isSelected())
         enablePanel(hazardPanel);
      else
         disablePanel(hazardPanel);
      // phdChk and prdChk control no other widgets, so restoring their selection is all that is
      // needed.
      phdChk.setSelected(((Boolean) myParent.myInhMetricsObject.
                             myHashMap.get(new String("PHD"))).booleanValue());
   }
 }
