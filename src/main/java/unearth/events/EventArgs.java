package unearth.events;

import unearth.events.args.EmptyEventArgs;

/**
 * Base for event payloads. Events.raise sets type to the raised event type before dispatch.
 */
public abstract class EventArgs {
  
  public static final EventArgs empty = new EmptyEventArgs();
  
  // The type of the event.
  public EventType type;
  
  // Indicates if the parameter is valid.
  public boolean valid = true;

  // Invalidate the parameter.
  public void invalidate() {
    valid = false;
  }

  @Override
  public abstract String toString();
}
