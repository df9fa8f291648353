package unearth;

/**
 * Chooses which block layer is shown relative to the player's height.
 */
public enum ViewMode {
	Above, // view blocks immediately above the player
	Current, // view blocks at the same height as player
	Below // view blocks immediately below the player
}
