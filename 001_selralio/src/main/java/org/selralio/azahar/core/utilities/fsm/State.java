package org.selralio.azahar.core.utilities.fsm;

/**
 * A state of a {@link FSM}. equals is not overridden, so a state matches only
 * the same State instance.
 */
public class State {

    private final String name;

    public State(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
