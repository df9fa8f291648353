/*
 * Names the actor that stopped. toString concatenates, so a null actor prints as actor=null.
 */
package unearth.events.args;

import unearth.events.EventArgs;
import unearth.sprites.Actor;

public class ActorStoppedArgs extends EventArgs {
  
  public Actor actor;
  
  public ActorStoppedArgs(Actor actor) {
    this.actor = actor;
  }

  @Override
  public String toString() {
    return "actor=" + actor;
  }
}
