/*
 * Unchecked exception carrying an optional detail message; the no-argument constructor passes
 * null.
 */
package org.selralio.azahar.core.picto;

public class PictoNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -6990260110627037212L;

	public PictoNotFoundException() {

		this(null);
	}

	public PictoNotFoundException(String detailMessage) {
		super(detailMessage);
	}
}
