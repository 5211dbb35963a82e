package gov.zenleza.mims.cse.parameter.chemmech;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Table of species rows. Columns are laid out as 0 = species name, 1 = MOLWT, then two columns per
 * surrogate (_SUR name, _FAC factor), then one Boolean column per switch. With 2 surrogates and 1
 * switch the columns are 0,1 | 2,3 | 4,5 | 6.
 */
public class SpeciesTable implements Serializable {
  /**
   * colName and colClass are index-aligned and always changed together, so column i has name
   * colName[i] and type colClass[i].
   */
  protected ArrayList colName = new ArrayList();
  protected ArrayList colClass = new ArrayList();
  protected ArrayList speciesRow = new ArrayList();
  /**
   * Species names in the order of the expanded table, recorded by collapse() and used by expand()
   * to place added species.
   */
  protected ArrayList speciesOrder = new ArrayList();
  protected int numberOfSurrogates = 0;
  protected int numberOfSwitches = 0;
  
  //Extra column for species name and one extra column for molecular weight
  static final long serialVersionUID = 1L;
  public SpeciesTable(){
    // Class objects are looked up once and cached in the static fields.
    addColumn(0, "Species", stringClass == null? (stringClass = classForName("java.lang.String")): stringClass);
    addColumn(1, "MOLWT", floatClass == null? (floatClass = classForName("java.lang.Float")): floatClass);
  }
 
  private void addColumn(int index, String name, Class type){
    colName.add(index,name);
    colClass.add(index, type);
  } 
  
  /**
   * @param name surrogate name
   */
  public int addSurrogate(String name){
    // Surrogate columns go after the existing surrogates and before all switch columns. With 1
    // surrogate the new pair lands at 4 and 5, shifting switches right by two.
    int index = 2+numberOfSurrogates*2;
    addColumn(index, name+"_SUR", stringClass==null? (stringClass= classForName("java.lang.String")):stringClass);
    addColumn(index+1, name+"_FAC", floatClass==null? (floatClass = classForName("java.lang.Float")): floatClass);
    numberOfSurrogates++;
    
    // Every existing row gets an empty pair so each row's surrogate list stays as long as
    // numberOfSurrogates.
    for(int i=0; i<speciesRow.size();i++){
      ((SpeciesRow)speciesRow.get(i)).surrogates.add(new SurrogatePair(""));
    }    
    return index;
  } 
  
  /**
   * @param name surrogate name
   */
  public boolean removeSurrogate( String name ){
    int index = colName.indexOf(name+"_SUR");
    // A result of 0 or 1 would be a fixed column, and -1 means the name is absent.
    if(index >1){    
      // Maps the _SUR column back to its pair index. Column 4 gives pair 1.
      int indx = index/2-1;
      for(int i=0; i<speciesRow.size();i++)
        ((SpeciesRow)speciesRow.get(i)).surrogates.remove(indx);
        
      numberOfSurrogates--;
      // The _FAC column at index+1 is removed first so that index still points at _SUR.
      colName.remove(index+1);
      colClass.remove(index+1);
      colName.remove(index);
      colClass.remove(index);
      return true;
    }  
    return false;
  }
  
  /**
   * @param name switch name
   */  
  public int addSwitch(String name){
    // Switches always follow all surrogate columns, so the new one is appended at the end.
    int index = 2+numberOfSurrogates*2+numberOfSwitches;
    addColumn(index, name, booleanClass==null? (booleanClass = classForName("java.lang.Boolean")):booleanClass);
    numberOfSwitches ++;
    for(int i=0; i<speciesRow.size();i++){
      ((SpeciesRow)speciesRow.get(i)).switches.add(new Boolean(false));      
    } 
    return index;
  }      
  
  /**
   * @param name switch name 
   */
  public boolean removeSwitch( String name ){
    int index = colName.indexOf(name);
    if(index > 1){
      // Offset within the switch list. With 2 surrogates, column 7 gives switch 1.
      int indx = index-numberOfSurrogates*2 -2;
      for(int i=0; i < speciesRow.size();i++)
        ((SpeciesRow)speciesRow.get(i)).switches.remove(indx);
      numberOfSwitches --;
      colName.remove(index);
      colClass.remove(index);
      return true;
    }  
    return false;
  }
  
