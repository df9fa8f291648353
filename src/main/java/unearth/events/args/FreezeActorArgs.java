/*
 * Sets or clears the frozen state of the actor with the given id. toString writes the flag as y or
 * n, for example id=4 frozen=y.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event (actor) arguments for FreezeActor events.
 */
public class FreezeActorArgs extends EventArgs {
  
  public int actorId;
  
  public boolean frozen;

  public FreezeActorArgs(int actorId, boolean frozen) {
    this.actorId = actorId;
    this.frozen = frozen;
  }
  
  @Override
  public String toString() {
    return String.format("id=%d frozen=%s", actorId, frozen ? "y" : "n");
  }
}
