package gov.zenleza.trim.risk.eco;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

	/**
	 * The purpose of this class is to populate the intermediary GUI tables using the
	 * information found in the TRIM and FaTE DBs.
	 *
	 */
	public class GUITablesGenerator {

		protected EcoRiskTabPane myParent;
		protected Vector ChemsInFaTEDB;
		private String chemsInFaTEDBString;
		protected Vector VolumeElements;
		protected Vector ToxDBReceptorData;
		/**
		 * Supplies the first column of every tblgui_comp_rec_chem_bm row. It is shared by all
		 * three match passes and is not reset by clearMatchTable, so a second run keeps numbering
		 * from where the last one stopped.
		 */
		private int matchTableRecordCounter = 1;
			
		//debug
		private boolean debug = false;
	    private boolean debug2 = false;
		
		public GUITablesGenerator(EcoRiskTabPane aTabbedPane) {
			this.myParent = aTabbedPane;
			this.VolumeElements = new Vector();
			this.ChemsInFaTEDB = new Vector();
			this.ToxDBReceptorData = new Vector();
		}
		
		/**
		 * Resets the flags that getCompartmentsGivenVE and getChemsGivenRec only ever set to true.
		 * Without this, values from an earlier run would persist.
		 */
		protected void setInitialValues() {
			myParent.myAnalysisPanel.hasFaTEDBBioticComps = false;
			myParent.myAnalysisPanel.hasMatchedChems = false;
		}
		
		//escapes backslashes and doubles single quotes so the value can be placed in a SQL string literal
		private static String escapeQuotes(String aValue) {
			return aValue == null ? null : aValue.replace("\\", "\\\\").replace("'", "''");
		}
		
		private boolean identifyChemicalsInFaTEDB() {
			Connection aConn = myParent.myConnMan.TRIMDBConn;
			ResultSet myRS;
			String aQuery;
			int i;
			Chemical aFaTEChem = null;
			
			// The collections are cleared so that a repeated run does not append to the previous
			// results.
			this.ChemsInFaTEDB.removeAllElements();
			
			// Only chemicals referenced by Variables and having a nonempty CAS are listed, sorted
			// by CAS with duplicates removed.
			aQuery 
				= "select distinct Chemicals.chemid, Chemicals.CAS, Chemicals.Name "
				+ "from Variables, Chemicals "  
				+ "where  Variables.chemid = Chemicals.chemid " 
			    + " and Chemicals.CAS <> ''  "
			    + "order by Chemicals.CAS";								

			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);		
			
			//place chems in Vector
			try {
				while (myRS.next()) {				
					aFaTEChem = new Chemical();
					aFaTEChem.setID(myRS.getInt(1));
					aFaTEChem.setCAS(myRS.getString(2));
					aFaTEChem.setName(myRS.getString(3));
					ChemsInFaTEDB.add(aFaTEChem);
				}

				//create string for all CASs in FaTEDB
				chemsInFaTEDBString = "(";
				// Builds a SQL IN list of the FaTE CAS numbers, e.g. two chemicals give
				// ('50-00-0', '71-43-2'). The list is reused by getChemsGivenRec for every
				// receptor.
				for (i=0; i < ChemsInFaTEDB.size(); i++) {
					aFaTEChem = (Chemical) ChemsInFaTEDB.elementAt(i);
					if (i < ChemsInFaTEDB.size()-1) {
						chemsInFaTEDBString = chemsInFaTEDBString + "'" + escapeQuotes(aFaTEChem.getCAS()) + "', ";						
					} else {
						chemsInFaTEDBString = chemsInFaTEDBString + "'" + escapeQuotes(aFaTEChem.getCAS()) + "'";
					}
				}			
				chemsInFaTEDBString = chemsInFaTEDBString + ")";					
				return true;
			} catch (java.sql.SQLException sqle) {
				GUIException e = new GUIException("Exception in method identifyChemicalsInTRIMDB", sqle);
				e.printStackTrace();
				return false;				
			}						
		}		

