// Replacement for Universal-Image-Loader: why a load failed.
package com.nostra13.universalimageloader.core.assist;

/**
 * Keeps only the cause; the library's FailReason also carries a FailType, which getType returns.
 */
public class FailReason {
	private final Throwable cause;

	public FailReason(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}
