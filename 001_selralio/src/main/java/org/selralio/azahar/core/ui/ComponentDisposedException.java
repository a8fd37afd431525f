/*
 * Unchecked exception that Component.checkComponent throws when a member is used after the
 * component is disposed.
 */
package org.selralio.azahar.core.ui;

public class ComponentDisposedException extends RuntimeException {

	private static final long serialVersionUID = 8507109429354647933L;

	public ComponentDisposedException() {
	}

	public ComponentDisposedException(String detailMessage) {
		super(detailMessage);
	}

}
