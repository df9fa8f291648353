package unearth.sprites.utility;

import unearth.UnearthException;

/**
 * Raised when a sprite, its modifiers or its data cannot do what was asked.
 */
public class SpriteException extends UnearthException {

    private static final long serialVersionUID = 1L;

    public SpriteException(String message) {
        super(message);
    }

    public SpriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
