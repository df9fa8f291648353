/*
 * Direction constants are distinct powers of two, usable as combinable bit flags; zero means none.
 */
package unearth.sprites.utility;

public abstract class MoveDirection
{
	public static final int MOVE_NONE = 0;
	public static final int MOVE_DOWN = 2;
	public static final int MOVE_LEFT = 4;
	public static final int MOVE_RIGHT = 8;
	public static final int MOVE_UP = 1;
}
