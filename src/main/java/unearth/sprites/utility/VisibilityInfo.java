/*
 * A plain mutable holder pairing a distance, an int type and a visibility flag.
 */
package unearth.sprites.utility;

public class VisibilityInfo
{
	public float distance;
	public int type;
	public boolean visible;
}
