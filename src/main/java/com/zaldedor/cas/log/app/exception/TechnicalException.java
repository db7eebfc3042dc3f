package com.zaldedor.cas.log.app.exception;

/**
 * A technical failure (IO, database, network, format), usually wrapping its cause.
 */
public class TechnicalException extends SmopaException {

	private static final long serialVersionUID = 1L;

	public TechnicalException(String message) {
		super(message);
	}

	public TechnicalException(Throwable cause) {
		super(cause);
	}

	public TechnicalException(String message, Throwable cause) {
		super(message, cause);
	}
}
