/*
 * Builds, edits and draws analysis trees. The static entry points either make a new tree for a
 * kind of plot or take a copy or a saved tree. They apply the caller's texts, and then show the
 * modal dialog or draw directly. The constructor turns the plot's description into rows: a data
 * set list per slot, then fields for titles, axis labels, plot style, legend and output.
 * takeValues writes those widgets back into the same tree in place. draw hangs the tree under a
 * DataSets root holding every data set and sends R the commands generated for each page.
 */
package gov.zenleza.mims.analysisengine.gui;

import gov.zenleza.mims.analysisengine.rcommunicator.RCommandGenerator;
import gov.zenleza.mims.analysisengine.rcommunicator.RCommunicator;
import gov.zenleza.mims.analysisengine.tree.AnalysisOptionConstantsIfc;
import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.Axis;
import gov.zenleza.mims.analysisengine.tree.AxisNumeric;
import gov.zenleza.mims.analysisengine.tree.BarPlot;
import gov.zenleza.mims.analysisengine.tree.BoxPlot;
import gov.zenleza.mims.analysisengine.tree.Branch;
import gov.zenleza.mims.analysisengine.tree.CdfPlot;
import gov.zenleza.mims.analysisengine.tree.DataSetInfo;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.DataSetsAdapter;
import gov.zenleza.mims.analysisengine.tree.DiscreteCategoryPlot;
import gov.zenleza.mims.analysisengine.tree.HistogramPlot;
import gov.zenleza.mims.analysisengine.tree.Legend;
import gov.zenleza.mims.analysisengine.tree.LineType;
import gov.zenleza.mims.analysisengine.tree.Page;
import gov.zenleza.mims.analysisengine.tree.PageType;
import gov.zenleza.mims.analysisengine.tree.Plot;
import gov.zenleza.mims.analysisengine.tree.PlotInfo;
import gov.zenleza.mims.analysisengine.tree.RankOrderPlot;
import gov.zenleza.mims.analysisengine.tree.ScatterPlot;
import gov.zenleza.mims.analysisengine.tree.Text;
import gov.zenleza.mims.analysisengine.tree.TimeSeries;
import gov.zenleza.mims.analysisengine.tree.TornadoPlot;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Configures a plot of the analysis engine and draws it through R. The plot is described by a
 * tree: an AnalysisOptions (the page options: PAGE_TYPE) over a Page over an AnalysisOptions
 * (the plot options: titles, axes, legend, line type) over the Plot. The dialog edits the data
 * sets the plot draws, its titles and axis labels, and where it is drawn; the tree can be saved
 * as a template and read back with <code>readTreeFile</code>.
 * <p>
 * The HashMap of options the static methods take maps option keywords to text: the titles
 * (PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER) and axis keywords to labels, and PAGE_TYPE to the file
 * the plot is drawn into (a ".pdf" name gives a PDF, any other a JPEG).
 */
public class TreeDialog extends OptionDialog implements AnalysisOptionConstantsIfc
{
    /** How long R may take to draw a plot, in milliseconds. */
    private static final long R_TIMEOUT = 60000;

    /**
     * Offered in the plot style box and passed unchanged to LineType.setPlotStyle.
     */
    private static final String[] PLOT_STYLES = {"LINES", "POINTS", "POINTS_n_LINES"};
    /**
     * Selected against PageType.getForm; only "SCREEN" may be used without a file name.
     */
    private static final String[] FORMS = {"SCREEN", "JPEG", "PDF"};

    /**
     * Shared by every file chooser for the rest of the session; null starts the chooser in its
     * default directory.
     */
    private static File lastDirectory = null;

    /**
     * The root of the tree being edited; takeValues changes it in place, and show returns it on
     * OK.
     */
    private Branch tree;
    private Plot plot;
    private PlotInfo plotInfo;
    private DataSetsAdapter dataSets;