  /**
   * @return list of all surrogate names 
   */  
  public List getSurrogateNames(){
    ArrayList surrogateName = new ArrayList();
    for(int i=0;i<numberOfSurrogates;i++){
      int indx = 2+2*i;
      String str = (String) colName.get(indx);
      // Only names ending in _SUR with a non-empty prefix are returned.
      int sl = str.lastIndexOf("_SUR");
      if(sl>0)
        surrogateName.add(str.substring(0,sl));
    }  
    return surrogateName;
  }
  
  /**
   * @return list of all switch names 
   */  
  public List getSwitchNames(){
    ArrayList switchName = new ArrayList();
    for(int i=0;i<numberOfSwitches;i++){
      int indx = 2+2*numberOfSurrogates+i;
      switchName.add((String) colName.get(indx));
    }
    return switchName;
  }  
  
  /**
   * @param name species name
   * @param molWt molecular weight
   */
  public void addRow(String name, float molWt){
    // New rows are padded with empty surrogate pairs and false switches to match the current
    // columns.
    SpeciesRow r = new SpeciesRow(name, molWt);
    for(int i=0;i<numberOfSurrogates;i++)
      r.surrogates.add(new SurrogatePair(""));
    for(int i=0;i<numberOfSwitches;i++)
      r.switches.add(new Boolean(false));
          
    speciesRow.add(r); 
  } 

  /**
   * @param index position of the species in the table
   * @param name species name
   * @param molWt molecular weight
   */  
  public void addRow(int index, String name, float molWt){
    SpeciesRow r = new SpeciesRow(name, molWt);
    for(int i=0;i<numberOfSurrogates;i++)
      r.surrogates.add(new SurrogatePair(""));
    for(int i=0;i<numberOfSwitches;i++)
      r.switches.add(new Boolean(false));
    speciesRow.add(index, r); 
  }   
  
  /**
   * @param i source index position
   * @param j target index position 
   */  
  
  public void copyRow(int i, int j){
    SpeciesRow from = (SpeciesRow)speciesRow.get(i);
    SpeciesRow to = (SpeciesRow)speciesRow.get(j);
     // Copies as many columns as the target row has, by value index across all columns.
     int ncol = to.getColumnCount();
    for(int m=0;m<ncol;m++){
      to.setValue(from.getValue(m),m);
    }  
  }
  
  /**
   * @param value 
   * @param  i (row)
   * @param   j (coloumn)
   */  
  public void setValue(Object value,int i, int j){
    // An out-of-range row is ignored, and getValue returns null for it.
    if(i>=0 && i < speciesRow.size())
      ((SpeciesRow)speciesRow.get(i)).setValue(value, j);
  }   
  
  /**
   * @param  i (row)
   * @param  j (coloumn)
   */   
  public Object getValue(int i, int j){
    if(i>=0 && i <speciesRow.size()){
      return ((SpeciesRow)speciesRow.get(i)).getValue(j);
    }
    return null;
  }
  /** 
   * @param name species name
   * @return the matching row, or null if none matches
   */
  public SpeciesRow getTableRow(String name){
    for(int i=0; i<speciesRow.size();i++){
      SpeciesRow row = (SpeciesRow) speciesRow.get(i);
      // Names are compared after trimming both sides. A null name throws NullPointerException.
      if(name.trim().equals(row.SpeciesName.trim()))
        return row;
    }
    return null;
  }  
  
