/*
 * Reads and writes a chemical mechanism as a directory of text files: mech.def holds the name,
 * description and reactions, and Fortran-style include files hold the GC, AE, NR and TR species
 * tables. Import asks for a directory and parses mech.def. Then, for each kind, it loads
 * kind_SPC.EXT before any other kind_*.EXT file, because those surrogate and switch files point at
 * species rows by 1-based index. readIncludeFile joins continuation lines and drops comments, and
 * parseDataLine turns one DATA statement into a field-to-value map. Export writes the same layout
 * back, replacing each kind's old table files, so the result can be imported again.
 */
package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 * Imports Chemical Mechanism from directory
 */
public final class MechImporter {

   /**
    * Lets the user pick a mechanism directory through the parent's shared file chooser. Returns
    * the loaded mechanism, or null on cancel or after an error notice for any read failure. A
    * missing mech.def surfaces as a FileNotFoundException and is reported. A missing kind_SPC.EXT
    * is not reported, because readIncludeFile returns an empty list for a file it cannot open, so
    * that table stays empty.
    */
   public static ChemicalMechanism importMechanism(ChemicalMechanismFamilyGUI parent) {

      ChemicalMechanism cm = null;
      BufferedReader    in = null;
      JFileChooser      fdlg = parent.fdlg;

      fdlg.setDialogTitle("Select Directory Containing Mechanism");
      fdlg.setApproveButtonText("Import");
      int rVal = fdlg.showOpenDialog(parent);

      // Any result other than APPROVE_OPTION means no selection.
      if (rVal != JFileChooser.APPROVE_OPTION) return cm; // User cancelled request

      File selDir = fdlg.getSelectedFile();
      // mech.def is read first because it creates the ChemicalMechanism whose four species tables
      // the loop below fills.
      File file   = new File(selDir,"mech.def");

      try {
         in = new BufferedReader(new FileReader(file));
         cm = importMechDef(in);
         // directory records where the mechanism came from; the dialog-based exportMechanism
         // starts its chooser there.
         cm.directory = selDir.getAbsolutePath();
         in.close();
      } catch (IOException ioe) {
         DefaultUserInteractor.get().notify("IOException",
            "Cannot import Mechanism, " + ioe.getMessage(),
            UserInteractor.ERROR);
         return null;
      }

      if (selDir.isDirectory()) {

         String kind = "";
         SpeciesTable spcTbl = null;

         // Each pass binds one kind prefix to its table (0 to GC, 1 to AE, 2 to NR, 3 to TR). The
         // species file is imported before the include files of the same kind, since their map
         // entries are row numbers into it.
         for (int i=0; i<4; i++) {
            switch (i) {
               case 0 : kind = "GC"; spcTbl = cm.gc_species; break;
               case 1 : kind = "AE"; spcTbl = cm.ae_species; break;
               case 2 : kind = "NR"; spcTbl = cm.nr_species; break;
               case 3 : kind = "TR"; spcTbl = cm.tr_species; break;
            }
            file = new File(selDir,kind+"_SPC.EXT");

            try {
               importSpcFile(file,spcTbl); // Import species file
            } catch (IOException ioe) {
               DefaultUserInteractor.get().notify("IOException",
                  "Cannot Import Species Table, " + ioe.getMessage(),
                  UserInteractor.ERROR);
               return null;
            }

            // Find surrogate and switch files
            File[] files = selDir.listFiles();
            // Every other file whose upper-cased name matches kind_*.EXT becomes a surrogate or
            // switch column, in the order listFiles returns them. For GC, gc_foo.ext is taken,
            // GC_SPC.EXT is skipped here, and AE_FOO.EXT waits for the AE pass.
            for (int j=0; j<files.length; j++) {
               String name = files[j].getName().toUpperCase();
               if (name.startsWith(kind+"_")
                   && name.endsWith(".EXT")
                   && !name.equals(kind+"_SPC.EXT")) {
                  try {
                     importIncFile(files[j],spcTbl);
                  } catch (IOException ioe) {
                     DefaultUserInteractor.get().notify("IOException",
                        "Cannot Import Species Table, " + ioe.getMessage(),
                        UserInteractor.ERROR);
                     return null;
                  }
               }
            }
         }
      } // If selected file is a directory

      return cm;
   } // importMechanism

