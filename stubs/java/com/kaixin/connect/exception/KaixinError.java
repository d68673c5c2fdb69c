// Stand-in for the Kaixin SDK's error: carries the message the callers show.
package com.kaixin.connect.exception;

public class KaixinError extends Exception {

	public KaixinError(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
