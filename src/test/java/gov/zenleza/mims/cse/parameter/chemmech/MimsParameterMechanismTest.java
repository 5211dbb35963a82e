/*
 * Builds a small CMAQ mechanism directory on disk with mech.def, GC_SPC.EXT and GC_EMIS.EXT,
 * imports it through MechImporter using a family editor whose file chooser is swapped out, then
 * exports and re-imports it and compares reactions and species. choosing makes that chooser
 * approve at once and return a fixed file, and importFrom installs it in gui.fdlg before each
 * import. The other two tests build mechanisms from text alone and check how
 * ChemicalMechanismFamily.expand combines a variant with its base.
 */
package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.StreamUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import javax.swing.JFileChooser;

import junit.framework.TestCase;

/**
 * Import of a CMAQ mechanism directory in the mechanism family editor, and export and import
 * again (needs a display).
 */
public class MimsParameterMechanismTest extends TestCase
{
  private static void write(File dir, String name, String text) throws Exception
  {
    // FileWriter replaces any file of that name in dir.
    FileWriter w = new FileWriter(new File(dir, name));
    w.write(text);
    w.close();
  }

  /** A file chooser that chooses file without showing itself. */
  private static JFileChooser choosing(final File file)
  {
    return new JFileChooser()
    {
      // Only the open dialog is overridden; it returns approval without showing anything.
      public int showOpenDialog(Component parent)
      {
        return APPROVE_OPTION;
      }

      public File getSelectedFile()
      {
        return file;
      }
    };
  }

  private static ChemicalMechanism importFrom(ChemicalMechanismFamilyGUI gui, File dir)
  {
    gui.fdlg = choosing(dir);
    return MechImporter.importMechanism(gui);
  }

  public void testImportExport() throws Exception
  {
    // createTempFile reserves a unique name; deleting that file and making a directory of the same
    // name gives a fresh directory.
    File dir = File.createTempFile("mims-mech", "");
    dir.delete();
    dir.mkdir();
    // R2's equation runs over two lines, and the assertions show the importer joins them:
    // reactants O + O2, products O3, and the rate 2.0E-5 kept as text.
    write(dir, "mech.def", "! A small test mechanism\nTEST_MECH\nREACTIONS[CM] =\n"
        + "<R1> NO2 = NO + O   # 1.0;\n<R2> O + O2\n   = O3 # 2.0E-5;\nEND MECH\n");
    // Two species: NO2 (46.0) at index 0 and O3 (48.0) at index 1; the first line starts with C, a
    // Fortran comment line.
    write(dir, "GC_SPC.EXT", "C generated\n      DATA GC_SPC( 1 ), GC_MOLWT( 1 ) / 'NO2', 46.0 /\n"
        + "      DATA GC_SPC( 2 ), GC_MOLWT( 2 ) / 'O3', 48.0 /\n");
    // Emission NOX maps to species 1 with factor 0.5; the assertions find these in columns 2 and 3
    // of row 0, the NO2 row.
    write(dir, "GC_EMIS.EXT", "      REAL GC_EMIS_FAC(2)\n"
        + "      DATA GC_EMIS( 1 ), GC_EMIS_MAP( 1 ) / 'NOX', 1 /\n      DATA GC_EMIS_FAC( 1 ) / 0.5 /\n");

    ChemicalMechanismFamilyGUI gui = new ChemicalMechanismFamilyGUI(new ChemicalMechanismFamily("family"), true);
    gui.setVisible(false); // not disposed: closing the last frame ends the program
    ChemicalMechanism cm = importFrom(gui, dir);
    assertEquals("TEST_MECH", cm.getName());
    assertEquals(2, cm.reactions.size());
    Reaction r2 = (Reaction) cm.reactions.get(1);
    assertEquals("O + O2", r2.getReactants());
    assertEquals("O3", r2.getProducts());
    assertEquals("2.0E-5", r2.getRateConstants());
    assertEquals(1, cm.gc_species.indexOf("O3"));
    assertEquals("NOX", cm.gc_species.getValue(0, 2));
    assertEquals(new Float(0.5f), cm.gc_species.getValue(0, 3));

    // The export goes into a subdirectory of the test directory, which is later read back through
    // the same fake chooser.
    File out = new File(dir, "exported");
    gui.fdlg = choosing(out);
    MechImporter.exportMechanism(gui, cm);
    ChemicalMechanism again = importFrom(gui, out);
    assertEquals(cm.getName(), again.getName());
    assertEquals(2, again.reactions.size());
    assertEquals("2.0E-5", ((Reaction) again.reactions.get(1)).getRateConstants());
    assertEquals(48.0f, again.gc_species.getTableRow("O3").molWt, 0.0f);
    assertEquals("NOX", again.gc_species.getValue(0, 2));

    // exported again over the same directory without its surrogate table
    again.gc_species.removeSurrogate("GC_EMIS");
    UserInteractor previous = DefaultUserInteractor.get();
    // Every question asked during the re-export is answered YES; the previous interactor is put
    // back afterwards.
    DefaultUserInteractor.set(new StreamUserInteractor(System.in, System.out, System.err)
    {
      public int selectOption(String title, String message, int type, int defaultValue)
      {
        return YES;
      }
    });
    MechImporter.exportMechanism(gui, again);
    DefaultUserInteractor.set(previous);
    // After the surrogate was removed and the directory exported again, the re-import finds no
    // surrogate table.
    assertEquals(0, importFrom(gui, out).gc_species.getSurrogateNames().size());
    FileMethods.deleteTree(dir);
  }

  public void testExpandedVariantKeepsBaseSpecies() throws Exception
  {
    ChemicalMechanism base = MechImporter.importMechDef(new BufferedReader(new StringReader(
        "BASE\nREACTIONS[CM] =\n<R1> NO2 = NO + O   # 1.0;\nEND MECH\n")));
    base.gc_species.addRow("NO2", 46.0f);
    ChemicalMechanismFamily family = new ChemicalMechanismFamily("family");
    family.mechanisms.add(base);
    // Expanding gives the variant NO2 from the base; changing the variant's value in column 1 must
    // leave the base's molecular weight at 46.
    ChemicalMechanism variant = family.expand(false, new ChemicalMechanism("VARIANT"));
    variant.gc_species.setValue(new Float(47.0f), variant.gc_species.indexOf("NO2"), 1);
    assertEquals(46.0f, base.gc_species.getTableRow("NO2").molWt, 0.0f);
  }

  /** A variant that deletes a reaction the base no longer has expands to the base reactions. */
  public void testDeletionOfReactionGoneFromBase() throws Exception
  {
    ChemicalMechanism base = MechImporter.importMechDef(new BufferedReader(new StringReader(
        "BASE\nREACTIONS[CM] =\n<R1> NO2 = NO + O   # 1.0;\nEND MECH\n")));
    ChemicalMechanismFamily family = new ChemicalMechanismFamily("family");
    family.mechanisms.add(base);
    ChemicalMechanism collapsed = new ChemicalMechanism("VARIANT");
    Reaction deleted = new Reaction();
    // The ~ label marks R2 as deleted, but the base has only R1.
    deleted.setLabel("~R2");
    collapsed.reactions.add(deleted);
    ChemicalMechanism variant = family.expand(false, collapsed);
    // The deletion of a reaction the base lacks is dropped, leaving only R1.
    assertEquals(1, variant.reactions.size());
    assertEquals("R1", ((Reaction) variant.reactions.get(0)).getLabel());
  }
}