/**
 * Searches through the FaTE TRIM database and creates VEs.
 * 
 * @return boolean	true if VEs are created successfully, false otherwise
 */
		private boolean populateVEVector() {
			// VE objects are read through a connection opened for the selected FaTE DB name, while
			// compartments and variables use TRIMDBConn.
			Connection aConn = this.myParent.myConnMan.setMySQLConnectionDB(this.myParent.myDBSelectorPanel.getFateDBName());
			ResultSet myRS;
			String aQuery;
			
			VolumeElements.removeAllElements();
			
			//get all the VEs in the FaTE Simulation, order by ObjName
			aQuery 
				= "select * "
				+ "from objects "  
				+ "where objtype = 'Volume Element' "
				+ "order by ObjName";								

			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);		
			
			//place VEs in Vector
			try {
				while (myRS.next()) {						
					VolumeElement aVE = new VolumeElement();
					String aVEID = myRS.getString(1);
					String aVEName = myRS.getString(3);
					// Column 1 of objects is read as the VE ID and column 3 as its name. This
					// relies on the table's column order because the query uses select *.
					aVE.setVEID(new Integer(aVEID));
					aVE.setVEName(aVEName);
					aVE.setCompartments(this.getCompartmentsGivenVE(aVE));
					aVE.setChemicalsTRIM(this.ChemsInFaTEDB);
					VolumeElements.addElement(aVE);
				}
				return true;
			} catch (Throwable t) {
				GUIException e = new GUIException("Exception in method populateVEVector", t);
				e.printStackTrace();
				return false;
			}			
	
		}

/**
 * Searches the FaTE TRIM database and creates Compartment objects.
 * 
 * @return Vector	the Compartments of the VE, or null if an exception is thrown
 */
		private Vector getCompartmentsGivenVE(VolumeElement aVE) {
			Connection aConn = this.myParent.myConnMan.TRIMDBConn;
			ResultSet myRS;
			String aQuery, CompIDString;
			int i;
			Vector aCompVector = new Vector();
			int[] CompIDs = null;						
			CompIDString = "";
						
			if (this.debug) UtilityBox.writeStringToFile(
					"Getting Compartments for VEID = " + aVE.getVEID());			
			
			//get the compIDs for the Compartments in the VE
			CompIDs = this.getCompIDsGivenVE(aVE.getVEID());
			if (CompIDs != null) {
				//create a String with all of the CompIDs in it	
				CompIDString = "(";
				for (i = 0; i < CompIDs.length; i++) {			
					if (i < CompIDs.length-1) {
						CompIDString = CompIDString + CompIDs[i] + ", ";							
					} else {
						CompIDString = CompIDString + CompIDs[i];
					}
				}	
				CompIDString = CompIDString + ")";
				//build the query for the Compartments
				aQuery			
					= " select o.objid, o.objname, p.value " 
					+ " from objects o, objectprops p " 
					+ " where o.objtype = 'compartment' " 
					+ " and p.propname = 'category' " 
					+ " and o.objid = p.objid "
					+ " and o.objid in " + CompIDString;						
				if (this.debug) UtilityBox.writeStringToFile(aQuery);	
				myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);
	
				try {
					//place Comps in Vector
					while (myRS.next()) {
						Compartment aComp = new Compartment();
						aComp.setID(myRS.getInt(1));
						// Name and category are stored already escaped, as are receptor names and
						// BM abbreviations. The insert statements therefore place them in quotes
						// without escaping again. VE and chemical names are escaped only at insert
						// time.
						aComp.setName(escapeQuotes(myRS.getString(2)));
						aComp.setCategory(escapeQuotes(myRS.getString(3)));
						aComp.setGroup(UtilityBox.getGroupGivenBioticCompartment(aComp.getCategory()));
						aComp.setParentVE(aVE);
						
						// A compartment whose ID is one above its VE's ID is taken as that VE's
						// PAC. For example, VEID 40 makes compartment 41 the PAC. Every other
						// compartment counts as biotic.
						if (aVE.getVEID() == aComp.getID()-1) {
							aComp.setPAC(true);	
						} 
						if (aComp.isPAC()) {
							// The PAC's name is replaced by an abbreviation derived from its
							// category. populateMatchTableWithMatchesByMedia later looks up the BM
							// abbreviation from this name.
							aComp.setName(UtilityBox.getAbbrevPACgivenPAC(aComp.getCategory()));
							aVE.setPAC(aComp);
						} else {
							this.myParent.myAnalysisPanel.hasFaTEDBBioticComps = true;
						} 					
	
						if (this.hasCompDoseData(aComp.getID())) aComp.setDoseData(true);
						if (this.hasCompBodyData(aComp.getID())) aComp.setBodyburdenData(true);
						aCompVector.add(aComp);		
						if (this.debug) UtilityBox.printCompInfo(aComp, this.myParent.debugFile);
					}
					return aCompVector;			
				} catch (java.sql.SQLException sqle) {
					GUIException e = new GUIException("Exception in method getCompartmentsGivenVE", sqle);
					e.printStackTrace();
					return null;
				}
			} else {
				return aCompVector;
			}
		}

