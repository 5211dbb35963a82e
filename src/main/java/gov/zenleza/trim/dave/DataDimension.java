/*
 * Selectable dimension of a data set: subclasses supply the available values, and this class keeps
 * the current selection as a DaveHashMap plus a select option string, telling observers through
 * its own update codes when either changes.
 */
package gov.zenleza.trim.dave;

public abstract class DataDimension extends AbstractGUIObservable 
	{
		public static final String READABLE_CLASS_NAME = "Data Dimension";
		public static final String READABLE_CLASS_NAME_PLURAL = READABLE_CLASS_NAME+"s";
		/**
		 * The codes sit just above this base, so VALUE_SELECTED is 41202, OPTION_CHANGED 41203 and
		 * IGNORE_REMOVED 41204.
		 */
		static final int UPDATE_CODE_BASE = 41201;
		public static final int VALUE_SELECTED = UPDATE_CODE_BASE + 1;
		public static final int OPTION_CHANGED = UPDATE_CODE_BASE + 2;
		public static final int IGNORE_REMOVED = UPDATE_CODE_BASE + 3;
		private DaveHashMap selectMap = null;
		private String selectOption = "All";
		protected String order = null;
		protected String dbName = null;
		protected boolean databaseColTypeTime = false;

	public DataDimension(String dbName, String name)
		{ 
			super(name); 
			if (DaveConstants.isDatabaseColTypeTime(name)){
				databaseColTypeTime=true;
			}
			this.dbName = dbName;
		};

	public abstract DaveHashMap getAvailValues() throws Exception;

	public abstract int getNumberOfAvailableValues();

	public void setSelectValues(DaveHashMap values)
		{
			try	{
					if(values==null)
						selectMap = new DaveHashMap(getName());
					else
					{	DaveHashMap availValues = getAvailValues();
						// The available map itself is cloned so later edits to the selection
						// cannot alter it; any other map is stored as passed.
						if( values==availValues )
							selectMap = (DaveHashMap)values.clone();
						else
							selectMap = values;
					}
				}
			catch(Exception exc)	{ 	selectMap = values;}
			notifyObservers(VALUE_SELECTED);
		}

	public void setSelectedValue(Object value) throws Exception
		{
			DaveHashMap availValues = getAvailValues();
			// The selection is emptied before the checks, so a thrown exception leaves nothing
			// selected; unlike setSelectValues, no observers are told.
			selectMap = new DaveHashMap(getName());
			if(availValues==null || availValues.size()==0) 
				throw new Exception("No values are available for variable "
						+getName()+"\nCannot set selected value to "+value);
 			Object key = availValues.getKey(value);
 			if(key==null) 
 				throw new Exception("Could not find value "+value+" for variable "
						+getName());
  			selectMap.put(key, value);
		}

	public DaveHashMap getSelectValues()
		{ return selectMap; }

	public boolean isDatabaseColTypeTime() {return databaseColTypeTime;}

	public void setSelectOption(String selOption, boolean notify) 
		{	
			// Setting the current option again does nothing, so observers get OPTION_CHANGED only
			// on a real change and only when notify is true.
			if(selectOption.equals(selOption)) return;
			selectOption = selOption;
			if(notify)
				notifyObservers( OPTION_CHANGED, selOption );
		}
	public String getSelectOption()
		{	return selectOption;	}

	public String getReadableClassName(boolean plural)
		{ return plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME; }

	public String getOrder() { return order; }
	public void setOrder(String order)
		{ this.order = order; }

	public String primaryGUIClassName() { return "gov.zenleza.trim.dave.DataDimensionGUI"; }

}
