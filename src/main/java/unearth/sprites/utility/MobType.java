/*
 * Enumerates three mob behaviours: Attacker, Follower and Mirrorer.
 */
package unearth.sprites.utility;

public enum MobType
{
	Attacker,
	Follower,
	Mirrorer,
}
