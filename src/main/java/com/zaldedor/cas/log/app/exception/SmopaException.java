/*
 * Checked exception that BusinessException and TechnicalException extend, carrying a message, a
 * cause, or both to whoever catches SmopaException.
 */
package com.zaldedor.cas.log.app.exception;

/**
 * Base of the framework's checked exceptions.
 */
public class SmopaException extends Exception {

	private static final long serialVersionUID = 1L;

	public SmopaException(String message) {
		super(message);
	}

	public SmopaException(Throwable cause) {
		super(cause);
	}

	public SmopaException(String message, Throwable cause) {
		super(message, cause);
	}
}