/**
 * Searches a FaTE TRIM database and gets a list of the unique CompIDs for a given VE.
 * 
 * @param aVEID	the identifying number of a VE
 * @return int[]	an array of all the CompIDs in the VE
 */
		private int[] getCompIDsGivenVE(int aVEID){
			Connection aConn = this.myParent.myConnMan.TRIMDBConn;
			ResultSet myRS;
			String aQuery;
			int i;
			int count=0;
					
			aQuery 
				= "select distinct CompID "
				+ " from variables " 
				+ " where VEID = " + aVEID  
				+ " and type in ('mass', 'conc', 'flow rate')";						

			if (this.debug) UtilityBox.writeStringToFile(aQuery);		
			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);
			
			//count to get the number of records found first
			try {
				while (myRS.next()) {
					count++;
				}
				// The rows are counted first to size the array, so the cursor is rewound to read
				// them again. This requires a result set that can scroll.
				myRS.beforeFirst();
				
			} catch (java.sql.SQLException sqle) {
				GUIException e = new GUIException("Exception in method getCompIDsGivenVE", sqle);
				e.printStackTrace();
				return null;
			}			
			//create int[] with proper number of elements
			if (count == 0) {
				return null;
			} else {
				int[] comps = new int[count];	
				i = 0;
				//place ids in array	
				try {
					while (myRS.next()) {
						comps[i] = myRS.getInt(1);
						i++;
					}
					return comps;
				} catch (java.sql.SQLException sqle) {
					GUIException e = new GUIException("Exception in method getCompIDsGivenVE", sqle);
					e.printStackTrace();
					return null;
				}				
			}			
		}
		
/**
 * Clears the tblGUI_VE_Comp table before populating it by querying through 
 * the VolumeElements Vector which is populated from FaTE sim data.
 * 
 */	
		private void populateMySQLTableGivenVEVector() {
			Connection aConn = this.myParent.myConnMan.OutputDBConn;
			String q;
			int i, j;
			int isPAC;
			Compartment aComp;
			
			//clear tbl
			q = "delete from tblGUI_VE_Comp";
			this.myParent.myDBMan.execute(aConn, q);
			this.myParent.myDBMan.execute(aConn, "commit");

			for (i = 0; i < this.VolumeElements.size(); i++) {
				VolumeElement aVE = (VolumeElement) this.VolumeElements.elementAt(i);
				for (j = 0; j < aVE.getCompartments().size(); j++) {
					aComp = (Compartment) aVE.getCompartments().elementAt(j);
					if (aComp.isPAC()){
						isPAC = 1;
					} else {
						isPAC = 0;
					}
					
					// The last value, 0, is written for every row. isPAC is stored as 1 or 0.
					q = "insert into tblGUI_VE_Comp values (" 
						 + aVE.getVEID() + ", '" 
						 + escapeQuotes(aVE.getVEName()) + "', " 
						 + aComp.getID() + ", '" 
						 + aComp.getName() + "', " 
						 + isPAC + ", " 
						 + "0" + ")";
					
					this.myParent.myDBMan.execute(aConn, q);
					this.myParent.myDBMan.execute(aConn, "commit");
				}
			}			
		}		

		
/**
 * Checks whether a Compartment has associated dose data.
 * 
 * @param aCompID	the unique id of the Compartment
 * @return boolean	true if there is dose data for the Compartment, false otherwise
 */
		private boolean hasCompDoseData(int aCompID) {
			Connection aConn = this.myParent.myConnMan.TRIMDBConn;
			ResultSet myRS;
			String aQuery;
			int count = 0;				

			// Any variable whose lookupname starts with "dose" marks the compartment as having
			// dose data.
			aQuery = "select count(*) from variables " 
				+ " where compID = " + aCompID  
				+ " and lookupname like 'dose%'";							

			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);
			
			//count the number of records found
			try {
				myRS.next();
				count = myRS.getInt(1);				
				if (count > 0) {
					return true;
				} else {
					return false;
				}
			} catch (java.sql.SQLException sqle) {
				GUIException e = new GUIException("Exception in method hasCompDoseData", sqle);
				e.printStackTrace();
				return false;
			}			

		}	

/**
 * Checks whether a Compartment has associated body burden data.
 * 
 * @param aCompID	the unique id of the Compartment
 * @return boolean	true if there is body burden data for the Compartment, false otherwise
 */
		private boolean hasCompBodyData(int aCompID) {
			
			Connection aConn = this.myParent.myConnMan.TRIMDBConn;
			ResultSet myRS;
			String aQuery;
			int count = 0;				

			// Any variable whose lookupname starts with "body" marks the compartment as having
			// body burden data.
			aQuery = "select count(*) from variables " 
				+ " where compID = " + aCompID  
				+ " and lookupname like 'body%'";							

			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);
			
			//count the number of records found
			try {
				myRS.next();
				count = myRS.getInt(1);				
				if (count > 0) {
					return true;
				} else {
					return false;
				}
			} catch (java.sql.SQLException sqle) {
				GUIException e = new GUIException("Exception in method hasCompBodyData", sqle);
				e.printStackTrace();
				return false;
			}			

		}	
		
