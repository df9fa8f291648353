/*
 * Announces that a sprite moved, keeping the sprite itself rather than a snapshot of it.
 */
package unearth.events.args;

import unearth.UnearthMath;
import unearth.events.EventArgs;
import unearth.sprites.Sprite;

/**
 * Event arguments for SpriteMoved events.
 */
public class SpriteMovedArgs extends EventArgs {
  
  public Sprite sprite;
  
  public SpriteMovedArgs(Sprite sprite) {
    this.sprite = sprite;
  }

  @Override
  public String toString() {
    // Reads the class name, id and position from the live sprite when formatted, so a log shows
    // the position at that moment, not when the event was built.
    return String.format("t=%s, id=%s, p=%s", 
        sprite.getClass().getSimpleName(), sprite.getId(), 
        UnearthMath.toStringFloat(sprite.getWorldPos()));
  }
}
