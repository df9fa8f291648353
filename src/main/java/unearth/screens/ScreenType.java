/*
 * Lists the screens the controller can switch to, with `None` meaning no pending change.
 */
package unearth.screens;

public enum ScreenType {
	None,
	Splash,
	Menu,
	Game,
	Load,
	Error,
	Credits,
	Soon,
	Help
}
