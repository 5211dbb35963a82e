package gov.zenleza.mims.util;

/**
 * Ancestor of frames that observe a single object and have name modifications
 * reflected in change to the title of the frame.  Apart from that, this is
 * exactly the same as a Frame.
 */
public abstract class GUIObserverFrame extends Frame implements GUIObserver {

    /**
	 * The object we are oberving.
	 */
	protected final GUIObservable observable;

    /**
     * Constructor.
     *
     * @param title the title of the frame.
     * @param observable the object to observe.
     */
    public GUIObserverFrame(String title, GUIObservable observable) {
        super(title);
        // The frame registers as an observer before the field is assigned, so an update delivered
        // during addObserver would see a null observable.
        observable.addObserver(this);
        this.observable = observable;
    }
    
    /**
     * Constructor.
     *
     * @param observable the object to observe.
     */
    public GUIObserverFrame(GUIObservable observable) {
        this(observable.getClassAndName(), observable);
    }

    /**
     * The name of the observed object has changed so update the title.
     */
    public void setTitle() {
        // This no-argument overload refreshes the title from the observed object. setTitle(String)
        // still sets arbitrary text.
        setTitle(observable.getClassAndName());
    }
    
    /**
     * Make the frame visible and if it was iconified, un-iconify it.
     *
     * @param b boolean
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        // Only showing the frame un-iconifies it. Hiding it leaves the state as it was.
        if (b == true && getState() == Frame.ICONIFIED) {
            setState(Frame.NORMAL);
        }
    }

    /**
     * Dispose of this frame.
     */
    public void dispose() {
        // The observable is told to drop this observer before the frame itself is disposed.
        observable.noteObserverGone((GUIObserver) this);
        try {
            super.dispose();
        }
        // A NullPointerException from super.dispose() is ignored.
        catch (NullPointerException e) {
        }
    }

}
