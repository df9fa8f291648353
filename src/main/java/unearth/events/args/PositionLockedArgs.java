/*
 * Locks or unlocks the position of the sprite with the given id. toString prints the boolean as
 * true or false, for example postionLocked=true.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event (sprite) arguments for PositionLocked events.
 */
public class PositionLockedArgs extends EventArgs {
  
  public int spriteId;
  
  public boolean locked;
  
  public PositionLockedArgs(int spriteId, boolean locked) {
    this.spriteId = spriteId;
    this.locked = locked;
  }

  @Override
  public String toString() {
    return String.format("sprite id=%d postionLocked=%s", spriteId, locked);
  }
}
