/*
 * Builds a Swing window that maps one time slice of volume-element results as colored polygons,
 * drawn over an optional parcel base layer and a loaded overlay, with controls to pick the element
 * type, compartment, time and color classes. The constructor wires every control, and most
 * handlers end in draw. draw rebuilds the data layer from the model's polygon layout and values,
 * coloring each polygon by the cutoffs and colors last passed to setValuesAndColors. Cutoff fields
 * and color swatches are created for the maximum of 20 colors up front; numColors decides how many
 * are shown and read, and resetLevelColors or getColorsFromGUI push them back before a redraw.
 * Time is held in seconds on the slider and converted to milliseconds for the model. Animation
 * steps the slider from a background worker through the event thread.
 */
package gov.zenleza.trim.gis;

import com.loox.gis.LxGisComponent;
import com.loox.gis.LxGisEllipsoid;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisUniversalTransverseMercatorProjection;
import com.loox.gis.LxGisWorldBounds;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.ColorAlphaChooser;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.complgeom.Point;
import gov.zenleza.trim.util.mapprojection.JLooxMapProjection;
import gov.zenleza.trim.util.mapprojection.MapProjection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VolumeElementDataViewer extends DataViewer
   implements MouseMotionListener, Runnable
{
   //--Member Variables

   JMenuBar menuBar = new JMenuBar( );
   JToolBar toolBar = new JToolBar( );
   /**
    * Slider values are seconds, the model's millisecond times divided by 1000, so every read
    * multiplies by 1000 before handing a time back to the model.
    */
   JSlider sldTime = new JSlider( JSlider.HORIZONTAL );
   JTextField txtTime = new JTextField( );
   DefaultListModel listModel = new DefaultListModel( );
   JButton btnStartAnimation = new JButton( "Start" );
   JButton btnStopAnimation = new JButton( "Stop" );
   JButton btnSlower = new JButton( "Slower" );
   JButton btnFaster = new JButton( "Faster" );

   JList lstVariables = new JList( listModel );
   /**
    * Step buttons: index 0 steps forward one interval, 1 steps back one, 2 jumps to the end and 3
    * to the start.
    */
   JButton btnTime[] = new JButton[ 4 ];
   JPanel pnlTime = new JPanel( new BorderLayout( ) );
   JComboBox cboCategories = new JComboBox( );
   JLabel lblUnits = new JLabel( "Units: ", JLabel.CENTER );
   JRadioButton rdoLinear = new JRadioButton( "Linear" );
   JRadioButton rdoLog = new JRadioButton( "Log" );
   ButtonGroup buttonGroup = new ButtonGroup( );

   /**
    * Choices for the color count; list index k means k + 2 colors, which numColorsChanged relies
    * on, so index 4 is the default of 6.
    */
   String colArray[] =
      { "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };
   JComboBox cboNumColors = new JComboBox( colArray );
   Box boxLevelValues = Box.createVerticalBox( );
   Box boxLevelColors = Box.createVerticalBox( );
   JCheckBox chkLocation = new JCheckBox( "Loc" );

   JPanel pnlView = new JPanel( new BorderLayout( ) );

   /**
    * One field per boundary between colors, hence MAX_NUM_COLORS - 1 fields; all exist from the
    * start and only the lowest numColors - 1 are shown and read.
    */
   JTextField txtCutoffs[] = new JTextField[ 19 ];
   /**
    * All 20 swatches exist from the start so that changing the color count only re-adds panels;
    * index 0 holds the lowest class.
    */
   JPanel pnlColors[] = new JPanel[ 20 ];
   JButton btnRedraw = new JButton( "Redraw" );
   JButton btnRedistribute = new JButton( "Redistribute" );
   public static final int DEFAULT_NUM_COLORS = 6;
   public static final int MAX_NUM_COLORS = 20;
   //n colors means n-1 contours.
   protected int numColors = DEFAULT_NUM_COLORS;

   /**
    * Fixed palette filled in the constructor; numColorsChanged samples it when the color count
    * changes.
    */
   Color preMadeColors[] = new Color[ MAX_NUM_COLORS ];

   /**
    * Layer names are stored as the "name" property and looked up with getLayerByProperty to find
    * an existing layer.
    */
   public static final String PARCEL_LAYER = "parcelLayer";
   public static final String DATA_LAYER = "dataLayer";


   protected static final SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm" );
   /**
    * Scientific form with three decimals, e.g. 1500 is shown as "1.500E3".
    */
   protected static final DecimalFormat numberFormat = new DecimalFormat( "0.000E0" );

   /**
    * Default projection, replaced in the constructor when the model supplies a JLoox one; used for
    * the lat/lon readout, the overlay and the layer editor.
    */
   LxGisProjection projection = new LxGisUniversalTransverseMercatorProjection( LxGisEllipsoid.SPHERE );


   protected Overlay overlay = null;
   protected LayerController layerController = null;
   protected boolean showLocation = false;
   /**
    * Fixed three decimals for the location readout, e.g. 0.5 becomes "0.500".
    */
   protected static final DecimalFormat df = new DecimalFormat( "#0.000" );
   protected JLabel lblLocation = new JLabel( "X = 0.0 Y = 0.0 Lat = 0.0 Lon = 0.0" );
   /**
    * Slider step in seconds, taken from the model's time slice interval.
    */
   protected int timeStepInterval = 0;
   /**
    * Milliseconds slept between animation frames; the worker reads it on every pass, so Slower and
    * Faster take effect on the next frame.
    */
   protected int animationDelay = 200;
   /**
    * Non-null only while an animation runs; the worker loop polls this field as its stop flag.
    */
   protected SwingWorker swingWorker = null;

   //--Constructors
   public VolumeElementDataViewer( DataModel model )
   {
      // The view must be bound to the graph and data before bounds and layers are set below.
      super( model );

      lxGisView.setGraph( lxGraph );
      lxGisView.setData( lxGisData );

      // The model must be a VolumeElementDataModel with at least one file reader; the first
      // reader's file name becomes the window title.
      BufferedTRIMResultsFileReader reader = (BufferedTRIMResultsFileReader) ((VolumeElementDataModel) model).
         fileReaders.at( 0 );
      this.setTitle( reader.getFilename( ) );

      MapProjection mapProjection = ((VolumeElementDataModel) model).getMapProjection( );
      // Only a JLoox projection can be handed to the GIS library, so any other kind leaves the
      // default UTM sphere in place.
      if ( mapProjection instanceof JLooxMapProjection )
      {
         projection = ( (JLooxMapProjection) mapProjection ).getJLooxProjection( );
      }

      // All setup runs in one try block: any failure is reported and the constructor returns with
      // whatever was built up to that point.
      try
      {
         // X and Y slice bounds are {min, max} pairs; world bounds take the lower corner plus
         // width and height, so x from 500 to 1500 gives origin 500 and width 1000.
         double[] xBounds = (double[]) model.getSliceBounds( DataModel.X );
         double[] yBounds = (double[]) model.getSliceBounds( DataModel.Y );
         double width = xBounds[ 1 ] - xBounds[ 0 ];
         double height = yBounds[ 1 ] - yBounds[ 0 ];

         lxGisData.setBounds( new LxGisWorldBounds.Double( xBounds[ 0 ], yBounds[ 0 ], width, height ) );
         lxGisData.rehash( );

         setJMenuBar( menuBar );

         JMenu mnuProjection = new JMenu( "Projection" );
         menuBar.add( mnuProjection );

         JMenu mnuOverlay = new JMenu( "Overlay" );
         menuBar.add( mnuOverlay );
         JMenuItem itmLoadOverlay = new JMenuItem( "Load Overlay" );
         itmLoadOverlay.addActionListener( new ActionListener( )
         {

            public void actionPerformed( ActionEvent e )
            {
               loadOverlay( );

            }
         } );

         mnuOverlay.add( itmLoadOverlay );
         JMenuItem itmClearOverlay = new JMenuItem( "Clear Overlay" );
         itmClearOverlay.addActionListener( new ActionListener( )
         {

            public void actionPerformed( ActionEvent e )
            {
               clearOverlay( );
            }
         } );
         mnuOverlay.add( itmClearOverlay );

         JMenu mnuLayer = new JMenu( "Layer" );
         menuBar.add( mnuLayer );
         JMenuItem itmEditLayers = new JMenuItem( "Edit Layers" );
         itmEditLayers.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               editLayers( );
            }
         } );
         mnuLayer.add( itmEditLayers );

         toolBar.add( lxGisView.getAction( "print-view-dialog" ) );
         toolBar.add( lxGisView.getAction( "zoom-in-graph" ) );
         toolBar.add( lxGisView.getAction( "zoom-out-graph" ) );
         toolBar.add( chkLocation );
         chkLocation.setMargin( new Insets( 1, 10, 1, 3 ) );
         chkLocation.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               // The label and the motion listener are added only while the box is checked, so the
               // view sends no motion events otherwise.
               showLocation = chkLocation.isSelected( );
               if ( showLocation )
               {
                  toolBar.add( lblLocation, BorderLayout.SOUTH );
                  lxGisView.addMouseMotionListener( VolumeElementDataViewer.this );
               }
               else
               {
                  toolBar.remove( lblLocation );
                  toolBar.repaint( );
                  lxGisView.removeMouseMotionListener( VolumeElementDataViewer.this );
               }
               // validate re-lays out the toolbar after the label is added or removed.
               toolBar.validate( );
            }
         } );

         // Types are added before the action listener is attached, so filling the combo does not
         // trigger levelChanged during construction.
         String[] types = ( (VolumeElementDataModel) model ).getVolumeElementTypes( );
         for ( int i = 0; i < types.length; i++ )
         {
            cboCategories.addItem( types[ i ] );
         }
         cboCategories.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               levelChanged( );
            }
         } );

         JPanel pnlVETypes = new JPanel( new BorderLayout( ) );
         pnlVETypes.add( cboCategories, BorderLayout.CENTER );
         pnlVETypes.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( ), "Volume Element Types", TitledBorder.LEFT,
            TitledBorder.TOP ) );

         // Time bounds are long milliseconds; dividing by 1000 fits them into the int slider, e.g.
         // 7,200,000 ms becomes 7200.
         long[] tBounds = (long[]) model.getSliceBounds( DataModel.T );
         sldTime.setMinimum( (int) ( tBounds[ 0 ] / 1000 ) );
         sldTime.setMaximum( (int) ( tBounds[ 1 ] / 1000 ) );
         sldTime.setValue( (int) ( tBounds[ 0 ] / 1000 ) );
         // The interval is converted the same way; ticks fall on each step and snapping applies to
         // dragging by the user.
         long sliceInterval = (Long) model.getSliceInterval( DataModel.T );
         timeStepInterval = (int) ( sliceInterval / 1000 );
         sldTime.setMajorTickSpacing( timeStepInterval );
         sldTime.setSnapToTicks( true );
         sldTime.setPaintLabels( false );
         sldTime.setPaintTicks( true );
         sldTime.setPaintTrack( true );
         sldTime.addChangeListener( new ChangeListener( )
         {

            public void stateChanged( ChangeEvent e )
            {
               // Acts only once a drag ends, so there is one redraw per release rather than one
               // per pixel.
               if ( !sldTime.getValueIsAdjusting( ) )
               {
                  timeChanged( );
               }

            }
         } );

         btnTime[ 0 ] = new JButton( ">" );
         btnTime[ 0 ].addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               // setValue fires the change listener at once, which runs timeChanged and redraws.
               // The slider keeps the value within its bounds, and no event fires if the value
               // does not change. This line then writes Date's default text form into the field.
               sldTime.setValue( sldTime.getValue( ) + timeStepInterval );
               txtTime.setText( String.valueOf( new Date( ( (long) sldTime.getValue( ) ) * 1000 ) ) );
               txtTime.setCaretPosition( 0 );
            }
         } );
         btnTime[ 1 ] = new JButton( "<" );
         btnTime[ 1 ].addActionListener( new ActionListener( )
         {

            public void actionPerformed( ActionEvent ae )
            {
               // Same as the forward step, with the interval subtracted.
               sldTime.setValue( sldTime.getValue( ) - timeStepInterval );
               txtTime.setText( String.valueOf( new Date( ( (long) sldTime.getValue( ) ) * 1000 ) ) );
               txtTime.setCaretPosition( 0 );
            }
         } );
         btnTime[ 2 ] = new JButton( ">>" );
         btnTime[ 2 ].addActionListener( new ActionListener( )
         {

            public void actionPerformed( ActionEvent ae )
            {
               // Jumps straight to the last slice; timeChanged runs from the change listener as
               // for a single step.
               sldTime.setValue( sldTime.getMaximum( ) );
               txtTime.setText( String.valueOf( new Date( ( (long) sldTime.getValue( ) ) * 1000 ) ) );
               txtTime.setCaretPosition( 0 );
            }
         } );
         btnTime[ 3 ] = new JButton( "<<" );
         btnTime[ 3 ].addActionListener( new ActionListener( )
         {

            public void actionPerformed( ActionEvent ae )
            {
               sldTime.setValue( sldTime.getMinimum( ) );
               txtTime.setText( String.valueOf( new Date( ( (long) sldTime.getValue( ) ) * 1000 ) ) );
               txtTime.setCaretPosition( 0 );
            }
         } );
         JPanel pnlAnimButtons = new JPanel( new GridLayout( 1, 4 ) );
         btnSlower.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               // Each press adds 100 ms with no upper limit.
               animationDelay += 100;
            }
         } );
         btnFaster.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               animationDelay -= 100;
               // Keeps the sleep non-negative, since Thread.sleep rejects negative times.
               if ( animationDelay < 0 )
               {
                  animationDelay = 0;
               }
            }
         } );
         btnStartAnimation.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               startAnimation( );
            }
         } );
         btnStopAnimation.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               stopAnimation( );
            }
         } );
         pnlAnimButtons.add( btnSlower );
         pnlAnimButtons.add( btnStartAnimation );
         pnlAnimButtons.add( btnStopAnimation );
         pnlAnimButtons.add( btnFaster );
         pnlTime.add( pnlAnimButtons, BorderLayout.NORTH );
         pnlTime.add( sldTime, BorderLayout.CENTER );

         JPanel pnlButtonsBack = new JPanel( new GridLayout( 1, 2 ) );
         pnlButtonsBack.add( btnTime[ 0 ] );
         pnlButtonsBack.add( btnTime[ 2 ] );
         pnlTime.add( pnlButtonsBack, BorderLayout.EAST );
         JPanel pnlButtonsForward = new JPanel( new GridLayout( 1, 2 ) );
         pnlButtonsForward.add( btnTime[ 3 ] );
         pnlButtonsForward.add( btnTime[ 1 ] );
         pnlTime.add( pnlButtonsForward, BorderLayout.WEST );
         pnlTime.add( txtTime, BorderLayout.SOUTH );
         pnlTime.setBorder(
            BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( ), "Time", TitledBorder.LEFT, TitledBorder.TOP ) );

         // Shows the starting time in the formatted style before any change event has fired.
         long val = ( (long) ( sldTime.getValue( ) ) * 1000 );
         txtTime.setText( dateFormat.format( new Date( val ) ) );
         txtTime.setCaretPosition( 0 );

         ( (VolumeElementDataModel) model ).setVolumeElementType( (String) cboCategories.getItemAt( 0 ) );
         // Compartments for the first type fill the list; the type must be set first because
         // getAvailableVariables depends on it.
         DList vars = ( (VolumeElementDataModel) model ).getAvailableVariables( );
         for ( DListIterator varIter = vars.begin( ); !varIter.atEnd( ); varIter.advance( ) )
         {
            listModel.addElement( varIter.get( ) );
         }

         lstVariables.addListSelectionListener( new ListSelectionListener( )
         {
            public void valueChanged( ListSelectionEvent e )
            {
               if ( !e.getValueIsAdjusting( ) )
               {
                  newVariablesChosen( );
               }
            }
         } );
         // Single selection means getSelectedValues returns at most one compartment.
         lstVariables.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

         Container contentPane = getContentPane( );
         contentPane.setLayout( new BorderLayout( ) );

         lxGisData.updateBounds( );
         lxGisView.fitData( );
         lxGisView.refresh( null );
         JScrollPane scrollPane = new JScrollPane( lxGisView,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
         scrollPane.setMaximumSize( new Dimension( 400, 400 ) );
         JScrollPane scrVariables = new JScrollPane( lstVariables,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
         JPanel pnlVariables = new JPanel( new BorderLayout( ) );
         pnlVariables.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( ), "Compartments", TitledBorder.LEFT,
            TitledBorder.TOP ) );

         pnlVariables.add( scrVariables, BorderLayout.CENTER );
         pnlVariables.add( pnlVETypes, BorderLayout.NORTH );

         double[] cutoffValues = new double[ numColors - 1 ];

         //add contours
         for ( int i = numColors - 2; i >= 0; i-- )
         {
            // Visible fields start at 0.0, 0.1, ... up to (numColors - 2) * 0.1; these are
            // placeholders until resetLevelColors runs with the data range.
            txtCutoffs[ i ] = new JTextField( 9 );
            cutoffValues[ i ] = i * 0.1;
            txtCutoffs[ i ].setText( numberFormat.format( cutoffValues[ i ] ) );
         }
         for ( int i = 18; i >= numColors - 1; i-- )
         {
            // Hidden fields run on up to 1.8 so that they hold text if the color count is raised;
            // numColorsChanged re-ranges them anyway.
            txtCutoffs[ i ] = new JTextField( 10 );
            txtCutoffs[ i ].setText( numberFormat.format( i * 0.1 ) );
         }

         //pre-made colors, running from blue through green, yellow and red to magenta
         preMadeColors[ 0 ] = Color.blue;
         preMadeColors[ 1 ] = new Color( 0, 51, 200 );
         preMadeColors[ 2 ] = new Color( 0, 101, 151 );
         preMadeColors[ 3 ] = new Color( 0, 151, 101 );
         preMadeColors[ 4 ] = new Color( 0, 200, 51 );
         preMadeColors[ 5 ] = Color.green;
         preMadeColors[ 6 ] = new Color( 51, 255, 0 );
         preMadeColors[ 7 ] = new Color( 101, 255, 0 );
         preMadeColors[ 8 ] = new Color( 151, 255, 0 );
         preMadeColors[ 9 ] = Color.yellow;
         preMadeColors[ 10 ] = new Color( 255, 201, 0 );
         preMadeColors[ 11 ] = new Color( 255, 151, 0 );
         preMadeColors[ 12 ] = new Color( 255, 101, 0 );
         preMadeColors[ 13 ] = new Color( 255, 51, 0 );
         preMadeColors[ 14 ] = Color.red;
         preMadeColors[ 15 ] = new Color( 255, 0, 51 );
         preMadeColors[ 16 ] = new Color( 255, 0, 101 );
         preMadeColors[ 17 ] = new Color( 255, 0, 151 );
         preMadeColors[ 18 ] = new Color( 255, 0, 200 );
         preMadeColors[ 19 ] = Color.magenta;

         Color[] swatchColors = new Color[ numColors ];
         //add color swatches
         Dimension preferredSize = new Dimension( 20, 20 );
         for ( int i = 0; i < numColors; i++ )
         {
            pnlColors[ i ] = new JPanel( );
            pnlColors[ i ].setPreferredSize( preferredSize );
            pnlColors[ i ].addMouseListener( new MouseAdapter( )
            {
               public void mouseClicked( MouseEvent e )
               {
                  JComponent p = (JComponent) ( e.getSource( ) );

                  // Clicking a swatch opens a color chooser seeded with its current color; the
                  // click source is the clicked panel, so one handler shape serves all swatches.
                  Color c = ColorAlphaChooser.showDialog( VolumeElementDataViewer.this, "Choose Color", p
                     .getBackground( ) );
                  // The chooser returns null on cancel, which leaves the swatch and the map as
                  // they were.
                  if ( c != null )
                  {
                     p.setBackground( c );
                     // Re-reads every visible cutoff and color so the new color is applied. If a
                     // cutoff field holds bad text, that is reported and the old setting is kept,
                     // and draw still runs.
                     getColorsFromGUI( );
                     try
                     {
                        draw( );
                     }
                     catch ( Exception ex )
                     {
                        DefaultCommandSource.get( ).
                           notifyOfException( "Error while drawing", ex, CommandSource.ERROR );
                     }
                  }
               }
            } );
            pnlColors[ i ].setBackground( preMadeColors[ i ] );
            swatchColors[ i ] = preMadeColors[ i ];
         }
         // Hidden swatches get the same handler so they work once the count is raised; they are
         // not copied into swatchColors because only numColors colors are in use.
         for ( int i = numColors; i < MAX_NUM_COLORS; i++ )
         {
            pnlColors[ i ] = new JPanel( );
            pnlColors[ i ].setPreferredSize( preferredSize );
            pnlColors[ i ].addMouseListener( new MouseAdapter( )
            {
               public void mouseClicked( MouseEvent e )
               {
                  JComponent p = (JComponent) ( e.getSource( ) );

                  Color c = ColorAlphaChooser.showDialog( VolumeElementDataViewer.this, "Choose Color", p
                     .getBackground( ) );
                  if ( c != null )
                  {
                     p.setBackground( c );
                     getColorsFromGUI( );
                     try
                     {
                        draw( );
                     }
                     catch ( Exception ex )
                     {
                        DefaultCommandSource.get( ).notifyOfException( "Error while drawing", ex, CommandSource.ERROR );
                     }
                  }
               }
            } );
            pnlColors[ i ].setBackground( preMadeColors[ i ] );
         }

         // Seeds the color classes so that getColorForValue has cutoffs and colors before the
         // first draw.
         setValuesAndColors( cutoffValues, swatchColors );

         btnRedraw.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent e )
            {
               try
               {
                  // Redraw applies whatever the user typed into the cutoff fields and painted into
                  // the swatches.
                  getColorsFromGUI( );
                  draw( );
               }
               catch ( Exception ex )
               {
                  DefaultCommandSource.get( ).notifyOfException( "Error", ex, CommandSource.ERROR );
               }
            }
         } );
         btnRedistribute.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent e )
            {
               try
               {
                  // Redistribute keeps the lowest and highest visible cutoffs as its range and
                  // spreads the ones in between; unparsable text ends up in the error report.
                  double min = Double.parseDouble( txtCutoffs[ 0 ].getText( ) );
                  double max = Double.parseDouble( txtCutoffs[ numColors - 2 ].getText( ) );
                  boolean useLog = rdoLog.isSelected( );
                  resetLevelColors( min, max, useLog );
                  getColorsFromGUI( );
                  draw( );
               }
               catch ( Exception ex )
               {
                  DefaultCommandSource.get( ).notifyOfException( "Error", ex, CommandSource.ERROR );
               }
            }
         } );

         JPanel pnlContours = new JPanel( );
         pnlContours.setLayout( new BorderLayout( ) );

         JPanel pnlNumColors = new JPanel( );
         pnlNumColors.add( new JLabel( "Colors:" ) );
         pnlNumColors.add( cboNumColors );
         // Set before the listener is attached, so construction does not run numColorsChanged;
         // index 4 matches DEFAULT_NUM_COLORS of 6.
         cboNumColors.setSelectedIndex( 4 );
         cboNumColors.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               numColorsChanged( );
            }
         } );

         Box boxTopContours = new Box( BoxLayout.X_AXIS );

         boxLevelValues.add( Box.createVerticalStrut( 5 ) );
         // Fields are added from highest to lowest, so the top of the column shows the highest
         // cutoff; the struts offset the column against the swatches, which have one more entry.
         for ( int i = numColors - 2; i >= 0; i-- )
         {
            boxLevelValues.add( txtCutoffs[ i ] );
         }
         boxLevelValues.add( Box.createVerticalStrut( 5 ) );
         boxTopContours.add( boxLevelValues );

         // Swatches also go top-down, so the highest color class sits at the top, beside the
         // highest cutoff.
         for ( int i = numColors - 1; i >= 0; i-- )
         {
            boxLevelColors.add( pnlColors[ i ] );
         }
         boxTopContours.add( boxLevelColors );

         final VolumeElementDataModel volumeModel = (VolumeElementDataModel) model;
         rdoLinear.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               try
               {
                  // Switching modes re-ranges from the data's min and max for the selected
                  // compartment, not from the values in the text fields.
                  double[] minMax = volumeModel.getMinAndMaxForCurrentVariables( );
                  resetLevelColors( minMax[ 0 ], minMax[ 1 ], false );
                  draw( );
               }
               catch ( Exception e )
               {
                  DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
               }
            }
         } );
         rdoLog.addActionListener( new ActionListener( )
         {
            public void actionPerformed( ActionEvent ae )
            {
               try
               {
                  double[] minMax = volumeModel.getMinAndMaxForCurrentVariables( );
                  resetLevelColors( minMax[ 0 ], minMax[ 1 ], true );
                  draw( );
               }
               catch ( Exception e )
               {
                  DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
               }
            }
         } );

         Box boxBottomCountours = new Box( BoxLayout.X_AXIS );

         buttonGroup.add( rdoLinear );
         buttonGroup.add( rdoLog );
         // Log is the initial mode; setSelected fires no action event, so this does not re-range
         // or draw.
         rdoLog.setSelected( true );

         JPanel pnlRadio = new JPanel( new GridLayout( 2, 1 ) );
         pnlRadio.add( rdoLinear );
         pnlRadio.add( rdoLog );

         JPanel pnlContourButtons = new JPanel( new GridLayout( 2, 1 ) );
         pnlContourButtons.add( btnRedraw );
         pnlContourButtons.add( btnRedistribute );

         boxBottomCountours.add( pnlRadio );
         boxBottomCountours.add( pnlContourButtons );

         Box boxTopColors = new Box( BoxLayout.X_AXIS );
         boxTopColors.add( pnlNumColors );
         boxTopColors.add( lblUnits );

         pnlContours.add( boxTopColors, BorderLayout.NORTH );
         pnlContours.add( boxTopContours, BorderLayout.CENTER );
         pnlContours.add( boxBottomCountours, BorderLayout.SOUTH );
         JPanel pnlRight = new JPanel( new BorderLayout( ) );
         Box boxListColors = new Box( BoxLayout.X_AXIS );
         boxListColors.add( pnlVariables );
         boxListColors.add( pnlContours );

         pnlRight.add( boxListColors, BorderLayout.CENTER );
         pnlRight.add( pnlVETypes, BorderLayout.NORTH );

         pnlView.add( toolBar, BorderLayout.NORTH );
         pnlView.add( scrollPane, BorderLayout.CENTER );
         pnlView.add( pnlTime, BorderLayout.SOUTH );

         JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, pnlView, pnlRight );
         splitPane.setDividerLocation( .7 );
         contentPane.add( splitPane, BorderLayout.CENTER );

         String abioticName = ( (VolumeElementDataModel) model ).getCurrentPrimaryAbioticCompartmentName( );
         // Selecting fires the list listener, which runs newVariablesChosen to re-range and draw.
         // If the name is not in the list, nothing is selected and an empty selection is passed
         // on.
         lstVariables.setSelectedValue( abioticName, true );
         Object[] sel = lstVariables.getSelectedValues( );
         model.setActiveVariables( new Array( sel ) );

         lxGisView.setPreferredSize( new Dimension( 300, 300 ) );
         lxGisView.setMinimumSize( new Dimension( 300, 300 ) );
         // Zoom and pack come before the final draw so the view fits its data at its packed size.
         lxGisView.setZoomFactor( .5, true );
         pack( );

         draw( );
      }
      catch ( Exception e )
      {
         DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
      }
   }

   /**
    * Remove the current overlay.
    */
   public void clearOverlay( )
   {
      // Finds the layer named "Overlay", the one loadOverlay raises; -1 means there is none, and
      // then nothing changes.
      int ovrly = lxGisData.getLayerByProperty( "name", "Overlay" );
      if ( ovrly != -1 )
      {
         lxGisData.removeLayer( ovrly );
         lxGisData.updateBounds( );
         lxGisView.fitData( );
         lxGisView.refresh( null );
         if ( layerController != null )
         {
            // The layer editor exists only after Edit Layers was opened, so it is refreshed only
            // in that case.
            layerController.updateLayers( );
         }
      }
   }

   /**
    * Show world and map coordinates of a point using the
    * view's world bounds and current cursor position.
    * <p/>
    * Does nothing if showLocation is false.
    *
    * @param rawX the x screen position in pixels.
    * @param rawY the y screen position in pixels.
    */
   public void displayPointInfo( int rawX, int rawY )
   {
      if ( showLocation )
      {
         Point2D.Double pt = new Point2D.Double( );
         LxGisTransformation transform = lxGisView.getTransformation( );
         double longitude = 0;
         double latitude = 0;
         double worldX = 0;
         double worldY = 0;
         // With no transformation yet, the world point stays 0,0 and that point is still
         // projected.
         if ( transform != null )
         {
            transform.setScreenPoint( rawX, rawY );
            worldX = transform.getWorldX( );
            worldY = transform.getWorldY( );
         }
         if ( projection != null )
         {
            // inverseProject writes the longitude and latitude into pt as radians, which are
            // converted to degrees for display.
            projection.inverseProject( worldX, worldY, pt );
            longitude = Math.toDegrees( pt.getX( ) );
            latitude = Math.toDegrees( pt.getY( ) );
         }
         lblLocation.setText(
            "X = " + df.format( worldX ) + " Y = " + df.format( worldY ) +
            " Lon = " + df.format( longitude ) + " Lat = " + df.format( latitude ) );
      }
   }

   public void draw( ) throws Exception
   {


      LxGisLayer dataLayer = null;
      // -1 means no data layer exists yet; a layer removed by newVariablesChosen ends up here too.
      int layerNum = lxGisData.getLayerByProperty( "name", DATA_LAYER );
      if ( layerNum > -1 )
      {
         dataLayer = lxGisData.getLayer( layerNum );
         // An existing layer keeps its place in the stack: every object in each of its groups is
         // removed, and then new polygons are added below.
         int grpCt = dataLayer.getGroupCount( );
         for ( int g = 0; g < grpCt; g++ )
         {
            Enumeration elements = lxGisData.getObjects( layerNum, g );
            while ( elements.hasMoreElements( ) )
            {
               lxGisData.removeObject( (LxGisComponent) ( elements.nextElement( ) ) );
            }
         }
      }
      else
      {
         // A new layer is created with no groups; each polygon adds its own group below.
         dataLayer = new LxGisLayer( DATA_LAYER, 0 );
         layerNum = lxGisData.addLayer( dataLayer );
      }


      //draw parcel layer once
      if ( lxGisData.getLayerByProperty( "name", PARCEL_LAYER ) == -1 )
      {
         // The parcel layer is built only when it is absent and the model has a base layer, so
         // later draws leave it untouched.
         if ( model.hasBaseLayer( ) )
         {
            Array basePolygons = model.getBaseLayer( );
            LxGisPolyline polygon = null;
            double[] xarray = null;
            double[] yarray = null;
            // Each base polygon gets its own group, added just before its object, so group i
            // exists when addObject targets it.
            LxGisLayer lxGisLayer = new LxGisLayer( PARCEL_LAYER, basePolygons.size( ) );
            int layerIndex = lxGisData.addLayer( lxGisLayer );

            Point p;
            int size = basePolygons.size( );
            for ( int i = 0; i < size; i++ )
            {
               Array pts = (Array) basePolygons.at( i );
               xarray = new double[ pts.size( ) ];
               yarray = new double[ pts.size( ) ];
               for ( int j = 0; j < pts.size( ); j++ )
               {
                  p = (Point) pts.at( j );
                  xarray[ j ] = p.x( );
                  yarray[ j ] = p.y( );
               }
               polygon = new LxGisPolyline.Double( xarray, yarray, 1 );
               lxGisLayer.addGroup( new LxGisGroup( ) );
               lxGisData.addObject( polygon, layerIndex, i );
            }
         }
      }
      Array polygons = model.getDataLayout( );
      Array data = model.getData( );
      // Polygons and values pair by index, so a size mismatch aborts the draw before any data
      // polygon is added.
      if ( polygons.size( ) != data.size( ) )
      {
         throw new IllegalArgumentException( "The data and polygon arrays are not the same size: data " +
            data.size( ) + " polygons " + polygons.size( ) );
      }

      LxGisPolyline polygon = null;
      double[] xarray = null;
      double[] yarray = null;
      for ( int i = 0; i < polygons.size( ); i++ )
      {
         Array pts = (Array) polygons.at( i );
         xarray = new double[ pts.size( ) ];
         yarray = new double[ pts.size( ) ];
         for ( int j = 0; j < pts.size( ); j++ )
         {
            final Point p = (Point) pts.at( j );
            xarray[ j ] = p.x( );
            yarray[ j ] = p.y( );
         }
         polygon = new LxGisPolyline.Double( xarray, yarray, 0 );
         // Each data polygon gets a new group colored by its value; the data entries must be
         // Double, or the cast fails.
         int grNum = dataLayer.addGroup( new LxGisGroup( getColorForValue( ( (Double) data.at( i ) ).doubleValue( ) ) ) );
         lxGisData.addObject( polygon, layerNum, grNum );
      }
      // Bounds are recomputed and the view refit after every draw, so the zoom resets to the full
      // extent.
      lxGisData.updateBounds( );
      lxGisView.fitData( );
      lxGisView.refresh( null );
   }

   public void editLayers( )
   {
      // One controller is created on first use and kept, so later calls reuse its window and the
      // overlay methods can update it.
      if ( layerController == null )
      {
         layerController = new LayerController( lxGisData, lxGisView, projection );
      }
      layerController.showEditGUI( );
   }

   protected void getColorsFromGUI( )
   {
      if ( ( txtCutoffs != null ) && ( pnlColors != null ) )
      {
         // Arrays are sized by the current numColors, so n colors give n - 1 cutoffs, read from
         // fields 0 to n - 2.
         double values[] = new double[ numColors - 1 ];
         Color colors[] = new Color[ numColors ];
         // Declared outside the loop so the catch block can name the slot whose text failed to
         // parse.
         int i = 0;
         try
         {
            colors[ numColors - 1 ] = pnlColors[ numColors - 1 ].getBackground( );
            for ( i = 0; i < numColors - 1; i++ )
            {
               values[ i ] = Double.parseDouble( txtCutoffs[ i ].getText( ) );
               colors[ i ] = pnlColors[ i ].getBackground( );
            }
            // Reached only when every field parses, so a bad entry leaves the previous cutoffs and
            // colors in effect.
            setValuesAndColors( values, colors );
         }
         catch ( NumberFormatException nfe )
         {
            DefaultCommandSource.get( ).notify( "Invalid value",
               "The value of " + txtCutoffs[ i ].getText( ) + " in slot " + i + " is not a valid number." , CommandSource.ERROR);

         }
      }
   }

   protected boolean incrementStep( )
   {
      // Returns false once the next step would pass the maximum, which ends the animation. E.g.
      // interval 3600, value 7200 and max 9000 give 10800, so it returns false and the slider is
      // left unchanged.
      int currentStep = sldTime.getValue( );
      currentStep += timeStepInterval;
      if ( currentStep <= sldTime.getMaximum( ) )
      {
         // setValue fires the change listener, so the new slice is drawn before this returns.
         sldTime.setValue( currentStep );
         return true;
      }
      return false;
   }

   public void levelChanged( )
   {
      try
      {
         // Changing the type changes the compartments on offer, so the list is rebuilt from the
         // model.
         String selected = (String) cboCategories.getSelectedItem( );
         ( (VolumeElementDataModel) model ).setVolumeElementType( selected );
         DList vars = ( (VolumeElementDataModel) model ).getAvailableVariables( );
         DefaultListModel lm = (DefaultListModel) lstVariables.getModel( );
         // Clearing first drops the old type's compartments; the selection goes with them.
         lm.clear( );
         for ( DListIterator it = vars.begin( ); !it.atEnd( ); it.advance( ) )
         {
            lm.addElement( it.get( ) );
         }

         String primComp = ( (VolumeElementDataModel) model ).getCurrentPrimaryAbioticCompartmentName( );
         lstVariables.setSelectedValue( primComp, true );
         // Called directly so the layer is rebuilt and re-ranged even when the selection listener
         // does not fire.
         newVariablesChosen( );
      }
      catch ( Exception e )
      {
         DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
      }
   }

   public void loadOverlay( )
   {
      try
      {

         File curDir = RootObjectGUI.getDataDirectory( );
         JFileChooser fc = new JFileChooser( curDir );
         fc.setDialogTitle( "Load Overlay File" );
         // Cancelling the chooser leaves f null, and nothing is loaded.
         File f = fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile( ) : null;
         if ( f != null )
         {
            // Remembers the chosen file's location for the next chooser.
            RootObjectGUI.setDataDirectory( f );
            model.addOverlayFile( f.getAbsolutePath( ) );

            // The model's overlay must be a JLooxOverlay; any other kind fails the cast, and that
            // is reported as an error opening the file.
            overlay = model.getOverlay( );
            ( (JLooxOverlay) overlay ).setLxGisData( lxGisData );
            ( (JLooxOverlay) overlay ).setLxGisProjection( projection );
            overlay.getObjects( -425 );


            // The overlay layer, named "Overlay", is raised so it draws above the parcel and data
            // layers.
            int ovrNum = lxGisData.getLayerByProperty( "name", "Overlay" );
            lxGisData.raiseLayer( ovrNum );
            lxGisData.rehash( );
            lxGisData.updateBounds( );
            lxGisView.fitData( );
            lxGisView.refresh( null );
            if ( layerController != null )
            {
               layerController.updateLayers( );
            }
         }

      }
      catch ( Exception e )
      {
         DefaultCommandSource.get( ).notifyOfException( "Error opening file", e, CommandSource.ERROR );
      }
   }

   //--Event Handlers
   public void mouseDragged( MouseEvent e )
   {
      // Dragging and moving both refresh the readout; displayPointInfo itself checks showLocation.
      displayPointInfo( e.getX( ), e.getY( ) );
   }

   public void mouseMoved( MouseEvent e )
   {
      displayPointInfo( e.getX( ), e.getY( ) );
   }

   protected void newVariablesChosen( )
   {
      Object[] sel = lstVariables.getSelectedValues( );

      try
      {
         // The whole data layer is removed, so draw creates a fresh one with no groups left over
         // from the previous compartment.
         int lyr = lxGisData.getLayerByProperty( "name", DATA_LAYER );
         if ( lyr > -1 )
         {
            lxGisData.removeLayer( lyr );
         }
         model.setActiveVariables( new Array( sel ) );
         // Min, max and units come from the model for the newly active variables, so
         // setActiveVariables must run first.
         double[] minMax = ( (VolumeElementDataModel) model ).getMinAndMaxForCurrentVariables( );
         String[] units = ( (VolumeElementDataModel) model ).getUnitsForCurrentVariables( );
         // Only the first variable's unit is shown, which fits single selection.
         lblUnits.setText( "Units: " + units[ 0 ] );
         resetLevelColors( minMax[ 0 ], minMax[ 1 ], rdoLog.isSelected( ) );
         draw( );
      }
      catch ( Exception e )
      {
         DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
      }
   }

   public void numColorsChanged( )
   {
      // Index k maps to k + 2 colors, e.g. index 4 gives 6.
      int newNumColors = cboNumColors.getSelectedIndex( ) + 2;
      //Remove extra values and colors
      Component[] comps = boxLevelValues.getComponents( );
      // Every child is removed, struts included, so the columns can be rebuilt from scratch in
      // top-down order.
      for ( int i = 0; i < comps.length; i++ )
      {
         boxLevelValues.remove( comps[ i ] );
      }
      comps = boxLevelColors.getComponents( );
      for ( int i = 0; i < comps.length; i++ )
      {
         boxLevelColors.remove( comps[ i ] );
      }

      //add the new set of values and colors, top down, to keep their ordering
      boxLevelValues.add( Box.createVerticalStrut( 5 ) );
      boxLevelColors.add( pnlColors[ newNumColors - 1 ] );
      // The top class is always reset to magenta, the last palette entry, which discards any color
      // the user chose for it.
      pnlColors[ newNumColors - 1 ].setBackground( preMadeColors[ MAX_NUM_COLORS - 1 ] );

      for ( int i = newNumColors - 2; i >= 0; i-- )
      {
         boxLevelValues.add( txtCutoffs[ i ] );
         boxLevelColors.add( pnlColors[ i ] );
         // The lower classes sample the palette at step 20 / n, using integer division. For n = 6
         // the step is 3, so swatches 4 down to 0 get palette entries 12, 9, 6, 3 and 0.
         pnlColors[ i ].setBackground( preMadeColors[ ( MAX_NUM_COLORS / newNumColors * i ) ] );
      }
      boxLevelValues.add( Box.createVerticalStrut( 5 ) );

      // numColors must change before resetLevelColors, which sizes its arrays and picks its fields
      // by it.
      numColors = newNumColors;
      double[] minMax = ( (VolumeElementDataModel) model ).getMinAndMaxForCurrentVariables( );
      resetLevelColors( minMax[ 0 ], minMax[ 1 ], rdoLog.isSelected( ) );
      // Re-lays out the window after the columns were rebuilt, so the added fields and swatches
      // become visible.
      this.validate( );
      try
      {
         draw( );
      }
      catch ( Exception e )
      {
         DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
      }
   }

   /**
    * Given minimum and maximum values, reset the level ranges in an equal
    * or equally logarithmic manner.
    *
    * @param min    Minimum level
    * @param max    Maximum level
    * @param useLog If true, change in logarithmic manner; if false, change in
    *               linear manner.
    */
   protected void resetLevelColors( double min, double max, boolean useLog )
   {
      // Reads the swatch colors as they stand, so only the cutoff values are recomputed; numColors
      // must be at least 2.
      double[] values = new double[ numColors - 1 ];
      Color[] colors = new Color[ numColors ];
      colors[ numColors - 1 ] = pnlColors[ numColors - 1 ].getBackground( );
      // The lowest cutoff is min in both modes.
      values[ 0 ] = min;
      // The lowest cutoff is min in both modes.
      txtCutoffs[ 0 ].setText( numberFormat.format( min ) );
      colors[ 0 ] = pnlColors[ 0 ].getBackground( );

      if ( useLog )
      {
         // Works in natural logs: the range is split into numColors - 1 equal steps and stepped
         // down from max.
         double expRange = Math.log( max ) - Math.log( min );
         // A min at or below 0 has no finite log, so the range is taken as |ln max| instead.
         if ( min <= 0 )
         {
            expRange = Math.abs( Math.log( max ) );
         }
         // A range below -744, as when max is 0 and min is positive (the log of 0 is negative
         // infinity), is replaced by 5 with max set to 10.
         if ( expRange < -744 )
         {
            expRange = 5;
            max = 10.0;
         }
         double expIncr = expRange / ( numColors - 1 );
         double lastExp = Math.log( max );

         colors[ numColors - 1 ] = pnlColors[ numColors - 1 ].getBackground( );

         // Fills from the top: values[numColors - 2] is max, and each lower one is divided by
         // e^expIncr. For min 1, max 1000 and 6 colors this gives 1, 15.85, 63.1, 251.2 and 1000.
         for ( int i = numColors - 2; i >= 1; i-- )
         {
            values[ i ] = Math.pow( Math.E, lastExp );
            lastExp -= expIncr;
            txtCutoffs[ i ].setText( numberFormat.format( values[ i ] ) );
            txtCutoffs[ i ].setCaretPosition( 0 );
            colors[ i ] = pnlColors[ i ].getBackground( );
         }
      }
      else
      {
         double range = max - min;
         // Equal steps from min: for min 0, max 10 and 6 colors the step is 2, giving 0, 2, 4, 6
         // and 8, so the top cutoff sits one step below max.
         double increment = range / ( numColors - 1 );
         for ( int i = 1; i < numColors - 1; i++ )
         {
            values[ i ] = values[ i - 1 ] + increment;
            txtCutoffs[ i ].setText( numberFormat.format( values[ i ] ) );
            colors[ i ] = pnlColors[ i ].getBackground( );
         }
      }
      setValuesAndColors( values, colors );
   }

   public void run( )
   {
   }


   public void startAnimation( )
   {
      swingWorker = new SwingWorker( )
      {
         public Object construct( )
         {
            try
            {
               // The loop runs until stopAnimation clears the field, a step fails or the worker is
               // interrupted.
               while ( VolumeElementDataViewer.this.swingWorker != null )
               {
                  final boolean[] stepped = new boolean[ 1 ];
                  try
                  {
                     // The slider is moved on the event thread, and the worker waits for the step
                     // and its redraw before sleeping, so frames do not pile up.
                     SwingUtilities.invokeAndWait( new Runnable( )
                     {
                        public void run( )
                        {
                           stepped[ 0 ] = VolumeElementDataViewer.this.incrementStep( );
                        }
                     } );
                  }
                  catch ( InterruptedException ie )
                  {
                     // An interrupt while waiting on the event thread ends the loop.
                     break;
                  }
                  // No further step fits before the maximum, so the animation stops on the last
                  // slice.
                  if ( !stepped[ 0 ] )
                  {
                     break;
                  }
                  try
                  {
                     // An interrupt during the sleep is swallowed; the loop then re-checks the
                     // field, which stopAnimation has already cleared.
                     Thread.sleep( animationDelay );
                  }
                  catch ( InterruptedException ie )
                  {
                  }
               }
            }
            catch ( final Throwable ex )
            {
               // Any failure, including one thrown by the step on the event thread, is reported
               // back on the event thread.
               SwingUtilities.invokeLater( new Runnable( )
               {
                  public void run( )
                  {
                     DefaultCommandSource.get( ).notifyOfException( "Error during animation", ex, CommandSource.ERROR );
                  }
               } );
               ex.printStackTrace( );
            }
            return null;
         }

         public void finished( )
         {
         }
      };
      swingWorker.start( );
   }

   public void stopAnimation( )
   {
      if ( swingWorker != null )
      {
         // Interrupts the worker and clears the field, so the loop ends at its next check.
         swingWorker.interrupt( );
         swingWorker = null;
      }
   }

   public void timeChanged( )
   {
      // Converts the slider's seconds back to milliseconds; the model is given the slice before
      // draw reads its data.
      long val = ( (long) ( sldTime.getValue( ) ) * 1000 );
      model.setTimeSlice( val );
      try
      {
         txtTime.setText( dateFormat.format( new Date( val ) ) );
         txtTime.setCaretPosition( 0 );
         draw( );
      }
      catch ( Exception e )
      {
         DefaultCommandSource.get( ).notifyOfException( "Error", e, CommandSource.ERROR );
      }
   }

   public void update( int eventId, Object data )
   {

   }

}
