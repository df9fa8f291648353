/*
 * Chooses whether patrol points restart from the first or bounce back.
 */
package unearth.sprites.modifiers;

public enum MovementMode { 
	Repeat,
	Reverse 
}
