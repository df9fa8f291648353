/*
 * Sets the direction of the sprite with the given id. toString labels the direction as angle, for
 * example id=6, angle= followed by the direction's own string.
 */
package unearth.events.args;

import unearth.Direction;
import unearth.events.EventArgs;

/**
 * Event arguments for SpriteDirection events.
 */
public class SpriteDirectionArgs extends EventArgs {
  
  public int spriteId;

  public Direction direction;
  
  public SpriteDirectionArgs(int spriteId, Direction direction) {
    this.spriteId = spriteId;
    this.direction = direction;
  }

  @Override
  public String toString() {
    return String.format("id=%d, angle=%s", spriteId, direction);
  }
}
