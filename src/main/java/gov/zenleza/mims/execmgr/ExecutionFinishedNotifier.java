/*
 * Callback interface told when an execution ends and whether it completed.
 */
package gov.zenleza.mims.execmgr;

public interface ExecutionFinishedNotifier {
  public void notify(boolean wasCompleted);
}