  /** 
   * @param name species name
   * @return index position, or -1 if not found
   */  
  public int indexOf(String name){
    for(int i=0;i<speciesRow.size();i++){
      SpeciesRow r = (SpeciesRow)speciesRow.get(i);
      if(name.trim().equals(r.SpeciesName.trim())){
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Copies only the column layout and counts. All rows are dropped, and speciesOrder is left
   * unchanged.
   */
  public void setTableStructure(SpeciesTable src){
    speciesRow.clear();
    colName.clear();
    colClass.clear();
    numberOfSurrogates = src.numberOfSurrogates;
    numberOfSwitches = src.numberOfSwitches;
    for(int i=0;i<src.colName.size();i++){
      colName.add(src.colName.get(i));
      colClass.add(src.colClass.get(i));
    }
  }   

  /**
   * Inner class: its index arithmetic uses the enclosing table's surrogate and switch counts, not
   * its own list sizes.
   */
  protected class SpeciesRow implements Serializable{
    protected String SpeciesName;
    protected float molWt;
    protected ArrayList surrogates = new ArrayList();
    protected ArrayList switches = new ArrayList();
    /**
     * True when the row came unchanged from the base table during expand(). Any setValue clears
     * it.
     */
    protected boolean isInherited = false;
    public  SpeciesRow(String n, float m){
      SpeciesName = n;
      molWt = m;
    }
    public int getColumnCount(){
      return 2+2*surrogates.size()+switches.size();
    }
    /**
     * This overload takes a SpeciesRow, so it is used only where the argument is statically a
     * SpeciesRow, as in collapse(). A null value in the other row counts as unequal.
     */
    public boolean equals(SpeciesRow row){
      if(row == null)
        return false;
      if(getColumnCount() != row.getColumnCount())
        return false;
      for(int i=0;i<getColumnCount();i++){
        if (row.getValue(i) == null)
          return false;
        if(!getValue(i).equals(row.getValue(i)))
          return false;
      }  
      return true;
    }  
    
    public void setValue(Object value,int indx){
      isInherited = false; // this row has been modified
      // Column 1 also matches no later branch, because each of those needs indx > 1.
      if(indx ==0){
        SpeciesName = (String) value;
        return;
      }
      
      if(indx ==1)
        molWt = ((Float) value).floatValue();
        
      if(indx >1 && indx <2*numberOfSurrogates+2){
        SurrogatePair sp = (SurrogatePair) surrogates.get(indx/2-1);
        // Even columns hold the surrogate name and odd columns the factor. Column 4 is pair 1's
        // name, and column 5 is pair 1's factor.
        if(indx%2 ==0) //one offset
          sp.setName((String) value);
          else
            sp.setFac(((Float)value).floatValue()); 
      } 
      
      if(indx > 2*numberOfSurrogates+1 && indx < 2*numberOfSurrogates+ numberOfSwitches+2) {
        switches.set(indx -(2*numberOfSurrogates+2), value);
      }
    }
    public Object getValue(int indx){
      // Negative or past-the-end columns return null.
      if(indx <0)
        return null;
      
      if(indx ==0)
        return SpeciesName;
        
      if(indx ==1)
        return new Float(molWt);
        
      if(indx <2*numberOfSurrogates+2){
        SurrogatePair sp = (SurrogatePair) surrogates.get(indx/2-1);
        if(indx%2 ==0){ //one offset
          return sp.getName();
        }else{
          return new Float(sp.getFac());
        }
      } 
      
      if(indx < 2*numberOfSurrogates + numberOfSwitches+ 2)
        return switches.get(indx-(2*numberOfSurrogates + 2));
      
      return null;
    }  
  }
  
  protected class SurrogatePair implements Serializable{
    protected String surrogateName;
    protected float surrogateFac;
    public SurrogatePair(String n){
      surrogateName = n;
    }
    public SurrogatePair(String n, float f){
      surrogateName = n;
      surrogateFac = f;
    }
    public void setName(String n){
      surrogateName =n;
    }
    public String getName(){
      return surrogateName;
    }
    public void setFac(float f){
      surrogateFac = f;
    }
    public float getFac(){
      return surrogateFac;
    }
  }
  
  /**
   * Turns this table into the difference of expanded against base. It keeps rows that are new or
   * changed, and adds a "~"-prefixed row with molecular weight 0 for each base species that
   * expanded dropped. Rows are added as the same objects held by expanded.
   */
  public void collapse( SpeciesTable expanded, SpeciesTable base)
  {
    // set local column structure (number and titles) to be the same as base
    this.setTableStructure(base);
    speciesOrder.clear();
    
    // compare this table with the expanded one
    // find the difference and forget about the inherited ones -- those with same values
    // as the the base table
    for (int i=0; i < expanded.speciesRow.size(); i++){
 
      SpeciesRow r = (SpeciesRow)expanded.speciesRow.get(i);

      // save off the ordering
      speciesOrder.add(r.SpeciesName);
             
      SpeciesRow baseRow =  base.getTableRow(r.SpeciesName);
      if (baseRow == null) {
        // this row is added to the expanded table
        speciesRow.add(r);
      }
      else{
          if (!r.equals(baseRow)) // different from the base row
              speciesRow.add(r);
      }
    }
    
    // find the species that are deleted from the base table
    // and hence they have to be deleted in the derived table 
    for (int i=0; i < base.speciesRow.size(); i++){
 
      SpeciesRow r = (SpeciesRow)base.speciesRow.get(i);
      if (expanded.getTableRow(r.SpeciesName) == null){
        // add a row to this table which is "deleted" in the expanded table
        this.addRow("~"+ r.SpeciesName, 0);
      }        
    }       
  }
  
  /**
   * Applies the update from the passed parameter value -- src -- to this and recreate the table in the all inclusive form
   * by combining it with the base table.
   * @param src
   */
  public void expand( SpeciesTable src) {    
    // Everything already here starts as inherited. Only rows taken from src are marked otherwise.
    for(int i=0; i < speciesRow.size(); i++) {
      ((SpeciesRow) speciesRow.get(i)).isInherited = true;
    }
    
    // make the necessary in updates
    for(int i=0; i < src.speciesRow.size(); i++) {
      ((SpeciesRow) src.speciesRow.get(i)).isInherited = false;
      SpeciesRow srcRow = (SpeciesRow)src.speciesRow.get(i);
      // A "~" row removes the named species if it is present, and does nothing otherwise.
      if (srcRow.SpeciesName.startsWith("~")){
          // remove the "deleted" species
          // try to find the species
          // if that doesn't exist then it is in the inherited or it has been deleted at a higher level then don't need to do any thing
          int index = indexOf(srcRow.SpeciesName.substring(1));
          if (index >= 0){
              // is found so delete the row
              speciesRow.remove(index);
          }    
      }
      else{
          // find if this species is already in the derived table
          // it could be there as part of the inherited but maynot have been 
          // modified 
          int index = indexOf(srcRow.SpeciesName);
          if (index >=0){
              // found
              // just replace the old row with the new
              speciesRow.set(index, srcRow);
          } else {
              // this species is not found in the derived table or the inherited table
              // this species has been added to the src
              // It is placed based on the order specified in the source table:
              // find the nearest preceding species that is in this table and insert after it
              int speciesOrderIndex = -1;
              index = src.speciesOrder.indexOf(srcRow.SpeciesName);
              // A new species is inserted after the nearest earlier species in src.speciesOrder
              // that exists here. With order [A,B,C], C new, B absent and A at row 3, C goes to
              // row 4. If it is listed but nothing before it exists here, it goes to row 0. If it
              // is not listed at all, it is appended.
              if (index >= 0){
                  speciesOrderIndex = 0;
                  // first look for the one before this species that is found
                  // in our model
                  for(int j=index-1; j>= 0; j--){
                      index = indexOf((String)src.speciesOrder.get(j));
                      // search for the first row found in the derived table
                      // after this row.
                      if (index >= 0){
                          // found
                          speciesOrderIndex = index+1;
                          break;
                      }
                  }
              }
              if(speciesOrderIndex >= 0)
                  speciesRow.add(speciesOrderIndex, srcRow);
              else
                  speciesRow.add(srcRow);
          }      
      }  
    }      
  }
    
  public boolean isInherited(int row){
    // An out-of-range row throws IndexOutOfBoundsException.
    return ((SpeciesRow) speciesRow.get(row)).isInherited;
  }  
  
  
  static Class stringClass;
  static Class floatClass;
  static Class booleanClass;
  /**
   * Turns the checked ClassNotFoundException into an Error so the column-class expressions need no
   * try block.
   */
  static Class classForName(String name){
    try{
      return Class.forName(name);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
