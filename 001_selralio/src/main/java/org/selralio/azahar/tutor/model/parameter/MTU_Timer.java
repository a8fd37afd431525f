package org.selralio.azahar.tutor.model.parameter;

/**
 * Variante de la condición Timer identificada con el nombre MTU_TIMER.
 */
public class MTU_Timer extends Timer {

    /**
     * Only the name differs, because check() is inherited from Timer.
     */
    static public final String NAME = "MTU_TIMER";

    @Override
    public String getName() {
        return NAME;
    }
}
