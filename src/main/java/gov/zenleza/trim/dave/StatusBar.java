/*
 * Shows progress text in a panel holding one left-aligned label, and echoes most texts shown to
 * standard output. Callers set the prefix and maximum first, then each nextIterations call renders
 * the prefix, the current count and the maximum.
 */
package gov.zenleza.trim.dave;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusBar
        extends JPanel {

    private JLabel label = new JLabel();
    private int maxIterations;
    private int currentIteration;
    private String prefix;

    public StatusBar() {

        add(label);
        label.setHorizontalAlignment(SwingConstants.LEFT);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        setLabel(prefix);
    }

    public void setCurrentIteration(int current) {
        this.currentIteration = current;
    }

    public void setMaxIteration(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    /**
     * With prefix "Run " and maximum 10, passing 3 shows "Run 3 of 10"; an unset prefix prints as
     * "null".
     */
    public void nextIterations(int currentIteration) {
        this.currentIteration = currentIteration;
        int iteration = currentIteration ;
        label.setText(prefix + iteration + " of " + maxIterations);
        System.out.println(label.getText());
        label.repaint();

    }

    /**
     * Prefix and counts are kept, so the next nextIterations call restores the progress text.
     */
    public void clear() {
        label.setText("");
    }

    public void setLabel(String text) {
        label.setText(text);
        label.repaint();
        System.out.println(text);
    }

    public static void main(String args[]) {
    }

}
