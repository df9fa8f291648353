package unearth.input;

/**
 * Specifies the states an action may have.
 */
public enum InputActionState {
	/**
	 * Only two states exist; there is no held or repeat state.
	 */
	Pressed,
	Released
}
