/*
 * Edits a ColumnScreenFormatOperation through a Swing panel, with a font chooser in the center
 * and, below it, horizontal and vertical alignment radio groups and width and format text fields.
 * populateGUI copies the operation's values into the controls. getReportOperation writes the
 * controls back into that same operation object. doOK runs that copy and hides the dialog.
 * Alignments are stored as integer codes: 1, 2, 3 for left, center, right, and 16, 32, 48 for top,
 * middle, bottom.
 */
package gov.zenleza.trim.analysis.report;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.FontPanel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * GUI used for to change the look of a column displayed on the report GUI.
 * Included are the following attributes: <br>
 * 
 * <DIR>
 * <DIR>
 * <DIR>
 * <DIR>
 * <li>Default font (Dialog, 12pt) <li>Horizontal alignment (left, center,
 * right) <li>Vertical alignment (top, middle, bottom) <li>Column width <li>Data
 * format
 * </DIR>
 * </DIR>
 * </DIR>
 * </DIR>
 */
public class ColumnScreenFormatGUI extends ReportOperationGUI {

    protected FontPanel pnlFont = new FontPanel();

    protected JRadioButton rdoTop = new JRadioButton("Top");

    protected JRadioButton rdoMiddle = new JRadioButton("Middle");

    protected JRadioButton rdoBottom = new JRadioButton("Bottom");

    protected JRadioButton rdoLeft = new JRadioButton("Left");

    protected JRadioButton rdoCenter = new JRadioButton("Center");

    protected JRadioButton rdoRight = new JRadioButton("Right");

    protected JTextField txtWidth = new JTextField(10);

    protected JTextField txtFormat = new JTextField(10);

    /**
     * Shown when the operation has no font.
     */
    public static final Font defaultFont=new Font("Dialog",Font.PLAIN,12);