/**
 * Searches through the EcoEffects database and creates Receptor objects for every single Receptor in this DB.
 * Also, creates Chemical & Benchmark objects associated with a Receptor.
 * 
 * @return boolean	true if Receptors are created successfully, false otherwise
 */
		private boolean createAllReceptorDataFromEcoEffectsDB() {
					
			ResultSet myRS = null;
			Connection aConn = this.myParent.myConnMan.EcoEffDBConn;
			String aQuery;		
				
			this.ToxDBReceptorData.removeAllElements();
			
			aQuery  
				= "select Receptor_ID, Receptor_Name, Receptor_ScientificName, Receptor_Group  "
				+ " from tbl_Receptor " 
				+ " order by Receptor_ID ";							

			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);
			
			if (this.debug2) UtilityBox.writeStringToFile("***********************************");
			if (this.debug2) UtilityBox.writeStringToFile("All Receptor Data from Tox: ");
			
			try { 
				while (myRS.next()) {			
					
					Receptor aReceptor = new Receptor();
					aReceptor.setID(myRS.getInt(1));
					aReceptor.setName(escapeQuotes(myRS.getString(2)));
					aReceptor.setScientificName(myRS.getString(3));
					aReceptor.setGroup(myRS.getString(4));
					aReceptor.setChemicalsInToxDB(this.getChemsGivenRec(aReceptor));
					// A receptor is matchable only if the EcoEffects DB has a benchmark for at
					// least one FaTE chemical. All three match passes skip receptors that are not
					// matchable.
					if (aReceptor.getChemicalsInToxDB().size() != 0) {
						aReceptor.setMatchable(true);
					}
					this.ToxDBReceptorData.addElement(aReceptor);

					
					if (this.debug) 
						UtilityBox.writeStringToFile("    " + aReceptor.getName());				
				}
				return true;
			} catch (Throwable t) {
				GUIException e = new GUIException("Exception in method createAllReceptorsFromEcoEffectsDB", t);
				e.printStackTrace();
				return false;
			}						
		}	
						
		
/**
 * Retrieves Chemical objects that match both the FaTE sim chems and their associated receptor.
 * Indicates to the program that at least one match exists for an associated receptor.
 * 
 * @param aRec	the receptor
 * @return Vector	the associated Chemicals, or null if an exception is thrown
 */
		private Vector getChemsGivenRec(Receptor aRec) {
			Connection aConn = this.myParent.myConnMan.EcoEffDBConn;
			String aQuery;
			ResultSet aRS = null;
			Vector aVec = new Vector();
			
			if (this.debug2) UtilityBox.writeStringToFile("////////////////////////");
			if (this.debug2) UtilityBox.writeStringToFile(" Chemicals for " + aRec.getName());

			aQuery 
				= "select distinct CAS "
				+ " from tbl_benchmarks " 
				+ " where Receptor_ID = " + aRec.getID()
				+ " and CAS in " + chemsInFaTEDBString
				+ " order by CAS ";
				
			if (this.debug2) UtilityBox.writeStringToFile(aQuery);											
			aRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);			
			
			try {
				while (aRS.next()) {
					Chemical aMatchedChem = new Chemical();
					aMatchedChem.setInToxDB(true);
					aMatchedChem.setInTRIMDB(true);
					aMatchedChem.setCAS(aRS.getString(1));
					aMatchedChem.setID(this.getFateChemIDGivenCAS(aMatchedChem.getCAS()));
					aMatchedChem.setName(this.getFateChemNameGivenCAS(aMatchedChem.getCAS()));
					aMatchedChem.setBMVector(this.getBMVectorGivenChemAndRec(aMatchedChem, aRec));						
					aVec.add(aMatchedChem);
					// Set true by any receptor having at least one matched chemical. It is never
					// reset here; setInitialValues does that.
					this.myParent.myAnalysisPanel.hasMatchedChems = true;
				}
				aRS.close();
				return aVec;
			} catch (Throwable t) {
				GUIException e = new GUIException("Exception in method getChemsGivenRec", t);
				e.printStackTrace();
				aVec = null;
			}
			return aVec;
		}	

