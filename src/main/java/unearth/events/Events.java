/*
 * Routes each raised event to the handlers subscribed for its type. It keeps one Event per type,
 * created on the first registration of that type. Each registration is also recorded under its
 * owner, so unregister can remove every handler that owner added, across all types, in one call.
 * The three public operations are synchronized on the instance, so they serialize with each other.
 * A handler that calls raise or register again on the same thread still gets in, because Java
 * monitors are reentrant.
 */
package unearth.events;

import java.util.ArrayList;
import java.util.Hashtable;

import unearth.Log;

public class Events {

  /**
   * Holds at most one Event per type; a type that no one has ever registered for has no entry.
   */
  private Hashtable<EventType, Event> table;

  /**
   * Maps each owner to every handler it registered, so unregister needs no search across types.
   */
  private OwnerEventMap ownerMap;

  private String name;

  // Create a new instance of the eventing system.
  public Events(String name) {
    table = new Hashtable<EventType, Event>();
    ownerMap = new OwnerEventMap();
    this.name = name;
  }

  // Raise an event to all appropriate handlers.
  public synchronized void raise(EventType type, EventArgs args) {
    Log.v("events@%s: %s: %s", name, type, args.toString());
    // Stamps the type on the argument object itself, so handlers can read it; this happens even
    // when no handler exists.
    args.type = type; 
    // A type with no registration is logged and then dropped.
    if (table.containsKey(type)) {
      Event event = table.get(type);
      try {
        event.raise(args);
      } catch (Exception ex) {
        Log.e("events@%s: %s: failed", ex, name, type);
      }
    }
  }

  // Subscribe to an event.
  public synchronized void register(Object owner, EventType type,
      EventHandler<? extends EventArgs> handler) {
    Event event;
    if (table.containsKey(type)) {
      event = table.get(type);
    } else {
      event = new Event(type);
      table.put(type, event);
    }
    // ownerMap.get creates and stores an empty list for a new owner, so this never returns null.
    ArrayList<HandlerInfo> handlers = ownerMap.get(owner);
    handlers.add(new HandlerInfo(event, handler));
    // If this event is in the middle of a raise, the handler is only queued and first runs on the
    // next raise. Registering the same handler twice adds it twice.
    event.addHandler(handler);
    Log.d("events@%s: registered: t=%s o=%s h=%s)", name, type, owner, handler);
  }

  // Unsubscribe all handlers registered by an object.
  public synchronized void unregister(Object owner) {
    if (ownerMap.containsKey(owner)) {
      ArrayList<HandlerInfo> handlers = ownerMap.get(owner);
      for (HandlerInfo handlerInfo : handlers) {
        // The removal is queued rather than applied if this event is in the middle of a raise.
        handlerInfo.event.removeHandler(handlerInfo.handler);
        Log.d("events@%s: unregistered: t=%s o=%s h=%s)", name, 
            handlerInfo.event.getType(), owner, handlerInfo);
      }
      // Drops the owner's key, so a later register by the same owner starts a fresh list.
      ownerMap.remove(owner);
    }
  }

  public String getName() {
    return name;
  }

  //
  //// Nested and private classes.
  //

  private class HandlerInfo {
    /**
     * The Event is kept beside the handler because an owner's handlers may span many types, and
     * unregister must reach each one.
     */
    public Event event;

    public EventHandler<? extends EventArgs> handler;

    public HandlerInfo(Event event, EventHandler<? extends EventArgs> handler) {
      this.event = event;
      this.handler = handler;
    }
  }

  // Creates an empty handler list on first lookup of an owner.
  private class OwnerEventMap extends Hashtable<Object, ArrayList<HandlerInfo>> {

    private static final long serialVersionUID = 1L;

    @Override
    public ArrayList<HandlerInfo> get(Object key) {
      ArrayList<HandlerInfo> list;
      // Unlike a plain Hashtable, this lookup changes the map for an unknown owner. A null owner
      // throws NullPointerException, as Hashtable rejects null keys.
      if (containsKey(key)) {
        list = super.get(key);
      } else {
        list = new ArrayList<HandlerInfo>();
        put(key, list);
      }
      return list;
    }
  }
}
