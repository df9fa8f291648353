/*
 * Sets visibility and two collision flags on the sprite with the given id. Every flag must be
 * supplied, so each event sets all three rather than changing just one.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event (sprite) arguments for ModifySprite events.
 */
public class ModifySpriteArgs extends EventArgs {

  public int spriteId;

  public boolean visible;

  public boolean collidableAtTop;

  public boolean collidable;

  public ModifySpriteArgs(
      int spriteId, boolean visible, boolean collidableAtTop, boolean collidable) {
    this.spriteId = spriteId;
    this.visible = visible;
    this.collidableAtTop = collidableAtTop;
    this.collidable = collidable;
  }

  @Override
  public String toString() {
    // Prints each flag as y or n, for example spriteId=2 visible=y collidableAtTop=n collidable=y.
    return String.format("spriteId=%d visible=%s collidableAtTop=%s collidable=%s", 
        spriteId, visible ? "y" : "n", collidableAtTop ? "y" : "n", collidable ? "y" : "n");
  }
}
