/*
 * Carries the pressed button. toString uses %s, which prints a null button as null rather than
 * throwing.
 */
package unearth.events.args;

import unearth.events.EventArgs;
import unearth.gui.Button;

/**
 * Event arguments for ButtonPressed events.
 */
public class ButtonPressedArgs extends EventArgs {
  
  public Button button;
  
  public ButtonPressedArgs(Button button) {
    this.button = button;
  }
  
  @Override
  public String toString() {
    return String.format("button=%s", button);
  }
}
