/*
 * Table model for the projection editor, in which column 0 holds the parameter names and is
 * read-only. Values written to column 1 are checked with the projection's checkParamValue against
 * the name in the same row, unless the frame is writing defaults. A rejected value, or one that is
 * not a String, produces a warning and is not stored. Null writes are ignored in every column.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import javax.swing.table.DefaultTableModel;

class ParameterTableModel extends DefaultTableModel
{
	private final MapProjectionFrame frame;

	ParameterTableModel(MapProjectionFrame projectionFrame)
	{
		frame = projectionFrame;
	}

	public boolean isCellEditable(int row, int col)
	{
		if ((col == 0))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setValueAt(Object val, int row, int col)
	{
		if(val == null)
		{
			return;
		}

		if (col == 1)
		{
			try
			{
				String mapParam = (String)this.getValueAt(row, col - 1);
				if (mapParam != null)
				{
					if (!frame.settingDefaultValues)
					{
						frame.getMapProjection().checkParamValue(
								mapParam, (String)val);
					}
					super.setValueAt(val, row, col);
				}
			}
			catch (Exception e)
			{
				DefaultUserInteractor.get().notifyOfException(
						"Value out of bounds", e, UserInteractor.WARNING);
			}
		}
		else
		{
			super.setValueAt(val, row, col);
		}
	}
}