/**
 * Searches FaTEDB to get the Chemical's ID
 * 
 * @param aCAS	the CAS for which the ID is to be retrieved
 * @return int	the unique Chemical id
 */	
		private int getFateChemIDGivenCAS(String aCAS) {
			int aChemID = 0;
			int i;
			Chemical aChem;
			
			for (i = 0; i < this.ChemsInFaTEDB.size(); i++) {
				aChem = (Chemical) this.ChemsInFaTEDB.elementAt(i);
				// Every element is scanned, so if two chemicals share a CAS the last one's ID
				// wins. An unknown CAS yields 0.
				if (aChem.getCAS().compareTo(aCAS) == 0) {
					aChemID = aChem.getID();
				}
			}
			
			return aChemID;
		}

		private String getFateChemNameGivenCAS(String aCAS) {
			String aChemName = "";
			int i;
			Chemical aChem;
			
			for (i = 0; i < this.ChemsInFaTEDB.size(); i++) {
				aChem = (Chemical) this.ChemsInFaTEDB.elementAt(i);
				// Every element is scanned, so if two chemicals share a CAS the last one's name
				// wins. An unknown CAS yields an empty string.
				if (aChem.getCAS().compareTo(aCAS) == 0) {
					aChemName = aChem.getName();
				}
			}
			
			return aChemName;
		}

/**
 * Creates all of the Benchmark objects for a particular Chemical/Receptor combination.
 * All information except for the coefficient/exponent for each BM is retrieved and stored 
 * in a Vector.
 * 
 * @param aChem	the Chemical object
 * @param aRec	the Receptor object
 * @return Vector	created Vector of Benchmarks for a particular Chemical
 */

		private Vector getBMVectorGivenChemAndRec(Chemical aChem, Receptor aRec) {
			ResultSet myRS = null;
			Connection aConn = this.myParent.myConnMan.EcoEffDBConn;
			Vector aVec = new Vector();
			String aQuery;
			Benchmark aBM;
			
			if (this.debug2) UtilityBox.writeStringToFile("-------------------");
			if (this.debug2) UtilityBox.writeStringToFile("   BMs for " + aChem.getName());			

			aQuery 
				= "select * "
				+ " from tbl_benchmarks " 
				+ " where Receptor_ID = " + aRec.getID()
				+ " and CAS = '" + escapeQuotes(aChem.getCAS()) + "' "
				+ " and Effect <> '' and Endpoint <> '' "
				+ " order by BenchmarkID";												

			myRS = this.myParent.myDBMan.exeQueryDB(aConn, aQuery);
						
			try {
				while (myRS.next()) {
					aBM = new Benchmark();
					aBM.setReceptor(aRec);
					aBM.setChemical(aChem);
					// Columns are read by position from select *, so changing the column order of
					// tbl_benchmarks changes which values land in each field. Rows with an empty
					// Effect or Endpoint are excluded.
					aBM.setID(myRS.getInt(1));
					aBM.setAbbrev(escapeQuotes(myRS.getString(2)));
					aBM.setName(UtilityBox.getBMNameGivenBMAbbrev(aBM.getAbbrev()));
					aBM.setEffect(myRS.getString(7));
					aBM.setEndpoint(myRS.getString(8));
					aBM.setValue(myRS.getDouble(9));
					aBM.setExpDuration(myRS.getString(11));
					aBM.setDistributionType(myRS.getString(13));
					aBM.setDistParam1(myRS.getDouble(14));
					aBM.setDistParam2(myRS.getDouble(15));
					aBM.setDistParam3(myRS.getDouble(16));
					aBM.setDistParam4(myRS.getDouble(17));
					aBM.setDistParam5(myRS.getDouble(18));
					aBM.setUnits(myRS.getString(22));
					aBM.setTrimUnits(myRS.getString(23));
					// Benchmarks loaded from the EcoEffects DB are always marked as not
					// user-defined.
					aBM.setUserDefined(false);
					aVec.add(aBM);			
					if (this.debug) UtilityBox.printBMInfo(aBM, this.myParent.debugFile);
				} 
				myRS.close();
				return aVec; 
			} catch (Throwable t) {
				GUIException e = new GUIException("Exception in method getBMVectorGivenChemAndRec", t);
				e.printStackTrace();
				aVec = null;
			}
			return aVec;
		}	
		
/**
 * Clears the matches in the tblgui_comp_rec_chem_bm table.
 * 
 */
		private void clearMatchTable() {
									
			Connection aConn = this.myParent.myConnMan.OutputDBConn;
			String q;
				
			//remove matches in tblgui_comp_rec_chem_bm
			q = "delete from tblgui_comp_rec_chem_bm ";
			this.myParent.myDBMan.exeUpdateDB(aConn, q);
			this.myParent.myDBMan.exeUpdateDB(aConn, "commit");						
		}	
		
