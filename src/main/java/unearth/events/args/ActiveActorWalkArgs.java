/*
 * Carries a walk request's speed and direction for an actor. toString prints speed with %f, so 1.5
 * shows as 1.500000.
 */
package unearth.events.args;

import unearth.Direction;
import unearth.events.EventArgs;

public class ActiveActorWalkArgs extends EventArgs {
  
  public float speed;
  
  public Direction direction;
  
  public ActiveActorWalkArgs(float speed, Direction direction) {
    this.speed = speed;
    this.direction = direction;
  }
  
  @Override
  public String toString() {
    return String.format("speed=%f direction=%s", speed, direction);
  }
}
