package unearth.input;

/**
 * List of possible actions a player can perform.
 */
public enum InputAction {
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	ButtonX,
	ButtonA,
	Start,
	Up,
	Down,
	Left,
	Right
}
