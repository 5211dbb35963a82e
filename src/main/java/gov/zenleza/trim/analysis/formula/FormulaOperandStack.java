/*
 * Growable LIFO stack of FormulaOperand objects, backed by an array and a top index. It starts
 * with 100 slots and doubles when full.
 */
package gov.zenleza.trim.analysis.formula;

public class FormulaOperandStack {

	protected FormulaOperand array[] = new FormulaOperand[100];
	/**
	 * Index of the top element; -1 means the stack is empty, so the size is always pointer + 1.
	 */
	private int pointer = -1;

	public boolean isEmpty() {
		if (pointer < 0 )
			return true;
		else
			return false;
	}
	
	public FormulaOperand pop() {
		if (pointer < 0)
			throw new ArrayIndexOutOfBoundsException("Stack is empty!");
		// The old top is returned and pointer drops by one; the slot still holds its reference
		// until a later push overwrites it.
		return array[pointer--];
	}
	
	public void push(FormulaOperand opd) {
		// grow before the next slot would fall outside the array
		if (pointer + 1 == array.length)
			setStorageSize(2*array.length);
		// With 100 slots and pointer at 99, the push grows storage to 200, and the operand goes
		// into index 100.
		array[++pointer] = opd;
	}

	public int getSize() {
		return pointer + 1;
	}

	public void setStorageSize(int capacity) {
		FormulaOperand newStorage[] = new FormulaOperand[capacity];
		// Only the live entries from index 0 to pointer are copied; a capacity below getSize()
		// would throw here.
		System.arraycopy(array, 0, newStorage, 0, pointer + 1);
		array = newStorage;
	}
}
