package gov.zenleza.trim.util;

/**
 * Passes the selected columns of each data row on to the next acceptor.
 *
 */
public class FilterRowAcceptor implements DataRowAcceptor
{
	protected int[] indices = null;
	protected String[] headerColumnNames = null;
	protected String[] columnNames = null;
	protected String[] currentHeader = null;
	protected double[] currentData = null;
	protected DataRowAcceptor nextAcceptor = null;
	
	/**
	 * Each selected name maps to the first data column that equals it ignoring case. An unmatched
	 * name keeps index 0 and a null name.
	 */
	public FilterRowAcceptor(String[] headerColumnNames, String[] dataColumnNames, String[] selectedColumns, DataRowAcceptor acceptor)
	{
		this.indices = new int[selectedColumns.length];
		this.columnNames = new String[selectedColumns.length];
		this.currentData = new double[selectedColumns.length];
		this.headerColumnNames = headerColumnNames;
		this.nextAcceptor = acceptor;
		int selSize = selectedColumns.length;
		int allSize = dataColumnNames.length;
		for (int i=0; i<selSize; ++i)
		{
			String colName = selectedColumns[i];
			for (int j=0; j<allSize; ++j)
			{
				if (colName.equalsIgnoreCase(dataColumnNames[j]))
				{
					indices[i] = j;
					columnNames[i] = dataColumnNames[j];
					break;
				}
			}
		}
	}
		
	public void acceptDataRow(String[] header, String[] data) throws Exception
	{
		// do nothing for now
	}
	
	public void acceptDataRow(String[] header, double[] data) throws Exception
	{
		this.currentHeader = header;
		// Each slot is filled from its own data column, so indices may come in any order or repeat.
		for (int index=0; index<indices.length; ++index)
		{
			if (indices[index]<data.length)
			{
				this.currentData[index] = data[indices[index]];
			}
		}
		// The same currentData array is passed for every row and is overwritten by the next one.
		nextAcceptor.acceptDataRow(currentHeader, currentData);
	}
	
	public void finishAcceptingData() throws Exception
	{
		// do nothing for now
	}
}
