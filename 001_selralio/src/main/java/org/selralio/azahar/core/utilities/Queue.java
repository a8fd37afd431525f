package org.selralio.azahar.core.utilities;

import java.util.Collection;

/**
 * Queue collection.
 */
public interface Queue extends Collection {
	/**
	 * Returns without removing the head of the queue
	 * @return queue head or <code>null</code> if the queue is empty
	 */
	Object element();
	
	/**
	 * Adds a new element to the queue and returns true upon success
	 * @param element element to add
	 * @return true if the element was added, false otherwise
	 */
	boolean offer(Object element);
	
	/**
	 * Returns the queue head or null if the queue is empty
	 * @return queue head or <code>null</code> if the queue is empty
	 */
	Object peek();
	
	/**
	 * Retrieves and removes the queue head or returns null if the queue is
	 * empty
	 * @return queue head or <code>null</code> if the queue is empty
	 */
	Object poll();
	
	/**
	 * Retrieves and removes the queue head
	 * @return queue head or <code>null</code> if the queue is empty
	 */
	Object remove();
}
