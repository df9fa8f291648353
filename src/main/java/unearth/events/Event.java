package unearth.events;

import java.util.ArrayList;

import unearth.Log;

/**
 * One handler list per event type. Changes made while handlers run are queued, so the list is
 * never modified during the loop.
 */
public class Event {
  
  private boolean busy;

  private EventType type;

  private ArrayList<EventHandler<? extends EventArgs>> handlers;

  private ArrayList<EventHandler<? extends EventArgs>> addList;

  private ArrayList<EventHandler<? extends EventArgs>> removeList;

  // Create an event.
  public Event(EventType type) {
    this.type = type;
    handlers = new ArrayList<EventHandler<? extends EventArgs>>();
    addList = new ArrayList<EventHandler<? extends EventArgs>>();
    removeList = new ArrayList<EventHandler<? extends EventArgs>>();
  }

  // Call all the handlers subscribed to this event.
  public void raise(EventArgs args) throws Exception {
    // While busy, addHandler and removeHandler only queue. Changing the list now would make the
    // loop throw ConcurrentModificationException. A raise nested in a handler leaves the flag to
    // the outer one.
    boolean wasBusy = busy;
    busy = true;
    for (EventHandler<? extends EventArgs> handler : handlers) {
      // A failing handler is logged and skipped, so the rest still run.
      try {
        handler.handleUnchecked(args);
      } catch (Exception ex) {
        Log.e("event error, handler=%s", ex, handler);
      }
    }
    busy = wasBusy;
    // Queued changes apply only after the outermost loop, so a handler added during a raise first
    // runs on the next raise.
    if (!busy) {
      processQueues();
    }
  }

  /**
   * Adds go before removes, so a handler added and removed during one raise ends up removed. Each
   * remove drops only the first equal entry.
   */
  private void processQueues() {
    for (EventHandler<? extends EventArgs> handler : addList) {
      handlers.add(handler);
    }
    addList.clear();
    for (EventHandler<? extends EventArgs> handler : removeList) {
      handlers.remove(handler);
    }
    removeList.clear();
  }

  public EventType getType() {
    return type;
  }

  public void addHandler(EventHandler<? extends EventArgs> handler) {
    if (busy) {
      addList.add(handler);
    } else {
      handlers.add(handler);
    }
  }

  public void removeHandler(EventHandler<? extends EventArgs> handler) {
    if (busy) {
      removeList.add(handler);
    } else {
      handlers.remove(handler);
    }
  }
}
