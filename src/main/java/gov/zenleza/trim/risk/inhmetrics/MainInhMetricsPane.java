/*
 * Builds the five-tab session window and holds the state its panels share: the session object, the
 * owning dialog and one ConnectionManager. jbInit creates the panels in tab order and leaves tabs
 * 1 to 3 disabled. The change listener is attached only after the tabs exist. It records the
 * selected index and, on entering the individual or population tab, refreshes that panel,
 * scrolling it to the top on the first visit only.
 */
package gov.zenleza.trim.risk.inhmetrics;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//Description:  This class is used to create the looks of the GUI


public class MainInhMetricsPane extends JTabbedPane {

	/**
	 * The session object this pane edits; each panel gets the pane itself and reaches the session
	 * through it.
	 */
	InhMetricsObject myInhMetricsObject;

	/**
	 * Transient fields are left out by Java serialization and come back as null or 0 if this pane
	 * is ever deserialized.
	 */
	transient JDialog myFrame;

	transient FileChooserPanel myDatabasePanel;

	transient ControlFilePanel myControlFilePanel;

	transient GroupingPanel myGroupingPanel;

	transient IndividualPanel myIndividualPanel;

	transient PopulationPanel myPopulationPanel;

	/**
	 * One connection manager for the whole pane; MultiDisplayTable reads it through conMan.
	 */
	protected ConnectionManager conMan;

	/**
	 * Kept up to date by MyChangeListener on every tab change.
	 */
	transient int CurrentTab;

	boolean dbOK;

	public MainInhMetricsPane( InhMetricsObject aInhMetricsObject , JDialog aFrame ){

		this.myInhMetricsObject = aInhMetricsObject;
		conMan = new ConnectionManager( this );

		myFrame = aFrame;

		// A failure in jbInit is only printed, so construction goes on with whatever panels were
		// created.
		try{
			jbInit();
		}

		catch( Exception ex ){
			ex.printStackTrace();
		}

		// Adding the listener after jbInit means the selection changes caused by addTab and
		// setSelectedIndex(0) do not reach it.
		MyChangeListener changeListener = new MyChangeListener( this );
		this.addChangeListener( changeListener );
		setThisAsParent();


	}

	void jbInit() throws Exception{

		myDatabasePanel = new FileChooserPanel( this );
		addTab( "1. Databases" , null , myDatabasePanel , "Select Databases" );

		this.setSelectedIndex( 0 );

		myGroupingPanel = new GroupingPanel( this );

		JScrollPane groupPane = new JScrollPane();
		groupPane.setViewportView( myGroupingPanel );

		this.addTab( "2. Assessment-Specific Selections" , null , groupPane ,
			"Assessment-Specific Selections" );

		// Tabs 1 to 3 start disabled and must be enabled elsewhere; the Validate and Save tab
		// (index 4) is usable from the start.
		this.setEnabledAt( 1 , false );


		myIndividualPanel = new IndividualPanel( this );
		this.addTab( "3. Individual-Level Metrics" , null , myIndividualPanel ,
			"Individual-Level Metrics" );

		this.setEnabledAt( 2 , false );

		myPopulationPanel = new PopulationPanel( this );

		JScrollPane populationScrollPane = new JScrollPane();
		populationScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		populationScrollPane.setViewportView( myPopulationPanel );

		this.addTab( "4. Population-Level Metrics" , null , populationScrollPane ,
			"Population-Level Metrics" );
		this.setEnabledAt( 3 , false );


		myControlFilePanel = new ControlFilePanel( this );
		this.addTab( "5. Validate and Save" , null , myControlFilePanel ,
			"Validate and save selections" );
		this.setEnabledAt( 4 , true );



	}

	/**
	 * Gives each panel its parent reference again after construction, in addition to the reference
	 * passed to its constructor.
	 */
	public void setThisAsParent(){
		myDatabasePanel.setParent( this );
		myGroupingPanel.setParent( this );
		myIndividualPanel.setParent( this );
		myPopulationPanel.setParent( this );
		myControlFilePanel.setParent( this );
	}

	/**
	 * The first-visit flags live in this listener instance, so each pane scrolls each panel to the
	 * top once per pane lifetime.
	 */
	class MyChangeListener implements ChangeListener{
		MainInhMetricsPane myParent;

		boolean anyEntryTab1 = false;
		boolean anyEntryTab2 = false;
		boolean anyEntryTab3 = false;

		public MyChangeListener( MainInhMetricsPane myTabbedPane ){
			myParent = myTabbedPane;
		}
		public void stateChanged( ChangeEvent e ){

			myParent.CurrentTab = myParent.getSelectedIndex();

			// These refreshes run on every entry to tabs 3 and 2, not only the first, so the
			// panels reflect edits made on other tabs.
			if( myParent.CurrentTab == 3 ){
				myPopulationPanel.readAllValues();
			}

			if( myParent.CurrentTab == 2 ){
				myIndividualPanel.grayOutSelections();
			}

			// on the first visit of a tab, scroll its panel to the top

			if(myParent.CurrentTab == 1 && anyEntryTab1 == false){

				myParent.myGroupingPanel.scrollRectToVisible(myParent.myGroupingPanel.getTopRect());
				anyEntryTab1 = true;
			}

			if(myParent.CurrentTab == 2 && anyEntryTab2 == false){

				myParent.myIndividualPanel.scrollRectToVisible(myParent.myIndividualPanel.getTopRect());
				anyEntryTab2 = true;
			}

			if(myParent.CurrentTab == 3 && anyEntryTab3 == false){

				myParent.myPopulationPanel.scrollRectToVisible(myParent.myPopulationPanel.getTopRect());
				anyEntryTab3 = true;
			}


		}
	}

}
