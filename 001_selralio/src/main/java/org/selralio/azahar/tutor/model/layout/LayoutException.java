/*
 * Checked exception that the layout and parameter reader factories raise when creating a reader
 * fails, wrapping the underlying cause.
 */
package org.selralio.azahar.tutor.model.layout;

public class LayoutException extends Exception {
    private static final long serialVersionUID = 7079351830938985740L;

    public LayoutException() {
    }

    public LayoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LayoutException(String detailMessage) {
        super(detailMessage);
    }

    public LayoutException(Throwable throwable) {
        super(throwable);
    }
}
