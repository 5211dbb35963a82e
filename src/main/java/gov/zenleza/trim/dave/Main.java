package gov.zenleza.trim.dave;

/**
 * Starting class. Opens the EntryFrame.
 */

public class Main {

    /**
     * Prints the version and opens the EntryFrame.
     */
    public static void main(String[] args) {
        System.out.println("DAVE Version: November 30, 2005");
        // Startup only opens the EntryFrame; no arguments are read.
        new EntryFrame();
    }
}
