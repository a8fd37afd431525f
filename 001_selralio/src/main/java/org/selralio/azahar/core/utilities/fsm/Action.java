/*
 * Callback that a transition runs after the machine enters its target state.
 */
package org.selralio.azahar.core.utilities.fsm;

public interface Action {
    void exec();
}
