package gov.zenleza.mims.cse.parameter.distribution;

import gov.zenleza.mims.cse.parameter.DoubleEditor;
import gov.zenleza.mims.cse.parameter.LibraryMemberParameterValue;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Distribution described by a named set of double parameters,
 * editable in a one column (multiple rows) table.
 */
public abstract class Distribution extends LibraryMemberParameterValue{
  
  static final long serialVersionUID = 1L;


  public Distribution(String s) {
    super(s);
  }
  
  /**
   *  Get the name of the parameters in the form
   *  of an array of String
   */
  public abstract String[] getParameterNames();
  
  /**
   *  Set the distribution parameters from the given
   *  double array
   *  @param parameters The parameters
   */
  public abstract void setParameters(double[] parameters);

  /**
   *  Get the parameters in the form of an array.
   *  @return double[] The parameters
   */
  public abstract double[] getParameters();

  /**
   *  Get the next random number (based on a random number
   *  generator).
   *  @return The next random number
   */
  public abstract double getNext();
  
  /**
   * Walks up the specifier parents to the nearest Scenario and uses that scenario's generator.
   * Without a reference or Scenario ancestor, it falls back to one Random shared by all
   * distributions.
   */
  protected Random getRandomNumberGenerator(){
    ParameterSpecifier ps;
    
    // find the scenario
    if (   this.parameterReference != null
        && (ps=this.parameterReference.getParameterSpecifier())!= null
        && ps instanceof HierarchicalParameterSpecifier
       ){
         HierarchicalParameterSpecifier hps = (HierarchicalParameterSpecifier) ps;
         while (hps != null && !(hps instanceof Scenario)){
           hps = hps.getParent();
         }
         if (hps != null && hps instanceof Scenario){
           return ((Scenario)hps).getRandomNumberGenerator();
         }
    }
    return Distribution.randomNumberGenerator;
  }
  
  private static Random randomNumberGenerator = new Random();
  
  /**
   * Method to edit a library member
   * User can change any parameter on the object
   * @param ei Information on the editing context
   */
  public void editMember(EditingInfo ei){
    // Editing happens first. Saving follows only inside a project when canSave allows it, and any
    // save or release exception is ignored.
    edit();
    MimsDatabase db = MIMSProperties.getDatabase();
    if (ei.isInProject()  && EditingInfo.canSave(this)){
       try{
         db.saveObject(this);
         db.releaseObject(this);
       }
       catch( Exception e){
       // no need to handle
       }
     }
  }
  /**
   * Edit the parameter array.
   */
  public void edit(){
     // create a new dialog
      final MDialog dialog = new MDialog((Frame)null, "Distribution parameters for :"+getName(), true);
     Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
     // Dialog is a quarter of the screen wide and half as tall, centred. On 1920x1080 this gives
     // w=480, h=540, x=720, y=270.
     int w = (int) (d.getWidth()/4.0);
     int h = (int) (d.getHeight()/2.0);
     int x = (int) ((d.getWidth() - w)/2.0);
     int y = (int) ((d.getHeight() - h)/2.0);
     dialog.setBounds(x, y, w, h);
     dialog.setResizable(true);
     Container cp = dialog.getContentPane();
     cp.setLayout(new BorderLayout());
     // create a table
     String[] paramNames = getParameterNames();
     // getParameters() must be at least as long as getParameterNames(), or building the rows
     // throws ArrayIndexOutOfBoundsException.
     double[] paramValues = getParameters();
     
     ArrayList data = new ArrayList(paramNames.length);
     for (int i=0; i<paramNames.length; i++){
       data.add(new LabeledPair(paramNames[i], new Double(paramValues[i])));
     }
     
     final String[] ttl = {"Parameters", "Values"};
     final Class[] cls =  {stringClass==null? (stringClass=classForName("java.lang.String")): stringClass, 
     		doubleClass==null? (doubleClass=classForName("java.lang.Double")): doubleClass};    
          
    final JTable tbl = new JTable( new AbstractTableModel(){
          public int getColumnCount(){
            return 2;
          }
          
          public int getRowCount(){
            return data.size();
          }
          
          public Object getValueAt(int row, int col){
            LabeledPair lp = (LabeledPair) data.get(row);
            return col == 0? lp.getLabel(): lp.getValue();
          }
          
          public String getColumnName(int col){
           return ttl[col]; 
          }
          
         public Class getColumnClass(int col){
          return cls[col];
        }
      
        public boolean isCellEditable(int row, int col){
           // Only the value column is editable, and the parameter names stay fixed.
           return col > 0;
        }
         
        public void setValueAt(Object value, int row, int col){
           LabeledPair lp = (LabeledPair) data.get(row);
           if(col == 0) lp.setLabel((String) value);
           else lp.setValue(value);
           
           fireTableCellUpdated(row, col);  
        }
    });
       
      tbl.setBackground(MIMSProperties.getNonHighLightColor());
      tbl.setSelectionBackground(MIMSProperties.getHighLightColor());
      tbl.setSelectionForeground(Color.black);
      tbl.setGridColor(Color.black);
      tbl.setRowSelectionAllowed(true);
      tbl.setDefaultEditor(doubleClass==null? (doubleClass=classForName("java.lang.Double")): doubleClass, new DoubleEditor());
      // put the table in a scroll pane
      JScrollPane jp = new JScrollPane(tbl);
      cp.add(jp, "Center");
      // stop editing and close the dialog when the window is closed
      dialog.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
      // Closing the window commits a pending cell edit but never calls setParameters, so the
      // values are discarded and the dialog is disposed.
      if(tbl.isEditing())
        tbl.getCellEditor().stopCellEditing();
      dialog.setVisible(false);
      dialog.dispose();
      }
     });
     
     JButton okButton = new JButton("OK");
     okButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          // stop editing of cell if necessary
          if(tbl.isEditing())
            tbl.getCellEditor().stopCellEditing();
     
          // get the values      
          double dblData[] = new double[data.size()];
          for(int i=0;i <dblData.length;i++){
            LabeledPair lp =(LabeledPair) data.get(i);
            // Each stored value is cast to Double. The array has one entry per parameter name.
            dblData[i] = ((Double)lp.getValue()).doubleValue();
          } 

          setParameters(dblData);
          dialog.setVisible(false);
        }
      });
     JButton cancelButton = new JButton("Cancel");
     cancelButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent ae){
        // Cancel only hides the dialog without disposing it, and leaves the parameters untouched.
        dialog.setVisible(false);
       }
      });
     JPanel panel = new JPanel(new FlowLayout());
     panel.add(okButton);
     panel.add(cancelButton);
     cp.add(panel,"South");
     
     // With no parameters, editCellAt returns false and no edit starts.
     tbl.editCellAt(0,1);
     if(tbl.isEditing())
      tbl.getCellEditor().stopCellEditing();
      
      dialog.setVisible(true);
  }   
  
  static Class classForName(String name){
    try{
      return Class.forName(name);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class stringClass;
  static Class doubleClass;
}
