package unearth.events.args;

import unearth.events.EventArgs;

// Used in the case where no event arguments are needed.
public class EmptyEventArgs extends EventArgs {

  /**
   * This text appears in event logs for events with no arguments, such as EventArgs.empty.
   */
  @Override
  public String toString() {
    return "no args";
  }
}
