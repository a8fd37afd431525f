package org.selralio.azahar.core.ui;

/**
 * <p>
 * Exception that will be thrown when trying to use a {@link GC} that is
 * disposed. Once this Exception gets out, no further operations can be done
 * with GC.
 * </p>
 *
 * @see GC
 */
public class GCDisposedException extends IllegalStateException {
    /**
     * @nojavadoc
     */
    public GCDisposedException() {
    }
    /**
     * @param detailMessage
     * @nojavadoc
     */
    public GCDisposedException(String detailMessage) {
        // This extends IllegalStateException, so handlers for that type also catch use of a
        // disposed GC.
        super(detailMessage);
    }
}
