/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package unearth;

public class UnearthException extends Exception {

    private static final long serialVersionUID = -4452406202054333381L;

    public UnearthException(String message) {
        super(message);
    }

	public UnearthException(String message, Throwable cause) {
		super(message, cause);
	}
}
