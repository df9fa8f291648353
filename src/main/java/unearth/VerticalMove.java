/*
 * The two vertical directions, Up and Down.
 */
package unearth;

public enum VerticalMove {
	Up,Down
}
