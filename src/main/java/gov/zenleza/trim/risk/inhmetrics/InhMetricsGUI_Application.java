/*
 * Standalone entry point that creates a MIMSFrame and then a fresh InhMetricsObject.
 */
package gov.zenleza.trim.risk.inhmetrics;

public class InhMetricsGUI_Application {
  InhMetricsObject myInhMetricsObject;

  //Construct the application
  public InhMetricsGUI_Application() {

    new MIMSFrame();
    myInhMetricsObject = new InhMetricsObject();

  }
  //Main method
  public static void main(String[] args) {
    new InhMetricsGUI_Application();
  }
}
