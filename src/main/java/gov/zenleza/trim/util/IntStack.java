package gov.zenleza.trim.util;

/**
 * Provides a stack in which all elements are of int type. Growable...
 * (i.e. it's a int array augmented with the methods isEmpty, push, and pop)
 * <br>
 */
public class IntStack {

  /**
   * The stack starts with room for 100 values and doubles when full.
   */
  protected int array[] = new int[100];
  /**
   * This is the index of the top element; -1 means empty, so the size is pointer + 1.
   */
  private int pointer = -1;
	
    /**
     * Returns true if getSize() == 0.
     *
     * @return true if getSize() == 0.
     */
     public boolean isEmpty() {
		
		if (pointer < 0)
			return true;	
		
		return false;
     }

	/**
	 * Returns the value at the top of the stack and then removes 
	 * this object from the stack.
     *
     * @return the object at the top of this stack 
     * @exception ArrayIndexOutOfBoundsException if this stack is empty.
	 */
    public int pop() {

    	if (pointer < 0)
    		throw new ArrayIndexOutOfBoundsException("Stack is empty!");

    	return array[pointer--];
    }

	/**
	 * Appends the given value to the top of the stack i.e. at index getSize().
     *
     * @param value The value to push onto the top of the stack
	 */
   	 public void push(int value) {
   	 	
   	 	// Storage grows only when the array is full; for example, the 101st push grows 100 slots
   	 	// to 200.
   	 	if (pointer + 1 == array.length) 
   	 		setStorageSize(2 * array.length);

    	array[++pointer] = value;
    }

    /**
     * Returns the number of elements in this stack.
     *
     * @return the number of elements in this stack.
     */
   	public int getSize() {
   		return (pointer + 1);
   	}
   	
    /**
     * Changes the size of the internal storage array to the given value
     *
     * @param size The desired size
     */
   	public void setStorageSize(int size) {
   	
   		int newArray[] = new int[size];   	
   		// At most size elements are copied, so a size below getSize() drops the top values.
   		System.arraycopy(array, 0, newArray, 0, Math.min(pointer + 1, size));
   	
   		array = newArray;
   	}

}