/**
 * Populates the intermediary GUI table--tblgui_comp_rec_chem_bm--for all records in which 
 * a FaTE Compartment is an exact match to a Receptor.
 * 
 */
		private void populateMatchTableWithExactMatches() {
			ResultSet myRS = null;
			Connection aConn = this.myParent.myConnMan.OutputDBConn;
			int i, j, k, m, n;
			VolumeElement aVE;
			Compartment aComp;
			Receptor aRec;
			Chemical aChem;
			Benchmark aBM;
			String aQuery;
			int isExactMatch, isMatchByTaxon, isMatchByMedia, isShowable, isSelected, isPAC;
			
			if (this.debug2) UtilityBox.writeStringToFile("****************************");
			if (this.debug2) UtilityBox.writeStringToFile("    EXECUTING populateMatchTableWithExactMatches()");
			
			for (i = 0; i < this.VolumeElements.size(); i++) {
				aVE = (VolumeElement) this.VolumeElements.elementAt(i);
				if (this.debug2) UtilityBox.writeStringToFile("VE= " + aVE.getVEID());
				for (j = 0; j < aVE.getCompartments().size(); j++) {
					aComp = (Compartment) aVE.getCompartments().elementAt(j);
					if (!aComp.isPAC()) {
						if (this.debug2) UtilityBox.writeStringToFile("  Comp= " + aComp.getName());
						if (this.debug2) UtilityBox.writeStringToFile("    Comparing to Receptors in Tox DB");
						for (k = 0; k < this.ToxDBReceptorData.size(); k++) {
							aRec = (Receptor) this.ToxDBReceptorData.elementAt(k);
							if (aRec.isMatchable() && UtilityBox.doStringsRepresentSameObject(aComp.getName(), aRec.getName())) {
								aComp.setExactMatchInToxDB(true);
								if (this.debug2) UtilityBox.writeStringToFile("    Matched Rec= " + aRec.getName());
								for (m = 0; m < aRec.getChemicalsInToxDB().size(); m++) {									
									aChem = (Chemical) aRec.getChemicalsInToxDB().elementAt(m);									
									for (n = 0; n < aChem.getBMVector().size(); n++) {
										aBM = (Benchmark) aChem.getBMVector().elementAt(n);		
										// Only non-PAC compartments reach this loop, so isPAC is
										// always 0 here.
										if (aComp.isPAC()){
											isPAC = 1;
										} else {
											isPAC = 0;
										}
										isExactMatch = 1;
										isMatchByTaxon = 0;
										isMatchByMedia = 0;
										// Every match row starts neither showable nor selected.
										isShowable=0;
										isSelected=0;
										aQuery = "insert into tblgui_comp_rec_chem_bm values (" 
											 + this.matchTableRecordCounter + ", " 
											 + aBM.getID() + ", '" 
											 + aBM.getAbbrev() + "', " 
											 + aComp.getID() + ", '" 
											 + aComp.getName() + "', " 
										 	 + isPAC + ", '"							 
											 + aComp.getCategory() + "', '" 
											 + aComp.getGroup() + "', " 
											 + aVE.getVEID() + ", '" 
											 + escapeQuotes(aVE.getVEName()) + "', " 
											 + aRec.getID() + ", '" 
											 + aRec.getName() + "', "
											 + aChem.getID() + ", '" 
											 + escapeQuotes(aChem.getName()) + "', " 
											 + isExactMatch + ", " 
											 + isMatchByTaxon + ", " 
											 + isMatchByMedia + ", " 
											 + isShowable + ", "										
											 + isSelected + ")"; 
										
									    if (this.debug2) UtilityBox.writeStringToFile(aQuery);
										this.myParent.myDBMan.exeUpdateDB(aConn, aQuery);
										this.myParent.myDBMan.exeUpdateDB(aConn, "commit");
										matchTableRecordCounter++;
									} //end for all BMs
								} //end for all Chems
								// An exact match stops the receptor search, so each compartment
								// gets rows for at most one exactly matching receptor.
								break;
							}
						} //end for all Receptors							
					}					
				} //end for all Compartments
			} //end for all VEs					
		}
		
