/*
 * Unchecked exception that FSM.addTransition throws when either end state was not registered
 * first.
 */
package org.selralio.azahar.core.utilities.fsm;

public class StateNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -3557913055748307512L;

    public StateNotFoundException() {
        super();
    }

    public StateNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
