/*
 * Unchecked exception with four constructors: none, a message, a cause, or both. As a
 * RuntimeException it need not be declared or caught.
 */
package org.selralio.azahar.core.utilities;

public class NativeInitializationException extends RuntimeException {
	private static final long serialVersionUID = -8125010968660501233L;

	public NativeInitializationException() {
		super();
	}

	public NativeInitializationException(String detailMessage) {
		super(detailMessage);
	}

	public NativeInitializationException(Throwable throwable) {
		super(throwable);
	}

	public NativeInitializationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