    /**
     * One list per DataSetInfo of the plot, in the same order as plot.getKeys(i) and the keys
     * array built in takeValues.
     */
    private JList[] dataLists;
    /**
     * Maps each Text or Axis keyword to its field; takeValues turns these entries into the texts
     * passed to applyOptions.
     */
    private HashMap textFields = new HashMap();
    /**
     * Only keywords whose option class is AxisNumeric get a box here.
     */
    private HashMap logBoxes = new HashMap();
    /**
     * Stays null unless the plot lists LINE_TYPE and is not a bar, box or histogram plot; null
     * tells takeValues to leave the line type alone.
     */
    private JComboBox styleBox = null;
    /**
     * Stays null unless the plot lists LEGEND.
     */
    private JCheckBox legendBox = null;
    private JComboBox formBox = new JComboBox(FORMS);
    private JTextField fileField = new JTextField(25);

    private TreeDialog(Frame parent, Branch tree, DataSetsAdapter dataSets)
    {
        super(parent, "Analysis Engine", true);
        this.tree = tree;
        this.dataSets = dataSets;
        // findPlot throws IllegalArgumentException if the tree holds no plot, so the dialog cannot
        // be built for such a tree.
        plot = findPlot(tree);
        plotInfo = getPlotInfoFor(plot.getName());
        setTitle("Analysis Engine: " + plot.getName());

        JPanel content = new JPanel(new GridBagLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        int row = 0;

        DataSetInfo[] infos = plotInfo.getDataSetInfo();
        dataLists = new JList[infos.length];
        for (int i = 0; i < infos.length; i++)
        {
            // Offers only the keys of data sets of the type this slot takes.
            Vector keys = dataSets.getDataSetKeys(infos[i].getDataSetType(), this);
            dataLists[i] = new JList(keys);
            // Shows between 2 and 6 rows: 1 key gives 2 rows, 4 keys give 4, and 10 give 6.
            dataLists[i].setVisibleRowCount(Math.min(6, Math.max(2, keys.size())));
            // A slot that takes at most one data set allows one selection; any other allows
            // several.
            dataLists[i].setSelectionMode(infos[i].getMax() == 1
                ? ListSelectionModel.SINGLE_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            String[] selected = plot.getKeys(i);
            // Keys the plot already holds are preselected, matched by their string form; a plot
            // with no keys for the slot starts with nothing selected.
            for (int k = 0; selected != null && k < keys.size(); k++)
            {
                if (Arrays.asList(selected).contains(keys.get(k).toString()))
                {
                    dataLists[i].addSelectionInterval(k, k);
                }
            }
            row = addRow(content, c, row, infos[i].getName(), new JScrollPane(dataLists[i]), null);
        }

        // Throws IllegalArgumentException when the plot's parent is not an AnalysisOptions.
        AnalysisOptions plotOptions = plotOptions(tree);
        String[] keywords = plotInfo.getAllKeywords();
        for (int i = 0; i < keywords.length; i++)
        {
            OptionInfo option = OptionInfo.lookUp(keywords[i]);
            if (option == null)
            {
                continue;
            }
            Object value = plotOptions.findOption(keywords[i]);
            if (option.getOptionClass() == Text.class)
            {
                // A missing title shows as an empty field, because text(null) returns "".
                JTextField field = new JTextField(text((Text) value), 25);
                textFields.put(keywords[i], field);
                row = addRow(content, c, row, option.getName(), field, null);
            }
            else if (Axis.class.isAssignableFrom(option.getOptionClass()))
            {
                Axis axis = (Axis) value;
                JTextField field = new JTextField(
                    text(axis == null ? null : axis.getAxisLabelText()), 25);
                textFields.put(keywords[i], field);
                JCheckBox log = null;
                if (option.getOptionClass() == AxisNumeric.class)
                {
                    // The box starts checked only for an existing numeric axis already on a log
                    // scale.
                    log = new JCheckBox("Log scale",
                        axis instanceof AxisNumeric && ((AxisNumeric) axis).isLogScale());
                    logBoxes.put(keywords[i], log);
                }
                row = addRow(content, c, row, option.getName() + " Label", field, log);
            }
            else if (keywords[i].equals(LINE_TYPE) && !(plot instanceof BarPlot
                || plot instanceof BoxPlot || plot instanceof HistogramPlot))
            {
                styleBox = new JComboBox(PLOT_STYLES);
                if (value != null)
                {
                    styleBox.setSelectedItem(((LineType) value).getPlotStyle());
                }
                row = addRow(content, c, row, "Plot Style", styleBox, null);
            }
            else if (keywords[i].equals(LEGEND))
            {
                // The box starts checked when a legend option is present.
                legendBox = new JCheckBox("Show the legend", value != null);
                row = addRow(content, c, row, "Legend", legendBox, null);
            }
        }

        PageType pageType = (PageType) plotOptions.findOption(PAGE_TYPE);
        if (pageType != null)
        {
            // Without a PageType, the box keeps its first entry, "SCREEN", and the file field
            // stays empty.
            formBox.setSelectedItem(pageType.getForm());
            fileField.setText(pageType.getFilename());
        }
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Mode 1 opens a save dialog, so the chosen file need not exist yet.
                File file = getFileFromUser(1);
                if (file != null)
                {
                    fileField.setText(file.getAbsolutePath());
                }
            }
        });
        JPanel output = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        output.add(formBox);
        output.add(fileField);
        row = addRow(content, c, row, "Draw on", output, browse);

