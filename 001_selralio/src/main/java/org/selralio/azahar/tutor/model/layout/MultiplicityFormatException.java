/*
 * Unchecked error for malformed multiplicity text. Because it is an IllegalArgumentException,
 * handlers for that type catch it too.
 */
package org.selralio.azahar.tutor.model.layout;

public class MultiplicityFormatException extends IllegalArgumentException {
    private static final long serialVersionUID = -7378176648539282860L;

    public MultiplicityFormatException() {
    }

    public MultiplicityFormatException(String detailMessage) {
        super(detailMessage);
    }

    public MultiplicityFormatException(String detailMessage, Throwable cause) {
        super(detailMessage);
        this.initCause(cause);
    }

    public MultiplicityFormatException(Throwable cause) {
        // The cast selects the message-and-cause constructor, leaving the message null.
        this((String) null, cause);
    }
}
