package unearth.state;

import unearth.UnearthException;

/**
 * Raised when the room state or the saved game cannot be changed or read.
 */
public class StateException extends UnearthException {

    private static final long serialVersionUID = 1L;

    public StateException(String message) {
        super(message);
    }

    public StateException(String message, Throwable cause) {
        super(message, cause);
    }
}
