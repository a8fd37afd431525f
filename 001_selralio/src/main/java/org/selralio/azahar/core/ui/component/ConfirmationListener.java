package org.selralio.azahar.core.ui.component;

/**
 * A listener notified of the answer to a confirmation.
 */
public interface ConfirmationListener {

    /**
     * Called on a positive answer.
     */
    void onYes();

    /**
     * Called on a negative answer.
     */
    void onNo();

}
