/*
 * Bundles a cell action with the cell and the sprite involved.
 */
package unearth.events.args;

import unearth.CellAction;
import unearth.UnearthMath;
import unearth.events.EventArgs;
import unearth.sprites.Sprite;
import unearth.state.EntityCell;

/**
 * Event (cell) arguments for CellAction events.
 */
public class CellActionArgs extends EventArgs {
  
  public CellAction action;
  
  public EntityCell cell;
  
  public Sprite sprite;
  
  public CellActionArgs(CellAction action, EntityCell cell, Sprite sprite) {
    this.action = action;
    this.cell = cell;
    this.sprite = sprite;
  }
  
  @Override
  public String toString() {
    // All three fields must be non-null here. toString dereferences each of them, and Events.raise
    // calls toString to log every raise.
    return String.format("a=%s, c=%s, s=%s", action.toString(), 
        UnearthMath.toStringInt(cell.getGridPos()), sprite.toString());
  }
}
