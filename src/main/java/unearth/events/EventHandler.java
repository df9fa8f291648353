/*
 * Adapts an untyped argument to a typed handler. The cast is unchecked, so an argument of the
 * wrong subclass fails with ClassCastException only once the subclass's handle is entered.
 */
package unearth.events;

public abstract class EventHandler<E extends EventArgs> {

  @SuppressWarnings("unchecked")
  public void handleUnchecked(EventArgs e) throws Exception {
    handle((E) e);
  }
  
  public abstract void handle(E e) throws Exception;
}
