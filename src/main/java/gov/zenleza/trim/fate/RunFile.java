package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.AggregatePropertiedObject;
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

/**
 * Instances of this represent a definition of a list of Runs for a Scenario.
 */
public class RunFile extends PropertySwapper implements Serializable {
	/** For Serializable */
	static final long serialVersionUID = 1L;

	/** The runs defined by this RunFile */
	protected DList runs = new DList();

	/**
	 * Constructor.
	 * @param             String name  -  name of this file
	 * @param             Scenario scenario  -  the owner of this file
     */
	public RunFile( String name, Scenario scenario ) {
		// scenario is inherited from PropertySwapper. export calls getName() on it, so it must be
		// non-null before exporting.
		super( name );
		this.scenario = scenario;
	}

	/**
	 * Adds a Run to this RunFile.
	 * @param             Run newRun - the new Run to add to the runs in this {@link RunFile}.
	 */
	public void addRun( Run newRun ) {
		// Runs are kept in insertion order. getRun indices and the names from getRunNames follow
		// this order.
		runs.add( newRun );
	}

	/**
	 * Export this {@link RunFile}. 
	 * @param             String fileName - the name of the file to export.
	 * @exception         IOException.
	 * @exception         TRIMException.
	 */
	public void export( String fileName ) throws IOException, TRIMException {
		BufferedWriter writer = null;

		File f = new File( fileName );
		File parentDir = f.getParentFile();
		// mkdir creates only the last missing directory level. A deeper missing path makes the
		// FileWriter below throw IOException.
		if ( parentDir != null && !parentDir.exists() ) parentDir.mkdir();

		try {
			writer = new BufferedWriter( new FileWriter( f ) );

			// The layout is fixed: a "Version: 1" line, a "Scenario: <name>" line, the exported
			// objects, "NumberOfRuns: <n>", then each run followed by a line break. For two runs
			// the count line reads "NumberOfRuns: 2".
			writer.write( "Version: " );
			writer.write( String.valueOf( 1 ) );
			writer.newLine();

			writer.write( "Scenario: " );
			writer.write( scenario.getName() );
			writer.newLine();

			exportObjects( writer );

			writer.write( "NumberOfRuns: " );
			writer.write( String.valueOf( runs.size() ) );
			writer.newLine();
			DListIterator i = runs.begin();
			while ( !( i.atEnd() ) ) {
				Run run = (Run) i.get();
				run.export( writer );
				writer.newLine();
				i.advance();
			}
		} finally {
			if ( writer != null ) {
				writer.close();
				writer = null;
			}
		}
	}

	/**
	 * Returns the {@link Array} of {@link AggregatePropertiedObject}s representing
	 * the {@link Run}s in this file.
	 * @return          An {@link Array} of {@link AggregatePropertiedObject}s.
	 * @exception         TRIMException.
	 * @exception         PropertyException.
	 */
	public Array getArrayOfAggregates() throws TRIMException, PropertyException {
		// One aggregate per run, in run order, named after its run.
		Array retval = new Array();
		DListIterator r = runs.begin();
		while ( !r.atEnd() ) {
			Run run = (Run) r.get();
			OldAndNewPropertiedObject[] oans = run.getRunAsOldAndNewPropObjs();
			AggregatePropertiedObject agg = new AggregatePropertiedObject();
			agg.setNameCmd( run.getName() );
			for ( int i = 0; i < oans.length; i++ )
				agg.addOldAndNewPropertiedObject( oans[i] );
			retval.add( agg );
			r.advance();
		}
		return retval;
	}

	/**
	 * Provides the list of properties that this PropertiedObject requires in
	 * order to be complete.
	 * @return            null; a RunFile has no mandatory properties.
     */
	protected DList getMandatoryProperties() {
		// Returns null rather than an empty list.
		return null;
	}

	/**
	 * Returns the number of {@link Run}s in this {@link RunFile}.
	 * @return            The number of {@link Run}s in this file.
     */
	public int getNumRuns() {
		return runs.size();
	}

	/**
	 * Returns the index-th Run in this RunFile.
	 * @return            The Run at the supplied index or null if the index is
	 *                    out of bounds.
     */
	public Run getRun( int index ) {
		// An out-of-range index returns null instead of throwing.
		if ( index >= 0 && index < runs.size() )
			return (Run) runs.at( index );
		else
			return null;
	}

	/**
	 * Returns the names of all the Runs in this RunFile.  The size of the
	 * returned array is the same as the number of runs in this RunFile.
	 * @return            The names of all the runs in the file, or null if
	 *                    there are none.
     */
	public String[] getRunNames() {
		// Returns null, not an empty array, when there are no runs, so callers must check for
		// null.
		String[] retval = null;
		if ( runs != null && runs.size() > 0 ) {
			retval = new String[runs.size()];
			int c = 0;
			DListIterator i = runs.begin();
			while ( !( i.atEnd() ) ) {
				retval[c++] = ( (Run) i.get() ).getName();
				i.advance();
			}
			return retval;
		} else {
			return retval;
		}
	}

	/**
	 * Returns the readable name of a class of RunController or RunControllers.
	 * @param             boolean plural - flag if we want the singular or plural form.
	 * @return            A name that can be presented to users.
     */
	public String getReadableClassName( boolean plural ) {
		// true gives "Run Controllers", false gives "Run Controller".
		return new StringBuffer( "Run Controller" ).append( plural ? "s" : "" ).toString();
	}

	/**
	 * Returns the name of the class that provdes the primary GUI for this 
	 * component when a user does an Open on this component in the GUI.
	 * @return            The name of the class that provides the primary GUI.
     */
	public String primaryGUIClassName() {
		return "gov.zenleza.trim.fate.RunFileGUI";
	}
}
