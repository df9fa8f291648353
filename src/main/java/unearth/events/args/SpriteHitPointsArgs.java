/*
 * Reports the current health of the sprite with the given id. toString prints, for example, id=1,
 * health=80.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for SpriteHitPoints events.
 */
public class SpriteHitPointsArgs extends EventArgs {

  public int id;
  
  public int health;
  
  public SpriteHitPointsArgs(int id, int health) {
    this.id = id;
    this.health = health;
  }

  @Override
  public String toString() {
    return String.format("id=%d, health=%d", id, health);
  }
}
