/*
 * Guards the eco risk tab sequence: on every tab change it runs the leave handler for the tab
 * recorded in the parent's CurrentTab, passing the newly selected index. A handler either snaps
 * the selection back and warns when that tab's panel has canAdvance false, or accepts the move by
 * storing the new index in CurrentTab. For some targets it first loads the benchmark or time data
 * panel. The checks are separate ifs in ascending order, so when a handler moves CurrentTab to a
 * later tab, that tab's handler also runs with the same index, as a move onto its own tab.
 */
package gov.zenleza.trim.risk.eco;

import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedPaneListener implements ChangeListener {
	private EcoRiskTabPane myParent; 
	/**
	 * Taken from the parent once in the constructor, so the parent's EcoRiskObject must exist
	 * before this listener is created; leave_tab_5_actions uses this reference while the others
	 * read the parent's field.
	 */
	private EcoRiskObject anERObj;
	
	public TabbedPaneListener(EcoRiskTabPane myTabbedPane){
		this.myParent = myTabbedPane;
		anERObj = myParent.myEcoRiskObject;
	}
	
	public void stateChanged(ChangeEvent event) {
		    JTabbedPane parentTabbedPane = (JTabbedPane)event.getSource();
		    int index = parentTabbedPane.getSelectedIndex();

			if (myParent.CurrentTab == 0)
			leave_tab_0_actions(index);
		if (myParent.CurrentTab == 1)
			leave_tab_1_actions(index);	
		if (myParent.CurrentTab == 2)
				leave_tab_2_actions(index);
		if (myParent.CurrentTab == 3)
				leave_tab_3_actions(index);
		if (myParent.CurrentTab == 4)
				leave_tab_4_actions(index);
		if (myParent.CurrentTab == 5)
				leave_tab_5_actions(index);
		if (myParent.CurrentTab == 6)
				leave_tab_6_actions(index);
	}
	
	private void leave_tab_0_actions(int index){
		if((index != 0) &&
				(myParent.myDBSelectorPanel.canAdvance == false)){ 
				    // Selecting tab 0 here fires stateChanged again with index 0 while CurrentTab
				    // is still 0, and that nested call just stores 0 before the warning appears.
				    myParent.setSelectedIndex(0);
					JOptionPane.showMessageDialog(myParent,
							"Click at the 'OK' Button to Validate this Panel",
							"Warning: Databases Not Validated", JOptionPane.WARNING_MESSAGE);
		}else{
					myParent.CurrentTab = index;
				}		
	}
	private void leave_tab_1_actions(int index){
		if ((index != 1) &&
			(myParent.myAnalysisPanel.canAdvance == false)) {
			    myParent.setSelectedIndex(1);
				JOptionPane.showMessageDialog(myParent,
						"Click at the 'OK' Button to Validate this Panel",
						"Warning: Analysis Type Not Validated", JOptionPane.WARNING_MESSAGE);
			}else{
					myParent.CurrentTab = index;
				}		
		}
	private void leave_tab_2_actions(int index){
		if ((index != 2) && 
			(myParent.myRecepPanel.canAdvance == false)){          
		    myParent.setSelectedIndex(2);
			JOptionPane.showMessageDialog(myParent,
					"Click at the 'OK' Button to Validate this Panel",
					"Warning: Receptors Not Validated", JOptionPane.WARNING_MESSAGE);
		} else {
		    myParent.CurrentTab = index;
		    myParent.myEcoRiskObject.hasChanged();
		}
	}
	private void leave_tab_3_actions(int index){
			if((index != 3) &&
			   (myParent.myVolElementPanel.canAdvance == false)){ 
				    myParent.setSelectedIndex(3);
					JOptionPane.showMessageDialog(myParent,
							"Click at the 'OK' Button to Validate this Panel",
							"Warning: Abiotic Media Not Validated", JOptionPane.WARNING_MESSAGE);
					return;
			}
			// Moving to tab 4 is refused when the abiotic media panel found no additional
			// receptors and hasChanged reports false.
			if((index == 4) &&
				(myParent.myVolElementPanel.addRecsCount == 0) &&
				(myParent.myEcoRiskObject.hasChanged() == false)){
				myParent.setSelectedIndex(3);
					JOptionPane.showMessageDialog(myParent,
								"<html> There are no additional receptors " +
								"<br>associated with these abiotic media. " +
								"<br>Select tab with Benchmark Information.</html>",
								"No Additional Receptors",
								JOptionPane.WARNING_MESSAGE);
					return;
			}
			// Going straight to tab 5 loads the benchmark panel under a wait cursor before
			// CurrentTab moves.
			if((index == 5) &&
			   (myParent.myVolElementPanel.canAdvance == true) &&
			   (myParent.myEcoRiskObject.hasChanged() == false)){        
				myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
				myParent.myBenchmarkPanel.triggerActionsForBenchmarkPanel();
				myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				myParent.CurrentTab = index;
			} else {
				myParent.CurrentTab = index;
				myParent.myEcoRiskObject.hasChanged();
			}
	}
	private void leave_tab_4_actions(int index){
		if((index != 4) &&
		   (myParent.myOtherRecepPanel.canAdvance == false)){ 
			    myParent.setSelectedIndex(4);
				JOptionPane.showMessageDialog(myParent,
						"Click at the 'OK' Button to Validate this Panel",
						"Warning: Additional Receptors Not Validated", JOptionPane.WARNING_MESSAGE);
				return;
		}
		// Same benchmark loading as when leaving tab 3 for tab 5, but CurrentTab is updated on
		// every path that gets past the first check.
		if((index == 5) &&
				   (myParent.myOtherRecepPanel.canAdvance == true) &&
				   (myParent.myEcoRiskObject.hasChanged() == false)){        
					myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
					myParent.myBenchmarkPanel.triggerActionsForBenchmarkPanel();
					myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		myParent.CurrentTab = index;
	}
	private void leave_tab_5_actions(int index){
		if((index != 5) &&
				(myParent.myBenchmarkPanel.canAdvance == false)){ 
				    myParent.setSelectedIndex(5);
					JOptionPane.showMessageDialog(myParent,
							"Click at the 'OK' Button to Validate this Panel",
							"Warning: Benchmark Data Not Validated", JOptionPane.WARNING_MESSAGE);
		} else {
				// Leaving for tab 6 fills the time data panel first.
				if(index == 6){
					myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
					myParent.myTimePointPanel.triggerActionsTimeDataPanel();
					myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				anERObj.hasChanged();
				myParent.CurrentTab = index;
		}
	}
	private void leave_tab_6_actions(int index){
		// Tab 6 has no gate, so every move away from it is accepted.
		myParent.CurrentTab = index;
		}
}
