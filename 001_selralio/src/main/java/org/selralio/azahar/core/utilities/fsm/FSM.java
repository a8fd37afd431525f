/*
 * State machine whose states, transitions and current state are guarded by the object's monitor.
 * States are registered first, one of them as the idle state, then transitions between registered
 * states. input looks up the transition keyed by the current state and the input and moves to its
 * target. Structure may change only while the machine is idle, so once it leaves the idle state
 * reset() must be called before any edit. Because it is a State itself, an FSM can be registered
 * as a state of another FSM.
 */
package org.selralio.azahar.core.utilities.fsm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FSM extends State {

    private final Set states = new HashSet();
    private final Set transitions = new HashSet();
    private State idleState;
    private State currentState;

    public FSM() {
        this("finite state machine");
    }

    public FSM(String name) {
        super(name);
    }

    public synchronized void reset() {
        currentState = idleState;
    }

    /**
     * Running means a current state exists and differs from the idle one. Every editing method
     * checks this and throws IllegalStateException while it holds.
     */
    public synchronized boolean isRunning() {
        if (currentState != null && !currentState.equals(idleState)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also registers the state and moves the machine to it, so a freshly configured machine starts
     * idle.
     */
    public synchronized void setIdleState(State state) {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        } else if (state == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        states.add(state);
        idleState = state;
        currentState = state;
    }

    public synchronized void addState(State state) {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        } else if (state == null) {
            throw new IllegalArgumentException("state cannot be null");
        }

        states.add(state);
    }

    public synchronized void removeState(State state) {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        } else if (state == null) {
            throw new IllegalArgumentException("state cannot be null");
        } else if (states.remove(state)) {
            removeTransitions(state);
        }

        // Removing the idle state leaves no current state, so input throws until setIdleState is
        // called again.
        if (state.equals(idleState)) {
            idleState = null;
            currentState = null;
        }
    }

    public synchronized void clearStates() {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        }

        states.clear();
        transitions.clear();
        idleState = null;
        currentState = null;
    }

    public synchronized void addTransition(State initialState, State finalState, Input input) {
        addTransition(initialState, finalState, input, null);
    }

    public synchronized void addTransition(State initialState, State finalState, Input input, Action action) {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        } else if (!states.contains(initialState) || !states.contains(finalState)) {
            throw new StateNotFoundException();
        }

        Transition transition = new Transition(initialState, finalState, input, action);
        // HashSet.add keeps an existing equal element, and transitions are equal when source and
        // input match, so the old one is removed first and the new target and action replace it.
        // Null states fail the contains check with StateNotFoundException.
        transitions.remove(transition); //Replace existing transition
        transitions.add(transition);
    }

    public synchronized void removeTransition(State initialState, Input input) {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        } else if (initialState == null || input == null) {
            throw new IllegalArgumentException();
        }

        // Passing initialState again as the target is enough, since Transition equality compares
        // only source and input.
        transitions.remove(new Transition(initialState, initialState, input));
    }

    public synchronized void clearTransitions() {
        if (isRunning()) {
            throw new IllegalStateException("FSM is running.");
        }

        transitions.clear();
    }

    public synchronized void input(Input input) {
        if (input == null) {
            throw new IllegalArgumentException("input cannot be null.");
        } else if (currentState == null) {
            throw new IllegalStateException("current state is null.");
        }

        // An input with no transition from the current state is ignored. The state changes before
        // the action runs, and the action runs while holding this lock, so other threads wait for
        // it.
        Transition t = findTransition(currentState, input);
        if (t != null) {
            currentState = t.getFinalState();
            t.execAction();
        }
    }

    public synchronized State getCurrentState() {
        return currentState;
    }

    private void removeTransitions(State state) {
        Iterator it = transitions.iterator();
        while (it.hasNext()) {
            Transition t = (Transition) it.next();
            if (t.getInitialState().equals(state) || t.getFinalState().equals(state)) {
                it.remove();
            }
        }
    }

    private Transition findTransition(State initialState, Input input) {
        Iterator it = transitions.iterator();
        while (it.hasNext()) {
            Transition t = (Transition) it.next();
            if (t.getInitialState().equals(initialState) && t.getInput().equals(input)) {
                return t;
            }
        }
        return null;
    }
}
