package org.selralio.azahar.core.utilities;

/**
 * LIFO container
 */
public interface Stack {

	/** Removes all the elements in the stack */
	void clear();
	
	/**
	 * Checks whether the stack is empty or not
	 * @return true if the stack is empty, false otherwise
	 */
	boolean isEmpty();
	
	/**
	 * Returns without removing the first element of the queue
	 * @return queue first element or <code>null</code> if the queue is empty
	 */
	Object peek();

	/**
	 * Returns without removing the element of the queue at specified index
	 * @return queue element at the specified index
	 */
	Object peek(int index);

	/**
	 * Returns without removing the last element of the queue
	 * @return queue last element or <code>null</code> if the queue is empty
	 */
	Object peekLast();

	/**
	 * Removes and returns the queue head
	 * @throws EmptyStackException if the queue is empty
	 */
	Object pop();
	
	/**
	 * Adds a new element to the queue
	 */
	void push(Object item);
	
	/**
	 * Returns the 0-based position where an object is on the stack.
	 * <br>
	 * The topmost element of the stack is considered to be at position 0
	 * 
	 * @param o the desired object.
	 * 
	 * @return the position of the object from the top of the stack (the topmost item is at position 0); -1 if element is not found.
	 */
	int search(Object o); 

	/**
	 * Returns the number of elements in the stack
	 * @return number of elements in the stack
	 */
	int size();
}
