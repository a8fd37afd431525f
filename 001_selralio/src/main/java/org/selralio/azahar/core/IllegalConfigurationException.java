/*
 * Unchecked exception for configuration errors; callers need not declare it, and a detail message
 * is optional.
 */
package org.selralio.azahar.core;

public class IllegalConfigurationException extends RuntimeException {

    private static final long serialVersionUID = -6216479667592938641L;

    public IllegalConfigurationException() {

    }

    public IllegalConfigurationException(String detailMessage) {
        super(detailMessage);
    }

}
