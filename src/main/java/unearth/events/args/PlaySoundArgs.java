/*
 * Names a sound to play, with a volume factor and an optional source sprite.
 */
package unearth.events.args;

import unearth.events.EventArgs;
import unearth.sprites.Sprite;

/**
 * Event arguments for PlaySound events.
 */
public class PlaySoundArgs extends EventArgs {
  
  public String name;
  
  public float volumeFactor;
  
  public Sprite sourceSprite;
  
  public PlaySoundArgs(String name) {
    // Defaults the factor to 1.0 and leaves sourceSprite null.
    this(name, 1.0f);
  }
  
  public PlaySoundArgs(String name, float volumeFactor) {
    this.name = name;
    this.volumeFactor = volumeFactor;
  }
  
  public PlaySoundArgs(String name, Sprite sourceSprite) {
    // Chains to the two-argument constructor to get the 1.0 factor, then sets the sprite. toString
    // leaves the sprite out.
    this(name, 1.0f);
    this.sourceSprite = sourceSprite;
  }
  
  @Override
  public String toString() {
    return String.format("name=%s factor=%s", name, volumeFactor);
  }
}