/**
 * Populates the intermediary GUI table--tblgui_comp_rec_chem_bm--for all records in which 
 * a FaTE Compartment and a Receptor match by Taxon Group.
 * 
 */
		private void populateMatchTableWithMatchesByTaxon() {
			ResultSet myRS = null;
			Connection aConn = this.myParent.myConnMan.OutputDBConn;
			int i, j, k, m, n;
			VolumeElement aVE;
			Compartment aComp;
			Receptor aRec;
			Chemical aChem;
			Benchmark aBM;
			String aQuery;
			int isExactMatch, isMatchByTaxon, isMatchByMedia, isShowable, isSelected, isPAC;
			
			if (debug2) UtilityBox.writeStringToFile("****************************");
			
			for (i = 0; i < this.VolumeElements.size(); i++) {
				aVE = (VolumeElement) this.VolumeElements.elementAt(i);
				if (this.debug2) UtilityBox.writeStringToFile("VE= " + aVE.getVEID());
				for (j = 0; j < aVE.getCompartments().size(); j++) {
					aComp = (Compartment) aVE.getCompartments().elementAt(j);
					// Only compartments with no exact receptor match are tried by taxon. There is
					// no break after a match, so every matchable receptor of the same group adds
					// rows.
					if (!aComp.isPAC() && !aComp.isExactMatchInToxDB()) {
						if (this.debug2) UtilityBox.writeStringToFile("  Comp= " + aComp.getName());
						for (k = 0; k < this.ToxDBReceptorData.size(); k++) {
							aRec = (Receptor) this.ToxDBReceptorData.elementAt(k);
							if (this.debug2) UtilityBox.writeStringToFile("    Comparing with Rec= " + aRec.getName());
							// Groups are compared as exact strings. The compartment group comes
							// from UtilityBox.getGroupGivenBioticCompartment.
							if (aRec.isMatchable() && aComp.getGroup().compareTo(aRec.getGroup()) == 0) {
								if (this.debug2) UtilityBox.writeStringToFile("    Matched Rec= " + aRec.getName());
								for (m = 0; m < aRec.getChemicalsInToxDB().size(); m++) {									
									aChem = (Chemical) aRec.getChemicalsInToxDB().elementAt(m);									
									for (n = 0; n < aChem.getBMVector().size(); n++) {
										aBM = (Benchmark) aChem.getBMVector().elementAt(n);	
										// Only non-PAC compartments reach this loop, so isPAC is
										// always 0 here.
										if (aComp.isPAC()){
											isPAC = 1;
										} else {
											isPAC = 0;
										}
										isExactMatch = 0;
										isMatchByTaxon = 1;
										isMatchByMedia = 0;
										isShowable=0;
										isSelected=0;
										aQuery = "insert into tblgui_comp_rec_chem_bm values (" 
											 + this.matchTableRecordCounter + ", " 
											 + aBM.getID() + ", '" 
											 + aBM.getAbbrev() + "', " 
											 + aComp.getID() + ", '" 
											 + aComp.getName() + "', " 
										 	 + isPAC + ", '"							 
											 + aComp.getCategory() + "', '" 
											 + aComp.getGroup() + "', " 
											 + aVE.getVEID() + ", '" 
											 + escapeQuotes(aVE.getVEName()) + "', " 
											 + aRec.getID() + ", '" 
											 + aRec.getName() + "', "
											 + aChem.getID() + ", '" 
											 + escapeQuotes(aChem.getName()) + "', " 
											 + isExactMatch + ", " 
											 + isMatchByTaxon + ", " 
											 + isMatchByMedia + ", " 
											 + isShowable + ", "										
											 + isSelected + ")"; 
										
									    if (this.debug2) UtilityBox.writeStringToFile(aQuery);
										this.myParent.myDBMan.exeUpdateDB(aConn, aQuery);
										this.myParent.myDBMan.exeUpdateDB(aConn, "commit");
										matchTableRecordCounter++;
									} //end for all BMs
								} //end for all Chems
							}
						} //end for all Receptors							
					}					
				} //end for all Compartments
			} //end for all VEs					
		}		
		
