/*
 * Enumerates three block alignment values: None, Edge and Center.
 */
package unearth.sprites.utility;

public enum BlockAlign
{
	None,
	Edge,
	Center,
}
