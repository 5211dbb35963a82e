package gov.zenleza.trim.util;

import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObject;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * Inherit from this class if you want a JInternalFrame to handle
 * actions resulting from frame closure.
 * <p>
 * This class sets itself as a VetoableChangeListener and
 * listens for the "closed" property to change. At that time, 
 * the <tt>considerClosing</tt> method is called, allowing the dialog to 
 * check for unsaved modifications and take appropriate action. 
 * <p>
 * Subclasses need primarily to provide appropriate implementations 
 * of the <tt>considerClosing</tt> and <tt>propertyChange</tt> methods.
 */

public abstract class IFrameAndProcessor extends JInternalFrame implements GUIObserver, VetoableChangeListener, PropertyChangeListener, CommandSource {
    
	protected RootObject rootObject;
	
    /**
     * The command source to which user interaction requests are delegated.
     */
    public static CommandSource cmdSource = MainGUI.getCommandSource();

	public UndoCommandProcessor processor = MainGUI.getUndoCommandProcessor();

    /**
     * These are the GUIObservables this frame watches; propertyChange removes the frame from each
     * of them when it closes.
     */
    protected DList observables = new DList();

    
    public IFrameAndProcessor(GUIObservable observable, RootObject aWrapper) {
        this();
        // This only records the observable. Registering the frame as its observer is left to the
        // caller, as GUIObservable.showGUI does with addObserver.
        observables.add(observable);
        rootObject = aWrapper;
    }


    public IFrameAndProcessor() {

        try {

            // If jbInit throws, the exception is printed and the listener registration below is
            // skipped, so a later close would never reach considerClosing.
            jbInit();

            addVetoableChangeListener(this);
            addPropertyChangeListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void jbInit() throws Exception  {
        this.setResizable(true);
        // The frame is disposed once a close is not vetoed.
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        this.setMaximizable(true);
        this.setClosable(true);
        this.setIconifiable(true);
    }

    /**
     * The <tt>vetoableChange</tt> event handler. If the property which has changed is the "closed" 
     * property, then call <tt>considerClosing</tt> to allow the dialog to take appropriate action.
     */
    public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        String propertyName = event.getPropertyName();

        // Only an attempt to close, with the new value true, reaches considerClosing. Throwing
        // PropertyVetoException there keeps the frame open.
        if (propertyName.equals("closed") && event.getNewValue().equals(Boolean.valueOf(true))) {
            considerClosing(event);
        }

    }

    /**
     * The <tt>propertyChange</tt> event handler. 
     * Here it listens for changes to the "closed" property, 
     * at which point this frame stops observing its observables.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();

        // "closed" reaches this handler only after the close was accepted. Unregistering here
        // stops notifyObservers from reaching a closed frame.
        if (propertyName.equals("closed")) {
            for (Enumeration i = this.observables.elements(); i.hasMoreElements(); ) {
                GUIObservable observable = (GUIObservable)i.nextElement();
                observable.removeObserver(this);
            }
        }

    }
    
    /**
     * Called when the frame is about to be closed. Subclasses may check for
     * unsaved modifications here and veto the closing by throwing a
     * <tt>PropertyVetoException</tt>. Does nothing by default.
     */
    protected void considerClosing(PropertyChangeEvent event) throws PropertyVetoException {
        
    }

	/**
	 * This test subclass vetoes every close, hence the label telling the user to end the process.
	 */
	static class TestFrame extends IFrameAndProcessor {

		public void update(int updateCode, Object arg) {

		}

			 TestFrame() {
				super();

				setTitle("Test Window");

				getContentPane().add(new JLabel("Manually kill process when done"));

				pack();
				try {
					setVisible(true);
				} catch (Exception ex) {
				}

				this.notify("Test Running", "The test is running now.", CommandSource.NOTE);

			}

			protected void considerClosing(PropertyChangeEvent event) throws PropertyVetoException {

				throw new PropertyVetoException("mess", event);

			}

	}
	
	public void notify(String title, String message, int messageType) {
		
		// User interaction is delegated to the shared static cmdSource, which is read from MainGUI
		// once when this class is initialized.
		cmdSource.notify(title, message, messageType);
		
	}
	
	public void notifyOfException(String title, Throwable exception, int messageType) {
		
		cmdSource.notifyOfException(title, exception, messageType);
		
	}
	
	/**
     * Allows the user to specify a file.
     * @return the file specified, or null if no selection was made.
     */
	public File specifyFile() {
		
		return cmdSource.specifyFile();
		
	}

	/**
     * Allows the user to specify a file, using the given dialog title,
     * file type description, initial directory, default file name and extension.
     */
	public File specifyFile(String dialogTitle, String fileType, String initialDir, String initialFileName, String fileExtension) {
		
		return cmdSource.specifyFile(dialogTitle, fileType, initialDir, initialFileName, fileExtension);
		
	}
	
	/**
	 * Asks the user to type in a string.
	 * 
	 * @param message An instructive message
     * @param defaultEntry The default entry
     * @return String the user's entry
	 */
	public String getString(String dialogTitle, String message, String defaultEntry) {
		
		return cmdSource.getString(dialogTitle, message, defaultEntry);
		
	}
	
	/**
     * Presents the user with a question that offers choice buttons 
     * of the given option type.
     * 
     * @return An integer indicating which option was selected.
     */
    public int selectOption (String title, String message, int optionType, int defaultOption) {
    	
    	return cmdSource.selectOption(title, message, optionType, defaultOption);

    }
    
    
	public int selectOption(String title, String message, String[] options, int defaultOptionIndex) {
		
    	return cmdSource.selectOption(title, message, options, defaultOptionIndex);
		
	}
    
    /** Shows a test frame inside a plain window. */
     public static void main(String args[]) {

     	JFrame frame = new JFrame("Test Frame");
     	TestFrame iframe = new TestFrame();

     	frame.getContentPane().add(iframe);
     	iframe.setSize(new Dimension(300, 200));

     	frame.show();

     }

	
}
