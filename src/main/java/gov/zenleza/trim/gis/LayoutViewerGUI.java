/*
 * Draws a compartment network as a tiered graph in a frame, in one of two modes chosen by the
 * constructor. The food-web constructor walks biotic senders breadth-first outward from the
 * selected compartment. The transfer-factor constructor shows only that compartment's direct
 * senders and receivers, with link labels summing their algorithms' transfer factors, and these
 * can be recomputed for a chosen date and chemical pair. Either search fills parallel node, tier
 * and link vectors; buildGraph then hands them to the graph and the tier layout, which runs once
 * at construction and again on each Layout press.
 */
package gov.zenleza.trim.gis;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxGraph;
import com.loox.jloox.LxLayoutManager;
import com.loox.jloox.LxLink;
import com.loox.jloox.LxView;
import com.loox.jloox.layout.LxTierLayout;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.QuickNumberFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Both constructors read only the first element of propertiedObjects, for the title and the
 * search. That element must be a Compartment, or an IllegalArgumentException is thrown after part
 * of the frame is already built.
 */
public class LayoutViewerGUI extends IFrameAndProcessor
{
	private LxAbstractGraph graph = null;
	private LxAbstractView view = null;
	/**
	 * Only the food-web constructor sets outdoorEnvt, and only the transfer-factor constructor
	 * sets scenario. inputOutputSearch and displayTransferFactors both dereference scenario, so
	 * they work only in the second mode.
	 */
	private OutdoorEnvironment outdoorEnvt = null;
	private Scenario scenario = null;
	protected JButton runButton = new JButton( "Layout" );
	/**
	 * Every node is placed in this layout at the tier recorded for it in tierVector; the rectangle
	 * gives a 1600 by 1200 layout area.
	 */
	protected LxLayoutManager layoutManager = new LxTierLayout(
		new Rectangle2D.Double( 0, 0, 1600, 1200 ) );
	/**
	 * Maps each model Link to the LxLink drawn for it. inputOutputSearch fills it and
	 * displayTransferFactors reads it to relabel existing arrows instead of rebuilding the graph.
	 */
	protected Hashtable linkToLxLinkTable = new Hashtable();
	/**
	 * Built only by the transfer-factor constructor and null in food-web mode. Every
	 * transferFactor evaluation receives it, and displayTransferFactors moves its time to the date
	 * typed by the user.
	 */
	protected ValueContext context = null;
	protected static final QuickNumberFormat formatter = 
		QuickNumberFormat.getInstance( true, 6 );
	/**
	 * Set by inputOutputSearch; displayTransferFactors walks this compartment's input and output
	 * links, so it must run after that search.
	 */
	protected Compartment compartmentOfInterest = null;
	protected JTextField txtTime = new JTextField( 12 );
	protected JComboBox cboSenderChemical = new JComboBox();
	protected JComboBox cboReceiverChemical = new JComboBox();
	protected JPanel pnlTimeAndChemical = new JPanel( new BorderLayout() );
	protected JButton btnDisplay = new JButton( "Display" );

	protected Font linkFont = null;
	protected Font compFont = null;
	/**
	 * textAreaVector and tierVector are parallel: entry i of tierVector is the tier of node i.
	 * buildGraph pairs them by index, so every node added to one needs a matching tier added to
	 * the other.
	 */
	protected Vector textAreaVector = null;
	protected Vector tierVector = null;
	protected Vector linkVector = null;

	public static final short FOOD_WEB = 0;
	public static final short TRANSFER_FACTOR = 1;
    /**
     * Lets getCompartmentImage block until each image has finished loading, so its size is known
     * before the node is built.
     */
    private MediaTracker mediaTracker = new MediaTracker( new JPanel() );

