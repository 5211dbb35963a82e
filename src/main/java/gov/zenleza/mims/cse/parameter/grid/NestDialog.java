/*
 * Modal dialog that places a nested grid inside a parent regular grid chosen from a list. The user
 * gives an offset in parent cells, the nest's cell counts and the ratio between parent and nest
 * spacing. On OK these are parsed, checked and turned into a lower-left point and cell sizes
 * handed to the nest grid's calcUpperRight. Inputs from a successful OK are kept in static fields
 * and prefill the next dialog until clear() resets them. Each rejected input is reported through a
 * user notice and leaves the dialog open.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;


public class NestDialog extends JDialog
{
    
    protected ArrayList gridList;
    protected JComboBox box;
    protected JTextField offXField;
    protected JTextField offYField;
    protected JTextField noXField;
    protected JTextField noYField;
    protected JTextField ratioXField;
    protected JTextField ratioYField;
    
    /**
     * Shared by all instances: these hold the last accepted inputs as text and seed the fields and
     * parent choice of the next dialog.
     */
    protected static String parentGridName="None Selected";
    protected static String offXVal="0";
    protected static String offYVal="0";
    protected static String noXVal="1";
    protected static String noYVal="1";
    protected static String ratioXVal="1";
    protected static String ratioYVal="1";
 
    /**
     * Lower-left corner of the nested grid, computed on OK from the parent's lower-left corner and
     * the offsets.
     */
    protected Point setPoint=new Point();
    protected Grid parentGrid;
    protected Grid lastGrid; 
    protected Grid nestGrid;

    public NestDialog(ArrayList list, Grid grid)
    {
        
        gridList=list;
        
        nestGrid=grid;
        
        setModal(true);
        setTitle("Set Nested Grid Info");
        initialize();      
    }
    
    protected void initialize()
    {
        JPanel mainPanel= new JPanel(new BorderLayout());
        
        JPanel northPanel = new JPanel();
        
        // The placeholder is appended after the grids because the OK handler uses the selected
        // combo index directly as the gridList index.
        box= new JComboBox
        (GridChooserPanel.createDisplayList(gridList));
        box.addItem("None Selected");
        // Reselects the previously accepted parent by its name, or the placeholder on first use.
        box.setSelectedItem(parentGridName);
       
        northPanel.add(new JLabel("Parent Grid"));
        northPanel.add(box);
        
        mainPanel.add(northPanel, BorderLayout.NORTH);
        
        // Four rows of three cells: a header row, then one labelled row each for offsets, cell
        // counts and delta ratios.
        JPanel centerPanel = new JPanel(new GridLayout(4,3));
        centerPanel.add(new JLabel("   "));
        
        centerPanel.add(new JLabel(" X "));
        centerPanel.add(new JLabel(" Y "));
        
        centerPanel.add(new JLabel(" Offsets "));
        offXField=makeFocusField(offXVal,5);
        offYField=makeFocusField(offYVal,5);
        centerPanel.add(offXField);
        centerPanel.add(offYField);
       
        centerPanel.add(new JLabel(" No. Cells "));
        noXField=makeFocusField(noXVal,5);
        noYField=makeFocusField(noYVal,5);
        centerPanel.add(noXField);
        centerPanel.add(noYField);
        
        centerPanel.add(new JLabel(" Delta Ratios "));
        ratioXField=makeFocusField(ratioXVal,5);
        ratioYField=makeFocusField(ratioYVal,5);
        centerPanel.add(ratioXField);
        centerPanel.add(ratioYField);
         
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        
        JButton okButton = new JButton("OK");
        okButton.setDefaultCapable(true);
        
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if(box.getSelectedItem().equals("None Selected"))
                {
                    DefaultUserInteractor.get().notify("No parent grid selected", 
                        "You need to select a parent grid for nesting",
                        UserInteractor.WARNING); 
                }
                
                else
                {
                    parentGrid=(Grid)gridList.get(box.getSelectedIndex());
                    try
                    {
                        // Any field that is not an integer raises NumberFormatException, caught
                        // below with a single notice.
                        int offX=Integer.parseInt(offXField.getText());
                        int offY=Integer.parseInt(offYField.getText());
                        int xARatio=Integer.parseInt(noXField.getText());
                        int yARatio=Integer.parseInt(noYField.getText());
                        int xDRatio=Integer.parseInt(ratioXField.getText());
                        int yDRatio=Integer.parseInt(ratioYField.getText());
                        
              if(parentGrid!=null)
                { 
                            // The corner is the parent's lower-left plus whole parent cells:
                            // lower-left x 1000, parent deltaX 100 and offX 3 give x = 1300. A
                            // parent that is not a RegularGrid fails the cast and lands in the
                            // general handler.
                            setPoint.setX(parentGrid.getBbox(true).getLowerLeft().getX()+
                                    ((RegularGrid)parentGrid).getDeltaX()*offX);
                            setPoint.setY(parentGrid.getBbox(true).getLowerLeft().getY()+
                                    ((RegularGrid)parentGrid).getDeltaY()*offY);
                        setPoint.setUnits(nestGrid.getMapProjection().getProjectionUnits());
                        // The nest must fit in the parent cells left after the offset, measured by
                        // integer division. With parent noX 10 and offX 3, 7 cells remain; 12
                        // cells at ratio 2 cover 6 and fit, while 16 cells at ratio 2 need 8 and
                        // are rejected. A zero ratio throws ArithmeticException here and reaches
                        // the general handler.
                        if (offX<0 || offY<0 || (-offX+((RegularGrid)parentGrid).getNoX())
                                <xARatio/xDRatio||
                                (-offY+((RegularGrid)parentGrid).getNoY())
                                <yARatio/yDRatio)
                        {
                      DefaultUserInteractor.get().notify("Out of Bounds", 
                         "The nesting described is out of bounds",
                              UserInteractor.ERROR); 
                            }
                            else{
                                         // Cell counts must divide evenly by the ratios so the
                                         // nest edges line up with parent cell edges; 12 cells at
                                         // ratio 5 are rejected.
                                         if(xARatio%xDRatio!=0 || yARatio%yDRatio!=0)
                                         {
                    DefaultUserInteractor.get().notify("Lining Problem", 
                            "The number of cells need to be an integer multiple of delta ratios",
                       UserInteractor.ERROR);                            
                }
                else if(xARatio<0 ||xDRatio<0 ||yARatio<0 ||yDRatio<0)
                {
                    new GUIUserInteractor().notify("Negative Number Error", 
                            "The number of cells or the spacing cannot be negative",
                UserInteractor.ERROR);                            
                }
                else
                {
                    ((RegularGrid)nestGrid).calcUpperRight( setPoint,
                    ((RegularGrid)parentGrid).getDeltaX()/xDRatio,
                                            ((RegularGrid)parentGrid).getDeltaY()/yDRatio,
                         (new Double(xARatio)).intValue(), (new Double(yARatio)).intValue());
                   
           // By now calcUpperRight has set the nest grid from setPoint, the parent delta divided
           // by the ratio (100 / 2 = 50) and the cell counts; inputs are remembered only after
           // that succeeds.
           parentGridName=parentGrid.getName();
           offXVal=offXField.getText();
           offYVal=offYField.getText();
           noXVal=noXField.getText();
           noYVal=noYField.getText();
           ratioXVal=ratioXField.getText();
           ratioYVal=ratioYField.getText();
           
           // Closing the dialog ends the blocking setVisible call in fillData.
           NestDialog.this.dispose();
      
          }
                    }
                    }
                    }

                  catch(NumberFormatException e)
                    {
                    DefaultUserInteractor.get().notify("Number Format", 
                            "All inputs should be in integers",
                       UserInteractor.ERROR);  
                    }
                    catch(Exception e)
                    {
                   
                        // Catches any other failure, such as a failed cast or a zero ratio, and
                        // shows the exception.
                        DefaultUserInteractor.get().notifyOfException(
                            "Failure Nesting Grid",e,UserInteractor.ERROR);
                        
                    }
                    
                }
            }    
        }
        );
         
    buttonPanel.add(okButton);
    
    JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel closes without touching the nest grid or the remembered values.
                NestDialog.this.dispose();
                 
            }        
        }
        );
    buttonPanel.add(cancelButton);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
    getContentPane().add(mainPanel);
    pack();    
    }
