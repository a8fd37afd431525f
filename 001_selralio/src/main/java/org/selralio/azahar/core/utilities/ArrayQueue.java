/*
 * A first-in first-out queue kept in a circular array. head is the index of the oldest element, or
 * -1 when the queue is empty, and tail is the slot the next add writes. Both indexes advance
 * through next(), which wraps at the array's end. Equal indexes with head not -1 mean the array is
 * full, so add doubles it first.
 */
package org.selralio.azahar.core.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayQueue implements Queue {
	private Object[] array;
	private int  head;
	private int tail;
	
	public ArrayQueue() {
		this(2);
	}
	
	public ArrayQueue(int capacity) {
		array = new Object[capacity];
		head = -1;
		tail = 0;
	}

	public Object element() {
		if (head < 0) {
			throw new NoSuchElementException();
		}
		return array[head];
	}

	public boolean offer(Object o) {
		return add(o);
	}

	public Object peek() {
		if (!isEmpty()) {
			return array[head];
		}
		return null;
	}

	public Object poll() {
		if (!isEmpty()) {
			return remove();
		}
		return null;
	}

	public Object remove() {
		if (isEmpty()) {
			throw new NoSuchElementException();
		}

		Object elem = array[head];
		array[head] = null;
		head = next(head);
		
		// Advancing head onto tail means the queue just emptied; resetting both indexes keeps
		// isEmpty's head == -1 test valid.
		if (head == tail) {
			head = -1;
			tail = 0;
		}
		return elem;
	}
	
	public boolean add(Object object) {
		// Equal indexes mean full here, since an empty queue has head -1 and tail 0. A capacity-2
		// queue holding two items has head and tail both 0, so it grows to 4 before the write.
		if (tail == head) {
			reallocate(array.length * 2);
		}
		
		array[tail] = object;
		tail = next(tail);
		
		if (head == -1) {
			head = 0;
		}
		
		return true;
	}

	public boolean addAll(Collection collection) {
		Iterator itr = collection.iterator();
		
		while (itr.hasNext()) {
			add(itr.next());
		}
		
		return true;
	}

	public void clear() {
		head = -1;
		tail = 0;
	}

	public boolean contains(Object object) {
		Iterator itr = new ArrayQueueIterator();
		
		while (itr.hasNext()) {
			Object elem = itr.next();
			
			if (elem != null) {
				if (elem.equals(object)) {
					return true;
				}				
			}
			else {
				if (object == null) {
					return true;
				}
			} 
		}
		return false;
	}

	public boolean containsAll(Collection collection) {
		Iterator itr = collection.iterator();
		
		Object object;
		while (itr.hasNext()) {
			object = itr.next();
			if (!contains(object)) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty() {
		if (head == -1) {
			return true;
		}
		return false;
	}

	public int size() {
		if (head != -1) {
			// A wrapped or full queue counts from head to the array's end plus the slots before
			// tail: length 4, head 3, tail 1 gives 4 - 3 + 1 = 2.
			if (head < tail) {
				return tail - head;
			} else {
				return array.length - head + tail;
			}
		}		
		return 0;
	}

	public Iterator iterator() {
		return new ArrayQueueIterator();
	}

	/** Not supported; always returns false. */
	public boolean remove(Object object) {
		return false;
	}

	/** Not supported; always returns false. */
	public boolean removeAll(Collection collection) {
		return false;
	}

	/** Not supported; always returns false. */
	public boolean retainAll(Collection collection) {
		return false;
	}

	public Object[] toArray() {
		return toArray(new Object[size()]);
	}

	public Object[] toArray(Object[] dest) {
		if (dest == null || dest.length < size()) {
			dest = new Object[size()];
		}
		
		if (!isEmpty()) {
			int len;
			// Copies from head up to tail, or to the array's end when the range wraps. The second
			// copy then adds the slots before tail, so dest holds the elements oldest first from
			// index 0.
			if (tail > head) {
				len = tail - head;
			} else {
				len = array.length - head;
			}
			System.arraycopy(array, head, dest, 0, len);

			if (tail <= head) {
				System.arraycopy(array, 0, dest, len, tail);
			}
		}

		return dest;
	}
	
	private final int next(int index) {
		return (index + 1) % array.length;
	}
	
	private void reallocate(int newCapacity) {
		Object[] newArray = toArray(new Object[newCapacity]);
		
		if (!isEmpty()) {
			if (tail > head) {
				// The copied elements now start at index 0, so tail becomes the element count. A
				// full queue of 2 with head and tail at 0 gets tail 0 + 2 - 0 = 2 in the new array
				// of 4.
				tail -= head;
			} else {
				tail += array.length - head;
			}
			head = 0;
		}
		
		array = newArray;
	}

	private class ArrayQueueIterator implements Iterator {
		int index;
		// Counted separately because head == tail when the array is full
		int remaining;
		
	  public ArrayQueueIterator() {
	  	if (isEmpty()) {
	  		index = tail;
	  	} else {
	  		index = head;
	  	}
	  	remaining = size();
	  }

		public boolean hasNext() {
			if (remaining > 0) {
				return true;
			}
			return false;
		}

		public Object next() {
			Object o = array[index];		
			index = ArrayQueue.this.next(index);		
			remaining--;
			return o;
		}

		/** Not supported; does nothing. */
		public void remove() {
		}
	}

}
