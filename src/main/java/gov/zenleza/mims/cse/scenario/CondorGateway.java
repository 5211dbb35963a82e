package gov.zenleza.mims.cse.scenario;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/** A gateway to Condor's job queue on this computer.
 * <p>This is a singleton that keeps track of the cluster numbers that were
 * submitted by this Gateway and not yet removed from the job queue. When a submitted
 * job is removed from the Condor job queue, threads waiting in {@link #submitAndWait}
 * method are notified.
 */

public class CondorGateway {

  /**
   * This set holds the cluster numbers that threads are currently waiting on. The JobChecker polls
   * Condor only while the set is non-empty.
   */
  private static SortedSet<Integer> submittedClusterNumbers =
        Collections.synchronizedSortedSet(new TreeSet<Integer>());
  private static boolean startedJobChecker=false;

    /** This non-<code>null</code> if there was an exception (message passed)
     * when retrieving status from Condor. If not <code>null</code>,
     * the next completing {@link #submitAndWait} call reports it and clears it. */
  private static String statusRetrievalMessage = null;

  private CondorGateway() {
  }

  private synchronized static int[] getCurrentClusterNumbers() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    try {
      // condor_q prints the cluster IDs as "12,13,14,", giving the array [12,13,14]. The command
      // is split at blanks and handed on without a shell, so its words carry no quotes.
      LocalExecutor.executeCommand("condor_q -format %d, ClusterID", out, err);
    } catch (Exception ex) {
      throw new Exception("Exception executing condor_q command, "+err.toString());
    }

    StringTokenizer tokenizer = new StringTokenizer(out.toString(), ",");
    int[] clusterNumbers = new int[tokenizer.countTokens()];
    for (int i=0;i<clusterNumbers.length;i++) {
      try {
        clusterNumbers[i] = Integer.parseInt(tokenizer.nextToken());
      } catch (Exception ex) {
        // A token that cannot be parsed becomes 0 instead of failing the whole query.
        clusterNumbers[i] = 0;
      }
    }
    return (clusterNumbers);
  }

