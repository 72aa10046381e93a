/*
 * Checked exception that pairs a message, and optionally a cause, with the ResponseStatus a caller
 * can send back, read through getStatus.
 */
package unnamed;

/**协议错误异常提示*/
public final class ResponseException extends Exception {

	private final ResponseStatus status;

	public ResponseException(final ResponseStatus status, final String message) {
		super(message);
		this.status = status;
	}
	
	public ResponseException(final ResponseStatus status, final String message, final Exception e) {
		super(message, e);
		this.status = status;
	}

	public ResponseStatus getStatus() {
		return this.status;
	}
}
