/*
 * Represents a hierarchical path of text terms, such as Abiotic | Media | Soil, held as an ordered
 * array and compared without regard to case. A category is built from a term array or parsed from
 * a '|'-delimited string. equals matches whole paths, while includes matches a leading prefix, so
 * a shorter path includes its descendants. Serialization writes the printed string and rebuilds
 * the terms from it on reading, because the term array is transient.
 */
package gov.zenleza.trim.util;

import com.objectspace.jgl.Array;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Category implements Serializable, Cloneable{
	static final long serialVersionUID = 1;
	
	/**
	 * Ordered path terms, top level first; being transient, they are rebuilt from categoryString
	 * when an object is read back.
	 */
	private transient Array terms;
	/**
	 * A single term "All"; includes treats any category equal to it, ignoring case, as containing
	 * every other category.
	 */
	public static final Category rootCategory = new Category("All");
	public static final char delim = '|';
	//to help for serializable compliance
	private String categoryString=null;
	// Constructor
	public Category(String[] trms){
		// Each term is interned as it is stored; an empty array gives a category with no terms and
		// so no first term.
		terms = new Array(trms.length);
		for (int i = 0; i < trms.length; i++)
			terms.put(i,trms[i].intern());
	}
	public Category(String categoryString){
		fillTermsFromString(categoryString);
	}
	/**
	 * Splits on '|' and trims each piece, so "Abiotic | Media | Soil" yields Abiotic, Media and
	 * Soil. At least one term is always added, so an empty string, or a string ending in '|',
	 * yields an empty final term.
	 */
	private void fillTermsFromString(String categoryString){
		terms = new Array();
		int i, pos = 0;
		while ((i = categoryString.indexOf(delim, pos)) != -1){
			String newTerm = categoryString.substring(pos, i).trim();
			terms.add(newTerm.intern());
			pos = i+1;
		}
		terms.add(categoryString.substring(pos, categoryString.length()).trim());
	}
	
	//return first term in the category
	public String getFirstTerm(){
		return (String)terms.at(0);
	}
	
	//equals and includes are 'case' insensitive
	//Test to see if this Category equals that Category
	public boolean equals(Object that){
		if (!(that instanceof Category))
			return false;
		else{
			Category thatCategory=(Category)that;
			// Paths of different length are never equal, even when one is a prefix of the other.
			if (terms.size() != thatCategory.terms.size())
				return false;
			else{
				for (int i = 0; i < terms.size(); i++){
					if (!((String) terms.at(i)).equalsIgnoreCase((String) thatCategory.terms.at(i)))
						return false;
				}
				return true;
			}
		}
	}
	//Test to see if this Category includes that Category (that is child)
	public boolean includes(Category that){
		if (this.equals(rootCategory))
			return true;
		// This category includes that one when its terms match the leading terms of that one,
		// ignoring case. For example, {soil} includes {Soil, saturated} and itself, but {soil,
		// saturated} does not include {soil}.
		if (terms.size() > that.terms.size())
			return false;
		else{
			for (int i = 0; i < terms.size(); i++){
				if (!((String)terms.at(i)).equalsIgnoreCase((String)that.terms.at(i)))
					return false;
			}
			return true;
		}
	}
	//override toString() to print the Category in the form:
	//Abiotic | Media | Soil... 
	public String toString(){
		// Joins the terms with " | ", which fillTermsFromString parses back because it trims the
		// padding.
		String outString = "";
		for (int i = 0; i < terms.size(); i++){
			outString += (String)terms.at(i);
			if (i != terms.size() - 1)
				outString += " " + delim + " ";
		}
		return outString;
	}
	//override Object.clone() to perform a deep copy
	public Object clone() throws CloneNotSupportedException{
		// super.clone copies only the reference to terms, so the array is cloned as well and the
		// two objects do not share one array; the term strings themselves are shared.
		Object newObject = super.clone();
		((Category)newObject).terms = (Array)terms.clone();
		return newObject;
	}

	//serialization Customization so that the array list is not used 
	//in reading and writing
	private void writeObject(ObjectOutputStream out) throws IOException {
		// categoryString holds the printed path only while the write runs and is cleared
		// afterwards, so it is the form of the terms that goes into the stream.
		categoryString=this.toString();
	    out.defaultWriteObject();
	    categoryString=null;
	}
		
	private void readObject(ObjectInputStream in) throws IOException,
		                                           ClassNotFoundException {
		in.defaultReadObject();
		// Rebuilds the transient terms from the string that was read in, then drops the string.
		fillTermsFromString(categoryString);
		categoryString=null;
	}
	
	
	//A test function for Category
	public static void main(String[] args){
		String[] soilSaturated = {"soil", "saturated"};
		String[] soil = {"Soil"};
		String[] air = {"air"};
		String[] soilUnsaturated = {"soil", "unsaturated"};
		String[] soilUnsaturated2 = {"soil", "Unsaturated"};
		Category soilSaturatedCat = new Category(soilSaturated);
		Category soilCategory = new Category(soil);
		Category airCategory = new Category(air);
		Category soilUnsaturatedCat = new Category(soilUnsaturated);
		Category soilUnsaturatedCat2 = new Category(soilUnsaturated2);
		
		System.out.println(soilUnsaturatedCat + " == " + soilUnsaturatedCat2 + " ---> " +
				soilUnsaturatedCat.equals(soilUnsaturatedCat2));
		System.out.println(soilSaturatedCat + " == " + soilUnsaturatedCat2 + " ---> " +
				soilSaturatedCat.equals(soilUnsaturatedCat2));
		System.out.println(soilCategory + " includes " + soilSaturatedCat + " ---> " +
				soilCategory.includes(soilSaturatedCat));
		System.out.println(soilSaturatedCat + " includes " + soilCategory + " ---> " +
				soilSaturatedCat.includes(soilCategory));
		System.out.println(airCategory + " includes " + soilSaturatedCat + " ---> " +
				airCategory.includes(soilSaturatedCat));
		System.out.println(soilSaturatedCat + " includes " + soilSaturatedCat + " ---> " +
				soilSaturatedCat.includes(soilSaturatedCat));
		System.out.println(soilSaturatedCat + " includes " + soilUnsaturatedCat + " ---> " +
				soilSaturatedCat.includes(soilUnsaturatedCat));

	}
	
}
