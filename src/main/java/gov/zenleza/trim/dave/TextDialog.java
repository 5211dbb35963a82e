/*
 * Builds a read-only text dialog. The constructor lays out a scrolling text area above a Close
 * button, then sizes the window and places it. setTextFromList can later replace the text with a
 * header followed by the items of a list.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.ScreenUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog showing a text that cannot be edited, with a Close button.
 */
public class TextDialog extends JDialog {

    private JTextArea textArea = new JTextArea();

    public TextDialog(JFrame parent, String title, String text, boolean modal) {
        super(parent, title, modal);
        textArea.setEditable(false);
        textArea.setText(text);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The preferred size fixes the view at 500 by 250, so pack gives the same window size
        // whatever the length of the text.
        scrollPane.setPreferredSize(new Dimension(500, 250));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Sizes the dialog from its components before it is positioned.
        pack();
        setLocation(ScreenUtils.getPointToCenter(this));
    }

    /**
     * Shows the header and, under it, one line per item of the list.
     */
    public void setTextFromList(String header, List items) {
        // Starts from the header, and each item goes on its own line; an empty list leaves only
        // the header.
        StringBuffer text = new StringBuffer(header);
        for (int i = 0; i < items.size(); i++) {
            text.append('\n').append(items.get(i));
        }
        textArea.setText(text.toString());
        // Moves the caret back to the start, so the scroll pane shows the first lines and does not
        // follow the caret to the end of a long text.
        textArea.setCaretPosition(0);
    }
}
