/*
 * Holds a list of data file names and an info database name and exposes both through getters.
 * setHapemFiles keeps the caller's vector itself, so later changes to that vector show through
 * getDatFiles.
 */
package gov.zenleza.trim.expo.HapemGUI;

import java.util.Vector;

public class HapemFiles {
	public String HapemInfoDB;
	public Vector hapemDat;
	public int txtCount;
	/**********************************************************/
	public void setHapemFiles(Vector fileNames){
		int psnExt = 0;
		int end = 0;
		Vector hapemTmp = new Vector();
		int x = 0;
		
		hapemDat = new Vector();
		//All given file names are used as the dat files
		hapemDat = fileNames;
	}	
	
	/**********************************************************/
	public String getHapemInfoDB(){
		return HapemInfoDB;
	}
	/**********************************************************/
	public Vector getDatFiles(){
		// Returns null until setHapemFiles has been called.
		return hapemDat;
	}
	/**********************************************************/
}
