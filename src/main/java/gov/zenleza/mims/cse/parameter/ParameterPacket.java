package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.util.ObjectCloner;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/** A class that contains a packet of parameterReferences to be used with
 * drag and drop or clip board copy/paste. It stores a deep copy of the
 * parameterReferences and hands out deep copies of them on transfer.
 */
public class ParameterPacket implements Transferable {
	List parameterReferences;
	DataFlavor flavor;

	public ParameterPacket(List parameterReferences) throws CloneNotSupportedException {
		try {
			// The deep copy means later edits to the source list do not change the packet. The
			// copy must be a ParameterReferenceArray; it is detached from any specifier. Any copy
			// failure is rethrown as CloneNotSupportedException.
			this.parameterReferences = (List) ObjectCloner.deepCopy(parameterReferences);
			((ParameterReferenceArray)this.parameterReferences).setParameterSpecifier(null);
		} catch (Exception ex) {
			throw new CloneNotSupportedException(ex.toString());
		}
		// Only this one flavor, keyed on ParameterReferenceArray, is offered or accepted.
		flavor = new DataFlavor(ParameterReferenceArray.class, "List of parameterReferences");
	}

	public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
		if(this.flavor.equals(flavor)) {
			try {
				// Every transfer gets a fresh copy, so repeated pastes never share objects.
				return ObjectCloner.deepCopy(parameterReferences);
			} catch (Exception ex) {
				throw new IOException(ex.toString());
			}
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return this.flavor.equals(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {flavor};
	}
}