   /**
    * Same import steps as the GUI overload, for a ChemicalMechanismFamilyDialog parent: mech.def
    * first, then for each kind its species file followed by its other kind_*.EXT files. Returns
    * null on cancel or after reporting a read error.
    */
   public static ChemicalMechanism importMechanism(ChemicalMechanismFamilyDialog parent) {

      ChemicalMechanism cm = null;
      BufferedReader    in = null;
      JFileChooser      fdlg = parent.fdlg;

      fdlg.setDialogTitle("Select Directory Containing Mechanism");
      fdlg.setApproveButtonText("Import");
      int rVal = fdlg.showOpenDialog(parent);

      if (rVal != JFileChooser.APPROVE_OPTION) return cm; // User cancelled request

      File selDir = fdlg.getSelectedFile();
      File file   = new File(selDir,"mech.def");

      try {
         in = new BufferedReader(new FileReader(file));
         cm = importMechDef(in);
         // Recorded so the dialog's exportMechanism can preselect this directory in its chooser.
         cm.directory = selDir.getAbsolutePath();
         in.close();
      } catch (IOException ioe) {
         DefaultUserInteractor.get().notify("IOException",
            "Cannot import Mechanism, " + ioe.getMessage(),
            UserInteractor.ERROR);
         return null;
      }

      if (selDir.isDirectory()) {

         String kind = "";
         SpeciesTable spcTbl = null;

         for (int i=0; i<4; i++) {
            switch (i) {
               case 0 : kind = "GC"; spcTbl = cm.gc_species; break;
               case 1 : kind = "AE"; spcTbl = cm.ae_species; break;
               case 2 : kind = "NR"; spcTbl = cm.nr_species; break;
               case 3 : kind = "TR"; spcTbl = cm.tr_species; break;
            }
            file = new File(selDir,kind+"_SPC.EXT");

            try {
               importSpcFile(file,spcTbl); // Import species file
            } catch (IOException ioe) {
               DefaultUserInteractor.get().notify("IOException",
                  "Cannot Import Species Table, " + ioe.getMessage(),
                  UserInteractor.ERROR);
               return null;
            }

            // Find surrogate and switch files
            File[] files = selDir.listFiles();
            // Only the species file is excluded by name; every other matching file goes to
            // importIncFile, which decides between surrogate and switch from its content.
            for (int j=0; j<files.length; j++) {
               String name = files[j].getName().toUpperCase();
               if (name.startsWith(kind+"_")
                   && name.endsWith(".EXT")
                   && !name.equals(kind+"_SPC.EXT")) {
                  try {
                     importIncFile(files[j],spcTbl);
                  } catch (IOException ioe) {
                     DefaultUserInteractor.get().notify("IOException",
                        "Cannot Import Species Table, " + ioe.getMessage(),
                        UserInteractor.ERROR);
                     return null;
                  }
               }
            }
         }
      } // If selected file is a directory

      return cm;
   } // importMechanism

   /**
    * Parses mech.def in two passes over the same reader. Before the REACTIONS line, each '!' line
    * adds its text after the '!', plus the line separator, to the description. Any other non-blank
    * line replaces the name, so the last such line wins. If REACTIONS never appears, the
    * description is never set and no reactions are read.
    */
   public static ChemicalMechanism importMechDef(BufferedReader in) throws IOException {

      ChemicalMechanism cm = new ChemicalMechanism();
      String line = null;
      String mline  = "";
      String desc = "";
      String LS = System.getProperty("line.separator");

      while (  (line=in.readLine())!= null) {

         if (line.trim().length()==0) continue; // Don't use blank line

         if (line.startsWith("!")) {
            desc = desc + line.substring(1) + LS;
         } else if (line.startsWith("REACTIONS")) {
            cm.setDescription(desc);
            break;
         } else {
            cm.setName(line.trim());
         }
      }

      while (  (line=in.readLine())!= null) {

         if (line.trim().length()==0) continue; // Don't use blank line
         if (line.startsWith("!")) continue;   // Skip over comment

         if (line.startsWith("END MECH")) break;

         // Trimmed lines are joined with one space each, so a reaction wrapped over several lines
         // is read as one. For example, <R1> NO2 = NO followed by # 1.0; gives " <R1> NO2 = NO #
         // 1.0;" with a leading space.
         mline = mline + " " + line.trim();

         // A reaction ends only at a line ending in ';'; text still pending when END MECH or end
         // of input is reached is not added.
         if (mline.endsWith(";")) {
            cm.reactions.add(new Reaction(mline));
            mline = "";
         }
      }

      return cm;

   } // importMechDef

