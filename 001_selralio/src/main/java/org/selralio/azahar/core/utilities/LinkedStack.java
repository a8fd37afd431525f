package org.selralio.azahar.core.utilities;

import java.util.EmptyStackException;
import java.util.LinkedList;

/**
 * Implements a stack ({@link Stack} interface) using a linked list
 */
public class LinkedStack implements Stack {
	/** The linked list backing the stack */
	private LinkedList backinglist = new LinkedList();
	
	/** {@inheritDoc} */
	public void clear() {
		backinglist.clear();
	}
	
	/** {@inheritDoc} */
	public boolean isEmpty() {
		return backinglist.isEmpty();
	}
	
	/** {@inheritDoc} */
	public Object peek() {
		// The list head is the top of the stack. An empty stack yields null here, whereas pop()
		// throws.
		return (isEmpty() ? null : backinglist.getFirst());
	}
    
	/** {@inheritDoc} */
	public Object peek(int index) {
		// Index 0 is the top. Out-of-range indexes throw IndexOutOfBoundsException from
		// LinkedList.
		return (backinglist.get(index));
	}
	/** {@inheritDoc} */
	public Object peekLast() {
		// Returns the bottom of the stack, the oldest pushed element.
		return (isEmpty() ? null : backinglist.getLast());
	}
    
	/** {@inheritDoc} */
	public Object pop() {
		if (isEmpty())
			throw new EmptyStackException();
		return backinglist.removeFirst();
	}
	
	/** {@inheritDoc} */
	public void push(Object item) {
		// Nulls are rejected, so null from peek() always means empty.
		if (item == null)
			throw new NullPointerException();
		backinglist.addFirst(item);
	}
	
	/** {@inheritDoc} */
	public int search(Object o) {
		if (o == null)
			throw new NullPointerException();
		// Matches by equals(); -1 when absent.
		return backinglist.indexOf(o);
	}
	
	/** {@inheritDoc} */
	public int size() {
		return backinglist.size();
	}

}
