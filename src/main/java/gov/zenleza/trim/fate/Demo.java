/*
 * Builds a one-scenario project in code, adds an air volume element over a square parcel and a
 * point source, then prints which volume element getContainingVE reports as holding the source.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.util.complgeom.Point;

class Demo {
    public static void main(String[] args) throws Exception {
	Project project = new Project("test project", "dummy");
	Scenario scenario = new Scenario("test scenario", project);
	project.addScenariosCmd(new Scenario[] {scenario});
	OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
  	// add a parcel and ve
	Array vertices = new Array();
  	vertices.add(new Point(0.0, 0.0));
  	vertices.add(new Point(0.0, 10000.0));
  	vertices.add(new Point(10000.0, 10000.0));
  	vertices.add(new Point(10000.0, 0.0));
  	Parcel parcel = new Parcel("parcel", vertices);
  	VolumeElement ve = new VerticalSidedVolumeElement("Air VE",
        new Compartment("air"), oe, parcel);
	Integer zero = new Integer(0);
  	oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
  	// With top 1000 and bottom -1000, the source's elevation of -10 falls inside the element, and
  	// its X and Y of 900 fall inside the square.
  	ve.setExistingProperty("top", "", "1000");
  	ve.setExistingProperty("bottom", "", "-1000");

	PointSource soilSource = new PointSource("soil source of Hg");
  	oe.addSourceCmd(soilSource, Boolean.FALSE, zero);
  	soilSource.setExistingProperty("elevation", "", "-10");
  	soilSource.setExistingProperty("X", "", "900");
  	soilSource.setExistingProperty("Y", "", "900");
	// getContainingVE fills this two-slot array, and only its first slot is printed.
	Object[] result3 = new Object[2];
	soilSource.getContainingVE(null, result3);
	System.out.println("containing ve = " + result3[0]);
    }
}
