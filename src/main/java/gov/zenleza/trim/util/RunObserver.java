package gov.zenleza.trim.util;

/**
 * <p>Title: RunObserver.java</p>
 * <p>Description: Listener for a runtime object to get state changes</p>
 */
public interface RunObserver
{
/*****************************************************************/
	public void runComplete(int rc, String[] results) throws Exception;
}