        JButton draw = new JButton("Plot");
        draw.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Plot draws with the current values but leaves the dialog open; the tree has
                // already been changed, even if the user later presses Cancel.
                if (takeValues())
                {
                    draw();
                }
            }
        });
        JButton save = new JButton("Save Template...");
        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                File file;
                // The chooser opens only after the values were taken, so the saved template holds
                // what the dialog shows.
                if (takeValues() && (file = getFileFromUser(1)) != null)
                {
                    try
                    {
                        writeTreeFile(TreeDialog.this.tree, file);
                    }
                    catch (IOException ex)
                    {
                        // Type 2 is an error message when the GUI interactor is in use.
                        DefaultUserInteractor.get().notifyOfException(TreeDialog.this,
                            "Cannot save the template", ex, 2);
                    }
                }
            }
        });
        // Inserted before OK and Cancel, so the buttons read Plot, Save Template, OK, Cancel.
        buttonPanel.add(draw, 0);
        buttonPanel.add(save, 1);
        // Called last so that pack sizes the dialog with every row in place.
        setContent(content);
    }

    /**
     * Shows the dialog for a new plot of the named kind.
     * @param plotName the name of a kind of plot, e.g. "Bar Plot"
     * @param dataSets the data sets to choose from
     * @param owner not used
     * @param options texts of the plot, see the class comment
     * @return the tree of the plot, or null if the user cancelled
     */
    public static Branch showTreeDialog(Frame parent, String plotName, DataSetsAdapter dataSets,
        Object owner, HashMap options) throws Exception
    {
        // An unknown plot name makes createTree throw IllegalArgumentException before any dialog
        // is shown.
        return show(parent, createTree(plotName, dataSets), dataSets, options);
    }

    /**
     * Shows the dialog for a copy of a tree made before.
     * @return the changed copy, or null if the user cancelled
     */
    public static Branch showTreeDialog(Frame parent, Branch tree, DataSetsAdapter dataSets,
        Object owner, HashMap options) throws Exception
    {
        // The dialog edits what clone returns, never the given tree object; a null tree returns
        // null without showing anything.
        return (tree == null) ? null : show(parent, (Branch) tree.clone(), dataSets, options);
    }

    /**
     * Draws a tree made before with new data sets and texts. A plot keeps its data set keys if
     * all of them are among the data sets; otherwise it takes new ones from them.
     * @return the tree drawn
     */
    public static Branch createPlotWithoutGUI(Branch tree, DataSetsAdapter dataSets, Object owner,
        HashMap options) throws Exception
    {
        if (tree == null)
        {
            return null;
        }
        // Texts are applied first, so a bad tree fails in plotOptions before any keys are checked.
        applyOptions(tree, options);
        Plot plot = findPlot(tree);
        HashMap keys = new HashMap();
        // The keys returned for a null type are treated as the full set of available data sets,
        // indexed by their string form.
        Vector available = dataSets.getDataSetKeys(null, null);
        for (int i = 0; i < available.size(); i++)
        {
            keys.put(available.get(i).toString(), available.get(i));
        }
        List used;
        try
        {
            // A plot whose keys were never set may throw here, as AnalysisException does; the
            // catch treats that as having no keys.
            used = plot.getDataKeyList();
        }
        catch (RuntimeException e)
        {
            used = null;
        }
        // If the plot uses "a" and "b" but only "a" and "c" are available, containsAll fails and
        // setKeys picks new keys by data set type.
        if (used == null || !keys.keySet().containsAll(used))
        {
            setKeys(plot, dataSets);
        }
        // Any drawing failure propagates to the caller; there is no dialog to report it in.
        draw(tree, dataSets);
        return tree;
    }

    /**
     * Reads a tree saved by the dialog (Save Template).
     */
    public static Branch readTreeFile(File file) throws IOException
    {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try
        {
            Object tree = in.readObject();
            if (!(tree instanceof Branch))
            {
                // A file that holds some other object is reported as an IOException too, so
                // callers handle only one exception type.
                throw new IOException(file + " does not hold an analysis tree");
            }
            return (Branch) tree;
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(file + " does not hold an analysis tree: " + e.getMessage());
        }
        finally
        {
            // The stream is closed on every path, including the rejections above.
            in.close();
        }
    }

    /**
     * @return the description of the named kind of plot, or null for an unknown name
     */
    public static PlotInfo getPlotInfoFor(String plotName)
    {
        // The list of known plots is rebuilt on each call; names are matched exactly and with
        // case.
        PlotInfo[] infos = {BarPlot.getPlotInfo(), BoxPlot.getPlotInfo(),
            ScatterPlot.getPlotInfo(), RankOrderPlot.getPlotInfo(),
            DiscreteCategoryPlot.getPlotInfo(), TimeSeries.getPlotInfo(),
            TornadoPlot.getPlotInfo(), CdfPlot.getPlotInfo(), HistogramPlot.getPlotInfo()};
        for (int i = 0; i < infos.length; i++)
        {
            if (infos[i].getName().equals(plotName))
            {
                return infos[i];
            }
        }
        return null;
    }

    /**
     * Asks the user for a file.
     * @param mode 0 to open a file, 1 to save one
     * @return the file, or null if the user cancelled
     */
    public static File getFileFromUser(int mode)
    {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        // A null parent centres the chooser on the screen instead of over the dialog.
        int answer = (mode == 0) ? chooser.showOpenDialog(null) : chooser.showSaveDialog(null);
        if (answer != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }
        // The directory is remembered only when the user approves a file.
        lastDirectory = chooser.getCurrentDirectory();
        return chooser.getSelectedFile();
    }

    private static Branch show(Frame parent, Branch tree, DataSetsAdapter dataSets,
        HashMap options)
    {
        // Texts are applied before the dialog is built, so its fields start with the caller's
        // titles, labels and file.
        applyOptions(tree, options);
        TreeDialog dialog = new TreeDialog(parent, tree, dataSets);
        // The dialog is modal, so this call returns only once OK, Cancel or the window has
        // disposed it.
        dialog.setVisible(true);
        return (dialog.getResult() == OK_RESULT) ? tree : null;
    }

    /**
     * OK draws the plot and closes the dialog.
     */
    protected boolean acceptValues()
    {
        // OK closes only after the values were taken and the plot was drawn; either failure keeps
        // the dialog open.
        return takeValues() && draw();
    }

    private boolean draw()
    {
        try
        {
            draw(tree, dataSets);
            return true;
        }
        catch (Exception e)
        {
            DefaultUserInteractor.get().notifyOfException(this, "Cannot draw the plot", e, 2);
            return false;
        }
    }

    /**
     * Puts the values of the dialog into the tree.
     * @return false (after telling the user) if a value does not fit the plot
     */
    private boolean takeValues()
    {
        DataSetInfo[] infos = plotInfo.getDataSetInfo();
        Object[] keys = new Object[infos.length];
        for (int i = 0; i < infos.length; i++)
        {
            Object[] selected = dataLists[i].getSelectedValues();
            String[] strings = new String[selected.length];
            for (int k = 0; k < selected.length; k++)
            {
                strings[k] = selected[k].toString();
            }
            // A single-set slot gets one String, or null if nothing is selected; other slots get a
            // String array, which may be empty.
            keys[i] = (infos[i].getMax() == 1) ? (strings.length == 0 ? null : strings[0])
                : (Object) strings;
        }
        String file = fileField.getText().trim();
        // Checked before anything in the tree changes, so a rejected OK leaves the tree as it was;
        // type 1 is a warning.
        if (!"SCREEN".equals(formBox.getSelectedItem()) && file.length() == 0)
        {
            DefaultUserInteractor.get().notify(this, "No file", "Give the file to draw into.", 1);
            return false;
        }
        try
        {
            // The plot rejects keys that do not fit its slots by throwing
            // IllegalArgumentException, whose message is shown.
            plot.setDataSetKeys(keys);
        }
        catch (IllegalArgumentException e)
        {
            DefaultUserInteractor.get().notify(this, "Wrong data sets", e.getMessage(), 1);
            return false;
        }

        HashMap texts = new HashMap();
        for (Iterator it = textFields.keySet().iterator(); it.hasNext();)
        {
            String keyword = (String) it.next();
            texts.put(keyword, ((JTextField) textFields.get(keyword)).getText());
        }
        // A blank file becomes null, which applyOptions skips, so the old file name stays.
        texts.put(PAGE_TYPE, file.length() == 0 ? null : file);
        applyOptions(tree, texts);
        AnalysisOptions plotOptions = plotOptions(tree);
        // Runs after applyOptions, which puts an axis into the plot options for a numeric-axis
        // keyword that lacked one, since field texts are never null.
        for (Iterator it = logBoxes.keySet().iterator(); it.hasNext();)
        {
            String keyword = (String) it.next();
            ((AxisNumeric) plotOptions.getOption(keyword))
                .setLogScale(((JCheckBox) logBoxes.get(keyword)).isSelected());
        }
        if (styleBox != null)
        {
            // An existing line type keeps its colours and symbols; only its style changes.
            LineType lineType = (LineType) plotOptions.findOption(LINE_TYPE);
            if (lineType == null)
            {
                lineType = defaultLineType(plot);
                plotOptions.addOption(LINE_TYPE, lineType);
            }
            lineType.setPlotStyle((String) styleBox.getSelectedItem());
        }
        if (legendBox != null)
        {
            // An unchecked box stores null under LEGEND, which the constructor reads as no legend.
            plotOptions.addOption(LEGEND, legendBox.isSelected() ? defaultLegend() : null);
        }
        ((PageType) pageOptions(tree).getOption(PAGE_TYPE))
            .setForm((String) formBox.getSelectedItem());
        return true;
    }

    /**
     * Makes the tree of a new plot of the named kind, drawing the given data sets.
     */
    private static Branch createTree(String plotName, DataSetsAdapter dataSets) throws Exception
    {
        PlotInfo info = getPlotInfoFor(plotName);
        if (info == null)
        {
            throw new IllegalArgumentException("The analysis engine has no " + plotName);
        }
        // newInstance needs a public no-argument constructor; its exceptions propagate to the
        // caller.
        Plot plot = (Plot) info.getPlotClass().newInstance();
        AnalysisOptions pageOptions = new AnalysisOptions();
        Page page = new Page();
        AnalysisOptions plotOptions = new AnalysisOptions();
        // Builds the shape the class comment describes: page options over a page over plot options
        // over the plot.
        pageOptions.add(page);
        page.add(plotOptions);
        plotOptions.add(plot);
        pageOptions.addOption(PAGE_TYPE, new PageType());
        List keywords = Arrays.asList(info.getAllKeywords());
        if (keywords.contains(LINE_TYPE))
        {
            // Default line type and legend are added only for kinds of plot that list those
            // keywords.
            plotOptions.addOption(LINE_TYPE, defaultLineType(plot));
        }
        if (keywords.contains(LEGEND))
        {
            plotOptions.addOption(LEGEND, defaultLegend());
        }
        // The new plot draws data sets chosen by type from what is available, so the dialog opens
        // with a plot that can already be drawn.
        setKeys(plot, dataSets);
        // The page options are the root that callers keep and draw.
        return pageOptions;
    }

    /**
     * Gives a plot keys from the data sets of the types it takes.
     */
    private static void setKeys(Plot plot, DataSetsAdapter dataSets) throws Exception
    {
        // Builds one Vector of keys per DataSetInfo, in order; the plot decides which of them to
        // use.
        DataSetInfo[] infos = getPlotInfoFor(plot.getName()).getDataSetInfo();
        ArrayList list = new ArrayList();
        for (int i = 0; i < infos.length; i++)
        {
            list.add(dataSets.getDataSetKeys(infos[i].getDataSetType(), null));
        }
        plot.createDataSetKeys(list);
    }

    /**
     * Puts texts into the options of the tree: titles, axis labels and the file of PAGE_TYPE.
     * Null texts and unknown keywords are left out.
     */
    private static void applyOptions(Branch tree, HashMap options)
    {
        if (options == null)
        {
            return;
        }
        AnalysisOptions plotOptions = plotOptions(tree);
        for (Iterator it = options.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            Object value = options.get(key);
            // Keys are matched by their string form; null keys and null values are skipped.
            OptionInfo info = (key == null) ? null : OptionInfo.lookUp(key.toString());
            if (value == null || info == null)
            {
                continue;
            }
            String keyword = info.getKeyword();
            if (keyword.equals(PAGE_TYPE))
            {
                AnalysisOptions pageOptions = pageOptions(tree);
                // The PageType is looked up on the page options and created there if missing.
                PageType pageType = (PageType) pageOptions.getOption(PAGE_TYPE);
                if (pageType == null)
                {
                    pageType = new PageType();
                    pageOptions.addOption(PAGE_TYPE, pageType);
                }
                String file = value.toString();
                pageType.setFilename(file);
                // The form follows the extension regardless of case: "Report.PDF" gives PDF, while
                // "plot.png" or a name without an extension gives JPEG.
                pageType.setForm(file.toLowerCase().endsWith(".pdf") ? "PDF" : "JPEG");
            }
            else if (info.getOptionClass() == Text.class)
            {
                Text text = (Text) plotOptions.findOption(keyword);
                if (text == null)
                {
                    text = new Text();
                    // Only a new text gets this look: a title at 1.2 times the size in bold,
                    // anything else at 1.0 in plain; an existing text keeps its look and gets only
                    // the new string.
                    text.setTextExpansion(keyword.equals(PLOT_TITLE) ? 1.2 : 1.0);
                    text.setStyle(keyword.equals(PLOT_TITLE) ? "bold" : "plain");
                    plotOptions.addOption(keyword, text);
                }
                text.setTextString(value.toString());
            }
            else if (Axis.class.isAssignableFrom(info.getOptionClass()))
            {
                Axis axis = (Axis) plotOptions.findOption(keyword);
                if (axis == null)
                {
                    // The registered option class decides whether a missing axis is numeric.
                    axis = (info.getOptionClass() == AxisNumeric.class) ? new AxisNumeric()
                        : new Axis();
                    plotOptions.addOption(keyword, axis);
                }
                if (axis.getAxisLabelText() == null)
                {
                    // An axis without a label first gets an empty Text, so the label string can be
                    // set.
                    axis.setAxisLabelText(new Text());
                }
                axis.getAxisLabelText().setTextString(value.toString());
            }
        }
    }

    /**
     * Draws the pages of a tree with the data sets.
     */
    private static void draw(Branch tree, DataSetsAdapter dataSets) throws Exception
    {
        // Every available data set is added to the root under its key string, the same strings the
        // plot's keys hold, and the tree goes below them.
        DataSets root = new DataSets();
        Vector keys = dataSets.getDataSetKeys(null, null);
        for (int i = 0; i < keys.size(); i++)
        {
            root.add(dataSets.getDataSet(keys.get(i)), keys.get(i).toString());
        }
        root.add(tree);
        ArrayList pages = new ArrayList();
        findPages(tree, pages);
        RCommunicator r = RCommunicator.getInstance();
        // RTerm.exe is used on Windows and R elsewhere; the path is set on the shared communicator
        // before every draw.
        r.setPathToR(System.getProperty("os.name").startsWith("Windows") ? "RTerm.exe" : "R");
        for (int i = 0; i < pages.size(); i++)
        {
            // Each page gets its own generator and its own R call, limited to R_TIMEOUT; if a page
            // fails, the earlier pages have already been drawn.
            RCommandGenerator generator = new RCommandGenerator();
            ((Page) pages.get(i)).accept(generator);
            r.issueCommands(generator.getCommands(), R_TIMEOUT);
        }
    }

    private static void writeTreeFile(Branch tree, File file) throws IOException
    {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try
        {
            // Template files are plain Java serialization of the whole tree; readTreeFile reads
            // them back.
            out.writeObject(tree);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Visits depth first, parents before children, so pages nested inside other pages are
     * collected too.
     */
    private static void findPages(Branch branch, List pages)
    {
        if (branch instanceof Page)
        {
            pages.add(branch);
        }
        List children = branch.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) instanceof Branch)
            {
                findPages((Branch) children.get(i), pages);
            }
        }
    }

    /**
     * @return the first plot in the tree
     */
    private static Plot findPlot(Branch branch)
    {
        List children = branch.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            // Searches depth first and returns the first plot found; subtrees return null so the
            // search goes on among their siblings.
            Plot plot = (child instanceof Plot) ? (Plot) child
                : (child instanceof Branch) ? findPlot((Branch) child) : null;
            if (plot != null)
            {
                return plot;
            }
        }
        // Only the root, the branch without a parent, throws when no plot exists anywhere.
        if (branch.getParent() == null)
        {
            throw new IllegalArgumentException("The analysis tree has no plot");
        }
        return null;
    }

    /**
     * @return the AnalysisOptions that holds the first plot
     */
    private static AnalysisOptions plotOptions(Branch tree)
    {
        // The holder is the branch whose children contain the plot object itself, compared by
        // identity.
        Branch holder = holderOf(tree, findPlot(tree));
        if (!(holder instanceof AnalysisOptions))
        {
            throw new IllegalArgumentException("The plot of the analysis tree is not below options");
        }
        return (AnalysisOptions) holder;
    }

    /**
     * @return the AnalysisOptions nearest above the first page (or that of the plot)
     */
    private static AnalysisOptions pageOptions(Branch tree)
    {
        ArrayList pages = new ArrayList();
        findPages(tree, pages);
        // Walks up from the first page's parent, or from the root when there are no pages, to the
        // nearest AnalysisOptions; in a tree made by createTree that is the root.
        for (Branch b = pages.isEmpty() ? tree : ((Page) pages.get(0)).getParent(); b != null;
            b = b.getParent())
        {
            if (b instanceof AnalysisOptions)
            {
                return (AnalysisOptions) b;
            }
        }
        // With no options above, the plot's own options hold PAGE_TYPE.
        return plotOptions(tree);
    }

    private static Branch holderOf(Branch branch, Plot plot)
    {
        List children = branch.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if (child == plot)
            {
                return branch;
            }
            if (child instanceof Branch)
            {
                Branch holder = holderOf((Branch) child, plot);
                if (holder != null)
                {
                    return holder;
                }
            }
        }
        return null;
    }

    private static LineType defaultLineType(Plot plot)
    {
        LineType lineType = new LineType();
        lineType.setColor(new Color[] {Color.blue, Color.red, Color.green.darker(), Color.orange,
            Color.magenta, Color.cyan, Color.black});
        lineType.setLineStyle(new String[] {"SOLID", "DASHED", "DOTTED", "DOTDASH"});
        lineType.setSymbol(new String[] {"CIRCLE", "TRIANGLE_UP", "SQUARE", "DIAMOND"});
        // Scatter and discrete category plots default to points, and every other kind to lines.
        lineType.setPlotStyle((plot instanceof ScatterPlot || plot instanceof DiscreteCategoryPlot)
            ? "POINTS" : "LINES");
        return lineType;
    }

    private static Legend defaultLegend()
    {
        Legend legend = new Legend();
        legend.setPosition("R", 1.0, 0.5, 0.5);
        return legend;
    }

    private static String text(Text text)
    {
        // Gives "" for a missing text, so fields never start with null.
        return (text == null) ? "" : text.getTextString();
    }

    private static int addRow(JPanel panel, GridBagConstraints c, int row, String label,
        java.awt.Component field, java.awt.Component extra)
    {
        // The constraints object is shared across rows, so each call sets every gridx and weightx
        // it relies on.
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        // Only the field column takes extra width when the dialog is widened.
        c.weightx = 1;
        panel.add(field, c);
        if (extra != null)
        {
            c.gridx = 2;
            c.weightx = 0;
            panel.add(extra, c);
        }
        // Returns the next free row, which the constructor feeds into the following call.
        return row + 1;
    }
}
