/*
 * Carries an integer scroll amount from a pointer device. toString prints, for example, amount=-1.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for pointer scroll events.
 */
public class PointerScrollArgs extends EventArgs {
  
  public int amount;
  
  public PointerScrollArgs(int amount) {
    this.amount = amount;
  }
  
  @Override
  public String toString() {
    return "amount=" + amount;
  }
}
