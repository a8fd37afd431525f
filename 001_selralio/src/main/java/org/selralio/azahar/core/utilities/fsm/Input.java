/*
 * Event name for FSM.input; Input does not override equals, so transitions match only the same
 * instance.
 */
package org.selralio.azahar.core.utilities.fsm;

public class Input {

    private final String name;

    public Input(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
