/*
 * Reports an input action taken by a sprite, together with a direction.
 */
package unearth.events.args;

import unearth.Direction;
import unearth.events.EventArgs;
import unearth.input.InputAction;
import unearth.sprites.Sprite;

public class SpriteActionArgs extends EventArgs {
  
  public Sprite sprite;

  public InputAction inputAction;

  public Direction direction;

  public SpriteActionArgs(Sprite sprite, InputAction inputAction, Direction direction) {
    this.sprite = sprite;
    this.inputAction = inputAction;
    this.direction = direction;
  }

  @Override
  public String toString() {
    // direction must be non-null, since toString calls it directly. sprite and inputAction go
    // through %s, which prints a null as null.
    return String.format("sprite=%s, inputAction=%s, direction=%s", 
        sprite, inputAction, direction.toString());
  }
}
