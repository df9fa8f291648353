/*
 * Enumerates jump results: Invalid, Onto and Over.
 */
package unearth.sprites.utility;

public enum JumpType
{
	Invalid,
	Onto,
	Over,
}
