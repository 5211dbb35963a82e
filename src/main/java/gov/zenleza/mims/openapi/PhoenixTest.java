/*
 * Small Swing window that drives scenarios through the static Phoenix API after Phoenix.startup:
 * pick a project, then a scenario, then reset, execute or stop it. Selecting a scenario moves this
 * window's observer registration to that pair. State change events arriving through update rerun
 * setButtonStates, which reads the status back from Phoenix.
 */
package gov.zenleza.mims.openapi;

import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;
import gov.zenleza.mims.util.LabeledField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PhoenixTest
extends JFrame implements GUIObserver
{
    /**
     * The pair this window is registered with as an observer. Both stay null until the first
     * scenario selection and are passed to removeObserver when the selection changes.
     */
    private String project = null;
    private String scenario = null;

    private JComboBox projectBox;
    private JComboBox scenarioBox;
    private JTextField statusField;

    /**
     * Created here rather than in statusButtons because the scenario listener, fired while
     * projControls runs, already calls setButtonStates on these buttons.
     */
    private JButton resetButton = new JButton("Reset");
    private JButton startButton = new JButton("Execute");
    private JButton stopButton = new JButton("Stop");


    public PhoenixTest()
    {
        super("Phoenix API test");

        // Sizes the window to half the screen each way, centred horizontally and a third of the
        // free height down. For a 1920x1080 screen that is 960x540 at x 480, y 180.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int height = (int)(screenSize.getHeight()/2.0);
        int width = (int)(screenSize.getWidth()/2.0);
        int x = (int)((screenSize.getWidth() - width)/2.0);
        int y = (int)((screenSize.getHeight() - height)/3.0);

        setSize(width, height);
        setLocation(x, y);
        getContentPane().setLayout(new BorderLayout());

        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                Phoenix.shutdown(true);
                e.getWindow().dispose();
                System.exit(0);
            }
        });

        // projControls must come first because it creates the boxes and status field that the
        // buttons and setButtonStates read. If anything here throws, Phoenix is shut down, yet the
        // frame is still shown below.
        try
        {
            System.out.println("startup without GUI");
            Phoenix.startup();
            getContentPane().add(projControls(), BorderLayout.NORTH);
            getContentPane().add(statusButtons(), BorderLayout.CENTER);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Phoenix.shutdown(true);
        }

        
        this.setVisible(true);
    }

    private JComponent projControls()
    throws Exception
    {
        projectBox = new JComboBox(Phoenix.getProjectNames());

        scenarioBox = new JComboBox();

        statusField = new JTextField(15);
        statusField.setEditable(false);

        // Rebuilds the scenario list for the newly chosen project. Selecting the first scenario
        // fires the scenario listener, which refreshes status and observer. With no scenarios
        // nothing is selected, and a failed lookup leaves one disabled placeholder entry.
        projectBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                scenarioBox.removeAllItems();
                String projName = (String)projectBox.getSelectedItem();

                try
                {
                    String[] scenarios = Phoenix.getScenarios(projName);
                    for(int i=0; i<scenarios.length; i++)
                    {
                        scenarioBox.addItem(scenarios[i]);
                    }

                    if(scenarios.length > 0)
                    {
                        scenarioBox.setSelectedIndex(0);
                        scenarioBox.setEnabled(true);
                    }
                }
                catch(Exception e)
                {
                    scenarioBox.addItem("No Scenarios");
                    scenarioBox.setEnabled(false);
                }

                scenarioBox.revalidate();
            }
        });

        scenarioBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String projName = (String)projectBox.getSelectedItem();
                String scenName = (String)scenarioBox.getSelectedItem();

                try
                {
                    int status = Phoenix.getScenarioStatus(projName,scenName);
                    statusField.setText(Phoenix.statusAsString(status));
                    // The previous pair, null on the first call, is passed to removeObserver
                    // before the fields take the new names. A new observer is added only when both
                    // names are set.
                    Phoenix.removeObserver(project, scenario, PhoenixTest.this);
                    project = projName;
                    scenario = scenName;

                    if(project != null && scenario != null)
                    {
                        Phoenix.addObserver(project, scenario, PhoenixTest.this);
                    }

                    setButtonStates();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    statusField.setText(e.getMessage());
                    resetButton.setEnabled(false);
                    startButton.setEnabled(false);
                    stopButton.setEnabled(false);
                }
            }
        });


        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new LabeledField("Projects:",projectBox), BorderLayout.NORTH);
        panel.add(new LabeledField("Scenarios:",scenarioBox), BorderLayout.CENTER);
        panel.add(new LabeledField("Status:",statusField), BorderLayout.SOUTH);

        // Selecting the first project fires the project listener, which loads its scenarios and,
        // through them, the first status. With no project names this call throws
        // IllegalArgumentException, which reaches the constructor's catch.
        projectBox.setSelectedIndex(0);

        return panel;
    }


    private JComponent statusButtons()
    {
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String projName = (String)projectBox.getSelectedItem();
                String scenName = (String)scenarioBox.getSelectedItem();
 
                // Failures from reset, execute and stop are swallowed. These handlers do not
                // refresh the buttons themselves; that happens through update or a new scenario
                // selection.
                try{Phoenix.reset(projName,scenName);}catch(Exception e){}
            }
        });

        startButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String projName = (String)projectBox.getSelectedItem();
                String scenName = (String)scenarioBox.getSelectedItem();
 
                try{Phoenix.execute(projName,scenName);}catch(Exception e){}
            }
        });

        stopButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String projName = (String)projectBox.getSelectedItem();
                String scenName = (String)scenarioBox.getSelectedItem();
 
                try{Phoenix.stopExecution(projName,scenName);}catch(Exception e){}
            }
        });

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(resetButton);
        panel.add(startButton);
        panel.add(stopButton);

        setButtonStates();

        return panel;
    }

    /**
     * Executing, queued, initialising and paused count as running, which enables only Stop among
     * Reset and Stop. Execute is enabled only for PARAMETERS_SET. For example, COMPLETED leaves
     * Reset on and Stop and Execute off. The status field shows the same status value.
     */
    private void setButtonStates()
    {
        String projName = (String)projectBox.getSelectedItem();
        String scenName = (String)scenarioBox.getSelectedItem();
        int status = Phoenix.getScenarioStatus(projName, scenName);

        boolean running = (status == RunStatus.EXECUTING ||
                    status == RunStatus.QUEUED ||
                    status == RunStatus.INITIALIZING || 
                    status == RunStatus.PAUSED);

        resetButton.setEnabled(!running);
        stopButton.setEnabled(running);
        startButton.setEnabled(status == RunStatus.PARAMETERS_SET);

        statusField.setText(Phoenix.statusAsString(status));
    }

    /**
     * Both execution and scenario state changes recompute the button states, and any other event
     * type is ignored.
     */
    public void update(GUIObservable obs, int eventType, Object arg)
    {
        switch(eventType)
        {
            // execution status updated
            case Phoenix.EXECUTION_STATE_CHANGED :
            {
                setButtonStates();
            }
            break;

            // execution reset
            case Phoenix.SCENARIO_STATE_CHANGED :
            {
                setButtonStates();
            }
            break;
        }
    }

    public static void main(String[] args)
    {
        new PhoenixTest();
    }
}
