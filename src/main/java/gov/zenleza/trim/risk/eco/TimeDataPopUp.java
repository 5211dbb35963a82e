package gov.zenleza.trim.risk.eco;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * <p>Title: TimeDataPopUp</p>
 * <p>Description: Modal dialog that displays the time points data in a sortable table</p>
 */

public class TimeDataPopUp extends JPanel implements ActionListener{

  private TimeDataPanel myParent;
  private EcoRiskTabPane mytabbed;
  JDialog mainFrame;
  private JPanel aPanelWithScroll;

  private JButton closeB, clearB;
  private boolean debug = false;
//=================================================================================
  public TimeDataPopUp(TimeDataPanel parent) {   // constructor
    super();
    myParent = parent;
    mytabbed = myParent.getMyParent();

    JLabel mainLabel = new JLabel( "Time Points Information" );
    mainLabel.setFont( new Font( "SansSerif", Font.BOLD, 18 ) );
    JPanel mainLabelPanel = new JPanel();  // Horizontal panel with label on it
    mainLabelPanel.setLayout(new BoxLayout(mainLabelPanel, BoxLayout.X_AXIS));
    mainLabelPanel.add(mainLabel);

     //Initialize buttons horizontal Panel at the bottom
    JPanel buttonsPanel = new JPanel();
	 clearB = new JButton("Clear");
	 clearB.addActionListener( this);
	 closeB = new JButton("Close");
	 closeB.addActionListener( this);
		
    buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
    buttonsPanel.add(closeB);

    this.setPreferredSize(new Dimension(600, 350));
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(mainLabelPanel);

    aPanelWithScroll = new JPanel();
    aPanelWithScroll.setLayout(new BoxLayout(aPanelWithScroll, BoxLayout.Y_AXIS));

    // createTableModel replaces the parent's TimeTableModel, and the table is built from that
    // field, so the model must be created before the table is added.
    this.createTableModel();
    this.addTableToGUI(myParent.TimeTableModel);

    this.add(aPanelWithScroll);
    this.add(buttonsPanel);


    
    // The dialog is modal and shown last, so the constructor does not return until it is closed.
    // All content must be added and packed before setVisible.
    mainFrame = new JDialog(parent.getMyParent().getMyFrame(), "Time Points Data Saved", true);
    mainFrame.setLocation(50, 50);
    // Closing the window disposes the dialog the same way the Close button does.
    mainFrame.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent e ) {
        mainFrame.dispose();  // close the dialog
      }
    });
    mainFrame.getContentPane().add(this, BorderLayout.CENTER);
    mainFrame.pack();
    mainFrame.setVisible( true );
  }//end constructor


//=============================================================================
  private boolean createTableModel(){  // creates the Table model

     // The model takes the parent's time data, the time point panel's AllBMTypes and the parent's
     // row count.
     myParent.TimeTableModel = new EcoGUITableModel(myParent.getMyTimeData(), mytabbed.myTimePointPanel.AllBMTypes, myParent.getRowsInTable());

      if (myParent.TimeTableModel== null) return (false); // unsuccessful creation of the table model
      if( debug ){
          if( myParent.TimeTableModel== null ) {
              UtilityBox.writeStringToFile( "Pop up: The table model is NULL" ) ;
          } else {
              UtilityBox.writeStringToFile( "Pop up: Table model SET" ) ;
          }
      }

        return (true);
  }//end of createTableModel

//======================================================================================
  private boolean addTableToGUI(EcoGUITableModel aTableModel){

    // A null model is reported on standard error and answered with false instead of a thrown
    // exception.
    if(aTableModel == null){ //unsuccessful creation of table model
        System.err.println("Error at Instance of TimeDataPopUp"+", Method addTableToGUI");
        IllegalArgumentException exc = new IllegalArgumentException("Null input parameter type not allowed");
        exc.printStackTrace();
        return (false);
    }

    JTable aTable;

    // Clearing first keeps repeated calls from stacking several scroll panes in the panel.
    aPanelWithScroll.removeAll(); // clear the vertical panel to get all the scroll panes
    // The table is given the sorter instead of the model directly, and the sorter is then wired to
    // the table header.
    GUITableSorter sorter = new GUITableSorter(aTableModel);
    aTable = new JTable(sorter);

    //Connect header to table for visual indication of sorting
    sorter.addMouseListenerToHeaderInTable(aTable);

    // Set pane limits and add to aPanelWithScroll vertically aligned
    aTable.setPreferredScrollableViewportSize(new Dimension(500, 300));
    JScrollPane scrollPane = new JScrollPane(aTable);
    aPanelWithScroll.add(scrollPane);

    aPanelWithScroll.repaint();
    this.repaint();

    return (true);  // successfully added the scroll panes and repainted them.

  }//end of addTableToGUI

//=============================================================================
public void actionPerformed(ActionEvent e){
	// Only the Close button is handled here. Events from any other source are ignored.
	if( e.getSource().equals(closeB)){
		mainFrame.dispose();
	}
}

}//end of class TimeDataPopUp
