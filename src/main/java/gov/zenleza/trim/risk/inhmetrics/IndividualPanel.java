package gov.zenleza.trim.risk.inhmetrics;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Font;
import java.awt.Rectangle;
import java.sql.Connection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Panel for the individual-level metric settings. It wraps one AgeResidencyPanel and copies its
 * selections into the string fields below, which are written to the hash map, and into the typed
 * fields, which the getters return.
 */
public class IndividualPanel extends JPanel {
  ConnectionManager aConnectionManager;
  MainInhMetricsPane myParent;

  private JLabel titleLbl = new JLabel();
  private JLabel noteLbl = new JLabel();
  private JTextArea noteText = new JTextArea();
  private JTextArea noteText1 = new JTextArea();
  private JLabel ageGroupLabel;
  private VerticalFlowLayout vFL = new VerticalFlowLayout();
  private boolean isIndividualValidated;
  private JPanel notePanel = new JPanel(new VerticalFlowLayout());
  private AgeResidencyPanel ageRs;
  // The following are used as flags from outside the object to query its
  // settings
  String strMaxAge1;
  /**
   * Each strMaxAge holds a decimal string, and strMaxAge5 is always "69" once set. They stay null
   * until isValidated or initialize has run.
   */
  String strMaxAge2;
  String strMaxAge3;
  String strMaxAge4;
  String strMaxAge5;
  String strAgePer;
  String strStartingAge;
  String strStartingAgeMean;
  String strStartingAgeMedian;
  /**
   * Each strResChk holds "true" or "false". They stay null until validateResPerParams or the hapem
   * branch of isValidated has run.
   */
  String strResChkMean;
  String strResChkMedian;
  String strResChk75;
  String strResChk90;
  String strResChk95;
  String strResChk99;
  String strResChkMax;
  /**
   * These typed fields are filled only by readAllValues. The getters return default values until
   * it has been called.
   */
  int max1, max2, max3, max4, max5;
  String min1, min2, min3, min4, min5;
  String startingAgeS, agePerS;

  boolean resChkMean, resChkMedian, resChk75, resChk90, resChk95, resChk99,
      resChkMax;

  boolean isStrResChkMean, isStrResChkMedian, isStrResChk75, isStrResChk90,
      isStrResChk95, isStrResChk99, isStrResChkMax;

  // Constructor ===================
  public IndividualPanel() {
    // This constructor leaves myParent null. isAgeGridValidated, grayOutSelections, isValidated
    // and LoadFromHashMap all dereference it, so setParent must be called first.
    try {
      init();
    }
    catch(Exception ex) {
      // A failure in init is only printed, so the panel may be left partly built.
      ex.printStackTrace();
    }
  }

  public void setParent(MainInhMetricsPane aContainer) {
    myParent = aContainer;
  }

