/*
 * Pairs a sprite id with the name of the animator to apply. For id 7, toString begins animate
 * sprite: id=7.
 */
package unearth.events.args;

import unearth.events.EventArgs;

public class AnimateSpriteArgs extends EventArgs {

  public int spriteId;

  public String animatorName;

  public AnimateSpriteArgs(int spriteId, String animatorName) {
    this.spriteId = spriteId;
    this.animatorName = animatorName;
  }

  @Override
  public String toString() {
    return String.format("animate sprite: id=%d animator=%s", spriteId, animatorName);
  }
}