/**
 * Returns the same grid object passed in, which a successful OK has updated in place.
 */
public Grid getGrid()
  {
     return nestGrid;
  }

/**
 * Because the dialog is modal, setVisible blocks until OK succeeds or the dialog is cancelled; the
 * grid passed as lastGrid is the one nested and is changed in place.
 */
public static void fillData(ArrayList gridList, Grid lastGrid)
  {
      
  NestDialog dialog = new NestDialog(gridList, lastGrid);
  dialog.setVisible(true);    
  }

/**
 * Restores the first-use defaults: no parent, zero offsets and ones for cell counts and ratios.
 */
public static void clear()
{
    parentGridName="None Selected";
    offXVal="0";
    offYVal="0";
    noXVal="1";
    noYVal="1";
    ratioXVal="1";
    ratioYVal="1";
}


/**
 * Selecting all text on focus lets a typed number replace the old value instead of being appended
 * to it.
 */
public JTextField makeFocusField(String def, int size)
{
    final JTextField tf1;
           tf1 = new JTextField(def, size);
           
           tf1.addFocusListener(new FocusListener()
           {
               public void focusGained(FocusEvent evt)
               {
                  tf1.selectAll();
               }
               public void focusLost(FocusEvent evt)
               {
               }
           }
           );
return tf1;
  }
  
}