   /**
    * Loads a kind_SPC.EXT file into spcTbl as rows of name and molecular weight. Keys come from
    * the first three characters of the file name, so GC_SPC.EXT is read for fields GC_SPC and
    * GC_MOLWT, exactly as exportSpeciesTable writes them. This relies on a two-letter kind
    * followed by '_', and the lookup is case-sensitive. A weight that is not a number is reported
    * and stored as -999.0.
    */
   public static void importSpcFile(File file, SpeciesTable spcTbl)
                                                        throws IOException {

      ArrayList data = readIncludeFile(file);
      String key_spc = file.getName().substring(0,3) + "SPC";
      String key_mt = file.getName().substring(0,3) + "MOLWT";
      ArrayList sp = new ArrayList();
      ArrayList mt = new ArrayList();

      for (int i=0; i<data.size(); i++) {
         String s = (String) data.get(i);
         if (s.trim().toUpperCase().startsWith("DATA ")) {
            HashMap h = parseDataLine(s);
            if (h.containsKey(key_spc)) {
               sp.add(h.get(key_spc));
            }
            if (h.containsKey(key_mt)) {
               String molWtText = (String) h.get(key_mt);
               try {
                  mt.add(new Float(molWtText));
               } catch (NumberFormatException nfe) {
                  DefaultUserInteractor.get().notify("NumberFormatException",
                     "Cannot convert to Float, " + nfe.getMessage(),
                     UserInteractor.ERROR);
                  mt.add(new Float(-999.0f));
               }
            }
         }
      }

      // Names and weights are paired by position, so the i-th name gets the i-th weight, e.g. NO2
      // with 46.0 from the same DATA line. Each name therefore needs a weight, or get(i) throws
      // IndexOutOfBoundsException.
      for (int i=0; i<sp.size(); i++) {
         spcTbl.addRow((String)sp.get(i),((Float)mt.get(i)).floatValue());
      }

   } // importSpcFile

   /**
    * Loads one surrogate or switch include file as a new column of spcTbl. The table name is the
    * upper-cased file name up to its first dot, so GC_FOO.EXT gives GC_FOO with fields GC_FOO,
    * GC_FOO_MAP and GC_FOO_FAC. The file counts as a surrogate if any line mentions the _FAC name,
    * including its REAL declaration; otherwise it is a switch.
    */
   public static void importIncFile(File file, SpeciesTable spcTbl)
                                                        throws IOException {

      ArrayList data = readIncludeFile(file);

      String Name       = file.getName().toUpperCase();
      String TableName  = Name.substring(0,Name.indexOf("."));
      String key_map    = TableName + "_MAP";
      String key_fac    = TableName + "_FAC";

      boolean surrogate = false;  // true=surrogate, false=switch
      ArrayList sp      = new ArrayList();
      ArrayList map     = new ArrayList();
      ArrayList fac     = new ArrayList();

      for (int i=0; i<data.size(); i++) {
         String s = (String) data.get(i);

         // Determine if include file is switch or surrogate
         if (s.indexOf(key_fac)>=0) surrogate=true;

         // Parse data line
         if (s.trim().toUpperCase().startsWith("DATA ")) {
            // Exported surrogate files put the name and map on one DATA line and the factor on the
            // next. sp, map and fac therefore fill from different lines but stay aligned by entry
            // order.
            HashMap h = parseDataLine(s);
            if (h.containsKey(TableName)) {
               sp.add(h.get(TableName));
            }
            if (h.containsKey(key_map)) {
               String mapText = (String) h.get(key_map);
               try {
                  map.add(new Integer(mapText));
               } catch (NumberFormatException nfe) {
                  DefaultUserInteractor.get().notify("NumberFormatException",
                     "Cannot convert string ["
                     + mapText
                     + "] to Integer, " + nfe.getMessage(),
                     UserInteractor.ERROR);
                  map.add(new Integer(-999));
               }
            }
            if (h.containsKey(key_fac)) {
               String facText = (String) h.get(key_fac);
               try {
                  fac.add(new Float(facText));
               } catch (NumberFormatException nfe) {
                  DefaultUserInteractor.get().notify("NumberFormatException",
                     "Cannot convert ["+facText+"] to Float, " + nfe.getMessage(),
                     UserInteractor.ERROR);
                  fac.add(new Float(-999.0f));
               }
            }
         }
      }

      // Each map value is a 1-based species row and is shifted to 0-based. For example, map 3
      // writes the surrogate name into row 2 of the new column and its factor into the next
      // column. The loop runs over map entries, so sp and fac need at least as many.
      if (surrogate) {
         int col = spcTbl.addSurrogate(TableName);
         for (int i=0; i<map.size(); i++) {
            int row = ((Integer)map.get(i)).intValue()-1;
            spcTbl.setValue(sp.get(i),row,col);
            spcTbl.setValue(fac.get(i),row,col+1);
         }
      } else {
         // A switch column holds only a flag: each row named by a 1-based map value, e.g. 1 for
         // row 0, is set to true.
         int col = spcTbl.addSwitch(TableName);
         for (int i=0; i<map.size(); i++) {
            int row = ((Integer)map.get(i)).intValue()-1;
            spcTbl.setValue(new Boolean(true),row,col);
         }
      }
   } // importIncFile