/**
 * This function will return all available computer environments. It assumes that
 * environment is local, and also add all supported environment by Condor
 * derived from each available node.
 * @return String[] - a list of supported environments
 */
  public static String[] getAvailableSystems() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    try {
      // If condor_status cannot be run, only "local" is offered.
      LocalExecutor.executeCommand("condor_status -format %s, OpSys", out, err);
    } catch (Exception ex) {
      return (new String[] {"local"});
    }

    StringTokenizer tokenizer = new StringTokenizer(out.toString(), ", \r\n");
    ArrayList v = new ArrayList(tokenizer.countTokens()+1);
    v.add("local");

    while (tokenizer.hasMoreTokens()) {
      String system = tokenizer.nextToken();
        // map version-specific windows IDs to simply "Windows"
      if (system.toUpperCase().startsWith("WIN")) system = "Windows";
      if (!v.contains(system)) v.add(system);
    }

    String[] s = new String[v.size()];
    for (int i=0; i<v.size(); i++) {
      s[i] = (String) v.get(i);
    }
    return s;
  }

  private synchronized static int submit(File submitFile) throws Exception {
    // submit to the queue
    String cmd = "condor_submit "+submitFile.getAbsolutePath();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    int status = LocalExecutor.executeCommand(cmd, out, err);
    int clusterNumber=-1;
    // Only status 3 counts as a successful submission. The cluster number is the text between
    // "cluster " (hence +8) and the next '.', e.g. "submitted to cluster 42." gives 42.
    if (status == Execution.COMPLETED) {
      int pos0 = out.toString().indexOf("cluster")+8;
      int pos1 = out.toString().indexOf(".",pos0);
      clusterNumber = Integer.parseInt(out.toString().substring(pos0,pos1));
    } else {
      throw new Exception("Exception while executing Condor_submit with command   ["+cmd+"]");
    }
    return clusterNumber;
  }

  private synchronized static void removeCluster(int clusterNumber) throws Exception {
    // Removing a cluster that has already left the queue is a no-op.
    if (!inQueue(clusterNumber)) return; // only throw exception if clusterNumber is in queue
    String cmd = "condor_rm "+Integer.toString(clusterNumber);
    int status = LocalExecutor.executeCommand(cmd, new ByteArrayOutputStream(), new ByteArrayOutputStream());
    if (status == Execution.FAILED) {
      throw new Exception("Exception while removing Condor cluster "+Integer.toString(clusterNumber));
    }
  }

  /** Submits the submit file to Condor's job queue and waits until the job has
   * been removed from the job queue before returning.
   * @param submitFile the Condor submit file
   * @throws Exception if there's a problem submitting to Condor or if checking
   * for the presence of the Condor job might be failing.
   */
  public static void submitAndWait(File submitFile) throws Exception {
    int clusterNumber = submit(submitFile);
    if (clusterNumber>=0) {
        // this job checker will start its check on the first submission;
        // this assumes that all jobs submitted in this JVM use this Class to
        // be submitted.
      if (!startedJobChecker) {
        new JobChecker().start(); // start job checker thread
        startedJobChecker=true;
      }

      Integer clusterNumberInteger = new Integer(clusterNumber);
      // The cluster number is added to the set while holding its monitor. The checker must take
      // the same monitor to notify, so it cannot notify before wait() has released it, and no
      // wake-up is lost.
      synchronized (clusterNumberInteger) {
        submittedClusterNumbers.add(clusterNumberInteger);
        try {
          boolean clusterIsInQueue=true;
          // After each wake-up Condor is queried again, so the loop ends only once the cluster is
          // really gone from the queue.
          while (clusterIsInQueue) {
            clusterNumberInteger.wait();
            clusterIsInQueue=inQueue(clusterNumberInteger);
          }
          // A status-retrieval error recorded by the checker is reported by the first waiter to
          // finish, and then cleared.
          if (statusRetrievalMessage!=null) {
            String s = statusRetrievalMessage;
            statusRetrievalMessage=null;
            throw new Exception("Could not retrieve the status of this execution from Condor: "+s);
          }
        } catch (InterruptedException e) {
          removeCluster(clusterNumber);
          System.out.println("[Termination was requested] Condor cluster "+clusterNumber+" removed from queue");
        } finally {
          // The cluster number is removed from the set on every exit path, so the checker stops
          // tracking it.
          submittedClusterNumbers.remove(clusterNumberInteger); // remove in case it wasn't there to begin with
        }
      }
    }
  }

  private static boolean inQueue(int checkClusterNumber) throws Exception {
    boolean inqueue=false;
    int[] clusterNumbers = getCurrentClusterNumbers();
    for (int j=0;j<clusterNumbers.length;j++) {
      if (checkClusterNumber == clusterNumbers[j]) {
        inqueue=true;
        break;
      }
    }
    return inqueue;
  }


  /**
   * This daemon-style poller starts with the first submission. Every 5 seconds it notifies each
   * waiting cluster that condor_q no longer lists.
   */
  private static class JobChecker extends Thread {
    @Override
    public void run() {
      while (true) {
        if (!submittedClusterNumbers.isEmpty()) {
          int[] clusterNumbers = null;
          try {
            clusterNumbers = getCurrentClusterNumbers();
          } catch (Exception e) {
// can't do much about this.... just keep trying, and display the exception at the end
            statusRetrievalMessage=e.getMessage();
            // On a query failure the message is kept for the waiters and the poll is retried.
            continue;
          }

          // iterate through all submittedClusterNumbers (all jobs submitted by this session)
          // and check if each is still among the Condor jobs. The waiting thread is
          // notified on the same Integer object it waits on.

          for(Iterator iter = new ArrayList<Integer>(submittedClusterNumbers).iterator();iter.hasNext();) {
            Integer submittedClusterNumberInteger = (Integer)iter.next();
            int submittedClusterNum = submittedClusterNumberInteger.intValue();
            boolean requestTerminate = true;
            for (int j=0; j<clusterNumbers.length &&requestTerminate;j++) {
              if (submittedClusterNum==clusterNumbers[j]) requestTerminate=false;
            }
            if (requestTerminate) {
              // The notify uses the very Integer object stored in the set, which is the object the
              // submitting thread waits on.
              synchronized (submittedClusterNumberInteger) {
                submittedClusterNumberInteger.notify();
              }
            }
          }
        }
        try {
          Thread.sleep(5000);
        } catch (Exception ex) {}
      }
    }
  }
}
