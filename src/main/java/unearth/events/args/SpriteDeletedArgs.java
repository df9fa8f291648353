/*
 * Carries the sprite that was deleted. toString delegates to the sprite, so the sprite must be
 * non-null whenever the event is logged.
 */
package unearth.events.args;

import unearth.events.EventArgs;
import unearth.sprites.Sprite;

/**
 * Event arguments for SpriteDeleted events.
 */
public class SpriteDeletedArgs extends EventArgs {
  
  public Sprite sprite;
  
  public SpriteDeletedArgs(Sprite sprite) {
    this.sprite = sprite;
  }

  @Override
  public String toString() {
    return sprite.toString();
  }
}