   /**
    * Reads a fixed-form include file into a list of logical lines. A file that cannot be opened
    * yields an empty list rather than an exception. Blank lines and lines starting with C or c are
    * dropped, which also removes the generated header.
    */
   public static ArrayList readIncludeFile(File file) throws IOException{

      ArrayList data  = new ArrayList();
      BufferedReader in;

      try {
         in = new BufferedReader(new FileReader(file));
      } catch (IOException ioe) {
         return data;
      }

      for (String s=in.readLine();s!=null;s=in.readLine()) {
         if (s.trim().length()==0) continue; // Skip blank line
         if (s.toUpperCase().startsWith("C")) continue; // Comment
         // Non-blank column 6 marks a continuation of the previous line
         if (s.length()>5 && s.charAt(5)!=' ' && data.size()!= 0) {
            int indx = data.size()-1;
            String previousLine = (String) data.get(indx);
            data.set(indx,previousLine+s.substring(6));
         } else {
            data.add(s);
         }
      }

      in.close();

      return data;

   } // readIncludeFile

   /**
    * Splits one DATA statement into a map from field name to value. Given DATA GC_SPC( 1),
    * GC_MOLWT( 1) / 'NO2', 46.0 /, the closing slash is removed. Names before the first slash
    * become GC_SPC and GC_MOLWT, with subscripts cut at '(', and the values become NO2 and 46.0.
    * Names and values pair by position, and extras on either side are dropped. No slash, or a
    * slash first, gives an empty map.
    */
   public static HashMap parseDataLine (String s) {

      HashMap h = new HashMap();

      int j = s.toUpperCase().indexOf("DATA ");
      // j+4 skips DATA and trim drops the space after it. Callers pass only lines whose trimmed
      // upper-case text starts with DATA, so j is not -1.
      s = s.substring(j+4).trim();
      if (s.endsWith("/")) s = s.substring(0,s.length()-1);
      j = s.indexOf("/");
      if (j<=0) return h;
      // The name part stops one character before the slash, which in the exported layout is the
      // space in front of it.
      String fieldNames = s.substring(0,j-1);
      String fieldData  = s.substring(j+1);

      StringTokenizer nStk = new StringTokenizer(fieldNames,",");
      StringTokenizer dStk = new StringTokenizer(fieldData,",");
      String fName,d;

      while (nStk.hasMoreTokens() && dStk.hasMoreTokens()) {
         fName = nStk.nextToken().trim();
         d     = dStk.nextToken().trim();
         j = fName.indexOf("(");
         if (j>0) fName=fName.substring(0,j);
         // Only a value with a leading quote is unquoted; a value such as 46.0 is kept as trimmed.
         if (d.startsWith("'")) {
            d = d.substring(1);
            if (d.endsWith("'")) d = d.substring(0,d.length()-1);
            d=d.trim();
         }
         h.put(fName,d);
      }

      return h;

   } // parseDataLine

