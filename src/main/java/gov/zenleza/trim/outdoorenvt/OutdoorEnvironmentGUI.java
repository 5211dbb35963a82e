/*
 * Builds and drives the tabbed Swing panel that edits one scenario's outdoor environment. It has a
 * scenario tab with project, derivation and description, and tabs that move sources, chemicals and
 * compartments between the project libraries and the environment. Further tabs link compartments,
 * attach algorithms to links and list analyses. Each tab pairs list or tree choosers with a
 * PropertiedObjectEditor, and button adapters that receive this panel lead into the action methods
 * here. Those methods read the current selection, wrap each model change in an AtomicCommand or
 * CompositeCommand and run it through the shared UndoCommandProcessor. getSelectedObjects and
 * getSelectedProperties dispatch on whichever tab is showing, so evaluation, viewing and output
 * export work on that tab's selection.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.SListIterator;

import gov.zenleza.trim.analysis.report.FileAttributes;
import gov.zenleza.trim.analysis.report.FileLoadOperation;
import gov.zenleza.trim.analysis.report.Report;
import gov.zenleza.trim.analysis.report.ReportGUI;
import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.gis.LayoutViewerGUI;
import gov.zenleza.trim.gis.VolumeElementDataModel;
import gov.zenleza.trim.gis.VolumeElementDataViewer;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.pluggable.ObjectSelector;
import gov.zenleza.trim.property.CompositeProperty;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertiedObjectEditor;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.ListManagerPanel;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.MessageWindow;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.ObjectChooserPanel;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.TRIMException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This is the graphical view of an {@link gov.zenleza.trim.outdoorenvt.OutdoorEnvironment OutdoorEnvironment}.
 * This window is for a Scenario. A scenario must have an Outdoor Environment and an instance of
 * this GUI is used to view the scenario.
 */
public class OutdoorEnvironmentGUI extends JPanel implements ChangeListener, FocusListener 
{
	/**
	 * Button subclass that keeps a reference to the owning GUI and sets a narrow margin: 0 pixels
	 * above and below, 2 pixels left and right.
	 */
	static class ScenarioButton extends JButton
	{
		Insets insets;
		final OutdoorEnvironmentGUI gui;
		
		ScenarioButton( OutdoorEnvironmentGUI gui )
		{
			this.gui = gui;
			insets = new Insets( 0, 2, 0, 2 );
			setMargin( insets );
		}
	}

	javax.swing.JMenu editMenu = new JMenu();
	javax.swing.JMenuItem undoItem = new JMenuItem();
	javax.swing.JMenuItem redoItem = new JMenuItem();
	javax.swing.JMenuItem descItem = new JMenuItem();
	javax.swing.JMenuItem evalItem = new JMenuItem();	// evaluates selected objects
	javax.swing.JMenuItem viewScenItem = new JMenuItem();
	javax.swing.JMenuItem userGuideItem = new JMenuItem();
	java.awt.BorderLayout mainBorderLayout = new BorderLayout();
	javax.swing.JTabbedPane jTabbedPane1 = new JTabbedPane();
	javax.swing.JPanel algorithmPane = new JPanel();
	javax.swing.JPanel compartmentPane = new JPanel();
	javax.swing.JPanel chemicalPane = new JPanel();
	javax.swing.JPanel linkPane = new JPanel();
	javax.swing.JPanel sourcePane = new JPanel();
	javax.swing.JPanel scenarioPane = new JPanel();
	javax.swing.JPanel analysisPane = new JPanel( new BorderLayout() );
	javax.swing.JMenuBar jMenuBar1 = new JMenuBar();
	javax.swing.JMenu viewMenu = new JMenu();
	javax.swing.JMenu helpMenu = new JMenu();
	javax.swing.JMenuItem jMenuItem1 = new JMenuItem();
	javax.swing.JMenuItem jMenuItem2 = new JMenuItem();
	Scenario scenario;
	/**
	 * Given to every PropertiedObjectEditor, chooser and tree panel built in jbInit, so all edits
	 * made from this window share one undo/redo history; editMenuSelected reads its titles from
	 * here.
	 */
	UndoCommandProcessor processor;
	/**
	 * Fetched once when the instance is created; every notification, prompt and executeNoException
	 * error report from this window goes through it.
	 */
	CommandSource cmdSource = MainGUI.getCommandSource();
	/**
	 * Passed as the target of most commands and used as the source for the library choosers;
	 * jbInit casts it to ObjectChooser, so it must implement that interface. Library actions only
	 * work when it is a Project.
	 */
	RootObject rootObject;
	/**
	 * Taken from the scenario in the constructor and not refreshed afterwards; the source,
	 * chemical and tree panels all view this same object.
	 */
	OutdoorEnvironment outdoorEnvt;
	JPanel scenarioLeftPanel = new JPanel();
	JPanel scenarioPropsPanel = new JPanel();
	BorderLayout scenarioBorderLayout = new BorderLayout();
	BorderLayout scenarioPropsBorderLayout = new BorderLayout();
	JSplitPane scenarioSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	PropertiedObjectEditor scenarioPOE;
	JLabel projectLabel = new JLabel();
	JLabel derivedLabel = new JLabel();
	JTextArea descTextArea = new JTextArea();
	JPanel descPanel = new JPanel();
	JLabel descLabel = new JLabel( "Description:" );
	JButton descButton = new JButton( "Store Description Changes" );
	JScrollPane descScroll = new JScrollPane();
	ObjectChooserPanel sourceChooser = null;	// right hand chooser
	ObjectChooserPanel sourceLeftPanel = null;	// left hand panel always shows sources in outdoor env.
	JPanel sourcePropsPanel = new JPanel();
	BorderLayout sourceBorderLayout = new BorderLayout();
	BorderLayout sourcePropsBorderLayout = new BorderLayout();
	JSplitPane sourceSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	PropertiedObjectEditor sourcePOE;
	ObjectChooserPanel chemicalChooser = null;	// right hand chooser
	ObjectChooserPanel chemicalLeftPanel  = null; // left hand panel shows chemicals in outdoor env.
	JPanel chemPropsPanel = new JPanel();
	BorderLayout chemBorderLayout = new BorderLayout();
	BorderLayout chemPropsBorderLayout = new BorderLayout();
	JSplitPane chemSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	PropertiedObjectEditor chemPOE;
	ObjectChooserPanel compartmentChooser = null;	// right hand chooser
	OutdoorEnvironmentPanel compartmentOutdoorEnvtPanel = null;
	JPanel comptPropsPanel = new JPanel();
	JPanel comptLeftPanel = new JPanel();
	BorderLayout comptBorderLayout = new BorderLayout();
	BorderLayout comptPropsBorderLayout = new BorderLayout();
	JSplitPane comptSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	JSplitPane rightComptSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	PropertiedObjectEditor comptPOE;
	OutdoorEnvironmentPanel linkOutdoorEnvtPanel = null;
	OutdoorEnvironmentPanel linkChooseOutdoorEnvtPanel = null;
	JPanel linkLeftPanel = new JPanel();
	JPanel linkPropsPanel = new JPanel();
	BorderLayout linkBorderLayout = new BorderLayout();
	BorderLayout linkPropsBorderLayout = new BorderLayout();
	JSplitPane linkSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	JSplitPane rightLinkSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	PropertiedObjectEditor linkPOE;
	ObjectChooserPanel algorithmChooser = null;	// right hand chooser
	OutdoorEnvironmentPanel algorithmOutdoorEnvtPanel = null;
	JPanel algPropsPanel = new JPanel();
	JPanel algLeftPanel = new JPanel();
	BorderLayout algBorderLayout = new BorderLayout();
	BorderLayout algPropsBorderLayout = new BorderLayout();
	JSplitPane algSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	JSplitPane rightAlgSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	PropertiedObjectEditor algPOE;
	/**
	 * Lists the two analysis kinds; its item order matches the order of analysisActions, and
	 * selectNewAnalyses relies on that match.
	 */
	JComboBox cboAnalyses = new JComboBox();
	ListManagerPanel pnlAnalysis = null;
	/**
	 * Holds one Array of actions per analysis kind: index 0 holds the sensitivity actions and
	 * index 1 the Monte Carlo actions, added in jbInit in the same order as the combo items.
	 */
	Array analysisActions = new Array();
	/**
	 * Model behind the algorithm chooser. It starts with no links and is reset by
	 * showAlgorithmsForLinks and by the add and delete algorithm actions, so the chooser lists the
	 * algorithms of the links last picked in the tree.
	 */
	LinkArray linkArray = new LinkArray(null);
	/**
	 * Remembers the last date/time text typed into the evaluator so the next prompt starts with
	 * it; null until the first evaluation, when it is seeded from the scenario's simulation begin
	 * date/time.
	 */
	String lastDateUsedInEvaluator = null;
	/**
	 * Cached result of loading the simulation class by name; shared by all instances and filled on
	 * first use by createFaTESimulation.
	 */
	static Class simulationClass; // for Simulation class literal

