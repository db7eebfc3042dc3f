package com.zaldedor.cas.log.app.exception;

/**
 * A failure of a business rule.
 */
public class BusinessException extends SmopaException {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}
