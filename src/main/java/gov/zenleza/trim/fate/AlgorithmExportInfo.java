package gov.zenleza.trim.fate;

import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.property.Property;

import java.io.Serializable;

public class AlgorithmExportInfo implements Serializable {
  static final long serialVersionUID = 1L;
  /** Flag to export the transfer factor property. */
  public static final byte TRANSFER_FACTOR = 0;
  /** Flag to export the mass flow rate. */
  public static final byte MASS_FLOW_RATE = 1;

  /** Construct an <code>AlgorithmExportInfo</code> object. */
  public AlgorithmExportInfo(LinkAlgorithmPair lap, Property tfProperty,
      byte valueToExport, boolean fromSender) {
    // The field initializers run before this body, so these assignments always replace them. The
    // pair and the property are stored as given, not copied.
    this.lap = lap;
    this.valueToExport = valueToExport;
    this.tfProperty = tfProperty;
    this.fromSender = fromSender;
  }

	/** The link/Algorithm pair from which to extract the value. */
public	LinkAlgorithmPair lap = new LinkAlgorithmPair();

  /**
   * The value to extract. Must be <CODE>AlgorithmExportInfo.TRANSFER_FACTOR
   * </CODE>
   * or <CODE>AlgorithmExportInfo.MASS_FLOW_RATE</CODE>.
   */
public  byte valueToExport = TRANSFER_FACTOR;

public  Property tfProperty = null; // if this is a TF, the property

public  boolean fromSender = true; // this one is from the sending VE
}