    /** Creates new ColumnScreenFormatGUI */
    public ColumnScreenFormatGUI(ColumnScreenFormatOperation op,
            RootObject root) {
        super(op, root);
        setLayout(new BorderLayout());
        // set up the horizontal alignment panel
        JPanel pnlHorAlign = new JPanel();
        pnlHorAlign
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createEtchedBorder(), "Horizontal Alignment",
                        TitledBorder.LEFT, TitledBorder.TOP));
        // Makes the three horizontal choices mutually exclusive. A group may have no button
        // selected, and getReportOperation then leaves that alignment unchanged.
        ButtonGroup grpHorAlign = new ButtonGroup();
        grpHorAlign.add(rdoLeft);
        grpHorAlign.add(rdoCenter);
        grpHorAlign.add(rdoRight);
        pnlHorAlign.add(rdoLeft);
        pnlHorAlign.add(rdoCenter);
        pnlHorAlign.add(rdoRight);
        // set up the vertical alignment panel
        JPanel pnlVerAlign = new JPanel();
        pnlVerAlign
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createEtchedBorder(), "Vertical Alignment",
                        TitledBorder.LEFT, TitledBorder.TOP));
        ButtonGroup grpVerAlign = new ButtonGroup();
        grpVerAlign.add(rdoTop);
        grpVerAlign.add(rdoMiddle);
        grpVerAlign.add(rdoBottom);
        pnlVerAlign.add(rdoTop);
        pnlVerAlign.add(rdoMiddle);
        pnlVerAlign.add(rdoBottom);
        JPanel pnlWidthFormat = new JPanel();
        pnlWidthFormat
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createEtchedBorder(), "Width and Formatting",
                        TitledBorder.LEFT, TitledBorder.TOP));
        pnlWidthFormat.add(new JLabel("Width: ", SwingConstants.RIGHT));
        pnlWidthFormat.add(txtWidth);
        pnlWidthFormat.add(new JLabel("Format: ", SwingConstants.RIGHT));
        pnlWidthFormat.add(txtFormat);
        // Set here and again by populateGUI below when the operation's format is not null.
        txtFormat.setText(op.getFormat());
        // the font panel sits by itself in the center of the panel;
        // the alignment and widthFormat panel sit in the bottom panel
        JPanel pnlBottom = new JPanel();
        pnlBottom.setLayout(new BoxLayout(pnlBottom, BoxLayout.Y_AXIS));
        pnlBottom.add(pnlHorAlign);
        pnlBottom.add(pnlVerAlign);
        pnlBottom.add(pnlWidthFormat);
        add(pnlFont, BorderLayout.CENTER);
        add(pnlBottom, BorderLayout.SOUTH);
        // Runs last, once every control exists and has been placed.
        populateGUI(op);
    }

    public ReportOperation getReportOperation(RootObject root) {
        // Casts the operation held by the superclass and updates it in place rather than building
        // a new one.
        ColumnScreenFormatOperation formatOp = (ColumnScreenFormatOperation) operation;
        formatOp.setFont(pnlFont.getSelectedFont());
        // horizontal alignment codes: 1 = left, 2 = center, 3 = right
        if (rdoLeft.isSelected()) {
            formatOp.setHorizontalAlignment(1);
        } else if (rdoCenter.isSelected()) {
            formatOp.setHorizontalAlignment(2);
        } else if (rdoRight.isSelected()) {
            formatOp.setHorizontalAlignment(3);
        }
        // vertical alignment codes: 16 = top, 32 = middle, 48 = bottom
        if (rdoTop.isSelected()) {
            formatOp.setVerticalAlignment(16);
        } else if (rdoMiddle.isSelected()) {
            formatOp.setVerticalAlignment(32);
        } else if (rdoBottom.isSelected()) {
            formatOp.setVerticalAlignment(48);
        }
        // An empty field also fails parseInt.
        String str = txtWidth.getText().trim();
        try {
            int width = Integer.parseInt(str);
            formatOp.setWidth(width);
        } catch (NumberFormatException nfe) {
            // On a non-integer such as "12px", the earlier width is kept and a dialog is shown.
            // The operation is still returned with its other settings applied.
            JOptionPane
                    .showMessageDialog(this,
                            "You must enter an integer in the column width.",
                            "Number Required", JOptionPane.ERROR_MESSAGE);
            txtWidth.grabFocus();
        }
        str = txtFormat.getText().trim();
        // Stored trimmed, and an empty string is accepted.
        formatOp.setFormat(str);
        return formatOp;
    }

    public void populateGUI(ReportOperation op) {
        // Any argument that is not a ColumnScreenFormatOperation, null included, is rejected with
        // an IllegalArgumentException.
        if (!(op instanceof ColumnScreenFormatOperation)) {
            throw new IllegalArgumentException(
                    "op must be a ColumnScreenFormatOperation in ColumnScreenFormatOperation.populateGUI()!");
        }
        if (op == null) {
            pnlFont.setSelectedFont(defaultFont);
            rdoLeft.setSelected(true);
            rdoBottom.setSelected(true);
            txtWidth.setText("");
            txtFormat.setText("");
        } else {
            ColumnScreenFormatOperation formatOp = (ColumnScreenFormatOperation) op;
            Font f = formatOp.getFont();
            if (f == null) {
                f = defaultFont;
            }
            pnlFont.setSelectedFont(f);
            // set the horizontal alignment
            int alignment = formatOp.getHorizontalAlignment();
            // A code other than 1, 2 or 3 leaves the current radio selection as it is.
            if (alignment > -1) {
                switch (alignment) {
                case 1:
                    rdoLeft.setSelected(true);
                    break;
                case 2:
                    rdoCenter.setSelected(true);
                    break;
                case 3:
                    rdoRight.setSelected(true);
                    break;
                default:
                    break;
                }
            }
            // set the vertical alignment
            alignment = formatOp.getVerticalAlignment();
            // A code other than 16, 32 or 48 leaves the current radio selection as it is.
            if (alignment > -1) {
                switch (alignment) {
                case 16:
                    rdoTop.setSelected(true);
                    break;
                case 32:
                    rdoMiddle.setSelected(true);
                    break;
                case 48:
                    rdoBottom.setSelected(true);
                    break;
                default:
                    break;
                }
            }
            int width = formatOp.getWidth();
            // A negative width, such as -1, leaves the width field as it was.
            if (width > -1) {
                txtWidth.setText(Integer.toString(width));
            }
            String format = formatOp.getFormat();
            if (format != null) {
                txtFormat.setText(format);
            }
        }
    }

    public void doOK() {
        // 0 is the value of JOptionPane.OK_OPTION. The edits are copied into the operation before
        // the dialog is hidden.
        returnValue = 0;
        operation = getReportOperation(rootObject);
        dialog.setVisible(false);
    }
}