   /**
    * Asks for a target directory with the parent's file chooser, then writes mech.def and the four
    * species-table sets into it. The first failing write is reported and ends the export, and
    * files written before it stay in place.
    */
   public static void exportMechanism(ChemicalMechanismFamilyGUI parent,
                                      ChemicalMechanism cm) {
      File         selDir  = null;
      JFileChooser fdlg    = parent.fdlg;

      fdlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fdlg.setDialogTitle("Select Directory to Save Mechanism");
      fdlg.setApproveButtonToolTipText("Export to Directory");
      fdlg.setDialogType(JFileChooser.OPEN_DIALOG);
      fdlg.setApproveButtonText("Export");

      int rVal = fdlg.showOpenDialog(parent);

      if (rVal != JFileChooser.APPROVE_OPTION) return;

      selDir = fdlg.getSelectedFile();
      fdlg.getCurrentDirectory();

      if (selDir.exists()) {
         int answer = DefaultUserInteractor.get().
                         selectOption("Confirm",
                                      "Replace Existing File?",
                                      UserInteractor.OK_CANCEL,
                                      UserInteractor.CANCEL);
         // An answer of CANCEL leaves everything unchanged.
         if (answer == UserInteractor.CANCEL) return;
         // A plain file of that name is removed so a directory can take its place. An existing
         // directory is reused: its files are overwritten and its old table files removed.
         if (selDir.isFile()) selDir.delete();
      }

      // mkdir creates only the last path element; if it cannot, opening mech.def for writing
      // throws an IOException that is reported below.
      if (!selDir.exists()) selDir.mkdir();


      try {
         exportMechDef(new File(selDir,"mech.def"),cm);
      } catch (IOException ioe) {
         DefaultUserInteractor.get().notify("IOException",
            "Cannot export Mechanism, " + ioe.getMessage(),
            UserInteractor.ERROR);
         return;
      }

      try {

         // Kinds are written in the same order as the import passes, and each call first removes
         // that kind's old .EXT files.
         exportSpeciesTable(selDir,"GC",cm.gc_species);
         exportSpeciesTable(selDir,"AE",cm.ae_species);
         exportSpeciesTable(selDir,"NR",cm.nr_species);
         exportSpeciesTable(selDir,"TR",cm.tr_species);

      } catch (IOException ioe) {
         DefaultUserInteractor.get().notify("IOException",
            "Cannot export Mechanism, " + ioe.getMessage(),
            UserInteractor.ERROR);
         return;
      }

   } // exportMechanism

   /**
    * Same export as the GUI overload, except that the chooser starts at cm.directory and the
    * chosen path is stored back into cm.directory. new File(cm.directory) needs cm.directory to be
    * non-null.
    */
   public static void exportMechanism(ChemicalMechanismFamilyDialog parent,
                                      ChemicalMechanism cm) {
      File         selDir  = null;
      JFileChooser fdlg    = parent.fdlg;

      fdlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fdlg.setDialogTitle("Select Directory to Save Mechanism");
      fdlg.setApproveButtonToolTipText("Export to Directory");
      fdlg.setDialogType(JFileChooser.OPEN_DIALOG);
      fdlg.setApproveButtonText("Export");
      fdlg.setSelectedFile(new File(cm.directory));
      int rVal = fdlg.showOpenDialog(parent);

      if (rVal != JFileChooser.APPROVE_OPTION) return;

      selDir = fdlg.getSelectedFile();
      fdlg.getCurrentDirectory();
      // Stored before the confirmation, so cm keeps the new path even if the user then cancels.
      cm.directory = selDir.getAbsolutePath();

      if (selDir.exists()) {
         int answer = DefaultUserInteractor.get().
                         selectOption("Confirm",
                                      "Replace Existing File?",
                                      UserInteractor.OK_CANCEL,
                                      UserInteractor.CANCEL);
         if (answer == UserInteractor.CANCEL) return;
         if (selDir.isFile()) selDir.delete();
      }

      if (!selDir.exists()) selDir.mkdir();


      try {
         exportMechDef(new File(selDir,"mech.def"),cm);
      } catch (IOException ioe) {
         DefaultUserInteractor.get().notify("IOException",
            "Cannot export Mechanism, " + ioe.getMessage(),
            UserInteractor.ERROR);
         return;
      }

      try {

         exportSpeciesTable(selDir,"GC",cm.gc_species);
         exportSpeciesTable(selDir,"AE",cm.ae_species);
         exportSpeciesTable(selDir,"NR",cm.nr_species);
         exportSpeciesTable(selDir,"TR",cm.tr_species);

      } catch (IOException ioe) {
         DefaultUserInteractor.get().notify("IOException",
            "Cannot export Mechanism, " + ioe.getMessage(),
            UserInteractor.ERROR);
         return;
      }

   } // exportMechanism