/**
 * Populates the intermediary GUI table--tblgui_comp_rec_chem_bm--for all records in which 
 * a FaTE Compartment and a Receptor match by associated Medium.
 * 
 */
		private void populateMatchTableWithMatchesByMedia() {
			ResultSet myRS = null;
			Connection aConn = this.myParent.myConnMan.OutputDBConn;
			int i, j, k, m, n;
			VolumeElement aVE; //VEs created in populateVEVector()
			Compartment aComp;  //the PAC of a VE
			Receptor aRec;  //created from EcoEffects DB in createAllReceptorDataFromEcoEffectsDB()
			Chemical aChem;  //the FaTE sim chems
			Benchmark aBM;
			String aQuery;
			String aBMAbbrev;
			int isExactMatch, isMatchByTaxon, isMatchByMedia, isShowable, isSelected, isPAC;
			
			if (debug2) UtilityBox.writeStringToFile("****************************");
			
			for (i = 0; i < this.VolumeElements.size(); i++) {
				aVE = (VolumeElement) this.VolumeElements.elementAt(i);
				if (this.debug2) UtilityBox.writeStringToFile("VE= " + aVE.getVEID());
				// Only the VE's PAC is compared here; the biotic compartments were handled by the
				// two earlier passes.
				aComp = aVE.getPAC();  //compare just the Media in a VE to the Receptors
				if (aComp == null) continue;  //a VE without a PAC has no Media to compare
				if (this.debug2) UtilityBox.writeStringToFile("  Comp= " + aComp.getName());
				for (k = 0; k < this.ToxDBReceptorData.size(); k++) {
					aRec = (Receptor) this.ToxDBReceptorData.elementAt(k);
					if (this.debug2) UtilityBox.writeStringToFile("    Comparing with Rec= " + aRec.getName());
					if (aRec.isMatchable()) {
						for (m = 0; m < aRec.getChemicalsInToxDB().size(); m++) {									
							aChem = (Chemical) aRec.getChemicalsInToxDB().elementAt(m);									
							for (n = 0; n < aChem.getBMVector().size(); n++) {
								aBM = (Benchmark) aChem.getBMVector().elementAt(n);
								//get the BM abbrev to see which category it belongs to... 
								if (aBM.getAbbrev().compareTo("TW") == 0 || aBM.getAbbrev().compareTo("DW") == 0) {
									aBMAbbrev = "SW";
								} else {
									aBMAbbrev = aBM.getAbbrev();
								}								
								// Only benchmarks whose (mapped) abbreviation equals the
								// abbreviation tied to this VE's PAC are inserted.
								if (aBMAbbrev.compareTo(UtilityBox.getBMAbbrevGivenPAC(aComp.getName())) == 0)	{	
									if (this.debug2) UtilityBox.writeStringToFile("    Matched Rec= " + 
											aRec.getName() + ", BMID=" + aBM.getID());
									// This flag is taken from the compartment returned by
									// aVE.getPAC().
									if (aComp.isPAC()){
										isPAC = 1;
									} else {
										isPAC = 0;
									}									
									isExactMatch = 0;
									isMatchByTaxon = 0;
									isMatchByMedia = 1;
									isShowable=0;
									isSelected=0;
									aQuery = "insert into tblgui_comp_rec_chem_bm values (" 
										 + this.matchTableRecordCounter + ", " 
										 + aBM.getID() + ", '" 
										 + aBM.getAbbrev() + "', " 
										 + aComp.getID() + ", '" 
										 + aComp.getName() + "', " 
										 + isPAC + ", '"							 
										 + aComp.getCategory() + "', '" 
										 + aComp.getGroup() + "', " 
										 + aVE.getVEID() + ", '" 
										 + escapeQuotes(aVE.getVEName()) + "', " 
										 + aRec.getID() + ", '" 
										 + aRec.getName() + "', "
										 + aChem.getID() + ", '" 
										 + escapeQuotes(aChem.getName()) + "', " 
										 + isExactMatch + ", " 
										 + isMatchByTaxon + ", " 
										 + isMatchByMedia + ", " 
										 + isShowable + ", "										
										 + isSelected + ")"; 
									
								    if (this.debug2) UtilityBox.writeStringToFile(aQuery);
									this.myParent.myDBMan.exeUpdateDB(aConn, aQuery);
									this.myParent.myDBMan.exeUpdateDB(aConn, "commit");
									this.matchTableRecordCounter++;	
								}
							} //end for all BMs
						} //end for all Chems											
					}
				} //end for all Receptors								
			} //end for all VEs					
		}		
				
		/**
		 * Order matters. Chemicals must be loaded first because populateVEVector hands
		 * ChemsInFaTEDB to every VE and getChemsGivenRec builds its query from
		 * chemsInFaTEDBString. Exact matches must run before matches by taxon, because the taxon
		 * pass skips compartments the exact pass flagged. The boolean results of the steps are
		 * ignored, so a failed step does not stop later ones.
		 */
		public void triggerActionsPopulateGUITables() {
			this.identifyChemicalsInFaTEDB();
			this.populateVEVector();
			this.populateMySQLTableGivenVEVector();
			this.createAllReceptorDataFromEcoEffectsDB();	
			this.clearMatchTable();
			this.populateMatchTableWithExactMatches();
			this.populateMatchTableWithMatchesByTaxon(); 
			this.populateMatchTableWithMatchesByMedia();

		}


	}