  public IndividualPanel(MainInhMetricsPane MP) {
    setParent(MP);
    try {
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Initialize GUI ===============
  void init() throws Exception{
    this.setLayout(vFL);
       this.setBorder(BorderFactory.createLoweredBevelBorder());
      vFL.setVgap(3);
      titleLbl.setFont(new java.awt.Font("Dialog", 1, 18));
      titleLbl.setHorizontalTextPosition(SwingConstants.CENTER);
      titleLbl.setHorizontalAlignment(SwingConstants.CENTER);
      titleLbl.setText("Individual-Level Risk and Hazard Metrics");
      noteLbl.setText("NOTES:");
      noteLbl.setHorizontalTextPosition(SwingConstants.LEFT);
      noteLbl.setHorizontalAlignment(SwingConstants.LEFT);
      // Giving the text areas the panel background makes the read-only notes look like labels.
      noteText.setBackground(getBackground());
      noteText.setFont(new java.awt.Font("Dialog", 0, 12));
      noteText.setEditable(false);
      noteText.setText(
          "2.   Residency period selections other than \"lifetime\" "
          + "produce results on a per age-group basis.");
      noteText.setLineWrap(true);
      noteText.setWrapStyleWord(true);
      noteText1.setBackground(getBackground());
      noteText1.setFont(new java.awt.Font("Dialog", 0, 12));
      noteText1.setEditable(false);
      noteText1.setText(
          "1.   For percentiles associated with greater than 7 year residency "
          + "periods, hazard quotients/ indices for the maximum 7-year "
          + "period are also produced.");
      noteText1.setLineWrap(true);
      noteText1.setWrapStyleWord(true);
      notePanel.add(noteLbl);
      // noteText1 is added before noteText so that note 1 appears above note 2.
      notePanel.add(noteText1);
      notePanel.add(noteText);
      add(titleLbl);
      ageRs = new AgeResidencyPanel();
      add(ageRs.getAgeResPanel(true));
      add(notePanel);
      add(Box.createVerticalGlue());
}



  /**
   * The grid must satisfy 0 <= max1 < max2 < max3 < max4 < 69. For example, 4, 11, 17, 24 passes,
   * while 4, 4, 17, 24 fails. A failure appends one message to the parent's validation box.
   */
  private boolean isAgeGridValidated() {
    boolean isValidated = true;

    // This is loaded before the check so the strMaxAge fields are filled even when validation
    // fails.
    loadAgeGridParams();

    if( (ageRs.getMax1() < 0 || ageRs.getMax1() >= ageRs.getMax2())
    ||  (ageRs.getMax2() <= ageRs.getMax1() || ageRs.getMax2() >= ageRs.getMax3()) ||
                           (ageRs.getMax3() <= ageRs.getMax2() || ageRs.getMax3() >= ageRs.getMax4()) ||
                           (ageRs.getMax4() <= ageRs.getMax3() || ageRs.getMax4() >=69) )
                       {
                           isValidated = false;
                           myParent.myControlFilePanel.ValidationMessageBox.
                               append("Ages are not in ascending order.\n");
                       }

    return isValidated;
  }

  public boolean readAgeBinsHapem(Connection aConnection, ConnectionManager aConnectionManager,
                        String dbName) {
             return ageRs.ReadAgeBinsHapem(aConnection, aConnectionManager,
                        dbName);
}
  public boolean readAgeBinsApex(Connection aConnection, ConnectionManager aConnMan, String DBname) {
        return ageRs.ReadAgeBinsApex(aConnection, aConnMan, DBname);
    }
  public void grayOutSelections(){
    // Requires myParent and its database panel. Only hapem disables the grids, and other models
    // leave them in their current state.
    String modelName = myParent.myDatabasePanel.getMicroModel();

   if(modelName.equalsIgnoreCase("hapem"))
    {
        ageRs.disableAgeGridPanel();
        ageRs.disableResPerPanel();
    }
  }
  /**
   * Load the displayed parameters for the age grid panel into internal values
   */
  private void loadAgeGridParams() {
    strMaxAge1 = String.valueOf(ageRs.getMax1());
    strMaxAge2 = String.valueOf(ageRs.getMax2());
    strMaxAge3 = String.valueOf(ageRs.getMax3());
    strMaxAge4 = String.valueOf(ageRs.getMax4());
    // The fifth bin's upper limit is fixed at 69 and is not read from the grid.
    strMaxAge5 = String.valueOf(69);
  }

  public Rectangle getTopRect(){
    Rectangle topRect = new Rectangle(titleLbl.getX(), titleLbl.getY(),
                                   titleLbl.getWidth(), titleLbl.getHeight());
    return topRect;
  }

  /**
   * Sets the internal percentile value from the selected percentile checkbox
   */
  private void validatePerPanelParams() {
    // The first checked box wins, in the order max, median, 90, 99, 95. If none is checked the
    // result is "mean". Median is stored as "50" here but as "median" in readAllValues, so
    // strAgePer and agePerS use different labels.
    if(ageRs.getMaxPerChk()) {
      strAgePer = "max";
    }
    else if(ageRs.getMedianPerChk()) {
      strAgePer = "50";
    }
    else if(ageRs.getPer90Chk()) {
      strAgePer = "90";
    }
    else if(ageRs.getPer99Chk()) {
      strAgePer = "99";
    }
    else if(ageRs.getPer95Chk()) {
      strAgePer = "95";
    }
    else {
      strAgePer = "mean";
    }
  }
  /**
   * Checks and validates residency period panel
   */
  private boolean validateResPerParams() {
   boolean isResValidated = true;
      // The strings are recorded before the check, so they are set even when no box is chosen.
      strResChkMean = Boolean.toString(ageRs.getResChkMean());
      strResChkMedian = Boolean.toString(ageRs.getResChkMedian());
      strResChk75 = Boolean.toString(ageRs.getResChk75());
      strResChk90 = Boolean.toString(ageRs.getResChk90());
      strResChk95 = Boolean.toString(ageRs.getResChk95());
      strResChk99 = Boolean.toString(ageRs.getResChk99());
      strResChkMax =  Boolean.toString(ageRs.getResChkMax());

      //If none of the check boxes are selected, display validation error message
    if(!ageRs.getResChk75() &&
       !ageRs.getResChk90() &&
       !ageRs.getResChk95() &&
       !ageRs.getResChk99() &&
       !ageRs.getResChkMax() &&
       !ageRs.getResChkMean() &&
       !ageRs.getResChkMedian()) {
      isResValidated = false;
      myParent.myControlFilePanel.ValidationMessageBox.
        append("Residency Period not chosen on Individual Metrics Panel \n");
    }

    return isResValidated;
  }
  /**
   * Checks the starting age checkboxes and sets internal starting age variable
   * accordingly
   */
  private void validateStartingAgeParams() {
    // Anything other than a checked min box, including no selection at all, gives "median".
    if(ageRs.getStartAgeMinChk()) {
      strStartingAge = "min";
    }else {
      strStartingAge = "median";
    }
  }

  public boolean isValidated() {
    // This local variable, not the field of the same name, carries the result.
    boolean isIndividualValidated = true;
        // Percentile and starting age are resolved for every model, before the model branch.
        validatePerPanelParams();
        validateStartingAgeParams();
        String modelName = myParent.myDatabasePanel.getMicroModel();

    //If using hapem, use the current age bins and the maximum residency period
    if(modelName.equalsIgnoreCase("hapem")){
       // For hapem the grid is not validated, residency is forced to max only, and the method
       // always returns true.
       strMaxAge1 = String.valueOf(ageRs.getMax1());
       strMaxAge2 = String.valueOf(ageRs.getMax2());
       strMaxAge3 = String.valueOf(ageRs.getMax3());
       strMaxAge4 = String.valueOf(ageRs.getMax4());
       strMaxAge5 = String.valueOf(69);

       strResChkMean = "false";
       strResChkMedian = "false";
       strResChk75 = "false";
       strResChk90 = "false";
       strResChk95 = "false";
       strResChk99 = "false";
       strResChkMax = "true";
    }
    else {
    //Check Age Grid Panel for valid entry
    if(!isAgeGridValidated()) {
      isIndividualValidated = false;
    }
    //check Residency period panel for invalid (all chkbx unchecked)
    if(!validateResPerParams()) {
      isIndividualValidated = false;
      }
    }

    return isIndividualValidated;
  }


  public void disableAgeBinGrid(){
    ageRs.disableAgeGridPanel();
  }

  public void readAllValues() {
    // This is a snapshot of the current grid. Later edits are not seen until it is called again.
    max1 = ageRs.getMax1();
    min1 = ageRs.getMin1();
    max2 = ageRs.getMax2();
    min2 = ageRs.getMin2();
    max3 = ageRs.getMax3();
    min3 = ageRs.getMin3();
    max4 = ageRs.getMax4();
    min4 = ageRs.getMin4();
    max5 = ageRs.getMax5();
    min5 = ageRs.getMin5();
    if(ageRs.getStartAgeMinChk()) {
      startingAgeS = "min";

    }
    else {
      startingAgeS = "median";
    }
    resChkMean = ageRs.getResChkMean();
    resChkMedian = ageRs.getResChkMedian();
    resChk75 = ageRs.getResChk75();
    resChk90 = ageRs.getResChk90();
    resChk95 = ageRs.getResChk95();
    resChk99 = ageRs.getResChk99();
    resChkMax = ageRs.getResChkMax();
    // It uses the same priority order as validatePerPanelParams, with the labels max, median,
    // 90th, 99th, 95th and mean.
    if(ageRs.getMaxPerChk()) {
      agePerS = "max";
    }
    else if(ageRs.getMedianPerChk()){
      agePerS = "median";
    }
    else if(ageRs.getPer90Chk()){
      agePerS = "90th";
    }
    else if(ageRs.getPer99Chk()){
      agePerS = "99th";
    }
    else if(ageRs.getPer95Chk()){
      agePerS = "95th";
    }
    else {
      agePerS = "mean";
    }
  }
  /**
   * Returns the integer value of max age limit column one.
   *
   * @return the inclusive upper age limit (years) for the first age bin.
   */
  public int getMax1() {
    return max1;
  }
  /**
   * Returns the integer value of max age limit column two.
   *
   * @return the inclusive upper age limit (years) for the second age bin.
   */
  public int getMax2() {
    return max2;
  }
  /**
   * Returns the integer value of max age limit column three.
   *
   * @return the inclusive upper age limit (years) for the third age bin.
   */
  public int getMax3() {
    return max3;
  }
  /**
   * Returns the integer value of max age limit column four.
   *
   * @return the inclusive upper age limit (years) for the fourth age bin.
   */
  public int getMax4() {
    return max4;
  }
  /**
   * Returns the integer value of max age limit column five.
   *
   * @return the inclusive upper age limit (years) for the fifth age bin.
   */
  public int getMax5() {
    return max5;
  }
  /**
   * What is the selected percentile.
   *
   * @return one of the following values: max,median,90th,95th,99th,mean
   */
  public String getAgePerChk() {
    return agePerS;
  }
  /**
   * Whether the 75th percentile residency period metric is wanted.
   * @return true if the metric is wanted
   */
  public boolean getResChk75() {
    return resChk75;
  }
  /**
   * Whether the 90th percentile residency period metric is wanted.
   * @return true if the metric is wanted
   */
  public boolean getResChk90() {
    return resChk90;
  }
  /**
   * Whether the 95th percentile residency period metric is wanted.
   * @return true if the metric is wanted
   */
  public boolean getResChk95() {
    return resChk95;
  }
  /**
   * Whether the 99th percentile residency period metric is wanted.
   * @return true if the metric is wanted
   */
  public boolean getResChk99() {
    return resChk99;
  }
  /**
   * Whether the maximum residency period metric is wanted.
   * @return true if the metric is wanted
   */

  public boolean getResChkMax() {
    return resChkMax;
  }
  /**
   * Whether the mean residency period metric is wanted.
   * @return true if the metric is wanted
   */
  public boolean getResChkMean() {
    return resChkMean;
  }
  /**
   * Whether the median residency period metric is wanted.
   * @return true if the metric is wanted
   */
  public boolean getResChkMedian() {
    return resChkMedian;
  }
  /**
   * What is the selected starting age.
   *
   * @return one of the following values: min,median
   */
  public String getStartAgeChk() {
    return startingAgeS;
  }
  /**
   * Returns the value of min age limit column one.
   *
   * @return the inclusive minimum age limit (years) for the first age bin.
   */
  public String getMin1() {
    return min1;
  }
  /**
   * Returns the value of min age limit column two.
   *
   * @return the inclusive minimum age limit (years) for the second age bin
   */
  public String getMin2() {
    return min2;
  }
  /**
   * Returns the value of min age limit column three.
   *
   * @return the inclusive minimum age limit (years) for the third age group.
   */
  public String getMin3() {
    return min3;
  }
  /**
   * Returns the value of min age limit column four.
   *
   * @return the inclusive minimum age limit (years) for the fourth age group.
   */
  public String getMin4() {
      return min4;
  }
  /**
   * Returns the value of min age limit column five.
   *
   * @return the inclusive minimum age limit (years) for the fifth age group.
   */
  public String getMin5() {
   return min5;
  }

    /**
     * Resets the age/residency panel and the stored selections.
     */

    public void initialize() {

      // Only the fields listed here are reset. The strResChk strings and the fields filled by
      // readAllValues keep their values.
      ageRs.initialize();
      strMaxAge1 = null;
      strMaxAge2 = null;
      strMaxAge3 = null;
      strMaxAge4 = null;
      strMaxAge5 = null;
      strAgePer = null;
      isStrResChkMax = false;
      isStrResChkMean = false;
      isStrResChkMedian = false;
      isStrResChk75 = false;
      isStrResChk90 =  false;
      isStrResChk95 = false;
      isStrResChk99 = false;

      strStartingAge = null;
      strStartingAgeMean = null;
      strStartingAgeMedian = null;


    }

    public void LoadFromHashMap() {

      // The strMaxAge and strResChk values are read back from the strings createHashMap stores,
      // the rest as Boolean. A missing key throws NullPointerException.
      int tmp1 =Integer.parseInt(myParent.myInhMetricsObject.myHashMap.get(new String("strMaxAge1")).toString());
      ageRs.setMax1(tmp1);
      // Each bin's minimum is the previous maximum plus one. For example, max1 = 4 gives min2 =
      // "5".
      ageRs.setMin2( "" +(tmp1 + 1) );

      int tmp2 =Integer.parseInt(myParent.myInhMetricsObject.myHashMap.get(new String("strMaxAge2")).toString());
      ageRs.setMax2(tmp2);
      ageRs.setMin3("" +(tmp2 + 1));

      int tmp3 =Integer.parseInt(myParent.myInhMetricsObject.myHashMap.get(new String("strMaxAge3")).toString());
      ageRs.setMax3(tmp3);
      ageRs.setMin4("" +(tmp3 + 1));

      int tmp4 =Integer.parseInt(myParent.myInhMetricsObject.myHashMap.get(new String("strMaxAge4")).toString());
      ageRs.setMax4(tmp4);
      ageRs.setMin5("" +(tmp4 + 1));

      // Unlike loadAgeGridParams, max5 here comes from the map rather than being fixed at 69.
      ageRs.setMax5(Integer.parseInt(myParent.myInhMetricsObject.myHashMap.get(new String("strMaxAge5")).toString()));
      ageRs.setMaxPerChk(((Boolean) myParent.myInhMetricsObject.myHashMap.get(new String(
          "strAgePerMax"))).booleanValue());
      ageRs.setMeanPerChk(((Boolean) myParent.myInhMetricsObject.myHashMap.get(new String(
          "strAgePerMean"))).booleanValue());
      ageRs.setMedianPerChk(((Boolean) myParent.myInhMetricsObject.
                             myHashMap.get(new String("strAgePerMedian"))).
                            booleanValue());
      ageRs.setPer90Chk(((Boolean) myParent.myInhMetricsObject.myHashMap.get(
          new String("strAgePer90"))).booleanValue());
      ageRs.setPer95Chk(((Boolean) myParent.myInhMetricsObject.myHashMap.get(
          new String("strAgePer95"))).booleanValue());
      ageRs.setPer99Chk(((Boolean) myParent.myInhMetricsObject.myHashMap.get(
          new String("strAgePer99"))).booleanValue());

      ageRs.setResChkMean(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.get(new String("strResChkMean")).toString())
                          .booleanValue());
      ageRs.setResChkMedian(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.
                             get(new String("strResChkMedian")).toString()).booleanValue());
      ageRs.setResChk75(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.get(new String("strResChk75")).toString())
                        .booleanValue());
      ageRs.setResChk90(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.get(new String("strResChk90")).toString())
                        .booleanValue());
      ageRs.setResChk95(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.get(new String("strResChk95")).toString())
                        .booleanValue());
      ageRs.setResChk99(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.get(new String("strResChk99")).toString())
                        .booleanValue());
      ageRs.setResChkMax(Boolean.valueOf(this.myParent.myInhMetricsObject.myHashMap.get(new String("strResChkMax")).toString())
                         .booleanValue());
      ageRs.setStartingAgeMin(((Boolean) this.myParent.myInhMetricsObject.myHashMap.get(new String("strStartingAgeMin")))
                              .booleanValue());
      ageRs.setStartingAgeMedian(((Boolean) this.myParent.myInhMetricsObject.myHashMap.
                                  get(new String("strStartingAgeMedian"))).
                                 booleanValue());




    }

    /**
     * The strMaxAge and strResChk values are written as the strings last set by isValidated, so
     * they are null if it has not run since initialize. The percentile and starting-age flags are
     * read live from the grid as Booleans. strAgePer and strStartingAge are written but not read
     * back by LoadFromHashMap.
     */
    public void  createHashMap(HashMap myHashMap){

      //Create a hashmap with the values

      myHashMap.put(new String("strMaxAge1"), this.strMaxAge1);
      myHashMap.put(new String("strMaxAge2"), this.strMaxAge2);
      myHashMap.put(new String("strMaxAge3"), this.strMaxAge3);
      myHashMap.put(new String("strMaxAge4"), this.strMaxAge4);
      myHashMap.put(new String("strMaxAge5"), this.strMaxAge5);
      myHashMap.put(new String("strAgePerMean"), new Boolean(ageRs.getMeanPerChk()));
      myHashMap.put(new String("strAgePerMedian"), new Boolean(ageRs.getMedianPerChk()));
      myHashMap.put(new String("strAgePer90"), new Boolean(ageRs.getPer90Chk()));
      myHashMap.put(new String("strAgePer95"), new Boolean(ageRs.getPer95Chk()));
      myHashMap.put(new String("strAgePer99"), new Boolean(ageRs.getPer99Chk()));
      myHashMap.put(new String("strAgePerMax"), new Boolean(ageRs.getMaxPerChk()));
      myHashMap.put(new String("strResChkMean"), this.strResChkMean);
      myHashMap.put(new String("strResChkMedian"), this.strResChkMedian);
      myHashMap.put(new String("strResChk75"), this.strResChk75);
      myHashMap.put(new String("strResChk90"), this.strResChk90);
      myHashMap.put(new String("strResChk95"), this.strResChk95);
      myHashMap.put(new String("strResChk99"), this.strResChk99);
      myHashMap.put(new String("strResChkMax"), this.strResChkMax);
      myHashMap.put(new String("strStartingAgeMin"), new Boolean(ageRs.getStartAgeMinChk()));
      myHashMap.put(new String("strStartingAgeMedian"), new Boolean(ageRs.getStartAgeMedianChk()));
      myHashMap.put(new String("strAgePer"), this.strAgePer);
      myHashMap.put(new String("strStartingAge"), this.strStartingAge);


    }

  }
