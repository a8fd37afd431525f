/*
 * Tracks the current item followed by the states entered under it, and reports each change to
 * observers inherited from TutorStateObservable. Notifications are sent while this object's lock
 * is held.
 */
package org.selralio.azahar.tutor.model;

import java.util.Iterator;
import java.util.LinkedList;

import org.selralio.azahar.tutor.observer.TutorStateObservable;

public class TutorState extends TutorStateObservable {
    /**
     * The first element is the item, and the rest are states in the order they were entered.
     */
    private final LinkedList<String> path = new LinkedList<>();

    synchronized void changeItem(final String newItem) {
        if (newItem == null)
            throw new IllegalArgumentException();

        // Clearing first ensures a new item starts with an empty state path.
        path.clear();
        path.addFirst(newItem);
        notifyItemChanged(newItem);
    }

    synchronized void moveForwardItemState(final String newState) {
        if (newState == null)
            throw new IllegalArgumentException();

        path.addLast(newState);
        notifyItemStateMovedForward(getStatePath());
    }

    synchronized void moveBackItemState() {
        path.removeLast();
        notifyItemstateMovedBack(getStatePath());
    }

    synchronized String getItem() {
        return path.getFirst();
    }

    synchronized String getStatePath() {
        final StringBuffer sb = new StringBuffer(path.size() * 15); //estimado de 15 caracteres por elemento
        final Iterator it = path.iterator();

        while (it.hasNext()) {
            sb.append(it.next()).append('.');
        }

        // Removes the trailing '.', so [calc, menu] gives "calc.menu". An empty path would make
        // this index -1 and throw.
        sb.deleteCharAt(sb.length() - 1); //borra el ultimo '.'
        return sb.toString();
    }
}
