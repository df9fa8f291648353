/*
 * Requests a switch to a screen type.
 */
package unearth.events.args;

import unearth.events.EventArgs;
import unearth.screens.ScreenType;

/**
 * Event arguments for ChangeScreen events.
 */
public class ChangeScreenArgs extends EventArgs {
  
  /**
   * This field hides the inherited EventArgs.type. The event type that Events.raise stamps lands
   * in the hidden field, which is reachable here only as super.type.
   */
  public ScreenType type;
  
  public ChangeScreenArgs(ScreenType type) {
    this.type = type;
  }
  
  @Override
  public String toString() {
    return type.toString();
  }
}
