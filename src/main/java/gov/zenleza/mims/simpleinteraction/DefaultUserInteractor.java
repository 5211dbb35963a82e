package gov.zenleza.mims.simpleinteraction;

/**
 * A class for creating a default user interactor and accessing it.
 * 
 */
public class DefaultUserInteractor
{
    //Default interactor, writing to the standard streams.
    static UserInteractor defaultUserInteractor = 
	new StreamUserInteractor(System.in, System.out, System.err);

    /**
     * Set a new User Interactor as the Default.
     * @param defaultUserInteractor user interactor.
     */
    public static void set(UserInteractor defaultUserInteractor)
    {
	// Replaces the shared interactor for every later get() call, across the whole JVM. A null
	// argument is stored as given, and get() then returns null.
	DefaultUserInteractor.defaultUserInteractor = defaultUserInteractor;
    }
    
    /**
     * Retrieve the default user interactor.
     * @return Current default user interactor.
     */
    public static UserInteractor get()
    {
	return DefaultUserInteractor.defaultUserInteractor;
    }

    /*
     * Testing the module
     */
    public static void main(String[] args)
    {
	get().notify("Title", "This is a note on standard output.", UserInteractor.NOTE);
	set(new GUIUserInteractor());
	get().notify("Via GUI", "This is a note via the GUI", UserInteractor.NOTE);
	// Ends the JVM explicitly instead of just returning from main.
	System.exit(0);
    }
}
