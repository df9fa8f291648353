/*
 * Carries damage to apply to a sprite, by id. With id 3 and damage 10, toString gives id=3,
 * dam=10.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for DamageSprite events.
 */
public class DamageSpriteArgs extends EventArgs {

  public int spriteId;
  
  public int damage;
  
  public DamageSpriteArgs(int spriteId, int damage) {
    this.spriteId = spriteId;
    this.damage = damage;
  }

  @Override
  public String toString() {
    return String.format("id=%d, dam=%d", spriteId, damage);
  }
}
