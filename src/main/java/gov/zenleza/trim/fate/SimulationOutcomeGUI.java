/*
 * Shows one row per simulation in an outcome, with a status of Successful, Failed or Warnings, and
 * lets the user open that simulation's error or warning summaries. The constructor walks the
 * outcome's names and messages arrays in step, turning each pair of message accumulators into a
 * status row. It then builds the scrolling table and the button bar. The Show button and a
 * double-click both route to doShow, which relies on table row i matching entry i of the outcome's
 * messages; this holds because rows are appended in that order.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SimulationOutcomeGUI extends IFrameAndProcessor {
	/**
	 * Supplies the names and error/warning pairs; the window also registers as its observer,
	 * though update ignores notifications.
	 */
	protected SimulationOutcome outcome = null;
	private String[] columnNames  = {"Simulation", "Outcome"};
	/**
	 * The model starts with zero rows and the constructor appends one per simulation.
	 */
	protected DefaultTableModel model = new NonEditableTableModel(this, columnNames, 0);
  protected JTable tblSims = new JTable(model);

  protected JButton btnShow = new JButton("Show");
  protected JButton btnClose = new JButton("Close");
  protected JButton btnHelp = new JButton("Help");

	public SimulationOutcomeGUI(SimulationOutcome outcome) {
		super();
		setTitle(outcome.getName());
		this.outcome = outcome;
    final Array	messages = outcome.messages;
    final Array names = outcome.names;
		outcome.addObserver(this);

    // Names and messages are paired by position, so the two arrays must be the same length.
    DebugHelper.debugAssert(messages.size() == names.size(),
      "The error list must be the same size as the\n"
      + "names list: errs = " + messages.size() + "names = "
      + names.size());
    String result;
    MessageAccumulator err = null;
    MessageAccumulator warn = null;
    int z = 1;
    // The loop ends when messages runs out; j is advanced alongside i so each name stays with its
    // message pair.
    for (ArrayIterator j = names.begin(),
           i = messages.begin(); !i.atEnd();) {
    	// Each entry is a Pair whose first holds the errors and whose second holds the warnings.
    	Pair p = (Pair)i.get();
      String name = (String)j.get();
			err = (MessageAccumulator)p.first;
			warn = (MessageAccumulator)p.second;
			result = "Successful";
			// Errors take precedence over warnings, so a simulation with both is listed as Failed.
			if (err.haveMessages()) {
				result = "Failed";
			}
			else if (warn.haveMessages()) {
				result = "Warnings";
      }
			Object[] obj = {name, result};
      model.addRow(obj);
      z++;
      i.advance();
      j.advance();
		}
		model.fireTableRowsInserted(0, model.getRowCount());
		Dimension dim = tblSims.getPreferredScrollableViewportSize();
		// Keeps the preferred width but fixes the visible height at 150 pixels, so long lists
		// scroll.
		tblSims.setPreferredScrollableViewportSize(new Dimension(dim.width, 150));
		JScrollPane scrSims = new JScrollPane(tblSims,
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel pnlSims = new JPanel();
		pnlSims.setBorder(BorderFactory.createEtchedBorder());
		pnlSims.add(scrSims);

  	btnShow.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent ae) {
				doShow();
			}
		});
  	btnClose.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent ae) {
				doClose();
			}
		});
  	btnHelp.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent ae) {
				doHelp();
			}
		});

		tblSims.addMouseListener(new DoubleClickListener(this));

		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnShow);
		pnlButtons.add(btnClose);
		pnlButtons.add(btnHelp);

		Container contentPane = getContentPane();
		contentPane.add(pnlSims, BorderLayout.CENTER);
		contentPane.add(pnlButtons, BorderLayout.SOUTH);
	}

	public void doClose() {
		setVisible(false);
		super.dispose();
	}

	public void doHelp() {
		DefaultCommandSource.get().notify("Help for Simulation Results",
			"The results of the Simulations that you performed are shown in this window.\n"
			+ "To view the errors or warnings, either double-click on the Simulation or\n"
			+ "select the Simulation and press the Show button.", CommandSource.PLAIN);
	}

	/**
	 * Uses the selected row index directly as an index into outcome.messages, and does nothing
	 * when no row is selected (index -1). As in the constructor, it shows errors if there are any,
	 * otherwise warnings, otherwise a success notice.
	 */
	public void doShow() {
		int sel = tblSims.getSelectedRow();
		if (sel >= 0) {
			String titleName = (String)tblSims.getValueAt(sel, 0);
     	Pair p = (Pair)outcome.messages.at(sel);
      MessageAccumulator err = (MessageAccumulator)p.first;
      MessageAccumulator warn = (MessageAccumulator)p.second;
			if (err.haveMessages()) {
				err.showSummaries(titleName + " Errors");
			}
			else if (warn.haveMessages()) {
				warn.showSummaries(titleName + " Warnings");
			}
			else {
				DefaultCommandSource.get().notify(titleName + " Results",
        	"The Simulation '" + tblSims.getValueAt(sel, 0) + "' was successful.", CommandSource.PLAIN);
			}
		}
	}
	
	/**
	 * Observer callback; notifications from the outcome leave the table unchanged.
	 */
	public void update(int updateCode, Object arg) {
	}
}
