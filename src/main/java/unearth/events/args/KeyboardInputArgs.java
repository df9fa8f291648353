/*
 * Reports a key press or release by raw key code.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for KeyboardInput events.
 */
public class KeyboardInputArgs extends EventArgs {
  
  /**
   * Named key code that handlers can compare against keycode.
   */
  public static final int KEY_DELETE = 112;
  
  public int keycode;
  
  public boolean pressed;
  
  public KeyboardInputArgs(int keycode, boolean pressed) {
    this.keycode = keycode;
    this.pressed = pressed;
  }

  @Override
  public String toString() {
    return String.format("key=%d, pressed=%s", keycode, pressed ? 'y' : 'n');
  }
}