	public LayoutViewerGUI( OutdoorEnvironment outdoorEnvt, PropertiedObject [] propertiedObjects )
	{
		this.outdoorEnvt = outdoorEnvt;

		this.setTitle( new StringBuffer( "Food Chain for " ).append(
			propertiedObjects[ 0 ].getName() ).toString() );

		graph = new LxGraph();
		view = graph.addView();
		view.setEditMode( 2 );
		view.setAntialiasingActivated( true );

		JScrollPane scrollPane = new JScrollPane( view,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		scrollPane.setViewportView( view );
		linkFont = new Font(
			view.getFont().getFamily(), Font.BOLD, 12 );
		compFont = linkFont;

		// The search must come before buildGraph, which only copies whatever the search left in
		// the vectors into the graph.
		if ( propertiedObjects[ 0 ] instanceof Compartment )
			bioticBreadthFirstSearch( ( Compartment )propertiedObjects[ 0 ] );
		else
			throw new IllegalArgumentException( "All of the selected objects must be Compartments." );

		// Order matters here: nodes and links join the graph, the gaps are set, the layout is
		// attached and run, and only then is the view fitted to the laid-out positions.
		buildGraph();
		( ( LxTierLayout )layoutManager ).setInterNodeGap( 200 );
		( ( LxTierLayout )layoutManager ).setInterTierGap( 200 );
		graph.add( layoutManager );
		layoutManager.run();

		view.fitToGraph( 5, 5 );

		// Reruns the same layout on the current components, putting nodes back into their tiers.
		runButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					layoutManager.run();
				}
			} );

		this.getContentPane().add( scrollPane, BorderLayout.CENTER );
		this.getContentPane().add( runButton, BorderLayout.SOUTH );

		this.pack();
	}

	public LayoutViewerGUI( Scenario scenario, PropertiedObject [] propertiedObjects ) throws Exception
	{
		this.scenario = scenario;
		// The scenario's begin date is parsed into the initial context time and also shown in the
		// date field. A string that does not match the scenario's formatter makes the parse throw,
		// so the constructor fails.
		String startDateTime =
			scenario.getProperty( "simulationBeginDateTime", "" ).getString( null );
		Date startDate = scenario.dateTimeFormatter.parse( startDateTime );

		context =
			new ValueContext( scenario, startDate, 0, null, 0, this );

		this.setTitle( new StringBuffer( "Transfer Factors for " ).append(
			propertiedObjects[ 0 ].getName() ).toString() );

		graph = new LxGraph();
		view = graph.addView();
		view.setEditMode( 2 );
		view.setAntialiasingActivated( true );

		JScrollPane scrollPane = new JScrollPane( view,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		linkFont = new Font(
			view.getFont().getFamily(), Font.BOLD, 12 );
		compFont = linkFont;

		// Add the text field that displays the time.
		JPanel pnlTime = new JPanel();
		pnlTime.setBorder( BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "Simulation Date", 1, 2 ) );
		pnlTime.add( txtTime );
		pnlTimeAndChemical.add( pnlTime, BorderLayout.NORTH );
		txtTime.setText( startDateTime );

		// Add the sending and receiving combo boxes
		// and set their lists into them.
		DList chems = scenario.getOutdoorEnvironment().getChemicals();
		// Both combo boxes receive the chemicals in list order, so a selected index maps straight
		// back to chems.at(index) elsewhere. setSelectedIndex(0) needs at least one chemical,
		// because Swing rejects an index past the end.
		for ( DListIterator i = chems.begin(); !i.atEnd(); i.advance() )
		{
			cboReceiverChemical.addItem( i.get() );
			cboSenderChemical.addItem( i.get() );
		}
		cboReceiverChemical.setSelectedIndex( 0 );
		cboSenderChemical.setSelectedIndex( 0 );
		JPanel pnlChemicals = new JPanel( new GridLayout( 2, 1 ) );
		JPanel pnlSenderChem = new JPanel();
		pnlSenderChem.setBorder( BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "Sending Chemical", 1, 2 ) );
		pnlSenderChem.add( cboSenderChemical );
		JPanel pnlReceiverChem = new JPanel();
		pnlReceiverChem.setBorder( BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "Receiving Chemical", 1, 2 ) );
		pnlReceiverChem.add( cboReceiverChemical );
		pnlChemicals.add( pnlSenderChem );
		pnlChemicals.add( pnlReceiverChem );
		pnlTimeAndChemical.add( pnlChemicals, BorderLayout.CENTER );

		// Add the button and an action listener to call
		// the routine to calculate and display the transfer factors.
		pnlTimeAndChemical.add( btnDisplay, BorderLayout.SOUTH );
		// Exceptions from recomputation, such as an unparsable date, are reported through the
		// command source and are not thrown out of the event handler.
		btnDisplay.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae )
				{
					try
					{
						displayTransferFactors();
					} // end try
					catch ( Exception eee )
					{
						DefaultCommandSource.get().notifyOfException(
							"Error getting transfer factros",
							eee, CommandSource.ERROR );
					} // end catch
				} // end actionPerformed( ActionEvent )
			} ); // end ActionListener()

		// This must follow the combo box setup, because inputOutputSearch reads their selected
		// indices to pick the chemicals for the first labels.
		if ( propertiedObjects[ 0 ] instanceof Compartment )
			inputOutputSearch( ( Compartment )propertiedObjects[ 0 ] );
		else
			throw new IllegalArgumentException( "All of the selected objects must be Compartments." );

		buildGraph();
		( ( LxTierLayout )layoutManager ).setInterNodeGap( 200 );
		( ( LxTierLayout )layoutManager ).setInterTierGap( 200 );
		graph.add( layoutManager );
		layoutManager.run();

		view.fitToGraph( 5, 5 );

		runButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					layoutManager.run();
				}
			} );

		Container contentPane = this.getContentPane();
		contentPane.add( scrollPane, BorderLayout.CENTER );
		contentPane.add( pnlTimeAndChemical, BorderLayout.EAST );
		contentPane.add( runButton, BorderLayout.SOUTH );

		this.pack();
	}

	// Breadth first search over the biotic compartments feeding comp
	public void bioticBreadthFirstSearch( Compartment comp )
	{
		// Discards results from any earlier search, so a repeated call rebuilds the node, tier and
		// link vectors from empty instead of appending.
		if ( textAreaVector != null )
		{
			textAreaVector.clear();
			textAreaVector = null;
			tierVector.clear();
			tierVector = null;
		}
		textAreaVector = new Vector();
		tierVector = new Vector();

		if ( linkVector != null )
		{
			linkVector.clear();
			linkVector = null;
		}
		linkVector = new Vector();

		view.getFontMetrics( compFont );

		// queue holds Links waiting to be expanded, taken from the front with remove(0), which
		// gives breadth-first order. hashTable maps a compartment's toString name to its node, so
		// compartments sharing a name share one node.
		Vector queue = new Vector();
		Hashtable hashTable = new Hashtable();

		ImageTextGroup.setView( ( LxView )view );
		ImageTextGroup.setFont( compFont );

		String compName = comp.toString();
		// The starting compartment is node 0, with tier 0 added alongside it.
		ImageTextGroup newGroup = new ImageTextGroup( getCompartmentImage( comp ), compName, ( short )0 );

		textAreaVector.addElement( newGroup );
		tierVector.addElement( new Integer( 0 ) );
		hashTable.put( compName, newGroup );

		// Only links with a biotic sender are queued, here and during expansion, so abiotic
		// compartments never appear apart from the root.
		DList in = comp.getInputLinks();
		Link lnk;
		for ( DListIterator i = in.begin(); !i.atEnd(); i.advance() )
		{
			lnk = ( ( Link )i.get() );
			if ( isCompartmentBiotic( lnk.getSender() ) )
				queue.addElement( lnk );
		} // end for

		ImageTextGroup receiverNode = null;
		ImageTextGroup senderNode = null;
		while ( !queue.isEmpty() )
		{
			Link link = ( Link )queue.remove( 0 );
			// A link with no algorithms is dropped: it creates no node, no arrow and no further
			// search.
			if ( link.getAlgorithms().size() > 0 )
			{
				Compartment receiver =
					( Compartment )link.getReceiver();
				compName = receiver.toString();
				receiverNode = ( ImageTextGroup )hashTable.get( compName );

				// If not a member of the hashtable
				if ( receiverNode == null )
				{
					receiverNode =
						new ImageTextGroup(
						getCompartmentImage( receiver ), compName, ( short )0 );

					hashTable.put( compName, receiverNode );
					textAreaVector.addElement( receiverNode );
				} // end if node is not in hashTable

				Compartment sender = link.getSender();
				compName = sender.toString();
				senderNode = ( ImageTextGroup )hashTable.get( compName );
				// If not a member of the hashtable
				if ( senderNode == null )
				{
					senderNode =
						new ImageTextGroup(
						getCompartmentImage( sender ), compName, ( short )0 );

					hashTable.put( compName, senderNode );
					textAreaVector.addElement( senderNode );

					// Get the depth or tier of the parent node
					int index = textAreaVector.indexOf( receiverNode );
					// The sender sits one tier beyond the receiver it feeds, so a direct feeder of
					// the root gets tier 1 and its own biotic feeder gets tier 2. The indexOf
					// lookup relies on the vectors being parallel.
					int tier = ( ( Integer )tierVector.elementAt( index ) ).intValue();
					tierVector.addElement( new Integer( tier + 1 ) );
	
					// Only search the inputs if it was just added,
					// in order to avoid going around model cycles
					in = sender.getInputLinks();
					for ( DListIterator i = in.begin(); !i.atEnd(); i.advance() )
					{
						lnk = ( ( Link )i.get() );
						if ( isCompartmentBiotic( lnk.getSender() ) )
							queue.addElement( lnk );
					} // end for
				} // end if

				// Names are compared, so a compartment listed as its own sender keeps its node but
				// gets no arrow.
				if ( !sender.toString().equals( receiver.toString() ) )
				{
					LxLink newLink = new LxLink( senderNode.getHandle( 0 ), receiverNode.getHandle( 0 ) );
					linkVector.add( newLink );
					// When no label can be derived, retrieveLinkString returns null and the arrow
					// is drawn without a label, label font or arrow style.
					String label = retrieveLinkString( link );
					if ( label != null )
					{
						newLink.setLabel( label );
						newLink.setLabelFont( linkFont );
						newLink.setLineArrow( 6 );
					}
				} // end if
			} // end if
		} // end while

		hashTable.clear();
		hashTable = null;
	}

	/**
	 * Adds every node to the graph and to the layout at its recorded tier, then adds the links in
	 * reverse creation order, each starting on its node's border. Nodes go in first, so the nodes
	 * each arrow joins are already in the graph.
	 */
	private void buildGraph()
	{
		if ( textAreaVector != null )
		{
			LxComponent c = null;
			for ( int i = 0; i < textAreaVector.size(); i++ )
			{
				c = ( LxComponent )textAreaVector.elementAt( i );
				graph.add( c );
				layoutManager.add( c, ( ( Integer )tierVector.elementAt( i ) ).intValue() );
			}
		} // end if
		if ( linkVector != null )
		{
			LxLink link = null;
			for ( int i = linkVector.size()-1; i >= 0; i-- )
			{
				link = ( LxLink )linkVector.elementAt( i );
				link.setStartOnBorder( true );
				graph.add( link );
			}
		}
	}
	
	/**
	 * Recomputes each arrow label for the typed date and the chosen chemical pair, keeping the
	 * existing nodes and positions.
	 */
	private void displayTransferFactors()
		throws Exception
	{
		String currentDateStr = txtTime.getText();
		// A malformed date throws here, before any label changes; the Display button's handler
		// reports it.
		Date currentDate = scenario.dateTimeFormatter.parse( currentDateStr );
		context.setTime( currentDate, 0, 0 );

		Link link = null; // The currently selected link.
		LxLink lxLink = null; // The LxLink corresponding to the currently selected link.
		double tf = 0;
		DList chems = scenario.getOutdoorEnvironment().getChemicals();
		Chemical sendingChemical =
			( Chemical )chems.at( cboSenderChemical.getSelectedIndex() );
		Chemical receivingChemical =
			( Chemical )chems.at( cboReceiverChemical.getSelectedIndex() );
		// One pair object serves every evaluation: its link and algorithm fields are overwritten
		// on each pass, so each getDouble call sees the current link and algorithm.
		LinkAlgorithmPair lap =
			new LinkAlgorithmPair( null, null, sendingChemical, receivingChemical );
		DList inputs = compartmentOfInterest.getInputLinks();
		for ( DListIterator i = inputs.begin(); !i.atEnd(); i.advance() )
		{
			link = ( Link )i.get();
			lap.link = link;
			lxLink = ( LxLink )linkToLxLinkTable.get( link );
			// Stops at the first link with no drawn LxLink. Labels already changed in this call
			// stay, and the remaining links and the repaint are skipped.
			if ( lxLink == null )
			{
				DefaultCommandSource.get().notify(
					"Link not found",
					new StringBuffer( "The link " ).
						append( link.toString() ).
						append( "\nwas not found in the Link to LxLink Hashtable." ).toString(),
					CommandSource.ERROR );
				return;
			} // end if
			DList algs = link.getAlgorithms();
			// Reset for each link so sums do not carry over; for example, algorithms giving 0.2
			// and 0.05 label the arrow with 0.25 as rendered by formatter.
			double transferFactor = 0;
			tf = 0;
			for ( DListIterator j = algs.begin(); !j.atEnd(); j.advance() )
			{
				Algorithm alg = ( Algorithm )j.get();
				lap.algorithm = alg;
				Property transferProp = alg.getPropertyNoException( "transferFactor", "" );

				tf = transferProp.getDouble( lap, context );

				transferFactor += tf;
			} // end for each algorithm
			lxLink.
				setLabel( formatter.format( transferFactor ) );
		} // end for each input link

		// Output links get the same lookup, summation and early return as the input links above.
		DList outputs = compartmentOfInterest.getOutputLinks();
		for ( DListIterator i = outputs.begin(); !i.atEnd(); i.advance() )
		{
			link = ( Link )i.get();
			lap.link = link;
			lxLink = ( LxLink )linkToLxLinkTable.get( link );
			if ( lxLink == null )
			{
				DefaultCommandSource.get().notify(
					"Link not found",
					new StringBuffer( "The link " ).
						append( link.toString() ).
						append( "\nwas not found in the Link to LxLink Hashtable." ).toString(),
					CommandSource.ERROR );
				return;
			} // end if
			DList algs = link.getAlgorithms();
			double transferFactor = 0;
			tf = 0;
			for ( DListIterator j = algs.begin(); !j.atEnd(); j.advance() )
			{
				Algorithm alg = ( Algorithm )j.get();
				lap.algorithm = alg;
				Property transferProp = alg.getPropertyNoException( "transferFactor", "" );

				tf = transferProp.getDouble( lap, context );

				transferFactor += tf;
			} // end for each algorithm
			lxLink.
				setLabel( formatter.format( transferFactor ) );
		} // end for each output link

		// The labels were changed in place, so a repaint is needed before they appear.
		view.repaint();
		return;
	} // end displayTransferFactors()

	/**
	 * The width is the wider of the two strings and the height is their sum, each padded by 10%
	 * and truncated. Widths of 100 and 80 with heights of 14 and 14 give 110 by 30.
	 */
	private Dimension getTextAreaSize( String one, String two, FontMetrics fm )
	{
		Rectangle2D bounds1 = fm.getStringBounds( one, view.getGraphics() );
		Rectangle2D bounds2 = fm.getStringBounds( two, view.getGraphics() );

		double width = Math.max(
			bounds1.getWidth(), bounds2.getWidth() );
		width = width * 1.1;
		double height = bounds1.getHeight() + bounds2.getHeight();
		height = height * 1.1;
		return new Dimension( ( int )width, ( int )height );
	}
	
	// Builds the compartment of interest with its senders and receivers
	public void inputOutputSearch( Compartment comp )
		throws Exception
	{
		// Lays out three tiers: every sender at 0, the compartment at 1 and every receiver at 2.
		// It also records the compartment and each Link-to-arrow pair for displayTransferFactors.
		this.compartmentOfInterest = comp;
		DList inputs = comp.getInputLinks();
		DList outputs = comp.getOutputLinks();

		DList chems = scenario.getOutdoorEnvironment().getChemicals();
		Chemical sendingChemical =
			( Chemical )chems.at( cboSenderChemical.getSelectedIndex() );
		Chemical receivingChemical =
			( Chemical )chems.at( cboReceiverChemical.getSelectedIndex() );
		// The first labels use the chemicals selected at construction and the context time set
		// from the scenario's begin date.
		LinkAlgorithmPair lap =
			new LinkAlgorithmPair( null, null, sendingChemical, receivingChemical );
		
		if ( textAreaVector != null )
		{
			textAreaVector.clear();
			textAreaVector = null;
			tierVector.clear();
			tierVector = null;
		}
		textAreaVector = new Vector();
		tierVector = new Vector();

		if ( linkVector != null )
		{
			linkVector.clear();
			linkVector = null;
		}
		linkVector = new Vector();

		view.getFontMetrics( compFont );

		ImageTextGroup.setView( ( LxView )view );
		ImageTextGroup.setFont( compFont );
		
		// Get the Image of the compartment of interest
		Image im = getCompartmentImage( comp );
		ImageTextGroup compGroup = new ImageTextGroup( im, comp.toString(), ( short )0 );

		// The node's text and border take the colour stored on the compartment's parent, or black.
		Color c = getColorForPropertiedObject( comp.getParent() );
		compGroup.setTextAndBorderColor( c );

		Link link = null;
		Compartment receiver = null;
		Compartment sender = null;
		ImageTextGroup newGroup = null;
		LxLink newLink = null;
		double tf = 0;
		// Each input link makes its own sender node, even when two links share a sender, so one
		// compartment can appear more than once in tier 0.
		for ( DListIterator i = inputs.begin(); !i.atEnd(); i.advance() )
		{
			link = ( Link )i.get();
			lap.link = link;
			sender = link.getSender();

			im = getCompartmentImage( sender );
			newGroup = new ImageTextGroup( im, sender.toString(), ( short )0 );

			ImageTextGroup.setFont( compFont );

			c = getColorForPropertiedObject( sender.getParent() );
			newGroup.setTextAndBorderColor( c );
			textAreaVector.addElement( newGroup );
			tierVector.addElement( new Integer( 0 ) );

			// The arrow runs from the sender node into the compartment of interest.
			newLink = new LxLink(
				newGroup.getHandle( 0 ),
				compGroup.getHandle( 0 ) );
			
			// Set the label on the new link to be the sum
			// of the transfer factors for each algorithm
			// in the corresponding link.
			DList algs = link.getAlgorithms();
			double transferFactor = 0;
			tf = 0;
			for ( DListIterator j = algs.begin(); !j.atEnd(); j.advance() )
			{
				Algorithm alg = ( Algorithm )j.get();
				lap.algorithm = alg;
				Property transferProp = alg.getPropertyNoException( "transferFactor", "" );

				tf = transferProp.getDouble( lap, context );

				transferFactor += tf;
			} // end for each algorithm
			newLink.
				setLabel( formatter.format( transferFactor ) );
			
			newLink.setLabelFont( linkFont );
			newLink.setLineArrow( 6 );

			linkVector.add( newLink );
            // Keyed by the model Link, so displayTransferFactors can find this arrow and relabel
            // it.
            linkToLxLinkTable.put( link, newLink );
		} // end for each input link

		// The central node is added only after all senders, with its tier 1 entry added in the
		// same step to keep the vectors aligned.
		textAreaVector.addElement( compGroup );
		tierVector.addElement( new Integer( 1 ) );

		for ( DListIterator i = outputs.begin(); !i.atEnd(); i.advance() )
		{
			link = ( Link )i.get();
			lap.link = link;
			receiver = ( Compartment )link.getReceiver();

			im = getCompartmentImage( receiver );
			newGroup = new ImageTextGroup( im, receiver.toString(), ( short )0 );

			ImageTextGroup.setFont( compFont );

			c = getColorForPropertiedObject( receiver.getParent() );			
			newGroup.setTextAndBorderColor( c );
			textAreaVector.addElement( newGroup );
			tierVector.addElement( new Integer( 2 ) );

			// The arrow runs from the compartment of interest out to the receiver node.
			newLink = new LxLink(
				compGroup.getHandle( 0 ),
				newGroup.getHandle( 0 ) );

			// Set the label on the new link to be the sum
			// of the transfer factors for each algorithm
			// in the corresponding link.
			DList algs = link.getAlgorithms();
			double transferFactor = 0;
			tf = 0;
			for ( DListIterator j = algs.begin(); !j.atEnd(); j.advance() )
			{
				Algorithm alg = ( Algorithm )j.get();
				lap.algorithm = alg;
				Property transferProp = alg.getPropertyNoException( "transferFactor", "" );

				tf = transferProp.getDouble( lap, context );

				transferFactor += tf;
			} // end for each algorithm
			newLink.
				setLabel( formatter.format( transferFactor ) );
			newLink.setLabelFont( linkFont );
			newLink.setLineArrow( 6 );
			linkVector.add( newLink );
            linkToLxLinkTable.put( link, newLink );
		} // end for each output link
	}

	/**
	 * Parses a "color" property of the form R,G,B. For example, " 0, 128 ,255" becomes
	 * Color(0,128,255) after each token is trimmed. A missing or blank value gives black without
	 * notice. A wrong token count or a non-integer sends a notification and gives black. A number
	 * outside 0 to 255 makes the Color constructor throw IllegalArgumentException; the outer catch
	 * prints it and the result stays black.
	 */
	private Color getColorForPropertiedObject( PropertiedObject pe )
	{
		Color retval = Color.black;
		try
		{
			Property prop = pe.getPropertyNoException(
				"color", "" );
			if ( prop != null )
			{
				String colorStr = prop.getString( null );
				if ( colorStr != null && colorStr.trim().length() != 0 )
				{
					StringTokenizer st =
						new StringTokenizer( colorStr, "," );
					if ( st.countTokens() == 3 )
					{
						try
						{
							int red = Integer.parseInt( st.nextToken().trim() );
							int green = Integer.parseInt( st.nextToken().trim() );
							int blue = Integer.parseInt( st.nextToken().trim() );
							retval = new Color( red, green, blue );
						} // end try
						catch ( NumberFormatException nfe )
						{
							DefaultCommandSource.get().notify(
								"Error in color string",
								"All three color values must be integers between 0 adn 255.\nThey must be in R,G,B order and separated by commas. (0,0,0)",
								CommandSource.ERROR );
						} // end catch
					} // end if
					else
					{
						DefaultCommandSource.get().notify(
							"Error in color string",
							"All three color values must be integers between 0 adn 255.\nThey must be in R,G,B order and separated by commas. (0,0,0)",
							CommandSource.ERROR );
					} // end else
				} // end if
			} // end if
		} // end try
		catch ( Exception e )
		{
			e.printStackTrace();
		} // end catch
		return retval;
	} // end getColorForPropertiedObject( PropertiedObject )

    /**
     * Returns null when the "image" property is absent or blank, or when the file is missing or
     * unreadable. Otherwise it loads the file and blocks the calling thread until loading ends.
     * Every image is registered under ID 0, so each wait covers all images added so far. An
     * interruption is caught and printed, and the image is still returned.
     */
    private Image getCompartmentImage( Compartment comp )
    {
        Image retval = null;
        try
        {
            Property prop = comp.getPropertyNoException(
                "image", "" );
            if ( prop != null )
            {
                String imageFile = prop.getString( null );
                if ( imageFile != null && imageFile.trim().length() != 0 )
                {
                    File f = new File( imageFile );
                    if ( f.exists() && f.canRead() )
                    {
                        retval = Toolkit.getDefaultToolkit().getImage( imageFile );
                        mediaTracker.addImage( retval, 0 );
                        mediaTracker.waitForID( 0 );
                    }
                } // end if
            } // end if
        } // end try
        catch ( Exception e )
        {
            e.printStackTrace();
        } // end catch
        return retval;
    } // end getCompartmentImage( Compartment )

	/**
	 * Yields true only when an "isBiotic" property exists and evaluates true; a missing property
	 * or any exception yields false.
	 */
	private boolean isCompartmentBiotic( Compartment comp )
	{
		boolean retval = false;
		try
		{
			Property bioticProp = comp.getPropertyNoException(
				"isBiotic", "" );
			if ( bioticProp != null )
				retval = bioticProp.getBoolean( null );
		} // end try
		catch ( Exception e )
		{
			e.printStackTrace();
		} // end catch
		return retval;
	} // end isCompartmentBiotic( Compartment )

	/**
	 * Uses only the first algorithm's transferFactor property. If it is a formula containing
	 * "FractionDiet", the text from there up to the next space or the end names a property of the
	 * receiver; for example, "FractionDietA * k" gives FractionDietA, and that property's value
	 * becomes the label. A property that is not a formula is evaluated against the receiver. The
	 * result is null when there are no algorithms, no such property, no FractionDiet text, no
	 * matching receiver property, or an exception.
	 */
	private String retrieveLinkString( Link link )
	{
		String retval = null;
		try
		{
			DList algs = link.getAlgorithms();
			if ( algs.size() > 0 )
			{
				Algorithm a = ( Algorithm )algs.at( 0 );
				Property transProp = a.getPropertyNoException( "transferFactor", "" );
				Compartment receiver = ( Compartment )link.getReceiver();
				if ( transProp != null )
				{
					if ( transProp instanceof FormulaProperty )
					{
						String formulaText = ( ( FormulaProperty )transProp ).getFormulaText();
						int index = formulaText.indexOf( "FractionDiet" );
						if ( index >= 0 ) // Found it
						{
							int end = formulaText.indexOf( ' ', index );
							if ( end < 0 )
								end = formulaText.length();
							String fraction = formulaText.substring( index, end );
							Property fracProp = receiver.getPropertyNoException( fraction, "" );
							if ( fracProp != null )
							{
								double d = fracProp.getDouble( receiver, null );
								retval = String.valueOf( d );
							} // end if
						} // end if FractionDiet was found
					} // end if property is a FormulaProperty
					else
					{
						retval = String.valueOf(
							transProp.getDouble( receiver, null ) );	
					} // end else
				} // end if
			} // end if
		} // end try
		catch ( Exception e )
		{
			e.printStackTrace();
		} // end catch
		return retval;
	} // end retrieveLinkString( Link )

	/**
	 * Ignores every notification; the display changes only through the Layout and Display buttons.
	 */
	public void update( int e, Object arg )
	{ // Do nothing
	} // end update( int, Object )

} // end class LayoutViewerGUI