   /**
    * Writes cm in the layout importMechDef reads: the description as '!' lines, then the name, the
    * REACTIONS header, one ';'-terminated statement per reaction, and END MECH.
    */
   private static void exportMechDef(File file, ChemicalMechanism cm)
                                                  throws IOException {
      int len;
      String line;
      String LS = System.getProperty("line.separator");
      BufferedWriter out = new BufferedWriter(new FileWriter(file));
      // StringTokenizer treats each separator character as a delimiter, so empty description lines
      // are not written. Each line is cut into 75-character pieces, each written after '! '; a
      // 160-character line gives pieces of 75, 75 and 10.
      StringTokenizer stk = new StringTokenizer(cm.getDescription(),LS);
      while (stk.hasMoreTokens()) {
         line = stk.nextToken();
         while ((len=line.length()) > 0) {
            if (len>75) {
               out.write("! " + line.substring(0,75) + LS);
               line = line.substring(75);
            } else {
               out.write("! " + line + LS);
               line = "";
            }
         }
      }
      out.newLine();
      out.write(cm.getName() + LS);
      out.newLine();
      out.write("REACTIONS[CM] =" + LS);
      out.newLine();

      for (int i=0; i<cm.reactions.size(); i++) {
         String t;
         t = "";
         Reaction rxn = (Reaction) cm.reactions.get(i);
         // pad fixes the columns: label 8, reactants 15 and products 25. Label R1 becomes <R1>
         // plus four spaces, because pad trims the trailing space first. Longer fields are not cut
         // and push later columns to the right.
         String rx = t + pad("<"+rxn.getLabel()+"> ",8);
         rx = rx + pad(rxn.getReactants(),15) + " = ";
         rx = rx + pad(rxn.getProducts(),25) + " ";
         String kvals = rxn.getRateConstants();
         if (kvals==null)  kvals="";
         // A rate starting with '%' keeps its first two characters and replaces the third with ' #
         // ', so %3 1.2E-11 becomes %3 # 1.2E-11; and any other rate becomes three spaces, '#
         // value;'. Both forms put the value five characters after the products column. A '%' rate
         // needs at least three characters.
         if (kvals.startsWith("%")) {
            kvals = kvals.substring(0,2)+" # "+kvals.substring(3)+";";
         } else {
            kvals = "   " + "# " + kvals + ";";
         }
         rx = rx + kvals;
         if (rx.length()<80) {
            out.write(rx+LS);
            continue;
         }
         // Longer statements break at the last space at or before index 78. The rest starts with
         // that space and goes on lines indented by 30 spaces, in pieces of at most 48 characters
         // cut at a space. importMechDef trims and rejoins lines until the ';', so the wrapped
         // text reads back as the same reaction.
         int j = rx.lastIndexOf(" ",78);
         out.write(rx.substring(0,j)+LS);
         rx = rx.substring(j);
         while (rx.length()>48) {
            j = rx.lastIndexOf(" ",48);
            // With no usable space within 48 characters, the piece runs to the first space after
            // index 0; with none at all, the remainder is written whole below.
            if (j<=0) j = rx.indexOf(" ",1);
            if (j<0) break;
            // pad trims the single space to empty and fills it to 30, so this is 30 spaces.
            out.write(pad(" ",30)+rx.substring(0,j)+LS);
            rx = rx.substring(j);
         }
         out.write(pad(" ",30)+rx+LS);
      }

      out.newLine();
      // END MECH is the marker that ends the reaction loop in importMechDef.
      out.write("END MECH"+LS);
      out.close();
   } // exportMechDef

