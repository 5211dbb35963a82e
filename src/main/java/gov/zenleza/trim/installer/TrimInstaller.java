/*
 * Shows a Swing window where the user enters the TRIM directory, the other model directories and a
 * MySQL login. It lists the project files found under the TRIM directory and hands the chosen ones
 * to ImportProjects, which is started with start(). The list is filled once while the window is
 * built and again on each Find Projects click. Install reads every field as it stands when
 * pressed.
 */
package gov.zenleza.trim.installer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The installer's window: the directories of the install and the MySQL login that the imported
 * scenarios get, and the projects of the mims program (&lt;TRIM directory&gt;/mims_proj/*.generic.bin)
 * to import into it. Install starts ImportProjects.
 * <p>
 * Usage: java gov.zenleza.trim.installer.TrimInstaller [TRIM directory]
 */
public class TrimInstaller extends JFrame {

    JTextField trimDir = new JTextField();
    JTextField apexDir = new JTextField();
    JTextField hapemDir = new JTextField();
    JTextField fateDir = new JTextField();
    JTextField rBinDir = new JTextField();
    JTextField sqlUser = new JTextField("root");
    JPasswordField sqlPassword = new JPasswordField();
    DefaultListModel projectNames = new DefaultListModel();
    JList projectList = new JList(projectNames);
    JButton findButton = new JButton("Find Projects");
    JButton installButton = new JButton("Install");
    JLabel statusBar = new JLabel(" ");

    public TrimInstaller(String trimHome) {
        super("TRIM Installer");
        trimDir.setText(trimHome);
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        // Labels and fields are paired by index, so a new field needs an entry at the same
        // position in both arrays; the two-column grid puts each pair on one row.
        String[] labels = { "TRIM Directory", "APEX Directory", "HAPEM Directory", "FaTE Directory",
                "R Bin Directory", "MySQL User Name", "MySQL Password" };
        JTextField[] texts = { trimDir, apexDir, hapemDir, fateDir, rBinDir, sqlUser, sqlPassword };
        for (int i = 0; i < labels.length; i++) {
            fields.add(new JLabel(labels[i]));
            fields.add(texts[i]);
        }
        JPanel buttons = new JPanel();
        buttons.add(findButton);
        buttons.add(installButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.NORTH);
        south.add(statusBar, BorderLayout.SOUTH);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(projectList), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findProjects();
            }
        });
        installButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                install();
            }
        });
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Runs before pack, so the window opens with the starting directory's projects already
        // listed and selected, and sizes itself to that list.
        findProjects();
        pack();
    }

    /** Lists the project files of the TRIM directory. */
    void findProjects() {
        projectNames.clear();
        // list() gives null when mims_proj is missing or is not a directory; the loop test then
        // adds nothing and the status reads 0 projects found.
        String[] files = new File(trimDir.getText(), "mims_proj").list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].endsWith(".generic.bin"))
                projectNames.addElement(files[i]);
        }
        // Selects every listed project, so Install imports all of them unless the user narrows the
        // selection.
        projectList.setSelectionInterval(0, projectNames.size() - 1);
        statusBar.setText(projectNames.size() + " projects found.");
    }

    /** Imports the selected projects (all listed ones if none is selected). */
    void install() {
        // With nothing selected, every listed name is imported.
        Object[] selected = projectList.getSelectedValues();
        if (selected.length == 0)
            selected = projectNames.toArray();
        String[] projects = new String[selected.length];
        for (int i = 0; i < selected.length; i++)
            projects[i] = trimDir.getText() + "/mims_proj/" + selected[i];
        new ImportProjects(projects, trimDir.getText(), apexDir.getText(), hapemDir.getText(), fateDir.getText(),
                sqlUser.getText(), new String(sqlPassword.getPassword()), statusBar, this, installButton, false,
                rBinDir.getText()).start();
    }

    /** Called by ImportProjects while it works. */
    public void disableButtons() {
        findButton.setEnabled(false);
        installButton.setEnabled(false);
    }

    public static void main(String[] args) {
        // Without an argument, the JVM's working directory is taken as the TRIM directory.
        TrimInstaller frame = new TrimInstaller(args.length > 0 ? args[0] : System.getProperty("user.dir"));
        frame.setVisible(true);
    }
}
