/*
 * Carries the outcome of an unzip to a listener: a success flag, any exception caught and a
 * message, with ok false and the others null until set.
 */
package com.telvebex.common.utility;

import java.util.EventObject;

/**
 * 解压状态，由ZipUtils交给ZipListener
 */
public class ZipEvent extends EventObject {

	private boolean ok;
	private Exception exception;
	private String message;

	public ZipEvent(Object source) {
		super(source);
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
