/*
 * Holds one column of a matrix as a list of off-diagonal cells, and derives the column's diagonal
 * entry lazily as the negated sum of those cells' values. addCell and noteComponentChanged mark
 * the cached sum stale, and getDiagonalValue recomputes it only when it is stale. Columns come
 * from the static getColumn, which reuses an instance from a shared free stack when one is
 * available and resets all of its state. Per-cell property work is passed on to each cell in turn.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Stack;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

import java.util.Date;
import java.util.Enumeration;

class MatrixColumn implements SimulationTermCollection
{
	void addCell(MatrixCell cell)
	{
		int rowNumber = cell.getRowNumber();
		// The diagonal is never stored as a cell; its value comes from computeDiagonalValue
		// instead.
		DebugHelper.debugAssert(rowNumber != number);
		cells.add(cell);
		// Any new cell changes the column total, so the cached diagonal must be recomputed on the
		// next read.
		sumRequiresUpdating = true;
	}

	int getNumber()
	{
		return number;
	}

	double getDiagonalValue()
	{
		if (sumRequiresUpdating)
			computeDiagonalValue();
		return negativeSum;
	}

	@SuppressWarnings("hiding")
	public void noteComponentChanged(Simulation sim) throws TRIMException
	{
		sumRequiresUpdating = true;
	}

	/**
	 * Example: cells valued 0.2 and 0.3 give a diagonal of -0.5, so the column's entries including
	 * the diagonal sum to zero; an empty column gives 0.
	 */
	void computeDiagonalValue()
	{
		negativeSum = 0.;
		int cellCt = cells.size();
		for (int i = 0; i < cellCt; ++i)
			negativeSum -= ((MatrixCell)cells.at(i)).value;
		sumRequiresUpdating = false;
	}

	Enumeration getCells()
	{
		return cells.elements();
	}

	final int getCellCt()
	{
		return cells.size();
	}

	/**
	 * Searches the cells by row in a linear scan; a missing row trips the debug assertion and then
	 * yields null, whereas getCellOrNull treats absence as normal.
	 */
	final MatrixCell getCell(int row)
	{
		int cellCt = cells.size();
		for (int i = 0; i < cellCt; ++i)
		{
			MatrixCell cell = (MatrixCell)cells.at(i);
			if (cell.getRowNumber() == row)
				return cell;
		}
		DebugHelper.debugAssert(false, 
			new StringBuffer("Row ").append(row).append(" was not found in column ").append(number).toString());
		return null;
	}

	final MatrixCell getCellOrNull(int row)
	{
		int cellCt = cells.size();
		for (int i = 0; i < cellCt; ++i)
		{
			MatrixCell cell = (MatrixCell)cells.at(i);
			if (cell.getRowNumber() == row)
				return cell;
		}
		return null;
	}

	private MatrixColumn()
	{
	}

	/**
	 * Pops a column from the shared free stack, or makes a new one if the stack is empty, then
	 * resets every field. The flag starts false because an empty column's sum of 0 is already
	 * correct.
	 */
	static MatrixColumn getColumn(int number)
	{
		MatrixColumn column;
		if (freeColumns.size() == 0)
			column = new MatrixColumn();
		else
			column = (MatrixColumn) freeColumns.pop();
		column.cells.clear();
		column.negativeSum = 0.;
		column.number = number;
		column.sumRequiresUpdating = false;
		return column;
	}

	void release()
	{
		// Each cell is released, walking from the end, before the list is cleared.
		for (int i = cells.size() - 1; i >= 0; --i)
		{
			((MatrixCell)cells.at(i)).release();
		}
		cells.clear();
	}

	@SuppressWarnings("hiding")
	void processRequiredProperties(
		Simulation simulation,
		Scenario scenario,
		HashSet newPropSet,
		HashSet propertyTypes,
		Array unsetObjects,
		Array unsetProperties)
		throws PropertyNotFoundException
	{
		for (int i = cells.size() - 1; i >= 0; --i)
		{
			MatrixCell cell = (MatrixCell)cells.at(i);
			cell.processRequiredProperties(
				simulation,
				scenario,
				newPropSet,
				propertyTypes,
				unsetObjects,
				unsetProperties);
		}
	}

	void releasePropertyState(Simulation simulation)
	{
		for (int i = cells.size() - 1; i >= 0; --i)
		{
			MatrixCell cell = (MatrixCell)cells.at(i);
			cell.releasePropertyState(simulation);
		}
	}

	/**
	 * Times 10,000 calls to getColumn and prints the elapsed milliseconds.
	 */
	public static void main(String[] args)
	{
		Date start = new Date();
		for (int i = 0; i < 1000; ++i)
		{
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
			getColumn(i);
		}
		Date stop = new Date();
		System.out.println(new StringBuffer("required ").
			append(stop.getTime() - start.getTime()).append(" ms").toString());
	}

	private int number;
	private Array cells = new Array();
	private boolean sumRequiresUpdating;
	private double negativeSum;
	/**
	 * Shared by all columns; getColumn pops from it whenever it is not empty.
	 */
	private static Stack freeColumns = new Stack();
}
