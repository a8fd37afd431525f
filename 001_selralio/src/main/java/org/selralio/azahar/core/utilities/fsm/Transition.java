/*
 * Edge of the FSM from one state to another on an input, with an optional action; its fields are
 * final. Equality and hash use only the source state and input, so a set holds one transition per
 * pair.
 */
package org.selralio.azahar.core.utilities.fsm;

class Transition {
    private final State initialState;
    private final State finalState;
    private final Input input;
    private final Action action;

    Transition(State initialState, State finalState, Input input) {
        this(initialState, finalState, input, null);
    }

    /**
     * Source, target and input are required. action may be null, in which case execAction does
     * nothing.
     */
    Transition(State initialState, State finalState, Input input, Action action) {
        if (initialState == null || finalState == null || input == null) {
            throw new IllegalArgumentException();
        }

        this.initialState = initialState;
        this.finalState = finalState;
        this.input = input;
        this.action = action;
    }

    public State getInitialState() {
        return initialState;
    }

    public State getFinalState() {
        return finalState;
    }

    public Input getInput() {
        return input;
    }
    public Action getAction() {
      return action;
    }

    public void execAction(){
      if(action != null){
        action.exec();
      }
    }

    /**
     * Matches equals by hashing the same two fields: with hash values s and i the result is 47 *
     * (47 + s) + i, so s = 1 and i = 2 give 2258.
     */
    public int hashCode() {
        final int prime = 47;
        int result = 1;
        result = prime * result + initialState.hashCode();
        result = prime * result + input.hashCode();
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !(obj instanceof Transition)) {
            return false;
        }

        Transition other = (Transition)obj;
        if (initialState.equals(other.initialState) && input.equals(other.input)) {
            return true;
        }

        return false;
    }
}