	/**
	 * The outdoor environment is stored before jbInit because every panel built there views it.
	 * The choosers only exist after jbInit, so the library observers are registered afterwards.
	 * Only the three library choosers are registered, and only for a Project root. An exception
	 * during construction is printed and the partly built panel is kept.
	 */
	public OutdoorEnvironmentGUI( Scenario scen, RootObject rootObject, UndoCommandProcessor processor )
	{
		scenario = scen;
		this.rootObject = rootObject;
		this.outdoorEnvt = scen.getOutdoorEnvironment();
		this.processor = processor;
		try
		{
			jbInit();
			if ( rootObject instanceof Project )
			{
				( (Project) rootObject ).addObserverToLibraries( sourceChooser );
				( (Project) rootObject ).addObserverToLibraries( chemicalChooser );
				( (Project) rootObject ).addObserverToLibraries( compartmentChooser );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Repaints the window or refreshes the algorithms shown for the selected links.
	 * @param updateCode
	 * @param arg
	 */
	public void update(int updateCode, Object arg)
  	{
      	// NAME_CHANGED repaints. ALGORITHMS_REMOVED and ALGORITHMS_ADDED refresh the algorithm list
      	// from the tree selection. All other codes are ignored.
      	switch(updateCode)
      	{
      		// Only repaints; no chooser or tree is rebuilt by this branch.
      		case GUIObservable.NAME_CHANGED:
	        	repaint();
	        	break;
      		case OutdoorEnvironment.ALGORITHMS_REMOVED:
      		case OutdoorEnvironment.ALGORITHMS_ADDED:
	        	// Rereads the algorithm tab's tree selection; when no links are selected there,
	        	// this shows the No Links Selected error.
	        	showAlgorithmsForLinks();
      			break;
        	default: 
        	    break;	
  		}
  	}

	/**
 	 * Display the objects selected on the current pane in a LayoutViewerGUI.
 	 */
	public void viewFoodChainAction()
	{
		// getSelectedObjects never returns null, so size() is usable directly. On the analyses
		// tab, or with nothing selected, the array is empty and the error below is shown.
		Array selectionArray = getSelectedObjects();
		PropertiedObject[] selectedObjects = new PropertiedObject[selectionArray.size()];
		selectionArray.copyTo( selectedObjects );
		if ( selectionArray.size() == 0)
		{
			cmdSource.notify("No Objects Selected", "No objects on the current pane were selected",
				CommandSource.ERROR);
			return;
		}
		try
		{
			// The viewer is built over the outdoor environment here, whereas the transfer factor
			// view is built over the scenario; both receive the same selection. Any failure while
			// creating or showing it is reported rather than thrown.
			LayoutViewerGUI layout = new LayoutViewerGUI( outdoorEnvt, selectedObjects );
			MainGUI.addDesktopComponent(layout);
			layout.setVisible(true);
		}
		catch(Exception e)
		{
			DefaultCommandSource.get().notifyOfException( "Error creating food chain", e, CommandSource.ERROR );
		}
	}
	
	/**
	 * Show the transfer factors of the objects selected on the current pane in a LayoutViewerGUI.
	 */
	public void viewCompatmentsTransferFactorAction()
	{
		Array selectionArray = getSelectedObjects();
		PropertiedObject[] selectedObjects = new PropertiedObject[selectionArray.size()];
		selectionArray.copyTo( selectedObjects );
		if ( selectionArray.size() == 0)
		{
			cmdSource.notify("No Objects Selected", "No objects on the current pane were selected",
				CommandSource.ERROR);
			return;
		}
		try
		{
			// Same selection handling as viewFoodChainAction, but the viewer is given the scenario
			// instead of its outdoor environment.
			LayoutViewerGUI layout = new LayoutViewerGUI( scenario, selectedObjects );
			MainGUI.addDesktopComponent(layout);
			layout.setVisible(true);
		}
		catch(Exception e)
		{
			DefaultCommandSource.get().notifyOfException( "Error getting transfer factors", e, CommandSource.ERROR );
		}
	}

	/**
	 * Writes a text listing of the compartments in each volume element. The file starts with a
	 * Version:1 line. Each written element gets a VolumeElement:<name> line, followed by one
	 * Compartment:<name> or CompositeCompartment:<name> line per compartment that is not primary
	 * abiotic. For example, an element holding its primary abiotic compartment plus a composite
	 * named Plants gives two lines: its VolumeElement line and CompositeCompartment:Plants.
	 */
	public void writeCompartments()
	{
		java.io.BufferedWriter writer = null;
		try
		{
			JFileChooser chooser = new JFileChooser( RootObjectGUI.getDataDirectory() );
			if ( chooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
			{
				File f = chooser.getSelectedFile();
				writer = new java.io.BufferedWriter( new java.io.FileWriter( f ) );
				writer.write( "Version:1" );
				writer.newLine();
				DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
				DListIterator i = ves.begin();
				while( !i.atEnd() )
				{
					VolumeElement ve = (VolumeElement) i.get();
					DList comps = ve.getCompartments();
					
					// dont write out volume elements that contain only the base abiotic compt
					if ((comps.size() != 1) || ( !(((Compartment) comps.at(0)).isPrimaryAbioticCompartment())))
					{
						// Reached when the element has zero, two or more compartments, or a single
						// one that is not primary abiotic. An element with no compartments
						// therefore still gets a header line with nothing under it.
						writer.write( "VolumeElement:" );
						writer.write( ve.getName() );
						writer.newLine();
					
					
						DListIterator j = comps.begin();
						while( !j.atEnd() )
						{
							Compartment c = (Compartment) j.get();
							// dont write out a primary abiotic compt
							if ( !c.isPrimaryAbioticCompartment() )
							{
								if( c instanceof CompositeCompartment )
									writer.write( "CompositeCompartment:" );
								else
									writer.write( "Compartment:" );
								writer.write( c.getName() );
								writer.newLine();
							}
							j.advance();
						}
					}
					i.advance();
				}
				// The chosen folder becomes the default data directory only after every line was
				// written without an exception.
				RootObjectGUI.setDataDirectory( f.getParentFile() );
			}
		}
		catch ( Exception e )
		{
			DefaultCommandSource.get().notifyOfException( "Error writing file", e, CommandSource.ERROR );
		}
		finally
		{
			// Closing in finally releases the file even when writing fails part way; an exception
			// from close itself is ignored, so only the earlier error is reported.
			if ( writer != null )
			{
				try
				{
					writer.close();
					writer = null;
				}
				catch ( java.io.IOException e )
				{
				}
			}
		}
	}

	/**
	 * Builds all menus and tabs once, from the constructor. The choosers and editors created here
	 * are the fields every action method later reads, so none of those methods may run before this
	 * completes.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout( mainBorderLayout );
		editMenu.setText("Edit");
		editMenu.setMnemonic('E');
		// The undo and redo titles are refreshed each time the Edit menu opens, not when commands
		// run.
		editMenu.addMenuListener(new MenuListener()
		{
			public void menuDeselected( MenuEvent e ) {}
			public void menuCanceled( MenuEvent e ) {}
			public void menuSelected( MenuEvent e )
			{
				OutdoorEnvironmentGUI.this.editMenuSelected();
			}
		});
		undoItem.setText("Undo");
		undoItem.setMnemonic('U');
		// The final true makes the shortcut fire on key release rather than key press.
		undoItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_MASK, true ) );
		undoItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				OutdoorEnvironmentGUI.this.undoAction();
			}
		});
		redoItem.setText("Redo");
		redoItem.setMnemonic('R');
		redoItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, InputEvent.CTRL_MASK, true ) );
		redoItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				OutdoorEnvironmentGUI.this.redoAction();
			}
		});
		descItem.setText("Edit Outdoor Environment Description");
		descItem.setMnemonic('D');
		descItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				OutdoorEnvironmentGUI.this.editDescription();
			}
		});

		editMenu.add(undoItem);
		editMenu.add(redoItem);
		editMenu.add(descItem);

		viewMenu.setText("View");
		viewMenu.setMnemonic('V');
		viewScenItem.setText("Scenario Window");
		viewScenItem.setMnemonic('S');
		viewScenItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Opens the scenario's own window for the same root object; this panel is left as
				// it is.
				OutdoorEnvironmentGUI.this.scenario.showGUI(OutdoorEnvironmentGUI.this.rootObject);
			}
		});
		evalItem.setText("Property Values for Selected Objects");
		evalItem.setMnemonic('R');
		// Ctrl+E, on key release, runs evalAction against whatever tab is showing.
		evalItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, InputEvent.CTRL_MASK, true ) );
		evalItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					OutdoorEnvironmentGUI.this.evalAction();
				}
			});
		userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
		userGuideItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					MainGUI.getMainGUI().showUserGuide( "#OutdoorEnvironmentWindow", OutdoorEnvironmentGUI.this );
				}
			});		
			
		// Registers this panel's focusLost, so leaving the description text area stores its text
		// as a command.
		descTextArea.addFocusListener(this);	
		
		viewMenu.add(viewScenItem);
		viewMenu.add( evalItem );
		helpMenu.setText("Help");
		helpMenu.add(userGuideItem);
		jMenuBar1.add(editMenu);
		jMenuBar1.add(viewMenu);
		jMenuBar1.add(helpMenu);
		// scenario tab, left = project, derivation and description, right = properties

		scenarioPane.setLayout(scenarioBorderLayout);
		// Unlike the editors on the other tabs, the scenario editor is created already showing the
		// scenario.
		scenarioPOE = new PropertiedObjectEditor( processor, scenario, rootObject );
		scenarioSplitter.setPreferredSize(new Dimension(300, 450));
		scenarioSplitter.setOneTouchExpandable(true);
		scenarioSplitter.setLeftComponent( scenarioLeftPanel );
		scenarioLeftPanel.setLayout( new BorderLayout( 5, 5 ) );
		projectLabel.setHorizontalAlignment(SwingConstants.LEFT);
		projectLabel.setText("Project: " + scenario.getParentProject().getName());
		derivedLabel.setHorizontalAlignment(SwingConstants.LEFT);
		derivedLabel.setText("Derived From: " + scenario.getDerivedFromName());
		scenarioLeftPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		scenarioLeftPanel.add( projectLabel, BorderLayout.NORTH );
		scenarioLeftPanel.add( derivedLabel, BorderLayout.SOUTH );
		scenarioSplitter.setRightComponent( scenarioPOE );
		scenarioPane.add(scenarioSplitter, BorderLayout.WEST);
		scenarioPane.add(scenarioPropsPanel, BorderLayout.CENTER);
		scenarioPropsPanel.setLayout(scenarioPropsBorderLayout);
		scenarioPropsPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		scenarioPropsPanel.add(scenarioPOE);
		scenarioLeftPanel.add( descPanel, BorderLayout.CENTER );
		descPanel.setLayout( new BorderLayout() );
		descPanel.add( descLabel, BorderLayout.NORTH );
		descPanel.add( descScroll, BorderLayout.CENTER );
		descScroll.getViewport().add( descTextArea, null );
		// Starts with the scenario's description; stateChanged and focusLost write the text back.
		descTextArea.setText( scenario.getDescription() );
		descTextArea.setLineWrap( true );
		descTextArea.setWrapStyleWord( true );
		
		// source tab

		sourcePane.setLayout(sourceBorderLayout);
		// One editor is shared by both source lists, so a source picked on either side shows its
		// properties in the same place; the editor starts hidden.
		sourcePOE = new PropertiedObjectEditor( processor, null, rootObject );
		sourcePOE.setVisible( false );
		// Left list: the PointSource objects held by the outdoor environment, with Delete and Add
		// To Lib buttons whose adapters receive this panel.
		sourceLeftPanel = new ObjectChooserPanel( "Sources in Scen", outdoorEnvt, rootObject, processor,
			"gov.zenleza.trim.outdoorenvt.PointSource", sourcePOE, true, false, "Delete", new DeleteSources_actionAdapter( this ),
				"Add To Lib", new AddSourcesToLibrary_actionAdapter( this ), null, null );
		// Right list: the PointSource objects found through the root object, which is cast to
		// ObjectChooser and so must implement it.
		sourceChooser = new ObjectChooserPanel( "Sources in Libs", (ObjectChooser) rootObject, rootObject, processor,
			"gov.zenleza.trim.outdoorenvt.PointSource", sourcePOE, true, true, "<< Add", new AddSources_actionAdapter( this ), null, null, null, null );
		sourceSplitter.setPreferredSize(new Dimension(350, 400));
		sourceSplitter.setOneTouchExpandable(true);
		sourceSplitter.setLeftComponent(sourceLeftPanel);
		sourceSplitter.setRightComponent(sourceChooser);
		sourcePane.add(sourceSplitter, BorderLayout.WEST);
		sourcePane.add(sourcePropsPanel, BorderLayout.CENTER);
		sourcePropsPanel.setLayout(sourcePropsBorderLayout);
		sourcePropsPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		sourcePropsPanel.add(sourcePOE);

		// chemical tab

		chemicalPane.setLayout(chemBorderLayout);
		// The chemical tab mirrors the source tab: it has its own shared editor, environment
		// chemicals on the left and library chemicals on the right.
		chemPOE = new PropertiedObjectEditor( processor, null, rootObject );
		chemPOE.setVisible( false );
		chemicalLeftPanel = new ObjectChooserPanel( "Chemicals in Scen", outdoorEnvt, rootObject, processor,
			"gov.zenleza.trim.component.Chemical", chemPOE, true, false, "Delete", new DeleteChemicals_actionAdapter( this ),
				"Add To Lib", new AddChemicalsToLibrary_actionAdapter( this ), null, null );
		chemicalChooser = new ObjectChooserPanel( "Chemicals in Libs", (ObjectChooser) rootObject, rootObject, processor,
			"gov.zenleza.trim.component.Chemical", chemPOE, true, true, "<< Add", new AddChemicals_actionAdapter( this ), null, null, null, null );
		chemSplitter.setPreferredSize(new Dimension(350, 400));
		chemSplitter.setOneTouchExpandable(true);
		chemSplitter.setLeftComponent(chemicalLeftPanel);
		chemSplitter.setRightComponent(chemicalChooser);
		chemicalPane.add(chemSplitter, BorderLayout.WEST);
		chemicalPane.add(chemPropsPanel, BorderLayout.CENTER);
		chemPropsPanel.setLayout(chemPropsBorderLayout);
		chemPropsPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		chemPropsPanel.add(chemPOE);

		// compartments tab

		compartmentPane.setLayout(comptBorderLayout);
		comptPOE = new PropertiedObjectEditor( processor, null, rootObject );
		comptPOE.setVisible( false );
		// Tree over the environment showing its compartments; it shares comptPOE with the library
		// chooser beside it.
		compartmentOutdoorEnvtPanel = new OutdoorEnvironmentPanel( outdoorEnvt,
			OutdoorEnvironmentPanel.SHOW_COMPARTMENTS, rootObject, processor, comptPOE );
		// The library chooser carries two buttons, << Add and Smart Add; the methods below pass
		// the smart flag as false or true to the tree panel.
		compartmentChooser = new ObjectChooserPanel( "Compartments in Libs", (ObjectChooser) rootObject, rootObject, processor,
			"gov.zenleza.trim.outdoorenvt.Compartment", comptPOE, true, true, "<< Add",
				new AddCompartments_actionAdapter(this), "Smart Add", new SmartAdd_actionAdapter(this), null, null );
		comptSplitter.setPreferredSize(new Dimension(350, 400));
		comptSplitter.setOneTouchExpandable(true);
		comptSplitter.setLeftComponent(compartmentOutdoorEnvtPanel);
		comptSplitter.setRightComponent(compartmentChooser);
		comptSplitter.setRightComponent(compartmentChooser);
		comptLeftPanel.setLayout( new BorderLayout() );
		comptLeftPanel.add( comptSplitter, BorderLayout.CENTER );
		rightComptSplitter.setOneTouchExpandable(true);
		// Splitters are nested: the tree and chooser form the left half and the property editor
		// the right, so the editor can be resized against both lists at once.
		rightComptSplitter.setLeftComponent(comptLeftPanel);
		rightComptSplitter.setRightComponent(comptPropsPanel);
		compartmentPane.add( rightComptSplitter, BorderLayout.CENTER);
		comptPropsPanel.setLayout(comptPropsBorderLayout);
		comptPropsPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		comptPropsPanel.add(comptPOE);

		// link tab

		linkPane.setLayout(linkBorderLayout);
		linkPOE = new PropertiedObjectEditor( processor, null, rootObject );
		linkPOE.setVisible( false );
		// Both link trees show the volume elements of the same environment and share linkPOE. Only
		// the right tree carries the << Link >> and Smart Link buttons, and addLinkToOE pairs its
		// selection with the left tree's.
		linkOutdoorEnvtPanel = new OutdoorEnvironmentPanel( outdoorEnvt, OutdoorEnvironmentPanel.SHOW_VOLUME_ELEMENTS,
			rootObject, processor, linkPOE, null, null, null, null, false );
		linkChooseOutdoorEnvtPanel = new OutdoorEnvironmentPanel( outdoorEnvt, OutdoorEnvironmentPanel.SHOW_VOLUME_ELEMENTS,
			rootObject, processor, linkPOE, "<< Link >>", new AddLink_actionAdapter( this ),
				"Smart Link", new SmartLink_actionAdapter( this ), false );
		linkSplitter.setOneTouchExpandable(true);
		linkSplitter.setLeftComponent(linkOutdoorEnvtPanel);
		linkSplitter.setRightComponent(linkChooseOutdoorEnvtPanel);
		linkLeftPanel.setLayout( new BorderLayout() );
		linkLeftPanel.add( linkSplitter, BorderLayout.CENTER );
		rightLinkSplitter.setOneTouchExpandable(true);
		rightLinkSplitter.setLeftComponent(linkLeftPanel);
		rightLinkSplitter.setRightComponent(linkPropsPanel);
		linkPane.add( rightLinkSplitter );
		linkPropsPanel.setLayout(linkPropsBorderLayout);
		linkPropsPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		linkPropsPanel.add(linkPOE);

		// algorithm tab

		algorithmPane.setLayout(algBorderLayout);
		algPOE = new PropertiedObjectEditor( processor, null, rootObject );
		algPOE.setVisible( false );
		// This tree shows links; its Show Algs button and the chooser beside it meet through
		// linkArray, which holds the links whose algorithms the chooser lists.
		algorithmOutdoorEnvtPanel = new OutdoorEnvironmentPanel( outdoorEnvt, OutdoorEnvironmentPanel.SHOW_LINKS,
			rootObject, processor, algPOE, "Show Algs", new ShowAlgorithms_actionAdapter( this ), null, null, true );
		// The chooser reads from linkArray rather than from the root object, so its contents
		// change whenever resetLinks is called.
		algorithmChooser = new ObjectChooserPanel( "Algorithms in Links", linkArray, rootObject, processor,
			"gov.zenleza.trim.outdoorenvt.Algorithm", algPOE, true, false, "Add...", new AddAlgorithmsToLinks_actionAdapter( this ),
				"Delete", new DeleteAlgorithmsFromLinks_actionAdapter( this ), "Add To Lib", new AddAlgorithmsToLibrary_actionAdapter( this ) );
		algSplitter.setPreferredSize(new Dimension(350, 400));
		algSplitter.setOneTouchExpandable(true);
		algSplitter.setLeftComponent(algorithmOutdoorEnvtPanel);
		algSplitter.setRightComponent(algorithmChooser);
		algPropsPanel.setLayout(algPropsBorderLayout);
		algPropsPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		algLeftPanel.setLayout( new BorderLayout() );
		algLeftPanel.add( algSplitter, BorderLayout.CENTER );
		rightAlgSplitter.setOneTouchExpandable(true);
		rightAlgSplitter.setLeftComponent(algLeftPanel);
		rightAlgSplitter.setRightComponent(algPropsPanel);
		algorithmPane.add( rightAlgSplitter );
		algPropsPanel.add(algPOE);


		// analysis tab
		Array sensActionArray = new Array();
		// Both action arrays hold New, Delete, Rename, Open and Current in the same order, so
		// switching kinds in selectNewAnalyses keeps the same order of actions.
		sensActionArray.add( new NewSensitivityAction( this, "New" ) );
		sensActionArray.add( new DeleteSensitivityAction( this, "Delete" ) );
		sensActionArray.add( new RenameSensitivityAction( this, "Rename" ) );
		sensActionArray.add( new OpenSensitivityAction( this, "Open" ) );
		sensActionArray.add( new CurrentSensitivityAction( this, "Current" ) );
		cboAnalyses.addItem( "Sensitivity Analyses" );
		analysisActions.add( sensActionArray );
			Array monteActionArray = new Array();
			monteActionArray.add( new NewMonteCarloAction( this, "New" ) );
			monteActionArray.add( new DeleteMonteCarloAction( this, "Delete" ) );
			monteActionArray.add( new RenameMonteCarloAction( this, "Rename" ) );
			monteActionArray.add( new OpenMonteCarloAction( this, "Open" ) );
			monteActionArray.add( new CurrentMonteCarloAction( this, "Current" ) );
			cboAnalyses.addItem( "Monte Carlo Analyses" );
			// The listener is added after both items, so filling the combo, which selects its
			// first item, does not trigger a list switch.
			cboAnalyses.addItemListener(new SelectAnalyes_itemAdapter( this ) );
			analysisActions.add( monteActionArray );
		// The panel starts on sensitivity analyses, matching the combo's first item, and observes
		// the scenario so it is notified of scenario changes.
		pnlAnalysis = new ListManagerPanel( "Sensitivity Analyses", scenario.getSensitivityAnalyses(),
			sensActionArray, 3 );
		JPanel pnlAnalysisList = new JPanel( new BorderLayout() );
		pnlAnalysisList.add( cboAnalyses, BorderLayout.NORTH );
		pnlAnalysisList.add( pnlAnalysis, BorderLayout.CENTER );
		JPanel pnlOptions = new JPanel();
		JSplitPane sptAnalysis = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, pnlAnalysisList, pnlOptions );
		analysisPane.add( sptAnalysis, BorderLayout.CENTER );
		scenario.addObserver( pnlAnalysis );
		this.add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.addTab("Scenario", scenarioPane);
		jTabbedPane1.addTab("Sources", sourcePane);
		jTabbedPane1.addTab("Chemicals", chemicalPane);
		jTabbedPane1.addTab("Compartments", compartmentPane);
		jTabbedPane1.addTab("Links", linkPane);
		jTabbedPane1.addTab("Algorithms", algorithmPane);
		jTabbedPane1.addTab( "Analyses", analysisPane );
			// The first tab is selected before this panel becomes a change listener, so the
			// initial selection does not store the description.
			jTabbedPane1.setSelectedIndex( 0 );
		jTabbedPane1.addChangeListener( this );
		this.setVisible(true);
	}

	public boolean isAlgorithmsTabSelected(){
		// Compares the selected tab with the algorithm pane by identity.
		Component selPane = jTabbedPane1.getSelectedComponent();
		if ( selPane == algorithmPane )
			return true;
		else
		 	return false;
	}

	/**
	 * @return objects selected on the pane currently being displayed.
	 */
	public Array getSelectedObjects()
	{
		// Dispatches on the showing tab by identity. The scenario tab always yields the scenario
		// alone, and the list tabs wrap the chooser's selected items. The tree tabs return the
		// panel's selected user objects, which may be any node type the tree shows. The analyses
		// tab yields nothing. A null result becomes an empty Array, so callers never receive null.
		Component selectedPane = jTabbedPane1.getSelectedComponent();
		Array selectedObjects = null;
		if (selectedPane == scenarioPane)
		{
			selectedObjects = new Array( 1, scenario );
		}
		else if ( selectedPane == sourcePane )
		{
			if ( sourceLeftPanel.getSelectedItems() != null )
				selectedObjects = new Array( sourceLeftPanel.getSelectedItems() );
		}
		else if ( selectedPane == chemicalPane )
		{
			if ( chemicalLeftPanel.getSelectedItems() != null )
				selectedObjects = new Array( chemicalLeftPanel.getSelectedItems() );
		}
		else if ( selectedPane == compartmentPane )
		{
			if ( compartmentOutdoorEnvtPanel.getSelectedUserObjects().size() > 0 )
				selectedObjects = compartmentOutdoorEnvtPanel.getSelectedUserObjects();
		}
		else if ( selectedPane == linkPane )
		{
			if ( linkOutdoorEnvtPanel.getSelectedUserObjects().size() > 0 )
				selectedObjects = linkOutdoorEnvtPanel.getSelectedUserObjects();
		}
		else if ( selectedPane == algorithmPane )
		{
			if ( algorithmOutdoorEnvtPanel.getSelectedUserObjects().size() > 0 )
				selectedObjects = algorithmOutdoorEnvtPanel.getSelectedUserObjects();
		}
		else if ( selectedPane == analysisPane )
		{
		}
		else
		{
			// Only reached for a tab with no branch here; the method still returns an empty Array.
			DebugHelper.debugAssert( false, "Unknown selected pane" );
		}

		if ( selectedObjects == null )
			selectedObjects = new Array();
		return selectedObjects;
	}

	/**
	 * Set names of undo/redo items to current command names.
	 */
	void editMenuSelected()
	{
		// Shows the processor's title for the next undo and redo step, and disables an item when
		// its step is not available.
		UndoRedoInfo info = processor.getUndoInfo();
		undoItem.setText(info.getTitle());
		undoItem.setEnabled(info.getIsAvailable());
		info = processor.getRedoInfo();
		redoItem.setText(info.getTitle());
		redoItem.setEnabled(info.getIsAvailable());
	}

	void undoAction() {}
	void redoAction() {}
	void editDescription()
	{
		outdoorEnvt.showDescGUI( rootObject );
	}

	/**
	 * Evaluates properties of the selected objects in the pane that is currently showing at a
	 * date/time entered by the user and shows them in a message window.
	 */
	public void evalAction()
	{
		// Properties are evaluated against a completed run, so without a FaTE simulation the user
		// is not asked for anything.
		if ( scenario.getFateSimulation() == null )
		{
			cmdSource.notify( "Simulation needed", "Properties cannot be evaluated until a simulation run has been completed.", CommandSource.ERROR );
			return;
		}
		Array selectionArray = getSelectedObjects();
		PropertiedObject[] selectedObjects = new PropertiedObject[selectionArray.size()];
		selectionArray.copyTo( selectedObjects );
		if ( selectionArray.size() == 0)
		{
			cmdSource.notify("No Objects Selected", "No objects on the current pane were selected",
				CommandSource.ERROR);
			return;
		}
		ValueContext context = null;
		String defaultTime = "";
		try
		{
			// The first use seeds the prompt from the scenario's simulationBeginDateTime, and
			// later uses offer whatever was last typed. If reading the property throws, the
			// default stays empty and lastDateUsedInEvaluator remains null, so the next call tries
			// again.
			if ( lastDateUsedInEvaluator == null )
			{
				defaultTime = ( (Scenario) outdoorEnvt.getParent() ).getStringProperty(
					"simulationBeginDateTime", null );
				lastDateUsedInEvaluator = defaultTime;
			}
			else
				defaultTime = lastDateUsedInEvaluator;
		}
		catch ( Exception e )// falls back to an empty default time
		{
		}
		String dateString = cmdSource.getString( "Enter Date/Time at which to Evaluate",
			"Please enter a Date+Time", defaultTime );
		// A null reply means the prompt was cancelled.
		if ( dateString == null )
			return;
		try
		{
			// The text is remembered before parsing, so a mistyped value comes back in the next
			// prompt for correction. For example, typing an invalid string shows the format error,
			// and the next Ctrl+E opens with that same string.
			lastDateUsedInEvaluator = dateString;
			java.util.Date date = DateTimeValue.dateAndTimeFormatter.parse( dateString );
			// The context fixes evaluation at the parsed instant. It is set only on a successful
			// parse, and every path that reaches the printing below has set it.
			context = scenario.getContextFor( date, this );
		}
		catch ( java.text.ParseException exc )
		{
			cmdSource.notify( "Invalid Date/Time Format",
				"The date / time must have the format: " + DateTimeValue.dateAndTimeFormatter.toPattern(),
				CommandSource.ERROR );
			return;

		}
		//Get user selection for Chemical for Algorithms
		Chemical sendingChemical = null;
		Chemical receivingChemical = null;
		DList chemicals = outdoorEnvt.getChemicals();
		Component selectedPane = jTabbedPane1.getSelectedComponent();
		// With exactly one chemical, that chemical is both sender and receiver. With several, the
		// user is asked only on the algorithm tab, first for the sender and then for the receiver;
		// otherwise both stay null. Cancelling the sender choice skips the receiver choice,
		// leaving both null; cancelling only the receiver choice leaves just the receiver null.
		if(chemicals.size()== 1){
			sendingChemical = (Chemical)chemicals.begin().get();
			receivingChemical = (Chemical)chemicals.begin().get();
		}
		else if( (chemicals.size()>1) && (selectedPane == algorithmPane)){
			//Get user dialog
			Array selection = Chooser.choose( "Choose Sending Chemical",
			"Choose the sending chemical to evaluate algorithms for", outdoorEnvt.getChemicals(), false );
			if(selection != null && selection.size()>0){
				sendingChemical = (Chemical)selection.at(0);
				Array selection2 = Chooser.choose( "Choose Receiving Chemical",
				"Choose the receiving chemical to evaluate algorithms for", outdoorEnvt.getChemicals(), false );
				if(selection2 != null && selection2.size()>0)
					receivingChemical = (Chemical)selection2.at(0);
			}
		}
		QuickNumberFormat numberFormat = QuickNumberFormat.getInstance( true, 5 );
		MessageWindow evalWindow = new MessageWindow( "Property values and units for selected objects" );
		evalWindow.append( "Selected Date/Time = " + DateTimeValue.dateAndTimeFormatter.format( context.getSimulationTime() ) + "\n" );
		// Each selected object prints its properties into the same window, at the chosen context
		// and with the chemicals picked above, which may be null.
		for ( ArrayIterator i = selectionArray.begin(); !i.atEnd(); i.advance() )
		{
			PropertiedObject po = (PropertiedObject) i.get();
			po.printProperties( context, numberFormat, evalWindow, null, sendingChemical, receivingChemical, null );
		}
		MainGUI.addDesktopComponent( evalWindow );
		evalWindow.show();
	}
	/**
	 * Smart adds compartments from the right panel (compartments in libraries) to
	 * the outdoor environment included Volume Elements.
	 */
	void smartAddCompartmentsToOE()
	{
		// A null selection is treated as nothing chosen. The add itself, including the smart
		// placement, is carried out by the compartment tree panel.
		GUIObservable[] compartments = compartmentChooser.getSelectedItems();
		if ( compartments == null )
		{
			cmdSource.notify( "No compartments selected",
				"Select one or more compartments in the available libraries before clicking Smart Add",
				CommandSource.ERROR );
			return;
		}
		// True selects the smart variant; addCompartmentsToOutdoorEnvt is identical apart from
		// passing false.
		compartmentOutdoorEnvtPanel.addCompartments( compartments, true );
	}

	/**
	 * Add compartments from the right panel (compartments in libraries) to
	 * the outdoor environment included Volume Elements.
	 */
	void addCompartmentsToOutdoorEnvt()
	{
		GUIObservable[] compartments = compartmentChooser.getSelectedItems();
		if ( compartments == null )
		{
			cmdSource.notify( "No compartments selected",
				"Select one or more compartments in the available libraries before clicking << Add",
				CommandSource.ERROR );
			return;
		}
		compartmentOutdoorEnvtPanel.addCompartments( compartments, false );
	}

	/**
	 * Performs addCompartments for a text file which contains Compartment and VolumeElement names
	 * and group them logically under volume elements.
	 */
	public void addCompartmentsFromLibrary()
	{
		try
		{
			JFileChooser chooser = new JFileChooser( RootObjectGUI.getDataDirectory() );
			if ( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
			{
				File f = chooser.getSelectedFile();
				// Names in the chosen file are resolved against the project's libraries. When
				// ObjectSelector returns null, any accumulated errors are shown instead.
				Array libs = scenario.getParentProject().getLibraries();
				MessageAccumulator errAcc = new MessageAccumulator( 2 );
				MessageAccumulator warnAcc = new MessageAccumulator( 1 );
				java.io.BufferedReader br = new java.io.BufferedReader( new java.io.FileReader( f ) );
				ObjectSelector os = new ObjectSelector( br );
				Array importedObjects = os.objectFile( libs, errAcc, warnAcc );
				if ( importedObjects != null )
				{
					if ( warnAcc.haveMessages() )
					{
						warnAcc.showSummaries( "Warning importing file." );
					}
					// Each imported entry is a Pair of a volume element name and an Array of
					// compartments. Names are matched without regard to case, and the first
					// matching element is used.
					DList volumeElements = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
					int vsize;
					int numComps = 0;
					vsize = importedObjects.size();
					Array commands = new Array();
					Boolean trueValue = new Boolean( true );
					for( int i = 0; i < vsize; i++ )
					{
						Pair p = (Pair) importedObjects.at(i);
						String VEName = (String) p.first;
						boolean VEfound = false;
						DListIterator d = volumeElements.begin();
						while( !d.atEnd() )
						{
							VolumeElement ve = (VolumeElement) d.get();
							if( ve.getName().equalsIgnoreCase( VEName ) )
							{
								Array comps = (Array) p.second;
								int csize = comps.size();
								// New compartments go after the element's existing ones: an
								// element holding 3 compartments that receives 2 from the file
								// gets them at indices 3 and 4.
								int index = ve.getCopyOfCompartments().size();
								for( int j = 0; j < csize; j++, numComps++ )
								{
									commands.add( new AtomicCommand( ve, "addCompartmentCmd", (Compartment) comps.at(j), trueValue, new Integer(index++) ) );
								}
								VEfound = true;
								break;
							}
							d.advance();
						}
						// An unknown element name aborts the whole import before anything
						// executes, because this loop only collects commands; the catch below
						// reports the message.
						if( !VEfound )
							throw new TRIMException( "The Volume Element '" + VEName + "' was not found in this Scenario. " +
								"Please verify that the name is correct in the file." );
					}
					// All additions run as one composite command, so one undo removes the whole
					// import; the tree is rebuilt afterwards to show the new compartments.
					processor.execute( new CompositeCommand( commands ), "Add Compartments", rootObject );
					compartmentOutdoorEnvtPanel.buildTree();
					// The totals count file entries: 5 compartments listed under 2 element entries
					// report 5 Compartments and 2 Volume Elements.
					DefaultCommandSource.get().notify( "Add Complete", numComps + " Compartments were added to " + vsize + " Volume Elements.",
					 CommandSource.PLAIN );
				}
				else if ( errAcc.haveMessages() )
					errAcc.showSummaries( "Errors importing file." );
				// The folder is remembered whether the import succeeded or only reported errors,
				// but not when an exception escaped.
				RootObjectGUI.setDataDirectory( f.getParentFile() );
			}
		}
		catch ( Throwable e )
		{
			String msg = e.getMessage();
			// A parser message about reaching end of file after an empty token is replaced by
			// advice to end the file with a return; the text must be found after the message's
			// first character.
			if ( msg != null && msg.indexOf( "Encountered: <EOF> after : \"\"" ) > 0 )
				msg = "A return is needed at the end of the file.";
			DefaultCommandSource.get().notify( "Error reading file", msg, CommandSource.ERROR );
		}
	}

	/**
	 * Add chemicals from the right panel (chemicals in libraries) to the Outdoor Environment
	 */
	void addChemicalsToOutdoorEnvt()
	{
		// Each chemical becomes its own addChemicalCmd, and all are grouped in one composite, so
		// the whole add is a single undo step. executeNoException reports failures through
		// cmdSource instead of throwing.
		GUIObservable[] chemicals = chemicalChooser.getSelectedItems();
		if ( chemicals == null )
		{
			cmdSource.notify( "No chemicals selected",
				"Select one or more chemicals in the available libraries before clicking << Add",
				CommandSource.ERROR );
			return;
		}
		Array commands = new Array();
		for ( int i = 0; i < chemicals.length; i++ )
			commands.add( new AtomicCommand( outdoorEnvt, "addChemicalCmd", chemicals[i], Boolean.TRUE, new Integer( -1 ) ) );
		processor.executeNoException( new CompositeCommand( commands ), "Add Chemicals to Simulation", cmdSource, rootObject );
	}

	/**
	 * Deletes the selected chemicals from the outdoor environment.
	 */
	void deleteChemicalsFromSimulation()
	{
		// Deletion reads the left, environment-side list, not the library list.
		GUIObservable[] chemicals = chemicalLeftPanel.getSelectedItems();
		if ( chemicals == null )
		{
			cmdSource.notify( "No chemicals selected",
				"Select one or more chemicals in the outdoor environment before clicking Delete",
				CommandSource.ERROR );
			return;
		}
		Array commands = new Array();
		for ( int i = 0; i < chemicals.length; i++ )
			commands.add( new AtomicCommand( outdoorEnvt, "removeChemicalCmd", chemicals[i] ) );
		processor.executeNoException( new CompositeCommand( commands ), "Delete Chemicals from Simulation", cmdSource, rootObject );
	}

	/**
	 * Add sources from the right hand panel (sources in libraries) to the Outdoor Environment
	 */
	void addSourcesToOutdoorEnvt()
	{
		// Same pattern as the chemical add, with one addSourceCmd per selected library source,
		// grouped into a single undoable step.
		GUIObservable[] sources = sourceChooser.getSelectedItems();
		if ( sources == null )
		{
			cmdSource.notify( "No sources selected",
				"Select one or more sources in the available libraries before clicking << Add",
				CommandSource.ERROR );
			return;
		}
		Array commands = new Array();
		for ( int i = 0; i < sources.length; i++ )
			commands.add( new AtomicCommand( outdoorEnvt, "addSourceCmd",
				sources[i], Boolean.TRUE, new Integer( -1 ) ) );
		processor.executeNoException( new CompositeCommand( commands ), "Add Sources to Simulation", cmdSource, rootObject );
	}

	/**
	 * Deletes the selected sources from the outdoor environment.
	 */
	void deleteSourcesFromSimulation()
	{
		// Sources are removed one command each and grouped, so a single undo restores all of them.
		GUIObservable[] sources = sourceLeftPanel.getSelectedItems();
		if ( sources == null )
		{
			cmdSource.notify( "No sources selected",
				"Select one or more sources in the outdoor environment before clicking Delete",
				CommandSource.ERROR );
			return;
		}
		Array commands = new Array();
		for ( int i = 0; i < sources.length; i++ )
			commands.add( new AtomicCommand( outdoorEnvt, "removeSourceCmd", sources[i] ) );
		processor.executeNoException( new CompositeCommand( commands ), "Delete Sources from Simulation", cmdSource, rootObject );
	}

	

	/**
	 * Make links between the two selected objects in the Outdoor Environment panels.
	 */
	void addLinkToOE()
	{
		// Both trees need a selection. checkLinkSelection then turns each selection into
		// SpatialStructureInfo entries, expanding a selected volume element into all its
		// compartments.
		TreePath[] leftSelection = linkOutdoorEnvtPanel.getSelectedTreePaths();
		TreePath[] rightSelection = linkChooseOutdoorEnvtPanel.getSelectedTreePaths();
		if ( leftSelection == null || rightSelection == null )
		{
			cmdSource.notify( "Too Few Compartments Selected",
					"At least one compartment must be selected on each side to add a link",
					CommandSource.ERROR );			
				return;
		}
		Array leftCompts = checkLinkSelection( leftSelection );
		Array rightCompts = checkLinkSelection( rightSelection );
		if ( leftCompts == null || rightCompts == null ) // msg already displayed
			return;
		if ( leftCompts.size() < 1 || rightCompts.size() < 1 )
		{
			cmdSource.notify( "Too Few Compartments Selected",
				"At least one compartment must be selected on each side to add a link",
				CommandSource.ERROR );
			return;
		}
		// Links are only one-to-one, one-to-many or many-to-one. Selecting one volume element with
		// two compartments on each side yields 2 and 2 entries and is rejected here.
		if ( leftCompts.size() > 1 && rightCompts.size() > 1 )
		{
			cmdSource.notify( "Can't Select Multiple Compartments on Both Sides",
				"Multiple compartments can only be selected on one side when adding links",
				CommandSource.ERROR );
			return;
		}
		Object obj;
		// The single entry is repeated to the other side's length: left [A] with right [B, C, D]
		// becomes left [A, A, A], so the two arrays line up index by index.
		if ( leftCompts.size() == 1 && rightCompts.size() > 1 )
		{
			obj = leftCompts.at( 0 );
			leftCompts = new Array( rightCompts.size(), obj );
		}
		else if ( rightCompts.size() == 1 && leftCompts.size() > 1 )
		{
			obj= rightCompts.at( 0 );
			rightCompts = new Array( leftCompts.size(), obj );
		}
		// The bidirectional flag is passed as an Array holding one TRUE.
		Array biDirectional = new Array( 1, Boolean.TRUE );
		processor.executeNoException( new AtomicCommand( outdoorEnvt, "createEmptyLinksCmd",
			leftCompts, rightCompts, biDirectional ), "Add Links", cmdSource, rootObject );
	}
	/**
	 * Returns the SpatialStructureInfo of each selected compartment, or of every compartment in
	 * each selected volume element, in selection order. Nodes that are not DefaultMutableTreeNode
	 * are skipped. Any other object type aborts with a message and null, so callers show no second
	 * error. Duplicates are kept: a compartment selected both directly and through its volume
	 * element appears twice.
	 */
	Array checkLinkSelection( TreePath[] selection )
	{
		Array compts = new Array();
		for ( int l = 0; l < selection.length; l++ )
		{
			Object lastNode = selection[l].getLastPathComponent();
			SpatialStructureInfo ssi = null;
			if( lastNode instanceof DefaultMutableTreeNode) // could be string if node is not built, ignore it
			{
				Object obj = ( (DefaultMutableTreeNode) lastNode ).getUserObject();

				if ( !(obj instanceof Compartment) )
				{
					if ( obj instanceof VolumeElement ) // a volume element is selected, get all its compartments
					{
						DList veCompts = ( (VolumeElement) obj ).getCompartments();
						Compartment thisCompt = null;
						for ( DListIterator c = veCompts.begin(); !c.atEnd(); c.advance() )
						{
							thisCompt = (Compartment) c.get();
							ssi = thisCompt.getSSInfo();
							compts.add( ssi );
						}
					}
					else
					{
						cmdSource.notify( "Invalid Object Selected",
							"When adding links, selected objects must be Compartments or Volume Elements",
							CommandSource.ERROR );
						return null;
					}
				}
				else
				{
					ssi = ( (Compartment) obj ).getSSInfo();
					compts.add( ssi );
				}
				
			}
		}
		return compts;

	}
	
	/**
	 * Smart link works on volume elements only, taken from either tree or both. The left
	 * selection's array is reused and receives each right-side element it does not already hold,
	 * so an element selected in both trees counts once.
	 */
	void smartLink()
	{
		// examine selections
		TreePath[] leftSelection = linkOutdoorEnvtPanel.getSelectedTreePaths();
		TreePath[] rightSelection = linkChooseOutdoorEnvtPanel.getSelectedTreePaths();
		// get volume element objects from left selection and verify they are actually volume elements
		Array volumeElements = checkSmartLinkSelection( leftSelection );
		if( volumeElements == null )
			// some wrong objects were selected in the left panel
			return;
		// get volume element objects from right selection and verify they are actually volume elements
		Array rightVEs = checkSmartLinkSelection( rightSelection );
		if( rightVEs == null )
			// some wrong objects were selected in the right panel
			return;
		// merge the selected volume elements from both panels into one array, avoiding duplicates
		for( int i = 0; i < rightVEs.size(); i++ )
		{
			VolumeElement ve = (VolumeElement) rightVEs.at( i );
			if( volumeElements.indexOf( ve ) < 0 )
				volumeElements.add( ve );
		}
		if( volumeElements.size() < 1 )	// nothing was selected
		{
			cmdSource.notify( "No Volume Elements Selected",
					"For the Smart Link operation, select at least one volume element from either outdoor environment panel",
					CommandSource.ERROR );
			return;
		}
		// Preconditions are checked in order: at least one volume element, at least one chemical
		// in the environment, then at least one algorithm reachable from the root object. The
		// first failing check is reported and nothing runs.
		GUIObservable[] chemicals = outdoorEnvt.getObjects( Chemical.class.getName() );
		if( chemicals.length < 1 )
		{
			cmdSource.notify( "No Chemicals in Scenario",
					"Before using Smart Link, chemicals must first be added to this scenario.\n" +
					"Go to the Chemicals tab and add some.",
					CommandSource.ERROR );
			return;
		}
		GUIObservable[] algorithms = rootObject.getObjects( Algorithm.class.getName() );
		if( algorithms.length < 1 )
		{
			cmdSource.notify( "No Algorithms in Project Libraries",
					"No algorithms exist in the libraries referenced by this project.\n" +
					"Add a library containing algorithms or add algorithms to a referenced library.",
					CommandSource.ERROR );
			return;
		}
		// One atomic command receives all chosen elements and the root object; the scenario is
		// then marked as smart-linked and a completion note is shown.
		processor.executeNoException( new AtomicCommand( outdoorEnvt, "smartLinkCmd", volumeElements, rootObject ),
			"Smart Link", cmdSource, rootObject );
		scenario.setSmartLinkPerformed( true );
		cmdSource.notify( "Smart Link Completed", "The Smart Link process has completed.", CommandSource.NOTE );
	}

	/**
	 * Unlike checkLinkSelection, this accepts a null selection and returns an empty Array, so a
	 * smart link may use just one tree.
	 */
	private Array checkSmartLinkSelection( TreePath[] selection )
	{
		Array volumeElements = new Array();
		if( selection == null )
			return volumeElements;
		for ( int l = 0; l < selection.length; l++ )
		{
			Object lastNode = selection[l].getLastPathComponent();
			SpatialStructureInfo ssi = null;
			if( lastNode instanceof DefaultMutableTreeNode) // could be string if node is not built, ignore it
			{
				Object obj = ( (DefaultMutableTreeNode) lastNode ).getUserObject();
				if( obj instanceof VolumeElement )
					volumeElements.add( obj );
				else
				{
					cmdSource.notify( "Invalid Object Selected",
						"For the Smart Link operation, the selected objects in left and right outdoor environment panels must be Volume Elements",
						CommandSource.ERROR );
					return null;
				}
			}
		}
		return volumeElements;
	}
	
	/**
	 * Shows the algorithms of the links selected in the algorithms tab tree.
	 */
	void showAlgorithmsForLinks()
	{
		// Only Link nodes are kept; other node types are dropped without a message.
		TreePath[] selection = algorithmOutdoorEnvtPanel.getSelectedTreePaths();
		if ( selection == null || selection.length == 0 )
		{
			cmdSource.notify( "No Links Selected",
				"Links must be selected in the outdoor environment tree for \nalgorithms to be shown",
				CommandSource.ERROR );
			return;
		}
		Array links = new Array();
		for ( int l = 0; l < selection.length; l++ )
		{
			Object lastNode = selection[l].getLastPathComponent();
			SpatialStructureInfo ssi = null;
			if( lastNode instanceof DefaultMutableTreeNode) // could be string if node is not built, ignore it
			{
				Object obj = ( (DefaultMutableTreeNode) lastNode ).getUserObject();
				if ( obj instanceof Link )
					links.add( obj );

			}
		}
		Link[] newArray = new Link[links.size()];
		links.copyTo( newArray );
		linkArray.resetLinks( newArray );  // this replaces the array being observed with the new selected links
		// The reset happens even with no links, so the chooser is emptied before the error is
		// shown.
		if ( links.size() == 0 )
			cmdSource.notify( "No Links Selected",
				"Links must be selected in the outdoor environment tree for \nalgorithms to be shown",
				CommandSource.ERROR );

	}

	/**
	 * Displays the graphical results of the FaTE simulation
	 */
	public void showGraphicalResults()
	{
		// The one chosen results file becomes the only data file of a model over this scenario.
		// Cancelling the dialog does nothing, and failures are reported rather than thrown.
		try{
			JFileChooser fChooser = new JFileChooser(RootObjectGUI.getDataDirectory());
			fChooser.setDialogTitle("Choose TRIM results file");
			File f = fChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? fChooser.getSelectedFile() : null;
			if(f!=null){
				VolumeElementDataModel dataModel = new VolumeElementDataModel( this.scenario );
				Array dataFiles = new Array();
				dataFiles.add( f.getAbsolutePath() );
				dataModel.setDataFiles( dataFiles );
				VolumeElementDataViewer viewer = new VolumeElementDataViewer( dataModel );
				MainGUI.addDesktopComponent(viewer);
			}
		}catch( Exception e ){
			DefaultCommandSource.get().notifyOfException( "Error", e, CommandSource.ERROR );
		}
	}

	void addAlgorithmsToLibrary()
	{
		// Algorithms are taken from the chooser of the links' algorithms, while chemicals and
		// sources below come from the environment-side lists.
		if ( algorithmChooser.getSelectedItems() == null )
		{
			cmdSource.notify( "No algorithms selected",
				"Select one or more algorithms before clicking Add To Lib",
				CommandSource.ERROR );
			return;
		}
		addObjectsToLibrary( algorithmChooser.getSelectedItems() );
	}

	void addChemicalsToLibrary()
	{
		if ( chemicalLeftPanel.getSelectedItems() == null )
		{
			cmdSource.notify( "No chemicals selected",
				"Select one or more chemicals in the outdoor environment before clicking Add To Lib",
				CommandSource.ERROR );
			return;
		}
		addObjectsToLibrary( chemicalLeftPanel.getSelectedItems() );
	}

	void addSourcesToLibrary()
	{
		if ( sourceLeftPanel.getSelectedItems() == null )
		{
			cmdSource.notify( "No sources selected",
				"Select one or more sources in the outdoor environment before clicking Add To Lib",
				CommandSource.ERROR );
			return;
		}
		addObjectsToLibrary( sourceLeftPanel.getSelectedItems() );
	}

	/**
	 * Add all of the objects to a library
	 * @param selectedObjects
	 */
	void addObjectsToLibrary( GUIObservable[] selectedObjects )
	{
		// Only a Project offers libraries to choose from; for any other root the error at the end
		// is shown.
		if ( rootObject instanceof Project )
		{
			Array selection = Chooser.choose( "Add Objects to Library",
				"Select a library to add the objects to:",
				( (Project) rootObject ).getLibraries(), false );
			// The chooser runs in single-selection mode; anything other than exactly one library,
			// including a cancel, ends the method without a message.
			if( selection==null || selection.size() != 1 )
				return; // nothing selected and cancelled
			String select = ( (GUIObservable) selection.at( 0 ) ).getName();
			Array objectsToAdd = new Array();
			String appendToName = " from " + scenario.getName();
			for ( int i = 0; i < selectedObjects.length; i++ )
			{
				GUIObservable thisObject = selectedObjects[i];
				try
				{
					// The library receives clones, not the environment's own objects. Each clone
					// is renamed; for example, Benzene in scenario Base becomes Benzene from Base.
					GUIObservable newObject = (GUIObservable) thisObject.clone();
					newObject.setNameCmd( newObject.getName() + appendToName ); //append From Sim Name to name
					//disconnect volume elements if necessary
					if( newObject instanceof SpatialStructure)
					{
						SpatialStructure ss = (SpatialStructure) newObject;
						ss.disconnect();
					}
					objectsToAdd.add( newObject );
				}
				catch ( Exception exc )
				{
					// A failed copy is reported and skipped, and the remaining objects are still
					// added.
					cmdSource.notify( "Error copying into library",
						"Exception occurred while preparing an object for the library",
						CommandSource.ERROR );
				}
			}
			try
			{
				Library thisLib = ( (Library) selection.at( 0 ) );
				// The library window is opened before the add, and the add command is registered
				// against the library rather than the root object.
				thisLib.showGUI( rootObject ); // display the library
				Object[] objects = new Object[objectsToAdd.size()];
				objectsToAdd.copyTo( objects );
				CommandResult result = (CommandResult) processor.executeNoException(
					new AtomicCommand( thisLib, "addCmd", objects, new Boolean( false ) ),
					"Add Objects To Libraries", cmdSource, thisLib );
			}
			catch ( Exception exc )
			{
				cmdSource.notify( "Error loading library",
					"Exception occurred loading library " + select + ": " + exc.toString(),
					CommandSource.ERROR );
			}
		}
		else
		{
			cmdSource.notify( "Cannot add to Library", "Add To Library does not apply when viewing contents of a library",
				CommandSource.ERROR );
		}

	}

	public void addOutputProperties() throws TRIMException, PropertyException
	{
		// Copies the selected properties of the selected objects into the scenario's user export,
		// and prints the objects and properties to standard output. processSelectedProperties
		// throws TRIMException when the editor shows something other than the selected objects, or
		// when no property is selected.
		Component selectedPane = jTabbedPane1.getSelectedComponent();
		
		// On the algorithm tab the properties are exported per selected link, so both the
		// algorithms and the links are passed on.
		if( selectedPane == algorithmPane )
		{
			//process algorithm properties and the selected links and add them
			//to the scenario's user export
			Array algArray = getSelectedObjects();
			// algArray is passed both as the array to fill and as the selection to check against.
			Property[] selectedProperties = processSelectedProperties( algPOE, algArray, algArray );
			// This local shadows the linkArray field and holds the user objects selected in the
			// algorithm tree.
			Array linkArray = algorithmOutdoorEnvtPanel.getSelectedUserObjects();
			System.out.println( "Objects :" );
			for( int i = 0; i < algArray.size(); i++ )
				System.out.println( algArray.at( i ) );
			System.out.println( "Links :" );
			for( int i = 0; i < linkArray.size(); i++ )
				System.out.println( linkArray.at( i ) );

			System.out.println( "Properties :" );
			for( int i = 0; i < selectedProperties.length; i++ )
				System.out.println( selectedProperties[i] );

			LinkAlgorithmPair[] laps = new LinkAlgorithmPair[algArray.size() * linkArray.size()];
			Property[] tfProps = new Property[algArray.size() * linkArray.size()];
			// at(0) requires at least one selected object in the algorithm tree.
			Link link = (Link) linkArray.at( 0 );
			Compartment sender = link.getSender();
			Link[] links = new Link[linkArray.size()];
			linkArray.copyTo( links );
			Algorithm[] algs = new Algorithm[algArray.size()];
			algArray.copyTo( algs );
			scenario.addPropertiesToUserExport( selectedProperties, algs, links );
			return;
		}
		else
		{
			// Other tabs export the selected objects with no links.
			Array selectedObjects = getSelectedObjects();
			Property[] selectedProperties = getSelectedProperties( selectedObjects );

			System.out.println( "Objects :" );
			for( int i = 0; i < selectedObjects.size(); i++ )
				System.out.println( selectedObjects.at( i ) );

			System.out.println( "Properties :" );
			for( int i = 0; i < selectedProperties.length; i++ )
				System.out.println( selectedProperties[i] );

			PropertiedObject[] po = new PropertiedObject[selectedObjects.size()];
			selectedObjects.copyTo( po );
			scenario.addPropertiesToUserExport( selectedProperties, po, null );
		}
	}

	/**
	 * Adds the selected algorithms to the links that are selected in the outdoor environment
	 */
	void addAlgorithmsToLinks()
	{
		// First refreshes the chooser for the current selection, which also shows the No Links
		// Selected error when that applies; a null path array then ends the method without a
		// second message.
		showAlgorithmsForLinks();
		TreePath[] treePaths = algorithmOutdoorEnvtPanel.getSelectedTreePaths();
		if ( treePaths == null ) // showAlgorithmsForLinks has said that no links are selected
			return;
		Array links = new Array();
		boolean nonLinkSelected = false;
		for ( int l = 0; l < treePaths.length; l++ )
		{
			Object lastNode = treePaths[l].getLastPathComponent();
			SpatialStructureInfo ssi = null;
			if( lastNode instanceof DefaultMutableTreeNode) // could be string if node is not built, ignore it
			{
				Object obj = ( (DefaultMutableTreeNode) lastNode ).getUserObject();
				if ( obj instanceof Link )
					links.add( obj );
				else
					nonLinkSelected = true;

			}
		}
		// Non-link nodes only produce a warning; any links in the same selection still proceed.
		if(nonLinkSelected )
		{
			cmdSource.notify( "Non-Links Selected",
				"Items other than links were selected in the outdoor environment tree.\n" +
				"Algorithms will not be added to these objects.",
				CommandSource.WARNING );
		}

		if ( links.size() == 0 )
		{
			cmdSource.notify( "No Links Selected",
				"Links must be selected in the outdoor environment tree for\n" +
				"algorithms to be added to them",
				CommandSource.ERROR );
		}
		else  // select algorithms that match the sending and receiving categories of all the links selected
		{
			// compare compartment categories to make sure they are identical, stop at first pair
			// that's different
			Category sendingCategory = null;
			Category receivingCategory = null;
			Compartment sendingCompt = null;
			Compartment receivingCompt = null;
			Category lastSendingCategory = null;
			Category lastReceivingCategory = null;
			boolean categoriesSame = true;
			// The first link's sender and receiver categories become the reference, and the loop
			// stops at the first link whose pair differs. For example, links soil to plant, soil
			// to plant, air to soil set categoriesSame to false at the third link.
			for ( ArrayIterator i = links.begin(); !i.atEnd() && categoriesSame; i.advance() )
			{
				Link link = (Link) i.get();

				sendingCompt = link.getSender();
				receivingCompt = (Compartment) link.getReceiver();
				try
				{
					sendingCategory = sendingCompt.getCategoryProperty("Category", null);
					receivingCategory = receivingCompt.getCategoryProperty("Category", null);				
					if ( lastSendingCategory == null )
					{
						lastSendingCategory = sendingCategory;
						lastReceivingCategory = receivingCategory;
					}					
					else
					{
						if ( sendingCategory.equals( lastSendingCategory ) &&
							receivingCategory.equals( lastReceivingCategory ) )
								{} // alright, do nothing
						else
							categoriesSame = false;
					}
				}
				catch ( Exception exc )
				{
					// A failure reading either category abandons the add.
					cmdSource.notifyOfException( "Exception getting compartment categories",
						exc, CommandSource.ERROR);
					return;
				}
			}
			Array algorithms = null;
			if ( !categoriesSame )
			{
				// Only a response of YES continues, offering every algorithm from the root object.
				// Any other response returns with nothing added.
				int response = cmdSource.selectOption( "Inconsistent categories",
					"The selected links do not have consistent sending and receiving\n" +
					"compartment categories.  Continue with add algorithms?",
					CommandSource.YES_NO, CommandSource.YES );
				switch ( response )
				{
					case CommandSource.YES:
						GUIObservable[] allAlgorithms = rootObject.getObjects(
							Algorithm.class.getName() );
						algorithms = new Array( allAlgorithms );
						break;
					default:
						return;
				}
			}
			else
			{
				try
				{
					// With consistent categories the candidates are narrowed to matching
					// algorithms. An empty result, or an exception, falls back to every algorithm
					// in the root object with a warning.
					algorithms = Algorithm.getAlgorithmsFor( outdoorEnvt,
						sendingCategory, receivingCategory, true, 0 );
					if ( algorithms.size() == 0 )
					{
						cmdSource.notify( "No algorithms match",
							"No algorithms match the selected links, showing all algorithms",
							CommandSource.WARNING );
						GUIObservable[] allAlgorithms = rootObject.getObjects(
							Algorithm.class.getName() );
						algorithms = new Array( allAlgorithms );
					}
						
				}
				catch ( Exception exc )
				{
					cmdSource.notifyOfException( "Exception getting algorithms for categories",
						exc, CommandSource.WARNING);
					GUIObservable[] allAlgorithms = rootObject.getObjects(
						Algorithm.class.getName() );
					algorithms = new Array( allAlgorithms );
				}
			}

			// choose algs for links
			Array selection = Chooser.choose( "Choose Algorithms",
				"Choose algorithms to add to selected links:",
				algorithms, true );
			if ( selection != null && selection.size() > 0 )
			{
				try
				{
					// execute is called directly here, so failures reach the catch below. After
					// success, linkArray is reset so the chooser lists the new algorithms.
					processor.execute(new AtomicCommand( outdoorEnvt, "addAlgorithmsCmd", links, selection ),
						"Add Algorithms To Links", rootObject );
					Link[] newArray = new Link[links.size()];
					links.copyTo( newArray );
					linkArray.resetLinks( newArray );  // this replaces the array observed with the new array
				}
				catch ( Exception exc )
				{
					cmdSource.notifyOfException( "Exception while adding algorithms", exc, CommandSource.ERROR );
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the selected algorithms from the links that are currently selected in
	 * the outdoor environment
	 */
	void deleteAlgorithmsFromLinks()
	{
		// Algorithms come from the chooser, which lists those on the links held in linkArray,
		// while the links are read fresh from the tree. A null tree selection is handled by the
		// loop guard and ends in the No Links Selected error.
		GUIObservable[] algorithms = algorithmChooser.getSelectedItems();
		if ( algorithms == null )
		{
			cmdSource.notify( "No algorithms selected",
				"Select one or more algorithms before clicking Delete",
				CommandSource.ERROR );
			return;
		}
		TreePath[] treePaths = algorithmOutdoorEnvtPanel.getSelectedTreePaths();
		Array links = new Array();
		boolean nonLinkSelected = false;
		for ( int l = 0; treePaths != null && l < treePaths.length; l++ )
		{
			Object lastNode = treePaths[l].getLastPathComponent();
			SpatialStructureInfo ssi = null;
			if( lastNode instanceof DefaultMutableTreeNode) // could be string if node is not built, ignore it
			{
				Object obj = ( (DefaultMutableTreeNode) lastNode ).getUserObject();
				if ( obj instanceof Link )
					links.add( obj );
				else
					nonLinkSelected = true;

			}
		}
		if(nonLinkSelected )
		{
			cmdSource.notify( "Non-Links Selected",
				"Items other than links were selected in the outdoor environment tree.\n" +
				"Algorithms will not be deleted from theses objects.",
				CommandSource.WARNING );
		}
		if ( links.size() == 0 )
		{
			cmdSource.notify( "No Links Selected",
				"Links must be selected in the outdoor environment tree for\n" +
				"algorithms to be deleted from them",
				CommandSource.ERROR );
		}
		else
		{
			if ( algorithms.length > 0 )
			{
				try
				{
					// Every chosen algorithm is removed from every selected link in one command,
					// and the chooser is then refreshed from the same links.
					processor.execute(new AtomicCommand(
							outdoorEnvt, "removeAlgorithmsCmd", links, new Array( algorithms ) ),
						"Remove Algorithms From Links", rootObject );
						Link[] newArray = new Link[links.size()];
						links.copyTo( newArray );
						linkArray.resetLinks( newArray );
				}
				catch ( Exception exc )
				{
					cmdSource.notifyOfException( "Exception while deleting algorithms", exc, CommandSource.ERROR );
					exc.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Creates a FaTE simulation for the scenario by executing Simulation.createSimulationCmd
	 * through the command processor.
	 * @param perform passed on to the simulation creation command
	 * @param commandName name of the command for undo/redo
	 * @param doVerification passed on to the simulation creation command
	 */
	private void createFaTESimulation( Boolean perform, String commandName, Boolean doVerification )
	{
		// The class is looked up by name once and cached in the static field; a missing class
		// surfaces as NoClassDefFoundError.
		Class c = simulationClass;
		if( c == null )
		{
			try
			{
				c = Class.forName( "gov.zenleza.trim.fate.Simulation" );
			}
			catch( ClassNotFoundException e )
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			simulationClass = c;
		}
		// The command's target is the Class object itself, and createSimulationCmd receives the
		// scenario and both flags.
		AtomicCommand cmd = new AtomicCommand( c, "createSimulationCmd", scenario, perform, doVerification );
		processor.executeNoException( cmd, commandName, cmdSource, rootObject );
	}

	
	protected void analyzeFATESimulation( RootObject rootObject )
	{
		java.io.File [] files;
		// Copies the environment's chemicals into an array for the chooser dialog. If the user
		// approves, each chosen file is scanned for its table layout and opened in its own report
		// window, which runs at once.
		DList chemicalList= scenario.getOutdoorEnvironment().getChemicals();
		gov.zenleza.trim.component.Chemical[] chems = new gov.zenleza.trim.component.Chemical[ chemicalList.size() ];
		int j = 0;
		for ( DListIterator i = chemicalList.begin(); ! i.atEnd(); i.advance() )
		{
			chems[ j++ ] = ( gov.zenleza.trim.component.Chemical)i.get();
		}
		gov.zenleza.trim.analysis.ChemicalAndUnitsChooser dialog=new gov.zenleza.trim.analysis.ChemicalAndUnitsChooser( gov.zenleza.trim.main.MainGUI.getMainGUI(), scenario, rootObject, chems );
		dialog.setVisible( true );
		try
		{
			// Only APPROVE_OPTION proceeds. Any exception, including one from scanFileForData for
			// an unrecognised file, is shown in an internal error dialog and stops the remaining
			// files.
			if ( dialog.getReturnValue()==JFileChooser.APPROVE_OPTION )
			{
				files=dialog.getChosenFiles();
				if ( files != null )
					for( int fileIndex = 0; fileIndex < files.length; fileIndex++ )
					{
						FileAttributes attr = scanFileForData( files[ fileIndex ] );
						FileLoadOperation flo=new FileLoadOperation( rootObject,
							files[ fileIndex ].getAbsolutePath(), attr);
						Report report = new Report();
						report.addOperation( flo );
						ReportGUI newGUI = new ReportGUI( report, MainGUI.getMainGUI() );
						report.setReportGUI( newGUI );
						MainGUI.addDesktopComponent( newGUI, JLayeredPane.DEFAULT_LAYER );
						newGUI.setVisible( true );
						newGUI.runReport();
					}
			}
		}
		catch ( Exception e )
		{
			JOptionPane.showInternalMessageDialog( this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}
		finally
		{
			// The dialog is disposed whether or not loading succeeded.
			dialog.dispose( );
		}
	}


	/**
	 * Gets the FileAttributes for the chosen FaTE output data file.  This method assumes that
	 * only one data table and a header row (that shares numTokensPerLine properties with the data table)
	 * exist in the file.
	 *
	 * @return the attributes of the data in the file
	 * @throws IOException if there is a problem reading or closing the BufferedReader.
	 */
	private FileAttributes scanFileForData( File file ) throws IOException
	{
		// Works in two passes. The first records the semicolon token count of each line until
		// three consecutive lines share the same nonzero count, which becomes the column count.
		// For example, counts 1, 2, 5, 5, 5 stop at the fifth line with 5 columns.
		int numTokens = 0;
		int lastTokens = 0;
		int row = -1;
		int col = 0;
		int numLinesSame = 0;
		int numTokensPerLine = -1;
		String delimiter = ";";
		StringTokenizer st = null;
		String line = null;
		SList numTokenList = new SList();
		FileAttributes attr = null;
		BufferedReader reader = new BufferedReader( new FileReader( file ) );
		/*
		 * The following loop is used to determine the number of tokens per line.
		 * This is to determine the number of columns in the table.
		 */
		line = reader.readLine();
		while ( line != null )
		{
			st = new StringTokenizer( line, delimiter );
			numTokens = st.countTokens();
			numTokenList.add( new Integer( numTokens ) );
			// numLinesSame counts repeats after the first line of a run, so it reaches 2 only on
			// the third matching line; a different or zero count starts a new run.
			if ( ( numTokens == lastTokens ) && ( numTokens > 0 ) )
			{
				if ( ( ++numLinesSame ) >= 2 )
				{
					numTokensPerLine = numTokens;
					break;
				}
			}
			else
			{
				numLinesSame = 0;
				lastTokens = numTokens;
			}
			line = reader.readLine();
		}
		reader.close();
		// If no such run of lines was found, the file is rejected.
		if ( numTokensPerLine == -1 )
		{
			throw new IllegalArgumentException( "The file '" +
				file.getAbsolutePath() + "'\ndoes not have recognizable data that " +
				"is delimited with '" + delimiter + "'.\nThere " +
				"must be at least two lines in a row that have the same number of " +
				"delimiters." );
	
		}
		SListIterator s = null;
		int i;
		s = numTokenList.begin();
		// The header row is the first recorded line whose count equals the column count: with
		// counts 1, 2, 5, 5, 5 it is row 2, counting from zero.
		while ( !s.atEnd() )
		{
			i = ( (Integer) s.get() ).intValue();
			row++;
			if ( i == numTokensPerLine )
			{
				break;
			}
			s.advance();
		}
	
		int columnNameRow = row;
		// The second pass rereads the file up to and including the header row, leaving that row's
		// text in line.
		reader = new BufferedReader( new FileReader( file ) );
		for ( row = 0; row <= columnNameRow; row++ )
		{
			if ( reader.ready() )
				line = reader.readLine();
			else
				break;
		}
	
		st = new StringTokenizer( line, delimiter );
		String[] columnNames = new String[st.countTokens()];
		col = 0;
		while ( st.hasMoreTokens() )
			columnNames[col++] = st.nextToken().trim();
	
		// Last column name token may be the empty string because of an extra delimiter
		// at the end of all lines.  This removes that token.
		col--;
		// StringTokenizer never yields empty tokens, so this only fires when the last token was
		// whitespace that trim emptied. For example, the header "Time; Conc; " gives Time, Conc
		// and an empty name, and the empty name is dropped.
		if ( columnNames[col] == null || columnNames[col].length() == 0 )
		{
			// Remove the last token from the columnNames array when it is delimiter induced.
			String[] tmp = new String[columnNames.length - 1];
			System.arraycopy( columnNames, 0, tmp, 0, tmp.length );
			columnNames = tmp;
		}
		int[] types = new int[columnNames.length];
		for ( i = ( types.length - 1 ); i >= 0; types[i--] = -1 );
	
		attr= new FileAttributes(
			columnNames, types, columnNameRow, -1, delimiter );
		reader.close();
		return attr;

	}
	public void selectNewAnalyses()
	{
		// Switches the analysis panel between the two lists, using the matching action Array from
		// analysisActions. The comparison is by reference, against the same literals that were
		// added to the combo.
		String sel = (String) cboAnalyses.getSelectedItem();
		if ( sel == "Sensitivity Analyses" )
			pnlAnalysis.setNewList( sel, scenario.getSensitivityAnalyses(),
				(Array) analysisActions.at( 0 ), 3 );
		else if ( sel == "Monte Carlo Analyses" )
			pnlAnalysis.setNewList( sel, scenario.getMonteCarloAnalyses(),
				(Array) analysisActions.at( 1 ), 3 );
	}

	public Property[] getSelectedProperties( Array propObjs ) throws TRIMException
	{
		// Uses the property editor of the showing tab and checks it against that tab's selection.
		// On the analyses tab the selection is always empty, so the exception below is thrown
		// before any branch; the final null is only returned for an unrecognised pane.
		Component selectedPane = jTabbedPane1.getSelectedComponent();
		Property[] emptyProperties = new Property[0];

		Array selectedOEObjects = getSelectedObjects();
		if ( selectedOEObjects.size() == 0 )
		{
			throw new TRIMException( "No objects have been selected in the Outdoor Environment" );
		}

		if (selectedPane == scenarioPane)
		{
			return processSelectedProperties( scenarioPOE, propObjs, selectedOEObjects );
		}
		else if ( selectedPane == sourcePane )
		{
			return processSelectedProperties( sourcePOE, propObjs, selectedOEObjects );
		}
		else if ( selectedPane == chemicalPane )
		{
			return processSelectedProperties( chemPOE, propObjs, selectedOEObjects );
		}
		else if ( selectedPane == compartmentPane )
		{
			return processSelectedProperties( comptPOE, propObjs, selectedOEObjects );
		}
		else if ( selectedPane == linkPane )
		{
			return processSelectedProperties( linkPOE, propObjs, selectedOEObjects );
		}
		else if ( selectedPane == algorithmPane )
		{
			return processSelectedProperties( algPOE, propObjs, selectedOEObjects );
		}
		else
		{
			DebugHelper.debugAssert( false, "Unknown selected pane" );
		}
		return null;
	}

	/**
	 * Checks that the editor shows exactly the selected objects and fills propObjs with the
	 * objects it shows. It returns the selected properties, with each composite entry replaced by
	 * the first object's own property.
	 */
	private Property[] processSelectedProperties( PropertiedObjectEditor poe, Array propObjs,
		Array selectedOEObjs )
		throws TRIMException
	{
		Property[] properties = new Property[0];
		DebugHelper.debugAssert( propObjs != null, "Object Array must not be null when calling processSelectedProperties" );
		
		if( poe == null || poe.getPropertiedObject() == null )
		{
			// On this failure and on the composite failures below, propObjs is emptied before the
			// exception is thrown.
			propObjs.clear();
			throw new TRIMException( "No properties are currently being displayed - click Properties." );
		}
		properties = poe.getSelectedProperties();
		if( properties == null || properties.length == 0 )
		{
			propObjs.clear();
			throw new TRIMException( "No properties are currently selected." );
		}
		poe.getPropertiedObject().fillPropertiedObjectArray( propObjs );

		// Both the count and the membership are checked. For example, two selected compartments
		// against an editor showing one of them plus a link pass the count check but fail the
		// membership loop.
		if ( propObjs.size() != selectedOEObjs.size() )
			throw new TRIMException( "The propertied object editor is not showing properties for the" +
				" selected objects" + "in the outdoor environment" + ".  Click Properties, then reselect the properties");
		for( int i=0; i< propObjs.size(); i++ )
		{
			if ( !selectedOEObjs.contains( propObjs.at( i ) ) )
				throw new TRIMException( "The propertied object editor is not showing properties for the selected objects in the" +
					 "Simulation.  Click Properties for the Outdoor Environment / Simulation, then reselect the properties" );
		}
		Property[] nonCompositeProperties = new Property[properties.length];
		for(int i = 0; i < properties.length; i++){
			// A composite property stands for one property across several objects. Its displayed
			// text marks whether the property is missing in some of them or differs between them,
			// and either case rejects the whole request.
			if(properties[i] instanceof CompositeProperty ){
				if (properties[i].getString(null).equals( "<Not in all>" ) )
				{	
					propObjs.clear();
					throw new TRIMException( "Properties must exist in all the selected objects.  The following one does not:\n\n" + properties[i].getQualifiedName() );
				}
				else if( properties[i].getString(null).equals( "<Differ>" ) )
				{
					propObjs.clear();
					throw new TRIMException( "Properties must have the same value in all simulataneously selected objects.  The following one does not:\n\n" +
						 properties[i].getQualifiedName() + "\n\n" + "Add the properties for each object individually instead");
				}
				// Otherwise the values agree, so the first object's property is used in place of
				// the composite.
				nonCompositeProperties[i] =(( PropertiedObject)propObjs.at(0)).getProperty( properties[i] );
			}
			else
			{
				nonCompositeProperties[i] = properties[i];
			}
		}
		return nonCompositeProperties;
	}

	//-------  ChangeListener: stores the description text when the selected tab changes  -------//
	
	public void stateChanged(ChangeEvent ce)
	{
		// Every tab switch records the current description text as an undoable Update Description
		// command, whether or not the text changed.
		processor.executeNoException(
			new AtomicCommand(scenario, "setDescriptionCmd", descTextArea.getText()),
			"Update Description", cmdSource, rootObject );
	}
	//----------  FocusListener methods focusGained and focusLost ----------//
	public void focusGained(FocusEvent fe)
	{ 
	}

	/**
	 * Also runs on temporary focus loss, such as opening a menu, and stores the text then as well.
	 */
	public void focusLost(FocusEvent fe) 
	{  
		// store the description text when the text area loses focus
		processor.executeNoException(
			new AtomicCommand(scenario, "setDescriptionCmd", descTextArea.getText()),
			"Update Description", cmdSource,rootObject );
	}
}
