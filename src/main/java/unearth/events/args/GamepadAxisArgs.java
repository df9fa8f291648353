package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for GamepadAxis events: the walk stick's x and y.
 */
public class GamepadAxisArgs extends EventArgs {
  
  public float x;
  
  public float y;
  
  public GamepadAxisArgs(float x, float y) {
    this.x = x;
    this.y = y;
  }
  
  @Override
  public String toString() {
    return String.format("x=%f y=%f", x, y);
  }
}
