/*
 * Asks for a button, by id, to be pressed on behalf of a named presser after a delay counted in
 * frames. toString lists all three fields, for example delayFrames=0.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for PressButton events.
 */
public class PressButtonArgs extends EventArgs {
  
  public String presserName;
  
  public int buttonId;
  
  public int delayFrames;

  public PressButtonArgs(String presserName, int buttonId, int delayFrames) {
    this.presserName = presserName;
    this.buttonId = buttonId;
    this.delayFrames = delayFrames;
  }

  @Override
  public String toString() {
    return String.format("presserName=%s, buttonId=%d, delayFrames=%d", 
        presserName, buttonId, delayFrames);
  }
}
