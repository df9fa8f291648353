/*
 * Reports a gamepad press or release mapped to an input action. toString prints pressed as the
 * character y or n, for example pressed=y.
 */
package unearth.events.args;

import unearth.events.EventArgs;
import unearth.input.InputAction;

public class GamepadButtonArgs extends EventArgs {

  public InputAction inputAction;
  
  public boolean pressed;
  
  public GamepadButtonArgs(InputAction inputAction, boolean pressed) {
    this.inputAction = inputAction;
    this.pressed = pressed;
  }

  @Override
  public String toString() {
    return String.format("inputAction=%s, pressed=%s", 
        inputAction, pressed ? 'y' : 'n');
  }
}