   /**
    * Writes one kind's species table as include files: kind_SPC.EXT for names and weights, plus
    * one file per surrogate column pair and one per switch column. The header lines start with C,
    * so readIncludeFile skips them on import.
    */
   private static void exportSpeciesTable( File dir,
                                           String kind,
                                           SpeciesTable table)
                                           throws IOException {

      int                    nSpc;
      String                 line;
      SpeciesTable.SpeciesRow s;
      BufferedWriter         tOut;
      String                 LS = System.getProperty("line.separator");

      nSpc      = table.speciesRow.size();
      String headerL =  "C------------------------------------------------------"  + LS
                      + "C  This file is generated by the MIMS framework.       "+LS
                      + "C------------------------------------------------------"  + LS;

      // Old table files of this kind go first, since import reads every kind_*.EXT file and
      // would bring back a table deleted since the last export.
      File[] oldFiles = dir.listFiles();
      for (int i=0; oldFiles!=null && i<oldFiles.length; i++) {
         String name = oldFiles[i].getName().toUpperCase();
         if (name.startsWith(kind.toUpperCase()+"_") && name.endsWith(".EXT")) oldFiles[i].delete();
      }

      File  spcFile = new File(dir,kind.toUpperCase()+"_SPC.EXT");
      tOut = new BufferedWriter(new FileWriter(spcFile));

      tOut.write(headerL + LS);
      tOut.write("      INTEGER        N_"+kind+"_SPC" + LS);
      tOut.write("      PARAMETER     (N_"+kind+"_SPC = "+nSpc+")" + LS);
      tOut.write("      INTEGER        N_"+kind+"_SPCD" + LS);
      // The D dimension is one larger than the species count, so it is at least 1 even for an
      // empty table.
      tOut.write("      PARAMETER     (N_"+kind+"_SPCD = N_"+kind+"_SPC + 1)" + LS);
      tOut.write("      CHARACTER*16   "+kind+"_SPC(N_"+kind+"_SPCD)" + LS);
      tOut.write("      REAL           "+kind+"_MOLWT(N_"+kind+"_SPCD)" + LS);
      tOut.newLine();
      tOut.newLine();

      for (int i=0; i<nSpc; i++) {
         s = (SpeciesTable.SpeciesRow) table.speciesRow.get(i);
         // Produces, for example, DATA GC_SPC( 1), GC_MOLWT( 1) / 'NO2', 46.0 /, which is the form
         // importSpcFile parses; subscripts are 1-based.
         line =  "      DATA "+kind+"_SPC( ";
         line += new Integer(i+1).toString();
         line += "), "         + kind + "_MOLWT( ";
         line += new Integer(i+1).toString();
         line += ") / '"+s.SpeciesName + "', ";
         line += new Float(s.molWt).toString() + " /";
         tOut.write(line + LS);
      }

      tOut.close();

      // Columns 0 and 1 hold name and weight, and surrogate i uses column 2+2i for its name and
      // the next one for its factor. The second surrogate therefore sits at columns 4 and 5.
      for (int i=0; i<table.numberOfSurrogates; i++) {
         int indx = 2+2*i;
         String ts =  (String) table.colName.get(indx);
         // The table name is the column name up to the first '_' at index 3 or later. A column
         // GC_ABC_X gives GC_ABC and the file GC_ABC.EXT, so the column name needs such an
         // underscore.
         String tName =  ts.substring(0,ts.indexOf("_",3));
         String fName = tName.toUpperCase()+".EXT";
         File f = new File(dir,fName);
         tOut = new BufferedWriter(new FileWriter(f));
         tOut.write(headerL + LS);
         ArrayList sp = new ArrayList();
         // Only species with a non-blank surrogate name are listed, and their 0-based positions
         // are kept for the map.
         for (int j=0; j<nSpc; j++) {
            s = (SpeciesTable.SpeciesRow) table.speciesRow.get(j);
            String surrogateName = (String)s.getValue(indx);
            if (surrogateName.trim().length()>0) {
               sp.add(new Integer(j));
            }
         }
         tOut.write("      INTEGER        N_"+tName+ LS);
         tOut.write("      PARAMETER     (N_"+tName+" = " + sp.size() + ")" +LS);
         tOut.write("      INTEGER        N_"+tName+ "D" +LS);
         // With no entries the D dimension is N + 1, so the declared arrays never have size 0.
         if (sp.size()>0) {
            tOut.write("      PARAMETER     (N_"+tName+ "D" + " = N_"+tName + ")" + LS);
         } else {
            tOut.write("      PARAMETER     (N_"+tName+ "D" + " = N_"+tName + " + 1)" + LS);
         }
         tOut.write("      CHARACTER*16   "+tName+ "(N_"+tName+ "D" + ")" + LS);
         tOut.write("      INTEGER        "+tName+ "_MAP(N_"+tName+ "D" + ")" + LS);
         // This _FAC declaration is what importIncFile looks for to read the file back as a
         // surrogate table.
         tOut.write("      REAL           "+tName+ "_FAC(N_"+tName+ "D" + ")" + LS);
         tOut.newLine();
         tOut.newLine();

         for (int j=0; j<sp.size(); j++) {
            int speciesIndex = ((Integer)sp.get(j)).intValue();
            s = (SpeciesTable.SpeciesRow) table.speciesRow.get(speciesIndex);
            String surrogateName = (String)s.getValue(indx);
            line =  "      DATA "+tName+ "( ";
            line += new Integer(j+1).toString();
            line += "), "         +tName+ "_MAP( ";
            line += new Integer(j+1).toString();
            line += ") / '"+surrogateName+ "', ";
            // The map value is the 1-based species row, which importIncFile turns back into an
            // index by subtracting 1; the species at position 2 is written as 3. The factor goes
            // on its own DATA line under the same entry number.
            line += new Integer(speciesIndex+1).toString() + " /";
            tOut.write(line + LS);
            line =  "      DATA "+tName+ "_FAC( ";
            line += new Integer(j+1).toString();
            line += ") / "+ (Float)s.getValue(indx+1)+ " /";
            tOut.write(line + LS);
         }

         tOut.close();
      }

      for (int i=0; i<table.numberOfSwitches; i++) {
         // Switch columns start after all surrogate pairs; with two surrogates the first switch is
         // column 6. Its column name is used whole as the table name.
         int indx = 2+2*table.numberOfSurrogates + i;
         String tName =  (String) table.colName.get(indx);
         String fName = tName.toUpperCase()+".EXT";
         File f = new File(dir,fName);
         tOut = new BufferedWriter(new FileWriter(f));
         tOut.write(headerL + LS);
         ArrayList sp = new ArrayList();
         for (int j=0; j<nSpc; j++) {
            s = (SpeciesTable.SpeciesRow) table.speciesRow.get(j);
            // A row is listed when its flag is true, and the written name comes from column 0, the
            // species name.
            Boolean b = (Boolean)s.getValue(indx);
            if (b.booleanValue()==true) {
               sp.add(new Integer(j));
            }
         }
         tOut.write("      INTEGER        N_"+tName+ LS);
         tOut.write("      PARAMETER     (N_"+tName+" = " + sp.size() + ")" +LS);
         tOut.write("      INTEGER        N_"+tName+ "D" +LS);
         if (sp.size()>0) {
            tOut.write("      PARAMETER     (N_"+tName+ "D" + " = N_"+tName + ")" + LS);
         } else {
            tOut.write("      PARAMETER     (N_"+tName+ "D" + " = N_"+tName + " + 1)" + LS);
         }
         tOut.write("      CHARACTER*16   "+tName+ "(N_"+tName+ "D" + ")" + LS);
         // No _FAC array is declared, so importIncFile reads this file back as a switch.
         tOut.write("      INTEGER        "+tName+ "_MAP(N_"+tName+"D" + ")" + LS);
         tOut.newLine();
         tOut.newLine();

         for (int j=0; j<sp.size(); j++) {
            int speciesIndex = ((Integer)sp.get(j)).intValue();
            s = (SpeciesTable.SpeciesRow) table.speciesRow.get(speciesIndex);
            String speciesName = (String)s.getValue(0);
            line =  "      DATA "+tName+ "( ";
            line += new Integer(j+1).toString();
            line += "), "         +tName+ "_MAP( ";
            line += new Integer(j+1).toString();
            line += ") / '"+speciesName+ "', ";
            line += new Integer(speciesIndex+1).toString() + " /";
            tOut.write(line + LS);
         }

         tOut.close();
      }


   } // exportSpeciesTable

   /**
    * Returns s trimmed and right-padded with spaces to len characters. Longer text is trimmed but
    * not cut, and null gives len spaces; for example, pad("ab ",4) is ab plus two spaces.
    */
   public static String pad(String s, int len) {
      String rt = "";
      if (s!=null) rt = s.trim();
      int j = rt.length();
      for (;j<len;j++) rt = rt + " ";
      return rt;
   } // pad

} // MechImporter
